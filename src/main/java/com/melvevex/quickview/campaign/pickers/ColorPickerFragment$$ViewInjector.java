/*
 * Binds five views of the color picker layout to ColorPickerFragment fields by id, and clears them
 * again. inject looks each id up through the ButterKnife Finder on the given source;
 * findRequiredView fails when an id is absent, so the layout in use must contain all five. reset
 * nulls the same fields so the fragment holds no views after they are gone.
 */
package com.melvevex.quickview.campaign.pickers;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.melvevex.quickview.R;

public class ColorPickerFragment$$ViewInjector {
  /**
   * The quoted strings only label a view in the failure message; the fields assigned are the ones
   * on the following lines.
   */
  public static void inject(ButterKnife.Finder finder, com.melvevex.quickview.campaign.pickers.ColorPickerFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.color_display, "field '_displayColor'");
    target.colorDisplayView = view;
    view = finder.findRequiredView(source, R.id.hex_display, "field '_displayHex'");
    target.hexDisplay = (EditText) view;
    view = finder.findRequiredView(source, R.id.grid_select, "field '_gridViewRequested'");
    target.gridSelectView = view;
    view = finder.findRequiredView(source, R.id.wheel_select, "field '_wheelViewRequested'");
    target.wheelSelectView = view;
    view = finder.findRequiredView(source, R.id.camera_select, "field '_cameraViewRequested'");
    target.cameraSelectView = view;
  }

  /**
   * Undoes inject, so the fragment keeps no references to the destroyed views.
   */
  public static void reset(com.melvevex.quickview.campaign.pickers.ColorPickerFragment target) {
    target.colorDisplayView = null;
    target.hexDisplay = null;
    target.gridSelectView = null;
    target.wheelSelectView = null;
    target.cameraSelectView = null;
  }
}
