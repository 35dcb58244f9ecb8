/*
 * Saves contact lists into one table, one column per field, and reads them back as new ContactList
 * objects, ordered by name without regard to case. Both public readers go through query, which
 * maps the columns by their position in COLUMNS, so that array and the indexes in query must
 * change together. Saving replaces stored lists in a single transaction.
 */
package com.melvevex.quickview.data.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.melvevex.appconnect.v2.contactlist.ContactList;
import com.melvevex.quickview.data.QuickViewDatabaseHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The account's contact lists, one column per field.
 */
@Singleton
public class ContactListsDao extends AbstractDao {

    private static final String TABLE = "ContactLists";
    private static final String[] COLUMNS = {"Id", "Name", "Status", "CreatedDate", "ModifiedDate", "ContactCount"};

    @Inject
    public ContactListsDao(QuickViewDatabaseHelper dbHelper) {
        super(dbHelper);
    }

    /**
     * All stored lists, by name.
     */
    public ContactList[] getContactLists() {
        return query(null, null, null);
    }

    /**
     * The stored lists among the given ids, by name; at most limit of them when limit is above 0.
     */
    public ContactList[] getContactLists(String[] ids, int limit) {
        // A null or empty id array returns an empty array without querying.
        if (ids == null || ids.length == 0) {
            return new ContactList[0];
        }
        // One placeholder per id keeps the ids bound as arguments, so three ids give "Id IN
        // (?,?,?)"; a limit of 0 or below means no LIMIT.
        String[] marks = new String[ids.length];
        Arrays.fill(marks, "?");
        return query("Id IN (" + TextUtils.join(",", marks) + ")", ids, limit > 0 ? String.valueOf(limit) : null);
    }

    public void saveContactLists(ContactList[] lists) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (ContactList list : lists) {
                ContentValues values = new ContentValues();
                values.put("Id", list.getId());
                values.put("Name", list.getName() == null ? "" : list.getName());
                // A missing name or status is stored as an empty string or ACTIVE; each list
                // replaces any conflicting stored row, and all the lists commit together or not at
                // all.
                values.put("Status", list.getStatus() == null ? "ACTIVE" : list.getStatus());
                values.put("CreatedDate", millis(list.getCreatedDate()));
                values.put("ModifiedDate", millis(list.getModifiedDate()));
                values.put("ContactCount", list.getContactCount());
                db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private ContactList[] query(String selection, String[] args, String limit) {
        Cursor cursor = dbHelper.getReadableDatabase().query(TABLE, COLUMNS, selection, args, null, null,
                "Name COLLATE NOCASE", limit);
        List<ContactList> lists = new ArrayList<ContactList>();
        try {
            while (cursor.moveToNext()) {
                ContactList list = new ContactList();
                list.setId(cursor.getString(0));
                list.setName(cursor.getString(1));
                list.setStatus(cursor.getString(2));
                // Dates are read back from millis; a date that was null when saved was stored as 0
                // and comes back as the epoch, not as null.
                list.setCreatedDate(new Date(cursor.getLong(3)));
                list.setModifiedDate(new Date(cursor.getLong(4)));
                list.setContactCount(cursor.getInt(5));
                lists.add(list);
            }
        } finally {
            cursor.close();
        }
        return lists.toArray(new ContactList[lists.size()]);
    }

    private static long millis(Date date) {
        return date == null ? 0 : date.getTime();
    }
}
