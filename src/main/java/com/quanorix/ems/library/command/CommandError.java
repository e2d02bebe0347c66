/*
 * Holds a failed command's result code and the exception it caught, so logError can write them
 * later as two error events: the code first, then the stack.
 */
package com.quanorix.ems.library.command;

import com.quanorix.ems.library.LogConstants;
import com.quanorix.ems.library.LogController;

/**
 * A command that failed: its result code and the exception it caught.
 */
public class CommandError implements CommandResult {
	private final int myCode;
	private final Exception myException;

	public CommandError(int code, Exception exception) {
		myCode = code;
		myException = exception;
	}

	@Override
	public void logError() {
		LogController.getInstance().logEvent(32, LogConstants.EXCEPTION, LogConstants.MODULE_MAIN,
				"CommandError: Error code:" + myCode);
		// The exception must be non-null, or building this message throws.
		LogController.getInstance().logEvent(32, LogConstants.EXCEPTION, LogConstants.MODULE_MAIN,
				"CommandError: Stack:" + LogController.stackTraceToString(myException.getStackTrace()));
	}
}
