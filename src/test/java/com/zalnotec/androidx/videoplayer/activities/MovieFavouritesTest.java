/*
 * Tests that a movie's favourite state agrees in three places: the local database, the server's
 * cloud copy and the movie grid. The movie is added from its details screen and removed through
 * the long-press menu of its grid card. After each step the test polls the cloud copy first, then
 * checks the local list and the card's favourite icon.
 */
package com.zalnotec.androidx.videoplayer.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prime.tv.player.R;
import com.zalnotec.androidx.videoplayer.AppRun;
import com.zalnotec.androidx.videoplayer.MyApplication;
import com.zalnotec.androidx.videoplayer.StandInTest;
import com.zalnotec.androidx.videoplayer.database.AppDatabase;
import com.zalnotec.androidx.videoplayer.models.BaseModel;
import com.zalnotec.androidx.videoplayer.models.VodModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import unnamed.CloudSyncTask;

@RunWith(RobolectricTestRunner.class)
public class MovieFavouritesTest extends StandInTest {

    /**
     * Collects the stream ids of the current connection's favourites. The cast to VodModel means
     * every favourite read here must be a movie.
     */
    private static List<String> favouriteMovies() {
        List<String> ids = new ArrayList<>();
        for (BaseModel item : AppDatabase.getInstance(MyApplication.getInstance()).getFavouriteList(DashBoardActivity.connectionInfo.getUid())) {
            ids.add(((VodModel) item).getStream_id());
        }
        return ids;
    }

    /** The demo account's cloud copy of favourites. */
    public static String cloudFavourites(standin.StandInServer server) {
        // Asks the cloud endpoint for the demo account's favorites with a select request and
        // returns the raw answer. The test only searches that answer for favorite_ followed by a
        // stream id, and an IOException fails the test.
        try {
            return CloudSyncTask.post(server.getBaseUrl() + "/cloud/favourites", new FormBody.Builder().add("user", "demo")
                    .add("pass", "demo123").add("type", "favorite").add("reqtype", "select").build());
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void addFromDetailsRemoveFromCardMenuStoredAndSynced() {
        DashBoardActivity home = AppRun.open(AppRun.loginDemo(server));
        MovieSeriesActivity movies = MoviesTest.openCategory(home, R.id.ll_movies, 0);
        RecyclerView grid = movies.findViewById(R.id.recycler_vod);
        // The second card of the first movie category; the checks below show its stream id is 402.
        grid.getChildAt(1).performClick();
        MovieSeriesDetailActivity details = AppRun.open(shadowOf(movies).getNextStartedActivity());
        View add = details.findViewById(R.id.tv_btn_add_favourite);
        // Add is clicked only once the details have loaded and the button is showing.
        AppRun.waitUntil(() -> details.findViewById(R.id.ll_main).getVisibility() == View.VISIBLE && add.getVisibility() == View.VISIBLE);
        add.performClick();
        // Polling the cloud first means the add has reached the server before the local list is
        // checked.
        AppRun.waitUntil(() -> cloudFavourites(server).contains("favorite_402"));
        assertEquals(List.of("402"), favouriteMovies());
        // After the add, the remove button takes the add button's place.
        AppRun.waitUntil(() -> details.findViewById(R.id.tv_btn_remove_favourite).getVisibility() == View.VISIBLE);

        grid.getChildAt(1).performLongClick();
        AppRun.waitUntil(() -> shadowOf(MyApplication.getInstance()).getLatestPopupWindow() != null);
        PopupWindow menu = shadowOf(MyApplication.getInstance()).getLatestPopupWindow();
        RecyclerView options = menu.getContentView().findViewById(R.id.recycler_popup);
        // The popup's list is not laid out on its own in the test, so it is measured and laid out
        // by hand at 600 by 1200 to create its option views.
        options.measure(0, 0);
        options.layout(0, 0, 600, 1200);
        // The remove option is found by its label, not by its position in the menu.
        for (int i = 0; i < options.getChildCount(); i++) {
            TextView option = (TextView) options.getChildAt(i);
            if (option.getText().toString().equals("Remove from favourites")) {
                option.performClick();
            }
        }
        AppRun.waitUntil(() -> !cloudFavourites(server).contains("favorite_402"));
        assertEquals(List.of(), favouriteMovies());
        // The same card in the grid no longer shows the favourite icon.
        assertEquals(View.GONE, grid.getChildAt(1).findViewById(R.id.img_favourite).getVisibility());
    }
}
