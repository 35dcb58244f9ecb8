/*
 * Bus event carrying the dialog tag, posted when the neutral button is clicked.
 */
package com.melvevex.ui;

public class AlertDialogNeutralEvent {

	private final String _tag;

	public AlertDialogNeutralEvent( String tag ) {
		_tag = tag;
	}

	public String getTag() {
		return _tag;
	}
}
