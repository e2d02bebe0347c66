/*
 * Obtains one location fix for a caller by listening to whichever of the GPS and network providers
 * are enabled, and reports it through a LocationHandler. startLocating stores the handler,
 * registers a listener for each enabled provider and arms a 20-second Timer that runs a
 * LocationTimerTask. The first real fix from either listener cancels the timer, unregisters both
 * listeners and is delivered. If no fix arrives, the task falls back to last-known locations and
 * retries. The timer, manager, handler and provider flags are package-visible state shared with
 * that task, so startLocating must run before the task reads them.
 */
package com.quanorix.ems.antitheft.core;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.quanorix.ems.library.LogConstants;
import com.quanorix.ems.library.LogController;

import java.util.Timer;

/**
 * Application provides mechanism to obtain phone location. This class provides
 * means to retrieve current location and returns function calls results to {@link com.quanorix.ems.antitheft.core.LocationHandler}.
 */
public class AdvancedPhoneLocator {

    // timeout check timer
    Timer timeoutTimer;

    /**
     * Created lazily on the first startLocating call and reused on later calls.
     */
    LocationManager locationManager;
    /**
     * Replaced on every startLocating call. LocationTimerTask also reads it to report its fallback
     * result.
     */
    LocationHandler listener;

    // retries for obtaining the location - currently 3 * 20sec = 1min
    private final byte retryCount = 3;

    // timeout interval after which timeoutTimer takes action is set to 20 sec
    private final int timeoutMillis = 20000;
    /**
     * Set by startLocating and read by LocationTimerTask to choose which last-known locations to
     * query. If the provider check throws, the flag keeps its earlier value, which is false before
     * the first call.
     */
    boolean gpsEnabled = false;
    boolean networkEnabled = false;

    /**
     * Cancels the timer first so the timeout task does not run. A null location, as
     * LocationTimerTask passes, only cancels and clears the timer, with no removal of updates and
     * no report.
     */
    LocationListener gpsListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {

            if (timeoutTimer != null) {
                timeoutTimer.cancel();
                timeoutTimer = null;
            }

            // Both listeners are removed so that a later fix from the other provider is not
            // reported as well.
            if (location != null) {
                locationManager.removeUpdates(networkListener);
                locationManager.removeUpdates(gpsListener);
                listener.onLocationReceived(location);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

    };

    /**
     * Same timer handling and cleanup as the GPS listener, applied to the network provider.
     */
    LocationListener networkListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {

            if (timeoutTimer != null) {
                timeoutTimer.cancel();
                timeoutTimer = null;
            }

            if (location != null) {
                locationManager.removeUpdates(gpsListener);
                locationManager.removeUpdates(networkListener);
                listener.onLocationReceived(location);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    /**
     * Puts the coordinates into both the query and the map-centre parameters at zoom 17. For
     * example, latitude 48.1 and longitude 17.1 give q=48.1,17.1 and ll=48.1,17.1. A null location
     * returns null.
     */
    public static String buildMapsUrl(Location locData) {
        if (locData != null) {
            return "http://maps.google.com/maps?q=[LATITUDE],[LONGITUDE]&ll=[LATITUDE1],[LONGITUDE1]&z=17"
                    .replace("[LATITUDE]", String.valueOf(locData.getLatitude()))
                    .replace("[LATITUDE1]", String.valueOf(locData.getLatitude()))
                    .replace("[LONGITUDE]", String.valueOf(locData.getLongitude()))
                    .replace("[LONGITUDE1]", String.valueOf(locData.getLongitude()));
        } else {
            return null;
        }
    }

    /**
     * Returns false and registers nothing when neither provider is enabled; otherwise it returns
     * true once the listeners and timer are set up. The location itself arrives later through the
     * handler. requestLocationUpdates without a Looper argument needs the calling thread to have a
     * Looper.
     */
    public boolean startLocating(Context context, LocationHandler listener) {
        this.listener = listener;

        // get phone's location provider
        if (locationManager == null) {
            locationManager = (LocationManager) context
                    .getSystemService(Context.LOCATION_SERVICE);
        }

        // check which providers are enabled
        try {
            gpsEnabled = locationManager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
            LogController.getInstance().logEvent(4, LogConstants.SOURCE_ANTITHEFT,
                    LogConstants.TYPE_EVENT,
                    "AdvancedPhoneLocator.getLocation()gps.catch+="
                            + ex.getMessage());
            LogController.getInstance().logEvent(
                    4,
                    LogConstants.SOURCE_ANTITHEFT,
                    LogConstants.TYPE_EVENT,
                    "AdvancedPhoneLocator.getLocation()gps.printStackTrace+="
                            + LogController.stackTraceToString(ex
                            .getStackTrace()));
        }

        try {
            networkEnabled = locationManager
                    .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
            LogController.getInstance().logEvent(
                    4,
                    LogConstants.SOURCE_ANTITHEFT,
                    LogConstants.TYPE_EVENT,
                    "AdvancedPhoneLocator.getLocation()network.catch+="
                            + ex.getMessage());
            LogController.getInstance().logEvent(
                    4,
                    LogConstants.SOURCE_ANTITHEFT,
                    LogConstants.TYPE_EVENT,
                    "AdvancedPhoneLocator.getLocation()network.printStackTrace+="
                            + LogController.stackTraceToString(ex
                            .getStackTrace()));
        }

        // no provider is enabled
        if (!gpsEnabled && !networkEnabled) {
            return false;
        } else { // at least one provider is enabled == start requesting
            // location updates
            if (gpsEnabled) {
                // GPS reports at most every 6666 ms and after 10 m of movement. The network
                // provider has no time limit but needs 30 m of movement.
                locationManager.requestLocationUpdates(
                        LocationManager.GPS_PROVIDER, 6666, 10, gpsListener);
            }

            if (networkEnabled) {
                locationManager.requestLocationUpdates(
                        LocationManager.NETWORK_PROVIDER, 0, 30,
                        networkListener);
            }

            // start the check timer; one that a previous call left running is cancelled first
            if (timeoutTimer != null) {
                timeoutTimer.cancel();
            }
            timeoutTimer = new Timer();
            // A fresh task starts with 3 retries. Each run that finds nothing uses one retry and
            // reschedules on this same timer.
            timeoutTimer.schedule(new LocationTimerTask(this, retryCount),
                    timeoutMillis);
        }

        return true;
    }
}
