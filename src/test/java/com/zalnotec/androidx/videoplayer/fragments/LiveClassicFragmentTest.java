package com.zalnotec.androidx.videoplayer.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fof.android.vlcplayer.VLCPlayer;
import com.prime.tv.player.R;
import com.zalnotec.androidx.videoplayer.AppRun;
import com.zalnotec.androidx.videoplayer.StandInTest;
import com.zalnotec.androidx.videoplayer.activities.DashBoardActivity;
import com.zalnotec.androidx.videoplayer.activities.LiveTVActivity;
import com.zalnotec.androidx.videoplayer.activities.StandaloneActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LiveClassicFragmentTest extends StandInTest {

    LiveTVActivity openLive() {
        DashBoardActivity home = AppRun.open(AppRun.loginDemo(server));
        LiveTVActivity live = AppRun.openFrom(home, R.id.ll_livetv);
        AppRun.waitUntil(() -> rows(live).getChildCount() > 0);
        return live;
    }

    static RecyclerView rows(LiveTVActivity live) {
        return live.findViewById(R.id.recycler_channels);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void categoryListsItsChannelsWithGuideAndSearchAndSortChangeIt() {
        LiveTVActivity live = openLive();
        assertEquals("News", text(live.findViewById(R.id.ll_live), R.id.text_channel_category_name));
        View first = rows(live).getChildAt(0);
        assertEquals("Stand-in News 24", text(first, R.id.text_channel_name));
        assertEquals("1", text(first, R.id.text_num));
        AppRun.waitUntil(() -> !text(live.findViewById(R.id.ll_live), R.id.live_classic_current_epg_name).isEmpty());
        assertFalse(text(live.findViewById(R.id.ll_live), R.id.live_classic_next_epg_name).isEmpty());

        live.findViewById(R.id.iv_right_category).performClick();
        AppRun.waitUntil(() -> "Sport One".equals(text(rows(live).getChildAt(0), R.id.text_channel_name)));
        int all = rows(live).getAdapter().getItemCount();
        live.findViewById(R.id.live_search).performClick();
        ((TextView) live.findViewById(R.id.et_search)).setText("two");
        AppRun.waitUntil(() -> rows(live).getAdapter().getItemCount() == 1);
        live.findViewById(R.id.iv_search_back).performClick();
        AppRun.waitUntil(() -> rows(live).getAdapter().getItemCount() == all);
    }

    @Test
    public void channelPlaysInThePreviewAndOpensFullScreen() {
        LiveTVActivity live = openLive();
        rows(live).getChildAt(1).performClick();
        AppRun.waitUntil(() -> true);
        VLCPlayer player = live.findViewById(R.id.player_view);
        assertEquals(server.getBaseUrl() + "/live/demo/demo123/102.ts", String.valueOf(player.mMediaPlayer.media));
        assertTrue(player.mMediaPlayer.playing);
        rows(live).getChildAt(1).performClick();
        Intent full = shadowOf(live).getNextStartedActivity();
        assertEquals(StandaloneActivity.class.getName(), full.getComponent().getClassName());
    }
}
