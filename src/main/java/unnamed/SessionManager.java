/*
 * Static helpers pick an activity and start it. homeIntent reads all stored connections and routes
 * by the one flagged as default, and showLoginPrompt starts whatever homeIntent picks.
 * openLoginFlow is the shared path to the sign-in screens; its wrappers for the login screen, the
 * code form and QR always pass customLogin, so all of them open CustomLoginActivity. The premium
 * helpers open the settings' upgrade page or the purchase screen.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;

import com.zalnotec.androidx.videoplayer.activities.ChooseProfileActivity;
import com.zalnotec.androidx.videoplayer.activities.CustomLoginActivity;
import com.zalnotec.androidx.videoplayer.activities.FetchDataActivity;
import com.zalnotec.androidx.videoplayer.activities.NewTVLoginOptionActivity;
import com.zalnotec.androidx.videoplayer.activities.PlaylistLoginActivity;
import com.zalnotec.androidx.videoplayer.activities.PlaylistLoginOptionActivity;
import com.zalnotec.androidx.videoplayer.database.AppDatabase;
import com.zalnotec.androidx.videoplayer.models.ConnectionInfoModel;

import java.util.List;

/**
 * Opens the sign-in screens by login type: playlists (3 M3U, 4 Xstream, 5 OneStream) in
 * PlaylistLoginActivity, the provider's logins in CustomLoginActivity.
 */
public class SessionManager {
    /**
     * The sign-in screens read these extra keys for the login type, for whether a connection is
     * being added, and for the chosen option.
     */
    public static final String EXTRA_LOGIN_TYPE = "login_type";
    public static final String EXTRA_ADDING_CONNECTION = "adding_connection";
    public static final String EXTRA_LOGIN_OPTION = "login_option";
    public static final int LOGIN_M3U = 3;
    public static final int LOGIN_XSTREAM = 4;
    public static final int LOGIN_ONE_STREAM = 5;
    private static final int LOGIN_CODE_FORM = 6;
    private static final int LOGIN_QR = 7;

    /**
     * Where the app goes once signed in: the sign-in options while no connection is stored; else
     * the default connection's profiles or catalogue, or the saved playlists to choose from.
     */
    public static Intent homeIntent(Activity activity) {
        List<ConnectionInfoModel> connections = AppDatabase.getInstance(activity).getAllConnections();
        if (connections.isEmpty()) {
            return new Intent(activity, NewTVLoginOptionActivity.class);
        }
        // The first connection flagged as default wins. The profile screen and the catalogue read
        // the connection under different extra keys.
        for (ConnectionInfoModel connection : connections) {
            if (connection.isIs_default_login_profile()) {
                return AccessChecker.needsProfileSelection(connection) || AccessChecker.hasProfiles(connection)
                        ? new Intent(activity, ChooseProfileActivity.class).putExtra("extra_connection", connection)
                        : new Intent(activity, FetchDataActivity.class).putExtra("connectionInfoModel", connection);
            }
        }
        // When connections exist but none is the default, the playlists tab lets the user pick
        // one.
        return new Intent(activity, PlaylistLoginActivity.class)
                .putExtra(PlaylistLoginActivity.EXTRA_TAB, PlaylistLoginActivity.TAB_PLAYLISTS);
    }

    /** The saved connections (users) to choose from. */
    public static void openUserList(Activity activity, boolean clearTask) {
        Intent intent = new Intent(activity, PlaylistLoginActivity.class)
                .putExtra(PlaylistLoginActivity.EXTRA_TAB, PlaylistLoginActivity.TAB_PLAYLISTS);
        if (clearTask) {
            // NEW_TASK with CLEAR_TASK drops the current back stack, so the list becomes the only
            // screen in its task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        activity.startActivity(intent);
    }

    public static void startAddPlaylist(Activity activity) {
        activity.startActivity(new Intent(activity, PlaylistLoginOptionActivity.class));
    }

    public static void openLoginScreen(Activity activity, boolean addingConnection, int loginType) {
        openLoginFlow(activity, addingConnection, true, loginType, "");
    }

    /** customLogin opens even a playlist type in CustomLoginActivity (login with the provider's DNS). */
    public static void openLoginFlow(Activity activity, boolean addingConnection, boolean customLogin,
                                     int loginType, String option) {
        // Worked cases: type 4 with customLogin false opens PlaylistLoginActivity. Type 4 with
        // customLogin true, or type 6 or 7 with either value, opens CustomLoginActivity.
        boolean playlist = loginType == LOGIN_M3U || loginType == LOGIN_XSTREAM || loginType == LOGIN_ONE_STREAM;
        // option travels unchanged; the wrappers here pass an empty string.
        Intent intent = new Intent(activity, playlist && !customLogin
                ? PlaylistLoginActivity.class : CustomLoginActivity.class)
                .putExtra(EXTRA_LOGIN_TYPE, loginType)
                .putExtra(EXTRA_ADDING_CONNECTION, addingConnection)
                .putExtra(EXTRA_LOGIN_OPTION, option);
        activity.startActivity(intent);
    }

    public static void openLoginForm(Activity activity, boolean addingConnection) {
        openLoginFlow(activity, addingConnection, true, LOGIN_CODE_FORM, "");
    }

    public static void startQrLogin(Activity activity) {
        openLoginFlow(activity, false, true, LOGIN_QR, "");
    }

    /** Opens the premium (upgrade) page of the settings. */
    public static void showPremiumScreen(Activity activity, boolean finishCurrent) {
        activity.startActivity(new Intent(activity, com.zalnotec.androidx.videoplayer.activities.SettingsFragmentActivity.class)
                .putExtra("req_name", RequestNames.UPGRADE)
                .putExtra("req_tag", 20));
        // finish runs after startActivity, so the settings page opens before this screen closes.
        if (finishCurrent) {
            activity.finish();
        }
    }

    /** The premium (purchase) page. */
    public static void showPremiumPage(Activity activity, boolean fromStart) {
        activity.startActivity(new Intent(activity, com.zalnotec.androidx.videoplayer.activities.PurchaseActivity.class));
    }

    /** Sends the user to sign in; closes the screen when asked. */
    public static void showLoginPrompt(Activity activity, boolean finish) {
        // With a default connection this goes to its profiles or its catalogue, not to a sign-in
        // screen; with no stored connection it opens the sign-in options.
        activity.startActivity(homeIntent(activity));
        if (finish) {
            activity.finish();
        }
    }
}
