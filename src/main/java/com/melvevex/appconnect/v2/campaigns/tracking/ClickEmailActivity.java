/*
 * Represents one click on a link in a campaign e-mail. The contact, address and campaign values
 * come from EmailActivity, and this subclass adds the link id, the link URL and the click time.
 * Jackson picks this class when "activity_type" is "EMAIL_CLICK", the name registered on
 * EmailActivity.
 */
package com.melvevex.appconnect.v2.campaigns.tracking;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import java.util.Date;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonTypeInfo(include = JsonTypeInfo.As.PROPERTY, use = JsonTypeInfo.Id.NAME, property = "activity_type")
public class ClickEmailActivity extends EmailActivity {

    /**
     * A string here, unlike the long link id in ClickThroughDetail.
     */
    @JsonProperty("link_id")
    private String _linkId;

    @JsonProperty("link_url")
    private String _linkUrl;

    @JsonProperty("click_date")
    private Date _clickDate;

    public String getLinkId() {
        return _linkId;
    }

    public void setLinkId(String linkId) {
        this._linkId = linkId;
    }

    public String getLinkUrl() {
        return _linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this._linkUrl = linkUrl;
    }

    public Date getClickDate() {
        return _clickDate;
    }

    public void setClickDate(Date clickDate) {
        this._clickDate = clickDate;
    }

    @Override
    public String toString() {
        // Appends the base class output after a space, giving ClickEmailActivity{...}
        // EmailActivity{...}.
        return "ClickEmailActivity{_linkId=" + _linkId +
                ", _linkUrl=" + _linkUrl +
                ", _clickDate=" + _clickDate +
                '}' + " " + super.toString();
    }
}
