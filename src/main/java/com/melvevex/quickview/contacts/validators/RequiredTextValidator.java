/*
 * Fails when the field's trimmed text is blank. It then sets an error from the getErrorResId hook
 * and moves focus to the field.
 */
package com.melvevex.quickview.contacts.validators;

import android.widget.EditText;

import com.melvevex.quickview.R;

import org.apache.commons.lang.StringUtils;

public class RequiredTextValidator extends BaseTextValidator{

    public RequiredTextValidator(EditText editText) {
        super(editText);
    }

    @Override
    public boolean validate() {
        boolean validationSuccess = true;
        String textValue = editText.getText().toString().trim();
        // Input of only spaces, such as "   ", trims to empty and fails.
        if(StringUtils.isBlank(textValue)){
            editText.setError(editText.getContext().getText(getErrorResId()));
            editText.requestFocus();
            validationSuccess = false;
        }
        return validationSuccess;
    }

    /**
     * The default hook gives the blank-field message; EmailTextValidator overrides it.
     */
    protected int getErrorResId() {
        return R.string.blank_field;
    }
}
