/*
 * Lists the columns of an activities table, pairing each with a default sort direction string,
 * either "asc" or "desc", returned by getSortDirection.
 */
package com.melvevex.quickview.data;

public enum ActivitiesTableColumn
{
    CampaignId("desc"),
    ContactId("desc"),
    LastName("asc"),
    FirstName("asc"),
    EmailAddress("asc"),
    DateOpened("desc");

    private String title;
    private String sortDirection;

    private ActivitiesTableColumn(String sortDirection)
    {
        this.sortDirection = sortDirection;
    }

    public String getSortDirection()
    {
        return sortDirection;
    }
}
