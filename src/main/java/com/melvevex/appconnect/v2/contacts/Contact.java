/*
 * Models a contact as the service sends and receives it, including nested addresses, email
 * addresses and list memberships. Jackson binds JSON keys straight to the private fields. Because
 * of the class-level filter annotation, Jackson can serialize a Contact only when the mapper or
 * writer has a FilterProvider with that id; deserialization does not use it. As a Parcelable, the
 * Parcel constructor and writeToParcel copy every field in one fixed order. The three arrays are
 * handed to the CREATOR and writeToParcel of Address, EmailAddress and ContactListMetaData.
 */
package com.melvevex.appconnect.v2.contacts;

import android.os.Parcel;
import android.os.Parcelable;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonFilter;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A contact. Requests whitelist its properties through the "RequestFilter" filter id.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonFilter("RequestFilter")
public class Contact implements Parcelable {

    @JsonProperty("id")
    private String _id;

    /**
     * Jackson maps the status text to a ContactStatus constant; the Parcel form carries it as a
     * Serializable instead.
     */
    @JsonProperty("status")
    private ContactStatus _status;

    @JsonProperty("prefix_name")
    private String _prefixName;

    @JsonProperty("first_name")
    private String _firstName;

    @JsonProperty("middle_name")
    private String _middleName;

    @JsonProperty("last_name")
    private String _lastName;

    @JsonProperty("job_title")
    private String _jobTitle;

    @JsonProperty("company_name")
    private String _companyName;

    @JsonProperty("home_phone")
    private String _homePhone;

    @JsonProperty("work_phone")
    private String _workPhone;

    @JsonProperty("cell_phone")
    private String _cellPhone;

    @JsonProperty("fax")
    private String _fax;

    /**
     * A missing confirmed key leaves false, which cannot be told apart from an explicit false.
     */
    @JsonProperty("confirmed")
    private boolean _confirmed;

    /**
     * The three arrays stay null when their JSON keys are absent. The getters hand out the stored
     * array itself, so a caller that changes an element changes this contact.
     */
    @JsonProperty("addresses")
    private Address[] _addresses;

    @JsonProperty("email_addresses")
    private EmailAddress[] _emailAddresses;

    @JsonProperty("lists")
    private ContactListMetaData[] _lists;

    public String getId() {
        return _id;
    }

    public void setId(String id) {
        this._id = id;
    }

    public ContactStatus getStatus() {
        return _status;
    }

    public void setStatus(ContactStatus status) {
        this._status = status;
    }

    public String getPrefixName() {
        return _prefixName;
    }

    public void setPrefixName(String prefixName) {
        this._prefixName = prefixName;
    }

    public String getFirstName() {
        return _firstName;
    }

    public void setFirstName(String firstName) {
        this._firstName = firstName;
    }

    public String getMiddleName() {
        return _middleName;
    }

    public void setMiddleName(String middleName) {
        this._middleName = middleName;
    }

    public String getLastName() {
        return _lastName;
    }

    public void setLastName(String lastName) {
        this._lastName = lastName;
    }

    public String getJobTitle() {
        return _jobTitle;
    }

    public void setJobTitle(String jobTitle) {
        this._jobTitle = jobTitle;
    }

    public String getCompanyName() {
        return _companyName;
    }

    public void setCompanyName(String companyName) {
        this._companyName = companyName;
    }

    public String getHomePhone() {
        return _homePhone;
    }

    public void setHomePhone(String homePhone) {
        this._homePhone = homePhone;
    }

    public String getWorkPhone() {
        return _workPhone;
    }

    public void setWorkPhone(String workPhone) {
        this._workPhone = workPhone;
    }

    public String getCellPhone() {
        return _cellPhone;
    }

    public void setCellPhone(String cellPhone) {
        this._cellPhone = cellPhone;
    }

    public String getFax() {
        return _fax;
    }

    public void setFax(String fax) {
        this._fax = fax;
    }

    public boolean isConfirmed() {
        return _confirmed;
    }

    public void setConfirmed(boolean confirmed) {
        this._confirmed = confirmed;
    }

    public Address[] getAddresses() {
        return _addresses;
    }

    public void setAddresses(Address[] addresses) {
        this._addresses = addresses;
    }

    public EmailAddress[] getEmailAddresses() {
        return _emailAddresses;
    }

    public void setEmailAddresses(EmailAddress[] emailAddresses) {
        this._emailAddresses = emailAddresses;
    }

    public ContactListMetaData[] getLists() {
        return _lists;
    }

    public void setLists(ContactListMetaData[] lists) {
        this._lists = lists;
    }

    /**
     * Jackson needs this no-argument constructor to create an instance before it fills the fields.
     */
    public Contact() {
    }

    /**
     * Reads in the exact order writeToParcel writes; the boolean comes back from one byte, where
     * any non-zero value is true.
     */
    protected Contact(Parcel in) {
        _id = in.readString();
        _status = (ContactStatus) in.readSerializable();
        _prefixName = in.readString();
        _firstName = in.readString();
        _middleName = in.readString();
        _lastName = in.readString();
        _jobTitle = in.readString();
        _companyName = in.readString();
        _homePhone = in.readString();
        _workPhone = in.readString();
        _cellPhone = in.readString();
        _fax = in.readString();
        _confirmed = in.readByte() != 0;
        // createTypedArray rebuilds each element with Address.CREATOR and returns null when a null
        // array was written, so null arrays survive the round trip.
        _addresses = in.createTypedArray(Address.CREATOR);
        _emailAddresses = in.createTypedArray(EmailAddress.CREATOR);
        _lists = in.createTypedArray(ContactListMetaData.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_id);
        // The status enum is written as a Serializable between the id and prefix strings, matching
        // the read order in the constructor.
        dest.writeSerializable(_status);
        dest.writeString(_prefixName);
        dest.writeString(_firstName);
        dest.writeString(_middleName);
        dest.writeString(_lastName);
        dest.writeString(_jobTitle);
        dest.writeString(_companyName);
        dest.writeString(_homePhone);
        dest.writeString(_workPhone);
        dest.writeString(_cellPhone);
        dest.writeString(_fax);
        // The flag is stored as one byte, 1 for true and 0 for false, which the constructor turns
        // back with a != 0 test.
        dest.writeByte((byte) (_confirmed ? 1 : 0));
        // writeTypedArray calls each element's own writeToParcel with the same flags; a null array
        // is written as a marker that createTypedArray reads back as null.
        dest.writeTypedArray(_addresses, flags);
        dest.writeTypedArray(_emailAddresses, flags);
        dest.writeTypedArray(_lists, flags);
    }

    /**
     * The Android Parcel machinery and the typed-array readers in other classes find this through
     * the required public static CREATOR field.
     */
    public static final Creator<Contact> CREATOR = new Creator<Contact>() {
        @Override
        public Contact createFromParcel(Parcel in) {
            return new Contact(in);
        }

        @Override
        public Contact[] newArray(int size) {
            return new Contact[size];
        }
    };

    /**
     * The same as {@link #setLists(ContactListMetaData[])}.
     */
    public void setContactLists(ContactListMetaData[] lists) {
        this._lists = lists;
    }

    @Override
    public String toString() {
        // Arrays.toString expands each nested array through the elements' own toString and prints
        // null for a missing array, so logs show nested addresses and email addresses in full.
        return "Contact{_id=" + _id +
                ", _status=" + _status +
                ", _prefixName=" + _prefixName +
                ", _firstName=" + _firstName +
                ", _middleName=" + _middleName +
                ", _lastName=" + _lastName +
                ", _jobTitle=" + _jobTitle +
                ", _companyName=" + _companyName +
                ", _homePhone=" + _homePhone +
                ", _workPhone=" + _workPhone +
                ", _cellPhone=" + _cellPhone +
                ", _fax=" + _fax +
                ", _confirmed=" + _confirmed +
                ", _addresses=" + java.util.Arrays.toString(_addresses) +
                ", _emailAddresses=" + java.util.Arrays.toString(_emailAddresses) +
                ", _lists=" + java.util.Arrays.toString(_lists) +
                '}';
    }
}
