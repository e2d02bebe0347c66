/*
 * Runnable that waits one second and then passes its stored phone number, context and ringer and
 * vibrate values to the receiver's CleanupLogs. All values are captured in the constructor, so
 * CleanupLogs receives them as they were when the runnable was created, not when it runs.
 */
package com.quanorix.ems.antispam;

import android.content.Context;

import com.quanorix.ems.library.LogConstants;
import com.quanorix.ems.library.LogController;

class LogCleanupSleeper implements Runnable {
    final AntispamIntentReceiver receiver;
    volatile String phoneNumber;
    volatile Context context;
    /**
     * This field and the two below are passed to CleanupLogs unchanged.
     */
    int vibrateSettingRinger;
    int ringerMode;
    int vibrateSettingNotifications;

    public LogCleanupSleeper(AntispamIntentReceiver aReceiver, Context aContext, String aPhoneNumber, int aRingerMode, int aVibrateSettingRinger, int aVibrateSettingNotifications)
    {
        receiver = aReceiver;
        LogController.getInstance().logEvent(2, LogConstants.LEVEL_TRACE, LogConstants.MODULE_ANTISPAM, "+AntispamIntentReceiver.Sleeper()");
        context = aContext;
        phoneNumber = aPhoneNumber;
        ringerMode = aRingerMode;
        vibrateSettingRinger = aVibrateSettingRinger;
        vibrateSettingNotifications = aVibrateSettingNotifications;
        LogController.getInstance().logEvent(2, LogConstants.LEVEL_TRACE, LogConstants.MODULE_ANTISPAM, "+AntispamIntentReceiver.Sleeper()");
    }

    public void run()
    {
        try
        {
            LogController.getInstance().logEvent(2, LogConstants.LEVEL_TRACE, LogConstants.MODULE_ANTISPAM, "+AntispamIntentReceiver.Sleeper.run()");
            // The delay comes before the cleanup. An interrupt during the sleep skips CleanupLogs
            // entirely and only writes a trace entry with the stack trace.
            Thread.sleep(1000L);
            receiver.CleanupLogs(phoneNumber, context, ringerMode, vibrateSettingRinger, vibrateSettingNotifications);
            LogController.getInstance().logEvent(2, LogConstants.LEVEL_TRACE, LogConstants.MODULE_ANTISPAM, "-AntispamIntentReceiver.Sleeper.run()");
        }
        catch(InterruptedException interruptedexception)
        {
            LogController.getInstance().logEvent(2, LogConstants.LEVEL_TRACE, LogConstants.MODULE_ANTISPAM,
                    "+AntispamIntentReceiver.Sleeper.run() Exception:stackTrace="
                    + LogController.stackTraceToString(interruptedexception.getStackTrace()));
        }
    }
}
