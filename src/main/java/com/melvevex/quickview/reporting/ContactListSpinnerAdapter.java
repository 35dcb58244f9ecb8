/*
 * Adapts a list of TrackingSummaryData for a spinner. The closed spinner shows the item's count
 * and label through the contact_list_spinner_text format string, while each drop-down row shows
 * only the label.
 */
package com.melvevex.quickview.reporting;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.melvevex.quickview.R;

import java.util.ArrayList;

/**
 * Spinner adapter showing tracking summaries (count and label).
 */
public class ContactListSpinnerAdapter extends ArrayAdapter<TrackingSummaryData> implements SpinnerAdapter {
	/**
	 * Supplies the layout inflater and the resources used by both view methods.
	 */
	private Activity activity;

	public ContactListSpinnerAdapter(Activity activity, ArrayList<TrackingSummaryData> trackingSummaryDataList) {
		// The super constructor gets the drop-down layout and the list; both overridden methods
		// inflate their own layouts.
		super(activity, android.R.layout.simple_spinner_dropdown_item, trackingSummaryDataList);
		this.activity = activity;
	}

	@Override
	public View getView(int position, View contextView, ViewGroup parent) {
		TextView textView;
		if (contextView == null) {
			contextView = activity.getLayoutInflater().inflate(android.R.layout.simple_spinner_item, parent, false);
			textView = (TextView) contextView.findViewById(android.R.id.text1);
		} else {
			textView = (TextView) contextView.findViewById(android.R.id.text1);
		}

		// String.format receives the count first and the label second, so the format string must
		// take its arguments in that order.
		TrackingSummaryData trackingSummaryData = getItem(position);
		textView.setText(String.format(activity.getResources().getString(R.string.contact_list_spinner_text), trackingSummaryData.getCount(), trackingSummaryData.getLabel()));

		return contextView;
	}

	@Override
	public View getDropDownView(int position, View contextView, ViewGroup parent) {
		// Recycled rows are reused; new ones are inflated from simple_spinner_dropdown_item, and
		// their text1 gets the label.
		if (contextView == null) {
			contextView = activity.getLayoutInflater().inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
		}

		((TextView)contextView.findViewById(android.R.id.text1)).setText(getItem(position).getLabel());

		return contextView;
	}
}
