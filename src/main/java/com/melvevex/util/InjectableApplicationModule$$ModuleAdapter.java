/*
 * Registers the application-wide singleton providers of InjectableApplicationModule with a Dagger
 * 1 object graph. getBindings maps each string key to a Binding adapter, which holds the module
 * instance and forwards get() to the matching provide method. Only the PackageManagerCompat
 * adapter has a dependency. It requests the PackageManager binding from the Linker during attach,
 * and its get() passes that binding's value into the module. Keys are plain strings, so each one
 * must exactly match the key a consumer asks for, including the qualifier prefix on the Context
 * and Resources keys.
 */
package com.melvevex.util;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.Geocoder;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;

import java.util.Map;
import java.util.Set;

import javax.inject.Provider;

public final class InjectableApplicationModule$$ModuleAdapter extends ModuleAdapter<InjectableApplicationModule> {
  /**
   * No injectable entry points, static injections or included modules are declared; the module
   * only supplies bindings.
   */
  private static final String[] INJECTS = { };
  private static final Class<?>[] STATIC_INJECTIONS = { };
  private static final Class<?>[] INCLUDES = {  };

  public InjectableApplicationModule$$ModuleAdapter() {
    // Per Dagger 1's ModuleAdapter constructor, the flags mean the module does not override other
    // bindings, is complete (every dependency it needs, such as PackageManager, is bound here),
    // and is a library module, so bindings nothing uses are not reported.
    super(INJECTS, STATIC_INJECTIONS, false, INCLUDES, true, true);
  }

  /**
   * Map keys must stay distinct, because a second put with the same key would replace the earlier
   * binding.
   */
  @Override public void getBindings(Map<String, Binding<?>> map) {
    // The "@...ApplicationContext()/" prefix is how a qualified key is written, so only injection
    // points annotated with @ApplicationContext resolve to this Context; an unqualified Context
    // request does not match it.
    map.put("@com.melvevex.util.ApplicationContext()/android.content.Context",new ProvideApplicationContextProvidesAdapter(module));
    map.put("android.app.Application",new ProvideApplicationProvidesAdapter(module));
    map.put("@com.melvevex.util.ApplicationContext()/android.content.res.Resources",new ProvideApplicationResourcesProvidesAdapter(module));
    map.put("android.content.SharedPreferences",new ProvideSharedPreferencesProvidesAdapter(module));
    map.put("com.melvevex.util.ClipboardManagerCompat",new ProvideClipboardManagerCompatProvidesAdapter(module));
    map.put("com.melvevex.util.PackageManagerCompat",new ProvidePackageManagerCompatProvidesAdapter(module));
    // This key must stay identical to the one requested in the PackageManagerCompat adapter's
    // attach, or that request will not find this binding.
    map.put("android.content.pm.PackageManager",new ProvidePackageManagerProvidesAdapter(module));
    map.put("android.location.LocationManager",new ProvideLocationManagerProvidesAdapter(module));
    map.put("android.location.Geocoder",new ProvideGeocoderProvidesAdapter(module));
    map.put("android.telephony.TelephonyManager",new ProvideTelephonyManagerProvidesAdapter(module));
    map.put("android.net.ConnectivityManager",new ProvideConnectivityManagerProvidesAdapter(module));
  }

  /**
   * Each adapter below has the same shape: it keeps the module and passes Binding its key, a null
   * members key, the singleton flag true and the provide method's name as the required-by label;
   * get() returns the module's result.
   */
  public static final class ProvideConnectivityManagerProvidesAdapter extends Binding<ConnectivityManager> implements Provider<ConnectivityManager> {
    private final InjectableApplicationModule module;

    public ProvideConnectivityManagerProvidesAdapter(InjectableApplicationModule module) {
      super("android.net.ConnectivityManager", null, true, "com.melvevex.util.InjectableApplicationModule.provideConnectivityManager()");
      this.module = module;
      // Marks the binding as library so the graph does not flag it when nothing injects it.
      setLibrary(true);
    }

    @Override public ConnectivityManager get() {
      // Because the binding is a singleton, the graph reuses the first result instead of calling
      // the module again.
      return module.provideConnectivityManager();
    }
  }

  public static final class ProvideTelephonyManagerProvidesAdapter extends Binding<TelephonyManager> implements Provider<TelephonyManager> {
    private final InjectableApplicationModule module;

    public ProvideTelephonyManagerProvidesAdapter(InjectableApplicationModule module) {
      super("android.telephony.TelephonyManager", null, true, "com.melvevex.util.InjectableApplicationModule.provideTelephonyManager()");
      this.module = module;
      setLibrary(true);
    }

    @Override public TelephonyManager get() {
      return module.provideTelephonyManager();
    }
  }

  public static final class ProvideGeocoderProvidesAdapter extends Binding<Geocoder> implements Provider<Geocoder> {
    private final InjectableApplicationModule module;

    public ProvideGeocoderProvidesAdapter(InjectableApplicationModule module) {
      super("android.location.Geocoder", null, true, "com.melvevex.util.InjectableApplicationModule.provideGeocoder()");
      this.module = module;
      setLibrary(true);
    }

    @Override public Geocoder get() {
      return module.provideGeocoder();
    }
  }

  public static final class ProvideLocationManagerProvidesAdapter extends Binding<LocationManager> implements Provider<LocationManager> {
    private final InjectableApplicationModule module;

    public ProvideLocationManagerProvidesAdapter(InjectableApplicationModule module) {
      super("android.location.LocationManager", null, true, "com.melvevex.util.InjectableApplicationModule.provideLocationManager()");
      this.module = module;
      setLibrary(true);
    }

    @Override public LocationManager get() {
      return module.provideLocationManager();
    }
  }

  public static final class ProvidePackageManagerProvidesAdapter extends Binding<PackageManager> implements Provider<PackageManager> {
    private final InjectableApplicationModule module;

    public ProvidePackageManagerProvidesAdapter(InjectableApplicationModule module) {
      super("android.content.pm.PackageManager", null, true, "com.melvevex.util.InjectableApplicationModule.providePackageManager()");
      this.module = module;
      setLibrary(true);
    }

    @Override public PackageManager get() {
      return module.providePackageManager();
    }
  }

  public static final class ProvidePackageManagerCompatProvidesAdapter extends Binding<PackageManagerCompat> implements Provider<PackageManagerCompat> {
    private final InjectableApplicationModule module;
    /**
     * Stays null until attach runs; get() dereferences it, so the Linker must attach this adapter
     * before any value is requested.
     */
    private Binding<PackageManager> packageManagerBinding;

    public ProvidePackageManagerCompatProvidesAdapter(InjectableApplicationModule module) {
      super("com.melvevex.util.PackageManagerCompat", null, true, "com.melvevex.util.InjectableApplicationModule.providePackageManagerCompat()");
      this.module = module;
      setLibrary(true);
    }

    @Override public void attach(Linker linker) {
      // Looks up the PackageManager binding under the same key registered in getBindings, naming
      // the module class as the requester.
      packageManagerBinding = (Binding<PackageManager>) linker.requestBinding("android.content.pm.PackageManager", InjectableApplicationModule.class);
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      // Reporting the PackageManager binding as a dependency lets the graph include it when
      // validating and linking this provider.
      getBindings.add(packageManagerBinding);
    }

    @Override public PackageManagerCompat get() {
      // The PackageManager handed to the module comes from the singleton binding, so it is the
      // same instance providePackageManager returned for this graph.
      return module.providePackageManagerCompat(packageManagerBinding.get());
    }
  }

  public static final class ProvideClipboardManagerCompatProvidesAdapter extends Binding<ClipboardManagerCompat> implements Provider<ClipboardManagerCompat> {
    private final InjectableApplicationModule module;

    public ProvideClipboardManagerCompatProvidesAdapter(InjectableApplicationModule module) {
      super("com.melvevex.util.ClipboardManagerCompat", null, true, "com.melvevex.util.InjectableApplicationModule.provideClipboardManagerCompat()");
      this.module = module;
      setLibrary(true);
    }

    @Override public ClipboardManagerCompat get() {
      return module.provideClipboardManagerCompat();
    }
  }

  public static final class ProvideSharedPreferencesProvidesAdapter extends Binding<SharedPreferences> implements Provider<SharedPreferences> {
    private final InjectableApplicationModule module;

    public ProvideSharedPreferencesProvidesAdapter(InjectableApplicationModule module) {
      super("android.content.SharedPreferences", null, true, "com.melvevex.util.InjectableApplicationModule.provideSharedPreferences()");
      this.module = module;
      setLibrary(true);
    }

    @Override public SharedPreferences get() {
      return module.provideSharedPreferences();
    }
  }

  public static final class ProvideApplicationResourcesProvidesAdapter extends Binding<Resources> implements Provider<Resources> {
    private final InjectableApplicationModule module;

    public ProvideApplicationResourcesProvidesAdapter(InjectableApplicationModule module) {
      // Qualified like the Context key, so plain Resources requests do not resolve here.
      super("@com.melvevex.util.ApplicationContext()/android.content.res.Resources", null, true, "com.melvevex.util.InjectableApplicationModule.provideApplicationResources()");
      this.module = module;
      setLibrary(true);
    }

    @Override public Resources get() {
      return module.provideApplicationResources();
    }
  }

  public static final class ProvideApplicationProvidesAdapter extends Binding<Application> implements Provider<Application> {
    private final InjectableApplicationModule module;

    public ProvideApplicationProvidesAdapter(InjectableApplicationModule module) {
      super("android.app.Application", null, true, "com.melvevex.util.InjectableApplicationModule.provideApplication()");
      this.module = module;
      setLibrary(true);
    }

    @Override public Application get() {
      return module.provideApplication();
    }
  }

  public static final class ProvideApplicationContextProvidesAdapter extends Binding<Context> implements Provider<Context> {
    private final InjectableApplicationModule module;

    public ProvideApplicationContextProvidesAdapter(InjectableApplicationModule module) {
      // Same qualified Context key as in getBindings; both strings must change together.
      super("@com.melvevex.util.ApplicationContext()/android.content.Context", null, true, "com.melvevex.util.InjectableApplicationModule.provideApplicationContext()");
      this.module = module;
      setLibrary(true);
    }

    @Override public Context get() {
      return module.provideApplicationContext();
    }
  }
}
