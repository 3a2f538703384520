package com.zalnotec.androidx.videoplayer.activities;

import android.os.Bundle;

import com.prime.tv.player.R;
import com.zalnotec.androidx.videoplayer.base.BaseActivity;
import com.zalnotec.androidx.videoplayer.models.ConnectionInfoModel;

/** Home: the screen of the connection in the extra "connectionInfoModel". */
public class DashBoardActivity extends BaseActivity {
    /** The connection home shows. */
    public static ConnectionInfoModel connectionInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        connectionInfo = getIntent().getParcelableExtra("connectionInfoModel");
    }
}
