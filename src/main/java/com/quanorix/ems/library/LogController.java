/*
 * Singleton holding a bit mask of enabled log categories. logEvent forwards to Native.LogEventAdd
 * only when its app-level flag shares a bit with the mask. The mask is loaded from settings,
 * merged, replaced or reset directly.
 */
package com.quanorix.ems.library;

import android.content.Context;

import com.quanorix.ems.EmsApplication;

public class LogController {

    // single instance
    private static final LogController instance = new LogController();

    private int logMask = 0;

    private LogController() {}

    public static LogController getInstance() {
        return instance;
    }

    public static String stackTraceToString(final StackTraceElement[] stackTraceElements) {
        StringBuilder output = new StringBuilder();
        for (int i = 0; i < stackTraceElements.length; i++) {
            // Each line reads "line: class.method", e.g. "42: a.B.run"; file names are omitted.
            output.append(stackTraceElements[i].getLineNumber());
            output.append(": ");
            output.append(stackTraceElements[i].getClassName());
            output.append(".");
            output.append(stackTraceElements[i].getMethodName());
            output.append("\n");
        }
        return output.toString();
    }

    public void addLogFlags(final int mask) {
        // ORs bits in, so set flags stay set; mask 4 plus 1 gives 5.
        logMask |= mask;
    }

    public void logEvent(final int appLogLevel, final int logLevel, final int severity, final String message) {
        if ( isLogFlagSet(appLogLevel)) {
            Native.LogEventAdd(logLevel, severity, message);
        }
    }

    public void loadLogFlags(final Context context) {
        final EmsApplication application = (EmsApplication) context.getApplicationContext();

        final AppSettings settings = application.getSettings();

        if ( settings != null ) {
            // Replaces the whole mask, with 4 when nothing is stored; null settings leave the mask
            // unchanged.
            final int logFlags = settings.getInt("Logging_BITMASK", 4);

            setLogFlags(logFlags);
        }
    }

    public void resetLogFlags() {
        logMask = 0;
    }

    public boolean isLogFlagSet(int logFlag) {
        // Any overlapping bit counts: with mask 5, flag 4 or 6 tests set and 2 does not; a result
        // holding only the sign bit is negative and tests unset.
        return (logMask & logFlag) > 0;
    }

    public int getLogFlags() {
        return logMask;
    }

    public void setLogFlags(int mask) {
        this.logMask =  mask;
    }
    
}
