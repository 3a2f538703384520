package com.zalnotec.androidx.videoplayer.introScreen;

import androidx.fragment.app.Fragment;

import com.prime.tv.player.R;

/** A slide of an intro: whether it lets the user move on, and its background and buttons' colours. */
public abstract class SlideFragment extends Fragment {
    public boolean isNavigationEnabled() {
        return true;
    }

    public int getBackgroundColor() {
        return R.color.selected_color;
    }

    public int getButtonsColor() {
        return R.color.selected_color;
    }
}
