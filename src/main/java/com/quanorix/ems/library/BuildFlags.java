package com.quanorix.ems.library;

/**
 * The build's fixed features. Flag 1: market build, 2: web build, 5: Japan activation,
 * 6: uninstall questionnaire.
 */
public class BuildFlags {
	private static final int FLAGS = (1 << 2) | (1 << 6);

	public static boolean isEnabled(int flag) {
		return (FLAGS & (1 << flag)) != 0;
	}
}
