/*
 * Clipboard access through android.content.ClipboardManager, which works with ClipData clips;
 * @TargetApi marks it for Honeycomb and later.
 */
package com.melvevex.util;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
class ClipboardManagerCompatHoneycomb implements ClipboardManagerCompat {
    private final ClipboardManager clipboardManager;

    public ClipboardManagerCompatHoneycomb(Context context) {
        clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    @Override
    public void setText(CharSequence text) {
        // The text replaces the whole primary clip as a single plain-text item; "text/plain" is
        // the clip's label.
        ClipData clipData = ClipData.newPlainText("text/plain", text);
        clipboardManager.setPrimaryClip(clipData);
    }

    @Override
    public CharSequence getText() {
        ClipData clipData = clipboardManager.getPrimaryClip();
        // Null when the clipboard is empty. Only the first item is read, and its getText may
        // itself return null for non-text items.
        if (clipData != null && clipData.getItemCount() > 0) {
            return clipData.getItemAt(0).getText();
        }
        return null;
    }
}
