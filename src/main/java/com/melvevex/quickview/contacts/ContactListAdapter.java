/*
 * Binds rows from a cursor with EmailAddress, FirstName, LastName and Id columns. The cursor is
 * set after construction. Header ids are the character codes of the first letter of the e-mail
 * address, and getHeaderView turns them back into that letter. The position lookups move the
 * adapter's shared cursor.
 */
package com.melvevex.quickview.contacts;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvevex.quickview.R;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * The contacts, sorted by e-mail address, under a header per first letter; each row shows the
 * contact's name and e-mail address, and the date it was added when asked to.
 */
public class ContactListAdapter extends CursorAdapter implements StickyListHeadersAdapter {

    private final boolean showDate;

    public ContactListAdapter(Context context, boolean showDate) {
        // With a null cursor the list stays empty until a cursor is set. Flags of 0 turn off
        // auto-requery and the content observer.
        super(context, null, 0);
        this.showDate = showDate;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.li_contact, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        String email = cursor.getString(cursor.getColumnIndex("EmailAddress"));
        // When there is no name, the e-mail address takes the name line and the e-mail line is
        // hidden, so the address is not shown twice.
        String name = name(cursor);
        ((TextView) view.findViewById(R.id.contact_name)).setText(TextUtils.isEmpty(name) ? email : name);
        ((TextView) view.findViewById(R.id.contact_email)).setText(email);
        view.findViewById(R.id.contact_email).setVisibility(TextUtils.isEmpty(name) ? View.GONE : View.VISIBLE);
    }

    private static String name(Cursor cursor) {
        String first = cursor.getString(cursor.getColumnIndex("FirstName"));
        String last = cursor.getString(cursor.getColumnIndex("LastName"));
        // Null parts become empty before trimming. First name "Ana" with a null last name gives
        // "Ana"; two nulls give "", which counts as no name.
        return ((first == null ? "" : first) + " " + (last == null ? "" : last)).trim();
    }

    /**
     * The id of the contact at the position, or null.
     */
    public String getContactIdAt(int position) {
        Cursor cursor = getCursor();
        // moveToPosition is false for a position out of range, which gives null.
        if (cursor == null || !cursor.moveToPosition(position)) {
            return null;
        }
        return cursor.getString(cursor.getColumnIndex("Id"));
    }

    /**
     * The position of the contact, or 0 when it is not in the list.
     */
    public int getPositionOf(String contactId) {
        Cursor cursor = getCursor();
        // A linear scan from the first row. A miss also returns 0, so callers cannot tell it apart
        // from a match in the first row.
        if (cursor != null && cursor.moveToFirst()) {
            int idColumn = cursor.getColumnIndex("Id");
            do {
                // TextUtils.equals accepts null on either side, so a null id matches a row whose
                // Id is null.
                if (TextUtils.equals(contactId, cursor.getString(idColumn))) {
                    return cursor.getPosition();
                }
            } while (cursor.moveToNext());
        }
        return 0;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        TextView header = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(R.layout.li_section_header, parent, false));
        // Casts the header id back to a char; an id of 77 shows "M".
        header.setText(String.valueOf((char) getHeaderId(position)));
        return header;
    }

    /**
     * The upper-case first letter of the contact's e-mail address.
     */
    @Override
    public long getHeaderId(int position) {
        Cursor cursor = getCursor();
        if (cursor == null || !cursor.moveToPosition(position)) {
            // A missing row gets a space as its header.
            return ' ';
        }
        String email = cursor.getString(cursor.getColumnIndex("EmailAddress"));
        // Upper-casing puts "m…" and "M…" addresses under the same header.
        return TextUtils.isEmpty(email) ? ' ' : Character.toUpperCase(email.charAt(0));
    }
}
