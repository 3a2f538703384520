package com.zalnotec.androidx.videoplayer.activities;

import com.zalnotec.androidx.videoplayer.base.BaseActivity;

/** The reminders set on programmes of the connection in the extra "connectionInfoModel". */
public class RemainderListActivity extends BaseActivity {
}
