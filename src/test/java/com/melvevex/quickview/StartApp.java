package com.melvevex.quickview;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvevex.testing.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.ServiceStandIn;

/**
 * The app's start on its host here, Robolectric (README: start command): starts the service
 * stand-in with the app's service setting pointing at it, launches the launcher activity, follows
 * the screens it opens while each closes itself, and prints the screen that stays with its
 * visible texts.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        ServiceStandIn standIn = StandIn.start();
        System.out.println("Service stand-in on " + standIn.baseUrl());
        Activity shown = Robolectric.buildActivity(LandingActivity.class).setup().get();
        Intent next = shadowOf(shown).getNextStartedActivity();
        // Follows screens only while each one finishes itself. A screen that stays, or that starts
        // nothing, ends the walk and is the one printed, even if it started another.
        while (shown.isFinishing() && next != null) {
            shown = Robolectric.buildActivity(activityClass(next), next).setup().get();
            next = shadowOf(shown).getNextStartedActivity();
        }
        System.out.println("Screen: " + shown.getClass().getSimpleName() + " - " + shown.getTitle());
        printTexts(shown.getWindow().getDecorView());
        standIn.stop();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void printTexts(View view) {
        // A hidden view skips its whole subtree, so only texts on screen are printed. Empty text
        // views print nothing.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
