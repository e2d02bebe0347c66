package com.quanorix.ems.library.command;

/**
 * A CommandCallback of a screen.
 */
public interface CommandListener extends CommandCallback {
}
