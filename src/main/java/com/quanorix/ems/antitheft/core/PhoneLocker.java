/*
 * Locks the phone by storing a lock type under ANTITHEFT_ISLOCKED and starting LockActivity in a
 * new task. Run on a thread, the loop checks every CHECK_INTERVAL_MS while monitoring is on. When
 * the stored lock type is at most 1 and the strategy asks for a lock, it locks with
 * LOCK_SIM_CHANGED and texts every trusted number. setMonitoring and stop wake the waiting loop
 * through notifyAll on this object, so their changes act at once rather than after the interval.
 */
package com.quanorix.ems.antitheft.core;

import android.content.Context;
import android.content.Intent;

import com.quanorix.ems.EmsApplication;
import com.quanorix.ems.R;
import com.quanorix.ems.antitheft.LockActivity;
import com.quanorix.ems.library.AppSettings;
import com.quanorix.ems.library.LogConstants;
import com.quanorix.ems.library.LogController;

/**
 * Locks the phone: stores the lock type in ANTITHEFT_ISLOCKED and shows the lock screen. As a
 * Runnable it watches the SIM card through its strategy and locks, telling the trusted friends,
 * when the strategy asks for it.
 */
public class PhoneLocker implements LockController, Runnable {
    /**
     * Lock type stored when the SIM check locks the phone.
     */
    public static final int LOCK_SIM_CHANGED = 2;
    static final long CHECK_INTERVAL_MS = 5000;

    private final Context myContext;
    private final LockStrategy myStrategy;
    /**
     * Volatile, so the loop thread sees changes made by setMonitoring and stop from other threads.
     */
    private volatile boolean myMonitoring = false;
    private volatile boolean myStopped = false;

    public PhoneLocker(Context context, LockStrategy strategy) {
        // The application context is needed because applyLock and run cast it to EmsApplication.
        myContext = context.getApplicationContext();
        myStrategy = strategy;
    }

    @Override
    public boolean applyLock(boolean lock, int lockType) {
        // The lock flag does not change the outcome: the type is stored, the lock screen is
        // started and true is returned in every case.
        AppSettings settings = ((EmsApplication) myContext).getSettings();
        settings.putInt("ANTITHEFT_ISLOCKED", lockType);
        LogController.getInstance().logEvent(4, LogConstants.CATEGORY_INFO, LogConstants.MODULE_ANTITHEFT, "PhoneLocker.applyLock()+=" + lockType);

        Intent i = new Intent(myContext, LockActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        myContext.startActivity(i);
        return true;
    }

    @Override
    public synchronized void setMonitoring(boolean bWantToMonitor) {
        myMonitoring = bWantToMonitor;
        notifyAll();
    }

    @Override
    public synchronized void stop() {
        myStopped = true;
        notifyAll();
    }

    @Override
    public void run() {
        // Clearing the flag here lets the same locker be run again after stop().
        myStopped = false;
        while (!myStopped) {
            // Once a SIM lock has stored 2, the check is skipped, so the screen and texts are not
            // repeated every five seconds. The cheap tests come first; the strategy, which reads
            // the card file, is asked last.
            if (myMonitoring && myStrategy != null
                    && ((EmsApplication) myContext).getSettings().getInt("ANTITHEFT_ISLOCKED", 0) <= 1
                    && myStrategy.isLockRequired()) {
                applyLock(false, LOCK_SIM_CHANGED);
                notifyFriends();
            }
            synchronized (this) {
                // Testing the flag while holding the monitor means a stop() that has already run
                // is seen, instead of sleeping a full interval.
                if (!myStopped) {
                    try {
                        wait(CHECK_INTERVAL_MS);
                    } catch (InterruptedException e) {
                        // An interrupt ends the loop for good.
                        return;
                    }
                }
            }
        }
    }

    /**
     * Texts each trusted number separately; a failed send is logged and the rest are still tried.
     * An empty list sends nothing.
     */
    private void notifyFriends() {
        String text = myContext.getString(R.string.Antitheft_SMS_SimChanged);
        for (String number : RecipientFactory.getTrustedNumbers(myContext)) {
            try {
                SmsSender.getInstance(myContext).sendMessage(number, SmsSender.buildMessage(myContext, text, ""));
            } catch (Exception e) {
                LogController.getInstance().logEvent(4, LogConstants.CATEGORY_EXCEPTION, LogConstants.MODULE_ANTITHEFT, "PhoneLocker.notifyFriends().catch+=" + e.getMessage());
            }
        }
    }
}
