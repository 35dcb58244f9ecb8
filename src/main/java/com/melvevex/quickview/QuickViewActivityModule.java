/*
 * Activity-level Dagger module added on top of the LoggedInModule graph for the dashboard,
 * campaign and contact screens and the toolkit dialog, pulling in InjectableActivityModule's
 * bindings. LoggedInBaseActivity builds one per activity, with itself as the argument, and plusses
 * it onto the account graph. This lets these classes reach account singletons as well as activity
 * bindings.
 */
package com.melvevex.quickview;

import android.app.Activity;

import com.melvevex.quickview.contacts.ActiveContactsListFragment;
import com.melvevex.quickview.contacts.ContactDetailActivity;
import com.melvevex.quickview.contacts.ContactDetailFragment;
import com.melvevex.quickview.contacts.ContactsDashboardFragment;
import com.melvevex.quickview.dashboard.CampaignCollectionActivity;
import com.melvevex.quickview.dashboard.CampaignCollectionFragment;
import com.melvevex.quickview.dashboard.CampaignsDashboardFragment;
import com.melvevex.quickview.dashboard.CampaignsDashboardTabletFragment;
import com.melvevex.quickview.dashboard.DashboardActivity;
import com.melvevex.quickview.dashboard.DraftCampaignCollectionFragment;
import com.melvevex.quickview.dashboard.ScheduledCampaignCollectionFragment;
import com.melvevex.quickview.dashboard.SentCampaignCollectionFragment;
import com.melvevex.util.InjectableActivityModule;

/**
 * library = true tells Dagger not to report bindings that no listed class uses, which the included
 * activity bindings could otherwise trigger.
 */
@dagger.Module(
	 addsTo = LoggedInModule.class,
	 includes = {InjectableActivityModule.class},
	 injects = {
		  DashboardActivity.class,
		  ContactsDashboardFragment.class,
		  ActiveContactsListFragment.class,
		  ContactDetailActivity.class,
		  ContactDetailFragment.class,
          CampaignsDashboardFragment.class,
          CampaignsDashboardTabletFragment.class,
          CampaignCollectionActivity.class,
          CampaignCollectionFragment.class,
          SentCampaignCollectionFragment.class,
          ScheduledCampaignCollectionFragment.class,
          DraftCampaignCollectionFragment.class,
		  DownloadToolkitAlert.class,
	 },
	 library = true
)
public class QuickViewActivityModule
{
	private final Activity activity;

	public QuickViewActivityModule(final Activity activity)
	{
		this.activity = activity;
	}
}
