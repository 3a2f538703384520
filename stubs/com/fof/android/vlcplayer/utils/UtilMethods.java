/*
 * Stand-in for the VLC player module's helpers (com.fof.android.vlcplayer.utils, not served by any
 * registry): time text for a player's position, and logging.
 */
package com.fof.android.vlcplayer.utils;

import android.util.Log;

import java.util.Locale;

public class UtilMethods {
    /** A position in ms as H:MM:SS, or MM:SS under an hour. */
    public static String convertMiliToTime(long millis) {
        long seconds = millis / 1000;
        if (seconds >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    public static void LogMethod(String tag, String message) {
        Log.d(tag, message);
    }
}
