package com.zalnotec.androidx.videoplayer.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.prime.tv.player.R;
import com.zalnotec.androidx.videoplayer.AppRun;
import com.zalnotec.androidx.videoplayer.MyApplication;
import com.zalnotec.androidx.videoplayer.activities.DashBoardActivity;
import com.zalnotec.androidx.videoplayer.activities.NewTVLoginOptionActivity;
import com.zalnotec.androidx.videoplayer.models.ConnectionInfoModel;

import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/** Test help for the home themes: home in a theme, its header, its tiles, its logout. */
final class HomeThemes {
    private HomeThemes() {
    }

    /** Signs in the demo account with the theme setting stored, and shows home's header. */
    static DashBoardActivity home(StandInServer server, String theme) {
        MyApplication.getInstance().getSharedPreferences("app_prefs", 0).edit().putString("dashboard_theme", theme).apply();
        DashBoardActivity home = AppRun.open(AppRun.loginDemo(server));
        TextView expiry = home.findViewById(R.id.tv_expire_date);
        AppRun.waitUntil(() -> expiry.getText().length() > 0);
        assertTrue(expiry.getText().toString().endsWith("Jun 2030"));
        assertEquals("Demo", ((TextView) home.findViewById(R.id.tv_account_name)).getText().toString());
        assertEquals("New channels are on the way.", ((TextView) home.findViewById(R.id.txttickertext)).getText().toString());
        return home;
    }

    /** Clicks each view (id, then its screen's class or class name) and checks it starts that screen with the connection. */
    static void assertStarts(DashBoardActivity home, Object... viewsAndScreens) {
        for (int i = 0; i < viewsAndScreens.length; i += 2) {
            home.findViewById((Integer) viewsAndScreens[i]).performClick();
            Intent started = shadowOf(home).getNextStartedActivity();
            Object screen = viewsAndScreens[i + 1];
            assertEquals(screen instanceof Class ? ((Class<?>) screen).getName() : screen, started.getComponent().getClassName());
            assertEquals(DashBoardActivity.connectionInfo.getUid(), ((ConnectionInfoModel) started.getParcelableExtra("connectionInfoModel")).getUid());
        }
    }

    /** Clicks the view, confirms the question, and checks home gives way to the sign-in options. */
    static void assertLogsOut(DashBoardActivity home, int viewId) {
        home.findViewById(viewId).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.waitUntil(home::isFinishing);
        assertEquals(NewTVLoginOptionActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
