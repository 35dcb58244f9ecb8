/*
 * Bus event carrying the dialog tag, posted when the positive button is clicked.
 */
package com.melvevex.ui;

public class AlertDialogPositiveEvent {

	private final String _tag;

	public AlertDialogPositiveEvent( String tag ) {
		_tag = tag;
	}

	public String getTag() {
		return _tag;
	}
}
