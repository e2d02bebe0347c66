/*
 * Wraps a SharedPreferences with typed getters and putters. Each put opens its own editor and
 * commits it synchronously, returning whether the write reached storage.
 */
package com.quanorix.ems.library;

import android.content.SharedPreferences;

/**
 * The app's settings, kept in the given SharedPreferences.
 */
public class AppSettings {
	private final SharedPreferences myPreferences;

	public AppSettings(SharedPreferences preferences) {
		myPreferences = preferences;
	}

	/**
	 * Each getter returns defaultValue when the key is absent; a value stored under the key with
	 * another type makes SharedPreferences throw ClassCastException.
	 */
	public boolean getBoolean(String key, boolean defaultValue) {
		return myPreferences.getBoolean(key, defaultValue);
	}

	public int getInt(String key, int defaultValue) {
		return myPreferences.getInt(key, defaultValue);
	}

	public long getLong(String key, long defaultValue) {
		return myPreferences.getLong(key, defaultValue);
	}

	public String getString(String key) {
		return myPreferences.getString(key, null);
	}

	public String getString(String key, String defaultValue) {
		return myPreferences.getString(key, defaultValue);
	}

	/**
	 * commit writes on the calling thread before returning, so setting several keys this way costs
	 * one write each.
	 */
	public boolean putBoolean(String key, boolean value) {
		return myPreferences.edit().putBoolean(key, value).commit();
	}

	public boolean putInt(String key, int value) {
		return myPreferences.edit().putInt(key, value).commit();
	}

	public boolean putLong(String key, long value) {
		return myPreferences.edit().putLong(key, value).commit();
	}

	public boolean putString(String key, String value) {
		return myPreferences.edit().putString(key, value).commit();
	}
}
