/*
 * Integer constants 0 to 2 naming the picker's three selection controls.
 */
package com.melvevex.quickview.campaign.pickers;

/**
 * Color picker type enumeration
 */
public final class ColorSelectionControl {
    public static final int FIRST_CONTROL = 0; //0
    public static final int SECOND_CONTROL = 1; //1
    public static final int THIRD_CONTROL = 2; //2
}
