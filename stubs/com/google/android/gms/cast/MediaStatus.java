/*
 * Stand-in for Google Cast (com.google.android.gms.cast, not served by any registry; a cast
 * receiver is a device): no receiver is ever found, so no session starts.
 */
package com.google.android.gms.cast;

public class MediaStatus {
    public static final int REPEAT_MODE_REPEAT_OFF = 0;
}
