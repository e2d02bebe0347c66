/*
 * Predicate interface: matches tells whether a given value passes.
 */
package com.quanorix.ems.library;

public interface ItemFilter {
	public boolean matches(Object realValue);
}
