package com.quanorix.ems.library;

/**
 * One record of the engine's threat log (LogConstants.THREAT_LOG), filled by Native.LogThreatRead.
 */
public class LogApiThreat {
	/** When the threat was found (ms since the epoch). */
	public long lTime;
	/** The infected file. */
	public String strFilePath;
	/** The name of the threat found in it. */
	public String strThreatName;
}
