/*
 * Address form whose state is chosen from a spinner. setStateMap fills the spinner with state
 * names and selects any stored code. A selection is reported to listeners as the name plus the
 * code looked up in the map. setAddressData remembers the data's state code, so the spinner can be
 * positioned whether the map arrives before or after the data.
 */
package com.melvevex.view.address;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.melvevex.quickview.contacts.model.StateMap;
import com.melvevex.quickview.data.AddressData;

public class NorthAmericanPhysicalAddressView extends AbstractPhysicalAddressView {
    protected Spinner stateSpinner;
    /**
     * Last state code taken from setAddressData. It is kept so that setStateMap can select it if
     * the map arrives after the data.
     */
    protected String stateCode;

    //region View Inflation
    public NorthAmericanPhysicalAddressView(Context context) {
        super(context);
    }

    public NorthAmericanPhysicalAddressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NorthAmericanPhysicalAddressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    //endregion

    @Override
    public void setStateMap(StateMap stateMap) {
        super.setStateMap(stateMap);

        // The entries are state names, so getSelectedItem yields a name that getStateCode maps
        // back to a code.
        ArrayAdapter<String> adapter =
                new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, stateMap.getStateNames());
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        stateSpinner.setAdapter(adapter);

        // Reapplies the remembered code now that the spinner has entries, covering data that was
        // set before this map.
        setStateCodeToUI(stateCode);

        //region Spinner Listener
        stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position argument is ignored. Name and code are read fresh from the spinner
                // and the map for every listener.
                for (PhysicalAddressChangeListener listener : listeners) {
                    listener.onStateChanged(getStateName(), getStateCode());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Do Nothing
            }
        });
        //endregion
    }

    @Override
    public String getStateCode() {
        // Null until both the spinner and the map exist. Otherwise the selected name is converted
        // to a code by the map.
        return stateSpinner != null && stateMap != null
                ? stateMap.getStateCodeByName((String) stateSpinner.getSelectedItem())
                : null;
    }

    @Override
    public String getStateName() {
        return stateSpinner != null ? (String) stateSpinner.getSelectedItem() : null;
    }

    @Override
    public void setAddressData(AddressData data) {
        // Fills the text fields first, then the state. Null data keeps the previously stored code
        // and reapplies it.
        super.setAddressData(data);
        if (data != null) {
            stateCode = data.getState();
        }
        setStateCodeToUI(stateCode);
    }

    private void setStateCodeToUI(String stateCode) {
        if (stateSpinner != null && stateCode != null && stateMap != null) {
            // Moves the spinner to the map's index for the code. Without a map it does nothing, so
            // the code is only recorded until setStateMap runs.
            stateSpinner.setSelection(stateMap.indexOfStateCode(stateCode));
        }
    }

    @Override
    public AddressData getAddressData() {
        AddressData addressData = super.getAddressData();
        if (addressData != null) {
            // Takes the state from the current spinner selection, not from the stored stateCode,
            // so a state the user picked is what gets saved.
            addressData.setState(getStateCode());
        }
        return addressData;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        stateSpinner.setEnabled(enabled);
    }
}
