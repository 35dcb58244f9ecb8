/*
 * Writes, counts, deletes and reads campaign activity rows in SQLite. Opens, bounces, forwards and
 * unsubscribes share one row layout, written by the static write helper. Clicks have their own
 * columns and go through saveClick. Single saves write at once. Batch inserts return Observables
 * that do nothing until subscribed, and then write the whole list inside one transaction. Reads
 * return Observables that run a raw query on the io scheduler and hand the open cursor to the
 * subscriber, who must close it. Campaign ids and links are bound as arguments, while table and
 * sort names are put into the SQL text.
 */
package com.melvevex.quickview.data.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.melvevex.appconnect.v2.campaigns.tracking.BounceEmailActivity;
import com.melvevex.appconnect.v2.campaigns.tracking.ClickEmailActivity;
import com.melvevex.appconnect.v2.campaigns.tracking.ForwardEmailActivity;
import com.melvevex.appconnect.v2.campaigns.tracking.OpenEmailActivity;
import com.melvevex.appconnect.v2.campaigns.tracking.OptOutEmailActivity;
import com.melvevex.quickview.data.ActivitiesTableColumn;
import com.melvevex.quickview.data.ClicksTableColumn;
import com.melvevex.quickview.data.QuickViewDatabaseHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * The recipients' activity on the account's campaigns: opens, bounces, forwards and unsubscribes
 * (one table each, the date under DateOpened) and clicks. Cursors join the contacts for their
 * names and carry "_id".
 */
@Singleton
public class EmailActivitiesDao extends AbstractDao {

    /**
     * Table names. The four public ones share the columns CampaignId, ContactId, EmailAddress and
     * DateOpened, and callers can pass them to saveActivity and countActivities.
     */
    public static final String OPENS = "Opens";
    public static final String BOUNCES = "Bounces";
    public static final String FORWARDS = "Forwards";
    public static final String UNSUBSCRIBES = "Unsubscribes";
    /**
     * The clicks table has LinkId and DateClicked instead of DateOpened, so it is kept out of
     * EVENT_TABLES and has its own writer and query.
     */
    private static final String CLICKS = "Clicks";
    /**
     * Serves as the list saveActivity accepts and as the set that deleteActivitiesForCampaign
     * clears. A new table with the shared layout must be added here to get both.
     */
    private static final List<String> EVENT_TABLES = Arrays.asList(OPENS, BOUNCES, FORWARDS, UNSUBSCRIBES);

    @Inject
    public EmailActivitiesDao(QuickViewDatabaseHelper dbHelper) {
        super(dbHelper);
    }

    /**
     * Stores one activity in the table of its kind.
     *
     * @throws IllegalArgumentException for an unknown table or a missing contact or date
     */
    public void saveActivity(String table, String contactId, String email, String campaignId, Date date) {
        // Checked before anything is written, so a table name other than the four constants never
        // reaches the insert.
        if (!EVENT_TABLES.contains(table)) {
            throw new IllegalArgumentException("No activity table " + table);
        }
        write(dbHelper.getWritableDatabase(), table, contactId, email, campaignId, date);
    }

    public void saveClick(String contactId, String email, String linkUrl, String campaignId, Date clickDate) {
        // Link and e-mail may be null and are stored as empty strings below; the other three
        // values are required.
        if (contactId == null || campaignId == null || clickDate == null) {
            throw new IllegalArgumentException("A click needs its contact, campaign and date");
        }
        ContentValues values = new ContentValues();
        values.put("CampaignId", campaignId);
        values.put("ContactId", contactId);
        values.put("LinkId", linkUrl == null ? "" : linkUrl);
        values.put("EmailAddress", email == null ? "" : email);
        // Stored as epoch milliseconds, which the cursor readers turn back into a Date with new
        // Date(long).
        values.put("DateClicked", clickDate.getTime());
        // With CONFLICT_REPLACE, a row that breaks a uniqueness constraint of the table replaces
        // the stored row instead of making the insert fail.
        dbHelper.getWritableDatabase().insertWithOnConflict(CLICKS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Static and given the database as a parameter, so the batch writers can run it on the
     * database that holds their open transaction.
     */
    private static void write(SQLiteDatabase db, String table, String contactId, String email, String campaignId, Date date) {
        if (contactId == null || campaignId == null || date == null) {
            throw new IllegalArgumentException("An activity needs its contact, campaign and date");
        }
        ContentValues values = new ContentValues();
        values.put("CampaignId", campaignId);
        values.put("ContactId", contactId);
        values.put("EmailAddress", email == null ? "" : email);
        // Every kind, including bounces, forwards and opt-outs, keeps its date under DateOpened,
        // the column the events query reads and sorts on.
        values.put("DateOpened", date.getTime());
        db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * The activityType argument is used as the table name. The count is of rows for the campaign,
     * so a contact that opened three times counts three. The long returned by queryNumEntries is
     * narrowed to int.
     */
    public int countActivities(String campaignId, String activityType) {
        return (int) DatabaseUtils.queryNumEntries(dbHelper.getReadableDatabase(), activityType, "CampaignId = ?",
                new String[]{campaignId});
    }

    /**
     * The contacts that opened the campaign.
     */
    public List<String> getActivityIds(String campaignId) {
        // DISTINCT collapses repeated opens by one contact into a single id. A campaign with no
        // opens gives an empty list.
        Cursor cursor = dbHelper.getReadableDatabase().rawQuery("SELECT DISTINCT ContactId FROM " + OPENS + " WHERE CampaignId = ?",
                new String[]{campaignId});
        List<String> ids = new ArrayList<String>();
        // The finally closes the cursor even if reading a row throws.
        try {
            while (cursor.moveToNext()) {
                ids.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return ids;
    }

    public void deleteActivitiesForCampaign(String campaignId) {
        // Clears the four event tables and then clicks. Each is its own delete with no shared
        // transaction, so a failure part-way leaves the earlier tables already emptied for the
        // campaign.
        for (String table : EVENT_TABLES) {
            deleteFor(table, campaignId);
        }
        deleteFor(CLICKS, campaignId);
    }

    public void deleteOpenActivities(String campaignId) {
        deleteFor(OPENS, campaignId);
    }

    public void deleteClickActivities(String campaignId) {
        deleteFor(CLICKS, campaignId);
    }

    public void deleteBounceActivities(String campaignId) {
        deleteFor(BOUNCES, campaignId);
    }

    public void deleteForwardActivities(String campaignId) {
        deleteFor(FORWARDS, campaignId);
    }

    public void deleteOptOutActivities(String campaignId) {
        deleteFor(UNSUBSCRIBES, campaignId);
    }

    private void deleteFor(String table, String campaignId) {
        dbHelper.getWritableDatabase().delete(table, "CampaignId = ?", new String[]{campaignId});
    }

    public Observable<Boolean> insertOpenActivities(final List<OpenEmailActivity> activities) {
        // Nothing is written until the returned Observable is subscribed, and each subscription
        // writes the whole list again.
        return insert(new Writer() {
            @Override
            public void write(SQLiteDatabase db) {
                for (OpenEmailActivity a : activities) {
                    EmailActivitiesDao.write(db, OPENS, a.getContactId(), a.getEmailAddress(), a.getCampaignId(), a.getOpenDate());
                }
            }
        });
    }

    public Observable<Boolean> insertBounceActivities(final List<BounceEmailActivity> activities) {
        return insert(new Writer() {
            @Override
            public void write(SQLiteDatabase db) {
                for (BounceEmailActivity a : activities) {
                    EmailActivitiesDao.write(db, BOUNCES, a.getContactId(), a.getEmailAddress(), a.getCampaignId(), a.getBounceDate());
                }
            }
        });
    }

    public Observable<Boolean> insertForwardActivities(final List<ForwardEmailActivity> activities) {
        return insert(new Writer() {
            @Override
            public void write(SQLiteDatabase db) {
                for (ForwardEmailActivity a : activities) {
                    EmailActivitiesDao.write(db, FORWARDS, a.getContactId(), a.getEmailAddress(), a.getCampaignId(), a.getForwardDate());
                }
            }
        });
    }

    public Observable<Boolean> insertOptOutActivities(final List<OptOutEmailActivity> activities) {
        return insert(new Writer() {
            @Override
            public void write(SQLiteDatabase db) {
                for (OptOutEmailActivity a : activities) {
                    EmailActivitiesDao.write(db, UNSUBSCRIBES, a.getContactId(), a.getEmailAddress(), a.getCampaignId(), a.getOptOutDate());
                }
            }
        });
    }

    public Observable<Boolean> insertClickActivities(final List<ClickEmailActivity> activities) {
        return insert(new Writer() {
            @Override
            public void write(SQLiteDatabase db) {
                for (ClickEmailActivity a : activities) {
                    // Reuses saveClick, so clicks get the same null checks and empty-string
                    // defaults as single saves.
                    saveClick(a.getContactId(), a.getEmailAddress(), a.getLinkUrl(), a.getCampaignId(), a.getClickDate());
                }
            }
        });
    }

    /**
     * Callback that performs the inserts for one batch on the database passed to it.
     */
    private interface Writer {
        void write(SQLiteDatabase db);
    }

    /**
     * For each subscription, runs the writer inside one transaction, then emits true and
     * completes.
     */
    private Observable<Boolean> insert(final Writer writer) {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                db.beginTransaction();
                try {
                    writer.write(db);
                    // Reached only if every row was written. endTransaction in the finally then
                    // commits; otherwise it rolls back, so an IllegalArgumentException from one
                    // row undoes the whole batch.
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                // Emitted only after the transaction has ended. No scheduler is set here, so the
                // writes run on the subscribing thread unless the caller adds subscribeOn.
                subscriber.onNext(true);
                subscriber.onCompleted();
            }
        });
    }

    /** Opens of the campaign. */
    public Observable<Cursor> getActivitiesCursor(String campaignId, ActivitiesTableColumn sort) {
        return events(OPENS, campaignId, sort);
    }

    /** Bounces of the campaign. */
    public Observable<Cursor> getTrackingActivitiesCursor(String campaignId, ActivitiesTableColumn sort) {
        return events(BOUNCES, campaignId, sort);
    }

    public Observable<Cursor> getForwardActivitiesCursor(String campaignId, ActivitiesTableColumn sort) {
        return events(FORWARDS, campaignId, sort);
    }

    /** Unsubscribes of the campaign. */
    public Observable<Cursor> getOptOutActivitiesCursor(String campaignId, ActivitiesTableColumn sort) {
        return events(UNSUBSCRIBES, campaignId, sort);
    }

    /**
     * One row per contact that clicked, with its number of clicks (ClickCount), its last click and
     * the link of that click.
     */
    public Observable<Cursor> getClicksCursor(String campaignId, ClicksTableColumn sort) {
        return clicks("a.CampaignId = ?", new String[]{campaignId}, sort);
    }

    /**
     * Like {@link #getClicksCursor}, counting only the clicks on the given link.
     */
    public Observable<Cursor> getFilteredClicksCursor(String campaignId, String url, ClicksTableColumn sort) {
        return clicks("a.CampaignId = ? AND a.LinkId = ?", new String[]{campaignId, url}, sort);
    }

    /**
     * sort.name() is used as the ORDER BY column, so each ActivitiesTableColumn constant must
     * match one of the aliases selected here. COLLATE NOCASE makes text sorts ignore case. The
     * LEFT JOIN keeps activities whose contact is not in Contacts; their names come back null.
     */
    private Observable<Cursor> events(String table, String campaignId, ActivitiesTableColumn sort) {
        // rowid is exposed as _id, the column ContactListAdapter reads for item ids.
        String sql = "SELECT a.rowid AS _id, a.CampaignId AS CampaignId, a.ContactId AS ContactId,"
                + " a.EmailAddress AS EmailAddress, c.FirstName AS FirstName, c.LastName AS LastName,"
                + " a.DateOpened AS DateOpened FROM " + table + " a LEFT JOIN Contacts c ON c.Id = a.ContactId"
                + " WHERE a.CampaignId = ? ORDER BY " + sort.name() + " COLLATE NOCASE " + sort.getSortDirection();
        return query(sql, new String[]{campaignId});
    }

    private Observable<Cursor> clicks(String where, String[] args, ClicksTableColumn sort) {
        // GROUP BY ContactId gives one row per contact: COUNT(*) becomes ClickCount and MAX picks
        // the latest click. The where clause applies before grouping, so with a link filter both
        // the count and the latest date cover only clicks on that link. A contact with 3 clicks, 1
        // of them on the link, shows ClickCount 1.
        String sql = "SELECT a.rowid AS _id, a.CampaignId AS CampaignId, a.ContactId AS ContactId,"
                + " a.EmailAddress AS EmailAddress, c.FirstName AS FirstName, c.LastName AS LastName,"
                + " a.LinkId AS Link, MAX(a.DateClicked) AS DateClicked, COUNT(*) AS ClickCount"
                + " FROM " + CLICKS + " a LEFT JOIN Contacts c ON c.Id = a.ContactId WHERE " + where
                + " GROUP BY a.ContactId ORDER BY " + sort.name() + " COLLATE NOCASE " + sort.getSortOrder();
        return query(sql, args);
    }

    /**
     * Each subscription runs the query anew on the io scheduler and hands over an open cursor;
     * closing it is up to the subscriber.
     */
    private Observable<Cursor> query(final String sql, final String[] args) {
        return Observable.create(new Observable.OnSubscribe<Cursor>() {
            @Override
            public void call(Subscriber<? super Cursor> subscriber) {
                subscriber.onNext(dbHelper.getReadableDatabase().rawQuery(sql, args));
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io());
    }
}
