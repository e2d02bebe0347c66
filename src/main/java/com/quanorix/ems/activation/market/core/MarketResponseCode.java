package com.quanorix.ems.activation.market.core;

/**
 * Response codes of Android Market billing, in the order of their numeric values.
 */
public enum MarketResponseCode {
    RESULT_OK,
    RESULT_USER_CANCELED,
    RESULT_SERVICE_UNAVAILABLE,
    RESULT_BILLING_UNAVAILABLE,
    RESULT_ITEM_UNAVAILABLE,
    RESULT_DEVELOPER_ERROR,
    RESULT_ERROR;

    /**
     * Unknown values map to RESULT_ERROR.
     */
    public static MarketResponseCode fromOrdinal(int ordinal) {
        MarketResponseCode[] values = MarketResponseCode.values();
        if (ordinal < 0 || ordinal >= values.length) {
            return RESULT_ERROR;
        }
        return values[ordinal];
    }
}
