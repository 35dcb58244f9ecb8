/*
 * Extends Error rather than Exception, so it is unchecked and is not caught by catch (Exception)
 * blocks.
 */
package com.melvevex.quickview.data;

public class ImageProcessingFailedError extends Error {
    public ImageProcessingFailedError() {
    }

    public ImageProcessingFailedError(String detailMessage) {
        super(detailMessage);
    }

    public ImageProcessingFailedError(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public ImageProcessingFailedError(Throwable throwable) {
        super(throwable);
    }
}
