package com.melvevex.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

/**
 * Queries of the device's image store.
 */
public final class MediaStoreUtils {

    private MediaStoreUtils() {
    }

    /**
     * The display name of the image bucket (folder) with the given id, or null when no image is
     * in it.
     */
    public static String getBucketName(Context context, String bucketId) {
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.BUCKET_DISPLAY_NAME},
                MediaStore.Images.Media.BUCKET_ID + " = ?", new String[]{bucketId}, null);
        // A null cursor is treated the same as no matching image.
        if (cursor == null) {
            return null;
        }
        try {
            // Only the first match is read; every match has the same bucket id.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            // Closed even when reading throws.
            cursor.close();
        }
    }
}
