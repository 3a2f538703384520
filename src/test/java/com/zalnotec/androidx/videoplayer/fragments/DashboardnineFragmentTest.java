/*
 * Checks home in theme L9, which has a live preview and a row of user-picked apps. The test
 * registers a launchable activity so the app picker has a known entry, then waits for the preview
 * to play and taps it. It picks that app into the row, checks that D-pad left from the row's first
 * app focuses the add-apps item, and checks that tapping the app launches its package. Finally it
 * walks sixteen tiles and the logout confirmation.
 */
package com.zalnotec.androidx.videoplayer.fragments;

import static com.zalnotec.androidx.videoplayer.fragments.HomeThemes.checkTiles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.KeyEvent;

import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.prime.tv.player.R;
import com.zalnotec.androidx.videoplayer.AppRun;
import com.zalnotec.androidx.videoplayer.MyApplication;
import com.zalnotec.androidx.videoplayer.StandInTest;
import com.zalnotec.androidx.videoplayer.activities.CategoryListActivity;
import com.zalnotec.androidx.videoplayer.activities.DashBoardActivity;
import com.zalnotec.androidx.videoplayer.activities.LiveTVActivity;
import com.zalnotec.androidx.videoplayer.activities.MultiScreenActivity;
import com.zalnotec.androidx.videoplayer.activities.SettingsFragmentActivity;
import com.zalnotec.androidx.videoplayer.activities.UniversalSearchHistoryLiveActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class DashboardnineFragmentTest extends StandInTest {

    @Test
    public void homeInTheme9PlaysAPreviewKeepsAppShortcutsOpensEachTileAndLogsOut() throws Exception {
        // A MAIN filter with the LAUNCHER category makes this activity show up as a launchable
        // app; the activity is registered before its filter is attached.
        ComponentName notes = new ComponentName("org.example.notes", "org.example.notes.Main");
        ShadowPackageManager apps = shadowOf(MyApplication.getInstance().getPackageManager());
        apps.addActivityIfNotPresent(notes);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        apps.addIntentFilterForActivity(notes, launcher);
        // Every media source reports a 60 000 ms duration and no preparation delay, so the preview
        // can prepare and start.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        DashBoardActivity home = HomeThemes.open(server, "L9");
        HomeThemes.checkHeader(home);
        DashboardnineFragment theme = (DashboardnineFragment) home.currentFragment;
        // playing is the fragment's own flag, and the preview tap below is only checked once it is
        // set.
        AppRun.waitUntil(() -> theme.playing);
        home.findViewById(R.id.fl_player).performClick();
        assertEquals("live_fullscreen", shadowOf(home).getNextStartedActivity().getStringExtra("media_type"));

        home.findViewById(R.id.ll_addapps1).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        VerticalGridView installed = picker.findViewById(R.id.rv_appsdialog);
        // Waits for the list to load and for the grid to hold one child per app, so each adapter
        // position used below has a bound view holder.
        AppRun.waitUntil(() -> theme.installedApps != null && installed.getChildCount() == theme.installedApps.size());
        for (int i = 0; i < theme.installedApps.size(); i++) {
            // The match is made by package because the app's position among the installed apps is
            // not fixed.
            if (theme.installedApps.get(i).getPlayer_package_name().equals("org.example.notes")) {
                installed.findViewHolderForAdapterPosition(i).itemView.performClick();
            }
        }
        // The selection is counted in addedApps before OK applies it to the home row.
        AppRun.waitUntil(() -> theme.addedApps.size() == 1);
        picker.findViewById(R.id.btn_ok).performClick();
        RecyclerView row = home.findViewById(R.id.rv_apps);
        AppRun.waitUntil(() -> row.getChildCount() == 1);
        // Leaving touch mode lets the row's item take focus through requestFocus, which the wait
        // below depends on.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        // Both the view's focus and the fragment's selectedAppPosition must agree on index 0
        // before the key is sent.
        AppRun.waitUntil(() -> row.getChildAt(0).requestFocus() && theme.selectedAppPosition == 0);
        shadowOf(home).setCurrentFocus(row.getChildAt(0)); // Robolectric's activity keeps its own focus record
        // D-pad left from position 0 of the row must move focus onto addAppsItem.
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        assertTrue(theme.addAppsItem.isFocused());
        row.getChildAt(0).performClick();
        assertEquals("org.example.notes", shadowOf(home).getNextStartedActivity().getComponent().getPackageName());

        // These are sixteen pairs; besides the common tiles, this theme has app list, refresh data
        // and account tiles, each starting SettingsFragmentActivity.
        checkTiles(home, R.id.ll_livetv, LiveTVActivity.class, R.id.ll_movies, CategoryListActivity.class,
                R.id.ll_series, CategoryListActivity.class, R.id.ll_epg, CategoryListActivity.class,
                R.id.ll_catch_up, CategoryListActivity.class, R.id.ll_favourite, UniversalSearchHistoryLiveActivity.class,
                R.id.ll_recent, UniversalSearchHistoryLiveActivity.class, R.id.ll_search, UniversalSearchHistoryLiveActivity.class,
                R.id.ll_multi_screen, MultiScreenActivity.class, R.id.ll_recording, SettingsFragmentActivity.class,
                R.id.ll_vpn, SettingsFragmentActivity.class, R.id.ll_app_list, SettingsFragmentActivity.class,
                R.id.ll_refreshdata, SettingsFragmentActivity.class, R.id.ll_account, SettingsFragmentActivity.class,
                R.id.iv_radio, LiveTVActivity.class,
                R.id.ll_settings, "com.zalnotec.androidx.videoplayer.activities.SettingListActivity");
        HomeThemes.checkLogout(home, R.id.iv_logout);
    }
}
