package com.melvevex.quickview.dashboard;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;

import butterknife.ButterKnife;

import com.melvevex.appconnect.v2.campaigns.Campaign;
import com.melvevex.appconnect.v2.campaigns.CampaignStatus;
import com.melvevex.quickview.AbstractBaseFragment;
import com.melvevex.quickview.CampaignSelectedEvent;
import com.melvevex.quickview.CroutonStyle;
import com.melvevex.quickview.R;
import com.melvevex.quickview.UserAccountManager;
import com.melvevex.quickview.campaign.CampaignDetailActivity;
import com.melvevex.quickview.campaign.CampaignEditorActivity;
import com.melvevex.quickview.data.CampaignDeletedEvent;
import com.melvevex.quickview.data.CampaignManager;
import com.melvevex.util.analytics.Analytics;
import com.squareup.otto.Subscribe;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.lang.ref.WeakReference;

import javax.inject.Inject;

public class CampaignsDashboardFragment extends AbstractBaseFragment implements TabHost.TabContentFactory, UpdatableView {
    /**
     * Only selectedTabIndexKey is written by this class; the campaign and toast keys are read from
     * bundles passed to onViewCreated or update.
     */
    private static final String selectedTabIndexKey = "selected_tab_index";
    private static final String selectedCampaignKey = "selected_campaign";
    private static final String toastMessageKey = "toast_message";
    private static final String isFirstLoginKey = "is_first_login";
    @Inject
    protected CampaignManager _campaignManager;
    @Inject
    protected UserAccountManager _userAccountManager;
    protected TabHost _tabHost;
    private TabListener draftTab;
    private TabListener scheduledTab;
    private TabListener sentTab;
    /**
     * Pending message; showToast clears it once shown, so it appears only once.
     */
    private ToastMessage toastMessage;
    /**
     * Campaign to highlight; it decides the starting tab and is handed to each TabListener.
     */
    private Campaign selectedCampaign;

    public static Fragment newInstance(Context context) {
        return Fragment.instantiate(context, CampaignsDashboardFragment.class.getName());
    }

    /**
     * SENT maps to tab 0, DRAFT to tab 2, and every other status to the scheduled tab 1.
     */
    private static int tabIndexFor(CampaignStatus status) {
        int tabIndex;

        switch (status) {
        case SENT:
            tabIndex = 0;
            break;
        case DRAFT:
            tabIndex = 2;
            break;
        default:
            tabIndex = 1;
        }

        return tabIndex;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needed so that onCreateOptionsMenu and onOptionsItemSelected are called.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_campaigns_dashboard, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ButterKnife.inject(this, view);

        // State is restored before the starting tab is chosen, so a saved campaign decides which
        // tab opens.
        if (savedInstanceState != null) restoreState(savedInstanceState);

        _tabHost.setup();

        ActionBar actionBar = getActivity().getActionBar();
        actionBar.setTitle(R.string.dashboard_campaigns_title);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        Intent intent = getActivity().getIntent();

        // Starting tab: a selected campaign's status wins. Otherwise, unless the intent carries
        // the first-login extra, having no drafts moves to Scheduled, or to Draft if nothing is
        // scheduled either. Example: 0 drafts and 3 scheduled gives 1. In every other case the
        // current index is kept.
        if (selectedCampaign != null) {
            TabListener.selectedTabIndex = CampaignsDashboardFragment.tabIndexFor(selectedCampaign.getStatus());
        } else if (intent != null && !intent.hasExtra(isFirstLoginKey)
                && _campaignManager.getDraftCount() == 0) {
            if (_campaignManager.getScheduledCount() == 0) {
                TabListener.selectedTabIndex = 2;
            } else {
                TabListener.selectedTabIndex = 1;
            }
        } else {
            // Tab selections are ignored while the tabs are added, so the initial sent tab is tracked here.
            _analytics.trackScreen("Dashboard - Sent");
        }

        // The flag is raised while tabs are added, because adding the first tab selects it and
        // would otherwise load content and track a screen. The content is loaded later, when
        // onResume selects the saved tab.
        TabListener.ignoreSelection = true;
        sentTab = new TabListener(this, _analytics, 0, selectedCampaign);
        actionBar.addTab(actionBar.newTab().setText(R.string.sent).setTabListener(sentTab));
        scheduledTab = new TabListener(this, _analytics, 1, selectedCampaign);
        actionBar.addTab(actionBar.newTab().setText(R.string.scheduled).setTabListener(scheduledTab));
        draftTab = new TabListener(this, _analytics, 2, selectedCampaign);
        actionBar.addTab(actionBar.newTab().setText(R.string.draft).setTabListener(draftTab));
        TabListener.ignoreSelection = false;

        if (toastMessage != null) showToast();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        ActionBar actionBar = getActivity().getActionBar();
        // The tabs live on the activity's action bar, so they must be taken down with this view or
        // they would stay on later screens.
        actionBar.removeAllTabs();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
    }

    @Override
    public void onResume() {
        super.onResume();

        ActionBar actionBar = getActivity().getActionBar();
        // Only select the saved tab while the tabs are shown
        if (actionBar.getNavigationMode() == ActionBar.NAVIGATION_MODE_TABS) {
            // If this index is already the selected tab, the action bar calls onTabReselected
            // instead, which fills tab_content while it is still empty.
            actionBar.setSelectedNavigationItem(TabListener.selectedTabIndex);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.frag_campaigns_dashboard, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean wasHandled = true;

        // Only add and refresh are handled here; other items fall through to the superclass
        // result.
        switch (item.getItemId()) {
            case R.id.action_add:
                _analytics.trackEvent("Create New Draft");
                CampaignEditorActivity.start(getActivity());

                break;
            
            case R.id.action_refresh:
                _userAccountManager.startSync();
                break;

            default:
                wasHandled = super.onOptionsItemSelected(item);
        }

        return wasHandled;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // The index lives in a static field, which a recreated process would reset to 0, so it is
        // saved here.
        savedInstanceState.putInt(selectedTabIndexKey, TabListener.selectedTabIndex);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        if (savedInstanceState != null) {
            // This runs after onViewCreated, so a saved index replaces the one chosen there; the
            // current value is the default when the key is absent.
            TabListener.selectedTabIndex = savedInstanceState.getInt(selectedTabIndexKey, TabListener.selectedTabIndex);
        }
    }

    @Subscribe
    public void handleDrawerStateChanged(DrawerStateChangedEvent event) {
        // Hide the tabs while the drawer is not idle
        if (event.getState() != 0) {
            getActivity().getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        }
    }

    @Subscribe
    public void handleDrawerClosed(DrawerClosedEvent event) {
        // Switching back to tab navigation may call onTabSelected, so make sure it's ignored
        // meanwhile
        TabListener.ignoreSelection = true;
        getActivity().getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        // Cleared right away so later user taps load content again.
        TabListener.ignoreSelection = false;
    }

    @Subscribe
    public void handleDrawerOpened(DrawerOpenedEvent event) {
        getActivity().getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
    }

    @Subscribe
    public void handleSwitchToDraftEvent(SwitchToDraftEvent event) {
        // Selecting tab 2 fires onTabSelected, or onTabReselected if Draft is already shown; both
        // rebuild the draft content.
        getActivity().getActionBar().setSelectedNavigationItem(2);
    }

    @Subscribe
    public void handleCampaignSelected(CampaignSelectedEvent event) {
        // Events are acted on only while isPaused() returns false.
        if (!isPaused()) {
            // A full campaign is passed through when the event carries one; otherwise the detail
            // screen is started from the id and status.
            if (event.hasCampaign()) {
                CampaignDetailActivity.start(getActivity(), event.getCampaign());
            } else {
                CampaignDetailActivity.startById(getActivity(), event.getCampaignId(), event.getStatus());
            }
        }
    }

    @Subscribe
    public void handleCampaignDeleted(CampaignDeletedEvent event) {
        Crouton.showText(getActivity(), R.string.campaign_deleted, CroutonStyle.confirmationStyle);
    }

    @Override
    public View createTabContent(String tag) {
        return null;
    }

    @Override
    public void update(Bundle savedInstanceState) {
        if (savedInstanceState != null) restoreState(savedInstanceState);

        // Listeners are null until onViewCreated has run.
        if (sentTab != null) sentTab.setCampaign(selectedCampaign);
        if (scheduledTab != null) scheduledTab.setCampaign(selectedCampaign);
        if (draftTab != null) draftTab.setCampaign(selectedCampaign);

        if (selectedCampaign != null) {
            TabListener.selectedTabIndex = CampaignsDashboardFragment.tabIndexFor(selectedCampaign.getStatus());
        }

        if (toastMessage != null) showToast();
    }

    /**
     * Needs a non-empty message and an attached activity; otherwise the message stays pending for
     * a later call. Error uses the alert style, Warning the warning style, and any other style the
     * confirmation style.
     */
    private void showToast() {
        if (toastMessage != null &&
                !TextUtils.isEmpty(toastMessage.getMessage()) &&
                getActivity() != null) {
            Style croutonStyle = CroutonStyle.confirmationStyle;

            switch (toastMessage.getStyle()) {
                case Error:
                    croutonStyle = CroutonStyle.alertStyle;
                    break;
                case Warning:
                    croutonStyle = CroutonStyle.warningStyle;
                    break;
            }

            Crouton.showText(getActivity(), toastMessage.getMessage(), croutonStyle);
            toastMessage = null;
        }
    }

    /**
     * Keys that are absent leave the current values in place, so a bundle holding only a tab index
     * keeps the selected campaign and toast.
     */
    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            TabListener.selectedTabIndex = savedInstanceState.getInt(selectedTabIndexKey, TabListener.selectedTabIndex);
            if (savedInstanceState.containsKey(selectedCampaignKey)) {
                selectedCampaign = (Campaign) savedInstanceState.getSerializable(selectedCampaignKey);
            }
            if (savedInstanceState.containsKey(toastMessageKey)) {
                toastMessage = (ToastMessage) savedInstanceState.getSerializable(toastMessageKey);
            }
        }
    }

    /**
     * Handles one action bar tab. selectedTabIndex and ignoreSelection are static, so every
     * listener and every dashboard instance share them.
     */
    public static class TabListener implements ActionBar.TabListener {
        private final Analytics analytics;
        public static int selectedTabIndex = 0;
        public static boolean ignoreSelection = false;
        private final WeakReference<Fragment> fragmentRef;
        private final int tabPosition;
        /**
         * Campaign handed to the collection fragment when that fragment is first created, then
         * cleared.
         */
        private Campaign campaign;

        public TabListener(Fragment fragment, Analytics analytics, int position, Campaign campaign) {
            fragmentRef = new WeakReference<Fragment>(fragment);
            this.analytics = analytics;
            tabPosition = position;
            this.campaign = campaign;
        }

        public void setCampaign(Campaign campaign) {
            this.campaign = campaign;
        }

        @Override
        public void onTabSelected(ActionBar.Tab tab, FragmentTransaction unused) {
            if (!ignoreSelection) {
                // The transaction that is passed in is actually from the FragmentManager of the activity
                // when we really want to add a fragment into the content area of this fragment. So,
                // create our own transaction
                TabListener.selectedTabIndex = tabPosition;
                Fragment fragment = fragmentRef.get();
                android.support.v4.app.FragmentTransaction transaction = fragment.getChildFragmentManager().beginTransaction();

                Fragment tabFragment = fragmentForTab(fragment);
                transaction.replace(R.id.tab_content, tabFragment, tabFragment.getClass().getName());
                transaction.commit();

                switch (tabPosition) {
                    case 0:
                        analytics.trackScreen("Dashboard - Sent");
                        break;
                    case 1:
                        analytics.trackScreen("Dashboard - Scheduled");
                        break;
                    case 2:
                        analytics.trackScreen("Dashboard - Drafts");
                        break;
                }
            }
        }

        @Override
        public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
            // User selected another tab, so do nothing
        }

        @Override
        public void onTabReselected(ActionBar.Tab tab, FragmentTransaction unused) {
            Fragment fragment = fragmentRef.get();
            Fragment tabContent = fragment.getChildFragmentManager().findFragmentById(R.id.tab_content);

            // Reselection rebuilds the content when the area is empty, as after onResume selects
            // the already selected tab, and always rebuilds it for Draft.
            if (tabContent == null || tabPosition == 2) {
                // The transaction that is passed in is actually from the FragmentManager of the activity
                // when we really want to add a fragment into the content area of this fragment. So,
                // create our own transaction
                android.support.v4.app.FragmentTransaction transaction = fragment.getChildFragmentManager().beginTransaction();

                Fragment tabFragment = fragmentForTab(fragment);
                transaction.replace(R.id.tab_content, tabFragment, tabFragment.getClass().getName());
                transaction.commit();
            }
        }

        /**
         * Reuses a child fragment tagged with the position string if one exists. Otherwise it
         * creates the Sent, Scheduled or Draft collection fragment with the pending campaign.
         */
        private Fragment fragmentForTab(Fragment currentFragment) {
            String tabTag = String.valueOf(tabPosition);
            Fragment tabFragment = currentFragment.getChildFragmentManager().findFragmentByTag(tabTag);

            if (tabFragment == null) {
                FragmentActivity activity = currentFragment.getActivity();
                switch (tabPosition) {
                    case 0:
                        tabFragment = SentCampaignCollectionFragment.newInstance(activity, campaign, null);
                        break;
                    case 1:
                        tabFragment = ScheduledCampaignCollectionFragment.newInstance(activity, campaign, null);
                        break;
                    case 2:
                        tabFragment = DraftCampaignCollectionFragment.newInstance(activity, campaign, null);
                        break;
                }

                // The campaign is used up once a fragment is created, so later tab switches open
                // without it.
                campaign = null;
            }

            return tabFragment;
        }
    }
}
