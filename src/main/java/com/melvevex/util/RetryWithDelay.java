package com.melvevex.util;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import rx.Notification;
import rx.Observable;
import rx.functions.Func1;

/**
 * For retryWhen: resubscribes after a delay while the failure is an I/O error and attempts are
 * left, and passes any other error, or the last one, on.
 */
public class RetryWithDelay implements Func1<Observable<? extends Notification<?>>, Observable<?>> {

    private final int maxRetries;
    private final int retryDelayMillis;
    /**
     * Shared by every resubscription, so the limit counts across the whole retryWhen chain; a
     * reused instance starts from its used count.
     */
    private int retryCount;

    public RetryWithDelay(int maxRetries, int retryDelayMillis) {
        this.maxRetries = maxRetries;
        this.retryDelayMillis = retryDelayMillis;
    }

    @Override
    public Observable<?> call(Observable<? extends Notification<?>> attempts) {
        return attempts.flatMap(new Func1<Notification<?>, Observable<?>>() {
            @Override
            public Observable<?> call(Notification<?> notification) {
                Throwable error = notification.getThrowable();
                // Other errors fail at once without using an attempt. With maxRetries 3, the
                // fourth I/O error is passed on.
                if (error instanceof IOException && ++retryCount <= maxRetries) {
                    Ln.d("Retrying after %s (attempt %d)", error, retryCount);
                    // The timer's single emission is what makes retryWhen resubscribe.
                    return Observable.timer(retryDelayMillis, TimeUnit.MILLISECONDS);
                }
                return Observable.error(error);
            }
        });
    }
}
