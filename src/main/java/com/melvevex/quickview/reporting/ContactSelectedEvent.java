/*
 * Bus event carrying the chosen contact's id, name and email, plus a selected flag that stays
 * false unless the four-argument constructor sets it.
 */
package com.melvevex.quickview.reporting;

/**
 * Fired when a contact is selected.
 */
public class ContactSelectedEvent extends ContactData {
	private boolean selected = false;

	public ContactSelectedEvent(String id, String name, String email) {
		super(id, name, email);
	}

	public ContactSelectedEvent(boolean selected, String id, String name, String email) {
		super(id, name, email);
		this.selected = selected;
	}

	public boolean isSelected() {
		return selected;
	}
}
