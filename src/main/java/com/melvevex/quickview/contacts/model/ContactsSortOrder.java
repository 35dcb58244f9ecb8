/*
 * Six constants naming contact attributes used as sort keys, with no further behaviour.
 */
package com.melvevex.quickview.contacts.model;

public enum ContactsSortOrder {
    EmailAddress,
    FirstName,
    MiddleName,
    LastName,
    Status,
    CompanyName;
}
