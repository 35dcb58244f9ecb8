/*
 * Holds one account email address with its confirmation status. Jackson reads and writes the
 * underscore-prefixed fields directly because getter and setter detection is turned off, so the
 * accessors serve Java callers only.
 */
package com.melvevex.appconnect.v2.account;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Field visibility ANY, with getters and setters hidden, makes the JsonProperty names on the
 * fields the only JSON mapping.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
public class AccountEmailAddress {
    @JsonProperty("email_address")
    private String _emailAddress;
    /**
     * With required set to false, the status key may be missing. The field then keeps its
     * initializer, UNCONFIRMED.
     */
    @JsonProperty(value = "status", required = false)
    private AccountEmailAddressStatus _status = AccountEmailAddressStatus.UNCONFIRMED;

    /**
     * Gets this classes email address.
     */
    public String getEmailAddress() {
        return _emailAddress;
    }

    /**
     * Sets this classes email address.
     */
    public void setEmailAddress(String emailAddress) {
        this._emailAddress = emailAddress;
    }

    public AccountEmailAddressStatus getStatus() {
        return _status;
    }

    public void setStatus(AccountEmailAddressStatus _status) {
        this._status = _status;
    }

    @Override
    public String toString() {
        return "AccountEmailAddress{" +
                "_emailAddress='" + _emailAddress + '\'' +
                ", _status=" + _status +
                '}';
    }
}
