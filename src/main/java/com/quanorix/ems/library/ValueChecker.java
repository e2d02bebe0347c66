/*
 * Interface with three boolean tests: one value, a pair, an int.
 */
package com.quanorix.ems.library;

public interface ValueChecker {
	public boolean accept(Object value);
	public boolean acceptPair(Object part1, Object part2);
	public boolean acceptInt(int intValue);
}
