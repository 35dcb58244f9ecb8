/*
 * The three styles a ToastMessage can carry: warning, error or confirmation.
 */
package com.melvevex.quickview.dashboard;

public enum ToastStyle {
    Warning,
    Error,
    Confirm
}
