package com.melvevex.appconnect.v2.campaigns.tracking;

import com.melvevex.appconnect.v2.common.BaseResponseWithMeta;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Container object for getting email activity tracking information about Forwards during campaigns.
 *
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
public class TrackingForwards extends BaseResponseWithMeta {
    /**
     * Actual forward events data.
     */
    @JsonProperty("results")
    private ForwardEmailActivity[] _forwardEmailActivities;

    /**
     * Gets all ForwardEMailActivity results.
     * @return The {@link ForwardEmailActivity} array of results.
     */
    public ForwardEmailActivity[] getForwardEmailActivities() {
        // Maps the response's "results" array. Paging data is in BaseResponseWithMeta. The value
        // is null when "results" is missing and empty when there are no forwards.
        return _forwardEmailActivities;
    }

    /**
     * Sets all forward emails activities
     * @param forwardEmailActivities The {@link ForwardEmailActivity} array to set.
     */
    public void setForwardEmailActivities(final ForwardEmailActivity[] forwardEmailActivities) {
        // Keeps the caller's array itself, so changes made by either side are visible to the
        // other.
        this._forwardEmailActivities = forwardEmailActivities;
    }

    /**
     * To string method.
     *
     * @return This object as a String representation
     */
    @Override
    public String toString() {
        // The array is concatenated by reference rather than element by element.
        return "TrackingForwards{" +
                "_forwardEmailActivities=" + _forwardEmailActivities +
                '}';
    }
}
