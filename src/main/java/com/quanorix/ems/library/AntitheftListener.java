/*
 * Declares how an SMS command arrives, with its received text, sender and reference number, and
 * how a command handler is set.
 */
package com.quanorix.ems.library;

import com.quanorix.ems.antitheft.core.CommandHandler;
import com.quanorix.ems.antitheft.core.SmsCommand;

public interface AntitheftListener {
	public boolean handleCommand(SmsCommand cmd, String receviedText, String sender, String referenceNumber);
	public void setHandler(CommandHandler handler);
}
