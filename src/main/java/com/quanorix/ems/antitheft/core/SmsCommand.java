package com.quanorix.ems.antitheft.core;

/**
 * Command to which given command string corresponds.
 *
 */
public enum SmsCommand {
    /**
     * Send a map link with the phone's location.
     */
    Location,
    /**
     * Lock the phone.
     */
    Lock,
    /**
     * Wipe data stored on the phone.
     */
    Wipe,
    /**
     * Reset the password.
     */
    ResetPwd,
    /**
     * Unrecognized command.
     */
    Unknown
}
