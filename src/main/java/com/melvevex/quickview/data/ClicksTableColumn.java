/*
 * Lists the columns of the clicks table, each paired with a default sort direction string, "desc"
 * or "asc".
 */
package com.melvevex.quickview.data;

public enum ClicksTableColumn {
    CampaignId("desc"),
    ContactId("desc"),
    LastName("asc"),
    FirstName("asc"),
    Link("asc"),
    EmailAddress("asc"),
    DateClicked("desc");

    /**
     * Holds the direction text returned by getSortOrder.
     */
    private String sortOrder;

    private ClicksTableColumn(String sortOrder) {
        this.sortOrder = sortOrder;
    }

    public String getSortOrder() {
        return sortOrder;
    }
}
