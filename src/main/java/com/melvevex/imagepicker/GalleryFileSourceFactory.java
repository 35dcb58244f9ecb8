/*
 * Supplies the gallery file list for the picker. getFiles builds a deferred MediaStore image query
 * for one bucket, or for every bucket when no id is given, sorted by date taken or by name, and
 * emits the resulting cursor once. createAdapter hands out the GalleryListAdapter that reads that
 * cursor's columns.
 */
package com.melvevex.imagepicker;

import android.app.Application;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.melvevex.quickview.data.FileSortOrder;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;

import rx.Observable;
import rx.Subscriber;

@Singleton
public class GalleryFileSourceFactory implements FileSourceFactory {
  @Inject
  protected Provider<GalleryListAdapter> _adapterProvider;
  @Inject
  protected Application _application;

  @Inject
  public GalleryFileSourceFactory() {
  }

  @Override
  public ImagePickerListAdapter createAdapter() {
    return _adapterProvider.get();
  }

  @Override
  public Observable<Cursor> getFiles(final String folderId, final FileSortOrder sortOrder) {
    // Nothing is queried until subscription, and the query then runs on whichever thread
    // subscribes.
    return rx.Observable.create(new rx.Observable.OnSubscribe<Cursor>() {
      @Override
      public void call(Subscriber<? super Cursor> subscriber) {
        // These are the columns GalleryListAdapter.changeCursor looks up, so the two lists must
        // stay in step.
        String[] projection = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.DATE_TAKEN, MediaStore.Images.Media.SIZE,
            MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT,
            MediaStore.Images.Media.DATA, };
        String sortOrderBy;
        // CreatedDate sorts newest first; Name and any other value sort by display name in SQL's
        // default ascending order.
        switch (sortOrder) {
          case CreatedDate:
            sortOrderBy = MediaStore.Images.Media.DATE_TAKEN + " DESC";
            break;
          case Name:
          default:
            sortOrderBy = MediaStore.Images.Media.DISPLAY_NAME;
            break;
        }
        // A null selection returns images from every bucket, which is what a null or empty
        // folderId gets.
        String selection = null;
        if (!TextUtils.isEmpty(folderId)) {
          // Filter on just this one bucket
          selection = MediaStore.Images.Media.BUCKET_ID + "=" + folderId;
        }
        Cursor cursor = _application.getContentResolver().query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, null, sortOrderBy);
        if (cursor != null) {
          // Force the query to run on this thread
          cursor.getCount();
        }
        // Exactly one value is emitted, and it is null if the resolver returned no cursor; the
        // cursor is not closed here, so the receiver must close it.
        subscriber.onNext(cursor);
        subscriber.onCompleted();
      }
    });
  }
}
