/*
 * Holds the current image source code as a mutable int, 0 until first set.
 */
package com.melvevex.quickview.campaign.pickers.camera;

public final class ColorSourceHolder {
    private int sourceType;

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }
}
