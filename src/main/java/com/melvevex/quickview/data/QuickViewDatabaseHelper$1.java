/*
 * FilenameFilter accepting any name containing "_emm.db", so files such as "x_emm.db-journal"
 * match as well.
 */
package com.melvevex.quickview.data;

import java.io.File;
import java.io.FilenameFilter;

final class QuickViewDatabaseHelper$1
    implements FilenameFilter
{

    @Override
    public boolean accept(File dir, String fileName)
    {
        return fileName.contains("_emm.db");
    }

}
