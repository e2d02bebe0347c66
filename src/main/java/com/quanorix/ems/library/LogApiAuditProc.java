package com.quanorix.ems.library;

/**
 * One application listed by the security audit, kept in the audit's application log.
 */
public class LogApiAuditProc {
	public String strLogApiAuditProcName;
	public String strLogApiAuditProcPath;
	public int iLogApiAuditProcId;

	public LogApiAuditProc() {
	}

	public LogApiAuditProc(String name, String path, int id) {
		strLogApiAuditProcName = name;
		strLogApiAuditProcPath = path;
		iLogApiAuditProcId = id;
	}
}
