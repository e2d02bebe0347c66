package com.quanorix.ems.activation.market.core;

/**
 * Purchase states of Android Market billing, in the order of their numeric values.
 */
public enum MarketPurchaseState {
    PURCHASED,
    CANCELED,
    REFUNDED
}
