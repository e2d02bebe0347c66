/*
 * Reacts to SMS_SENT broadcasts that carry the result of each part sent through SmsSender's
 * sentIntent. Success resets the retry count to six and empties the pending list under
 * SmsSender.lock, waking any waiting thread. Generic failure, radio off and no service each call
 * retryPending, while a null PDU is only logged and any other code is ignored.
 */
package com.quanorix.ems.antitheft.core;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;
import android.util.Log;

import com.quanorix.ems.LogFile;

class SentStatusReceiver extends BroadcastReceiver {
  final SmsSender sender;

  SentStatusReceiver(SmsSender p_sender) {
    sender = p_sender;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    switch (getResultCode()) {
      case Activity.RESULT_OK:
        if (LogFile.logEnabled) {
          Log.d("Ems", "method:SMSender.onReceive()  + SMS sent OK.");
        }
        // Clears every pending task, not only the confirmed part, so a later failure broadcast has
        // nothing left to resend.
        synchronized (SmsSender.lock) {
          sender.retriesLeft = 6;
          sender.pendingMessages.clear();
          SmsSender.lock.notifyAll();
        }
        break;
      case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
        sender.retryPending();
        if (LogFile.logEnabled) {
          Log.d("Ems", "method:SMSender.onReceive()  + GENERIC FAILURE while sending SMS..need reschedule");
        }
        break;
      case SmsManager.RESULT_ERROR_RADIO_OFF:
        sender.retryPending();
        if (LogFile.logEnabled) {
          Log.d("Ems", "method:SMSender.onReceive()  + RADIO OFF ..need reschedule");
        }
        break;
      // Logged only; no retry is scheduled for this result.
      case SmsManager.RESULT_ERROR_NULL_PDU:
        if (LogFile.logEnabled) {
          Log.d("Ems", "method:SMSender.onReceive()  + NULL PDU.");
        }
        break;
      case SmsManager.RESULT_ERROR_NO_SERVICE:
        sender.retryPending();
        if (LogFile.logEnabled) {
          Log.d("Ems", "method:SMSender.onReceive()  + NO SERVICE while sending SMS..need reschedule");
        }
        break;
      default:
        break;
    }
  }
}
