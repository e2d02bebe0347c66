/*
 * Passes each parsed SMS command to the head of a CommandHandler chain and reports whether any
 * handler took it.
 */
package com.quanorix.ems.antitheft.core;

import android.util.Log;

import com.quanorix.ems.antitheft.command.UnknownSmsCommandException;
import com.quanorix.ems.library.AntitheftListener;

public class SmsCommandDispatcher
        implements AntitheftListener {

  private CommandHandler handler;

  /**
   * Starts true, and while it is false every command is refused.
   */
  private boolean m_smsHandlingEnabled = true;

  @Override
  public void setHandler(CommandHandler primaryHandler) {
    handler = primaryHandler;
  }

  /**
   * Returns true when the chain finishes without UnknownSmsCommandException, and false when that
   * exception comes back or handling is off. setHandler must run first, since a null handler
   * throws NullPointerException here.
   */
  @Override
  public boolean handleCommand(SmsCommand command, String cmd,
                               String sender, String arg) {
    boolean handled = true;
    if (!m_smsHandlingEnabled) {
      Log.d("EMS_ANTITHEFT_SmsHandler", "SMS handling disabled , so no handling at all");
      return false;
    } else {
      try {
        handler.execute(command, cmd, sender, arg);
        Log.d("EMS_ANTITHEFT_SmsHandler", "SMS sent for handling was a SMS command and was handled");
      } catch (UnknownSmsCommandException e) {
        handled = false;
        Log.d("EMS_ANTITHEFT_SmsHandler", "SMS sent for handling was either a malformed SMS command or " +
                "was not a command at all.");
      }
      return handled;
    }
  }
}
