package com.melvevex.exception;

/**
 * Unchecked exception for API failures; the constructors only pass their arguments to RuntimeException.
 */
public class MelveVexApiException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public MelveVexApiException() {
        super();
    }

    public MelveVexApiException(String detailMessage) {
        super(detailMessage);
    }

    public MelveVexApiException(Throwable throwable) {
        super(throwable);
    }

    public MelveVexApiException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

}
