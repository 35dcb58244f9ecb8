/*
 * Validates a changing set of phone number rows registered through the add and remove methods. It
 * rejects a repeated number type and numbers longer than fifty characters. The previous error on
 * each row is cleared first, and its new messages are joined with a blank line and set on that
 * row. Every row is checked even after a failure, so all problems show together.
 */
package com.melvevex.quickview.contacts.validators;

import android.text.TextUtils;

import com.melvevex.quickview.R;
import com.melvevex.quickview.contacts.PhoneNumberEditView;
import com.melvevex.quickview.contacts.model.PhoneNumberType;

import java.util.ArrayList;
import java.util.HashSet;

public class ContactPhoneNumberValidator implements Validator {
    /**
     * The limit is inclusive, so a 50-character number passes and a 51-character number fails.
     */
    private static int MAX_PHONE_NUMBER_LENGTH = 50;

    /**
     * Rows are kept in registration order, which decides which row of a type counts as the first
     * and which failing row asks for focus last.
     */
    private ArrayList<PhoneNumberEditView> phoneNumberViews = new ArrayList<>(1);

    @Override
    public boolean validate() {
        boolean validationSuccess = true;
        if(phoneNumberViews != null && phoneNumberViews.size() > 0){
            // The set collects types across the whole loop, so the first row of each type passes
            // and later rows of that type are flagged.
            HashSet<PhoneNumberType> phoneNumberTypes = new HashSet<>(phoneNumberViews.size());
            for(PhoneNumberEditView phoneNumberView : phoneNumberViews){
                phoneNumberView.clearError();
                StringBuilder errorBuilder = new StringBuilder();
                // Set.add returns false for a type already seen; with rows CELL, HOME, CELL, only
                // the third row is flagged.
                if(!phoneNumberTypes.add(phoneNumberView.getPhoneNumberType())){
                    errorBuilder.append(
                            String.format(phoneNumberView.getContext().getResources().getString(R.string.error_duplicate_phone_number_type_template),
                                    phoneNumberView.getPhoneNumberType().getDisplayName(phoneNumberView.getContext())));
                    validationSuccess = false;
                }

                String phoneNumber = phoneNumberView.getPhoneNumber();
                if(!TextUtils.isEmpty(phoneNumber) && phoneNumber.length() > MAX_PHONE_NUMBER_LENGTH){
                    // Puts a blank line between this message and a duplicate-type message already
                    // in the builder.
                    if (errorBuilder.length() > 0) {
                        errorBuilder.append("\n\n");
                    }
                    errorBuilder.append(phoneNumberView.getContext().getResources().getString(R.string.error_max_phone_number_length_exceeded));
                    phoneNumberView.requestFocus();
                    validationSuccess = false;
                }
                String errorString = errorBuilder.toString();
                // A row without problems keeps the cleared state from clearError, so errors left
                // over from an earlier run disappear.
                if(!TextUtils.isEmpty(errorString)){
                    phoneNumberView.setError(errorString);
                    phoneNumberView.requestFocus();
                }
            }
        }
        return validationSuccess;
    }

    public void addPhoneNumberView(PhoneNumberEditView phoneNumberView){
        // Rows added or removed between validate calls change which rows the next call checks.
        phoneNumberViews.add(phoneNumberView);
    }

    public void removePhoneNumberView(PhoneNumberEditView phoneNumberView){
        phoneNumberViews.remove(phoneNumberView);
    }
}
