/*
 * Sign-in screen host that shows the login layout, sends users who have not seen the tutorial to
 * the tutorial instead, and locks phones to portrait.
 */
package com.melvevex.quickview;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import javax.inject.Inject;

public class LoginActivity extends AbstractBaseActivity
{

	@Inject
	protected AppPreferences _appPrefs;

	public static void start(Context context)
	{
		final Intent intent = new Intent(context, LoginActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.act_login);
        // LoginFragment sets the tutorial flag when the login button is tapped, so once login has
        // been attempted this redirect stops.
        if( !_appPrefs.isTutorialViewed()) {
            TutorialActivity.startTutorial(this);
            finish();
        }

		if( !configuration.isTablet()) {
			setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT );
		}


	}

	@Override
	protected String getScreenName()
	{
		return "Login";
	}


}
