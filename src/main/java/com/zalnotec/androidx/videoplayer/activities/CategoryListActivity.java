package com.zalnotec.androidx.videoplayer.activities;

import com.zalnotec.androidx.videoplayer.base.BaseActivity;

/** The categories of the extra "media_type" ("movie", "series", "epg", "catch_up") of the connection in the extra "connectionInfoModel". */
public class CategoryListActivity extends BaseActivity {
}
