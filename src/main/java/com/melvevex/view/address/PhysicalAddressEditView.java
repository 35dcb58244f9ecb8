/*
 * Address editor combining a country spinner, an optional address-type spinner and a frame holding
 * a country-specific AbstractPhysicalAddressView. On attach it takes the type and country from the
 * stored AddressData, defaulting to PERSONAL and US. showAddressContent then inflates the layout
 * the factory picks, gives it the country's StateMap, the data and the line count, and swaps it
 * into the frame. A single childListener relays the child's field events to the registered country
 * listeners, which also hear type and country changes. getAddressData joins the child's fields
 * with the country and type from the spinners.
 */
package com.melvevex.view.address;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;

import butterknife.ButterKnife;

import com.melvevex.appconnect.v2.contacts.AddressType;
import com.melvevex.quickview.contacts.model.CountryMap;
import com.melvevex.quickview.data.AddressData;

import java.util.ArrayList;

public class PhysicalAddressEditView extends LinearLayout {
    protected Spinner countrySpinner;
    protected Spinner addressTypeSpinner;
    protected FrameLayout addressContentFrame;

    /**
     * Display name last picked in the country spinner, not a code. getCountryCodeByName converts
     * it.
     */
    protected String selectedCountry;
    /**
     * Data from the last setAddressData call. Each newly inflated content view is filled from
     * this, not from what was typed into the previous view.
     */
    protected AddressData addressData;
    /**
     * Created lazily by getCountryMap when none was set, and replaced by setCountryMap.
     */
    public CountryMap countryMap;
    /**
     * Content view currently in the frame. It is null until showAddressContent first runs, and
     * while it is null the error setters do nothing and getAddressData returns null.
     */
    protected AbstractPhysicalAddressView addressView;
    /**
     * Drives the type spinner's visibility and decides whether setAddressData moves the type
     * spinner.
     */
    private boolean addressTypedEnabled;
    private PhysicalAddressContentViewFactory contentViewFactory;
    protected ArrayList<PhysicalCountryAddressChangeListener> countryListeners = new ArrayList<>();
    /**
     * Kept here so that every content view inflated later gets the same count.
     */
    protected int numberOfAddressLines = AbstractPhysicalAddressView.DEFAULT_ADDRESS_LINES;

    //region View Inflation
    public PhysicalAddressEditView(Context context) {
        super(context);
    }

    public PhysicalAddressEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhysicalAddressEditView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Binds the spinners and the frame once the child views exist.
        injectViews();
    }
    //endregion

    //region View Lifecycle
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops every country listener. They must be added again for events to resume after
        // reattaching.
        if (countryListeners != null) {
            countryListeners.clear();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Starts from null and falls back to PERSONAL and US when there is no data or either value
        // is missing.
        AddressType addressType = null;
        String countryCode = null;
        if (addressData != null) {
            addressType = addressData.getType();
            countryCode = addressData.getCountry();
        }

        if (addressType == null) {
            addressType = AddressType.PERSONAL;
        }
        if (countryCode == null) {
            countryCode = "US";
        }

        if (addressTypeSpinner != null && addressTypeSpinner.getVisibility() == View.VISIBLE) {
            // The selection index is the enum ordinal, so the spinner entries must be in the same
            // order as the AddressType constants.
            addressTypeSpinner.setSelection(addressType.ordinal());
            addressTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    for (PhysicalCountryAddressChangeListener listener : countryListeners) {
                        // Turns the selected label into an enum by upper-casing it, so a label
                        // "Personal" becomes PERSONAL. A label with no matching constant makes
                        // valueOf throw.
                        listener.onAddressTypeChanged(AddressType.valueOf(((String)addressTypeSpinner.getSelectedItem()).toUpperCase()));
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }

        if (countrySpinner != null) {
            // Selects the country's entry through the map. The listener set next converts the
            // display name back to a code on each selection.
            countrySpinner.setSelection(getCountryMap().indexOfCountryCode(countryCode));
            countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Rebuilds the content view for the new country before notifying. Listeners
                    // receive the display name, not the code.
                    selectedCountry = (String) parent.getSelectedItem();
                    showAddressContent(getCountryMap().getCountryCodeByName(selectedCountry));
                    for (PhysicalCountryAddressChangeListener listener : countryListeners) {
                        listener.onCountryChanged(selectedCountry);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }

        // Builds the content view straight away for the starting country.
        showAddressContent(countryCode);
    }

    private void injectViews() {
        // Skips binding when there is no context.
        if (getContext() != null) {
            ButterKnife.inject(this);
        }
    }

    //endregion

    private PhysicalAddressContentViewFactory getAddressContentViewFactory() {
        // Created on first use and reused afterwards.
        if (contentViewFactory == null) {
            contentViewFactory = new PhysicalAddressContentViewFactory();
        }
        return contentViewFactory;
    }

    public CountryMap getCountryMap() {
        // Builds a CountryMap from this view's context when none was supplied.
        if (countryMap == null) {
            countryMap = new CountryMap(getContext());
        }
        return countryMap;
    }

    //region Accessors/Mutators
    public void setCountryMap(CountryMap countryMap) {
        this.countryMap = countryMap;
    }

    public boolean isAddressTypedEnabled() {
        return addressTypedEnabled;
    }

    /**
     * Changes visibility only. getAddressData reads the type from the spinner while it is visible
     * and from the stored data while it is hidden.
     */
    public void setAddressTypedEnabled(boolean enabled) {
        addressTypedEnabled = enabled;

        if (addressTypeSpinner != null) {
            addressTypeSpinner.setVisibility(enabled ? VISIBLE : GONE);
        }
    }

    /**
     * Stores the data. If it has a country code, it selects that country and rebuilds the content
     * view. Then whichever content view is current receives the data.
     */
    public void setAddressData(AddressData addressData) {
        this.addressData = addressData;
        if (addressData != null) {
            if (addressTypedEnabled && addressTypeSpinner != null && addressData.getType() != null) {
                // Data without a type leaves the spinner's current selection in place.
                addressTypeSpinner.setSelection(addressData.getType().ordinal());
            }
            String countryCode = addressData.getCountry();
            if (countrySpinner != null && countryCode != null) {
                countrySpinner.setSelection(getCountryMap().indexOfCountryCode(countryCode));
                showAddressContent(countryCode);
            }
        }

        if (addressView != null) {
            addressView.setAddressData(addressData);
        }
    }

    public AddressData getAddressData() {
        AddressData data = null;
        if (addressView != null) {
            // Starts from the child's fields. It adds the country code mapped from the spinner's
            // display name, and the type from the type spinner when visible, or from the stored
            // data when hidden.
            data = addressView.getAddressData();
            data.setCountry(getCountryMap().getCountryCodeByName((String)countrySpinner.getSelectedItem()));
            if (addressTypeSpinner.getVisibility() == View.VISIBLE) {
                // Uses the same label-to-enum rule as the type listener, so the upper-cased label
                // must name an AddressType constant.
                data.setType(AddressType.valueOf(((String)addressTypeSpinner.getSelectedItem()).toUpperCase()));
            } else if (addressData != null) {
                data.setType(addressData.getType());
            }
        }
        return data;
    }

    public void setNumberOfAddressLines(int numberOfAddressLines) {
        // Keeps the count for views inflated later and passes it to the current one now.
        this.numberOfAddressLines = numberOfAddressLines;
        if (addressView != null) {
            addressView.setNumberOfAddressLines(numberOfAddressLines);
        }
    }

    protected void showAddressContent(String countryCode) {
        // Replaces the frame's content. It inflates without attaching, then sets the state map,
        // the data and the line count before adding the view. The layout's root must be an
        // AbstractPhysicalAddressView, or the cast fails.
        addressContentFrame.removeAllViews();
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        AbstractPhysicalAddressView view = (AbstractPhysicalAddressView) layoutInflater
                .inflate(getAddressContentViewFactory().getLayoutIdForCountry(countryCode), addressContentFrame, false);
        view.setStateMap(getCountryMap().getStateMap(countryCode, getContext()));
        view.setAddressData(addressData);

        view.setNumberOfAddressLines(numberOfAddressLines);
        addressContentFrame.addView(view);

        if (addressView != null) {
            // Moves the one forwarding listener from the old view to the new one, so events come
            // only from the displayed form.
            addressView.removeListener(childListener);
        }
        view.addListener(childListener);

        addressView = view;
    }

    //endregion
    private PhysicalAddressChangeListener childListener = new PhysicalAddressChangeListener() {
        // Each callback passes the child's event unchanged to every country listener. This one
        // object is shared by all the content views that showAddressContent creates.
        @Override
        public void onAddress1Changed(String address1) {
            for (PhysicalCountryAddressChangeListener listener : countryListeners) {
                listener.onAddress1Changed(address1);
            }
        }

        @Override
        public void onAddress2Changed(String address2) {
            for (PhysicalCountryAddressChangeListener listener : countryListeners) {
                listener.onAddress2Changed(address2);
            }
        }

        @Override
        public void onAddress3Changed(String address3) {
            for (PhysicalCountryAddressChangeListener listener : countryListeners) {
                listener.onAddress3Changed(address3);
            }
        }

        @Override
        public void onCityChanged(String address3) {
            for (PhysicalCountryAddressChangeListener listener : countryListeners) {
                listener.onCityChanged(address3);
            }
        }

        @Override
        public void onStateChanged(String stateName, String stateCode) {
            for (PhysicalCountryAddressChangeListener listener : countryListeners) {
                listener.onStateChanged(stateName, stateCode);
            }
        }

        @Override
        public void onPostalCodeChanged(String postalCode) {
            for (PhysicalCountryAddressChangeListener listener : countryListeners) {
                listener.onPostalCodeChanged(postalCode);
            }
        }

        @Override
        public void onAddressTypeChanged(AddressType type) {
            for (PhysicalCountryAddressChangeListener listener : countryListeners) {
                listener.onAddressTypeChanged(type);
            }
        }
    };

    //region Listeners
    public void addListener(PhysicalCountryAddressChangeListener listener) {
        // Ignores null and keeps duplicates, so a listener added twice is notified twice.
        if (listener != null) {
            if (countryListeners == null) {
                countryListeners = new ArrayList<PhysicalCountryAddressChangeListener>(1);
            }

            countryListeners.add(listener);
        }
    }

    public void removeListener(PhysicalCountryAddressChangeListener listener) {
        if (listener != null) {
            countryListeners.remove(listener);
        }
    }
    //endregion

    //region Editable
    @Override
    public void setEnabled(boolean enabled) {
        // Enables both spinners and each child of the frame. The child's own setEnabled passes the
        // flag on to its inputs.
        super.setEnabled(enabled);
        countrySpinner.setEnabled(enabled);
        addressTypeSpinner.setEnabled(enabled);

        if (addressContentFrame != null) {
            int childCount = addressContentFrame.getChildCount();
            for (int ii = 0; ii < childCount; ++ii) {
                View child = addressContentFrame.getChildAt(ii);
                child.setEnabled(enabled);
            }
        }
    }
    //endregion

    //region Field Errors
    public void setAddress1Error(String error) {
        // Forwards to the current content view, which sets the error and takes focus. It is
        // ignored before any content view exists.
        if (addressView != null) {
            addressView.setAddress1Error(error);
        }
    }

    public void setAddress2Error(String error) {
        if (addressView != null) {
            addressView.setAddress2Error(error);
        }
    }

    public void setAddress3Error(String error) {
        if (addressView != null) {
            addressView.setAddress3Error(error);
        }
    }

    public void setCityError(String error) {
        if (addressView != null) {
            addressView.setCityError(error);
        }
    }

    public void setPostalCodeError(String error) {
        if (addressView != null) {
            addressView.setPostalCodeError(error);
        }
    }
    //endregion
}
