/*
 * Tests the standalone live player. A playlist connection is stored, FetchDataActivity loads its
 * channels, and the first Sports channel is handed to the player together with the connection. The
 * test checks the channel name, number and current programme shown, and the stream URL and
 * User-Agent given to the VLC media player. It also checks that the info overlay hides after five
 * seconds and where two aspect clicks leave the ratio.
 */
package com.zalnotec.androidx.videoplayer.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Parcelable;
import android.view.View;
import android.widget.TextView;

import com.prime.tv.player.R;
import com.zalnotec.androidx.videoplayer.AppRun;
import com.zalnotec.androidx.videoplayer.MyApplication;
import com.zalnotec.androidx.videoplayer.StandInTest;
import com.zalnotec.androidx.videoplayer.database.AppDatabase;
import com.zalnotec.androidx.videoplayer.models.ConnectionInfoModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StandaloneActivityTest extends StandInTest {

    @Test
    public void playsTheFramesChannelWithAnOverlayThatHides() {
        AppRun.startToSignIn(server);
        ConnectionInfoModel connection = new ConnectionInfoModel();
        connection.setType("playlist");
        connection.setDomain_url(server.getBaseUrl() + "/live/maxx-demo-demo123.m3u");
        AppDatabase.getInstance(MyApplication.getInstance()).insertConnection(connection);
        // Waiting for the next screen lets the fetch finish, so the channels are in the database
        // before they are read.
        AppRun.nextScreen(AppRun.open(new Intent(MyApplication.getInstance(), FetchDataActivity.class)
                .putExtra("connectionInfoModel", connection)));
        Parcelable channel = AppDatabase.getInstance(MyApplication.getInstance())
                .getLiveChannelsWithEpg(connection.getUid(), "Sports").get(0);
        StandaloneActivity player = AppRun.open(new Intent(MyApplication.getInstance(), StandaloneActivity.class)
                .putExtra("liveChannelWithEpgModel", channel).putExtra("connectionInfoModel", connection));

        assertEquals("Sport One", ((TextView) player.findViewById(R.id.live_classic_channel_name)).getText().toString());
        assertEquals("3", ((TextView) player.findViewById(R.id.live_full_channel_no)).getText().toString());
        assertEquals("Football: Reds vs Blues", ((TextView) player.findViewById(R.id.live_classic_current_epg_name)).getText().toString());
        assertEquals(server.getBaseUrl() + "/live/demo/demo123/201.ts", String.valueOf(player.vlcPlayer.mMediaPlayer.media));
        assertEquals("StandIn-Player/1.0", player.vlcPlayer.mMediaPlayer.headers.get("User-Agent"));

        assertEquals(View.VISIBLE, player.infoArea.getVisibility());
        // Idling the looper for five seconds runs the scheduled hiding of the overlay.
        shadowOf(player.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.GONE, player.infoArea.getVisibility());

        player.findViewById(R.id.iv_full_aspect).performClick();
        player.findViewById(R.id.iv_full_aspect).performClick();
        // Two clicks must leave the aspect ratio at index 2.
        assertEquals(2, player.vlcPlayer.aspectRatio);
    }
}
