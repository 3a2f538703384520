/*
 * Plays one media address with an ExoPlayer bound to the layout's PlayerView. The player is built
 * in onCreate even when there is nothing to play, and it is unbound and released in onDestroy.
 */
package com.zalnotec.androidx.videoplayer.activities;

import android.os.Bundle;

import androidx.media3.common.MediaItem;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;

import com.prime.tv.player.R;
import com.zalnotec.androidx.videoplayer.base.BaseActivity;
import com.zalnotec.androidx.videoplayer.models.PlayerModel;

/** The built-in player: plays the address of the extra "player_model" (a PlayerModel). */
public class VideoPlayerActivity extends BaseActivity {
    public ExoPlayer exoPlayer;
    public PlayerView playerView;
    public PlayerModel playerModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        playerModel = (PlayerModel) getIntent().getSerializableExtra("player_model");
        playerView = findViewById(R.id.player_view);
        exoPlayer = new ExoPlayer.Builder(this).build();
        playerView.setPlayer(exoPlayer);
        // With no model or no address, the player stays idle with no media item.
        if (playerModel != null && playerModel.getMedia_url() != null) {
            exoPlayer.setMediaItem(MediaItem.fromUri(playerModel.getMedia_url()));
            exoPlayer.prepare();
            exoPlayer.setPlayWhenReady(true);
        }
    }

    @Override
    protected void onDestroy() {
        // The view is detached first so that it does not keep a player that is being released.
        playerView.setPlayer(null);
        exoPlayer.release();
        super.onDestroy();
    }
}
