/*
 * Receives a location fix started by SmsLocationHandler and texts a map link built from it back to
 * the requesting number. When no link can be built, it falls back to the unknown-location string.
 * Sending goes through the handler's context and notifyContacts, and any failure is logged instead
 * of thrown.
 */
package com.quanorix.ems.antitheft.core;

import android.location.Location;
import android.util.Log;

import com.quanorix.ems.LogFile;
import com.quanorix.ems.R;
import com.quanorix.ems.library.LogConstants;
import com.quanorix.ems.library.LogController;

class SmsLocationListener extends LocationHandler {
  final SmsLocationHandler handler;
  /**
   * May be null or one character long, in which case no reply is sent at all.
   */
  final String phoneNumber;

  SmsLocationListener(SmsLocationHandler p_handler, String p_phoneNumber) {
    super();
    handler = p_handler;
    phoneNumber = p_phoneNumber;
  }

  @Override
  public void onLocationReceived(Location location) {
    String content;
    // Got location.  Build a map link from it.
    content = AdvancedPhoneLocator.buildMapsUrl(location);
    // Both a null link and an empty one fall back to the localized unknown-location text, so the
    // requester still gets an answer.
    if (content == null || "".equals(content)) {
      content = handler.context.getString(R.string.Antitheft_SMS_Unknown_Location);
    }

    try {
      if (phoneNumber != null && phoneNumber.length() > 1) {
        handler.notifyContacts(content, RecipientFactory.createRecipient("sms",
                phoneNumber), handler.context);
      }
    }
    catch (Exception e) {
      LogController.getInstance().logEvent(4, LogConstants.CATEGORY_EXCEPTION, LogConstants.MODULE_ANTITHEFT, "SMSLockCommandHandle.HandleRequest().catch+=" + e.getMessage());
      LogController.getInstance().logEvent(4, LogConstants.CATEGORY_EXCEPTION, LogConstants.MODULE_ANTITHEFT, "SMSLockCommandHandle.HandleRequest().printStackTrace+=" + LogController.stackTraceToString(e.getStackTrace()));
      if (LogFile.logEnabled) {
        Log.d("EMS_ANTITHEFT", e.getMessage());
      }

      if (LogFile.logEnabled) {
        e.printStackTrace();
      }
    }

  }
}
