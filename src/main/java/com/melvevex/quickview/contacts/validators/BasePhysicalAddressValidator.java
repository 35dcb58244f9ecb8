/*
 * Checks a required physical address for a non-empty first line, city and postal code, and marks
 * each missing field on the edit view with an error message. All three checks run instead of
 * stopping at the first failure, so every blank field is flagged at once. When the address is not
 * required, or the view returns no address data, the address passes without any checks. The
 * country subclasses call this first and add their postal code rules only when it passes.
 */
package com.melvevex.quickview.contacts.validators;

import android.text.TextUtils;

import com.melvevex.quickview.R;
import com.melvevex.quickview.data.AddressData;
import com.melvevex.view.address.PhysicalAddressEditView;

/**
 * Handles basic validation of physical addresses. Child classes can extend to handle country specific overrides
 */
public class BasePhysicalAddressValidator implements Validator{

    protected PhysicalAddressEditView addressView;
    /**
     * When false, validate returns true without reading the view.
     */
    protected boolean required = false;

    public BasePhysicalAddressValidator(PhysicalAddressEditView addressView, boolean required){
        this.addressView = addressView;
        this.required = required;
    }

    @Override
    public boolean validate() {
        boolean validationPassed = true;
        if(required){
            AddressData addressData = addressView.getAddressData();
            // A null AddressData passes validation even when the address is required.
            if(addressData != null) {
                // TextUtils.isEmpty treats null and "" as empty but not whitespace, so a line of
                // spaces passes.
                if (TextUtils.isEmpty(addressData.getLine1())) {
                    addressView.setAddress1Error(addressView.getContext().getString(R.string.address_error_minimum_length));
                    validationPassed = false;
                }
                if (TextUtils.isEmpty(addressData.getCity())) {
                    addressView.setCityError(addressView.getContext().getString(R.string.address_error_minimum_length));
                    validationPassed = false;
                }
                if (TextUtils.isEmpty(addressData.getPostalCode())) {
                    addressView.setPostalCodeError(addressView.getContext().getString(R.string.address_error_minimum_length));
                    validationPassed = false;
                }
            }
        }
        return validationPassed;
    }
}
