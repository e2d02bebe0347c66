package com.quanorix.ems.library;

/**
 * Records that the user asked to uninstall the app.
 */
public class UninstallMarker {
	private static boolean myUninstallRequested = false;

	public static void setUninstallRequested(boolean requested) {
		myUninstallRequested = requested;
	}
}
