/*
 * Shows contacts in a sticky-header list backed by a Cursor. The fragment registers itself with
 * the cache manager as provider for LIST_TAG, so the cache calls createObservable to run the query
 * and dispose or suspend to let go of the adapter's cursor. loadContacts subscribes to that cached
 * observable, and showCursor switches between list, empty view and progress bar. Contact updates
 * from the manager's stream or from bus events refresh the cache entry and load again. On tablets
 * the list keeps one checked row and posts a ContactSelectedEvent for it.
 */
package com.melvevex.quickview.contacts;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.melvevex.quickview.AbstractBaseFragment;
import com.melvevex.quickview.CachedObservableManager;
import com.melvevex.quickview.R;
import com.melvevex.quickview.UserAccountManager;
import com.melvevex.quickview.contacts.model.ContactsSortOrder;
import com.melvevex.quickview.dashboard.UpdatableView;
import com.melvevex.quickview.data.ContactManager;
import com.melvevex.quickview.data.ContactUpdatedEvent;
import com.melvevex.quickview.reporting.ContactSelectedEvent;
import com.squareup.otto.Subscribe;

import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import rx.Observable;
import rx.android.observables.AndroidObservable;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class ActiveContactsListFragment extends AbstractBaseFragment
        implements CachedObservableManager.ObservableProvider<Cursor>, UpdatableView {

    public static final String FRAGMENT_TAG = "ActiveContactsFragment";
    /**
     * Cache key shared by registerProvider, observableFor, refreshEntry and releaseProvider; all
     * four must use the same value.
     */
    private static final String LIST_TAG = "ActiveContactsListFragment";
    private static final String KEY_WITH_DATE = "with_date";
    private static final String KEY_SORT_BY = "sort_by";
    private static final String KEY_SELECTED_CONTACT_ID = "selected_contact_id";
    private static final int DEBOUNCE_MILLIS = 500;

    protected ProgressBar progressBar;

    protected StickyListHeadersListView listView;

    protected View emptyView;

    @Inject
    protected ContactManager _contactManager;

    @Inject
    protected UserAccountManager _userAccountManager;

    /**
     * Set in onCreate; it picks the list's choice mode and decides whether showCursor selects a
     * row by itself.
     */
    private boolean isTablet;
    private ContactListAdapter adapter;
    /**
     * Last tapped contact, saved and restored across recreation so the same row can be checked
     * again on tablets.
     */
    private String selectedContactId;

    /**
     * Holds the update stream and every cached-query subscription; all are cleared together in
     * onDestroy.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();

    /**
     * Defaults to email order, may be replaced from saved state, and is passed to queryContacts.
     */
    private ContactsSortOrder sortOrder = ContactsSortOrder.EmailAddress;


    /**
     * Create a new Active Contacts List.
     *
     * @return A new instance of ActiveContactsListFragment.
     */
    public static ActiveContactsListFragment newInstance(FragmentActivity activity, boolean showDate) {
        // The flag is stored in the fragment arguments, which Fragment.instantiate attaches so
        // they survive recreation.
        Bundle b = new Bundle();
        b.putBoolean(KEY_WITH_DATE, showDate);

        return (ActiveContactsListFragment) Fragment.instantiate(activity,
                ActiveContactsListFragment.class.getName(),
                b);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        getActivity().getActionBar().setTitle("Contacts");
        // Runs before loadContacts so the first query uses the restored sort order and selection.
        restoreState(savedInstanceState);
        // For example, a 720 dp wide screen counts as a tablet; exactly 600 dp does not.
        isTablet = configuration.getScreenWidthDp() > 600;

        // loadContacts reads the entry registered here, so registration must come first.
        getCacheManager().registerProvider(LIST_TAG, this);
        adapter = new ContactListAdapter(getActivity(), false);
        loadContacts();
        // Bursts of contact updates are debounced by 500 ms, so the list is requery'd once rather
        // than for each event; the debounce comes before bindFragment, which hands the reload to
        // the main thread.
        subscriptions.add(AndroidObservable.bindFragment(this, _contactManager.observeContactUpdates()
                .debounce(DEBOUNCE_MILLIS, TimeUnit.MILLISECONDS)).subscribe(contactUpdateAction));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releasing the provider and clearing the subscriptions stops further cursor deliveries
        // and update reloads after destruction.
        getCacheManager().releaseProvider(LIST_TAG);
        subscriptions.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_contact_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fills progressBar, listView and emptyView; they stay null until this runs.
        ButterKnife.inject(this, view);

        // Default UI to loading contacts.
        progressBar.setVisibility(View.VISIBLE);

        listView.setAdapter(adapter);
        listView.setFastScrollEnabled(true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap records the selection and posts it; with CHOICE_MODE_SINGLE on tablets the
                // row is also shown as checked.
                String contactId = adapter.getContactIdAt(position);
                _bus.post(new ContactSelectedEvent(contactId, null, null));
                selectedContactId = contactId;
            }
        });
        listView.setChoiceMode(isTablet ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_NONE);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The selected id may be null when nothing was tapped; restoreState handles both keys.
        outState.putSerializable(KEY_SORT_BY, sortOrder);

        outState.putString(KEY_SELECTED_CONTACT_ID, selectedContactId);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.frag_contacts_dashboard, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.action_add:
                _analytics.trackEvent("Create New Draft");
                ContactEditActivity.launchAdd(getActivity());
                break;

            case R.id.action_refresh:
                // Only an account sync is started here; the list reloads when the resulting
                // contact updates arrive.
                _userAccountManager.startSync();
                break;

            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void update(Bundle extras) {
    }

    @Override
    public Observable<Cursor> createObservable(String s) {
        // Uses the current sortOrder, so a changed order applies on the next refresh of the entry.
        Observable<Cursor> observable = _contactManager.queryContacts(sortOrder);
        return observable;
    }

    @Override
    public void dispose(String s) {
        adapter.changeCursor(null);
    }

    @Override
    public void suspend(String s) {
        adapter.swapCursor(null);
    }

    private void restoreState(Bundle state) {
        if (state != null) {
            if (state.containsKey(KEY_SORT_BY)) {
                sortOrder = (ContactsSortOrder) state.getSerializable(KEY_SORT_BY);
            }

            // The default argument keeps the current value when the key is absent.
            selectedContactId = state.getString(KEY_SELECTED_CONTACT_ID, selectedContactId);
        }
    }

    private void loadContacts() {
        // The query runs on the IO scheduler, and bindFragment delivers results on the main thread
        // while the fragment is attached; an error shows the empty state through showCursor(null).
        subscriptions.add(AndroidObservable.bindFragment(this, getCacheManager().observableFor(LIST_TAG))
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<Cursor>() {
                    @Override
                    public void call(Cursor cursor) {
                        showCursor(cursor);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        showCursor(null);
                    }
                }));
    }

    private Action1<ContactUpdatedEvent> contactUpdateAction = new Action1<ContactUpdatedEvent>() {
        @Override
        public void call(ContactUpdatedEvent contactUpdatedEvent) {
            // The cache entry is refreshed first so loadContacts receives a new query result
            // rather than the cached cursor.
            getCacheManager().refreshEntry(LIST_TAG);
            loadContacts();
        }
    };

    private void showCursor(Cursor cursor) {
        adapter.changeCursor(cursor);

        if (cursor != null) {
            // For example, a count of 0 shows the empty view and hides the list; a count of 12
            // does the reverse.
            boolean hasData = cursor.getCount() > 0;
            emptyView.setVisibility(hasData ? View.GONE : View.VISIBLE);
            listView.setVisibility(hasData ? View.VISIBLE : View.GONE);

            if (hasData && isTablet) {
                // With no saved selection the first row (position 0) is chosen; otherwise the row
                // of the saved id is chosen, and the event is posted again so other views follow
                // the selection.
                int cursorPosition = TextUtils.isEmpty(selectedContactId) ? 0 : adapter.getPositionOf(selectedContactId);
                listView.setItemChecked(cursorPosition, true);

                String contactId = adapter.getContactIdAt(cursorPosition);
                _bus.post(new ContactSelectedEvent(contactId, null, null));
            }
        } else {
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }

        // Reached on every path, including the error path, so the spinner never stays up after a
        // result.
        progressBar.setVisibility(View.GONE);
    }

    @Subscribe
    public void handleContactUpdated(ContactUpdatedEvent event) {
        // Events with an empty id list are ignored; others reload like contactUpdateAction but
        // without its debounce.
        if (event.getContactIds().size() > 0) {
            getCacheManager().refreshEntry(LIST_TAG);
            loadContacts();
        }
    }
}
