package com.melvevex.exception;

import com.melvevex.appconnect.Result;

/**
 * An exception for Constant Contact apis which will encapsulate {@link com.melvevex.appconnect.Result}.
 */
public class MelveVexApiError extends Error {

    /**
     * The API result that caused this error, kept so callers can inspect it.
     */
    private final Result<?> result;

    /**
     * Calls super() with no message, so the detail message is null and the result carries the
     * details.
     */
    public MelveVexApiError(Result<?> result) {
        super();
        this.result = result;
    }

    public Result<?> getResult() {
        return result;
    }
}
