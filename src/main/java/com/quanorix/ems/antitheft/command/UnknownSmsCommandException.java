/*
 * Checked exception with a fixed message, raised for an unrecognised SMS command.
 */
package com.quanorix.ems.antitheft.command;

public class UnknownSmsCommandException extends Exception {
    public UnknownSmsCommandException() {
        super("An unknown SMS command has been received");
    }
}
