/*
 * Immutable value pairing an activity type with a display label and a count;
 * ContactListSpinnerAdapter shows the count and the label.
 */
package com.melvevex.quickview.reporting;

/**
 * Holds reporting activity information.
 */
public class TrackingSummaryData {
	private final ReportingActivityType type;
	private final String label;
	private final int count;

	public TrackingSummaryData(ReportingActivityType type, String label, int count) {
		this.type = type;
		this.label = label;
		this.count = count;
	}

	public ReportingActivityType getType() {
		return type;
	}

	public String getLabel() {
		return label;
	}

	public int getCount() {
		return count;
	}
}
