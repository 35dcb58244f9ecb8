/*
 * Shows a draft campaign's details: the factory methods put either the whole campaign or only its
 * id into the arguments, the view comes from the shared detail layout, the title is set for DRAFT
 * on attach, and CampaignBaseFragment gets a DraftCampaignDetailViewController plus a draft menu
 * and action set.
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

public final class DraftCampaignDetailFragment extends CampaignBaseFragment {

    /**
     * The arguments hold the campaign under "campaign"; newInstanceById stores only the id under
     * "campaign_id".
     */
    public static Fragment newInstance(final Context context, final Campaign campaign) {
        final Bundle args = new Bundle(1);
        args.putSerializable("campaign", campaign);
        return instantiate(context, DraftCampaignDetailFragment.class.getName(), args);
    }

    public static Fragment newInstanceById(final Context context, final String campaignId) {
        final Bundle args = new Bundle(1);
        args.putSerializable("campaign_id", campaignId);
        return instantiate(context, DraftCampaignDetailFragment.class.getName(), args);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_campaign_detail, container, false);
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        updateTitle(CampaignStatus.DRAFT);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.frag_draft_campaign_details, menu);
    }

    @Override
    protected CampaignDetailViewController createDetailViewController(final View view, final String campaignId) {
        // The draft detail controller is always interactive, never read-only. campaignId is not
        // used.
        return new DraftCampaignDetailViewController(view, false);
    }
    
    /**
     * Runs after the base visibility rules so these settings win: drafts can be scheduled but not
     * shared or resent.
     */
    @Override
    protected void updateActionVisibility() {
        super.updateActionVisibility();
        scheduleButton.setVisibility(View.VISIBLE);
        shareButton.setVisibility(View.GONE);
        resendButton.setVisibility(View.GONE);
    }

}
