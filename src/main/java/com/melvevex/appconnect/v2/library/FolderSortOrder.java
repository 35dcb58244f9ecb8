package com.melvevex.appconnect.v2.library;

/**
 * Sort order of library folders; toString() is the query value.
 */
public enum FolderSortOrder {
    /**
     * The constant names are sent as they stand, so renaming one changes the request.
     */
    NAME, CREATED_DATE, CREATED_DATE_DESC, MODIFIED_DATE, MODIFIED_DATE_DESC;
}
