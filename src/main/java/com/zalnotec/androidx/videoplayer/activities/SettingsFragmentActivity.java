package com.zalnotec.androidx.videoplayer.activities;

import com.zalnotec.androidx.videoplayer.base.BaseActivity;

/** A settings page, chosen by the int extra "req_tag". */
public class SettingsFragmentActivity extends BaseActivity {
}
