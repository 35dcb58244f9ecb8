package com.melvevex.appconnect.v2.campaigns;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Response object from API call.  This object indicates the Contact List that the email campaign was sent to.
 *
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
public class SentToContactList implements Serializable {

    /** Default serial ID */
    private static final long serialVersionUID = 1L;

    /** Id */
    @JsonProperty("id")
    private String _id;

    /**
     * Get Contact List identifier.
     *
     * @return Unique Id associated with the Contact List
     */
    public String getId() {
        // Returns null until Jackson fills the "id" field or setId is called.
        return _id;
    }

    /**
     * Set Contact List identifier.
     *
     * @param id The Id.
     */
    public void setId(String id) {
        this._id = id;
    }

    /**
     * This method's behavior changes from the normal Object.equals().  The behavior changes so that a SentToContactList object
     * is stated to be comparable, if and only if the _id variable, for both objects, is not empty, and is equal.
     * @param object The {@link SentToContactList} object to compare against.
     * @return bool telling whether the id's match, and are not empty
     */
    @Override
    public boolean equals(Object object) {
        // Equality depends only on the id, so two lists with the same id are equal whatever else
        // differs.
        boolean result;
        if (object instanceof SentToContactList) {
            final SentToContactList his = (SentToContactList)object;
            // The other object's id must be non-empty, so an instance with a null or empty id
            // never equals anything, not even itself. A null local id never equals a non-empty id.
            // For example, ids "12" and "12" match, but "" and "" do not.
            result = (!TextUtils.isEmpty(his.getId()) && his.getId().equals(_id));
        }
        else
        {
            // Any other type, including null, falls back to Object.equals, which is an identity
            // check, so the result here is false.
            result = super.equals(object);
        }
        return result;
    }

    @Override
    public int hashCode() {
        return _id == null ? 0 : _id.hashCode();
    }

}
