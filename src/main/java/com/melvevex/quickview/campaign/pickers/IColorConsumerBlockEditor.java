package com.melvevex.quickview.campaign.pickers;

/**
 * Extended color consumer for text block editor
 */
public interface IColorConsumerBlockEditor extends IColorConsumer {
    /**
     * One callback for each EditedColor value.
     */
    void onTextColorChanged(int color);
    void onBackgroundColorChanged(int color);
    void onButtonColorChanged(int color);
}
