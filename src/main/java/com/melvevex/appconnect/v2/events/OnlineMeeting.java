/*
 * Carries the details of an online meeting as four plain strings. Jackson binds them through the
 * private fields under the snake_case keys shown, with getters and setters left out of detection.
 * A key absent from the JSON leaves its field null, and toString then prints null inside the
 * quotes.
 */
package com.melvevex.appconnect.v2.events;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Class representing an online meeting
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY,
        getterVisibility = JsonAutoDetect.Visibility.NONE,
        setterVisibility = JsonAutoDetect.Visibility.NONE)
public class OnlineMeeting {

    @JsonProperty("instructions")
    private String _instructions;
    @JsonProperty("provider_meeting_id")
    private String _providerMeetingId;
    /**
     * Kept as free text rather than an enum, so any provider name the JSON carries is accepted
     * without a mapping error.
     */
    @JsonProperty("provider_type")
    private String _providerType;
    @JsonProperty("url")
    private String _url;

    public String getInstructions() {
        return _instructions;
    }

    public void setInstructions(String instructions) {
        _instructions = instructions;
    }

    public String getProviderMeetingId() {
        return _providerMeetingId;
    }

    public void setProviderMeetingId(String providerMeetingId) {
        _providerMeetingId = providerMeetingId;
    }

    public String getProviderType() {
        return _providerType;
    }

    public void setProviderType(String providerType) {
        _providerType = providerType;
    }

    public String getUrl() {
        return _url;
    }

    public void setUrl(String url) {
        _url = url;
    }

    /**
     * Quotes each string field and ends with Object's class name and hash from super.toString().
     */
    @Override
    public String toString() {
        return "OnlineMeeting{" +
                "_instructions='" + _instructions + '\'' +
                ", _providerMeetingId='" + _providerMeetingId + '\'' +
                ", _providerType='" + _providerType + '\'' +
                ", _url='" + _url + '\'' +
                "} " + super.toString();
    }
}
