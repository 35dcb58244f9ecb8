/*
 * Callback interface for selecting an action view and turning editing on or off.
 */
package com.melvevex.quickview.campaign.callback;

import android.view.View;

public interface CampaignEditorActionModeCallback {

  void onActionViewSelected(View actionView);

  void setEditingEnabled(boolean enabled);
}
