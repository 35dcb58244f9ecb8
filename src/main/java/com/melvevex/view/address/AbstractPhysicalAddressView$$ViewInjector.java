/*
 * Binds and unbinds the five text-input fields of AbstractPhysicalAddressView, and the two
 * subclass injectors call it first so the shared fields are wired before their own.
 */
package com.melvevex.view.address;

import butterknife.ButterKnife;

import com.melvevex.quickview.R;

public class AbstractPhysicalAddressView$$ViewInjector {
  /**
   * Looks up each view by resource id in source and casts it. findRequiredView throws if an id is
   * absent, quoting the field description, so all five ids must exist in the inflated layout.
   */
  public static void inject(ButterKnife.Finder finder, final com.melvevex.view.address.AbstractPhysicalAddressView target, Object source) {
    target.address1Input = (com.melvevex.widget.floatinglabel.FloatLabelEditText) finder.findRequiredView(source, R.id.address1, "field '_address1'");
    target.address2Input = (com.melvevex.widget.floatinglabel.FloatLabelEditText) finder.findRequiredView(source, R.id.address2, "field '_address2'");
    target.address3Input = (com.melvevex.widget.floatinglabel.FloatLabelEditText) finder.findRequiredView(source, R.id.address3, "field '_address3'");
    target.cityInput = (com.melvevex.widget.floatinglabel.FloatLabelEditText) finder.findRequiredView(source, R.id.city, "field '_city'");
    target.postalCodeInput = (com.melvevex.widget.floatinglabel.FloatLabelEditText) finder.findRequiredView(source, R.id.zip, "field '_postalCode'");
  }

  /**
   * Nulls the same five fields so the view drops its references to the widgets.
   */
  public static void reset(com.melvevex.view.address.AbstractPhysicalAddressView target) {
    target.address1Input = null;
    target.address2Input = null;
    target.address3Input = null;
    target.cityInput = null;
    target.postalCodeInput = null;
  }
}
