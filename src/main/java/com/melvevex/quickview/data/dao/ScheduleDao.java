/*
 * Keeps each campaign's schedules in the Schedules table, where a row is identified by CampaignId
 * together with the schedule Id, and the date is stored as epoch milliseconds. Reads select only
 * Id and ScheduleDate and filter by the campaign id the caller passes. The asynchronous methods
 * subscribe on the Rx io scheduler, so their database work runs off the calling thread.
 */
package com.melvevex.quickview.data.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melvevex.appconnect.v2.campaigns.schedule.Schedule;
import com.melvevex.quickview.data.QuickViewDatabaseHelper;
import com.melvevex.util.Ln;
import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

@Singleton
public class ScheduleDao extends AbstractDao
{
    public static final String idColumn = "Id";
    public static final String scheduleDateColumn = "ScheduleDate";
    public static final String campaignIdColumn = "CampaignId";

    private static final String tableName = "Schedules";

    /**
     * CampaignId is not selected, so Schedule objects read back carry no campaign id.
     */
    public static final String[] columns = {
            idColumn,
            scheduleDateColumn
    };

    @Inject
    public ScheduleDao(QuickViewDatabaseHelper dbHelper) {
        super(dbHelper);
    }

    public void deleteSchedulesForCampaign(String campaignId)
    {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.delete(tableName, "CampaignId=?", new String[]{campaignId});
    }

    /**
     * Emits true after the delete, whatever number of rows was removed, including none.
     */
    public Observable<Boolean> deleteSchedulesAsync(final String campaignId)
    {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                deleteSchedulesForCampaign(campaignId);
                subscriber.onNext(true);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Passes this table's name to the inherited clearTable.
     */
    public void clearSchedules()
    {
        clearTable(tableName);
    }

    /**
     * Returns an empty array when there are no rows.
     */
    public Schedule[] getSchedulesForCampaign(String campaignId)
    {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor c = db.query(
                tableName,
                columns,
                "CampaignId=?",
                new String[]{campaignId},
                null,
                null,
                null);

        Schedule[] schedules;

        // When moveToFirst returns false there are no rows, and the empty-array branch runs.
        // Column indexes are looked up once, before the loop.
        if (c != null && c.moveToFirst())
        {
            int idColumnIndex = c.getColumnIndex(idColumn);
            int scheduleDateIndex = c.getColumnIndex(scheduleDateColumn);

            List<Schedule> scheduleList = new ArrayList<Schedule>(1);

            do
            {
                Schedule schedule = new Schedule();
                schedule.setId(c.getString(idColumnIndex));
                // ScheduleDate is read as epoch milliseconds and wrapped in a Date.
                schedule.setScheduledDate(new Date(c.getLong(scheduleDateIndex)));
                scheduleList.add(schedule);
            }
            while (c.moveToNext());

            schedules = scheduleList.toArray(new Schedule[scheduleList.size()]);
        }
        else
        {
            schedules = new Schedule[0];
        }

        if (c != null)
        {
            c.close();
        }
        return schedules;
    }

    /**
     * Emits each schedule and stops once the subscriber unsubscribes. The cursor is closed on
     * every path.
     */
    public Observable<Schedule> observeSchedulesForCampaign(final String campaignId)
    {
        return Observable.create(new Observable.OnSubscribe<Schedule>() {
            @Override
            public void call(Subscriber<? super Schedule> subscriber) {
                SQLiteDatabase db = dbHelper.getReadableDatabase();
                Cursor c = db.query(
                        tableName,
                        columns,
                        "CampaignId=?",
                        new String[]{campaignId},
                        null,
                        null,
                        null);

                try {
                    if (c != null && c.moveToFirst()) {
                        int idColumnIndex = c.getColumnIndex(idColumn);
                        int scheduleDateIndex = c.getColumnIndex(scheduleDateColumn);

                        // The do-while emits the first row before any unsubscribe check. Each
                        // later row is emitted only while the subscriber is still subscribed.
                        do {
                            Schedule schedule = new Schedule();
                            schedule.setId(c.getString(idColumnIndex));
                            schedule.setScheduledDate(new Date(c.getLong(scheduleDateIndex)));
                            subscriber.onNext(schedule);
                        }
                        while (c.moveToNext() && !subscriber.isUnsubscribed());
                    }
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }
                // Runs after the cursor is closed, including when an unsubscribe stopped the loop
                // early.
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Deletes and reinserts the campaign's schedules in one transaction. Any exception is logged
     * to Ln and Crashlytics and is not rethrown. Because setTransactionSuccessful is then never
     * reached, endTransaction rolls back both the delete and the inserts and leaves the old rows
     * in place.
     */
    public void replaceSchedules(String campaignId, Schedule[] schedules)
    {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        try
        {
            db.beginTransaction();

            db.delete(tableName, "CampaignId=?", new String[]{campaignId});

            ContentValues values = new ContentValues(3);

            // One ContentValues is reused for every schedule, and all three keys are overwritten
            // on each pass, so no value carries over from the previous schedule.
            for (Schedule schedule : schedules)
            {
                values.put(campaignIdColumn, campaignId);
                values.put(idColumn, schedule.getId());
                values.put(scheduleDateColumn, schedule.getScheduledDate().getTime());

                // insert returns -1 on failure instead of throwing, so a failed row does not cause
                // a rollback.
                db.insert(tableName, null, values);
            }

            db.setTransactionSuccessful();
        }
        catch (Exception e)
        {
            Ln.e(e);
            Crashlytics.logException(e);
        }
        finally
        {
            db.endTransaction();
        }
    }

    public Observable<Boolean> saveScheduleAsync(final String campaignId, final Schedule schedule)
    {
        // The writable database is fetched when this method is called, before anyone subscribes.
        final SQLiteDatabase db = this.dbHelper.getWritableDatabase();

        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                // At first values holds only ScheduleDate, so the update changes the date and
                // leaves CampaignId and Id as they are.
                ContentValues values = new ContentValues(3);

                values.put(scheduleDateColumn, schedule.getScheduledDate().getTime());

                int rowsUpdated = db.update(
                        tableName,
                        values,
                        "CampaignId=? AND Id=?",
                        new String[]{campaignId, schedule.getId()});

                if (rowsUpdated == 0) {
                    // No existing row was updated, so insert.
                    values.put(campaignIdColumn, campaignId);
                    values.put(idColumn, schedule.getId());
                    db.insert(tableName, null, values);
                }
                // Emits true both when a row was updated and when one was inserted.
                subscriber.onNext(true);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io());
    }
}
