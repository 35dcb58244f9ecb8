package com.melvevex.quickview.contacts.errors;

/**
 * Extends Error rather than Exception, so callers are not forced to catch it and a generic catch
 * of Exception will not intercept it.
 */
public class ContactEmailAddressAlreadyInUseError extends Error{

    /**
     * Constructs a new {@code Error} that includes the current stack trace.
     */
    public ContactEmailAddressAlreadyInUseError() {
        super();
    }

    /**
     * Constructs a new {@code Error} with the current stack trace and the
     * specified detail message.
     *
     * @param detailMessage the detail message for this {@code Error}.
     */
    public ContactEmailAddressAlreadyInUseError(String detailMessage) {
        super(detailMessage);
    }

    /**
     * Constructs a new {@code Error} with the current stack trace, the
     * specified detail message and the specified cause.
     *
     * @param detailMessage the detail message for this {@code Error}.
     * @param throwable     the cause of this {@code Error}.
     */
    public ContactEmailAddressAlreadyInUseError(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    /**
     * Constructs a new {@code Error} with the current stack trace and the
     * specified cause.
     *
     * @param throwable the cause of this {@code Error}.
     */
    public ContactEmailAddressAlreadyInUseError(Throwable throwable) {
        super(throwable);
    }
}
