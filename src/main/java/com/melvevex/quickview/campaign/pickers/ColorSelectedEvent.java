package com.melvevex.quickview.campaign.pickers;

/**
 * A colour picked in the colour picker. The type is a set of flags: 1 closes the picker, 2 keeps
 * the colour (so 3 saves and closes); a plain change while picking has neither.
 */
public class ColorSelectedEvent {

    private static final int DISMISS = 1;
    private static final int SAVE = 2;

    private final int type;
    private final int color;
    private final String hexColor;

    public ColorSelectedEvent(int color, String hexColor) {
        // Type 0 has neither flag: a plain change while picking that neither saves nor closes.
        this(0, color, hexColor);
    }

    public ColorSelectedEvent(int type, int color, String hexColor) {
        this.type = type;
        this.color = color;
        this.hexColor = hexColor;
    }

    public int getColor() {
        return color;
    }

    public String getHexColor() {
        return hexColor;
    }

    public boolean isSave() {
        // These are bit tests, so type 3 reports both save and dismiss.
        return (type & SAVE) != 0;
    }

    public boolean isDismiss() {
        return (type & DISMISS) != 0;
    }
}
