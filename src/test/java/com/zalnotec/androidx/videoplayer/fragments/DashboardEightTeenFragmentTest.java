/*
 * Exercises theme L18 on a large landscape screen with the TV layout preference on. In this layout
 * the home shows a leanback movie row, a twelve-tile menu grid, and a channel row that follows
 * menu focus. The test moves from the movie row and its backdrop to focusing Live TV in the menu
 * so the row swaps to channels, then plays and favourites a channel and tries D-pad moves between
 * the row, the menu and the header. It then checks each tile's target screen, installs a recording
 * plugin package with two share activities to see its tile open a single chooser, and logs out.
 */
package com.zalnotec.androidx.videoplayer.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.VerticalGridView;

import com.prime.tv.player.R;
import com.zalnotec.androidx.videoplayer.AppRun;
import com.zalnotec.androidx.videoplayer.MyApplication;
import com.zalnotec.androidx.videoplayer.StandInTest;
import com.zalnotec.androidx.videoplayer.activities.AnnouncementActivity;
import com.zalnotec.androidx.videoplayer.activities.CategoryListActivity;
import com.zalnotec.androidx.videoplayer.activities.DashBoardActivity;
import com.zalnotec.androidx.videoplayer.activities.LiveTVActivity;
import com.zalnotec.androidx.videoplayer.activities.MovieFavouritesTest;
import com.zalnotec.androidx.videoplayer.activities.MovieSeriesDetailActivity;
import com.zalnotec.androidx.videoplayer.activities.MultiScreenActivity;
import com.zalnotec.androidx.videoplayer.activities.RemainderListActivity;
import com.zalnotec.androidx.videoplayer.activities.SettingsFragmentActivity;
import com.zalnotec.androidx.videoplayer.activities.UniversalSearchHistoryLiveActivity;
import com.zalnotec.androidx.videoplayer.fragments.cat247.LiveFullScreenFragment247Test;
import com.zalnotec.androidx.videoplayer.models.LiveChannelModel;
import com.zalnotec.androidx.videoplayer.models.VodModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import unnamed.AppConstants;
import unnamed.ClassicChannelAdapter2;

/** On a large screen in the TV layout (the device type setting), where theme 18 lays out its menu grid and row as leanback grids and moves focus by D-pad. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw720dp-land")
public class DashboardEightTeenFragmentTest extends StandInTest {

    @Test
    public void eighteenHomeShowsMenuGridMovieAndChannelRowsAndOpensEachTile() {
        // The preference is written before HomeThemes.open so that home reads it when it opens.
        MyApplication.getInstance().getPrefManager().setTvLayout(true);
        DashBoardActivity home = HomeThemes.open(server, "L18");
        assertTrue(home.currentFragment instanceof DashboardEightTeenFragment);
        HomeThemes.checkHeader(home);

        // The movie row, its selected movie's backdrop from the server, and its details.
        HorizontalGridView row = home.findViewById(R.id.vodserieshg);
        AppRun.waitUntil(() -> row.getChildCount() > 0);
        // Five is the movie row's item count for this catalogue.
        assertEquals(5, row.getAdapter().getItemCount());
        ImageView backdrop = home.findViewById(R.id.iv_backgroundmanager);
        // shownImage, taken from DashboardFourteenFragmentTest, reads the URL an ImageView was
        // loaded with; the backdrop follows the selected movie.
        AppRun.waitUntil(() -> "https://www.example.com/backdrops/heist.jpg".equals(DashboardFourteenFragmentTest.shownImage(backdrop)));
        row.getChildAt(0).performClick();
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(MovieSeriesDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The row's first child is movie 401.
        assertEquals("401", ((VodModel) detail.getParcelableExtra("media_model")).getStream_id());

        // The menu grid: twelve tiles; focus on Live TV shows the channel row, a click opens live TV.
        VerticalGridView menu = home.findViewById(R.id.recycler_connections);
        // The test waits for exactly twelve children, so every tile is attached before any is
        // focused.
        AppRun.waitUntil(() -> menu.getChildCount() == 12);
        menu.getChildAt(1).requestFocus();
        // Focusing the Live TV tile at index 1 replaces the row's adapter with
        // ClassicChannelAdapter2, which is what this wait detects.
        AppRun.waitUntil(() -> row.getAdapter() instanceof ClassicChannelAdapter2 && row.getChildCount() > 0);
        assertEquals("Stand-in News 24", ((TextView) row.getChildAt(0).findViewById(R.id.text_channel_name)).getText().toString());
        // A channel plays full screen in live TV; its menu's "Add to favourites" reaches the cloud copy too.
        row.getChildAt(0).performClick();
        Intent channel = shadowOf(home).getNextStartedActivity();
        assertEquals("live_fullscreen", channel.getStringExtra("media_type"));
        // The click starts live TV in full screen mode with channel 101, the first channel in the
        // row.
        assertEquals("101", ((LiveChannelModel) channel.getParcelableExtra("currentPlayingChannel")).getStream_id());
        // The long click opens a popup whose list holds an "Add to favourites" entry, and clickRow
        // from the 24/7 fragment test clicks that entry.
        row.getChildAt(0).performLongClick();
        AppRun.waitUntil(() -> shadowOf(MyApplication.getInstance()).getLatestPopupWindow() != null);
        LiveFullScreenFragment247Test.clickRow(shadowOf(MyApplication.getInstance()).getLatestPopupWindow().getContentView().findViewById(R.id.recycler_popup), "Add to favourites", false);
        // The test passes this point once the server's cloud favourites contain channel 101.
        AppRun.waitUntil(() -> MovieFavouritesTest.cloudFavourites(server).contains("favorite_101"));
        // Clicking the same tile, rather than only focusing it, opens LiveTVActivity.
        menu.getChildAt(1).performClick();
        assertEquals(LiveTVActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // D-pad: up from the first menu row enters the row; down from the second leaves for the header.
        KeyEvent up = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP);
        // onKeyDown returns true when home handles the key; with focus still in the menu's first
        // row, up moves it into the content row.
        assertTrue(home.onKeyDown(KeyEvent.KEYCODE_DPAD_UP, up));
        assertTrue(row.hasFocus());
        // Child 7 is taken as a tile in the menu's second row, where down hands focus to the
        // header's switch account or wifi icon.
        menu.getChildAt(7).requestFocus();
        assertTrue(home.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN)));
        assertTrue(home.findViewById(R.id.iv_switch_account).hasFocus() || home.findViewById(R.id.iv_wifi).hasFocus());

        // Pairs alternate a view id with the screen its click must start.
        HomeThemes.checkTiles(home, R.id.ll_livetv, LiveTVActivity.class, R.id.ll_movies, CategoryListActivity.class,
                R.id.ll_series, CategoryListActivity.class, R.id.ll_epg, CategoryListActivity.class, R.id.ll_catch_up, CategoryListActivity.class,
                R.id.ll_favourite, UniversalSearchHistoryLiveActivity.class, R.id.ll_recent, UniversalSearchHistoryLiveActivity.class,
                R.id.ll_search, UniversalSearchHistoryLiveActivity.class, R.id.ll_multi_screen, MultiScreenActivity.class,
                R.id.ll_recording, SettingsFragmentActivity.class, R.id.ll_vpn, SettingsFragmentActivity.class, R.id.iv_refresh, SettingsFragmentActivity.class,
                R.id.iv_radio, LiveTVActivity.class, R.id.iv_reminder_list, RemainderListActivity.class, R.id.ivNotification, AnnouncementActivity.class);

        // With the recording plugin's two share screens installed, its tile opens one chooser.
        PackageInfo plugin = new PackageInfo();
        // A package with the recording plugin's name is installed so the tile finds the plugin
        // present.
        plugin.packageName = AppConstants.RECORDING_PACKAGE;
        plugin.applicationInfo = new ApplicationInfo();
        plugin.applicationInfo.packageName = plugin.packageName;
        shadowOf(home.getPackageManager()).installPackage(plugin);
        // Both of the plugin's screens resolve ACTION_SEND for any type, so the tile has two
        // handlers to choose from.
        for (String screen : new String[]{"Record", "List"}) {
            ResolveInfo share = new ResolveInfo();
            share.activityInfo = new ActivityInfo();
            share.activityInfo.packageName = AppConstants.RECORDING_PACKAGE;
            share.activityInfo.name = screen;
            shadowOf(home.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("*/*"), share);
        }
        home.findViewById(R.id.ll_recording).performClick();
        // With two handlers a chooser is started rather than either screen, and the null check
        // confirms that no second Intent followed it.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(home).getNextStartedActivity().getAction());
        assertNull(shadowOf(home).getNextStartedActivity());
        HomeThemes.checkLogout(home, R.id.iv_logout);
    }
}
