/*
 * Shows an alert dialog that asks the user to confirm an email address, prefilled from the
 * fragment arguments or from saved state. A press of the positive button checks the typed text
 * against Patterns.EMAIL_ADDRESS. A match posts a VerifyEmailEvent with the address and the
 * selection tag on the injected bus, then closes the dialog. Otherwise the dialog stays open with
 * an error on the field. The email and tag travel through a Bundle under the same two keys,
 * whether they come from newInstance or from onSaveInstanceState.
 */
package com.melvevex.quickview.campaign;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.melvevex.quickview.R;
import com.melvevex.util.AndroidBus;
import com.melvevex.util.InjectableDialogFragment;
import com.melvevex.util.analytics.Analytics;

import javax.inject.Inject;

public class EmailVerificationDialogFragment extends InjectableDialogFragment {

    public static final String TAG = "EmailVerificationDialogFragment";

    /**
     * The argument bundle from newInstance and the bundle written in onSaveInstanceState both use
     * these keys, so restoreState reads either one the same way.
     */
    private static final String EMAIL_TO_VERIFY_KEY = "email_to_verify";
    private static final String SELECTION_TAG_KEY = "selection_tag";


    protected EditText emailField;
    @Inject
    protected AndroidBus _bus;
    @Inject
    protected Analytics _analytics;
    private String email;
    private String selectionTag;

    /**
     * The context is used only by Fragment.instantiate; the email and selectionTag values are
     * stored in the arguments as given.
     */
    public static EmailVerificationDialogFragment newInstance(FragmentActivity context, String email, String selectionTag) {
        Bundle args = new Bundle();
        args.putString(EMAIL_TO_VERIFY_KEY, email);
        args.putString(SELECTION_TAG_KEY, selectionTag);
        return (EmailVerificationDialogFragment) Fragment.instantiate(context, EmailVerificationDialogFragment.class.getName(), args);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Saved state wins over the arguments, so an address typed but not yet confirmed survives
        // recreation; this has to run before emailField.setText below, which reads email.
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        } else if (getArguments() != null) {
            restoreState(getArguments());
        }
        _analytics.trackScreen("Verify Email");
        View view = getActivity().getLayoutInflater().inflate(R.layout.dlg_email_verification, null);
        // Injection fills emailField from the inflated view and must run before the field is first
        // used.
        ButterKnife.inject(this, view);
        emailField.setText(email);
        // The positive listener is null here because the button's own click listener is replaced
        // in onShow, where getButton returns the created button; that replacement is what lets an
        // invalid click leave the dialog open.
        builder.setTitle(R.string.verify_email_title)
                .setCancelable(true)
                .setMessage(R.string.verify_email_message)
                .setView(view)
                .setPositiveButton(R.string.verify_email_positive, null)
                .setNegativeButton(android.R.string.cancel, null);
        final AlertDialog dialog = builder.create();
        // the positive button only dismisses the dialog once the address is valid
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface di) {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // isEmailValid also stores the current field text in email as a side
                        // effect.
                        if (isEmailValid()) {
                            _bus.post(new VerifyEmailEvent(emailField.getText().toString(), selectionTag));
                            _analytics.trackEvent("Verify");
                            di.dismiss();
                        } else {
                            // An invalid entry such as "foo@" fails the pattern, so only this
                            // error is set and the dialog remains shown.
                            emailField.setError(getString(R.string.verify_email_error));
                        }
                    }
                });
            }
        });

        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs whenever the dialog closes, whether by confirm, the negative button or a cancel,
        // and reports the Schedule screen each time.
        _analytics.trackScreen("Schedule");
        super.onDismiss(dialog);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Only a cancel (back press or outside touch, since the dialog is cancelable) records this
        // event; the negative button merely dismisses.
        _analytics.trackEvent("Cancel");
    }

    private boolean isEmailValid() {
        // An empty field gives "", which the pattern rejects.
        email = emailField.getText().toString();
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    private void restoreState(Bundle state) {
        email = state.getString(EMAIL_TO_VERIFY_KEY);
        selectionTag = state.getString(SELECTION_TAG_KEY);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The live field text is saved rather than email, so unconfirmed edits come back through
        // the savedInstanceState branch of onCreateDialog.
        outState.putString(EMAIL_TO_VERIFY_KEY, emailField.getText().toString());
        outState.putString(SELECTION_TAG_KEY, selectionTag);
    }
}
