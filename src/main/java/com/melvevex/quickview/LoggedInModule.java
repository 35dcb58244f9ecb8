/*
 * Dagger module for everything that needs a signed-in account. It extends the QuickViewModule
 * graph, lists the account-level screens, fragments, controllers and adapters it may inject, and
 * provides singletons built from the Account it is constructed with. LoggedInBaseActivity plusses
 * its activity modules onto the application's extra graph, or, when that is null, onto the base
 * graph plus this module built with a new default Account. Since the singletons live in the graph
 * holding this module, each such graph gets its own API client, preferences, database helper and
 * image cache tied to that account.
 */
package com.melvevex.quickview;

import android.app.Application;

import com.melvevex.appconnect.Account;
import com.melvevex.appconnect.AppConnectConfig;
import com.melvevex.appconnect.v2.AppConnectApi;
import com.melvevex.imagepicker.FolderListFragment;
import com.melvevex.imagepicker.GalleryFileSourceFactory;
import com.melvevex.imagepicker.GalleryListAdapter;
import com.melvevex.imagepicker.ImagePickerActivity;
import com.melvevex.imagepicker.ImagePickerGridFragment;
import com.melvevex.imagepicker.ImagePickerListFragment;
import com.melvevex.imagepicker.LibraryFileSourceFactory;
import com.melvevex.imagepicker.LibraryListAdapter;
import com.melvevex.quickview.campaign.CampaignDetailActivity;
import com.melvevex.quickview.campaign.CampaignDetailViewController;
import com.melvevex.quickview.campaign.CampaignEditorActivity;
import com.melvevex.quickview.campaign.CampaignEditorFragment;
import com.melvevex.quickview.campaign.DraftCampaignDetailFragment;
import com.melvevex.quickview.campaign.DraftCampaignDetailViewController;
import com.melvevex.quickview.campaign.EmailVerificationDialogFragment;
import com.melvevex.quickview.campaign.PhysicalAddressEditorActivity;
import com.melvevex.quickview.campaign.PhysicalAddressEditorFragment;
import com.melvevex.quickview.campaign.ResendActivity;
import com.melvevex.quickview.campaign.ResendFragment;
import com.melvevex.quickview.campaign.ScheduleActivity;
import com.melvevex.quickview.campaign.ScheduleFragment;
import com.melvevex.quickview.campaign.ScheduledCampaignDetailFragment;
import com.melvevex.quickview.campaign.ScheduledCampaignDetailViewController;
import com.melvevex.quickview.campaign.SendTestEmailActivity;
import com.melvevex.quickview.campaign.SendTestEmailFragment;
import com.melvevex.quickview.campaign.SentCampaignDetailFragment;
import com.melvevex.quickview.campaign.SentCampaignDetailViewController;
import com.melvevex.quickview.campaign.pickers.ColorPickerActivity;
import com.melvevex.quickview.campaign.pickers.ColorPickerFragment;
import com.melvevex.quickview.campaign.pickers.camera.ColorCameraFragment;
import com.melvevex.quickview.campaign.pickers.grid.ColorGridFragment;
import com.melvevex.quickview.campaign.pickers.wheel.ColorWheelFragment;
import com.melvevex.quickview.contacts.ContactDetailFragment;
import com.melvevex.quickview.contacts.ContactEditActivity;
import com.melvevex.quickview.data.QuickViewDatabaseHelper;
import com.melvevex.quickview.reporting.ClicksDetailActivity;
import com.melvevex.quickview.reporting.ClicksDetailFragment;
import com.melvevex.quickview.reporting.ContactListActivity;
import com.melvevex.quickview.reporting.ContactListFragment;
import com.melvevex.quickview.reporting.ReportingSyncFragment;
import com.squareup.picasso.LruCache;

import dagger.Provides;

import javax.inject.Singleton;

/**
 * ObjectGraph.inject only accepts types listed here or in a module added on top, so a new screen
 * that needs account-level bindings has to be listed here or in QuickViewActivityModule.
 */
@dagger.Module(
        addsTo = QuickViewModule.class,
        injects = {
                UserAccountManager.class,
                CampaignDetailActivity.class,
                SentCampaignDetailFragment.class,
                ScheduledCampaignDetailFragment.class,
                DraftCampaignDetailFragment.class,
                CampaignDetailViewController.class,
                SentCampaignDetailViewController.class,
                ScheduledCampaignDetailViewController.class,
                DraftCampaignDetailViewController.class,
                SettingsActivity.class,
                ColorPickerActivity.class,
                ColorPickerFragment.class,
                ColorWheelFragment.class,
                ColorGridFragment.class,
                ColorCameraFragment.class,
                ContactDetailFragment.class,
                ContactListActivity.class,
                ContactListFragment.class,
                ClicksDetailActivity.class,
                ClicksDetailFragment.class,
                ScheduleActivity.class,
                ScheduleFragment.class,
                SendTestEmailFragment.class,
                SendTestEmailActivity.class,
                ResendActivity.class,
                ResendFragment.class,
                CampaignEditorActivity.class,
                CampaignEditorFragment.class,
                ReportingSyncFragment.class,
                ImagePickerActivity.class,
                ImagePickerGridFragment.class,
                ImagePickerListFragment.class,
                GalleryFileSourceFactory.class,
                LibraryFileSourceFactory.class,
                GalleryListAdapter.class,
                LibraryListAdapter.class,
                FolderListFragment.class,
                EmailVerificationDialogFragment.class,
                PhysicalAddressEditorActivity.class,
                PhysicalAddressEditorFragment.class,
                ContactEditActivity.class
        }
)
public class LoggedInModule
{
    // The signed-in account that every provider below reads; it is fixed for the life of the
    // module and of the graph built from it.
    private final Account account;

    public LoggedInModule(Account account)
    {
        this.account = account;
    }

    // One image memory cache per account graph; the Context constructor lets Picasso's LruCache
    // size itself from the app's available memory.
    @Provides
    @Singleton
    public LruCache provideLruCache(Application application)
	{
		LruCache lruCache = new LruCache(application);
		return lruCache;
    }

    @Provides
    @Singleton
    public AppConnectApi provideAppConnectApi(AppConnectConfig config)
    {
        // The assigned account name is passed to findSetting, and the value found is handed to the
        // API client together with the account.
        String assignedAccountName = account.getAssignedAccountName();
        return new AppConnectApi(config.findSetting(assignedAccountName), account);
    }

    @Provides
    @Singleton
    public UserPreferences provideUserPreferences(Application application)
    {
        // Preferences are tied to this account, and the database helper below depends on them, so
        // Dagger builds them first.
        return new UserPreferences(application, account);
    }

    @Provides
    @Singleton
    public QuickViewDatabaseHelper provideDatabaseHelper(Application application, UserPreferences userPrefs)
    {
        // Receives both the account and its preferences; as a singleton, one helper serves the
        // whole account graph.
        return new QuickViewDatabaseHelper(application, account, userPrefs);
    }

}
