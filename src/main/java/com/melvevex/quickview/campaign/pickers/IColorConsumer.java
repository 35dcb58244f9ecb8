/*
 * Callback that receives a single color value each time it changes.
 */
package com.melvevex.quickview.campaign.pickers;

public interface IColorConsumer {
    void onColorChanged(int color);
}
