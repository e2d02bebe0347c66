package com.quanorix.ems.library;

import com.quanorix.ems.EmsApplication;
import com.quanorix.ems.update.download.ReplaceDbAction;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Readies the scan engine: gives it the app's files dir, opens the virus database there and hands
 * it the stored scan settings. The first time, the database shipped in the assets (virus_db.smp)
 * is copied in place; updates replace that file later.
 */
public class DatabaseLoader {
	private static DatabaseLoader myInstance = null;
	private final EmsApplication myApplication;

	private DatabaseLoader(EmsApplication application) {
		myApplication = application;
	}

	public static synchronized DatabaseLoader get(EmsApplication application) {
		if (myInstance == null) {
			myInstance = new DatabaseLoader(application);
		}
		return myInstance;
	}

	/**
	 * True when the engine has a database open.
	 */
	public synchronized boolean load() {
		File dir = myApplication.getFilesDir();
		if (Native.Init(dir.getPath()) != 1) {
			return false;
		}
		File database = new File(dir, ReplaceDbAction.DATABASE_FILE);
		if (!database.exists()) {
			try {
				InputStream in = myApplication.getAssets().open("virus_db.smp");
				OutputStream out = new FileOutputStream(database);
				byte[] buffer = new byte[4096];
				for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
					out.write(buffer, 0, n);
				}
				out.close();
				in.close();
			} catch (IOException e) {
				LogController.getInstance().logEvent(256, LogConstants.LEVEL_ERROR, LogConstants.MODULE_MAIN,
						"DatabaseLoader.load() " + e.getMessage());
				return false;
			}
		}
		if (Native.ScanLoadDb(database.getPath()) != 1) {
			return false;
		}
		// The stored scan settings, as SettingsTabActivity.SaveSettings hands them to the engine.
		AppSettings settings = myApplication.getSettings();
		Native.ODSettings od = new Native.ODSettings();
		od.iHeuristics = settings.getBoolean("AntivirusOdHeuristics", true) ? 1 : 0;
		od.iArchiveNesting = settings.getInt("AntivirusOdArchiveNesting", 3) + 1;
		Native.ScanSetOd(od);
		Native.OASettings oa = new Native.OASettings();
		oa.iHeuristics = settings.getBoolean("AntivirusOaHeuristics", true) ? 1 : 0;
		oa.iArchiveNesting = settings.getInt("AntivirusOaArchiveNesting", 3) + 1;
		Native.ScanSetOa(oa);
		Native.ScanSetExtensions(settings.getBoolean("AntivirusOdExtensionsSensitive", true) ? settings.getInt("AntivirusOdExtensions", 7) : 0);
		Native.LogSetStoredLogsCnt(LogConstants.SCAN_LOG, settings.getInt("AntivirusOdStoredLogs", 1) * 10 + 10);
		return true;
	}
}
