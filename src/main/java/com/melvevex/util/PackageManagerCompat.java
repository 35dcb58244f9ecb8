package com.melvevex.util;

import android.content.pm.PackageManager;

/**
 * Holds the PackageManager for version-specific package queries.
 */
public class PackageManagerCompat {

    /**
     * Kept for subclasses to run their package queries on.
     */
    protected final PackageManager packageManager;

    public PackageManagerCompat(PackageManager packageManager) {
        this.packageManager = packageManager;
    }
}
