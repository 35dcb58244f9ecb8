/*
 * Bus event reporting the tapped row index and its checked state, tagged with its dialog.
 */
package com.melvevex.ui;

public class AlertDialogItemSelectedEvent {

	private final String _tag;

	private final int _which;

	private final boolean _isChecked;

	/**
	 * Used for plain and single-choice lists, where a tap always counts as checked.
	 */
	public AlertDialogItemSelectedEvent( String tag, int which ) {
		_tag = tag;
		_which = which;
		_isChecked = true;
	}

	public AlertDialogItemSelectedEvent( String tag, int which, boolean isChecked ) {
		_tag = tag;
		_which = which;
		_isChecked = isChecked;
	}

	public String getTag() {
		return _tag;
	}

	public int getWhich() {
		return _which;
	}

	public boolean isChecked() {
		return _isChecked;
	}
}
