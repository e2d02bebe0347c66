package com.quanorix.ems.library;

/**
 * Log levels, modules and log ids passed to LogController.logEvent and to the engine's logs
 * (Native.Log*), and the readers and writers of the antispam, call and audit application logs.
 */
public class LogConstants {

	// levels (second argument of logEvent)
	public static final int LEVEL_ERROR = 1;
	public static final int LEVEL_WARNING = 2;
	public static final int LEVEL_INFO = 3;
	public static final int LEVEL_DEBUG = 4;
	public static final int LEVEL_TRACE = 5;

	public static final int ERROR = LEVEL_ERROR;
	public static final int EXCEPTION = LEVEL_ERROR;
	public static final int CATEGORY_EXCEPTION = LEVEL_ERROR;
	public static final int TRACE_ERROR = LEVEL_ERROR;
	public static final int WARNING = LEVEL_WARNING;
	public static final int CATEGORY_UNKNOWN_COMMAND = LEVEL_WARNING;
	public static final int INFO = LEVEL_INFO;
	public static final int CATEGORY_INFO = LEVEL_INFO;
	public static final int EVENT = LEVEL_INFO;
	public static final int EVENT_SOURCE = LEVEL_INFO;
	public static final int FLOW = LEVEL_INFO;
	public static final int GUI = LEVEL_INFO;
	public static final int LOG_UI = LEVEL_INFO;
	public static final int LOG_GROUP = LEVEL_INFO;
	public static final int MODULE = LEVEL_INFO;
	public static final int LOG_SOURCE_MEMORY_CARD = LEVEL_INFO;
	public static final int LOG_SOURCE_PROCESSES = LEVEL_INFO;
	public static final int SOURCE_ANTITHEFT = LEVEL_INFO;
	public static final int SOURCE_COMMANDS = LEVEL_INFO;
	public static final int DETAIL = LEVEL_DEBUG;
	public static final int TRACE_DETAIL = LEVEL_DEBUG;
	public static final int TRACE_DATA = LEVEL_DEBUG;
	public static final int VALUE_TRACE = LEVEL_DEBUG;
	public static final int TRACE = LEVEL_TRACE;
	public static final int TRACE_ENTRY = LEVEL_TRACE;
	public static final int TRACE_METHOD = LEVEL_TRACE;
	public static final int METHOD_TRACE = LEVEL_TRACE;

	// modules (third argument of logEvent)
	public static final int MODULE_MAIN = 1;
	public static final int MODULE_ANTISPAM = 2;
	public static final int MODULE_ANTITHEFT = 3;
	public static final int ACTIVATION = 4;
	public static final int UPDATE = 5;
	public static final int CATEGORY = 6;
	public static final int CATEGORY_SUPPORT = 7;

	public static final int MAIN_COMPONENT = MODULE_MAIN;
	public static final int LOG_ERROR = MODULE_MAIN;
	public static final int ANTISPAM = MODULE_ANTISPAM;
	public static final int TYPE_EVENT = MODULE_ANTITHEFT;
	public static final int EVENT_KIND = ACTIVATION;
	public static final int LOG_SOURCE = MODULE_MAIN;
	public static final int LOG_TYPE_ERROR = CATEGORY;

	// the engine's logs
	public static final int EVENT_LOG = 1;
	public static final int SCAN_LOG = 2;
	public static final int THREAT_LOG = 3;
	public static final int LOG_ID_ANTISPAM = 4;
	public static final int LOG_ID_CALL = 5;
	public static final int AUDIT_PROC_LOG = 6;

	private static int myAuditProcIdx = 0;

	/**
	 * Appends a message record to the antispam log; the log stamps it with the current time.
	 */
	public static int writeAntispamLog(LogApiAntispam log) {
		log.lTime = System.currentTimeMillis();
		return Native.LogAdd(LOG_ID_ANTISPAM, new String[] { String.valueOf(log.lTime), String.valueOf(log.iSpam),
				String.valueOf(log.iMessageType), log.strPhoneNumber, log.strMessageBody });
	}

	/**
	 * Reads record idx (1 .. Native.LogGetLastIdx) of the antispam log into log; 0 if there is none.
	 */
	public static int readAntispamLog(int idx, LogApiAntispam log) {
		String[] r = Native.LogRead(LOG_ID_ANTISPAM, idx);
		if (r == null)
			return 0;
		log.lTime = Long.parseLong(r[0]);
		log.iSpam = Integer.parseInt(r[1]);
		log.iMessageType = Integer.parseInt(r[2]);
		log.strPhoneNumber = r[3];
		log.strMessageBody = r[4];
		return 1;
	}

	/**
	 * Appends a call record to the call log; the log stamps it with the current time.
	 */
	public static int logCall(LogApiCall log) {
		log.lTime = System.currentTimeMillis();
		return Native.LogAdd(LOG_ID_CALL, new String[] { String.valueOf(log.lTime), String.valueOf(log.iBlocked),
				String.valueOf(log.iDuration), String.valueOf(log.iCallType), log.strPhoneNumber });
	}

	/**
	 * Reads record idx (1 .. Native.LogGetLastIdx) of the call log into log; 0 if there is none.
	 */
	public static int readCallLog(int idx, LogApiCall log) {
		String[] r = Native.LogRead(LOG_ID_CALL, idx);
		if (r == null)
			return 0;
		log.lTime = Long.parseLong(r[0]);
		log.iBlocked = Integer.parseInt(r[1]);
		log.iDuration = Integer.parseInt(r[2]);
		log.iCallType = Integer.parseInt(r[3]);
		log.strPhoneNumber = r[4];
		return 1;
	}

	/**
	 * Replaces the audit's application log with the given applications.
	 */
	public static synchronized void writeAuditProcs(java.util.List<LogApiAuditProc> procs) {
		Native.LogClear(AUDIT_PROC_LOG);
		for (LogApiAuditProc p : procs)
			Native.LogAdd(AUDIT_PROC_LOG, new String[] { p.strLogApiAuditProcName, p.strLogApiAuditProcPath,
					String.valueOf(p.iLogApiAuditProcId) });
		myAuditProcIdx = 0;
	}

	/**
	 * Reads the next application of the audit's application log into proc: 1 while there is one,
	 * then 0 once, after which reading starts again from the first.
	 */
	public static synchronized int readNextAuditProc(LogApiAuditProc proc) {
		String[] r = Native.LogRead(AUDIT_PROC_LOG, myAuditProcIdx + 1);
		if (r == null) {
			myAuditProcIdx = 0;
			return 0;
		}
		myAuditProcIdx++;
		proc.strLogApiAuditProcName = r[0];
		proc.strLogApiAuditProcPath = r[1];
		proc.iLogApiAuditProcId = Integer.parseInt(r[2]);
		return 1;
	}
}
