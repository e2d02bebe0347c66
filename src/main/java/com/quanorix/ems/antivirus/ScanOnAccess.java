/*
 * Receives media and package broadcasts and turns them into on-access scanner actions. Each
 * broadcast must first pass canContinue. Media eject, mount and unmount then refresh the
 * application state even when on-access scanning is off, and only after that does the
 * AntivirusOaEnable setting gate the rest. Eject clears the SD card flag, disables native
 * on-access scanning, stops the download directory watcher, cancels an open OnAccessDlgActivity
 * and acts on a running scan. Mount starts the watcher and native scanning again. A new package
 * starts a PackageInstallThread. The static fields hold this state across receiver instances.
 */
package com.quanorix.ems.antivirus;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.quanorix.ems.EmsApplication;
import com.quanorix.ems.activation.core.ActivationAwareReceiver;
import com.quanorix.ems.library.AppSettings;
import com.quanorix.ems.library.AppUtils;
import com.quanorix.ems.library.Native;
import com.quanorix.ems.library.OngoingNotificationManager;
import com.quanorix.ems.library.NotificationStatus;
import com.quanorix.ems.library.TaskUtils;

import java.io.File;

public class ScanOnAccess extends ActivationAwareReceiver
{
	public static final String THREAT_NAME = "FOUND_THREAD_NAME";
	public static final String THREAT_PATH = "FOUND_THREAD_PATH";
	// actions for popupwindow ...
	public static final String ACTUAL_ACTION_CANCEL = "ACTUAL_ACTION_CANCEL";
	private static final boolean bLocDbgMsg = false;
	AppSettings mySettings;
	Context myContext;
    public static  final int SCAN_INSTALL_NOTIFICATION = 291;
    public static final int SCAN_SDCARD_NOTIFICATION = 531;
	public static  final int SCAN_DOWNLOAD_NOTIFICATION = 801;
	/**
	 * Static guard, so a repeated mount does not start a second SdCardScanThread while the flag is
	 * still set.
	 */
	static boolean bSdCardThreadRunning = false;
	static boolean bOaNotificationThreadRunning = false;
	static int iNotifThreadWait = 0;
	static PackageInstallThread InstallTread = null;
	public static DownloadDirWatcher myDownloadDirOnAccess;
	PackageManager myPackageManager = null;
	/**
	 * The native scan path is set to the external storage directory on every call, even when a
	 * thread is already running.
	 */
	private void SDCardStartCheck()
	{
		File sdcard = Environment.getExternalStorageDirectory();
		Native.OaScanSetPath(sdcard.getPath());

		if(bSdCardThreadRunning == false)
		{
			bSdCardThreadRunning = true;
			new SdCardScanThread(this).start(); 
		}
	}
	private void SDCardStopCheck()
	{
		// Only clears the shared flag; the thread object itself is not stopped from here.
		bSdCardThreadRunning = false;
	}
	@Override
	public void onReceive(Context context, Intent intent)
	{
		myContext = context;
		if(!canContinue(myContext)) return;
		String sIntentAction = intent.getAction(); 
		
		mySettings = ((EmsApplication)context.getApplicationContext()).getSettings();
		if ("android.intent.action.MEDIA_EJECT".equals(sIntentAction) || "android.intent.action.MEDIA_MOUNTED".equals(sIntentAction) ||
				"android.intent.action.MEDIA_UNMOUNTED".equals(sIntentAction))
		{
			EmsApplication emsApplication= (EmsApplication) context.getApplicationContext();
			AppUtils.refreshState(emsApplication);
		}
		if(mySettings.getBoolean("AntivirusOaEnable", true) == false) return;

		if ("android.intent.action.MEDIA_EJECT".equals(sIntentAction))
		{
			// tell thread to quit
			SDCardStopCheck();
			Native.OaScanEnable(0);
			if(myDownloadDirOnAccess != null) myDownloadDirOnAccess.stopWatching();
			// try to close Dialog if one
	        if (TaskUtils.getInstance(myContext).findActivityIndex(OnAccessDlgActivity.class.getName()) != -1) {
		        Intent dlgIntent = new Intent(myContext, OnAccessDlgActivity.class);
				dlgIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				dlgIntent.setAction(ACTUAL_ACTION_CANCEL);			
		        myContext.startActivity(dlgIntent);
	        }
			// Native.Scan is called here only while ScanIsScanning reports a non-zero value.
			if(Native.ScanIsScanning() != 0) Native.Scan("", 2);
		}
		else if ("android.intent.action.PACKAGE_ADDED".equals(sIntentAction))
		{
			OngoingNotificationManager.getInstance().setStatus((Application)myContext.getApplicationContext(), NotificationStatus.ScanningInstall);
			// Any earlier install thread has its looper quit and its reference dropped before a
			// new thread is set up for this intent, so only the newest thread is held.
			if(InstallTread != null)
			{
				if(InstallTread.looper != null)
				{
					InstallTread.looper.quit();
					InstallTread.looper = null;
				}
				InstallTread = null;
			}
			InstallTread = new PackageInstallThread(this);
			InstallTread.setup(context, intent);
	    	InstallTread.start();
		}
		
		else if ("android.intent.action.MEDIA_MOUNTED".equals(sIntentAction))
		{
			// The watcher is created on the first mount and reused by later mounts.
			if(myDownloadDirOnAccess == null) myDownloadDirOnAccess = new DownloadDirWatcher(context);
			if(myDownloadDirOnAccess !=null) myDownloadDirOnAccess.startWatching();
			Native.OaScanEnable(1);
	        if(mySettings.getBoolean("AntivirusOaSDCardScan", false) == true)
	        {
	        	SDCardStartCheck();
	        }
		}
	}
}
