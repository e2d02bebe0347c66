/*
 * Handles the Lock command. It saves the command's argument as the user message in app settings,
 * applies the lock through LockController and texts a confirmation to the sender. Other commands
 * go to the next handler. Only the confirmation step is guarded, so an exception from saving or
 * locking reaches the caller.
 */
package com.quanorix.ems.antitheft.core;

import android.content.Context;
import android.util.Log;

import com.quanorix.ems.EmsApplication;
import com.quanorix.ems.LogFile;
import com.quanorix.ems.R;
import com.quanorix.ems.antitheft.command.UnknownSmsCommandException;
import com.quanorix.ems.library.AppSettings;

public class SmsLockHandler extends CommandHandler {
    private final LockController phoneLocker;
    private final Context context;

    /**
     * A null locker is rejected with IllegalArgumentException. The context must belong to an
     * EmsApplication, since execute casts its application context.
     */
    public SmsLockHandler(CommandHandler p_next, LockController p_locker, Context p_context) {
        super(p_next);

        context = p_context;

        if (p_locker == null) {
            throw new IllegalArgumentException("The Phone Locker cannot be null");
        }
        phoneLocker = p_locker;
    }

    @Override
    public void execute(SmsCommand command, String cmd, String fromNumber, String arg) throws UnknownSmsCommandException {
        CommandHandler next = this.getNext();
        if (command == SmsCommand.Lock) {
            if (LogFile.logEnabled) {
                Log.d("Ems", "Handling an SMS Lock command and thus locking the phone. From Number: " + fromNumber);
            }

            EmsApplication app = (EmsApplication) context.getApplicationContext();
            AppSettings settings = app.getSettings();
            // Stored before applyLock runs, so the text is already saved by the time the lock
            // takes effect.
            settings.putString("ANTITHEFT_USER_MESSAGE", arg);

            // Tell the phone locker to enable the phone lock, then notify our caller.
            phoneLocker.applyLock(false, 3);

            String message;
            // Notify the sender that the phone has been locked.
            try {
                message = context.getString(R.string.Antitheft_SMS_CMD_prefix) + " "
                        + context.getString(R.string.Antitheft_SMS_CMD_Lock);

                // The phone is locked either way; numbers of zero or one character just get no
                // confirmation.
                if (fromNumber != null && fromNumber.length() > 1) {
                    notifyContactsWithMessage(message, "",
                            RecipientFactory.createRecipient("sms", fromNumber), context);
                }
            } catch (Exception e) {
                if (LogFile.logEnabled) {
                    Log.d("Ems", e.getMessage());
                }
                if (LogFile.logEnabled) {
                    e.printStackTrace();
                }
            }
        } else {
            // Unmatched commands go on down the chain, and with no next handler they are dropped.
            if (next != null) {
                next.execute(command, cmd, fromNumber, arg);
            }
        }

    }
}
