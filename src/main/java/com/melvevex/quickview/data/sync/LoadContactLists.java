/*
 * Fetches contact lists changed since the date stored in user preferences, saves them to the cache
 * and stores a new sync date only when the request succeeds. The sync manager submits this task as
 * part of a full sync, and AbstractSyncTask.run calls execute.
 */
package com.melvevex.quickview.data.sync;

import com.melvevex.appconnect.Result;
import com.melvevex.appconnect.v2.AppConnectApi;
import com.melvevex.appconnect.v2.contactlist.ContactList;
import com.melvevex.exception.MelveVexApiException;
import com.melvevex.util.Ln;

import java.util.Date;

public class LoadContactLists extends AbstractSyncTask {

    /**
     * Value passed to the API's debug mode while this task runs.
     */
    private static boolean useCompression = false;

    /**
     * Value passed to the API's strict mode while this task runs.
     */
    private static boolean useSecureTransport = false;

    public LoadContactLists(CampaignDataSync sync) {
        super(sync);
    }

    @Override
    public void execute() {
        AppConnectApi api = sync.getApi();
        api.setDebugMode(useCompression);
        api.setStrictMode(useSecureTransport);

        try {
            Date syncedOn = sync.getContactListsSyncDate();
            // Captured before the request so that lists changed while it runs fall after the
            // stored date and are fetched again next time.
            Date now = new Date();
            Ln.info("Sync - loading newest contact lists since: " + syncedOn);

            Result listResult = api.getContactLists(syncedOn);
            if (listResult.isSuccess()) {
                ContactList[] contactLists = (ContactList[]) listResult.getResult();
                Ln.info("Saving " + (contactLists == null ? 0 : contactLists.length) + " contact lists to cache");

                // Only store contact lists if any exist
                if (contactLists != null && contactLists.length > 0) {
                    sync.getContactListsDao().saveContactLists(contactLists);
                }

                // The date advances even when no lists came back; on an unsuccessful result it is
                // left alone, so the next run asks again from the older date.
                sync.setContactListsSyncDate(now);
            }

        } catch (MelveVexApiException e) {
            Ln.e(e);
            sync.setErrorState(true);

        } finally {
            // Resetting in finally turns both modes off on every exit path, including after an API
            // exception.
            api.setDebugMode(false);
            api.setStrictMode(false);
            Ln.info("Sync - loaded newest contact lists");
        }
    }
}
