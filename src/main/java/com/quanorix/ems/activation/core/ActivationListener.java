/*
 * Callback that receives the LicenseStatus recomputed after an activation refresh.
 */
package com.quanorix.ems.activation.core;

public interface ActivationListener {
    void update(LicenseStatus state);
}
