package com.zalnotec.androidx.videoplayer.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

/** A button label with its icon above it. */
public class SplashSubBtnTextView extends AppCompatTextView {

    public SplashSubBtnTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the text with this gravity and the drawable as an icon of this size (px) above it. */
    public void setLabel(String text, int gravity, int iconRes, int iconSize) {
        setText(text);
        setGravity(gravity);
        Drawable icon = ContextCompat.getDrawable(getContext(), iconRes);
        icon.setBounds(0, 0, iconSize, iconSize);
        setCompoundDrawables(null, icon, null, null);
    }
}
