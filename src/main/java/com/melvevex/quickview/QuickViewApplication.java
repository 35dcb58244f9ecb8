package com.melvevex.quickview;

import com.crashlytics.android.Crashlytics;
import com.melvevex.util.InjectableApplication;
import com.melvevex.util.InjectableApplicationModule;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: builds the base graph from the application module and QuickViewModule, starts
 * crash reporting, and rebuilds the account graph of a stored, valid account after the process
 * was restarted.
 */
public class QuickViewApplication extends InjectableApplication {

    @Override
    public void onCreate() {
        // Kept first, because baseGraph is read below.
        super.onCreate();
        Crashlytics.start(this);

        UserManager userManager = baseGraph.get(UserManager.class);
        // The account graph is rebuilt only when a stored account needs no login. Otherwise
        // sign-in creates it later.
        if (!userManager.isLoginRequired()) {
            userManager.refreshAccount();
        }
    }

    @Override
    protected List<Object> getModules() {
        // The superclass list is copied, not changed. QuickViewModule goes after the application
        // module.
        List<Object> modules = new ArrayList<Object>(super.getModules());
        modules.add(new QuickViewModule());
        return modules;
    }
}
