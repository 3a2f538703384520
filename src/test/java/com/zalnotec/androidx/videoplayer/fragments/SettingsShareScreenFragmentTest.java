/*
 * Exercises the "Share screen" settings page. It checks the version label, and that the share
 * button asks the system for screen-capture consent. Granting consent should relabel the button
 * "Shared", and back should close the page. The consent request is captured as a
 * started-for-result intent, and the result is fed back through the activity shadow.
 */
package com.zalnotec.androidx.videoplayer.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;

import com.zalnotec.androidx.videoplayer.AppRun;
import com.zalnotec.androidx.videoplayer.StandInTest;
import com.zalnotec.androidx.videoplayer.activities.SettingListActivity;
import com.zalnotec.androidx.videoplayer.activities.SettingListActivityTest;
import com.zalnotec.androidx.videoplayer.activities.SettingsFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsShareScreenFragmentTest extends StandInTest {

    @Test
    public void shareScreenShowsTheVersionAsksToCaptureTheScreenMarksSharedAndBackCloses() {
        SettingListActivity settings = SettingListActivityTest.openSettings(server);
        Intent started = SettingListActivityTest.clickTile(settings, "Share screen");
        // The test expects tag 6 for the share-screen page.
        assertEquals(6, started.getIntExtra("req_tag", 0));
        SettingsFragmentActivity screen = AppRun.open(started);
        SettingsShareScreenFragment share = (SettingsShareScreenFragment) screen.currentFragment;
        assertEquals("Version 1.0", share.versionText.getText().toString());
        share.shareScreenButton.performClick();
        // The button starts the consent screen for a result, so it is read from the for-result
        // record rather than from the plain started-activity queue.
        Intent consent = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The expected component comes from the system's own createScreenCaptureIntent, so the
        // test does not hard-code which activity grants capture.
        assertEquals(((MediaProjectionManager) screen.getSystemService(Context.MEDIA_PROJECTION_SERVICE)).createScreenCaptureIntent().getComponent(),
                consent.getComponent());
        // Returning RESULT_OK for the same consent intent is what switches the button label.
        shadowOf(screen).receiveResult(consent, Activity.RESULT_OK, new Intent());
        assertEquals("Shared", share.shareScreenButton.getText().toString());
        share.backButton.performClick();
        // Back finishes the hosting activity rather than popping a fragment.
        assertTrue(screen.isFinishing());
    }
}
