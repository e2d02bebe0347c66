package com.quanorix.ems.activation.core;

/**
 * Licence state as ActivationChecker reports it. Active, WillExpire and TrialWillExpire count as
 * licensed.
 */
public enum LicenseStatus {
    NotActivated, Active, WillExpire, TrialWillExpire, TrialExpired, Expired
}
