/*
 * Downloads an image from a URL on a background thread and hands the decoded Bitmap, or null, to
 * the subclass on the UI thread. doInBackground delegates to loadBitmap, and AsyncTask passes its
 * result to onPostExecute, which calls onBitmapLoaded.
 */
package com.melvevex.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public abstract class ImageLoaderAsyncTask extends AsyncTask<Void, Void, Bitmap>
{
    private final String url;

    public ImageLoaderAsyncTask(String url) {
        this.url = url;
    }

    @Override
    protected Bitmap doInBackground(Void... voids) {
        return loadBitmap(voids);
    }

    /**
     * Returns null when the connection fails or the data cannot be decoded; the stream and
     * connection are closed before returning.
     */
    protected Bitmap loadBitmap(Void... voids) {
        Bitmap bitmap = null;
        HttpURLConnection conn = null;

        try {
            URL aURL = new URL(url);
            conn = (HttpURLConnection) aURL.openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            try {
                // BitmapFactory returns null rather than throwing for data it cannot decode, so
                // bitmap then stays null.
                bitmap = BitmapFactory.decodeStream(is);
            } finally {
                is.close();
            }
        } catch (IOException e) {
            Ln.e("Got IOException while decoding stream into Bitmap from URL: " + url, e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        return bitmap;
    }

    /**
     * Runs on the UI thread; implementations must accept null.
     */
    protected abstract void onBitmapLoaded(Bitmap bitmap);

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        onBitmapLoaded(bitmap);
    }
}
