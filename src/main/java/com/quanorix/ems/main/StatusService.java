/*
 * Background loop that refreshes security status about once a day and maps it to the ongoing
 * notification: not activated, error, warning or all OK. It sleeps by waiting on its own monitor,
 * so a notify on this object triggers an early refresh, and an interrupt ends the loop.
 */
package com.quanorix.ems.main;

import android.util.Log;

import com.quanorix.ems.EmsApplication;
import com.quanorix.ems.LogFile;
import com.quanorix.ems.activation.core.ActivationStatus;
import com.quanorix.ems.library.AppSettings;
import com.quanorix.ems.library.OngoingNotificationManager;
import com.quanorix.ems.library.NotificationStatus;
import com.quanorix.ems.library.SecurityStatusManager;

public class StatusService implements Runnable
{
    private final EmsApplication application;
    private final AppSettings settings;
    /**
     * Volatile so that a change made from another thread is seen at the top of the next pass.
     */
    private volatile boolean running;
    private final ActivationStatus licenseState;

    public StatusService(EmsApplication application)
    {
        this.application = application;
        this.running = true;
        this.licenseState = application;
        this.settings = application.getSettings();
    }

    public void run()
    {
        do
        {
            if (!running)
                break;
            SecurityStatusManager.getInstance(application).update(settings);
            int defects = SecurityStatusManager.getInstance(application).getSecurityDefects();
            // License state is checked before defects, so an inactive license hides any defect
            // status.
            if(!licenseState.isLicenseActive()){
				//not activated
				OngoingNotificationManager.getInstance().setStatus(application, NotificationStatus.NotActivated);
            }
            else{
	            // The error mask is tested first, so it wins. For example, defects 0x011 hits
	            // 0x3f0 and gives Error, while 0x001 only hits 0xc0f and gives Warning.
	            if ((defects & 0x3f0) != 0) {
					//an error bit is set -> error status
					OngoingNotificationManager.getInstance().setStatus(application, NotificationStatus.Error);
				}
	            else if ((defects & 0xc0f) != 0) {
					//no error, just a warning bit -> warning status
					OngoingNotificationManager.getInstance().setStatus(application, NotificationStatus.Warning);
				}
	            else { //no error, no warnings -> everything OK
					if (LogFile.logEnabled)
						Log.d("Ems", "MainStatusService -run:showAllOk ");
					OngoingNotificationManager.getInstance().setStatus(application, NotificationStatus.AllOk);
	            }
            }
            try
            {
                synchronized (this)
                {
                    // Waits 86,400,000 ms, which is one day, unless woken earlier.
                    wait(86400000L);
                }
                continue;
            }
            catch (InterruptedException interruptedexception)
            {
                // Restores the interrupt flag that wait cleared, then falls out of the loop.
                Thread.currentThread().interrupt();
            }
            if (LogFile.logEnabled)
                Log.i("Ems", " MainStatusServiceThread wait interrupted");
            break;
        } while (true);
    }
}
