/*
 * Hosts the campaign block editor: the static start methods put an optional Campaign and
 * ToastMessage into the intent, onCreate reads them back (or the saved state), falls back to a
 * default campaign from CampaignManager, and creates a CampaignEditorFragment unless one already
 * sits in the container. Back presses, the home button, key events and image-editor results are
 * all routed to that fragment first.
 */
package com.melvevex.quickview.campaign;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.MenuItem;

import com.melvevex.appconnect.v2.campaigns.Campaign;
import com.melvevex.quickview.LoggedInBaseActivity;
import com.melvevex.quickview.R;
import com.melvevex.quickview.campaign.block.CampaignImageBlock;
import com.melvevex.quickview.dashboard.ToastMessage;
import com.melvevex.quickview.data.CampaignManager;
import com.melvevex.ui.AlertDialogPositiveEvent;
import com.squareup.otto.Subscribe;

import javax.inject.Inject;

public final class CampaignEditorActivity extends LoggedInBaseActivity {

    @Inject protected CampaignManager _campaignManager;

    private static final String EXTRA_CAMPAIGN = "campaign";
    private static final String EXTRA_TOAST_MESSAGE = "toast_message";

    private CampaignEditorFragment editorFragment;
    private Campaign campaign;
    private ToastMessage toastMessage;

    public static void start(final Context context) {
        final Intent i = new Intent(context, CampaignEditorActivity.class);
        context.startActivity(i);
    }

    public static void startWithCampaign(final Context context, final Campaign campaign) {
        final Intent i = new Intent(context, CampaignEditorActivity.class);
        i.putExtra(EXTRA_CAMPAIGN, campaign);
        context.startActivity(i);
    }

    /**
     * The toast extra is only added when non-null, so restoreState then leaves toastMessage null.
     */
    public static void startWithCampaignAndToast(final Context context, final Campaign campaign, final ToastMessage toastMessage) {
        final Intent i = new Intent(context, CampaignEditorActivity.class);
        i.putExtra(EXTRA_CAMPAIGN, campaign);
        if (toastMessage != null) {
            i.putExtra(EXTRA_TOAST_MESSAGE, toastMessage);
        }
        context.startActivity(i);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_campaign_editor);

        final ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Saved state takes precedence over the intent when the activity is recreated.
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        } else if (getIntent() != null) {
            restoreState(getIntent().getExtras());
        }

        if (campaign == null) {
            campaign = _campaignManager.createDefaultCampaign(this);
        }

        final FragmentManager fm = getSupportFragmentManager();
        // After recreation the fragment manager already holds the editor, so a new one is only
        // created when none is found and recreation does not add a second one.
        editorFragment = (CampaignEditorFragment) fm.findFragmentById(R.id.campaign_editor_container);
        if (editorFragment == null) {
            editorFragment = (CampaignEditorFragment) CampaignEditorFragment.newInstanceWithMessage(this, campaign, toastMessage);
            fm.beginTransaction().add(R.id.campaign_editor_container, editorFragment).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean consumed = false;
        switch (item.getItemId()) {
            // Home behaves like the back key, so the fragment gets the same chance to intercept
            // it.
            case android.R.id.home:
                consumed = true;
                onBackPressed();
                break;
            default:
                consumed = super.onOptionsItemSelected(item);
                break;
        }
        return consumed;
    }

    @Override
    public void onBackPressed() {
        // The fragment decides first; the default behaviour runs only when it returns false.
        final boolean backHandled = editorFragment.handleBackPressed();
        if (!backHandled) {
            super.onBackPressed();
        }
    }

    @Subscribe
    public void handleAlertDialogPositive(final AlertDialogPositiveEvent event) {
        // A positive answer on the dialog tagged campaign_editor_activity leaves through the
        // default back behaviour, skipping the fragment's handleBackPressed.
        if (event != null && event.getTag().equals("campaign_editor_activity")) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean dispatchKeyEvent(final KeyEvent event) {
        // Events the fragment's handleKeyEvent rejects are dropped and reported as unhandled;
        // accepted ones go through normal dispatch.
        if (editorFragment.handleKeyEvent(event)) {
            return super.dispatchKeyEvent(event);
        }
        return false;
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only the campaign is saved; the toast message is not put in the saved state.
        if (campaign != null) {
            outState.putSerializable(EXTRA_CAMPAIGN, campaign);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the image editor's result is forwarded to the editor fragment.
        if (requestCode == CampaignImageBlock.REQUEST_CODE_EDIT) {
            editorFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected String getScreenName() {
        return "Block Editor";
    }

    /**
     * A null bundle, such as an intent without extras, leaves both fields unchanged.
     */
    private void restoreState(final Bundle bundle) {
        if (bundle != null) {
            if (bundle.containsKey(EXTRA_CAMPAIGN)) {
                campaign = (Campaign) bundle.getSerializable(EXTRA_CAMPAIGN);
            }
            if (bundle.containsKey(EXTRA_TOAST_MESSAGE)) {
                toastMessage = (ToastMessage) bundle.getSerializable(EXTRA_TOAST_MESSAGE);
            }
        }
    }
}
