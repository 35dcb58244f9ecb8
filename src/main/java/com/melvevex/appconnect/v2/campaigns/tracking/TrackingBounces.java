package com.melvevex.appconnect.v2.campaigns.tracking;

import com.melvevex.appconnect.v2.common.BaseResponseWithMeta;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Container object for getting email activity tracking information about Bounces during campaigns.
 *
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
public class TrackingBounces extends BaseResponseWithMeta{

    /**
     * Actual bounce events data.
     */
    @JsonProperty("results")
    private BounceEmailActivity[] _bounceEmailActivities;

    /**
     * Gets all {@link BounceEmailActivity} results
     * @return The {@link BounceEmailActivity} result array
     */
    public BounceEmailActivity[] getBounceEmailActivities() {
        // Holds the "results" array of the response. Paging data comes from BaseResponseWithMeta.
        // The value is null if "results" is absent and empty if it is an empty array.
        return _bounceEmailActivities;
    }

    /**
     * Sets the bounce email activities.
     * @param bounceEmailActivities - The array of {@link BounceEmailActivity} to set.
     */
    public void setBounceEmailActivities(final BounceEmailActivity[] bounceEmailActivities) {
        // The caller's array is stored as given, so later changes to it show through the getter.
        this._bounceEmailActivities = bounceEmailActivities;
    }

    @Override
    public String toString() {
        // Concatenates the array reference directly rather than its elements.
        return "TrackingBounces{" +
                "_bounceEmailActivities=" + _bounceEmailActivities +
                '}';
    }
}
