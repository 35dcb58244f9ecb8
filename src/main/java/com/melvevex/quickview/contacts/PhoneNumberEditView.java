/*
 * Edits one phone number of a contact as a type spinner plus a number field, and forwards each
 * change to every registered PhoneNumberChangeListener. onFinishInflate finds and wires both child
 * views, so the setters, getters and setEnabled only work after the view has been inflated from a
 * layout that has those children. The chosen type lives in a field that both the spinner callback
 * and setPhoneNumberType write, and the callback notifies listeners only when that field actually
 * changes.
 */
package com.melvevex.quickview.contacts;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.melvevex.quickview.R;
import com.melvevex.quickview.contacts.model.PhoneNumberType;
import com.melvevex.util.TextChangeWatcher;

import java.util.ArrayList;
import java.util.List;

/**
 * One phone number of a contact being edited: its type (home, cell, work, fax) and the number.
 * Listeners hear of every change; an error shows on the number.
 */
public class PhoneNumberEditView extends LinearLayout {

    /**
     * Listeners are notified in the order they were added; adding the same one twice makes it hear
     * each change twice.
     */
    private final List<PhoneNumberChangeListener> listeners = new ArrayList<PhoneNumberChangeListener>();
    private Spinner typeSpinner;
    private EditText numberText;
    private PhoneNumberType phoneNumberType = PhoneNumberType.HOME;

    public PhoneNumberEditView(Context context) {
        super(context);
    }

    public PhoneNumberEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        typeSpinner = (Spinner) findViewById(R.id.phone_number_type);
        numberText = (EditText) findViewById(R.id.phone_number);
        numberText.setInputType(InputType.TYPE_CLASS_PHONE);

        // Labels are added in values() order, so spinner position n is the type with ordinal n;
        // onItemSelected and setPhoneNumberType both rely on that mapping.
        List<String> labels = new ArrayList<String>();
        for (PhoneNumberType type : PhoneNumberType.values()) {
            labels.add(type.getDisplayName(getContext()));
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, labels);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        typeSpinner.setAdapter(adapter);
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                PhoneNumberType selected = PhoneNumberType.values()[position];
                // Reselecting the current type, including the selection that setPhoneNumberType
                // causes, is dropped here without notifying anyone.
                if (selected != phoneNumberType) {
                    phoneNumberType = selected;
                    for (PhoneNumberChangeListener listener : listeners) {
                        listener.onPhoneNumberTypeChanged(selected);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        numberText.addTextChangedListener(new TextChangeWatcher() {
            @Override
            public void onTextChanged() {
                // Each listener gets the trimmed value, so "  555 " arrives as "555".
                for (PhoneNumberChangeListener listener : listeners) {
                    listener.onPhoneNumberChanged(getPhoneNumber());
                }
            }
        });
    }

    public void addListener(PhoneNumberChangeListener listener) {
        listeners.add(listener);
    }

    public PhoneNumberType getPhoneNumberType() {
        return phoneNumberType;
    }

    public void setPhoneNumberType(PhoneNumberType type) {
        // The field is set before the spinner moves, so the resulting onItemSelected finds the
        // type unchanged and listeners hear nothing of a change made in code.
        phoneNumberType = type;
        typeSpinner.setSelection(type.ordinal());
    }

    /**
     * The number as typed, trimmed; "" when blank.
     */
    public String getPhoneNumber() {
        return numberText.getText().toString().trim();
    }

    public void setPhoneNumber(String phoneNumber) {
        numberText.setText(phoneNumber == null ? "" : phoneNumber);
    }

    public void setError(String error) {
        numberText.setError(error);
    }

    public void clearError() {
        numberText.setError(null);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // A LinearLayout does not pass its enabled state on to its children, so both inputs are
        // set here too.
        super.setEnabled(enabled);
        typeSpinner.setEnabled(enabled);
        numberText.setEnabled(enabled);
    }
}
