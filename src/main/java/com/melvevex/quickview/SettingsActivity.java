/*
 * Account settings screen for a signed-in user: onCreate fills in the current account's name and
 * username from UserAccountManager and wires three buttons. Switching goes through the account
 * chooser, whose reply in onActivityResult deletes removed accounts, then either signs out when no
 * account comes back or logs in a different account and restarts the dashboard. Both signing out
 * and switching finish this screen so it is not left behind for the old account.
 */
package com.melvevex.quickview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.melvevex.appconnect.Account;
import com.melvevex.oauth.ChooseAccountActivity;
import com.melvevex.quickview.dashboard.DashboardActivity;

import java.util.List;

import javax.inject.Inject;

/**
 * The account screen: shows who is signed in, switches or adds accounts through the account
 * chooser, signs out, and opens the licences.
 */
public class SettingsActivity extends LoggedInBaseActivity {

    /**
     * Matched in onActivityResult to recognise the chooser's reply.
     */
    private static final int REQUEST_CHOOSE_ACCOUNT = 1;

    @Inject protected UserManager _userManager;
    @Inject protected UserAccountManager _userAccountManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_settings);
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Read once here; the labels are not refreshed while the screen stays open.
        Account account = _userAccountManager.getCurrentAccount();
        ((TextView) findViewById(R.id.account_name)).setText(account.getName());
        ((TextView) findViewById(R.id.account_username)).setText(account.getUsername());

        findViewById(R.id.switch_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChooseAccountActivity.startAccountChooser(SettingsActivity.this, REQUEST_CHOOSE_ACCOUNT);
            }
        });
        findViewById(R.id.sign_out).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signOut();
            }
        });
        findViewById(R.id.licenses).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewActivity.openLicenses(SettingsActivity.this);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled chooser or any other request leaves everything as it was.
        if (requestCode != REQUEST_CHOOSE_ACCOUNT || resultCode != Activity.RESULT_OK) {
            return;
        }
        List<Account> removed = ChooseAccountActivity.getRemovedAccounts(data);
        // Runs before any branch, so removed accounts are deleted even when the user then signs
        // out or keeps the current account.
        _userManager.deleteAccounts(removed);

        Account chosen = ChooseAccountActivity.getAccount(data);
        // No account came back from the chooser: handled as signing out.
        if (chosen == null) {
            signOut();
            return;
        }
        if (ChooseAccountActivity.getAddedAccount(data) != null) {
            _analytics.trackEvent("Add Account");
        }
        // Choosing the account already in use only records an addition, if any, and keeps this
        // screen open.
        if (!chosen.equals(_userAccountManager.getCurrentAccount())) {
            _analytics.trackEvent("Switch Account");
            _userManager.login(chosen);
            startActivity(DashboardActivity.createChangedUserIntent(this, true));
            // Finishing drops this screen, built for the previous account, from the back stack.
            finish();
        }
    }

    private void signOut() {
        // Sign-out happens before login opens, and finish keeps the back button from returning to
        // settings.
        _userManager.signOut();
        LoginActivity.start(this);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected String getScreenName() {
        return "Settings";
    }
}
