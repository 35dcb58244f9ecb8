/*
 * Shows draft campaigns by filling in the draft-specific parts that the superclass asks for. These
 * are the empty-state texts, a pager adapter that builds draft detail controllers, and a loader of
 * draft rows. newInstance packs the optional selected campaign and toast message into the fragment
 * arguments.
 */
package com.melvevex.quickview.dashboard;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.Loader;
import android.text.method.LinkMovementMethod;
import android.view.View;

import com.melvevex.appconnect.v2.campaigns.Campaign;
import com.melvevex.quickview.R;
import com.melvevex.quickview.campaign.CampaignDetailViewController;
import com.melvevex.quickview.campaign.CampaignEditorActivity;
import com.melvevex.quickview.campaign.DraftCampaignDetailViewController;
import com.melvevex.quickview.util.TextViewUtils;

import javax.inject.Inject;
import javax.inject.Provider;

public class DraftCampaignCollectionFragment extends CampaignCollectionFragment {

    @Inject
    protected Provider<DraftCampaignCollectionLoader> _loaderProvider;

    /**
     * Tapping the link in the empty-drafts message opens the campaign editor.
     */
    private TextViewUtils.Clickable clickableLink = new TextViewUtils.Clickable() {
        @Override
        public void onClick() {
            CampaignEditorActivity.start(getActivity());
        }
    };

    public static Fragment newInstance(FragmentActivity activity, Campaign selectedCampaign, ToastMessage toastMessage) {
        // Arguments hold only the non-null values, under the same keys DashboardActivity uses; a
        // missing key means no value was given.
        Bundle args = new Bundle(2);
        if (selectedCampaign != null) {
            args.putSerializable("selected_campaign", selectedCampaign);
        }
        if(toastMessage != null) {
            args.putSerializable("toast_message", toastMessage);
        }
        return Fragment.instantiate(activity, DraftCampaignCollectionFragment.class.getName(), args);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        emptyTitleView.setText(R.string.dashboard_empty_drafts);
        emptyMessageView.setText(TextViewUtils.createClickableText(getString(R.string.dashboard_empty_drafts_message), getResources().getColor(R.color.clickable_text), clickableLink));
        // LinkMovementMethod lets the clickable span in the message receive taps; without it the
        // text does not react to touches.
        emptyMessageView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected CampaignPagerAdapter createAdapter() {
        return new CampaignPagerAdapter(getActivity()) {
            @Override
            protected int getLayoutResId() {
                return R.layout.frag_campaign_dashboard;
            }

            @Override
            protected CampaignDetailViewController createController(View rootView, boolean readOnly) {
                return new DraftCampaignDetailViewController(rootView, readOnly);
            }
        };
    }

    @Override
    protected Loader<Cursor> createLoader(Context context) {
        return _loaderProvider.get();
    }

}
