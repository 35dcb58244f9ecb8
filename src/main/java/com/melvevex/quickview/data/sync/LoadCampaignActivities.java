/*
 * Downloads every page of one activity type (clicks, opens, bounces, forwards or opt-outs) for one
 * campaign and writes each record to the email activities cache. LoadCampaign submits one of these
 * tasks per activity type for a sent campaign, and AbstractSyncTask.run calls execute, which
 * simply delegates to fetchActivities. fetchActivities gets page one from fetchFirstPage, which
 * picks the API call by activityType, then follows the next-page token returned with each page
 * until none comes back. A failed page or an API exception sets the sync manager's error state,
 * which stops the whole sync when this task reports finished.
 */
package com.melvevex.quickview.data.sync;

import com.melvevex.appconnect.Result;
import com.melvevex.appconnect.v2.campaigns.tracking.BounceEmailActivity;
import com.melvevex.appconnect.v2.campaigns.tracking.ClickEmailActivity;
import com.melvevex.appconnect.v2.campaigns.tracking.EmailActivity;
import com.melvevex.appconnect.v2.campaigns.tracking.EmailActivityType;
import com.melvevex.appconnect.v2.campaigns.tracking.ForwardEmailActivity;
import com.melvevex.appconnect.v2.campaigns.tracking.OpenEmailActivity;
import com.melvevex.appconnect.v2.campaigns.tracking.OptOutEmailActivity;
import com.melvevex.appconnect.v2.contacts.tracking.AllEmailActivities;
import com.melvevex.exception.MelveVexApiException;
import com.melvevex.quickview.data.dao.EmailActivitiesDao;
import com.melvevex.util.Ln;

/**
 * This class retrieves activity information for a given campaign and activity type. It loads activity information
 * from the server page by page and stores it in our local cache.
 */
public class LoadCampaignActivities extends AbstractSyncTask {
    public static final String CLICKS        = "clicks";
    public static final String OPENS         = "opens";
    public static final String FORWARDS      = "forwards";
    public static final String BOUNCES       = "bounces";
    public static final String UNSUBSCRIBES  = "unsubscribes";

    /**
     * Both are fixed by the constructor; activityType decides which first-page API call
     * fetchFirstPage makes.
     */
    private String campaignId;
    private EmailActivityType activityType;

    /**
     * Constructs the activities downloader.
     * @param campaignId ID of campaign
     * @param type type of activity
     */
    public LoadCampaignActivities(CampaignDataSync sync, String campaignId, EmailActivityType type) {
        super(sync);
        this.campaignId = campaignId;
        this.activityType = type;
    }

    @Override
    public void execute() {
        fetchActivities();
    }

    /**
     * Fetches all pages of activities from the API and saves them to the cache.
     */
    private void fetchActivities() {
        // A null token means the first page has not been read yet, so the loop can use the same
        // variable both as its state and as its exit test.
        String pageToken = null;
        EmailActivitiesDao emailActivitiesDao = sync.getEmailActivitiesDao();

        try {
            do {
                Result<AllEmailActivities> result;

                // Perform the first request using the parameter list, or just query the API
                // using the new paging token.
                if (pageToken == null) {
                    result = fetchFirstPage();
                } else {
                    result = sync.getApi().queryEmailActivities(pageToken);
                }

                // Pages already saved stay in the cache, but setting the error state makes
                // onTaskFinished stop the sync, so the run is not counted as complete.
                if (result == null || !result.isSuccess()) {
                    Ln.e("Unable to read activities for campaign: " + campaignId);
                    sync.setErrorState(true);
                    return;
                }

                final AllEmailActivities activities = result.getResult();

                // This updates the database with everything we found on this page.
                for (final EmailActivity activity : activities.getActivities()) {
                    try {
                        if (activity instanceof ClickEmailActivity) {
                            final ClickEmailActivity click = (ClickEmailActivity) activity;
                            // Clicks are the only kind stored with a link URL, so they go through
                            // saveClick; the other kinds share saveActivity with a category label.
                            emailActivitiesDao.saveClick(click.getContactId(),
                                    click.getEmailAddress(),
                                    click.getLinkUrl(),
                                    click.getCampaignId(),
                                    click.getClickDate());

                        } else if (activity instanceof OpenEmailActivity) {
                            final OpenEmailActivity open = (OpenEmailActivity) activity;
                            emailActivitiesDao.saveActivity("Opens", open.getContactId(),
                                    open.getEmailAddress(),
                                    open.getCampaignId(),
                                    open.getOpenDate());

                        } else if (activity instanceof BounceEmailActivity) {
                            final BounceEmailActivity bounce = (BounceEmailActivity) activity;
                            emailActivitiesDao.saveActivity("Bounces", bounce.getContactId(),
                                    bounce.getEmailAddress(),
                                    bounce.getCampaignId(),
                                    bounce.getBounceDate());

                        } else if (activity instanceof ForwardEmailActivity) {
                            final ForwardEmailActivity bounce = (ForwardEmailActivity) activity;
                            emailActivitiesDao.saveActivity("Forwards", bounce.getContactId(),
                                    bounce.getEmailAddress(),
                                    bounce.getCampaignId(),
                                    bounce.getForwardDate());

                        } else if (activity instanceof OptOutEmailActivity) {
                            final OptOutEmailActivity unsub = (OptOutEmailActivity) activity;
                            emailActivitiesDao.saveActivity("Unsubscribes", unsub.getContactId(),
                                    unsub.getEmailAddress(),
                                    unsub.getCampaignId(),
                                    unsub.getOptOutDate());

                        }

                    } catch (IllegalArgumentException e) {
                        // Only this record is skipped; the rest of the page and the following
                        // pages are still processed.
                        Ln.e(e);
                    }
                }

                // A null token ends the do-while; for example, a campaign with three pages of
                // opens makes one fetchFirstPage call and two queryEmailActivities calls.
                pageToken = activities.getNextPageToken();

            } while (pageToken != null);

        } catch (MelveVexApiException e) {
            Ln.e(e);
            sync.setErrorState(true);
        }
    }

    /**
     * This method fetches the first page. There are different loader methods for all the activity types, but
     * all we do is look which kind of action we're performing and call the appropriate loader method.
     *
     * @return the first page of activities
     */
    private Result<AllEmailActivities> fetchFirstPage() {
        // Each branch passes the campaign ID, this task's syncDate (null unless a caller set it
        // through setSyncDate) and 500 to the matching API method.
        final Result<AllEmailActivities> result;
        if (activityType == EmailActivityType.EMAIL_OPEN) {
            result = this.sync.getApi().getCampaignOpenEvents(campaignId,
                    syncDate, 500);

        } else if (activityType == EmailActivityType.EMAIL_FORWARD) {
            result = this.sync.getApi().getCampaignForwardEvents(campaignId,
                    syncDate, 500);

        } else if (activityType == EmailActivityType.EMAIL_BOUNCE) {
            result = this.sync.getApi().getCampaignBounceEvents(campaignId,
                    syncDate, 500);

        } else if (activityType == EmailActivityType.EMAIL_UNSUBSCRIBE) {
            result = this.sync.getApi().getCampaignUnsubscribeEvents(campaignId,
                    syncDate, 500);

        } else if (activityType == EmailActivityType.EMAIL_CLICK) {
            result = this.sync.getApi().getCampaignClickEvents(campaignId,
                    syncDate, 500);

        } else {
            // This exception is thrown outside the per-record catch in fetchActivities and is not
            // a MelveVexApiException, so it leaves execute without setting the error state;
            // AbstractSyncTask.run still reports the task as finished.
            throw new IllegalArgumentException("Unknown email activity type");
        }
        return result;
    }
}
