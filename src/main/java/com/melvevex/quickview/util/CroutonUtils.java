package com.melvevex.quickview.util;

import android.app.Activity;
import android.text.TextUtils;

import com.melvevex.appconnect.Result;
import com.melvevex.appconnect.v2.common.ApiError;
import com.melvevex.quickview.CroutonStyle;

import de.keyboardsurfer.android.widget.crouton.Crouton;

/**
 * Croutons for failed service calls.
 */
public final class CroutonUtils {

    private CroutonUtils() {
    }

    /**
     * Shows the service's own error message when the result carries one, else the default text,
     * as an alert in the given container.
     */
    public static void showResultError(Activity activity, Result<?> result, int defaultMessageResId, int viewGroupResId) {
        // Only the first error's message is shown. A null result, no errors or an empty message
        // fall back to the default text.
        ApiError[] errors = result == null ? null : result.getResponseErrors();
        String message = errors != null && errors.length > 0 ? errors[0].getErrorMessage() : null;
        if (TextUtils.isEmpty(message)) {
            Crouton.showText(activity, defaultMessageResId, CroutonStyle.alertStyle, viewGroupResId);
        } else {
            Crouton.showText(activity, message, CroutonStyle.alertStyle, viewGroupResId);
        }
    }
}
