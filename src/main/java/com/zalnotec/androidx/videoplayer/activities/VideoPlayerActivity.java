package com.zalnotec.androidx.videoplayer.activities;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.fof.android.vlcplayer.VLCPlayer;
import com.prime.tv.player.R;
import com.zalnotec.androidx.videoplayer.base.BaseActivity;
import com.zalnotec.androidx.videoplayer.models.PlayerModel;

import java.util.HashMap;
import java.util.Map;

/** Plays the extra "player_model" (its address, with its user agent) full screen. */
public class VideoPlayerActivity extends BaseActivity {
    public VLCPlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        player = findViewById(R.id.vlc_player);
        PlayerModel media = (PlayerModel) getIntent().getSerializableExtra("player_model");
        Map<String, String> headers = new HashMap<>();
        if (!TextUtils.isEmpty(media.getUser_agent())) {
            headers.put("User-Agent", media.getUser_agent().trim());
        }
        player.initPlayer(player, null, false);
        player.setSource(Uri.parse(media.getMedia_url()), headers, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        player.release();
    }
}
