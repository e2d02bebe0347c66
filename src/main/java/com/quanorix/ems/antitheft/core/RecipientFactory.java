package com.quanorix.ems.antitheft.core;

import android.content.Context;

import com.quanorix.ems.EmsApplication;
import com.quanorix.ems.library.AppSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates recipients and keeps the trusted friends: their numbers are stored one per line under
 * ANTITHEFT_RECIPIENTS.
 */
public class RecipientFactory {
    public static final String SETTINGS_KEY = "ANTITHEFT_RECIPIENTS";

    public static Recipient createRecipient(String type, String address) {
        return new Recipient(type, address);
    }

    public static List<String> getTrustedNumbers(Context context) {
        AppSettings settings = ((EmsApplication) context.getApplicationContext()).getSettings();
        List<String> numbers = new ArrayList<String>();
        for (String number : settings.getString(SETTINGS_KEY, "").split("\n")) {
            if (number.trim().length() > 0) {
                numbers.add(number.trim());
            }
        }
        return numbers;
    }

    public static void setTrustedNumbers(Context context, List<String> numbers) {
        StringBuilder sb = new StringBuilder();
        for (String number : numbers) {
            sb.append(number).append('\n');
        }
        ((EmsApplication) context.getApplicationContext()).getSettings().putString(SETTINGS_KEY, sb.toString());
    }

    /**
     * A number is trusted when its last nine digits are those of a friend's number, so that local
     * and international forms of one number agree.
     */
    public static boolean isTrusted(Context context, String number) {
        String sender = lastDigits(number);
        for (String friend : getTrustedNumbers(context)) {
            if (sender.length() > 0 && sender.equals(lastDigits(friend))) {
                return true;
            }
        }
        return false;
    }

    private static String lastDigits(String number) {
        String d = number == null ? "" : number.replaceAll("[^0-9]", "");
        return d.length() > 9 ? d.substring(d.length() - 9) : d;
    }
}
