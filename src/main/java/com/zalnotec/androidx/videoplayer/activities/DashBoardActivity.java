package com.zalnotec.androidx.videoplayer.activities;

import com.zalnotec.androidx.videoplayer.base.BaseActivity;

/** Home: the screen of the connection in the extra "connectionInfoModel". */
public class DashBoardActivity extends BaseActivity {
}
