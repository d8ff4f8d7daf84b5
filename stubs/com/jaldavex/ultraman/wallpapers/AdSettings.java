/*
 * Stand-in for the ad network's settings, which are not rebuilt here: the ad placements the
 * screens name.
 */
package com.jaldavex.ultraman.wallpapers;

public final class AdSettings {

    private AdSettings() {
    }

    public enum Placement {
        CONTENT
    }
}
