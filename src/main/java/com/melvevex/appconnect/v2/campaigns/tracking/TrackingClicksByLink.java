package com.melvevex.appconnect.v2.campaigns.tracking;

import com.melvevex.appconnect.v2.common.BaseResponseWithMeta;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Container object for getting email activity tracking information about Clicks During Campaigns
 *
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
public class TrackingClicksByLink extends BaseResponseWithMeta {

    /**
     * Actual click events data.
     */
    @JsonProperty("results")
    private ClickEmailActivity[] _clickEmailActivities;

    /**
     * Gets all ClickEmailActivity results.
     * @return The {@link ClickEmailActivity} results
     */
    public ClickEmailActivity[] getClickEmailActivities() {
        // Same "results" mapping as TrackingClicks, for the clicks-by-link response. It is null if
        // the field is absent.
        return _clickEmailActivities;
    }

    /**
     * Sets all ClickEmailActivities
     * @param clickEmailActivities {@link ClickEmailActivity} array
     */
    public void setClickEmailActivities(final ClickEmailActivity[] clickEmailActivities) {
        // Stores the reference as passed, so the caller and this object share the array.
        this._clickEmailActivities = clickEmailActivities;
    }

    /**
     * To string method.
     *
     * @return This object as a String representation
     */
    @Override
    public String toString() {
        // The array is appended by reference, without listing its contents.
        return "TrackingClicksByLink{" +
                "_clickEmailActivities=" + _clickEmailActivities +
                '}';
    }
}
