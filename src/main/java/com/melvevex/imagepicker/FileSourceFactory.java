package com.melvevex.imagepicker;

import android.database.Cursor;

import com.melvevex.quickview.data.FileSortOrder;

import rx.Observable;

/**
 * Creates cursor and adapters for the sources of images in the image picker.
 */
public interface FileSourceFactory {

    /**
     * Queries the files of a folder.
     * @param folderId The folder.
     * @param sortOrder The sort order.
     * @return An observable emitting a cursor over the folder's files.
     */
    Observable<Cursor> getFiles(String folderId, FileSortOrder sortOrder);

    /**
     * Creates the list adapter for showing the files.
     *
     * @return The newly created list adapter.
     */
    ImagePickerListAdapter createAdapter();


}
