/*
 * Records the clicks on one link of a campaign, as read from the array that Campaign holds under
 * "click_through_details": a click count, the link id and the link's URL.
 */
package com.melvevex.appconnect.v2.campaigns;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
public class ClickThroughDetail implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The count and link id are primitives, so an absent key reads as 0.
     */
    @JsonProperty("click_count")
    private int _clickCount;

    /**
     * A long here, while ClickEmailActivity holds its link id as a string, so matching the two
     * needs a conversion.
     */
    @JsonProperty("link_id")
    private long _linkId;

    @JsonProperty("url")
    private String _url;

    public int getClickCount() {
        return _clickCount;
    }

    public void setClickCount(int clickCount) {
        this._clickCount = clickCount;
    }

    public long getLinkId() {
        return _linkId;
    }

    public void setLinkId(long linkId) {
        this._linkId = linkId;
    }

    public String getUrl() {
        return _url;
    }

    public void setUrl(String url) {
        this._url = url;
    }

    @Override
    public String toString() {
        return "ClickThroughDetail{_clickCount=" + _clickCount +
                ", _linkId=" + _linkId +
                ", _url=" + _url +
                '}';
    }
}
