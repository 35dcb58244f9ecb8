/*
 * Reuses the paged contact shape of ContactCollection without adding fields, so the parent class
 * binds every JSON key; toString only puts its own name in front of the parent's text.
 */
package com.melvevex.appconnect.v2.contactlist;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.melvevex.appconnect.v2.contacts.ContactCollection;

/**
 * The contacts of one list: the same paged shape as ContactCollection.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
public class ContactListMembership extends ContactCollection {


    @Override
    public String toString() {
        return "ContactListMembership{}" + " " + super.toString();
    }
}
