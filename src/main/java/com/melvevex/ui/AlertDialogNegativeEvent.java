/*
 * Bus event carrying the dialog tag, posted when the negative button is clicked.
 */
package com.melvevex.ui;

public class AlertDialogNegativeEvent {

	private final String _tag;

	public AlertDialogNegativeEvent( String tag ) {
		_tag = tag;
	}

	public String getTag() {
		return _tag;
	}
}
