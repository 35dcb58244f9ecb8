/*
 * Keeps the last loaded value of type T and hands it back whenever the loader starts. While
 * started, the loader is registered on the event bus. It reloads when the content has been flagged
 * as changed or when nothing is cached yet. Stopping unregisters from the bus and cancels any
 * running load; a reset also drops the cached value.
 */
package com.melvevex.quickview.data;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.melvevex.util.AndroidBus;

public abstract class CampaignManagerLoader<T> extends AsyncTaskLoader<T> {

    protected final CampaignManager campaignManager;
    private AndroidBus bus;
    private boolean registered;
    private T result;


    public CampaignManagerLoader(Context context, CampaignManager campaignManager, AndroidBus bus) {
        super(context);
        this.campaignManager = campaignManager;
        this.bus = bus;
    }

    @Override
    public void deliverResult(T data) {
        // The value is cached even while stopped, so the next onStartLoading can deliver it at
        // once.
        result = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        // The registered flag keeps bus registration and unregistration paired, so the loader is
        // never registered twice.
        if (!registered) {
            bus.register(this);
            registered = true;
        }

        if (result != null) {
            deliverResult(result);
        }

        // takeContentChanged also clears the changed flag, so one change triggers exactly one
        // reload.
        if (takeContentChanged() || result == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        if (registered) {
            bus.unregister(this);
            registered = false;
        }

        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        // The cache is cleared after stopping, so the next start finds result null and forces a
        // fresh load.
        result = null;
    }

}
