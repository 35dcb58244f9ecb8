/*
 * Base LinearLayout for an address form made of three address lines, a city and a postal code,
 * with subclasses adding the state part. After inflation, ButterKnife fills the input fields.
 * setUpTextWatchers then applies the line-count visibility and attaches watchers that push each
 * field's current text to every registered PhysicalAddressChangeListener. setAddressData and
 * getAddressData move values between the fields and an AddressData, skipping fields that are
 * absent. Listeners are dropped when the view leaves the window. The subclass getters for state
 * name and code are read by the subclasses' own events and data overrides.
 */
package com.melvevex.view.address;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.melvevex.quickview.contacts.model.StateMap;
import com.melvevex.quickview.data.AddressData;
import com.melvevex.util.TextChangeWatcher;
import com.melvevex.widget.floatinglabel.FloatLabelEditText;

import java.util.ArrayList;

public abstract class AbstractPhysicalAddressView extends LinearLayout {
    /**
     * Count used until setNumberOfAddressLines is called, so by default all three lines show.
     */
    public static final int DEFAULT_ADDRESS_LINES = 3;

    protected FloatLabelEditText address1Input;
    protected FloatLabelEditText address2Input;
    protected FloatLabelEditText address3Input;
    protected FloatLabelEditText cityInput;
    protected FloatLabelEditText postalCodeInput;
    /**
     * Only stored here. Subclasses use it to turn state names into codes and back.
     */
    protected StateMap stateMap;
    /**
     * Read by updateFieldVisibility. The values 0, 1 and 2 hide lines, while any other value,
     * including 3, larger numbers or negatives, leaves all three visible.
     */
    private int numberOfAddressLines = DEFAULT_ADDRESS_LINES;
    /**
     * Notified in insertion order on every field change. An ArrayList keeps duplicates, so a
     * listener added twice hears each event twice.
     */
    protected ArrayList<PhysicalAddressChangeListener> listeners = new ArrayList<PhysicalAddressChangeListener>();

    //region View Inflation
    public AbstractPhysicalAddressView(Context context) {
        super(context);
    }

    public AbstractPhysicalAddressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbstractPhysicalAddressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    //endregion

    //region View Lifecycle
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Must run before setUpTextWatchers, which reads the fields it fills. ButterKnife picks
        // the injector for this object's runtime class, so subclasses get their extra fields too.
        ButterKnife.inject(this);

        setUpTextWatchers();
    }

    public void setUpTextWatchers() {
        // Applies the line count before wiring. updateFieldVisibility dereferences the three
        // address fields, so they must already be injected.
        updateFieldVisibility();

        if (address1Input != null) {
            address1Input.getEditText().setSingleLine();
            address1Input.getEditText().setImeOptions(EditorInfo.IME_ACTION_NEXT);
            address1Input.getEditText().addTextChangedListener(new TextChangeWatcher() {
                @Override
                public void onTextChanged() {
                    // The watcher reads the value back through getAddress1 rather than from the
                    // edit event, so listeners always get the field's whole current text.
                    for (PhysicalAddressChangeListener listener : listeners) {
                        listener.onAddress1Changed(getAddress1());
                    }
                }
            });
        }

        if (address2Input != null) {
            address2Input.getEditText().setSingleLine();
            address2Input.getEditText().setImeOptions(EditorInfo.IME_ACTION_NEXT);
            address2Input.getEditText().addTextChangedListener(new TextChangeWatcher() {
                @Override
                public void onTextChanged() {
                    for (PhysicalAddressChangeListener listener : listeners) {
                        listener.onAddress2Changed(getAddress2());
                    }
                }
            });
        }

        if (address3Input != null) {
            address3Input.getEditText().setSingleLine();
            address3Input.getEditText().setImeOptions(EditorInfo.IME_ACTION_NEXT);
            address3Input.getEditText().addTextChangedListener(new TextChangeWatcher() {
                @Override
                public void onTextChanged() {
                    for (PhysicalAddressChangeListener listener : listeners) {
                        listener.onAddress3Changed(getAddress3());
                    }
                }
            });
        }

        if (cityInput != null) {
            cityInput.getEditText().setSingleLine();
            cityInput.getEditText().setImeOptions(EditorInfo.IME_ACTION_NEXT);
            cityInput.getEditText().addTextChangedListener(new TextChangeWatcher() {
                @Override
                public void onTextChanged() {
                    for (PhysicalAddressChangeListener listener : listeners) {
                        listener.onCityChanged(getCity());
                    }
                }
            });
        }

        if (postalCodeInput != null) {
            postalCodeInput.getEditText().setSingleLine();
            // The postal code is the last field, so its keyboard action is Done, while the earlier
            // fields use Next.
            postalCodeInput.getEditText().setImeOptions(EditorInfo.IME_ACTION_DONE);
            postalCodeInput.getEditText().addTextChangedListener(new TextChangeWatcher() {
                @Override
                public void onTextChanged() {
                    for (PhysicalAddressChangeListener listener : listeners) {
                        listener.onPostalCodeChanged(getPostalCode());
                    }
                }
            });
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Every listener is removed, including a parent's forwarding listener. Notifications stop
        // until listeners are added again.
        if (listeners != null) {
            listeners.clear();
        }
    }

    // Hides the address lines beyond the configured number
    public void updateFieldVisibility() {
        address1Input.setVisibility(VISIBLE);
        address2Input.setVisibility(VISIBLE);
        address3Input.setVisibility(VISIBLE);
        switch (numberOfAddressLines) {
            case 0:
                address1Input.setVisibility(GONE);
                address2Input.setVisibility(GONE);
                address3Input.setVisibility(GONE);
                break;

            case 1:
                address2Input.setVisibility(GONE);
                address3Input.setVisibility(GONE);
                break;

            case 2:
                address3Input.setVisibility(GONE);
                break;
        }
    }

    public void setNumberOfAddressLines(int numberOfAddressLines) {
        this.numberOfAddressLines = numberOfAddressLines;
        updateFieldVisibility();
    }
    //endregion

    //region Listeners
    public void setStateMap(StateMap stateMap) {
        this.stateMap = stateMap;
    }

    /**
     * Ignores null and keeps duplicates.
     */
    public void addListener(PhysicalAddressChangeListener listener) {
        if (listener != null) {
            if (listeners == null) {
                listeners = new ArrayList<PhysicalAddressChangeListener>(1);
            }

            listeners.add(listener);
        }
    }

    /**
     * Removes one matching entry, using equals. A null argument is ignored.
     */
    public void removeListener(PhysicalAddressChangeListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }
    //endregion

    public String getAddress1() {
        // Returns null only when the field was not injected. Otherwise it returns the widget's
        // text.
        return address1Input != null ? address1Input.getText() : null;
    }

    public String getAddress2() {
        return address2Input != null ? address2Input.getText() : null;
    }

    public String getAddress3() {
        return address3Input != null ? address3Input.getText() : null;
    }

    public String getCity() {
        return cityInput != null ? cityInput.getText() : null;
    }

    public String getPostalCode() {
        return postalCodeInput != null ? postalCodeInput.getText() : null;
    }

    /**
     * Copies each AddressData part into its field through setText, which runs the attached text
     * watchers, so listeners can be notified while the form is filled. Null data leaves every
     * field as it was.
     */
    public void setAddressData(AddressData data) {
        if (data != null) {
            if (address1Input != null) {
                address1Input.getEditText().setText(data.getLine1());
            }
            if (address2Input != null) {
                address2Input.getEditText().setText(data.getLine2());
            }
            if (address3Input != null) {
                address3Input.getEditText().setText(data.getLine3());
            }
            if (cityInput != null) {
                cityInput.getEditText().setText(data.getCity());
            }
            if (postalCodeInput != null) {
                postalCodeInput.getEditText().setText(data.getPostalCode());
            }
        }
    }
    /**
     * Never returns null, and fields missing from the layout stay unset.
     */
    public AddressData getAddressData() {
        // Starts from a new object on each call. State is not set here, because the subclass
        // overrides add it.
        AddressData data = new AddressData();
        if (address1Input != null) {
            data.setLine1(address1Input.getText());
        }
        if (address2Input != null) {
            data.setLine2(address2Input.getText());
        }
        if (address3Input != null) {
            data.setLine3(address3Input.getText());
        }
        if (cityInput != null) {
            data.setCity(cityInput.getText());
        }
        if (postalCodeInput != null) {
            data.setPostalCode(postalCodeInput.getText());
        }

        return data;
    }

    //region Editable
    @Override
    public void setEnabled(boolean enabled) {
        // Passes the flag to all five inputs. Unlike the getters, it does not check them for null,
        // so all five must be injected before this is called.
        super.setEnabled(enabled);
        address1Input.setEnabled(enabled);
        address2Input.setEnabled(enabled);
        address3Input.setEnabled(enabled);
        cityInput.setEnabled(enabled);
        postalCodeInput.setEnabled(enabled);
    }
    //endregion

    //region Field Errors
    public void setAddress1Error(String error) {
        if (address1Input != null) {
            // Sets the error on the inner EditText and moves focus to the field. When several
            // error setters run in a row, the last one ends up with focus.
            address1Input.getEditText().setError(error);
            address1Input.requestFocus();
        }
    }

    public void setAddress2Error(String error) {
        if (address2Input != null) {
            address2Input.getEditText().setError(error);
            address2Input.requestFocus();
        }
    }

    public void setAddress3Error(String error) {
        if (address3Input != null) {
            address3Input.getEditText().setError(error);
            address3Input.requestFocus();
        }
    }

    public void setCityError(String error) {
        if (cityInput != null) {
            cityInput.getEditText().setError(error);
            cityInput.requestFocus();
        }
    }

    public void setPostalCodeError(String error) {
        if (postalCodeInput != null) {
            postalCodeInput.getEditText().setError(error);
            postalCodeInput.requestFocus();
        }
    }
    //endregion

    public abstract String getStateCode();
    /**
     * Together with getStateCode, supplies the state for the subclasses' onStateChanged events and
     * getAddressData overrides. This class never calls either of them itself.
     */
    public abstract String getStateName();
}
