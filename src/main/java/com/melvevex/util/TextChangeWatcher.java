package com.melvevex.util;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * A TextWatcher for callers that only need to know that the text changed.
 */
public abstract class TextChangeWatcher implements TextWatcher {

    /**
     * Called once per change, after the text has changed.
     */
    public abstract void onTextChanged();

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The other two callbacks do nothing; only this one reports the change.
        onTextChanged();
    }
}
