/*
 * Backs MediaStore image queries in Robolectric tests with an in-memory SQLite table. install
 * registers the provider under the media authority, and Robolectric's setup runs onCreate, which
 * creates the table, so add only works after install. add inserts one row through the
 * application's content resolver, which routes it back to insert here. query turns the resolver's
 * arguments into a single SELECT over that table.
 */
package com.melvevex.testing;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The device's photos: a media provider over one SQLite table of images, which wraps the
 * selection in brackets the way the platform's provider does. Images are what a test inserts.
 */
public class Photos extends ContentProvider {

    private SQLiteDatabase db;

    /** Registers the provider under the media authority and returns it. */
    public static Photos install() {
        return Robolectric.setupContentProvider(Photos.class, MediaStore.AUTHORITY);
    }

    /** Adds a photo to a bucket (an album on the device). */
    public void add(long bucketId, String bucket, String name, long dateTaken) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.BUCKET_ID, bucketId);
        values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, bucket);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        // The path is derived from bucket and name: bucket "Camera" and name "dog.jpg" give
        // /sdcard/DCIM/Camera/dog.jpg.
        values.put(MediaStore.Images.Media.DATA, "/sdcard/DCIM/" + bucket + "/" + name);
        values.put(MediaStore.Images.Media.DATE_TAKEN, dateTaken);
        // Size, width and height are the same for every photo; only the bucket, name and date
        // taken vary from call to call.
        values.put(MediaStore.Images.Media.SIZE, 1024);
        values.put(MediaStore.Images.Media.WIDTH, 8);
        values.put(MediaStore.Images.Media.HEIGHT, 6);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    @Override
    public boolean onCreate() {
        // A null path gives an in-memory database, so the rows last only as long as this provider
        // instance.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, bucket_id INTEGER, bucket_display_name TEXT, "
                + "_display_name TEXT, _data TEXT, datetaken INTEGER, _size INTEGER, width INTEGER, height INTEGER)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // An empty selection or sortOrder drops its clause. For example, selection "bucket_id=?"
        // with sortOrder "datetaken DESC" gives SELECT ... FROM images WHERE (bucket_id=?) ORDER
        // BY datetaken DESC, and rawQuery binds selectionArgs to the ? marks.
        String sql = "SELECT " + TextUtils.join(", ", projection) + " FROM images"
                + (TextUtils.isEmpty(selection) ? "" : " WHERE (" + selection + ")")
                + (TextUtils.isEmpty(sortOrder) ? "" : " ORDER BY " + sortOrder);
        return db.rawQuery(sql, selectionArgs);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The returned uri ends in the row id that SQLite assigns. In a fresh table that is 1, 2
        // and 3 in insertion order, and a failed insert gives -1.
        return Uri.withAppendedPath(uri, String.valueOf(db.insert("images", null, values)));
    }

    @Override
    public String getType(Uri uri) {
        return "image/*";
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Deletes, like updates below, change no rows and report zero.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
