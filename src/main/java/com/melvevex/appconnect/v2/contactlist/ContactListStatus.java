/*
 * Names the three states a contact list can be in.
 */
package com.melvevex.appconnect.v2.contactlist;

public enum ContactListStatus {
    ACTIVE, HIDDEN, REMOVED;
}
