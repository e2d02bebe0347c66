package com.quanorix.ems.library.command;

/**
 * Told on the main thread when a command has run: its id, result value and result code.
 */
public interface CommandCallback {
	public void onCommandFinished(int what, Object arg, int retcode);
}
