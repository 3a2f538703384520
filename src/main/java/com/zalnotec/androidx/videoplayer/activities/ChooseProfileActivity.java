package com.zalnotec.androidx.videoplayer.activities;

import com.zalnotec.androidx.videoplayer.base.BaseActivity;

/** The viewing profiles of the connection in the extra "extra_connection". */
public class ChooseProfileActivity extends BaseActivity {
}
