package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Crashlytics crash-reporting SDK, which no registry here serves: only the members
 * the app calls. Nothing is sent anywhere; reports go to the platform log under the tag
 * "Crashlytics".
 */
public final class Crashlytics {

    private static final String TAG = "Crashlytics";
    private static volatile boolean started;
    private static volatile String userIdentifier;

    private Crashlytics() {
    }

    public static void start(Context context) {
        started = true;
        Log.i(TAG, "started for " + context.getPackageName());
    }

    public static void setUserIdentifier(String identifier) {
        userIdentifier = identifier;
    }

    public static void log(String message) {
        if (started) {
            Log.i(TAG, message);
        }
    }

    public static void logException(Throwable throwable) {
        if (started) {
            Log.e(TAG, "non-fatal for user " + userIdentifier, throwable);
        }
    }
}
