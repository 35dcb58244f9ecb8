package com.melvevex.appconnect.v2.campaigns.tracking;

/**
 * Enum for email bounce codes
 *
 */
public enum BounceCode {

    /** Some generic reason for the bounced email */
    B,
    /** The campaign sent could be spam */
    S,
    /** The domain of the email is unknown(I.E. no domain captain or not valid domain) */
    D,
    /** The email is a generic bounce */
    F,
    /** The Domain is in Violation */
    V,
    /** Unknown */
    Z,
    /** The reason for the bounce could not be determined */
    X;
}
