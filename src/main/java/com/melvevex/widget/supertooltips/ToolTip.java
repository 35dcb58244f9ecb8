package com.melvevex.widget.supertooltips;

/**
 * What a tooltip shows: its text, background colour and whether it casts a shadow.
 */
public class ToolTip {

    /**
     * Each value stays 0 or false until set; a colour of 0 is fully transparent.
     */
    private int textResId;
    private int color;
    private boolean shadow;

    /**
     * Each setter returns this, so calls can be chained.
     */
    public ToolTip withText(int resId) {
        textResId = resId;
        return this;
    }

    public ToolTip withColor(int color) {
        this.color = color;
        return this;
    }

    public ToolTip withShadow(boolean shadow) {
        this.shadow = shadow;
        return this;
    }

    public int getTextResId() {
        return textResId;
    }

    public int getColor() {
        return color;
    }

    public boolean hasShadow() {
        return shadow;
    }
}
