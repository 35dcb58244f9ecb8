/*
 * Binds and unbinds the country spinner, the address-type spinner and the frame that holds the
 * country-specific form of PhysicalAddressEditView.
 */
package com.melvevex.view.address;

import butterknife.ButterKnife;

import com.melvevex.quickview.R;

public class PhysicalAddressEditView$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.melvevex.view.address.PhysicalAddressEditView target, Object source) {
    // All three ids are required, and findRequiredView throws naming the missing field if the
    // layout lacks one.
    target.countrySpinner = (android.widget.Spinner) finder.findRequiredView(source, R.id.country, "field '_countrySpinner'");
    target.addressTypeSpinner = (android.widget.Spinner) finder.findRequiredView(source, R.id.address_type, "field '_addressTypeSpinner'");
    target.addressContentFrame = (android.widget.FrameLayout) finder.findRequiredView(source, R.id.address_content, "field '_addressContent'");
  }

  public static void reset(com.melvevex.view.address.PhysicalAddressEditView target) {
    target.countrySpinner = null;
    target.addressTypeSpinner = null;
    target.addressContentFrame = null;
  }
}
