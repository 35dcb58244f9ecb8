package com.melvevex.appconnect.v2.events;

/**
 * Enum representing fee scopes
 */
public enum FeeScope {
    /**
     * Constant names are the JSON values; an unlisted scope fails to deserialize by default.
     */
    BOTH,
    REGISTRANTS,
    GUESTS
}
