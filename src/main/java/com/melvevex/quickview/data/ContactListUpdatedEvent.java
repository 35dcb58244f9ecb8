/*
 * Carries one ContactList as an event payload; the constructor accepts null without a check.
 */
package com.melvevex.quickview.data;

import com.melvevex.appconnect.v2.contactlist.ContactList;

public class ContactListUpdatedEvent {

    private final ContactList contactList;

    public ContactListUpdatedEvent(ContactList contactList) {
        this.contactList = contactList;
    }

    public ContactList getContactList() {
        return contactList;
    }

}
