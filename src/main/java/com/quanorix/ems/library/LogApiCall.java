package com.quanorix.ems.library;

/**
 * One record of the antispam call log (LogConstants.LOG_ID_CALL).
 */
public class LogApiCall {
	public static final int BLOCKED_NO = 0;
	public static final int BLOCKED_YES = 1;
	public static final int CALL_TYPE_INCOMING = 1;
	public static final int CALL_TYPE_OUTGOING = 2;

	public int iBlocked;
	public int iDuration;
	public int iCallType;
	/** Set by the log when the record is written (ms since the epoch). */
	public long lTime;
	public String strPhoneNumber;
}
