/*
 * Shows, for one campaign, the contacts behind one kind of tracked activity, in a pager of three
 * sort tabs, with an action-bar list for switching the kind. onCreate restores the campaign, the
 * kind and the click-link filter from the saved state, or else from the launching intent. It then
 * adds the sync fragment before building the pager, and fills the action-bar list from the
 * campaign's tracking summary. A switch of kind is posted on the event bus as a
 * ReportingActivityTypeSelectedEvent instead of rebuilding the pager, and the current choice is
 * saved for recreation. On phones a contact event starts the contact detail screen; on tablets a
 * blank detail fragment fills the side pane.
 */
package com.melvevex.quickview.reporting;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;

import com.melvevex.appconnect.v2.campaigns.Campaign;
import com.melvevex.appconnect.v2.campaigns.tracking.TrackingSummary;
import com.melvevex.quickview.LoggedInBaseActivity;
import com.melvevex.quickview.R;
import com.melvevex.quickview.contacts.ContactDetailActivity;
import com.melvevex.quickview.contacts.ContactDetailFragment;
import com.melvevex.quickview.data.CampaignManager;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;

/**
 * The contacts behind one kind of activity on a sent campaign (opens, clicks, forwards,
 * opt-outs, bounces), in pages sorted by e-mail, name and date. The action bar switches the kind;
 * a contact opens its detail, beside the list on tablets.
 */
public class ContactListActivity extends LoggedInBaseActivity {

    /**
     * These keys serve both the intent extras and the saved state, so onCreate can read either
     * bundle the same way.
     */
    private static final String EXTRA_CAMPAIGN_ID = "campaign_id";
    private static final String EXTRA_ACTIVITY_TYPE = "activity_type";
    private static final String EXTRA_CLICK_LINK = "click_link";
    /**
     * Tag of the detail fragment, checked so a recreated tablet activity keeps its existing pane
     * instead of adding another blank one.
     */
    private static final String DETAIL_TAG = "ContactDetailPane";

    @Inject
    protected CampaignManager _campaignManager;

    private String campaignId;
    private ReportingActivityType activityType;
    private String clickLink;

    public static void start(Context context, String campaignId, ReportingActivityType activityType) {
        // Passes no link filter, so the list shows every contact for the kind.
        start(context, campaignId, activityType, null);
    }

    /**
     * Opens the list of the given kind; for clicks, a link narrows it to the clicks on that link.
     */
    public static void start(Context context, String campaignId, ReportingActivityType activityType, String clickLink) {
        Intent intent = new Intent(context, ContactListActivity.class);
        intent.putExtra(EXTRA_CAMPAIGN_ID, campaignId);
        intent.putExtra(EXTRA_ACTIVITY_TYPE, activityType);
        intent.putExtra(EXTRA_CLICK_LINK, clickLink);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A saved bundle wins over the intent, so after recreation the kind and link chosen since
        // launch are used, not the ones the activity started with.
        Bundle state = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
        campaignId = state.getString(EXTRA_CAMPAIGN_ID);
        activityType = (ReportingActivityType) state.getSerializable(EXTRA_ACTIVITY_TYPE);
        clickLink = state.getString(EXTRA_CLICK_LINK);

        setContentView(R.layout.act_contact_list);

        // The sync fragment must be in place before the pages ask for it.
        FragmentManager fm = getSupportFragmentManager();
        if (fm.findFragmentByTag(ReportingSyncFragment.tag) == null) {
            fm.beginTransaction().add(ReportingSyncFragment.newInstance(this), ReportingSyncFragment.tag).commitAllowingStateLoss();
            // Runs the add at once instead of later on the main loop, so the pager's fragments,
            // created right after, can find the sync fragment by tag.
            fm.executePendingTransactions();
        }

        // The tab order here must match the title order on the next line, because the adapter
        // pairs them by position.
        List<ContactListTab> tabs = Arrays.asList(ContactListTab.Email, ContactListTab.Name, ContactListTab.Activity);
        List<String> tabTitles = Arrays.asList(getString(R.string.contact_list_tab_email),
                getString(R.string.contact_list_tab_name), getString(R.string.contact_list_tab_activity));
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new ContactListPagerAdapter(fm, this, campaignId, tabs, tabTitles, activityType, clickLink));

        View detailPane = findViewById(R.id.contact_detail_container);
        // The container exists in the layout in both modes and is shown only in two-pane mode.
        detailPane.setVisibility(configuration.isTwoPane() ? View.VISIBLE : View.GONE);
        if (configuration.isTwoPane() && fm.findFragmentByTag(DETAIL_TAG) == null) {
            fm.beginTransaction().replace(R.id.contact_detail_container, ContactDetailFragment.newBlankInstance(this), DETAIL_TAG).commit();
        }

        setUpActivityTypes();
    }

    /**
     * One action-bar entry per kind of activity, with the campaign's count of it.
     */
    private void setUpActivityTypes() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        // The campaign may be missing; then summary is null and every count shows 0.
        Campaign campaign = _campaignManager.getCampaign(campaignId);
        TrackingSummary summary = campaign == null ? null : campaign.getTrackingSummary();
        final ArrayList<TrackingSummaryData> types = new ArrayList<TrackingSummaryData>();
        String[] labels = getResources().getStringArray(R.array.reporting_activity_types);
        for (ReportingActivityType type : ReportingActivityType.values()) {
            // Labels are looked up by enum ordinal, so the string array must list the kinds in the
            // enum's declaration order.
            types.add(new TrackingSummaryData(type, labels[type.ordinal()], count(summary, type)));
        }
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        // Selecting the kind already shown posts nothing, and that includes any callback caused by
        // the initial selection below.
        actionBar.setListNavigationCallbacks(new ContactListSpinnerAdapter(this, types), new ActionBar.OnNavigationListener() {
            @Override
            public boolean onNavigationItemSelected(int position, long id) {
                ReportingActivityType selected = types.get(position).getType();
                if (selected != activityType) {
                    activityType = selected;
                    // The link filter narrows only clicks, so it is dropped on any switch, and a
                    // later return to clicks shows every contact that clicked.
                    clickLink = null;
                    _bus.post(new ReportingActivityTypeSelectedEvent(selected));
                }
                return true;
            }
        });
        // Works because types was built in values() order, which makes list position equal to
        // ordinal.
        actionBar.setSelectedNavigationItem(activityType.ordinal());
    }

    private static int count(TrackingSummary summary, ReportingActivityType type) {
        if (summary == null) {
            return 0;
        }
        // Any kind not named here, bounces included, falls to the default and reads the bounce
        // count.
        switch (type) {
            case Opens:
                return summary.getOpens();
            case Clicks:
                return summary.getClicks();
            case Forwards:
                return summary.getForwards();
            case Unsubscribes:
                return summary.getUnsubscribes();
            default:
                return summary.getBounces();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the current kind and link, which the navigation listener may have changed since
        // launch.
        outState.putString(EXTRA_CAMPAIGN_ID, campaignId);
        outState.putSerializable(EXTRA_ACTIVITY_TYPE, activityType);
        outState.putString(EXTRA_CLICK_LINK, clickLink);
    }

    /**
     * On phones a tapped contact opens its detail screen; on tablets the detail pane follows.
     */
    @Subscribe
    public void handleContactSelected(ContactSelectedEvent event) {
        // Acts only on phones, only for events whose isSelected() is false, and not while paused,
        // so an event posted while another screen is in front does not start a detail screen.
        if (!configuration.isTwoPane() && !event.isSelected() && !paused) {
            ContactDetailActivity.start(this, event.getId());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in setUpActivityTypes just finishes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected String getScreenName() {
        // Uses the enum constant's string form, so the name follows the kind currently selected.
        return "Reporting - " + activityType;
    }
}
