/*
 * Plain-text clipboard access, independent of which Android clipboard API backs it.
 */
package com.melvevex.util;

interface ClipboardManagerCompat {
    void setText(CharSequence text);
    CharSequence getText();
}
