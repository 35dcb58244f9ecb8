/*
 * Converts between ARGB ints and #RRGGBB strings.
 */
package com.melvevex.util;

import android.graphics.Color;

/**
 * Class to handle colors.
 */
public final class ColorUtils {

    private ColorUtils() {

    }

    /**
     * Alpha is dropped: 0xFF336699 gives "FF336699", trimmed to "#336699". Strings shorter than
     * six digits, such as "ABC" from 0xABC, become "#000000".
     */
    public static String formatHexColor(int color) {
        String hexColor = Integer.toHexString(color).toUpperCase();
        if (hexColor.length() == 8) {
            hexColor = hexColor.substring(2);
        } else if (hexColor.length() < 6) {
            hexColor = "000000";
        }

        return "#" + hexColor;
    }

    /**
     * Null gives Color.BLACK. A missing # is added, so "336699" and "#336699" parse alike; invalid
     * text makes Color.parseColor throw IllegalArgumentException.
     */
    public static int parseColorString(String colorString) {
        if (colorString == null) {
            return Color.BLACK;
        }
        String string = colorString.startsWith("#") ? colorString : "#" + colorString;
        return Color.parseColor(string);
    }
}
