package com.quanorix.ems.library;

/**
 * The overall security state shown on the main screen.
 */
public enum SecurityState {
	MaximumSecurity,
	AttentionRequired,
	SecurityRisc
}
