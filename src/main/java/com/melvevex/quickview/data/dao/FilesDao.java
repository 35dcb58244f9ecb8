/*
 * Stores image file records in the Files table and reads them back as raw cursors, as File
 * objects, or through RxJava observables that run their query only when subscribed. Every save
 * method goes through upsertFile, which keeps a row only for active JPG, GIF or PNG files and
 * deletes the row of any other file. Every File read goes through cursorToFile, so the column
 * names written in one and read in the other must stay in step. An empty folder id is stored as
 * "0", and observeFolderCursor treats "0" as a request for all files.
 */
package com.melvevex.quickview.data.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.melvevex.appconnect.v2.library.File;
import com.melvevex.appconnect.v2.library.FileSource;
import com.melvevex.appconnect.v2.library.FileStatus;
import com.melvevex.appconnect.v2.library.FileType;
import com.melvevex.appconnect.v2.library.Thumbnail;
import com.melvevex.quickview.data.FileSortOrder;
import com.melvevex.quickview.data.QuickViewDatabaseHelper;
import com.melvevex.util.Ln;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import rx.Observable;
import rx.Subscriber;

@Singleton
public class FilesDao extends AbstractDao
{
    private static final String tableName = "Files";

    protected final static String idColumn = "Id";

    /**
     * Id is aliased as _id because Android's CursorAdapter requires a column with that name, so
     * cursorToFile reads the id from "_id", not "Id". Every query here selects this whole array,
     * so cursorToFile can find each column it reads.
     */
    private static final String[] columns = {
        idColumn + " as _id",
        "Name",
        "Description",
        "Folder",
        "FolderId",
        "Height",
        "Width",
        "Size",
        "Url",
        "Source",
        "Type",
        "Status",
        "ThumbnailUrl",
        "ThumbnailHeight",
        "ThumbnailWidth",
        "IsImage",
        "ModifiedDate",
        "CreatedDate"
    };

    @Inject
    protected FilesDao(QuickViewDatabaseHelper dbHelper)
    {
        super(dbHelper);
    }

    public Observable<Cursor> observeFolderCursor(final String folderId, final FileSortOrder sortOrder)
    {
        // Nothing runs until subscription, and each subscriber gets its own query and cursor. The
        // cursor is emitted open, so the subscriber owns it and must close it.
        return Observable.create(new Observable.OnSubscribe<Cursor>() {
            @Override
            public void call(Subscriber<? super Cursor> subscriber) {
                SQLiteDatabase db = dbHelper.getReadableDatabase();
                Cursor cursor;
                // "0" returns every file, not only rows whose FolderId is "0". upsertFile writes
                // "0" for files with an empty folder id, so those files appear here only as part
                // of the full list. folderId must be non-null, or equals throws a
                // NullPointerException.
                if (folderId.equals("0"))
                {
                    cursor = db.query(
                            tableName,
                            columns,
                            null,
                            null,
                            null,
                            null,
                            toOrderClause(sortOrder));
                }
                else
                {
                    cursor = db.query(
                            tableName,
                            columns,
                            "FolderId=?",
                            new String[] {folderId},
                            null,
                            null,
                            toOrderClause(sortOrder));
                }
                Ln.d("Files count: " + cursor.getCount() + " for folder: " + folderId);
                subscriber.onNext(cursor);
                subscriber.onCompleted();
            }
        });
    }

    /**
     * Unlike observeFolderCursor, this has no "0" shortcut: passing "0" returns only rows whose
     * FolderId is "0". The caller owns the returned cursor and must close it.
     */
    public Cursor queryFolderCursor(String folderId, FileSortOrder fileSortOrder)
    {
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        return db.query(
            tableName,
            columns,
            "FolderId=?",
            new String[] {folderId},
            null,
            null,
            toOrderClause(fileSortOrder));
    }

    public Cursor queryAllCursor(FileSortOrder fileSortOrder)
    {
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        return db.query(
            tableName,
            columns,
            null,
            null,
            null,
            null,
            toOrderClause(fileSortOrder));
    }

    /**
     * Returns 0 if the count query yields no row. The cursor is closed in finally even if reading
     * it throws.
     */
    public int countFiles()
    {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        final Cursor cursor = db.rawQuery(
            "SELECT COUNT(*) FROM " + tableName,
            null);

        int count = 0;
        try
        {
            if (cursor.moveToFirst())
            {
                count = cursor.getInt(0);
            }
        }
        finally
        {
            cursor.close();
        }

        return count;
    }

    /**
     * Works like countFiles, but the folder id is bound as an argument instead of being joined
     * into the SQL text.
     */
    public int countFilesInFolder(String folderId)
    {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        final Cursor cursor = db.rawQuery(
            "SELECT COUNT(*) FROM " + tableName +" WHERE " + "FolderId = ?",
            new String[] {folderId});

        int count = 0;
        try
        {
            if (cursor.moveToFirst())
            {
                count = cursor.getInt(0);
            }
        }
        finally
        {
            cursor.close();
        }

        return count;
    }

    /**
     * No ORDER BY is given, so rows come in SQLite's default order. The list is presized from
     * getCount, and a null cursor gives an empty array, never null.
     */
    public File[] getFilesInFolder(String folderId)
    {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        File[] files;

        Cursor cursor = db.query(
                tableName,
                columns,
                "FolderId=?",
                new String[]{folderId},
                null,
                null,
                null);

        if (null != cursor)
        {
            try
            {
                List<File> fileList = new ArrayList<>(cursor.getCount());
                while (cursor.moveToNext())
                {
                    fileList.add(cursorToFile(cursor));
                }
                files = fileList.toArray(new File[fileList.size()]);
            }
            finally
            {
                cursor.close();
            }
        }
        else
        {
            files = new File[0];
        }

        return files;
    }

    /**
     * A limit of 0 means no limit; see observeFilesInFolderLimited.
     */
    public Observable<File> observeFilesInFolder(String folderId, FileSortOrder sortOrder)
    {
        return observeFilesInFolderLimited(folderId, sortOrder, 0);
    }

    public Observable<File> observeFilesInFolderLimited(
            final String folderId,
            final FileSortOrder sortOrder,
            final int limit)
    {
        return Observable.create(new Observable.OnSubscribe<File>() {
            @Override
            public void call(Subscriber<? super File> subscriber) {
                SQLiteDatabase db = dbHelper.getReadableDatabase();
                // Limit 0 becomes null, so there is no LIMIT clause. Limit 5 becomes "5", which
                // returns at most five rows in the chosen sort order.
                Cursor cursor = db.query(
                        tableName,
                        columns,
                        "FolderId=?",
                        new String[]{folderId},
                        null,
                        null,
                        toOrderClause(sortOrder),
                        limit == 0 ? null : String.valueOf(limit));
                if (null != cursor) {
                    try {
                        // The unsubscribe check can stop reading rows early. The cursor is still
                        // closed in finally, and onCompleted is still called afterwards.
                        while (cursor.moveToNext() && !subscriber.isUnsubscribed()) {
                            subscriber.onNext(cursorToFile(cursor));
                        }
                    } finally {
                        cursor.close();
                    }
                }
                subscriber.onCompleted();
            }
        });
    }

    /**
     * Looks up a single row by Id and returns null when no row matches or the cursor is null.
     */
    public File getFileById(String id)
    {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        File file = null;

        Cursor cursor = db.query(
                tableName,
                columns,
                "Id=?",
                new String[]{id},
                null,
                null,
                null);

        if (null != cursor)
        {
            try
            {
                if (cursor.moveToFirst())
                {
                    file = cursorToFile(cursor);
                }
            }
            finally
            {
                cursor.close();
            }
        }

        return file;
    }

    /**
     * Emits at most one File, because the query uses LIMIT "1" without ORDER BY, so the query does
     * not define which row of the folder comes first. An empty folder completes without emitting
     * anything.
     */
    public Observable<File> observeFirstFileInFolder(final String folderId)
    {
        return Observable.create(new Observable.OnSubscribe<File>() {
            @Override
            public void call(Subscriber<? super File> subscriber) {
                SQLiteDatabase db = dbHelper.getReadableDatabase();
                Cursor cursor = db.query(
                        tableName,
                        columns,
                        "FolderId=?",
                        new String[]{folderId},
                        null,
                        null,
                        null,
                        "1");
                if (null != cursor) {
                    try {
                        if (cursor.moveToFirst()) {
                            subscriber.onNext(cursorToFile(cursor));
                        }
                    } finally {
                        cursor.close();
                    }
                }
                subscriber.onCompleted();
            }
        });
    }

    /**
     * Emits true once, after every file has been upserted in one transaction. A null or empty list
     * completes with no item at all. The boolean returned by each upsert is ignored here.
     */
    public Observable<Boolean> saveFilesAsync(final List<File> files)
    {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                if (files != null && files.size() > 0) {
                    SQLiteDatabase db = dbHelper.getWritableDatabase();
                    // If any upsert throws, endTransaction runs without setTransactionSuccessful,
                    // so every change in the batch is rolled back together.
                    db.beginTransaction();
                    try {
                        for (File file : files) {
                            upsertFile(file, db);
                        }

                        db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }
                    subscriber.onNext(true);
                }
                subscriber.onCompleted();
            }
        });
    }

    /**
     * Synchronous form of saveFilesAsync with the same single-transaction behaviour. Null or empty
     * input does nothing.
     */
    public void saveFiles(List<File> files)
    {
        if (files != null && files.size() > 0)
        {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            try
            {
                for (File file : files)
                {
                    upsertFile(file, db);
                }

                db.setTransactionSuccessful();
            }
            finally
            {
                db.endTransaction();
            }
        }
    }

    public Observable<Boolean> saveFileAsync(final File file)
    {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                // Emits false only when an update changed no row or an insert failed. A file that
                // is not an active image is deleted and still yields true.
                subscriber.onNext(upsertFile(file, db));
                subscriber.onCompleted();
            }
        });
    }

    /**
     * Opens no transaction of its own and discards the result of upsertFile.
     */
    public void saveFile(File file)
    {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        upsertFile(file, db);
    }

    /**
     * Returns true unless writing a kept file fails. The result of exists chooses between update
     * and insert, so a second save of the same Id overwrites its row instead of adding another.
     */
    private boolean upsertFile(File file, SQLiteDatabase db)
    {
        boolean result = true;

        FileStatus status = file.getStatus();
        FileType type = file.getFileType();

        // Only save an image if it's actually active and an image, otherwise we'd want to delete it.
        if (status == FileStatus.ACTIVE && (type == FileType.JPG || type == FileType.GIF || type == FileType.PNG))
        {
            // The capacity of 18 matches the 18 columns put below.
            ContentValues values = new ContentValues(18);

            values.put(idColumn, file.getId());
            values.put("Name", file.getName());
            values.put("Description", file.getDescription());
            values.put("Folder", file.getFolder());
            String folderId = file.getFolderId();
            // A null or empty folder id is stored as "0", the value that observeFolderCursor
            // treats as all files.
            values.put("FolderId", TextUtils.isEmpty(folderId) ? "0" : folderId);
            values.put("Height", file.getHeight());
            values.put("Width", file.getWidth());
            values.put("Size", file.getSize());
            values.put("Url", file.getUrl());
            // Source, Type and Status are stored as their toString text and parsed back by each
            // type's create method in cursorToFile.
            values.put("Source", file.getSource().toString());
            values.put("Type", type.toString());
            values.put("Status", status.toString());
            // The thumbnail's url, height and width are written here; cursorToFile restores them in
            // the same order.
            values.put("ThumbnailUrl", file.getThumbnail().getUrl());
            values.put("ThumbnailHeight", file.getThumbnail().getHeight());
            values.put("ThumbnailWidth", file.getThumbnail().getWidth());
            values.put("IsImage", file.isImage());
            // Both dates are stored as epoch milliseconds, and cursorToFile wraps them back into
            // Date objects.
            values.put("ModifiedDate", file.getModifiedDate().getTime());
            values.put("CreatedDate", file.getCreatedDate().getTime());

            if (exists(tableName, file.getId()))
            {
                int rowsUpdated = db.update(tableName, values, "Id=?", new String[] {file.getId()});
                // An update that changes no row is reported as a failure.
                if (rowsUpdated <= 0)
                {
                    result = false;
                }
            }
            else
            {
                // SQLiteDatabase.insert returns -1 on error instead of throwing, so this check is
                // the only way a failed insert shows up.
                if (db.insert(tableName, null, values) == -1)
                {
                    result = false;
                }
            }
        }
        else
        {
            // It was a file we don't care about but may have previously had in the database, so delete it if it's there.
            db.delete(tableName, "Id=?", new String[] {file.getId()});
        }

        return result;
    }

    /**
     * All deletes share one transaction. An id with no matching row gives rowsDeleted 0, which is
     * only logged and neither stops the batch nor rolls it back.
     */
    public void deleteFilesById(String[] fileIds)
    {
        if (fileIds != null && fileIds.length > 0)
        {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            try
            {
                for (String id : fileIds)
                {
                    int rowsDeleted = db.delete(tableName, "Id=?", new String[] {id});
                    if (rowsDeleted != 1)
                    {
                        Ln.e("Was not able to delete file Id record: " + id);
                    }
                }

                db.setTransactionSuccessful();
            }
            finally
            {
                db.endTransaction();
            }
        }
    }

    /**
     * Rebuilds a File from the current row by looking up each column by name, so the cursor must
     * come from a query on the columns array.
     */
    private File cursorToFile(Cursor cursor)
    {
        File file = new File();
        file.setId(cursor.getString(cursor.getColumnIndex("_id")));
        file.setName(cursor.getString(cursor.getColumnIndex("Name")));
        file.setDescription(cursor.getString(cursor.getColumnIndex("Description")));
        file.setFolder(cursor.getString(cursor.getColumnIndex("Folder")));
        file.setFolderId(cursor.getString(cursor.getColumnIndex("FolderId")));
        file.setHeight(cursor.getInt(cursor.getColumnIndex("Height")));
        file.setWidth(cursor.getInt(cursor.getColumnIndex("Width")));
        file.setSize(cursor.getInt(cursor.getColumnIndex("Size")));
        file.setUrl(cursor.getString(cursor.getColumnIndex("Url")));
        file.setSource(FileSource.create(cursor.getString(cursor.getColumnIndex("Source"))));
        file.setFileType(FileType.create(cursor.getString(cursor.getColumnIndex("Type"))));
        file.setStatus(FileStatus.create(cursor.getString(cursor.getColumnIndex("Status"))));

        Thumbnail thumbnail = new Thumbnail();
        thumbnail.setUrl(cursor.getString(cursor.getColumnIndex("ThumbnailUrl")));
        thumbnail.setHeight(cursor.getInt(cursor.getColumnIndex("ThumbnailHeight")));
        thumbnail.setWidth(cursor.getInt(cursor.getColumnIndex("ThumbnailWidth")));
        file.setThumbnail(thumbnail);

        // IsImage was stored from a boolean and comes back as an integer, so any value above 0
        // reads as true.
        file.setImage(cursor.getInt(cursor.getColumnIndex("IsImage")) > 0);
        file.setModifiedDate(new Date(cursor.getLong(cursor.getColumnIndex("ModifiedDate"))));
        file.setCreatedDate(new Date(cursor.getLong(cursor.getColumnIndex("CreatedDate"))));

        return file;
    }

    /**
     * Calls the helper's deleteDatabase instead of deleting rows, so the effect is whatever that
     * method removes, not just this table.
     */
    public void clearTable()
    {
        dbHelper.deleteDatabase();
    }

    /**
     * Returns null for any sort order other than CreatedDate and Name, which leaves rows in
     * SQLite's default order. sortOrder must be non-null, because a switch on null throws a
     * NullPointerException.
     */
    private String toOrderClause(FileSortOrder sortOrder)
    {
        String orderClause = null;

        switch (sortOrder)
        {
            case CreatedDate:
                // Newest first, since CreatedDate holds epoch milliseconds and larger values are
                // later.
                orderClause = "CreatedDate DESC";
                break;

            case Name:
                // NOCASE compares letters without regard to case, so "apple" sorts before
                // "Banana".
                orderClause = "Name COLLATE NOCASE ASC";
                break;
        }

        return orderClause;
    }

    /**
     * Unlike clearTable, this removes only this table's rows and logs how many were deleted.
     */
    @SuppressWarnings("UnusedDeclaration")
    public void deleteAllFiles()
    {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int deletedRowsCount = db.delete(tableName, null, null);
        Ln.d("Deleted " + deletedRowsCount + " records");
    }
}
