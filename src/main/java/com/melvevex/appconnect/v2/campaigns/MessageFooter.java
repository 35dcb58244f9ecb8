/*
 * Holds a campaign's footer options, read from and written to the "message_footer" object of
 * Campaign: the forward-to-friend flag and the text of the forward link.
 */
package com.melvevex.appconnect.v2.campaigns;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
public class MessageFooter implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * A primitive boolean, so a footer without this key deserializes as false.
     */
    @JsonProperty("forward_to_friend")
    private boolean _forwardToFriend;

    @JsonProperty("forward_link_text")
    private String _forwardLinkText;

    public boolean isForwardToFriend() {
        return _forwardToFriend;
    }

    public void setForwardToFriend(boolean forwardToFriend) {
        this._forwardToFriend = forwardToFriend;
    }

    /**
     * Stays null when "forward_link_text" is absent, even while the flag is true.
     */
    public String getForwardLinkText() {
        return _forwardLinkText;
    }

    public void setForwardLinkText(String forwardLinkText) {
        this._forwardLinkText = forwardLinkText;
    }

    @Override
    public String toString() {
        return "MessageFooter{_forwardToFriend=" + _forwardToFriend +
                ", _forwardLinkText=" + _forwardLinkText +
                '}';
    }
}
