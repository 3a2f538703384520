/*
 * Checks that the movie refresh item on the "Refresh data" page hands off to FetchDataActivity.
 * The test first empties this connection's movie table. A nonzero count afterwards therefore
 * proves that the fetch reloaded the movies, and the fetch is then expected to move on to the
 * dashboard.
 */
package com.zalnotec.androidx.videoplayer.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.prime.tv.player.R;
import com.zalnotec.androidx.videoplayer.AppRun;
import com.zalnotec.androidx.videoplayer.StandInTest;
import com.zalnotec.androidx.videoplayer.activities.DashBoardActivity;
import com.zalnotec.androidx.videoplayer.activities.FetchDataActivity;
import com.zalnotec.androidx.videoplayer.activities.SettingListActivityTest;
import com.zalnotec.androidx.videoplayer.activities.SettingsFragmentActivity;
import com.zalnotec.androidx.videoplayer.database.AppDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsRefreshDataFragmentTest extends StandInTest {

    @Test
    public void refreshingMoviesLoadsTheListsAgainThroughFetchData() {
        SettingsFragmentActivity refresh = AppRun.open(SettingListActivityTest.clickTile(
                SettingListActivityTest.openSettings(server), "Refresh data"));
        AppDatabase db = AppDatabase.getInstance(refresh);
        // The connection uid scopes both the deletion and the counts to the logged-in account.
        long uid = refresh.connectionInfoModel.getUid();
        // Emptying the table and asserting zero first means the later count above zero cannot come
        // from rows that were already there.
        db.getWritableDatabase().delete(AppDatabase.MOVIES, "connection_id = ?", new String[]{String.valueOf(uid)});
        assertEquals(0, db.countMovies(uid));

        refresh.findViewById(R.id.text_clearmovie).performClick();
        Intent fetch = shadowOf(refresh).getNextStartedActivity();
        assertEquals(FetchDataActivity.class.getName(), fetch.getComponent().getClassName());
        assertEquals("movie", fetch.getStringExtra("media_type"));
        // The fetch must be marked as a refresh and limited to the movie media type.
        assertTrue(fetch.getBooleanExtra("isrefresh", false));
        // Running the fetch activity to its end should lead to DashBoardActivity, and the database
        // is checked only after that.
        assertEquals(DashBoardActivity.class.getName(), AppRun.nextScreen(AppRun.open(fetch)).getComponent().getClassName());
        assertTrue(db.countMovies(uid) > 0);
    }
}
