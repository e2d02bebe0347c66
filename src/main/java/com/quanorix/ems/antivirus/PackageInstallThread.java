/*
 * Scans the package file of a just-installed app on its own thread. setup must be called with the
 * install broadcast's context and intent before start. run reads the package name from the intent,
 * resolves its sourceDir and scans it, logging any failure. In either case it then reverts the
 * scanner notification status.
 */
package com.quanorix.ems.antivirus;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Looper;

import com.quanorix.ems.library.LogConstants;
import com.quanorix.ems.library.LogController;
import com.quanorix.ems.library.NotificationScope;
import com.quanorix.ems.library.NotificationStatus;
import com.quanorix.ems.library.OngoingNotificationManager;

/**
 * Scans the package file of a newly installed app.
 */
public class PackageInstallThread extends Thread {
	final ScanOnAccess receiver;
	Looper looper;
	Context myContext;
	Intent myIntent;

	public PackageInstallThread(ScanOnAccess p_receiver) {
		super("ScanOnAccess-install");
		receiver = p_receiver;
	}

	public void setup(Context context, Intent intent) {
		myContext = context.getApplicationContext();
		myIntent = intent;
	}

	@Override
	public void run() {
		Looper.prepare();
		looper = Looper.myLooper();
		try {
			// For a package broadcast the data is a package: URI, so its scheme-specific part is
			// the package name; a missing URI or an unknown package throws and is only logged.
			String packageName = myIntent.getData().getSchemeSpecificPart();
			ApplicationInfo info = myContext.getPackageManager().getApplicationInfo(packageName, 0);
			OnAccessDlgActivity.scan(myContext, info.sourceDir, 0, "AntivirusOa", NotificationStatus.ScanningInstall);
		} catch (Exception e) {
			LogController.getInstance().logEvent(4, LogConstants.CATEGORY_EXCEPTION, LogConstants.LOG_SOURCE, "PackageInstallThread.run().catch+=" + e.getMessage());
		}
		// ScanOnAccess set the install status before starting this thread
		OngoingNotificationManager.getInstance().revertStatus((Application) myContext, NotificationScope.Scanner);
	}
}
