/*
 * Turns text with a "[[...]]" marker into a span that runs a callback when tapped. Only the first
 * complete pair is used, and text without one is returned unchanged.
 */
package com.melvevex.quickview.util;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * Text with a tappable part: the part between "[[" and "]]" is coloured and calls back when tapped;
 * the markers themselves are removed. The caller sets a LinkMovementMethod on the TextView.
 */
public final class TextViewUtils {

    private static final String START = "[[";
    private static final String END = "]]";

    public interface Clickable {
        void onClick();
    }

    private TextViewUtils() {
    }

    public static CharSequence createClickableText(String text, final int color, final Clickable clickable) {
        int start = text.indexOf(START);
        // The end marker is searched for only after the start marker, so a "]]" earlier in the
        // text is ignored.
        int end = start < 0 ? -1 : text.indexOf(END, start + START.length());
        if (start < 0 || end < 0) {
            return text;
        }
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(text, 0, start);
        int spanStart = builder.length();
        builder.append(text, start + START.length(), end);
        int spanEnd = builder.length();
        // For "Read [[terms]] now" the builder holds "Read terms now", and the span covers 5 to
        // 10, the word "terms".
        builder.append(text, end + END.length(), text.length());
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                clickable.onClick();
            }

            @Override
            public void updateDrawState(TextPaint paint) {
                paint.setColor(color);
                paint.setUnderlineText(false);
            }
        }, spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }
}
