/*
 * Shows one contact's details in a pane: the name, job title and company, an email row and two
 * phone rows, addresses and contact-list membership. It starts from the id, name and email in its
 * arguments or saved state and shows the name and email at once. It then loads the full Contact
 * through a background loader built on the campaign manager and fills the other views when the
 * contact arrives. A contact-selected event resets the views and starts a new loader under a fresh
 * id, and results from older loaders are dropped. Probes run when the view is created decide which
 * rows are clickable.
 */
package com.melvevex.quickview.contacts;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.melvevex.appconnect.v2.contactlist.ContactList;
import com.melvevex.appconnect.v2.contacts.Address;
import com.melvevex.appconnect.v2.contacts.AddressType;
import com.melvevex.appconnect.v2.contacts.Contact;
import com.melvevex.appconnect.v2.contacts.ContactListMetaData;
import com.melvevex.appconnect.v2.contacts.EmailAddress;
import com.melvevex.quickview.AbstractBaseFragment;
import com.melvevex.quickview.CroutonStyle;
import com.melvevex.quickview.LoaderIdManager;
import com.melvevex.quickview.R;
import com.melvevex.quickview.data.CampaignManager;
import com.melvevex.quickview.data.CampaignManagerLoader;
import com.melvevex.quickview.reporting.ContactSelectedEvent;
import com.melvevex.util.ActivityConfiguration;
import com.melvevex.util.AndroidBus;
import com.squareup.otto.Subscribe;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.util.ArrayList;
import java.util.Arrays;

import javax.inject.Inject;

public class ContactDetailFragment extends AbstractBaseFragment {
    /**
     * These keys are shared by the arguments from newInstance and by the saved state, so
     * restoreState can read either bundle the same way.
     */
    private static final String KEY_CONTACT_ID = "com.melvevex.emm.reporting.ContactDetailFragment.contact_id";
    private static final String KEY_CONTACT = "com.melvevex.emm.reporting.ContactDetailFragment.contact";
    private static final String KEY_CONTACT_NAME = "com.melvevex.emm.reporting.ContactDetailFragment.contact_name";
    private static final String KEY_CONTACT_EMAIL = "com.melvevex.emm.reporting.ContactDetailFragment.contact_email";
    /**
     * Like the other keys this one is written to the saved state, so a blank instance stays blank
     * when it is restored from a saved bundle.
     */
    private static final String KEY_BLANK_FRAGMENT = "blank_fragment_key";

    /**
     * Used in two ways: by the loader to fetch the contact, and directly in showContactLists to
     * turn list ids into list names.
     */
    @Inject
    protected CampaignManager _campaignManager;

    /**
     * The view fields are filled by the view injector in onViewCreated, and every method that
     * touches them assumes that has already happened.
     */
    protected View progressView;
    protected TextView contactNameView;
    protected TextView contactDetailSecondaryView;
    protected LinearLayout detailsList;

    // Contact Methods
    protected View emailView;
    protected View homePhoneView;
    protected View businessPhoneView;

    // Addresses
    protected LinearLayout addressesContainer;

    // Contact List Membership
    protected View contactListMembershipHeader;
    protected LinearLayout contactListMembershipContainer;

    private ActivityConfiguration activityConfiguration;
    /**
     * Null or empty means there is nothing to load. It is compared against event ids so that
     * reselecting the same contact does not reload it.
     */
    private String contactId = null;
    private String contactName;
    private String contactEmail;
    /**
     * Null until the loader delivers a contact or one is restored from saved state. The edit
     * action and onSaveInstanceState both depend on it.
     */
    protected Contact contact = null;
    /**
     * Each load takes a fresh id from LoaderIdManager. Otherwise initLoader would reuse an
     * existing loader that still holds the previous contact id.
     */
    private int loaderId = -1;
    /**
     * Only results from this exact loader are accepted. A load started for an earlier selection
     * still runs to completion, but its result is ignored.
     */
    private Loader<Contact> contactLoader;
    private boolean isBlankFragment = false;
    private Handler handler = new Handler();
    /**
     * Posted 200 ms after a loader is created, so loads that finish quickly never show the
     * spinner. The post is removed when the load finishes or the view is destroyed.
     */
    private Runnable showProgressRunnable = new Runnable() {
        @Override
        public void run() {
            progressView.setVisibility(View.VISIBLE);
        }
    };
    /**
     * Set in onViewCreated from whether any activity resolves the matching intent. These flags
     * decide which rows are enabled and which get click listeners.
     */
    private boolean canEmail;
    private boolean canDial;
    private boolean canOpenMap;

    /**
     * Null values are left out of the bundle, so restoreState reads them back as null. A null id
     * makes onViewCreated show a warning instead of loading.
     */
    public static Fragment newInstance(Context context, String contactId, String contactName, String contactEmail) {
        Bundle options = new Bundle();
        if (contactId != null) {
            options.putString(KEY_CONTACT_ID, contactId);
        }
        if (contactName != null) {
            options.putString(KEY_CONTACT_NAME, contactName);
        }
        if (contactEmail != null) {
            options.putString(KEY_CONTACT_EMAIL, contactEmail);
        }
        return Fragment.instantiate(context, ContactDetailFragment.class.getName(), options);
    }

    /**
     * Only the blank flag is set, so onViewCreated neither shows basic info nor starts a load; the
     * pane stays empty until a contact-selected event arrives.
     */
    public static Fragment newBlankInstance(Context context) {
        Bundle options = new Bundle();
        options.putBoolean(KEY_BLANK_FRAGMENT, true);
        return Fragment.instantiate(context, ContactDetailFragment.class.getName(), options);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_contact_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must run before anything touches a view field, because resetViews and showBasicInfo
        // below dereference them.
        ButterKnife.inject(this, view);
        setHasOptionsMenu(true);

        if (activityConfiguration != null && activityConfiguration.isTablet()) {
            view.setBackgroundColor(getResources().getColor(R.color.bg_details));
        }

        // Intent Resolution
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("plain/text");
        // Only activities matching MATCH_DEFAULT_ONLY count. The result gates both the email row's
        // enabled state and its click listener.
        canEmail = getActivity().getPackageManager().resolveActivity(emailIntent, PackageManager.MATCH_DEFAULT_ONLY) != null;

        // These intents are only resolved here, never started. They test whether any app handles
        // the tel: and geo: schemes.
        Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:555-1212"));
        canDial = getActivity().getPackageManager().resolveActivity(dialIntent, PackageManager.MATCH_DEFAULT_ONLY) != null;

        Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=Sample+Place"));
        canOpenMap = getActivity().getPackageManager().resolveActivity(mapIntent, PackageManager.MATCH_DEFAULT_ONLY) != null;

        // Hides and empties every section, so nothing is visible until state has been applied and
        // data bound.
        resetViews();

        // Saved state takes precedence over arguments. A contact chosen through an event after
        // creation therefore survives recreation, and the arguments only seed the first creation.
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        } else {
            restoreState(getArguments());
        }

        if (!isBlankFragment) {
            showBasicInfo();

            // An empty id on a non-blank pane, for example newInstance(ctx, null, "Ann", null),
            // shows the name and a warning and starts no loader.
            if (TextUtils.isEmpty(contactId)) {
                Crouton.showText(getActivity(), R.string.contact_detail_could_not_retrieve_contact, CroutonStyle.warningStyle);
            } else {
                // A contact restored from saved state is displayed directly, without reloading it.
                if (contact == null) {
                    loaderId = LoaderIdManager.nextId();
                    contactLoader = getLoaderManager().initLoader(loaderId, null, loaderCallbacks);
                } else {
                    setContact(contact);
                }
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.frag_contact_detail, menu);
    }

    /** Edit opens the loaded contact in the editor, which saves it as an update. */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Does nothing until the full contact has loaded, since the editor is given the Contact
        // object itself.
        if (item.getItemId() == R.id.action_edit && contact != null) {
            ContactEditActivity.launchUpdate(getActivity(), contact);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels a pending progress post so it cannot run against views that have already been
        // torn down.
        handler.removeCallbacks(showProgressRunnable);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written under the same keys that newInstance uses. The full contact is saved only once
        // it has loaded, so an unfinished load restarts after recreation.
        outState.putString(KEY_CONTACT_NAME, contactName);
        outState.putString(KEY_CONTACT_EMAIL, contactEmail);
        outState.putString(KEY_CONTACT_ID, contactId);
        outState.putBoolean(KEY_BLANK_FRAGMENT, isBlankFragment);
        if (contact != null) {
            outState.putParcelable(KEY_CONTACT, contact);
        }
    }

    /**
     * Reads arguments and saved state alike. Absent string keys come back null. The contact keeps
     * its current value when its key is missing, and the blank flag falls back to its current
     * value.
     */
    private void restoreState(Bundle savedInstanceState) {
        contactName = savedInstanceState.getString(KEY_CONTACT_NAME);
        contactEmail = savedInstanceState.getString(KEY_CONTACT_EMAIL);
        contactId = savedInstanceState.getString(KEY_CONTACT_ID);
        if (savedInstanceState.containsKey(KEY_CONTACT)) {
            contact = savedInstanceState.getParcelable(KEY_CONTACT);
        }
        isBlankFragment = savedInstanceState.getBoolean(KEY_BLANK_FRAGMENT, isBlankFragment);
    }

    @Subscribe
    public void handleContactSelectedEvent(ContactSelectedEvent contactSelectedEvent) {
        // Reselecting the contact already shown does nothing. Any event is handled while no id is
        // set, including one with a null id; that load then returns null and shows a warning.
        if (contactId == null || !contactId.equals(contactSelectedEvent.getId())) {
            resetViews();
            contactName = contactSelectedEvent.getName();
            contactEmail = contactSelectedEvent.getEmail();
            showBasicInfo();

            // Cleared before the new load starts, so the edit action and saved state cannot carry
            // the previous contact.
            contact = null;
            contactId = contactSelectedEvent.getId();
            // A blank pane that now shows a contact is restored with it, not as blank.
            isBlankFragment = false;

            loaderId = LoaderIdManager.nextId();
            contactLoader = getLoaderManager().initLoader(loaderId, null, loaderCallbacks);
        }
    }

    /**
     * Uses the injected views, so it must run after ButterKnife.inject. It also removes the
     * inflated address and list rows.
     */
    private void resetViews() {
        setViewVisible(contactNameView, false);
        contactNameView.setText("");

        setViewVisible(contactDetailSecondaryView, false);
        contactDetailSecondaryView.setText("");

        clearContactMethods();

        setViewVisible(addressesContainer, false);
        addressesContainer.removeAllViews();

        setViewVisible(contactListMembershipHeader, false);
        setViewVisible(contactListMembershipContainer, false);
        contactListMembershipContainer.removeAllViews();
    }

    /**
     * Shows what is known before loading: the name and an email row. The row may be enabled here,
     * but only bindContactMethods attaches its click listener.
     */
    private void showBasicInfo() {
        setTextOrHide(contactNameView, contactName);
        bindRow(emailView, getString(R.string.contact_detail_email_label), contactEmail, canEmail);
        adjustDetailsMargin();
    }

    /**
     * Each row is a view with text1 as the label and text2 as the value, the same layout that
     * bindRow fills.
     */
    private void clearContactMethods() {
        setViewVisible(emailView, false);
        ((TextView)emailView.findViewById(android.R.id.text1)).setText("");
        ((TextView)emailView.findViewById(android.R.id.text2)).setText("");

        setViewVisible(homePhoneView, false);
        ((TextView)homePhoneView.findViewById(android.R.id.text1)).setText("");
        ((TextView)homePhoneView.findViewById(android.R.id.text2)).setText("");

        setViewVisible(businessPhoneView, false);
        ((TextView)businessPhoneView.findViewById(android.R.id.text1)).setText("");
        ((TextView)businessPhoneView.findViewById(android.R.id.text2)).setText("");
    }

    private void setContact(Contact contact) {
        this.contact = contact;
        displayContact();
    }

    /**
     * A null contact clears the pane. Otherwise the displayed fields are rebuilt in order, and the
     * contact-method and address steps read this.contact.
     */
    private void displayContact() {
        if (contact == null) {
            resetViews();
        } else {
            // Non-empty first, middle and last names are joined with single spaces. For example,
            // first "Ann" and last "Lee" with an empty middle name give "Ann Lee".
            StringBuilder displayName = new StringBuilder();
            String first = contact.getFirstName();
            if (!TextUtils.isEmpty(first)) {
                displayName.append(first);
            }
            String middle = contact.getMiddleName();
            if (!TextUtils.isEmpty(middle)) {
                if (displayName.length() > 0) {
                    displayName.append(" ");
                }
                displayName.append(middle);
            }
            String last = contact.getLastName();
            if (!TextUtils.isEmpty(last)) {
                if (displayName.length() > 0) {
                    displayName.append(" ");
                }
                displayName.append(last);
            }
            setTextOrHide(contactNameView, displayName.toString());

            // The job title and company go on separate lines. If both are empty the secondary view
            // is hidden.
            StringBuilder secondary = new StringBuilder();
            if (!TextUtils.isEmpty(contact.getJobTitle())) {
                secondary.append(contact.getJobTitle());
            }
            if (!TextUtils.isEmpty(contact.getCompanyName())) {
                if (secondary.length() > 0) {
                    secondary.append('\n');
                }
                secondary.append(contact.getCompanyName());
            }
            setTextOrHide(contactDetailSecondaryView, secondary.toString());

            bindContactMethods();

            showAddresses();

            showContactLists();
        }
    }

    private void bindContactMethods() {
        // Runs first so that the details list's top margin matches the name and secondary text
        // that displayContact has just set.
        adjustDetailsMargin();

        // Populate the contact details.

        String email = null;
        // Only the first email address is shown. A null or empty array leaves email null, which
        // hides the row.
        EmailAddress[] emails = contact.getEmailAddresses();
        if (emails != null && emails.length > 0) {
            email = emails[0].getEmailAddress();
        }
        // bindRow returns whether the value is non-empty. A listener is therefore attached only to
        // a visible row that an installed app can handle.
        if (bindRow(emailView, getString(R.string.contact_detail_email_label), email, canEmail) && canEmail) {
            // Copied into a final local because the anonymous listener can only capture final
            // locals.
            final String finalEmail = email;
            emailView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendEmail(finalEmail);
                }
            });
        }

        String businessPhone = contact.getWorkPhone();
        if (bindRow(businessPhoneView, getString(R.string.contact_detail_business_phone_label), businessPhone, canDial) && canDial) {
            final String finalBusinessPhone = businessPhone;
            businessPhoneView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The stored number is turned into a tel: URI string here; dialNumber parses
                    // that string.
                    dialNumber("tel:" + finalBusinessPhone);
                }
            });
        }

        String homePhone = contact.getHomePhone();
        if (bindRow(homePhoneView, getString(R.string.contact_detail_home_phone_label), homePhone, canDial) && canDial) {
            final String finalHomePhone = homePhone;
            homePhoneView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialNumber("tel:" + finalHomePhone);
                }
            });
        }
    }

    /**
     * When both the name and the secondary text are empty, the list gets a negative top margin
     * equal to one item margin, which pulls it up into the empty header space. Otherwise it gets
     * the normal list margin.
     */
    private void adjustDetailsMargin() {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) detailsList.getLayoutParams();
        if (TextUtils.isEmpty(contactNameView.getText()) && TextUtils.isEmpty(contactDetailSecondaryView.getText())) {
            layoutParams.topMargin = -getResources().getDimensionPixelSize(R.dimen.contact_detail_item_top_bottom_margin);
        } else {
            layoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.contact_details_list_top_margin);
        }
        detailsList.setLayoutParams(layoutParams);
    }

    /**
     * Orders the rows business first, then personal, then any other type, keeping source order
     * within each group. Business rows are added as they are met, while the others are held in
     * lists and appended afterwards. For example, [other, business, personal] shows as business,
     * personal, other.
     */
    private void showAddresses() {
        addressesContainer.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        ArrayList<View> otherViews = new ArrayList<View>();
        ArrayList<View> personalViews = new ArrayList<View>();
        for (Address address : contact.getAddresses()) {
            View view = inflater.inflate(R.layout.li_contact_detail, addressesContainer, false);

            final Address finalAddress = address;
            // The row is clickable only when a map app was found. bindAddressView sets
            // clickability from the same flag.
            if (canOpenMap) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openMap(finalAddress);
                    }
                });
            }

            if (address.getAddressType() == AddressType.BUSINESS) {
                bindAddressView(view, address, getString(R.string.contact_detail_business_address_label), canOpenMap);
                addressesContainer.addView(view);
            } else if (address.getAddressType() == AddressType.PERSONAL) {
                bindAddressView(view, address, getString(R.string.contact_detail_home_address_label), canOpenMap);
                personalViews.add(view);
            } else {
                bindAddressView(view, address, getString(R.string.contact_detail_other_address_label), canOpenMap);
                otherViews.add(view);
            }
        }
        for (View view : personalViews) {
            addressesContainer.addView(view);
        }
        for (View view : otherViews) {
            addressesContainer.addView(view);
        }

        // Hidden when no addresses produced rows.
        addressesContainer.setVisibility(addressesContainer.getChildCount() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Does nothing for a null view or address. Unlike bindRow, empty text hides only that text
     * view, not the whole row.
     */
    private void bindAddressView(View view, Address address, String label, boolean enabled) {
        if (view != null && address != null) {
            TextView labelView = (TextView) view.findViewById(android.R.id.text1);
            setTextOrHide(labelView, label);

            TextView detailView = (TextView) view.findViewById(android.R.id.text2);
            setTextOrHide(detailView, formatAddress(address));
            detailView.setEnabled(enabled);

            view.setClickable(enabled);
            if (enabled) {
                view.setBackgroundResource(R.drawable.bg_clickable);
            }
        }
    }

    /**
     * Street lines are joined by newlines, followed by a line of the form "City, State Postal".
     * For example, line1 "1 Main St", city "Springfield", state "IL" and postal "62701" give "1
     * Main St\nSpringfield, IL 62701". The same text is used as the map query in openMap.
     */
    private String formatAddress(Address address) {
        StringBuilder addressBuilder = new StringBuilder();
        String line1 = address.getLine1();
        if (!TextUtils.isEmpty(line1)) {
            addressBuilder.append(line1);
        }
        String line2 = address.getLine2();
        if (!TextUtils.isEmpty(line2)) {
            if (addressBuilder.length() > 0) {
                addressBuilder.append('\n');
            }
            addressBuilder.append(line2);
        }
        String line3 = address.getLine3();
        if (!TextUtils.isEmpty(line3)) {
            if (addressBuilder.length() > 0) {
                addressBuilder.append('\n');
            }
            addressBuilder.append(line3);
        }
        // Separates the street lines from the city line. It is added whenever any street line
        // exists.
        if (addressBuilder.length() > 0) {
            addressBuilder.append('\n');
        }
        String city = address.getCity();
        if (!TextUtils.isEmpty(city)) {
            addressBuilder.append(city);
        }
        String stateProvince = address.getStateProvince();
        if (!TextUtils.isEmpty(stateProvince)) {
            if (addressBuilder.length() > 0) {
                addressBuilder.append(", ");
            }
            addressBuilder.append(stateProvince);
        }
        String postalCode = address.getPostalCode();
        if (!TextUtils.isEmpty(postalCode)) {
            if (addressBuilder.length() > 0) {
                addressBuilder.append(" ");
            }
            addressBuilder.append(postalCode);
        }
        return addressBuilder.toString();
    }

    /**
     * The contact carries only list ids, so one call to the campaign manager resolves them into
     * lists. Those are sorted with ContactList.COMPARATOR, and one name row is inflated for each.
     * The header and container are shown only when there is at least one list.
     */
    private void showContactLists() {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ContactListMetaData[] metaDatas = contact.getLists();
        setViewVisible(contactListMembershipContainer, metaDatas.length > 0);

        setViewVisible(contactListMembershipHeader, metaDatas.length > 0);

        if (metaDatas.length != 0) {
            String[] ids = new String[metaDatas.length];
            for (int i = 0; i < metaDatas.length; i++) {
                ids[i] = metaDatas[i].getId();
            }

            ContactList[] contactLists = _campaignManager.getContactLists(ids);
            Arrays.sort(contactLists, ContactList.COMPARATOR);
            for (ContactList contactList : contactLists) {
                TextView view = (TextView) inflater.inflate(R.layout.li_contact_detail_contact_list, contactListMembershipContainer, false);
                setTextOrHide(view, contactList.getName());
                contactListMembershipContainer.addView(view);
            }
        }
    }

    /**
     * Sets the label, the value, and clickability from enabled, and shows the row only when value
     * is non-empty. It returns that visibility. The label is set even when the row ends up hidden.
     */
    private boolean bindRow(View view, String label, String value, boolean enabled) {
        TextView labelView = (TextView) view.findViewById(android.R.id.text1);
        labelView.setText(label);

        TextView detailView = (TextView) view.findViewById(android.R.id.text2);
        detailView.setText(value);
        detailView.setEnabled(enabled);

        view.setClickable(enabled);
        if (enabled) {
            view.setBackgroundResource(R.drawable.bg_clickable);
        }

        boolean result = !TextUtils.isEmpty(value);
        view.setVisibility(result ? View.VISIBLE : View.GONE);
        return result;
    }

    /**
     * For null or empty text, the view is hidden and keeps its old text, and the method returns
     * false. A null view is skipped and also yields false.
     */
    private boolean setTextOrHide(TextView view, String text) {
        boolean result = false;
        if (view != null) {
            if (!TextUtils.isEmpty(text)) {
                view.setText(text);
                result = true;
            }
            setViewVisible(view, result);
        }
        return result;
    }

    private void setViewVisible(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    // Click Handlers
    protected void sendEmail(String email) {
        // EXTRA_EMAIL takes an array, so the single address is wrapped in a one-element array.
        // This is called only from the listener that bindContactMethods attaches when canEmail is
        // true.
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("plain/text");
        i.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        startActivity(i);
    }

    /**
     * Receives a complete tel: string. If parsing returns null or no activity handles the intent,
     * an alert crouton shows that string in the could-not-dial message.
     */
    private void dialNumber(String phoneNumber) {
        Uri uri = Uri.parse(phoneNumber);
        if (uri != null) {
            try {
                Intent i = new Intent(Intent.ACTION_DIAL, uri);
                startActivity(i);
            } catch (ActivityNotFoundException e) {
                Crouton.showText(getActivity(), String.format(getString(R.string.contact_detail_could_not_dial_number), phoneNumber), CroutonStyle.alertStyle);
            }

        } else {
            Crouton.showText(getActivity(), String.format(getString(R.string.contact_detail_could_not_dial_number), phoneNumber), CroutonStyle.alertStyle);
        }
    }

    private void openMap(Address address) {
        // The formatted address, newlines included, becomes the query of a geo: URI. If no map app
        // is installed, the failure is caught and nothing is shown.
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + formatAddress(address)));
        try {
            startActivity(mapIntent);
        } catch (ActivityNotFoundException e) {
            // Ignore
        }
    }

    // Loading
    private LoaderManager.LoaderCallbacks<Contact> loaderCallbacks = new LoaderManager.LoaderCallbacks<Contact>() {
        @Override
        public void onLoadFinished(Loader<Contact> loader, Contact contact) {
            handleLoadFinished(loader, contact);
        }

        @Override
        public void onLoaderReset(Loader<Contact> loader) {
        }

        // Drops results from any loader other than the latest one, since each new selection
        // replaces contactLoader. For the current loader it cancels the pending progress post,
        // hides the progress view, and then either shows the contact or warns when the result is
        // null.
        public void handleLoadFinished(Loader<Contact> loader, Contact contact) {
            if (loader != contactLoader) {
                return;
            }
            handler.removeCallbacks(showProgressRunnable);
            progressView.setVisibility(View.GONE);
            if (contact != null) {
                setContact(contact);
            } else {
                Crouton.showText(getActivity(), R.string.contact_detail_could_not_retrieve_contact, CroutonStyle.warningStyle);
            }
        }

        // Called by initLoader for each new loader id. It arms the delayed progress view and
        // builds a loader that captures the contactId current at this moment.
        @Override
        public Loader<Contact> onCreateLoader(int id, Bundle args) {
            handler.postDelayed(showProgressRunnable, 200L);
            return new ContactLoader(getActivity(), _campaignManager, _bus, contactId);
        }
    };

    /**
     * Loads one contact by id off the main thread. An empty id returns null without calling the
     * manager, and handleLoadFinished turns that null into a warning.
     */
    private static class ContactLoader extends CampaignManagerLoader {
        private String contactId;

        public ContactLoader(Context context, CampaignManager campaignManager, AndroidBus bus, String contactId) {
            super(context, campaignManager, bus);
            this.contactId = contactId;
        }

        @Override
        public Object loadInBackground() {
            return loadContact();
        }

        public Contact loadContact() {
            return TextUtils.isEmpty(contactId) ? null : campaignManager.getContact(contactId);
        }
    }
}
