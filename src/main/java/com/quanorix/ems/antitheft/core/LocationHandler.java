package com.quanorix.ems.antitheft.core;

import android.location.Location;

/**
 * Receives the result of {@link AdvancedPhoneLocator#startLocating}: a fix, or null when none was
 * found.
 */
public abstract class LocationHandler {
    public LocationHandler() {
    }

    public abstract void onLocationReceived(Location location);
}
