/*
 * Clipboard access through the older android.text.ClipboardManager, which stores and returns plain
 * text directly.
 */
package com.melvevex.util;

import android.content.Context;
import android.text.ClipboardManager;

class ClipboardManagerCompatGingerbread implements ClipboardManagerCompat {
    private final ClipboardManager clipboardManager;

    ClipboardManagerCompatGingerbread(Context context) {
        // The system service is fetched once and kept for the object's lifetime.
        clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    @Override
    public void setText(CharSequence text) {
        clipboardManager.setText(text);
    }

    @Override
    public CharSequence getText() {
        return clipboardManager.getText();
    }
}
