/*
 * Holds one page of email activity records. The results key binds to the activity array, while the
 * next-page link from BaseResponseWithMeta tells whether another page follows. toString prints the
 * array and then the parent's link text.
 */
package com.melvevex.appconnect.v2.contacts.tracking;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.melvevex.appconnect.v2.campaigns.tracking.EmailActivity;
import com.melvevex.appconnect.v2.common.BaseResponseWithMeta;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
public class AllEmailActivities extends BaseResponseWithMeta {

    @JsonProperty("results")
    private EmailActivity[] _activities;

    public EmailActivity[] getActivities() {
        return _activities;
    }

    public void setActivities(EmailActivity[] activities) {
        this._activities = activities;
    }

    @Override
    public String toString() {
        return "AllEmailActivities{_activities=" + java.util.Arrays.toString(_activities) +
                '}' + " " + super.toString();
    }
}
