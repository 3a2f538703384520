package com.zalnotec.androidx.videoplayer.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A home-screen tile of the Seven-style themes: an icon above its label. */
public class SevenDashboardTextView extends LinearLayout {
    private final ImageView icon;
    private final TextView label;

    public SevenDashboardTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setFocusable(true);
        setClickable(true);
        icon = new ImageView(context);
        label = new TextView(context);
        addView(icon);
        addView(label);
    }

    /** The label with its gravity, and the icon at sizePx square (its own size when 0). */
    public void setup(String text, int gravity, int drawableRes, int sizePx) {
        label.setText(text);
        label.setGravity(gravity);
        icon.setImageResource(drawableRes);
        if (sizePx > 0) {
            icon.setLayoutParams(new LayoutParams(sizePx, sizePx));
        }
    }
}
