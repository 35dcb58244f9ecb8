/*
 * Runs the campaign detail screen and the report screens it opens under Robolectric, against the
 * service that setUp starts fresh for every test. Each test seeds its data through that service
 * with Seed: account "ann", a "Customers" list with two contacts, then a campaign and tracked
 * activity. Screens.detail relaunches the session for that account, starts CampaignDetailActivity
 * and waits until the campaign's name and the split action bar show. The test then taps tiles and
 * actions and checks the intents started, the dialogs shown or what the service now holds.
 */
package com.melvevex.quickview.campaign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.melvevex.appconnect.v2.campaigns.Campaign;
import com.melvevex.appconnect.v2.campaigns.CampaignStatus;
import com.melvevex.appconnect.v2.contactlist.ContactList;
import com.melvevex.quickview.R;
import com.melvevex.quickview.reporting.ClicksDetailActivity;
import com.melvevex.quickview.reporting.ContactListActivity;
import com.melvevex.testing.Screens;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import standin.ServiceStandIn;

@RunWith(RobolectricTestRunner.class)
public class CampaignDetailTest {

    /**
     * Started in setUp and stopped in tearDown, so no seeded campaign or logged request carries
     * over between tests.
     */
    private ServiceStandIn standIn;
    private Seed seed;
    /**
     * Holds bea and cal, the only two contacts, so every count and row below is out of these two
     * addresses.
     */
    private ContactList list;

    @Before
    public void setUp() throws Exception {
        standIn = StandIn.start();
        seed = new Seed(standIn, "ann");
        list = seed.list("Customers");
        seed.contact("bea@mail.example", list);
        seed.contact("cal@mail.example", list);
    }

    @After
    public void tearDown() {
        // Lets the tiles' click debounce re-enable itself; it is shared by every later test.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        standIn.stop();
    }

    /**
     * The id must name a TextView or a subclass; any other view fails the cast with
     * ClassCastException.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The list on the first page (sorted by e-mail), once it holds the given number of rows. */
    private static StickyListHeadersListView rows(final ContactListActivity activity, final int count) throws Exception {
        // A one-element array, because the anonymous Callable cannot assign a local variable;
        // after the wait it holds the list seen on the last check.
        final StickyListHeadersListView[] list = new StickyListHeadersListView[1];
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The page and its list are looked up again on every check instead of once, so a
                // page whose view is built after the first check is still found.
                android.support.v4.app.Fragment page = activity.getSupportFragmentManager().getFragments().get(1);
                list[0] = (StickyListHeadersListView) page.getView().findViewById(android.R.id.list);
                // The adapter must be set as well as sized, so a count of 0 matches an empty list
                // that has loaded, not one that has not loaded yet.
                return list[0].getAdapter() != null && list[0].getAdapter().getCount() == count;
            }
        });
        return list[0];
    }

    /** Waits until the service no longer has the campaign. */
    private void waitUntilDeleted(Campaign campaign) throws Exception {
        final String id = campaign.getId();
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // A 404 from the service is the sign of deletion, so the test waits on the
                // service's state and not on the screen.
                return seed.api.getCampaign(id, false).getResponseCode() == 404;
            }
        });
    }

    @Test
    public void aSentCampaignShowsItsListsPreviewAndReport() throws Exception {
        Campaign sent = seed.sent("Spring news", list);
        // Two opens, one click by bea, one bounce by cal and no forwards: the tiles below must
        // read 2, 1, 1 and 0.
        seed.activity(sent.getId(), "EMAIL_OPEN", "bea@mail.example", null);
        seed.activity(sent.getId(), "EMAIL_OPEN", "cal@mail.example", null);
        seed.activity(sent.getId(), "EMAIL_CLICK", "bea@mail.example", "http://shop.example/sale");
        seed.activity(sent.getId(), "EMAIL_BOUNCE", "cal@mail.example", null);
        CampaignDetailActivity activity = Screens.detail(seed, sent);
        View root = activity.findViewById(R.id.campaign_details_container);

        assertEquals("Customers", text(root, R.id.contact_lists));
        assertEquals(activity.getString(R.string.sent), text(root, R.id.campaign_date_label));
        assertEquals("2", text(root, R.id.opens_count));
        assertEquals("1", text(root, R.id.clicks_count));
        assertEquals("1", text(root, R.id.bounces_count));
        assertEquals("0", text(root, R.id.forwards_count));
        final WebView preview = (WebView) root.findViewById(R.id.preview);
        // The preview arrives with the campaign's refresh, which may follow the first showing.
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(preview).getLastLoadDataWithBaseURL() != null;
            }
        });
        // The preview HTML must contain the address of the link that bea's click was recorded on.
        assertTrue(shadowOf(preview).getLastLoadDataWithBaseURL().data.contains("shop.example/sale"));
        // A sent campaign hides the schedule action, where the draft test below expects it to be
        // visible.
        assertEquals(View.GONE, root.findViewById(R.id.action_schedule).getVisibility());

        root.findViewById(R.id.opens_count_container).performClick();
        // getNextStartedActivity removes the intent it returns, so the later call sees only what
        // the clicks tile starts.
        Intent opens = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContactListActivity.class.getName(), opens.getComponent().getClassName());
        // Without this idle, the clicks tap would fall inside the debounce that the opens tap set
        // and would start nothing.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        root.findViewById(R.id.clicks_count_container).performClick();
        assertEquals(ClicksDetailActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        root.findViewById(R.id.lock).performClick();
        android.view.ViewGroup tips = (android.view.ViewGroup) activity.findViewById(R.id.tool_tip_layout);
        // Exactly one tooltip is added per tap on the lock.
        assertEquals(1, tips.getChildCount());

        // Registers an app that handles plain-text sends, so the share action resolves and opens a
        // chooser that wraps the send intent.
        Screens.installApp(new Intent(Intent.ACTION_SEND).setType("text/plain"));
        root.findViewById(R.id.action_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The shared text is the campaign's permalink, read from the send intent wrapped inside
        // the chooser.
        assertEquals(sent.getPermalinkUrl(), ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aDraftIsDeletedAfterConfirmation() throws Exception {
        Campaign draft = seed.draft("Draft one", list);
        final CampaignDetailActivity activity = Screens.detail(seed, draft);
        View root = activity.findViewById(R.id.campaign_details_container);
        assertEquals(View.VISIBLE, root.findViewById(R.id.action_schedule).getVisibility());

        root.findViewById(R.id.action_delete).performClick();
        // Idling lets the confirmation dialog show before the test takes the latest one.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        android.app.AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The host does not carry out navigateUpTo, so the screen's own finish is not awaited.
        waitUntilDeleted(draft);
    }

    @Test
    public void aDeleteConfirmedAfterTheScreenTurnsStillDeletes() throws Exception {
        Campaign draft = seed.draft("Draft two", list);
        // The controller is kept so that the activity can be recreated as on a device rotation.
        ActivityController<CampaignDetailActivity> controller = Screens.detailController(seed, draft);
        controller.get().findViewById(R.id.campaign_details_container).findViewById(R.id.action_delete).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        // The activity is destroyed and rebuilt while the dialog is up; confirming the rebuilt
        // dialog must still reach the service.
        controller.recreate();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntilDeleted(draft);
    }

    @Test
    public void aReportTileListsTheContactsAndOpensOne() throws Exception {
        Campaign sent = seed.sent("Spring news", list);
        // Seeded with cal before bea; the list sorts by e-mail, so bea must still come first at
        // index 0.
        seed.activity(sent.getId(), "EMAIL_OPEN", "cal@mail.example", null);
        seed.activity(sent.getId(), "EMAIL_OPEN", "bea@mail.example", null);
        CampaignDetailActivity detail = Screens.detail(seed, sent);
        detail.findViewById(R.id.opens_count_container).performClick();
        ContactListActivity opens = Screens.follow(detail, ContactListActivity.class);

        StickyListHeadersListView rows = rows(opens, 2);
        assertEquals("bea@mail.example", ((com.melvevex.quickview.reporting.ContactData) rows.getAdapter().getItem(0)).getEmail());
        // The click goes to the wrapped ListView because item clicks are handled there.
        rows.getWrappedList().performItemClick(null, 0, 0);
        assertEquals(com.melvevex.quickview.contacts.ContactDetailActivity.class.getName(),
                shadowOf(opens).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void clicksByLinkOpenTheListOfThatLink() throws Exception {
        Campaign sent = seed.sent("Spring news", list);
        // Two clicks land on the sale link and one on the news link, so the link list has two
        // rows, with news expected at index 1.
        seed.activity(sent.getId(), "EMAIL_CLICK", "bea@mail.example", "http://shop.example/sale");
        seed.activity(sent.getId(), "EMAIL_CLICK", "cal@mail.example", "http://shop.example/sale");
        seed.activity(sent.getId(), "EMAIL_CLICK", "cal@mail.example", "http://shop.example/news");
        CampaignDetailActivity detail = Screens.detail(seed, sent);
        detail.findViewById(R.id.clicks_count_container).performClick();
        final ClicksDetailActivity clicks = Screens.follow(detail, ClicksDetailActivity.class);

        final android.widget.ListView links = (android.widget.ListView) clicks.findViewById(R.id.email_clicks_list);
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Two rows, one for each distinct URL, not one for each of the three clicks.
                return links.getVisibility() == View.VISIBLE && links.getAdapter().getCount() == 2;
            }
        });
        com.melvevex.appconnect.v2.campaigns.ClickThroughDetail news =
                (com.melvevex.appconnect.v2.campaigns.ClickThroughDetail) links.getAdapter().getItem(1);
        assertEquals("http://shop.example/news", news.getUrl());
        links.performItemClick(null, 1, 1);
        // Only cal clicked the news link, so the contact list opened for it holds exactly one row.
        ContactListActivity linkList = Screens.follow(clicks, ContactListActivity.class);
        assertEquals("cal@mail.example", ((com.melvevex.quickview.reporting.ContactData) rows(linkList, 1).getAdapter().getItem(0)).getEmail());
    }

    @Test
    public void withoutClickDetailsTheClicksTileOpensTheEmptyList() throws Exception {
        // No activity is seeded, so every count is zero.
        Campaign sent = seed.sent("Quiet news", list);
        CampaignDetailActivity detail = Screens.detail(seed, sent);
        assertEquals("0", text(detail.findViewById(R.id.campaign_details_container), R.id.clicks_count));
        detail.findViewById(R.id.clicks_count_container).performClick();
        // With no click details, the clicks tile starts ContactListActivity, not the
        // ClicksDetailActivity seen in the tests above.
        ContactListActivity clicks = Screens.follow(detail, ContactListActivity.class);
        assertEquals(0, rows(clicks, 0).getAdapter().getCount());
    }
}
