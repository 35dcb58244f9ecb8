/*
 * Two editing modes: Add for a new contact, Update for an existing one.
 */
package com.melvevex.quickview.contacts;

public enum ContactEditMode {
    Add,
    Update
}
