package com.melvevex.quickview.campaign.block;

/**
 * View types of the blocks shown in the campaign editor list.
 */
public enum CampaignBlockItemViewType {
    ITEM_VIEW_TYPE_TEXT,
    ITEM_VIEW_TYPE_TITLE,
    ITEM_VIEW_TYPE_IMAGE,
    ITEM_VIEW_TYPE_LINK,
    ITEM_VIEW_TYPE_BUTTON;
    
    /**
     * Must equal the number of constants above; adding a block type means raising this count too.
     */
    public static final int VIEW_TYPE_COUNT = 5;
}
