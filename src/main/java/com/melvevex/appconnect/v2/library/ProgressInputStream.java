/*
 * Sits between an upload and its source stream, adding each successful read's byte count to a
 * running total and pushing that total to the callback after every read that returned data.
 */
package com.melvevex.appconnect.v2.library;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Passes the data through and reports the bytes read so far to the callback, when there is one.
 */
public class ProgressInputStream extends FilterInputStream {

    private final FileUploadProgressCallback callback;
    /**
     * Counts from construction and is never lowered, so bytes read again after a reset() of the
     * underlying stream are counted again.
     */
    private long bytesRead;

    public ProgressInputStream(InputStream in, FileUploadProgressCallback callback) {
        super(in);
        this.callback = callback;
    }

    @Override
    public int read() throws IOException {
        int b = super.read();
        if (b >= 0) {
            progress(1);
        }
        return b;
    }

    @Override
    public int read(byte[] buffer, int offset, int count) throws IOException {
        // FilterInputStream.read(byte[]) delegates to this three-argument form, so both array
        // overloads are counted; a result of -1 at end of stream or 0 is not reported.
        int n = super.read(buffer, offset, count);
        if (n > 0) {
            progress(n);
        }
        return n;
    }

    private void progress(int n) {
        bytesRead += n;
        if (callback != null) {
            callback.onProgress(bytesRead);
        }
    }
}
