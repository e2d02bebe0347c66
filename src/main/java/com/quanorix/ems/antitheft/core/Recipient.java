package com.quanorix.ems.antitheft.core;

/**
 * Someone the antitheft module reports to: the channel ("sms") and the address on it.
 */
public class Recipient {
    public final String type;
    public final String address;

    Recipient(String p_type, String p_address) {
        type = p_type;
        address = p_address;
    }
}
