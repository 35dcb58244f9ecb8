/*
 * Extends the campaign detail controller for scheduled campaigns. It records the next run date
 * from either a loaded Campaign or a database cursor row, then shows that date in the date field
 * under a "scheduled for" label. A load has to happen before renderCampaign for the date to
 * appear.
 */
package com.melvevex.quickview.campaign;

import android.database.Cursor;
import android.view.View;

import com.melvevex.appconnect.v2.campaigns.Campaign;
import com.melvevex.appconnect.v2.campaigns.CampaignPreview;
import com.melvevex.appconnect.v2.campaigns.CampaignStatus;
import com.melvevex.quickview.R;

import java.util.Date;

public class ScheduledCampaignDetailViewController extends CampaignDetailViewController {

    /**
     * Null until a load supplies a date; while null, renderCampaign keeps whatever date text the
     * base class wrote.
     */
    protected Date scheduledDate;

    public ScheduledCampaignDetailViewController(View detailView, boolean readOnly) {
        super(detailView, readOnly, CampaignStatus.SCHEDULED);
    }

    @Override
    protected void loadCampaign(Campaign getResult, CampaignPreview preview) {
        super.loadCampaign(getResult, preview);
        scheduledDate = getResult.getNextRunDate();
    }

    @Override
    protected void loadCursor(Cursor campaignCursor) {
        super.loadCursor(campaignCursor);

        // The column is read as epoch milliseconds, as new Date(long) expects. A null column
        // leaves any earlier date unchanged.
        int nextRunDateIndex = campaignCursor
                .getColumnIndex("NextRunDate");
        if (!campaignCursor.isNull(nextRunDateIndex)) {
            scheduledDate = new Date(campaignCursor.getLong(nextRunDateIndex));
        }
    }

    @Override
    public void renderCampaign() {
        super.renderCampaign();
        if (scheduledDate != null) {
            // Overwrites the date text the base render wrote with the next run date.
            campaignDate.setText(dateFormat.format(scheduledDate));
        }
    }

    @Override
    protected void bindViews(View detailView) {
        super.bindViews(detailView);
        // Runs after base binding so campaignDateLabel is already bound.
        campaignDateLabel.setText(R.string.scheduled_for);
    }

}
