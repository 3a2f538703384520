/*
 * Checks the Themes page. It should offer one radio button per theme code from DashBoardActivity.
 * Choosing "Theme L9" should be stored, so that home opens with DashboardnineFragment the next
 * time, instead of DashboardFourFragment, which it shows at first.
 */
package com.zalnotec.androidx.videoplayer.fragments;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.prime.tv.player.R;
import com.zalnotec.androidx.videoplayer.AppRun;
import com.zalnotec.androidx.videoplayer.StandInTest;
import com.zalnotec.androidx.videoplayer.activities.DashBoardActivity;
import com.zalnotec.androidx.videoplayer.activities.SettingListActivity;
import com.zalnotec.androidx.videoplayer.activities.SettingListActivityTest;
import com.zalnotec.androidx.videoplayer.activities.SettingsFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsThemesFragmentTest extends StandInTest {

    @Test
    public void chosenThemeIsStoredAndHomeShowsItNextTime() {
        DashBoardActivity home = AppRun.open(AppRun.loginDemo(server));
        assertEquals(DashboardFourFragment.class, home.currentFragment.getClass());
        SettingListActivity settings = AppRun.openFrom(home, R.id.ll_settings);
        View grid = settings.findViewById(R.id.setting_grid);
        // The settings grid must be visible before a tile is clicked.
        AppRun.waitUntil(() -> grid.getVisibility() == View.VISIBLE);
        SettingsFragmentActivity screen = AppRun.open(SettingListActivityTest.clickTile(settings, "Themes"));
        RadioGroup themes = ((SettingsThemesFragment) screen.currentFragment).themeGroup;
        // The radio group must hold exactly one child per theme code.
        assertEquals(DashBoardActivity.getThemeCodes().size(), themes.getChildCount());
        for (int i = 0; i < themes.getChildCount(); i++) {
            // The theme is found by its label, so the test does not depend on the order of the
            // buttons.
            if (((TextView) themes.getChildAt(i)).getText().toString().equals("Theme L9")) {
                themes.getChildAt(i).performClick();
            }
        }
        // Home is reopened with its original intent so that it reads the stored theme.
        assertEquals(DashboardnineFragment.class, AppRun.<DashBoardActivity>open(home.getIntent()).currentFragment.getClass());
    }
}
