/*
 * Shows one dashboard screen of campaigns for a single status (sent, scheduled or draft) and hosts
 * the fragment for that status. launch packs the status, plus an optional campaign and message,
 * into intent extras. onCreate restores them from the saved state or the intent, sets the action
 * bar title, and adds the fragment only when none exists yet. Campaign selection and deletion
 * arrive as bus events through the @Subscribe handlers, and the menu items start a sync, open
 * help, support or settings, or create a draft. Only the status is saved across recreation, so the
 * campaign and message take effect only on the first creation.
 */
package com.melvevex.quickview.dashboard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;

import com.melvevex.appconnect.v2.campaigns.Campaign;
import com.melvevex.appconnect.v2.campaigns.CampaignStatus;
import com.melvevex.quickview.CampaignSelectedEvent;
import com.melvevex.quickview.CroutonStyle;
import com.melvevex.quickview.LoggedInBaseActivity;
import com.melvevex.quickview.R;
import com.melvevex.quickview.SettingsActivity;
import com.melvevex.quickview.UserAccountManager;
import com.melvevex.quickview.WebViewActivity;
import com.melvevex.quickview.campaign.CampaignDetailActivity;
import com.melvevex.quickview.campaign.CampaignEditorActivity;
import com.melvevex.quickview.data.CampaignDeletedEvent;
import com.melvevex.quickview.util.SupportDialog;
import com.squareup.otto.Subscribe;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import javax.inject.Inject;

public class CampaignCollectionActivity extends LoggedInBaseActivity {

    /**
     * Keys shared by launch and restoreState. The details flag is read with a false default when
     * its key is absent.
     */
    private static final String KEY_CAMPAIGN_STATUS = "campaign_status";
    private static final String KEY_SELECTED_CAMPAIGN = "selected_campaign";
    private static final String KEY_TOAST_MESSAGE = "toast_message";
    private static final String KEY_SHOW_CAMPAIGN_DETAILS = "show_campaign_details";

    @Inject
    protected UserAccountManager _userAccountManager;

    /**
     * Decides the title, the fragment class and the screen name. It must be non-null after
     * restoreState, because onCreate and getScreenName switch on it.
     */
    private CampaignStatus campaignStatus;

    /**
     * Campaign and message handed in through launch. onCreate uses them only while adding the
     * first fragment, then clears them.
     */
    private Campaign selectedCampaign;

    private ToastMessage toastMessage;
    /**
     * When true, onCreate opens the selected campaign's details at once instead of showing the
     * message.
     */
    private boolean showCampaignDetails;

    public static void launch(Context context, CampaignStatus campaignStatus) {
        // Shortcut for a launch with no selected campaign and no message.
        launch(context, campaignStatus, null, null);
    }

    public static void launch(Context context, CampaignStatus campaignStatus, Campaign selectedCampaign, ToastMessage toastMessage){
        Intent intent = new Intent(context, CampaignCollectionActivity.class);
        // The status is always put; the campaign and message are put only when non-null, so the
        // containsKey checks in restoreState can tell absent from present.
        intent.putExtra(KEY_CAMPAIGN_STATUS, campaignStatus);
        if (selectedCampaign != null){
            intent.putExtra(KEY_SELECTED_CAMPAIGN, selectedCampaign);
        }
        if(toastMessage != null){
            intent.putExtra(KEY_TOAST_MESSAGE, toastMessage);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_campaign_collection);

        // On recreation the saved state wins over the intent. Because onSaveInstanceState stores
        // only the status, the campaign, message and details flag stay unset then.
        if(savedInstanceState != null){
            restoreState(savedInstanceState);
        } else if (getIntent() != null){
            // getExtras returns null for an intent without extras, and restoreState then leaves
            // every field unchanged.
            restoreState(getIntent().getExtras());
        }

        // Up navigation is shown only when the configuration enables it; the home item then
        // finishes this activity in onOptionsItemSelected.
        if (configuration.isHomeAsUpEnabled()) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // A status outside these three cases leaves the action bar title unchanged.
        switch (campaignStatus) {
            case SENT:
                getActionBar().setTitle(R.string.sent_title);
                break;
            case SCHEDULED:
                getActionBar().setTitle(R.string.scheduled_title);
                break;
            case DRAFT:
                getActionBar().setTitle(R.string.draft_title);
                break;
        }

        FragmentManager fm = getSupportFragmentManager();
        // After a configuration change, the fragment manager restores the existing fragment in the
        // content container. A new fragment is therefore built and added only when none is found,
        // which keeps two fragments from stacking.
        Fragment fragment = fm.findFragmentById(android.R.id.content);
        if (fragment == null) {
            // The status alone picks the fragment class; all three fragments receive the same
            // campaign and message.
            switch (campaignStatus) {
                case SENT:
                    fragment = SentCampaignCollectionFragment.newInstance(this, selectedCampaign, toastMessage);
                    break;
                case SCHEDULED:
                    fragment = ScheduledCampaignCollectionFragment.newInstance(this, selectedCampaign, toastMessage);
                    break;
                case DRAFT:
                    fragment = DraftCampaignCollectionFragment.newInstance(this, selectedCampaign, toastMessage);
                    break;
            }

            FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(android.R.id.content, fragment);
            transaction.commit();

            // With the details flag set, the selected campaign's detail screen opens at once,
            // calling the bus handler as a plain method.
            if (selectedCampaign != null && showCampaignDetails) {
                handleCampaignSelected(new CampaignSelectedEvent(selectedCampaign));
            }
            // The message shows here only when details are not opening. It uses the confirmation
            // style by default, the alert style for Error and the warning style for Warning.
            if (toastMessage != null && !showCampaignDetails) {
                Style croutonStyle = CroutonStyle.confirmationStyle;
                switch (toastMessage.getStyle()) {
                    case Error:
                        croutonStyle = CroutonStyle.alertStyle;
                        break;
                    case Warning:
                        croutonStyle = CroutonStyle.warningStyle;
                        break;
                }
                Crouton.showText(this, toastMessage.getMessage(), croutonStyle);
                // The one-shot values are cleared after use, so each is consumed once per
                // creation.
                toastMessage = null;
            }
            selectedCampaign = null;
            showCampaignDetails = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts an account sync each time the screen comes back to the foreground; the refresh
        // menu item starts the same sync.
        _userAccountManager.startSync();
    }

    @Override
    protected String getScreenName() {
        // Returns a fixed label for each status and null for any status outside the three cases.
        String screenName = null;
        switch (campaignStatus) {
            case SENT:
                screenName = "Dashboard - Sent";
                break;
            case SCHEDULED:
                screenName = "Dashboard - Scheduled";
                break;
            case DRAFT:
                screenName = "Dashboard - Drafts";
                break;
        }
        return screenName;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the status survives recreation; the campaign, message and details flag do not.
        outState.putSerializable(KEY_CAMPAIGN_STATUS, campaignStatus);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.frag_campaigns_dashboard, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every listed item counts as handled; other items go to the base class, and its result is
        // returned.
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The home item finishes the activity instead of starting a new parent screen.
                finish();
                break;
            case R.id.action_help:
                WebViewActivity.openHelp(this);
                break;
            case R.id.action_contact:
                _analytics.trackEvent("Send");
                SupportDialog.open(this);
                break;
            case R.id.action_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                break;
            case R.id.action_add:
                _analytics.trackEvent("Create New Draft");
                // Logs an analytics event before opening the editor, just as the support item does
                // before its dialog.
                CampaignEditorActivity.start(this);
                break;
            case R.id.action_refresh:
                _userAccountManager.startSync();
               break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Subscribe
    public void handleCampaignSelected(CampaignSelectedEvent event) {
        if (event.hasCampaign()) {
            CampaignDetailActivity.start(this, event.getCampaign());
        } else {
            CampaignDetailActivity.startById(this, event.getCampaignId(), event.getStatus());
        }
    }

    @Subscribe
    public void handleCampaignDeleted(CampaignDeletedEvent event) {
        // Shows a confirmation banner each time a deletion event is delivered.
        Crouton.showText(this, R.string.campaign_deleted, CroutonStyle.confirmationStyle);
    }

    /**
     * Reads the status unconditionally, and reads the campaign and message only when their keys
     * are present, so an absent key leaves a field as it was. A null bundle changes nothing, and
     * the details flag defaults to false.
     */
    private void restoreState(Bundle savedInstanceState){
        if (savedInstanceState != null) {
            campaignStatus = (CampaignStatus) savedInstanceState.getSerializable(KEY_CAMPAIGN_STATUS);
            if (savedInstanceState.containsKey(KEY_SELECTED_CAMPAIGN)) {
                selectedCampaign = (Campaign) savedInstanceState.getSerializable(KEY_SELECTED_CAMPAIGN);
            }
            showCampaignDetails = savedInstanceState.getBoolean(KEY_SHOW_CAMPAIGN_DETAILS, false);
            if(savedInstanceState.containsKey(KEY_TOAST_MESSAGE)){
                toastMessage = (ToastMessage) savedInstanceState.getSerializable(KEY_TOAST_MESSAGE);
            }
        }
    }
}
