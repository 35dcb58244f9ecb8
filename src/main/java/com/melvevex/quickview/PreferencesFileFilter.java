/*
 * Accepts any filename containing "_prefs.", e.g. "a_prefs.xml", whatever the directory.
 */
package com.melvevex.quickview;

import java.io.File;
import java.io.FilenameFilter;

final class PreferencesFileFilter implements FilenameFilter {
	@Override
	public boolean accept(File dir, String filename) {
		return filename.contains("_prefs.");
	}
}
