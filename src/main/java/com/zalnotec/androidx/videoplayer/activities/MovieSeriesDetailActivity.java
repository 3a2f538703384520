package com.zalnotec.androidx.videoplayer.activities;

import com.zalnotec.androidx.videoplayer.base.BaseActivity;

/** A movie's or series' details (its screen is brought in by its own issue). */
public class MovieSeriesDetailActivity extends BaseActivity {
}
