package com.zalnotec.androidx.videoplayer.activities;

import com.zalnotec.androidx.videoplayer.base.BaseActivity;

/** The provider's announcements. */
public class AnnouncementActivity extends BaseActivity {
}
