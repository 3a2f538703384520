/*
 * Checks home in theme L12, which adds a radio icon and a clear-cache tile. After the shared
 * header checks, it confirms the radio icon appears. It then checks that clearing the cache after
 * a yes deletes a file placed there and shows a toast, and walks twelve tiles and the logout
 * confirmation.
 */
package com.zalnotec.androidx.videoplayer.fragments;

import static com.zalnotec.androidx.videoplayer.fragments.HomeThemes.checkTiles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DashboardTwelveFragmentTest extends StandInTest {

    @Test
    public void homeInTheme12ShowsRadioClearsTheCacheOpensEachTileAndLogsOut() throws Exception {
        DashBoardActivity home = HomeThemes.open(server, "L12");
        HomeThemes.checkHeader(home);
        assertTrue(home.currentFragment instanceof DashboardTwelveFragment);
        View radio = home.findViewById(R.id.iv_radio);
        // The icon is polled rather than read at once, which gives the fragment time to make it
        // visible.
        AppRun.waitUntil(() -> radio.getVisibility() == View.VISIBLE);

        // A file in the cache dir gives the clear action something to delete; createNewFile
        // returning true also proves the file did not already exist.
        File cached = new File(home.getCacheDir(), "old");
        assertTrue(cached.createNewFile());
        // The tile only asks first; pressing the dialog's positive button on the next line is what
        // starts the clear.
        home.findViewById(R.id.ll_clear_cache).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Deletion is awaited rather than asserted at once, since the clear may finish after the
        // click returns.
        AppRun.waitUntil(() -> !cached.exists());
        assertEquals("Cache cleared", ShadowToast.getTextOfLatestToast());

        // These are twelve pairs: this theme has no catch-up, reminder or notification tiles, and
        // its search tile starts LiveTVActivity247 rather than UniversalSearchHistoryLiveActivity.
        checkTiles(home, R.id.ll_livetv, LiveTVActivity.class, R.id.ll_movies, CategoryListActivity.class,
                R.id.ll_series, CategoryListActivity.class, R.id.ll_epg, CategoryListActivity.class,
                R.id.ll_favourite, UniversalSearchHistoryLiveActivity.class, R.id.ll_recent, UniversalSearchHistoryLiveActivity.class,
                R.id.ll_search, LiveTVActivity247.class, R.id.ll_multi_screen, MultiScreenActivity.class,
                R.id.ll_recording, SettingsFragmentActivity.class, R.id.ll_vpn, SettingsFragmentActivity.class,
                R.id.iv_radio, LiveTVActivity.class, R.id.ll_settings, "com.zalnotec.androidx.videoplayer.activities.SettingListActivity");
        HomeThemes.checkLogout(home, R.id.iv_logout);
    }
}
