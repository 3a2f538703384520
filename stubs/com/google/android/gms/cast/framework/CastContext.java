/*
 * Stand-in for Google Cast (com.google.android.gms.cast, not served by any registry; a cast
 * receiver is a device): no receiver is ever found, so no session starts.
 */
package com.google.android.gms.cast.framework;

import android.content.Context;

public class CastContext {
    private static final CastContext INSTANCE = new CastContext();
    private final SessionManager sessionManager = new SessionManager();

    public static CastContext getSharedInstance(Context context) {
        return INSTANCE;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }
}
