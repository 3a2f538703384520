package com.zalnotec.androidx.videoplayer.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextClock;

/** The time of day, 12- or 24-hour as the device is set. */
public class WDigitalClock extends TextClock {
    public WDigitalClock(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
