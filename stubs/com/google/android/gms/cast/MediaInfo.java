/*
 * Stand-in for Google Cast (com.google.android.gms.cast, not served by any registry; a cast
 * receiver is a device): no receiver is ever found, so no session starts.
 */
package com.google.android.gms.cast;

public class MediaInfo {
}
