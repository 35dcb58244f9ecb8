package com.melvevex.quickview;

import com.melvevex.appconnect.Account;
import com.melvevex.util.InjectableApplication;

import dagger.ObjectGraph;

import java.util.ArrayList;
import java.util.List;

/**
 * Activities that need a logged-in account; their graph extends the account-scoped graph.
 */
public abstract class LoggedInBaseActivity extends AbstractBaseActivity
{
    @Override
    protected List<Object> createActivityModules( InjectableApplication application ) {
        List<Object> modules = new ArrayList<Object>();
        // Parent modules come first, then this activity's module.
        modules.addAll(super.createActivityModules(application));
        modules.add(new QuickViewActivityModule(this));
        return modules;
    }


    @Override
    protected ObjectGraph createObjectGraph()
    {
        InjectableApplication application = ( (InjectableApplication) getApplication() );
        List<Object> modules = createActivityModules(application);

        ObjectGraph accountGraph = application.getExtraGraph();
        if (accountGraph == null) {
            // Nobody is signed in (signed out while this screen was in the back stack): the
            // screen is built on an empty account only to close itself; the dashboard then sends
            // the user to sign-in.
            finish();
            accountGraph = application.getBaseGraph().plus(new LoggedInModule(new Account()));
        }

        // Builds on the extra graph rather than the base graph, so account-scoped bindings
        // resolve.
        return accountGraph.plus(modules.toArray());
    }
}
