/*
 * Holds one shared US-locale reporting date format; SimpleDateFormat keeps mutable state, so
 * concurrent callers must synchronize.
 */
package com.melvevex.quickview.reporting;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Shared reporting stuff.
 */
public final class ReportingConstants {
	public final static SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d yyyy @ hh:mm a z", Locale.US);

	private ReportingConstants() {

	}
}
