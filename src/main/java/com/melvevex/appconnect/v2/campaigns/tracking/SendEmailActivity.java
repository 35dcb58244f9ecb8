package com.melvevex.appconnect.v2.campaigns.tracking;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.Date;

/**
 * Email activity representing a sent email during a campaign. Extends {@link EmailActivity} with information on the
 * specific send, such as when it was sent to the specific contact.
 *
 */
@JsonTypeInfo(include = JsonTypeInfo.As.PROPERTY, use = JsonTypeInfo.Id.NAME, property = "activity_type")
public class SendEmailActivity extends EmailActivity {

    /**
     * Date that the campaign was sent to the contact.
     */
    @JsonProperty("send_date")
    private Date _sendDate;

    /**
     * Gets the send date
     * @return Send Date to get
     */
    public Date getSendDate() {
        // Filled from "send_date". This class has no JsonAutoDetect of its own, so Jackson uses
        // its default visibility rules here.
        return _sendDate;
    }

    /**
     * Sets the send date to the argument.
     * @param sendDate Date.
     */
    public void setSendDate(final Date sendDate) {
        this._sendDate = sendDate;
    }

    /**
     * To String method
     * @return The object in String format
     */
    @Override
    public String toString() {
        // Prints the send date and then the inherited EmailActivity fields.
        return "SendEmailActivity{" +
                "_sendDate='" + _sendDate + '\'' +
                "} " + super.toString();
    }
}
