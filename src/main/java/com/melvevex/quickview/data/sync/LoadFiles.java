/*
 * Downloads the library file listing page by page and saves each page through the files DAO. The
 * run goes ahead only if a library folders request succeeds; otherwise it returns without marking
 * an error. The first page asks for all file sources, and later pages follow each response's next
 * link until it is null. A null or failed page sets the sync error state and stops, while an API
 * exception is only logged. Debug and strict modes are reset to false in finally on every path.
 */
package com.melvevex.quickview.data.sync;

import com.melvevex.appconnect.Result;
import com.melvevex.appconnect.v2.AppConnectApi;
import com.melvevex.appconnect.v2.library.FileSource;
import com.melvevex.appconnect.v2.library.LibraryFiles;
import com.melvevex.exception.MelveVexApiException;
import com.melvevex.quickview.data.dao.FilesDao;
import com.melvevex.util.Ln;

public class LoadFiles extends AbstractSyncTask {
    /**
     * Applied to the API only for the duration of execute.
     */
    private static final boolean useSandbox = false;
    private static final boolean useCache = false;

    public LoadFiles(final CampaignDataSync sync) {
        super(sync);
    }

    @Override
    public void execute() {
        FilesDao filesDao = sync.getFilesDao();
        AppConnectApi api = sync.getApi();
        api.setDebugMode(useSandbox);
        api.setStrictMode(useCache);
        try {
            Ln.debug("Sync - loading Library files");
            if (api.getLibraryFolders().isSuccess()) {
                String nextPageUrl = null;
                do {
                    Result<LibraryFiles> libraryFilesResult;
                    if (nextPageUrl == null) {
                        libraryFilesResult = api.getLibraryFiles(FileSource.ALL);
                    } else {
                        libraryFilesResult = api.getLibraryFilesAt(nextPageUrl);
                    }
                    if (libraryFilesResult == null || !libraryFilesResult.isSuccess()) {
                        Ln.e("Unable to read files");
                        sync.setErrorState(true);
                        return;
                    }

                    LibraryFiles libraryFiles = libraryFilesResult.getResult();
                    // Each page is saved before the next is requested, so a later failure keeps
                    // the pages already stored.
                    filesDao.saveFiles(libraryFiles.getFiles());
                    nextPageUrl = libraryFiles.getNextLink();
                } while (nextPageUrl != null);
            } else {
                return;
            }
        } catch (MelveVexApiException e) {
            Ln.debug("Somebody set us up the bomb");
            Ln.e(e);
        } finally {
            api.setDebugMode(false);
            api.setStrictMode(false);

            Ln.debug("Sync - loaded Library files");
        }
    }
}
