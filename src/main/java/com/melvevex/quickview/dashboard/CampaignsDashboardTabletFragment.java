/*
 * Shows how many campaigns are sent, scheduled and draft on tablets, and sends taps, menu actions
 * and bus events on to the screens that handle them. Each status tile opens the campaign
 * collection for that status. The counts come from the injected CampaignManager and are redrawn on
 * resume and whenever an update or deletion event arrives. update() takes a bundle with a campaign
 * or toast message and forwards it to the matching collection screen.
 */
package com.melvevex.quickview.dashboard;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
import com.melvevex.quickview.data.CampaignsUpdatedEvent;
import com.squareup.otto.Subscribe;

import javax.inject.Inject;

import de.keyboardsurfer.android.widget.crouton.Crouton;

/**
 * The campaigns dashboard on tablets: the sent, scheduled and draft campaigns with their counts,
 * each opening its collection screen.
 */
public class CampaignsDashboardTabletFragment extends AbstractBaseFragment implements UpdatableView {

    /**
     * Bundle keys read by update(); callers put a serialized Campaign and ToastMessage under these
     * names.
     */
    private static final String SELECTED_CAMPAIGN_KEY = "selected_campaign";
    private static final String TOAST_MESSAGE_KEY = "toast_message";

    @Inject
    protected CampaignManager _campaignManager;
    @Inject
    protected UserAccountManager _userAccountManager;

    public static Fragment newInstance(Context context) {
        return Fragment.instantiate(context, CampaignsDashboardTabletFragment.class.getName());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the host never calls this fragment's onCreateOptionsMenu or
        // onOptionsItemSelected.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_campaigns_dashboard_tablet, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActivity().getActionBar().setTitle(R.string.dashboard_campaigns_title);
        bindStatus(view, R.id.sent_campaigns, CampaignStatus.SENT);
        bindStatus(view, R.id.scheduled_campaigns, CampaignStatus.SCHEDULED);
        bindStatus(view, R.id.draft_campaigns, CampaignStatus.DRAFT);
    }

    /**
     * The status is final so the click listener can capture it; each tile launches the collection
     * for its own status when clicked, using the activity the fragment is attached to at that
     * moment.
     */
    private void bindStatus(View root, int id, final CampaignStatus status) {
        root.findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CampaignCollectionActivity.launch(getActivity(), status);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Counts are read again on every resume, so changes made on other screens show when the
        // user comes back.
        showCounts();
    }

    private void showCounts() {
        View view = getView();
        // getView() is null before onCreateView and after the view is destroyed; counts asked for
        // then are skipped and redrawn on the next resume.
        if (view == null) {
            return;
        }
        ((TextView) view.findViewById(R.id.sent_count)).setText(String.valueOf(_campaignManager.getSentCount()));
        ((TextView) view.findViewById(R.id.scheduled_count)).setText(String.valueOf(_campaignManager.getScheduledCount()));
        ((TextView) view.findViewById(R.id.draft_count)).setText(String.valueOf(_campaignManager.getDraftCount()));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.frag_campaigns_dashboard, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_add:
                _analytics.trackEvent("Create New Draft");
                CampaignEditorActivity.start(getActivity());
                return true;
            case R.id.action_refresh:
                // Refresh only starts an account sync and returns at once; the counts are not
                // redrawn here.
                _userAccountManager.startSync();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * A campaign or toast handed to the dashboard opens the collection of the campaign's status,
     * which shows them.
     */
    @Override
    public void update(Bundle bundle) {
        // A null bundle, or one with neither key, leaves the dashboard as it is.
        if (bundle == null) {
            return;
        }
        Campaign campaign = (Campaign) bundle.getSerializable(SELECTED_CAMPAIGN_KEY);
        ToastMessage toastMessage = (ToastMessage) bundle.getSerializable(TOAST_MESSAGE_KEY);
        // A campaign wins over a lone toast: the toast travels with it to the collection screen,
        // and it is shown here as a confirmation crouton only when there is no campaign.
        if (campaign != null) {
            CampaignCollectionActivity.launch(getActivity(), campaign.getStatus(), campaign, toastMessage);
        } else if (toastMessage != null) {
            Crouton.showText(getActivity(), toastMessage.getMessage(), CroutonStyle.confirmationStyle);
        }
    }

    @Subscribe
    public void handleCampaignsUpdated(CampaignsUpdatedEvent event) {
        showCounts();
    }

    @Subscribe
    public void handleCampaignSelected(CampaignSelectedEvent event) {
        // Selections that arrive while the fragment is paused are ignored, so a fragment in the
        // background does not start a detail screen.
        if (!isPaused()) {
            // When the event carries the full campaign it is passed as is; otherwise the detail
            // screen gets the id and status to look it up.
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
        showCounts();
    }

    @Subscribe
    public void handleSwitchToDraftEvent(SwitchToDraftEvent event) {
        CampaignCollectionActivity.launch(getActivity(), CampaignStatus.DRAFT);
    }
}
