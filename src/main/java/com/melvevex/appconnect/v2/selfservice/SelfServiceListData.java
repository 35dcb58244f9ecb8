/*
 * Holds one self-service list record that Jackson reads from JSON and Android passes between
 * components as a Parcelable. Field visibility is ANY and getter and setter detection is off, so
 * Jackson binds the JSON keys named in each @JsonProperty straight to the private fields. The
 * accessors below therefore serve only Java callers. writeToParcel and the private Parcel
 * constructor must handle the seven fields in the same order, and CREATOR joins them when the
 * object is unparcelled.
 */
package com.melvevex.appconnect.v2.selfservice;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY,
        getterVisibility = JsonAutoDetect.Visibility.NONE,
        setterVisibility = JsonAutoDetect.Visibility.NONE)
public class SelfServiceListData implements Parcelable {

    @JsonProperty("listId")
    private int _listId;

    @JsonProperty("siteOwnerId")
    private String _siteOwnerId;

    @JsonProperty("listName")
    private String _listName;

    @JsonProperty("description")
    private String _description;

    @JsonProperty("type")
    private String _type;

    @JsonProperty("status")
    private String _status;

    @JsonProperty("entries")
    private int _entries;

    /**
     * Jackson can build the object through this no-argument constructor before it sets the
     * annotated fields.
     */
    public SelfServiceListData() {
    }

    public int getListId() {
        return _listId;
    }

    public void setListId(int listId) {
        this._listId = listId;
    }

    public String getSiteOwnerId() {
        return _siteOwnerId;
    }

    public void setSiteOwnerId(String siteOwnerId) {
        _siteOwnerId = siteOwnerId;
    }

    public String getListName() {
        return _listName;
    }

    public void setListName(String name) {
        _listName = name;
    }

    public String getDescription() {
        return _description;
    }

    public void setDescription(String description) {
        _description = description;
    }

    public String getType() {
        return _type;
    }

    public void setType(String type) {
        _type = type;
    }

    public String getStatus() {
        return _status;
    }

    public void setStatus(String status) {
        _status = status;
    }

    public int getEntries() {
        return _entries;
    }

    public void setEntries(int entries) {
        _entries = entries;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the fields are only ints and strings, none of them a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the parcel layout, an int, five strings, then an int. Any change must be
        // mirrored in the Parcel constructor, or every later field is read from the wrong
        // position. Null strings are written as null and read back as null.
        dest.writeInt(_listId);
        dest.writeString(_siteOwnerId);
        dest.writeString(_listName);
        dest.writeString(_description);
        dest.writeString(_type);
        dest.writeString(_status);
        dest.writeInt(_entries);
    }

    /**
     * Android finds this static field by name to rebuild instances. createFromParcel hands off to
     * the private constructor, and newArray only allocates an empty array.
     */
    public static final Creator<SelfServiceListData> CREATOR
            = new Creator<SelfServiceListData>() {
        @Override
        public SelfServiceListData createFromParcel(Parcel source) {
            return new SelfServiceListData(source);
        }

        @Override
        public SelfServiceListData[] newArray(int size) {
            return new SelfServiceListData[size];
        }
    };

    private SelfServiceListData(Parcel in) {
        // Reads in exactly the order writeToParcel wrote: listId, the five strings, then entries.
        _listId = in.readInt();
        _siteOwnerId = in.readString();
        _listName = in.readString();
        _description = in.readString();
        _type = in.readString();
        _status = in.readString();
        _entries = in.readInt();
    }

}
