package com.melvevex.appconnect.v2.campaigns.tracking;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.Date;

/**
 * Email activity representing a forward of the email during a campaign. Extends {@link EmailActivity} with information
 * on the specific Forward, such as the date and time it was forwarded.
 *
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonTypeInfo(include = JsonTypeInfo.As.PROPERTY, use = JsonTypeInfo.Id.NAME, property = "activity_type")
public class ForwardEmailActivity extends EmailActivity {


    /**
     * Date that contact forwarded the campaign.
     */
    @JsonProperty("forward_date")
    private Date _forwardDate;

    /**
     * Gets the forward date
     *
     * @return The forward date to get
     */
    public Date getForwardDate() {
        // Populated from "forward_date". The "activity_type" property carries the subtype name
        // during polymorphic deserialization through EmailActivity.
        return _forwardDate;
    }

    /**
     * Sets the forward date
     * @param forwardDate The forward date to set.
     */
    public void setForwardDate(final Date forwardDate) {
        this._forwardDate = forwardDate;
    }

    /**
     * To String method
     * @return The object in String format
     */
    @Override
    public String toString() {
        // Wraps the date in quotes and then appends the EmailActivity output, so the inherited
        // fields follow the forward date.
        return "ForwardEmailActivity{" +
                "_forwardDate='" + _forwardDate + '\'' +
                "} " + super.toString();
    }
}
