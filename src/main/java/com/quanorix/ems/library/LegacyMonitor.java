package com.quanorix.ems.library;

import android.app.Service;

/**
 * Monitor thread the antitheft service starts on API levels below 16 only. The app names no job
 * for it, so the thread ends as soon as it starts.
 */
public class LegacyMonitor extends Thread {

	public LegacyMonitor(Service service) {
		super("AntiTheft-LegacyMonitor");
	}
}
