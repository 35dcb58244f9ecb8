package com.melvevex.quickview.contacts;

import com.melvevex.quickview.contacts.model.PhoneNumberType;

/**
 * Told when a phone number row's number or type changes.
 */
public interface PhoneNumberChangeListener {
    /**
     * The value is the trimmed number, or "" when blank.
     */
    void onPhoneNumberChanged(String value);

    /**
     * This is called only when the type differs from the last one.
     */
    void onPhoneNumberTypeChanged(PhoneNumberType type);
}
