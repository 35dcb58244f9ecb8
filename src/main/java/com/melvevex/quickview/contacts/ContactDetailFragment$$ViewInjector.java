/*
 * Binds the fragment's view fields to views found by id under a given source, and clears them
 * again. inject looks up each view through the finder as a required view, casting three to
 * LinearLayout and two to TextView before storing them. reset sets all ten fields back to null, so
 * the fragment keeps no references to views.
 */
package com.melvevex.quickview.contacts;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.melvevex.quickview.R;

public class ContactDetailFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, ContactDetailFragment target, Object source) {
    View view;
    // The progress view is looked up by a numeric id rather than an R.id name. The quoted third
    // argument of each call names the field being bound.
    view = finder.findRequiredView(source, 16908301, "field '_progress'");
    target.progressView = view;
    view = finder.findRequiredView(source, R.id.contact_detail_name, "field '_contactName'");
    target.contactNameView = (TextView) view;
    view = finder.findRequiredView(source, R.id.contact_detail_secondary, "field '_contactDetailSecondary'");
    target.contactDetailSecondaryView = (TextView) view;
    view = finder.findRequiredView(source, R.id.contact_details_list, "field '_details'");
    target.detailsList = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.contact_detail_email, "field '_email'");
    target.emailView = view;
    view = finder.findRequiredView(source, R.id.contact_detail_home_phone, "field '_homePhone'");
    target.homePhoneView = view;
    view = finder.findRequiredView(source, R.id.contact_detail_business_phone, "field '_businessPhone'");
    target.businessPhoneView = view;
    view = finder.findRequiredView(source, R.id.contact_detail_addresses, "field '_addresses'");
    target.addressesContainer = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.contact_detail_list_membership_header, "field '_contactListMembershipHeader'");
    target.contactListMembershipHeader = view;
    view = finder.findRequiredView(source, R.id.contact_detail_list_membership, "field '_contactListMembership'");
    target.contactListMembershipContainer = (LinearLayout) view;
  }

  /**
   * Clears the same ten fields that inject sets. A field added to inject needs a matching line
   * here.
   */
  public static void reset(ContactDetailFragment target) {
    target.progressView = null;
    target.contactNameView = null;
    target.contactDetailSecondaryView = null;
    target.detailsList = null;
    target.emailView = null;
    target.homePhoneView = null;
    target.businessPhoneView = null;
    target.addressesContainer = null;
    target.contactListMembershipHeader = null;
    target.contactListMembershipContainer = null;
  }
}
