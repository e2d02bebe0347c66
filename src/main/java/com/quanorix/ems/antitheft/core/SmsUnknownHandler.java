/*
 * Ends a command chain: it logs the unmatched command and throws UnknownSmsCommandException, which
 * SmsCommandDispatcher turns into a false result.
 */
package com.quanorix.ems.antitheft.core;

import android.util.Log;

import com.quanorix.ems.LogFile;
import com.quanorix.ems.antitheft.command.UnknownSmsCommandException;
import com.quanorix.ems.library.LogConstants;
import com.quanorix.ems.library.LogController;

public class SmsUnknownHandler extends CommandHandler {
  @Override
  public void execute(SmsCommand command, String cmd, String sender, String arg) throws UnknownSmsCommandException {
    if (LogFile.logEnabled) {
      Log.d("Ems", "Unknown SMS has been received, all previous handling attemps have failed.");
    }
    LogController.getInstance().logEvent(4, LogConstants.CATEGORY_UNKNOWN_COMMAND, LogConstants.MODULE_ANTITHEFT, "SMSUnknownCommandHandler.handleRequest() += Unknown SMS has been received, all previous handling attemps have failed.");
    // Handlers before it call next.execute outside their try blocks, so this exception passes back
    // through them unchanged.
    throw new UnknownSmsCommandException();
  }
}
