package com.melvevex.appconnect.v2.account;

/*
* Account email addresses are either confirmed or unconfirmed.
*/
public enum AccountEmailAddressStatus {
    /**
     * Jackson maps these by constant name, so renaming a constant changes which JSON strings are
     * accepted.
     */
    CONFIRMED,
    UNCONFIRMED
}
