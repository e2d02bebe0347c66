/*
 * Static logging state: a log file path at the external storage root, an output stream that starts
 * null, and an enable flag that starts false.
 */
package com.quanorix.ems;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

public class LogFile {

	static File logFile = new File(Environment.getExternalStorageDirectory()+"//logfile.log");
	static FileOutputStream logStream = null;
	
	public static boolean logEnabled = false;
	
	
}
