/*
 * Checks adding playlists on the playlist login screen for three login types: an M3U address, an
 * Xstream account and a OneStream account. setUp brings the app to sign-in before each test, and
 * open passes the login type as an intent extra. Each form is filled through type before its
 * button is clicked. Results are read from the AppDatabase connections and from the playlists
 * list, which waitForPlaylists polls. Refused logins are checked through the latest toast and an
 * empty connection table.
 */
package com.zalnotec.androidx.videoplayer.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.prime.tv.player.R;
import com.zalnotec.androidx.videoplayer.AppRun;
import com.zalnotec.androidx.videoplayer.StandInTest;
import com.zalnotec.androidx.videoplayer.MyApplication;
import com.zalnotec.androidx.videoplayer.database.AppDatabase;
import com.zalnotec.androidx.videoplayer.models.ConnectionInfoModel;
import com.zalnotec.androidx.videoplayer.models.XstreamUserInfoModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import unnamed.SessionManager;

@RunWith(RobolectricTestRunner.class)
public class PlaylistLoginActivityTest extends StandInTest {

    @Before
    public void setUp() {
        // Before each test, brings the app through its start screens to sign-in.
        AppRun.startToSignIn(server);
    }

    private static PlaylistLoginActivity open(int loginType) {
        return AppRun.open(new Intent(MyApplication.getInstance(), PlaylistLoginActivity.class)
                .putExtra(SessionManager.EXTRA_LOGIN_TYPE, loginType));
    }

    private static void type(PlaylistLoginActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Passes only when the list is visible and has an adapter holding exactly count rows.
     */
    private static void waitForPlaylists(PlaylistLoginActivity activity, int count) {
        ListView list = activity.findViewById(R.id.list_playlists);
        AppRun.waitUntil(() -> list.getVisibility() == View.VISIBLE && list.getAdapter() != null
                && list.getAdapter().getCount() == count);
    }

    @Test
    public void m3uUrlPlaylistIsStoredOnceThenListed() {
        PlaylistLoginActivity activity = open(SessionManager.LOGIN_M3U);
        type(activity, R.id.et_playlist_name, "Family");
        type(activity, R.id.et_playlist_url, server.getBaseUrl() + "/live/maxx-demo-demo123.m3u");
        // The guide address is typed without a scheme.
        type(activity, R.id.et_epgxml_url, "127.0.0.1/guide.xml");
        activity.findViewById(R.id.btn_add_playlist).performClick();
        waitForPlaylists(activity, 1);
        ConnectionInfoModel stored = AppDatabase.getInstance(activity).getAllConnections().get(0);
        assertEquals(server.getBaseUrl() + "/live/maxx-demo-demo123.m3u", stored.getDomain_url());
        assertEquals("http://127.0.0.1/guide.xml", stored.getEpg_url());
        // An address playlist is stored with type playlist.
        assertEquals("playlist", stored.getType());

        PlaylistLoginActivity again = open(SessionManager.LOGIN_M3U);
        // This name differs from Family only in case, and it is still refused as a duplicate.
        type(again, R.id.et_playlist_name, "family");
        type(again, R.id.et_playlist_url, server.getBaseUrl() + "/other.m3u");
        again.findViewById(R.id.btn_add_playlist).performClick();
        EditText name = again.findViewById(R.id.et_playlist_name);
        AppRun.waitUntil(() -> name.getError() != null);
        assertEquals("A playlist with this name already exists", name.getError().toString());
        // The refused playlist adds no second connection.
        assertEquals(1, AppDatabase.getInstance(again).getAllConnections().size());
    }

    /**
     * Fills the four account fields and clicks login. The OneStream form uses the same view ids.
     */
    private static void xstreamLogin(PlaylistLoginActivity activity, String name, String user, String password, String url) {
        type(activity, R.id.et_xstream_name, name);
        type(activity, R.id.et_xstream_username, user);
        type(activity, R.id.et_xstream_password, password);
        type(activity, R.id.et_xstream_url, url);
        activity.findViewById(R.id.btn_xstream_login).performClick();
    }

    @Test
    public void xstreamAccountIsStoredWithItsUserInfoOrRefused() {
        PlaylistLoginActivity activity = open(SessionManager.LOGIN_XSTREAM);
        // A wrong password is refused with a toast and stores nothing.
        xstreamLogin(activity, "Sports", "demo", "wrong", server.getBaseUrl());
        AppRun.waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Invalid username or password", ShadowToast.getTextOfLatestToast());
        assertTrue(AppDatabase.getInstance(activity).getAllConnections().isEmpty());

        // An account that is no longer active is refused with its own message.
        xstreamLogin(activity, "Sports", "old", "old123", server.getBaseUrl());
        AppRun.waitUntil(() -> "This account is no longer active".equals(ShadowToast.getTextOfLatestToast()));

        // The trailing slash is dropped from the stored domain, as the getDomain_url assertion
        // shows.
        xstreamLogin(activity, "Sports", "demo", "demo123", server.getBaseUrl() + "/");
        waitForPlaylists(activity, 1);
        List<ConnectionInfoModel> connections = AppDatabase.getInstance(activity).getAllConnections();
        // Xstream accounts are stored with type portal, along with an expiry and a user info row
        // taken from the login reply.
        assertEquals("portal", connections.get(0).getType());
        assertEquals(server.getBaseUrl(), connections.get(0).getDomain_url());
        assertEquals(1909008000L, connections.get(0).getExpire_date());
        XstreamUserInfoModel info = AppDatabase.getInstance(activity).getXstreamUserInfo(connections.get(0).getUid());
        assertEquals("demo", info.getUser_name());
        assertEquals("Active", info.getAccount_status());
        // The connection limit is kept as a string.
        assertEquals("2", info.getMax_connection());
    }

    @Test
    public void oneStreamAccountIsStoredWithItsTokenOrRefusedAndReachesHome() {
        PlaylistLoginActivity activity = open(SessionManager.LOGIN_ONE_STREAM);
        // A wrong password, a banned account and an inactive account each end in their own toast,
        // and none of them stores a connection.
        xstreamLogin(activity, "One", "demo", "wrong", server.getBaseUrl());
        AppRun.waitUntil(() -> "Invalid username or password".equals(ShadowToast.getTextOfLatestToast()));
        xstreamLogin(activity, "Banned", "banned", "banned123", server.getBaseUrl());
        AppRun.waitUntil(() -> "Account banned".equals(ShadowToast.getTextOfLatestToast()));
        xstreamLogin(activity, "Old", "old", "old123", server.getBaseUrl());
        AppRun.waitUntil(() -> "This account is no longer active".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(AppDatabase.getInstance(activity).getAllConnections().isEmpty());

        // An address that has moved to a path on the same server (and port) is followed there.
        xstreamLogin(activity, "One", "demo", "demo123", server.getBaseUrl() + "/moved");
        waitForPlaylists(activity, 1);
        ConnectionInfoModel stored = AppDatabase.getInstance(activity).getAllConnections().get(0);
        // The stored domain is the base URL, not the /moved address that was typed.
        assertEquals(server.getBaseUrl(), stored.getDomain_url());
        // The account is stored as onestream with a token of 32 characters.
        assertEquals("onestream", stored.getType());
        assertEquals(1909008000L, stored.getExpire_date());
        assertEquals(32, stored.getOneStreamToken().length());
        // The user info row links back to the connection through its uid.
        assertEquals(stored.getUid(), AppDatabase.getInstance(activity).getXstreamUserInfo(stored.getUid()).getConnection_id());

        ListView list = activity.findViewById(R.id.list_playlists);
        // Clicking the stored playlist opens a screen whose own next screen is the home dashboard.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent home = AppRun.nextScreen(AppRun.open(shadowOf(activity).getNextStartedActivity()));
        assertEquals(DashBoardActivity.class.getName(), home.getComponent().getClassName());
    }
}
