/*
 * Keeps one lazily built, replaying Observable per name, each created and torn down by an
 * ObservableProvider registered under that name. Callers register a provider, and then
 * observableFor returns the same cached stream until refreshEntry, releaseProvider or disposeAll
 * resets it and tells the provider to dispose. pauseAll(true) marks every entry and calls each
 * provider's suspend. A later releaseProvider on a marked entry only clears the mark and keeps the
 * stream, so a second release is needed to drop it.
 */
package com.melvevex.quickview;

import java.util.Hashtable;

import javax.inject.Inject;

import rx.Observable;

/**
 * Holds onto one Observable for each provided name.
 */
public class CachedObservableManager {

    /**
     * Raw CacheItem values keyed by name; Hashtable rejects null keys, so every name passed in
     * must be non-null.
     */
    private Hashtable<String, CacheItem> cache;

    private static class CacheItem<T> {
        private ObservableProvider<T> provider;
        private Observable<T> observable;
        /**
         * Set by suspend and cleared by deactivate; releaseProvider treats a set flag as the cue
         * to keep the item.
         */
        private boolean active;

        protected CacheItem(ObservableProvider<T> provider) {
            this.provider = provider;
        }

        public boolean isActive() {
            return active;
        }

        public void deactivate() {
            active = false;
        }

        public void setProvider(ObservableProvider<T> provider) {
            this.provider = provider;
        }

        /**
         * cache() makes the stream replay earlier items to later subscribers, so the provider
         * builds it at most once between resets.
         */
        public Observable<T> getObservable(String name) {
            if (observable == null) {
                observable = provider.createObservable(name).cache();
            }
            return observable;
        }

        public void dispose(String name) {
            provider.dispose(name);
        }

        public void reset(String name) {
            if (observable != null) {
                observable = null;
            }
            dispose(name);
        }

        public void suspend(String name) {
            active = true;
            provider.suspend(name);
        }
    }

    public interface ObservableProvider<T> {
        Observable<T> createObservable(String name);
        void dispose(String name);
        void suspend(String name);
    }

    @Inject
    public CachedObservableManager() {
        cache = new Hashtable<String, CacheItem>();
    }

    /**
     * Re-registering an existing name swaps only the provider: a stream already built stays
     * cached, and the new provider is used for the next reset or creation.
     */
    public void registerProvider(String name, ObservableProvider provider) {
        if (cache.containsKey(name)) {
            cache.get(name).setProvider(provider);
        }
        else {
            cache.put(name, new CacheItem(provider));
        }
    }

    public void releaseProvider(String name) {
        if (!cache.containsKey(name)) {
            return;
        }

        // a suspended item only gets its flag cleared;
        // otherwise it is reset and dropped from the cache.
        CacheItem item = cache.get(name);
        if (item.isActive()) {
            item.deactivate();
        }
        else {
            item.reset(name);
            cache.remove(name);
        }
    }

    public void refreshEntry(String name) {
        if (cache.containsKey(name)) {
            cache.get(name).reset(name);
        }
    }

    public Observable observableFor(String name) {
        if (!cache.containsKey(name)) {
            throw new UnregisteredCacheProviderException("No cache provider registered for " + name);
        }
        return cache.get(name).getObservable(name);
    }

    public void pauseAll(boolean pause) {
        if (pause) {
            for (String key : cache.keySet()) {
                cache.get(key).suspend(key);
            }
        }
    }

    /**
     * Only false resets every item and empties the cache; true, as for a configuration change,
     * keeps them.
     */
    public void disposeAll(boolean keep) {
        if (!keep) {
            for (String key : cache.keySet()) {
                cache.get(key).reset(key);
            }
            cache.clear();
        }
    }

}
