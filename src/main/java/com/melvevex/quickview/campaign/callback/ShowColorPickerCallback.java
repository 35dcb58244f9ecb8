/*
 * Single-method callback asking the implementer to show a color picker.
 */
package com.melvevex.quickview.campaign.callback;

public interface ShowColorPickerCallback {

  void show();
}
