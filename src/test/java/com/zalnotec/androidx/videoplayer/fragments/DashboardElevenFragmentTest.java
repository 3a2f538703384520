/*
 * Tests home in theme L11: the live preview plays, clicking the preview frame opens the same
 * channel full screen, each tile opens its screen, and logout works from the playlist box. Before
 * home opens, every media source is given a 60000 ms duration through ShadowMediaPlayer, so the
 * preview's player can prepare whatever channel URL it is handed.
 */
package com.zalnotec.androidx.videoplayer.fragments;

import static com.zalnotec.androidx.videoplayer.fragments.HomeThemes.checkTiles;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.prime.tv.player.R;
import com.zalnotec.androidx.videoplayer.AppRun;
import com.zalnotec.androidx.videoplayer.StandInTest;
import com.zalnotec.androidx.videoplayer.activities.CategoryListActivity;
import com.zalnotec.androidx.videoplayer.activities.DashBoardActivity;
import com.zalnotec.androidx.videoplayer.activities.LiveTVActivity;
import com.zalnotec.androidx.videoplayer.activities.LiveTVActivity247;
import com.zalnotec.androidx.videoplayer.activities.MultiScreenActivity;
import com.zalnotec.androidx.videoplayer.activities.SettingsFragmentActivity;
import com.zalnotec.androidx.videoplayer.activities.UniversalSearchHistoryLiveActivity;
import com.zalnotec.androidx.videoplayer.models.LiveChannelWithEpgModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class DashboardElevenFragmentTest extends StandInTest {

    @Test
    public void homeInTheme11PlaysAPreviewOpensEachTileAndLogsOut() {
        // A provider covers every source, unlike addMediaInfo, which registers one URL; the
        // preview channel's URL is not fixed by this test.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        DashBoardActivity home = HomeThemes.open(server, "L11");
        HomeThemes.checkHeader(home);
        DashboardElevenFragment theme = (DashboardElevenFragment) home.currentFragment;
        // The wait makes sure the preview has started before its frame is clicked.
        AppRun.waitUntil(() -> theme.isPlaying);

        home.findViewById(R.id.fl_player).performClick();
        Intent full = shadowOf(home).getNextStartedActivity();
        // The full screen Intent must carry the same channel the preview was playing, compared by
        // stream id.
        assertEquals("live_fullscreen", full.getStringExtra("media_type"));
        assertEquals(theme.currentChannel.getLiveTVModel().getStream_id(),
                ((LiveChannelWithEpgModel) full.getParcelableExtra("currentPlayingChannel")).getLiveTVModel().getStream_id());

        // This theme's tile list includes ll_24_7channel, which opens LiveTVActivity247.
        checkTiles(home, R.id.ll_livetv, LiveTVActivity.class, R.id.ll_24_7channel, LiveTVActivity247.class,
                R.id.ll_movies, CategoryListActivity.class, R.id.ll_series, CategoryListActivity.class,
                R.id.ll_epg, CategoryListActivity.class, R.id.ll_catch_up, CategoryListActivity.class,
                R.id.ll_favourite, UniversalSearchHistoryLiveActivity.class, R.id.ll_recent, UniversalSearchHistoryLiveActivity.class,
                R.id.ll_search, UniversalSearchHistoryLiveActivity.class, R.id.ll_multi_screen, MultiScreenActivity.class,
                R.id.ll_recording, SettingsFragmentActivity.class, R.id.ll_vpn, SettingsFragmentActivity.class,
                R.id.ll_app_list, SettingsFragmentActivity.class, R.id.ll_refreshdata, SettingsFragmentActivity.class,
                R.id.ll_account, SettingsFragmentActivity.class, R.id.iv_radio, LiveTVActivity.class,
                R.id.ll_settings, "com.zalnotec.androidx.videoplayer.activities.SettingListActivity");
        // Logout runs through the playlist box after every tile has been checked.
        HomeThemes.checkLogout(home, R.id.llplaylist);
    }
}
