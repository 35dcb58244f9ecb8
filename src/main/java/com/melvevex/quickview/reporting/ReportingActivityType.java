package com.melvevex.quickview.reporting;

/**
 * Tracking activities.
 */
public enum ReportingActivityType {Opens, Clicks, Forwards, Unsubscribes, Bounces}
