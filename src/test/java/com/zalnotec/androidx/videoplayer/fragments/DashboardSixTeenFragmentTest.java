/*
 * Runs the theme stored as "L16" on a large landscape screen, with a movie row and a series row.
 * The movie row's selected poster fills the shared detail panel with backdrop and title. Its
 * trailer and poster clicks start the expected screens. D-pad down moves focus to the series row
 * and hides the movie panel; selecting a series loads its rating and seasons. The test ends with
 * the tiles and logout. shownImage comes from the fourteen-theme test.
 */
package com.zalnotec.androidx.videoplayer.fragments;

import static com.zalnotec.androidx.videoplayer.fragments.DashboardFourteenFragmentTest.shownImage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.leanback.widget.HorizontalGridView;

import com.prime.tv.player.R;
import com.zalnotec.androidx.videoplayer.AppRun;
import com.zalnotec.androidx.videoplayer.MyApplication;
import com.zalnotec.androidx.videoplayer.StandInTest;
import com.zalnotec.androidx.videoplayer.activities.CategoryListActivity;
import com.zalnotec.androidx.videoplayer.activities.DashBoardActivity;
import com.zalnotec.androidx.videoplayer.activities.LiveTVActivity;
import com.zalnotec.androidx.videoplayer.activities.MovieSeriesDetailActivity;
import com.zalnotec.androidx.videoplayer.activities.MultiScreenActivity;
import com.zalnotec.androidx.videoplayer.activities.RemainderListActivity;
import com.zalnotec.androidx.videoplayer.activities.SettingsFragmentActivity;
import com.zalnotec.androidx.videoplayer.activities.UniversalSearchHistoryLiveActivity;
import com.zalnotec.androidx.videoplayer.models.SeriesModel;
import com.zalnotec.androidx.videoplayer.models.VodModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** On a large screen, where the theme lays its rows out as leanback grids. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw720dp-land")
public class DashboardSixTeenFragmentTest extends StandInTest {

    @Test
    public void homeShowsMovieAndSeriesRowsWithTheirDetailsAndEachTileOpensItsScreen() {
        DashBoardActivity home = HomeThemes.open(server, "L16");
        assertTrue(home.currentFragment instanceof DashboardSixTeenFragment);
        HomeThemes.checkHeader(home);

        // The movie row: the selected poster's details (get_vod_info) give the backdrop, title and rating.
        HorizontalGridView movies = home.findViewById(R.id.vodserieshg);
        // The backdrop appears only after the selected movie's info arrives, so the test polls the
        // model Glide was given until it is the expected URL.
        AppRun.waitUntil(() -> "https://www.example.com/backdrops/heist.jpg".equals(shownImage(home.findViewById(R.id.iv_backgroundmanager))));
        // Read after the backdrop wait, by which time the row's adapter holds all 5 movies.
        assertEquals(5, movies.getAdapter().getItemCount());
        assertEquals("The Stand-in Heist", ((TextView) home.findViewById(R.id.txtName)).getText().toString());
        // With no YouTube app installed, its trailer plays in the trailer player.
        home.findViewById(R.id.txtTrailer).performClick();
        // The trailer click starts a screen whose "youtube_id" extra is the trailer id from the
        // movie's info.
        assertEquals("aaaaaaaaaaa", shadowOf(home).getNextStartedActivity().getStringExtra("youtube_id"));
        movies.getChildAt(0).performClick();
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(MovieSeriesDetailActivity.class.getName(), detail.getComponent().getClassName());
        // Poster index 0 opens details with stream id 401, the same movie whose backdrop was
        // shown.
        assertEquals("401", ((VodModel) detail.getParcelableExtra("media_model")).getStream_id());

        // D-pad down leaves the movie row for the series row; its selected series loads its seasons.
        HorizontalGridView series = home.findViewById(R.id.seriesHG);
        // The series row fills separately from the movie row, so the test waits for its first
        // child before reading the count of 3.
        AppRun.waitUntil(() -> series.getChildCount() > 0);
        assertEquals(3, series.getAdapter().getItemCount());
        // Focus must be on the movie row so that the key passed straight to the activity's
        // onKeyDown moves down from it.
        movies.requestFocus();
        home.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        // Leaving the movie row hides the movie panel clVod and gives focus to the series row.
        assertEquals(View.GONE, home.findViewById(R.id.clVod).getVisibility());
        assertTrue(series.hasFocus());
        // Position 2 is the third of 3 series. Its rating and name load asynchronously, so the
        // test polls the rating before reading the title.
        series.setSelectedPosition(2);
        TextView rating = home.findViewById(R.id.txtRating);
        AppRun.waitUntil(() -> "3.2".equals(rating.getText().toString()));
        assertEquals("Flat Share", ((TextView) home.findViewById(R.id.txtName)).getText().toString());
        // Play on the selected series opens the seasons screen.
        home.findViewById(R.id.txtPlay).performClick();
        Intent seasons = shadowOf(home).getNextStartedActivity();
        assertEquals("seasons", seasons.getStringExtra("media_type"));
        // The series info held by MyApplication is for id 503, the series selected at position 2,
        // not the one at index 0.
        assertEquals("503", MyApplication.getInstance().getSeriesInfoModel().getSeries_id());
        series.getChildAt(0).performClick();
        // Clicking child 0 instead opens series 501, so a click opens the clicked item rather than
        // the selected one.
        assertEquals("501", ((SeriesModel) shadowOf(home).getNextStartedActivity().getParcelableExtra("media_model")).getSeries_id());

        // Pairs of view id and screen, including iv_refresh for settings and iv_radio for live TV.
        // There is no notification icon in this list.
        HomeThemes.checkTiles(home, R.id.ll_livetv, LiveTVActivity.class, R.id.ll_movies, CategoryListActivity.class,
                R.id.ll_series, CategoryListActivity.class, R.id.ll_epg, CategoryListActivity.class,
                R.id.ll_catch_up, CategoryListActivity.class, R.id.ll_favourite, UniversalSearchHistoryLiveActivity.class,
                R.id.ll_recent, UniversalSearchHistoryLiveActivity.class, R.id.ll_search, UniversalSearchHistoryLiveActivity.class,
                R.id.ll_multi_screen, MultiScreenActivity.class, R.id.ll_recording, SettingsFragmentActivity.class,
                R.id.ll_vpn, SettingsFragmentActivity.class, R.id.iv_refresh, SettingsFragmentActivity.class, R.id.iv_radio, LiveTVActivity.class,
                R.id.ll_settings, "com.zalnotec.androidx.videoplayer.activities.SettingListActivity",
                R.id.iv_reminder_list, RemainderListActivity.class);
        // Logout starts from iv_logout and goes through the shared confirmation check.
        HomeThemes.checkLogout(home, R.id.iv_logout);
    }
}
