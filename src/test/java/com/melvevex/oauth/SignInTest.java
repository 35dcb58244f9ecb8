/*
 * Exercises sign-in through the login screen, the sign-in page in AddAccountActivity and the
 * launch screen, against a ServiceStandIn holding one account. signInWith clicks login and builds
 * AddAccountActivity from the started intent. It then feeds a redirect URL to the activity's
 * WebViewClient, waits for the activity to finish and hands its result back to the login screen.
 * relaunchWith saves an account through AccountPreferences and reruns Application.onCreate, and
 * screenAfterLaunch reads which screen LandingActivity opens from that stored state.
 */
package com.melvevex.oauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import com.melvevex.appconnect.Account;
import com.melvevex.quickview.LandingActivity;
import com.melvevex.quickview.LoginActivity;
import com.melvevex.quickview.R;
import com.melvevex.quickview.UserManager;
import com.melvevex.quickview.dashboard.DashboardActivity;
import com.melvevex.testing.StandIn;
import com.melvevex.testing.Wait;
import com.melvevex.util.ApiUtils;
import com.melvevex.util.InjectableApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import standin.ServiceStandIn;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private ServiceStandIn standIn;

    @Before
    public void setUp() throws Exception {
        standIn = StandIn.start();
        standIn.addAccount("ann", "secret", "ann@shop.example", "Ann's Shop");
        // Marks the tutorial as seen in the default preferences, using commit so the value is
        // written before any activity is built.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("tutorial_viewed", true).commit();
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    private UserManager users() {
        // Reads the UserManager from the application's base graph, where the tests check the
        // current account.
        return ((InjectableApplication) RuntimeEnvironment.getApplication()).getBaseGraph().get(UserManager.class);
    }

    /** Signs in through the login screen and the sign-in page; returns the login screen. */
    private LoginActivity signIn(String password) throws Exception {
        // signInRedirect gives the redirect URL for these credentials. The cancel test shows that
        // it is null for a wrong password.
        return signInWith(StandIn.signInRedirect(standIn, "ann", password));
    }

    private LoginActivity signInWith(String redirect) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login).performClick();
        Intent addAccount = shadowOf(login).getNextStartedActivityForResult().intent;
        final AddAccountActivity adding = Robolectric.buildActivity(AddAccountActivity.class, addAccount).setup().get();
        WebView web = (WebView) adding.findViewById(com.melvevex.R.id.webview);
        // The first page loaded must be the authorize endpoint under the ServiceStandIn base URL.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(standIn.baseUrl() + "/oauth2/oauth/siteowner/authorize"));

        // A false return means the WebView goes on loading the authorize page itself. The redirect
        // passed on the next line is what moves the activity toward finishing.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, standIn.baseUrl() + "/oauth2/oauth/siteowner/authorize"));
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect);
        Wait.untilFinished(adding);
        // Forwards the finished AddAccountActivity's result code and intent to the login screen as
        // the answer to its request.
        shadowOf(login).receiveResult(addAccount, shadowOf(adding).getResultCode(), shadowOf(adding).getResultIntent());
        return login;
    }

    /** Stores an account as a sign-in would and starts the app again, as after a restart. */
    private void relaunchWith(Account account) {
        InjectableApplication app = (InjectableApplication) RuntimeEnvironment.getApplication();
        // Saves a one-element account list, then reruns onCreate so the app picks up the stored
        // account as it would after a restart.
        app.getBaseGraph().get(AccountPreferences.class).save(java.util.Collections.singletonList(account), 0);
        app.onCreate();
    }

    private String screenAfterLaunch() {
        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
        // LandingActivity starts the next screen during setup, so its next started intent names
        // where the app goes.
        return shadowOf(landing).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void withNoOtherServiceSetTheSignInPageIsOnTheServicesOwnHost() {
        // With the property cleared the service base is unset. The finally block restores the
        // ServiceStandIn URL so later tests and tearDown still reach it.
        System.clearProperty(ApiUtils.SERVICE_BASE_PROPERTY);
        try {
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            login.findViewById(R.id.login).performClick();
            AddAccountActivity adding = Robolectric.buildActivity(AddAccountActivity.class,
                    shadowOf(login).getNextStartedActivityForResult().intent).setup().get();
            String host = android.net.Uri.parse(shadowOf((WebView) adding.findViewById(com.melvevex.R.id.webview)).getLastLoadedUrl()).getHost();
            // The host must begin with oauth2. and contain no "null" text, which a missing value
            // concatenated into the URL string would produce.
            assertTrue(host, host.startsWith("oauth2.") && !host.contains("null"));
        } finally {
            System.setProperty(ApiUtils.SERVICE_BASE_PROPERTY, standIn.baseUrl());
        }
    }

    @Test
    public void aLaterLaunchOpensTheDashboardUntilTheTokenExpires() throws Exception {
        Account account = StandIn.signIn(standIn, "ann", "secret");
        relaunchWith(account);
        assertEquals(DashboardActivity.class.getName(), screenAfterLaunch());

        // An expiry one second in the past makes the same stored account send the next launch to
        // login instead.
        account.setExpiresAt(System.currentTimeMillis() - 1000);
        relaunchWith(account);
        assertEquals(LoginActivity.class.getName(), screenAfterLaunch());
    }

    @Test
    public void aCancelledSignInReturnsToTheLoginScreen() throws Exception {
        // A wrong password yields no redirect, so this test drives the page with cancelRedirect
        // instead.
        assertNull(StandIn.signInRedirect(standIn, "ann", "wrong"));
        LoginActivity login = signInWith(StandIn.cancelRedirect(standIn));
        // After a cancel, the login screen stays open and no account is stored.
        assertFalse(login.isFinishing());
        assertNull(users().getAccount());
    }

    @Test
    public void signingInStoresTheAccountAndOpensTheDashboard() throws Exception {
        LoginActivity login = signIn("secret");
        assertTrue(login.isFinishing());
        assertEquals(DashboardActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        Account account = users().getAccount();
        assertEquals("ann", account.getUsername());
        assertEquals("ann@shop.example", account.getEmail());
        assertEquals("Ann's Shop", account.getName());

        // A new dashboard must show the stored username, so the signed-in state reaches screens
        // built later.
        ActivityController<DashboardActivity> dashboard = Robolectric.buildActivity(DashboardActivity.class).setup();
        assertEquals("ann", ((android.widget.TextView) dashboard.get().findViewById(R.id.account_username)).getText().toString());
    }
}
