package com.melvevex.quickview.data.sync;

import com.melvevex.appconnect.Result;
import com.melvevex.appconnect.v2.AppConnectApi;
import com.melvevex.appconnect.v2.campaigns.Campaign;
import com.melvevex.appconnect.v2.campaigns.CampaignPreview;
import com.melvevex.appconnect.v2.campaigns.CampaignStatus;
import com.melvevex.appconnect.v2.campaigns.tracking.EmailActivityType;
import com.melvevex.appconnect.v2.campaigns.tracking.TrackingSummary;
import com.melvevex.exception.MelveVexApiException;
import com.melvevex.quickview.data.CampaignsUpdatedEvent;
import com.melvevex.quickview.data.dao.CampaignDao;
import com.melvevex.util.AndroidBus;
import com.melvevex.util.Ln;

import java.util.Vector;

/**
 * This task runs the work necessary to get data about a single campaign. This includes:
 * <p/>
 * - Download campaign
 * - Download campaign preview
 * - Download scheduled campaigns
 * - Download sent campaign statistics and activity data.
 * <p/>
 * This class is instantiated for a single campaign. It can be submitted directly without
 * the syncing process. The caller needs to make sure if this task runs more than one time
 * that objects aren't added more than one time to the resulting campaign collection objects.
 */
public class LoadCampaign extends AbstractSyncTask {

    /**
     * Minimum batch size for updating the user interface.
     */
    private static final int BATCH_SIZE = 10;

    /**
     * Maximum retries after a failed campaign download.
     */
    private static final int MAX_RETRIES = 5;

    /**
     * This is shared as the empty array for the categories a batch event does not carry.
     */
    private static final String[] EMPTY_ARRAY = new String[0];

    /**
     * Campaign we're running this task for.
     */
    private final String campaignId;

    /**
     * How many times have we run this task. Starts at zero.
     */
    private final int attempt;

    /**
     * List of running and sent campaigns.
     */
    private static final Vector<String> runningCampaigns = new Vector<String>(BATCH_SIZE);

    /**
     * List of scheduled campaigns.
     */
    private static final Vector<String> scheduledCampaigns = new Vector<String>(BATCH_SIZE);

    /**
     * List of draft campaigns.
     */
    private static final Vector<String> draftCampaigns = new Vector<String>(BATCH_SIZE);

    /**
     * This method posts any pending campaign updates and clears them.
     *
     * @param bus the notification bus used to deliver campaign updates
     */
    public static void flushUpdates(AndroidBus bus) {
        if (bus != null) {
            // The IDs are copied out with toArray before the clear below. Another thread can add
            // an ID between the copy and the clear, and that ID is then lost.
            bus.post(new CampaignsUpdatedEvent(
                    runningCampaigns.toArray(new String[runningCampaigns.size()]),
                    scheduledCampaigns.toArray(new String[scheduledCampaigns.size()]),
                    draftCampaigns.toArray(new String[draftCampaigns.size()])));
        }

        // The lists are cleared even when the bus is null, so a flush without a bus throws away
        // the pending IDs.
        runningCampaigns.clear();
        scheduledCampaigns.clear();
        draftCampaigns.clear();
    }

    /**
     * Constructs the single campaign task.
     */
    public LoadCampaign(CampaignDataSync sync, String campaignId) {
        super(sync);
        this.campaignId = campaignId;
        this.attempt = 0;
    }

    /**
     * Constructs the single campaign task.
     */
    public LoadCampaign(CampaignDataSync sync, String campaignId, int attempt) {
        super(sync);
        this.campaignId = campaignId;
        this.attempt = attempt;
    }

    @Override
    public void execute() {
        CampaignDao campaignDao = sync.getCampaignDao();
        AppConnectApi api = sync.getApi();

        try {
            if (attempt > 0) {
                // The attempt counter starts at zero, so the log shows attempt 2 on the first
                // retry.
                Ln.debug("Attempt " + (attempt + 1) + " to retrieve campaign: " + campaignId);
            }

            final Result campaignResult = api.getCampaign(campaignId, true);
            if (!campaignResult.isSuccess()) {
                Ln.e("Failed to read and save campaign: " + campaignId + " result: " + campaignResult);
                // Submit task again until we're giving up.
                if (attempt < MAX_RETRIES) {
                    // The retry task is built with the four-argument constructor, so it does not
                    // receive this task's syncDate.
                    LoadCampaign task = new LoadCampaign(sync, campaignId, attempt + 1);
                    sync.submit(task);

                } else {
                    Ln.e("Tried to load campaign " + campaignId + " 5 times and failed");
                }

                return;
            }

            final Campaign campaign = (Campaign) campaignResult.getResult();
            // The campaign is saved before its preview, so a campaign row exists even when the
            // preview has to be retried.
            campaignDao.saveCampaign(campaign);

            // Download the preview directly; if that fails, retry it in a child task
            Result<CampaignPreview> previewResult = api.getCampaignPreview(campaignId);
            if (previewResult.isSuccess()) {
                final CampaignPreview preview = previewResult.getResult();
                campaignDao.saveCampaignPreview(campaign.getId(), preview);
            } else {
                final LoadCampaignPreview task = new LoadCampaignPreview(sync, campaignId);
                // The preview is retried only once, by a child task. That task itself does not
                // retry.
                sync.submit(task);
            }

            // Now check the status of this campaign to decide what task to chain for the next level
            if (campaign.getStatus() == CampaignStatus.SCHEDULED) {
                scheduledCampaigns.add(campaignId);

                final LoadCampaignSchedule task = new LoadCampaignSchedule(sync, campaignId);
                // The sync date is passed down so the child task shares this task's timestamp.
                task.setSyncDate(syncDate);
                sync.submit(task);

            } else if (campaign.getStatus() == CampaignStatus.RUNNING) {
                runningCampaigns.add(campaignId);

            } else if (campaign.getStatus() == CampaignStatus.DRAFT) {
                draftCampaigns.add(campaignId);

            } else if (campaign.getStatus() == CampaignStatus.SENT) {
                // Sent campaigns go into the running list, so the UI gets them as running IDs.
                runningCampaigns.add(campaignId);

                Result<TrackingSummary> summaryResult = api.getCampaignTrackingSummary(campaignId, true);
                if (summaryResult.isSuccess()) {
                    // The existing summary is taken from the campaign fetched above. If the
                    // campaign carries no summary this line throws a NullPointerException, and
                    // that exception is not caught here.
                    final TrackingSummary existing = campaign.getTrackingSummary();
                    final TrackingSummary fresh = summaryResult.getResult();

                    // If any of the counts grew we want to replace the one in the database
                    // since the one we downloaded previously is out of date
                    if (existing.getOpens() < fresh.getOpens() ||
                            existing.getBounces() < fresh.getBounces() ||
                            existing.getClicks() < fresh.getClicks() ||
                            existing.getForwards() < fresh.getForwards() ||
                            existing.getUnsubscribes() < fresh.getUnsubscribes() ||
                            existing.getSends() < fresh.getSends() ||
                            existing.getOptOuts() < fresh.getOptOuts()) {
                        Ln.info("*** Tracking data didn't match, saving newer tracking data");
                        // The whole summary is replaced and saved as soon as any one count is
                        // larger than before. A count that went down does not trigger a save.
                        campaign.setTrackingSummary(fresh);
                        campaignDao.saveCampaign(campaign);
                    }
                }
                
                // Load all the activity for this campaign
                LoadCampaignActivities taskUrls = new LoadCampaignActivities(sync, campaignId, EmailActivityType.EMAIL_CLICK);
                // The sync date for activities comes from this task. It stays null unless a caller
                // set it, since LoadCampaignCollection never sets it.
                taskUrls.setSyncDate(syncDate);
                sync.submit(taskUrls);

                LoadCampaignActivities taskOpens = new LoadCampaignActivities(sync, campaignId, EmailActivityType.EMAIL_OPEN);
                taskOpens.setSyncDate(syncDate);
                sync.submit(taskOpens);

                LoadCampaignActivities taskBounces = new LoadCampaignActivities(sync, campaignId, EmailActivityType.EMAIL_BOUNCE);
                taskBounces.setSyncDate(syncDate);
                sync.submit(taskBounces);

                LoadCampaignActivities taskForwards = new LoadCampaignActivities(sync, campaignId, EmailActivityType.EMAIL_FORWARD);
                taskForwards.setSyncDate(syncDate);
                sync.submit(taskForwards);

                LoadCampaignActivities taskUnsubscribes = new LoadCampaignActivities(sync, campaignId, EmailActivityType.EMAIL_UNSUBSCRIBE);
                taskUnsubscribes.setSyncDate(syncDate);
                sync.submit(taskUnsubscribes);
            }

            // Check if we can update the UI with our running campaigns. Since we download campaigns in any order we
            // commit any processed campaigns that we have in the queue to the screen at least every n campaigns.
            synchronized (runningCampaigns) {
                // The lists are Vectors, but the size check and the clear must run as one step
                // under the list's lock. Otherwise another task could add an ID between them and
                // that ID would be lost.
                if (runningCampaigns.size() >= BATCH_SIZE) {
                    String[] updates = runningCampaigns.toArray(new String[runningCampaigns.size()]);
                    runningCampaigns.clear();
                    // Each batch event carries only one category and leaves the other two empty.
                    // For example, 10 running IDs produce an event with 10 running, 0 scheduled
                    // and 0 draft.
                    sync.getBus().post(new CampaignsUpdatedEvent(updates, EMPTY_ARRAY, EMPTY_ARRAY));
                }
            }

            // Check if we can update the UI with our scheduled campaigns. Since we download campaigns in any order we
            // commit any processed campaigns that we have in the queue to the screen at least every n campaigns.
            synchronized (scheduledCampaigns) {
                if (scheduledCampaigns.size() >= BATCH_SIZE) {
                    String[] scheduled = scheduledCampaigns.toArray(new String[scheduledCampaigns.size()]);
                    scheduledCampaigns.clear();
                    sync.getBus().post(new CampaignsUpdatedEvent(EMPTY_ARRAY, scheduled, EMPTY_ARRAY));
                }
            }

            // Check if we can update the UI with our draft campaigns. Since we download campaigns in any order we
            // commit any processed campaigns that we have in the queue to the screen at least every n campaigns.
            synchronized (draftCampaigns) {
                if (draftCampaigns.size() >= BATCH_SIZE) {
                    String[] draft = draftCampaigns.toArray(new String[draftCampaigns.size()]);
                    draftCampaigns.clear();
                    sync.getBus().post(new CampaignsUpdatedEvent(EMPTY_ARRAY, EMPTY_ARRAY, draft));
                }
            }

        } catch (MelveVexApiException e) {
            Ln.e(e);
            // An API exception on any single campaign sets the error state, which stops the whole
            // sync at the next onTaskFinished.
            sync.setErrorState(true);
        }
    }
}
