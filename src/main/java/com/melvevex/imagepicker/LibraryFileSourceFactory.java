/*
 * Supplies the picker's file cursor and adapter for the account library: getFiles asks
 * LibraryManager for a folder's files on the io scheduler, and createAdapter takes an adapter from
 * the injected provider.
 */
package com.melvevex.imagepicker;

import android.database.Cursor;

import com.melvevex.quickview.data.FileSortOrder;
import com.melvevex.quickview.data.LibraryManager;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;

import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * Files of the account's image library, from the local copy that the sync keeps; no folder means
 * all files.
 */
@Singleton
public class LibraryFileSourceFactory implements FileSourceFactory {

    @Inject
    protected LibraryManager _libraryManager;
    @Inject
    protected Provider<LibraryListAdapter> _adapterProvider;

    @Inject
    public LibraryFileSourceFactory() {
    }

    @Override
    public Observable<Cursor> getFiles(String folderId, FileSortOrder sortOrder) {
        // subscribeOn moves the query onto the io scheduler, off the thread that subscribes.
        return _libraryManager.queryFiles(folderId == null ? LibraryManager.ROOT_FOLDER_ID : folderId, sortOrder)
                .subscribeOn(Schedulers.io());
    }

    @Override
    public ImagePickerListAdapter createAdapter() {
        // LibraryListAdapter carries no scope annotation, so each call normally builds a new
        // adapter.
        return _adapterProvider.get();
    }
}
