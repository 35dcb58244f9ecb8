package com.melvevex.util;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;

import javax.inject.Inject;

/**
 * Helper class for activity work with configuration.
 */
public final class ActivityConfiguration {
    public static final int TABLET_WIDTH_DP = 600;
    public static final int LARGE_TABLET_WIDTH_DP = 720;
    private final Configuration configuration;
    private final int screenLayoutSize;

    @Inject
    public ActivityConfiguration(Activity activity) {
        Resources resources = activity.getResources();
        this.configuration = resources.getConfiguration();
        // Keeps only the size bits of screenLayout, so the value can be compared directly with the
        // SCREENLAYOUT_SIZE_* constants.
        this.screenLayoutSize = this.configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
    }

    public boolean isTablet() {
        // Uses the smallest width, so the answer does not change when the device rotates.
        return configuration.smallestScreenWidthDp >= TABLET_WIDTH_DP;
    }

    public boolean isTabletWidth() {
        return configuration.smallestScreenWidthDp >= TABLET_WIDTH_DP;
    }

    public boolean isLargeTablet() {
        return configuration.smallestScreenWidthDp >= LARGE_TABLET_WIDTH_DP;
    }

    public int getScreenWidthDp() {
        return configuration.screenWidthDp;
    }

    public int getScreenHeightDp() {
        return configuration.screenHeightDp;
    }

    public boolean isLandscape() {
        return configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public int getScreenLayoutSize() {
        return screenLayoutSize;
    }

    public boolean isLargeScreen() {
        return this.screenLayoutSize == Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public boolean isXLargeScreen() {
        return this.screenLayoutSize == Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    /**
     * Phones are anything under 720dp, except 600 to 719dp devices held in landscape. A 600dp
     * tablet counts as a phone only in portrait.
     */
    public boolean isPhone() {
        return configuration.smallestScreenWidthDp < LARGE_TABLET_WIDTH_DP &&
                !(configuration.smallestScreenWidthDp >= TABLET_WIDTH_DP && configuration.orientation ==
                        Configuration.ORIENTATION_LANDSCAPE);
    }

    /**
     * A large screen held in landscape.
     */
    public boolean isLargeLandscape() {
        return isLargeScreen() && isLandscape();
    }

    /**
     * Whether a list and its detail show side by side, as on tablets.
     */
    public boolean isTwoPane() {
        return isTablet();
    }

    /**
     * Whether screens opened from the tablet dashboard offer Up to it.
     */
    public boolean isHomeAsUpEnabled() {
        return isTablet();
    }

    /**
     * Whether a screen opened from the tablet dashboard closes itself to go back to it.
     */
    public boolean shouldFinishActivity() {
        return isTablet();
    }
}
