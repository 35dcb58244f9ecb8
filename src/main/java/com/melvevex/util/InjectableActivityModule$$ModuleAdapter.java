package com.melvevex.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import dagger.internal.Binding;
import dagger.internal.ModuleAdapter;

import java.util.Map;

import javax.inject.Provider;

/**
 * Module adapter that registers the bindings provided by {@link InjectableActivityModule}.
 */
public final class InjectableActivityModule$$ModuleAdapter extends ModuleAdapter<InjectableActivityModule> {
    /**
     * Empty because this module declares no injection targets, static injections or included
     * modules.
     */
    private static final String[] INJECTS = {
    };

    private static final Class<?>[] STATIC_INJECTIONS = {
    };

    private static final Class<?>[] INCLUDES = {
    };

    public InjectableActivityModule$$ModuleAdapter() {
      // Arguments follow the module annotation: no entry points or statics, not complete, library
      // true.
      super(INJECTS, STATIC_INJECTIONS, false, INCLUDES, true, true);
    }

    @Override
    public void getBindings(Map<String, Binding<?>> bindings) {
      // Keys must match the qualifier and type exactly as consumers request them, or injection
      // fails to resolve.
      bindings.put("@com.melvevex.util.ActivityContext()/android.content.Context", new ProvideActivityContextProvidesAdapter(module));
      bindings.put("android.app.Activity", new ProvideActivityProvidesAdapter(module));
      bindings.put("@com.melvevex.util.ActivityContext()/android.content.res.Resources", new ProvideActivityResourcesProvidesAdapter(module));
      bindings.put("android.content.res.Configuration", new ProvideConfigurationProvidesAdapter(module));
      // Qualified key; an unqualified AndroidBus request will not find this binding.
      bindings.put("@com.melvevex.util.ActivityContext()/com.melvevex.util.AndroidBus", new ProvideActivityBusProvidesAdapter(module));
    }

    /**
     * A {@code Binding<Context>} but also a {@code javax.inject.Provider<Context>} that invoke the
     * {@code @ActivityContext @Provides} method on {@code module}.
     */
    public static final class ProvideActivityContextProvidesAdapter extends Binding<Context> implements Provider<Context> {
      private final InjectableActivityModule module;

      public ProvideActivityContextProvidesAdapter(InjectableActivityModule module) {
        // Marked singleton, so the graph caches the first value returned by get.
        super("@com.melvevex.util.ActivityContext()/android.content.Context", null, true, "com.melvevex.util.InjectableActivityModule.provideActivityContext()");
        this.module = module;
        // Library bindings are not reported as unused when nothing injects them.
        setLibrary(true);
      }

      @Override
      public Context get() {
        // Delegates to the module so the provided activity is the one given to its constructor.
        return module.provideActivityContext();
      }
    }

    /**
     * A {@code Binding<Activity>} but also a {@code javax.inject.Provider<Activity>} that invoke the
     * {@code @Provides} method on {@code module}.
     */
    public static final class ProvideActivityProvidesAdapter extends Binding<Activity> implements Provider<Activity> {
      private final InjectableActivityModule module;

      public ProvideActivityProvidesAdapter(InjectableActivityModule module) {
        super("android.app.Activity", null, true, "com.melvevex.util.InjectableActivityModule.provideActivity()");
        this.module = module;
        setLibrary(true);
      }

      @Override
      public Activity get() {
        return module.provideActivity();
      }
    }

    /**
     * A {@code Binding<Resources>} but also a {@code javax.inject.Provider<Resources>} that invoke the
     * {@code @ActivityContext @Provides} method on {@code module}.
     */
    public static final class ProvideActivityResourcesProvidesAdapter extends Binding<Resources> implements Provider<Resources> {
      private final InjectableActivityModule module;

      public ProvideActivityResourcesProvidesAdapter(InjectableActivityModule module) {
        super("@com.melvevex.util.ActivityContext()/android.content.res.Resources", null, true, "com.melvevex.util.InjectableActivityModule.provideActivityResources()");
        this.module = module;
        setLibrary(true);
      }

      @Override
      public Resources get() {
        return module.provideActivityResources();
      }
    }

    /**
     * A {@code Binding<Configuration>} but also a {@code javax.inject.Provider<Configuration>} that invoke the
     * {@code @Provides} method on {@code module}.
     */
    public static final class ProvideConfigurationProvidesAdapter extends Binding<Configuration> implements Provider<Configuration> {
      private final InjectableActivityModule module;

      public ProvideConfigurationProvidesAdapter(InjectableActivityModule module) {
        super("android.content.res.Configuration", null, true, "com.melvevex.util.InjectableActivityModule.provideConfiguration()");
        this.module = module;
        setLibrary(true);
      }

      @Override
      public Configuration get() {
        return module.provideConfiguration();
      }
    }

    /**
     * A {@code Binding<AndroidBus>} but also a {@code javax.inject.Provider<AndroidBus>} that invoke the
     * {@code @ActivityContext @Provides} method on {@code module}.
     */
    public static final class ProvideActivityBusProvidesAdapter extends Binding<AndroidBus> implements Provider<AndroidBus> {
      private final InjectableActivityModule module;

      public ProvideActivityBusProvidesAdapter(InjectableActivityModule module) {
        // Singleton flag means one AndroidBus per graph despite the method creating a new one each
        // call.
        super("@com.melvevex.util.ActivityContext()/com.melvevex.util.AndroidBus", null, true, "com.melvevex.util.InjectableActivityModule.provideActivityBus()");
        this.module = module;
        setLibrary(true);
      }

      @Override
      public AndroidBus get() {
        return module.provideActivityBus();
      }
    }
}
