/*
 * Sign-in fragment whose login button starts the add-account flow and whose help text opens the
 * help page. When the add-account activity returns success with an account, the result handler
 * tags analytics and crash reports with the account email and drops the preferences of accounts
 * the flow removed. It then logs the user in, opens the dashboard for a first login and finishes
 * the host activity.
 */
package com.melvevex.quickview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.melvevex.appconnect.Account;
import com.melvevex.oauth.AddAccountActivity;
import com.melvevex.quickview.dashboard.DashboardActivity;
import com.melvevex.util.analytics.Analytics;
import com.crashlytics.android.Crashlytics;

import java.util.List;

import javax.inject.Inject;

public class LoginFragment extends AbstractBaseFragment
{
	/**
	 * Request code matched in onActivityResult to recognise the add-account result.
	 */
	private static final int REQUEST_ADD_ACCOUNT = 1000;

    public static LoginFragment newInstance(FragmentActivity activity) {
		return (LoginFragment) Fragment.instantiate(activity, LoginFragment.class.getName());
	}

	protected Button loginButton;
	protected TextView helpText;
	@Inject protected Analytics _analytics;
    @Inject protected AppPreferences _appPrefs;
	@Inject protected UserManager _userManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle)  {

        return inflater.inflate(R.layout.frag_login, viewGroup, false);
    }

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		// Views must be bound before the listeners below are attached, since both fields are null
		// until this call.
		ButterKnife.inject(this, view);
		loginButton.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick( View v )
			{
                // Marked before leaving so LoginActivity will not redirect to the tutorial again.
                _appPrefs.setTutorialViewed(true);
				AddAccountActivity.startForResult(LoginFragment.this, REQUEST_ADD_ACCOUNT);
			}
		});
		helpText.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				_analytics.trackEvent("Help");
				WebViewActivity.openHelp(getActivity());
			}
		});

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == REQUEST_ADD_ACCOUNT && resultCode == Activity.RESULT_OK) {

			Account account = AddAccountActivity.getAccount( data );
			if (account != null) {
				String emailAddress = account.getEmail();
				_analytics.setUserIdentifier(emailAddress);
				Crashlytics.setUserIdentifier(emailAddress);

				// The Delete Account event is tracked once for the whole batch, not once per
				// removed account.
				List<Account> deleteAccounts = AddAccountActivity.getRemovedAccounts(data);
				if(deleteAccounts.size() > 0)
				{
					// Delete all accounts and their preferences that the user previously had
					for(Account deleteAccount: deleteAccounts)
					{
						_userManager.removeAccountPreferences(deleteAccount);
					}
					_analytics.trackEvent("Delete Account");
				}

				_analytics.trackEvent("Login");
				// Update the login information
				_userManager.login(account);
                // Finishing the host activity keeps the login screen out of the back stack once
                // the dashboard is open.
                DashboardActivity.startForFirstLogin(this.getActivity(), Boolean.valueOf(true));
                this.getActivity().finish();
            }
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
