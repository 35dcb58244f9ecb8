/*
 * Checks an EditText's trimmed text; on failure the method sets an error message from string
 * resources on the field, moves focus to it and returns false, and on success returns true and
 * leaves the field untouched.
 */
package com.melvevex.quickview.campaign.view;

import android.widget.EditText;

import com.melvevex.quickview.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

public final class EditTextValidator {

    public static boolean validateNotBlank(EditText target) {
        boolean valid = true;
        if (StringUtils.isBlank(target.getText().toString().trim())) {
            target.setError(target.getContext().getText(R.string.blank_field));
            target.requestFocus();
            valid = false;
        }
        return valid;
    }

    public static boolean validateUrl(EditText target) {
        boolean valid = true;
        String url = target.getText().toString().trim();
        Pattern pattern = Pattern.compile("(.*)[a-zA-Z0-9][.][a-zA-Z0-9](.*)");
        Matcher m = pattern.matcher(url);
        if (!m.matches()) {
            target.setError(target.getContext().getText(R.string.invalid_url_field));
            target.requestFocus();
            valid = false;
        }
        return valid;
    }
}
