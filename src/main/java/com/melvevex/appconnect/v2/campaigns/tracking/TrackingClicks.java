package com.melvevex.appconnect.v2.campaigns.tracking;

import com.melvevex.appconnect.v2.common.BaseResponseWithMeta;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Container object for getting email activity tracking information about Clicks during campaigns.
 *
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
public class TrackingClicks extends BaseResponseWithMeta{

    /**
     * Actual click events data.
     */
    @JsonProperty("results")
    private ClickEmailActivity[] _clickEmailActivities;

    /**
     * Gets all {@link ClickEmailActivity} results.
     * @return The ClickEmailActivity's array result from class.
     */
    public ClickEmailActivity[] getClickEmailActivities() {
        // Holds the "results" array for click tracking. It is null if the field is absent and an
        // empty array when there are no clicks.
        return _clickEmailActivities;
    }

    /**
     * Sets all ClickEmailActivitys
     * @param clickEmailActivities The array of {@link ClickEmailActivity}.
     */
    public void setClickEmailActivities(final ClickEmailActivity[] clickEmailActivities) {
        // Stores the given array reference, so the caller and this object share it.
        this._clickEmailActivities = clickEmailActivities;
    }

    /**
     * To string method.
     *
     * @return This object as a String representation
     */
    @Override
    public String toString() {
        // The array is concatenated by reference, not element by element.
        return "TrackingClicks{" +
                "_clickEmailActivities=" + _clickEmailActivities +
                '}';
    }
}
