package com.melvevex.quickview.campaign.pickers;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the colours found in the document, in the order they were added.
 */
public final class DocumentColorsResponseEvent {
    private List<Integer> colors;

    /**
     * The list is kept as given, not copied; a null list makes addColor throw.
     */
    public DocumentColorsResponseEvent(List<Integer> colors) {
        this.colors = colors;
    }

    public DocumentColorsResponseEvent() {
        this.colors = new ArrayList<Integer>(10);
    }

    public void addColor(int color) {
        colors.add(color);
    }

    public List<Integer> getColors() {
        return this.colors;
    }

    /**
     * A null list counts as zero colours.
     */
    public int getColorCount() {
        return this.colors == null ? 0 : this.colors.size();
    }

    /**
     * Methods that access colors by index
     * returns -1 if there's no color at given index, otherwise returns the color
     */
    public int getColor(int index) {
        if (colors != null && index >= 0 && index < colors.size()) {
            return colors.get(index);
        }

        return -1;
    }
}
