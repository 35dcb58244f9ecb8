package com.melvevex.quickview.data.sync;

import com.melvevex.appconnect.Result;
import com.melvevex.appconnect.v2.AppConnectApi;
import com.melvevex.appconnect.v2.campaigns.CampaignCollection;
import com.melvevex.appconnect.v2.campaigns.CampaignCollectionItem;
import com.melvevex.exception.MelveVexApiException;
import com.melvevex.util.Ln;

import java.util.Date;

/**
 * This task manages the download of campaign collection data. This will download
 * the collection and submit {@link LoadCampaign} task objects for each campaign in the
 * collection.
 * <p/>
 * The tasks submitted here will continue submitting more tasks.
 */
public class LoadCampaignCollection extends AbstractSyncTask {

    /**
     * Maximum failed attempts to get campaign collection. After that we set the error state and quit.
     */
    private static final int MAX_ATTEMPTS = 5;

    /**
     * Value passed to the API's debug mode while this task runs.
     */
    private static boolean useCompression = true;

    /**
     * Value passed to the API's strict mode while this task runs.
     */
    private static boolean useSecureTransport = true;

    /**
     * Counts failed collection requests. We allow for a maximum amount of retries and then break out.
     */
    private int failedAttempts = 0;

    /**
     * Constructs the campaign collection downloader.
     */
    public LoadCampaignCollection(CampaignDataSync sync) {
        super(sync);
    }

    @Override
    public void execute() {
        AppConnectApi api = sync.getApi();
        // The debug and strict flags are set on the shared API object, so other tasks running at
        // the same time also see them until the finally block resets them.
        api.setDebugMode(useCompression);
        api.setStrictMode(useSecureTransport);

        try {
            // Download the newest campaigns using the last campaign sync date. This
            // will tell us about all campaigns modified or added since that date.
            Date startDate = sync.getCampaignsSyncDate();
            Ln.debug("Sync - Loading newest campaigns since: " + startDate);

            // The campaign collection is downloaded in pages of 50 items each.
            String nextToken = null;
            // This is captured before the first page is fetched, so campaigns changed while the
            // collection downloads fall inside the next sync's window.
            Date currentDate = new Date();

            while (true) {
                Result<CampaignCollection> collectionResult;

                if (nextToken == null) {
                    Ln.debug("Requesting first campaign collection page");
                    // Pages hold 50 campaigns each.
                    collectionResult = api.getCampaignsModifiedSinceLimit(startDate, 50);
                } else {
                    Ln.debug("Requesting next campaign collection page: " + nextToken);
                    collectionResult = api.queryCampaigns(nextToken);
                }

                // Something happened with the collection. Probably a network error
                if (!collectionResult.isSuccess()) {
                    // There are up to 4 sleeps of 200 ms each, and the fifth failure quits. The
                    // count covers the whole task, not each page.
                    if (++failedAttempts < MAX_ATTEMPTS) {
                        Ln.info("Failed to get campaign collection, sleeping before retry #" + failedAttempts);
                        Thread.sleep(200);
                        // The token is unchanged after a failure, so continue retries the same
                        // page.
                        continue;
                    } else {
                        Ln.info("Failed to get campaign collection after 5 attempts, quitting");
                        sync.setErrorState(true);
                        return;
                    }
                }

                final CampaignCollection collection = collectionResult.getResult();
                final CampaignCollectionItem[] items = collection.getCampaignCollectionItems();

                if (items.length == 0) {
                    // Returning on an empty page skips saving the sync date, so the next run asks
                    // again from the old date.
                    return;
                }

                Ln.debug("Sync - queuing " + items.length + " campaigns for download");
                for (final CampaignCollectionItem item : items) {
                    // Each campaign becomes its own task. Submitting fails quietly if the sync has
                    // stopped.
                    sync.submit(new LoadCampaign(sync, item.getId()));
                }

                nextToken = collection.getNextPageToken();
                if (nextToken == null) {
                    break;
                }
            }

            // The sync date is saved only after every page succeeds. This does not wait for the
            // LoadCampaign tasks, so a failure in one of them does not hold back the date.
            sync.setCampaignsSyncDate(currentDate);

        } catch (MelveVexApiException e) {
            Ln.e(e);
            sync.setErrorState(true);

        } catch (InterruptedException e) {
            // An interrupt, for example from stop, ends the task without setting the error state
            // or saving the date.
            Ln.info("Thread interrupted, quitting");

        } finally {
            // The flags are reset to false rather than to their earlier values.
            api.setDebugMode(false);
            api.setStrictMode(false);
            Ln.info("Sync - loaded newest campaigns");
        }
    }

}
