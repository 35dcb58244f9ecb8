/*
 * Describes a test send of a campaign as JSON: the recipient addresses under "email_addresses",
 * the format as an EmailFormat value and a message. Unlike Campaign, this class is not
 * Serializable and carries no property filter.
 */
package com.melvevex.appconnect.v2.campaigns;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
public class TestSend {

    /**
     * The setter stores the given array itself, and the getter returns that same array.
     */
    @JsonProperty("email_addresses")
    private String[] _emailAddresses;

    @JsonProperty("format")
    private EmailFormat _format;

    @JsonProperty("message")
    private String _message;

    public String[] getEmailAddresses() {
        return _emailAddresses;
    }

    public void setEmailAddresses(String[] emailAddresses) {
        this._emailAddresses = emailAddresses;
    }

    public EmailFormat getFormat() {
        return _format;
    }

    public void setFormat(EmailFormat format) {
        this._format = format;
    }

    public String getMessage() {
        return _message;
    }

    public void setMessage(String message) {
        this._message = message;
    }

    @Override
    public String toString() {
        // Arrays.toString lists each address; a null array prints as "null".
        return "TestSend{_emailAddresses=" + java.util.Arrays.toString(_emailAddresses) +
                ", _format=" + _format +
                ", _message=" + _message +
                '}';
    }
}
