/*
 * Handles the ResetPwd command and passes others down the chain. It resets the password through
 * PasswordManager, refreshes app state and asks LockActivity to close the lock screen. It then
 * refreshes the application, reopens MainActivity to recheck activation and finally texts a
 * confirmation to the sender. All steps share one try, so a failure in any of them skips the rest,
 * including the reply, and is only logged.
 */
package com.quanorix.ems.antitheft.core;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.quanorix.ems.EmsApplication;
import com.quanorix.ems.LogFile;
import com.quanorix.ems.R;
import com.quanorix.ems.antitheft.LockActivity;
import com.quanorix.ems.antitheft.command.UnknownSmsCommandException;
import com.quanorix.ems.library.AppSettings;
import com.quanorix.ems.library.AppUtils;
import com.quanorix.ems.library.LogConstants;
import com.quanorix.ems.library.LogController;
import com.quanorix.ems.library.PasswordManager;
import com.quanorix.ems.main.MainActivity;

public class SmsResetPasswordHandler extends CommandHandler {
  final Context context;
  final AppSettings settings;

  /**
   * p_context must be an EmsApplication; any other Application fails the cast with
   * ClassCastException.
   */
  public SmsResetPasswordHandler(CommandHandler p_next, Application p_context) {
    super(p_next);

    context = p_context;
    settings = ((EmsApplication) p_context).getSettings();
  }

  @Override
  public void execute(SmsCommand command, String cmd, String fromNumber, String arg) throws UnknownSmsCommandException {
    CommandHandler next = getNext();
    if( command == SmsCommand.ResetPwd){
      try{
        PasswordManager.getInstance(context).resetPassword();
        AppUtils.refreshState((EmsApplication) context.getApplicationContext());

        // Close the lock screen.
        Intent i = new Intent(context, LockActivity.class);
        i.setAction("LOCKING_CLOSE");
        i.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // An Application context has no task of its own, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);

        ((EmsApplication) context.getApplicationContext()).refresh();

        Intent intent = new Intent(context, MainActivity.class);
        intent.setAction("RECHECK_ACTIVATION");
        // setFlags replaces any flags already on this intent rather than adding to them.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

        String message;
        message = context.getString(R.string.Antitheft_SMS_CMD_prefix) + " "
                + context.getString(R.string.Antitheft_SMS_CMD_ResetPsswd);

        // The password is reset whatever the sender; only numbers longer than one character get
        // the confirmation.
        if(fromNumber != null && fromNumber.length() > 1) {
          notifyContactsWithMessage(message, "",
                  RecipientFactory.createRecipient("sms", fromNumber), context);
        }
      }
      catch (Exception e) {
        LogController.getInstance().logEvent(4, LogConstants.CATEGORY_EXCEPTION, LogConstants.MODULE_ANTITHEFT, "SMSResetPassCommand.handleRequest().catch+=" + e.getMessage());
        LogController.getInstance().logEvent(4, LogConstants.CATEGORY_EXCEPTION, LogConstants.MODULE_ANTITHEFT, "SMSResetPassCommand.handleRequest().printStackTrace+=" + LogController.stackTraceToString(e.getStackTrace()));
        if (LogFile.logEnabled) {
          Log.e("Ems", e.getMessage());
        }

        if (LogFile.logEnabled) {
          e.printStackTrace();
        }
      }
    }
    else {
      if (next != null) {
        next.execute(command, cmd, fromNumber, arg);
      }
    }
  }
}
