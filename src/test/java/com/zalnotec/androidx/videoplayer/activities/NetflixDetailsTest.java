/*
 * Checks the television detail screen that a card in the movie or series grid opens. openFirstCard
 * logs in with the demo account and switches the resource qualifiers to television before the home
 * screen is opened. It then opens a category through MoviesTest.openCategory, clicks the first
 * card and waits until the main layout is visible. The movie test covers the details text,
 * favourites in the local database and on the server, the trailer, and playback. The series test
 * covers switching seasons and playing an episode.
 */
package com.zalnotec.androidx.videoplayer.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prime.tv.player.R;
import com.zalnotec.androidx.videoplayer.AppRun;
import com.zalnotec.androidx.videoplayer.MyApplication;
import com.zalnotec.androidx.videoplayer.StandInTest;
import com.zalnotec.androidx.videoplayer.database.AppDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Netflix-style details, which a grid card opens on a TV. */
@RunWith(RobolectricTestRunner.class)
public class NetflixDetailsTest extends StandInTest {

    private NetflixMovieSeriesDetailActivity openFirstCard(int tile) {
        Intent home = AppRun.loginDemo(server);
        // The qualifier is set before any screen is opened, so every activity in the flow runs
        // with television resources.
        RuntimeEnvironment.setQualifiers("+television");
        // tile is the home tile to open, either ll_movies or ll_series.
        MovieSeriesActivity grid = MoviesTest.openCategory(AppRun.open(home), tile, 0);
        ((RecyclerView) grid.findViewById(R.id.recycler_vod)).getChildAt(0).performClick();
        NetflixMovieSeriesDetailActivity netflix = AppRun.open(shadowOf(grid).getNextStartedActivity());
        // Details are filled in after loading, and ll_main turning visible marks that point.
        AppRun.waitUntil(() -> netflix.findViewById(R.id.ll_main).getVisibility() == View.VISIBLE);
        return netflix;
    }

    /**
     * Reads the text of a TextView by its id as a String.
     */
    private static String text(NetflixMovieSeriesDetailActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void movieTitleFavouriteAndPlay() {
        NetflixMovieSeriesDetailActivity details = openFirstCard(R.id.ll_movies);
        // The title is waited for because it appears only once the details have loaded.
        AppRun.waitUntil(() -> text(details, R.id.tv_name).equals("The Stand-in Heist"));
        assertEquals("Cara Director", text(details, R.id.tv_directedBy));
        assertTrue(text(details, R.id.tv_description).startsWith("Four strangers"));

        details.findViewById(R.id.cl_btn_add_favourite).performClick();
        AppRun.waitUntil(() -> details.findViewById(R.id.cl_btn_remove_favourite).getVisibility() == View.VISIBLE);
        // The uid of the logged-in connection is the key for its local favourites.
        long uid = details.connectionInfo.getUid();
        // The favourite is stored locally under 401 as soon as the button is clicked.
        assertTrue(AppDatabase.getInstance(MyApplication.getInstance()).getFavouriteVods(uid, "401").get(0).isFavourite());
        // The server's favourites list gains favorite_401 later, and the test also waits for the
        // fragment's streamType to be empty.
        AppRun.waitUntil(() -> MovieFavouritesTest.cloudFavourites(server).contains("favorite_401") && details.detailFragment.streamType.isEmpty());
        details.findViewById(R.id.cl_btn_remove_favourite).performClick();
        AppRun.waitUntil(() -> !MovieFavouritesTest.cloudFavourites(server).contains("favorite_401"));
        // After removal, no movie favourites remain for the All category.
        assertEquals(0, AppDatabase.getInstance(MyApplication.getInstance()).getFavouriteMovies(uid, "All").size());

        details.findViewById(R.id.llTrailer).performClick(); // no YouTube app: the trailer player
        Intent trailer = shadowOf(details).getNextStartedActivity();
        assertEquals(TrailerActivity.class.getName(), trailer.getComponent().getClassName());
        // The trailer id is passed in the extra named youtube_id.
        assertEquals("aaaaaaaaaaa", trailer.getStringExtra("youtube_id"));

        details.findViewById(R.id.llPlay).performClick();
        VideoPlayerActivity player = AppRun.open(shadowOf(details).getNextStartedActivity());
        // Play opens the player with the movie's address under /movie, using the demo login.
        assertEquals(server.getBaseUrl() + "/movie/demo/demo123/401.mp4", player.playerModel.getMedia_url());
    }

    @Test
    public void seriesSeasonsThroughTheViewModelAndAnEpisodePlays() {
        NetflixMovieSeriesDetailActivity details = openFirstCard(R.id.ll_series);
        AppRun.waitUntil(() -> text(details, R.id.tv_name).equals("Harbour Detectives"));
        // A series hides the single Play button, and episodes are played from their list instead.
        assertEquals(View.GONE, details.findViewById(R.id.llPlay).getVisibility());
        RecyclerView seasons = details.findViewById(R.id.hgSeason);
        RecyclerView episodes = details.findViewById(R.id.recycler_episodes);
        // On load, the first season is selected: there are two seasons and two episodes of season
        // 1.
        AppRun.waitUntil(() -> seasons.getChildCount() == 2 && episodes.getChildCount() == 2);
        assertEquals("Season 1", text(details, R.id.txt_episodes_title));

        // Choosing the second season replaces the list with its three episodes and renames the
        // title.
        seasons.getChildAt(1).performClick();
        AppRun.waitUntil(() -> episodes.getChildCount() == 3);
        assertEquals("Season 2", text(details, R.id.txt_episodes_title));
        episodes.getChildAt(0).performClick();
        VideoPlayerActivity player = AppRun.open(shadowOf(details).getNextStartedActivity());
        // The episode address sits under /series.
        assertEquals(server.getBaseUrl() + "/series/demo/demo123/5003.mp4", player.playerModel.getMedia_url());
    }
}
