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
        app().getBaseGraph().get(AccountPreferences.class).save(Arrays.asList(accounts), current);
        app().onCreate();
    }

    public static UserManager users() {
        return app().getBaseGraph().get(UserManager.class);
    }
}
