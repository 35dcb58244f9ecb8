/*
 * Shows scheduled campaigns through the shared campaign collection base class by supplying three
 * pieces: a loader for scheduled campaigns, a pager adapter whose pages use a scheduled-campaign
 * detail controller, and empty-state text. newInstance packs the optional selected campaign and
 * toast message into the fragment arguments under fixed keys. The empty-state message holds a
 * clickable span that posts a switch-to-draft event on the bus and, if the configuration asks for
 * it, finishes the hosting activity.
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
import com.melvevex.quickview.campaign.ScheduledCampaignDetailViewController;
import com.melvevex.quickview.util.TextViewUtils;

import javax.inject.Inject;
import javax.inject.Provider;

/**
 * Fragment to display scheduled campaigns in a view pager.
 */
public class ScheduledCampaignCollectionFragment extends CampaignCollectionFragment
{

    @Inject
    protected Provider<ScheduledCampaignCollectionLoader> _loaderProvider;

    public static Fragment newInstance(final FragmentActivity parent,
                                       final Campaign selectedCampaign,
                                       final ToastMessage toastMessage)
    {
        // The capacity of two matches the two optional arguments. A null campaign or toast is left
        // out, so its key is absent rather than mapped to null.
        final Bundle args = new Bundle(2);
        if (selectedCampaign != null)
            args.putSerializable("selected_campaign", selectedCampaign);
        if (toastMessage != null)
            args.putSerializable("toast_message", toastMessage);

        // Fragment.instantiate creates the fragment by class name through its no-argument
        // constructor, so all input travels in the argument bundle.
        return Fragment.instantiate(parent,
                                    ScheduledCampaignCollectionFragment.class.getName(),
                                    args);
    }

    /** View initialization. */
    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // The message text is built with draftClickable, the anonymous Clickable field below,
        // which turns part of the string into a tappable link in the clickable-text color.
        emptyTitleView.setText(R.string.dashboard_empty_scheduled);
        emptyMessageView.setText(TextViewUtils.createClickableText(getString(R.string.dashboard_empty_scheduled_message),
                                                                   getResources().getColor(R.color.clickable_text),
                                                                   draftClickable));
        // LinkMovementMethod is what lets the clickable span react to taps. Without it the link
        // would show but do nothing.
        emptyMessageView.setMovementMethod(LinkMovementMethod.getInstance());

    }

    /** Switches to the draft page. */
    private final TextViewUtils.Clickable draftClickable = new TextViewUtils.Clickable()
    {
        @Override
        public void onClick()
        {
            // The bus event is posted before the activity may finish, so listeners hear about the
            // switch even when this screen closes.
            _bus.post(new SwitchToDraftEvent());
            if (configuration.shouldFinishActivity()) {
            	getActivity().finish();
            }
        }
    };

    /**
     * Create the pager adapter.
     * 
     * @return a pager adapter
     */
    @Override
    protected CampaignPagerAdapter createAdapter()
    {
        return new CampaignPagerAdapter(getActivity())
        {
            @Override
            protected int getLayoutResId()
            {
                return R.layout.frag_campaign_dashboard;
            }

            @Override
            protected CampaignDetailViewController createController(final View pageView,
                                                                    final boolean readOnly)
            {
                // The readOnly flag from the adapter is passed straight through, so the adapter
                // alone decides whether a page can be edited.
                return new ScheduledCampaignDetailViewController(pageView, readOnly);
            }
        };
    }

    /** Returns the appropriate loader. */
    @Override
    protected Loader<Cursor> createLoader(final Context context)
    {
    	// Each call takes a loader from the injected provider rather than building one here.
    	return _loaderProvider.get();
    }
}
