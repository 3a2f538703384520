package com.zalnotec.androidx.videoplayer.fragments;

import androidx.fragment.app.Fragment;

/** Live TV full screen in LiveTVActivity (media_type "live_fullscreen"); its screen is not written yet. */
public class LiveFullScreenFragment extends Fragment {
}
