/*
 * Builds a two-item dialog: the first item opens an e-mail draft to the support address, the
 * second opens the dialer with the support number. The subject carries the app version, or
 * "Unknown" if the package lookup fails, and the Android release. If no app handles the chosen
 * intent, a toast is shown instead.
 */
package com.melvevex.quickview.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import com.melvevex.quickview.R;

/**
 * The "contact us" dialog: write to support, with the app and Android versions in the subject, or
 * call support.
 */
public final class SupportDialog {

    private SupportDialog() {
    }

    public static void open(final Activity activity) {
        String[] choices = {activity.getString(R.string.support_send_email), activity.getString(R.string.support_call)};
        new AlertDialog.Builder(activity)
                .setTitle(R.string.support_title)
                .setItems(choices, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Position 0 is e-mail and any other position dials. ACTION_DIAL only
                        // fills in the dialer and needs no call permission.
                        Intent intent = which == 0 ? emailIntent(activity)
                                : new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + activity.getString(R.string.support_phone)));
                        try {
                            activity.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(activity, R.string.support_no_app, Toast.LENGTH_LONG).show();
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private static Intent emailIntent(Activity activity) {
        String version = "Unknown";
        try {
            version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // the default stays
        }
        // SENDTO with a mailto URI limits the choice to e-mail apps.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + activity.getString(R.string.support_email)));
        // The subject resource takes two format arguments: the app version first and the Android
        // release second.
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.contact_email_subject, version, Build.VERSION.RELEASE));
        return intent;
    }
}
