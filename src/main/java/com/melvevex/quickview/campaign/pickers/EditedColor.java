/*
 * Names which element's color is being edited: text, background or button.
 */
package com.melvevex.quickview.campaign.pickers;

public enum EditedColor {
    TEXT,
    BACKGROUND,
    BUTTON,
}
