package com.quanorix.ems.library.command;

/**
 * What a command leaves behind beside its result value.
 */
public interface CommandResult {
	public void logError();
}
