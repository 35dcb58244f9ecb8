/*
 * Represents one unsubscribe from a campaign's e-mails; Jackson picks this class when
 * "activity_type" is "EMAIL_UNSUBSCRIBE". It adds the unsubscribe time and reason to the values
 * inherited from EmailActivity.
 */
package com.melvevex.appconnect.v2.campaigns.tracking;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import java.util.Date;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonTypeInfo(include = JsonTypeInfo.As.PROPERTY, use = JsonTypeInfo.Id.NAME, property = "activity_type")
public class OptOutEmailActivity extends EmailActivity {

    /**
     * The Java name says opt-out while the JSON key says unsubscribe; only the key matters to
     * Jackson.
     */
    @JsonProperty("unsubscribe_date")
    private Date _optOutDate;

    @JsonProperty("unsubscribe_reason")
    private String _optOutReason;

    public Date getOptOutDate() {
        return _optOutDate;
    }

    public void setOptOutDate(Date optOutDate) {
        this._optOutDate = optOutDate;
    }

    public String getOptOutReason() {
        return _optOutReason;
    }

    public void setOptOutReason(String optOutReason) {
        this._optOutReason = optOutReason;
    }

    @Override
    public String toString() {
        // Prints its own fields, then a space, then the output of EmailActivity.
        return "OptOutEmailActivity{_optOutDate=" + _optOutDate +
                ", _optOutReason=" + _optOutReason +
                '}' + " " + super.toString();
    }
}
