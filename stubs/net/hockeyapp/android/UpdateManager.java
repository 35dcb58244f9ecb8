package net.hockeyapp.android;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the HockeyApp update checker, which no registry here serves: the one member the app
 * calls. There is no update service to ask, so it only logs the check.
 */
public final class UpdateManager {

    private UpdateManager() {
    }

    public static void register(Activity activity, String appIdentifier) {
        Log.i("HockeyApp", "update check for " + appIdentifier + " skipped: no update service");
    }
}
