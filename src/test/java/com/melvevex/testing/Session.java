/*
 * Restarts the app in tests. relaunch stores the accounts through AccountPreferences and then
 * re-runs the application's onCreate so that it reads them. users and app reach objects in the
 * app's graph, and rows counts the rows of a table in a user's database.
 */
package com.melvevex.testing;

import com.melvevex.appconnect.Account;
import com.melvevex.oauth.AccountPreferences;
import com.melvevex.quickview.UserManager;
import com.melvevex.util.InjectableApplication;

import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * Starts the app again, as after a restart, with accounts stored as sign-ins store them.
 */
public final class Session {

    private Session() {
    }

    public static InjectableApplication app() {
        return (InjectableApplication) RuntimeEnvironment.getApplication();
    }

    public static void relaunch(int current, Account... accounts) {
        // current is the index of the signed-in account within accounts. It is saved before
        // onCreate so that the restart sees it.
        app().getBaseGraph().get(AccountPreferences.class).save(Arrays.asList(accounts), current);
        app().onCreate();
    }

    public static UserManager users() {
        return app().getBaseGraph().get(UserManager.class);
    }

    /** Rows of a table of a signed-in user's database. */
    public static int rows(String user, String table) {
        // The file is named from the user: "ann" opens ann_emm.db. Opening creates an empty file
        // when the user has none, and the count query then fails on the missing table.
        android.database.sqlite.SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase(user + "_emm.db", 0, null);
        android.database.Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM " + table, null);
        try {
            cursor.moveToFirst();
            return cursor.getInt(0);
        } finally {
            cursor.close();
            db.close();
        }
    }
}
