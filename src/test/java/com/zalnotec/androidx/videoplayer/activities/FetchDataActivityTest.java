/*
 * Tests the loading of a playlist's catalogue into the database. Each test first goes through the
 * launcher with consent and onboarding stored. The Xstream tests then save an account through the
 * playlist form and open FetchDataActivity with that connection, its password possibly swapped.
 * The M3U test inserts its connection directly. The tests check the screen reached, the counts and
 * category order stored under the connection's uid, and the message shown when an account is
 * refused.
 */
package com.zalnotec.androidx.videoplayer.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.prime.tv.player.R;
import com.zalnotec.androidx.videoplayer.AppRun;
import com.zalnotec.androidx.videoplayer.MyApplication;
import com.zalnotec.androidx.videoplayer.StandInTest;
import com.zalnotec.androidx.videoplayer.database.AppDatabase;
import com.zalnotec.androidx.videoplayer.models.ConnectionInfoModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import unnamed.SessionManager;

@RunWith(RobolectricTestRunner.class)
public class FetchDataActivityTest extends StandInTest {
    private AppDatabase database;

    @Before
    public void setUp() {
        // Runs before each test opens screens straight by intent, so the preferences and app state
        // a launch sets up are already in place.
        AppRun.startToSignIn(server);
        database = AppDatabase.getInstance(MyApplication.getInstance());
    }

    /** Adds an Xstream account, then opens it from the saved playlists with this password. */
    private FetchDataActivity addAndOpenXstream(String password) {
        // Opened straight by intent with the Xstream login type, skipping the option screens that
        // AppRun.login clicks through.
        PlaylistLoginActivity playlists = AppRun.open(new Intent(MyApplication.getInstance(), PlaylistLoginActivity.class)
                .putExtra(SessionManager.EXTRA_LOGIN_TYPE, SessionManager.LOGIN_XSTREAM));
        ((EditText) playlists.findViewById(R.id.et_xstream_name)).setText("Sports");
        ((EditText) playlists.findViewById(R.id.et_xstream_username)).setText("demo");
        ((EditText) playlists.findViewById(R.id.et_xstream_password)).setText("demo123");
        ((EditText) playlists.findViewById(R.id.et_xstream_url)).setText(server.getBaseUrl());
        playlists.findViewById(R.id.btn_xstream_login).performClick();
        ListView list = playlists.findViewById(R.id.list_playlists);
        // The saved list fills after the click, so the test waits until it holds exactly the one
        // account before clicking its row.
        AppRun.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent fetch = shadowOf(playlists).getNextStartedActivity();
        // The form always carries the right password; only the connection in the intent given to
        // FetchDataActivity gets the password under test.
        ConnectionInfoModel stored = fetch.getParcelableExtra("connectionInfoModel");
        stored.setPassword(password);
        return AppRun.open(fetch.putExtra("connectionInfoModel", stored));
    }

    @Test
    public void xstreamCatalogueIsLoadedThenHomeOpens() {
        FetchDataActivity fetch = addAndOpenXstream("demo123");
        // nextScreen fails the test if nothing starts within 10 s; here the screen started must be
        // home.
        assertEquals(DashBoardActivity.class.getName(), AppRun.nextScreen(fetch).getComponent().getClassName());
        // The first saved connection is the one just added, and its uid keys every count below.
        long uid = database.getAllConnections().get(0).getUid();
        // The server's demo catalogue gives 8 live channels, 5 movies and 3 series, and its live
        // categories are stored in this order.
        assertEquals(8, database.countLiveChannels(uid));
        assertEquals(5, database.countMovies(uid));
        assertEquals(3, database.countSeries(uid));
        assertEquals(List.of("News", "Sports", "Movies & Kids", "Radio"), database.getCategories(uid, "live"));
        // A time above 0 shows the load recorded when the live channels were refreshed.
        assertTrue(database.getAllConnections().get(0).getLast_live_updated_time() > 0);
    }

    @Test
    public void refusedAccountShowsTheMessageAndStays() {
        FetchDataActivity fetch = addAndOpenXstream("wrong");
        TextView status = fetch.findViewById(R.id.txt_fetch_status);
        // The progress view going away marks the end of the refused attempt, and only then is the
        // status text read.
        AppRun.waitUntil(() -> fetch.findViewById(R.id.progress_fetch).getVisibility() == View.GONE);
        assertEquals("Invalid username or password", status.getText().toString());
        // Nothing is started and the screen is not finishing, so the message stays on screen.
        assertNull(shadowOf(fetch).getNextStartedActivity());
        assertFalse(fetch.isFinishing());
    }

    @Test
    public void m3uPlaylistAndItsGuideAreLoaded() {
        // The connection is inserted before the screen opens, and the checks below look its data
        // up by playlist.getUid().
        ConnectionInfoModel playlist = new ConnectionInfoModel();
        playlist.setFriendly_name("M3U");
        playlist.setType("playlist");
        playlist.setDomain_url(server.getBaseUrl() + "/live/maxx-demo-demo123.m3u");
        database.insertConnection(playlist);
        FetchDataActivity fetch = AppRun.open(new Intent(MyApplication.getInstance(), FetchDataActivity.class)
                .putExtra("connectionInfoModel", playlist));
        assertEquals(DashBoardActivity.class.getName(), AppRun.nextScreen(fetch).getComponent().getClassName());
        assertEquals(8, database.countLiveChannels(playlist.getUid()));
        assertEquals(List.of("News", "Sports", "Movies & Kids", "Radio"), database.getCategories(playlist.getUid(), "live"));
        // The 23 guide entries show the playlist's guide is loaded along with its channels.
        assertEquals(23, database.countEpg(playlist.getUid()));
    }
}
