/*
 * Tests home in theme L5 from login to logout using only the shared HomeThemes checks: the account
 * header, the live preview, every tile paired with the screen its click starts, and logout through
 * the iv_logout button. Before any check runs, it asserts that the theme string is shown by
 * DashboardFiveFragment.
 */
package com.zalnotec.androidx.videoplayer.fragments;

import static org.junit.Assert.assertTrue;

import com.prime.tv.player.R;
import com.zalnotec.androidx.videoplayer.StandInTest;
import com.zalnotec.androidx.videoplayer.activities.AnnouncementActivity;
import com.zalnotec.androidx.videoplayer.activities.CategoryListActivity;
import com.zalnotec.androidx.videoplayer.activities.DashBoardActivity;
import com.zalnotec.androidx.videoplayer.activities.LiveTVActivity;
import com.zalnotec.androidx.videoplayer.activities.LiveTVActivity247;
import com.zalnotec.androidx.videoplayer.activities.MultiScreenActivity;
import com.zalnotec.androidx.videoplayer.activities.RemainderListActivity;
import com.zalnotec.androidx.videoplayer.activities.SettingsFragmentActivity;
import com.zalnotec.androidx.videoplayer.activities.UniversalSearchHistoryLiveActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DashboardFiveFragmentTest extends StandInTest {

    @Test
    public void homeInThemeFiveShowsTheAccountPlaysThePreviewOpensEachTileAndLogsOut() {
        DashBoardActivity home = HomeThemes.open(server, "L5");
        assertTrue(home.currentFragment instanceof DashboardFiveFragment);
        HomeThemes.checkHeader(home);
        HomeThemes.checkPreview(home);
        // Pairs alternate a view id with its expected screen; in this theme the 24/7 tile is
        // ll_247, ll_remotesupport also leads to settings, and SettingListActivity is given as a
        // class name string.
        HomeThemes.checkTiles(home, R.id.ll_livetv, LiveTVActivity.class, R.id.ll_247, LiveTVActivity247.class,
                R.id.ll_movies, CategoryListActivity.class, R.id.ll_series, CategoryListActivity.class,
                R.id.ll_epg, CategoryListActivity.class, R.id.ll_catch_up, CategoryListActivity.class,
                R.id.ll_favourite, UniversalSearchHistoryLiveActivity.class, R.id.ll_recent, UniversalSearchHistoryLiveActivity.class,
                R.id.ll_search, UniversalSearchHistoryLiveActivity.class, R.id.ll_multi_screen, MultiScreenActivity.class,
                R.id.ll_recording, SettingsFragmentActivity.class, R.id.ll_vpn, SettingsFragmentActivity.class,
                R.id.ll_app_list, SettingsFragmentActivity.class, R.id.ll_account, SettingsFragmentActivity.class,
                R.id.ll_remotesupport, SettingsFragmentActivity.class, R.id.iv_radio, LiveTVActivity.class,
                R.id.ll_settings, "com.zalnotec.androidx.videoplayer.activities.SettingListActivity",
                R.id.iv_reminder_list, RemainderListActivity.class, R.id.ivNotification, AnnouncementActivity.class);
        // Logout comes last, after every tile check on the same home.
        HomeThemes.checkLogout(home, R.id.iv_logout);
    }
}
