package com.quanorix.ems.library;

/**
 * Security audit record layout. The stored audit state is a flat int array holding
 * SA_ID_VALUE_CNT values per audit id (ids start at 1): the value of an id is at
 * (id - 1) * SA_ID_VALUE_CNT + SA_ID_VALUE_*, in the order of AuditGroup.setAuditValues
 * (monitor, current, desired, outcome, fix outcome).
 */
public class LogApiAudit {
	public static final int SA_ID_BLUETOOTH_STATUS = 1;
	public static final int SA_ID_DATA = 2;
	public static final int SA_ID_GPS_STATUS = 3;
	public static final int SA_ID_MEMORY_CARD = 4;
	public static final int SA_ID_RUNNING_PROCESSES = 5;

	public static final int SA_ID_VALUE_MONITOR = 0;
	public static final int SA_ID_VALUE_CURRENT_STATUS = 1;
	public static final int SA_ID_VALUE_DESIRED_STATUS = 2;
	public static final int SA_ID_VALUE_CNT = 5;

	public static final int MONITOR_ON = 1;
	public static final int OUTCOME_SUCCEEDED = 1;
	public static final int FIX_OUTCOME_OMMITED = 0;

	public static final int BT_STATUS_DISABLED = 0;
	public static final int BT_STATUS_ENABLED = 1;
	public static final int BT_STATUS_NO_BLUETOOTH = 2;

	public static final int GPS_STATUS_DISABLED = 0;
	public static final int GPS_STATUS_ENABLED = 1;

	public static final int DATA_ROAMING_STATUS_OFF = 0;
	public static final int DATA_ROAMING_STATUS_ON = 1;
	public static final int DATA_ROAMING_DESIRED_STATUS_OFF = 0;

	public static final int MEMORY_CARD_STATUS_NOTPRESENT = 0;
	public static final int MEMORY_CARD_STATUS_PRESENT = 1;
	public static final int MEMORY_CARD_DESIRED_STATUS_NOTPRESENT = 0;

	/** The audit state of one audit run, in the layout above. */
	public final int[] values = new int[SA_ID_RUNNING_PROCESSES * SA_ID_VALUE_CNT];
	/** The applications the audit listed. */
	public final java.util.List<LogApiAuditProc> procs = new java.util.ArrayList<LogApiAuditProc>();
}
