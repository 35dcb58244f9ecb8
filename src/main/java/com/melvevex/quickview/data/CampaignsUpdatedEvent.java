/*
 * Describes a change to campaigns as three arrays of campaign IDs, split into sent, scheduled and
 * draft. It can instead carry an error string. The bulk constructor takes the three arrays
 * directly. The single-campaign constructor sorts one campaign by its status. The error
 * constructor leaves all three arrays empty. matches lets a listener test whether a given campaign
 * ID is touched by the event.
 */
package com.melvevex.quickview.data;

import android.text.TextUtils;

import com.melvevex.appconnect.v2.campaigns.Campaign;

import org.apache.commons.lang.ArrayUtils;

public class CampaignsUpdatedEvent implements CampaignEvent {

    /**
     * A single shared zero-length array fills every list that has no IDs.
     */
    private final static String[] EMPTY = new String[0];

    private final String[] sentCampaignIds;
    private final String[] scheduledCampaignIds;
    private final String[] draftCampaignIds;
    private final String error;


    /**
     * A null array is rejected here, so every getter returns a non-null array.
     */
    public CampaignsUpdatedEvent(String[] sentCampaignIds, String[] scheduledCampaignIds, String[] draftCampaignIds) {
        if (sentCampaignIds == null) {
            throw new IllegalArgumentException("sentCampaignIds is null");
        }
        if (scheduledCampaignIds == null) {
            throw new IllegalArgumentException("scheduledCampaignIds is null");
        }
        if (draftCampaignIds == null) {
            throw new IllegalArgumentException("draftCampaignIds is null");
        }
        this.sentCampaignIds = sentCampaignIds;
        this.scheduledCampaignIds = scheduledCampaignIds;
        this.draftCampaignIds = draftCampaignIds;
        this.error = null;
    }

    public CampaignsUpdatedEvent(Campaign campaign) {
        // The status picks the bucket. SENT goes to sent, SCHEDULED and RUNNING go to scheduled,
        // and any other status goes to draft. For example, a RUNNING campaign with ID "c1" gives
        // scheduled {"c1"} and the other two arrays empty.
        switch (campaign.getStatus()) {
            case SENT:
                sentCampaignIds = new String[] {campaign.getId()};
                scheduledCampaignIds = EMPTY;
                draftCampaignIds = EMPTY;
                break;
            case SCHEDULED:
            case RUNNING:
                sentCampaignIds = EMPTY;
                scheduledCampaignIds = new String[] {campaign.getId()};
                draftCampaignIds =  EMPTY;
                break;
            default:
                sentCampaignIds = EMPTY;
                scheduledCampaignIds = EMPTY;
                draftCampaignIds = new String[] {campaign.getId()};
        }
        this.error = null;
    }

    /**
     * Builds an error-only event with all three ID arrays empty, so matches can succeed only
     * through the error text.
     */
    public CampaignsUpdatedEvent(String error) {
        this.sentCampaignIds = EMPTY;
        this.scheduledCampaignIds = EMPTY;
        this.draftCampaignIds = EMPTY;
        this.error = error;
    }

    public String getError() {
        return error;
    }

    public String[] getSentCampaignIds() {
        return sentCampaignIds;
    }

    public String[] getScheduledCampaignIds() {
        return scheduledCampaignIds;
    }

    public String[] getDraftCampaignIds() {
        return draftCampaignIds;
    }

    public boolean matches(String campaignId) {
        boolean result = false;
        // ArrayUtils.contains does a linear scan of each array.
        if (ArrayUtils.contains(sentCampaignIds, campaignId) ||
            ArrayUtils.contains(scheduledCampaignIds, campaignId) ||
            ArrayUtils.contains(draftCampaignIds, campaignId)) {
            result = true;
        } else if (!TextUtils.isEmpty(error)) {
            result = error.equals(campaignId);
        }
        return result;
    }
}
