/*
 * Loads images as RxJava Observables that each emit one Bitmap or Options value and complete,
 * doing the blocking I/O on the io scheduler. Work runs on each subscription, not on the call, and
 * every stream is closed in finally. The scaled loaders make two passes over a content Uri.
 * readBitmapOptions decodes only the bounds, computeSampleSize picks a power-of-two downsampling
 * factor, and decodeWithOptions decodes the pixels with it. loadScaledOrientedBitmap then rotates
 * the result by its EXIF angle.
 */
package com.melvevex.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import org.apache.commons.io.IOUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public final class BitmapUtils {

    /**
     * How many times retry resubscribes after an error, so a failing stream is opened up to six
     * times in all.
     */
    private static final int DEFAULT_LIMIT = 5;

    private BitmapUtils() {

    }

    /**
     * Fetches a remote image over HTTP. 404 and 410 become FileNotFoundException errors, and any
     * other status is read as image data; decodeStream yields null for data it cannot decode, and
     * that null is emitted.
     */
    public static Observable<Bitmap> loadBitmap(final String url) {
        return Observable
                .create(new Observable.OnSubscribe<Bitmap>() {
                    @Override
                    public void call(Subscriber<? super Bitmap> subs) {
                        HttpURLConnection httpConn = null;
                        InputStream ginputStream = null;
                        try {
                            URL u1 = new URL(url);
                            httpConn = (HttpURLConnection) u1.openConnection();
                            // getResponseCode connects and sends the request.
                            int result = httpConn.getResponseCode();
                            if (result == HttpURLConnection.HTTP_GONE || result == HttpURLConnection.HTTP_NOT_FOUND) {
                                subs.onError(new FileNotFoundException());
                            } else {
                                ginputStream = httpConn.getInputStream();
                                subs.onNext(BitmapFactory.decodeStream(ginputStream));
                                subs.onCompleted();
                            }
                        } catch (IOException e) {
                            subs.onError(e);
                        } finally {
                            // Both cleanup steps run on success and on error; closeQuietly accepts
                            // the null stream left when opening failed.
                            IOUtils.closeQuietly(ginputStream);
                            if (httpConn != null) {
                                httpConn.disconnect();
                            }
                        }
                    }
                })
                .subscribeOn(Schedulers.io());
    }

    /**
     * The content stream is opened per subscription and closed after decoding.
     */
    public static Observable<Bitmap> loadBitmapFromUri(final Context context, final Uri uri) {
        // No retry here, unlike decodeWithOptions, so an open failure such as a missing file
        // reaches the subscriber at once.
        return Observable
                .create(new Observable.OnSubscribe<Bitmap>() {
                    @Override
                    public void call(Subscriber<? super Bitmap> subs) {
                        InputStream input = null;
                        try {
                            input = context.getContentResolver().openInputStream(uri);
                            subs.onNext(BitmapFactory.decodeStream(input));
                            subs.onCompleted();
                        } catch (IOException e) {
                            subs.onError(e);
                        } finally {
                            IOUtils.closeQuietly(input);
                        }
                    }
                })
                .subscribeOn(Schedulers.io());
    }

    /**
     * Decodes with options the caller has built; the same options object is reused on every retry.
     */
    public static Observable<Bitmap> decodeWithOptions(final Context context, final Uri uri,
                                                       final BitmapFactory.Options options) {
        return Observable
                .create(new Observable.OnSubscribe<Bitmap>() {
                    @Override
                    public void call(Subscriber<? super Bitmap> subs) {
                        InputStream input = null;
                        try {
                            input = context.getContentResolver().openInputStream(uri);
                            subs.onNext(BitmapFactory.decodeStream(input,
                                    null, options));
                            subs.onCompleted();
                        } catch (IOException e) {
                            subs.onError(e);
                        } finally {
                            IOUtils.closeQuietly(input);
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .retry(DEFAULT_LIMIT);
    }

    /**
     * Emits only the image dimensions (outWidth, outHeight) and type; with inJustDecodeBounds set,
     * decodeStream reads the header and allocates no pixels.
     */
    public static Observable<BitmapFactory.Options> readBitmapOptions(final Context context, final Uri uri) {
        return Observable
                .create(new Observable.OnSubscribe<BitmapFactory.Options>() {
                    @Override
                    public void call(Subscriber<? super BitmapFactory.Options> subs) {
                        InputStream input = null;
                        try {
                            final BitmapFactory.Options options = new BitmapFactory.Options();
                            input = context.getContentResolver().openInputStream(uri);
                            options.inJustDecodeBounds = true;
                            BitmapFactory.decodeStream(input, null, options);
                            subs.onNext(options);
                            subs.onCompleted();
                        } catch (IOException e) {
                            subs.onError(e);
                        } finally {
                            IOUtils.closeQuietly(input);
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .retry(DEFAULT_LIMIT);
    }

    public static Observable<Bitmap> loadScaledBitmap(final Context context, final Uri uri,
                                                      final int maxDimension) {
        // The Uri is opened twice, once for the bounds pass and once for the pixel pass in
        // decodeWithOptions, so it must be readable more than once.
        return BitmapUtils.readBitmapOptions(context, uri).flatMap(new Func1<BitmapFactory.Options,
                Observable<? extends Bitmap>>() {
            @Override
            public Observable<? extends Bitmap> call(BitmapFactory.Options options) {
                final int sampleSize = computeSampleSize(options, maxDimension);
                // The options from the bounds pass are reused, so inJustDecodeBounds must be
                // cleared or the second decode would again return no bitmap.
                options.inJustDecodeBounds = false;
                options.inDither = false;
                options.inSampleSize = sampleSize;
                // inScaled false keeps density scaling out, so only inSampleSize shrinks the
                // image.
                options.inScaled = false;
                options.inPurgeable = true;
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                return decodeWithOptions(context, uri, options);
            }
        });
    }

    /**
     * Same two-pass decode as loadScaledBitmap, followed by an EXIF-based rotation step.
     */
    public static Observable<Bitmap> loadScaledOrientedBitmap(final Context context, final Uri uri,
                                                              final int maxDimension) {
        return BitmapUtils.readBitmapOptions(context, uri).flatMap(new Func1<BitmapFactory.Options,
                Observable<? extends Bitmap>>() {
            @Override
            public Observable<? extends Bitmap> call(BitmapFactory.Options options) {
                final int sampleSize = computeSampleSize(options, maxDimension);
                options.inJustDecodeBounds = false;
                options.inDither = false;
                options.inSampleSize = sampleSize;
                options.inScaled = false;
                options.inPurgeable = true;
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                return decodeWithOptions(context, uri, options);
            }
        }).flatMap(new Func1<Bitmap, Observable<? extends Bitmap>>() {
            @Override
            public Observable<? extends Bitmap> call(Bitmap bitmap) {
                // An IOException while reading EXIF data becomes Observable.error, ending the
                // stream with that error instead of throwing.
                try {
                    String filePath = uri.getPath();
                    ExifInterface exif = new ExifInterface(filePath);
                    String outOrientation = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
                    float rotation = ImageUtils.getExifRotation(context, uri);
                    // Only positive angles rotate. createBitmap with the matrix and filtering
                    // returns a new rotated bitmap, e.g. 90 swaps width and height; otherwise the
                    // decoded bitmap passes through unchanged.
                    if (rotation > 0) {
                        final Matrix matrix = new Matrix();
                        matrix.preRotate(rotation);
                        return Observable.just(Bitmap.createBitmap(bitmap, 0, 0,
                                bitmap.getWidth(), bitmap.getHeight(), matrix, true));
                    } else {
                        return Observable.just(bitmap);
                    }
                } catch (IOException e) {
                    return Observable.error(e);
                }
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Largest power-of-two factor for which both halved sides stay above targetSize, e.g.
     * 4000×3000 with target 1000: 2000×1500 passes (factor 2), then 1000×750 stops since 1000 is
     * not above 1000, so 2 is returned. If either side is at most twice the target, the result is
     * 1.
     */
    private static int computeSampleSize(BitmapFactory.Options options,
                                         int targetSize) {
        final int w = options.outWidth;
        final int h = options.outHeight;
        int initialSize = 1;
        int width = w;
        int height = h;
        // halve the dimensions while both stay above the target size
        while (width / 2 > targetSize && height / 2 > targetSize) {
            width /= 2;
            height /= 2;
            initialSize *= 2;
        }
        return initialSize;
    }
}
