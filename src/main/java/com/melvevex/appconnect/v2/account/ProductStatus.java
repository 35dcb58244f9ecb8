package com.melvevex.appconnect.v2.account;

/*
* Each ProductInformation object has an associated product status.
* This enum defines each possible status.
*/
public enum ProductStatus {
    /**
     * Constant names must match the status strings in the JSON exactly, since Jackson binds enums
     * by name.
     */
    OPEN,
    TRIAL,
    TRIAL_END,
    CANCELLED,
    AVAILABLE
}
