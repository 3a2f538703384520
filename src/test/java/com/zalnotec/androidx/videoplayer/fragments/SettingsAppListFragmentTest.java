/*
 * Registers a launchable activity from another package with the shadow package manager and stores
 * a parental PIN. It then locks that app from the lock list and checks that launching it from the
 * app list asks for the PIN first. Both lists are ListViews on SettingsFragmentActivity screens,
 * and their rows are found by the activity class name they hold. The locked set stores package
 * names, so clicking the row "org.example.game.Main" stores "org.example.game".
 */
package com.zalnotec.androidx.videoplayer.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.prime.tv.player.R;
import com.zalnotec.androidx.videoplayer.AppRun;
import com.zalnotec.androidx.videoplayer.MyApplication;
import com.zalnotec.androidx.videoplayer.StandInTest;
import com.zalnotec.androidx.videoplayer.activities.DashBoardActivity;
import com.zalnotec.androidx.videoplayer.activities.SettingsFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class SettingsAppListFragmentTest extends StandInTest {

    /**
     * Linear search for the item equal to the label. Calling equals on the label means null items
     * are simply skipped, and a label that is not found fails the test.
     */
    static int position(ListView list, String label) {
        for (int i = 0; i < list.getCount(); i++) {
            if (label.equals(list.getItemAtPosition(i))) return i;
        }
        throw new AssertionError("no app " + label);
    }

    @Test
    public void installedAppsAreListedAndALockedOneAsksForThePinBeforeItOpens() {
        ComponentName game = new ComponentName("org.example.game", "org.example.game.Main");
        // The MAIN action with the LAUNCHER category is what lets the added activity count as a
        // launchable app in the lists.
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        DashBoardActivity home = AppRun.open(AppRun.loginDemo(server));
        shadowOf(home.getPackageManager()).addActivityIfNotPresent(game);
        shadowOf(home.getPackageManager()).addIntentFilterForActivity(game, launcher);
        // The app-list click below expects this PIN.
        MyApplication.getInstance().getPrefManager().setParentalPin("1234");

        SettingsFragmentActivity locks = AppRun.openFrom(home, R.id.iv_lock_app_list);
        ListView lockList = locks.findViewById(R.id.lv_settings);
        lockList.performItemClick(null, position(lockList, "org.example.game.Main"), 0);
        assertEquals(Set.of("org.example.game"), MyApplication.getInstance().getPrefManager().getLockedApps());

        SettingsFragmentActivity apps = AppRun.openFrom(home, R.id.iv_app_list);
        ListView appList = apps.findViewById(R.id.lv_settings);
        appList.performItemClick(null, position(appList, "org.example.game.Main"), 0);
        // The click on a locked app only shows the PIN dialog, so no activity has been started
        // yet.
        assertNull(shadowOf(apps).getNextStartedActivity());
        AlertDialog pin = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(pin.isShowing());
        ((EditText) pin.findViewById(R.id.et_pin)).setText("1234");
        pin.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // With the matching PIN confirmed, the started intent targets exactly the registered
        // component.
        assertEquals(game, shadowOf(apps).getNextStartedActivity().getComponent());
    }
}
