/*
 * Base of the tracking activities, holding the contact id, e-mail address and campaign id that
 * they share. The subtype list maps six "activity_type" values to subclasses, so each element of
 * an array typed as EmailActivity is read into the subclass its type value names. Writing a
 * subclass puts its registered name back into "activity_type". ClickEmailActivity and
 * OptOutEmailActivity repeat the same @JsonTypeInfo settings and put their own toString output in
 * front of this one.
 */
package com.melvevex.appconnect.v2.campaigns.tracking;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * Base of the tracking activities; "activity_type" names the subclass.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonTypeInfo(include = JsonTypeInfo.As.PROPERTY, use = JsonTypeInfo.Id.NAME, property = "activity_type")
@JsonSubTypes({
        // A new kind of activity needs an entry here, and its name must match the "activity_type"
        // value that the JSON uses.
        @JsonSubTypes.Type(value = BounceEmailActivity.class, name = "EMAIL_BOUNCE"),
        @JsonSubTypes.Type(value = ClickEmailActivity.class, name = "EMAIL_CLICK"),
        @JsonSubTypes.Type(value = ForwardEmailActivity.class, name = "EMAIL_FORWARD"),
        @JsonSubTypes.Type(value = OpenEmailActivity.class, name = "EMAIL_OPEN"),
        @JsonSubTypes.Type(value = SendEmailActivity.class, name = "EMAIL_SEND"),
        @JsonSubTypes.Type(value = OptOutEmailActivity.class, name = "EMAIL_UNSUBSCRIBE")})
public class EmailActivity {

    // Plain strings that stay null when their keys are missing.
    @JsonProperty("contact_id")
    private String _contactId;

    @JsonProperty("email_address")
    private String _emailAddress;

    @JsonProperty("campaign_id")
    private String _campaignId;

    public String getContactId() {
        return _contactId;
    }

    public void setContactId(String contactId) {
        this._contactId = contactId;
    }

    public String getEmailAddress() {
        return _emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this._emailAddress = emailAddress;
    }

    public String getCampaignId() {
        return _campaignId;
    }

    public void setCampaignId(String campaignId) {
        this._campaignId = campaignId;
    }

    @Override
    public String toString() {
        // Subclasses append this output after their own, separated by a space.
        return "EmailActivity{_contactId=" + _contactId +
                ", _emailAddress=" + _emailAddress +
                ", _campaignId=" + _campaignId +
                '}';
    }
}
