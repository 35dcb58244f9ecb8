package com.melvevex.quickview.campaign.view;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Text change listener that watches for valid hex codes and then converts
 * it to an integer color.
 */
public final class HexTextWatcher implements TextWatcher {

    private final EditText editText;
    private final HexToIntColorListener listener;

    private String lastText = null;

    public HexTextWatcher(EditText editText, HexToIntColorListener l) {
        this.editText = editText;
        this.listener = l;
    }

    @Override
    public void beforeTextChanged(CharSequence c, int i, int i2, int i3) {
    }

    @Override
    public void onTextChanged(CharSequence c, int i, int i2, int i3) {
    }

    /**
     * Parses the String value entered and then lets the caller know if we detect a color string.
     *
     * @param editable The editable text.
     */
    @Override
    public void afterTextChanged(Editable editable) {
        synchronized (this) {
            // Skips the echo caused by our own setText below, which would otherwise re-enter this
            // watcher without end; an empty field before any input is also left alone.
            if ((this.lastText == null && editable.length() == 0) || editable.toString().equals(this.lastText)) {
                return;
            }
            // Strips every '#' the user typed and puts exactly one in front, so "##ff" becomes
            // "#ff".
            this.lastText = "#" + editable.toString().replaceAll("#", "");
            editText.setText(lastText);
            // Keeps the cursor at the end after the text is replaced.
            editText.setSelection(lastText != null ? lastText.length() : 0);

            // Pad short input with zeros up to a full "#RRGGBB" value.
            int padSpaces = 7 - lastText.length();
            String hex = lastText;
            for (int i = 0; i < padSpaces; i++) {
                hex += "0";
            }
            // Text that is no colour, such as non-hex letters or too many digits, is refused: the
            // listener hears nothing and the last colour stays.
            int color;
            try {
                color = Color.parseColor(hex);
            } catch (IllegalArgumentException notAColor) {
                return;
            }
            listener.onColorChanged(color, hex);
        }
    }

    /**
     * Callback for letting the view know a new color has been set.
     */
    public static interface HexToIntColorListener {
        /**
         * Calls back with a newly set color.
         *
         * @param color    Newly calculated color.
         * @param hexValue The text value of the hex color used for the new color.
         */
        void onColorChanged(int color, String hexValue);
    }
}
