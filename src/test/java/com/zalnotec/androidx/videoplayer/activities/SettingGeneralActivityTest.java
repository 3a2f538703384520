/*
 * Tests the general settings screen reached from the settings grid: its tab titles, and switches
 * whose changes show elsewhere. The first test flips the first switch on the App background tab,
 * which marks a restart as pending. Leaving then shows a question whose positive button starts the
 * splash screen and finishes this one. The second test reads the default switch states on the
 * Playback and Other tabs, then shows that turning off the date switch hides the date on the live
 * TV screen.
 */
package com.zalnotec.androidx.videoplayer.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.tabs.TabLayout;
import com.prime.tv.player.R;
import com.zalnotec.androidx.videoplayer.AppRun;
import com.zalnotec.androidx.videoplayer.StandInTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingGeneralActivityTest extends StandInTest {

    @Test
    public void showsTheAllowedTabsAndAChangeNeedingARestartRestartsOnLeaving() {
        SettingGeneralActivity general = AppRun.open(SettingListActivityTest.clickTile(
                SettingListActivityTest.openSettings(server), "General settings"));
        TabLayout tabs = general.findViewById(R.id.tabLayout);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // Each tab uses a custom view, so the title is read from its tab_text view and not
            // from the tab's own text.
            titles.add(((TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.tab_text)).getText().toString());
        }
        assertEquals(List.of("Auto start", "Auto updates", "TV guide", "App background", "Catch-up",
                "P2P stream", "Playback", "Other"), titles);

        // Index 3 is App background in the title list asserted above.
        general.viewPager.setCurrentItem(3);
        // Idling the main looper lets the pager create and attach the page's fragment before its
        // view is read.
        shadowOf(general.getMainLooper()).idle();
        ViewGroup page = general.pagerAdapter.getItem(3).getView().findViewById(R.id.ll_settings);
        ((SwitchMaterial) page.getChildAt(0)).performClick();
        assertTrue(general.restartPending);

        general.getOnBackPressedDispatcher().onBackPressed();
        AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
        question.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(general.getMainLooper()).idle();
        // The splash intent is checked only after the dialog's positive button and an idle looper.
        assertEquals(SplashActivity.class.getName(), shadowOf(general).getNextStartedActivity().getComponent().getClassName());
        assertTrue(general.isFinishing());
    }

    /** The page's first switch, its tab shown. */
    private static SwitchMaterial firstSwitch(SettingGeneralActivity general, int tab) {
        general.viewPager.setCurrentItem(tab);
        shadowOf(general.getMainLooper()).idle();
        return (SwitchMaterial) ((ViewGroup) general.pagerAdapter.getItem(tab).getView().findViewById(R.id.ll_settings)).getChildAt(0);
    }

    @Test
    public void autoPlayAndTheDateShowOnAsTheyAreAndTheDateSwitchedOffLeavesLiveTv() {
        DashBoardActivity home = AppRun.open(AppRun.loginDemo(server));
        SettingGeneralActivity general = AppRun.open(SettingListActivityTest.clickTile(
                SettingListActivityTest.openSettings(home), "General settings"));
        // Tab 6 is Playback and tab 7 is Other, and the first switch on each starts checked.
        assertTrue(firstSwitch(general, 6).isChecked());
        SwitchMaterial date = firstSwitch(general, 7);
        assertTrue(date.isChecked());
        date.performClick();

        // The same home is reused, so the live TV screen reads the setting that was just changed.
        LiveTVActivity live = AppRun.openFrom(home, R.id.ll_livetv);
        assertEquals(View.GONE, live.findViewById(R.id.live_date).getVisibility());
    }
}
