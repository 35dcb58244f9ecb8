package com.melvevex.quickview;

import com.melvevex.util.InjectableActivityModule;

import dagger.internal.ModuleAdapter;

/**
 * Adapter of QuickViewActivityModule: the account screens it lists as entry points and the
 * included activity module; it has no bindings of its own.
 */
public final class QuickViewActivityModule$$ModuleAdapter extends ModuleAdapter<QuickViewActivityModule> {
  /**
   * ContactDetailFragment is also an entry point of LoggedInModule. This list covers the dashboard
   * screens.
   */
  private static final String[] INJECTS = { "members/com.melvevex.quickview.dashboard.DashboardActivity", "members/com.melvevex.quickview.contacts.ContactsDashboardFragment", "members/com.melvevex.quickview.contacts.ActiveContactsListFragment", "members/com.melvevex.quickview.contacts.ContactDetailActivity", "members/com.melvevex.quickview.contacts.ContactDetailFragment", "members/com.melvevex.quickview.dashboard.CampaignsDashboardFragment", "members/com.melvevex.quickview.dashboard.CampaignsDashboardTabletFragment", "members/com.melvevex.quickview.dashboard.CampaignCollectionActivity", "members/com.melvevex.quickview.dashboard.CampaignCollectionFragment", "members/com.melvevex.quickview.dashboard.SentCampaignCollectionFragment", "members/com.melvevex.quickview.dashboard.ScheduledCampaignCollectionFragment", "members/com.melvevex.quickview.dashboard.DraftCampaignCollectionFragment", "members/com.melvevex.quickview.DownloadToolkitAlert", };
  private static final Class<?>[] STATIC_INJECTIONS = { };
  /**
   * InjectableActivityModule's bindings join any graph this module is added to.
   */
  private static final Class<?>[] INCLUDES = { InjectableActivityModule.class, };

  /**
   * There is no getBindings. Because library is true, unused bindings from the include are not
   * reported.
   */
  public QuickViewActivityModule$$ModuleAdapter() {
    // Not overriding, complete, and a library, as the annotation says.
    super(INJECTS, STATIC_INJECTIONS, false, INCLUDES, true, true);
  }
}
