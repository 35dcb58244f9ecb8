/*
 * Holds an account summary read from JSON: the contact e-mail, the organization name and an array
 * of AccountAddress values under "addresses", all bound straight to the private fields. A missing
 * "addresses" key leaves getAddresses returning null rather than an empty array.
 */
package com.melvevex.appconnect.v2.account;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
public class AccountSummaryInformation {

    @JsonProperty("email")
    private String _email;

    @JsonProperty("organization_name")
    private String _organizationName;

    @JsonProperty("addresses")
    private AccountAddress[] _addresses;

    public String getEmail() {
        return _email;
    }

    public void setEmail(String email) {
        this._email = email;
    }

    public String getOrganizationName() {
        return _organizationName;
    }

    public void setOrganizationName(String organizationName) {
        this._organizationName = organizationName;
    }

    public AccountAddress[] getAddresses() {
        return _addresses;
    }

    public void setAddresses(AccountAddress[] addresses) {
        this._addresses = addresses;
    }

    @Override
    public String toString() {
        // Arrays.toString prints each address through its own toString, and prints "null" for a
        // null array.
        return "AccountSummaryInformation{_email=" + _email +
                ", _organizationName=" + _organizationName +
                ", _addresses=" + java.util.Arrays.toString(_addresses) +
                '}';
    }
}
