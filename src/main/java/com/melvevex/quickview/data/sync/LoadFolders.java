/*
 * Downloads the library folders page by page and saves each page through the folders DAO, passing
 * false as the second argument. An initial getLibraryFolders call must succeed before paging
 * starts; if it does not, the method returns without marking an error. Inside the loop the first
 * page is fetched again with getLibraryFolders, and then next links are followed until one is
 * null. A null or failed page marks the sync in error and returns, while an API exception is only
 * logged. Finally restores debug and strict modes to false.
 */
package com.melvevex.quickview.data.sync;

import com.melvevex.appconnect.Result;
import com.melvevex.appconnect.v2.AppConnectApi;
import com.melvevex.appconnect.v2.library.LibraryFolders;
import com.melvevex.exception.MelveVexApiException;
import com.melvevex.quickview.data.dao.FoldersDao;
import com.melvevex.util.Ln;

public class LoadFolders extends AbstractSyncTask {
    @SuppressWarnings("UnusedDeclaration")
    private static boolean useSandbox = false;
    @SuppressWarnings("UnusedDeclaration")
    private static boolean useCache = false;

    public LoadFolders(final CampaignDataSync sync) {
        super(sync);
    }

    @Override
    public void execute() {
        FoldersDao foldersDao = sync.getFoldersDao();
        AppConnectApi api = sync.getApi();
        api.setDebugMode(useSandbox);
        api.setStrictMode(useCache);
        try {
            Ln.debug("Sync - loading Library folders");
            Result<LibraryFolders> libraryFoldersResult = api.getLibraryFolders();
            if (libraryFoldersResult.isSuccess()) {
                String nextPageUrl = null;
                do {
                    // A null link selects the first page; later page URLs go to
                    // getLibraryFoldersAt.
                    if (nextPageUrl == null) {
                        libraryFoldersResult = api.getLibraryFolders();
                    } else {
                        libraryFoldersResult = api.getLibraryFoldersAt(nextPageUrl);
                    }
                    if (libraryFoldersResult == null || !libraryFoldersResult.isSuccess()) {
                        Ln.e("Unable to read folders");
                        sync.setErrorState(true);
                        return;
                    }

                    LibraryFolders libraryFolders = libraryFoldersResult.getResult();
                    foldersDao.saveFolders(libraryFolders.getFolders(), false);
                    // A null link ends paging after this page has been saved.
                    nextPageUrl = libraryFolders.getNextLink();
                } while (nextPageUrl != null);
            } else {
                return;
            }
        } catch (MelveVexApiException e) {
            Ln.debug("I have a bad feeling about this");
            Ln.e(e);
        } finally {
            api.setDebugMode(false);
            api.setStrictMode(false);

            Ln.debug("Sync - loaded Library folders");
        }
    }
}
