package com.melvevex.quickview.reporting;

/**
 * Event posted when a different activity type selected.
 */
public class ReportingActivityTypeSelectedEvent {
	/**
	 * May be null; ContactListFragment only reloads when this differs from its current type.
	 */
	private ReportingActivityType activityType;

	public ReportingActivityTypeSelectedEvent(ReportingActivityType activityType) {
		this.activityType = activityType;
	}

	public ReportingActivityType getActivityType() {
		return activityType;
	}
}
