package com.melvevex.util;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.io.IOUtils;

/**
 * Provides utility functions to aid in loading and transforming Bitmaps
 */
public final class ImageUtils {
    static final String albumDirName = "MelveVex";
    static final String filePrefix = "IMG_";
    static final String fileExtension = ".jpg";
    static final SimpleDateFormat fileNameFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);

    private ImageUtils() {
    }

    /**
     * Helper method for adding images to the media store
     *
     * @param context
     * @param uri
     */
    public static void scanMediaFile(Context context, Uri uri) {
        Intent i = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        i.setData(uri);
        context.sendBroadcast(i);
    }

    /**
     * Create a filename that contains the current date
     * @param extension The file extension to use.  If {@code null} or empty, no extension is appended to the filename.
     * @return The filename
     */
    public static String createFileName(String extension) {
        // Gives for example "IMG_20140102_030405.jpg" when called with ".jpg".
        return createFileNameWithFormat(extension, fileNameFormat);
    }

    /**
     * Create a filename that contains the current date
     * @param extension The file extension to use.  If {@code null} or empty, no extension is appended to the filename.
     * @param format The date format to append to the filename
     * @return The filename
     */
    public static String createFileNameWithFormat(String extension, DateFormat format) {
        return buildFileName(extension, format, new Date());
    }

    /**
     * Create a filename that contains the given date
     * @param extension The file extension to use.  If {@code null} or empty, no extension is appended to the filename.
     * @param format The date format to append to the filename
     * @param date The date to use when creating the filename
     * @return The filename
     */
    static String buildFileName(String extension, DateFormat format, Date date) {
        String dateString = format.format(date);
        // Extension may be given with or without its dot; "png" and ".png" give the same name.
        if (TextUtils.isEmpty(extension)) {
            return filePrefix + dateString;
        } else if (extension.startsWith(".")) {
            return filePrefix + dateString + extension;
        }
        return filePrefix + dateString + '.' + extension;
    }

    /**
     * Create the file reference for a new image in the default album directory
     */
    public static File createImageFile() {
        final String fileName = createFileNameWithFormat(fileExtension, fileNameFormat);
        File albumFile = getAlbumFile(fileName);
        return albumFile;
    }

    /**
     * Create the file reference value for a file in the default album directory.  It does not actually create a file.
     * @param fileName The name of the file to create
     * @return The file reference if it could be accessed, otherwise {@code null}
     */
    public static File getAlbumFile(String fileName) {
        File file = null;
        try {
            file = new File(getAlbumDirectory(), fileName);
        } catch (Exception e) {
            Ln.e(e, "Could not access external storage");
        }
        return file;
    }


    /**
     * Creates a mutable copy of the Bitmap with an Alpha Channel included.
     *
     * @param sourceBitmap The source of the bitmap to copy
     * @return A mutable version of the bitmap that has an ARGB_8888 alpha channel.
     */
    public static Bitmap copyBitmap(Bitmap sourceBitmap) {

        int width = sourceBitmap.getWidth();
        int height = sourceBitmap.getHeight();
        Bitmap bmOut = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        // Needs width times height ints of heap in addition to both bitmaps.
        int[] pixelData = new int[width * height];
        sourceBitmap.getPixels(pixelData, 0, width, 0, 0, width, height);
        bmOut.setPixels(pixelData, 0, width, 0, 0, width, height);

        return bmOut;
    }

    /**
     * Scales a Bitmap to fit the desired width and height.
     * It does not maintain the aspect ratio.
     *
     * @param bm     The Bitmap to scale.
     * @param height The expected height of the output
     * @param width  The expected width of the output
     * @return The Bitmap with the correct height and width.
     */
    public static Bitmap scaleBitmap(Bitmap bm, int height, int width) {
        int tempHeight = bm.getHeight();
        int tempWidth = bm.getWidth();
        float scaleHeight = ((float) height) / tempHeight;
        float scaleWidth = ((float) width) / tempWidth;

        // create a matrix for the manipulation
        Matrix matrix = new Matrix();

        // resize the bitmap
        matrix.postScale(scaleWidth, scaleHeight);

        return Bitmap.createBitmap(bm, 0, 0, tempWidth, tempHeight, matrix, false);
    }

    public static Bitmap decodeSampledBytes(byte[] imgBytes, int reqSize) {
        // Decode and Scale the image to prevent OOM Errors
        BitmapFactory.Options options = new BitmapFactory.Options();

        int inSampleSize;
        // The bytes are read twice: once for bounds only and once for the actual decode, each with
        // a fresh stream.
        inSampleSize = calculateInSampleSize(options, new ByteArrayInputStream(imgBytes), reqSize);
        return decodeWithOptions(options, new ByteArrayInputStream(imgBytes), inSampleSize);
    }

    /**
     * Loads a file into a Bitmap. Will scale and rotate the bitmap to conform with the set parameters
     *
     * @param context Context to be used to load the file if it is a content Uri
     * @param uri  The uri of the image to load, provided with a scheme
     * @return The bitmap of the loaded file or {@code null} if the bitmap could not be loaded
     */
    public static Bitmap loadRotatedBitmap(Context context, Uri uri, int reqSize) throws IOException {
        // The stream is opened twice because the bounds pass consumes it.
        Bitmap bitmap;

        // Decode and Scale the image to prevent OOM Errors
        BitmapFactory.Options options = new BitmapFactory.Options();

        int inSampleSize;
        InputStream input = null;
        try {
            // open the stream to get the options set properly
            input = context.getContentResolver().openInputStream(uri);
            // set inSampleSize
            inSampleSize = calculateInSampleSize(options, input, reqSize);
        } finally {
            // safely close the input stream
            IOUtils.closeQuietly(input);
        }

        try {
            // open the stream again and use the inSampleSize to get a compressed image in the bitmap
            input = context.getContentResolver().openInputStream(uri);
            bitmap = decodeWithOptions(options, input, inSampleSize);
            if (bitmap == null) {
                return null;
            }

            // Builds Exif from the URI path, which only points to a real file for file URIs;
            // so it is only read for file URIs.
            if ("file".equals(uri.getScheme())) {
                ExifInterface exif = new ExifInterface(uri.getPath());
                String orientString = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
                Ln.d("Orientation: " + orientString);
            }
            // Rotation above 0 is applied and the unrotated bitmap recycled; 0 keeps the decoded
            // bitmap unchanged.
            float orientation = getExifRotation(context, uri);
            if (orientation > 0) {
                Matrix matrix = new Matrix();
                matrix.preRotate(orientation);
                Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                bitmap.recycle();
                bitmap = rotatedBitmap;
            }
        } finally {
            IOUtils.closeQuietly(input);
        }
        return bitmap;
    }

    private static File getPublicPicturesFile(String subPath) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), subPath);
    }

    public static File getAlbumDirectory() {
        File albumDir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) { // external storage is mounted
            // save to the album directory in the public pictures storage directory
            albumDir = getPublicPicturesFile(albumDirName);
            albumDir.mkdirs();
        }
        return albumDir;
    }

    /**
     * Halves both sides while each half is still above reqSize; e.g. 4000x3000 with reqSize 500
     * gives 2 halvings, so inSampleSize 4 (decoded 1000x750).
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, InputStream input, int reqSize) {
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(input, null, options);

        // Raw height and width of image
        int height = options.outWidth;
        int width = options.outHeight;

        int inSampleSize = 1;

        while ((height / 2) > reqSize && (width / 2) > reqSize) {
            height = height / 2;
            width = width / 2;
            inSampleSize *= 2;
        }

        return inSampleSize;
    }

    /**
     * Must run after calculateInSampleSize, which leaves inJustDecodeBounds true and would
     * otherwise yield no bitmap.
     */
    private static Bitmap decodeWithOptions(BitmapFactory.Options options, InputStream input, int inSampleSize) {
        options.inJustDecodeBounds = false;
        options.inDither = false;
        options.inSampleSize = inSampleSize;
        options.inScaled = false;
        options.inPurgeable = true;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;


        return BitmapFactory.decodeStream(input, null, options);
    }

    /**
     * Content URIs read the media store orientation column in degrees; file URIs map the Exif tag;
     * other schemes give 0.
     */
    public static float getExifRotation(Context context, Uri photoUri) {
        if (photoUri.getScheme().equals("content")) {
            String[] projection = { MediaStore.Images.ImageColumns.ORIENTATION };
            Cursor c = context.getContentResolver().query(photoUri, projection, null, null, null);
            if (c != null) {
                try {
                    if (c.moveToFirst()) {
                        return (c.getInt(0));
                    }
                } finally {
                    c.close();
                }
            }
        } else if (photoUri.getScheme().equals("file")) {
            try {
                ExifInterface exif = new ExifInterface(photoUri.getPath());
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                float rotationInDegrees = orientationToDegrees(orientation);
                return rotationInDegrees;
            } catch (Exception e) {
                Ln.e(e.toString(), e);
            }
        }
        return 0;
    }

    /**
     * Mirrored Exif orientations and unknown values all give 0.
     */
    public static float orientationToDegrees(int orientation) {
        float rotationInDegrees;
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                rotationInDegrees = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:  rotationInDegrees = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:  rotationInDegrees = 270;
                break;
            default:
                rotationInDegrees = 0;
                // No rotation.
                break;
        }
        return rotationInDegrees;
    }

    /**
     * Returns an extension without a dot, or "" for unknown or empty types.
     */
    public static String getExtensionForMimeType(String mimeType) {
        if (TextUtils.isEmpty(mimeType)) {
            return "";
        } else if (mimeType.equals("image/jpeg")) {
            return "jpg";
        } else if (mimeType.equals("image/png")) {
            return "png";
        } else if (mimeType.equals("image/gif")) {
            return "gif";
        }
        return "";
    }
}
