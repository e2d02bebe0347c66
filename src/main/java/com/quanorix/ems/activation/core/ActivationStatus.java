/*
 * Contract for an object that reports license status, trial and expiry flags, exposes the cached
 * state object and reloads it on refresh.
 */
package com.quanorix.ems.activation.core;

import com.quanorix.ems.library.PeriodProvider;

public interface ActivationStatus extends PeriodProvider {
    public LicenseStatus getState();
    public ActivationState getStateObj();
    public boolean isTrialLicense();
    public boolean isLicenseActive();
    public boolean willExpireSoon();
    public void refresh();
}
