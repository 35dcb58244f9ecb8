/*
 * Identifies the selected dashboard: either campaigns or contacts.
 */
package com.melvevex.quickview.dashboard;

public enum SelectedDashboard
{
    Campaigns,
    Contacts;
}
