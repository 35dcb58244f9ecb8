/*
 * Models one postal address of a contact. Jackson binds it from the JSON keys directly to the
 * private fields, and it is passed between Android components as a Parcelable. The Parcel
 * constructor and writeToParcel move the ten fields in one shared order, with the type enum sent
 * as a Serializable and every other field as a string. CREATOR rebuilds an Address from that
 * stream.
 */
package com.melvevex.appconnect.v2.contacts;

import android.os.Parcel;
import android.os.Parcelable;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
public class Address implements Parcelable {

    /**
     * Jackson maps the address_type text to an AddressType constant; with its default enum
     * handling, text that names no constant makes deserialization fail.
     */
    @JsonProperty("address_type")
    private AddressType _addressType;

    @JsonProperty("line1")
    private String _line1;

    @JsonProperty("line2")
    private String _line2;

    @JsonProperty("line3")
    private String _line3;

    @JsonProperty("city")
    private String _city;

    /**
     * The JSON key is state, while the Java field and its accessors say state/province; only the
     * annotation decides the wire name.
     */
    @JsonProperty("state")
    private String _stateProvince;

    @JsonProperty("postal_code")
    private String _postalCode;

    @JsonProperty("region")
    private String _region;

    @JsonProperty("county")
    private String _county;

    @JsonProperty("country")
    private String _country;

    public AddressType getAddressType() {
        return _addressType;
    }

    public void setAddressType(AddressType addressType) {
        this._addressType = addressType;
    }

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

    public String getStateProvince() {
        return _stateProvince;
    }

    public void setStateProvince(String stateProvince) {
        this._stateProvince = stateProvince;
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

    public String getCounty() {
        return _county;
    }

    public void setCounty(String county) {
        this._county = county;
    }

    public String getCountry() {
        return _country;
    }

    public void setCountry(String country) {
        this._country = country;
    }

    public Address() {
    }

    /**
     * Must read in the same order as writeToParcel. Every slot after the first is a string, so a
     * swapped pair would put city text in the wrong field with no error.
     */
    protected Address(Parcel in) {
        // readSerializable returns an Object, hence the cast; a null written by writeSerializable
        // comes back null.
        _addressType = (AddressType) in.readSerializable();
        _line1 = in.readString();
        _line2 = in.readString();
        _line3 = in.readString();
        _city = in.readString();
        _stateProvince = in.readString();
        _postalCode = in.readString();
        _region = in.readString();
        _county = in.readString();
        _country = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The enum goes first as a Serializable, so the constructor must read it first, before the
        // nine strings.
        dest.writeSerializable(_addressType);
        dest.writeString(_line1);
        dest.writeString(_line2);
        dest.writeString(_line3);
        dest.writeString(_city);
        dest.writeString(_stateProvince);
        dest.writeString(_postalCode);
        dest.writeString(_region);
        dest.writeString(_county);
        dest.writeString(_country);
    }

    /**
     * Contact passes this to Parcel.createTypedArray when it rebuilds its address array, so it
     * must stay a public static field named CREATOR.
     */
    public static final Creator<Address> CREATOR = new Creator<Address>() {
        @Override
        public Address createFromParcel(Parcel in) {
            return new Address(in);
        }

        @Override
        public Address[] newArray(int size) {
            return new Address[size];
        }
    };

    /**
     * The same as {@link #getAddressType()}.
     */
    public AddressType getType() {
        return _addressType;
    }

    @Override
    public String toString() {
        return "Address{_addressType=" + _addressType +
                ", _line1=" + _line1 +
                ", _line2=" + _line2 +
                ", _line3=" + _line3 +
                ", _city=" + _city +
                ", _stateProvince=" + _stateProvince +
                ", _postalCode=" + _postalCode +
                ", _region=" + _region +
                ", _county=" + _county +
                ", _country=" + _country +
                '}';
    }
}
