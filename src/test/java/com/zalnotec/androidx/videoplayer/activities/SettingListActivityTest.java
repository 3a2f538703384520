/*
 * Tests the settings grid and supplies helpers that other tests reuse to reach it. openSettings
 * logs in or takes an open dashboard, opens the settings tile and waits for the grid to show.
 * clickTile finds a tile by label in the fragment's model list, scrolls it into view, clicks it
 * and returns the intent it started. The tests check which tiles appear, which screen and request
 * tag each tile opens, and that the connection's uid is passed along. They also check that a
 * signed-in account and an active profile add their own tiles.
 */
package com.zalnotec.androidx.videoplayer.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.prime.tv.player.R;
import com.zalnotec.androidx.videoplayer.AppRun;
import com.zalnotec.androidx.videoplayer.MyApplication;
import com.zalnotec.androidx.videoplayer.StandInTest;
import com.zalnotec.androidx.videoplayer.database.AppDatabase;
import com.zalnotec.androidx.videoplayer.fragments.SettingsAccountInfo;
import com.zalnotec.androidx.videoplayer.fragments.SettingListFragmentNew;
import com.zalnotec.androidx.videoplayer.models.ConnectionInfoModel;
import com.zalnotec.androidx.videoplayer.models.ProfileModel;
import com.zalnotec.androidx.videoplayer.models.SettingModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SettingListActivityTest extends StandInTest {

    /** Opens home's settings tile and waits for its grid of tiles. */
    public static SettingListActivity openSettings(StandInServer server) {
        // The cast makes this call resolve to the dashboard overload below rather than to this
        // method.
        return openSettings((DashBoardActivity) AppRun.open(AppRun.loginDemo(server)));
    }

    public static SettingListActivity openSettings(DashBoardActivity home) {
        SettingListActivity settings = AppRun.openFrom(home, R.id.ll_settings);
        View grid = settings.findViewById(R.id.setting_grid);
        // clickTile needs the grid's view holders, so callers get the screen only after the grid
        // is visible.
        AppRun.waitUntil(() -> grid.getVisibility() == View.VISIBLE);
        return settings;
    }

    /** Clicks the tile with this label and returns the screen it starts. */
    public static Intent clickTile(SettingListActivity settings, String label) {
        // The labels come from the fragment's model list, whose index matches the adapter position
        // used below.
        SettingListFragmentNew menu = (SettingListFragmentNew) settings.currentFragment;
        RecyclerView grid = settings.findViewById(R.id.setting_grid);
        for (int i = 0; i < menu.settingModels.size(); i++) {
            if (menu.settingModels.get(i).getSettingname().equals(label)) {
                // Scrolling and idling bind the row first, because
                // findViewHolderForAdapterPosition returns null for a position that has no view
                // yet.
                grid.scrollToPosition(i);
                shadowOf(settings.getMainLooper()).idle();
                grid.findViewHolderForAdapterPosition(i).itemView.performClick();
                return shadowOf(settings).getNextStartedActivity();
            }
        }
        // Reached only when no model has this label, for example a tile that the config leaves
        // out.
        throw new AssertionError("no tile " + label);
    }

    @Test
    public void gridShowsTheTilesTheConfigAllowsAndEachOpensItsScreen() {
        SettingListActivity settings = openSettings(server);
        List<String> labels = new ArrayList<>();
        for (SettingModel tile : ((SettingListFragmentNew) settings.currentFragment).settingModels) {
            labels.add(tile.getSettingname());
        }
        assertTrue(labels.containsAll(List.of("Account info", "Stream format", "Player selection",
                "External players", "General settings", "Device type", "Refresh data")));
        assertTrue(labels.contains("Share screen"));
        // The config offers in-app subscription: Remove ads opens the premium page.
        assertEquals(PurchaseActivity.class.getName(), clickTile(settings, "Remove ads").getComponent().getClassName());

        long uid = settings.connectionInfo.getUid();
        // Tiles and tags are paired by index, so Account info expects req_tag 1, Device type 16
        // and Refresh data 17.
        String[] tiles = {"Account info", "Stream format", "Player selection", "External players", "Device type", "Refresh data"};
        int[] tags = {1, 2, 4, 5, 16, 17};
        for (int i = 0; i < tiles.length; i++) {
            Intent started = clickTile(settings, tiles[i]);
            assertEquals(SettingsFragmentActivity.class.getName(), started.getComponent().getClassName());
            // A missing extra reads as 0, which matches none of the expected tags.
            assertEquals(tags[i], started.getIntExtra("req_tag", 0));
            assertEquals(uid, ((ConnectionInfoModel) started.getParcelableExtra("connectionInfoModel")).getUid());
            SettingsFragmentActivity screen = AppRun.open(started);
            // Opening each screen checks that its title matches the tile and that its fragment was
            // attached.
            assertEquals(tiles[i], screen.binding.titleText.getText().toString());
            assertTrue(screen.currentFragment.isAdded());
        }
        Intent general = clickTile(settings, "General settings");
        assertEquals(SettingGeneralActivity.class.getName(), general.getComponent().getClassName());
        assertEquals(uid, ((ConnectionInfoModel) general.getParcelableExtra("connectionInfoModel")).getUid());
    }

    /** A signed-in cloud account and a chosen profile add the My account tile and the profile header. */
    @Test
    public void profileHeaderAndMyAccountTilesOpenTheirPages() {
        // The stored online user makes the grid add the My account tile, and commit writes it
        // before the login starts.
        MyApplication.getInstance().getSharedPreferences("app_prefs", 0).edit()
                .putString("online_user", "{\"userId\":\"u1\"}").commit();
        Intent start = AppRun.loginDemo(server);
        ConnectionInfoModel connection = start.getParcelableExtra("connectionInfoModel");
        ProfileModel kid = new ProfileModel();
        kid.setName("Kid");
        // The profile is saved before its id is read and set as the connection's active profile.
        AppDatabase.getInstance(MyApplication.getInstance()).saveProfile(kid);
        connection.setActiveProfileId(kid.getId());
        // The changed connection replaces the extra in the login intent, so the dashboard starts
        // with this profile.
        DashBoardActivity home = AppRun.open(start.putExtra("connectionInfoModel", connection));
        SettingListActivity settings = AppRun.openFrom(home, R.id.ll_settings);
        View grid = settings.findViewById(R.id.setting_grid);
        AppRun.waitUntil(() -> grid.getVisibility() == View.VISIBLE);

        // The profile header appears as a tile labelled with the profile name, here Kid.
        SettingsFragmentActivity header = AppRun.open(clickTile(settings, "Kid"));
        assertTrue(header.currentFragment instanceof SettingsAccountInfo && header.currentFragment.isResumed());
        SettingsFragmentActivity account = AppRun.open(clickTile(settings, "My account"));
        assertEquals("Signed in as u1", ((android.widget.TextView) account.findViewById(R.id.tv_settings_text)).getText().toString());
    }
}
