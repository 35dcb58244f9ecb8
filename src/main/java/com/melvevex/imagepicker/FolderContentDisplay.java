package com.melvevex.imagepicker;

import com.melvevex.quickview.data.FileSortOrder;

/**
 * Implemented by views that can be told which folder and sort order to display.
 */
public interface FolderContentDisplay {
    /**
     * Sets the folder that will be displayed in the content view.
     * @param folderId The id of the folder to display.
     * @param sortOrder The type of sorting to apply to the folder when displaying it.
     */
    void setFolder(String folderId, FileSortOrder sortOrder);
}
