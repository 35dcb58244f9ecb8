/*
 * Immutable event pairing a campaign id with its schedule date, both stored exactly as given.
 */
package com.melvevex.quickview.campaign;

import java.util.Date;

public class CampaignScheduleUpdatedEvent {
    private final String campaignId;
    private final Date scheduleDate;

    public CampaignScheduleUpdatedEvent(final String campaignId, final Date scheduleDate) {
        this.campaignId = campaignId;
        this.scheduleDate = scheduleDate;
    }

    public String getCampaignId() {
        return campaignId;
    }

    public Date getScheduleDate() {
        return scheduleDate;
    }
}
