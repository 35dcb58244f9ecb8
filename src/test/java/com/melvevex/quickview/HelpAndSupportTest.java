/*
 * Checks the help and support paths of the app under Robolectric, against a ServiceStandIn started
 * for each test with one account. One test follows the help link from the login screen into
 * WebViewActivity. It checks the bundled page and title, and that the page's client hands mailto
 * and tel links on as started activities instead of loading them. The other test signs in and
 * opens the dashboard, then checks the toolkit download prompt and the two-item contact dialog.
 * Each getNextStartedActivity call takes the intent that the click just before it produced, so
 * clicks and reads must stay paired in this order.
 */
package com.melvevex.quickview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.webkit.WebView;

import com.melvevex.quickview.dashboard.DashboardActivity;
import com.melvevex.testing.Session;
import com.melvevex.testing.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.ServiceStandIn;

@RunWith(RobolectricTestRunner.class)
public class HelpAndSupportTest {

    private ServiceStandIn standIn;

    @Before
    public void setUp() throws Exception {
        // A fresh service per test keeps accounts from one test out of the next; tearDown stops
        // it.
        standIn = StandIn.start();
        standIn.addAccount("ann", "secret", "ann@shop.example", "Ann's Shop");
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    @Test
    public void helpShowsTheBundledPageAndHandsMailAndPhoneLinksOn() {
        // Written before the login screen is built, so that screen treats the tutorial as already
        // seen and stays open for the help click.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("tutorial_viewed", true).commit();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.help_text).performClick();
        Intent helpIntent = shadowOf(login).getNextStartedActivity();

        WebViewActivity help = Robolectric.buildActivity(WebViewActivity.class, helpIntent).setup().get();
        WebView web = (WebView) help.findViewById(R.id.webview);
        assertEquals("file:///android_asset/help/index.html", shadowOf(web).getLastLoadedUrl());
        assertEquals(help.getString(R.string.help), help.getActionBar().getTitle());

        // A true return means the WebView does not load the link itself; the activity starts an
        // intent for it instead, which the next line reads.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mailto:support@mailservice.example"));
        Intent mail = shadowOf(help).getNextStartedActivity();
        assertEquals("mailto:support@mailservice.example", mail.getDataString());
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).contains("4.2.5"));
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:+15550100"));
        assertEquals("tel:+15550100", shadowOf(help).getNextStartedActivity().getDataString());
    }

    @Test
    public void contactUsOffersMailAndCallAndTheCompanionAppIsOffered() throws Exception {
        // The session must be in place before the dashboard is built, so sign-in and relaunch come
        // first.
        Session.relaunch(0, StandIn.signIn(standIn, "ann", "secret"));
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        // The toolkit prompt is looked up by its class's canonical name as the fragment tag; it is
        // already showing after setup, with no click.
        DialogFragment toolkit = (DialogFragment) dashboard.getSupportFragmentManager()
                .findFragmentByTag(DownloadToolkitAlert.class.getCanonicalName());
        toolkit.getDialog().findViewById(R.id.get_the_app).performClick();
        assertEquals("market://details?id=com.melvevex.toolkit", shadowOf(dashboard).getNextStartedActivity().getDataString());

        dashboard.findViewById(R.id.action_contact).performClick();
        AlertDialog support = ShadowAlertDialog.getLatestAlertDialog();
        // Exactly two choices are offered; item 0 is the mail choice, checked below as a SENDTO
        // intent to the support_email string.
        assertEquals(2, support.getListView().getAdapter().getCount());
        shadowOf(support).clickOnItem(0);
        Intent mail = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + dashboard.getString(R.string.support_email), mail.getDataString());
    }
}
