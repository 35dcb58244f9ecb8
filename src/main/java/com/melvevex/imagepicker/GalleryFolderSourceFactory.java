/*
 * Builds the gallery folder list from MediaStore images. getFolders runs one grouped query that
 * yields a row per bucket, then a second query per bucket to count its images, and emits a Folder
 * for each in bucket-name order. getThumbnailPath separately looks up the path of the newest image
 * in one bucket. Both are deferred observables that query the content resolver on the subscribing
 * thread and close the cursors they open.
 */
package com.melvevex.imagepicker;

import android.app.Application;
import android.database.Cursor;
import android.provider.MediaStore;

import com.melvevex.appconnect.v2.library.Folder;

import javax.inject.Inject;
import javax.inject.Singleton;

import rx.Observable;
import rx.Subscriber;

@Singleton
public class GalleryFolderSourceFactory implements FolderSourceFactory {
  // Closes the provider's WHERE clause so the query is grouped by bucket id and name
  private static final String bucketGroupFilter = "1) GROUP BY 1," + "(2";

  @Inject
  protected Application _application;

  @Inject
  public GalleryFolderSourceFactory() {
  }

  @Override
  public Observable<Folder> getFolders() {
    return rx.Observable.create(new rx.Observable.OnSubscribe<Folder>() {
      @Override
      public void call(Subscriber<? super Folder> subscriber) {
        final Cursor cursor;
        String[] projection = { MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME };
        String sortOrder = MediaStore.Images.Media.BUCKET_DISPLAY_NAME;
        // With bucketGroupFilter as the selection and no arguments, the rows come back one per
        // bucket id and name pair, sorted by name.
        cursor = _application.getContentResolver().query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, bucketGroupFilter, null,
            sortOrder);
        // When the resolver returns null, nothing is emitted, not even completion.
        if (cursor != null) {
          try {
            int idColumn = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
            int nameColumn = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
            while (cursor.moveToNext()) {
              Folder folder = new Folder();
              folder.setId(cursor.getString(idColumn));
              folder.setName(cursor.getString(nameColumn));
              // Gallery buckets are flat: every folder gets level 0 and no children are set.
              folder.setLevel(0);
              String[] cursorProjection = new String[1];
              cursorProjection[0] = MediaStore.Images.Media._ID;
              String selection = MediaStore.Images.Media.BUCKET_ID + "=" + folder.getId();
              // Only _ID is projected because just the row count is used; a bucket holding 12
              // images gets an item count of 12.
              Cursor folderCursor = _application.getContentResolver().query(
                  MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursorProjection, selection, null,
                  null);
              try {
                if (folderCursor != null) {
                  folder.setItemCount(folderCursor.getCount());
                }
              } finally {
                if (folderCursor != null) {
                  folderCursor.close();
                }
              }
              // Each folder is emitted as soon as its count is known, before the next bucket row
              // is read.
              subscriber.onNext(folder);
            }
            subscriber.onCompleted();
          } finally {
            cursor.close();
          }
        }
      }
    });
  }

  /**
   * Emits at most one value, the DATA path of the bucket's image with the latest DATE_TAKEN, and
   * then completes; a bucket with no images, or a null cursor, completes with no value.
   */
  @Override
  public rx.Observable<String> getThumbnailPath(final String folderId) {
    return rx.Observable.create(new rx.Observable.OnSubscribe<String>() {
      @Override
      public void call(Subscriber<? super String> subscriber) {
        Cursor cursor = null;
        try {
          String[] cursorProjection = new String[1];
          cursorProjection[0] = MediaStore.Images.Media.DATA;
          String selection = MediaStore.Images.Media.BUCKET_ID + "=" + folderId;
          String sortOrder = MediaStore.Images.Media.DATE_TAKEN + " DESC";
          cursor = _application.getContentResolver()
              .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursorProjection, selection,
                  null, sortOrder);
          if (cursor != null) {
            if (cursor.moveToFirst()) {
              subscriber.onNext(cursor.getString(0));
            }
          }
        } finally {
          if (cursor != null) {
            cursor.close();
          }
        }
        subscriber.onCompleted();
      }
    });
  }
}
