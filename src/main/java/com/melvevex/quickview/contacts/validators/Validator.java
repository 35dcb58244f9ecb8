/*
 * Single-method contract shared by the field, address and phone validators, where true means the
 * input passed.
 */
package com.melvevex.quickview.contacts.validators;

public interface Validator {
    public boolean validate();
}
