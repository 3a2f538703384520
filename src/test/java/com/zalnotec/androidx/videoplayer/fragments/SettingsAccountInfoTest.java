/*
 * Opens Account info from the settings tiles and checks that each field shows the logged-in
 * account's stored values. It then checks that confirming the logout button's dialog leads to the
 * login option screen.
 */
package com.zalnotec.androidx.videoplayer.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.prime.tv.player.R;
import com.zalnotec.androidx.videoplayer.AppRun;
import com.zalnotec.androidx.videoplayer.StandInTest;
import com.zalnotec.androidx.videoplayer.activities.NewTVLoginOptionActivity;
import com.zalnotec.androidx.videoplayer.activities.SettingListActivityTest;
import com.zalnotec.androidx.videoplayer.activities.SettingsFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsAccountInfoTest extends StandInTest {

    /**
     * Returns the text of the view with this id on the settings screen. A view that is not a
     * TextView makes the cast throw.
     */
    private static String text(SettingsFragmentActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheStoredAccountAndSwitchingPlaylistLogsOutAfterConfirming() {
        SettingsFragmentActivity info = AppRun.open(SettingListActivityTest.clickTile(
                SettingListActivityTest.openSettings(server), "Account info"));
        // The username "demo" appearing marks the fields as filled, so the checks after it read
        // finished values.
        AppRun.waitUntil(() -> text(info, R.id.xi_tv_username).equals("demo"));
        assertEquals("Active", text(info, R.id.xi_tv_account_status));
        // Only the month and year at the end are checked, which leaves the leading day part and
        // its format free.
        assertTrue(text(info, R.id.xi_tv_expiry_date).endsWith("Jun 2030"));
        assertEquals("0", text(info, R.id.xi_tv_is_trial));
        assertEquals("0", text(info, R.id.xi_tv_active_connection));
        assertEquals("2", text(info, R.id.xi_tv_max_connection));
        assertTrue(text(info, R.id.xi_tv_created_at).endsWith("Jan 2024"));

        assertEquals("Switch playlist", text(info, R.id.tv_btn_logout));
        info.findViewById(R.id.tv_btn_logout).performClick();
        AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
        // The next screen starts only after the positive button of the confirmation dialog is
        // clicked.
        question.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(NewTVLoginOptionActivity.class.getName(), AppRun.nextScreen(info).getComponent().getClassName());
    }
}
