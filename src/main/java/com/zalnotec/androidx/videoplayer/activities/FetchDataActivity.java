package com.zalnotec.androidx.videoplayer.activities;

import com.zalnotec.androidx.videoplayer.base.BaseActivity;

/** The screen that loads the catalogue of the connection in the extra "connectionInfoModel". */
public class FetchDataActivity extends BaseActivity {
}
