/*
 * Runs one CampaignManager sync at a time. startSync claims the syncing flag under lock and
 * returns at once if a sync is already running, then subscribes to the sync observable that
 * matches the activity type. The complete and error actions release the flag. A request that
 * arrives while busy is dropped rather than queued, even when it is for another campaign or type.
 */
package com.melvevex.quickview.reporting;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.melvevex.quickview.AbstractBaseFragment;
import com.melvevex.quickview.data.CampaignManager;
import com.melvevex.util.Ln;

import javax.inject.Inject;

import rx.Observable;
import rx.Subscription;
import rx.android.observables.AndroidObservable;
import rx.functions.Action0;
import rx.functions.Action1;

/**
 * Fragment used to sync reporting data (activities, clicks, etc.)
 */
public class ReportingSyncFragment extends AbstractBaseFragment {

	/**
	 * ContactListFragment looks this fragment up by this value with findFragmentByTag.
	 */
	public static final String tag = ReportingSyncFragment.class.getName();

	@Inject
	protected CampaignManager _campaignManager;

	/**
	 * Guards the check and set of syncing so two callers cannot both start a sync.
	 */
	private final Object lock = new Object();
	private Subscription syncSubscription;
	private volatile boolean syncing = false;

	public static Fragment newInstance(FragmentActivity activity) {
		return Fragment.instantiate(activity, ReportingSyncFragment.class.getName());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Ends an unfinished sync together with the fragment.
		if (syncSubscription != null && !syncSubscription.isUnsubscribed()) {
			syncSubscription.unsubscribe();
			syncSubscription = null;
		}
	}

	public void startSync(String campaignId, ReportingActivityType activityType) {
		// The check and the set happen together under lock; a caller that finds syncing true
		// returns without starting anything.
		synchronized (lock) {
			if (syncing) {
				return;
			}

			syncing = true;
		}

		Ln.d("Starting sync for " + activityType);

		Observable<Boolean> observable = null;
		switch (activityType) {
		case Opens:
			observable = _campaignManager.syncOpenEmailActivities(campaignId);
			break;

		case Bounces:
			observable = _campaignManager.syncBounceEmailActivities(campaignId);
			break;

		case Clicks:
			observable = _campaignManager.syncClickEmailActivities(campaignId);
			break;

		case Forwards:
			observable = _campaignManager.syncForwardEmailActivities(campaignId);
			break;

		case Unsubscribes:
			observable = _campaignManager.syncOptOutEmailActivities(campaignId);
			break;

		default:
			throw new IllegalStateException("Invalid activity type");
		}

		// bindFragment delivers results on the main thread while the fragment is attached; only
		// completion or an error frees syncing for the next call.
		syncSubscription = AndroidObservable.
				bindFragment(this, observable).
				subscribe(completionAction, errorAction, completeAction);
	}

	private Action1<? super Boolean> completionAction =
		new Action1<Boolean>() {
			@Override
			public void call(Boolean update) {
				// emitted values are ignored
			}
		};

	/**
	 * Errors are logged, and since the complete action never runs after an error, syncing is reset
	 * here so later startSync calls can run.
	 */
	private Action1<Throwable> errorAction =
		new Action1<Throwable>() {
			@Override
			public void call(Throwable throwable) {
				Ln.e(throwable);

				synchronized (lock) {
					syncing = false;
				}
			}
		};

	private Action0 completeAction =
		new Action0() {
			@Override
			public void call() {
				Ln.d("Sync completed");

				// The stored subscription is cleared so that onDestroy has nothing left to end.
				if (syncSubscription != null && !syncSubscription.isUnsubscribed()) {
					syncSubscription.unsubscribe();
				}

				syncSubscription = null;

				synchronized (lock) {
					syncing = false;
				}
			}
		};
}
