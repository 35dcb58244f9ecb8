/*
 * Interface fields are implicitly public static final, so these are constants. All but columnId
 * match a column of the Files table that QuickViewDatabaseHelper creates; "_id" is the column name
 * Android cursor adapters expect.
 */
package com.melvevex.quickview.data;

public interface FileColumn {
    String columnId = "_id";
    String columnName = "Name";
    String columnDescription = "Description";
    String columnFolder = "Folder";
    String columnFolderId = "FolderId";
    String columnHeight = "Height";
    String columnWidth = "Width";
    String columnSize = "Size";
    String columnUrl = "Url";
    String columnSource = "Source";
    String columnType = "Type";
    String columnStatus = "Status";
    String columnThumbnailUrl = "ThumbnailUrl";
    String columnThumbnailHeight = "ThumbnailHeight";
    String columnThumbnailWidth = "ThumbnailWidth";
    String columnIsImage = "IsImage";
    String columnModifiedDate = "ModifiedDate";
    String columnCreatedDate = "CreatedDate";
}
