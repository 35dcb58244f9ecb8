/*
 * Edits a campaign's name, subject, sender, reply address, recipient lists and footer options,
 * then saves it as a draft, schedules it for a chosen time, or unschedules it. The campaign comes
 * from the arguments or the saved state, and text watchers and switch listeners write each edit
 * straight into that object. Saving and scheduling first upload every image block that has a
 * source URI, rebuild the HTML and plain text from the blocks, then call the campaign manager. Rx
 * success actions navigate up to the dashboard, and error actions show croutons or dialogs. Dialog
 * results arrive through Otto subscribers keyed by dialog tag, and beginAction and updateViewState
 * bracket each network action by locking and unlocking the inputs and the menu.
 */
package com.melvevex.quickview.campaign;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.NavUtils;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.melvevex.appconnect.v2.AppConnectApi;
import com.melvevex.appconnect.v2.account.AccountAddress;
import com.melvevex.appconnect.v2.account.AccountEmailAddress;
import com.melvevex.appconnect.v2.account.AccountEmailAddressStatus;
import com.melvevex.appconnect.v2.account.AccountSummaryInformation;
import com.melvevex.appconnect.v2.campaigns.Campaign;
import com.melvevex.appconnect.v2.campaigns.CampaignStatus;
import com.melvevex.appconnect.v2.campaigns.MessageFooter;
import com.melvevex.appconnect.v2.campaigns.SentToContactList;
import com.melvevex.appconnect.v2.campaigns.schedule.Schedule;
import com.melvevex.appconnect.v2.contactlist.ContactList;
import com.melvevex.appconnect.v2.library.File;
import com.melvevex.campaignhtml.CampaignHtml;
import com.melvevex.exception.MelveVexApiError;
import com.melvevex.quickview.AbstractBaseFragment;
import com.melvevex.quickview.CroutonStyle;
import com.melvevex.quickview.R;
import com.melvevex.quickview.UserAccountManager;
import com.melvevex.quickview.campaign.block.CampaignBlock;
import com.melvevex.quickview.campaign.block.CampaignBlockItemViewType;
import com.melvevex.quickview.campaign.block.CampaignImageBlock;
import com.melvevex.quickview.campaign.block.ImageDownloadState;
import com.melvevex.quickview.dashboard.DashboardActivity;
import com.melvevex.quickview.dashboard.ToastMessage;
import com.melvevex.quickview.dashboard.ToastStyle;
import com.melvevex.quickview.data.AccountEmailAddressesUpdatedEvent;
import com.melvevex.quickview.data.AccountSummaryInfoUpdatedEvent;
import com.melvevex.quickview.data.CampaignManager;
import com.melvevex.quickview.data.ImageProcessingFailedError;
import com.melvevex.quickview.data.MyLibraryIsFullError;
import com.melvevex.quickview.util.CroutonUtils;
import com.melvevex.ui.AlertDialogFragment;
import com.melvevex.ui.AlertDialogItemSelectedEvent;
import com.melvevex.ui.AlertDialogPositiveEvent;
import com.melvevex.ui.DateTimePickerDialogFragment;
import com.melvevex.util.ImageUtils;
import com.melvevex.util.Ln;
import com.melvevex.util.analytics.KeyValuePairs;
import com.squareup.otto.Subscribe;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

import javax.inject.Inject;

import org.apache.commons.lang.ArrayUtils;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.observables.AndroidObservable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Action2;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ScheduleFragment extends AbstractBaseFragment {
    /**
     * Public because the picker is shown and later found again under this tag in the child
     * fragment manager. Each tag here also selects a branch in the dialog event handlers, so tags
     * must stay distinct.
     */
    public static final String SCHEDULE_DIALOG_TAG = "schedule_dialog";
    private static final String RETRY_DIALOG_TAG = "retry_dialog";
    private static final String LIBRARY_FULL_DIALOG_TAG = "library_full_dialog";
    private static final String BACK_TO_EDITOR_DIALOG_TAG = "back_to_editor_dialog";
    /**
     * The argument bundle and the saved-state bundle both use these two keys, so restoreState can
     * read either one.
     */
    private static final String CAMPAIGN_KEY = "campaign";
    private static final String CAMPAIGN_BLOCKS_KEY = "campaign_blocks";

    private static final String FROM_EMAIL_DIALOG_TAG = "from_email_dialog";
    private static final String IMAGE_UPLOAD_DIALOG_TAG = "image_upload_dialog";
    private static final String CHOOSE_LIST_TAG = "choose_list";
    private static final String CHOOSE_REPLY_EMAIL_TAG = "choose_reply_email";
    private static final String CHECK_EMAIL_TAG = "check_email";

    // Request adding a physical address when saving a draft
    private static final int REQUEST_SAVE_DRAFT_ADDRESS = 1969;
    // Request adding a physical address when scheduling a campaign
    private static final int REQUEST_SCHEDULE_ADDRESS = 1970;

    /**
     * Bound by ScheduleFragment$$ViewInjector during onViewCreated. Any code that touches these
     * before that call, or after they are reset, sees null.
     */
    protected EditText _emailName;
    protected EditText _emailSubject;
    protected LinearLayout _lists;
    protected View _addList;
    protected EditText _fromName;
    protected TextView _fromEmail;
    protected TextView _replyEmail;
    protected Switch _permissionReminder;
    protected Switch _forwardToFriend;
    protected Button _schedule;
    protected Button _unschedule;

    /**
     * Filled by dependency injection. The code reads them from onViewCreated onward.
     */
    @Inject
    protected AppConnectApi _api;
    @Inject
    protected CampaignManager _campaignManager;
    @Inject
    protected UserAccountManager _userAccountManager;

    /**
     * Set once a verification lookup starts. onViewCreated then skips its email refresh, and
     * nothing in this class clears the flag.
     */
    private boolean verifyingEmail = false;
    /**
     * Derived from the account summary in refreshAccountFields. Saving and scheduling are both
     * blocked until it is true and send the user to the address editor instead.
     */
    private boolean hasPhysicalAddress = false;

    private Campaign campaign;
    /**
     * Stays null when the fragment was created without blocks. In that case saving skips image
     * upload and the HTML rebuild, and trackSaveEvent skips the block counts.
     */
    private ArrayList<CampaignBlock> campaignBlocks;

    private LayoutInflater layoutInflater;
    /**
     * Snapshot read once in onViewCreated. Indexes from the multi-choice list dialog map into this
     * array, and contactListNames holds the names in the same order.
     */
    private ContactList[] contactLists;
    /**
     * The committed recipient selection. pendingSentToLists holds the edited copy while the
     * chooser dialog is open and replaces this list only when OK is pressed, so a cancelled dialog
     * leaves this list unchanged.
     */
    private ArrayList<SentToContactList> sentToLists = new ArrayList<SentToContactList>();
    private ArrayList<SentToContactList> pendingSentToLists;
    private String[] contactListNames;
    private AccountEmailAddress[] accountEmailAddresses;
    /**
     * The address highlighted in the from or reply chooser. It is updated on each item tap and
     * read by the positive handler.
     */
    private AccountEmailAddress selectedAccountEmail;
    private String defaultFromName;
    private String defaultFromEmail;
    /**
     * Kept so a retry from the retry dialog can schedule for the same time again.
     * scheduleCampaignWithHtml reads this field rather than a parameter.
     */
    private Date scheduleDate;

    private Subscription scheduleSubscription;
    private Subscription unscheduleSubscription;
    private Subscription saveSubscription;
    private Subscription emailAddressesSubscription;
    private Subscription accountSummarySubscription;
    private Subscription verifyEmailSubscription;

    /**
     * Used to post retries from onActivityResult, so they run after that callback returns.
     */
    private Handler handler = new Handler();
    /**
     * True between beginAction and updateViewState. onPrepareOptionsMenu hides the visible menu
     * items while it is set.
     */
    private boolean actionInProgress;
    /**
     * Item id mapped to the enabled state that item had when it was hidden for an action. Ids
     * never stored read back as false.
     */
    private SparseBooleanArray menuItemStates = new SparseBooleanArray();
    /**
     * The last action begun. The retry dialog's positive button re-runs it when it is SaveDraft or
     * Schedule.
     */
    private ScheduleFragmentAction pendingAction;

    /**
     * Once refreshAccountFields finds any confirmed address, this stays true for the life of the
     * fragment, and requestAccountRefresh then stops asking for email refreshes.
     */
    private boolean hasConfirmedEmail = false;

    /**
     * Runs on the result of unscheduleCampaign. It adopts the returned campaign so that its status
     * drives updateViewState, refills the fields, then navigates up to the dashboard with a
     * confirmation toast. On a tablet the back stack is popped first.
     */
    private Action1<Campaign> unscheduleSuccessAction = new Action1<Campaign>() {
        @Override
        public void call(Campaign updatedCampaign) {
            Ln.debug("Returned result from campaign update");
            if (configuration.isTablet()) {
                FragmentManager fragmentManager = getFragmentManager();
                fragmentManager.popBackStack();
            }
            campaign = updatedCampaign;
            populateFields();
            ToastMessage toastMessage = new ToastMessage(getString(R.string.unscheduled_success), ToastStyle.Confirm);
            Intent campaignIntent = DashboardActivity.createCampaignIntent(getActivity(), campaign, toastMessage);
            NavUtils.navigateUpTo(getActivity(), campaignIntent);
            updateViewState();
        }
    };

    private Action1<Throwable> unscheduleErrorAction = new Action1<Throwable>() {
        @Override
        public void call(Throwable throwable) {
            // Re-enables the inputs before showing the crouton, so the user can try again.
            Ln.error(throwable, "Failed to update campaign");
            updateViewState();
            Crouton.showText(getActivity(), R.string.error_unschedule_failed, CroutonStyle.alertStyle, R.id.schedule_container);
        }
    };

    /**
     * Replaces the local campaign with the saved copy, so the dashboard intent carries the
     * server's version, then records analytics and navigates up with a toast.
     */
    private Action1<? super Campaign> saveDraftSuccessAction = new Action1<Campaign>() {
        @Override
        public void call(Campaign savedCampaign) {
            campaign = savedCampaign;
            trackSaveEvent("Save Draft");
            if (configuration.isTablet()) {
                FragmentManager fragmentManager = getFragmentManager();
                fragmentManager.popBackStack();
            }
            ToastMessage toastMessage = new ToastMessage(getString(R.string.saved_draft_success), ToastStyle.Confirm);
            Intent campaignIntent = DashboardActivity.createCampaignIntent(getActivity(), campaign, toastMessage);
            NavUtils.navigateUpTo(getActivity(), campaignIntent);
        }
    };

    /**
     * Shared by saveDraft and scheduleCampaign. It unlocks the view, then picks one response by
     * exception type, checked in this order: no network gives a retry dialog, a missing or corrupt
     * image gives a return-to-editor dialog, a full library gives a more-info dialog, and an API
     * error or anything else gives a crouton.
     */
    private Action1<Throwable> saveErrorAction = new Action1<Throwable>() {
        @Override
        public void call(Throwable throwable) {
            Ln.error(throwable, "Failed to save draft or schedule campaign");
            updateViewState();
            if (throwable instanceof UnknownHostException) {
                // The retry dialog's positive button re-runs pendingAction, which beginAction
                // recorded as SaveDraft or Schedule.
                showRetryDialog(R.string.error_no_network_title, R.string.please_try_again_message, RETRY_DIALOG_TAG);
            } else if (throwable instanceof FileNotFoundException) {
                showReturnToEditorDialog(R.string.error_missing_image_title, R.string.missing_images_message, BACK_TO_EDITOR_DIALOG_TAG);
            } else if (throwable instanceof ImageProcessingFailedError) {
                showReturnToEditorDialog(R.string.error_corrupt_image_title, R.string.corrupt_images_message, BACK_TO_EDITOR_DIALOG_TAG);
            } else if (throwable instanceof MyLibraryIsFullError) {
                // This dialog uses LIBRARY_FULL_DIALOG_TAG, so its positive button takes the
                // LIBRARY_FULL_DIALOG_TAG branch in handleAlertDialogPositive. That branch opens the
                // library knowledge base URL rather than retrying.
                showMoreInfoDialog(R.string.error_library_full_title, R.string.library_full_message, LIBRARY_FULL_DIALOG_TAG);
            } else if (throwable instanceof MelveVexApiError) {
                MelveVexApiError apiError = (MelveVexApiError) throwable;
                // A 409 response from save is shown with the duplicate-name message. Other API
                // codes get the generic save-failed text.
                if (apiError.getResult().getResponseCode() == 409) {
                    CroutonUtils.showResultError(getActivity(), apiError.getResult(), R.string.error_save_draft_duplicate_name, R.id.schedule_container);
                } else {
                    Crouton.showText(getActivity(), R.string.error_save_draft_failed, CroutonStyle.alertStyle, R.id.schedule_container);
                }
            } else {
                Crouton.showText(getActivity(), R.string.error_save_draft_failed, CroutonStyle.alertStyle, R.id.schedule_container);
            }
        }
    };

    /**
     * The schedule call returns a Schedule, not a Campaign, so the local campaign is only marked
     * SCHEDULED here before it is handed to the dashboard intent.
     */
    public Action1<? super Schedule> scheduleSuccessAction = new Action1<Schedule>() {
        @Override
        public void call(Schedule schedule) {
            campaign.setStatus(CampaignStatus.SCHEDULED);
            trackSaveEvent("Schedule");
            if (configuration.isTablet()) {
                FragmentManager fragmentManager = getFragmentManager();
                fragmentManager.popBackStack();
            }
            ToastMessage toastMessage = new ToastMessage(getString(R.string.scheduled_success), ToastStyle.Confirm);
            Intent campaignIntent = DashboardActivity.createCampaignIntent(getActivity(), campaign, toastMessage);
            NavUtils.navigateUpTo(getActivity(), campaignIntent);
            updateViewState();
        }
    };

    /**
     * Picker result callback. It is stored in a field so onViewCreated can attach it again to a
     * picker restored under SCHEDULE_DIALOG_TAG.
     */
    private DateTimePickerDialogFragment.DialogResultCallback dateTimeCallback = new DateTimePickerDialogFragment.DialogResultCallback() {
        @Override
        public void onDateSelected(Date date) {
            // Add 2 minutes to the selected time
            long time = date.getTime();
            // 120 seconds is 120000 ms, so a chosen time of 10:00:00 is sent as 10:02:00. The Date
            // from the picker is changed in place.
            long seconds = 120 * DateUtils.SECOND_IN_MILLIS;
            date.setTime(time + seconds);

            // The field must be set before scheduleCampaign runs, because scheduleCampaignWithHtml
            // and the retry path both read it.
            scheduleDate = date;
            scheduleCampaign(date);
        }

        @Override
        public void onCancelled() {
        }
    };


    /**
     * Passes null blocks, so the bundle gets no blocks key and the campaign is saved without
     * rebuilding its HTML.
     */
    public static Fragment newInstance(Context context, Campaign campaign) {
        return newInstance(context, campaign, null);
    }

    public static Fragment newInstance(Context context, Campaign campaign, ArrayList<CampaignBlock> campaignBlocks) {
        Bundle args = new Bundle(1);
        args.putSerializable(CAMPAIGN_KEY, campaign);
        if (campaignBlocks != null) {
            // The blocks list is stored only when present, and restoreState then leaves
            // campaignBlocks null.
            args.putSerializable(CAMPAIGN_BLOCKS_KEY, campaignBlocks);
        }
        return Fragment.instantiate(context, ScheduleFragment.class.getName(), args);
    }

    public Campaign getCampaign() {
        return campaign;
    }

    public ArrayList<CampaignBlock> getCampaignBlocks() {
        return campaignBlocks;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment's options menu callbacks are not called, and the save-draft
        // item would never appear.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_schedule, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must run before anything below, because the listeners, refreshAccountFields and
        // populateFields all use the bound views.
        ButterKnife.inject(this, view);

        // A saved state wins over the arguments, so edits made before recreation are not replaced
        // by the original campaign.
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        } else if (getArguments() != null) {
            restoreState(getArguments());
        }

        layoutInflater = getActivity().getLayoutInflater();
        // Needs campaign restored first, since it reads and writes the campaign's from and reply
        // addresses.
        refreshAccountFields();
        // Skips the network refresh when a confirmed address is already known or a verification
        // lookup has started.
        if (!hasConfirmedEmail && !verifyingEmail) {
            _userAccountManager.refreshEmailAddresses();
        }

        contactLists = _campaignManager.getAllContactLists();
        contactListNames = getListNames(contactLists);

        // Each edit is written into the campaign at once, and onSaveInstanceState then keeps it.
        // The setText calls in populateFields also fire this watcher and write the same values
        // back.
        _emailName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                campaign.setName(s.toString());
            }
        });

        _emailSubject.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                campaign.setSubject(s.toString());
            }
        });

        _fromName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                campaign.setFromName(s.toString());
            }
        });

        _addList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSendToListDialog();
            }
        });

        _fromEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFromEmailDialog();
            }
        });

        _replyEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showReplyEmailDialog();
            }
        });

        _permissionReminder.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Returns early when the switch already matches the campaign, so populateFields
                // calling setChecked does not reset the reminder text.
                if (isChecked == campaign.isPermissionReminder()) {
                    return;
                }
                campaign.setPermissionReminder(isChecked);
                // The reminder text is reset to the default string whenever the setting changes,
                // whether it is switched on or off.
                campaign.setPermissionReminderText(getString(R.string.default_permission_reminder));
            }
        });

        _forwardToFriend.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A campaign with no message footer can't carry forward-to-friend, so the switch
                // is turned back off. In the other branch, forward-to-friend follows isChecked.
                MessageFooter footer = campaign.getMessageFooter();
                if (footer == null) {
                    Crouton.showText(getActivity(), "Forward to friend is disabled for new emails at the moment.", CroutonStyle.warningStyle, R.id.schedule_container);
                    buttonView.setChecked(false);
                } else {
                    footer.setForwardToFriend(isChecked);
                    footer.setForwardLinkText(getString(R.string.forward_to_friend_link_text));
                }
            }
        });

        // After recreation the picker dialog can be restored by the child fragment manager.
        // Attaching the callback again lets a date picked then still reach scheduleCampaign.
        DateTimePickerDialogFragment dialogFragment = (DateTimePickerDialogFragment) getChildFragmentManager().findFragmentByTag(SCHEDULE_DIALOG_TAG);
        if (dialogFragment != null) {
            dialogFragment.setDialogResultCallback(dateTimeCallback);
        }

        // Re-runs refreshAccountFields whenever the account's email list or summary changes.
        // bindFragment ties delivery to this fragment, and onDestroy unsubscribes both.
        emailAddressesSubscription = AndroidObservable.bindFragment(this, _userAccountManager.observeEmailAddressesUpdated()).subscribe(new Action1<AccountEmailAddressesUpdatedEvent>() {
            @Override
            public void call(AccountEmailAddressesUpdatedEvent accountEmailAddressesUpdatedEvent) {
                refreshAccountFields();
            }
        });

        accountSummarySubscription = AndroidObservable.bindFragment(this, _userAccountManager.observeSummaryInfoUpdated()).subscribe(new Action1<AccountSummaryInfoUpdatedEvent>() {
            @Override
            public void call(AccountSummaryInfoUpdatedEvent accountSummaryInfoUpdatedEvent) {
                refreshAccountFields();
            }
        });

        // Fills the views from the campaign, then enables or disables them by its status.
        populateFields();
        updateViewState();
    }

    /**
     * Works out the default sender address and applies it to the campaign and the from and reply
     * views. It needs campaign non-null and a non-null email array from the account manager.
     */
    private void refreshAccountFields() {
        // Update the default from name and from email
        AccountSummaryInformation accountSummaryInformation = _userAccountManager.getSummaryInformation();
        if (accountSummaryInformation != null) {
            defaultFromEmail = accountSummaryInformation.getEmail();
            defaultFromName = accountSummaryInformation.getOrganizationName();
            AccountAddress[] addresses = accountSummaryInformation.getAddresses();
            // An account counts as having a physical address when the summary lists at least one.
            // A missing array counts as none.
            hasPhysicalAddress = (null != addresses && addresses.length > 0);
        }

        // Check for other confirmed email accounts
        accountEmailAddresses = _userAccountManager.getEmailAddresses();
        // For example, with a summary email of a@x that is UNCONFIRMED and a list that also holds
        // b@x as CONFIRMED, the loop clears the default and records a@x as unconfirmed, and the
        // default becomes b@x. When several addresses are confirmed, the last one in the array is
        // used.
        String unconfirmedEmail = "";
        String confirmedEmail = "";
        for (AccountEmailAddress accountEmailAddress : accountEmailAddresses) {
            if (accountEmailAddress.getEmailAddress().equals(defaultFromEmail) && accountEmailAddress.getStatus() == AccountEmailAddressStatus.UNCONFIRMED) {
                defaultFromEmail = "";
                unconfirmedEmail = accountEmailAddress.getEmailAddress();
            }

            if (accountEmailAddress.getStatus() == AccountEmailAddressStatus.CONFIRMED) {
                hasConfirmedEmail = true;
                confirmedEmail = accountEmailAddress.getEmailAddress();
            }
        }

        if (TextUtils.isEmpty(defaultFromEmail)) {
            defaultFromEmail = confirmedEmail;
        }

        // Set the from email and reply email address based on the confirmed emails we have
        if (TextUtils.isEmpty(campaign.getFromEmail()) || campaign.getFromEmail().equals(unconfirmedEmail)) {
            if (!TextUtils.isEmpty(defaultFromEmail)) {
                _fromEmail.setText(defaultFromEmail);
                _fromEmail.setCompoundDrawables(null, null, null, null);
                campaign.setFromEmail(defaultFromEmail);
            } else if (accountSummaryInformation != null) {
                campaign.setFromEmail(accountSummaryInformation.getEmail());
            }
        } else {
            _fromEmail.setText(campaign.getFromEmail());
            _fromEmail.setCompoundDrawables(null, null, null, null);
        }

        if (TextUtils.isEmpty(campaign.getReplyEmail()) || campaign.getReplyEmail().equals(unconfirmedEmail)) {
            if (!TextUtils.isEmpty(defaultFromEmail)) {
                _replyEmail.setText(defaultFromEmail);
                _replyEmail.setCompoundDrawables(null, null, null, null);
                campaign.setReplyEmail(defaultFromEmail);
            } else if (accountSummaryInformation != null) {
                campaign.setReplyEmail(accountSummaryInformation.getEmail());
            }
        } else {
            _replyEmail.setText(campaign.getReplyEmail());
            _replyEmail.setCompoundDrawables(null, null, null, null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancels in-flight save, schedule and unschedule work and the account-update listeners,
        // so their actions don't run after the fragment is destroyed.
        if (saveSubscription != null && !saveSubscription.isUnsubscribed()) {
            saveSubscription.unsubscribe();
        }

        if (scheduleSubscription != null && !scheduleSubscription.isUnsubscribed()) {
            scheduleSubscription.unsubscribe();
        }

        if (unscheduleSubscription != null && !unscheduleSubscription.isUnsubscribed()) {
            unscheduleSubscription.unsubscribe();
        }

        if (emailAddressesSubscription != null && !emailAddressesSubscription.isUnsubscribed()) {
            emailAddressesSubscription.unsubscribe();
        }

        if (accountSummarySubscription != null && !accountSummarySubscription.isUnsubscribed()) {
            accountSummarySubscription.unsubscribe();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshes on every resume while no confirmed address is known, so a confirmation done
        // outside the app is picked up.
        requestAccountRefresh();
    }

    /**
     * Otto subscriber for a verification request. It looks up the address on the io scheduler, and
     * on success shows a check-your-email dialog whose OK button triggers another account refresh.
     */
    @Subscribe
    public void handleVerifyEmail(VerifyEmailEvent event) {
        verifyingEmail = true;
        verifyEmailSubscription = AndroidObservable
                .bindFragment(this, _userAccountManager.findEmailAddress(event.getEmailAddress()).subscribeOn(Schedulers.io()))
                .subscribe(new Action1<AccountEmailAddress>() {
                    @Override
                    public void call(AccountEmailAddress result) {
                        new AlertDialogFragment.Builder()
                                .setTitle(R.string.check_email_for_verify_title)
                                .setMessage(R.string.check_email_for_verify_message)
                                .setPositiveButton(android.R.string.ok)
                                .show(getActivity(), CHECK_EMAIL_TAG);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        if (e instanceof MelveVexApiError) {
                            MelveVexApiError apiError = (MelveVexApiError) e;
                            switch (apiError.getResult().getResponseCode()) {
                                // A 409 answer leads to rebuilding the sender fields from the
                                // current account data. Non-API errors are ignored here.
                                case 409:
                                    refreshAccountFields();
                                    break;
                                default:
                                    Ln.warn(e, "Failed to verify email");
                                    break;
                            }
                        }
                    }
                });
    }

    /**
     * Records each tap in a chooser dialog before OK is pressed. For the email choosers the index
     * refers to getConfirmedEmails(), which matches the order the dialog was built with as long as
     * accountEmailAddresses has not changed in between.
     */
    @Subscribe
    public void handleAlertDialogItemSelected(AlertDialogItemSelectedEvent event) {
        if (event.getTag().equals(FROM_EMAIL_DIALOG_TAG) || event.getTag().equals(CHOOSE_REPLY_EMAIL_TAG)) {
            selectedAccountEmail = findEmailAddress(getConfirmedEmails()[event.getWhich()]);
        } else if (event.getTag().equals(CHOOSE_LIST_TAG)) {
            ContactList selectedList = contactLists[event.getWhich()];
            // A new object carrying only the id is added or removed, so removal depends on
            // SentToContactList equality.
            SentToContactList sentToContactList = new SentToContactList();
            sentToContactList.setId(selectedList.getId());
            // Creates the pending copy from the committed lists if none exists, so a tap without a
            // prior showSendToListDialog still edits a full copy.
            if (pendingSentToLists == null) {
                pendingSentToLists = new ArrayList<SentToContactList>(sentToLists);
            }
            if (event.isChecked()) {
                pendingSentToLists.add(sentToContactList);
            } else {
                pendingSentToLists.remove(sentToContactList);
            }
        }
    }

    /**
     * Otto subscriber for the positive button of every dialog this fragment shows, dispatched on
     * the tag the dialog was shown with. Tags not listed here are ignored.
     */
    @Subscribe
    public void handleAlertDialogPositive(AlertDialogPositiveEvent event) {
        if (event.getTag().equals(FROM_EMAIL_DIALOG_TAG)) {
            // An unconfirmed choice is not applied. It opens the verification dialog instead,
            // keeping the campaign's current sender.
            if (selectedAccountEmail.getStatus() == AccountEmailAddressStatus.CONFIRMED) {
                String emailAddress = selectedAccountEmail.getEmailAddress();
                campaign.setFromEmail(emailAddress);
                _fromEmail.setText(emailAddress);
            } else {
                showEmailVerificationDialog(selectedAccountEmail.getEmailAddress(), FROM_EMAIL_DIALOG_TAG);
            }
        } else if (event.getTag().equals(CHOOSE_REPLY_EMAIL_TAG)) {
            if (selectedAccountEmail.getStatus() == AccountEmailAddressStatus.CONFIRMED) {
                String emailAddress = selectedAccountEmail.getEmailAddress();
                campaign.setReplyEmail(emailAddress);
                _replyEmail.setText(emailAddress);
            } else {
                showEmailVerificationDialog(selectedAccountEmail.getEmailAddress(), CHOOSE_REPLY_EMAIL_TAG);
            }
        } else if (event.getTag().equals(CHOOSE_LIST_TAG)) {
            // Commits the edited selection. With no pending copy the committed lists are simply
            // pushed to the campaign again.
            if (pendingSentToLists != null) {
                sentToLists = pendingSentToLists;
                pendingSentToLists = null;
            }
            campaign.setSentToLists(sentToLists.toArray(new SentToContactList[sentToLists.size()]));
            _lists.removeAllViews();
            for (SentToContactList sentToList : sentToLists) {
                // Ids that are not in contactLists stay in the campaign but get no row in the
                // view.
                ContactList list = findContactList(sentToList.getId());
                if (list != null) {
                    TextView listView = createListView(list, layoutInflater);
                    _lists.addView(listView);
                }
            }
        } else if (event.getTag().equals(RETRY_DIALOG_TAG)) {
            // Unschedule is never re-run from here, because the unschedule error path shows a
            // crouton rather than the retry dialog.
            if (pendingAction == ScheduleFragmentAction.SaveDraft) {
                saveDraft();
            } else if (pendingAction == ScheduleFragmentAction.Schedule) {
                scheduleCampaign(scheduleDate);
            }
        } else if (event.getTag().equals(LIBRARY_FULL_DIALOG_TAG)) {
            // Open browser to knowledge base about library storage
            String url = getResources().getString(R.string.knowledgebase_url_library_full);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        } else if (event.getTag().equals(BACK_TO_EDITOR_DIALOG_TAG)) {
            // Both branches return to the editor. The phone branch hands the current campaign and
            // blocks back through the result intent so its edits survive.
            if (configuration.isTablet()) {
                // For tablet just pop the back stack
                FragmentManager fragmentManager = getFragmentManager();
                fragmentManager.popBackStack();
            } else {
                // For phone, pass back a result
                Intent result = ScheduleActivity.createResultIntent(campaign, campaignBlocks);

                FragmentActivity activity = getActivity();
                activity.setResult(Activity.RESULT_OK, result);
                activity.finish();
            }
        } else if (event.getTag().equals(CHECK_EMAIL_TAG)) {
            requestAccountRefresh();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // getActivity() is available only after super.onAttach, so the title is set after that
        // call.
        ActionBar actionBar = getActivity().getActionBar();
        actionBar.setTitle(R.string.schedule_fragment_title);
    }

    @Override
    public void onStart() {
        super.onStart();

        _analytics.trackScreen("Schedule");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.frag_schedule, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Called again after each supportInvalidateOptionsMenu from beginAction and
        // updateViewState.
        super.onPrepareOptionsMenu(menu);

        // Hide the save draft button if the campaign status is not DRAFT
        if (campaign != null && campaign.getStatus() != CampaignStatus.DRAFT) {
            MenuItem saveDraftItem = menu.findItem(R.id.action_save_draft);
            if (saveDraftItem != null) {
                saveDraftItem.setVisible(false);
            }
        }

        // Remember each visible item's enabled state before hiding it while an action is in progress
        if (actionInProgress) {
            for (int i = 0; i < menu.size(); ++i) {
                MenuItem menuItem = menu.getItem(i);
                if (menuItem.isVisible()) {
                    menuItemStates.put(menuItem.getItemId(), menuItem.isEnabled());
                    menuItem.setVisible(false);
                }
            }
        } else {
            // Items recorded as enabled are made visible again. Items recorded false or never
            // recorded keep their inflated visibility.
            for (int i = 0; i < menu.size(); ++i) {
                MenuItem menuItem = menu.getItem(i);
                if (menuItemStates.get(menuItem.getItemId())) {
                    menuItem.setVisible(menuItemStates.get(menuItem.getItemId()));
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            // Up pops this fragment rather than finishing the activity.
            case android.R.id.home:
                FragmentManager fragmentManager = getFragmentManager();
                fragmentManager.popBackStack();
                break;
            case R.id.action_save_draft:
                saveDraft();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    /**
     * A non-OK result, such as the editor being cancelled, does nothing. On OK the save or
     * schedule is retried through the handler, and each retry checks hasPhysicalAddress again
     * before going on.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            Crouton.showText(getActivity(), R.string.address_saved, CroutonStyle.confirmationStyle, R.id.schedule_container);
            switch (requestCode) {
                case REQUEST_SAVE_DRAFT_ADDRESS:
                    // Need to retry the save
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            saveDraft();
                        }
                    });
                    break;
                case REQUEST_SCHEDULE_ADDRESS:
                    // Need to retry the schedule
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            scheduleClicked();
                        }
                    });
                default:
                    break;
            }
        }
    }

    /**
     * A missing physical address sends the user to the editor, and the schedule is retried when it
     * returns. Otherwise the fields are validated and the date picker is shown.
     */
    public void scheduleClicked() {
        if (!hasPhysicalAddress) {
            PhysicalAddressEditorActivity.startForResult(this, REQUEST_SCHEDULE_ADDRESS);
        } else if (validateForSchedule()) {
            _analytics.trackEvent("Schedule");

            // A campaign that was already sent gets a calendar 85 days after its sent date, so day
            // 10 of the year becomes day 95. Any other campaign gets one year from now.
            Calendar calendar = Calendar.getInstance();
            if (campaign.getSentDate() != null && campaign.getStatus().equals(CampaignStatus.SENT)) {
                calendar.setTime(campaign.getSentDate());
                calendar.add(Calendar.DAY_OF_YEAR, 85);
            } else {
                calendar.setTime(new Date());
                calendar.add(Calendar.YEAR, 1);
            }

            DateTimePickerDialogFragment dialogFragment = DateTimePickerDialogFragment.createInstance(getActivity(), true, calendar);
            dialogFragment.setDialogResultCallback(dateTimeCallback);
            dialogFragment.show(getChildFragmentManager(), SCHEDULE_DIALOG_TAG);
        }
    }

    /**
     * Locks the view, then asks the manager to unschedule by id. The success or error action
     * unlocks it again.
     */
    public void unscheduleClicked() {
        beginAction(ScheduleFragmentAction.Unschedule);
        _analytics.trackEvent("Unschedule");
        unscheduleSubscription = AndroidObservable
                .bindFragment(this, _campaignManager.unscheduleCampaign(campaign.getId()))
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(unscheduleSuccessAction, unscheduleErrorAction, new Action0() {
                    @Override
                    public void call() {
                        Ln.debug("unscheduleCampaignRx completed");
                        // updateViewState touches the activity and views, so it is skipped once
                        // the fragment is detached. The subscription is cleared in both cases.
                        if (!isDetached()) {
                            updateViewState();
                        }

                        unscheduleSubscription = null;
                    }
                });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The campaign holds every edit made through the watchers and switches, so saving it here
        // keeps unsaved input across recreation.
        outState.putSerializable(CAMPAIGN_KEY, campaign);
        outState.putSerializable(CAMPAIGN_BLOCKS_KEY, campaignBlocks);
    }

    /**
     * Copies the campaign into the views and rebuilds the recipient rows. It does nothing when
     * campaign is null.
     */
    private void populateFields() {
        if (campaign != null) {
            _emailName.setText(campaign.getName());
            _emailSubject.setText(campaign.getSubject());
            String fromName = campaign.getFromName();
            // The default name is only put into the view. The from-name watcher then writes it
            // into the campaign as well.
            if (TextUtils.isEmpty(fromName)) {
                fromName = defaultFromName;
            }
            _fromName.setText(fromName);

            _permissionReminder.setChecked(campaign.isPermissionReminder());

            MessageFooter messageFooter = campaign.getMessageFooter();
            if (messageFooter == null) {
                _forwardToFriend.setChecked(false);
            } else {
                _forwardToFriend.setChecked(messageFooter.isForwardToFriend());
            }

            // Clearing first leaves an empty selection when the campaign has no lists. Otherwise
            // the list is replaced with the campaign's entries in order.
            sentToLists.clear();
            SentToContactList[] sentToContactLists = campaign.getSentToLists();
            if (sentToContactLists != null) {
                sentToLists = new ArrayList<SentToContactList>(sentToContactLists.length);
                Collections.addAll(sentToLists, sentToContactLists);
            }

            _lists.removeAllViews();

            if (sentToContactLists != null) {
                // Ids are resolved to lists by the manager, so only lists it knows about get a
                // row.
                ContactList[] contactLists = _campaignManager.getContactListsFor(sentToContactLists);
                if (contactLists.length > 0) {
                    layoutInflater = LayoutInflater.from(getActivity());
                    for (int i = 0; i < contactLists.length; ++i) {
                        TextView listView = createListView(contactLists[i], layoutInflater);
                        _lists.addView(listView);
                    }
                }
            }
        }
    }

    /**
     * No refresh is requested once a confirmed address is known.
     */
    private void requestAccountRefresh() {
        if (!hasConfirmedEmail) {
            _userAccountManager.refreshEmailAddresses();
        }
    }

    private void showSendToListDialog() {
        requestAccountRefresh();
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder();
        // Starts from a copy of the committed lists, which replaces any pending copy left by a
        // cancelled dialog.
        pendingSentToLists = new ArrayList<SentToContactList>(sentToLists);
        boolean[] isChecked = new boolean[contactLists.length];
        // Marks a list as checked when its id matches a committed entry. Each entry checks every
        // list until a match is found, so the work grows with lists times entries.
        for (SentToContactList sentToContactList : pendingSentToLists) {
            for (int j = 0; j < contactLists.length; ++j) {
                if (contactLists[j].getId().equals(sentToContactList.getId())) {
                    isChecked[j] = true;
                    break;
                }
            }
        }

        builder.setTitle(R.string.send_to_chooser_title)
                .setPositiveButton(android.R.string.ok)
                .setNegativeButton(android.R.string.cancel)
                .setMultiChoiceItems(contactListNames, isChecked)
                .show(getActivity(), CHOOSE_LIST_TAG);
    }

    /**
     * With a confirmed address this preselects the campaign's sender, or the default if the sender
     * isn't found, or else the first confirmed address. Without one it asks for verification of
     * the first unconfirmed address.
     */
    private void showFromEmailDialog() {
        if (hasConfirmedEmail) {
            selectedAccountEmail = findEmailAddress(campaign.getFromEmail());
            String[] confirmedEmails = getConfirmedEmails();
            // When neither the campaign address nor the default from email is known, the first
            // confirmed address is offered.
            if (selectedAccountEmail == null) {
                selectedAccountEmail = findEmailAddress(confirmedEmails[0]);
            }
            // The preselected index is the address's position in confirmedEmails.
            // ArrayUtils.indexOf gives -1 when it is absent, for example when the default address
            // is not confirmed.
            int selectedItemIndex = ArrayUtils.indexOf(confirmedEmails, selectedAccountEmail.getEmailAddress());
            new AlertDialogFragment.Builder()
                    .setTitle(R.string.from_email_chooser_title)
                    .setPositiveButton(android.R.string.ok)
                    .setNegativeButton(android.R.string.cancel)
                    .setSingleChoiceItems(confirmedEmails, selectedItemIndex)
                    .show(getActivity(), FROM_EMAIL_DIALOG_TAG);
        } else {
            requestAccountRefresh();
            showEmailVerificationDialog(getUnconfirmedEmail(), FROM_EMAIL_DIALOG_TAG);
        }
    }

    /**
     * Same steps as showFromEmailDialog, but for the reply address and under the reply tag.
     */
    private void showReplyEmailDialog() {
        if (hasConfirmedEmail) {
            selectedAccountEmail = findEmailAddress(campaign.getReplyEmail());
            String[] confirmedEmails = getConfirmedEmails();
            if (selectedAccountEmail == null) {
                selectedAccountEmail = findEmailAddress(confirmedEmails[0]);
            }
            int selectedItemIndex = ArrayUtils.indexOf(confirmedEmails, selectedAccountEmail.getEmailAddress());
            new AlertDialogFragment.Builder()
                    .setTitle(R.string.reply_to_email_chooser_title)
                    .setPositiveButton(android.R.string.ok)
                    .setNegativeButton(android.R.string.cancel)
                    .setSingleChoiceItems(confirmedEmails, selectedItemIndex)
                    .show(getActivity(), CHOOSE_REPLY_EMAIL_TAG);
        } else {
            requestAccountRefresh();
            showEmailVerificationDialog(getUnconfirmedEmail(), CHOOSE_REPLY_EMAIL_TAG);
        }
    }

    /**
     * Returns the first UNCONFIRMED address in account order, or an empty string when there is
     * none.
     */
    private String getUnconfirmedEmail() {
        for (AccountEmailAddress accountEmailAddress : accountEmailAddresses) {
            if (accountEmailAddress.getStatus() == AccountEmailAddressStatus.UNCONFIRMED) {
                return accountEmailAddress.getEmailAddress();
            }
        }
        return "";
    }

    /**
     * The selection tag is passed on so the verification dialog knows which chooser it came from.
     */
    private void showEmailVerificationDialog(String unconfirmedEmailAddress, String selectionDialogTag) {
        EmailVerificationDialogFragment dialogFragment = EmailVerificationDialogFragment.newInstance(getActivity(), unconfirmedEmailAddress, selectionDialogTag);
        dialogFragment.show(getFragmentManager(), "EmailVerificationDialogFragment");
    }

    /**
     * Keeps account order, so positions in the returned array line up with the single-choice
     * dialogs built from it.
     */
    private String[] getConfirmedEmails() {
        ArrayList<String> confirmedAddresses = new ArrayList<String>(accountEmailAddresses.length);
        for (AccountEmailAddress accountEmailAddress : accountEmailAddresses) {
            if (accountEmailAddress.getStatus() == AccountEmailAddressStatus.CONFIRMED) {
                confirmedAddresses.add(accountEmailAddress.getEmailAddress());
            }
        }

        return confirmedAddresses.toArray(new String[confirmedAddresses.size()]);
    }

    /**
     * Returns the exact match if one exists. Otherwise it returns the entry equal to
     * defaultFromEmail seen before the loop ends, or null. For example, addresses a and b with
     * default b give b for a search of c.
     */
    private AccountEmailAddress findEmailAddress(String emailAddress) {
        AccountEmailAddress defaultAddress = null;

        for (AccountEmailAddress accountEmailAddress : accountEmailAddresses) {
            if (accountEmailAddress.getEmailAddress().equals(defaultFromEmail)) {
                defaultAddress = accountEmailAddress;
            }

            if (accountEmailAddress.getEmailAddress().equals(emailAddress)) {
                return accountEmailAddress;
            }
        }

        return defaultAddress;
    }

    /**
     * Linear search by id. Returns null for ids not in the snapshot.
     */
    private ContactList findContactList(String listId) {
        for (ContactList contactList : contactLists) {
            if (contactList.getId().equals(listId)) {
                return contactList;
            }
        }

        return null;
    }

    /**
     * Missing keys leave the current fields as they are. The cast to a list of blocks is
     * unchecked.
     */
    private void restoreState(Bundle savedState) {
        if (savedState.containsKey(CAMPAIGN_KEY)) {
            campaign = (Campaign) savedState.getSerializable(CAMPAIGN_KEY);
        }

        if (savedState.containsKey(CAMPAIGN_BLOCKS_KEY)) {
            campaignBlocks = (ArrayList<CampaignBlock>) savedState.getSerializable(CAMPAIGN_BLOCKS_KEY);
        }
    }

    private TextView createListView(ContactList contactList, LayoutInflater inflater) {
        // Inflated without a parent, and the list id is kept as the row's tag.
        TextView listView = (TextView) inflater.inflate(R.layout.li_contact_list, null, false);
        listView.setText(contactList.getName());
        listView.setTag(contactList.getId());
        return listView;
    }

    /**
     * Names come back in the same order as contactLists, so a chooser index maps straight back to
     * a list. A null or empty input gives an empty array.
     */
    private String[] getListNames(ContactList[] contactLists) {
        if (contactLists == null || contactLists.length == 0) {
            return new String[0];
        }

        ArrayList<String> listNames = new ArrayList<String>(contactLists.length);
        for (ContactList contactList : contactLists) {
            listNames.add(contactList.getName());
        }

        return listNames.toArray(new String[listNames.size()]);
    }

    /**
     * Ends an action: the menu is rebuilt, the progress spinner is hidden, and inputs are enabled
     * unless the campaign is scheduled or null.
     */
    private void updateViewState() {
        actionInProgress = false;
        getActivity().supportInvalidateOptionsMenu();
        getActivity().setProgressBarIndeterminateVisibility(false);
        boolean enableEntering = campaign != null && campaign.getStatus() != CampaignStatus.SCHEDULED;
        _emailName.setEnabled(enableEntering);
        _emailSubject.setEnabled(enableEntering);
        _addList.setEnabled(enableEntering);
        _fromEmail.setEnabled(enableEntering);
        _fromName.setEnabled(enableEntering);
        _replyEmail.setEnabled(enableEntering);
        _permissionReminder.setEnabled(enableEntering);
        _forwardToFriend.setEnabled(enableEntering);
        _schedule.setEnabled(enableEntering);
        // Schedule and unschedule are exclusive: one button is enabled and visible, the other
        // disabled and gone.
        _unschedule.setEnabled(!enableEntering);
        if (enableEntering) {
            _schedule.setVisibility(View.VISIBLE);
            _unschedule.setVisibility(View.GONE);
        } else {
            _schedule.setVisibility(View.GONE);
            _unschedule.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Records the action for the retry dialog, then hides the menu and locks every input until
     * updateViewState runs.
     */
    private void beginAction(ScheduleFragmentAction action) {
        this.pendingAction = action;
        actionInProgress = true;
        getActivity().supportInvalidateOptionsMenu();
        getActivity().setProgressBarIndeterminateVisibility(true);
        _emailName.setEnabled(false);
        _emailSubject.setEnabled(false);
        _addList.setEnabled(false);
        _fromEmail.setEnabled(false);
        _fromName.setEnabled(false);
        _replyEmail.setEnabled(false);
        _permissionReminder.setEnabled(false);
        _forwardToFriend.setEnabled(false);
        _schedule.setEnabled(false);
        _unschedule.setEnabled(false);
    }

    /**
     * Checks run in order, and the first failure stops the rest: the basic fields, at least one
     * recipient list, then the from and reply addresses.
     */
    private boolean validateForSchedule() {
        boolean canSend = false;
        if (validateBasicFields()) {
            if (sentToLists.isEmpty()) {
                Crouton.showText(getActivity(), R.string.error_empty_send_to_list, CroutonStyle.alertStyle, R.id.schedule_container);
            } else {
                // A view showing the add-email placeholder text counts as having no address, the
                // same as empty text.
                String emptyEmail = getString(R.string.add_email);
                String fromEmail = _fromEmail.getText().toString();
                if (TextUtils.isEmpty(fromEmail) || fromEmail.equals(emptyEmail)) {
                    Crouton.showText(getActivity(), R.string.error_empty_from_email, CroutonStyle.alertStyle, R.id.schedule_container);
                    _fromEmail.requestFocus();
                    showFromEmailDialog();
                } else if (TextUtils.isEmpty(_replyEmail.getText().toString()) || _replyEmail.getText().toString().equals(emptyEmail)) {
                    Crouton.showText(getActivity(), R.string.error_empty_reply_to_email, CroutonStyle.alertStyle, R.id.schedule_container);
                    _replyEmail.requestFocus();
                    showReplyEmailDialog();
                } else {
                    canSend = true;
                }
            }
        }

        return canSend;
    }

    /**
     * Only the first empty field of name, subject and from name gets an error and focus. A fresh
     * account refresh is also requested each time.
     */
    private boolean validateBasicFields() {
        boolean valid = false;
        requestAccountRefresh();
        if (TextUtils.isEmpty(_emailName.getText())) {
            _emailName.setError(getString(R.string.error_empty_email_name));
            _emailName.requestFocus();
        } else if (TextUtils.isEmpty(_emailSubject.getText())) {
            _emailSubject.setError(getString(R.string.error_empty_email_subject));
            _emailSubject.requestFocus();
        } else if (TextUtils.isEmpty(_fromName.getText())) {
            _fromName.setError(getString(R.string.error_empty_from_name));
            _fromName.requestFocus();
        } else {
            valid = true;
        }

        return valid;
    }

    /**
     * The cancel button needs no handler, since only the positive button posts an event to this
     * fragment.
     */
    private void showRetryDialog(int titleResId, int messageResId, String tag) {
        new AlertDialogFragment.Builder()
                .setTitle(titleResId)
                .setMessage(messageResId)
                .setNegativeButton(android.R.string.cancel)
                .setPositiveButton(R.string.retry_positive)
                .show(getActivity(), tag);
    }

    /**
     * Positive opens the knowledge base through the LIBRARY_FULL_DIALOG_TAG branch, and the OK
     * button just closes the dialog.
     */
    private void showMoreInfoDialog(int titleResId, int messageResId, String tag) {
        new AlertDialogFragment.Builder()
                .setTitle(titleResId)
                .setMessage(messageResId)
                .setPositiveButton(R.string.more_info_button)
                .setNegativeButton(android.R.string.ok)
                .show(getActivity(), tag);
    }

    /**
     * One button only, so the user can only go back to the editor.
     */
    private void showReturnToEditorDialog(int titleResId, int messageResId, String tag) {
        new AlertDialogFragment.Builder()
                .setTitle(titleResId)
                .setMessage(messageResId)
                .setPositiveButton(R.string.return_to_editor_positive)
                .show(getActivity(), tag);
    }

    /**
     * Needs a physical address and the basic fields. Unlike scheduling, it needs no lists or
     * addresses, and it forces the status to DRAFT before saving.
     */
    private void saveDraft() {
        if (!hasPhysicalAddress) {
            PhysicalAddressEditorActivity.startForResult(this, REQUEST_SAVE_DRAFT_ADDRESS);
        } else if (validateBasicFields()) {
            beginAction(ScheduleFragmentAction.SaveDraft);
            campaign.setStatus(CampaignStatus.DRAFT);
            saveSubscription = AndroidObservable
                    .bindFragment(this, saveCampaignWithHtml(campaign, campaignBlocks))
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .subscribe(saveDraftSuccessAction, saveErrorAction, new Action0() {
                        @Override
                        public void call() {
                            Ln.debug("saveCampaignRx completed");
                            saveSubscription = null;
                        }
                    });
        }
    }

    /**
     * Does no validation of its own, since scheduleClicked validates before showing the picker.
     * The date parameter is not passed on, because scheduleCampaignWithHtml reads the scheduleDate
     * field.
     */
    private void scheduleCampaign(Date scheduleDate) {
        beginAction(ScheduleFragmentAction.Schedule);
        scheduleSubscription = AndroidObservable
                .bindFragment(this, scheduleCampaignWithHtml(campaign, campaignBlocks))
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(scheduleSuccessAction, saveErrorAction, new Action0() {
                    @Override
                    public void call() {
                        Ln.debug("saveDraftAndScheduleCampaignRx completed");
                        scheduleSubscription = null;
                    }
                });
    }

    /**
     * Emits each image block that has a source URI, in list order, and skips the rest. It stops
     * early once the subscriber unsubscribes and always ends with onCompleted.
     */
    private Observable<CampaignImageBlock> emitImageBlocks(final ArrayList<CampaignBlock> blocks) {
        return Observable.create(new Observable.OnSubscribe<CampaignImageBlock>() {
            @Override
            public void call(Subscriber<? super CampaignImageBlock> subscriber) {
                for (CampaignBlock block : blocks) {
                    if (block instanceof CampaignImageBlock) {
                        CampaignImageBlock campaignImageBlock = (CampaignImageBlock) block;
                        if (campaignImageBlock.getSourceUri() != null) {
                            Ln.info("Emitting a campaign image block for: " + campaignImageBlock.getSourceUri());
                            subscriber.onNext(campaignImageBlock);
                        }
                    }

                    if (subscriber.isUnsubscribed()) {
                        break;
                    }
                }
                subscriber.onCompleted();
            }
        });
    }

    /**
     * Builds the upload for one image block. It resolves a display name and content type, rotates
     * by the EXIF data when needed, and opens the stream before subscribing. It throws
     * FileNotFoundException when the URI can't be opened.
     */
    private Observable<File> uploadImage(final CampaignImageBlock block) throws FileNotFoundException {
        Ln.debug("Preparing uploadFileRx Observable for: " + block.getSourceUri());

        Uri sourceUri = block.getSourceUri();
        ContentResolver contentResolver = getActivity().getContentResolver();
        // The last path segment is the file name unless the provider returns a display name for
        // the URI.
        String filename = sourceUri.getLastPathSegment();
        Cursor returnCursor =
                contentResolver.query(sourceUri, new String[]{"_display_name"}, null, null, null);
        if (returnCursor != null) {
            try {
                if (returnCursor.moveToFirst()) {
                    filename = returnCursor.getString(0);
                }
            } finally {
                returnCursor.close();
            }
        }

        String contentType = contentResolver.getType(sourceUri);

        //Need to rotate local file
        InputStream inputStream = null;
        Activity activity = getActivity();
        float exifRotation = ImageUtils.getExifRotation(activity, sourceUri);
        // With any positive EXIF rotation the photo is loaded upright by loadRotatedBitmap, which
        // reads the rotation itself. The result is re-encoded as JPEG at quality 100, so its
        // content type becomes image/jpeg.
        if (exifRotation > 0) {
            try {
                Bitmap rotatedImage = ImageUtils.loadRotatedBitmap(activity, sourceUri, CampaignImageBlock.MAX_DECODE_SIZE);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                rotatedImage.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                inputStream = new ByteArrayInputStream(stream.toByteArray());
                contentType = "image/jpeg";
            } catch (IOException e) {
                Ln.debug("Trying to rotate image: " + e.getMessage());
            }
        }

        // The type is guessed only when the stream is the original file and the resolver gave
        // none. For example, a URI ending in photo.png gives png, then image/png, and an unknown
        // extension falls back to JPEG.
        if (inputStream == null && TextUtils.isEmpty(contentType)) {
            final String extension = MimeTypeMap.getFileExtensionFromUrl(String.valueOf(sourceUri));
            contentType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            if (TextUtils.isEmpty(contentType)) {
                // Fall back to JPEG
                contentType = "image/jpeg";
            }
        }

        // When rotation is skipped or fails, the original bytes are uploaded unchanged.
        if (inputStream == null) {
            inputStream = contentResolver.openInputStream(sourceUri);
        }

        // Results are observed on the main thread, so the block's image URL and download state
        // change there.
        return _campaignManager.uploadImage(filename, contentType, inputStream)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Action1<File>() {
                    @Override
                    public void call(File file) {
                        Ln.debug("Image upload for: " + block.getSourceUri() + " updating campaign block: " + file.getUrl());
                        block.setImageUrl(file.getUrl());
                    }
                }).doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Marks the block's download state so the editor can show which image
                        // failed. saveErrorAction then picks the matching dialog from the same
                        // exception.
                        if (throwable instanceof ImageProcessingFailedError) {
                            // Corrupt image
                            block.setDownloadState(ImageDownloadState.CorruptImage);
                        } else if (throwable instanceof FileNotFoundException) {
                            // Missing image
                            block.setDownloadState(ImageDownloadState.MissingImage);
                        }
                    }
                });
    }

    /**
     * Uploads every emitted image block through flatMap, then emits the same blocks list once all
     * uploads finish. The blocks are updated in place by uploadImage, and collect adds nothing to
     * the list.
     */
    private Observable<ArrayList<CampaignBlock>> uploadImages(final ArrayList<CampaignBlock> blocks) {
        return emitImageBlocks(blocks)
                .flatMap(new Func1<CampaignImageBlock, Observable<File>>() {
                    @Override
                    public Observable<File> call(final CampaignImageBlock block) {
                        Observable<File> fileObservable;
                        try {
                            fileObservable = uploadImage(block);
                        } catch (FileNotFoundException e) {
                            // A synchronous FileNotFoundException becomes an error in the stream,
                            // so it reaches saveErrorAction and the missing-image dialog.
                            fileObservable = Observable.error(e);
                        }
                        return fileObservable;
                    }
                }).collect(blocks, new Action2<ArrayList<CampaignBlock>, File>() {
                    @Override
                    public void call(ArrayList<CampaignBlock> campaignBlocks, File file) {
                        Ln.info("Completed image upload: " + file.getName());
                    }
                });
    }

    /**
     * With blocks, the HTML and plain text are rebuilt only after every upload succeeds. Any
     * upload error ends the chain before the save.
     */
    private Observable<Campaign> saveCampaignWithHtml(final Campaign campaign, final ArrayList<CampaignBlock> campaignBlocks) {
        if (campaignBlocks != null) {
            return uploadImages(campaignBlocks)
                    .flatMap(new Func1<ArrayList<CampaignBlock>, Observable<? extends Campaign>>() {
                        @Override
                        public Observable<? extends Campaign> call(ArrayList<CampaignBlock> uploadedCampaignBlocks) {
                            Ln.info("Setting html and text on campaign, then saving");

                            CampaignHtml campaignHtml = new CampaignHtml();
                            // Every block is added in list order, so the campaign's HTML matches
                            // the editor's order, with the image URLs set during upload.
                            for (final CampaignBlock block : uploadedCampaignBlocks) {
                                campaignHtml.addBlock(block.getHtmlBlock());
                            }

                            campaign.setHtml(campaignHtml.toHtml());
                            campaign.setPlainText(campaignHtml.toPlainText());
                            return _campaignManager.saveCampaign(campaign);
                        }
                    });
        } else {
            return _campaignManager.saveCampaign(campaign);
        }
    }

    /**
     * Same pipeline as saveCampaignWithHtml but ends in scheduleCampaignAt, using the scheduleDate
     * field.
     */
    private Observable<Schedule> scheduleCampaignWithHtml(final Campaign campaign, final ArrayList<CampaignBlock> campaignBlocks) {
        if (campaignBlocks != null) {
            return uploadImages(campaignBlocks)
                    .flatMap(new Func1<ArrayList<CampaignBlock>, Observable<? extends Schedule>>() {
                        @Override
                        public Observable<? extends Schedule> call(ArrayList<CampaignBlock> uploadedCampaignBlocks) {
                            Ln.info("Setting html and text on campaign, then saving");

                            CampaignHtml campaignHtml = new CampaignHtml();
                            for (final CampaignBlock block : uploadedCampaignBlocks) {
                                campaignHtml.addBlock(block.getHtmlBlock());
                            }

                            campaign.setHtml(campaignHtml.toHtml());
                            campaign.setPlainText(campaignHtml.toPlainText());
                            return _campaignManager.scheduleCampaignAt(campaign, scheduleDate);
                        }
                    });
        } else {
            return _campaignManager.scheduleCampaignAt(campaign, scheduleDate);
        }
    }

    /**
     * Builds alternating key and value strings for the analytics event. The capacity of 18 fits
     * the most pairs added: 5 block counts plus list count, id, reminder and forward, which is 9
     * pairs.
     */
    private void trackSaveEvent(String action) {
        ArrayList<String> eventPairs = new ArrayList<String>(18);
        if (campaignBlocks != null) {
            eventPairs.add("Text Block Count");
            eventPairs.add(String.valueOf(countBlocksOfType(CampaignBlockItemViewType.ITEM_VIEW_TYPE_TEXT)));
            eventPairs.add("Title Block Count");
            eventPairs.add(String.valueOf(countBlocksOfType(CampaignBlockItemViewType.ITEM_VIEW_TYPE_TITLE)));
            eventPairs.add("Link Block Count");
            eventPairs.add(String.valueOf(countBlocksOfType(CampaignBlockItemViewType.ITEM_VIEW_TYPE_LINK)));
            eventPairs.add("Button Block Count");
            eventPairs.add(String.valueOf(countBlocksOfType(CampaignBlockItemViewType.ITEM_VIEW_TYPE_BUTTON)));
            eventPairs.add("Image Block Count");
            eventPairs.add(String.valueOf(countBlocksOfType(CampaignBlockItemViewType.ITEM_VIEW_TYPE_IMAGE)));
        }
        eventPairs.add("List Count");
        if (campaign.getSentToLists() != null) {
            eventPairs.add(String.valueOf(campaign.getSentToLists().length));
        } else{
            eventPairs.add("0");
        }
        eventPairs.add("Agent ID");
        eventPairs.add(campaign.getId());
        eventPairs.add("Permission Reminder");
        eventPairs.add(String.valueOf(campaign.isPermissionReminder()));
        eventPairs.add("Forward Friend");
        eventPairs.add(String.valueOf((campaign.getMessageFooter() != null) ? campaign.getMessageFooter().isForwardToFriend() : false));
        KeyValuePairs keyValuePairs = new KeyValuePairs(eventPairs.toArray());
        _analytics.trackEvent(action, keyValuePairs);
    }

    /**
     * Counts blocks whose item view type equals type. It needs campaignBlocks non-null, which
     * trackSaveEvent checks before calling it.
     */
    private int countBlocksOfType(CampaignBlockItemViewType type) {
        int count = 0;

        for (int i = 0; i < campaignBlocks.size(); i++) {
            if (campaignBlocks.get(i).getItemViewType() == type) {
                count++;
            }
        }

        return count;
    }
}
