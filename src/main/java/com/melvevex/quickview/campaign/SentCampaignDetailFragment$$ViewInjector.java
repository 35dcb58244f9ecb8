/*
 * Connects taps on the five count containers of the sent-campaign detail layout (opens, clicks,
 * forwards, opt-outs and bounces) to the fragment method of the same name. Each view is looked up
 * as required, so the layout must contain all five ids. Each listener is a
 * DebouncingOnClickListener, so several taps in quick succession reach the handler once.
 */
package com.melvevex.quickview.campaign;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melvevex.quickview.R;

public class SentCampaignDetailFragment$$ViewInjector
{
    /**
     * The quoted description is only used in the error raised when the id is absent from source.
     * target is final so the anonymous listeners can call it.
     */
    public static void inject(final ButterKnife.Finder finder, final SentCampaignDetailFragment target, Object source)
    {
        finder.findRequiredView(source, R.id.opens_count_container, "method 'opensCountClicked'").setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View view)
            {
                target.opensCountClicked();
            }
        });
        finder.findRequiredView(source, R.id.clicks_count_container, "method 'clicksCountClicked'").setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View view)
            {
                target.clicksCountClicked();
            }
        });
        finder.findRequiredView(source, R.id.forwards_count_container, "method 'forwardsCountClicked'").setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View view)
            {
                target.forwardsCountClicked();
            }
        });
        finder.findRequiredView(source, R.id.optouts_count_container, "method 'optOutsCountClicked'").setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View view)
            {
                target.optOutsCountClicked();
            }
        });
        finder.findRequiredView(source, R.id.bounces_count_container, "method 'bouncesCountClicked'").setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View view)
            {
                target.bouncesCountClicked();
            }
        });
    }

    /**
     * There is nothing to clear here: inject stores no fields on the fragment and only sets
     * listeners on views.
     */
    public static void reset(SentCampaignDetailFragment target)
    {
    }
}
