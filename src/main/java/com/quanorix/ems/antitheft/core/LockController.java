package com.quanorix.ems.antitheft.core;

/**
 * Phone locker interface. methods used by Antitheft service to manage phone lock
 */
public interface LockController {

	void setMonitoring(boolean bWantToMonitor);

	/**
	 * lockType comes from callers, for example the stored ANTITHEFT_ISLOCKED value.
	 */
	boolean applyLock(boolean lock, int lockType);

	void stop();
}
