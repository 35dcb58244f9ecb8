package com.melvevex.quickview;

import com.melvevex.appconnect.AppConnectConfig;
import com.melvevex.oauth.AccountManager;
import com.melvevex.oauth.AccountPreferences;
import com.melvevex.oauth.OAuthModule;
import com.melvevex.ui.CtctUiModule;
import com.melvevex.util.analytics.Analytics;

import dagger.Provides;

import javax.inject.Singleton;

/**
 * The application graph beside the application module: the web-service configuration, analytics
 * and the account store, plus the screens that run before anyone is signed in. Listing them here
 * keeps the app-wide singletons they use (bus, preferences, user manager) in this graph.
 */
@dagger.Module(
        injects = {
                LandingActivity.class,
                LoginActivity.class,
                LoginFragment.class,
                TutorialActivity.class,
                UserManager.class
        },
        includes = {OAuthModule.class, CtctUiModule.class}
)
public class QuickViewModule {

    // There is one config per base graph. LoggedInModule's AppConnectApi provider is built from
    // it.
    @Provides
    @Singleton
    public AppConnectConfig provideAppConnectConfig() {
        return new QuickViewAppConnectConfig();
    }

    @Provides
    @Singleton
    public Analytics provideAnalytics() {
        return new Analytics();
    }

    // AccountPreferences is resolved from the graph, meaning the included modules or the
    // application module.
    @Provides
    @Singleton
    public AccountManager provideAccountManager(AccountPreferences accountPreferences) {
        return new AccountManager(accountPreferences);
    }
}
