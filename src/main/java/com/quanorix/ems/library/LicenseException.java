package com.quanorix.ems.library;

/**
 * Thrown when a licence-guarded operation runs without a valid licence.
 */
public class LicenseException extends RuntimeException {
	public LicenseException(String message) {
		super(message);
	}
}
