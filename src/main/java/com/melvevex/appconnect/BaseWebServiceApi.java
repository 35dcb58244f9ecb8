/*
 * Holds the account shared by web service clients and derives its host prefix once. Also holds the
 * HTTP method names, timeouts and mode flags that subclasses read, as AppConnectApi does when it
 * opens connections.
 */
package com.melvevex.appconnect;

import android.text.TextUtils;

public class BaseWebServiceApi {

	// HTTP methods
	protected static final String METHOD_GET = "GET";
	protected static final String METHOD_POST = "POST";
	protected static final String METHOD_PUT = "PUT";
	protected static final String METHOD_DELETE = "DELETE";

	// Timeout Values
	protected static final int CONNECT_TIMEOUT_MS = 5000;
	protected static final int READ_TIMEOUT_MS = 20000;

	protected boolean debugMode = false;
	
	protected boolean strictMode = false;
	
	private final Account account;

	private final String accountPrefix;
	
	public BaseWebServiceApi(Account account) {
		super();
		this.account = account;
		String prefix = account.getHostPrefix();
		// The account must not be null, since its host prefix is read here. TextUtils.isEmpty
		// treats null and "" alike, so both yield "", while a prefix of "qa" yields "qa.", ready
		// to put before a host name.
		accountPrefix = TextUtils.isEmpty(prefix) ? "" : prefix + ".";
	}

	public String getAccountPrefix() {
		return accountPrefix;
	}

	/**
	 * @return the account
	 */
	public Account getAccount() {
		return account;
	}

	/**
	 * @param debug the debugMode to set
	 */
	public void setDebugMode(boolean debug) {
		this.debugMode = debug;
	}

	/**
	 * @param strict the strictMode to set
	 */
	public void setStrictMode(boolean strict) {
		this.strictMode = strict;
	}


	
}
