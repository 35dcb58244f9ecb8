package com.melvevex.appconnect.v2.library;

/**
 * Told how far an upload has read its data.
 */
public interface FileUploadProgressCallback {
    /**
     * Receives the running total since the stream was opened, not the size of the last read.
     */
    void onProgress(long bytesRead);
}
