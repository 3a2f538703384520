/*
 * Checks theme L15 on a large landscape screen, where the menu and the content row are leanback
 * horizontal grids. It reuses three helpers from DashboardFourteenFragmentTest: openHome logs in
 * with a theme, shownImage reads an image view's loaded URL, and checkEntriesAndLogout clicks each
 * entry and then logs out. Focusing a menu entry swaps the row from five movies to three series,
 * and selecting a series puts its backdrop behind the home.
 */
package com.zalnotec.androidx.videoplayer.fragments;

import static com.zalnotec.androidx.videoplayer.fragments.DashboardFourteenFragmentTest.checkEntriesAndLogout;
import static com.zalnotec.androidx.videoplayer.fragments.DashboardFourteenFragmentTest.openHome;
import static com.zalnotec.androidx.videoplayer.fragments.DashboardFourteenFragmentTest.shownImage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.leanback.widget.HorizontalGridView;

import com.prime.tv.player.R;
import com.zalnotec.androidx.videoplayer.AppRun;
import com.zalnotec.androidx.videoplayer.StandInTest;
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
import org.robolectric.annotation.Config;

/** On a large screen, where the theme lays its rows out as leanback grids. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw720dp-land")
public class DashboardFifteenFragmentTest extends StandInTest {

    @Test
    public void theMenuSwitchesTheRowToSeriesWithTheirBackdropAndEachTileOpensItsScreen() {
        DashBoardActivity home = openHome(server, "L15");
        assertTrue(home.currentFragment instanceof DashboardFifteenFragment);
        HorizontalGridView menu = home.findViewById(R.id.recycler_connections);
        HorizontalGridView row = home.findViewById(R.id.vodserieshg);
        // Both grids need children before menu index 4 can be focused.
        AppRun.waitUntil(() -> menu.getChildCount() > 4 && row.getChildCount() > 0);
        assertEquals(5, row.getAdapter().getItemCount());

        // Focusing menu child 4, without a click, reloads the row with three series, the first of
        // which is Harbour Detectives.
        menu.getChildAt(4).requestFocus();
        AppRun.waitUntil(() -> row.getAdapter().getItemCount() == 3);
        assertEquals("Harbour Detectives", ((TextView) row.getChildAt(0).findViewById(R.id.text_name)).getText().toString());
        // Selecting position 0 explicitly makes the backdrop follow that series.
        row.setSelectedPosition(0);
        ImageView backdrop = home.findViewById(R.id.iv_backgroundmanager);
        AppRun.waitUntil(() -> "https://www.example.com/backdrops/harbourdetectives.jpg".equals(shownImage(backdrop)));

        // Class names are passed as strings because checkEntriesAndLogout compares names, which
        // also lets SettingListActivity be given by name.
        String category = CategoryListActivity.class.getName();
        String universal = UniversalSearchHistoryLiveActivity.class.getName();
        String settings = SettingsFragmentActivity.class.getName();
        checkEntriesAndLogout(home, R.id.ll_livetv, LiveTVActivity.class.getName(), R.id.ll_movies, category,
                R.id.ll_series, category, R.id.ll_epg, category, R.id.ll_catch_up, category,
                R.id.ll_favourite, universal, R.id.ll_recent, universal, R.id.ll_search, universal,
                R.id.ll_multi_screen, MultiScreenActivity.class.getName(), R.id.ll_recording, settings,
                R.id.ll_vpn, settings, R.id.iv_refresh, settings, R.id.iv_radio, LiveTVActivity.class.getName(),
                R.id.ll_settings, "com.zalnotec.androidx.videoplayer.activities.SettingListActivity",
                R.id.iv_reminder_list, RemainderListActivity.class.getName());
    }
}
