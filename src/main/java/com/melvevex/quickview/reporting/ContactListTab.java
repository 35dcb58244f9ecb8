package com.melvevex.quickview.reporting;

/**
 * Tabs for contact list/tab reporting fragments.
 */
public enum ContactListTab {Email, Name, Activity}
