/*
 * Fragment for a campaign that has already been sent: it supplies the layout, builds a
 * SentCampaignDetailViewController over it, and turns taps on the report counts into reporting
 * screens. The campaign, campaignId and resendButton fields are not declared here and come from
 * the base class. While campaign is still null, the menu items are disabled, resend is hidden and
 * a tap on clicks does nothing. Resend is offered only within 85 days of the campaign's created
 * date, and that check decides both the resend button and the resend menu item.
 */
package com.melvevex.quickview.campaign;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.melvevex.appconnect.v2.campaigns.Campaign;
import com.melvevex.appconnect.v2.campaigns.CampaignStatus;
import com.melvevex.appconnect.v2.campaigns.ClickThroughDetail;
import com.melvevex.quickview.R;
import com.melvevex.quickview.data.CampaignManager;
import com.melvevex.quickview.reporting.ClicksDetailActivity;
import com.melvevex.quickview.reporting.ContactListActivity;
import com.melvevex.quickview.reporting.ReportingActivityType;
import com.melvevex.util.Ln;

import butterknife.ButterKnife;

import java.util.Calendar;
import java.util.Date;

import javax.inject.Inject;

public final class SentCampaignDetailFragment extends CampaignBaseFragment {

    @Inject protected CampaignManager _campaignManager;

    /**
     * Stores the id under "campaign_id"; the other overload stores the whole Campaign under
     * "campaign" instead, and Fragment.instantiate attaches the bundle as the fragment's
     * arguments.
     */
    public static Fragment newInstance(Context context, String campaignId) {
        Bundle bundle = new Bundle(1);
        bundle.putSerializable("campaign_id", campaignId);
        return Fragment.instantiate(context, SentCampaignDetailFragment.class.getName(), bundle);
    }

    public static Fragment newInstance(Context context, Campaign campaign) {
        Bundle bundle = new Bundle(1);
        bundle.putSerializable("campaign", campaign);
        return Fragment.instantiate(context, SentCampaignDetailFragment.class.getName(), bundle);
    }

    // A campaign can only be resent within 85 days of its date.
    private boolean isResendExpired(Campaign campaign) {
        if (campaign == null) {
            return false;
        }
        // The window is counted from the created date, not the last run date. A campaign created
        // at noon on day 0 may still be resent at exactly noon on day 85 and is expired at any
        // moment after, since after() is strict.
        Date referenceDate = campaign.getCreatedDate();
        Calendar windowDate = Calendar.getInstance();
        windowDate.setTime(referenceDate);
        windowDate.add(Calendar.DAY_OF_YEAR, 85);
        referenceDate = windowDate.getTime();

        Date currentDate = new Date();
        return currentDate.after(referenceDate);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_sent_campaign_detail, container, false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        updateTitle(CampaignStatus.SENT);
    }

    @Override
    protected CampaignDetailViewController createDetailViewController(View boundView, String campaignId) {
        // The fragment's click listeners are injected into the same view the controller will use.
        // readOnly is passed as false, which makes the controller always show the secondary stats.
        ButterKnife.inject(this, boundView);
        return new SentCampaignDetailViewController(boundView, false);
    }

    @Override
    protected void updateActionVisibility() {
        super.updateActionVisibility();
        resendButton.setVisibility(campaign == null || isResendExpired(campaign) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.frag_sent_campaign_details, menu);

        // Runs after both the base menu and this menu are inflated, so every item, including any
        // added by the base class, is disabled until the campaign has loaded.
        for (int i = 0; i < menu.size(); ++i) {
            menu.getItem(i).setEnabled(campaign != null);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        boolean hasExpired = campaign == null || isResendExpired(campaign);
        // Re-evaluated whenever the menu is prepared, so resend appears once the campaign loads
        // and stays hidden after the window has passed.
        menu.findItem(R.id.action_resend).setVisible(!hasExpired);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        switch (item.getItemId()) {
            case R.id.action_share:
                shareCampaign();
                break;

            case R.id.action_resend:
                resendCampaign();
                break;

            default:
                // Ids not handled here go to the base class, and its answer is returned.
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    public void opensCountClicked() {
        Ln.log("opensCountClicked");
        // Needs only campaignId, so it works even before the campaign object has loaded.
        ContactListActivity.start(getActivity(), campaignId, ReportingActivityType.Opens);
    }

    public void clicksCountClicked() {
        Ln.log("clicksCountClicked");

        // Nothing to open until the campaign has loaded.
        if (campaign == null) {
            return;
        }
        ClickThroughDetail[] clickThroughDetails = campaign.getClickThroughDetails();
        // Without per-link click details, the contact list of clickers is shown. With them, the
        // link breakdown opens along with the total click count from the tracking summary.
        if (clickThroughDetails == null || clickThroughDetails.length == 0) {
            ContactListActivity.start(getActivity(), campaignId, ReportingActivityType.Clicks);
        } else {
            ClicksDetailActivity.start(getActivity(), campaignId, campaign.getTrackingSummary().getClicks());
        }
    }

    public void forwardsCountClicked() {
        Ln.log("forwardsCountClicked");
        ContactListActivity.start(getActivity(), campaignId, ReportingActivityType.Forwards);
    }

    public void optOutsCountClicked() {
        Ln.log("optOutsCountClicked");
        // Opt-outs are reported as the Unsubscribes type.
        ContactListActivity.start(getActivity(), campaignId, ReportingActivityType.Unsubscribes);
    }

    public void bouncesCountClicked() {
        Ln.log("bouncesCountClicked");
        ContactListActivity.start(getActivity(), campaignId, ReportingActivityType.Bounces);
    }

}
