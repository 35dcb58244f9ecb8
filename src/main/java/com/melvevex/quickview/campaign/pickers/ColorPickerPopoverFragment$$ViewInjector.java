/*
 * Binds the three views that the color popover fragment animates from an inflated layout, and
 * clears them again. inject must run after inflation, because findRequiredView fails with its
 * description when an id is missing. reset nulls the same fields.
 */
package com.melvevex.quickview.campaign.pickers;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melvevex.quickview.R;

// Generated code from Butter Knife. Do not modify!
public class ColorPickerPopoverFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.melvevex.quickview.campaign.pickers.ColorPickerPopoverFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.overlay, "field '_overlay' and method 'overlayClicked'");
    target.overlay = (View) view;
    // Debounced, so a burst of taps on the dimmed overlay does not start several dismiss
    // animations at once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.animateOut();
        }
      });
    view = finder.findRequiredView(source, R.id.popup_container, "field '_popupContainer'");
    target.popupContainer = (View) view;
    view = finder.findRequiredView(source, R.id.popover_arrow, "field '_popoverArrow'");
    target.popoverArrow = (View) view;
  }

  public static void reset(com.melvevex.quickview.campaign.pickers.ColorPickerPopoverFragment target) {
    target.overlay = null;
    target.popupContainer = null;
    target.popoverArrow = null;
  }
}
