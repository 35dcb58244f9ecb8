package com.melvevex.appconnect.v2.campaigns.tracking;

/**
 * Enumerated value class to describe valid text specifiers when requesting
 * detailed tracking information.
 */
public enum EmailActivityType {
    /** Email Bounce activities. */
    EMAIL_BOUNCE,

    /** Email Click activities. */
    EMAIL_CLICK,

    /** Email Forward activities. */
    EMAIL_FORWARD,

    /** Email Open activities. */
    EMAIL_OPEN,

    /** Email Send activities. */
    EMAIL_SEND,

    /** Email Unsubscribe activities. */
    EMAIL_UNSUBSCRIBE
}
