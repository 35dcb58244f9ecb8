/*
 * Binds the twenty view fields of SentCampaignDetailViewController to views found by id in source,
 * and clears them again in reset. Every lookup is required, so the layout must contain each id or
 * inject fails. The count container ids are the same ones the fragment attaches its click
 * listeners to.
 */
package com.melvevex.quickview.campaign;

import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.melvevex.quickview.R;

public class SentCampaignDetailViewController$$ViewInjector
{
    public static void inject(final ButterKnife.Finder finder, final SentCampaignDetailViewController target, Object source)
    {
        // Cast to LinearLayout because the controller changes this container's orientation and
        // layout params. The quoted descriptions appear only in the error for a missing view.
        target.opensClicksContainer = (LinearLayout) finder.findRequiredView(source, R.id.opens_clicks_container, "field '_opensClicksContainer'");
        target.opensCountContainer = finder.findRequiredView(source, R.id.opens_count_container, "field '_opensCountContainer'");
        target.clicksCountContainer = finder.findRequiredView(source, R.id.clicks_count_container, "field '_clicksCountContainer'");
        // Kept as a plain View, since the controller only toggles its visibility.
        target.secondaryStats = finder.findRequiredView(source, R.id.secondary_stats, "field '_secondaryStatsLayout'");
        target.opensCount = (TextView) finder.findRequiredView(source, R.id.opens_count, "field '_opensCount'");
        target.opensCountLabel = (TextView) finder.findRequiredView(source, R.id.opens_count_label, "field '_opensCountLabel'");
        target.clicksCount = (TextView) finder.findRequiredView(source, R.id.clicks_count, "field '_clicksCount'");
        target.clicksCountLabel = (TextView) finder.findRequiredView(source, R.id.clicks_count_label, "field '_clicksCountLabel'");
        // Forwards, opt-outs, bounces and spam each get a container, a count and a label, the
        // three views that bindSecondaryStat enables or disables together.
        target.forwardsContainer = finder.findRequiredView(source, R.id.forwards_count_container, "field '_forwardsCountContainer'");
        target.forwardsCount = (TextView) finder.findRequiredView(source, R.id.forwards_count, "field '_forwardsCount'");
        target.forwardsLabel = (TextView) finder.findRequiredView(source, R.id.forwards_label, "field '_forwardsLabel'");
        target.optOutsContainer = finder.findRequiredView(source, R.id.optouts_count_container, "field '_optOutsCountContainer'");
        target.optOutsCount = (TextView) finder.findRequiredView(source, R.id.optouts_count, "field '_optsOutsCount'");
        target.optOutsLabel = (TextView) finder.findRequiredView(source, R.id.optouts_label, "field '_optOutsLabel'");
        target.bouncesContainer = finder.findRequiredView(source, R.id.bounces_count_container, "field '_bouncesCountContainer'");
        target.bouncesCount = (TextView) finder.findRequiredView(source, R.id.bounces_count, "field '_bouncesCount'");
        target.bouncesLabel = (TextView) finder.findRequiredView(source, R.id.bounces_label, "field '_bouncesLabel'");
        // Spam has the same three views, but the controller never enables its count.
        target.spamContainer = finder.findRequiredView(source, R.id.spam_count_container, "field '_spamCountContainer'");
        target.spamCount = (TextView) finder.findRequiredView(source, R.id.spam_count, "field '_spamCount'");
        target.spamLabel = (TextView) finder.findRequiredView(source, R.id.spam_label, "field '_spamLabel'");
    }

    /**
     * Sets all twenty fields to null so the controller stops referring to the views; any of these
     * fields used after this throws NullPointerException.
     */
    public static void reset(SentCampaignDetailViewController target)
    {
        target.opensClicksContainer = null;
        target.opensCountContainer = null;
        target.clicksCountContainer = null;
        target.secondaryStats = null;
        target.opensCount = null;
        target.opensCountLabel = null;
        target.clicksCount = null;
        target.clicksCountLabel = null;
        target.forwardsContainer = null;
        target.forwardsCount = null;
        target.forwardsLabel = null;
        target.optOutsContainer = null;
        target.optOutsCount = null;
        target.optOutsLabel = null;
        target.bouncesContainer = null;
        target.bouncesCount = null;
        target.bouncesLabel = null;
        target.spamContainer = null;
        target.spamCount = null;
        target.spamLabel = null;
    }
}
