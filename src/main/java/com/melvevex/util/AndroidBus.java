/*
 * Otto bus whose post hops to the main thread when called from another thread, so subscribers
 * always run on the main looper.
 */
package com.melvevex.util;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Bus that always delivers posted events on the main thread.
 */
@Singleton
public class AndroidBus extends Bus {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Inject
    public AndroidBus() {
    }

    @Override
    public void post(final Object event) {
        // On the main thread the event is delivered synchronously. Otherwise it is queued and
        // delivered later, so delivery may not have happened when post returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.post(event);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    AndroidBus.super.post(event);
                }
            });
        }
    }
}
