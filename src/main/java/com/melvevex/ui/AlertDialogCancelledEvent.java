/*
 * Bus event carrying the dialog tag, posted when a cancelable alert dialog is cancelled.
 */
package com.melvevex.ui;

public class AlertDialogCancelledEvent {

	private final String _tag;

	public AlertDialogCancelledEvent( String tag ) {
		_tag = tag;
	}

	public String getTag() {
		return _tag;
	}
}
