/*
 * Pairs an MMS id with its date string to identify seen messages.
 */
package com.quanorix.ems.antispam;

public class MmsRecord
{
	int mmsId;
	String receivedTime;
}
