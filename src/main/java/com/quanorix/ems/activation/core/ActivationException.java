/*
 * Carries a numeric activation error code and turns codes into localized user messages. The
 * message lookup keys on the last three decimal digits of a code. When build flag 1 is set, most
 * specific messages collapse into one generic resource. A separate predicate classifies a fixed
 * set of full codes as other errors, and logError writes the code, message and stack trace to the
 * activation log.
 */
package com.quanorix.ems.activation.core;

import android.content.Context;

import com.quanorix.ems.EmsApplication;
import com.quanorix.ems.R;
import com.quanorix.ems.library.BuildFlags;
import com.quanorix.ems.library.LogConstants;
import com.quanorix.ems.library.LogController;

public class ActivationException extends java.lang.Exception {

    /**
     * The single constructor always overwrites this initial value.
     */
    private int errorCode = 9;

    public ActivationException(int errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * Only the last three digits select the message, so 10503 becomes "503" and is treated as 503,
     * and 2010 becomes "010", parsed as 10. Codes with fewer digits are used as they are; for
     * example 7 stays 7 and falls to the default message.
     */
    public static String getErrorMessage(Context ctx, int code) {
        int resId = 0;
        String t = String.valueOf(code);

        // only the last three digits select the message
        if (t.length() >= 3) {
            t = t.substring(t.length() - 3);
        }
        int lastCode = Integer.parseInt(t);

        // With flag 1 enabled, most codes map to ActivationError_09 and code 24 maps to a market
        // message. Codes 1, 73, 78, 20, 106, 107, 108, 126 and 500 to 505 pick the same resource
        // whatever the flag.
        switch (lastCode) {
            case 10:
                resId = BuildFlags.isEnabled(1) ? R.string.ActivationError_09
                        : R.string.ActivationError_11;
                break;
            case 14:
                resId = BuildFlags.isEnabled(1) ? R.string.ActivationError_09
                        : R.string.ActivationError_02;
                break;
            case 16:
                resId = BuildFlags.isEnabled(1) ? R.string.ActivationError_09
                        : R.string.ActivationError_10;
                break;
            case 2:
            case 8:
            case 29:
                resId = BuildFlags.isEnabled(1) ? R.string.ActivationError_09
                        : R.string.ActivationError_01;
                break;
            case 113:
                resId = BuildFlags.isEnabled(1) ? R.string.ActivationError_09
                        : R.string.ActivationError_08;
                break;
            case 1:
            case 73:
            case 78:
                resId = R.string.ActivationError_00;
                break;
            case 84:
            case 15:
                resId = BuildFlags.isEnabled(1) ? R.string.ActivationError_09
                        : R.string.ActivationError_03;
                break;
            case 32:
            case 97:
                resId = BuildFlags.isEnabled(1) ? R.string.ActivationError_09
                        : R.string.ActivationError_07;
                break;
            case 27:
                resId = BuildFlags.isEnabled(1) ? R.string.ActivationError_09
                        : R.string.ActivationError_05;
                break;
            case 28:
                resId = BuildFlags.isEnabled(1) ? R.string.ActivationError_09
                        : R.string.ActivationError_06;
                break;
            case 24:
                resId = BuildFlags.isEnabled(1) ? R.string.ActivationErrorMarket_00
                        : R.string.ActivationError_04;
                break;
            case 59:
                resId = BuildFlags.isEnabled(1) ? R.string.ActivationError_09
                        : R.string.ActivationError_12;
                break;

            case 130:
                resId = BuildFlags.isEnabled(1) ? R.string.ActivationError_09
                        : R.string.ActivationError_16;
                break;
            case 110:
                resId = BuildFlags.isEnabled(1) ? R.string.ActivationError_09
                        : R.string.ActivationError_14;
                break;
            case 20:
                resId = R.string.ActivationError_17;
                break;
            case 106:
            case 107:
                resId = R.string.ActivationError_18;
                break;
            case 108:
                resId = R.string.ActivationError_13;
                break;
            case 126:
                resId = R.string.ActivationError_15;
                break;
            // other errors
            case 500:
                resId = R.string.ActivationErrorOther_00;
                break;
            case 501:
                resId = R.string.ActivationError_09;
                break;
            case 502:
                resId = R.string.ActivationError_09;
                break;
            case 503:
                if (!BuildFlags.isEnabled(1)) {
                    resId = R.string.ActivationErrorOther_03;
                } else {
                    // Under flag 1, code 503 uses the market message only if the stored
                    // DEXTER_TICKET_EXIST setting is true. The application context must be an
                    // EmsApplication, or the cast throws ClassCastException.
                    if (((EmsApplication) ctx.getApplicationContext()).getSettings().getBoolean("DEXTER_TICKET_EXIST", false)) {
                        resId = R.string.ActivationErrorMarket_01;
                    } else {
                        resId = R.string.ActivationErrorOther_03;
                    }
                }
                break;
            case 504:
                resId = R.string.ActivationErrorOther_04;
                break;
            case 505:
                resId = R.string.ActivationErrorOther_05;
                break;
            default:
                // neznamyKod
                resId = R.string.ActivationError_09;
                break;
        }

        // resId is set by every switch branch, including the default, before it reaches this
        // lookup.
        return ctx.getResources().getString(resId);
    }

    /**
     * Compares the full code, not its last three digits, and leaves out 501. So 10503 returns
     * false even though getErrorMessage shows the 503 message for it.
     */
    public static boolean isOtherError(int error) {
        return error == 500 || error == 503 || error == 504 || error == 502 || error == 505;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /**
     * Logs the error code, message and stack trace of this exception.
     */
    public void logError() {
        // The constructor calls the no-argument Exception constructor, so getMessage here yields
        // null and the message line reads "Message:null".
        LogController.getInstance().logEvent(32, LogConstants.EXCEPTION, LogConstants.ACTIVATION,
                "ActivationException: Error code:" + this.errorCode);
        LogController.getInstance().logEvent(32, LogConstants.EXCEPTION, LogConstants.ACTIVATION,
                "ActivationException: Message:" + this.getMessage());
        LogController.getInstance().logEvent(32, LogConstants.EXCEPTION, LogConstants.ACTIVATION,
                "ActivationException: Stack:" + LogController.stackTraceToString(this.getStackTrace()));
    }

}
