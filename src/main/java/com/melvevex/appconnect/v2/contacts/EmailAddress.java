/*
 * Wraps a single email address of a contact. It is bound from the email_address JSON key and
 * carried inside a Contact's Parcel as one element of a typed array. The Parcel form is just the
 * one string, written by writeToParcel and read back by the Parcel constructor. CREATOR supplies
 * both single instances and arrays to Parcel.createTypedArray.
 */
package com.melvevex.appconnect.v2.contacts;

import android.os.Parcel;
import android.os.Parcelable;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
public class EmailAddress implements Parcelable {

    @JsonProperty("email_address")
    private String _emailAddress;

    public String getEmailAddress() {
        return _emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this._emailAddress = emailAddress;
    }

    /**
     * Jackson calls this no-argument constructor before it sets the field.
     */
    public EmailAddress() {
    }

    protected EmailAddress(Parcel in) {
        _emailAddress = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_emailAddress);
    }

    public static final Creator<EmailAddress> CREATOR = new Creator<EmailAddress>() {
        @Override
        public EmailAddress createFromParcel(Parcel in) {
            return new EmailAddress(in);
        }

        @Override
        public EmailAddress[] newArray(int size) {
            return new EmailAddress[size];
        }
    };

    @Override
    public String toString() {
        return "EmailAddress{_emailAddress=" + _emailAddress +
                '}';
    }
}
