/*
 * Adapts a gallery image cursor for the picker. It records the column positions of each new
 * cursor, turns the file path column into a file URI, and loads images from local files.
 */
package com.melvevex.imagepicker;

import android.app.Application;
import android.database.Cursor;
import android.provider.MediaStore;

import com.squareup.picasso.RequestCreator;

import java.io.File;

import javax.inject.Inject;

public class GalleryListAdapter extends ImagePickerListAdapter {
  @Inject
  public GalleryListAdapter(Application application) {
    super(application);
  }

  @Override
  public String getItemUri(int position) {
    // Returns null when there is no cursor or when the position lies outside it.
    if (getCursor() == null || !getCursor().moveToPosition(position)) {
      return null;
    }
    String imagePath = "file://" + getCursor().getString(dataColumn);
    return imagePath;
  }

  @Override public void changeCursor(Cursor cursor) {
    super.changeCursor(cursor);
    // Indices are re-read for every non-null cursor; a null cursor leaves the previous indices in
    // place, and a missing column gives -1.
    if (cursor != null) {
      displayNameColumn = cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);
      dateTakenColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN);
      sizeColumn = cursor.getColumnIndex(MediaStore.Images.Media.SIZE);
      dataColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
      widthColumn = cursor.getColumnIndex(MediaStore.Images.Media.WIDTH);
      heightColumn = cursor.getColumnIndex(MediaStore.Images.Media.HEIGHT);
    }
  }

  @Override
  protected RequestCreator loadImage(String path) {
    return picasso.load(new File(path));
  }
}
