/*
 * Wraps a page of send activities: the "results" array becomes SendEmailActivity elements, and the
 * remaining fields are those of BaseResponseWithMeta.
 */
package com.melvevex.appconnect.v2.campaigns.tracking;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.melvevex.appconnect.v2.common.BaseResponseWithMeta;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
public class TrackingSends extends BaseResponseWithMeta {

    /**
     * Stays null when the response has no "results" key.
     */
    @JsonProperty("results")
    private SendEmailActivity[] _activities;

    public SendEmailActivity[] getActivities() {
        return _activities;
    }

    public void setActivities(SendEmailActivity[] activities) {
        this._activities = activities;
    }

    @Override
    public String toString() {
        // Prints the activities, then the superclass output after a space.
        return "TrackingSends{_activities=" + java.util.Arrays.toString(_activities) +
                '}' + " " + super.toString();
    }
}
