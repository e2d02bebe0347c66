package com.quanorix.ems.library;

/**
 * The status shown by the ongoing notification.
 */
public enum NotificationStatus {
	AllOk,
	Warning,
	Error,
	ScanningDownload,
	ScanningInstall,
	ScanningSDCard,
	Expired,
	NotActivated,
	TrialExpired,
	TrialWillExpire,
	WillExpire;

	public int getIndex() {
		return ordinal();
	}
}
