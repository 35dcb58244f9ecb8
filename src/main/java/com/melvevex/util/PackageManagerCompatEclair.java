package com.melvevex.util;

import android.content.pm.PackageManager;

/**
 * The PackageManagerCompat of Eclair (API 5) and later.
 */
public class PackageManagerCompatEclair extends PackageManagerCompat {

    /**
     * Adds no behaviour of its own to PackageManagerCompat.
     */
    public PackageManagerCompatEclair(PackageManager packageManager) {
        super(packageManager);
    }
}
