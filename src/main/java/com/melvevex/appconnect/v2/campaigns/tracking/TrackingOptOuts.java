/*
 * Wraps a page of unsubscribe activities: the "results" array becomes OptOutEmailActivity
 * elements, and the remaining fields are those of BaseResponseWithMeta.
 */
package com.melvevex.appconnect.v2.campaigns.tracking;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.melvevex.appconnect.v2.common.BaseResponseWithMeta;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
public class TrackingOptOuts extends BaseResponseWithMeta {

    /**
     * Each element is read as an OptOutEmailActivity; the array stays null when "results" is
     * absent.
     */
    @JsonProperty("results")
    private OptOutEmailActivity[] _activities;

    public OptOutEmailActivity[] getActivities() {
        return _activities;
    }

    public void setActivities(OptOutEmailActivity[] activities) {
        this._activities = activities;
    }

    @Override
    public String toString() {
        // Prints the activities, then the superclass output after a space.
        return "TrackingOptOuts{_activities=" + java.util.Arrays.toString(_activities) +
                '}' + " " + super.toString();
    }
}
