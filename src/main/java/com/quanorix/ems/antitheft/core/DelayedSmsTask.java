/*
 * Sends a list of texts to one number as a TimerTask. SmsSender runs it directly for a first send
 * and schedules copies of it on its Timer for resends. Each text carries SmsSender's sentIntent,
 * so every part yields its own SMS_SENT result for SentStatusReceiver.
 */
package com.quanorix.ems.antitheft.core;

import android.telephony.SmsManager;
import android.util.Log;

import com.quanorix.ems.LogFile;

import java.util.ArrayList;
import java.util.TimerTask;

class DelayedSmsTask extends TimerTask {
  final SmsSender sender;
  final String phoneNumber;
  final ArrayList messages;
  final SmsManager smsManager;

  /**
   * Copies share the number and the same list object. A fresh task is needed because a Timer
   * rejects a task that was already scheduled.
   */
  public DelayedSmsTask(SmsSender p_sender, DelayedSmsTask existingTask) {
    sender = p_sender;
    phoneNumber = existingTask.phoneNumber;
    messages = existingTask.messages;
    smsManager = SmsManager.getDefault();
  }

  public DelayedSmsTask(SmsSender p_sender, String number, ArrayList list) {
    // Note.  This constructor is only used for new messages.  Reschedules get the constructor with the DelayedSmsTask as a parameter, above.
    sender = p_sender;
    phoneNumber = number;
    messages = list;
    smsManager = SmsManager.getDefault();
  }

  @Override
  public void run() {

    if (LogFile.logEnabled) {
      Log.d("Ems", "method:LazySender.run()  + Sending SMS to number: " + phoneNumber);
    }

    if (phoneNumber == null || messages == null || smsManager == null) {
      return;
    }

    for (int i = 0; i < messages.size(); i++) {
      // Each text has its own try, so one failed part does not stop the rest.
      try {
        smsManager.sendTextMessage(phoneNumber, null, (String) messages.get(i), sender.sentIntent, null);
      }
      catch (Exception e) {
        if (LogFile.logEnabled) {
          Log.e("Ems", e.getMessage());
          Log.d("Ems", "method:LazySender.run()  - sms FAILED to sent");
          e.printStackTrace();
        }
      }
    }

    if (LogFile.logEnabled) {
      Log.d("Ems", "method:LazySender.run()  - sms sent..now hope for best :)");
    }
  }

}
