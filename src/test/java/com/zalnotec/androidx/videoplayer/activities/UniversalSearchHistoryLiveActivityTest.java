/*
 * Checks the screen that lists search results, favourites and watch history in tabs, each opened
 * from a home tile after logging in to the demo account on the test server. Tests seed rows
 * straight into AppDatabase under the signed-in connection's uid, open the screen, wait for the
 * tab strip to fill, and read tab titles and row names from the live views. Favourite rows are
 * clicked through to the player and detail screens, history rows are removed by long click, and
 * the Clear tab empties a table and then resyncs it from the server's cloud copy.
 */
package com.zalnotec.androidx.videoplayer.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.prime.tv.player.R;
import com.zalnotec.androidx.videoplayer.AppRun;
import com.zalnotec.androidx.videoplayer.MyApplication;
import com.zalnotec.androidx.videoplayer.StandInTest;
import com.zalnotec.androidx.videoplayer.database.AppDatabase;
import com.zalnotec.androidx.videoplayer.models.ConnectionInfoModel;
import com.zalnotec.androidx.videoplayer.models.HistoryModel;
import com.zalnotec.androidx.videoplayer.models.LiveChannelWithEpgModel;
import com.zalnotec.androidx.videoplayer.models.SeriesModel;
import com.zalnotec.androidx.videoplayer.models.VodModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UniversalSearchHistoryLiveActivityTest extends StandInTest {
    /**
     * Set fresh by openHome before each test; connection supplies the uid that scopes favourites
     * and history, so seeding under any other uid would not reach the lists.
     */
    private AppDatabase database;
    private ConnectionInfoModel connection;

    private DashBoardActivity home;

    /** From the start, signs in to the demo Xstream account, loads its catalogue and opens home. */
    @Before
    public void openHome() {
        // Runs before each test, so database and connection always reflect a new login.
        home = AppRun.open(AppRun.loginDemo(server));
        database = AppDatabase.getInstance(MyApplication.getInstance());
        // Read from the static field that DashBoardActivity holds once login has finished.
        connection = DashBoardActivity.connectionInfo;
    }

    /**
     * Titles are read from the tab_text view inside each tab's custom view, so a tab without a
     * custom view would throw here.
     */
    private static List<String> tabs(UniversalSearchHistoryLiveActivity activity) {
        TabLayout tabLayout = activity.findViewById(R.id.tabLayout);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            titles.add(((TextView) tabLayout.getTabAt(i).getCustomView().findViewById(R.id.tab_text)).getText().toString());
        }
        return titles;
    }

    /** The rows the shown tab lists. */
    private static List<View> rows(UniversalSearchHistoryLiveActivity activity) {
        // Only the fragment of the current pager item is read, so callers switch the item before
        // calling this; only attached RecyclerView children are collected, which covers every row
        // only while the list fits on screen.
        View page = activity.pagerAdapter.getFragment(activity.viewPager.getCurrentItem()).getView();
        RecyclerView recycler = page.findViewById(R.id.recycler_items);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < recycler.getChildCount(); i++) {
            rows.add(recycler.getChildAt(i));
        }
        return rows;
    }

    private static List<String> names(List<View> rows) {
        List<String> names = new ArrayList<>();
        for (View row : rows) {
            // Each row must have a text_name view or this throws.
            names.add(((TextView) row.findViewById(R.id.text_name)).getText().toString());
        }
        return names;
    }

    @Test
    public void searchListsMatchesPerTabOrTheEmptyMessage() {
        UniversalSearchHistoryLiveActivity search = AppRun.openFrom(home, R.id.ll_search);
        ((EditText) search.findViewById(R.id.et_search)).setText("in");
        // Waiting for three tabs makes sure the result pages exist before their rows are read.
        AppRun.waitUntil(() -> tabs(search).size() == 3);
        assertEquals(List.of("Live TV", "Movies", "Series"), tabs(search));
        // The first tab, Live TV, lists the channels whose names contain "in"; both of these do.
        assertEquals(List.of("Stand-in News 24", "Cinema & Kids"), names(rows(search)));
        // Index 2 is the Series tab.
        search.viewPager.setCurrentItem(2);
        AppRun.waitUntil(() -> names(rows(search)).equals(List.of("Night Shift Precinct")));
        ((EditText) search.findViewById(R.id.et_search)).setText("opera");
        // A query with no match hides the pager and shows the empty message in its place.
        AppRun.waitUntil(() -> search.findViewById(R.id.text_no_data_found).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, search.findViewById(R.id.viewPager).getVisibility());
    }

    @Test
    public void favouritesAreListedPerTabAndOpen() {
        // A live favourite is stored with its channel name, a VOD favourite by stream id only; no
        // series is seeded, so the third tab is Clear rather than Series.
        database.setFavourite(connection.getUid(), "201", true, "Sport One");
        database.updateVodFavourite(connection.getUid(), "402", true);
        UniversalSearchHistoryLiveActivity favourites = AppRun.openFrom(home, R.id.ll_favourite);
        AppRun.waitUntil(() -> tabs(favourites).size() == 3);
        assertEquals(List.of("Live TV", "Movies", "Clear"), tabs(favourites));
        assertEquals(List.of("Sport One"), names(rows(favourites)));
        rows(favourites).get(0).performClick();
        // Robolectric records the started Intent instead of launching the screen, and
        // getNextStartedActivity takes it off that record; AppRun.open then builds LiveTVActivity
        // from it.
        Intent play = shadowOf(favourites).getNextStartedActivity();
        assertEquals(LiveTVActivity.class.getName(), play.getComponent().getClassName());
        LiveChannelWithEpgModel channel = play.getParcelableExtra("currentPlayingChannel");
        assertEquals("201", channel.getLiveTVModel().getStream_id());
        // The Intent carries the channel's group name, Sports for channel 201.
        assertEquals("Sports", play.getStringExtra("currentlySelectedGroupName"));
        LiveTVActivity live = AppRun.open(play);
        AppRun.waitUntil(() -> live.player != null && live.player.mMediaPlayer.media != null);
        // The stream URL joins the server base, the demo account path and stream id 201 with a .ts
        // ending.
        assertEquals(server.getBaseUrl() + "/live/demo/demo123/201.ts", live.player.mMediaPlayer.media.toString());
        // Index 1 is the Movies tab, which holds VOD 402.
        favourites.viewPager.setCurrentItem(1);
        AppRun.waitUntil(() -> names(rows(favourites)).equals(List.of("Night Runner")));
        rows(favourites).get(0).performClick();
        Intent details = shadowOf(favourites).getNextStartedActivity();
        assertEquals(MovieSeriesDetailActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("movie", details.getStringExtra("media_type"));
    }

    /**
     * Stores a history row for the current connection, with the time kept as a string; callers
     * pass rising times to give the entries an order.
     */
    private void watched(String type, String streamId, long time) {
        HistoryModel history = new HistoryModel();
        history.setStream_type(type);
        history.setStream_id(streamId);
        history.setTimedate(String.valueOf(time));
        database.insertHistory(connection.getUid(), history);
    }

    @Test
    public void historyListsRecentItemsAndRemovingOneUpdatesIt() {
        // Three entries over two kinds produce two content tabs, Movies and Series, plus a Clear
        // tab.
        watched("movie", "401", 1000);
        watched("movie", "405", 2000);
        watched("series", "503", 3000);
        UniversalSearchHistoryLiveActivity history = AppRun.openFrom(home, R.id.ll_recent);
        AppRun.waitUntil(() -> tabs(history).size() == 3);
        assertEquals(List.of("Movies", "Series", "Clear"), tabs(history));
        assertEquals(List.of("Ocean Deep", "The Stand-in Heist"), names(rows(history)));
        // A long click on the first row deletes that entry, so the database keeps two of the three
        // inserted rows.
        rows(history).get(0).performLongClick();
        AppRun.waitUntil(() -> names(rows(history)).equals(List.of("The Stand-in Heist")));
        assertEquals(2, database.getHistory(connection.getUid()).size());
    }

    /** Opens the favourites' Clear tab and clicks one of its buttons. */
    private UniversalSearchHistoryLiveActivity clickOnClearTab(Intent intent, int button) {
        UniversalSearchHistoryLiveActivity favourites = AppRun.open(intent);
        // Both conditions matter: the pager has no adapter until loading has ended and the
        // progress bar is gone.
        AppRun.waitUntil(() -> favourites.findViewById(R.id.progressBar).getVisibility() == View.GONE
                && favourites.pagerAdapter != null);
        // The Clear tab is taken to be the last one, at index getTabCount() - 1.
        favourites.viewPager.setCurrentItem(favourites.pagerAdapter.getTabCount() - 1);
        // The Clear page's buttons only exist once that page's fragment view has been created.
        AppRun.waitUntil(() -> favourites.findViewById(button) != null);
        favourites.findViewById(button).performClick();
        return favourites;
    }

    @Test
    public void clearEmptiesItsTableAndTheCloudCopy() {
        database.setFavourite(connection.getUid(), "101", true, "Stand-in News 24");
        database.updateVodFavourite(connection.getUid(), "403", true);
        // The tile's Intent is captured rather than launched, so clickOnClearTab can open it
        // itself.
        home.findViewById(R.id.ll_favourite).performClick();
        UniversalSearchHistoryLiveActivity favourites = clickOnClearTab(shadowOf(home).getNextStartedActivity(),
                R.id.text_clearmoviefav);
        // Confirming the dialog clears the movie favourites, and the screen restarts; nextScreen
        // returns the restart Intent, which keeps the universal favourite type.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        Intent reopened = AppRun.nextScreen(favourites);
        assertEquals("universal_favourite", reopened.getStringExtra("media_type"));
        // Only live channel 101 is left, because VOD 403 was removed.
        assertEquals(List.of("101"), favouriteIds());
        // The cloud copy (live 201, movie 402, series 501) lost its movies too.
        clickOnClearTab(reopened, R.id.text_syncfav);
        // Syncing merges the cloud copy into the local table: 101 stays while 201 and series 501
        // arrive, but the cloud's movie 402 does not.
        AppRun.waitUntil(() -> favouriteIds().equals(List.of("101", "201", "501")));
    }

    private List<String> favouriteIds() {
        List<String> ids = new ArrayList<>();
        // getFavouriteList returns mixed model types, and each is mapped to its own id field;
        // anything that is neither a live channel nor a VOD is cast to SeriesModel.
        for (Object item : database.getFavouriteList(connection.getUid())) {
            ids.add(item instanceof LiveChannelWithEpgModel ? ((LiveChannelWithEpgModel) item).getLiveTVModel().getStream_id()
                    : item instanceof VodModel ? ((VodModel) item).getStream_id() : ((SeriesModel) item).getSeries_id());
        }
        return ids;
    }
}
