/*
 * Holds the icon, title and message resource ids and the target activity class used for one
 * notification status.
 */
package com.quanorix.ems.library;

class NotificationInfo {
	public NotificationInfo(
			int iconRes,
			int titleRes,
			int messageRes,
			Class targetActivity
			) {
		this.iconRes = iconRes;
		this.titleRes = titleRes;
		this.messageRes = messageRes;
		this.targetActivity = targetActivity;
	}

	public int iconRes;
	public int titleRes;
	public int messageRes;
	public Class targetActivity;
}
