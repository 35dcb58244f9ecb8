/*
 * Wraps a single SelfServiceListData under the JSON key "List" and carries it through a Parcel. As
 * in the wrapped class, Jackson binds the annotated field directly. writeToParcel and the Parcel
 * constructor must agree on the one nested value.
 */
package com.melvevex.appconnect.v2.selfservice;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY,
        getterVisibility = JsonAutoDetect.Visibility.NONE,
        setterVisibility = JsonAutoDetect.Visibility.NONE)
public class SelfServiceListDataWrapper implements Parcelable {

    @JsonProperty("List")
    private SelfServiceListData _list;

    public SelfServiceListDataWrapper() {
    }

    public SelfServiceListData getList() {
        return _list;
    }

    public void setList(SelfServiceListData list) {
        this._list = list;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable records the class name before the object's own fields, so the reader can
        // find its CREATOR. A null list is written as null.
        dest.writeParcelable(_list, 0);
    }

    public static final Creator<SelfServiceListDataWrapper> CREATOR
            = new Creator<SelfServiceListDataWrapper>() {
        @Override
        public SelfServiceListDataWrapper createFromParcel(Parcel source) {
            return new SelfServiceListDataWrapper(source);
        }

        @Override
        public SelfServiceListDataWrapper[] newArray(int size) {
            return new SelfServiceListDataWrapper[size];
        }
    };

    private SelfServiceListDataWrapper(Parcel in) {
        // The class loader of SelfServiceListData is passed so the recorded class name can be
        // resolved. A null written by writeToParcel comes back as null.
        _list = in.readParcelable(SelfServiceListData.class.getClassLoader());
    }

}
