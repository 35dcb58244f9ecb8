/*
 * Hosts one campaign detail fragment picked by campaign status, taking its input from the launch
 * intent or, after recreation, from saved state. The static start helpers put either a whole
 * campaign or an id plus a status into the intent, and restoreState turns either form back into
 * campaign, campaignId and campaignStatus. onCreate and getScreenName both switch on
 * campaignStatus, so it has to be set by then. The Up button pops the fragment back stack before
 * it finishes the activity.
 */
package com.melvevex.quickview.campaign;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;
import android.view.Window;

import com.melvevex.appconnect.v2.campaigns.Campaign;
import com.melvevex.appconnect.v2.campaigns.CampaignStatus;
import com.melvevex.quickview.CroutonStyle;
import com.melvevex.quickview.LoggedInBaseActivity;
import com.melvevex.quickview.R;
import com.melvevex.quickview.dashboard.ToastMessage;

import de.keyboardsurfer.android.widget.crouton.Crouton;

public final class CampaignDetailActivity extends LoggedInBaseActivity {
	private static final String EXTRA_CAMPAIGN_ID = "campaign_id";
	private static final String EXTRA_CAMPAIGN = "campaign";
	private static final String EXTRA_CAMPAIGN_STATUS = "campaign_status";
	private static final String EXTRA_TOAST_MESSAGE = "toast_message";

	private String campaignId;
	private Campaign campaign;
	private CampaignStatus campaignStatus;

	private ToastMessage toastMessage;

	public static void start(Context context, Campaign campaign) {
		Intent intent = new Intent(context, CampaignDetailActivity.class);
		intent.putExtra(EXTRA_CAMPAIGN, campaign);
		context.startActivity(intent);
	}

	public static void startById(Context context, String campaignId, CampaignStatus campaignStatus) {
		Intent intent = new Intent(context, CampaignDetailActivity.class);
		intent.putExtra(EXTRA_CAMPAIGN_ID, campaignId);
		intent.putExtra(EXTRA_CAMPAIGN_STATUS, campaignStatus);
		context.startActivity(intent);
	}

	public static void startWithToast(Context context, Campaign campaign, ToastMessage toastMessage) {
		context.startActivity(createToastIntent(context, campaign, toastMessage));
	}

	public static Intent createToastIntent(Context context, Campaign campaign, ToastMessage toastMessage) {
		Intent intent = new Intent(context, CampaignDetailActivity.class);
		intent.putExtra(EXTRA_CAMPAIGN, campaign);
		intent.putExtra(EXTRA_TOAST_MESSAGE, toastMessage);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this comes ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		super.onCreate(savedInstanceState);

		setContentView(R.layout.act_campaign_detail);

		// Saved state wins over the intent extras, so after recreation the values written in
		// onSaveInstanceState are the ones used.
		if (savedInstanceState != null) {
			restoreState(savedInstanceState);
		} else if (getIntent() != null) {
			restoreState(getIntent().getExtras());
		}

		getActionBar().setDisplayHomeAsUpEnabled(true);

		FragmentManager fm = getSupportFragmentManager();

		// Only add the detail fragment if one isn't already present.
		if (fm.findFragmentById(R.id.campaign_details_container) == null) {
			Fragment fragmentToUse;
			// SCHEDULED, RUNNING and any other status fall to the scheduled fragment. In each
			// branch, the id factory is used when only an id arrived. For example, startById with
			// DRAFT leads to DraftCampaignDetailFragment.newInstanceById.
			switch (campaignStatus) {
				case SENT:
					fragmentToUse = campaign == null ? SentCampaignDetailFragment.newInstance(this, campaignId)
							: SentCampaignDetailFragment.newInstance(this, campaign);
					break;
				case DRAFT:
					fragmentToUse = campaign == null ? DraftCampaignDetailFragment.newInstanceById(this, campaignId)
							: DraftCampaignDetailFragment.newInstance(this, campaign);
					break;
				default:
					fragmentToUse = campaign == null ? ScheduledCampaignDetailFragment.newInstanceForId(this, campaignId)
							: ScheduledCampaignDetailFragment.newInstance(this, campaign);
					break;
			}

			FragmentTransaction transaction = fm.beginTransaction();
			transaction.add(R.id.campaign_details_container, fragmentToUse);
			transaction.commit();

			supportInvalidateOptionsMenu();

			// If passed a toast, show that when coming back to the UI.
			if (toastMessage != null) {
				// Make sure the indeterminate progress bar is off.
				setProgressBarIndeterminateVisibility(false);

				Crouton.showText(this, toastMessage.getMessage(), CroutonStyle.confirmationStyle);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				FragmentManager fragmentManager = getSupportFragmentManager();
				// Back stack entries are the overlays the detail fragment pushes. Up closes the
				// top overlay first, and only with an empty stack does it leave the screen.
				if (fragmentManager.getBackStackEntryCount() > 0) {
					fragmentManager.popBackStack();
				} else { // No backstack to pop, go back one level.
					finishActivity();
				}
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void finishActivity() {
		finish();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// All three values are saved, but restoreState takes the id and status from the campaign
		// whenever one was serialized.
		outState.putSerializable(EXTRA_CAMPAIGN, campaign);
		outState.putString(EXTRA_CAMPAIGN_ID, campaignId);
		outState.putSerializable(EXTRA_CAMPAIGN_STATUS, campaignStatus);
	}

	@Override
	protected String getScreenName() {
		// Uses the same status split as the fragment choice in onCreate, so RUNNING reports as
		// scheduled.
		switch (campaignStatus) {
			case SENT:
				return "Sent Campaign Details";
			case DRAFT:
				return "Draft Campaign Details";
			default:
				return "Scheduled Campaign Details";
		}
	}

	private void restoreState(Bundle savedInstanceState) {
		// A serialized campaign takes priority over the separate id and status keys. An intent
		// from start(context, campaign) carries neither key, so both values come from the campaign
		// itself.
		campaign = (Campaign) savedInstanceState.getSerializable(EXTRA_CAMPAIGN);
		if (campaign == null) { // Either didn't have the campaign or didn't have it serialized.  Restore id and status.
			campaignId = savedInstanceState.getString(EXTRA_CAMPAIGN_ID);
			campaignStatus = (CampaignStatus) savedInstanceState.getSerializable(EXTRA_CAMPAIGN_STATUS);
		} else {
			campaignId = campaign.getId();
			campaignStatus = campaign.getStatus();
		}

		// When the key is absent, toastMessage is left unchanged rather than cleared.
		if (savedInstanceState.containsKey(EXTRA_TOAST_MESSAGE)) {
			toastMessage = (ToastMessage) savedInstanceState.getSerializable(EXTRA_TOAST_MESSAGE);
		}
	}
}
