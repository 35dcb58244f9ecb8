/*
 * Shows one campaign's click report: the campaign name, a circle graph of clicks per URL, and a
 * list of those URLs with their counts. The campaign id, click count and loader id come from the
 * arguments on first creation and from the saved bundle afterwards. Once the view exists, a
 * CampaignLoader is started through the activity's loader manager, and its result fills in the
 * title, graph and list. Tapping the graph opens the contact list for all clicks, and tapping a
 * row opens it filtered by that row's URL.
 */
package com.melvevex.quickview.reporting;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.melvevex.appconnect.v2.campaigns.Campaign;
import com.melvevex.appconnect.v2.campaigns.ClickThroughDetail;
import com.melvevex.quickview.AbstractBaseFragment;
import com.melvevex.quickview.LoaderIdManager;
import com.melvevex.quickview.R;
import com.melvevex.quickview.campaign.CampaignLoader;
import com.melvevex.quickview.data.CampaignManager;
import com.melvevex.quickview.reporting.graphics.CircleGraph;
import com.melvevex.util.Ln;

import javax.inject.Inject;

public class ClicksDetailFragment extends AbstractBaseFragment {
    private static final String EXTRA_CAMPAIGN_ID = "campaign_id";
    private static final String EXTRA_CAMPAIGN_LOADER_ID = "campaign_loader_id";

    private static final String EXTRA_CLICKS_COUNT = "clicks_count";

    protected TextView titleText;
    protected CircleGraph clicksGraph;
    protected TextView linkText;
    protected ListView linksList;
    private String campaignId;

    private int clicksCount = 0;
    /**
     * Drawn from LoaderIdManager on first creation and then saved, so a recreated fragment
     * reconnects to the same loader instead of starting a new one.
     */
    private int loaderId = 0;

    @Inject protected CampaignManager _campaignManager;

    /**
     * Built through Fragment.instantiate with an arguments bundle, so the system can rebuild it
     * with the same arguments.
     */
    public static Fragment newInstance(Context context, String campaignId, int clicksCount) {
        Bundle extras = new Bundle();
        extras.putString(EXTRA_CAMPAIGN_ID, campaignId);
        extras.putInt(EXTRA_CLICKS_COUNT, clicksCount);
        return Fragment.instantiate(context, ClicksDetailFragment.class.getName(), extras);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments carry no loader id, so on the first run restoreState draws a new one.
        restoreState(savedInstanceState == null ? getArguments() : savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_clicks_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.inject(this, view);

        _analytics.trackScreen("Clicks Overview");

        // The heading and list stay hidden until a campaign with click details has loaded.
        linkText.setVisibility(View.GONE);
        linksList.setVisibility(View.GONE);
        // initLoader reuses an existing loader with this id and delivers its last result, or
        // creates one through onCreateLoader.
        getActivity().getSupportLoaderManager().initLoader(loaderId, null, loaderCallbacks);

        clicksGraph.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContactListActivity.start(getActivity(), campaignId, ReportingActivityType.Clicks);
            }
        });
        // The adapter disables zero-click rows, so only URLs with clicks reach this listener.
        linksList.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ClickThroughDetail item = (ClickThroughDetail) linksList.getAdapter().getItem(position);
                ContactListActivity.start(getActivity(), campaignId, ReportingActivityType.Clicks, item.getUrl());
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        state.putString(EXTRA_CAMPAIGN_ID, campaignId);
        state.putInt(EXTRA_CLICKS_COUNT, clicksCount);
        // Saving the loader id stops restoreState from allocating a fresh one on recreation.
        state.putInt(EXTRA_CAMPAIGN_LOADER_ID, loaderId);
    }

    protected void restoreState(Bundle state) {
        if (state != null) {
            campaignId = state.getString(EXTRA_CAMPAIGN_ID);
            clicksCount = state.getInt(EXTRA_CLICKS_COUNT, 0);
            // The default applies only when the key is absent, which is the first creation from
            // arguments.
            loaderId = state.getInt(EXTRA_CAMPAIGN_LOADER_ID, LoaderIdManager.nextId());
        }
    }

    private LoaderManager.LoaderCallbacks<Campaign> loaderCallbacks = new LoaderManager.LoaderCallbacks<Campaign>() {
        @Override
        public Loader<Campaign> onCreateLoader(int id, Bundle bundle) {
            Ln.debug("onCreateLoader");
            // Graph taps stay off until a result arrives and showCampaign turns them back on.
            clicksGraph.setEnabled(false);
            return new CampaignLoader(getActivity(), _campaignManager, _bus, campaignId);
        }

        @Override
        public void onLoadFinished(Loader<Campaign> loader, Campaign data) {
            showCampaign(loader, data);
        }

        @Override
        public void onLoaderReset(Loader<Campaign> loader) {

        }

        // When the campaign has no click-through details, the heading and list stay hidden and the
        // graph gets no data, but the title and graph enablement are still updated.
        public void showCampaign(Loader<Campaign> loader, Campaign data) {
            Ln.debug("onLoadFinished");
            titleText.setText(data.getName());
            clicksGraph.setEnabled(true);

            ClickThroughDetail[] urlCounts = data.getClickThroughDetails();
            int totalClicks = data.getTrackingSummary().getClicks();

            if (urlCounts != null) {
                linkText.setVisibility(View.VISIBLE);
                linksList.setVisibility(View.VISIBLE);
                linksList.setAdapter(new ClicksDetailAdapter(getActivity(), R.layout.li_clicks_detail, urlCounts));
                // The graph receives the same array as the adapter, so segment i and row i share
                // the color for position i.
                clicksGraph.setClickDetails(urlCounts, totalClicks);
            }
        }
    };

}
