/*
 * Stores the folder tree in the Folders table and rebuilds Folder objects together with their
 * children. Saving walks down the tree: saveFolders wraps a list in a transaction and calls
 * saveFolder for each folder, which saves that folder's children through saveFolders before it
 * writes its own row. Reading also walks down: getFolderById loads one row with a live file count,
 * and cursorToFolder and loadChildFolders call back into getFolderById for each child, so one
 * lookup returns the whole subtree. The observe methods that emit cursors leave closing them to
 * the subscriber.
 */
package com.melvevex.quickview.data.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.melvevex.appconnect.v2.library.Folder;
import com.melvevex.quickview.data.QuickViewDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import rx.Observable;
import rx.Subscriber;

@Singleton
public class FoldersDao extends AbstractDao
{
  private static final String tableName = "Folders";

  private static final String[] columns = {
      "Id",
      "Name",
      "ItemCount",
      "Level",
      "ParentId"
  };

  @Inject
  protected FoldersDao(QuickViewDatabaseHelper dbHelper) {
    super(dbHelper);
  }

  /**
   * The database is fetched when this method is called, not at subscription. Each subscription
   * runs a fresh query, and the subscriber must close the emitted cursor.
   */
  public Observable<Cursor> observeAllFolders()
  {
    final SQLiteDatabase db = dbHelper.getReadableDatabase();
    return Observable.create(new Observable.OnSubscribe<Cursor>() {
      @Override
      public void call(Subscriber<? super Cursor> subscriber) {
        subscriber.onNext(db.query(
                tableName,
                columns,
                null,
                null,
                null,
                null,
                null));
        subscriber.onCompleted();
      }
    });
  }

  /**
   * Same as observeAllFolders, but limited to rows whose Level is 1.
   */
  public Observable<Cursor> observeTopLevelFolders()
  {
    final SQLiteDatabase db = dbHelper.getReadableDatabase();
    return Observable.create(new Observable.OnSubscribe<Cursor>() {
      @Override
      public void call(Subscriber<? super Cursor> subscriber) {
        subscriber.onNext(db.query(
                tableName,
                columns,
                "Level=?",
                new String[]{"1"},
                null,
                null,
                null));
        subscriber.onCompleted();
      }
    });
  }

  public Observable<Folder> observeFoldersByLevel(final int level)
  {
    final SQLiteDatabase db = dbHelper.getReadableDatabase();
    return Observable.create(new Observable.OnSubscribe<Folder>() {
      @Override
      public void call(Subscriber<? super Folder> subscriber) {
        Cursor cursor = db.query(
                tableName,
                columns,
                "Level=?",
                new String[]{String.valueOf(level)},
                null,
                null,
                null);
        try {
          while (cursor.moveToNext() && !subscriber.isUnsubscribed()) {
            // Column 0 is Id. Each id is reloaded through getFolderById, so the emitted Folder
            // carries its computed item count and its full subtree.
            subscriber.onNext(getFolderById(cursor.getString(0)));
          }
          // Called even when an unsubscribe ended the loop early, and before finally closes the
          // cursor.
          subscriber.onCompleted();
        }
        finally {
          cursor.close();
        }
      }
    });
  }

  /**
   * The caller owns the returned cursor. loadChildFolders relies on column 0 being Id.
   */
  public Cursor queryChildFolders(String parentId)
  {
    SQLiteDatabase db = dbHelper.getReadableDatabase();
    return db.query(
            tableName,
            columns,
            "ParentId=?",
            new String[] {parentId},
            null,
            null,
            null);
  }

  /**
   * Synchronous form of observeFoldersByLevel. It returns an empty list, never null.
   */
  public List<Folder> getFoldersByLevel(int level)
  {
    SQLiteDatabase db = dbHelper.getReadableDatabase();
    Cursor cursor = db.query(
            tableName,
            columns,
            "Level=?",
            new String[] {String.valueOf(level)},
            null,
            null,
            null);

    List<Folder> folderList = new ArrayList<>();
    if (null != cursor)
    {
      try
      {
        while (cursor.moveToNext())
        {
          folderList.add(getFolderById(cursor.getString(0)));
        }
      }
      finally
      {
        cursor.close();
      }
    }

    return folderList;
  }

  /**
   * A null or empty list returns before any transaction opens. With deleteAllFirst, the table wipe
   * and all the saves commit or roll back together. Recursive calls from saveFolder pass false and
   * nest inside this transaction.
   */
  public void saveFolders(List<Folder> childList, boolean deleteAllFirst)
  {
    if (null == childList || childList.size() == 0)
    {
      return;
    }

    SQLiteDatabase db = dbHelper.getWritableDatabase();
    db.beginTransaction();
    try
    {
      if (deleteAllFirst)
      {
        db.delete(tableName, null, null);
      }

      for (Folder folder : childList)
      {
        saveFolder(folder);
      }

      db.setTransactionSuccessful();
    }
    finally
    {
      db.endTransaction();
    }
  }

  public void saveFolder(Folder folder)
  {
    SQLiteDatabase db = dbHelper.getWritableDatabase();
    ContentValues values = new ContentValues(5);
    values.put("Id", folder.getId());
    values.put("Name", folder.getName());
    values.put("ItemCount", folder.getItemCount());
    String parentId = folder.getParentId();
    values.put("ParentId", TextUtils.isEmpty(parentId) ? "0" : parentId);
    values.put("Level", folder.getLevel());

    // Children are saved before their parent's row, and the children of a Level 3 folder are never
    // saved. For example, a Level 1 folder saves its Level 2 children, which save their Level 3
    // children, and the walk stops there.
    if (folder.getLevel() != 3)
    {
      if (folder.getChildren().size() > 0)
      {
        saveFolders(folder.getChildren(), false);
      }
    }

    // Updating first and inserting only when no row matched means that saving the same Id twice
    // keeps one row.
    int rowsAffected = db.update(tableName, values, "Id=?", new String[] {folder.getId()});

    // Does this record already exist?
    if (0 == rowsAffected)
    {
      // It didn't so insert.
      db.insert(tableName, null, values);
    }
  }

  /**
   * ItemCount is not read from the stored column; it is counted live from Files rows whose
   * FolderId equals this folder's Id. Returns null when the id has no row.
   */
  public Folder getFolderById(String id)
  {
    Folder folder = null;

    SQLiteDatabase db = dbHelper.getWritableDatabase();
    Cursor cursor = db.rawQuery("SELECT Id, Name, Level, ParentId, (SELECT COUNT(*) from Files fi WHERE fi.FolderId = fo.Id) as ItemCount FROM Folders fo WHERE Id = ?", new String[]{id});

    if (null != cursor)
    {
      try
      {
        if (cursor.moveToFirst())
        {
          // With Integer.MAX_VALUE as maxLevels, every stored level passes the depth check, so the
          // full subtree below this folder is loaded.
          folder = cursorToFolder(cursor, db, true, Integer.MAX_VALUE);
        }
      }
      finally
      {
        cursor.close();
      }
    }

    return folder;
  }

  private Folder cursorToFolder(Cursor cursor, SQLiteDatabase db, boolean loadChildren, int maxLevels)
  {
    Folder folder = new Folder();
    folder.setId(cursor.getString(cursor.getColumnIndex("Id")));
    folder.setName(cursor.getString(cursor.getColumnIndex("Name")));
    folder.setItemCount(cursor.getInt(cursor.getColumnIndex("ItemCount")));
    folder.setParentId(cursor.getString(cursor.getColumnIndex("ParentId")));

    int level = cursor.getInt(cursor.getColumnIndex("Level"));
    folder.setLevel(level);

    if (loadChildren && level < maxLevels)
    {
      List<Folder> children = loadChildFolders(folder.getId(), db, loadChildren, maxLevels);
      // A folder with no child rows keeps the children value that a new Folder starts with,
      // instead of getting an empty list.
      if (children.size() > 0)
      {
        folder.setChildren(children);
      }
    }

    return folder;
  }

  private List<Folder> loadChildFolders(String parentId, SQLiteDatabase db, boolean loadChildren, int maxLevels)
  {
    List<Folder> childList = new ArrayList<>();
    Cursor cursor = queryChildFolders(parentId);
    if (null != cursor)
    {
      try
      {
        while (cursor.moveToNext())
        {
          // Each child goes through getFolderById, which in turn loads that child's own children.
          // The recursion ends at folders that have no child rows.
          childList.add(getFolderById(cursor.getString(0)));
        }
      }
      finally
      {
        cursor.close();
      }
    }
    return childList;
  }

  /**
   * Like FilesDao.clearTable, this calls the helper's deleteDatabase instead of deleting only this
   * table's rows.
   */
  public void clearFolders()
  {
    dbHelper.deleteDatabase();
  }
}
