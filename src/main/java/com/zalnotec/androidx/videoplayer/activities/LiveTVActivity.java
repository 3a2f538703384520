package com.zalnotec.androidx.videoplayer.activities;

import com.zalnotec.androidx.videoplayer.base.BaseActivity;

/** Live TV of the connection in the extra "connectionInfoModel", by the extra "media_type". */
public class LiveTVActivity extends BaseActivity {
}
