package com.quanorix.ems.antivirus;

import android.os.Environment;

import com.quanorix.ems.library.NotificationStatus;

/**
 * Scans the memory card once after it is mounted; clears the receiver's running flag when done.
 */
public class SdCardScanThread extends Thread {
	final ScanOnAccess receiver;

	public SdCardScanThread(ScanOnAccess p_receiver) {
		super("ScanOnAccess-sdcard");
		receiver = p_receiver;
	}

	@Override
	public void run() {
		if (ScanOnAccess.bSdCardThreadRunning) {
			OnAccessDlgActivity.scan(receiver.myContext, Environment.getExternalStorageDirectory().getPath(), 0, "AntivirusOa",
					NotificationStatus.ScanningSDCard);
		}
		ScanOnAccess.bSdCardThreadRunning = false;
	}
}
