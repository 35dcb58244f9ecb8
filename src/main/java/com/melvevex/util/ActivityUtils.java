/*
 * Turns an activity window into a dimmed, floating dialog on tablets and leaves it untouched on
 * smaller screens. The caller passes screen fractions for each orientation plus caps in dp, and
 * the result is converted to pixels with the display density.
 */
package com.melvevex.util;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class ActivityUtils {

    public static void setDialogSize(Activity activity,
                                     float percentageWidthLandscapeTablet,
                                     float percentageHeightLandscapeTablet,
                                     float percentageWidthPortraitTablet,
                                     float percentageHeightPortraitTablet,
                                     float maxWidth,
                                     float maxHeight) {


        Configuration configuration = activity.getResources().getConfiguration();
        // Same 600dp smallest-width test as ActivityConfiguration.isTablet; below it the method
        // returns without changing the window.
        if (configuration.smallestScreenWidthDp >= ActivityConfiguration.TABLET_WIDTH_DP) {
            // DIM BACKGROUND
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams
                    .FLAG_DIM_BEHIND);
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            lp.alpha = 1.0f;
            // Half-strength dim of whatever lies behind; alpha 1 keeps the window itself fully
            // opaque.
            lp.dimAmount = 0.5f;
            activity.getWindow().setAttributes(lp);

            // ACTIVITY TABLET SIZE

            DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
            float dialogWidthDP;
            float dialogHeightDP;
            // The fractions multiply the current screen size in dp, which already reflects the
            // orientation.
            if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                dialogWidthDP = configuration.screenWidthDp * percentageWidthLandscapeTablet;
                dialogHeightDP = configuration.screenHeightDp * percentageHeightLandscapeTablet;
            } else {
                dialogWidthDP = configuration.screenWidthDp * percentageWidthPortraitTablet;
                dialogHeightDP = configuration.screenHeightDp * percentageHeightPortraitTablet;
            }
            // The cap is in dp and applies before density conversion, e.g. screenWidthDp 1280 ×
            // 0.6 = 768dp, capped by maxWidth 700 to 700dp, which at density 2.0 gives 1400px; the
            // int cast truncates.
            int dialogWidth = (int) ((Math.min(maxWidth, dialogWidthDP)) * displayMetrics.density);
            int dialogHeight = (int) ((Math.min(maxHeight, dialogHeightDP)) * displayMetrics.density);
            activity.getWindow().setLayout(dialogWidth, dialogHeight);
        }
    }

}
