/*
 * Lets the user enter up to five test recipient addresses for a campaign, validate them and send a
 * test copy through CampaignManager. Address fields are made visible one at a time by addEmail,
 * with emailCount tracking how many are shown. onSaveInstanceState and restoreState carry that
 * count and all five texts, so a recreated screen shows the same fields. sendTestEmail validates,
 * builds a TestSend, disables inputs and subscribes to the send observable; the success, error and
 * completion actions then re-enable inputs or navigate away.
 */
package com.melvevex.quickview.campaign;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.NavUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.melvevex.appconnect.v2.campaigns.Campaign;
import com.melvevex.appconnect.v2.campaigns.EmailFormat;
import com.melvevex.appconnect.v2.campaigns.TestSend;
import com.melvevex.quickview.AbstractBaseFragment;
import com.melvevex.quickview.CroutonStyle;
import com.melvevex.quickview.R;
import com.melvevex.quickview.dashboard.ToastMessage;
import com.melvevex.quickview.dashboard.ToastStyle;
import com.melvevex.quickview.data.CampaignManager;
import com.melvevex.util.Ln;
import com.melvevex.util.analytics.KeyValuePairs;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import rx.Observable;
import rx.android.observables.AndroidObservable;
import rx.android.schedulers.AndroidSchedulers;
import rx.exceptions.CompositeException;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

public class SendTestEmailFragment extends AbstractBaseFragment {

    private static final String CAMPAIGN_KEY = "campaign";
    /**
     * Count of shown address fields, from 1 to 5. Reading it when the key is missing gives 0,
     * which is handled like 1.
     */
    private static final String EMAIL_COUNT_KEY = "email_count";
    private static final String TEST_EMAIL_1_KEY = "test_email_1";
    private static final String TEST_EMAIL_2_KEY = "test_email_2";
    private static final String TEST_EMAIL_3_KEY = "test_email_3";
    private static final String TEST_EMAIL_4_KEY = "test_email_4";
    private static final String TEST_EMAIL_5_KEY = "test_email_5";

    @Inject
    protected CampaignManager _campaignManager;

    /**
     * Starts at 1, meaning only the first field is shown.
     */
    private int emailCount = 1;
    private Campaign campaign;
    /**
     * Holds the send subscription so onDestroy can unsubscribe it.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();

    /**
     * Set by the view injector in onViewCreated and nulled by its reset.
     */
    protected EditText _testEmail1;
    protected EditText _testEmail2;
    protected EditText _testEmail3;
    protected EditText _testEmail4;
    protected EditText _testEmail5;
    protected TextView _addEmail;
    protected Button _sendTest;

    /**
     * The arguments carry only the campaign, so restoring from them reads an email count of 0 and
     * shows just the first field.
     */
    public static Fragment newInstance(Context context, Campaign campaign) {
        Bundle args = new Bundle(1);
        args.putSerializable(CAMPAIGN_KEY, campaign);
        return Fragment.instantiate(context, SendTestEmailFragment.class.getName(), args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_send_test_email, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Injection has to come before restoreState, which writes into the bound views.
        ButterKnife.inject(this, view);

        // Saved state is preferred; the arguments only hold the campaign.
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        } else if (getArguments() != null) {
            restoreState(getArguments());
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        _analytics.trackScreen("Send Test");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // clear unsubscribes the pending send, so its actions don't run after the fragment is
            // destroyed.
            subscriptions.clear();
        } catch (CompositeException e) {
            // failures while unsubscribing are ignored
        }
    }

    /**
     * Each case sets Next as the IME action on the last shown field, then reveals and focuses the
     * next field. For example, at emailCount 2 field 3 appears and the count becomes 3. At 5 no
     * case matches and nothing changes.
     */
    public void addEmail() {
        switch (emailCount) {
            case 0:
            case 1:
                _testEmail1.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_NEXT);
                _testEmail2.setVisibility(View.VISIBLE);
                _testEmail2.requestFocus();
                emailCount = 2;
                break;
            case 2:
                _testEmail2.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_NEXT);
                _testEmail3.setVisibility(View.VISIBLE);
                _testEmail3.requestFocus();
                emailCount = 3;
                break;
            case 3:
                _testEmail3.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_NEXT);
                _testEmail4.setVisibility(View.VISIBLE);
                _testEmail4.requestFocus();
                emailCount = 4;
                break;
            case 4:
                _testEmail4.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_NEXT);
                _testEmail5.setVisibility(View.VISIBLE);
                _testEmail5.requestFocus();
                emailCount = 5;

                // Hidden once the fifth field is shown, so no further add can be tapped.
                _addEmail.setVisibility(View.GONE);
                break;
            // maxed out on emails.. do nothing
        }

    }

    public void sendTestEmail() {

        if (validateRecipients()) {

            TestSend testSend = new TestSend();

            List<String> recipients = new ArrayList<String>();
            if (!_testEmail1.getText().toString().isEmpty()) {
                recipients.add(_testEmail1.getText().toString());
            }

            if (!_testEmail2.getText().toString().isEmpty()) {
                recipients.add(_testEmail2.getText().toString());
            }

            if (!_testEmail3.getText().toString().isEmpty()) {
                recipients.add(_testEmail3.getText().toString());
            }

            if (!_testEmail4.getText().toString().isEmpty()) {
                recipients.add(_testEmail4.getText().toString());
            }

            if (!_testEmail5.getText().toString().isEmpty()) {
                recipients.add(_testEmail5.getText().toString());
            }

            // The format is always HTML with an empty message; only the addresses vary.
            testSend.setFormat(EmailFormat.HTML);
            testSend.setMessage("");
            testSend.setEmailAddresses(recipients.toArray(new String[recipients.size()]));

            // The recipient count goes to analytics as a string, e.g. "2" for two addresses.
            KeyValuePairs customDimensions =
                    new KeyValuePairs(new Object[]{"Send Test Recipient Count", String.valueOf(recipients.size())});
            _analytics.trackEvent("Send Test", customDimensions);

            // Inputs are disabled before subscribing, so the same input can't start a second send
            // while one is in flight.
            disableInputs();

            Observable<TestSend> sendTestObservable = _campaignManager.sendTestEmail(campaign, testSend);
            // bindFragment ties delivery to this fragment. Adding the subscription to the
            // composite lets onDestroy cancel it.
            subscriptions.add(AndroidObservable.bindFragment(this, sendTestObservable)
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .subscribe(onSuccessAction, onErrorAction, new Action0() {
                        @Override
                        public void call() {
                            Ln.d("sendTestEmail completed");
                            // Inputs are only re-enabled while the fragment is still attached,
                            // since they belong to its view.
                            if (!isDetached()) {
                                enableInputs();
                            }
                        }
                    }));
        }
    }

    /**
     * Serves both saved state and arguments. The switch falls through on purpose: case N sets up
     * fields N down to 2, then case 1 fills field 1. For example, emailCount 3 makes fields 2 and
     * 3 visible with their texts, sets Next on fields 1 and 2, and fills field 1.
     */
    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState.containsKey(CAMPAIGN_KEY)) {
            campaign = (Campaign) savedInstanceState.getSerializable(CAMPAIGN_KEY);
        }

        // A missing key gives 0, which the switch treats like 1.
        emailCount = savedInstanceState.getInt(EMAIL_COUNT_KEY);

        switch (emailCount) {
            case 5:
                _testEmail4.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_NEXT);
                _testEmail5.setVisibility(View.VISIBLE);
                _testEmail5.setText(savedInstanceState.getString(TEST_EMAIL_5_KEY));
                // No break here or in the cases below; each case falls into the next lower one.
                _addEmail.setVisibility(View.GONE);
            case 4:
                _testEmail3.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_NEXT);
                _testEmail4.setVisibility(View.VISIBLE);
                _testEmail4.setText(savedInstanceState.getString(TEST_EMAIL_4_KEY));
            case 3:
                _testEmail2.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_NEXT);
                _testEmail3.setVisibility(View.VISIBLE);
                _testEmail3.setText(savedInstanceState.getString(TEST_EMAIL_3_KEY));
            case 2:
                _testEmail1.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_NEXT);
                _testEmail2.setVisibility(View.VISIBLE);
                _testEmail2.setText(savedInstanceState.getString(TEST_EMAIL_2_KEY));
            case 0:
            case 1:
                _testEmail1.setText(savedInstanceState.getString(TEST_EMAIL_1_KEY));
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // All five texts are saved, even from hidden fields; restoreState reads only those up to
        // emailCount.
        outState.putInt(EMAIL_COUNT_KEY, emailCount);
        outState.putString(TEST_EMAIL_1_KEY, _testEmail1.getText().toString());
        outState.putString(TEST_EMAIL_2_KEY, _testEmail2.getText().toString());
        outState.putString(TEST_EMAIL_3_KEY, _testEmail3.getText().toString());
        outState.putString(TEST_EMAIL_4_KEY, _testEmail4.getText().toString());
        outState.putString(TEST_EMAIL_5_KEY, _testEmail5.getText().toString());
        outState.putSerializable(CAMPAIGN_KEY, campaign);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The title is set once the fragment is attached, when getActivity returns the host.
        this.getActivity().getActionBar().setTitle("Send Test Email");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;

        switch (item.getItemId()) {
            case android.R.id.home:
                // Up pops the fragment back stack here instead of finishing the activity.
                getFragmentManager().popBackStack();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    /**
     * On a tablet it pops the back stack, shows a confirmation crouton and re-enables the inputs.
     * On a phone it navigates up to the campaign detail with an intent that carries the success
     * toast.
     */
    private Action1<? super TestSend> onSuccessAction = new Action1<TestSend>() {
        @Override
        public void call(TestSend testsend) {
            if (configuration.isTablet()) {
                getFragmentManager().popBackStack();
                Crouton.showText(getActivity(), R.string.test_email_success, CroutonStyle.confirmationStyle);
                enableInputs();
            } else {
                ToastMessage toast = new ToastMessage(getString(R.string.test_email_success), ToastStyle.Confirm);
                Intent upIntent = CampaignDetailActivity.createToastIntent(getActivity(), campaign, toast);
                NavUtils.navigateUpTo(getActivity(), upIntent);
            }
        }
    };

    /**
     * Logs the failure, re-enables the inputs so the user can retry, and shows an alert crouton
     * inside the schedule_container view.
     */
    private Action1<Throwable> onErrorAction = new Action1<Throwable>() {
        @Override
        public void call(Throwable throwable) {
            Ln.e(throwable, "Failed to send test", new Object[0]);
            enableInputs();
            Crouton.showText(getActivity(), R.string.test_email_failure, CroutonStyle.alertStyle,
                    R.id.schedule_container);
        }
    };

    protected void disableInputs() {
        // The spinner depends on the host activity having requested
        // FEATURE_INDETERMINATE_PROGRESS, as SendTestEmailActivity does.
        getActivity().setProgressBarIndeterminateVisibility(true);
        _addEmail.setEnabled(false);
        _testEmail1.setEnabled(false);
        _testEmail2.setEnabled(false);
        _testEmail3.setEnabled(false);
        _testEmail4.setEnabled(false);
        _testEmail5.setEnabled(false);
        _sendTest.setEnabled(false);
    }

    protected void enableInputs() {
        // Mirrors disableInputs, turning the spinner off and enabling every control again.
        getActivity().setProgressBarIndeterminateVisibility(false);
        _addEmail.setEnabled(true);
        _testEmail1.setEnabled(true);
        _testEmail2.setEnabled(true);
        _testEmail3.setEnabled(true);
        _testEmail4.setEnabled(true);
        _testEmail5.setEnabled(true);
        _sendTest.setEnabled(true);
    }

    private boolean validateRecipients() {
        boolean isValid = false;

        String email1 = _testEmail1.getText().toString();
        String email2 = _testEmail2.getText().toString();
        String email3 = _testEmail3.getText().toString();
        String email4 = _testEmail4.getText().toString();
        String email5 = _testEmail5.getText().toString();

        //start off by checking that at least one email address was entered
        if (email1.isEmpty() &&
                email2.isEmpty() &&
                email3.isEmpty() &&
                email4.isEmpty() &&
                email5.isEmpty()) {
            _testEmail1.setError(getText(R.string.test_email_warning_email_missing));
            _testEmail1.requestFocus();
        } else {
            isValid = true;

            //check each textbox, if filled out and visible, confirm the text entered is in fact an email address

            if (!email1.isEmpty() && !Patterns.EMAIL_ADDRESS.matcher(email1).matches()) {
                // Field 1 is checked without the visibility test that the other four use.
                _testEmail1.setError(getString(R.string.test_email_warning_email_invalid));
                isValid = false;
            }

            // Hidden fields are skipped even if they contain text.
            if (_testEmail2.getVisibility() == View.VISIBLE &&
                    !email2.isEmpty() && !Patterns.EMAIL_ADDRESS.matcher(email2).matches()) {
                _testEmail2.setError(getString(R.string.test_email_warning_email_invalid));
                isValid = false;
            }

            if (_testEmail3.getVisibility() == View.VISIBLE &&
                    !email3.isEmpty() && !Patterns.EMAIL_ADDRESS.matcher(email3).matches()) {
                _testEmail3.setError(getString(R.string.test_email_warning_email_invalid));
                isValid = false;
            }

            if (_testEmail4.getVisibility() == View.VISIBLE &&
                    !email4.isEmpty() && !Patterns.EMAIL_ADDRESS.matcher(email4).matches()) {
                _testEmail4.setError(getString(R.string.test_email_warning_email_invalid));
                isValid = false;
            }

            if (_testEmail5.getVisibility() == View.VISIBLE &&
                    !email5.isEmpty() && !Patterns.EMAIL_ADDRESS.matcher(email5).matches()) {
                _testEmail5.setError(getString(R.string.test_email_warning_email_invalid));
                isValid = false;
            }
        }

        return isValid;
    }

}
