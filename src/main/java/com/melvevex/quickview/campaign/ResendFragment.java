/*
 * Lets the user pick a new date and time to resend a campaign, then schedules it through
 * CampaignManager. The campaign arrives as a serializable argument or from saved state, and the
 * view lists the names of the contact lists it was sent to. The schedule button opens a
 * DateTimePickerDialogFragment as a child fragment with this fragment as its callback. A chosen
 * date shows loading and subscribes to scheduleCampaign. Success marks the campaign scheduled and
 * navigates up to the dashboard with a confirmation toast; failure shows an alert. A pending
 * subscription is dropped in onDestroy.
 */
package com.melvevex.quickview.campaign;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NavUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.melvevex.appconnect.v2.campaigns.Campaign;
import com.melvevex.appconnect.v2.campaigns.CampaignStatus;
import com.melvevex.appconnect.v2.campaigns.SentToContactList;
import com.melvevex.appconnect.v2.campaigns.schedule.Schedule;
import com.melvevex.appconnect.v2.contactlist.ContactList;
import com.melvevex.quickview.AbstractBaseFragment;
import com.melvevex.quickview.CroutonStyle;
import com.melvevex.quickview.R;
import com.melvevex.quickview.UserManager;
import com.melvevex.quickview.dashboard.DashboardActivity;
import com.melvevex.quickview.dashboard.ToastMessage;
import com.melvevex.quickview.dashboard.ToastStyle;
import com.melvevex.quickview.data.CampaignManager;
import com.melvevex.quickview.data.sync.CampaignDataSync;
import com.melvevex.ui.DateTimePickerDialogFragment;
import com.melvevex.util.Ln;
import com.melvevex.util.analytics.KeyValuePairs;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.util.Calendar;
import java.util.Date;

import javax.inject.Inject;

import rx.Subscription;
import rx.android.observables.AndroidObservable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;

public class ResendFragment extends AbstractBaseFragment implements DateTimePickerDialogFragment.DialogResultCallback {

    private static final String CAMPAIGN_KEY = "campaign";
    public static final String SCHEDULE_DIALOG_TAG = "schedule_dialog";

    @Inject protected CampaignManager _campaignManager;
    @Inject protected UserManager _userManager;
    @Inject protected CampaignDataSync _campaignDataSync;


    protected LinearLayout listsContainer;
    protected Button scheduleButton;

    private Campaign campaign;
    private Subscription scheduleSubscription;

    /**
     * Rejects a null campaign at creation, because onViewCreated and showScheduleDialog
     * dereference it without checks.
     */
    public static Fragment newInstance(Context context, Campaign campaign) {
        if(campaign==null) {
            throw new IllegalArgumentException("campaign cannot be null");
        }
        Bundle argBundle = new Bundle(1);
        argBundle.putSerializable(CAMPAIGN_KEY, campaign);
        return Fragment.instantiate(context, ResendFragment.class.getName(), argBundle);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Needs the host activity to have an action bar by attach time; the title is set on every
        // attach.
        getActivity().getActionBar().setTitle("Resend");
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup rootView, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_resend, rootView, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.inject(this, view);
        // Saved state is preferred over the arguments; both carry the campaign under CAMPAIGN_KEY.
        if(savedInstanceState != null) {
            restoreState(savedInstanceState);
        } else if(getArguments()!=null){
            restoreState(getArguments());
        }
        // A picker restored under SCHEDULE_DIALOG_TAG after recreation gets this fragment set
        // again as its callback, so onDateSelected stays reachable.
        DateTimePickerDialogFragment scheduleDialog = (DateTimePickerDialogFragment) getChildFragmentManager().findFragmentByTag(SCHEDULE_DIALOG_TAG);
        if(scheduleDialog != null) {
            scheduleDialog.setDialogResultCallback(this);
        }
        // Nothing is listed when the campaign has no sent-to lists; getContactListsFor must return
        // a non-null array, since its length is read unchecked.
        SentToContactList[] contactLists = campaign.getSentToContactLists();
        if(contactLists !=null) {
            ContactList[] lists = _campaignManager.getContactListsFor(contactLists);
            if(lists.length>0) {
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                for(int i=0; i<lists.length; i++) {
                    // Each list gets its own row inflated without a parent and appended in order,
                    // so two lists give two TextViews, first list on top.
                    TextView listView = (TextView) inflater.inflate(R.layout.li_contact_list, null, false);
                    listView.setText(lists[i].getName());
                    listsContainer.addView(listView);
                }
            }

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unsubscribing keeps the success and error actions from running after the fragment is
        // destroyed.
        if(scheduleSubscription!= null && !scheduleSubscription.isUnsubscribed()) {
            scheduleSubscription.unsubscribe();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        _analytics.trackScreen("Resend");
    }

    /**
     * The picker's latest date is 85 days after the last run; for example, a last run on day 10
     * of the year gives day 95.
     */
    public void showScheduleDialog( ) {
        Calendar leastRecentDate = Calendar.getInstance();
        leastRecentDate.setTime(campaign.getLastRunDate());
        leastRecentDate.add(Calendar.DAY_OF_YEAR, 85);
        DateTimePickerDialogFragment dlg = DateTimePickerDialogFragment.createInstance(getActivity(), true, leastRecentDate);
        dlg.setDialogResultCallback(this);
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        // Added to the child fragment manager under SCHEDULE_DIALOG_TAG, the tag onViewCreated
        // looks up after recreation, and recorded on that manager's back stack.
        ft.add(dlg, SCHEDULE_DIALOG_TAG);
        ft.addToBackStack(null);
        ft.commit();
    }


    /**
     * Action called upon successfully scheduling a campaign
     */
    private Action1<? super Schedule> scheduleSuccessAction = new Action1<Schedule>() {
        @Override
        public void call(Schedule schedule) {
            KeyValuePairs pairs = new KeyValuePairs("Agent ID", campaign.getId());
            _analytics.trackEvent("Schedule", pairs);
            // The status is changed locally before the campaign goes into the dashboard intent, so
            // the dashboard receives it as SCHEDULED.
            campaign.setStatus(CampaignStatus.SCHEDULED);
            ToastMessage successMessage = new ToastMessage(getString(R.string.resend_success), ToastStyle.Confirm);
            Intent upIntent = DashboardActivity.createCampaignIntent(getActivity(), campaign, successMessage);
            NavUtils.navigateUpTo(getActivity(), upIntent);
            hideLoading();
        }
    };

    /**
     * Action called upon failure of scheduling a campaign
     */
    private Action1<Throwable> scheduleErrorAction = new Action1<Throwable>() {
        @Override
        public void call(Throwable throwable) {
            Ln.e(throwable, "Failed to schedule campaign");
            hideLoading();
            // The alert is attached to the schedule_container view.
            Crouton.showText(getActivity(), R.string.error_schedule_failed, CroutonStyle.alertStyle, R.id.schedule_container);
        }
    };

    @Override
    public void onDateSelected(Date date) {
        showLoading();
        // bindFragment limits delivery to while this fragment is attached; onCompleted follows
        // only a successful run, so on failure the error action resets loading instead.
        scheduleSubscription = AndroidObservable.bindFragment(this, _campaignManager.scheduleCampaign(campaign.getId(), date)).subscribeOn(AndroidSchedulers.mainThread()).subscribe(scheduleSuccessAction, scheduleErrorAction, new Action0() {
            @Override
            public void call() {
                Ln.debug("createCampaignScheduleRx completed");
                // Skipped when detached because hideLoading touches the activity and the schedule
                // button.
                if (!isDetached()) {
                    hideLoading();
                }
                // Clearing the field means onDestroy only unsubscribes a request that is still
                // pending.
                scheduleSubscription = null;
            }
        });
    }

    /**
     * Do nothing
     * @see com.melvevex.ui.DateTimePickerDialogFragment.DialogResultCallback#onCancelled()
     */
    @Override
    public void onCancelled() {
    }

    private void showLoading() {
        getActivity().setProgressBarIndeterminateVisibility(true);
        // The disabled button blocks opening another picker while a request is pending; either
        // result action re-enables it.
        scheduleButton.setEnabled(false);
    }

    private void hideLoading() {
        getActivity().setProgressBarIndeterminateVisibility(false);
        scheduleButton.setEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int itemId = item.getItemId();
        if(itemId == android.R.id.home) {
            // pop the back stack first instead of going up, if it has entries
            FragmentManager fragmentManager = getFragmentManager();
            if(fragmentManager.getBackStackEntryCount()>0) {
                fragmentManager.popBackStack();
                return true;
            } else {
                return super.onOptionsItemSelected(item);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same key as the argument bundle, so restoreState handles both.
        outState.putSerializable(CAMPAIGN_KEY, campaign);
    }

    private void restoreState(Bundle savedInstanceState) {
        if(savedInstanceState.containsKey(CAMPAIGN_KEY)) {
            campaign = (Campaign) savedInstanceState.getSerializable(CAMPAIGN_KEY);
        }
    }
}
