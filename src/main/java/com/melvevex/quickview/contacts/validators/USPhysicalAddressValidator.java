/*
 * Adds US postal code checks on top of the base address checks, and runs them only when the base
 * checks pass. An empty code is skipped here. The pattern error is set after the too-long error,
 * so it replaces that message on the view.
 */
package com.melvevex.quickview.contacts.validators;

import android.text.TextUtils;

import com.melvevex.quickview.R;
import com.melvevex.quickview.data.AddressData;
import com.melvevex.view.address.PhysicalAddressEditView;

import java.util.regex.Pattern;

public class USPhysicalAddressValidator extends BasePhysicalAddressValidator {

    /**
     * Five digits with an optional hyphen and four more digits: "12345" and "12345-6789" pass,
     * while "123456789" without the hyphen fails.
     */
    private static final Pattern POSTAL_CODE_PATTERN = Pattern.compile("^\\d{5}(-\\d{4})?$");

    public USPhysicalAddressValidator(PhysicalAddressEditView view, boolean required) {
        super(view, required);
    }

    @Override
    public boolean validate() {
        boolean validationPassed = super.validate();
        if (validationPassed) {
            AddressData addressData = addressView.getAddressData();
            String postalCode = addressData.getPostalCode();
            // A matching code is at most ten characters, so any code caught here also fails the
            // pattern check below, and that check's message replaces this one.
            if (!TextUtils.isEmpty(postalCode) && postalCode.length() > 10) {
                addressView.setPostalCodeError(addressView.getContext().getString(R.string.error_zip_too_long));
                validationPassed = false;
            }
            if (!TextUtils.isEmpty(postalCode) && !POSTAL_CODE_PATTERN.matcher(postalCode).matches()) {
                addressView.setPostalCodeError(addressView.getContext().getString(R.string.error_zip_us_pattern));
                validationPassed = false;
            }
        }
        return validationPassed;
    }
}
