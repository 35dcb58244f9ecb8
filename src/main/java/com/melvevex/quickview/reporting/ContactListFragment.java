/*
 * Shows one tab of a campaign's contact activity list. The campaign, tab, activity type and
 * optional click link come from the arguments or the saved state. loadCachedData then picks the
 * CampaignManager cursor query for the activity type, using the tab's column. A non-empty cursor
 * fills the ContactListAdapter, selects a row and posts ContactSelectedEvent on the bus; an empty
 * cursor asks the shared ReportingSyncFragment to sync, and a later emission of this campaign's id
 * from observeCampaignIds reloads the list. The load subscription and the cursor live with the
 * view, while the change subscription lives with the fragment.
 */
package com.melvevex.quickview.reporting;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.melvevex.quickview.AbstractBaseFragment;
import com.melvevex.quickview.R;
import com.melvevex.quickview.data.ActivitiesTableColumn;
import com.melvevex.quickview.data.CampaignManager;
import com.melvevex.quickview.data.ClicksTableColumn;
import com.melvevex.util.AndroidBus;
import com.melvevex.util.Ln;
import com.crashlytics.android.Crashlytics;
import com.squareup.otto.Subscribe;

import javax.inject.Inject;

import rx.Observable;
import rx.Subscription;
import rx.android.observables.AndroidObservable;
import rx.functions.Action1;
import rx.functions.Func1;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Fragment for bounces, clicks, forwards, opens, and unsubscribes tabs.  Inflates a
 * StickyListHeadersListView to display contact activity information and handles selection events.
 */
public class ContactListFragment extends AbstractBaseFragment {

	/**
	 * Bundle keys shared by the creation arguments and onSaveInstanceState, so restoreState can
	 * read either bundle the same way.
	 */
	private final static String campaignIdKey = "campaign_id_key";

	private final static String contactListTabKey = "contact_list_tab_key";

	private final static String reportingActivityTypeKey = "reporting_activity_type_key";

	private final static String clickLinkKey = "click_link_key";

	private final static String contactIndexKey = "contact_index";

	private final static String contactIdKey = "contact_id";

	private final static String contactNameKey = "contact_name";

	private final static String contactEmailKey = "contact_email";

	/**
	 * Sentinel for selectedIndex meaning no remembered row; restoreState rebuilds selectedContact
	 * only when the saved index differs from it.
	 */
	private final static int noIndex = -1;

	@Inject
	protected AndroidBus _androidBus;

	@Inject
	protected CampaignManager _campaignManager;

	private static Object lock = new Object();
	private static volatile boolean initialized = false;
	/**
	 * Bound by ButterKnife.inject in onViewCreated, so these views are null before that call.
	 */
	protected ProgressBar progressBar;
	protected StickyListHeadersListView listView;
	private ContactListAdapter adapter;
	private String campaignId;
	private String clickLink;
	/**
	 * These defaults hold only when restoreState gets a null bundle; otherwise both fields are
	 * overwritten from the bundle.
	 */
	private ContactListTab tab = ContactListTab.Email;
	private ReportingActivityType activityType = ReportingActivityType.Opens;
	private ContactData selectedContact = null;
	/**
	 * Adapter position of selectedContact, kept so the same row can be checked again after the
	 * cursor reloads.
	 */
	private int selectedIndex = noIndex;
	/**
	 * Created on the thread that builds the fragment, so loadingRunnable runs on that thread's
	 * looper; used only to delay and cancel the progress display.
	 */
	private Handler handler = new Handler();
	/**
	 * Shared sync fragment found by tag in onCreate; cursorAction calls it when the cache is
	 * empty.
	 */
	private ReportingSyncFragment syncFragment;
	/**
	 * Current cursor query; it is replaced on each loadCachedData call and ended in onDestroyView.
	 */
	private Subscription loadSubscription;
	/**
	 * Reload trigger for campaign changes, kept from onCreate to onDestroy across view
	 * recreations.
	 */
	private Subscription changeSubscription;

	/**
	 * Instantiates the listview fragment.  Instantiate through this.
	 * @param context Context to apply the instantiate method to required to find fragment class
	 * name
	 * @param campaignId Campaign ID
	 * @param tab Tab to show
	 * @param activityType Activity type to show
	 * @return Fragment for the given params
	 */
	public static Fragment newInstance(Context context, String campaignId, ContactListTab tab,
			ReportingActivityType activityType) {
		// Delegates with a null click link, which the other overload stores under clickLinkKey as
		// it is.
		return newInstance(context, campaignId, tab, activityType, null);
	}

	/**
	 * Instantiates the listview fragment for a particular link.  Instantiate through this.
	 * @param context Context to apply the instantiate method to required to find fragment class
	 * name
	 * @param campaignId Campaign ID
	 * @param tab Tab to show
	 * @param activityType Activity type to show
	 * @param clickLink Optional click link for Clicks activity
	 * @return Fragment for the given params
	 */
	public static Fragment newInstance(Context context, String campaignId, ContactListTab tab,
			ReportingActivityType activityType, String clickLink) {
		Bundle args = new Bundle();

		// A null campaign id is left out of the bundle, so restoreState reads null back for it.
		if (campaignId != null) {
			args.putString(campaignIdKey, campaignId);
		}

		args.putSerializable(contactListTabKey, tab);
		args.putSerializable(reportingActivityTypeKey, activityType);
		args.putString(clickLinkKey, clickLink);

		// Fragment.instantiate builds the fragment with its no-argument constructor and attaches
		// args as its arguments, the bundle onCreate reads when there is no saved state.
		return Fragment.instantiate(context, ContactListFragment.class.getName(), args);
	}

	@Override
	public void onCreate(Bundle savedState) {
		super.onCreate(savedState);

		// Saved state is preferred because it also carries the chosen contact; onSaveInstanceState
		// writes every argument key, so nothing is lost by preferring it.
		restoreState(savedState == null ? getArguments() : savedState);

		// look up the sync fragment
		syncFragment = (ReportingSyncFragment)getFragmentManager().findFragmentByTag(ReportingSyncFragment.tag);

		// Only ids equal to this fragment's campaignId pass campaignFilter, so changes to other
		// campaigns never reload this list.
		Observable<String> observable =
			_campaignManager.observeCampaignIds().filter(campaignFilter);
		// bindFragment delivers emissions on the main thread while the fragment is attached.
		changeSubscription = AndroidObservable.bindFragment(this, observable).subscribe(campaignChangedAction);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// The change subscription is created once in onCreate, so it is ended here rather than
		// with the view.
		if (changeSubscription != null && !changeSubscription.isUnsubscribed()) {
			changeSubscription.unsubscribe();
			changeSubscription = null;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.frag_contact_list, container, false);

		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Cancels a pending progress display so it cannot run against views that are going away.
		handler.removeCallbacks(loadingRunnable);

		if (loadSubscription != null && !loadSubscription.isUnsubscribed()) {
			loadSubscription.unsubscribe();
			loadSubscription = null;
		}

		// The adapter's cursor is closed along with the view; onViewCreated builds a new adapter
		// and queries again instead of reusing it.
		if (adapter != null) {
			Cursor cursor = adapter.getCursor();

			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedState) {
		super.onViewCreated(view, savedState);

		// Must run before listView is used below, because it assigns progressBar and listView from
		// the inflated view.
		ButterKnife.inject(this, view);

		// Rows stay checked only when configuration reports two panes.
		listView.setChoiceMode(configuration.isTwoPane() ? ListView.CHOICE_MODE_SINGLE
				: ListView.CHOICE_MODE_NONE);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View convertView, int position, long id) {
				if (configuration.isTwoPane()) {
					listView.setItemChecked(position, true);
				}

				ContactData contactData =
					(ContactData)listView.getAdapter().getItem(position);

				// A null item is logged to Crashlytics and the click is otherwise ignored, which
				// leaves the previous selection in place.
				if (contactData == null) {
					Crashlytics.log("contactData was null");
				} else {
					setSelectedContact(position, contactData);
					// A click posts the event with selected left false; only cursorAction and
					// setUserVisibleHint pass true.
					_bus.post(new ContactSelectedEvent(contactData
								.getId(), contactData.getName(), contactData.getEmail()));
				}
			}
		});

		// Each new view gets a fresh adapter, which loadCachedData fills when the cursor arrives.
		adapter = new ContactListAdapter(getActivity());
		listView.setAdapter(adapter);
		listView.setFastScrollEnabled(true);
		loadCachedData();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// make sure the contact selection is updated
		super.setUserVisibleHint(isVisibleToUser);

		// When a pager page becomes visible, its remembered contact is posted again with selected
		// true, so the bus reflects the visible page rather than whichever page loaded last.
		if (isVisibleToUser && selectedContact != null) {
			_bus.post(new ContactSelectedEvent(true, selectedContact.getId(),
						selectedContact.getName(), selectedContact.getEmail()));
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedState) {
		super.onSaveInstanceState(savedState);

		savedState.putString(campaignIdKey, campaignId);
		savedState.putSerializable(reportingActivityTypeKey, activityType);
		savedState.putString(clickLinkKey, clickLink);
		savedState.putSerializable(contactListTabKey, tab);

		// The index and contact fields are saved only when there is a selection; without them
		// restoreState gets noIndex from getInt's default and clears selectedContact.
		if (selectedContact != null) {
			savedState.putInt(contactIndexKey, selectedIndex);
			savedState.putString(contactIdKey, selectedContact.getId());
			savedState.putString(contactNameKey, selectedContact.getName());
			savedState.putString(contactEmailKey, selectedContact.getEmail());
		}
	}

	private void loadCachedData() {
		// If an earlier query subscription is still active, it is ended and the adapter is given a
		// null cursor, so rows of the previous type are not shown meanwhile.
		if (loadSubscription != null && !loadSubscription.isUnsubscribed()) {
			loadSubscription.unsubscribe();
			adapter.setCursor(null, getActivitiesColumn(), false);
		}

		// don't show loading animation if data is already cached
		handler.postDelayed(loadingRunnable, 200);

		// If cursorAction gets a non-empty cursor within the 200 ms delay, it removes
		// loadingRunnable and the progress bar never appears; with an empty cursor the runnable
		// stays queued and shows progress while the sync runs.
		Ln.d("Loading cached data for " + activityType);

		Observable<Cursor> observable = null;
		// Each activity type maps to its own CampaignManager query; only Clicks takes the click
		// link and a ClicksTableColumn, while the others take the column from getActivitiesColumn.
		switch (activityType) {
		case Clicks:
			observable
				= _campaignManager.getClicksCursorOrDefault(campaignId, clickLink, getClicksColumn());
			break;

		case Opens:
			observable = _campaignManager.getActivitiesCursor(campaignId, getActivitiesColumn());
			break;

		case Bounces:
			observable
				= _campaignManager.getTrackingActivitiesCursor(campaignId, getActivitiesColumn());
			break;

		case Forwards:
			observable = _campaignManager.getForwardActivitiesCursor(campaignId, getActivitiesColumn());
			break;

		case Unsubscribes:
			observable
				= _campaignManager.getOptOutActivitiesCursor(campaignId, getActivitiesColumn());
			break;

		default:
			throw new IllegalStateException("Invalid activity type");
		}

		// cursorAction and errorAction receive results through bindFragment, on the main thread,
		// because they change view visibility.
		loadSubscription = AndroidObservable
				.bindFragment(this, observable)
				.subscribe(cursorAction, errorAction);
	}

	protected void restoreState(Bundle savedState) {
		if (savedState != null) {
			// Keys missing from the bundle read back as null and overwrite the field defaults.
			campaignId = savedState.getString(campaignIdKey);
			activityType = (ReportingActivityType)savedState.getSerializable(reportingActivityTypeKey);
			clickLink = savedState.getString(clickLinkKey);
			tab = (ContactListTab)savedState.getSerializable(contactListTabKey);
			selectedIndex = savedState.getInt(contactIndexKey, noIndex);

			if (selectedIndex != noIndex) {
				// The contact is rebuilt from the saved id, name and email rather than looked up,
				// so it exists before any cursor loads.
				selectedContact =
					new ContactData(savedState.getString(contactIdKey), savedState.getString(
							contactNameKey), savedState.getString(contactEmailKey));
			} else {
				selectedContact = null;
			}
		}
	}

	public ContactData getSelectedContact() {
		return selectedContact;
	}

	private void setSelectedContact(int index, ContactData contactData) {
		// Copies the three fields into a new ContactData, so selectedContact is never the object
		// passed in.
		if (contactData != null) {
			selectedContact =
				new ContactData(contactData.getId(), contactData.getName(), contactData.getEmail());
			selectedIndex = index;
		} else {
			selectedContact = null;
			selectedIndex = -1;
		}
	}

	/**
	 * Maps the tab to the column passed to the cursor queries and to the adapter: Email gives
	 * EmailAddress, Name gives LastName, Activity gives DateOpened, and a null tab falls back to
	 * EmailAddress.
	 */
	private ActivitiesTableColumn getActivitiesColumn() {
		ActivitiesTableColumn column = ActivitiesTableColumn.EmailAddress;

		if (getTab() == ContactListTab.Name) {
			column = ActivitiesTableColumn.LastName;
		} else if (getTab() == ContactListTab.Activity) {
			column = ActivitiesTableColumn.DateOpened;
		}

		return column;
	}

	/**
	 * Same mapping for the clicks table, except that Activity gives DateClicked.
	 */
	private ClicksTableColumn getClicksColumn() {
		ClicksTableColumn column = ClicksTableColumn.EmailAddress;

		if (getTab() == ContactListTab.Name) {
			column = ClicksTableColumn.LastName;
		} else if (getTab() == ContactListTab.Activity) {
			column = ClicksTableColumn.DateClicked;
		}

		return column;
	}

	private ContactListTab getTab() {
		return tab;
	}

	private void setActivityType(ReportingActivityType activityType) {
		this.activityType = activityType;
	}

	private ReportingActivityType getActivityType() {
		return activityType;
	}

	/**
	 * Otto subscriber that reloads only when the posted type differs from the current one, and
	 * resets selectedIndex to 0 so the first row of the new list gets selected.
	 */
	@Subscribe
	public void handleReportingActivityTypeSelectedEvent(ReportingActivityTypeSelectedEvent event) {
		if (event != null && getActivityType() != event.getActivityType()) {
			selectedIndex = 0;
			setActivityType(event.getActivityType());
			loadCachedData();
		}
	}

	/**
	 * On an empty cursor it starts a sync for this campaign and type and leaves the list
	 * unchanged. Otherwise it hands the cursor to the adapter, cancels the pending progress
	 * display, shows the list, and selects and checks the remembered row.
	 */
	private Action1<? super Cursor> cursorAction =
		new Action1<Cursor>() {
			@Override
			public void call(Cursor cursor) {
				if (cursor.getCount() == 0) {
					Ln.d("No cached data for " + activityType);
					syncFragment.startSync(campaignId, activityType);
				} else {
					Ln.d("Loaded cached data for " + activityType);
					// Per-row amounts are shown only for Clicks.
					boolean showAmounts = activityType == ReportingActivityType.Clicks;
					adapter.setCursor(cursor, getActivitiesColumn(), showAmounts);
					handler.removeCallbacks(loadingRunnable);
					progressBar.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);

					// With no remembered row, row 0 is chosen; a restored index is reused, so an
					// index of 3 after rotation selects the fourth row of the reloaded cursor.
					if (selectedIndex == noIndex) {
						selectedIndex = 0;
					}

					if (cursor.getCount() > 0) {
						ContactData contactData = adapter.getContactData(selectedIndex);
						setSelectedContact(selectedIndex, contactData);

						// The event is posted only for the visible page, so pages loading off
						// screen do not change the selection; setUserVisibleHint posts their
						// selection when they are shown.
						if (getUserVisibleHint()) {
							_bus.post(new ContactSelectedEvent(true, contactData
										.getId(), contactData.getName(), contactData.getEmail()));
						}

						listView.setItemChecked(selectedIndex, true);
					}
				}
			}
		};
	/**
	 * Logs a failed query and hides the progress bar, leaving the list's visibility and the
	 * adapter as they are.
	 */
	private Action1<Throwable> errorAction =
		new Action1<Throwable>() {
			@Override
			public void call(Throwable throwable) {
				Ln.e(throwable);
				handler.removeCallbacks(loadingRunnable);
				progressBar.setVisibility(View.GONE);
			}
		};
	/**
	 * Posted with a 200 ms delay by loadCachedData; it swaps the list for the progress bar.
	 */
	private Runnable loadingRunnable =
		new Runnable() {
			@Override
			public void run() {
				progressBar.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			}
		};
	/**
	 * Reloads from the cache whenever observeCampaignIds emits this fragment's campaign id.
	 */
	private Action1<? super String> campaignChangedAction =
		new Action1<String>() {
			@Override
			public void call(String campaignId) {
				Ln.d("Reporting changed event for campaign " + campaignId);
				loadCachedData();
			}
		};
	/**
	 * The field is read at call time, so a null campaignId matches nothing.
	 */
	private Func1<String, Boolean> campaignFilter =
		new Func1<String, Boolean>() {
			@Override
			public Boolean call(String campaignId) {
				return
					campaignId.equals(ContactListFragment.this.campaignId);
			}
		};
}
