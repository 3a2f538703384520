/*
 * Walks the series path from the series category grid through a show's details, its season list
 * and a season's episode grid to the player. Each screen is reached by taking the intent the
 * previous one started and opening it with AppRun. The waits poll until the loaded views appear,
 * since their content is filled in after the screen opens.
 */
package com.zalnotec.androidx.videoplayer.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prime.tv.player.R;
import com.zalnotec.androidx.videoplayer.AppRun;
import com.zalnotec.androidx.videoplayer.StandInTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SeriesTest extends StandInTest {

    @Test
    public void detailsSeasonsEpisodesAndPlayAnEpisode() {
        DashBoardActivity home = AppRun.open(AppRun.loginDemo(server));
        // The MoviesTest helper opens the dashboard's series tile and then its first category,
        // index 0.
        MovieSeriesActivity series = MoviesTest.openCategory(home, R.id.ll_series, 0);
        RecyclerView grid = series.findViewById(R.id.recycler_vod);
        assertEquals(List.of("Harbour Detectives", "Night Shift Precinct"), MoviesTest.cardNames(grid));
        grid.getChildAt(0).performClick();
        MovieSeriesDetailActivity details = AppRun.open(shadowOf(series).getNextStartedActivity());
        View seasonButtons = details.findViewById(R.id.ll_series_btn);
        // The season buttons become visible only once the details have loaded, so the director is
        // checked after this wait.
        AppRun.waitUntil(() -> seasonButtons.getVisibility() == View.VISIBLE);
        assertEquals("Cara Director", ((TextView) details.findViewById(R.id.tv_directedBy)).getText().toString());

        CategoryListActivity seasons = AppRun.openFrom(details, R.id.tv_btn_seasons);
        ListView list = seasons.findViewById(R.id.list_categories);
        AppRun.waitUntil(() -> list.getChildCount() == 2);
        assertEquals("Season 2", ((TextView) list.getChildAt(1)).getText().toString());
        // Position 1 picks the second row, Season 2, and the id passed is 0.
        list.performItemClick(list.getChildAt(1), 1, 0);
        MovieSeriesActivity episodes = AppRun.open(shadowOf(seasons).getNextStartedActivity());
        RecyclerView episodeGrid = episodes.findViewById(R.id.recycler_vod);
        AppRun.waitUntil(() -> episodeGrid.getChildCount() == 3);

        episodeGrid.getChildAt(0).performClick();
        VideoPlayerActivity player = AppRun.open(shadowOf(episodes).getNextStartedActivity());
        // The first episode of Season 2 must resolve to this path under the server's base URL.
        assertEquals(server.getBaseUrl() + "/series/demo/demo123/5003.mp4", player.playerModel.getMedia_url());
    }
}
