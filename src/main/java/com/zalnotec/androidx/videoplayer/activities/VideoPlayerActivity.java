package com.zalnotec.androidx.videoplayer.activities;

import android.os.Bundle;
import android.widget.TextView;

import androidx.media3.common.MediaItem;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;

import com.prime.tv.player.R;
import com.zalnotec.androidx.videoplayer.base.BaseActivity;
import com.zalnotec.androidx.videoplayer.models.PlayerModel;

/** Plays the extra "player_model" (its media_url, titled media_name) full screen. */
public class VideoPlayerActivity extends BaseActivity {
    public ExoPlayer exoPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        PlayerModel model = (PlayerModel) getIntent().getSerializableExtra("player_model");
        ((TextView) findViewById(R.id.txt_media_name)).setText(model.getMedia_name());
        exoPlayer = new ExoPlayer.Builder(this).build();
        ((PlayerView) findViewById(R.id.video_player)).setPlayer(exoPlayer);
        exoPlayer.setMediaItem(MediaItem.fromUri(model.getMedia_url()));
        exoPlayer.prepare();
        exoPlayer.play();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        exoPlayer.release();
    }
}
