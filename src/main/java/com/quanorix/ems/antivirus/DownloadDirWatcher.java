/*
 * Watches the public Downloads folder for files that finish writing or are moved in, and scans
 * each one in on-access mode (0) with the AntivirusOa settings. Events arrive only after
 * startWatching is called on it.
 */
package com.quanorix.ems.antivirus;

import android.content.Context;
import android.os.Environment;
import android.os.FileObserver;

import com.quanorix.ems.library.NotificationStatus;

import java.io.File;

/**
 * Scans each file written or moved into the download folder of the memory card.
 */
public class DownloadDirWatcher extends FileObserver {
	final Context myContext;
	final File myDir;

	public DownloadDirWatcher(Context context) {
		super(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath(),
				FileObserver.CLOSE_WRITE | FileObserver.MOVED_TO);
		myContext = context.getApplicationContext();
		myDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
	}

	@Override
	public void onEvent(int event, String path) {
		// A null path is an event on the folder itself. Other paths are relative and are joined to
		// myDir.
		if (path != null) {
			OnAccessDlgActivity.scan(myContext, new File(myDir, path).getPath(), 0, "AntivirusOa", NotificationStatus.ScanningDownload);
		}
	}
}
