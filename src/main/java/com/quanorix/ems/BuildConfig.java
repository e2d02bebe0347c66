package com.quanorix.ems;

/**
 * Build constants.
 */
public final class BuildConfig {
	public static final boolean DEBUG = false;
}
