package com.quanorix.ems.antispam;

import com.quanorix.ems.library.Contact;

/**
 * The data of one rule: its contact and which of the four channels it allows.
 */
public class AntispamRulesListBase {
	Contact myContact;
	boolean bAllowInCall;
	boolean bAllowOutCall;
	boolean bAllowMms;
	boolean bAllowSms;
}
