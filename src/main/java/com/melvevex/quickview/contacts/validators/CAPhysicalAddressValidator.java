/*
 * Adds Canadian postal code checks on top of the base address checks, and runs them only when the
 * base checks pass. An empty code is skipped here. A code over ten characters gets the too-long
 * error. Then any code not matching the pattern gets the pattern error, which replaces the earlier
 * message on the view.
 */
package com.melvevex.quickview.contacts.validators;

import android.text.TextUtils;

import com.melvevex.quickview.R;
import com.melvevex.quickview.data.AddressData;
import com.melvevex.view.address.PhysicalAddressEditView;

import java.util.regex.Pattern;

public class CAPhysicalAddressValidator extends BasePhysicalAddressValidator {

    /**
     * The pattern is letter, digit, letter, an optional single space, then digit, letter, digit,
     * all upper case. "K1A 0B1" and "K1A0B1" match, but "k1a 0b1" fails.
     */
    private static final Pattern POSTAL_CODE_PATTERN = Pattern.compile("^[ABCEGHJKLMNPRSTVXY]\\d[ABCEGHJKLMNPRSTVWXYZ]( )?\\d[ABCEGHJKLMNPRSTVWXYZ]\\d$");

    public CAPhysicalAddressValidator(PhysicalAddressEditView view, boolean required) {
        super(view, required);
    }

    @Override
    public boolean validate() {
        boolean validationPassed = super.validate();
        if(validationPassed){
            AddressData addressData = addressView.getAddressData();
            String postalCode = addressData.getPostalCode();
            // A pattern match is at most seven characters, so any code caught here also fails the
            // next check, and that check's message is the one left showing.
            if(!TextUtils.isEmpty(postalCode) && postalCode.length() > 10){
                addressView.setPostalCodeError(addressView.getContext().getString(R.string.error_zip_too_long));
                validationPassed = false;
            }
            if(!TextUtils.isEmpty(postalCode) && !POSTAL_CODE_PATTERN.matcher(postalCode).matches()){
                addressView.setPostalCodeError(addressView.getContext().getString(R.string.error_zip_canada_pattern));
                validationPassed = false;
            }
        }
        return validationPassed;
    }
}
