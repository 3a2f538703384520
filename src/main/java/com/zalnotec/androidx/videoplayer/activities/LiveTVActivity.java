package com.zalnotec.androidx.videoplayer.activities;

import com.zalnotec.androidx.videoplayer.base.BaseActivity;

/** The live TV player (its screen is brought in by its own issue). */
public class LiveTVActivity extends BaseActivity {
}
