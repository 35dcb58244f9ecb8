/*
 * Coordinates campaign data between the app's screens, a local database reached through five DAOs,
 * and the remote campaign API. Read calls such as cursors, counts and single lookups go straight
 * to the DAOs, except that a missing contact is fetched from the API and then stored. Sync and
 * write calls return lazy RxJava observables that run on background schedulers: each one calls the
 * API, writes the result through a DAO, and then may refresh the campaign or announce the change.
 * Changes are announced through two shared PublishSubjects and an injected bus. Nothing runs until
 * a caller subscribes to the returned observable.
 */
package com.melvevex.quickview.data;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.melvevex.appconnect.Result;
import com.melvevex.appconnect.v2.AppConnectApi;
import com.melvevex.appconnect.v2.campaigns.Campaign;
import com.melvevex.appconnect.v2.campaigns.CampaignPreview;
import com.melvevex.appconnect.v2.campaigns.CampaignStatus;
import com.melvevex.appconnect.v2.campaigns.SentToContactList;
import com.melvevex.appconnect.v2.campaigns.TestSend;
import com.melvevex.appconnect.v2.campaigns.schedule.Schedule;
import com.melvevex.appconnect.v2.campaigns.tracking.BounceEmailActivity;
import com.melvevex.appconnect.v2.campaigns.tracking.ClickEmailActivity;
import com.melvevex.appconnect.v2.campaigns.tracking.ForwardEmailActivity;
import com.melvevex.appconnect.v2.campaigns.tracking.OpenEmailActivity;
import com.melvevex.appconnect.v2.campaigns.tracking.OptOutEmailActivity;
import com.melvevex.appconnect.v2.campaigns.tracking.TrackingSummary;
import com.melvevex.appconnect.v2.contactlist.ContactList;
import com.melvevex.appconnect.v2.contacts.Contact;
import com.melvevex.appconnect.v2.library.File;
import com.melvevex.appconnect.v2.library.FileSource;
import com.melvevex.appconnect.v2.library.FileStatus;
import com.melvevex.appconnect.v2.library.FileType;
import com.melvevex.appconnect.v2.library.UploadFileStatus;
import com.melvevex.exception.MelveVexApiException;
import com.melvevex.quickview.R;
import com.melvevex.quickview.data.dao.CampaignDao;
import com.melvevex.quickview.data.dao.ContactDao;
import com.melvevex.quickview.data.dao.ContactListsDao;
import com.melvevex.quickview.data.dao.EmailActivitiesDao;
import com.melvevex.quickview.data.dao.ScheduleDao;
import com.melvevex.util.AndroidBus;
import com.melvevex.util.Ln;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.commons.io.IOUtils;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Action2;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.functions.Func7;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

/**
 * A single shared instance. The DAOs come in through the constructor, but _api and _bus are
 * injected into fields afterwards, so they are only usable once member injection has run.
 */
@Singleton
public class CampaignManager {

    /**
     * Passed to the DAO as the sort clause, as a column name followed by a direction in SQL ORDER
     * BY form, so each column name here has to exist in the campaign table.
     */
    public static final String SORT_CREATED_DESC = "CreatedDate DESC";
    public static final String SORT_NEXT_RUN_ASC = "NextRunDate ASC";
    public static final String SORT_LAST_RUN_DESC = "LastRunDate DESC";

    /**
     * Used by every sync, write and upload path. It stays null until field injection runs, which
     * is why the contact fetch task checks it before use.
     */
    @Inject
    protected AppConnectApi _api;
    /**
     * Each campaign-updated event is posted here as well as on campaignsUpdatedSubject, so bus
     * subscribers and Rx subscribers see the same events.
     */
    @Inject
    protected AndroidBus _bus;

    /**
     * All five DAOs are final and supplied by the constructor, so unlike _api they are set as soon
     * as the instance exists.
     */
    private final CampaignDao campaignDao;
    private final EmailActivitiesDao emailActivitiesDao;
    private final ScheduleDao scheduleDao;
    private final ContactDao contactDao;
    private final ContactListsDao contactListsDao;

    /**
     * Receives an event from notifyCampaignUpdated and notifyCampaignUpdatedById, usually on an io
     * thread. It is a PublishSubject, so a subscriber only gets events sent after it subscribes
     * and nothing is replayed.
     */
    private final PublishSubject<CampaignsUpdatedEvent> campaignsUpdatedSubject = PublishSubject.create();
    /**
     * Receives a campaign id each time one of the five activity sync methods finishes writing its
     * rows. Subscribers can use it to reload activity cursors for that campaign.
     */
    private final PublishSubject<String> campaignIdSubject = PublishSubject.create();

    @Inject public CampaignManager(CampaignDao campaignDao,
                                   EmailActivitiesDao emailActivitiesDao,
                                   ScheduleDao scheduleDao,
                                   ContactDao contactDao,
                                   ContactListsDao contactListsDao) {
        this.campaignDao = campaignDao;
        this.emailActivitiesDao = emailActivitiesDao;
        this.scheduleDao = scheduleDao;
        this.contactDao = contactDao;
        this.contactListsDao = contactListsDao;
    }

    /**
     * Events are delivered on the main thread because observeOn moves them there, even though they
     * are emitted on io threads. Because there is no replay, subscribe before starting the sync
     * whose result you want to hear about.
     */
    public Observable<CampaignsUpdatedEvent> observeCampaignsUpdated() {
        return campaignsUpdatedSubject.observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * A full refresh of a SENT campaign runs all five activity syncs, so one refresh emits the
     * same id five times, once per activity kind, in whatever order the syncs finish.
     */
    public Observable<String> observeCampaignIds() {
        return campaignIdSubject.observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Returns a cursor over all draft campaigns.
     * Cursor is sorted by creation date, descending.
     * @return A cursor over all campaigns with status
     *         {@link CampaignStatus#DRAFT} sorted
     *         by creation date, descending.
     */
    public Cursor getDraftCampaignsCursor() {
        return campaignDao.getCampaignsCursor(CampaignStatus.DRAFT, SORT_CREATED_DESC);
    }

    /**
     * Returns a cursor over all campaigns that are scheduled. Cursor is sorted by
     * next run date, ascending.
     * @return A cursor over all campaigns with status
     *         {@link CampaignStatus#SCHEDULED} or {@link CampaignStatus#RUNNING} sorted
     *         by run date.
     */
    public Cursor getScheduledCampaignsCursor() {
        // With no format arguments String.format returns SORT_NEXT_RUN_ASC unchanged, so the sort
        // is next run date ascending.
        String sortOrder = String.format(SORT_NEXT_RUN_ASC);
        // One cursor covers both statuses, so running campaigns appear in the same list as
        // scheduled ones, ordered together by next run date.
        return campaignDao.getCampaignsCursorForStatuses(
                CampaignStatus.SCHEDULED,
                CampaignStatus.RUNNING,
                sortOrder
        );
    }

    /**
     * Returns a cursor over all campaigns that has been sent.
     * Cursor is sorted by last run date, descending.
     * @return A cursor over all campaigns with status
     *         {@link CampaignStatus#SENT} sorted by last run date.
     */
    public Cursor getSentCampaignsCursor() {
        return campaignDao.getCampaignsCursor(CampaignStatus.SENT, SORT_LAST_RUN_DESC);
    }

    /**
     * Returns a cursor over all campaigns for the Id column.
     * @return a cursor over all campaigns.
     */
    public Cursor getCampaignIdsCursor() {
        return campaignDao.getAllCampaignsCursor("Id");
    }

    /**
     * All three counts are read from the local database only, so they reflect the last sync rather
     * than the server.
     */
    public int getDraftCount() {
        return campaignDao.getDraftCount();
    }

    public int getScheduledCount() {
        return campaignDao.getScheduledCount();
    }

    public int getSentCount() {
        return campaignDao.getSentCount();
    }

    /**
     * Requests the campaign directly from the database.
     *
     * @param campaignId The id of the campaign to fetch.
     *
     * @return The result of the fetched DB request.
     *
     */
    public Campaign getCampaign(String campaignId) {
        // Unlike getContact there is no API fallback here. What comes back for an id that is not
        // cached is whatever the DAO returns.
        return campaignDao.getCampaign(campaignId);
    }

    /**
     * Returns a CampaignPreview
     * @param campaignId The id of the campaign
     * @return A campaign preview
     */
    public CampaignPreview getCampaignPreview(String campaignId) {
        return campaignDao.getCampaignPreview(campaignId);
    }

    /**
     * Schedules come only from the local table. scheduleCampaign fills that table and
     * sendCampaign, unscheduleCampaign and deleteCampaign clear it.
     */
    public Schedule[] getSchedules(String campaignId) {
        return scheduleDao.getSchedulesForCampaign(campaignId);
    }

    /**
     * Gets a contact from the database, or requests it from the API
     * if it isn't stored.
     *
     * @param contactId The id of the contact to fetch.
     *
     * @return The fetched contact, or null if it could not be loaded.
     *
     */
    public Contact getContact(String contactId) {

        //Try to get Contact from DB
        Contact result = contactDao.getContact(contactId);

        //Try to get Contact from API
        if (result == null) {
            // A new task is created on each call because an AsyncTask instance can only be
            // executed once.
            GetContactOnRequest getContactOnRequest = new GetContactOnRequest();
            // The fetch runs on the AsyncTask background thread. It calls the API and, on success,
            // stores the contact in the database.
            getContactOnRequest.execute(contactId);

            try {
                // get() blocks the calling thread until doInBackground returns, so getContact
                // stays synchronous even when it falls back to the network.
                result = getContactOnRequest.get();
            } catch (Exception e) {
                // Interruption or a failure inside the task is only logged; result stays null and
                // null is returned.
                Ln.e("Request for a contact failed");
                Ln.e(e);
            }
        }

        // Returns null when the contact is neither cached nor returned by the API, including when
        // _api is not yet injected.
        return result;
    }

    /**
     * Ensures all open activities in database are fresh for a given campaign
     * @param campaignId The ID of the campaign to refresh
     */
    public Observable<Boolean> syncOpenEmailActivities(final String campaignId) {
        // Waits for the API stream to complete, gathers every open activity into one list, and
        // then replaces the stored open activities for this campaign. The arguments null and 500
        // are passed through to the API as given. The whole chain runs on the io scheduler, and
        // campaignIdSubject is told once the insert emits.
        return _api.observeCampaignOpenActivities(campaignId, null, 500)
            .collect(new ArrayList<OpenEmailActivity>(), new Action2<ArrayList<OpenEmailActivity>, OpenEmailActivity>() {
                @Override public void call(ArrayList<OpenEmailActivity> list, OpenEmailActivity emailActivity) {
                    list.add(emailActivity);
                }
            })
            .flatMap(new Func1<ArrayList<OpenEmailActivity>, Observable<? extends Boolean>>() {
                @Override public Observable<? extends Boolean> call(ArrayList<OpenEmailActivity> list) {
                    // Clear all existing first
                    emailActivitiesDao.deleteOpenActivities(campaignId);
                    // The delete runs synchronously before the insert observable is built. That
                    // way stale rows are gone even if nothing new arrives, and an empty list
                    // leaves the campaign with no stored opens.
                    return emailActivitiesDao.insertOpenActivities(list);
                }
            })
            .doOnNext(new Action1<Boolean>() {
                @Override public void call(Boolean aBoolean) {
                    // Fires once for each value the insert emits. This is what lets screens reload
                    // activity cursors for this campaign.
                    campaignIdSubject.onNext(campaignId);
                }
            })
            .subscribeOn(Schedulers.io());
    }

    /**
     * Gets email activities for a campaign
     *
     * @param campaignId The campaign ID to get activities of
     * @param sortColumn The sort of the returned cursor
     * @return Observable of a cursor over the activities
     */
    public Observable<Cursor> getActivitiesCursor(String campaignId, ActivitiesTableColumn sortColumn) {
        // The cursor is read from the local database only. Call syncOpenEmailActivities and the
        // other sync methods first if the data needs to be current.
        return emailActivitiesDao.getActivitiesCursor(
            campaignId,
            sortColumn
        );
    }

    /**
     * Gets all clicks for a given campaign
     * @param campaignId The campaign ID to fetch clicks for
     * @param clicksTableColumn The column to sort by
     * @return An observable of a cursor on clicks.
     */
    public Observable<Cursor> getClicksCursor(String campaignId, ClicksTableColumn clicksTableColumn) {
        // Returns every stored click for the campaign, ordered by the given column. For a single
        // link, use getFilteredClicksCursor or getClicksCursorOrDefault.
        return emailActivitiesDao.getClicksCursor(campaignId, clicksTableColumn);
    }

    /**
     * Gets a filtered cursor of clicks for a given campaign
     * @param campaignId The campaign ID to fetch clicks for
     * @param url The URL to filter by
     * @return An observable of a cursor on clicks.
     */
    public Observable<Cursor> getFilteredClicksCursor(String campaignId, String url, ClicksTableColumn clicksTableColumn) {
        // Only clicks whose URL matches url are included, ordered by clicksTableColumn.
        return emailActivitiesDao.getFilteredClicksCursor(campaignId, url, clicksTableColumn);
    }

    /**
     * Ensures all click activities in database are fresh for a given campaign
     * @param campaignId The ID of the campaign to refresh
     */
    public Observable<Boolean> syncClickEmailActivities(final String campaignId) {
        // Same collect, delete-then-insert and notify sequence as syncOpenEmailActivities, applied
        // to click activities.
        return _api.observeCampaignClickActivities(campaignId, null, 500)
            .collect(new ArrayList<ClickEmailActivity>(), new Action2<ArrayList<ClickEmailActivity>, ClickEmailActivity>() {
                @Override public void call(ArrayList<ClickEmailActivity> list, ClickEmailActivity emailActivity) {
                    list.add(emailActivity);
                }
            })
            .flatMap(new Func1<ArrayList<ClickEmailActivity>, Observable<? extends Boolean>>() {
                @Override public Observable<? extends Boolean> call(ArrayList<ClickEmailActivity> list) {
                    // Clear all existing first
                    emailActivitiesDao.deleteClickActivities(campaignId);
                    // The delete has already run by the time the insert observable is returned, so
                    // an empty API result clears the stored clicks for the campaign.
                    return emailActivitiesDao.insertClickActivities(list);
                }
            })
            .doOnNext(new Action1<Boolean>() {
                @Override public void call(Boolean aBoolean) {
                    // Announces the campaign id after the click rows are written, in the same way
                    // as the other four activity syncs.
                    campaignIdSubject.onNext(campaignId);
                }
            })
            .subscribeOn(Schedulers.io());
    }

    /**
     * This gets clicks for a given campaign, filtered by URL when one is given
     * @param campaignId The ID of the campaign
     * @param url A filtered URL, or null for all clicks
     * @return An observable on a cursor of the clicks.
     */
    public Observable<Cursor> getClicksCursorOrDefault(String campaignId, String url, ClicksTableColumn clicksTableColumn) {
        Observable<Cursor> filteredClicksObservable;

        // Only null selects the unfiltered path. An empty string is treated as a URL and goes to
        // the filtered query.
        if(url == null) {
            filteredClicksObservable = emailActivitiesDao.getClicksCursor(campaignId, clicksTableColumn);
        }
        else {
            filteredClicksObservable = emailActivitiesDao.getFilteredClicksCursor(campaignId, url, clicksTableColumn);
        }

        return filteredClicksObservable;
    }

    /**
     * Ensures all bounce activities in database are fresh for a given campaign
     * @param campaignId The ID of the campaign to refresh
     */
    public Observable<Boolean> syncBounceEmailActivities(final String campaignId) {
        // Same collect, delete-then-insert and notify sequence as syncOpenEmailActivities, applied
        // to bounce activities.
        return _api.observeCampaignBounceActivities(campaignId, null, 500)
            .collect(new ArrayList<BounceEmailActivity>(), new Action2<ArrayList<BounceEmailActivity>, BounceEmailActivity>() {
                @Override public void call(ArrayList<BounceEmailActivity> list, BounceEmailActivity emailActivity) {
                    list.add(emailActivity);
                }
            })
            .flatMap(new Func1<ArrayList<BounceEmailActivity>, Observable<? extends Boolean>>() {
                @Override public Observable<? extends Boolean> call(ArrayList<BounceEmailActivity> list) {
                    // Clear all existing first
                    emailActivitiesDao.deleteBounceActivities(campaignId);
                    // The stored bounces for the campaign are cleared before the new list is
                    // inserted, so the table ends up matching the API's complete list.
                    return emailActivitiesDao.insertBounceActivities(list);
                }
            })
            .doOnNext(new Action1<Boolean>() {
                @Override public void call(Boolean aBoolean) {
                    // Sends the campaign id to campaignIdSubject after the bounce rows are
                    // written.
                    campaignIdSubject.onNext(campaignId);
                }
            })
            .subscribeOn(Schedulers.io());
    }

    /**
     * Gets all tracking email activities for a given campaign
     * @param campaignId The ID of the campaign
     * @return An observable to the cursor of all tracking activities
     */
    public Observable<Cursor> getTrackingActivitiesCursor(String campaignId, ActivitiesTableColumn activitiesTableColumn) {
        // Reads the combined tracking activities stored locally for the campaign, sorted by the
        // given column.
        return emailActivitiesDao.getTrackingActivitiesCursor(campaignId, activitiesTableColumn);
    }

    /**
     * Ensures all forward activities in database are fresh for a given campaign
     * @param campaignId The ID of the campaign to refresh
     */
    public Observable<Boolean> syncForwardEmailActivities(final String campaignId) {
        // Same collect, delete-then-insert and notify sequence as syncOpenEmailActivities, applied
        // to forward activities.
        return _api.observeCampaignForwardActivities(campaignId, null, 500)
            .collect(new ArrayList<ForwardEmailActivity>(), new Action2<ArrayList<ForwardEmailActivity>, ForwardEmailActivity>() {
                @Override public void call(ArrayList<ForwardEmailActivity> list, ForwardEmailActivity emailActivity) {
                    list.add(emailActivity);
                }
            })
            .flatMap(new Func1<ArrayList<ForwardEmailActivity>, Observable<? extends Boolean>>() {
                @Override public Observable<? extends Boolean> call(ArrayList<ForwardEmailActivity> list) {
                    // Clear all existing first
                    emailActivitiesDao.deleteForwardActivities(campaignId);
                    // The delete runs before the insert is built, so rows that are no longer on
                    // the server do not survive a sync.
                    return emailActivitiesDao.insertForwardActivities(list);
                }
            })
            .doOnNext(new Action1<Boolean>() {
                @Override public void call(Boolean aBoolean) {
                    // Sends the campaign id to campaignIdSubject after the forward rows are
                    // written.
                    campaignIdSubject.onNext(campaignId);
                }
            })
            .subscribeOn(Schedulers.io());
    }

    /**
     * Gets all forward activities for the given campaign
     * @param campaignId The ID of the campaign
     * @return An observable to the forward activities cursor
     */
    public Observable<Cursor> getForwardActivitiesCursor(String campaignId, ActivitiesTableColumn activitiesTableColumn) {
        // Reads only the stored forward activities for the campaign, sorted by the given column.
        return emailActivitiesDao.getForwardActivitiesCursor(campaignId, activitiesTableColumn);
    }

    /**
     * Ensures all opt out activities in database are fresh for a given campaign
     * @param campaignId The ID of the campaign to refresh
     */
    public Observable<Boolean> syncOptOutEmailActivities(final String campaignId) {
        // Same collect, delete-then-insert and notify sequence as syncOpenEmailActivities, applied
        // to opt-out activities.
        return _api.observeCampaignOptOutActivities(campaignId, null, 500)
            .collect(new ArrayList<OptOutEmailActivity>(), new Action2<ArrayList<OptOutEmailActivity>, OptOutEmailActivity>() {
                @Override public void call(ArrayList<OptOutEmailActivity> list, OptOutEmailActivity emailActivity) {
                    list.add(emailActivity);
                }
            })
            .flatMap(new Func1<ArrayList<OptOutEmailActivity>, Observable<? extends Boolean>>() {
                @Override public Observable<? extends Boolean> call(ArrayList<OptOutEmailActivity> list) {
                    // Clear all existing first
                    emailActivitiesDao.deleteOptOutActivities(campaignId);
                    // Clears the stored opt-outs for the campaign and inserts the full fetched
                    // list, so an empty result leaves none stored.
                    return emailActivitiesDao.insertOptOutActivities(list);
                }
            })
            .doOnNext(new Action1<Boolean>() {
                @Override public void call(Boolean aBoolean) {
                    // Sends the campaign id to campaignIdSubject after the opt-out rows are
                    // written.
                    campaignIdSubject.onNext(campaignId);
                }
            })
            .subscribeOn(Schedulers.io());
    }

    /**
     * Gets all opt out activities for a given campaign
     * @param campaignId The ID of the campaign
     * @return An observable to the opt out activities cursor
     */
    public Observable<Cursor> getOptOutActivitiesCursor(String campaignId, ActivitiesTableColumn activitiesTableColumn) {
        // Reads only the stored opt-out activities for the campaign, sorted by the given column.
        return emailActivitiesDao.getOptOutActivitiesCursor(campaignId, activitiesTableColumn);
    }

    public int countActivities(String campaignId, String activityType) {
        // activityType is passed to the DAO unchanged, so it must be one of the type values the
        // DAO stores.
        return emailActivitiesDao.countActivities(campaignId, activityType);
    }

    public List<String> getActivityIds(String campaignId) {
        return emailActivitiesDao.getActivityIds(campaignId);
    }

    /**
     * Removes the campaign, its activities and its schedules from the local database only. The
     * server is not contacted; removeCampaign does the server delete.
     */
    public void deleteCampaign(String campaignId) {

        campaignDao.deleteCampaign(campaignId);

        emailActivitiesDao.deleteActivitiesForCampaign(campaignId);

        scheduleDao.deleteSchedulesForCampaign(campaignId);
    }

    public ContactList[] getContactLists(String[] contactListIds) {
        // The second argument, 0, is passed to the DAO as given.
        return contactListsDao.getContactLists(contactListIds, 0);
    }

    public ContactList[] getContactListsFor(SentToContactList[] sentToContactLists) {
        // The id array matches the input length and keeps its order. An empty input gives an empty
        // id array, which is still passed to the DAO.
        String[] contactListIds = new String[sentToContactLists.length];

        if (sentToContactLists.length > 0) {
            for(int i = 0; i < sentToContactLists.length; i++) {
                contactListIds[i] = sentToContactLists[i].getId();
            }
        }

        return getContactLists(contactListIds);
    }

    /**
     * fastLoad observes the stored campaign. When tracking is true it is merged with a full sync,
     * so a subscriber can get the cached copy first and the refreshed one when the sync writes it,
     * in whatever order they arrive. An error from the sync ends the merged stream.
     */
    public Observable<Campaign> loadCampaign(String campaignId, boolean tracking, final boolean notifyUpdate) {
        Observable<Campaign> fastLoad = campaignDao.observeCampaign(campaignId);
        if (tracking) {
            Observable<Campaign> sync = syncCampaign(campaignId, notifyUpdate)
                    .flatMap(new Func1<Campaign, Observable<? extends Campaign>>() {
                        @Override
                        public Observable<? extends Campaign> call(Campaign campaign) {
                            return Observable.just(campaign);
                        }
                    });

            // merge subscribes to both sources together. The sync itself always runs on io because
            // syncCampaign applies subscribeOn.
            return Observable.merge(fastLoad, sync)
                    .subscribeOn(Schedulers.io());
        }

        // Without tracking no network call is made, and threading is left to whatever the DAO
        // observable uses.
        return fastLoad;
    }

    /**
     * The same as syncCampaign with notifyUpdate set to true, so every refresh announces the
     * campaign.
     */
    public Observable<Campaign> refreshCampaign(String campaignId) {
        return syncCampaign(campaignId, true);
    }

    /**
     * Fetches the campaign, writes it and its preview to the database, and for SENT campaigns also
     * replaces all five kinds of activity. Zip waits for one value from each inner observable. If
     * any of them completes without a value, no campaign is emitted and no notification is sent.
     */
    public Observable<Campaign> syncCampaign(final String campaignId, final boolean notifyUpdate) {
        return _api.observeCampaign(campaignId, true)
            .flatMap(new Func1<Campaign, Observable<Campaign>>() {
                @Override public Observable<Campaign> call(final Campaign campaign) {
                    // Only SENT campaigns have their activities fetched here. Drafts and scheduled
                    // campaigns refresh just the campaign row and the preview.
                    if (campaign.getStatus() == CampaignStatus.SENT) {
                        Observable<Boolean> campaignUpdate = campaignDao.updateCampaign(campaign);
                        Observable<CampaignPreview> campaignPreviewUpdate = syncCampaignPreview(campaignId);
                        Observable<Boolean> optOut = syncOptOutEmailActivities(campaignId);
                        Observable<Boolean> forward = syncForwardEmailActivities(campaignId);
                        Observable<Boolean> bounce = syncBounceEmailActivities(campaignId);
                        Observable<Boolean> click = syncClickEmailActivities(campaignId);
                        Observable<Boolean> open = syncOpenEmailActivities(campaignId);
                        // Sent campaigns also refresh every kind of email activity before emitting
                        return Observable.zip(
                                campaignUpdate,
                                campaignPreviewUpdate,
                                optOut,
                                forward,
                                bounce,
                                click,
                                open,
                                new Func7<Boolean, CampaignPreview, Boolean, Boolean, Boolean, Boolean, Boolean, Campaign>() {
                                    // The seven results are ignored. What is emitted is the
                                    // campaign as returned by the API, not a copy read back from
                                    // the database.
                                    @Override public Campaign call(Boolean update, CampaignPreview campaignPreview, Boolean aBoolean1, Boolean aBoolean2, Boolean aBoolean3, Boolean aBoolean4, Boolean aBoolean5) {
                                        return campaign;
                                    }
                                });
                    } else {
                        // For statuses other than SENT, only the campaign row and the preview are
                        // updated before the campaign is emitted.
                        Observable<Boolean> campaignUpdate = campaignDao.updateCampaign(campaign);
                        Observable<CampaignPreview> campaignPreviewUpdate = syncCampaignPreview(campaignId);
                        return Observable.zip(
                                campaignUpdate,
                                campaignPreviewUpdate,
                                new Func2<Boolean, CampaignPreview, Campaign>() {
                                    @Override public Campaign call(Boolean update, CampaignPreview campaignPreview) {
                                        return campaign;
                                    }
                                });
                    }
                }
            })
            .doOnNext(new Action1<Campaign>() {
                @Override public void call(Campaign campaign) {
                    // With notifyUpdate false the database is still written, but neither the
                    // subject nor the bus hears of it.
                    if (notifyUpdate) {
                        notifyCampaignUpdated(campaign);
                    }
                }
            })
            .subscribeOn(Schedulers.io());
    }

    /**
     * Update our copy of the specified campaign preview.
     *
     * @param campaignId the campaign to pull
     */
    public Observable<CampaignPreview> syncCampaignPreview(final String campaignId) {

        // The preview is downloaded, saved, and then emitted as the same object, so callers get
        // the preview without reading the database again.
        Ln.debug("Preparing to sync campaign preview: " + campaignId);

        return _api.observeCampaignPreview(campaignId)
                .flatMap(new Func1<CampaignPreview, Observable<? extends CampaignPreview>>() {
                    @Override public Observable<? extends CampaignPreview> call(final CampaignPreview preview) {

                        Ln.debug("Preparing to save campaign preview to local cache: " + campaignId);

                        // The preview is emitted only after the save emits, so a subscriber that
                        // sees it can rely on it being stored.
                        return campaignDao.saveCampaignPreview(campaignId, preview)
                            .flatMap(new Func1<Boolean, Observable<? extends CampaignPreview>>() {
                                @Override
                                public Observable<CampaignPreview> call(Boolean aBoolean) {
                                    return Observable.just(preview);
                                }
                            });
                    }
                })
                .subscribeOn(Schedulers.io());
    }

    /**
     * Update our copy of the specified campaign TrackingSummary.
     *
     * @param campaignId the campaign to pull
     */
    public Observable<TrackingSummary> syncTrackingSummary(final String campaignId, final boolean notifyUpdate) {
        // Fetches the tracking summary, attaches it to the campaign already stored in the
        // database, and saves that campaign back. The campaign therefore has to be cached before
        // this is called.
        return _api.observeCampaignTrackingSummary(campaignId, true)
            .flatMap(new Func1<TrackingSummary, Observable<? extends TrackingSummary>>() {
                @Override public Observable<? extends TrackingSummary> call(TrackingSummary trackingSummary) {
                    // The summary is placed on the stored copy instead of fetching the whole
                    // campaign again, so other cached fields keep their stored values.
                    Campaign campaign = campaignDao.getCampaign(campaignId);
                    campaign.setTrackingSummary(trackingSummary);
                    // The DAO call's return value is not used, and the summary is emitted right
                    // after it.
                    campaignDao.saveCampaign(campaign);
                    return Observable.just(trackingSummary);
                }
            })
            .doOnNext(new Action1<TrackingSummary>() {
                @Override public void call(TrackingSummary trackingSummary) {
                    if (notifyUpdate) {
                        // Only the id is available here, so the event is built from the id instead
                        // of a Campaign object.
                        notifyCampaignUpdatedById(campaignId);
                    }
                }
            })
            .subscribeOn(Schedulers.io());
    }

    /**
     * Builds one event and sends it to both channels, so Rx subscribers and bus subscribers see
     * the same event object.
     */
    private void notifyCampaignUpdatedById(String campaignId) {
        CampaignsUpdatedEvent event = new CampaignsUpdatedEvent(campaignId);
        campaignsUpdatedSubject.onNext(event);
        _bus.post(event);
    }


    /**
     * Same as notifyCampaignUpdatedById, but the event carries the whole campaign.
     */
    private void notifyCampaignUpdated(Campaign campaign) {
        CampaignsUpdatedEvent event = new CampaignsUpdatedEvent(campaign);
        campaignsUpdatedSubject.onNext(event);
        _bus.post(event);
    }

    /**
     * Sends the edit to the API, writes the server's version to the database, and emits it. The
     * notification runs in doOnCompleted, so it fires after the emission and only if the inner
     * stream completes without error.
     */
    public Observable<Campaign> updateCampaign(final Campaign campaign) {
        return _api.observeUpdateCampaign(campaign)
                .flatMap(new Func1<Campaign, Observable<? extends Campaign>>() {
                    @Override
                    public Observable<? extends Campaign> call(final Campaign updated) {
                        return campaignDao.updateCampaign(updated)
                                .flatMap(new Func1<Boolean, Observable<? extends Campaign>>() {
                                    @Override public Observable<? extends Campaign> call(Boolean aBoolean) {
                                        // Emits from the server's copy in updated rather than the
                                        // caller's campaign argument.
                                        return Observable.from(updated);
                                    }
                                })
                                .doOnCompleted(new Action0() {
                                    @Override
                                    public void call() {
                                        // Notifies with the server's returned copy, so listeners
                                        // see the values the server accepted.
                                        notifyCampaignUpdated(updated);
                                    }
                                });
                    }
                })
                .subscribeOn(Schedulers.io());
    }

    /**
     * Sends a campaign using its stored schedule. take(1) uses only the first schedule the DAO
     * emits. If none is emitted, the API is never called and the stream completes empty.
     */
    public Observable<Campaign> sendCampaign(final String campaignId) {
        return scheduleDao.observeSchedulesForCampaign(campaignId)
                .take(1)
                .flatMap(new Func1<Schedule, Observable<? extends Boolean>>() {
                    @Override
                    public Observable<? extends Boolean> call(Schedule schedule) {
                        // The send request identifies the schedule by its id, so the schedule must
                        // already be saved locally, as scheduleCampaign does.
                        return _api.sendCampaign(campaignId, schedule.getId());
                    }
                })
                .flatMap(new Func1<Boolean, Observable<? extends Campaign>>() {
                    @Override
                    public Observable<? extends Campaign> call(Boolean aBoolean) {
                        // Once the server accepts the send, the local schedule is deleted and the
                        // campaign is refreshed in parallel. Zip emits the refreshed campaign when
                        // both have produced a value.
                        return Observable.zip(
                                scheduleDao.deleteSchedulesAsync(campaignId),
                                refreshCampaign(campaignId),
                                new Func2<Boolean, Campaign, Campaign>() {
                                    @Override
                                    public Campaign call(Boolean s, Campaign campaign) {
                                        return campaign;
                                    }
                                })
                                .doOnNext(new Action1<Campaign>() {
                                    @Override
                                    public void call(Campaign campaign) {
                                        // This notification comes in addition to the one
                                        // refreshCampaign sends itself.
                                        notifyCampaignUpdated(campaign);
                                    }
                                });
                    }
                })
                .subscribeOn(Schedulers.io());
    }

    /**
     * Takes a scheduled campaign back to a draft: its stored schedule is deleted on the server and
     * here, and the campaign is pulled fresh so its new status reaches the database and observers.
     */
    public Observable<Campaign> unscheduleCampaign(final String campaignId) {
        // The steps run in a fixed order. The server schedule is deleted first, then the local
        // rows, and only after that is the campaign re-fetched. A failure at any step stops the
        // later ones.
        return scheduleDao.observeSchedulesForCampaign(campaignId)
                .take(1)
                .flatMap(new Func1<Schedule, Observable<? extends Boolean>>() {
                    @Override
                    public Observable<? extends Boolean> call(Schedule schedule) {
                        // Uses the first stored schedule's id. With no stored schedule nothing is
                        // deleted and the stream completes empty.
                        return _api.observeDeleteCampaignSchedule(campaignId, schedule.getId());
                    }
                })
                .flatMap(new Func1<Boolean, Observable<? extends Boolean>>() {
                    @Override
                    public Observable<? extends Boolean> call(Boolean deleted) {
                        // The local delete happens only after the server delete emits, so a failed
                        // server call leaves the local schedule in place.
                        return scheduleDao.deleteSchedulesAsync(campaignId);
                    }
                })
                .flatMap(new Func1<Boolean, Observable<? extends Campaign>>() {
                    @Override
                    public Observable<? extends Campaign> call(Boolean deleted) {
                        // The refresh fetches the status the server now reports and notifies
                        // listeners through refreshCampaign.
                        return refreshCampaign(campaignId);
                    }
                })
                .subscribeOn(Schedulers.io());
    }

    public Observable<Schedule> scheduleCampaign(final String campaignId, final Date scheduleDate) {
        // Creates the schedule on the server, stores it locally, refreshes the campaign so its new
        // status is saved and announced, and then emits the created schedule.
        return _api.observeCreateCampaignSchedule(campaignId, scheduleDate)
            .flatMap(new Func1<Schedule, Observable<? extends Schedule>>() {
                @Override public Observable<? extends Schedule> call(final Schedule schedule) {
                    // The schedule must be saved before the refresh so that sendCampaign and
                    // unscheduleCampaign can find its id in the local table.
                    return scheduleDao.saveScheduleAsync(campaignId, schedule)
                            .flatMap(new Func1<Boolean, Observable<Campaign>>() {
                                @Override
                                public Observable<Campaign> call(Boolean aBoolean) {
                                    return refreshCampaign(campaignId);
                                }
                            })
                            .flatMap(new Func1<Campaign, Observable<? extends Schedule>>() {
                                @Override public Observable<? extends Schedule> call(Campaign campaign) {
                                    // Emits the schedule once for each campaign the refresh emits,
                                    // which is normally once.
                                    return Observable.just(schedule);
                                }
                            });
                }
            })
            .subscribeOn(Schedulers.io());
    }

    public Observable<Campaign> saveCampaign(final Campaign campaign) {
        Ln.debug("Preparing to create/save campaign: " + campaign.getName() + " id: " + campaign.getId());
        // A null or empty id means the campaign is new and goes to create. Any other id goes to
        // update. For example, a campaign from createDefaultCampaign has no id, so it is created.
        final boolean isNew = TextUtils.isEmpty(campaign.getId());
        Observable<Campaign> saveCampaign = isNew ?
                _api.observeCreateCampaign(campaign) :
                _api.observeUpdateCampaign(campaign);

        return saveCampaign
                .flatMap(new Func1<Campaign, Observable<? extends Campaign>>() {
                            @Override
                            public Observable<? extends Campaign> call(final Campaign campaign) {

                                Ln.debug("Saved campaign, saving to local cache");

                                Observable<Campaign> updateTask;
                                if (isNew) {
                                    // A new campaign is inserted and then fully refreshed using
                                    // the id from the server's response. Refreshing is needed
                                    // because the created campaign only gets its id and preview
                                    // from the server.
                                    updateTask = campaignDao.insertCampaign(campaign)
                                            .flatMap(new Func1<Boolean, Observable<? extends Campaign>>() {
                                                @Override
                                                public Observable<? extends Campaign> call(Boolean aBoolean) {
                                                    return refreshCampaign(campaign.getId());
                                                }
                                            });
                                } else {
                                    // An existing campaign is updated locally and its preview
                                    // re-synced. The emitted value is the server's copy, not the
                                    // preview.
                                    updateTask = campaignDao.updateCampaign(campaign)
                                            .flatMap(new Func1<Boolean, Observable<CampaignPreview>>() {
                                                @Override
                                                public Observable<CampaignPreview> call(Boolean aBoolean) {
                                                    return syncCampaignPreview(campaign.getId());
                                                }
                                            })
                                            .flatMap(new Func1<CampaignPreview, Observable<? extends Campaign>>() {
                                                @Override
                                                public Observable<? extends Campaign> call(CampaignPreview previewUpdate) {
                                                    return Observable.just(campaign);
                                                }
                                            });
                                }

                                return updateTask;
                            }
                        }
                )
                .doOnNext(new Action1<Campaign>() {
                    @Override
                    public void call(Campaign campaign) {
                        // Both paths notify here. The new-campaign path has also notified once
                        // inside refreshCampaign.
                        notifyCampaignUpdated(campaign);
                    }
                })
                .subscribeOn(Schedulers.io());
    }

    public Observable<Schedule> scheduleCampaignAt(final Campaign campaign, final Date date) {
        // Saves first, so a new campaign receives its server id before the schedule is created for
        // that id.
        return saveCampaign(campaign)
                .flatMap(new Func1<Campaign, Observable<? extends Schedule>>() {
                    @Override
                    public Observable<? extends Schedule> call(Campaign campaign) {
                        return scheduleCampaign(campaign.getId(), date);
                    }
                });
    }

    public Observable<Boolean> removeCampaign(final Campaign campaign) {
        // Deletes on the server first and removes the local row only after that succeeds. The
        // emitted value is the server's result; the DAO's count is ignored.
        return _api.observeDeleteCampaign(campaign.getId())
                .flatMap(new Func1<Boolean, Observable<? extends Boolean>>() {
                    @Override
                    public Observable<? extends Boolean> call(final Boolean aBoolean) {
                        return campaignDao.removeCampaign(campaign.getId())
                                .flatMap(new Func1<Integer, Observable<? extends Boolean>>() {
                                    @Override public Observable<? extends Boolean> call(Integer i) {
                                        return Observable.just(aBoolean);
                                    }
                                });
                    }
                })
                .doOnNext(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        // Notifies with the caller's campaign object, because the server returns
                        // only a Boolean for a delete.
                        notifyCampaignUpdated(campaign);
                    }
                })
                .subscribeOn(Schedulers.io());
    }

    public Observable<TestSend> sendTestEmail(final Campaign campaign, final TestSend testSend) {
        // Sends a test email through the API only. Nothing is written locally and no listener is
        // notified.
        return _api.observeSendTestCampaign(campaign.getId(), testSend)
                .subscribeOn(Schedulers.io());
    }

    /**
     * Polls the status of a file upload until it is ACTIVE or FAILED, or the
     * retries run out. Once active immediately calls onCompleted()
     *
     * @param fileId The uploaded file's ID.
     * @param retryFailures How many polls may pass before giving up.
     *
     * @return An observable of the File Id when active.
     */
    private Observable<String> pollUploadStatus(final String fileId, final int retryFailures) {
        // Polls on a new thread because every status request blocks and the loop sleeps between
        // polls. The returned observable emits fileId once the upload is ACTIVE.
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override public void call(Subscriber<? super String> subscriber) {
                try {
                    // poll ends the loop. failures counts every poll that did not reach a final
                    // state, whether the request was unsuccessful or the file was still
                    // processing.
                    boolean poll = true;
                    int failures = 0;
                    do {
                        Ln.debug("Polling file status for id: " + fileId);

                        // A blocking call, allowed here because the whole body runs on the
                        // newThread scheduler.
                        Result<UploadFileStatus[]> result = _api.getUploadFileStatus(fileId);
                        if (result.isSuccess()) {

                            // Only the first status in the returned array is read.
                            UploadFileStatus uploadFileStatus = result.getResult()[0];

                            FileStatus fileStatus = uploadFileStatus.getStatus();
                            Ln.debug("File is " + fileStatus.toString());
                            // Statuses other than FAILED and ACTIVE leave the switch and are
                            // counted below as one more failed poll.
                            switch (fileStatus) {
                                case FAILED:
                                    poll = false;
                                    String reason = uploadFileStatus.getReason();

                                    // Only this exact reason is reported as a full library. Every
                                    // other failure reason becomes ImageProcessingFailedError.
                                    if ("MAX_FREE_LIMIT_REACHED".equals(reason)) {
                                        subscriber.onError(new MyLibraryIsFullError());
                                    } else {
                                        subscriber.onError(new ImageProcessingFailedError());
                                    }
                                    // In a do-while, continue jumps to the while test, and poll is
                                    // now false, so the loop exits.
                                    continue;
                                case ACTIVE:
                                    poll = false;
                                    subscriber.onNext(fileId);
                                    continue;
                            }
                        }
                        // With retryFailures = 10, the first ten unfinished polls each sleep for a
                        // second. On the 11th, ++failures becomes 11, which is greater than 10, so
                        // the stream fails. That gives at most 11 status requests and about ten
                        // seconds of waiting.
                        if (++failures > retryFailures) {
                            Ln.debug("Retried too many times, giving up");
                            poll = false;
                            subscriber.onError(new ImageProcessingFailedError());
                        }
                        else {
                            // Waits one second between status requests.
                            Thread.sleep(1000);
                        }
                    } while (poll);
                    subscriber.onCompleted();
                } catch (InterruptedException e) {

                    // Interruption during the sleep completes the stream without a value, so the
                    // flatMap in uploadImage never fetches the file.
                    subscriber.onCompleted();
                } catch (MelveVexApiException e) {
                    // API exceptions end polling and are passed to the subscriber unchanged.
                    subscriber.onError(e);
                }
            }
        })
                .subscribeOn(Schedulers.newThread());
    }

    /**
     * Uploads the image, polls until the library reports it ACTIVE, and then emits the finished
     * library File. Failures in either stage reach the subscriber as errors.
     */
    public Observable<File> uploadImage(final String name,
                                                  final String extension,
                                                  final InputStream inputStream) {

        Ln.info("Preparing file upload for: " + name);

        //Create the file object for upload.
        final File importFile = new File();
        // Marks the upload as an image from the mobile source, with an empty description and a
        // type taken from the extension.
        importFile.setImage(true);
        importFile.setName(name);
        importFile.setDescription("");
        importFile.setFileType(FileType.fromString(extension));
        importFile.setSource(FileSource.MOBILE);
        // Uploads go to the library's top level.
        importFile.setFolderId(LibraryManager.ROOT_FOLDER_ID);

        // The null third argument is passed to the upload call as given.
        return _api.observeUploadFile(importFile, inputStream, null)
                .flatMap(new Func1<Result<String>, Observable<File>>() {
                    @Override
                    public Observable<File> call(Result<String> result) {
                        if (!result.isSuccess()) {
                            // An unsuccessful upload result becomes a java.lang.Error in the
                            // stream, and no polling takes place.
                            return Observable.error(new Error("Failed to upload image"));
                        } else {
                            Ln.info("Uploaded bitmap: " + name + ", Preparing to poll on File status");
                            final String fileId = result.getResult();
                            // Allows 10 unfinished polls before giving up, which is about ten
                            // seconds as traced in pollUploadStatus.
                            return pollUploadStatus(fileId, 10)
                                    .flatMap(new Func1<String, Observable<File>>() {
                                        @Override
                                        public Observable<File> call(String s) {
                                            Ln.info("Poll completed for: " + name + ", Preparing to get File object");
                                            // Uses the id emitted by the poll, which is the
                                            // uploaded file's id, to fetch the completed File.
                                            return _api.observeLibraryFile(s);
                                        }
                                    });
                        }
                    }
                })
                .subscribeOn(Schedulers.io());
    }

    /**
     * Fetches a list of all contact lists from this account.
     *
     * @return An array of all contact lists.
     */
    public ContactList[] getAllContactLists() {
        // Reads every contact list from the local database only.
        return contactListsDao.getContactLists();
    }

    /**
     * Create a campaign with some default parameters (for creating a new, empty campaign)
     *
     * @return A campaign with pre-filled defaults
     */
    public Campaign createDefaultCampaign(Context context) {
        Campaign campaign = new Campaign();
        try {
            // The default body is read from the app's assets and marked as HTML.
            InputStream defaultEmailStream = context.getAssets().open("default_email.html");
            campaign.setEmailContent(IOUtils.toString(defaultEmailStream));
            campaign.setEmailContentFormat("HTML");
            defaultEmailStream.close();
        } catch (IOException e) {
            // If the asset cannot be read, the campaign is still returned, but without email
            // content or a content format.
            Ln.e(e, "Failed to load default email html");
        }
        // No id is set, so saveCampaign treats this campaign as new and creates it on the server.
        campaign.setStatus(CampaignStatus.DRAFT);
        campaign.setPermissionReminderText(context.getString(R.string.default_permission_reminder));
        return campaign;
    }

    /**
     * Queries the database once per subscription on io and emits that single cursor. The cursor is
     * not closed here, so the receiver has to close it.
     */
    public Observable<Cursor> observeDraftCampaigns() {
        return Observable.create(new Observable.OnSubscribe<Cursor>() {
            @Override public void call(Subscriber<? super Cursor> subscriber) {
                Cursor cursor = campaignDao.queryDraftCampaigns();
                subscriber.onNext(cursor);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io());
    }
    /**
     * Same pattern as observeDraftCampaigns, using the DAO's scheduled-campaign query.
     */
    public Observable<Cursor> observeScheduledCampaigns() {
        return Observable.create(new Observable.OnSubscribe<Cursor>() {
            @Override public void call(Subscriber<? super Cursor> subscriber) {
                Cursor cursor = campaignDao.queryScheduledCampaigns();
                subscriber.onNext(cursor);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io());
    }
    /**
     * Same pattern as observeDraftCampaigns, using the DAO's sent-campaign query.
     */
    public Observable<Cursor> observeSentCampaigns() {
        return Observable.create(new Observable.OnSubscribe<Cursor>() {
            @Override public void call(Subscriber<? super Cursor> subscriber) {
                Cursor cursor = campaignDao.querySentCampaigns();
                subscriber.onNext(cursor);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io());
    }
    /**
     * Replaces an empty cursor with the fallback stream. For example, if primary emits a cursor
     * with 0 rows, the result emits whatever fallback emits; a cursor with 3 rows is passed on
     * unchanged.
     */
    private Observable<Cursor> fallbackIfEmpty(Observable<Cursor> primary, final Observable<Cursor> fallback) {
        return primary.flatMap(new Func1<Cursor, Observable<? extends Cursor>>() {
            @Override public Observable<? extends Cursor> call(Cursor cursor) {
                if (cursor.getCount() == 0) {
                    return fallback;
                } else {
                    return Observable.just(cursor);
                }
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * A non-static inner class, so it uses the enclosing manager's _api and contactDao. getContact
     * blocks on its result.
     */
    class GetContactOnRequest extends AsyncTask<String, Void, Contact> {

        @Override
        protected Contact doInBackground(String... params) {
            // Delegates to fetchContact so the fetch can be called without going through
            // AsyncTask.
            return fetchContact(params);
        }

        protected Contact fetchContact(String... params) {
            try {
                // Returns null instead of calling a field that is not yet injected.
                if (_api == null) {
                    Ln.e("AppConnectApi from app connect is null");
                    return null;
                }

                // Only the first parameter is used as the contact id.
                Result<Contact> result = _api.getContact(params[0]);

                if (result.isSuccess()) {
                    Contact contact = result.getResult();

                    // Caching the fetched contact means the next getContact for the same id is
                    // answered from the database.
                    contactDao.saveContact(contact);

                    return contact;
                } else {
                    // A failed request is logged with its errors and then falls through to return
                    // null.
                    Ln.info("Contact request failed:" + java.util.Arrays.toString(result.getResponseErrors()));
                }

            } catch (MelveVexApiException e) {
                // API exceptions are logged and the method returns null.
                Ln.e(e);
            }

            return null;
        }
    }
}
