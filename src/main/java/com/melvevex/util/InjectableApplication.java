/*
 * Application base that builds a Dagger object graph from getModules when the process starts and
 * lets callers attach one extension graph on top of it.
 */
package com.melvevex.util;

import android.app.Application;

import dagger.ObjectGraph;

import java.util.Arrays;
import java.util.List;

public abstract class InjectableApplication extends Application {
    protected ObjectGraph baseGraph;
    protected ObjectGraph extraGraph;

    @Override
    public void onCreate() {
        super.onCreate();
        // Subclasses override getModules to add modules; the default supplies only the application
        // module.
        baseGraph = ObjectGraph.create(getModules().toArray());
        baseGraph.injectStatics();
    }

    public ObjectGraph getBaseGraph() {
        return baseGraph;
    }

    public ObjectGraph getExtraGraph() {
        return extraGraph;
    }

    /**
     * Each call replaces extraGraph with a new extension of baseGraph, so modules from an earlier
     * call are dropped; onCreate must have run first.
     */
    public void plusModules(Object... module) {
        extraGraph = baseGraph.plus(module);
    }

    public void clearExtraGraph() {
        extraGraph = null;
    }

    protected List<Object> getModules() {
        return Arrays.<Object>asList(new InjectableApplicationModule(this));
    }
}
