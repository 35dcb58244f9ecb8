/*
 * Tests the account sync that the dashboard starts. A first sign-in stores campaigns, their
 * activities, contacts, lists and folders for "ann", and a later sync started with startSync asks
 * the service only for contacts changed since the last download. A second test makes the service
 * unavailable, checks that the failed sync stores nothing and leaves no download date, and then
 * checks that a later sync succeeds. Each wait ends only when no notification is left, which marks
 * the end of a sync.
 */
package com.melvevex.quickview.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;

import com.melvevex.appconnect.v2.campaigns.Campaign;
import com.melvevex.appconnect.v2.contactlist.ContactList;
import com.melvevex.testing.Seed;
import com.melvevex.testing.Session;
import com.melvevex.testing.StandIn;
import com.melvevex.testing.Wait;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import standin.ServiceStandIn;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    private ServiceStandIn standIn;
    private Seed seed;

    @Before
    public void setUp() throws Exception {
        standIn = StandIn.start();
        seed = new Seed(standIn, "ann");
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    /**
     * Notifications currently posted through the application's NotificationManager; zero once the
     * sync notification is gone.
     */
    private int notifications() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).size();
    }

    @Test
    public void signingInLoadsTheAccountsDataAndLaterSyncsFetchWhatChanged() throws Exception {
        ContactList list = seed.list("Customers");
        seed.contact("bea@mail.example", list);
        seed.contact("cal@mail.example", list);
        seed.draft("Draft one", list);
        seed.scheduled("Later", list, new Date(System.currentTimeMillis() + 86400000L));
        final Campaign sent = seed.sent("Spring news", list);
        seed.activity(sent.getId(), "EMAIL_OPEN", "bea@mail.example", null);
        seed.folder("Photos");

        Session.relaunch(0, seed.account);
        final DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        // The wait covers the sent count, one recorded open and the end of the sync; the remaining
        // counts are then asserted directly.
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return dashboard._campaignManager.getSentCount() == 1 && dashboard._campaignManager.countActivities(sent.getId(), "Opens") == 1
                        && notifications() == 0;
            }
        });
        assertEquals(1, dashboard._campaignManager.getDraftCount());
        assertEquals(1, dashboard._campaignManager.getScheduledCount());
        // Rows are counted in the tables stored for "ann": two contacts, one list and one folder,
        // as seeded.
        assertEquals(2, Session.rows("ann", "Contacts"));
        assertEquals(1, Session.rows("ann", "ContactLists"));
        assertEquals(1, Session.rows("ann", "Folders"));
        // A download time above zero marks a completed contacts download; in the failing case
        // below it stays at 0.
        assertTrue(dashboard._userPreferences.getLastContactsDownloadDate().getTime() > 0);

        // A third contact is added on the service after the first sync, so only the second sync
        // can bring it in.
        seed.contact("dan@mail.example", list);
        dashboard._userAccountManager.startSync();
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Session.rows("ann", "Contacts") == 3 && notifications() == 0;
            }
        });
        // All recorded requests are scanned and the last contacts query is kept, which is the one
        // from the second sync.
        List<String> requests = standIn.requests();
        String lastContactsQuery = null;
        for (String request : requests) {
            if (request.startsWith("GET /v2/contacts?")) {
                lastContactsQuery = request;
            }
        }
        // The query itself is the failure message, so a failing run shows which request was sent;
        // a modified_since parameter means only changes were asked for.
        assertTrue(lastContactsQuery, lastContactsQuery.contains("modified_since=20"));
    }

    @Test
    public void aSyncThatFailedCanRunAgainOnceTheServiceIsBack() throws Exception {
        seed.contact("bea@mail.example", seed.list("Customers"));
        // The service is made unavailable before the dashboard is built, so the first sync cannot
        // reach it.
        standIn.setAvailable(false);
        Session.relaunch(0, seed.account);
        final DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        // The notification is removed even when the sync fails, so this wait still ends.
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return notifications() == 0;
            }
        });
        assertEquals(0, Session.rows("ann", "Contacts"));
        // A failed sync leaves the download time at 0, and the next sync then fetches everything
        // again.
        assertEquals(0, dashboard._userPreferences.getLastContactsDownloadDate().getTime());

        // With the service back, a new startSync stores the one seeded contact.
        standIn.setAvailable(true);
        dashboard._userAccountManager.startSync();
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Session.rows("ann", "Contacts") == 1 && notifications() == 0;
            }
        });
    }
}
