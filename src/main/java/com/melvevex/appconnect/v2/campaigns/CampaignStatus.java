package com.melvevex.appconnect.v2.campaigns;

/*
* The CampaignStatus enum defines all possible states that an email campaign can exist in.
*/
public enum CampaignStatus {
    /**
     * When an email campaign is created but not yet complete,
     * it is considered a draft and given the status of DRAFT.
     */
    DRAFT,
    /**
     * If the campaign is scheduled to be sent out
     * and is in the process of being mailed to all recipients,
     * it is given the status of RUNNING
     */
    RUNNING,
    /**
     * Once a campaign is completely sent out
     * it is considered sent and is given the status of SENT
     */
    SENT,
    /**
     * Unlike the other states, this one has no description of when it applies.
     */
    SCHEDULED
}
