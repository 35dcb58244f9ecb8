/*
 * Immutable, serializable pair of message text and style, so it can be stored in a Bundle as a
 * fragment argument.
 */
package com.melvevex.quickview.dashboard;

import java.io.Serializable;

public class ToastMessage implements Serializable {
    private final String message;
    private final ToastStyle style;

    public ToastMessage(String message, ToastStyle style) {
        this.message = message;
        this.style = style;
    }

    public String getMessage() {
        return this.message;
    }

    public ToastStyle getStyle() {
        return this.style;
    }
}
