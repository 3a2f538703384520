/*
 * Picks the second language on the Language page. It then checks that a settings screen opened
 * afterwards, Time format, runs with French as its first locale. Both pages are opened from the
 * same SettingListActivity, so the choice has to carry over to the later screen.
 */
package com.zalnotec.androidx.videoplayer.fragments;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.prime.tv.player.R;
import com.zalnotec.androidx.videoplayer.AppRun;
import com.zalnotec.androidx.videoplayer.StandInTest;
import com.zalnotec.androidx.videoplayer.activities.SettingListActivity;
import com.zalnotec.androidx.videoplayer.activities.SettingListActivityTest;
import com.zalnotec.androidx.videoplayer.activities.SettingsFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsLanguageFragmentTest extends StandInTest {

    @Test
    public void chosenLanguageIsAppliedOnTheNextScreen() {
        SettingListActivity settings = SettingListActivityTest.openSettings(server);
        SettingsFragmentActivity screen = AppRun.open(SettingListActivityTest.clickTile(settings, "Language"));
        ListView languages = screen.findViewById(R.id.lv_settings);
        // Position 1 must hold "français" for the click below to choose French.
        assertEquals("français", languages.getItemAtPosition(1));
        languages.performItemClick(null, 1, 1);
        SettingsFragmentActivity next = AppRun.open(SettingListActivityTest.clickTile(settings, "Time format"));
        assertEquals("fr", next.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }
}
