package android.app.wallpaper;

/**
 * Robolectric 4.18.1's WallpaperManager shadow names this Android 16 class in a method signature;
 * the Android 15 framework that the tests run on lacks it, and without it the shadow, and so
 * WallpaperManager, cannot load. Nothing calls it.
 */
public final class WallpaperDescription {
}
