package com.melvevex.quickview;

/**
 * Thrown when an observable is asked for under a name no cache provider was registered for.
 */
public class UnregisteredCacheProviderException extends RuntimeException {

    /**
     * The exception is unchecked, so callers need not declare it.
     */
    public UnregisteredCacheProviderException(String message) {
        super(message);
    }
}
