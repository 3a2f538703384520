package com.zalnotec.androidx.videoplayer.activities;

import com.zalnotec.androidx.videoplayer.base.BaseActivity;
import com.zalnotec.androidx.videoplayer.models.ConnectionInfoModel;

/** A category's movies or series (its screen is brought in by its own issue). */
public class MovieSeriesActivity extends BaseActivity {
    /** The connection whose catalogue shows. */
    public ConnectionInfoModel connectionInfo;
    /** The parental code of the category shown ("" when it is not locked). */
    public String parentalCode = "";
}
