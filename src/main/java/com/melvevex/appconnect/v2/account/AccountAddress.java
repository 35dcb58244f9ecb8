/*
 * Carries one postal address as it arrives in JSON: up to three street lines, plus city, state,
 * postal code, region and country. Jackson binds the private fields directly under their
 * snake_case keys, because field detection is ANY and getter and setter detection is NONE. The
 * accessors therefore play no part in binding, and renaming a Java field leaves its JSON key
 * unchanged. Every value is a plain string and stays null when the JSON omits it.
 */
package com.melvevex.appconnect.v2.account;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
public class AccountAddress {

    @JsonProperty("line1")
    private String _line1;

    @JsonProperty("line2")
    private String _line2;

    @JsonProperty("line3")
    private String _line3;

    @JsonProperty("city")
    private String _city;

    @JsonProperty("state")
    private String _state;

    /**
     * Bound from "postal_code" and kept as a string, so letters and leading zeros pass through
     * unchanged.
     */
    @JsonProperty("postal_code")
    private String _postalCode;

    @JsonProperty("region")
    private String _region;

    @JsonProperty("country")
    private String _country;

    public String getLine1() {
        return _line1;
    }

    public void setLine1(String line1) {
        this._line1 = line1;
    }

    public String getLine2() {
        return _line2;
    }

    public void setLine2(String line2) {
        this._line2 = line2;
    }

    public String getLine3() {
        return _line3;
    }

    public void setLine3(String line3) {
        this._line3 = line3;
    }

    public String getCity() {
        return _city;
    }

    public void setCity(String city) {
        this._city = city;
    }

    public String getState() {
        return _state;
    }

    public void setState(String state) {
        this._state = state;
    }

    public String getPostalCode() {
        return _postalCode;
    }

    public void setPostalCode(String postalCode) {
        this._postalCode = postalCode;
    }

    public String getRegion() {
        return _region;
    }

    public void setRegion(String region) {
        this._region = region;
    }

    public String getCountry() {
        return _country;
    }

    public void setCountry(String country) {
        this._country = country;
    }

    @Override
    public String toString() {
        // Prints each value under its Java field name, and null values as "null".
        return "AccountAddress{_line1=" + _line1 +
                ", _line2=" + _line2 +
                ", _line3=" + _line3 +
                ", _city=" + _city +
                ", _state=" + _state +
                ", _postalCode=" + _postalCode +
                ", _region=" + _region +
                ", _country=" + _country +
                '}';
    }
}
