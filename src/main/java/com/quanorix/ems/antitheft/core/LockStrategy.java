package com.quanorix.ems.antitheft.core;

/**
 * Decides whether the phone must be locked now.
 */
public interface LockStrategy {
    boolean isLockRequired();
}
