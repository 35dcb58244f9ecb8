/*
 * Singleton facade over the file library. It wraps FilesDao and FoldersDao for local reads and
 * writes, and the remote API for fetching a folder's files. refreshFiles gathers every file the
 * API emits for a folder, saves them as one batch, and can then announce the folder ID on a change
 * subject, delivered on the main thread. clearLibrary empties both tables and removes cached
 * images from the memory cache and the app cache directory. The package-private save and remove
 * methods let other classes in this package write through the same DAOs.
 */
package com.melvevex.quickview.data;

import android.app.Application;
import android.database.Cursor;

import com.melvevex.appconnect.v2.AppConnectApi;
import com.melvevex.appconnect.v2.library.Folder;
import com.melvevex.quickview.data.dao.FilesDao;
import com.melvevex.quickview.data.dao.FoldersDao;
import com.squareup.picasso.LruCache;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Action2;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

@Singleton
public class LibraryManager {

    public static final String ROOT_FOLDER_ID = "0";
    private final FilesDao filesDao;
    private final FoldersDao foldersDao;

    @Inject
    protected AppConnectApi _api;
    @Inject
    protected LruCache _lruCache;
    private final File cacheDir;
    /**
     * Emits the ID of each folder whose files were refreshed with notification turned on.
     */
    private PublishSubject<String> libraryChangeSubject = PublishSubject.create();

    @Inject
    protected LibraryManager(Application application, FilesDao filesDao, FoldersDao foldersDao) {
        cacheDir = application.getCacheDir();
        this.filesDao = filesDao;
        this.foldersDao = foldersDao;
    }

    public Observable<String> observeChanges() {
        return libraryChangeSubject.observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<Cursor> queryFiles(String folderId, FileSortOrder sortOrder) {
        // The DAO query is subscribed on the io scheduler, so the database read stays off the main
        // thread.
        return filesDao.observeFolderCursor(folderId, sortOrder).subscribeOn(Schedulers.io());
    }

    public Observable<Boolean> refreshFiles(final String folderId, final boolean refresh) {
        // collect waits for the API stream to complete and then emits one list of all its files. A
        // folder with no files still emits an empty list, so the save step always runs once.
        return _api.observeLibraryFolderFiles(folderId)
                .collect(new ArrayList<com.melvevex.appconnect.v2.library.File>(),
                        new Action2<ArrayList<com.melvevex.appconnect.v2.library.File>,
                                com.melvevex.appconnect.v2.library.File>() {
                    @Override
                    public void call(ArrayList<com.melvevex.appconnect.v2.library.File> files,
                            com.melvevex.appconnect.v2.library.File file) {
                        files.add(file);
                    }
                })
                .flatMap(new Func1<ArrayList<com.melvevex.appconnect.v2.library.File>, Observable<? extends Boolean>>() {
                    @Override
                    public Observable<? extends Boolean> call(ArrayList<com.melvevex.appconnect.v2.library.File> files) {
                        // The whole batch goes to the DAO in one call, and the DAO's
                        // Observable<Boolean> becomes this method's result.
                        return filesDao.saveFilesAsync(files);
                    }
                })
                .doOnNext(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean success) {
                        // The Boolean itself is not inspected; only the refresh argument decides
                        // whether listeners hear about the folder.
                        if (refresh) {
                            notifyChanged(folderId);
                        }
                    }
                })
                .subscribeOn(Schedulers.io());
    }

    private void notifyChanged(String folderId) {
        libraryChangeSubject.onNext(folderId);
    }

    public Observable<Cursor> queryFolders() {
        return foldersDao.observeAllFolders();
    }

    public Observable<Cursor> queryFolderTree() {
        return foldersDao.observeTopLevelFolders();
    }

    public Observable<Folder> observeFolder(final int depth) {
        // Folders are looked up by their Level column value, which is given by depth.
        return foldersDao.observeFoldersByLevel(depth);
    }

    public Cursor queryFolderChildren(String folderId) {
        return foldersDao.queryChildFolders(folderId);
    }

    public Cursor queryFileCursor(FileSortOrder sortOrder) {
        return filesDao.queryAllCursor(sortOrder);
    }

    public int countFiles() {
        return filesDao.countFiles();
    }

    public void clearLibrary() {
        // The tables are cleared first, then the in-memory image cache and the files on disk.
        foldersDao.clearFolders();
        filesDao.clearTable();
        clearCache();
    }

    public com.melvevex.appconnect.v2.library.File getFile(String fileId) {
        return filesDao.getFileById(fileId);
    }

    public Folder getFolder(String folderId) {
        return foldersDao.getFolderById(folderId);
    }

    public com.melvevex.appconnect.v2.library.File[] getFiles(String folderId) {
        return filesDao.getFilesInFolder(folderId);
    }

    public Observable<com.melvevex.appconnect.v2.library.File> observeLatestFile(String folderId) {
        // Asks the DAO for at most one file in the folder, ordered by CreatedDate.
        return filesDao.observeFilesInFolderLimited(folderId, FileSortOrder.CreatedDate, 1);
    }

    public void clearFiles() {
        filesDao.deleteAllFiles();
    }

    /**
     * Package-private writes that pass straight to the DAOs; clear is handed to FoldersDao
     * unchanged.
     */
    void saveFolders(List<Folder> folders, boolean clear) {
        foldersDao.saveFolders(folders, clear);
    }

    void saveFolder(Folder folder) {
        foldersDao.saveFolder(folder);
    }

    void saveFiles(List<com.melvevex.appconnect.v2.library.File> files) {
        filesDao.saveFiles(files);
    }

    void removeFiles(String[] fileIds) {
        filesDao.deleteFilesById(fileIds);
    }

    void saveFile(com.melvevex.appconnect.v2.library.File file) {
        filesDao.saveFile(file);
    }

    private void clearCache() {
        _lruCache.clear();
        if (cacheDir.exists()) {
            // deleteParent is false, so the cache directory itself stays and only its contents go.
            deleteRecursively(cacheDir, false);
        }
    }

    private void deleteRecursively(File fileOrDir, boolean deleteParent) {
        // Child paths are built from the parent path plus the platform separator.
        for (String child : fileOrDir.list()) {
            File childFile = new File(fileOrDir.getPath() + File.separatorChar + child);
            if (childFile.isDirectory()) {
                // Subdirectories are emptied before they are deleted, because File.delete fails on
                // a non-empty directory. For example, cache/a/b.png removes b.png, then a, and
                // keeps cache.
                deleteRecursively(childFile, true);
            } else if (childFile.exists()) {
                //noinspection ResultOfMethodCallIgnored
                childFile.delete();
            }
        }
        if (deleteParent && fileOrDir.exists()) {
            //noinspection ResultOfMethodCallIgnored
            fileOrDir.delete();
        }
    }
}
