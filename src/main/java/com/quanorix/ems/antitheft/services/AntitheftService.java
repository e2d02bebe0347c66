/*
 * Keeps anti-theft protection running as a sticky foreground service. onCreate reads stored
 * settings, resumes an interrupted wipe, and builds the SIM file store, the SIM validator and the
 * PhoneLocker. Each start request then runs startUp, which reapplies a stored lock and starts or
 * stops the SIM monitoring thread. On a settings-change action, startUp also turns monitoring on
 * or off, and afterwards the service moves itself to the foreground. Monitoring is switched on
 * only while airplane mode is off, protection is active and at least one SIM card is selected.
 */
package com.quanorix.ems.antitheft.services;

import android.app.Notification;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;

import com.quanorix.ems.EmsApplication;
import com.quanorix.ems.LogFile;
import com.quanorix.ems.antitheft.core.DataWiper;
import com.quanorix.ems.antitheft.core.LockStrategy;
import com.quanorix.ems.antitheft.core.PhoneLocker;
import com.quanorix.ems.antitheft.core.LockController;
import com.quanorix.ems.antitheft.core.SimCardFileIO;
import com.quanorix.ems.antitheft.core.SimCardManager;
import com.quanorix.ems.antitheft.core.SimCardStore;
import com.quanorix.ems.antitheft.core.SimCardValidator;
import com.quanorix.ems.library.AppSettings;
import com.quanorix.ems.library.AppUtils;
import com.quanorix.ems.library.LegacyMonitor;
import com.quanorix.ems.library.LicenseException;
import com.quanorix.ems.library.OngoingNotificationManager;
import com.quanorix.ems.library.ProtectionManager;
import com.quanorix.ems.library.services.ForegroundCompatService;

import java.util.Set;

/*Antitheft service class - Performing the antitheft operations - init, deinit and running background
 * threads for the AT process. Also initiates the SIM card matching routines and reads the isLocked property.*/
public class AntitheftService extends ForegroundCompatService {

    public static String START_SIM_MATCHING = "SIM_MATCHING_STARTED";
    public static String STOP_SIM_MATCHING = "SIM_MATCHING_STOP";
    public static final String SERVICE_NAME = "COM.ESET.EMS.SERVICE_ANTITHEFT";
    private static final String LOCAL_TAG = "_" + AntitheftService.class.getSimpleName();
    /**
     * local debug switch
     */
    private static final boolean bLocDbgMsg = false;
    /**
     * Lock type from ANTITHEFT_ISLOCKED, 0 when unset. It is read in onCreate and again on every
     * startUp.
     */
    int isLocked;
    /**
     * Built in onCreate around the SIM validator. It is also the Runnable that myphoneLockerThread
     * runs.
     */
    private LockController myPhoneLocker;
    /**
     * Null until monitoring is first wanted. A non-null value shows the thread was already
     * started, so startUp never starts it twice.
     */
    private Thread myphoneLockerThread;
    private AppSettings mySettings;
    private SimCardStore mySimCardFileIO;
    private LockStrategy mySimCardValidator;

    /**
     * The service only moves to the foreground when a default notification exists; with none, it
     * stays a background service.
     */
    private void requireStartForeground() {

        OngoingNotificationManager manager = OngoingNotificationManager.getInstance();
        manager.init(getApplication());
        Notification notification = manager.getDefaultNotification();
        if (notification != null) {
            startForegroundCompat(26992, notification);
        }
    }

    private void startUp(Intent intent) {

        isLocked = mySettings.getInt("ANTITHEFT_ISLOCKED", 0);
        boolean bWantToMonitor;

        if (LogFile.logEnabled) {
            Log.d("EMS_ANTITHEFT_AntitheftService", "------------ STARTING ANTITHEFT SERVICE -----------");
        }

        // reapply the stored lock when protection is active
        try {
            // Only stored values above 1 are reapplied as the lock type. For example, 4 calls
            // applyLock(false, 4), while 0 and 1 leave the phone as it is. A LicenseException from
            // the protection check skips the reapply.
            if (ProtectionManager.getInstance(getApplicationContext()).isProtectionActive() && (isLocked > 0) && (isLocked != 1)) {
                this.myPhoneLocker.applyLock(false, isLocked);
            }
        } catch (LicenseException ex) {
            ex.printStackTrace();
        }

        bWantToMonitor = mySettings.getBoolean(
                "ANTITHEFT_SIM_MATCHING", false);

        if (bWantToMonitor) {

            // The thread is created and started once per service instance. Later start requests
            // that still want monitoring leave it running.
            if (myphoneLockerThread == null) {
                // no thread yet - create a new one
                myphoneLockerThread = new Thread((Runnable) myPhoneLocker);
                myphoneLockerThread.setName("AntiTheft-Thread");

                // enable monitoring when airplane mode is off and SIM cards are selected
                try {
                    // If airplane mode is on, protection is inactive, no SIM card is selected or
                    // the license check throws, the thread still starts but setMonitoring(true) is
                    // not called.
                    if ((Settings.System.getInt(
                            getApplicationContext().getContentResolver(),
                            Settings.System.AIRPLANE_MODE_ON, 0) == 0)) {
                        if (ProtectionManager.getInstance(getApplicationContext())
                                .isProtectionActive()) {
                            if (SimCardManager.getInstance(this.getApplicationContext()).getSelectedItems().size() > 0) {
                                myPhoneLocker.setMonitoring(true);
                            }
                        }
                    }
                } catch (LicenseException ex) {
                    if (LogFile.logEnabled) {
                        Log.e("Ems", ex.getMessage());
                    }
                }
                // start the monitoring thread
                myphoneLockerThread.start();
            }
        } else {
            // monitoring not wanted
            if (myphoneLockerThread != null) {
                // Dropping the reference lets a later start request that wants monitoring create
                // and start a new thread.
                myPhoneLocker.stop();
                myphoneLockerThread = null;
            }
        }

        // After a sticky restart the intent can be null, and then only the lock and thread steps
        // above run.
        if (intent != null) {
            String sStartCommand = intent.getAction();
            if (!AppUtils.isEmpty(sStartCommand)) {
                // settings have changed
                if (sStartCommand.contains("SETTINGS_CHANGED")) {
                    // Any action containing SETTINGS_CHANGED rechecks the same three conditions
                    // and switches monitoring on or off. This happens only when the thread exists
                    // and monitoring is wanted.
                    try {
                        if ((Settings.System.getInt(
                                getApplicationContext().getContentResolver(),
                                Settings.System.AIRPLANE_MODE_ON, 0) == 0)
                                && ProtectionManager.getInstance(getApplicationContext()).isProtectionActive()
                                && SimCardManager.getInstance(this.getApplicationContext()).getSelectedItems().size() > 0) {
                            if ((myphoneLockerThread != null)
                                    && (bWantToMonitor)) {
                                myPhoneLocker.setMonitoring(true);
                            }
                        } else {
                            if ((myphoneLockerThread != null)
                                    && (bWantToMonitor)) {
                                myPhoneLocker.setMonitoring(false);
                            }
                        }
                    } catch (LicenseException ex) {
                        if (LogFile.logEnabled) {
                            Log.e("Ems", ex.getMessage());
                        }
                    }
                }
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {

        // disable being able to bind to this service
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        if (LogFile.logEnabled) {
            Log.d("EMS_ANTITHEFT_AntitheftService", "------------ STARTING ANTITHEFT SERVICE -----------");
        }

        // load basic settings
        mySettings = ((EmsApplication) this.getApplication()).getSettings();

        // Read here so the field is valid before the first startUp, which reads it again.
        this.isLocked = mySettings.getInt("ANTITHEFT_ISLOCKED", 0);
        // The SIM list file name falls back to simcards.sdf when the setting is absent.
        String sSimFileName = mySettings.getString("ANTITHEFT_SIMFILE", "simcards.sdf");

        // A non-zero ANTITHEFT_WIPE_STARTED means a wipe was started earlier, and it is resumed
        // here.
        int iWiping = this.mySettings.getInt("ANTITHEFT_WIPE_STARTED", 0);

        if (iWiping != 0) {
            boolean bRepeatWiping = true;

            // a running "wipe" thread means wiping is already in progress
            Set<Thread> setOfThreads = Thread.getAllStackTraces().keySet();
            // Any live thread in this process whose name contains the case-sensitive text "wipe"
            // means a wipe is still running, so nothing is started again.
            Object[] aoThreads = setOfThreads.toArray();
            for (int i = 0; i < aoThreads.length; i++) {
                Thread thr = (Thread) aoThreads[i];
                if (thr.getName().contains("wipe")) {
                    bRepeatWiping = false;
                    break;
                }
            }
            // Below 3, the counter is raised before wipeAll runs: 1 becomes 2 and 2 becomes 3. At
            // 3 or more, a factory reset runs instead.
            if (iWiping < 3) {
                if (bRepeatWiping) {
                    this.mySettings.putInt("ANTITHEFT_WIPE_STARTED", iWiping + 1);
                    new DataWiper(getBaseContext()).wipeAll();
                }
            } else {
                if (bRepeatWiping) {
                    new DataWiper(getBaseContext()).factoryReset();
                }
            }
        }


        // Order matters here, because the validator needs the store and the locker needs the
        // validator.
        mySimCardFileIO = new SimCardFileIO(this);
        mySimCardValidator = new SimCardValidator(sSimFileName, this, mySimCardFileIO);

        myPhoneLocker = new PhoneLocker(this.getApplicationContext(),
                mySimCardValidator);
        // Cleared so that the first startUp that wants monitoring creates the thread.
        myphoneLockerThread = null;

        // started only on API levels below 16
        if (Integer.parseInt(Build.VERSION.SDK) < 16) {
            new LegacyMonitor(this).start();
        }
    }

    @Override
    public void onDestroy() {
        // Stops the locker first. The thread reference is cleared only if the thread has already
        // terminated.
        this.myPhoneLocker.stop();

        if (myphoneLockerThread != null) {
            if (myphoneLockerThread.getState() == Thread.State.TERMINATED) {
                myphoneLockerThread = null;
            }
        }
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);

        // Both start paths run the same sequence, startUp followed by the foreground request.
        startUp(intent);

        requireStartForeground();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startUp(intent);

        requireStartForeground();
        // START_STICKY has the system restart the service after it is killed, usually with a null
        // intent, which startUp handles.
        return START_STICKY;
    }
}
