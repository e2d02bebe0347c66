package com.quanorix.ems.library;

/**
 * One record of the antispam message log (LogConstants.LOG_ID_ANTISPAM).
 */
public class LogApiAntispam {
	public static final int SPAM_NO = 0;
	public static final int SPAM_YES = 1;
	public static final int MESSAGE_TYPE_SMS = 1;
	public static final int MESSAGE_TYPE_MMS = 2;

	public int iSpam;
	public int iMessageType;
	/** Set by the log when the record is written (ms since the epoch). */
	public long lTime;
	public String strPhoneNumber;
	public String strMessageBody;
}
