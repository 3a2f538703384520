/*
 * A plain LinearLayout with the two constructors needed to build it in code and to inflate it from
 * XML; it adds no behaviour.
 */
package com.zalnotec.androidx.videoplayer.introScreen.parallax;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** The layout of an intro slide's content. */
public class ParallaxLinearLayout extends LinearLayout {
    public ParallaxLinearLayout(Context context) {
        super(context);
    }

    public ParallaxLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
