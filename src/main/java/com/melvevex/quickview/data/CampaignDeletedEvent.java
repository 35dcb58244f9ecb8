/*
 * Reports the outcome of deleting one campaign by pairing the campaign's id with a Result wrapping
 * a Boolean, and implements the CampaignEvent marker interface.
 */
package com.melvevex.quickview.data;

import com.melvevex.appconnect.Result;

public class CampaignDeletedEvent implements CampaignEvent
{
    protected final String campaignId;
    private final Result<Boolean> result;

    public CampaignDeletedEvent(final String campaignId, final Result<Boolean> result)
    {
        this.campaignId = campaignId;
        this.result = result;
    }

    public String getCampaignId()
    {
        return campaignId;
    }

    public Result<Boolean> getResult()
    {
        return result;
    }
}
