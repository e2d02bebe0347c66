/*
 * Handles the Location command in a chain of CommandHandlers and passes every other command to the
 * next handler. It first sends the device's IMEI/IMSI summary to the requesting number. It then
 * starts an AdvancedPhoneLocator with an SmsLocationListener, which replies later with a map link.
 * If locating cannot start, an unknown-location text is sent at once instead.
 */
package com.quanorix.ems.antitheft.core;

import android.content.Context;
import android.util.Log;

import com.quanorix.ems.LogFile;
import com.quanorix.ems.R;
import com.quanorix.ems.antitheft.command.UnknownSmsCommandException;
import com.quanorix.ems.library.LogConstants;
import com.quanorix.ems.library.LogController;

public class SmsLocationHandler extends CommandHandler {
  /**
   * Package-visible so SmsLocationListener can read strings and send replies through this context.
   */
  final Context context;
  private final AdvancedPhoneLocator locator;

  public SmsLocationHandler(CommandHandler p_next, Context p_context) {
    super(p_next);

    context = p_context;

    locator = new AdvancedPhoneLocator();
  }

  @Override
  public void execute(SmsCommand command, String p_cmdCode, String fromNumber,
                      String arg) throws UnknownSmsCommandException {
    CommandHandler next = getNext();

    if (command == SmsCommand.Location) {
      String mapsResponse;

      // Numbers of zero or one character get no reply, but locating still starts.
      if (fromNumber != null && fromNumber.length() > 1) {
        // This call is not inside the try below, so an exception from this reply leaves execute
        // before locating starts.
        notifyContacts(SmsSender.buildDeviceInfo(context, context
                        .getString(R.string.Antitheft_SMS_CMD_prefix) + " "
                        + context.getString(R.string.Antitheft_SMS_CMD_Locate)),
                RecipientFactory.createRecipient("sms", fromNumber), context);
      }

      SmsLocationListener listener = new SmsLocationListener(this, fromNumber);
      // A false result means no locating was started, so the listener will never reply and the
      // fallback text below takes its place.
      boolean noProvider = !locator.startLocating(context, listener);
      if (noProvider) {
        // Unable to find phone's location.  Produce a dummy response and send it along.
        mapsResponse = context.getString(R.string.Antitheft_SMS_Unknown_Location);

        try {
          if (fromNumber != null && fromNumber.length() > 1) {
            notifyContacts(mapsResponse,
                    RecipientFactory.createRecipient("sms", fromNumber), context);
          }
        }
        catch (Exception e) {
          LogController.getInstance().logEvent(4, LogConstants.CATEGORY_EXCEPTION, LogConstants.MODULE_ANTITHEFT, "SMSLocationCommandHandler.handleRequest().catch+=" + e.getMessage());
          LogController.getInstance().logEvent(4, LogConstants.CATEGORY_EXCEPTION, LogConstants.MODULE_ANTITHEFT, "SMSLocationCommandHandler.handleRequest().printStackTrace+=" + LogController.stackTraceToString(e.getStackTrace()));
          if (LogFile.logEnabled) {
            Log.d("EMS_ANTITHEFT", e.getMessage());
          }

          if (LogFile.logEnabled) {
            e.printStackTrace();
          }
        }
      }
    } else {
      // When this is the last handler, unmatched commands are dropped silently.
      if (next != null) {
        next.execute(command, p_cmdCode, fromNumber, arg);
      }
    }
  }
}
