/*
 * Pulls contacts changed since the last recorded collection sync date from the API in pages. It
 * stores each page through the contact DAO and posts a ContactUpdatedEvent with that page's
 * contact ids on the sync's bus. The first page is requested by date with a limit of 500, and
 * later pages follow each collection's next link until it is null. The new sync date is taken
 * before the first request and saved only after every page succeeds. A failed page or an API
 * exception marks the sync in error and keeps the old date. API debug and strict modes are set for
 * the run and reset to false in finally.
 */
package com.melvevex.quickview.data.sync;

import android.text.TextUtils;

import com.melvevex.appconnect.Result;
import com.melvevex.appconnect.v2.AppConnectApi;
import com.melvevex.appconnect.v2.contacts.Contact;
import com.melvevex.appconnect.v2.contacts.ContactCollection;
import com.melvevex.exception.MelveVexApiException;
import com.melvevex.quickview.data.ContactUpdatedEvent;
import com.melvevex.quickview.data.dao.ContactDao;
import com.melvevex.util.Ln;
import com.google.common.base.Function;
import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class LoadContacts extends AbstractSyncTask {
    @SuppressWarnings("UnusedDeclaration")
    private static boolean useSandbox = false;
    @SuppressWarnings("UnusedDeclaration")
    private static boolean useCache = false;

    public LoadContacts(final CampaignDataSync sync) {
        super(sync);
    }

    @Override
    public void execute() {
        AppConnectApi api = sync.getApi();
        api.setDebugMode(useSandbox);
        api.setStrictMode(useCache);
        try {
            sync.getDatabaseHelper().getWritableDatabase().isDatabaseIntegrityOk();
            Date start = sync.getCollectionSyncDate();
            // Taken before any page is fetched, so a contact modified while pages are loading has
            // a later time and is picked up by the next sync.
            Date nextDate = new Date();

            Ln.debug("Sync - loading newest contacts since: " + start);


            // Page through the contacts changed since the last sync, following the next-page link.
            String nextPageUrl = null;
            do {
                long totalStart = System.currentTimeMillis();
                Result<ContactCollection> collectionResult;
                // A null or empty link means the first page, queried by the start date with a page
                // size of 500.
                if (TextUtils.isEmpty(nextPageUrl)) {
                    collectionResult = api.getContactsModifiedSinceLimit(start, 500);
                } else {
                    collectionResult = api.queryContacts(nextPageUrl);
                }
                // Returns with the old sync date kept; finally still restores the API modes.
                if (!collectionResult.isSuccess()) {
                    sync.setErrorState(true);
                    return;
                }

                ContactCollection collection = collectionResult.getResult();

                // A page with zero contacts skips the save but still reaches the event post below,
                // with an empty id list.
                List<Contact> contacts = Arrays.asList(collection.getContacts());
                Ln.debug("Saving " + contacts.size() + " contacts to cache");

                if (contacts != null && contacts.size() > 0) {
                    ContactDao contactDao = sync.getContactDao();
                    long start1 = System.currentTimeMillis();
                    contactDao.saveContacts(contacts);
                    Ln.verbose("Time to save contact: " + (System.currentTimeMillis() - start1));
                }

                Ln.verbose("Time to get & persist contact page: " + (System.currentTimeMillis() - totalStart));
                // A null next link ends the loop once this page's event is posted.
                nextPageUrl = collection.getNextLink();

                // Lists.transform gives a lazy view, so ids are read from the contacts whenever
                // the list is iterated.
                List<String> contactIds = Lists.transform(contacts, new Function<Contact, String>() {
                    @Override
                    public String apply(Contact contact) {
                        return contact.getId();
                    }
                });
                sync._bus.post(new ContactUpdatedEvent(contactIds));
            } while (nextPageUrl != null);

            // Reached only when every page succeeded, so a partial run is retried from the old
            // date.
            sync.setCollectionSyncDate(nextDate);

        } catch (MelveVexApiException e) {
            Ln.e(e);
            sync.setErrorState(true);
        } finally {
            api.setDebugMode(false);
            api.setStrictMode(false);

            Ln.debug("Sync - loaded contacts");
        }
    }
}
