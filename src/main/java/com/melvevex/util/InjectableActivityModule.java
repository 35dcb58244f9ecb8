/*
 * Dagger module that exposes one Activity and values taken from it to an object graph. The
 * @ActivityContext qualifier separates the activity's Context, Resources and bus from unqualified
 * bindings of the same types. @Singleton makes a graph build each value once, so its injections
 * share one AndroidBus.
 */
package com.melvevex.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import dagger.Provides;

import javax.inject.Singleton;

@dagger.Module(library=true)
public class InjectableActivityModule {
    private final Activity _activity;

    public InjectableActivityModule(Activity activity) {
        _activity = activity;
    }

    @ActivityContext
    @Provides
    @Singleton
    public Context provideActivityContext() {
        return _activity;
    }

    @Provides
    @Singleton
    public Activity provideActivity() {
        return _activity;
    }

    @ActivityContext
    @Provides
    @Singleton
    public Resources provideActivityResources() {
        return _activity.getResources();
    }

    @Provides
    @Singleton
    public Configuration provideConfiguration() {
        return _activity.getResources().getConfiguration();
    }

    @ActivityContext
    @Provides
    @Singleton
    public AndroidBus provideActivityBus() {
        return new AndroidBus();
    }
}
