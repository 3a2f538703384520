/*
 * Converts a reminded channel into a LiveChannelModel wrapped in a LiveChannelWithEpgModel, hands
 * it with the connection to StandaloneActivity, then finishes without setting a layout of its own.
 */
package com.zalnotec.androidx.videoplayer.activities;

import android.content.Intent;
import android.os.Bundle;

import com.zalnotec.androidx.videoplayer.base.BaseActivity;
import com.zalnotec.androidx.videoplayer.models.LiveChannelModel;
import com.zalnotec.androidx.videoplayer.models.LiveChannelModelforsc;
import com.zalnotec.androidx.videoplayer.models.LiveChannelWithEpgModel;

/**
 * Opens a reminded channel (extra "currentPlayingChannel", a LiveChannelModelforsc, of the
 * connection in "connectionInfoModel") full screen in the live player.
 */
public class RemainderTVActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LiveChannelModelforsc reminder = getIntent().getParcelableExtra("currentPlayingChannel");
        // Only the connection id, stream id, name, icon, EPG id and both stream links are copied;
        // every other field of the live model keeps its default.
        LiveChannelModel live = new LiveChannelModel();
        live.setConnection_id(reminder.getConnection_id());
        live.setStream_id(reminder.getStream_id());
        live.setName(reminder.getName());
        live.setStream_icon(reminder.getStream_icon());
        live.setEpg_channel_id(reminder.getEpg_channel_id());
        live.setLinkTS(reminder.getLinkTS());
        live.setLinkM3u8(reminder.getLinkM3u8());
        LiveChannelWithEpgModel channel = new LiveChannelWithEpgModel();
        channel.setLiveTVModel(live);
        startActivity(new Intent(this, StandaloneActivity.class)
                .putExtra("liveChannelWithEpgModel", channel)
                .putExtra("connectionInfoModel", (android.os.Parcelable) getIntent().getParcelableExtra("connectionInfoModel")));
        // Finishing right away means that pressing back from the player skips this screen.
        finish();
    }
}
