/*
 * Binds ImagePickerActivity's picker layout, navigation container and files container from their
 * view ids, and clears all three on reset.
 */
package com.melvevex.imagepicker;

import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.melvevex.quickview.R;

public class ImagePickerActivity$$ViewInjector {
  /**
   * findRequiredView fails with an error naming the field when an id is absent from the source
   * view.
   */
  public static void inject(ButterKnife.Finder finder, final com.melvevex.imagepicker.ImagePickerActivity target, Object source) {
    target.pickerLayout = (LinearLayout) finder.findRequiredView(source, R.id.picker_layout, "field '_pickerLayout'");
    target.navigationContainer = (FrameLayout) finder.findRequiredView(source, R.id.navigation_fragment_container, "field '_navigationContainer'");
    target.filesContainer = (FrameLayout) finder.findRequiredView(source, R.id.files_fragment_container, "field '_filesContainer'");
  }

  /**
   * Nulling the fields drops the activity's references to these views.
   */
  public static void reset(com.melvevex.imagepicker.ImagePickerActivity target) {
    target.pickerLayout = null;
    target.navigationContainer = null;
    target.filesContainer = null;
  }
}
