package com.melvevex.quickview;

import android.app.Application;

import com.melvevex.appconnect.Account;
import com.melvevex.oauth.AccountManager;
import com.melvevex.util.InjectableApplication;
import com.melvevex.util.Ln;
import com.melvevex.util.analytics.Analytics;
import com.crashlytics.android.Crashlytics;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.commons.lang.NullArgumentException;

/**
 * Provides injectable access to currently logged in user credentials and manages the lifecycle of the logged in user.
 */
@Singleton
public class UserManager {

	@Inject
	protected AccountManager _am;

	@Inject
	protected Analytics _analytics;

	@Inject
	protected Application _application;

	private Account currentAccount;

	@Inject
	public UserManager() {

	}

	public Account getAccount(){
		return _am.getAccount();
	}

	/**
	 * Is login required before interaction with the underlying system is allowed.
	 * @return True when a valid user hasn't logged in. False otherwise.
	 */
	public boolean isLoginRequired() {
		// A stored but expired account still requires a new login.
		return _am.getAccount() == null || _am.isExpired();
	}

	/**
	 * Use this method to alert logged in scoped minions about changes in the underlying account.
	 */
	public void refreshAccount() {
		// Throws NullArgumentException through login when no account is stored.
		login(_am.getAccount());
	}

	/**
	 * Alerts logged in scoped minions that their account is about to be terminated and that they need to stop what they were doing and cleanup.
	 */
	public void clearSession() {
		// Assumes the Application subclass implements InjectableApplication; any other type fails
		// with ClassCastException.
		InjectableApplication injectableApplication = (InjectableApplication) _application;
		// Sync is stopped before the graph is dropped, because clearUserScope reads
		// UserAccountManager from that graph.
		clearUserScope(injectableApplication);
		injectableApplication.clearExtraGraph();
	}

	public void login(Account account) {
		if (account == null) {
			throw new NullArgumentException("account");
		}

		Ln.info("Logged in: " + account);

		// Setup per-user scoped objects
		InjectableApplication injectableApplication = (InjectableApplication) _application;

		// Equality with the previous account decides whether the user scope is rebuilt; logging in
		// again as the same account keeps the existing graph and only restarts sync.
		if (!account.equals(currentAccount)) {
			// New account. Unregister state and receivers from any currently logged in user.
			clearUserScope(injectableApplication);

			// Also replace the credentials and clear out scoped beans.
			_am.setAccount(account);
			// Dropping the extra graph here forces the null check below to build a new
			// LoggedInModule for the new account.
			injectableApplication.clearExtraGraph();
		}

		// Make sure all user specific modules available to handle this user
		if (injectableApplication.getExtraGraph() == null) {
			// Runs on first login and after any account switch, since both leave the extra graph
			// null.
			injectableApplication.plusModules(new LoggedInModule(account));
		}

		// Register any user specific receivers and state (if any)
		prepareUserScope(injectableApplication);

		// Recorded only after the scope is prepared, so a failure above leaves the previous
		// account as current.
		currentAccount = account;
		_am.onLogin();

		String accountName = account.getIdentifier();

		_analytics.setUserIdentifier(accountName);
		Crashlytics.setUserIdentifier(accountName);

	}

	public void signOut() {
		clearSession();

		// The session is cleared first so sync stops while the account is still set.
		_am.clearAccount();
		currentAccount = null;

		_analytics.trackEvent("Sign Out");
	}

	public void deleteAccounts(List<Account> accounts) {
		for (Account account : accounts) {
			removeAccountPreferences(account);
		}

		// An empty list removes nothing and tracks no event; one event is sent per call, not per
		// account.
		if (accounts.size() > 0) {
			_analytics.trackEvent("Delete Account");
		}
	}

	public void deleteAccounts(Account[] accounts) {
		for (Account account : accounts) {
			removeAccountPreferences(account);
		}

		if (accounts.length > 0) {
			_analytics.trackEvent("Delete Account");
		}
	}

	public void removeAccountPreferences(Account account) {
		UserPreferences.deletePreferences(_application, account);
	}

	private void clearUserScope(InjectableApplication injectableApplication) {
		if (injectableApplication.getExtraGraph() != null) {
			// Does nothing when no user graph exists, so it is safe to call before any login.
			injectableApplication.getExtraGraph().get(UserAccountManager.class).stopSync();
		}
	}

	private void prepareUserScope(InjectableApplication injectableApplication) {
		if (injectableApplication.getExtraGraph() != null) {
			injectableApplication.getExtraGraph().get(UserAccountManager.class).startSync();
		}
	}
}
