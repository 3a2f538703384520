package com.zalnotec.androidx.videoplayer.database;

import com.zalnotec.androidx.videoplayer.MyApplication;

/** The parental-control user of this install. */
public class UserSession {
    /** The parental PIN's holder (the PIN), or null while no PIN is set. */
    public static String getCurrentUser() {
        String pin = MyApplication.getInstance().getPrefManager().getParentalPin();
        return pin.isEmpty() ? null : pin;
    }
}
