/*
 * Binds NorthAmericanPhysicalAddressView by running the base injector for the five text fields,
 * then binding the state spinner.
 */
package com.melvevex.view.address;

import butterknife.ButterKnife;

import com.melvevex.quickview.R;

public class NorthAmericanPhysicalAddressView$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.melvevex.view.address.NorthAmericanPhysicalAddressView target, Object source) {
    com.melvevex.view.address.AbstractPhysicalAddressView$$ViewInjector.inject(finder, target, source);

    // findRequiredView fails if the layout lacks state_picker, so this view needs a layout that
    // contains that spinner.
    target.stateSpinner = (android.widget.Spinner) finder.findRequiredView(source, R.id.state_picker, "field '_state'");
  }

  public static void reset(com.melvevex.view.address.NorthAmericanPhysicalAddressView target) {
    com.melvevex.view.address.AbstractPhysicalAddressView$$ViewInjector.reset(target);

    target.stateSpinner = null;
  }
}
