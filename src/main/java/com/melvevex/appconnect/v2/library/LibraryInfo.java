/*
 * Holds a library summary that Jackson parses from the image_count and usage_summary keys directly
 * into the private fields.
 */
package com.melvevex.appconnect.v2.library;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
public class LibraryInfo {

    @JsonProperty("image_count")
    private int _imageCount;

    /**
     * Stored as a long rather than an int, so values above 2,147,483,647 still fit; a missing key
     * leaves it at 0, and a missing image_count likewise leaves 0.
     */
    @JsonProperty("usage_summary")
    private long _usageSummary;

    public int getImageCount() {
        return _imageCount;
    }

    public void setImageCount(int imageCount) {
        this._imageCount = imageCount;
    }

    public long getUsageSummary() {
        return _usageSummary;
    }

    public void setUsageSummary(long usageSummary) {
        this._usageSummary = usageSummary;
    }

    @Override
    public String toString() {
        return "LibraryInfo{_imageCount=" + _imageCount +
                ", _usageSummary=" + _usageSummary +
                '}';
    }
}
