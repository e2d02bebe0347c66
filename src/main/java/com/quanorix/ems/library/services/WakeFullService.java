package com.quanorix.ems.library.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

/**
 * A service which ensures the device remains awake while doWork runs and
 * allows for nested awake locks. A service just needs to extend
 * WakeFullService, implement doWork and acquire the static lock prior to
 * starting. The lock is released after doWork. Reference counting is used
 * to ensure correct behavior.
 */
public abstract class WakeFullService extends IntentService {
  
  /*
   * Shared wake lock, created on first use.
   */
  private static PowerManager.WakeLock myStaticLock = null;

  /**
   * The name argument is ignored; every subclass gets the same worker thread name.
   */
  public WakeFullService(String name) {
    super("Ems-WakeFull-Service");
  } 

  /**
   * Static lock acquisition which because of synchronization and
   * reference counting is not taxing nor error prone.
   * 
   * @param ctx A context.
   */
  public static void acquireStaticLock(Context ctx) {
      getLock(ctx).acquire();
  }
  /**
   * Synchronized so that concurrent first calls create only one shared lock.
   */
  private synchronized static PowerManager.WakeLock getLock(Context ctx) {
    if (myStaticLock == null) {
        PowerManager pm
            = (PowerManager) ctx.getSystemService(POWER_SERVICE);
        myStaticLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                WakeFullService.class.getName());
        // Reference counted: every acquireStaticLock before a start must be matched by the single
        // release after doWork.
        myStaticLock.setReferenceCounted(true);
    }
    return(myStaticLock);
  }

  /**
   * This method will be called within a wake lock and terminate before the
   * service terminates.
   * 
   * @param intent The original intent supplied at service creation.
   */
  abstract void doWork(Intent intent);

  @Override
  final protected void onHandleIntent(Intent intent) {
      try {
          doWork(intent);
      }
      finally {
          // Released even if doWork throws. A release without a matching acquire throws on an
          // under-locked wake lock.
          getLock(this).release();
      }
  }
}
