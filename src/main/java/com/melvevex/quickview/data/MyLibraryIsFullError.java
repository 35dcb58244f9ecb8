/*
 * Unchecked Error subclass, outside catch (Exception) blocks; its four constructors only forward
 * to Error's matching constructors.
 */
package com.melvevex.quickview.data;

public class MyLibraryIsFullError extends Error {
    public MyLibraryIsFullError() {
    }

    public MyLibraryIsFullError(String detailMessage) {
        super(detailMessage);
    }

    public MyLibraryIsFullError(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public MyLibraryIsFullError(Throwable throwable) {
        super(throwable);
    }
}
