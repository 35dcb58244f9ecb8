/*
 * Checks the contact editor's field validators under Robolectric: email, US and Canadian
 * addresses, and the set of phone numbers. Address cases inflate the typed address layout, pick a
 * country in its spinner and fill street, city and zip. Each validator is then built over that
 * view with a required flag and asked to validate. Phone cases inflate one row per number and add
 * or remove rows on a single ContactPhoneNumberValidator, so its verdict depends on every row
 * added so far.
 */
package com.melvevex.quickview.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.Spinner;

import com.melvevex.quickview.R;
import com.melvevex.quickview.contacts.model.PhoneNumberType;
import com.melvevex.quickview.contacts.validators.CAPhysicalAddressValidator;
import com.melvevex.quickview.contacts.validators.ContactPhoneNumberValidator;
import com.melvevex.quickview.contacts.validators.EmailTextValidator;
import com.melvevex.quickview.contacts.validators.USPhysicalAddressValidator;
import com.melvevex.view.address.PhysicalAddressEditView;
import com.melvevex.widget.floatinglabel.FloatLabelEditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

/** The rules the contact editor checks before it saves. */
@RunWith(RobolectricTestRunner.class)
public class ValidatorsTest {

    /**
     * Hosts the inflated views and supplies the context and resources; setUp builds a new one
     * before each test.
     */
    private Activity activity;

    @Before
    public void setUp() {
        // setup() drives the activity through its lifecycle to resumed, so that getLayoutInflater
        // and setContentView can be used on it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * The country must appear in R.array.country_codes, because its position in that array is used
     * as the spinner position.
     */
    private PhysicalAddressEditView address(String country, String line1, String city, String zip) {
        PhysicalAddressEditView view = (PhysicalAddressEditView) activity.getLayoutInflater().inflate(R.layout.inc_typed_physical_address, null);
        // Each call inflates a new view and makes it the activity content, replacing the view from
        // any earlier call.
        activity.setContentView(view);
        ((Spinner) view.findViewById(R.id.country)).setSelection(
                Arrays.asList(activity.getResources().getStringArray(R.array.country_codes)).indexOf(country));
        // Runs the tasks that the selection change posted to the main looper before the fields are
        // filled, so the texts below are set after them.
        ShadowLooper.idleMainLooper();
        ((FloatLabelEditText) view.findViewById(R.id.address1)).getEditText().setText(line1);
        ((FloatLabelEditText) view.findViewById(R.id.city)).getEditText().setText(city);
        ((FloatLabelEditText) view.findViewById(R.id.zip)).getEditText().setText(zip);
        return view;
    }

    @Test
    public void emailMustBeGivenAndWellFormed() {
        // A new EditText is empty, so the first validate call checks that an empty address is
        // rejected.
        EditText email = new EditText(activity);
        EmailTextValidator validator = new EmailTextValidator(email);
        assertFalse(validator.validate());
        email.setText("nobody@");
        assertFalse(validator.validate());
        // On failure the validator puts an error on the field itself, and its text is the
        // invalid_email_field string.
        assertEquals(activity.getString(R.string.invalid_email_field), email.getError().toString());
        // Leading and trailing spaces around an otherwise valid address still pass.
        email.setText(" bea@mail.example ");
        assertTrue(validator.validate());
    }

    @Test
    public void usAddressesNeedStreetCityAndAZipCode() {
        // Five digits pass as a zip, and so do five digits, a hyphen and four digits; four digits
        // fail.
        assertTrue(new USPhysicalAddressValidator(address("US", "1 Main Street", "Springfield", "12345"), true).validate());
        assertTrue(new USPhysicalAddressValidator(address("US", "1 Main Street", "Springfield", "12345-6789"), true).validate());
        assertFalse(new USPhysicalAddressValidator(address("US", "1 Main Street", "Springfield", "1234"), true).validate());
        // An empty city fails when the address is required.
        assertFalse(new USPhysicalAddressValidator(address("US", "1 Main Street", "", "12345"), true).validate());
        // An address that is not required passes even when empty.
        assertTrue(new USPhysicalAddressValidator(address("US", "", "", ""), false).validate());
    }

    @Test
    public void canadianAddressesNeedAPostalCodeOfThatForm() {
        // The postal code passes with or without the space in the middle.
        assertTrue(new CAPhysicalAddressValidator(address("CA", "1 Main Street", "Ottawa", "K1A 0B1"), true).validate());
        assertTrue(new CAPhysicalAddressValidator(address("CA", "1 Main Street", "Ottawa", "K1A0B1"), true).validate());
        // The same code fails with a leading D, and it also fails in lower case.
        assertFalse(new CAPhysicalAddressValidator(address("CA", "1 Main Street", "Ottawa", "D1A 0B1"), true).validate());
        assertFalse(new CAPhysicalAddressValidator(address("CA", "1 Main Street", "Ottawa", "k1a 0b1"), true).validate());
    }

    @Test
    public void eachPhoneTypeOnceAndNumbersUpToFiftyCharacters() {
        // One validator collects all the rows, and a duplicate is judged against the rows added so
        // far.
        ContactPhoneNumberValidator validator = new ContactPhoneNumberValidator();
        PhoneNumberEditView home = phone(PhoneNumberType.HOME, "555-0100");
        validator.addPhoneNumberView(home);
        assertTrue(validator.validate());
        PhoneNumberEditView secondHome = phone(PhoneNumberType.HOME, "555-0101");
        validator.addPhoneNumberView(secondHome);
        // A second HOME row makes the set fail, because each type may appear only once.
        assertFalse(validator.validate());
        // Removing the duplicate leaves HOME alone again. new char[51] filled with '\0' and then
        // replaced gives 51 fives, one more than the fifty allowed.
        validator.removePhoneNumberView(secondHome);
        validator.addPhoneNumberView(phone(PhoneNumberType.WORK, new String(new char[51]).replace('\0', '5')));
        assertFalse(validator.validate());
    }

    /**
     * The row is inflated without a parent and never attached; only its type and its number text
     * are set.
     */
    private PhoneNumberEditView phone(PhoneNumberType type, String number) {
        PhoneNumberEditView view = (PhoneNumberEditView) activity.getLayoutInflater().inflate(R.layout.li_typed_phone_number_edit, null);
        view.setPhoneNumberType(type);
        ((EditText) view.findViewById(R.id.phone_number)).setText(number);
        return view;
    }
}
