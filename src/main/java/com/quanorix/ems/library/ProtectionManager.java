package com.quanorix.ems.library;

import android.content.Context;

import com.quanorix.ems.EmsApplication;

/**
 * Password protection of the modules. Protection is active while a security password is set and
 * the licence is active; each module is guarded when its PROTECTION_<module> setting is on.
 */
public class ProtectionManager {
	private static ProtectionManager myInstance = null;
	private final EmsApplication myApplication;

	private ProtectionManager(EmsApplication application) {
		myApplication = application;
	}

	public static synchronized ProtectionManager getInstance(Context context) {
		if (myInstance == null) {
			myInstance = new ProtectionManager((EmsApplication) context.getApplicationContext());
		}
		return myInstance;
	}

	public boolean isProtectionActive() throws LicenseException {
		return PasswordManager.getInstance(myApplication).hasPassword() && myApplication.isLicenseActive();
	}

	public boolean isModuleEnabled(ProtectionModule module) {
		return myApplication.getSettings().getBoolean("PROTECTION_" + module.name(), false);
	}

	public void setModuleEnabled(ProtectionModule module, boolean enabled) {
		myApplication.getSettings().putBoolean("PROTECTION_" + module.name(), enabled);
	}
}
