package com.melvevex.appconnect.v2.campaigns.tracking;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.Date;

/**
 * Email activity representing a bounced email during a campaign. Extends {@link EmailActivity} with information on the
 * specific bounce, such as the reason and date.
 *
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonTypeInfo(include = JsonTypeInfo.As.PROPERTY, use = JsonTypeInfo.Id.NAME, property = "activity_type")
public class BounceEmailActivity extends EmailActivity {

    /**
     * Enum to tell why the email bounced
     */
    @JsonProperty("bounce_code")
    private BounceCode _bounceCode;

    /**
     * Date that the email bounced
     */
    @JsonProperty("bounce_date")
    private Date _bounceDate;

    /**
     * Description about the Bounce
     */
    @JsonProperty("bounce_description")
    private String _bounceDescription;

    /**
     * Message about the bounce
     */
    @JsonProperty("bounce_message")
    private String _bounceMessage;

    /**
     * Gets the bounce code from this email activity
     * @return The bounce code from this email activity
     */
    public BounceCode getBounceCode() {
        // Jackson maps "bounce_code" onto the BounceCode constant with the same name, for example
        // "B" maps to B. A code outside the enum fails to deserialize unless the mapper is set to
        // tolerate unknown enum values.
        return _bounceCode;
    }

    /**
     * Sets the bounce code for this Email activity.
     * @param bounceCode {@link BounceCode}
     */
    public void setBounceCode(final BounceCode bounceCode) {
        this._bounceCode = bounceCode;
    }

    /**
     * Gets the bounce date from this email activity
     * @return The bounce date from this email activity
     */
    public Date getBounceDate() {
        // Null when the response has no "bounce_date". Jackson sets the field directly rather than
        // through this setter.
        return _bounceDate;
    }

    /**
     * Sets the bounce date
     * @param bounceDate The bounce date to set.
     */
    public void setBounceDate(final Date bounceDate) {
        this._bounceDate = bounceDate;
    }

    /**
     * Gets the bounce description from this email activity
     * @return THe bounce desc. from this email activity
     */
    public String getBounceDescription() {
        // Description and message are separate JSON fields, "bounce_description" and
        // "bounce_message", and either can be null on its own.
        return _bounceDescription;
    }

    /**
     * Sets the bounce description
     * @param bounceDescription The bounce description to set.
     */
    public void setBounceDescription(final String bounceDescription) {
        this._bounceDescription = bounceDescription;
    }

    /**
     * Gets the bounce message from this email activity.
     * @return  The bounce message from this email activity
     */
    public String getBounceMessage() {
        return _bounceMessage;
    }

    /**
     * Sets the bounce message.
     * @param bounceMessage The message to set.
     */
    public void setBounceMessage(final String bounceMessage) {
        this._bounceMessage = bounceMessage;
    }

    /**
     * Prints the bounce fields first and then the EmailActivity part, so the subclass fields
     * appear before the inherited ones.
     */
    @Override
    public String toString() {
        return "BounceEmailActivity{" +
                "_bounceCode=" + _bounceCode +
                ", _bounceDate='" + _bounceDate + '\'' +
                ", _bounceDescription='" + _bounceDescription + '\'' +
                ", _bounceMessage='" + _bounceMessage + '\'' +
                "} " + super.toString();
    }
}
