/*
 * Handles the Wipe command. It wipes device data through DataWiper at most once, records the
 * ANTITHEFT_WIPE_STARTED flag in app settings and texts a confirmation to the sender. Other
 * commands go to the next handler. If anything in the try throws, the catch repeats the once-only
 * wipe check before logging, so a failure before the flag is set still leads to a wipe attempt.
 */
package com.quanorix.ems.antitheft.core;

import android.app.Application;
import android.util.Log;

import com.quanorix.ems.EmsApplication;
import com.quanorix.ems.LogFile;
import com.quanorix.ems.R;
import com.quanorix.ems.antitheft.command.UnknownSmsCommandException;
import com.quanorix.ems.library.AppSettings;
import com.quanorix.ems.library.LogConstants;
import com.quanorix.ems.library.LogController;

public class SmsWipeHandler extends CommandHandler {
    private final Application app;
    private final DataWiper wiper;

    /**
     * p_context must be an EmsApplication, as execute casts it; the DataWiper is created once here
     * and reused.
     */
    public SmsWipeHandler(CommandHandler p_next, Application p_context) {
        super(p_next);

        app = p_context;

        LogController.getInstance().logEvent(4, LogConstants.CATEGORY_INFO, LogConstants.MODULE_ANTITHEFT, "SMSWipeCommandHandler.HandleRequest().IsFroyo+=" +
                "NO");
        wiper = new DataWiper(p_context);
    }

    @Override
    public void execute(SmsCommand command, String p_cmdCode, String fromNumber, String arg) throws UnknownSmsCommandException {
        CommandHandler next = getNext();
        if( command == SmsCommand.Wipe){
            try{
                if( LogFile.logEnabled){
                    Log.d("Ems", "Handling an SMS Wipe command.");
                }
                String message;

                EmsApplication gApp = (EmsApplication) app;
                AppSettings settings = gApp.getSettings();

                // Wipe only once.
                if(settings.getInt("ANTITHEFT_WIPE_STARTED", 0) == 0) {
                    wiper.wipeAll();
                    // Set only after wipeAll returns, so if wipeAll throws, the flag stays 0 and
                    // the catch calls wipeAll again. A later Wipe command after a success only
                    // resends the confirmation.
                    settings.putInt("ANTITHEFT_WIPE_STARTED", 1);
                }

                // Assemble a message indicating the user has chosen a "Wipe" command.
                message = app.getString(R.string.Antitheft_SMS_CMD_prefix) + " "
                        + app.getString(R.string.Antitheft_SMS_CMD_Wipe);

                // Wiping does not depend on the sender; only numbers longer than one character are
                // answered.
                if(fromNumber != null && fromNumber.length() > 1) {
                    // Notify  contact.
                    notifyContactsWithMessage(message, "",
                            RecipientFactory.createRecipient("sms", fromNumber), app);
                }
            }
            catch (Exception e) {
                EmsApplication gApp = (EmsApplication) app;
                AppSettings settings = gApp.getSettings();

                // For example, if only the confirmation SMS fails, the flag is already 1 and no
                // second wipe runs.
                if(settings.getInt("ANTITHEFT_WIPE_STARTED", 0) == 0) {
                    wiper.wipeAll();
                    settings.putInt("ANTITHEFT_WIPE_STARTED", 1);
                }

                LogController.getInstance().logEvent(4, LogConstants.CATEGORY_EXCEPTION, LogConstants.MODULE_ANTITHEFT, "SMSWipeCommandHandler.HandleRequest().catch+=" + e.getMessage());
                LogController.getInstance().logEvent(4, LogConstants.CATEGORY_EXCEPTION, LogConstants.MODULE_ANTITHEFT, "SMSWipeCommandHandler.HandleRequest().printStackTrace+=" + LogController.stackTraceToString(e.getStackTrace()));
                if (LogFile.logEnabled) {
                    Log.d("EMS_ANTITHEFT", e.getMessage());
                }

                if (LogFile.logEnabled) {
                    e.printStackTrace();
                }
            }
        }
        else {
            if (next != null) {
                next.execute(command, p_cmdCode, fromNumber, arg);
            }
        }
    }
}
