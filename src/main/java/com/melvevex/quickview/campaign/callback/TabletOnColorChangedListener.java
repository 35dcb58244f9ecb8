/*
 * Listener told which EditedColor kind changed and its new int color.
 */
package com.melvevex.quickview.campaign.callback;

import com.melvevex.quickview.campaign.pickers.EditedColor;

public interface TabletOnColorChangedListener {

  void onColorChanged(EditedColor editedColor, int color);

}
