package com.jaldavex.ultraman.wallpapers;

import android.app.Activity;
import android.content.Intent;

/** Starts the screens that the main screen and the index screens open. */
final class ActivityLauncher {

    private ActivityLauncher() {
    }

    static void start(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }
}
