/*
 * Runs an implicit-grant sign-in in a WebView and returns the resulting account to the caller.
 * onCreate loads the token URL built from the configured client id and redirect URL; the WebView
 * client catches any URL starting with the redirect URL and hands it to onRedirect, which reads
 * the token and expiry from the fragment and starts SignInTask. The task builds the account off
 * the main thread, then onSignedIn collects stored accounts of the same user, makes the new
 * account current in AccountManager and finishes with RESULT_OK.
 */
package com.melvevex.oauth;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.melvevex.R;
import com.melvevex.appconnect.Account;
import com.melvevex.appconnect.AppConnectConfig;
import com.melvevex.appconnect.Result;
import com.melvevex.appconnect.v2.AppConnectApi;
import com.melvevex.appconnect.v2.account.AccountSummaryInformation;
import com.melvevex.util.ApiUtils;
import com.melvevex.util.InjectableApplication;
import com.melvevex.util.Ln;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Signs an account in: the service's sign-in page runs in a WebView, the access token is taken
 * from the redirect to the configured redirect URL, the user is looked up, and the account is
 * stored and returned under the "account" extra.
 */
public class AddAccountActivity extends Activity {

    /**
     * Intent extra keys shared by the static start and read helpers and by onSignedIn.
     */
    private static final String accountExtra = "account";
    private static final String removedAccountsExtra = "removed_accounts";
    private static final String actionBarIconExtra = "actionbar_icon";
    /**
     * The settings key of the sign-in client; its value is the client id, as an account's
     * assigned name gives its API key.
     */
    private static final String CLIENT_ID_KEY = "oauth";

    @Inject protected AccountManager _am;
    @Inject protected AppConnectConfig _config;

    protected WebView webView;
    protected View progressFrame;
    /**
     * Set in onCreate before the WebView loads anything, because shouldOverrideUrlLoading compares
     * every URL with it.
     */
    private String redirectUrl;

    /**
     * The result is delivered to the fragment's onActivityResult under the given request code.
     */
    public static void startForResult(Fragment fragment, int requestCode) {
        fragment.startActivityForResult(new Intent(fragment.getActivity(), AddAccountActivity.class), requestCode);
    }

    public static void startAddAccount(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, AddAccountActivity.class), requestCode);
    }

    public static void startAddAccountWithIcon(Activity activity, int iconRes, int requestCode) {
        Intent intent = new Intent(activity, AddAccountActivity.class);
        intent.putExtra(actionBarIconExtra, iconRes);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The signed-in account, or null when the intent carries none.
     */
    public static Account getAccount(Intent intent) {
        // A cancelled result carries no intent, so null comes back in that case.
        return intent == null ? null : (Account) intent.getParcelableExtra(accountExtra);
    }

    /**
     * Stored accounts of the same user that the new sign-in replaced; never null.
     */
    public static List<Account> getRemovedAccounts(Intent intent) {
        List<Account> removed = intent == null ? null : intent.<Account>getParcelableArrayListExtra(removedAccountsExtra);
        return removed == null ? new ArrayList<Account>() : removed;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((InjectableApplication) getApplication()).getBaseGraph().inject(this);
        // Fields were injected just before, so _config and _am are usable from here; the layout
        // must provide the webview and progress_frame views.
        setContentView(R.layout.act_authenticator);
        webView = (WebView) findViewById(R.id.webview);
        progressFrame = findViewById(R.id.progress_frame);

        ActionBar actionBar = getActionBar();
        // 0 is the default when the extra is absent and leaves the action bar icon as it is.
        int icon = getIntent().getIntExtra(actionBarIconExtra, 0);
        if (actionBar != null && icon != 0) {
            actionBar.setIcon(icon);
        }

        // Both values are looked up once; redirectUrl must be non-null before any page loads,
        // since startsWith throws on null.
        redirectUrl = _config.findSettingKey(CLIENT_ID_KEY);
        String clientId = _config.findSetting(CLIENT_ID_KEY);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Progress shows on every page start and hides on finish or error, so it follows
                // each step of the sign-in pages.
                progressFrame.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressFrame.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // An error only hides the progress and shows a toast; the activity stays open.
                progressFrame.setVisibility(View.GONE);
                Toast.makeText(AddAccountActivity.this, R.string.unable_load_url, Toast.LENGTH_LONG).show();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading the redirect URL itself; any other
                // URL loads normally.
                if (url.startsWith(redirectUrl)) {
                    onRedirect(Uri.parse(url));
                    return true;
                }
                return false;
            }
        });
        webView.loadUrl(ApiUtils.buildImplicitTokenUrl("", clientId, redirectUrl));
    }

    /**
     * The token comes in the redirect's fragment, an error in its query or fragment; an error or a
     * missing token ends the sign-in as cancelled.
     */
    private void onRedirect(Uri redirect) {
        // Prefixing "?" makes the fragment parse as a query, so getQueryParameter can read its
        // pairs; e.g. a fragment access_token=abc&expires_in=3600 gives the token abc and an
        // expires_in of 3600. A null fragment gives just "?" and so no token.
        Uri fragment = Uri.parse("?" + (redirect.getEncodedFragment() == null ? "" : redirect.getEncodedFragment()));
        String token = fragment.getQueryParameter("access_token");
        if (TextUtils.isEmpty(token)) {
            // The redirect is logged at warn level, nothing is stored, and no data intent is set.
            Ln.w("Sign-in ended without a token: %s", redirect);
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        String expiresIn = fragment.getQueryParameter("expires_in");
        // expires_in is in seconds and is turned into milliseconds, so 3600 adds 3,600,000 ms; a
        // missing value makes expiresAt equal to now, which AccountManager.isExpired reports as
        // expired at once, and a non-numeric value throws NumberFormatException.
        long expiresAt = System.currentTimeMillis()
                + (TextUtils.isEmpty(expiresIn) ? 0 : Long.parseLong(expiresIn) * 1000L);
        // Progress stays visible while the task runs, since the WebView no longer loads a page.
        progressFrame.setVisibility(View.VISIBLE);
        // The task's result comes back through onPostExecute into onSignedIn on the main thread.
        new SignInTask(token, expiresAt).execute();
    }

    private void onSignedIn(Account account) {
        // A null account means SignInTask caught an exception; the activity shows a toast and
        // finishes cancelled.
        if (account == null) {
            progressFrame.setVisibility(View.GONE);
            Toast.makeText(this, R.string.unable_load_url, Toast.LENGTH_LONG).show();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        ArrayList<Account> removed = new ArrayList<Account>();
        // Collected before setAccount, which overwrites a stored entry of the same user; copies
        // equal to the new account are not counted, and two null identifiers count as the same
        // user here.
        for (Account stored : _am.getAccounts()) {
            if (TextUtils.equals(stored.getIdentifier(), account.getIdentifier()) && !stored.equals(account)) {
                removed.add(stored);
            }
        }
        // Makes the account current and saves the whole list through AccountPreferences.
        _am.setAccount(account);

        Intent result = new Intent();
        result.putExtra(accountExtra, account);
        // The removed list is always put, even when it is empty.
        result.putParcelableArrayListExtra(removedAccountsExtra, removed);
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * Looks the token's user up and reads the account's e-mail and organisation from the service.
     */
    private class SignInTask extends AsyncTask<Void, Void, Account> {
        private final String token;
        private final long expiresAt;

        SignInTask(String token, long expiresAt) {
            this.token = token;
            this.expiresAt = expiresAt;
        }

        @Override
        protected Account doInBackground(Void... params) {
            // Only RuntimeException is caught, and it becomes a null result that onSignedIn treats
            // as a failed sign-in.
            try {
                Account account = new Account();
                account.setAccessToken(token);
                account.setExpiresAt(expiresAt);
                // The token's user name fills the username, account name, customer and display
                // name; the display name is replaced below when the service returns an
                // organisation name.
                String userName = ApiUtils.getTokenUserName("", token);
                account.setUsername(userName);
                account.setAccountName(userName);
                account.setCustomer(userName);
                account.setName(userName);

                // The API key is the setting found under the account's assigned name, read after
                // the name setters above have run.
                Result<AccountSummaryInformation> info =
                        new AppConnectApi(_config.findSetting(account.getAssignedAccountName()), account).getAccountInfo();
                // A failed or empty info result still returns the account, with no e-mail and the
                // user name as its display name.
                if (info.isSuccess() && info.getResult() != null) {
                    account.setEmail(info.getResult().getEmail());
                    if (!TextUtils.isEmpty(info.getResult().getOrganizationName())) {
                        account.setName(info.getResult().getOrganizationName());
                    }
                }
                return account;
            } catch (RuntimeException e) {
                Ln.e(e, "Sign-in failed");
                return null;
            }
        }

        @Override
        protected void onPostExecute(Account account) {
            // onPostExecute runs on the main thread, so onSignedIn can update views and finish the
            // activity.
            onSignedIn(account);
        }
    }
}
