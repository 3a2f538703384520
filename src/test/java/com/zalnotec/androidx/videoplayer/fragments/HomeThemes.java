package com.zalnotec.androidx.videoplayer.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.prime.tv.player.R;
import com.zalnotec.androidx.videoplayer.AppRun;
import com.zalnotec.androidx.videoplayer.MyApplication;
import com.zalnotec.androidx.videoplayer.activities.DashBoardActivity;
import com.zalnotec.androidx.videoplayer.activities.LiveTVActivity;
import com.zalnotec.androidx.videoplayer.activities.NewTVLoginOptionActivity;
import com.zalnotec.androidx.videoplayer.models.ConnectionInfoModel;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import standin.StandInServer;

/** Test help for the home themes: home in a theme, its header, tiles, preview and logout. */
final class HomeThemes {
    private HomeThemes() {
    }

    /** Stores the theme setting (the Themes screen's preference), signs the demo account in and opens home. */
    static DashBoardActivity open(StandInServer server, String theme) {
        MyApplication.getInstance().getSharedPreferences("app_prefs", Context.MODE_PRIVATE).edit()
                .putString("dashboard_theme", theme).apply();
        // The device's player knows every stream: a preview prepares and plays.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        return AppRun.open(AppRun.loginDemo(server));
    }

    /** The account name, the expiry from the stored user info and the config's ticker. */
    static void checkHeader(DashBoardActivity home) {
        TextView expiry = home.findViewById(R.id.tv_expire_date);
        AppRun.waitUntil(() -> expiry.getText().length() > 0);
        assertTrue(expiry.getText().toString().endsWith("Jun 2030"));
        assertEquals("Demo", ((TextView) home.findViewById(R.id.tv_account_name)).getText().toString());
        assertEquals(View.VISIBLE, home.findViewById(R.id.rl_tickerinfo).getVisibility());
        assertEquals("New channels are on the way.", ((TextView) home.findViewById(R.id.txttickertext)).getText().toString());
    }

    /** Each view (id, then the screen's class or class name) starts its screen with the connection. */
    static void checkTiles(DashBoardActivity home, Object... idsAndScreens) {
        for (int i = 0; i < idsAndScreens.length; i += 2) {
            home.findViewById((Integer) idsAndScreens[i]).performClick();
            Object screen = idsAndScreens[i + 1];
            assertEquals(screen instanceof Class ? ((Class<?>) screen).getName() : screen, started(home).getComponent().getClassName());
        }
    }

    /** Once the preview plays (its spinner gone), tapping it opens its channel in full-screen live TV. */
    static void checkPreview(DashBoardActivity home) {
        AppRun.waitUntil(() -> home.findViewById(R.id.progressBar_player).getVisibility() == View.GONE);
        openPreview(home);
    }

    static void openPreview(DashBoardActivity home) {
        home.findViewById(R.id.fl_player).performClick();
        Intent live = started(home);
        assertEquals(LiveTVActivity.class.getName(), live.getComponent().getClassName());
        assertEquals("live_fullscreen", live.getStringExtra("media_type"));
        assertNotNull(live.getParcelableExtra("currentPlayingChannel"));
    }

    /** The view asks first; yes returns to the sign-in options. */
    static void checkLogout(DashBoardActivity home, int viewId) {
        home.findViewById(viewId).performClick();
        AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(question.isShowing());
        assertNull(shadowOf(home).getNextStartedActivity());
        question.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.waitUntil(home::isFinishing);
        assertEquals(NewTVLoginOptionActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    private static Intent started(DashBoardActivity home) {
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(DashBoardActivity.connectionInfo.getUid(), ((ConnectionInfoModel) intent.getParcelableExtra("connectionInfoModel")).getUid());
        return intent;
    }
}
