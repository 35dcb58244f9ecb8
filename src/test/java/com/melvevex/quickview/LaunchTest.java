/*
 * Traces a first launch and a later launch of the app in one test, with the steps sharing the
 * default preferences. On the first pass LandingActivity finishes, forwards to LoginActivity and
 * clears the first-launch flag. That LoginActivity then finishes itself and opens the tutorial,
 * whose skip button leads back to login. A second LandingActivity reaches a LoginActivity that
 * stays open with its login view shown. The steps must run in this order because each later screen
 * reads what the earlier ones wrote.
 */
package com.melvevex.quickview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void firstLaunchShowsTheTourThenLaterLaunchesShowTheLoginScreen() {
        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
        assertTrue(landing.isFinishing());
        Intent login = shadowOf(landing).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The default of true makes this fail both when the key was never written and when it
        // still holds true.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getBoolean("first_app_launch", true));

        LoginActivity firstLogin = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        // On the first launch the login screen closes itself at once, before anything is shown.
        assertTrue(firstLogin.isFinishing());
        Intent tour = shadowOf(firstLogin).getNextStartedActivity();
        assertEquals(TutorialActivity.class.getName(), tour.getComponent().getClassName());

        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class, tour).setup().get();
        tutorial.findViewById(R.id.skip).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(tutorial).getNextStartedActivity().getComponent().getClassName());

        // Built after the first landing cleared the flag, so this pass takes the later-launch
        // path.
        LandingActivity later = Robolectric.buildActivity(LandingActivity.class).setup().get();
        Intent secondLogin = shadowOf(later).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), secondLogin.getComponent().getClassName());
        ActivityController<LoginActivity> shown = Robolectric.buildActivity(LoginActivity.class, secondLogin).setup();
        assertFalse(shown.get().isFinishing());
        assertTrue(shown.get().findViewById(R.id.login).isShown());
    }
}
