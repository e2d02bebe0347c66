package com.quanorix.ems.securityaudit;

import com.quanorix.ems.securityaudit.checks.ProcessInfo;

/**
 * Receives the process, service or task lists that TaskManager publishes.
 */
public interface ResultListener {
	void onResult(ProcessInfo[] result);
}
