package com.melvevex.quickview.reporting;

/**
 * A contact as the reports show it: id, name and e-mail address.
 */
public class ContactData {

    /**
     * Set once. Any of the three may be null, since the adapter reads them from optional columns.
     */
    private final String id;
    private final String name;
    private final String email;

    public ContactData(String id, String name, String email) {
        this.id = id;
        this.name = name;
        this.email = email;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }
}
