/*
 * Registers QuickViewModule's three providers with a Dagger 1 graph the same way as the other
 * adapters: getBindings puts one singleton Binding per provider under its key, attach resolves
 * dependencies through the Linker, and get calls the module method. Because newModule is
 * overridden, the graph can build the module itself with its no-argument constructor. Two of the
 * providers take no arguments, so their bindings skip attach and getDependencies entirely.
 */
package com.melvevex.quickview;

import com.melvevex.appconnect.AppConnectConfig;
import com.melvevex.oauth.AccountManager;
import com.melvevex.oauth.AccountPreferences;
import com.melvevex.oauth.OAuthModule;
import com.melvevex.ui.CtctUiModule;
import com.melvevex.util.analytics.Analytics;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;

import java.util.Map;
import java.util.Set;

import javax.inject.Provider;

/**
 * Adapter of QuickViewModule in the form of the other module adapters: entry points under their
 * members keys, the included modules, and one singleton binding per provider.
 */
public final class QuickViewModule$$ModuleAdapter extends ModuleAdapter<QuickViewModule> {
  /**
   * Members keys of the screens used before sign-in and of UserManager; injection into these types
   * is looked up under these exact strings.
   */
  private static final String[] INJECTS = { "members/com.melvevex.quickview.LandingActivity", "members/com.melvevex.quickview.LoginActivity", "members/com.melvevex.quickview.LoginFragment", "members/com.melvevex.quickview.TutorialActivity", "members/com.melvevex.quickview.UserManager", };
  private static final Class<?>[] STATIC_INJECTIONS = { };
  /**
   * AccountPreferences is not bound in this adapter, so it has to come from one of these modules
   * or from the rest of the graph.
   */
  private static final Class<?>[] INCLUDES = { OAuthModule.class, CtctUiModule.class, };

  public QuickViewModule$$ModuleAdapter() {
    // Not overriding, complete, not a library: the same flags as the annotation's defaults.
    super(INJECTS, STATIC_INJECTIONS, false, INCLUDES, true, false);
  }

  @Override
  protected QuickViewModule newModule() {
    // Used by the graph when it has to create the module itself rather than being handed one.
    return new QuickViewModule();
  }

  @Override
  public void getBindings(Map<String, Binding<?>> map) {
    map.put("com.melvevex.appconnect.AppConnectConfig", new ProvideAppConnectConfigProvidesAdapter(module));
    map.put("com.melvevex.util.analytics.Analytics", new ProvideAnalyticsProvidesAdapter(module));
    map.put("com.melvevex.oauth.AccountManager", new ProvideAccountManagerProvidesAdapter(module));
  }

  public static final class ProvideAppConnectConfigProvidesAdapter extends Binding<AppConnectConfig> implements Provider<AppConnectConfig> {
    private final QuickViewModule module;

    public ProvideAppConnectConfigProvidesAdapter(QuickViewModule module) {
      super("com.melvevex.appconnect.AppConnectConfig", null, true, "com.melvevex.quickview.QuickViewModule.provideAppConnectConfig()");
      this.module = module;
      setLibrary(false);
    }

    /**
     * With no dependencies there is nothing to attach; get only calls the module.
     */
    @Override public AppConnectConfig get() {
      return module.provideAppConnectConfig();
    }
  }

  public static final class ProvideAnalyticsProvidesAdapter extends Binding<Analytics> implements Provider<Analytics> {
    private final QuickViewModule module;

    public ProvideAnalyticsProvidesAdapter(QuickViewModule module) {
      super("com.melvevex.util.analytics.Analytics", null, true, "com.melvevex.quickview.QuickViewModule.provideAnalytics()");
      this.module = module;
      setLibrary(false);
    }

    @Override public Analytics get() {
      return module.provideAnalytics();
    }
  }

  public static final class ProvideAccountManagerProvidesAdapter extends Binding<AccountManager> implements Provider<AccountManager> {
    private final QuickViewModule module;
    private Binding<AccountPreferences> accountPreferences;

    public ProvideAccountManagerProvidesAdapter(QuickViewModule module) {
      super("com.melvevex.oauth.AccountManager", null, true, "com.melvevex.quickview.QuickViewModule.provideAccountManager()");
      this.module = module;
      setLibrary(false);
    }

    @Override public void attach(Linker linker) {
      // If nothing in the graph binds this key, linking reports it here instead of get failing
      // later.
      accountPreferences = (Binding<AccountPreferences>) linker.requestBinding("com.melvevex.oauth.AccountPreferences", QuickViewModule.class);
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(accountPreferences);
    }

    @Override public AccountManager get() {
      // The provider receives the graph's AccountPreferences, and the singleton flag keeps the
      // resulting AccountManager to one per graph.
      return module.provideAccountManager(accountPreferences.get());
    }
  }
}
