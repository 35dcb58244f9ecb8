package com.melvevex.imagepicker;

import android.app.Application;
import android.database.Cursor;

import com.squareup.picasso.RequestCreator;

import javax.inject.Inject;

/**
 * Files of the account's image library; a picked file is returned as its URL.
 */
public class LibraryListAdapter extends ImagePickerListAdapter {

    /**
     * Stays -1 until a cursor with a "Url" column arrives.
     */
    private int urlColumn = -1;

    @Inject
    public LibraryListAdapter(Application application) {
        super(application);
    }

    @Override
    public String getItemUri(int position) {
        // Returns null when there is no cursor or the position lies outside it.
        if (getCursor() == null || !getCursor().moveToPosition(position)) {
            return null;
        }
        return getCursor().getString(urlColumn);
    }

    /**
     * Keeps the column indexes of the previous cursor when the new one is null.
     */
    @Override
    public void changeCursor(Cursor cursor) {
        // The base class closes the previous cursor before switching.
        super.changeCursor(cursor);
        if (cursor != null) {
            // getColumnIndex returns -1 for a missing column, which the base adapter treats as
            // absent.
            displayNameColumn = cursor.getColumnIndex("Name");
            dateTakenColumn = cursor.getColumnIndex("CreatedDate");
            sizeColumn = cursor.getColumnIndex("Size");
            // bindView loads this URL as the tile image.
            dataColumn = cursor.getColumnIndex("ThumbnailUrl");
            widthColumn = cursor.getColumnIndex("Width");
            heightColumn = cursor.getColumnIndex("Height");
            urlColumn = cursor.getColumnIndex("Url");
        }
    }

    @Override
    protected RequestCreator loadImage(String path) {
        return picasso.load(path);
    }
}
