package com.melvevex.quickview;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.melvevex.appconnect.Account;
import com.melvevex.appconnect.v2.account.AccountEmailAddress;
import com.melvevex.appconnect.v2.account.AccountSummaryInformation;
import com.melvevex.quickview.dashboard.SelectedDashboard;
import com.melvevex.util.Ln;
import com.melvevex.util.MediaStoreUtils;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.io.File;
import java.io.IOException;
import java.util.Date;

/**
 * Persists user specific preferences to file.
 */
public class UserPreferences {

	/* private constants which will be used as a key to save the last loaded time for various parts */
	private static final String LAST_CAMPAIGNS_DOWNLOAD_DATE_KEY = "last_campaigns_download_date";
	private static final String LAST_CONTACT_LIST_DOWNLOAD_DATE_KEY = "last_contact_list_download_date";
	private static final String LAST_CONTACTS_DOWNLOAD_DATE_KEY = "last_contacts_download_date";
	
	private static final String ACCOUNT_EMAILS_KEY = "account_emails";
	
	private static final String ACCOUNT_INFORMATION_SUMMARY_KEY = "account_information_summary";
	
	private static final String LIBRARY_FOLDER_ID_KEY = "library_folder_id";

	private static final String GALLERY_FOLDER_NAME_KEY = "gallery_folder_name";
	
	private static final String SELECTED_DASHBOARD_KEY = "selected_dashboard";
	
	private static final String PREFERENCES_SUFFIX = "_prefs";

	private static final String LAST_TOOLKIT_ALERT_SHOWN_KEY = "last_time_toolkit_alert_shown";
	
	/**
	 * Reject the attempt to delete the preferences object by throwing an exception
	 * @param context
	 * @throws IllegalAccessException
	 */
	public static void rejectDelete(Context context) throws IllegalAccessException {
		// preferences should never be deleted
		throw new IllegalAccessException("preferences cannot be deleted");
	}
	
	/**
	 * Remove the specified preferences file for the specified user
	 * @param context
	 * @param account
	 */
	public static void deletePreferences(Context context, Account account) {
		new UserPreferences(context, account).clearAll();

		// Clearing via the editor empties the keys but leaves the XML file on disk, so the file is
		// removed by path as well. The name must match the accountName plus PREFERENCES_SUFFIX
		// used in the constructor.
		File prefsFile = new File(context.getFilesDir().getParent() + "/shared_prefs/" + account.getAccountName() + "_prefs.xml");
		if (prefsFile.exists()) {
			prefsFile.delete();
		}
	}
	
	/**
	 * Remove the download dates for a user so that the next time the user logs in all of the data is downloaded
	 * @param context
	 * @param account
	 */
	public static void clearDownloadDates(Context context, Account account) {
		new UserPreferences(context, account).resetDownloadDates();
	}
	
	private final String accountName;
	protected SharedPreferences preferences;
	private ObjectMapper mapper;
	private Context context;
	
	/**
	 * Load the preferences for the specified user
	 * @param context
	 * @param account
	 */
	protected UserPreferences(Context context, Account account) {		
		if (context == null)
			throw new IllegalArgumentException("context is null");
		if (account == null)
			throw new IllegalArgumentException("account is null");

		this.context = context;
		this.accountName = account.getAccountName();
		// One preferences file per account name, so accounts never share download dates or cached
		// data.
		preferences = context.getSharedPreferences(accountName + PREFERENCES_SUFFIX, Context.MODE_PRIVATE);
		
		this.mapper = new ObjectMapper();
		// Unknown JSON fields are ignored, so cached data written by other model versions still
		// loads.
		this.mapper.configure( DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		// Dates are written as text rather than epoch numbers.
		this.mapper.configure(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS, false);
	}

	public void clearAll() {
		Editor editor = preferences.edit();
		editor.clear();
		editor.commit();
	}

	/**
	 * Get the user for which these preferences apply
	 * @return
	 */
	public String getAccountName() {
		return accountName;
	}

	/**
	 * Get the date for which the campaigns were last downloaded from the service
	 * @return
	 */
	public Date getLastCampaignsDownloadDate() {
		// A missing key yields epoch zero, which callers can treat as never downloaded so
		// everything is fetched.
		long time = preferences.getLong(LAST_CAMPAIGNS_DOWNLOAD_DATE_KEY, 0);
		return new Date(time);
	}

	/**
	 * Set the date for which the campaigns were last downloaded from the service
	 * @param date
	 */
	public void setLastCampaignsDownloadDate(Date date) {
		Editor editor = preferences.edit();
		editor.putLong(LAST_CAMPAIGNS_DOWNLOAD_DATE_KEY, date.getTime());
		editor.commit();
	}
	
	/**
	 * Get the date for which the contact lists were last downloaded from the service
	 * @return
	 */
	public Date getLastContactListDownloadDate() {
		long time = preferences.getLong(LAST_CONTACT_LIST_DOWNLOAD_DATE_KEY, 0);
		return new Date(time);
	}

	/**
	 * Set the date for which the contact lists were last downloaded from the service
	 * @param date
	 */
	public void setLastContactListDownloadDate(Date date) {
		Editor editor = preferences.edit();
		editor.putLong(LAST_CONTACT_LIST_DOWNLOAD_DATE_KEY, date.getTime());
		editor.commit();
	}
	
	/**
	 * Get the date for which the contacts were last downloaded from the service
	 * @return
	 */
	public Date getLastContactsDownloadDate() {
		long time = preferences.getLong(LAST_CONTACTS_DOWNLOAD_DATE_KEY, 0);
		return new Date(time);
	}

	/**
	 * Set the date for which the contacts were last downloaded from the service
	 * @param date
	 */
	public void setLastContactsDownloadDate(Date date) {
		Editor editor = preferences.edit();
		editor.putLong(LAST_CONTACTS_DOWNLOAD_DATE_KEY, date.getTime());
		editor.commit();
	}
	
	/**
	 * Remove all saved download dates
	 */
	public void resetDownloadDates() {
		Editor editor = preferences.edit();
		// Removing the keys makes every getter return epoch zero and triggers a full download.
		editor.remove(LAST_CAMPAIGNS_DOWNLOAD_DATE_KEY);
		editor.remove(LAST_CONTACTS_DOWNLOAD_DATE_KEY);
		editor.remove(LAST_CONTACT_LIST_DOWNLOAD_DATE_KEY);
		editor.commit();
	}
	
	/**
	 * Clear the download date for contacts so that the list of contacts will be redownloaded
	 */
	public void clearLastContactsDownloadDate () {
		Editor editor = preferences.edit();
		editor.remove(LAST_CONTACTS_DOWNLOAD_DATE_KEY);
		editor.commit();
	}
	
	/**
	 * Get the list of email addresses for this account, if we have been able to retrieve it previously
	 * @return
	 */
	public AccountEmailAddress[] getAccountEmails() {
		String jsonEmailAddresses = preferences.getString(ACCOUNT_EMAILS_KEY, "");
		if(!TextUtils.isEmpty(jsonEmailAddresses)) {
			try {
				return mapper.readValue(jsonEmailAddresses, new TypeReference<AccountEmailAddress[]>(){});
			} catch (IOException e) {
				Ln.e(e, "Unable to read email address prefs");
			}
		}
		// Returns null both when nothing is stored and when the stored JSON cannot be parsed.
		return null;
	}
	
	/**
	 * Set the list of email addresses for this account. Call this once a successful account request is made and we have 
	 * access to the log in account email address(es). 
	 * @param aea email address(es)
	 */
	public void setAccountEmails(AccountEmailAddress[] aea) {
		try {
			Editor editor= preferences.edit();
			// On a serialization failure the previous stored value is kept unchanged.
			String jsonEmailAddresses = mapper.writeValueAsString(aea);
			editor.putString(ACCOUNT_EMAILS_KEY, jsonEmailAddresses);
			editor.commit();
		} catch (JsonProcessingException jpex) {
			Ln.e(jpex, "Unable to save email address prefs");
		}
	}
	
	/**
	 * Get the account summary information for this account, if we have retrieved it previously
	 * @return
	 */
	public AccountSummaryInformation getAccountSummary() {
		String jsonAccountSummaryInfo = preferences.getString(ACCOUNT_INFORMATION_SUMMARY_KEY, "");
		if(!TextUtils.isEmpty(jsonAccountSummaryInfo)) {
			try {
				return mapper.readValue(jsonAccountSummaryInfo, new TypeReference<AccountSummaryInformation>(){});
			} catch (IOException e) {
				Ln.e(e, "Unable to read account info prefs");
			}
		}
		return null;
	}
	
	/**
	 * Set the account summary information for this account. Call this once a successful account request is made and we have 
	 * access to the account summary contents. 
	 * @param asi the summary information
	 */
	public void setAccountSummary(AccountSummaryInformation asi) {
		try {
			Editor editor= preferences.edit();
			String jsonAccountSummary = mapper.writeValueAsString(asi);
			editor.putString(ACCOUNT_INFORMATION_SUMMARY_KEY, jsonAccountSummary);
			editor.commit();
		} catch (JsonProcessingException jpex) {
			Ln.e(jpex, "Unable to save account summary prefs");
		}
	}
	
	/**
	 * Set the preferred library folder id the user has last selected. This can be null.
	 * @param lfi
	 */
	public void setLibraryFolderId(String lfi) {
		Editor editor = preferences.edit();
		editor.putString(LIBRARY_FOLDER_ID_KEY, lfi);
		editor.commit();
	}

	/**
	 * Get the preferred library folder id the user has last selected. Defaults to "0".
	 * @return
	 */
	public String getLibraryFolderId() {
		// When no folder is saved the id is "0"; a stored null also falls back to this default.
		return preferences.getString(LIBRARY_FOLDER_ID_KEY, "0");
	}
	
	/**
	 * Set the name of the bucket that has been selected from the device gallery
	 * @param gfn
	 */
	public void setGalleryFolderName(String gfn) {
		Editor editor = preferences.edit();
		editor.putString(GALLERY_FOLDER_NAME_KEY, gfn);
		editor.commit();
	}

	/**
	 * Get the name of the bucket in the device gallery that the user has last selected.
	 * @return
	 */
	public String getGalleryFolderName() {
		// The default bucket name is computed on every call, even when a value is stored.
		return preferences.getString(GALLERY_FOLDER_NAME_KEY, MediaStoreUtils.getBucketName(context, "0"));
	}

	public void setSelectedDashboard(SelectedDashboard dash) {
		Editor editor = preferences.edit();
		// Stored by ordinal, so reordering or inserting SelectedDashboard constants changes the
		// meaning of saved values.
		editor.putInt(SELECTED_DASHBOARD_KEY, dash.ordinal());
		editor.commit();
	}

	public SelectedDashboard getSelectedDashboard() {
		int dashboard = preferences.getInt(SELECTED_DASHBOARD_KEY, SelectedDashboard.Campaigns.ordinal());
		// An ordinal outside the current enum range throws ArrayIndexOutOfBoundsException.
		return SelectedDashboard.values()[dashboard];
	}

	public void recordToolkitAlertShown() {
		long currentTime = System.currentTimeMillis();
		Editor editor = preferences.edit();
		editor.putLong(LAST_TOOLKIT_ALERT_SHOWN_KEY, currentTime);
		editor.commit();
	}

	public long getToolkitAlertShownTime() {
		// Zero means the alert has never been shown.
		return preferences.getLong(LAST_TOOLKIT_ALERT_SHOWN_KEY, 0);
	}
}
