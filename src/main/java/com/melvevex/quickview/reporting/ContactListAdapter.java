/*
 * Adapts a campaign-activity cursor to a list with sticky headers. Every row lookup moves the
 * shared cursor to the position and reads columns by name, so both events and clicks cursors work
 * as long as they carry the expected aliases; a missing column reads as null. Header ids are hash
 * codes of the header texts, so neighbouring rows with the same text share one header. Cursors are
 * swapped through setCursor and never closed here.
 */
package com.melvevex.quickview.reporting;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melvevex.quickview.R;
import com.melvevex.quickview.data.ActivitiesTableColumn;

import java.util.Date;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * The contacts behind one kind of campaign activity, a row each with name and e-mail address (and
 * the number of clicks when amounts are shown), under headers by the sort column: first letter of
 * the e-mail address or last name, or the day of the activity.
 */
public class ContactListAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    private final Context context;
    private Cursor cursor;
    /**
     * Chooses the header text: DateOpened groups by date, LastName by its first letter, and any
     * other value by the e-mail's first letter.
     */
    private ActivitiesTableColumn headerColumn = ActivitiesTableColumn.EmailAddress;
    /**
     * When true, the ClickCount column is shown, if the cursor has it.
     */
    private boolean showAmounts;

    public ContactListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Shows the cursor's rows; null clears the list. The previous cursor is left to its owner.
     */
    public void setCursor(Cursor cursor, ActivitiesTableColumn headerColumn, boolean showAmounts) {
        this.cursor = cursor;
        this.headerColumn = headerColumn;
        this.showAmounts = showAmounts;
        notifyDataSetChanged();
    }

    public Cursor getCursor() {
        return cursor;
    }

    @Override
    public int getCount() {
        // A closed cursor counts as empty, so a list still holding one after its owner closed it
        // shows nothing instead of failing.
        return cursor == null || cursor.isClosed() ? 0 : cursor.getCount();
    }

    @Override
    public ContactData getItem(int position) {
        return getContactData(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the _id column when the row exists and falls back to the position otherwise.
        return cursor != null && cursor.moveToPosition(position) ? cursor.getLong(cursor.getColumnIndex("_id")) : position;
    }

    public ContactData getContactData(int position) {
        if (cursor == null || !cursor.moveToPosition(position)) {
            return null;
        }
        return new ContactData(string("ContactId"), name(), string("EmailAddress"));
    }

    private String string(String column) {
        int index = cursor.getColumnIndex(column);
        // A cursor without the column gives null instead of failing.
        return index < 0 ? null : cursor.getString(index);
    }

    private String name() {
        String first = string("FirstName");
        String last = string("LastName");
        // Missing parts become empty and the result is trimmed: with only LastName "Smith" this
        // gives "Smith". With neither part it gives "", and getView then shows the e-mail instead.
        return ((first == null ? "" : first) + " " + (last == null ? "" : last)).trim();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.li_report_contact, parent, false);
        ContactData data = getContactData(position);
        TextView nameView = (TextView) row.findViewById(R.id.contact_name);
        nameView.setText(TextUtils.isEmpty(data.getName()) ? data.getEmail() : data.getName());
        ((TextView) row.findViewById(R.id.contact_email)).setText(data.getEmail());
        TextView amount = (TextView) row.findViewById(R.id.contact_amount);
        // getContactData above already moved the cursor to this position, so the count read here
        // belongs to this row.
        int countColumn = cursor.getColumnIndex("ClickCount");
        if (showAmounts && countColumn >= 0) {
            amount.setText(String.valueOf(cursor.getInt(countColumn)));
            amount.setVisibility(View.VISIBLE);
        } else {
            amount.setVisibility(View.GONE);
        }
        return row;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        TextView header = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.li_section_header, parent, false));
        header.setText(headerText(position));
        return header;
    }

    @Override
    public long getHeaderId(int position) {
        // Rows with equal header texts get the same id, and so share one header.
        return headerText(position).hashCode();
    }

    private String headerText(int position) {
        if (cursor == null || !cursor.moveToPosition(position)) {
            return "";
        }
        if (headerColumn == ActivitiesTableColumn.DateOpened) {
            int column = cursor.getColumnIndex("DateOpened");
            if (column < 0) {
                column = cursor.getColumnIndex("DateClicked");
            }
            // Clicks cursors carry DateClicked instead of DateOpened. The date is formatted with
            // the reporting format, and only the text before its '@' is kept, so rows with the
            // same text group together.
            String date = ReportingConstants.dateFormat.format(new Date(cursor.getLong(column)));
            return date.substring(0, date.indexOf('@')).trim();
        }
        String value = headerColumn == ActivitiesTableColumn.LastName ? string("LastName") : string("EmailAddress");
        // An empty or missing value goes under "#". Otherwise the first character is upper-cased,
        // so "alice" and "Adam" both fall under "A".
        return TextUtils.isEmpty(value) ? "#" : value.substring(0, 1).toUpperCase();
    }
}
