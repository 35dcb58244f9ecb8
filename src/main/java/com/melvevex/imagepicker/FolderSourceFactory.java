package com.melvevex.imagepicker;

import com.melvevex.appconnect.v2.library.Folder;

import rx.Observable;

/**
 * Interface for getting folder data and front cover thumbnails for folders
 */
public interface FolderSourceFactory {
    /**
     * Retrieves the folders from the data source, such as the local library
     * or MediaStore.
     */
    Observable<Folder> getFolders();

    /**
     * Retrieves the thumbnail data for a particular folder. This should be the
     * full path of a file in that folder. The dimensions desired are controlled by
     * simply displaying it in a view of desired dimensions.
     *
     * @return A file path. Collection should be empty if no thumbnail is available.
     */
    Observable<String> getThumbnailPath(String folderId);
}
