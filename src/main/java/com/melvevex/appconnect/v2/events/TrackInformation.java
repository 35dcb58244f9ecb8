/*
 * Holds the registration settings for an event track: how guests are labelled and capped, which
 * information sections are shown, and four on/off flags. Jackson binds only the private fields
 * under the snake_case keys shown, because getter and setter detection is turned off. Primitive
 * fields fall back to 0 or false when a key is missing, so an absent flag reads as off.
 */
package com.melvevex.appconnect.v2.events;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Arrays;

/**
 * Class representing information about a track
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY,
        getterVisibility = JsonAutoDetect.Visibility.NONE,
        setterVisibility = JsonAutoDetect.Visibility.NONE)
public class TrackInformation {

    @JsonProperty("guest_display_label")
    private String _guestDisplayLabel;
    /**
     * Left at 0 when the key is absent; this class does not check it against any registrant's
     * guest count.
     */
    @JsonProperty("guest_limit")
    private int _guest_limit;
    /**
     * Kept as the raw array Jackson builds; the getter and setter pass the same array object in
     * and out, so a caller's change to it alters this object.
     */
    @JsonProperty("information_sections")
    private String[] _informationSections;
    @JsonProperty("is_guest_anonymous_enabled")
    private boolean _isGuestAnonymousEnabled;
    @JsonProperty("is_guest_name_required")
    private boolean _isGuestNameRequired;
    @JsonProperty("is_registration_closed_manually")
    private boolean _isRegistrationClosedManually;
    @JsonProperty("is_ticketing_link_displayed")
    private boolean _isTicketingLinkDisplayed;

    public String getGuestDisplayLabel() {
        return _guestDisplayLabel;
    }

    public void setGuestDisplayLabel(String guestDisplayLabel) {
        _guestDisplayLabel = guestDisplayLabel;
    }

    public int getGuestLimit() {
        return _guest_limit;
    }

    public void setGuestLimit(int guestLimit) {
        _guest_limit = guestLimit;
    }

    public String[] getInformationSections() {
        return _informationSections;
    }

    public void setInformationSections(String[] informationSections) {
        _informationSections = informationSections;
    }

    /**
     * The setters for the boolean flags drop the "is" prefix, but only the field names and
     * annotations matter to Jackson.
     */
    public boolean isGuestAnonymousEnabled() {
        return _isGuestAnonymousEnabled;
    }

    public void setGuestAnonymousEnabled(boolean guestAnonymousEnabled) {
        _isGuestAnonymousEnabled = guestAnonymousEnabled;
    }

    public boolean isGuestNameRequired() {
        return _isGuestNameRequired;
    }

    public void setGuestNameRequired(boolean guestNameRequired) {
        _isGuestNameRequired = guestNameRequired;
    }

    public boolean isRegistrationClosedManually() {
        return _isRegistrationClosedManually;
    }

    public void setRegistrationClosedManually(boolean registrationClosedManually) {
        _isRegistrationClosedManually = registrationClosedManually;
    }

    public boolean isTicketingLinkDisplayed() {
        return _isTicketingLinkDisplayed;
    }

    public void setTicketingLinkDisplayed(boolean ticketingLinkDisplayed) {
        _isTicketingLinkDisplayed = ticketingLinkDisplayed;
    }

    @Override
    public String toString() {
        // Uses Arrays.toString so the section names print one by one, or null when the array is
        // unset.
        return "TrackInformation{" +
                "_guestDisplayLabel='" + _guestDisplayLabel + '\'' +
                ", _guest_limit=" + _guest_limit +
                ", _informationSections=" + Arrays.toString(_informationSections) +
                ", _isGuestAnonymousEnabled=" + _isGuestAnonymousEnabled +
                ", _isGuestNameRequired=" + _isGuestNameRequired +
                ", _isRegistrationClosedManually=" + _isRegistrationClosedManually +
                ", _isTicketingLinkDisplayed=" + _isTicketingLinkDisplayed +
                "} " + super.toString();
    }
}
