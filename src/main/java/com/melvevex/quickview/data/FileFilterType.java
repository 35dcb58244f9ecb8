/*
 * Lists the file-library filter choices. getTypeLabel reads each one's display label from a
 * string-array resource by ordinal, and getFileSource maps most choices to the API's FileSource.
 */
package com.melvevex.quickview.data;

import android.content.Context;

import com.melvevex.appconnect.v2.library.FileSource;
import com.melvevex.quickview.R;

public enum FileFilterType {
    ALL, RECENT, TRASH, MY_COMPUTER, STOCK_IMAGE, FACEBOOK, INSTAGRAM, SHUTTERSTOCK, MOBILE;

    public String getTypeLabel(Context context) {
        String[] types = context.getResources().getStringArray(R.array.filter_types);
        // The resource array must follow the declaration order. If it is shorter, the first label
        // is used; for example, with 8 labels, MOBILE (ordinal 8) gets types[0].
        if (ordinal() >= types.length) {
            return types[0];
        }
        return types[ordinal()];
    }

    /**
     * RECENT and TRASH have no case, so they return null; callers must handle a null source.
     */
    public FileSource getFileSource() {
        FileSource source = null;
        switch (this) {
            case ALL:
                source = FileSource.ALL;
                break;
            case MY_COMPUTER:
                source = FileSource.MY_COMPUTER;
                break;
            case STOCK_IMAGE:
                source = FileSource.STOCK_IMAGE;
                break;
            case FACEBOOK:
                source = FileSource.FACEBOOK;
                break;
            case INSTAGRAM:
                source = FileSource.INSTAGRAM;
                break;
            case SHUTTERSTOCK:
                source = FileSource.SHUTTERSTOCK;
                break;
            case MOBILE:
                source = FileSource.MOBILE;
                break;
        }
        return source;
    }
}
