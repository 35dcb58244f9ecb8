package com.melvevex.imagepicker;

import com.melvevex.appconnect.v2.library.File;
import com.melvevex.appconnect.v2.library.Folder;
import com.melvevex.quickview.data.LibraryManager;

import javax.inject.Inject;
import javax.inject.Singleton;

import rx.Observable;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Folders of the account's image library, from the local copy that the sync keeps: the top-level
 * folders with their subfolders, and the newest file of a folder as its cover.
 */
@Singleton
public class LibraryFolderSourceFactory implements FolderSourceFactory {

    @Inject
    protected LibraryManager _libraryManager;

    @Inject
    public LibraryFolderSourceFactory() {
    }

    @Override
    public Observable<Folder> getFolders() {
        // Subscribed on the IO scheduler, so the local read stays off the main thread.
        return _libraryManager.observeFolder(0).subscribeOn(Schedulers.io());
    }

    /**
     * The thumbnail URL of the folder's newest file; nothing for an empty folder.
     */
    @Override
    public Observable<String> getThumbnailPath(String folderId) {
        return _libraryManager.observeLatestFile(folderId)
                .map(new Func1<File, String>() {
                    @Override
                    public String call(File file) {
                        // Falls back to the file's own URL when the file has no thumbnail. A
                        // thumbnail whose URL is null still gives null.
                        return file.getThumbnail() != null ? file.getThumbnail().getUrl() : file.getUrl();
                    }
                })
                .subscribeOn(Schedulers.io());
    }
}
