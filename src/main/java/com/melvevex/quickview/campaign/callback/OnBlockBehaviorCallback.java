/*
 * Callback for block selection, view touches, block drags by a delta and release, with block
 * index; touch and drag results are boolean.
 */
package com.melvevex.quickview.campaign.callback;

import android.view.View;

import com.melvevex.quickview.campaign.block.CampaignBlock;

public interface OnBlockBehaviorCallback {

  void onBlockSelected(CampaignBlock campaignBlock, int index);

  boolean onViewTouched(View view, int x, int y);

  boolean onBlockDragged(CampaignBlock campaignBlock, int index, int dX, int dY);

  void onBlockReleased(CampaignBlock campaignBlock, int index);

}
