package com.quanorix.ems.antivirus;

import java.sql.Date;

/**
 * One scan log file of the engine and its time.
 */
public class ScanLogItem {
	public final String fileName;
	public final Date time;

	public ScanLogItem(String p_fileName, Date p_time) {
		fileName = p_fileName;
		time = p_time;
	}
}
