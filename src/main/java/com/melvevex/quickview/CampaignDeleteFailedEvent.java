/*
 * Carries the id of a campaign whose delete failed, with either the thrown exception or the
 * returned Boolean result. Each constructor sets the other of the two to null, so a consumer
 * checks which getter returns a non-null value.
 */
package com.melvevex.quickview;

import com.melvevex.appconnect.Result;

public class CampaignDeleteFailedEvent
{
	private final String campaignId;
	private final Exception error;
	private final Result<Boolean> result;

	public CampaignDeleteFailedEvent(final String campaignId,final Exception error)
	{
		this.campaignId = campaignId;
		this.error = error;
		result = null;
	}

    public CampaignDeleteFailedEvent(final String campaignId, final Result<Boolean> result)
    {
        this.campaignId = campaignId;
        this.result = result;
        error = null;
    }

	public Exception getError()
	{
		return error;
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
