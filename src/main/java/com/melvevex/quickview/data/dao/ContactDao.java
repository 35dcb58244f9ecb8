/*
 * Keeps contacts in three tables that must agree: a main row with the JSON and the sort and
 * display columns, a full-text search row, and one membership row per contact list. write
 * refreshes all three for a contact and is called only inside a transaction opened by saveContact
 * or saveContacts, so an exception partway through leaves none of that contact's rows changed.
 * observeContacts reads the active contacts back as a cursor on the io scheduler.
 */
package com.melvevex.quickview.data.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melvevex.appconnect.v2.contacts.Contact;
import com.melvevex.appconnect.v2.contacts.ContactListMetaData;
import com.melvevex.appconnect.v2.contacts.ContactStatus;
import com.melvevex.appconnect.v2.contacts.EmailAddress;
import com.melvevex.quickview.contacts.model.ContactsSortOrder;
import com.melvevex.quickview.data.QuickViewDatabaseHelper;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * The account's contacts: the whole contact as JSON, the columns the list sorts and shows, a
 * full-text copy for searching, and the lists each contact is on.
 */
@Singleton
public class ContactDao extends AbstractDao {

    private static final String TABLE = "Contacts";
    private static final String FTS_TABLE = "ContactsFts";
    private static final String LIST_TABLE = "ContactToList";

    @Inject
    public ContactDao(QuickViewDatabaseHelper dbHelper) {
        super(dbHelper);
    }

    public Contact getContact(String id) {
        return (Contact) findById(TABLE, id, Contact.class);
    }

    public boolean contactExists(String id) {
        return exists(TABLE, id);
    }

    public void saveContact(Contact contact) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            write(db, contact);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void saveContacts(List<Contact> contacts) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        // All contacts share one transaction: an exception on any of them rolls back the whole
        // batch, and the batch commits once rather than once per contact.
        try {
            for (Contact contact : contacts) {
                write(db, contact);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private void write(SQLiteDatabase db, Contact contact) {
        String email = firstEmail(contact);
        ContentValues values = new ContentValues();
        values.put("Id", contact.getId());
        values.put("EmailAddress", email);
        values.put("LastName", nonNull(contact.getLastName()));
        values.put("FirstName", nonNull(contact.getFirstName()));
        values.put("MiddleName", contact.getMiddleName());
        // A missing status is stored as ACTIVE, so such contacts show up in observeContacts.
        values.put("Status", contact.getStatus() == null ? ContactStatus.ACTIVE.name() : contact.getStatus().name());
        values.put("CompanyName", contact.getCompanyName());
        values.put(JSON_COLUMN, toJson(contact));
        // Replaces any stored row that conflicts with this one instead of failing, so saving a
        // contact that is already stored overwrites it.
        db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);

        // The search row is deleted and inserted again rather than replaced, so repeated saves
        // leave one row per Id. DateAdded is reset to the current time on each save, and the names
        // here keep their nulls where the main table stores empty strings.
        db.delete(FTS_TABLE, "Id = ?", new String[]{contact.getId()});
        ContentValues fts = new ContentValues();
        fts.put("Id", contact.getId());
        fts.put("EmailAddress", email);
        fts.put("LastName", contact.getLastName());
        fts.put("FirstName", contact.getFirstName());
        fts.put("CompanyName", contact.getCompanyName());
        fts.put("DateAdded", System.currentTimeMillis());
        db.insert(FTS_TABLE, null, fts);

        // Memberships are rebuilt from scratch, so lists the contact has left are removed; a null
        // list array leaves the contact on no list.
        db.delete(LIST_TABLE, "ContactId = ?", new String[]{contact.getId()});
        if (contact.getLists() != null) {
            for (ContactListMetaData list : contact.getLists()) {
                ContentValues membership = new ContentValues();
                membership.put("ContactId", contact.getId());
                membership.put("ContactListId", list.getId());
                // A membership that conflicts, such as a list repeated in the contact, is skipped
                // rather than failing the transaction.
                db.insertWithOnConflict(LIST_TABLE, null, membership, SQLiteDatabase.CONFLICT_IGNORE);
            }
        }
    }

    /**
     * The active contacts ordered by the given column, with "_id" for list adapters.
     */
    public Observable<Cursor> observeContacts(final ContactsSortOrder sortOrder) {
        return Observable.create(new Observable.OnSubscribe<Cursor>() {
            @Override
            public void call(Subscriber<? super Cursor> subscriber) {
                // The sort enum's name is inserted as the column to order by, so each
                // ContactsSortOrder constant must match a column name, and NOCASE makes the order
                // ignore case. Here rowid serves as _id, unlike the Id alias used for campaigns.
                // The emitted cursor passes to the subscriber, which has to close it.
                Cursor cursor = dbHelper.getReadableDatabase().rawQuery(
                        "SELECT rowid AS _id, Id, EmailAddress, FirstName, MiddleName, LastName, Status, CompanyName FROM "
                                + TABLE + " WHERE Status = ? ORDER BY " + sortOrder.name() + " COLLATE NOCASE",
                        new String[]{ContactStatus.ACTIVE.name()});
                subscriber.onNext(cursor);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io());
    }

    private static String firstEmail(Contact contact) {
        EmailAddress[] emails = contact.getEmailAddresses();
        // Only the first address is stored; a missing array, an empty array or a null first
        // address gives an empty string.
        return emails == null || emails.length == 0 || emails[0].getEmailAddress() == null ? "" : emails[0].getEmailAddress();
    }

    private static String nonNull(String value) {
        return value == null ? "" : value;
    }
}
