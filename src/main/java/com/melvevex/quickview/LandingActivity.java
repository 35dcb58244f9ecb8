/*
 * Entry screen that records referral data and first-launch analytics. It then immediately forwards
 * to sign-in or to the dashboard, depending on whether a login is required, and finishes itself so
 * it does not stay in the back stack.
 */
package com.melvevex.quickview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.melvevex.quickview.dashboard.DashboardActivity;
import com.melvevex.util.InjectableApplication;
import com.melvevex.util.InjectableFragmentActivity;
import com.melvevex.util.analytics.Analytics;

import dagger.ObjectGraph;

import javax.inject.Inject;

public class LandingActivity extends InjectableFragmentActivity
{
	@Inject
	protected AppPreferences _appPreferences;
	@Inject
	protected UserManager _userManager;
    @Inject
    protected Analytics _analytics;

	public static Intent createIntent(Context context)
	{
		Intent intent = new Intent(context, LandingActivity.class);
		// NEW_TASK with CLEAR_TASK clears any existing task before this activity starts, so
		// earlier screens cannot be reached with Back.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

        if( getIntent() != null ) {
            Uri uri = getIntent().getData();
            if( uri != null ) {
                if( (uri.getQueryParameter("utm_source") != null) ||
                    (uri.getQueryParameter("referrer") != null) ) {
                        _analytics.trackReferrer(uri);
                }
            }
        }

		// The first-launch event fires once, because the flag is marked done right after the event
		// is tracked.
		if( _appPreferences.isFirstAppLaunch())
		{
			_analytics.trackEvent("First App Launch");
			_appPreferences.markFirstAppLaunchDone();
		}
		if(_userManager.isLoginRequired())
		{
			LoginActivity.start(this);
			finish();
		}
		else
		{
            _userManager.refreshAccount();
            DashboardActivity.start(this);
			finish();
		}
	}

	@Override
	protected ObjectGraph createObjectGraph()
	{
		// Uses the application's base graph rather than an account graph, so this screen can be
		// built before anyone is signed in.
		return ( (InjectableApplication) getApplication()).getBaseGraph();
	}
}
