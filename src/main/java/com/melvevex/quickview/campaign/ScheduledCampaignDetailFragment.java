/*
 * Shows the detail screen for a campaign in SCHEDULED status, built on CampaignBaseFragment. It
 * inflates the shared campaign detail layout and sets the title for the scheduled status on
 * attach. It supplies a ScheduledCampaignDetailViewController, which shows the next run date, and
 * adjusts the actions so schedule is shown while share and resend are hidden. It can be created
 * from a campaign id or a full Campaign, each passed as a fragment argument.
 */
package com.melvevex.quickview.campaign;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melvevex.appconnect.v2.campaigns.Campaign;
import com.melvevex.appconnect.v2.campaigns.CampaignStatus;
import com.melvevex.quickview.R;

public final class ScheduledCampaignDetailFragment extends CampaignBaseFragment {

    /**
     * Only the id goes into the arguments, under "campaign_id". Fragment.instantiate lets the
     * system recreate the fragment later with the same arguments.
     */
    public static Fragment newInstanceForId(Context context, String campaignId) {
        Bundle args = new Bundle(1);
        args.putSerializable("campaign_id", campaignId);
        return Fragment.instantiate(context, ScheduledCampaignDetailFragment.class.getName(), args);
    }

    public static Fragment newInstance(Context context, Campaign campaign) {
        // The capacity of 1 is only a size hint for the single argument.
        Bundle args = new Bundle(1);
        args.putSerializable("campaign", campaign);
        return Fragment.instantiate(context, ScheduledCampaignDetailFragment.class.getName(), args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_campaign_detail, container, false);
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The title is set on attach, before any view exists.
        updateTitle(CampaignStatus.SCHEDULED);
    }

    @Override
    protected CampaignDetailViewController createDetailViewController(View detailView, String campaignId) {
        // The controller is never read-only here, as on the other detail screens; campaignId is
        // not used.
        return new ScheduledCampaignDetailViewController(detailView, false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Adds the scheduled-detail menu items after whatever the base class inflated.
        inflater.inflate(R.menu.frag_scheduled_campaign_details, menu);
    }

    @Override
    protected void updateActionVisibility() {
        // Runs after the base method so these three settings override its visibility choices.
        super.updateActionVisibility();
        scheduleButton.setVisibility(View.VISIBLE);
        shareButton.setVisibility(View.GONE);
        resendButton.setVisibility(View.GONE);
    }

}
