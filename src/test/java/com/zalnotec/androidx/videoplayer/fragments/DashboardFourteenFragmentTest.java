/*
 * Runs the theme stored as "L14" on a large landscape screen. openHome writes the theme code and
 * waits for the account header. shownImage reads back the model Glide was last asked to load into
 * a view, and the sixteen-theme test reuses it. checkEntriesAndLogout clicks view/screen pairs and
 * then signs out. One test checks the movie row, its backdrop, the details launch and every entry
 * point. The other stores an external player, long-presses a poster and expects that player to be
 * launched with the movie's stream address.
 */
package com.zalnotec.androidx.videoplayer.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.leanback.widget.HorizontalGridView;

import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.prime.tv.player.R;
import com.zalnotec.androidx.videoplayer.AppRun;
import com.zalnotec.androidx.videoplayer.MyApplication;
import com.zalnotec.androidx.videoplayer.StandInTest;
import com.zalnotec.androidx.videoplayer.activities.CategoryListActivity;
import com.zalnotec.androidx.videoplayer.activities.DashBoardActivity;
import com.zalnotec.androidx.videoplayer.activities.LiveTVActivity;
import com.zalnotec.androidx.videoplayer.activities.MovieSeriesDetailActivity;
import com.zalnotec.androidx.videoplayer.activities.MultiScreenActivity;
import com.zalnotec.androidx.videoplayer.activities.NewTVLoginOptionActivity;
import com.zalnotec.androidx.videoplayer.activities.RemainderListActivity;
import com.zalnotec.androidx.videoplayer.activities.SettingsFragmentActivity;
import com.zalnotec.androidx.videoplayer.activities.UniversalSearchHistoryLiveActivity;
import com.zalnotec.androidx.videoplayer.database.AppDatabase;
import com.zalnotec.androidx.videoplayer.fragments.cat247.LiveFullScreenFragment247Test;
import com.zalnotec.androidx.videoplayer.models.ConnectionInfoModel;
import com.zalnotec.androidx.videoplayer.models.ExternalPlayerModel;
import com.zalnotec.androidx.videoplayer.models.VodModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import standin.StandInServer;

/** On a large screen, where the theme lays its rows out as leanback grids. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw720dp-land")
public class DashboardFourteenFragmentTest extends StandInTest {

    /** Home in a theme chosen in the settings (the Themes page stores its code). */
    static DashBoardActivity openHome(StandInServer server, String theme) {
        // commit writes synchronously, so the theme is stored before AppRun.open builds home and
        // picks its fragment.
        MyApplication.getInstance().getSharedPreferences("app_prefs", 0).edit().putString("dashboard_theme", theme).commit();
        DashBoardActivity home = AppRun.open(AppRun.loginDemo(server));
        TextView expiry = home.findViewById(R.id.tv_expire_date);
        AppRun.waitUntil(() -> expiry.getText().length() > 0);
        assertTrue(expiry.getText().toString().endsWith("Jun 2030"));
        assertEquals("Demo", ((TextView) home.findViewById(R.id.tv_account_name)).getText().toString());
        assertEquals("New channels are on the way.", ((TextView) home.findViewById(R.id.txttickertext)).getText().toString());
        return home;
    }

    /** The address Glide was last asked to show in the view. */
    static Object shownImage(ImageView view) {
        try {
            // A new DrawableImageViewTarget on the same view reads back the request Glide attached
            // to that view; it does not start a load.
            Object request = new DrawableImageViewTarget(view).getRequest();
            // The request's private "model" field holds what was passed to load, for example the
            // backdrop URL string compared by the callers.
            Field model = request.getClass().getDeclaredField("model");
            model.setAccessible(true);
            return model.get(request);
        } catch (ReflectiveOperationException | NullPointerException e) {
            return null;
        }
    }

    /** Each view starts its screen (class name) with home's connection; then logout asks and signs out. */
    static void checkEntriesAndLogout(DashBoardActivity home, Object... viewsAndScreens) {
        // Arguments come in pairs: even index is a view id, odd index the expected class name as a
        // String. An odd-length list throws ArrayIndexOutOfBoundsException. A Class object in an
        // odd slot would never equal getClassName's String.
        for (int i = 0; i < viewsAndScreens.length; i += 2) {
            home.findViewById((Integer) viewsAndScreens[i]).performClick();
            Intent started = shadowOf(home).getNextStartedActivity();
            assertEquals(viewsAndScreens[i + 1], started.getComponent().getClassName());
            // The uid comes from the static connection at each click, so every screen must be
            // opened with home's current connection.
            assertEquals(DashBoardActivity.connectionInfo.getUid(), ((ConnectionInfoModel) started.getParcelableExtra("connectionInfoModel")).getUid());
        }
        home.findViewById(R.id.iv_logout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Only the next screen is checked here, not that the dialog showed or that home finished.
        assertEquals(NewTVLoginOptionActivity.class.getName(), AppRun.nextScreen(home).getComponent().getClassName());
    }

    @Test
    public void homeShowsTheMovieRowWithItsBackdropOpensDetailsAndEachTile() {
        DashBoardActivity home = openHome(server, "L14");
        assertTrue(home.currentFragment instanceof DashboardFourteenFragment);
        HorizontalGridView row = home.findViewById(R.id.vodserieshg);
        // Rows fill asynchronously, so the test waits for a first child before reading the adapter
        // count of 5.
        AppRun.waitUntil(() -> row.getChildCount() > 0);
        assertEquals(5, row.getAdapter().getItemCount());
        assertEquals("The Stand-in Heist", ((TextView) row.getChildAt(0).findViewById(R.id.text_name)).getText().toString());
        ImageView backdrop = home.findViewById(R.id.iv_backgroundmanager);
        // The backdrop follows the first poster and Glide loads it in the background, so the test
        // polls with shownImage until the expected URL is the view's model.
        AppRun.waitUntil(() -> "https://www.example.com/backdrops/heist.jpg".equals(shownImage(backdrop)));

        row.getChildAt(0).performClick();
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(MovieSeriesDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The first poster's click passes its VodModel as "media_model"; stream id 401 is the same
        // one the external player test plays.
        assertEquals("401", ((VodModel) detail.getParcelableExtra("media_model")).getStream_id());

        String category = CategoryListActivity.class.getName();
        String universal = UniversalSearchHistoryLiveActivity.class.getName();
        String settings = SettingsFragmentActivity.class.getName();
        // This theme also has iv_refresh, which opens settings, and iv_radio, which opens live TV.
        checkEntriesAndLogout(home, R.id.ll_livetv, LiveTVActivity.class.getName(), R.id.ll_movies, category,
                R.id.ll_series, category, R.id.ll_epg, category, R.id.ll_catch_up, category,
                R.id.ll_favourite, universal, R.id.ll_recent, universal, R.id.ll_search, universal,
                R.id.ll_multi_screen, MultiScreenActivity.class.getName(), R.id.ll_recording, settings,
                R.id.ll_vpn, settings, R.id.iv_refresh, settings, R.id.iv_radio, LiveTVActivity.class.getName(),
                R.id.ll_settings, "com.zalnotec.androidx.videoplayer.activities.SettingListActivity",
                R.id.iv_reminder_list, RemainderListActivity.class.getName());
    }

    @Test
    public void moviePosterMenuPlaysTheMovieInAStoredExternalPlayer() {
        DashBoardActivity home = openHome(server, "L14");
        // Inserted into the database before the long press, so the poster's popup can list this
        // player.
        ExternalPlayerModel player = new ExternalPlayerModel();
        player.setPlayer_name("Other Player");
        player.setPlayer_package_name("org.example.player");
        AppDatabase.getInstance(home).insertPlayer(player);
        HorizontalGridView row = home.findViewById(R.id.vodserieshg);
        AppRun.waitUntil(() -> row.getChildCount() > 0);
        row.getChildAt(0).performLongClick();
        // The popup appears asynchronously; the application's shadow records the latest
        // PopupWindow, and the test polls until one exists.
        AppRun.waitUntil(() -> shadowOf(MyApplication.getInstance()).getLatestPopupWindow() != null);
        // The popup's list and the stored package name go to a helper from the 24/7 test. The
        // intent read next shows which row was taken.
        LiveFullScreenFragment247Test.clickRow(shadowOf(MyApplication.getInstance()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.recycler_popup), "org.example.player", false);
        Intent external = shadowOf(home).getNextStartedActivity();
        assertEquals("org.example.player", external.getPackage());
        // The play address is the server's base URL followed by the movie path, which ends in
        // stream id 401 and ".mp4".
        assertEquals(server.getBaseUrl() + "/movie/demo/demo123/401.mp4", external.getDataString());
    }
}
