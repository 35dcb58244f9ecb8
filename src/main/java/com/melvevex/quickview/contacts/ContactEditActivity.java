/*
 * Creates or edits a single contact in an activity sized like a dialog. The launch helpers put the
 * edit mode, and for updates the contact, into the intent; onCreate prepares inputs and
 * validators, loads every contact list from the manager and then fills the fields through
 * restoreState and populateFields. Phone and address rows are inflated on demand, and lists of
 * still-unused types keep each type to one row; text watchers and row listeners set the modified
 * flag. Save runs every validator, builds a new Contact from the views and subscribes to the
 * manager's observable, whose callbacks set the result and finish. Dialog buttons come back as
 * Otto events that are matched by tag.
 */
package com.melvevex.quickview.contacts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;

import com.melvevex.appconnect.v2.contactlist.ContactList;
import com.melvevex.appconnect.v2.contacts.Address;
import com.melvevex.appconnect.v2.contacts.AddressType;
import com.melvevex.appconnect.v2.contacts.Contact;
import com.melvevex.appconnect.v2.contacts.ContactListMetaData;
import com.melvevex.appconnect.v2.contacts.ContactStatus;
import com.melvevex.appconnect.v2.contacts.EmailAddress;
import com.melvevex.quickview.CroutonStyle;
import com.melvevex.quickview.LoggedInBaseActivity;
import com.melvevex.quickview.R;
import com.melvevex.quickview.contacts.errors.ContactEmailAddressAlreadyInUseError;
import com.melvevex.quickview.contacts.model.CountryMap;
import com.melvevex.quickview.contacts.model.PhoneNumberType;
import com.melvevex.quickview.contacts.validators.CAPhysicalAddressValidator;
import com.melvevex.quickview.contacts.validators.ContactPhoneNumberValidator;
import com.melvevex.quickview.contacts.validators.EmailTextValidator;
import com.melvevex.quickview.contacts.validators.USPhysicalAddressValidator;
import com.melvevex.quickview.contacts.validators.Validator;
import com.melvevex.quickview.data.AddressData;
import com.melvevex.quickview.data.ContactManager;
import com.melvevex.ui.AlertDialogFragment;
import com.melvevex.ui.AlertDialogItemSelectedEvent;
import com.melvevex.ui.AlertDialogPositiveEvent;
import com.melvevex.util.ActivityUtils;
import com.melvevex.util.Ln;
import com.melvevex.util.TextChangeWatcher;
import com.melvevex.view.address.PhysicalAddressEditView;
import com.melvevex.view.address.PhysicalCountryAddressChangeListener;
import com.melvevex.widget.floatinglabel.FloatLabelEditText;
import com.crashlytics.android.Crashlytics;
import com.squareup.otto.Subscribe;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import javax.inject.Inject;

import rx.Observable;
import rx.android.observables.AndroidObservable;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class ContactEditActivity extends LoggedInBaseActivity {

    /**
     * The launch intent, saved state and result intent all use this value; onSaveInstanceState and
     * restoreState write the literal "contact", which is the same key.
     */
    public static final String EXTRA_CONTACT = "contact";
	/**
	 * Holds the ContactEditMode enum as a Serializable in both the launch intent and the saved
	 * state.
	 */
	private static final String EDIT_MODE_KEY = "edit_mode";
	/**
	 * Written only by onSaveInstanceState, so when the screen is recreated the lists come back
	 * without another manager call.
	 */
	private static final String ALL_CONTACT_LISTS_KEY = "all_contact_lists";
	/**
	 * Dialog tags: every AlertDialogFragment is shown under one of these tags, and the Otto
	 * handlers use the tag on each event to tell the dialogs apart.
	 */
	private static final String CONTACT_EDIT_ACTIVITY_TAG = "contact_edit_activity";
	private static final String CHOOSE_LIST_TAG = "choose_list";
	private static final String DELETE_CONTACT_TAG = "delete_contact";
	private static final float DIALOG_WIDTH_RATIO = 0.6666667f;
	private static final float DIALOG_HEIGHT_RATIO = 0.75f;
    private static final String RETRY_DIALOG_TAG = "retry_dialog";
    private static final String EMAIL_DIALOG_TAG = "email_dialog";
    private static final String PHONE_LIMIT_DIALOG_TAG = "phone_limit_dialog";
    private static final String ADDRESS_LIMIT_DIALOG_TAG = "address_limit_dialog";

    // View fields
	@InjectView (R.id.first_name)
	protected FloatLabelEditText _firstName;
	
	@InjectView (R.id.last_name)
	protected FloatLabelEditText _lastName;
	
	@InjectView (R.id.email_address)
	protected FloatLabelEditText _emailAddress;
	
	@InjectView (R.id.lists)
	protected LinearLayout _listsView;
	
	@InjectView (R.id.add_list)
	protected TextView _addList;
	
	/**
	 * Its children are PhoneNumberEditView rows, one per phone type, added by addPhoneNumberView.
	 */
	@InjectView (R.id.phone_numbers)
    protected LinearLayout _phoneNumberLayout;

    @InjectView (R.id.add_phone_number)
    protected TextView _addPhoneNumber;

    @InjectView(R.id.delete_contact)
    protected TextView _deleteContact;

    /**
     * Its children are PhysicalAddressEditView rows; the address validator and buildContact cast
     * every child to that type.
     */
    @InjectView (R.id.addresses)
    protected LinearLayout _addressesLayout;

    @InjectView (R.id.add_address)
    protected TextView _addAddress;

	// Controller interface
	@Inject protected ContactManager _contactManager;

    // Local instance variables
	public ContactEditMode editMode = ContactEditMode.Add;
	/**
	 * Holds the save and delete subscriptions so that onDestroy can drop them together.
	 */
	private CompositeSubscription subscriptions = new rx.subscriptions.CompositeSubscription();
	/**
	 * Every text watcher and row listener sets this to true. When it is false, saveContact
	 * finishes without calling the manager and onBackPressed leaves without asking.
	 */
	private boolean modified;
	/**
	 * The contact passed in at launch or restored from saved state. Update mode copies its id onto
	 * the newly built contact.
	 */
	public Contact contact;
	/**
	 * selectedLists holds the committed lists, which are shown in _listsView and written into the
	 * built contact; pendingLists is the working copy the chooser edits until OK is pressed.
	 */
	private ArrayList<ContactListMetaData> selectedLists = new ArrayList<>();
	private ArrayList<ContactListMetaData> pendingLists = new ArrayList<>();
	/**
	 * Filled by initInputs in a fixed order: email, phone, list, address. populateFields swaps the
	 * phone validator in place at its index.
	 */
	private ArrayList<Validator> validators;
	/**
	 * Passes when at least one list is selected. On failure it makes the add-list label focusable,
	 * sets the missing-list error and moves focus there, so the error bubble is visible on a view
	 * that is normally not focusable.
	 */
	private Validator listValidator = new Validator() {
		@Override
		public boolean validate() {
            boolean valid = false;
			// Clears the state left by the previous run first, so a corrected selection no longer
			// shows the old error.
			_addList.setError(null);
			_addList.setFocusable(false);
			_addList.setFocusableInTouchMode(false);
			if (selectedLists != null && selectedLists.size() > 0) {
                valid = true;
			}
            if (!valid) {
                _addList.setFocusable(true);
                _addList.setFocusableInTouchMode(true);
                _addList.setError(getResources().getString(R.string.error_missing_contact_list));
                _addList.requestFocus();
            }
            return valid;
		}
	};
    /**
     * Tracks the phone rows added since the last populateFields; each new row is registered with
     * it in addPhoneNumberView.
     */
    private ContactPhoneNumberValidator phoneNumberValidator;
    /**
     * Phone types that have no row yet, in HOME, CELL, WORK, FAX order. The add button takes the
     * first one left, and each new row removes its own type.
     */
    private ArrayList<PhoneNumberType> availablePhoneTypes;
    /**
     * Address types that have no row yet, PERSONAL before BUSINESS. It is rebuilt from the rows
     * whenever a row's type changes.
     */
    private ArrayList<AddressType> availableAddressTypes;
    /**
     * Caps the address rows; the address validator rejects more rows than this.
     */
    private static final int MAX_ADDRESSES = 2;
    private ContactList[] allContactLists;
    private String[] contactListNames;
    /**
     * One map built in onCreate and shared by every address row.
     */
    private CountryMap countryMap;
    /**
     * Fails when there are more rows than MAX_ADDRESSES, when two rows share a type, or when a US
     * or CA row fails its country validator. The count and duplicate messages are joined with a
     * blank line and shown on the add-address label.
     */
    private Validator addressValidator = new Validator() {

        @Override
        public boolean validate() {
            boolean valid;
            _addAddress.setFocusable(false);
            _addAddress.setFocusableInTouchMode(false);
            if (_addressesLayout != null) {
                StringBuilder errorBuilder = new StringBuilder();
                int childCount = _addressesLayout.getChildCount();
                valid = true;
                // Example: three rows give a childCount of 3, which is more than 2, so the count
                // error is added first.
                if (childCount > MAX_ADDRESSES) {
                    valid = false;
                    errorBuilder.append(getResources().getString(R.string.error_max_address_count_exceeded));
                }
                HashSet<AddressType> addressTypes = new HashSet<>(MAX_ADDRESSES);
                for (int i = 0; i < childCount; i++) {
                    PhysicalAddressEditView view = (PhysicalAddressEditView)_addressesLayout.getChildAt(i);
                    if (view != null) {
                        AddressData addressData = view.getAddressData();
                        if (addressData != null)
                        {
                            // HashSet.add returns false for a type already seen. With two PERSONAL
                            // rows, the second row adds a duplicate message that names the type.
                            if (!addressTypes.add(addressData.getType())) {
                                valid = false;
                                String format = view.getContext().getResources().getString(R.string.error_duplicate_address_type_template);
                                String errorMessage = String.format(format, addressData.getType().getDisplayName(view.getContext()));
                                if (errorBuilder.length() > 0) {
                                    errorBuilder.append("\n\n");
                                }
                                errorBuilder.append(errorMessage);
                            }
                            String country = addressData.getCountry();
                            if (!TextUtils.isEmpty(country)) {
                                // Only US and CA rows get a country validator; rows with any other
                                // country, or with no country, pass this step.
                                if (country.equalsIgnoreCase("US")) {
                                    // The validator call comes before "&& valid", so it still runs
                                    // when an earlier check has failed and every row shows its own
                                    // field errors.
                                    valid = new USPhysicalAddressValidator(view, false).validate() && valid;
                                } else if (country.equalsIgnoreCase("CA")) {
                                    valid = new CAPhysicalAddressValidator(view, false).validate() && valid;
                                }
                            }

                        }
                    }
                }
                // Country validator failures alone leave the builder empty, so no error is set on
                // the label in that case, although valid is false.
                if (!TextUtils.isEmpty(errorBuilder.toString())) {
                    _addAddress.setFocusable(true);
                    _addAddress.setFocusableInTouchMode(true);
                    _addAddress.setError(errorBuilder.toString());
                    _addAddress.requestFocus();
                }
            } else {
                // With no address layout there is nothing to check, so the address validator
                // passes.
                valid = true;
            }

            return valid;
        }
    };

	/**
	 * Starts the screen in Update mode for the given contact, which becomes the restored "contact"
	 * in onCreate.
	 */
	public static void launchUpdate(Context context, Contact contact) {
		Intent i = new Intent(context, ContactEditActivity.class);
		i.putExtra(EXTRA_CONTACT, contact);
		i.putExtra(EDIT_MODE_KEY, ContactEditMode.Update);
		context.startActivity(i);
	}
	
	/**
	 * Puts no contact in the intent, so populateFields leaves every input empty and the screen
	 * starts blank.
	 */
	public static void launchAdd(Context context) {
		Intent i = new Intent(context, ContactEditActivity.class);
		i.putExtra(EDIT_MODE_KEY, ContactEditMode.Add);
		context.startActivity(i);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate and setContentView, so the window is sized before the base
		// class or the layout touch it.
		ActivityUtils.setDialogSize(this, DIALOG_WIDTH_RATIO, DIALOG_HEIGHT_RATIO, DIALOG_WIDTH_RATIO, DIALOG_HEIGHT_RATIO, Integer.MAX_VALUE, Integer.MAX_VALUE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_contact_edit);
        // Order matters: the type lists and countryMap must exist before any rows are added, and
        // initInputs must fill validators before restoreState, because populateFields looks up the
        // phone validator's index and would otherwise get -1.
        resetAvailablePhoneTypes();
        countryMap = new CountryMap(this);
        refreshAvailableAddressTypes();
        initInputs();
        // onCreate reads only the launch intent's extras, so in practice the lists are always
        // loaded from the manager here, before the contact's lists are shown. The names are
        // rebuilt from them to match the chooser's order.
        if (allContactLists == null || contactListNames == null) {
            allContactLists = _contactManager.getContactLists();
            contactListNames = extractListNames(allContactLists);
        }
        // Both launch helpers always put the edit mode, so the extras bundle that restoreState
        // reads is present for screens opened through them.
        if (getIntent() != null) {
            restoreState(getIntent().getExtras());
        }

		getActionBar().setDisplayHomeAsUpEnabled(true);

		// Add keeps the delete button hidden; only Update shows it.
		switch (editMode) {
			case Add:
				setTitle(R.string.contact_add_title);
				break;
			case Update:
				setTitle(R.string.contact_edit_title);
				_deleteContact.setVisibility(View.VISIBLE);
				break;

		}
		// Remains the result unless onSaveSuccess later replaces it with RESULT_OK.
		setResult(RESULT_CANCELED);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs after onCreate has filled the screen from the intent, so the saved contact, mode
        // and lists replace those values.
        super.onRestoreInstanceState(savedInstanceState);
		// populateFields runs a second time here. The phone and address layouts are cleared
		// first.
		restoreState(savedInstanceState);
	}

	/**
	 * Sets up the name and email inputs and builds the validator list. It is called once from
	 * onCreate, before any fields are populated.
	 */
	private void initInputs() {
		validators = new ArrayList<>(3);

		if (_firstName != null) {
            EditText firstName = _firstName.getEditText();
			firstName.addTextChangedListener(new TextChangeWatcher() {
				@Override
				public void onTextChanged() {
					modified = true;
				}
			});
            // Person-name input with each word capitalised and no suggestions.
            // IME_FLAG_NO_EXTRACT_UI keeps the keyboard from switching to the full-screen extract
            // editor in landscape.
            firstName.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME | InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            firstName.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		}
		
		if (_lastName != null) {
            EditText lastName = _lastName.getEditText();
            lastName.addTextChangedListener(new TextChangeWatcher() {
				@Override
				public void onTextChanged() {
					modified = true;
				}
            });
            lastName.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME | InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            lastName.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		}
		
		if (_emailAddress != null) {
            EditText emailAddress = _emailAddress.getEditText();
            emailAddress.addTextChangedListener(new TextChangeWatcher() {
				@Override
				public void onTextChanged() {
					modified = true;
				}
            });
            emailAddress.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            emailAddress.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

			EmailTextValidator emailValidator = new EmailTextValidator(emailAddress);
			validators.add(emailValidator);
		}

		// Added whether or not the other inputs exist, so the phone validator always has a slot
		// that populateFields can replace.
		phoneNumberValidator = new ContactPhoneNumberValidator();
		validators.add(phoneNumberValidator);

		// The list error is cleared here before the list validator is added, so the form does not
		// open with a missing-list error already shown.
		if (_addList != null) {
			_addList.setError(null);
			validators.add(listValidator);
		}
        if (_addAddress != null) {
            validators.add(addressValidator);
        }

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves a contact built from the current views instead of the loaded one, so edits that
		// were not saved survive recreation. The id is copied because buildContact leaves it
		// unset.
		Contact savedContact = buildContact();
		if (contact != null) {
			savedContact.setId(contact.getId());
		}
		outState.putParcelable("contact", savedContact);
		outState.putSerializable(EDIT_MODE_KEY, editMode);
		outState.putParcelableArray(ALL_CONTACT_LISTS_KEY, allContactLists);
	}

	/**
	 * Each key is optional, and a missing key keeps the current value. The bundle itself must not
	 * be null. The method always ends by refilling the views.
	 */
	private void restoreState(Bundle bundle) {
		if (bundle.containsKey("contact")) {
			contact = (Contact) bundle.getParcelable("contact");
		}
		if (bundle.containsKey(EDIT_MODE_KEY)) {
			editMode = (ContactEditMode) bundle.getSerializable(EDIT_MODE_KEY);
		}
		if (bundle.containsKey(ALL_CONTACT_LISTS_KEY)) {
			allContactLists = (ContactList[]) bundle.getParcelableArray(ALL_CONTACT_LISTS_KEY);
		}
		populateFields();
	}

	/**
	 * Runs every validator without stopping at the first failure, so all invalid inputs show their
	 * errors together.
	 */
	public boolean validate() {
		boolean validated = true;
		for (Validator validator : validators) {
			if (!validator.validate()) {
				validated = false;
			}
		}
		return validated;
	}

	/**
	 * Does nothing while contact is null. Only the first email address is shown.
	 */
	private void populateFields() {

		if (contact != null) {
            String emailAddress = null;
            EmailAddress[] emailAddressObjs = contact.getEmailAddresses();
            if (emailAddressObjs != null && emailAddressObjs.length > 0) {
                emailAddress = emailAddressObjs[0].getEmailAddress();
            }
            _emailAddress.getEditText().setText(emailAddress);
            _firstName.getEditText().setText(contact.getFirstName());
            _lastName.getEditText().setText(contact.getLastName());

            ContactListMetaData[] listMetaData = contact.getLists();
            // When the contact has no lists, the current selection and its views are left as they
            // are.
            if (listMetaData != null && listMetaData.length > 0) {
                selectedLists = new ArrayList<>(Arrays.asList(listMetaData));
                refreshListsView();
            }

            if (_phoneNumberLayout != null) {
                _phoneNumberLayout.removeAllViews();
            }
            // A fresh validator drops the rows removed just above. Setting it at the same index
            // keeps the validator order unchanged.
            int phoneValidatorIndex = validators.indexOf(phoneNumberValidator);
            phoneNumberValidator = new ContactPhoneNumberValidator();
            validators.set(phoneValidatorIndex, phoneNumberValidator);
            // Makes all four phone types available again, so the rows re-added below can each take
            // their type.
            resetAvailablePhoneTypes();
            String homePhoneNumber = contact.getHomePhone();
            String cellPhoneNumber = contact.getCellPhone();
            String workPhoneNumber = contact.getWorkPhone();
            String faxPhoneNumber = contact.getFax();
            // Rows are added in HOME, CELL, WORK, FAX order, and each row removes its type from
            // the available list.
            if (!TextUtils.isEmpty(homePhoneNumber)) {
                addPhoneNumberView(PhoneNumberType.HOME, homePhoneNumber);
            }
            if (!TextUtils.isEmpty(cellPhoneNumber)) {
                addPhoneNumberView(PhoneNumberType.CELL, cellPhoneNumber);
            }
            if (!TextUtils.isEmpty(workPhoneNumber)) {
                addPhoneNumberView(PhoneNumberType.WORK, workPhoneNumber);
            }
            if (!TextUtils.isEmpty(faxPhoneNumber)) {
                addPhoneNumberView(PhoneNumberType.FAX, faxPhoneNumber);
            }

            if (_addressesLayout != null) {
                _addressesLayout.removeAllViews();
                Address[] addresses = contact.getAddresses();
                // getAddresses() is null when the contact has no addresses.
                if (addresses != null) {
                    for (Address address : addresses) {
                        AddressType type = address.getType();
                        addAddressView(type, address);
                    }
                }
            }
		}
	}

	/**
	 * Builds a new Contact from the current views, without an id; callers that need the id copy it
	 * on themselves. Names are trimmed, and the lists are copied from selectedLists into an array.
	 */
	private Contact buildContact() {
		Contact contact = new Contact();
		contact.setEmailAddresses(buildEmailAddresses());
		contact.setFirstName(_firstName.getText().trim());
		contact.setLastName(_lastName.getText().trim());

		ContactListMetaData[] listMetaData = new ContactListMetaData[selectedLists.size()];
		selectedLists.toArray(listMetaData);
		contact.setLists(listMetaData);

        if (_phoneNumberLayout != null) {
            int childCount = _phoneNumberLayout.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = _phoneNumberLayout.getChildAt(i);
                if (child instanceof PhoneNumberEditView) {
                    PhoneNumberEditView view = ((PhoneNumberEditView)child);
                    String phoneNumber = view.getPhoneNumber();
                    // In Add mode an empty number becomes null; in Update mode an empty string is
                    // passed through as it is.
                    if (editMode == ContactEditMode.Add) {
                        if (phoneNumber != null && phoneNumber.length() == 0) {
                            phoneNumber = null;
                        }
                    }
                    // Each row writes the field for its type. If two rows had the same type, the
                    // later row's value would replace the earlier one.
                    switch (view.getPhoneNumberType()) {
                        case HOME:
                            contact.setHomePhone(phoneNumber);
                            break;
                        case CELL:
                            contact.setCellPhone(phoneNumber);
                            break;
                        case WORK:
                            contact.setWorkPhone(phoneNumber);
                            break;
                        case FAX:
                            contact.setFax(phoneNumber);
                            break;
                    }
                }
            }

        }

        if (_addressesLayout != null) {
            int childCount = _addressesLayout.getChildCount();
            ArrayList<Address> addresses = new ArrayList<>();
            for (int i = 0; i < childCount; i++) {
                Object child = _addressesLayout.getChildAt(i);
                if (child != null) {
                    PhysicalAddressEditView view = (PhysicalAddressEditView)child;
                    AddressData addressData = view.getAddressData();
                    // Rows that convert to a null Address are skipped.
                    Address address = AddressData.toAddress(addressData);
                    if (address != null) {
                        addresses.add(address);
                    }
                }
            }
            // When no address row converts, setAddresses is never called and the contact's
            // addresses stay at their default.
            if (addresses.size() > 0) {
                Address[] addressesAll = new Address[addresses.size()];
                addresses.toArray(addressesAll);
                contact.setAddresses(addressesAll);
            }
        }

		return contact;
	}

	private EmailAddress[] buildEmailAddresses() {
		final String trimmedEmail = _emailAddress.getText().trim();
		EmailAddress[] emailAddresses;
		if (TextUtils.isEmpty(trimmedEmail)) {
			emailAddresses = null;
		} else {
			EmailAddress emailAddress = new EmailAddress();
			emailAddress.setEmailAddress(trimmedEmail);
			emailAddresses = new EmailAddress[] { emailAddress };
		}
		return emailAddresses;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.act_contact_edit, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
			case android.R.id.home:
				// Goes through this class's onBackPressed, so the discard prompt still applies
				// when the user taps Up.
				onBackPressed();
				result = false;
				break;
			case R.id.action_save:
				// Saves only when every validator passes. The item counts as handled either way,
				// so a failed check just leaves the errors on screen.
				if (validate()) {
					saveContact();
				}
				result = true;
				break;
			default:
				result = super.onOptionsItemSelected(item);
		}
		return result;
	}

    /**
     * Uses the first free type; with HOME and CELL already used, the new row is WORK. Once all
     * four types are used, a limit dialog is shown instead.
     */
    @OnClick(R.id.add_phone_number)
    protected void addPhoneNumberInputControl() {
        if (availablePhoneTypes.size() > 0) {
            addPhoneNumberView(availablePhoneTypes.get(0), null);
        } else {
            showErrorDialog(R.string.error_email_limit_reached_title, R.string.error_email_limit_reached_message, PHONE_LIMIT_DIALOG_TAG);
        }
    }

    /**
     * The first new row is PERSONAL and the second is BUSINESS; a third attempt shows the limit
     * dialog.
     */
    @OnClick(R.id.add_address)
    protected void addAddressInputControl() {
        if (availableAddressTypes.size() > 0) {
            addAddressView(availableAddressTypes.get(0), null);
        } else {
            showErrorDialog(R.string.error_address_limit_reached_title, R.string.error_address_limit_reached_message, ADDRESS_LIMIT_DIALOG_TAG);
        }
    }

    /**
     * Creates one phone row of the given type, optionally with a number filled in, and keeps the
     * layout, the validator and the available-type list in step with it.
     */
    protected void addPhoneNumberView(PhoneNumberType type, String value) {
		final LayoutInflater inflater = (LayoutInflater) getSystemService(
				Activity.LAYOUT_INFLATER_SERVICE);
		// The parent is passed so the row gets the right layout params, but attach is false so the
		// addView call below is the only place it is attached.
		final PhoneNumberEditView view = (PhoneNumberEditView) inflater.inflate(R.layout.li_typed_phone_number_edit, _phoneNumberLayout, false);
        view.setPhoneNumberType(type);
        view.setPhoneNumber(value);
        view.addListener(new PhoneNumberChangeListener() {
            @Override
            public void onPhoneNumberChanged(String value) {
                modified = true;
            }

            @Override
            public void onPhoneNumberTypeChanged(PhoneNumberType type) {
                modified = true;
            }
        });
		_phoneNumberLayout.addView(view);
        phoneNumberValidator.addPhoneNumberView(view);
        // remove(Object) takes out the first matching type; if the type was already taken, nothing
        // changes.
        availablePhoneTypes.remove(type);
	}

    /**
     * Converts the address to editable data, forces the given type onto it, and adds one editable
     * row with two address lines. Any field change marks the form modified.
     */
    protected void addAddressView(AddressType type, Address address) {
        AddressData addressData = AddressData.fromAddress(address);
        addressData.setType(type);
        final LayoutInflater inflater = (LayoutInflater) getSystemService(
                Activity.LAYOUT_INFLATER_SERVICE);
        PhysicalAddressEditView view = (PhysicalAddressEditView) inflater.inflate(R.layout.inc_typed_physical_address, _addressesLayout, false);
        view.setCountryMap(countryMap);
        view.setAddressTypedEnabled(true);
        view.setAddressData(addressData);
        view.setNumberOfAddressLines(2);
        view.addListener(new PhysicalCountryAddressChangeListener() {
            @Override
            public void onCountryChanged(String value) {
                modified = true;
            }

            @Override
            public void onAddress1Changed(String value) {
                modified = true;
            }

            @Override
            public void onAddress2Changed(String value) {
                modified = true;
            }

            @Override
            public void onAddress3Changed(String value) {
                modified = true;
            }

            @Override
            public void onCityChanged(String value) {
                modified = true;
            }

            @Override
            public void onStateChanged(String value, String id) {
                modified = true;
            }

            @Override
            public void onPostalCodeChanged(String value) {
                modified = true;
            }

            @Override
            public void onAddressTypeChanged(AddressType type) {
                modified = true;
                // A type change can free one type and take another, so the free list is rebuilt
                // from the rows.
                refreshAvailableAddressTypes();
            }
        });
        _addressesLayout.addView(view);
        availableAddressTypes.remove(type);
    }

    /**
     * add(index, element) places each type at its ordinal. This only works when HOME, CELL, WORK
     * and FAX have ordinals 0 to 3 in that order; otherwise it throws IndexOutOfBoundsException.
     */
    private void resetAvailablePhoneTypes() {
        availablePhoneTypes = new ArrayList<>(4);
        availablePhoneTypes.add(PhoneNumberType.HOME.ordinal(), PhoneNumberType.HOME);
        availablePhoneTypes.add(PhoneNumberType.CELL.ordinal(), PhoneNumberType.CELL);
        availablePhoneTypes.add(PhoneNumberType.WORK.ordinal(), PhoneNumberType.WORK);
        availablePhoneTypes.add(PhoneNumberType.FAX.ordinal(), PhoneNumberType.FAX);
    }

    /**
     * Rebuilds the free list as every address type minus those used by the current rows. Example:
     * a single BUSINESS row leaves [PERSONAL]. It relies on the same ordinal-index rule as the
     * phone types.
     */
    private void refreshAvailableAddressTypes() {
        if (availableAddressTypes != null) {
            availableAddressTypes.clear();
        } else {
            availableAddressTypes = new ArrayList<>(MAX_ADDRESSES);
        }
        availableAddressTypes.add(AddressType.PERSONAL.ordinal(), AddressType.PERSONAL);
        availableAddressTypes.add(AddressType.BUSINESS.ordinal(), AddressType.BUSINESS);
        if (_addressesLayout != null) {
            int childCount = _addressesLayout.getChildCount();
            for (int i = 0; i < childCount; i++) {
                Object child = _addressesLayout.getChildAt(i);
                if (child instanceof PhysicalAddressEditView) {
                    PhysicalAddressEditView view = (PhysicalAddressEditView)child;
                    AddressData addressData = view.getAddressData();
                    availableAddressTypes.remove(addressData.getType());
                }
            }
        }
    }

    /**
     * Returns a contact rebuilt from the views, not the one the observable emitted, and does not
     * finish; onSaveComplete closes the screen.
     */
    private Action1<Contact> onSaveSuccess = new Action1<Contact>() {
		@Override
		public void call(Contact contact) {
			Ln.debug("Contact local save completed");
			Intent i = new Intent();
			i.putExtra(EXTRA_CONTACT, buildContact());
			setResult(Activity.RESULT_OK, i);
		}
	};

	/**
	 * Runs only when the observable completes normally, so after an error the screen stays open
	 * for a retry.
	 */
	private Action0 onSaveComplete = new Action0() {
		@Override
		public void call() {
			setBusy(false);
			Ln.debug("Contact save finished");
			finish();
		}
	};

	/**
	 * Clears the busy state and then picks the feedback: no network shows a retry dialog whose OK
	 * runs saveContact again, an email already in use shows an error dialog, and anything else
	 * shows a crouton.
	 */
	private Action1<Throwable> onSaveError = new Action1<Throwable>() {
		@Override
		public void call(Throwable throwable) {
			Ln.e(throwable, "Contact save failed");
			setBusy(false);
            if (throwable instanceof UnknownHostException) {
                showRetryDialog(R.string.error_no_network_title, R.string.please_try_again_message, RETRY_DIALOG_TAG);
            } else if (throwable instanceof ContactEmailAddressAlreadyInUseError) {
                showErrorDialog(R.string.error_save_contact_failed, R.string.error_email_address_already_in_use, EMAIL_DIALOG_TAG);
            } else {
				Crouton.showText(ContactEditActivity.this, R.string.error_save_contact_failed, CroutonStyle.alertStyle);
			}
		}
	};

	/**
	 * With no changes it finishes and leaves the result canceled. Update mode relies on contact
	 * being non-null to copy the id.
	 */
	private void saveContact() {
		if (modified) {
			setBusy(true);
			switch (editMode) {
				case Add:
					save(_contactManager.createContact(buildContact()));
					break;
				case Update:
					Contact updated = buildContact();
					updated.setId(contact.getId());
					save(_contactManager.updateContact(updated));
					break;
			}
		} else {
			finish();
		}
	}

	/**
	 * subscribeOn(io) runs the manager's work off the main thread, and bindActivity ties delivery
	 * of the callbacks to this activity.
	 */
	private void save(Observable<Contact> saved) {
		subscriptions.add(
				AndroidObservable.bindActivity(this, saved)
						.subscribeOn(Schedulers.io()).subscribe(onSaveSuccess,
								onSaveError, onSaveComplete)
		);
	}

    /**
     * Has only a negative button, so these dialogs never send a positive event.
     */
    private void showErrorDialog(int titleResId, int messageResId, String tag) {
        new AlertDialogFragment.Builder()
                .setTitle(titleResId)
                .setMessage(messageResId)
                .setNegativeButton(android.R.string.ok)
                .show(ContactEditActivity.this, tag);
    }

    /**
     * Its positive button sends a positive event carrying the tag; handleAlertDialogPositive
     * retries the save when the tag is RETRY_DIALOG_TAG.
     */
    private void showRetryDialog(int titleResId, int messageResId, String tag) {
        new AlertDialogFragment.Builder()
                .setTitle(titleResId)
                .setMessage(messageResId)
                .setNegativeButton(android.R.string.cancel)
                .setPositiveButton(R.string.retry_positive)
                .show(ContactEditActivity.this, tag);
    }

    /**
     * Disables or re-enables every input, including the dynamic phone and address rows, while a
     * save is in flight, and refreshes the options menu.
     */
    private void setBusy(boolean value) {
		supportInvalidateOptionsMenu();
		setProgressBarIndeterminateVisibility(value);
		_firstName.setEnabled(!value);
		_lastName.setEnabled(!value);
		_emailAddress.setEnabled(!value);
		_addList.setEnabled(!value);
        if (_phoneNumberLayout != null) {
            int childCount = _phoneNumberLayout.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View view = _phoneNumberLayout.getChildAt(i);
                if (view instanceof PhoneNumberEditView) {
                    view.setEnabled(!value);
                }
            }
        }
        if (_addressesLayout != null) {
            int childCount = _addressesLayout.getChildCount();
            for (int i = 0; i < childCount; i++) {
                Object view = _addressesLayout.getChildAt(i);
                if (view != null) {
                    View viewAsView = (View) view;
                    viewAsView.setEnabled(!value);
                }
            }
        }
	}

	/**
	 * Seeds pendingLists from the committed selection and checks the entries whose ids match
	 * selected lists. contactListNames is in the same order as allContactLists, so dialog index i
	 * refers to allContactLists[i]. Example: a selected id equal to allContactLists[2]'s id sets
	 * checkedItems[2].
	 */
	@OnClick(R.id.add_list)
	protected void chooseContactList() {
		pendingLists.clear();
		pendingLists.addAll(selectedLists);
		AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder();
		final boolean[] checkedItems = new boolean[allContactLists.length];
		for (ContactListMetaData listMetaData : selectedLists) {
			for (int i = 0; i < allContactLists.length; i++) {
				ContactList contactList = allContactLists[i];
				if (contactList.getId().equals(listMetaData.getId())) {
					checkedItems[i] = true;
					break;
				}
			}
		}

		builder.setTitle(R.string.send_to_chooser_title)
				.setPositiveButton(android.R.string.ok)
				.setNegativeButton(android.R.string.cancel)
				.setMultiChoiceItems(contactListNames, checkedItems)
				.show(this, CHOOSE_LIST_TAG);
	}

	/**
	 * Returns the names in the same order as the input array; with no lists it logs to Crashlytics
	 * and returns an empty array.
	 */
	private String[] extractListNames(ContactList[] allContactLists) {
		if (allContactLists == null || allContactLists.length == 0) {
			String oroborousUserMessage = "This account has no lists?";
			Crashlytics.log(oroborousUserMessage);
			return new String[0];
		}
		ArrayList<String> names = new ArrayList<>(allContactLists.length);
		for (ContactList list : allContactLists) {
			names.add(list.getName());
		}

		return names.toArray(new String[names.size()]);
	}

	/**
	 * Linear search by id; returns null when no list matches.
	 */
	private ContactList findListById(String id) {
		ContactList list = null;
		for (ContactList contactList : allContactLists) {
			if (contactList.getId().equals(id)) {
				list = contactList;
				break;
			}
		}
		return list;
	}

	/**
	 * The inflated label carries the list id as its tag.
	 */
	private TextView createListView(ContactList contactList, LayoutInflater layoutInflater) {
		TextView textView = (TextView) layoutInflater.inflate(R.layout.li_contact_list,
				null, false);
		textView.setText(contactList.getName());
		textView.setTag(contactList.getId());
		return textView;
	}

	/**
	 * Rebuilds the list labels from selectedLists; lists whose id is not in allContactLists are
	 * skipped.
	 */
	private void refreshListsView() {
		ContactListMetaData[] listMetaData = new ContactListMetaData[selectedLists.size()];
		selectedLists.toArray(listMetaData);
		_listsView.removeAllViews();
		for (ContactListMetaData listMeta : selectedLists) {
			ContactList contactList = findListById(listMeta.getId());
			if (contactList != null) {
				TextView listView = createListView(contactList, getLayoutInflater());
				_listsView.addView(listView);
			}

		}
	}

    @OnClick(R.id.delete_contact)
    protected void onDeletePressed() {
        new AlertDialogFragment.Builder()
                .setTitle(R.string.delete_contact_dialog_title)
                .setMessage(R.string.delete_contact_dialog_message)
                .setPositiveButton(R.string.delete)
                .setNegativeButton(android.R.string.cancel)
                .show(this, DELETE_CONTACT_TAG);
    }

    /**
     * Removes the contact from its lists through the manager and reuses the save callbacks, so
     * success sets RESULT_OK and completion finishes the screen.
     */
    private void deleteContactFromServer() {
        subscriptions.add(
                AndroidObservable.bindActivity(this, _contactManager.removeFromContactLists(contact))
                        .subscribeOn(Schedulers.io())
                        .subscribe(onSaveSuccess, onSaveError, onSaveComplete)
        );
    }

    @Override
    public void onBackPressed() {
        // When there are changes, leaving waits for the discard dialog; its positive event calls
        // super.onBackPressed directly, which skips this check.
        if (modified) {
            new AlertDialogFragment.Builder()
                    .setMessage(R.string.discard_changes)
                    .setPositiveButton(R.string.discard)
                    .setNegativeButton(android.R.string.cancel)
                    .show(this, CONTACT_EDIT_ACTIVITY_TAG);
        } else {
            super.onBackPressed();
        }
    }

	/**
	 * Each toggle in the list chooser changes only pendingLists. The index picks from
	 * allContactLists, and the new metadata is always ACTIVE.
	 */
	@Subscribe
	public void handleAlertDialogItemSelected(AlertDialogItemSelectedEvent event) {
		if (event.getTag().equals(CHOOSE_LIST_TAG)) {
            int which = event.getWhich();
            ContactList list = allContactLists[which];
            ContactListMetaData listMeta = new ContactListMetaData();
			listMeta.setId(list.getId());
			listMeta.setStatus(ContactStatus.ACTIVE);
			if (event.isChecked()) {
                pendingLists.add(listMeta);
			} else {
				// remove finds the entry through ContactListMetaData.equals, comparing it with the
				// metadata just built.
				pendingLists.remove(listMeta);
			}
		}
	}

	@Subscribe
	public void handleAlertDialogPositive(AlertDialogPositiveEvent event) {
		// Dispatches on the dialog tag: retry saves again, discard leaves, list OK commits and
		// redraws the labels, and delete calls the server.
		if (event != null) {
			if (event.getTag().equals(RETRY_DIALOG_TAG)) {
				saveContact();
			} else if (event.getTag().equals(CONTACT_EDIT_ACTIVITY_TAG)) {
				super.onBackPressed();
			} else if (event.getTag().equals(CHOOSE_LIST_TAG)) {
				commitListSelection();
				refreshListsView();
			} else if (event.getTag().equals(DELETE_CONTACT_TAG)) {
                deleteContactFromServer();
            }

        }
	}

	@Override
	protected String getScreenName() {
		String screenName;
		// Update reports "Edit Contact"; every other mode reports "Add Contact".
		if (editMode == ContactEditMode.Update) {
			screenName = "Edit Contact";
		} else {
			screenName = "Add Contact";
		}
		return screenName;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// CompositeSubscription.clear unsubscribes everything it holds, so save callbacks no
		// longer run after the activity is destroyed.
		subscriptions.clear();
    }

	/**
	 * Empties selectedLists in place and refills it from pendingLists. Example: pending [A, B]
	 * gives selected [A, B]; an empty pending list leaves the selection empty, so the list
	 * validator will fail.
	 */
	private void commitListSelection() {
        ArrayList<ContactListMetaData> updatedLists = selectedLists;
        updatedLists.clear();
		if (pendingLists != null && pendingLists.size() > 0) {
            for (ContactListMetaData pendingList : pendingLists) {
				updatedLists.add(pendingList);
            }
            selectedLists = updatedLists;
		}
	}

}
