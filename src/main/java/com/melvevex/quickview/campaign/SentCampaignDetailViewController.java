/*
 * Shows a sent campaign's date and tracking counts: opens and clicks always, and forwards,
 * opt-outs, bounces and spam when the secondary stats are visible. The counts are copied into int
 * fields from a Campaign in loadCampaign, from a database Cursor in loadCursor, or from a
 * TrackingSummary in bindTrackingSummary, and renderCampaign then writes those fields to the
 * views. bindViews must run first, because it injects the view fields and decides
 * secondaryStatsVisible and the read-only layout. A count of zero leaves its views disabled, and
 * in read-only mode the secondary stats are disabled too.
 */
package com.melvevex.quickview.campaign;

import android.app.Activity;
import android.database.Cursor;
import android.os.Build;
import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.melvevex.appconnect.v2.campaigns.Campaign;
import com.melvevex.appconnect.v2.campaigns.CampaignPreview;
import com.melvevex.appconnect.v2.campaigns.CampaignStatus;
import com.melvevex.appconnect.v2.campaigns.tracking.TrackingSummary;
import com.melvevex.quickview.R;
import com.melvevex.util.ActivityConfiguration;

import java.util.Date;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;

public class SentCampaignDetailViewController extends CampaignDetailViewController {

    /**
     * When null, renderCampaign keeps whatever date the base class put in campaignDate.
     */
    private Date lastRunDate;
    /**
     * These are cached counts. They keep their old values when a Campaign has no summary, and in
     * loadCampaign the secondary ones also keep them when secondary stats are hidden.
     */
    private int trackingOpens;
    private int trackingClicks;
    private int trackingForwards;
    private int trackingOptOuts;
    private int trackingBounces;
    private int trackingSpam;
    /**
     * Set when a tracking summary request is subscribed and cleared by completeAction.
     */
    private Subscription trackingSubscription;

    protected LinearLayout opensClicksContainer;
    protected View opensCountContainer;
    protected View clicksCountContainer;
    protected View secondaryStats;

    protected TextView opensCount;
    protected TextView opensCountLabel;
    protected TextView clicksCount;
    protected TextView clicksCountLabel;

    protected View forwardsContainer;
    protected TextView forwardsCount;
    protected TextView forwardsLabel;
    protected View optOutsContainer;
    protected TextView optOutsCount;
    protected TextView optOutsLabel;
    protected View bouncesContainer;
    protected TextView bouncesCount;
    protected TextView bouncesLabel;
    protected View spamContainer;
    protected TextView spamCount;
    protected TextView spamLabel;

    /**
     * Decided in bindViews and read by loadCampaign and renderCampaign.
     */
    private boolean secondaryStatsVisible;
    private ActivityConfiguration activityConfiguration;

    /**
     * Runs on the main thread because loadTrackingSummary observes on it, so bindTrackingSummary
     * may touch views.
     */
    private Action1<? super TrackingSummary> trackingSummaryAction = new Action1<TrackingSummary>() {
        @Override
        public void call(TrackingSummary summary) {
            bindTrackingSummary(summary);
        }
    };

    private Action1<Throwable> errorAction = new Action1<Throwable>() {
        @Override
        public void call(Throwable t) {
            // Errors while loading the tracking summary are ignored.
        }
    };

    private Action0 completeAction = new Action0() {
        @Override
        public void call() {
            trackingSubscription = null;
        }
    };

    public SentCampaignDetailViewController(View boundView, boolean readOnly) {
        super(boundView, readOnly, CampaignStatus.SENT);
    }

    @Override
    public void loadCampaign(Campaign campaign, CampaignPreview preview) {
        super.loadCampaign(campaign, preview);

        lastRunDate = campaign.getLastRunDate();
        TrackingSummary trackingSummary = campaign.getTrackingSummary();
        if (trackingSummary != null) {
            trackingOpens = trackingSummary.getOpens();
            trackingClicks = trackingSummary.getClicks();
            // Secondary counts are copied only if bindViews has already set secondaryStatsVisible;
            // otherwise the previous values are kept.
            if (secondaryStatsVisible) {
                trackingForwards = trackingSummary.getForwards();
                trackingOptOuts = trackingSummary.getUnsubscribes();
                trackingBounces = trackingSummary.getBounces();
                trackingSpam = trackingSummary.getSpam();
            }
        }
    }

    @Override
    public void loadCursor(Cursor cursor) {
        super.loadCursor(cursor);

        int index = cursor.getColumnIndex("LastRunDate");
        // A null LastRunDate keeps the previous date. The column is read as milliseconds since the
        // epoch, which is what the Date constructor takes.
        if (!cursor.isNull(index)) {
            lastRunDate = new Date(cursor.getLong(index));
        }
        // Unlike loadCampaign, this reads all six counts whatever the secondary stats visibility.
        trackingOpens = cursor.getInt(cursor.getColumnIndex("TrackingOpens"));
        trackingClicks = cursor.getInt(cursor.getColumnIndex("TrackingClicks"));
        trackingForwards = cursor.getInt(cursor.getColumnIndex("TrackingForwards"));
        trackingOptOuts = cursor.getInt(cursor.getColumnIndex("TrackingUnsubscribes"));
        trackingBounces = cursor.getInt(cursor.getColumnIndex("TrackingBounces"));
        trackingSpam = cursor.getInt(cursor.getColumnIndex("TrackingSpam"));
    }

    @Override
    protected void renderCampaign() {
        super.renderCampaign();

        // Replaces the date set by super.renderCampaign with the last run date when one is known.
        if (lastRunDate != null) {
            campaignDate.setText(dateFormat.format(lastRunDate));
        }

        opensCount.setText(Integer.toString(trackingOpens));
        // The count, its label and its container are enabled only for a positive count, so with 0
        // opens all three are disabled.
        opensCount.setEnabled(trackingOpens > 0);
        opensCountLabel.setEnabled(trackingOpens > 0);
        opensCountContainer.setEnabled(trackingOpens > 0);

        clicksCount.setText(Integer.toString(trackingClicks));
        clicksCount.setEnabled(trackingClicks > 0);
        clicksCountLabel.setEnabled(trackingClicks > 0);
        clicksCountContainer.setEnabled(trackingClicks > 0);

        // When the secondary stats are hidden, their views are neither written nor re-enabled.
        if (secondaryStatsVisible) {
            bindSecondaryStat(forwardsCount, forwardsLabel, forwardsContainer, trackingForwards);
            bindSecondaryStat(optOutsCount, optOutsLabel, optOutsContainer, trackingOptOuts);
            bindSecondaryStat(bouncesCount, bouncesLabel, bouncesContainer, trackingBounces);
            bindSecondaryStat(spamCount, spamLabel, spamContainer, trackingSpam);
        }
    }

    private void loadTrackingSummary() {
        if (trackingSubscription != null && trackingSubscription.isUnsubscribed()) {
            trackingSubscription.unsubscribe();
        }

        // observeOn moves the callbacks to the main thread. Errors are dropped, and completion
        // clears trackingSubscription.
        trackingSubscription = _campaignManager.syncTrackingSummary(campaignId, true).observeOn(AndroidSchedulers.mainThread())
                .subscribe(trackingSummaryAction, errorAction, completeAction);
    }

    /**
     * countLabel is the count text, and textView is the caption beside it.
     */
    private void bindSecondaryStat(TextView countLabel, View textView, View container, int stat) {
        countLabel.setText(String.valueOf(stat));
        // A zero count, read-only mode or the spam count each leave all three views disabled. For
        // example, forwards of 3 on an editable screen enable them, but spam of 3 does not.
        boolean enabled = stat != 0 && !readOnly && countLabel != spamCount;

        countLabel.setEnabled(enabled);
        textView.setEnabled(enabled);
        container.setEnabled(enabled);

        // Larger counts get a smaller text appearance so they fit.
        if (stat > 99999) {
            countLabel.setTextAppearance(boundView.getContext(), R.style.SecondaryStatsTextAppearance_HundredThousands);
        } else if (stat > 9999) {
            countLabel.setTextAppearance(boundView.getContext(), R.style.SecondaryStatsTextAppearance_TenThousands);
        } else if (stat > 999) {
            countLabel.setTextAppearance(boundView.getContext(), R.style.SecondaryStatsTextAppearance_Thousands);
        } else if (stat > 99) {
            countLabel.setTextAppearance(boundView.getContext(), R.style.SecondaryStatsTextAppearance_Hundreds);
        }
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        // Fills the fields declared above from the bound view; the fragment's own click injection
        // is separate.
        ButterKnife.inject(this, boundView);

        activityConfiguration = new ActivityConfiguration((Activity)view.getContext());
        // Always true when editable. When read-only, it is true only on a tablet that has an
        // xlarge screen or is in portrait, so a read-only phone hides the secondary stats.
        secondaryStatsVisible = !readOnly
                || (activityConfiguration.isTablet() && (activityConfiguration.isXLargeScreen()
                || !activityConfiguration.isLandscape()));
        secondaryStats.setVisibility(secondaryStatsVisible ? View.VISIBLE : View.GONE);

        if (readOnly) {
            LinearLayout.LayoutParams params
                    = (LinearLayout.LayoutParams)opensClicksContainer.getLayoutParams();
            params.topMargin = view.getResources().getDimensionPixelSize(
                    R.dimen.campaign_opens_clicks_top_margin_dashboard);
            opensClicksContainer.setLayoutParams(params);

            // setBackground was added in Jelly Bean, so older versions clear the background with
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                opensCountContainer.setBackgroundDrawable(null);
            } else {
                opensCountContainer.setBackground(null);
            }
            // In read-only mode, opens and clicks lose their background and stop taking clicks.
            opensCountContainer.setClickable(false);
            opensCountLabel.setTextAppearance(view.getContext(), R.style.CampaignStatsLabel);

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                clicksCountContainer.setBackgroundDrawable(null);
            } else {
                clicksCountContainer.setBackground(null);
            }
            clicksCountContainer.setClickable(false);
            clicksCountLabel.setTextAppearance(view.getContext(), R.style.CampaignStatsLabel);

            // On a phone, or in landscape, the preview and no-preview views are hidden and both
            // references are set to null.
            if (!activityConfiguration.isTablet() || activityConfiguration.isLandscape()) {
                setNoPreviewVisibility(View.GONE);
                setPreviewVisibility(View.GONE);

                previewWebView = null;
                noPreview = null;
            }
        } else if (activityConfiguration.isTablet() && !activityConfiguration.isLandscape()) {
            // On an editable tablet in portrait, opens and clicks are stacked vertically, and
            // bounces and spam move to row 1, columns 0 and 1, of the secondary grid.
            opensClicksContainer.setOrientation(LinearLayout.VERTICAL);

            GridLayout.LayoutParams secondaryParams
                    = (GridLayout.LayoutParams)bouncesContainer.getLayoutParams();
            secondaryParams.columnSpec = GridLayout.spec(0);
            secondaryParams.rowSpec = GridLayout.spec(1);
            bouncesContainer.setLayoutParams(secondaryParams);

            secondaryParams = (GridLayout.LayoutParams)spamContainer.getLayoutParams();
            secondaryParams.columnSpec = GridLayout.spec(1);
            secondaryParams.rowSpec = GridLayout.spec(1);
            spamContainer.setLayoutParams(secondaryParams);
        }
    }

    /**
     * Copies every count regardless of visibility and redraws at once; trackingSummary must not be
     * null.
     */
    public void bindTrackingSummary(TrackingSummary trackingSummary) {
        trackingOpens = trackingSummary.getOpens();
        trackingClicks = trackingSummary.getClicks();
        trackingForwards = trackingSummary.getForwards();
        trackingOptOuts = trackingSummary.getUnsubscribes();
        trackingBounces = trackingSummary.getBounces();
        trackingSpam = trackingSummary.getSpam();
        renderCampaign();
    }
}
