/*
 * Typed access to app settings kept in the injected SharedPreferences: first launch, tutorial
 * seen, stored app version, a debug counter and two enum choices saved by ordinal. Each setter
 * writes one key and calls commit, which writes synchronously before returning.
 */
package com.melvevex.quickview;

import android.content.SharedPreferences;

import com.melvevex.imagepicker.ImagePickerDisplayType;
import com.melvevex.quickview.data.FileSortOrder;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class AppPreferences
{
    private static final String firstAppLaunchKey = "first_app_launch";
    private static final String tutorialViewedKey = "tutorial_viewed";
    private static final String applicationVersionKey = "application_version";
    private static final String debugDeleteDatabaseCounterKey = "debug_delete_database_counter_key";
    private static final String imagePickerDisplayKey = "image_picker_display";
    private static final String fileSortOrderKey = "file_sort_order";

    @Inject protected SharedPreferences _prefs;

    @Inject
    public AppPreferences() {}

    public boolean isFirstAppLaunch()
    {
        // Defaults to true, so a fresh install counts as a first launch until
        // markFirstAppLaunchDone runs.
        return _prefs.getBoolean(firstAppLaunchKey, true);
    }

    public void markFirstAppLaunchDone()
    {
        SharedPreferences.Editor editor = _prefs.edit();
        editor.putBoolean(firstAppLaunchKey, false);
        editor.commit();
    }

    public boolean isTutorialViewed()
    {
        return _prefs.getBoolean(tutorialViewedKey, false);
    }

    public void setTutorialViewed(boolean viewed)
    {
        SharedPreferences.Editor editor = _prefs.edit();
        editor.putBoolean(tutorialViewedKey, viewed);
        editor.commit();
    }

    /**
     * Returns 0 until a value has been stored.
     */
    public int getDebugDeleteDatabaseCounter()
    {
    	return _prefs.getInt(debugDeleteDatabaseCounterKey, 0);
    }
    
    public void setDebugDeleteDatabaseCounter(int deleteDatabaseCounter)
    {
		SharedPreferences.Editor editor = _prefs.edit();
        editor.putInt(debugDeleteDatabaseCounterKey, deleteDatabaseCounter);
		editor.commit();
	}
    
    /**
     * The first call on an install stores the given version and returns false. An existing stored
     * value is never updated here: with "4.2.4" stored, passing "4.2.5" returns true on every call
     * until setApplicationVersion is called.
     */
    public boolean isNewVersion(String version)
    {
        // On an upgrade, the application version will be saved under the previous version. When the
        // application is first installed, we have to save the version.

        if (getApplicationVersion() == null)
        {
            setApplicationVersion(version);
        }

        return !version.equals(getApplicationVersion());
    }

    public String getApplicationVersion()
    {
        return _prefs.getString(applicationVersionKey, null);
    }

    public void setApplicationVersion(String version)
    {
        SharedPreferences.Editor editor = _prefs.edit();
        editor.putString(applicationVersionKey, version);
        editor.commit();
    }

    public void setImagePickerDisplayType(ImagePickerDisplayType imagePickerDisplay)
    {
        SharedPreferences.Editor editor = _prefs.edit();
        // Saved by ordinal, so reordering the enum constants changes what stored values mean.
        editor.putInt(imagePickerDisplayKey, imagePickerDisplay.ordinal());
        editor.commit();
    }

    public ImagePickerDisplayType getImagePickerDisplayType()
    {
        int ordinal = _prefs.getInt(imagePickerDisplayKey, 0);
        // A missing key gives ordinal 0, the first constant; a stored ordinal past the end of
        // values() throws ArrayIndexOutOfBoundsException.
        return ImagePickerDisplayType.values()[ordinal];
    }

    public void setFileSortOrder(FileSortOrder fileSortOrder)
    {
        SharedPreferences.Editor editor = _prefs.edit();
        editor.putInt(fileSortOrderKey, fileSortOrder.ordinal());
        editor.commit();
    }

    public FileSortOrder getFileSortOrder()
    {
        // Unlike the image picker, the default ordinal is 1, the second FileSortOrder constant.
        int ordinal = _prefs.getInt(fileSortOrderKey, 1);
        return FileSortOrder.values()[ordinal];
    }

}
