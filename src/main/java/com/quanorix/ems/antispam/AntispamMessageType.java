package com.quanorix.ems.antispam;

/**
 * a type enum of call in log
 *
 */
public enum AntispamMessageType {
	/**
	 * Each constant has its own icon in AntispamLogItemAdapter; only In_SMS rows are clickable.
	 */
	In_Call,
	Out_Call, 
	In_SMS,
	Out_SMS,
	In_MMS,
	Out_MMS
}
