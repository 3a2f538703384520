/*
 * Stand-in for Google Cast's com.google.android.gms.cast.framework.SessionManagerListener
 * (play-services-cast-framework is not served): the type only; the app holds a field of it.
 */
package com.google.android.gms.cast.framework;

public interface SessionManagerListener<T> {
}
