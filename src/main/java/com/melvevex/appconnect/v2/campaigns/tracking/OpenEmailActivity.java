package com.melvevex.appconnect.v2.campaigns.tracking;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.Date;

/**
 * Email activity representing a open of the email during a campaign. Extends {@link EmailActivity} with information
 * on the specific open, such as the date and time it was opened.
 *
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonTypeInfo(include = JsonTypeInfo.As.PROPERTY, use = JsonTypeInfo.Id.NAME, property = "activity_type")
public class OpenEmailActivity extends EmailActivity {

    /**
     * Date that the campaign was opened by the contact.
     */
    @JsonProperty("open_date")
    private Date _openDate;

    /**
     * Gets the Open Date
     * @return Open Date
     */
    public Date getOpenDate() {
        // Populated from "open_date" by field access. The setter is not used by Jackson because
        // setter visibility is NONE.
        return _openDate;
    }

    /**
     * Sets the Open date
     * @param openDate The open date to set
     */
    public void setOpenDate(final Date openDate) {
        this._openDate = openDate;
    }

    /**
     * To String method
     * @return The OpenEmailActivity in String format
     */
    @Override
    public String toString() {
        // The open date comes first, followed by the base EmailActivity fields from
        // super.toString().
        return "OpenEmailActivity{" +
                "_openDate='" + _openDate + '\'' +
                "} " + super.toString();
    }
}
