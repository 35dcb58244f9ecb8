package com.melvevex.quickview;

/**
 * Not thread-safe; ids repeat only after int overflow.
 */
public final class LoaderIdManager
{

	/**
	 * Simple mechanism for generating unique ids for {@link android.support.v4.app.LoaderManager.LoaderCallbacks}.
	 */

	private static int counter = 0;

	/**
	 * Returns 0 on the first call, then increases by one.
	 */
	public static int nextId() {
		return counter++;
	}

}
