/*
 * Stand-in for Google Cast (com.google.android.gms.cast, not served by any registry; a cast
 * receiver is a device): no receiver is ever found, so no session starts.
 */
package com.google.android.gms.cast.framework;

import android.content.Context;

import androidx.mediarouter.app.MediaRouteButton;

public class CastButtonFactory {
    public static void setUpMediaRouteButton(Context context, MediaRouteButton button) {
    }
}
