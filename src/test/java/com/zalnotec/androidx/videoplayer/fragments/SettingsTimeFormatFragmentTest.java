/*
 * Checks that the time format page switches the pattern that AppUtils.createTimeFormat builds,
 * from the 12-hour "hh:mm a" default to "HH:mm" and back.
 */
package com.zalnotec.androidx.videoplayer.fragments;

import static org.junit.Assert.assertEquals;

import com.prime.tv.player.R;
import com.zalnotec.androidx.videoplayer.AppRun;
import com.zalnotec.androidx.videoplayer.StandInTest;
import com.zalnotec.androidx.videoplayer.activities.SettingListActivity;
import com.zalnotec.androidx.videoplayer.activities.SettingListActivityTest;
import com.zalnotec.androidx.videoplayer.activities.SettingsFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class SettingsTimeFormatFragmentTest extends StandInTest {

    @Test
    public void chosenHourFormatIsUsedForGuideTimes() {
        SettingListActivity settings = SettingListActivityTest.openSettings(server);
        SettingsFragmentActivity screen = AppRun.open(SettingListActivityTest.clickTile(settings, "Time format"));
        assertEquals("hh:mm a", AppUtils.createTimeFormat(screen).toPattern());
        // Each radio click should store the choice at once, since the pattern is read again right
        // after without leaving the page.
        screen.findViewById(R.id.rb_time_24).performClick();
        assertEquals("HH:mm", AppUtils.createTimeFormat(screen).toPattern());
        // Switching back proves the setting changes in both directions, not only away from the
        // default.
        screen.findViewById(R.id.rb_time_12).performClick();
        assertEquals("hh:mm a", AppUtils.createTimeFormat(screen).toPattern());
    }
}
