/*
 * Covers the account chooser and the settings screen for a session of one or two signed-in
 * accounts. setUp registers two accounts on a ServiceStandIn and signs each one in. Each test
 * relaunches the session with the accounts it needs before building an activity. The chooser is
 * driven by taps and by a synthetic swipe that drops a row, with an undo popup and a
 * removed-accounts list returned when the chooser is left. The settings tests follow the started
 * intents to the login and chooser screens and check Session.users() after each step.
 */
package com.melvevex.oauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.melvevex.appconnect.Account;
import com.melvevex.quickview.LoginActivity;
import com.melvevex.quickview.SettingsActivity;
import com.melvevex.quickview.R;
import com.melvevex.quickview.dashboard.DashboardActivity;
import com.melvevex.testing.Session;
import com.melvevex.testing.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import standin.ServiceStandIn;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    private ServiceStandIn standIn;
    private Account ann;
    private Account bob;

    @Before
    public void setUp() throws Exception {
        standIn = StandIn.start();
        standIn.addAccount("ann", "secret", "ann@shop.example", "Ann's Shop");
        standIn.addAccount("bob", "secret", "bob@cafe.example", "Bob's Cafe");
        ann = StandIn.signIn(standIn, "ann", "secret");
        bob = StandIn.signIn(standIn, "bob", "secret");
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    /**
     * Drags across one row from left to right: down 10 px from the left edge, a move at mid-width
     * and up 10 px from the right edge, 10 ms apart, all at the row's vertical centre. getChildAt
     * indexes the list's child views, so position means a child index.
     */
    private static void swipe(ListView list, int position) {
        View row = list.getChildAt(position);
        // getTop is relative to the list, which matches the coordinates that
        // list.dispatchTouchEvent receives.
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, list.getWidth() / 2f, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, list.getWidth() - 10, y, 0));
    }

    @Test
    public void tappingAnAccountSwitchesToIt() {
        Session.relaunch(0, ann, bob);
        ChooseAccountActivity chooser = Robolectric.buildActivity(ChooseAccountActivity.class).setup().get();
        ListView list = chooser.getListView();
        assertEquals(2, list.getAdapter().getCount());
        // Position 1 and id 1 select the second account in the order given to Session.relaunch.
        list.performItemClick(list.getChildAt(1), 1, 1);

        assertTrue(chooser.isFinishing());
        assertEquals(bob, ChooseAccountActivity.getAccount(shadowOf(chooser).getResultIntent()));
        assertEquals(bob, Session.users().getAccount());
    }

    @Test
    public void aSwipedAccountCanBeBroughtBackOrIsRemovedOnLeaving() {
        Session.relaunch(0, ann, bob);
        ActivityController<ChooseAccountActivity> controller = Robolectric.buildActivity(ChooseAccountActivity.class).setup();
        ChooseAccountActivity chooser = controller.get();
        ListView list = chooser.getListView();

        swipe(list, 1);
        // The swiped row leaves the adapter at once, before any result exists, so undo can still
        // restore it.
        assertEquals(1, list.getAdapter().getCount());
        undoFromPopup();
        assertEquals(2, list.getAdapter().getCount());

        swipe(list, 1);
        // Leaving with back turns the pending swipe into a removal, which getRemovedAccounts reads
        // from the result intent.
        chooser.onBackPressed();
        List<Account> removed = ChooseAccountActivity.getRemovedAccounts(shadowOf(chooser).getResultIntent());
        assertEquals(1, removed.size());
        assertEquals(bob, removed.get(0));
        // This only asserts that some account is still current after the removal.
        assertEquals(1, Session.users().getAccount() == null ? 0 : 1);
    }

    private static void undoFromPopup() {
        android.widget.PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The undo button is found in the application's latest popup window, with an id from
        // com.melvevex.R rather than the quickview R used elsewhere.
        popup.getContentView().findViewById(com.melvevex.R.id.undo).performClick();
    }

    @Test
    public void removingTheLastAccountSignsOut() {
        Session.relaunch(0, ann);
        ChooseAccountActivity chooser = Robolectric.buildActivity(ChooseAccountActivity.class).setup().get();
        // With a single account, swiping it away finishes the chooser with no chosen account and
        // leaves no current account.
        swipe(chooser.getListView(), 0);

        assertTrue(chooser.isFinishing());
        assertNull(ChooseAccountActivity.getAccount(shadowOf(chooser).getResultIntent()));
        assertNull(Session.users().getAccount());
    }

    @Test
    public void settingsShowTheAccountAndSignOut() {
        Session.relaunch(0, ann);
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        dashboard.findViewById(R.id.action_settings).performClick();
        // getNextStartedActivity takes the intent that the settings click started, so it is read
        // once and reused to build SettingsActivity.
        Intent settingsIntent = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settingsIntent.getComponent().getClassName());

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, settingsIntent).setup().get();
        assertEquals("ann", ((android.widget.TextView) settings.findViewById(R.id.account_username)).getText().toString());
        settings.findViewById(R.id.sign_out).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        // After sign-out the session must ask for a login again, besides opening LoginActivity.
        assertTrue(Session.users().isLoginRequired());
    }

    @Test
    public void settingsSwitchToTheChosenAccount() {
        Session.relaunch(0, ann, bob);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.switch_account).performClick();
        Intent choose = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(ChooseAccountActivity.class.getName(), choose.getComponent().getClassName());

        // Builds the chooser's reply directly under the account extra instead of running the
        // chooser, and delivers it as a RESULT_OK answer to the request that settings made.
        Intent chosen = new Intent().putExtra("account", bob);
        shadowOf(settings).receiveResult(choose, Activity.RESULT_OK, chosen);
        assertEquals(bob, Session.users().getAccount());
        assertEquals(DashboardActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }
}
