/*
 * Declares one method, shallowCopy, which returns a plain Object.
 */
package com.quanorix.ems.library;

public interface Copyable {
	public Object shallowCopy();
}
