/*
 * Names the states an image download can be in, from empty through downloaded or failed.
 */
package com.melvevex.quickview.campaign.block;

public enum ImageDownloadState {
    Empty,
    Downloading,
    Downloaded,
    CorruptImage,
    DownloadFailed,
    MissingImage

}
