/*
 * Tests the movie screens reached from home: the category list, one category's grid with its sort
 * dialog and search, the details screen, and playback of the movie and its trailer. openCategory
 * is also used by other tests: it opens a tile's category list, clicks one category and returns
 * the grid once it has cards. cardNames reads only the cards currently laid out as child views,
 * not every item of the adapter.
 */
package com.zalnotec.androidx.videoplayer.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.prime.tv.player.R;
import com.zalnotec.androidx.videoplayer.AppRun;
import com.zalnotec.androidx.videoplayer.MyApplication;
import com.zalnotec.androidx.videoplayer.StandInTest;
import com.zalnotec.androidx.videoplayer.models.PlayerModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MoviesTest extends StandInTest {

    static List<String> cardNames(RecyclerView grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.text_name)).getText().toString());
        }
        return names;
    }

    /** Opens the nth category of home's tile, and waits for its grid. */
    public static MovieSeriesActivity openCategory(DashBoardActivity home, int tile, int category) {
        CategoryListActivity categories = AppRun.openFrom(home, tile);
        ListView list = categories.findViewById(R.id.list_categories);
        // performItemClick needs the row's view, so the test waits until the list has laid out a
        // row at the index asked for.
        AppRun.waitUntil(() -> list.getAdapter() != null && list.getChildCount() > category);
        list.performItemClick(list.getChildAt(category), category, 0);
        MovieSeriesActivity grid = AppRun.open(shadowOf(categories).getNextStartedActivity());
        RecyclerView recycler = grid.findViewById(R.id.recycler_vod);
        AppRun.waitUntil(() -> recycler.getChildCount() > 0);
        return grid;
    }

    @Test
    public void categoryGridSortFilterDetailsAndPlay() {
        DashBoardActivity home = AppRun.open(AppRun.loginDemo(server));
        CategoryListActivity categories = AppRun.openFrom(home, R.id.ll_movies);
        ListView list = categories.findViewById(R.id.list_categories);
        // The demo catalogue has two movie categories.
        AppRun.waitUntil(() -> list.getChildCount() == 2);
        assertEquals("Drama & Family", ((TextView) list.getChildAt(1)).getText().toString());

        MovieSeriesActivity movies = openCategory(home, R.id.ll_movies, 1);
        RecyclerView grid = movies.findViewById(R.id.recycler_vod);
        // Names show as stored, quotes included, and start in the order Q, F, O.
        assertEquals(List.of("Quiet \"Harbour\"", "Family Road Trip", "Ocean Deep"), cardNames(grid));
        movies.findViewById(R.id.header_sort).performClick();
        AlertDialog sort = (AlertDialog) ShadowDialog.getLatestDialog();
        // Sort option 3 yields Q, O, F, which is the names in descending order.
        sort.getListView().performItemClick(null, 3, 3);
        AppRun.waitUntil(() -> cardNames(grid).get(0).equals("Quiet \"Harbour\""));
        assertEquals(List.of("Quiet \"Harbour\"", "Ocean Deep", "Family Road Trip"), cardNames(grid));
        ((TextView) movies.findViewById(R.id.et_search)).setText("oc");
        AppRun.waitUntil(() -> grid.getChildCount() == 1);
        assertEquals(List.of("Ocean Deep"), cardNames(grid));

        grid.getChildAt(0).performClick();
        MovieSeriesDetailActivity details = AppRun.open(shadowOf(movies).getNextStartedActivity());
        View main = details.findViewById(R.id.ll_main);
        AppRun.waitUntil(() -> main.getVisibility() == View.VISIBLE);
        assertEquals("Ocean Deep", ((TextView) details.findViewById(R.id.tv_name)).getText().toString());
        assertTrue(((TextView) details.findViewById(R.id.tv_description)).getText().length() > 0);
        assertTrue(((TextView) details.findViewById(R.id.tv_cast)).getText().length() > 0);
        // This movie has a rating above 0; the next test shows that a movie with no rating gives
        // exactly 0.
        assertTrue(((RatingBar) details.findViewById(R.id.rb)).getRating() > 0);

        details.findViewById(R.id.tv_btn_play).performClick();
        VideoPlayerActivity player = AppRun.open(shadowOf(details).getNextStartedActivity());
        PlayerModel playing = player.playerModel;
        // The play URL is the server address, then movie, user, password and stream id with .mp4,
        // here stream 405.
        assertEquals(server.getBaseUrl() + "/movie/demo/demo123/405.mp4", playing.getMedia_url());
        // The player's current item carries the same URL, so the URL handed over is the one
        // actually played.
        assertEquals(playing.getMedia_url(), player.exoPlayer.getCurrentMediaItem().localConfiguration.uri.toString());
    }

    @Test
    public void detailsOfAMovieWithNoRatingShowItsNameAndPlot() {
        MovieSeriesActivity movies = openCategory(AppRun.open(AppRun.loginDemo(server)), R.id.ll_movies, 0);
        RecyclerView grid = movies.findViewById(R.id.recycler_vod);
        assertEquals("Night Runner", cardNames(grid).get(1));
        grid.getChildAt(1).performClick();
        MovieSeriesDetailActivity details = AppRun.open(shadowOf(movies).getNextStartedActivity());
        AppRun.waitUntil(() -> details.findViewById(R.id.ll_main).getVisibility() == View.VISIBLE);
        assertEquals("Night Runner", ((TextView) details.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("A courier races across the city before dawn.", ((TextView) details.findViewById(R.id.tv_description)).getText().toString());
        assertEquals(0, ((RatingBar) details.findViewById(R.id.rb)).getRating(), 0);
    }

    @Test
    public void detailsTrailerWithoutAYouTubeAppPlaysInTheTrailerPlayer() {
        // Robolectric's media player prepares only sources it has been told about, so the trailer
        // URL is registered with a 60 s duration and no preparation delay.
        Uri video = Uri.parse(server.getBaseUrl() + "/trailer/bbbbbbbbbbb.mp4");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(MyApplication.getInstance(), video), new ShadowMediaPlayer.MediaInfo(60000, 0));
        MovieSeriesActivity movies = openCategory(AppRun.open(AppRun.loginDemo(server)), R.id.ll_movies, 1);
        ((RecyclerView) movies.findViewById(R.id.recycler_vod)).getChildAt(0).performClick();
        MovieSeriesDetailActivity details = AppRun.open(shadowOf(movies).getNextStartedActivity());
        AppRun.waitUntil(() -> details.findViewById(R.id.tv_btn_trailer).getVisibility() == View.VISIBLE);
        details.findViewById(R.id.tv_btn_trailer).performClick();
        // Under Robolectric no video app handles the trailer, so the details screen starts
        // TrailerActivity instead.
        TrailerActivity trailer = AppRun.open(shadowOf(details).getNextStartedActivity());
        // isPrepared turns true once the registered source has prepared, and only then are the URL
        // and playback checked.
        AppRun.waitUntil(() -> trailer.isPrepared);
        assertEquals(video.toString(), trailer.videoUrl);
        assertTrue(trailer.mediaPlayer.isPlaying());
    }
}
