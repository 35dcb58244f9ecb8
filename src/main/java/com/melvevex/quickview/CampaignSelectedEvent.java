/*
 * Reports a selected campaign either as a full Campaign, whose status is read from it, or as an id
 * plus status; hasCampaign tells the two apart.
 */
package com.melvevex.quickview;

import com.melvevex.appconnect.v2.campaigns.Campaign;
import com.melvevex.appconnect.v2.campaigns.CampaignStatus;

public class CampaignSelectedEvent
{
    private final Campaign campaign;
    private final CampaignStatus status;
    private final String campaignId;

    public CampaignSelectedEvent(Campaign campaign)
    {
        if (campaign == null)
        {
            throw new IllegalArgumentException("campaign was null");
        }
        this.campaign = campaign;
        this.status =campaign.getStatus();

        // In this form getCampaignId returns null, and callers read the campaign instead.
        this.campaignId = null;
    }

    public CampaignSelectedEvent(String campaignId, CampaignStatus status)
    {
        if (campaignId == null)
        {
            throw new IllegalArgumentException("campaignId was null");
        }
        this.campaignId = campaignId;
        // Only the id is checked for null here; status is stored as given and may be null.
        this.status =status;

        this.campaign = null;
    }

    public boolean hasCampaign()
    {
        return campaign != null;
    }

    public Campaign getCampaign()
    {
        return campaign;
    }

	public String getCampaignId()
	{
		return campaignId;
	}

	public CampaignStatus getStatus()
	{
		return status;
	}
}
