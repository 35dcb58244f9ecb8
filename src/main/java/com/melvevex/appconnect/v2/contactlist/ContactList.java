/*
 * Models one contact list as the service returns it and lets it travel between Android components.
 * Jackson binds the JSON keys directly to the private fields. The Parcel constructor and
 * writeToParcel copy the same six fields in one fixed order, with dates flattened to epoch
 * milliseconds, and CREATOR rebuilds instances from a Parcel. COMPARATOR sorts lists by name for
 * display.
 */
package com.melvevex.appconnect.v2.contactlist;

import android.os.Parcel;
import android.os.Parcelable;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.util.Comparator;
import java.util.Date;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
public class ContactList implements Parcelable {

    @JsonProperty("id")
    private String _id;

    @JsonProperty("name")
    private String _name;

    @JsonProperty("status")
    private String _status;

    /**
     * A missing contact_count key leaves this at 0, so 0 does not tell an empty list from an
     * absent count.
     */
    @JsonProperty("contact_count")
    private int _contactCount;

    @JsonProperty("created_date")
    private Date _createdDate;

    @JsonProperty("modified_date")
    private Date _modifiedDate;

    public String getId() {
        return _id;
    }

    public void setId(String id) {
        this._id = id;
    }

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        this._name = name;
    }

    public String getStatus() {
        return _status;
    }

    public void setStatus(String status) {
        this._status = status;
    }

    public int getContactCount() {
        return _contactCount;
    }

    public void setContactCount(int contactCount) {
        this._contactCount = contactCount;
    }

    public Date getCreatedDate() {
        return _createdDate;
    }

    public void setCreatedDate(Date createdDate) {
        this._createdDate = createdDate;
    }

    public Date getModifiedDate() {
        return _modifiedDate;
    }

    public void setModifiedDate(Date modifiedDate) {
        this._modifiedDate = modifiedDate;
    }

    /**
     * Orders lists by name for display, ignoring case.
     */
    public static final Comparator<ContactList> COMPARATOR = new Comparator<ContactList>() {
        @Override
        public int compare(ContactList lhs, ContactList rhs) {
            // String.valueOf turns a null name into the text "null", so the compare never throws
            // on null. For example, "alpha" against "Beta" gives a negative result and alpha sorts
            // first. A null name sorts as if the list were named null, so it comes after "Mailing"
            // because 'n' is greater than 'm'.
            return String.valueOf(lhs.getName()).compareToIgnoreCase(String.valueOf(rhs.getName()));
        }
    };

    public ContactList() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side without the
     * other shifts every later value. A stored -1 restores a null date.
     */
    protected ContactList(Parcel in) {
        _id = in.readString();
        _name = in.readString();
        _status = in.readString();
        _contactCount = in.readInt();
        long created = in.readLong();
        _createdDate = created < 0 ? null : new Date(created);
        long modified = in.readLong();
        _modifiedDate = modified < 0 ? null : new Date(modified);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_id);
        dest.writeString(_name);
        dest.writeString(_status);
        dest.writeInt(_contactCount);
        // A long cannot carry null, so a null date is written as -1 and the reader turns that back
        // into null.
        dest.writeLong(_createdDate == null ? -1 : _createdDate.getTime());
        dest.writeLong(_modifiedDate == null ? -1 : _modifiedDate.getTime());
    }

    public static final Creator<ContactList> CREATOR = new Creator<ContactList>() {
        @Override
        public ContactList createFromParcel(Parcel in) {
            return new ContactList(in);
        }

        @Override
        public ContactList[] newArray(int size) {
            return new ContactList[size];
        }
    };

    @Override
    public String toString() {
        return "ContactList{_id=" + _id +
                ", _name=" + _name +
                ", _status=" + _status +
                ", _contactCount=" + _contactCount +
                ", _createdDate=" + _createdDate +
                ", _modifiedDate=" + _modifiedDate +
                '}';
    }
}
