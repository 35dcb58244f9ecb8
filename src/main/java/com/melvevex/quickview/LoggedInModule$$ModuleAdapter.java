/*
 * Wires LoggedInModule's four provider methods into a Dagger 1 object graph. getBindings registers
 * one Binding per provider under its key. When the graph links, each binding's attach asks the
 * Linker for the bindings it depends on, getDependencies reports them for validation, and get
 * calls the module's provider with the resolved values. Every binding is created as a singleton,
 * so the graph hands out one instance per key. Unlike QuickViewModule's adapter, this one has no
 * newModule override, so the graph works on a LoggedInModule instance it was given, which
 * getBindings reads through the inherited module field.
 */
package com.melvevex.quickview;

import android.app.Application;

import com.melvevex.appconnect.AppConnectConfig;
import com.melvevex.appconnect.v2.AppConnectApi;
import com.melvevex.quickview.data.QuickViewDatabaseHelper;
import com.squareup.picasso.LruCache;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;

import java.util.Map;
import java.util.Set;

import javax.inject.Provider;

/**
 * Adapter of LoggedInModule in the form of the other module adapters: the account screens as
 * entry points and one singleton binding per provider, each bound to the module's account.
 */
public final class LoggedInModule$$ModuleAdapter extends ModuleAdapter<LoggedInModule> {
  /**
   * Members-injection keys, "members/" plus the class name, of every type this module lets the
   * graph inject into; injection requests are looked up under these exact strings, so renaming or
   * moving a class means changing its key here.
   */
  private static final String[] INJECTS = { "members/com.melvevex.quickview.UserAccountManager", "members/com.melvevex.quickview.campaign.CampaignDetailActivity", "members/com.melvevex.quickview.campaign.SentCampaignDetailFragment", "members/com.melvevex.quickview.campaign.ScheduledCampaignDetailFragment", "members/com.melvevex.quickview.campaign.DraftCampaignDetailFragment", "members/com.melvevex.quickview.campaign.CampaignDetailViewController", "members/com.melvevex.quickview.campaign.SentCampaignDetailViewController", "members/com.melvevex.quickview.campaign.ScheduledCampaignDetailViewController", "members/com.melvevex.quickview.campaign.DraftCampaignDetailViewController", "members/com.melvevex.quickview.SettingsActivity", "members/com.melvevex.quickview.campaign.pickers.ColorPickerActivity", "members/com.melvevex.quickview.campaign.pickers.ColorPickerFragment", "members/com.melvevex.quickview.campaign.pickers.wheel.ColorWheelFragment", "members/com.melvevex.quickview.campaign.pickers.grid.ColorGridFragment", "members/com.melvevex.quickview.campaign.pickers.camera.ColorCameraFragment", "members/com.melvevex.quickview.contacts.ContactDetailFragment", "members/com.melvevex.quickview.reporting.ContactListActivity", "members/com.melvevex.quickview.reporting.ContactListFragment", "members/com.melvevex.quickview.reporting.ClicksDetailActivity", "members/com.melvevex.quickview.reporting.ClicksDetailFragment", "members/com.melvevex.quickview.campaign.ScheduleActivity", "members/com.melvevex.quickview.campaign.ScheduleFragment", "members/com.melvevex.quickview.campaign.SendTestEmailFragment", "members/com.melvevex.quickview.campaign.SendTestEmailActivity", "members/com.melvevex.quickview.campaign.ResendActivity", "members/com.melvevex.quickview.campaign.ResendFragment", "members/com.melvevex.quickview.campaign.CampaignEditorActivity", "members/com.melvevex.quickview.campaign.CampaignEditorFragment", "members/com.melvevex.quickview.reporting.ReportingSyncFragment", "members/com.melvevex.imagepicker.ImagePickerActivity", "members/com.melvevex.imagepicker.ImagePickerGridFragment", "members/com.melvevex.imagepicker.ImagePickerListFragment", "members/com.melvevex.imagepicker.GalleryFileSourceFactory", "members/com.melvevex.imagepicker.LibraryFileSourceFactory", "members/com.melvevex.imagepicker.GalleryListAdapter", "members/com.melvevex.imagepicker.LibraryListAdapter", "members/com.melvevex.imagepicker.FolderListFragment", "members/com.melvevex.quickview.campaign.EmailVerificationDialogFragment", "members/com.melvevex.quickview.campaign.PhysicalAddressEditorActivity", "members/com.melvevex.quickview.campaign.PhysicalAddressEditorFragment", "members/com.melvevex.quickview.contacts.ContactEditActivity", };
  /**
   * Empty: no class has static fields injected through this module.
   */
  private static final Class<?>[] STATIC_INJECTIONS = { };
  /**
   * Empty: no other module is pulled in, so Application and AppConnectConfig, which this adapter
   * does not bind, must come from the graph this module is added to.
   */
  private static final Class<?>[] INCLUDES = { };

  public LoggedInModule$$ModuleAdapter() {
    // Not overriding, complete, not a library: the annotation's defaults.
    super(INJECTS, STATIC_INJECTIONS, false, INCLUDES, true, false);
  }

  /**
   * Each map key must match exactly the string a dependent passes to requestBinding; the database
   * helper's request for "com.melvevex.quickview.UserPreferences" is met by the UserPreferences
   * entry put here.
   */
  @Override
  public void getBindings(Map<String, Binding<?>> map) {
    map.put("com.squareup.picasso.LruCache", new ProvideLruCacheProvidesAdapter(module));
    map.put("com.melvevex.appconnect.v2.AppConnectApi", new ProvideAppConnectApiProvidesAdapter(module));
    map.put("com.melvevex.quickview.UserPreferences", new ProvideUserPreferencesProvidesAdapter(module));
    map.put("com.melvevex.quickview.data.QuickViewDatabaseHelper", new ProvideDatabaseHelperProvidesAdapter(module));
  }

  /**
   * Provides the image memory cache; its only dependency is the Application.
   */
  public static final class ProvideLruCacheProvidesAdapter extends Binding<LruCache> implements Provider<LruCache> {
    private final LoggedInModule module;
    private Binding<Application> application;

    public ProvideLruCacheProvidesAdapter(LoggedInModule module) {
      // Arguments: the provide key, no members key, true for a singleton so the graph keeps the
      // first instance it builds, and the provider method recorded as what requires this binding.
      super("com.squareup.picasso.LruCache", null, true, "com.melvevex.quickview.LoggedInModule.provideLruCache()");
      this.module = module;
      // Matches the adapter's library flag, which is false for this module.
      setLibrary(false);
    }

    @Override public void attach(Linker linker) {
      // Resolves Application by key when the graph links; the unchecked cast holds only while the
      // key names that same type.
      application = (Binding<Application>) linker.requestBinding("android.app.Application", LoggedInModule.class);
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      // Reporting the dependency lets graph validation catch a missing Application before get is
      // ever called.
      getBindings.add(application);
    }

    @Override public LruCache get() {
      // get must run only after attach, since application stays null until the linker sets it.
      return module.provideLruCache(application.get());
    }
  }

  /**
   * Builds the web-service client from AppConnectConfig, a binding this module does not provide
   * itself.
   */
  public static final class ProvideAppConnectApiProvidesAdapter extends Binding<AppConnectApi> implements Provider<AppConnectApi> {
    private final LoggedInModule module;
    private Binding<AppConnectConfig> config;

    public ProvideAppConnectApiProvidesAdapter(LoggedInModule module) {
      super("com.melvevex.appconnect.v2.AppConnectApi", null, true, "com.melvevex.quickview.LoggedInModule.provideAppConnectApi()");
      this.module = module;
      setLibrary(false);
    }

    @Override public void attach(Linker linker) {
      config = (Binding<AppConnectConfig>) linker.requestBinding("com.melvevex.appconnect.AppConnectConfig", LoggedInModule.class);
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(config);
    }

    @Override public AppConnectApi get() {
      // With the singleton flag the client is built once per graph, so every screen injected from
      // this graph shares it.
      return module.provideAppConnectApi(config.get());
    }
  }

  /**
   * Besides being injectable, this binding also feeds the database helper binding below.
   */
  public static final class ProvideUserPreferencesProvidesAdapter extends Binding<UserPreferences> implements Provider<UserPreferences> {
    private final LoggedInModule module;
    private Binding<Application> application;

    public ProvideUserPreferencesProvidesAdapter(LoggedInModule module) {
      super("com.melvevex.quickview.UserPreferences", null, true, "com.melvevex.quickview.LoggedInModule.provideUserPreferences()");
      this.module = module;
      setLibrary(false);
    }

    @Override public void attach(Linker linker) {
      application = (Binding<Application>) linker.requestBinding("android.app.Application", LoggedInModule.class);
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(application);
    }

    @Override public UserPreferences get() {
      return module.provideUserPreferences(application.get());
    }
  }

  /**
   * The only binding in this adapter that depends on another binding of the same module.
   */
  public static final class ProvideDatabaseHelperProvidesAdapter extends Binding<QuickViewDatabaseHelper> implements Provider<QuickViewDatabaseHelper> {
    private final LoggedInModule module;
    private Binding<Application> application;
    private Binding<UserPreferences> userPreferences;

    public ProvideDatabaseHelperProvidesAdapter(LoggedInModule module) {
      super("com.melvevex.quickview.data.QuickViewDatabaseHelper", null, true, "com.melvevex.quickview.LoggedInModule.provideDatabaseHelper()");
      this.module = module;
      setLibrary(false);
    }

    @Override public void attach(Linker linker) {
      application = (Binding<Application>) linker.requestBinding("android.app.Application", LoggedInModule.class);
      // Going through the linker, the helper receives the graph's UserPreferences binding, the
      // same singleton everyone else gets, not a fresh copy.
      userPreferences = (Binding<UserPreferences>) linker.requestBinding("com.melvevex.quickview.UserPreferences", LoggedInModule.class);
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(application);
      // Both dependencies are reported, so either one missing fails validation instead of failing
      // inside get.
      getBindings.add(userPreferences);
    }

    @Override public QuickViewDatabaseHelper get() {
      // Java evaluates arguments left to right, so application.get() runs before
      // userPreferences.get(); the latter builds the preferences on first use if nothing asked for
      // them earlier.
      return module.provideDatabaseHelper(application.get(), userPreferences.get());
    }
  }
}
