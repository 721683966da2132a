package com.garbenor.masteran_lovebird;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Facts about the screen the app runs on.
 */
final class DisplayUtils {

    private DisplayUtils() {
    }

    /** Whether the screen layout size is large or more. */
    static boolean isLargeScreen(Context context) {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** The screen's width in pixels. */
    static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
