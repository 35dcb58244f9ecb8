/*
 * Holds a rendered campaign preview as two strings read from JSON: the HTML under "preview_html"
 * and the plain text under "preview_text", both bound directly to the private fields. Either stays
 * null when its key is missing.
 */
package com.melvevex.appconnect.v2.campaigns;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
public class CampaignPreview implements Serializable {

    /**
     * Java serialization checks this value on read and rejects a stream written with a different
     * one.
     */
    private static final long serialVersionUID = 1L;

    @JsonProperty("preview_html")
    private String _previewHtml;

    @JsonProperty("preview_text")
    private String _previewText;

    public String getPreviewHtml() {
        return _previewHtml;
    }

    public void setPreviewHtml(String previewHtml) {
        this._previewHtml = previewHtml;
    }

    public String getPreviewText() {
        return _previewText;
    }

    public void setPreviewText(String previewText) {
        this._previewText = previewText;
    }

    @Override
    public String toString() {
        return "CampaignPreview{_previewHtml=" + _previewHtml +
                ", _previewText=" + _previewText +
                '}';
    }
}
