/*
 * Stand-in for Google Cast's com.google.android.gms.cast.MediaInfo (play-services-cast is not served):
 * the type only; the app holds a field of it.
 */
package com.google.android.gms.cast;

public class MediaInfo {
}
