package com.quanorix.ems.activation.core;

import android.app.Activity;

import com.quanorix.ems.EmsApplication;
import com.quanorix.ems.library.Finishable;

/**
 * "Remind me later" for the will-expire warning: remind() snoozes the warning for a day and closes
 * the calling menu. It reads only the settings, so the checker can build it in its constructor.
 */
public class ExpireReminder {
    private static final String SNOOZE_KEY = "ACTIVATION_REMIND_LATER_UNTIL";
    private static final long SNOOZE_MS = 24L * 60 * 60 * 1000;

    private final EmsApplication myApplication;
    private final Finishable myFinishable;

    public ExpireReminder(EmsApplication application) {
        this(application, null, null);
    }

    public ExpireReminder(EmsApplication application, Activity activity, Finishable finishable) {
        myApplication = application;
        myFinishable = finishable;
    }

    /**
     * True when no snooze is running.
     */
    public boolean isReminderDue() {
        return System.currentTimeMillis() >= myApplication.getSettings().getLong(SNOOZE_KEY, 0L);
    }

    public boolean canRemind() {
        return isReminderDue();
    }

    public void remind() {
        myApplication.getSettings().putLong(SNOOZE_KEY, System.currentTimeMillis() + SNOOZE_MS);
        if (myFinishable != null) {
            myFinishable.finishMe();
        }
    }
}
