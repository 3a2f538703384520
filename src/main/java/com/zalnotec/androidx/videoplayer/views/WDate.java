/*
 * Shows the date rather than the time, kept current by TextClock.
 */
package com.zalnotec.androidx.videoplayer.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextClock;

/** Today's date, kept current. */
public class WDate extends TextClock {
    public WDate(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both patterns are the same, so the device's 12- or 24-hour setting changes nothing.
        setFormat12Hour("EEE, d MMM yyyy");
        setFormat24Hour("EEE, d MMM yyyy");
    }
}
