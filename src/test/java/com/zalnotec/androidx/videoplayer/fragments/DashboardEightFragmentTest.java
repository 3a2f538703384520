/*
 * Runs the home screen in layout theme L8 from login to logout using the shared HomeThemes checks.
 * After the header check, it waits for the preview frame fl_player to get a child, treats that
 * child as a VLCPlayer, and asserts the player was given a live stream from the test server's demo
 * account path with the expected User-Agent header. It then opens the preview, clicks each tile
 * and expects the paired screen, and finally logs out through the playlist box.
 */
package com.zalnotec.androidx.videoplayer.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.fof.android.vlcplayer.VLCPlayer;
import com.prime.tv.player.R;
import com.zalnotec.androidx.videoplayer.AppRun;
import com.zalnotec.androidx.videoplayer.StandInTest;
import com.zalnotec.androidx.videoplayer.activities.AnnouncementActivity;
import com.zalnotec.androidx.videoplayer.activities.CategoryListActivity;
import com.zalnotec.androidx.videoplayer.activities.DashBoardActivity;
import com.zalnotec.androidx.videoplayer.activities.LiveTVActivity;
import com.zalnotec.androidx.videoplayer.activities.MultiScreenActivity;
import com.zalnotec.androidx.videoplayer.activities.RemainderListActivity;
import com.zalnotec.androidx.videoplayer.activities.SettingsFragmentActivity;
import com.zalnotec.androidx.videoplayer.activities.UniversalSearchHistoryLiveActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DashboardEightFragmentTest extends StandInTest {

    @Test
    public void homeInThemeEightShowsTheAccountPlaysThePreviewOpensEachTileAndLogsOutFromThePlaylistBox() {
        // The string selects the dashboard theme, and the instanceof check confirms that L8 is
        // shown by DashboardEightFragment.
        DashBoardActivity home = HomeThemes.open(server, "L8");
        assertTrue(home.currentFragment instanceof DashboardEightFragment);
        HomeThemes.checkHeader(home);
        ViewGroup preview = home.findViewById(R.id.fl_player);
        // The player view is added to the frame only after home opens, so the test waits for a
        // first child before casting it.
        AppRun.waitUntil(() -> preview.getChildCount() > 0);
        VLCPlayer.MediaPlayer player = ((VLCPlayer) preview.getChildAt(0)).mMediaPlayer;
        assertTrue(player.media.toString().startsWith(server.getBaseUrl() + "/live/demo/demo123/"));
        // The header map shows that the player's request carries the app's User-Agent.
        assertEquals("StandIn-Player/1.0", player.headers.get("User-Agent"));
        HomeThemes.openPreview(home);
        // Arguments alternate a view id with the screen its click must start, given either as a
        // class or, for SettingListActivity, as a class name string.
        HomeThemes.checkTiles(home, R.id.ll_livetv, LiveTVActivity.class,
                R.id.ll_movies, CategoryListActivity.class, R.id.ll_series, CategoryListActivity.class,
                R.id.ll_epg, CategoryListActivity.class, R.id.ll_catch_up, CategoryListActivity.class,
                R.id.ll_favourite, UniversalSearchHistoryLiveActivity.class, R.id.ll_recent, UniversalSearchHistoryLiveActivity.class,
                R.id.ll_search, UniversalSearchHistoryLiveActivity.class, R.id.ll_multi_screen, MultiScreenActivity.class,
                R.id.ll_recording, SettingsFragmentActivity.class, R.id.ll_vpn, SettingsFragmentActivity.class,
                R.id.ll_app_list, SettingsFragmentActivity.class, R.id.ll_account, SettingsFragmentActivity.class,
                R.id.ll_refreshdata, SettingsFragmentActivity.class, R.id.iv_radio, LiveTVActivity.class,
                R.id.ll_settings, "com.zalnotec.androidx.videoplayer.activities.SettingListActivity",
                R.id.iv_reminder_list, RemainderListActivity.class, R.id.ivNotification, AnnouncementActivity.class);
        // Logout comes last, after every tile check on the same home.
        HomeThemes.checkLogout(home, R.id.llplaylist);
    }
}
