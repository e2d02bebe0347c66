/*
 * Runs when a location request times out. It reads the last-known location of each enabled
 * provider and reports the newer one. If none is known, it waits again, and it reports null once
 * its retries run out. It reads and writes AdvancedPhoneLocator's package-visible fields, so it
 * must only be created after startLocating has set them.
 */
package com.quanorix.ems.antitheft.core;

import android.location.Location;
import android.location.LocationManager;

import java.util.TimerTask;

/**
 * Timertask class to be fired after 20sec of location lookup process.
 * Task would restart the location lookup process until it obtains location data or run out of retries specified
 * in AdvancedPhoneLocator class.
 */

class LocationTimerTask extends TimerTask {

    byte retriesLeft;
    final AdvancedPhoneLocator locator;

    public LocationTimerTask(AdvancedPhoneLocator locator, byte retries) {
        this.locator = locator;
        retriesLeft = retries;
    }

    /**
     * Passing null to each listener cancels and clears the locator's timer without reporting
     * anything. Removing the updates then stops any later fix from being delivered.
     */
    private void releaseListeners() {
        if (locator.gpsListener != null) {
            locator.gpsListener.onLocationChanged((Location) null);
            locator.locationManager.removeUpdates(locator.gpsListener);
        }

        if (locator.networkListener != null) {
            locator.networkListener.onLocationChanged((Location) null);
            locator.locationManager.removeUpdates(locator.networkListener);
        }
    }

    @Override
    public void run() {
        // Starting from 3, the first two empty runs reschedule with 2 and then 1 left. The third
        // run reaches 0 and reports null.
        retriesLeft--;

        Location gpsLocation = null;
        if (locator.gpsEnabled) {
            gpsLocation = locator.locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }

        Location networkLocation = null;
        if (locator.networkEnabled) {
            networkLocation = locator.locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }

        if ((gpsLocation != null) && (networkLocation != null)) {

            // The newer fix by timestamp wins, and equal times pick the network location.
            if (gpsLocation.getTime() > networkLocation.getTime()) {
                locator.listener.onLocationReceived(gpsLocation);
            } else {
                locator.listener.onLocationReceived(networkLocation);
            }
            releaseListeners();
        } else if (gpsLocation != null) {
            locator.listener.onLocationReceived(gpsLocation);
            releaseListeners();
        } else if (networkLocation != null) {
            locator.listener.onLocationReceived(networkLocation);
            releaseListeners();
        } else if (retriesLeft > 0) {
            // The next attempt goes on the locator's timer with the reduced count and the same
            // 20-second delay.
            locator.timeoutTimer.schedule(new LocationTimerTask(locator, retriesLeft), 20000L);
        } else {
            locator.listener.onLocationReceived(null);
            releaseListeners();
        }
    }
}
