/*
 * Address form for countries without a state list. The state is a free-text field, reported to
 * listeners on every edit, and written into AddressData from what was typed. It fills and reads
 * the five shared fields through the base class and adds only the state on top.
 */
package com.melvevex.view.address;

import android.content.Context;
import android.util.AttributeSet;

import com.melvevex.quickview.data.AddressData;
import com.melvevex.util.TextChangeWatcher;
import com.melvevex.widget.floatinglabel.FloatLabelEditText;

public class OtherPhysicalAddressView extends AbstractPhysicalAddressView {
    protected FloatLabelEditText stateInput;

    //region View Inflation
    public OtherPhysicalAddressView(Context context) {
        super(context);
    }

    public OtherPhysicalAddressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OtherPhysicalAddressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    //endregion

    //region View Lifecycle
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setUpTextWatchers();
    }

    @Override
    public void setUpTextWatchers() {
        // Wires the five base fields first, then watches the state field so each edit reaches
        // listeners through onStateChanged.
        super.setUpTextWatchers();
        if (stateInput != null) {
            stateInput.getEditText().addTextChangedListener(new TextChangeWatcher() {
                @Override
                public void onTextChanged() {
                    for (PhysicalAddressChangeListener listener : listeners) {
                        listener.onStateChanged(getStateName(), getStateCode());
                    }
                }
            });
        }
    }

    @Override
    public String getStateName() {
        return stateInput != null ? stateInput.getText() : null;
    }

    // The state is free text here, so its code is the entered name
    @Override
    public String getStateCode() {
        return getStateName();
    }

    @Override
    public void setAddressData(AddressData data) {
        super.setAddressData(data);
        // Only touches the state field when data is present. Null data leaves the typed state in
        // place.
        if (stateInput != null && data != null) {
            stateInput.getEditText().setText(data.getState());
        }
    }

    @Override
    public AddressData getAddressData() {
        AddressData addressData = super.getAddressData();
        if (addressData != null) {
            // Saves the typed state text into the state slot.
            addressData.setState(getStateCode());
        }
        return addressData;
    }

    //endregion

    //region Editable
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Requires stateInput to be injected. The base call has already handled the five shared
        // fields.
        stateInput.setEnabled(enabled);
    }
    //endregion
}
