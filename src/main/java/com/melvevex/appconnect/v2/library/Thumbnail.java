/*
 * Holds one thumbnail's URL and pixel size, which Jackson parses from the url, height and width
 * keys directly into the private fields.
 */
package com.melvevex.appconnect.v2.library;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
public class Thumbnail {

    @JsonProperty("url")
    private String _url;

    /**
     * Height and width are ints, left at 0 when the JSON omits them, so a 0 means the size was not
     * given.
     */
    @JsonProperty("height")
    private int _height;

    @JsonProperty("width")
    private int _width;

    public String getUrl() {
        return _url;
    }

    public void setUrl(String url) {
        this._url = url;
    }

    public int getHeight() {
        return _height;
    }

    public void setHeight(int height) {
        this._height = height;
    }

    public int getWidth() {
        return _width;
    }

    public void setWidth(int width) {
        this._width = width;
    }

    @Override
    public String toString() {
        return "Thumbnail{_url=" + _url +
                ", _height=" + _height +
                ", _width=" + _width +
                '}';
    }
}
