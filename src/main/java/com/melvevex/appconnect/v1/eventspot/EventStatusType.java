package com.melvevex.appconnect.v1.eventspot;

/**
 * Enumeration class to hold the event status values
 * 
 */
public enum EventStatusType {
	/**
	 * toString returns the same text as each constant's name.
	 */
	ACTIVE("ACTIVE"), DRAFT("DRAFT"), CANCELLED("CANCELLED"), COMPLETE("COMPLETE"), DELETED("DELETED"), UNKNOWN("UNKNOWN");

	private final String val;
	
	private EventStatusType(String val) { this.val = val; }
	public String toString() { return val; }

}
