/*
 * Walks through the radio screen of one LiveTVActivity in order: the station list, playback on
 * selection, the search filter, Z-to-A sorting, the failure path of the stream fetch task, and the
 * menu refresh that reloads the catalogue. Every step reuses the same RecyclerView and player, so
 * each check depends on the state the earlier steps left. Sorting, for example, runs only after
 * back has closed the search and both stations are listed again. The refresh runs last because it
 * empties the stored catalogue, after which the screen finishes and starts CategoryListActivity.
 */
package com.zalnotec.androidx.videoplayer.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.fof.android.vlcplayer.VLCPlayer;
import com.prime.tv.player.R;
import com.zalnotec.androidx.videoplayer.AppRun;
import com.zalnotec.androidx.videoplayer.StandInTest;
import com.zalnotec.androidx.videoplayer.activities.CategoryListActivity;
import com.zalnotec.androidx.videoplayer.activities.DashBoardActivity;
import com.zalnotec.androidx.videoplayer.activities.LiveTVActivity;
import com.zalnotec.androidx.videoplayer.activities.StandaloneActivity;
import com.zalnotec.androidx.videoplayer.database.AppDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LiveRadioFragmentTest extends StandInTest {

    /**
     * Reads the channel name of a laid-out row. getChildAt yields null for a row that has no view,
     * so every caller first waits for the child count.
     */
    static String name(RecyclerView rows, int row) {
        return ((TextView) rows.getChildAt(row).findViewById(R.id.text_channel_name)).getText().toString();
    }

    @Test
    public void radioListsTheStationsPlaysOneSearchesAndRefreshDownloadsTheListsAgain() {
        // The dashboard is opened through HomeThemes with the theme code "L12". The wait that
        // follows makes sure the radio tile is visible before it is clicked.
        DashBoardActivity home = HomeThemes.open(server, "L12");
        AppRun.waitUntil(() -> home.findViewById(R.id.iv_radio).getVisibility() == View.VISIBLE);
        LiveTVActivity radio = AppRun.openFrom(home, R.id.iv_radio);
        assertTrue(radio.currentFragment instanceof LiveRadioFragment);
        RecyclerView rows = radio.findViewById(R.id.recycler_channels);
        AppRun.waitUntil(() -> rows.getChildCount() == 2);
        assertEquals("Radio channels", ((TextView) radio.findViewById(R.id.text_channel_category_name)).getText().toString());
        assertEquals("Jazz Radio", name(rows, 0));
        assertEquals("Rock Radio", name(rows, 1));

        // The first station plays at once; another plays on a click, a second click opens it full screen.
        VLCPlayer player = radio.findViewById(R.id.player_view);
        // The first station, stream 701, is already loaded without any click.
        assertEquals(server.getBaseUrl() + "/live/demo/demo123/701.ts", String.valueOf(player.mMediaPlayer.media));
        // A click on a row that is not playing switches the stream to that row. A second click on
        // the same row starts StandaloneActivity instead.
        rows.getChildAt(1).performClick();
        AppRun.waitUntil(() -> String.valueOf(player.mMediaPlayer.media).endsWith("/702.ts"));
        assertTrue(player.mMediaPlayer.playing);
        rows.getChildAt(1).performClick();
        assertEquals(StandaloneActivity.class.getName(), shadowOf(radio).getNextStartedActivity().getComponent().getClassName());

        radio.findViewById(R.id.live_search).performClick();
        ((TextView) radio.findViewById(R.id.et_search)).setText("rock");
        // Both counts are required: the adapter's filtered item count, and the laid-out children
        // that name() reads.
        AppRun.waitUntil(() -> rows.getAdapter().getItemCount() == 1 && rows.getChildCount() == 1);
        assertEquals("Rock Radio", name(rows, 0));
        // Back closes the search, so the adapter returns to both stations and the top channel bar
        // is shown again.
        radio.onBackPressed();
        AppRun.waitUntil(() -> rows.getAdapter().getItemCount() == 2);
        assertEquals(View.VISIBLE, radio.findViewById(R.id.rl_channel_top).getVisibility());

        // Z to A reverses the stations.
        radio.findViewById(R.id.live_menu).performClick();
        ((LiveRadioFragment) radio.currentFragment).popupWindow.getContentView().findViewById(R.id.linear_sorting).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 3, 3);
        // The sorting dialog item at position 3 was clicked just above. The check relies on the
        // resulting row order, not on the item's label.
        AppRun.waitUntil(() -> "Rock Radio".equals(name(rows, 0)));
        assertEquals("Jazz Radio", name(rows, 1));

        // A stream list that is not a JSON array is reported as a failure.
        ((LiveRadioFragment) radio.currentFragment).new LiveStreamsFetchTask(new HashMap<>())
                .execute(server.getBaseUrl() + "/play/b2c/v1/auth");
        // The fetch task was built straight from the fragment with an empty parameter map and
        // aimed at the auth URL. The only observable result is the toast text.
        AppRun.waitUntil(() -> "The server could not answer".equals(ShadowToast.getTextOfLatestToast()));

        // The stored lists are emptied; the menu's refresh downloads categories and streams again.
        AppDatabase database = AppDatabase.getInstance(radio);
        // The last live update time is read before the catalogue is emptied, so there is a
        // baseline the refresh must exceed.
        long uid = radio.connectionInfo.getUid();
        long loaded = database.getConnectionById(uid).getLast_live_updated_time();
        database.replaceCatalogue(uid, "live", Collections.emptyMap(), AppDatabase.LIVE, Collections.emptyList());
        radio.findViewById(R.id.live_menu).performClick();
        PopupWindow menu = ((LiveRadioFragment) radio.currentFragment).popupWindow;
        menu.getContentView().findViewById(R.id.linear_refresh).performClick();
        AppRun.waitUntil(() -> "Refresh completed".equals(ShadowToast.getTextOfLatestToast()));
        // After the refresh the database holds 8 live channels and the four live categories in
        // this order, with Radio the only radio category.
        assertEquals(8, database.countLiveChannels(uid));
        assertEquals(List.of("News", "Sports", "Movies & Kids", "Radio"), database.getCategories(uid, "live"));
        assertEquals(Collections.singletonList("Radio"), database.getRadioCategories(uid));
        assertTrue(database.getConnectionById(uid).getLast_live_updated_time() > loaded);
        // Once the refresh completes, the radio screen finishes on its own. The next started
        // activity is the category list for media type "live".
        AppRun.waitUntil(() -> radio.isFinishing());
        Intent next = shadowOf(radio).getNextStartedActivity();
        assertEquals(CategoryListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("live", next.getStringExtra("media_type"));
    }
}
