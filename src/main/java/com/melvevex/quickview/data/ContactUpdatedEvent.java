/*
 * Event for a changed contact, in one of two forms. The first holds the contact itself, and its ID
 * list has just that contact's ID. The second holds only a list of IDs, with no contact.
 * hasContact tells which form was built.
 */
package com.melvevex.quickview.data;

import com.melvevex.appconnect.v2.contacts.Contact;

import java.util.Arrays;
import java.util.List;

/**
 * Event raised when a contact was updated.
 */
public class ContactUpdatedEvent {

    private final Contact contact;
    private final List<String> contactIds;

    public ContactUpdatedEvent(Contact updatedContact) {
        this.contact = updatedContact;
        // Arrays.asList returns a fixed-size list of one element, so adding to it throws.
        this.contactIds = Arrays.asList(updatedContact.getId());
    }

    public ContactUpdatedEvent(List<String> contactIds) {
        this.contact = null;
        this.contactIds = contactIds;
    }

    public boolean hasContact() {
        return contact != null;
    }

    public Contact getContact() {
        return contact;
    }

    public List<String> getContactIds() {
        return contactIds;
    }
}
