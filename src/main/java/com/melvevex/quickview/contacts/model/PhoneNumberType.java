/*
 * Four phone number kinds whose display labels come from a string-array resource indexed by
 * ordinal, so the constant order must match the resource order.
 */
package com.melvevex.quickview.contacts.model;

import android.content.Context;

import com.melvevex.quickview.R;

public enum PhoneNumberType {

    HOME,

    CELL,

    WORK,

    FAX;

    public String getDisplayName(Context context) {
        String[] values = context.getResources().getStringArray(R.array.phone_number_types);

        // Falls back to the first label when the array is short; with a three-entry array, FAX
        // gets the HOME label.
        if (ordinal() >= values.length) {
            return values[0];
        }
        return values[ordinal()];
    }
}
