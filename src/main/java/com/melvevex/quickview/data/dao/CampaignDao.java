/*
 * Stores campaigns in one SQLite table that holds each campaign as JSON next to flat columns for
 * status, dates, tracking counts, sent-to list ids and preview. Readers return raw cursors ordered
 * per status group, single campaigns decoded from the JSON, or counts. saveCampaign writes the
 * whole row, both directly and through the Observable wrappers, while the preview columns are
 * written on their own by saveCampaignPreview. The scheduled queries and counts include RUNNING
 * campaigns in the scheduled group.
 */
package com.melvevex.quickview.data.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.melvevex.appconnect.v2.campaigns.Campaign;
import com.melvevex.appconnect.v2.campaigns.CampaignPreview;
import com.melvevex.appconnect.v2.campaigns.CampaignStatus;
import com.melvevex.appconnect.v2.campaigns.SentToContactList;
import com.melvevex.appconnect.v2.campaigns.tracking.TrackingSummary;
import com.melvevex.quickview.data.QuickViewDatabaseHelper;

import java.util.Date;

import javax.inject.Inject;
import javax.inject.Singleton;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * The campaigns of the account: the whole campaign as JSON plus the columns the lists sort and show
 * (status, dates, tracking counts, list ids, preview). Campaign cursors carry "_id" beside "Id".
 */
@Singleton
public class CampaignDao extends AbstractDao {

    private static final String TABLE = "Campaigns";
    /**
     * Id is aliased to _id because Android cursor adapters need a column of that name; the * still
     * returns Id itself as well.
     */
    private static final String SELECT = "SELECT Id AS _id, * FROM " + TABLE;

    @Inject
    public CampaignDao(QuickViewDatabaseHelper dbHelper) {
        super(dbHelper);
    }

    /**
     * orderBy is appended as SQL text, so it must be a valid ORDER BY clause; only the status is
     * bound as a parameter.
     */
    public Cursor getCampaignsCursor(CampaignStatus status, String orderBy) {
        return dbHelper.getReadableDatabase().rawQuery(SELECT + " WHERE Status = ? ORDER BY " + orderBy,
                new String[]{status.name()});
    }

    public Cursor getCampaignsCursorForStatuses(CampaignStatus status, CampaignStatus otherStatus, String orderBy) {
        return dbHelper.getReadableDatabase().rawQuery(SELECT + " WHERE Status IN (?, ?) ORDER BY " + orderBy,
                new String[]{status.name(), otherStatus.name()});
    }

    /**
     * Returns only _id and the one named column for every campaign, whatever its status; the
     * column name is inserted as SQL text.
     */
    public Cursor getAllCampaignsCursor(String column) {
        return dbHelper.getReadableDatabase().rawQuery("SELECT Id AS _id, " + column + " FROM " + TABLE, null);
    }

    public Cursor queryDraftCampaigns() {
        return getCampaignsCursor(CampaignStatus.DRAFT, "CreatedDate DESC");
    }

    public Cursor queryScheduledCampaigns() {
        // Running campaigns are listed with scheduled ones, soonest next run first; drafts come
        // newest created first and sent campaigns most recently run first.
        return getCampaignsCursorForStatuses(CampaignStatus.SCHEDULED, CampaignStatus.RUNNING, "NextRunDate ASC");
    }

    public Cursor querySentCampaigns() {
        return getCampaignsCursor(CampaignStatus.SENT, "LastRunDate DESC");
    }

    public int getDraftCount() {
        return count(CampaignStatus.DRAFT.name(), CampaignStatus.DRAFT.name());
    }

    public int getScheduledCount() {
        return count(CampaignStatus.SCHEDULED.name(), CampaignStatus.RUNNING.name());
    }

    public int getSentCount() {
        return count(CampaignStatus.SENT.name(), CampaignStatus.SENT.name());
    }

    /**
     * Passing the same status twice lets one IN (?, ?) query serve single and paired statuses:
     * getDraftCount counts rows with Status DRAFT, getScheduledCount counts rows with SCHEDULED or
     * RUNNING. The long returned by queryNumEntries is narrowed to int.
     */
    private int count(String status, String otherStatus) {
        return (int) DatabaseUtils.queryNumEntries(dbHelper.getReadableDatabase(), TABLE, "Status IN (?, ?)",
                new String[]{status, otherStatus});
    }

    public Campaign getCampaign(String id) {
        return (Campaign) findById(TABLE, id, Campaign.class);
    }

    /**
     * The stored preview of the campaign, or null when none was stored.
     */
    public CampaignPreview getCampaignPreview(String id) {
        Cursor cursor = dbHelper.getReadableDatabase().query(TABLE, new String[]{"PreviewHtml", "PreviewText"},
                "Id = ?", new String[]{id}, null, null, null);
        try {
            // A missing row and a row whose PreviewHtml is null both give null; when PreviewHtml
            // is present, PreviewText may still be null in the result.
            if (!cursor.moveToFirst() || cursor.isNull(0)) {
                return null;
            }
            CampaignPreview preview = new CampaignPreview();
            preview.setPreviewHtml(cursor.getString(0));
            preview.setPreviewText(cursor.getString(1));
            return preview;
        } finally {
            cursor.close();
        }
    }

    /**
     * Emits the stored campaign, or nothing when it is not stored.
     */
    public Observable<Campaign> observeCampaign(final String id) {
        return Observable.create(new Observable.OnSubscribe<Campaign>() {
            @Override
            public void call(Subscriber<? super Campaign> subscriber) {
                Campaign campaign = getCampaign(id);
                if (campaign != null) {
                    subscriber.onNext(campaign);
                }
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Stores the campaign, replacing its row but keeping a stored preview.
     */
    public void saveCampaign(Campaign campaign) {
        ContentValues values = new ContentValues();
        values.put("Id", campaign.getId());
        values.put("Name", nonNull(campaign.getName()));
        values.put("Subject", nonNull(campaign.getSubject()));
        // A null name or subject becomes an empty string, a null status is stored as DRAFT, and a
        // missing tracking summary stores zero for every count.
        values.put("Status", campaign.getStatus() == null ? CampaignStatus.DRAFT.name() : campaign.getStatus().name());
        TrackingSummary tracking = campaign.getTrackingSummary();
        values.put("TrackingOpens", tracking == null ? 0 : tracking.getOpens());
        values.put("TrackingClicks", tracking == null ? 0 : tracking.getClicks());
        values.put("TrackingUnsubscribes", tracking == null ? 0 : tracking.getUnsubscribes());
        values.put("TrackingBounces", tracking == null ? 0 : tracking.getBounces());
        values.put("TrackingSends", tracking == null ? 0 : tracking.getSends());
        values.put("TrackingForwards", tracking == null ? 0 : tracking.getForwards());
        values.put("TrackingSpam", tracking == null ? 0 : tracking.getSpam());
        values.put(JSON_COLUMN, toJson(campaign));
        // Dates are stored as epoch millis, or SQL NULL when absent, which is what the ORDER BY
        // clauses of the queries above sort on.
        values.put("CreatedDate", millis(campaign.getCreatedDate()));
        values.put("LastRunDate", millis(campaign.getLastRunDate()));
        values.put("NextRunDate", millis(campaign.getNextRunDate()));
        Date modified = campaign.getModifiedDate();
        // Without a modified date the current time is stored, so such a campaign looks as if it
        // was just modified.
        values.put("LastModifiedDate", modified == null ? System.currentTimeMillis() : modified.getTime());
        values.put("SentToListIds", listIds(campaign.getSentToLists()));
        values.put("TemplateType", campaign.getTemplateType());

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // The update comes first and the insert runs only when no row has that Id. An update
        // touches only the columns in values, so PreviewHtml and PreviewText stay as stored; a
        // replace would drop them.
        if (db.update(TABLE, values, "Id = ?", new String[]{campaign.getId()}) == 0) {
            db.insert(TABLE, null, values);
        }
    }

    public Observable<Boolean> updateCampaign(Campaign campaign) {
        return save(campaign);
    }

    public Observable<Boolean> insertCampaign(Campaign campaign) {
        return save(campaign);
    }

    private Observable<Boolean> save(final Campaign campaign) {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                // No scheduler is set, so the write runs on the subscribing thread, once per
                // subscription, and true is emitted after it.
                saveCampaign(campaign);
                subscriber.onNext(true);
                subscriber.onCompleted();
            }
        });
    }

    /**
     * Writes the preview at once; the Observable only reports that it was written.
     */
    public Observable<Boolean> saveCampaignPreview(String id, CampaignPreview preview) {
        // Runs when called, not when subscribed; emits false when no row has that id, since the
        // preview is only set on an existing row.
        ContentValues values = new ContentValues();
        values.put("PreviewHtml", preview.getPreviewHtml());
        values.put("PreviewText", preview.getPreviewText());
        int rows = dbHelper.getWritableDatabase().update(TABLE, values, "Id = ?", new String[]{id});
        return Observable.just(rows > 0);
    }

    public void deleteCampaign(String id) {
        deleteById(TABLE, id);
    }

    /**
     * Emits the number of rows deleted.
     */
    public Observable<Integer> removeCampaign(final String id) {
        return Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                // Emits the number of deleted rows, 0 when no row has that id; like save, it runs
                // on the subscribing thread.
                subscriber.onNext(dbHelper.getWritableDatabase().delete(TABLE, "Id = ?", new String[]{id}));
                subscriber.onCompleted();
            }
        });
    }

    private static String nonNull(String value) {
        return value == null ? "" : value;
    }

    private static Long millis(Date date) {
        return date == null ? null : date.getTime();
    }

    /**
     * Joins the list ids with commas: lists with ids 11 and 12 give "11,12", an empty array gives
     * an empty string, and null stays null.
     */
    private static String listIds(SentToContactList[] lists) {
        if (lists == null) {
            return null;
        }
        String[] ids = new String[lists.length];
        for (int i = 0; i < lists.length; i++) {
            ids[i] = lists[i].getId();
        }
        return TextUtils.join(",", ids);
    }
}
