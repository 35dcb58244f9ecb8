package com.melvevex.appconnect.v2.events;

/**
 * Payment options for events
 */
public enum PaymentOptions {
    /**
     * Constant names are the serialized values, so reordering is harmless but renaming is not.
     */
    ONLINE_CREDIT_CARD_PROCESSOR,
    PAYPAL,
    GOOGLE_CHECKOUT,
    CHECK,
    DOOR,
    MAIL
}
