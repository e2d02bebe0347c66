/*
 * Declares a single no-argument finishMe method with no result.
 */
package com.quanorix.ems.library;

public interface Finishable {
	public void finishMe();
}
