/*
 * Robolectric tests for DashboardActivity and CampaignCollectionActivity, run against a service
 * that is started and seeded for each test. Most tests seed campaigns, relaunch the session and
 * build the dashboard. They then use synced to wait until the manager's counts match and no
 * notification remains, switch tabs with tab, and read the visible text through texts. Navigation
 * is checked by reading the next started activity from the activity's shadow. Data arrives
 * asynchronously, so checks poll with Wait.until instead of asserting at once.
 */
package com.melvevex.quickview.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvevex.appconnect.v2.campaigns.Campaign;
import com.melvevex.appconnect.v2.contactlist.ContactList;
import com.melvevex.quickview.LoginActivity;
import com.melvevex.quickview.R;
import com.melvevex.quickview.SettingsActivity;
import com.melvevex.quickview.WebViewActivity;
import com.melvevex.quickview.campaign.CampaignDetailActivity;
import com.melvevex.quickview.campaign.CampaignEditorActivity;
import com.melvevex.quickview.contacts.ContactsDashboardFragment;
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

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import standin.ServiceStandIn;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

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

    /** The texts shown in the view and its children. */
    static List<String> texts(View view) {
        // Texts are collected depth first, parent before children, in child order.
        List<String> texts = new ArrayList<String>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A hidden or gone view is skipped together with its whole subtree, so children marked
        // visible under a hidden parent are left out too.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Subclasses of TextView, such as buttons and edit fields, add their text as well.
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /**
     * Returns the dashboard only after the manager's sent, scheduled and draft counts equal the
     * given numbers and no notification is left.
     */
    private static DashboardActivity synced(final int sent, final int scheduled, final int drafts) throws Exception {
        final DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The sync has ended when its notification is gone; until then a refresh is not taken.
                return dashboard._campaignManager.getSentCount() == sent && dashboard._campaignManager.getScheduledCount() == scheduled
                        && dashboard._campaignManager.getDraftCount() == drafts
                        && shadowOf((android.app.NotificationManager) dashboard.getSystemService(android.content.Context.NOTIFICATION_SERVICE)).size() == 0;
            }
        });
        return dashboard;
    }

    /** Shows the tab and waits until it shows the text. */
    private static View tab(final DashboardActivity dashboard, int index, final String shown) throws Exception {
        // Tab 0 shows sent, tab 1 scheduled and tab 2 draft campaigns, as the tests that use it
        // show.
        dashboard.getActionBar().setSelectedNavigationItem(index);
        // A one-element array lets the anonymous Callable hand the found view back out, since it
        // can only capture final locals.
        final View[] content = new View[1];
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The view is looked up again on every poll, because it may be null or replaced
                // until the selected tab's content is in place.
                content[0] = dashboard.findViewById(R.id.tab_content);
                return content[0] != null && texts(content[0]).contains(shown);
            }
        });
        return content[0];
    }

    @Test
    public void theTabsShowTheSentScheduledAndDraftCampaigns() throws Exception {
        ContactList list = seed.list("Customers");
        seed.contact("bea@mail.example", list);
        seed.draft("Draft one", list);
        seed.scheduled("Later", list, new Date(System.currentTimeMillis() + 86400000L));
        Campaign sent = seed.sent("Spring news", list);
        seed.activity(sent.getId(), "EMAIL_OPEN", "bea@mail.example", null);
        Session.relaunch(0, seed.account);
        // One seeded campaign in each state, so each count must reach 1.
        DashboardActivity dashboard = synced(1, 1, 1);
        assertEquals(ActionBar.NAVIGATION_MODE_TABS, dashboard.getActionBar().getNavigationMode());
        assertEquals(3, dashboard.getActionBar().getTabCount());

        View sentTab = tab(dashboard, 0, "Spring news");
        // The sent tab labels each card's date with the sent string.
        assertEquals(dashboard.getString(R.string.sent), ((TextView) sentTab.findViewById(R.id.campaign_date_label)).getText().toString());
        tab(dashboard, 1, "Later");
        tab(dashboard, 2, "Draft one");
    }

    /**
     * The message's text must be Spanned and hold at least one ClickableSpan; only the first span
     * is clicked, otherwise the cast or the array index fails.
     */
    private static void clickLinkIn(View empty, int textId) {
        TextView message = (TextView) empty.findViewById(textId);
        android.text.Spanned text = (android.text.Spanned) message.getText();
        text.getSpans(0, text.length(), android.text.style.ClickableSpan.class)[0].onClick(message);
    }

    /**
     * Counts the recorded GET requests for the campaigns endpoint with a query string; a rise in
     * this count shows a refresh reached the service.
     */
    private int campaignQueries() {
        int count = 0;
        for (String request : standIn.requests()) {
            if (request.startsWith("GET /v2/emailmarketing/campaigns?")) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void aCardOpensItsCampaignAndTheMenuAddsAndRefreshes() throws Exception {
        seed.draft("Draft one", seed.list("Customers"));
        Session.relaunch(0, seed.account);
        DashboardActivity dashboard = synced(0, 0, 1);
        View drafts = tab(dashboard, 2, "Draft one");
        // Clicking the card's dashboard_webview_hack view is what opens the campaign's detail
        // screen.
        drafts.findViewById(R.id.dashboard_webview_hack).performClick();
        Intent detail = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(CampaignDetailActivity.class.getName(), detail.getComponent().getClassName());

        shadowOf(dashboard).clickMenuItem(R.id.action_add);
        assertEquals(CampaignEditorActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());

        // The count is taken before the refresh and must then grow. The test waits for this
        // instead of asserting once, because the fetch runs asynchronously.
        final int before = campaignQueries();
        shadowOf(dashboard).clickMenuItem(R.id.action_refresh);
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return campaignQueries() > before;
            }
        });
    }

    @Test
    public void helpContactUsAndSettingsInTheActionBarOpenTheirScreens() throws Exception {
        Session.relaunch(0, seed.account);
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        shadowOf(dashboard).clickMenuItem(R.id.action_help);
        assertEquals(WebViewActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
        shadowOf(dashboard).clickMenuItem(R.id.action_contact);
        // The contact item opens a dialog whose list offers two choices.
        assertEquals(2, ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getCount());
        shadowOf(dashboard).clickMenuItem(R.id.action_settings);
        assertEquals(SettingsActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void emptyListsLeadToTheEditorOrToTheDrafts() throws Exception {
        Session.relaunch(0, seed.account);
        DashboardActivity dashboard = synced(0, 0, 0);
        // With nothing seeded, the drafts tab shows its empty message, and the link in that
        // message opens the editor.
        View drafts = tab(dashboard, 2, dashboard.getString(R.string.dashboard_empty_drafts));
        clickLinkIn(drafts.findViewById(android.R.id.empty), R.id.empty_message);
        assertEquals(CampaignEditorActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());

        // The link in the empty sent tab does not start an activity; after the looper idles, the
        // selection has moved to the drafts tab, index 2.
        View sent = tab(dashboard, 0, dashboard.getString(R.string.dashboard_empty_sent));
        clickLinkIn(sent.findViewById(android.R.id.empty), R.id.empty_message);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(2, dashboard.getActionBar().getSelectedNavigationIndex());
    }

    @Test
    public void withoutDraftsTheScheduledTabOpensFirst() throws Exception {
        seed.scheduled("Later", seed.list("Customers"), new Date(System.currentTimeMillis() + 86400000L));
        Session.relaunch(0, seed.account);
        // The first dashboard is finished once its sync is done. A second one then opens on the
        // scheduled tab, index 1, because there are no drafts.
        synced(0, 1, 0).finish();
        DashboardActivity again = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        assertEquals(1, again.getActionBar().getSelectedNavigationIndex());
    }

    @Test
    public void theDrawerSwitchesToContactsAndTheChoiceIsKept() throws Exception {
        Session.relaunch(0, seed.account);
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        // The drawer click takes effect only after the main looper idles; after that, the contacts
        // fragment fills the content area and the drawer item is marked selected.
        dashboard.findViewById(R.id.view_contacts).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(dashboard.getSupportFragmentManager().findFragmentById(R.id.dashboard_content) instanceof ContactsDashboardFragment);
        assertTrue(dashboard.findViewById(R.id.view_contacts).isSelected());

        // A new dashboard instance opens on contacts again, so the choice outlives the activity.
        DashboardActivity later = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        assertTrue(later.getSupportFragmentManager().findFragmentById(R.id.dashboard_content) instanceof ContactsDashboardFragment);
    }

    @Test
    public void aSignedOutUserIsSentToTheLoginScreen() {
        // Without a session relaunch, create() alone is enough for the dashboard to finish itself
        // and start the login screen.
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).create().get();
        assertTrue(dashboard.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    public void onTabletsTheDashboardOpensEachCollectionWithItsCardsAndGraphs() throws Exception {
        ContactList list = seed.list("Customers");
        seed.contact("bea@mail.example", list);
        Campaign sent = seed.sent("Spring news", list);
        seed.activity(sent.getId(), "EMAIL_OPEN", "bea@mail.example", null);
        Session.relaunch(0, seed.account);
        final DashboardActivity dashboard = synced(1, 0, 0);
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The sent count view shows "1" only once the synced data is displayed.
                return "1".equals(((TextView) dashboard.findViewById(R.id.sent_count)).getText().toString());
            }
        });
        dashboard.findViewById(R.id.sent_campaigns).performClick();
        Intent collection = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(CampaignCollectionActivity.class.getName(), collection.getComponent().getClassName());

        // The collection activity is built from the exact intent the dashboard started, so
        // whatever that intent carries decides which collection it shows.
        final CampaignCollectionActivity sentCampaigns = Robolectric.buildActivity(CampaignCollectionActivity.class, collection).setup().get();
        assertEquals(sentCampaigns.getString(R.string.sent_title), sentCampaigns.getActionBar().getTitle());
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View content = sentCampaigns.findViewById(R.id.pager);
                return content != null && texts(content).contains("Spring news");
            }
        });
        android.support.v4.view.ViewPager graphs = (android.support.v4.view.ViewPager) sentCampaigns.findViewById(R.id.graph_pager);
        // With one sent campaign seeded, the graph pager holds one page.
        assertEquals(1, graphs.getAdapter().getCount());
    }
}
