package com.jaldavex.ultraman.wallpapers;

import android.content.Context;
import android.util.DisplayMetrics;

/** Works out how many thumbnail columns fit the display. */
final class ColumnCalculator {

    private ColumnCalculator() {
    }

    /**
     * A thumbnail is a third of the shorter display side; the count is the display width divided
     * by it, rounded up.
     */
    static int getColumnCount(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int thumbSize = Math.max(1, Math.min(metrics.widthPixels, metrics.heightPixels) / 3);
        return (metrics.widthPixels + thumbSize - 1) / thumbSize;
    }
}
