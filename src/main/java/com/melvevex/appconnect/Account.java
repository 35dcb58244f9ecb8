/*
 * Holds a signed-in user's login data as a value object that crosses three boundaries. Jackson
 * reads and writes the annotated private fields by their snake_case keys. Android parcels carry it
 * between components through writeToParcel and the Parcel constructor. equals and hashCode compare
 * two copies. The same ten fields run through every one of these paths, so a new field needs its
 * Jackson annotation, a read and a write at the same position in both parcel methods, and entries
 * in equals, hashCode and toString.
 */
package com.melvevex.appconnect;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.util.Arrays;

/**
 * A signed-in account of the web service: its user, bearer token with its expiry (epoch milliseconds), and the names the app shows.
 * Accounts are equal when all their values are.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
public class Account implements Parcelable {

    /**
     * Jackson binds each annotated private field under its JSON key directly, because field
     * detection is ANY and getter and setter detection is NONE, so the accessors below play no
     * part in JSON binding.
     */
    @JsonProperty("username")
    private String _username;

    @JsonProperty("access_token")
    private String _accessToken;

    /**
     * A primitive, so a JSON document without "expires_at" leaves it at 0 rather than null.
     */
    @JsonProperty("expires_at")
    private long _expiresAt;

    @JsonProperty("host_prefix")
    private String _hostPrefix;

    @JsonProperty("customer")
    private String _customer;

    @JsonProperty("account_name")
    private String _accountName;

    @JsonProperty("assigned_account_name")
    private String _assignedAccountName;

    @JsonProperty("email")
    private String _email;

    @JsonProperty("name")
    private String _name;

    @JsonProperty("sub_account_id")
    private String _subAccountId;

    public String getUsername() {
        return _username;
    }

    public void setUsername(String username) {
        this._username = username;
    }

    public String getAccessToken() {
        return _accessToken;
    }

    public void setAccessToken(String accessToken) {
        this._accessToken = accessToken;
    }

    public long getExpiresAt() {
        return _expiresAt;
    }

    public void setExpiresAt(long expiresAt) {
        this._expiresAt = expiresAt;
    }

    public String getHostPrefix() {
        return _hostPrefix;
    }

    public void setHostPrefix(String hostPrefix) {
        this._hostPrefix = hostPrefix;
    }

    public String getCustomer() {
        return _customer;
    }

    public void setCustomer(String customer) {
        this._customer = customer;
    }

    public String getAccountName() {
        return _accountName;
    }

    public void setAccountName(String accountName) {
        this._accountName = accountName;
    }

    public String getAssignedAccountName() {
        return _assignedAccountName;
    }

    public void setAssignedAccountName(String assignedAccountName) {
        this._assignedAccountName = assignedAccountName;
    }

    public String getEmail() {
        return _email;
    }

    public void setEmail(String email) {
        this._email = email;
    }

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        this._name = name;
    }

    public String getSubAccountId() {
        return _subAccountId;
    }

    public void setSubAccountId(String subAccountId) {
        this._subAccountId = subAccountId;
    }

    /**
     * Jackson needs this no-argument constructor because no other constructor is marked for it;
     * every field starts null or 0.
     */
    public Account() {
    }

    /**
     * Reads the values back in exactly the order writeToParcel wrote them: two strings for the
     * user and token, then the long expiry, then seven strings. Parcel entries carry no names, so
     * swapping two reads would put, for example, the host prefix into the customer field without
     * any error.
     */
    protected Account(Parcel in) {
        _username = in.readString();
        _accessToken = in.readString();
        _expiresAt = in.readLong();
        _hostPrefix = in.readString();
        _customer = in.readString();
        _accountName = in.readString();
        _assignedAccountName = in.readString();
        _email = in.readString();
        _name = in.readString();
        _subAccountId = in.readString();
    }

    /**
     * The user, with the sub-account when there is one; it tells accounts apart in analytics and
     * crash reports.
     */
    public String getIdentifier() {
        // TextUtils.isEmpty treats both null and "" as no sub-account. For user "jdoe" with
        // sub-account "42" the result is "jdoe_42"; with a null or "" sub-account it is just
        // "jdoe".
        return TextUtils.isEmpty(_subAccountId) ? _username : _username + "_" + _subAccountId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // The instanceof test also returns false for null, and lets an instance of a subclass
        // compare equal to an Account.
        if (!(o instanceof Account)) {
            return false;
        }
        Account other = (Account) o;
        // TextUtils.equals counts two nulls as equal, so two accounts that both lack the same
        // fields still match; the expiry is compared as a number.
        return TextUtils.equals(_username, other._username) &&
                TextUtils.equals(_accessToken, other._accessToken) &&
                _expiresAt == other._expiresAt &&
                TextUtils.equals(_hostPrefix, other._hostPrefix) &&
                TextUtils.equals(_customer, other._customer) &&
                TextUtils.equals(_accountName, other._accountName) &&
                TextUtils.equals(_assignedAccountName, other._assignedAccountName) &&
                TextUtils.equals(_email, other._email) &&
                TextUtils.equals(_name, other._name) &&
                TextUtils.equals(_subAccountId, other._subAccountId);
    }

    @Override
    public int hashCode() {
        // Hashes the same ten values that equals compares, so equal accounts always get equal
        // hashes; the long expiry is boxed to a Long inside the array.
        return Arrays.hashCode(new Object[]{_username, _accessToken, _expiresAt, _hostPrefix, _customer, _accountName, _assignedAccountName, _email, _name, _subAccountId});
    }

    @Override
    public int describeContents() {
        // 0 because the parcel holds only strings and a long, with no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the parcel's layout and must match the Parcel constructor field for field.
        dest.writeString(_username);
        dest.writeString(_accessToken);
        dest.writeLong(_expiresAt);
        dest.writeString(_hostPrefix);
        dest.writeString(_customer);
        dest.writeString(_accountName);
        dest.writeString(_assignedAccountName);
        dest.writeString(_email);
        dest.writeString(_name);
        dest.writeString(_subAccountId);
    }

    /**
     * Android reads this public static CREATOR field to rebuild parcelled accounts; newArray
     * supplies typed arrays of them.
     */
    public static final Creator<Account> CREATOR = new Creator<Account>() {
        @Override
        public Account createFromParcel(Parcel in) {
            return new Account(in);
        }

        @Override
        public Account[] newArray(int size) {
            return new Account[size];
        }
    };

    @Override
    public String toString() {
        return "Account{_username=" + _username +
                ", _accessToken=" + _accessToken +
                ", _expiresAt=" + _expiresAt +
                ", _hostPrefix=" + _hostPrefix +
                ", _customer=" + _customer +
                ", _accountName=" + _accountName +
                ", _assignedAccountName=" + _assignedAccountName +
                ", _email=" + _email +
                ", _name=" + _name +
                ", _subAccountId=" + _subAccountId +
                '}';
    }
}
