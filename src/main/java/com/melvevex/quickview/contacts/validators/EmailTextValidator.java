/*
 * Checks through the parent class that the field is not blank, then checks that its trimmed text
 * matches the platform email address pattern. A format failure sets the format error and requests
 * focus. Both error hooks point to the same string resource.
 */
package com.melvevex.quickview.contacts.validators;

import android.util.Patterns;
import android.widget.EditText;

import com.melvevex.quickview.R;

public class EmailTextValidator extends RequiredTextValidator {

    public EmailTextValidator(EditText editText) {
        super(editText);
    }

    @Override
    public boolean validate() {
        boolean validationSuccess = false;
        // If the parent check fails, its blank-field error stays on the field and the format check
        // is skipped.
        if (super.validate()) {
            // Trims first, so surrounding spaces do not make a valid address fail the pattern.
            String email = editText.getText().toString().trim();

            if (Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                validationSuccess = true;
            } else {
                editText.setError(editText.getContext().getText(getInvalidFormatResId()));
                editText.requestFocus();
            }
        }
        return validationSuccess;
    }

    @Override
    protected int getErrorResId() {
        return R.string.invalid_email_field;
    }

    /**
     * Subclasses can override this independently of getErrorResId to show different messages for
     * blank input and badly formed input.
     */
    protected int getInvalidFormatResId() {
        return R.string.invalid_email_field;
    }
}
