package com.quanorix.ems.library;

import android.content.Context;

import com.quanorix.ems.EmsApplication;

/**
 * The app's security password, kept in the settings: set, checked (screens and SMS commands) and
 * reset (remote password-reset command).
 */
public class PasswordManager {
	private static PasswordManager myInstance = null;
	private final AppSettings mySettings;

	private PasswordManager(AppSettings settings) {
		mySettings = settings;
	}

	public static synchronized PasswordManager getInstance(Context context) {
		if (myInstance == null) {
			myInstance = new PasswordManager(((EmsApplication) context.getApplicationContext()).getSettings());
		}
		return myInstance;
	}

	public boolean hasPassword() {
		return !AppUtils.isEmpty(mySettings.getString("SECURITY_PASSWORD", ""));
	}

	public void setPassword(String password) {
		mySettings.putString("SECURITY_PASSWORD", password);
	}

	/**
	 * False while no password is set.
	 */
	public boolean checkPassword(String password) {
		return hasPassword() && mySettings.getString("SECURITY_PASSWORD", "").equals(password);
	}

	public void resetPassword() {
		mySettings.putString("SECURITY_PASSWORD", "");
	}
}
