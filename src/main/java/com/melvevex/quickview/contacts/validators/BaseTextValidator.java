/*
 * Abstract base that holds the EditText which concrete text validators read and mark with errors.
 */
package com.melvevex.quickview.contacts.validators;

import android.widget.EditText;

public abstract class BaseTextValidator implements Validator {

    public EditText editText;

    public BaseTextValidator(EditText editText) {
        this.editText = editText;
    }
}
