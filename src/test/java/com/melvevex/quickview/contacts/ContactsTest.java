/*
 * Tests the contacts screens against a fresh ServiceStandIn, seeded with one list of two contacts
 * and a signed-in session. The helpers chain together: contacts() opens the list from the
 * dashboard drawer and waits for both rows. detail() clicks row 1 and waits for the named contact,
 * and edits open from the detail screen's menu. What each action saved is read back from the
 * service through seed.api. Rows and details fill in some time after a screen opens, so Wait.until
 * polls for them instead of idling once.
 */
package com.melvevex.quickview.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melvevex.appconnect.v2.contactlist.ContactList;
import com.melvevex.appconnect.v2.contacts.Contact;
import com.melvevex.quickview.R;
import com.melvevex.quickview.dashboard.DashboardActivity;
import com.melvevex.testing.Screens;
import com.melvevex.testing.Seed;
import com.melvevex.testing.Session;
import com.melvevex.testing.StandIn;
import com.melvevex.testing.Wait;
import com.melvevex.widget.floatinglabel.FloatLabelEditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import standin.ServiceStandIn;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

    private ServiceStandIn standIn;
    private Seed seed;
    private ContactList list;
    private Contact cal;

    @Before
    public void setUp() throws Exception {
        standIn = StandIn.start();
        seed = new Seed(standIn, "ann");
        list = seed.list("Customers");
        // Kept so tests can change this contact on the service and look it up by id; the second
        // contact gives the list its second row.
        cal = seed.contact("cal@mail.example", list);
        seed.contact("bea@mail.example", list);
        Session.relaunch(0, seed.account);
    }

    @After
    public void tearDown() {
        // Lets the click debounce re-enable itself; it is shared by every later test.
        ShadowLooper.idleMainLooper();
        standIn.stop();
    }

    /** The contacts screen from the dashboard's drawer, once its list holds every contact. */
    private DashboardActivity contacts() throws Exception {
        final DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        dashboard.findViewById(R.id.view_contacts).performClick();
        // Polls until the list holds at least the two seeded contacts; a null list or adapter
        // counts as not yet loaded.
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ListView rows = list(dashboard);
                return rows != null && rows.getAdapter() != null && rows.getAdapter().getCount() >= 2;
            }
        });
        return dashboard;
    }

    private static ListView list(DashboardActivity dashboard) {
        // The view under the container may be a plain ListView or a StickyListHeadersListView,
        // whose wrapped ListView is returned; a missing view gives null.
        View view = dashboard.findViewById(R.id.contacts_list_container).findViewById(android.R.id.list);
        return view instanceof ListView ? (ListView) view
                : view == null ? null : ((se.emilsjolander.stickylistheaders.StickyListHeadersListView) view).getWrappedList();
    }

    private static String row(View details, int id) {
        // A detail row's value sits in its text2 child.
        return ((TextView) details.findViewById(id).findViewById(android.R.id.text2)).getText().toString();
    }

    private ContactDetailActivity detail(final String name) throws Exception {
        DashboardActivity dashboard = contacts();
        ListView rows = list(dashboard);
        // Clicks adapter position 1 with a null view; the wait below checks by name that the
        // expected contact opened.
        rows.performItemClick(null, 1, rows.getAdapter().getItemId(1));
        final ContactDetailActivity detail = Screens.follow(dashboard, ContactDetailActivity.class);
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Polls the name text because the details fill in after the screen opens.
                return name.equals(((TextView) detail.findViewById(R.id.contact_detail_name)).getText().toString());
            }
        });
        return detail;
    }

    @Test
    public void aContactOfTheSortedListShowsItsDetailsAndCanBeCalledOrMailed() throws Exception {
        // Makes send and dial intents resolvable before the detail screen opens, so its phone and
        // mail rows can start them.
        Screens.installApp(new Intent(Intent.ACTION_SEND).setType("plain/text"),
                new Intent(Intent.ACTION_DIAL, android.net.Uri.parse("tel:555-1212")));
        // Written to the service before the detail screen loads, so the screen shows the new
        // phone.
        cal.setHomePhone("555-0100");
        seed.api.updateContact(cal.getId(), com.melvevex.appconnect.v2.contacts.ActionBy.ACTION_BY_OWNER, cal);
        ContactDetailActivity detail = detail("First cal");
        assertEquals("555-0100", row(detail.findViewById(android.R.id.content), R.id.contact_detail_home_phone));
        detail.findViewById(R.id.contact_detail_home_phone).performClick();
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:555-0100", dial.getDataString());
        assertEquals("cal@mail.example", row(detail.findViewById(android.R.id.content), R.id.contact_detail_email));
        // The first child of the membership group names the seeded list.
        assertEquals("Customers", ((TextView) ((android.view.ViewGroup) detail.findViewById(R.id.contact_detail_list_membership)).getChildAt(0)).getText().toString());

        detail.findViewById(R.id.contact_detail_email).performClick();
        Intent mail = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The mail intent carries the address as the first entry of the EXTRA_EMAIL array, not as
        // its data.
        assertEquals("cal@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void anEditedContactIsSavedOnTheService() throws Exception {
        com.melvevex.appconnect.v2.contacts.Address abroad = new com.melvevex.appconnect.v2.contacts.Address();
        abroad.setAddressType(com.melvevex.appconnect.v2.contacts.AddressType.PERSONAL);
        abroad.setLine1("1 High Street");
        abroad.setCity("London");
        abroad.setStateProvince("Greater London");
        abroad.setPostalCode("SW1A 1AA");
        abroad.setCountry("GB");
        // Set on the service before the detail screen opens, so the edit form loads this address.
        cal.setAddresses(new com.melvevex.appconnect.v2.contacts.Address[]{abroad});
        seed.api.updateContact(cal.getId(), com.melvevex.appconnect.v2.contacts.ActionBy.ACTION_BY_OWNER, cal);
        ContactDetailActivity detail = detail("First cal");
        shadowOf(detail).clickMenuItem(R.id.action_edit);
        final ContactEditActivity edit = Screens.follow(detail, ContactEditActivity.class);
        // An existing contact shows the delete button; a new one hides it, as the add test checks.
        assertEquals(View.VISIBLE, edit.findViewById(R.id.delete_contact).getVisibility());
        // The address abroad is loaded into the other-country form with its postal code in place.
        assertEquals("SW1A 1AA", ((FloatLabelEditText) edit.findViewById(R.id.zip)).getText());
        Screens.type(edit, R.id.first_name, "Calvin");
        Screens.type(edit, R.id.zip, "EC1A 1BB");
        shadowOf(edit).clickMenuItem(R.id.action_save);
        Wait.untilFinished(edit);
        Contact saved = seed.api.getContact(cal.getId()).getResult();
        assertEquals("Calvin", saved.getFirstName());
        assertEquals("EC1A 1BB", saved.getAddresses()[0].getPostalCode());
        // The state was never typed, so it must come back unchanged next to the new postal code.
        assertEquals("Greater London", saved.getAddresses()[0].getStateProvince());
    }

    @Test
    public void aContactEditedAcrossARotationKeepsItsRowsAndIsSavedUnderItsId() throws Exception {
        cal.setHomePhone("555-0100");
        seed.api.updateContact(cal.getId(), com.melvevex.appconnect.v2.contacts.ActionBy.ACTION_BY_OWNER, cal);
        ContactDetailActivity detail = detail("First cal");
        shadowOf(detail).clickMenuItem(R.id.action_edit);
        org.robolectric.android.controller.ActivityController<ContactEditActivity> controller =
                Robolectric.buildActivity(ContactEditActivity.class, shadowOf(detail).getNextStartedActivity()).setup();
        // The contact has no postal address; the form is rebuilt from the saved state.
        final ContactEditActivity edit = controller.recreate().get();
        // One phone row, the home phone set above, must still be there after the recreate.
        assertEquals(1, ((android.view.ViewGroup) edit.findViewById(R.id.phone_numbers)).getChildCount());
        Screens.type(edit, R.id.first_name, "Calvin");
        shadowOf(edit).clickMenuItem(R.id.action_save);
        Wait.untilFinished(edit);
        // Read back by the contact's id, so this passes only if the save updated that contact
        // rather than making a new one.
        assertEquals("Calvin", seed.api.getContact(cal.getId()).getResult().getFirstName());
    }

    @Test
    public void aNewContactNeedsAValidUnusedAddressAndAList() throws Exception {
        DashboardActivity dashboard = contacts();
        shadowOf(dashboard).clickMenuItem(R.id.action_add);
        final ContactEditActivity add = Screens.follow(dashboard, ContactEditActivity.class);
        assertEquals(View.GONE, add.findViewById(R.id.delete_contact).getVisibility());

        Screens.type(add, R.id.email_address, "dee@mail");
        shadowOf(add).clickMenuItem(R.id.action_save);
        // A malformed address is refused on the field itself with the invalid-email string, and
        // the screen stays open.
        assertEquals(add.getString(R.string.invalid_email_field),
                String.valueOf(((FloatLabelEditText) add.findViewById(R.id.email_address)).getEditText().getError()));

        // This address already belongs to a seeded contact, so once a list is chosen the save
        // reaches the service and is refused with the already-in-use dialog.
        Screens.type(add, R.id.email_address, "bea@mail.example");
        add.findViewById(R.id.add_list).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog lists = ShadowAlertDialog.getLatestAlertDialog();
        // Item 0 is checked, then the positive button confirms the choice of list.
        shadowOf(lists).clickOnItem(0);
        lists.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        shadowOf(add).clickMenuItem(R.id.action_save);
        final String inUse = add.getString(R.string.error_email_address_already_in_use);
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
                return inUse.equals(String.valueOf(shadowOf(latest).getMessage()));
            }
        });
        assertFalse(add.isFinishing());

        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        Screens.type(add, R.id.email_address, "dee@mail.example");
        shadowOf(add).clickMenuItem(R.id.action_save);
        Wait.untilFinished(add);
        // Two seeded contacts plus the new one make three on the service; Date(0) asks for every
        // contact changed since the epoch.
        assertEquals(3, seed.api.getContactsModifiedSince(new java.util.Date(0)).getResult().getContacts().length);
        // The list that stayed open shows the new contact too.
        final ListView rows = list(dashboard);
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows.getAdapter().getCount() == 3;
            }
        });
    }

    @Test
    public void aDeletedContactLeavesAllItsLists() throws Exception {
        ContactDetailActivity detail = detail("First cal");
        shadowOf(detail).clickMenuItem(R.id.action_edit);
        final ContactEditActivity edit = Screens.follow(detail, ContactEditActivity.class);
        edit.findViewById(R.id.delete_contact).performClick();
        ShadowLooper.idleMainLooper();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Wait.untilFinished(edit);
        Contact removed = seed.api.getContact(cal.getId()).getResult();
        // A null lists array counts as no memberships.
        assertEquals(0, removed.getLists() == null ? 0 : removed.getLists().length);
    }
}
