package com.zalnotec.androidx.videoplayer.utils;

import android.app.Activity;

public class ExitConfirmUtils {

    /** Back on the first screen of the app's task leaves the app, so it asks first. */
    public static boolean shouldShowExitDialog(Activity activity) {
        return activity.isTaskRoot();
    }
}
