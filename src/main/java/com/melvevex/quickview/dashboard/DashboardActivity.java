/*
 * Hosts the signed-in home screen: a navigation drawer plus one of two dashboards, campaigns or
 * contacts, shown as a tagged fragment in dashboard_content. The static intent factories and the
 * saved instance state use the same keys, and restoreState copies whichever keys are present into
 * fields. showDashboard then picks the fragment and updates it. The chosen dashboard is written to
 * user preferences on each switch and read back at the next onCreate, and each lifecycle entry
 * point first sends the user to LoginActivity if login is required.
 */
package com.melvevex.quickview.dashboard;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvevex.appconnect.v2.campaigns.Campaign;
import com.melvevex.quickview.AppPreferences;
import com.melvevex.quickview.DownloadToolkitAlert;
import com.melvevex.quickview.LoggedInBaseActivity;
import com.melvevex.quickview.LoginActivity;
import com.melvevex.quickview.R;
import com.melvevex.quickview.SettingsActivity;
import com.melvevex.quickview.UserAccountManager;
import com.melvevex.quickview.UserManager;
import com.melvevex.quickview.UserPreferences;
import com.melvevex.quickview.WebViewActivity;
import com.melvevex.quickview.contacts.ContactsDashboardFragment;
import com.melvevex.quickview.data.CampaignManager;
import com.melvevex.quickview.util.SupportDialog;
import com.melvevex.util.analytics.Analytics;

import java.util.Random;

import javax.inject.Inject;

public class DashboardActivity extends LoggedInBaseActivity {

    /**
     * Keys shared by intent extras and the saved state bundle; restoreState reads both through
     * them, and DraftCampaignCollectionFragment uses the same literal strings for its selected
     * campaign and toast message arguments.
     */
    private static final String SELECTED_CAMPAIGN_KEY = "selected_campaign";
    private static final String TOAST_MESSAGE_KEY = "toast_message";
    private static final String SHOW_CAMPAIGN_DETAILS_KEY = "show_campaign_details";
    private static final String HAS_CHANGED_USER_KEY = "has_changed_user";
    private static final String IS_FIRST_LOGIN_KEY = "is_first_login";
    private static final String SELECTED_DASHBOARD_KEY = "selected_dashboard";
    private static final String CAMPAIGNS_DASHBOARD_TAG = "campaigns_dashboard";
    private static final String CONTACTS_DASHBOARD_TAG = "contacts_dashboard";
    @SuppressWarnings("unused")
    private static final String DASHBOARD_ACTION_KEY = "dashboard_action";
    private static final String TOOLKIT_ALERT_SHOWING_KEY = "was_toolkit_alert_showing";

    @SuppressWarnings("unused")
    private static final long ONE_WEEK_MILLIS = 1000 * 60 * 60 * 24 * 7;
    private static String TOOLKIT_PACKAGE_NAME = "com.melvevex.toolkit";

    @Inject
    protected Analytics _analytics;

    @Inject
    protected CampaignManager _campaignManager;

    @Inject
    protected UserManager _userManager;

    @Inject
    protected UserAccountManager _userAccountManager;

    @Inject
    protected AppPreferences _appPreferences;

    @Inject
    protected UserPreferences _userPreferences;

    /**
     * The dashboard fragment shown last; it receives bundles from intents through update().
     */
    private UpdatableView updatableFragment;

    /**
     * This field and the view fields below are assigned by DashboardActivity$$ViewInjector.inject
     * and set back to null by its reset.
     */
    protected DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;

    protected ImageView accountImage;

    protected TextView accountCompanyName;

    protected TextView accountUsername;

    protected TextView campaignsView;

    protected TextView contactsView;

    private Campaign selectedCampaign;
    private boolean showCampaignDetails;
    private ToastMessage toastMessage;
    private Random random = new Random();
    private SelectedDashboard selectedDashboard = SelectedDashboard.Contacts;
    private boolean toolkitAlertShowing = false;

    public static void start(Context context) {
            context.startActivity(createIntent(context));
    }

    /**
     * The first-login flag is stored under its own key, but restoreState never reads that key, so
     * it only travels with the intent.
     */
    public static void startForFirstLogin(Context context, Boolean isFirstLogin) {
        Intent intent = createIntent(context);
        intent.putExtra(IS_FIRST_LOGIN_KEY, isFirstLogin);
        context.startActivity(intent);

    }

    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, DashboardActivity.class);
        // SINGLE_TOP makes Android deliver the intent to onNewIntent when this activity is already
        // on top, instead of stacking a second instance.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }

    public static Intent createChangedUserIntent(Context context, boolean hasChangedUser) {
        Intent intent = createIntent(context);
        intent.putExtra(HAS_CHANGED_USER_KEY, hasChangedUser);
        return intent;
    }

    /**
     * Built directly rather than through createIntent. It forces the Campaigns dashboard and
     * carries the campaign, and it adds a toast message only when one is given, so restoreState
     * leaves toastMessage as it was when none is sent.
     */
    public static Intent createCampaignIntent(Context context, Campaign campaign, ToastMessage toastMessage) {
        Intent intent = new Intent(context, DashboardActivity.class);
        intent.putExtra(SELECTED_DASHBOARD_KEY, SelectedDashboard.Campaigns);
        intent.putExtra(SELECTED_CAMPAIGN_KEY, campaign);
        if (toastMessage != null) {
            intent.putExtra(TOAST_MESSAGE_KEY, toastMessage);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read before the login check, so the field holds the stored choice even if the activity
        // finishes right away.
        selectedDashboard = _userPreferences.getSelectedDashboard();

        _analytics.setOptOut(false);
        // Returning here skips setContentView, so the view fields stay null; nothing below may run
        // for a finishing activity.
        if (redirectToLoginIfNeeded()) {
            return;
        }

        setContentView(R.layout.act_dashboard);

        // Store the app version if its the first time using a new version.
        try {
            // The stored version is overwritten only when isNewVersion accepts the installed
            // versionName.
            String packageVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            if (_appPreferences.isNewVersion(packageVersion)) {
                _appPreferences.setApplicationVersion(packageVersion);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // This is the app so this shouldn't ever happen
        }

        _userManager.refreshAccount();

        // Besides driving the home icon, the toggle posts drawer state changes, openings and
        // closings as events on _bus; invalidateOptionsMenu rebuilds the action bar menu on each
        // open and close.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.drawable.ic_navigation_drawer, R.string.app_name, R.string.app_name) {
            @Override
            public void onDrawerStateChanged(int state) {
                super.onDrawerStateChanged(state);
                _bus.post(new DrawerStateChangedEvent(state));
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                invalidateOptionsMenu();
                _bus.post(new DrawerOpenedEvent());
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                invalidateOptionsMenu();
                _bus.post(new DrawerClosedEvent());
            }
        };
        drawerLayout.setDrawerListener(drawerToggle);
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        // Saved state wins over the launching intent. After recreation the intent extras are
        // ignored, and extras is the saved bundle, which then goes to the fragment's update().
        Bundle extras = savedInstanceState;
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        } else if (getIntent() != null) {
            Intent intent = getIntent();
            extras = intent.getExtras();
            restoreState(extras);
            Uri uri = intent.getData();
            if (uri != null) {
                // A URI with a utm_source parameter reports its path as referrer. Otherwise a
                // referrer parameter's value is reported, e.g. ?referrer=mail reports mail, and
                // with neither parameter nothing is tracked.
                if (uri.getQueryParameter("utm_source") != null) {
                    _analytics.trackReferrer(uri.getPath());
                } else if (uri.getQueryParameter("referrer") != null) {
                    _analytics.trackReferrer(uri.getQueryParameter("referrer"));
                }
            }
        }

        showDashboard(selectedDashboard, extras);

        accountUsername.setText(_userAccountManager.getCurrentAccount().getUsername());
        // The account name may be null here; an empty label is shown then, and
        // onOptionsItemSelected fills it in later.
        accountCompanyName.setText(_userAccountManager.getAccountName() == null ? "" : _userAccountManager.getAccountName());

        showDownloadToolkitAlert();
    }

    protected void showDownloadToolkitAlert() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The dialog is tagged with its canonical class name, so after a configuration change the
        // restored instance is found. It is handed the analytics object again and no second copy
        // is shown.
        DownloadToolkitAlert toolkitAlert = (DownloadToolkitAlert)fragmentManager.findFragmentByTag(DownloadToolkitAlert.class.getCanonicalName());
        if(toolkitAlert == null) {
            toolkitAlert = new DownloadToolkitAlert();
            toolkitAlert.setAnalytics(_analytics);
            toolkitAlert.show(fragmentManager, toolkitAlert.getClass().getCanonicalName());
        } else {
            toolkitAlert.setAnalytics(_analytics);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        drawerToggle.syncState();
    }

    /**
     * Returns true after starting LoginActivity and finishing this activity; each caller returns
     * at once on true.
     */
    private boolean redirectToLoginIfNeeded() {
        boolean ret = false;
        if (_userManager.isLoginRequired()) {
            LoginActivity.start(this);
            finish();
            ret = true;
        }
        return ret;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (redirectToLoginIfNeeded()) {
            return;
        }
        // getExtras can be null; then restoreState does nothing and the current dashboard is shown
        // again without an update.
        Bundle extras = intent.getExtras();
        restoreState(extras);

        showDashboard(selectedDashboard, extras);
    }

    @Override
    protected String getScreenName() {
        // no screen name is sent for the dashboard
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkForUpdates();
        if(redirectToLoginIfNeeded()) {
            return;
        }
        // Reference comparison: sync starts only when both managers hand out the same account
        // object.
        if (_userManager.getAccount() == _userAccountManager.getCurrentAccount()) {
            _userAccountManager.startSync();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the dashboard and the toolkit flag are saved; the selected campaign, details flag
        // and toast message are not.
        outState.putSerializable(SELECTED_DASHBOARD_KEY, selectedDashboard);
        outState.putBoolean(TOOLKIT_ALERT_SHOWING_KEY, toolkitAlertShowing);
    }

    /**
     * The drawer handlers below are the click targets wired by the view injector; each one
     * finishes by closing the drawer.
     */
    public void openAccountSettings(){
        startActivity(new Intent(this, SettingsActivity.class));
        drawerLayout.closeDrawers();
    }

    public void showCampaigns(){
        showDashboard(SelectedDashboard.Campaigns, null);
        drawerLayout.closeDrawers();
    }

    public void showContacts(){
        showDashboard(SelectedDashboard.Contacts, null);
        drawerLayout.closeDrawers();
    }

    public void showHelp(){
        WebViewActivity.openHelp(this);
        drawerLayout.closeDrawers();
    }

    public void showContactUs(){
        _analytics.trackEvent("Send");
        SupportDialog.open(this);
        drawerLayout.closeDrawers();
    }

    public void showSettings(){
        startActivity(new Intent(this, SettingsActivity.class));
        drawerLayout.closeDrawers();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The account name can arrive after onCreate left the label empty, so a home press
                // fills it in once a name exists.
                if (accountCompanyName.getText().toString().isEmpty() && _userAccountManager.getAccountName() != null) {
                    accountCompanyName.setText(_userAccountManager.getAccountName());
                }
                // When the toggle consumes the home press the method returns true at once;
                // otherwise break keeps ret true, so home is still reported as handled.
                if (drawerToggle.onOptionsItemSelected(item)) {
                    return true;
                }
                break;
            case R.id.action_help:
                showHelp();
                break;
            case R.id.action_contact:
                showContactUs();
                break;
            case R.id.action_settings:
                showSettings();
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }

        return ret;
    }

    /**
     * Accepts saved state or intent extras; a null bundle changes nothing, and any absent key
     * leaves its field as it was.
     */
    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            if (savedInstanceState.getBoolean(HAS_CHANGED_USER_KEY)) {
                // The remaining keys are still read into this instance after recreate() returns.
                recreate();
            }
            if(savedInstanceState.containsKey(SELECTED_CAMPAIGN_KEY)) {
                selectedCampaign = (Campaign) savedInstanceState.getSerializable(SELECTED_CAMPAIGN_KEY);
            }
            // An absent key yields false, so the details flag is reset on every call, unlike the
            // other fields.
            showCampaignDetails = savedInstanceState.getBoolean(SHOW_CAMPAIGN_DETAILS_KEY, false);
            if (savedInstanceState.containsKey(TOAST_MESSAGE_KEY)) {
                toastMessage = (ToastMessage) savedInstanceState.getSerializable(TOAST_MESSAGE_KEY);
            }
            if(savedInstanceState.containsKey(SELECTED_DASHBOARD_KEY)) {
                selectedDashboard = (SelectedDashboard)savedInstanceState.getSerializable(SELECTED_DASHBOARD_KEY);
            }
            if(savedInstanceState.containsKey(TOOLKIT_ALERT_SHOWING_KEY)) {
                toolkitAlertShowing = savedInstanceState.getBoolean(TOOLKIT_ALERT_SHOWING_KEY);
            }
        }
    }

    /**
     * Shows the fragment, then records the choice and marks the matching drawer entry as selected
     * while clearing the other. Finally it stores the choice in user preferences for the next
     * onCreate.
     */
    private void showDashboard(SelectedDashboard selectedDashboard, Bundle queryParams) {
        switch (selectedDashboard) {
            case Campaigns:
                showCampaignsDashboard(queryParams);
                break;
            case Contacts:
                showContactsDashboard(queryParams);
                break;
            default:
                break;
        }
        this.selectedDashboard = selectedDashboard;
        campaignsView.setSelected(this.selectedDashboard == SelectedDashboard.Campaigns);
        contactsView.setSelected(this.selectedDashboard == SelectedDashboard.Contacts);
        _userPreferences.setSelectedDashboard(this.selectedDashboard);
    }

    private void showCampaignsDashboard(Bundle queryParams) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // An existing fragment with this tag is reused, e.g. after recreation. Only when none
        // exists is a new one created and put into dashboard_content, replacing the contacts
        // dashboard if that was there.
        Fragment fragment = fragmentManager.findFragmentByTag(CAMPAIGNS_DASHBOARD_TAG);
        if(fragment == null) {
            // The tablet layout gets its own fragment, and only that path tracks the Landing Page
            // screen.
            if(configuration.isTablet()) {
                _analytics.trackScreen("Landing Page");
                fragment = CampaignsDashboardTabletFragment.newInstance(this);
            } else {
                fragment = CampaignsDashboardFragment.newInstance(this);
            }
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.dashboard_content, fragment, CAMPAIGNS_DASHBOARD_TAG);
            // commit() schedules the transaction, so the update below can reach a new fragment
            // before it is attached.
            transaction.commit();
        }
        // Each dashboard fragment must implement UpdatableView, or this cast throws.
        updatableFragment = (UpdatableView)fragment;
        if(queryParams != null) {
            updatableFragment.update(queryParams);
        }
    }

    /**
     * Same reuse-or-create steps as the campaigns dashboard, without a tablet variant or screen
     * tracking.
     */
    private void showContactsDashboard(Bundle queryParams) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(CONTACTS_DASHBOARD_TAG);
        if(fragment == null) {
            fragment = ContactsDashboardFragment.newInstance(this);

            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.dashboard_content, fragment, CONTACTS_DASHBOARD_TAG);
            transaction.commit();
        }
        updatableFragment = (UpdatableView)fragment;
        if(queryParams != null) {
            updatableFragment.update(queryParams);
        }
    }
}
