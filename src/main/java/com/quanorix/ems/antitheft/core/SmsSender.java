/*
 * Sends antitheft reply texts and resends them after failures. A lazily created shared instance
 * registers a SentStatusReceiver for its SMS_SENT broadcast. sendMessage and sendText build a
 * DelayedSmsTask, run it at once and keep it in pendingMessages. Failure results make the receiver
 * call retryPending, which schedules copies of the pending tasks on a Timer, while success clears
 * the list. Static helpers build the IMEI/IMSI summary used in replies.
 */
package com.quanorix.ems.antitheft.core;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.quanorix.ems.LogFile;
import com.quanorix.ems.R;
import com.quanorix.ems.library.AppUtils;
import com.quanorix.ems.library.LogConstants;
import com.quanorix.ems.library.LogController;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class SmsSender {
  /**
   * Guards the success path in SentStatusReceiver, which clears pendingMessages and calls
   * notifyAll on this object.
   */
  public static final Object lock = new Object();
  private static volatile SmsSender instance = null;
  /**
   * Every part sent carries this intent, so each one produces an SMS_SENT broadcast to the
   * receiver registered below.
   */
  final PendingIntent sentIntent;
  final Context context;
  BroadcastReceiver receiver = new SentStatusReceiver(this);
  volatile List pendingMessages;
  /**
   * Replaced when retries run out, because a cancelled java.util.Timer cannot schedule new tasks.
   */
  Timer timer;

  /**
   * Counts the retry rounds left before giving up, and is reset to six on success or on give-up.
   */
  byte retriesLeft;

  public SmsSender(Context p_context) {
    context = p_context;
    sentIntent = PendingIntent.getBroadcast(context, 0, new Intent("SMS_SENT"), 0);

    pendingMessages = new ArrayList();
    timer = new Timer();
    retriesLeft = 6;

    if (LogFile.logEnabled) {
      Log.d("Ems", "Constructor:SMSender  + Registering BroadcastReceiver");
    }
    context.registerReceiver(receiver, new IntentFilter("SMS_SENT"));
  }

  /**
   * The body lists the IMEI, the IMSI, an optional confirmation line and a trailing blank line.
   * The header stays null, so sendMessage sends it as one text.
   */
  public static SmsPayload buildMessage(Context context, String m_cmd, String location) {
    SmsPayload output = new SmsPayload();
    StringBuilder builder = new StringBuilder();

    // Add IMEI
    builder.append(context.getResources().getString(R.string.Antitheft_SMS_Message_IMEI));
    builder.append(" " + AppUtils.getImei(context, false));
    builder.append('\n');

    // Add IMSI
    String imsi = ImsiCountryResolver.getImsi(context, false);

    builder.append(context.getResources().getString(R.string.Antitheft_SMS_Message_IMSI));
    builder.append(" " + imsi);
    builder.append('\n');


    // Add name of cmd being confirmed, if any.
    if (m_cmd != null && m_cmd.length() > 1) {
      // Reached only for a command name of two or more characters, so a single character is left
      // out.
      builder.append(context.getResources().getString(R.string.Antitheft_SMS_Message_Confirmed));
      builder.append(" " + m_cmd);
      builder.append('\n');
    }

    builder.append('\n');
    output.body = builder.toString();

    output.header = null;

    return output;
  }

  /**
   * Creates the instance on the first call and keeps that first context; later contexts are
   * ignored.
   */
  public static SmsSender getInstance(Context context) {
    if (instance == null) {
      instance = new SmsSender(context);
    }
    return instance;
  }

  /**
   * Returns the same text as buildMessage's body, or null when the telephony service is
   * unavailable.
   */
  public static String buildDeviceInfo(Context context, String userConfirmation) {

    TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    if (null == tm) {
      return null;
    }
    StringBuilder sb = new StringBuilder();
    sb.append(context.getResources().getString(R.string.Antitheft_SMS_Message_IMEI));
    sb.append(" " + AppUtils.getImei(context, false));
    sb.append('\n');
    sb.append(context.getResources().getString(R.string.Antitheft_SMS_Message_IMSI));
    sb.append(" " + ImsiCountryResolver.getImsi(context, false));
    sb.append('\n');

    if (userConfirmation != null && userConfirmation.length() > 1) {
      sb.append(context.getResources().getString(R.string.Antitheft_SMS_Message_Confirmed));
      sb.append(" " + userConfirmation);
      sb.append('\n');
    }

    sb.append('\n');
    return sb.toString();
  }

  public void unregister() {
    context.unregisterReceiver(receiver);
  }

  public void sendMessage(String phoneNumber, SmsPayload message) {
    if (LogFile.logEnabled) {
      Log.d("Ems", "method:SMSender.send()  + Starting");
    }
    // Make sure we have valid parameters.
    if (message == null) {
      return;
    }

    // Thrown before the try, so an empty or null number reaches the caller, while a null payload
    // just returns.
    if (phoneNumber == null || phoneNumber.length() < 1) {
      throw new IllegalArgumentException("The phone number cannot be empty.");
    }
    // Send header and body as separate messages.
    ArrayList list = new ArrayList();
    // With a header, two texts go out in order: the header first, then the body.
    if (message.header == null) {
      list.add(message.body);
    } else {
      list.add(message.header);
      list.add(message.body);
    }
    try {
      if (LogFile.logEnabled) {
        Log.d("Ems", "method:SMSender.send()  + Sending actual separated/formated messages");
      }
      DelayedSmsTask anotherTask = new DelayedSmsTask(this, phoneNumber, list);
      // run is called directly, so the first attempt goes out synchronously on the calling thread.
      // The task is then kept for resends until a success broadcast clears the list.
      anotherTask.run();
      pendingMessages.add(anotherTask);
    }
    catch (Exception e) {
      LogController.getInstance().logEvent(4, LogConstants.CATEGORY_EXCEPTION, LogConstants.MODULE_ANTITHEFT, "SMSSender.send().catch+=" + e.getMessage());
      LogController.getInstance().logEvent(4, LogConstants.CATEGORY_EXCEPTION, LogConstants.MODULE_ANTITHEFT, "SMSSender.send().printStackTrace+=" + LogController.stackTraceToString(e.getStackTrace()));
      if (LogFile.logEnabled) {
        Log.d("Ems", "----------------ERROR UNABLE TO SEND SMS----------------------");
      }
    }

  }

  /**
   * Follows the same flow as sendMessage, for a single text that is not itself checked.
   */
  public void sendText(String phoneNumber, String text) {
    if (LogFile.logEnabled) {
      Log.d("Ems", "method:SMSender.send()  + Starting");
    }

    if (phoneNumber == null || phoneNumber.length() < 1) {
      throw new IllegalArgumentException("The phone number cannot be empty.");
    }
    ArrayList list = new ArrayList();
    list.add(text);
    try {
      if (LogFile.logEnabled) {
        Log.d("Ems", "method:SMSender.send()  + Sending actual separated/formated messages");
      }
      DelayedSmsTask anotherTask = new DelayedSmsTask(this, phoneNumber, list);
      anotherTask.run();
      pendingMessages.add(anotherTask);
    }
    catch (Exception e) {
      LogController.getInstance().logEvent(4, LogConstants.CATEGORY_EXCEPTION, LogConstants.MODULE_ANTITHEFT, "SMSSender.send().catch+=" + e.getMessage());
      LogController.getInstance().logEvent(4, LogConstants.CATEGORY_EXCEPTION, LogConstants.MODULE_ANTITHEFT, "SMSSender.send().printStackTrace+=" + LogController.stackTraceToString(e.getStackTrace()));
      if (LogFile.logEnabled) {
        Log.d("Ems", "----------------ERROR UNABLE TO SEND SMS----------------------");
      }
    }
  }

  /**
   * Called on each failure broadcast. For example, with retriesLeft at 6 and three pending tasks,
   * the copies run after 10000, 10010 and 10020 ms and the count drops to 5. Once it reaches 0,
   * the next call cancels the timer, resets the count to six and drops all pending tasks.
   */
  protected void retryPending() {
    if (retriesLeft <= 0) {
      // Give up.  Reset pending tasks and retry count in preparation for a new sending request.
      timer.cancel();
      timer = new Timer();
      retriesLeft = 6;
      pendingMessages.clear();
      return;
    }
    for (int i = 0; i < pendingMessages.size(); i++) {
      DelayedSmsTask anotherTask = new DelayedSmsTask(this, (DelayedSmsTask) pendingMessages.get(i));
      timer.schedule(anotherTask, 10000 + i * 10);
    }
    retriesLeft--;
  }


}
