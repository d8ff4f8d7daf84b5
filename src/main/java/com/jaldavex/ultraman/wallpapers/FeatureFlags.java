package com.jaldavex.ultraman.wallpapers;

/** The app's feature switches. */
final class FeatureFlags {
    // The wallpaper feature is on in this app.
    private static final boolean WALLPAPER_DISABLED = false;

    private FeatureFlags() {
    }

    static boolean isWallpaperDisabled() {
        return WALLPAPER_DISABLED;
    }
}
