/*
 * Binds OtherPhysicalAddressView by running the base injector for the five text fields, then
 * binding the free-text state field.
 */
package com.melvevex.view.address;

import butterknife.ButterKnife;

import com.melvevex.quickview.R;

public class OtherPhysicalAddressView$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.melvevex.view.address.OtherPhysicalAddressView target, Object source) {
    com.melvevex.view.address.AbstractPhysicalAddressView$$ViewInjector.inject(finder, target, source);

    // findRequiredView fails if the layout lacks the state id, so this view needs a layout with a
    // state text field.
    target.stateInput = (com.melvevex.widget.floatinglabel.FloatLabelEditText) finder.findRequiredView(source, R.id.state, "field '_state'");
  }

  public static void reset(com.melvevex.view.address.OtherPhysicalAddressView target) {
    com.melvevex.view.address.AbstractPhysicalAddressView$$ViewInjector.reset(target);

    target.stateInput = null;
  }
}
