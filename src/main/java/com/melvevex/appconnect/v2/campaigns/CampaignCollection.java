/*
 * Holds a set of campaign summaries from a JSON response, together with the inherited members of
 * BaseResponseWithMeta. Jackson binds the response's results array to the items field.
 */
package com.melvevex.appconnect.v2.campaigns;

import com.melvevex.appconnect.v2.common.BaseResponseWithMeta;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
* Class to hold information for a collection of campaigns
*/
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
public class CampaignCollection extends BaseResponseWithMeta {
    /**
     * The JSON key is results. If that key is missing, the array stays null, so callers should
     * check it before iterating.
     */
    @JsonProperty("results")
    private CampaignCollectionItem[] _campaignCollectionItems;

    /**
     * Returns the stored array itself, so changes made through it reach this object.
     */
    public CampaignCollectionItem[] getCampaignCollectionItems() {
        return _campaignCollectionItems;
    }

    public void setCampaignCollectionItems(CampaignCollectionItem[] campaignCollectionItems) {
        this._campaignCollectionItems = campaignCollectionItems;
    }

    @Override
    public String toString() {
        return "CampaignsCollection{" +
                "_campaignCollectionItems=" + _campaignCollectionItems +
                '}';
    }
}
