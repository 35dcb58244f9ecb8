/*
 * Binds the contact edit screen's views onto its fields and connects four click handlers. inject
 * looks up each view id in the source, casts it to its field type and assigns it, and for the
 * list, phone, delete and address buttons it also installs a listener that calls the matching
 * activity method. reset sets the same ten fields back to null. Butter Knife's finder throws when
 * a required id is absent, so inject only works once the layout containing every one of these ids
 * has been set.
 */
package com.melvevex.quickview.contacts;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melvevex.quickview.R;

/**
 * This class is generated code from Butter Knife. Do not modify!
 */
public class ContactEditActivity$$ViewInjector {
  /**
   * findRequiredView fails instead of returning null, and the description string names the field
   * and method so that the failure message points at the missing binding.
   */
  public static void inject(ButterKnife.Finder finder, final com.melvevex.quickview.contacts.ContactEditActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.first_name, "field '_firstName'");
    target._firstName = (com.melvevex.widget.floatinglabel.FloatLabelEditText) view;
    view = finder.findRequiredView(source, R.id.last_name, "field '_lastName'");
    target._lastName = (com.melvevex.widget.floatinglabel.FloatLabelEditText) view;
    view = finder.findRequiredView(source, R.id.email_address, "field '_emailAddress'");
    target._emailAddress = (com.melvevex.widget.floatinglabel.FloatLabelEditText) view;
    view = finder.findRequiredView(source, R.id.lists, "field '_listsView'");
    target._listsView = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.add_list, "field '_addList' and method 'chooseContactList'");
    target._addList = (TextView) view;
    // Butter Knife's debouncing listener ignores clicks that arrive before the previous one has
    // been handled, so a double tap opens the list chooser only once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View view) {
          target.chooseContactList();
        }
      });
    view = finder.findRequiredView(source, R.id.phone_numbers, "field '_phoneNumberLayout'");
    target._phoneNumberLayout = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.add_phone_number, "field '_addPhoneNumber' and method 'addPhoneNumberInputControl'");
    target._addPhoneNumber = (TextView) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View view) {
          target.addPhoneNumberInputControl();
        }
      });
    // The delete handler only opens a confirmation dialog; the delete itself runs when that
    // dialog's positive event arrives.
    view = finder.findRequiredView(source, R.id.delete_contact, "field '_deleteContact' and method 'onDeletePressed'");
    target._deleteContact = (TextView) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View view) {
          target.onDeletePressed();
        }
      });
    view = finder.findRequiredView(source, R.id.addresses, "field '_addressesLayout'");
    target._addressesLayout = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.add_address, "field '_addAddress' and method 'addAddressInputControl'");
    target._addAddress = (TextView) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View view) {
          target.addAddressInputControl();
        }
      });
  }

  /**
   * Only the fields are cleared; the click listeners stay attached to their views.
   */
  public static void reset(com.melvevex.quickview.contacts.ContactEditActivity target) {
    target._firstName = null;
    target._lastName = null;
    target._emailAddress = null;
    target._listsView = null;
    target._addList = null;
    target._phoneNumberLayout = null;
    target._addPhoneNumber = null;
    target._deleteContact = null;
    target._addressesLayout = null;
    target._addAddress = null;
  }
}
