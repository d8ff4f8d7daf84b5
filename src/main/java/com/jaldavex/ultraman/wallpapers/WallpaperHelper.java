package com.jaldavex.ultraman.wallpapers;

import android.app.Activity;
import android.content.Intent;

/** How the screens hand a photo over to be set as wallpaper. */
final class WallpaperHelper {

    private WallpaperHelper() {
    }

    /** The "Set as" chooser is preferred to setting the wallpaper directly. */
    static boolean prefersChooser() {
        return true;
    }

    /**
     * Whether the system wallpaper picker is offered when no app takes the "Set as" chooser. It
     * is not in this app: the screens then set the wallpaper straight from the asset.
     */
    static boolean hasFallback() {
        return false;
    }

    /** Opens the system wallpaper picker. */
    static void showFallback(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }
}
