/*
 * Checks recording from the live channel menu in two passes. Without the recording package
 * installed, the menu's recording action opens a settings page with req_tag 12, where a folder
 * path is typed and saved. After a package with AppConstants.RECORDING_PACKAGE is installed, the
 * same action starts an activity whose EXTRA_INTENT carries that saved path and the channel's live
 * address.
 */
package com.zalnotec.androidx.videoplayer.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.EditText;

import com.prime.tv.player.R;
import com.zalnotec.androidx.videoplayer.AppRun;
import com.zalnotec.androidx.videoplayer.MyApplication;
import com.zalnotec.androidx.videoplayer.StandInTest;
import com.zalnotec.androidx.videoplayer.activities.DashBoardActivity;
import com.zalnotec.androidx.videoplayer.activities.LiveTVActivity;
import com.zalnotec.androidx.videoplayer.activities.SettingsFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.AppConstants;

@RunWith(RobolectricTestRunner.class)
public class SettingsRecordingFragmentTest extends StandInTest {

    @Test
    public void recordNowWithoutThePluginOpensTheRecordingPageWhosePathTheNextRecordingUses() {
        DashBoardActivity home = AppRun.open(AppRun.loginDemo(server));
        LiveTVActivity live = AppRun.openFrom(home, R.id.ll_livetv);
        // The menu helper taps row 0, so the wait ensures the channel rows exist first.
        AppRun.waitUntil(() -> LiveClassicFragmentTest.rows(live).getChildCount() > 0);
        LiveClassicFragmentTest.menu(live, 0, "Start recording this channel?");
        Intent settings = shadowOf(live).getNextStartedActivity();
        // The test expects tag 12 for the recording-path page. The same intent is then opened to
        // fill it in.
        assertEquals(12, settings.getIntExtra("req_tag", 0));
        SettingsFragmentActivity page = AppRun.open(settings);
        ((EditText) page.findViewById(R.id.et_settings_value)).setText("/storage/emulated/0/MyRecordings");
        // The action button stores the typed path in preferences, where the next recording reads
        // it.
        page.findViewById(R.id.btn_settings_action).performClick();
        assertEquals("/storage/emulated/0/MyRecordings", MyApplication.getInstance().getPrefManager().getRecordingPath());

        PackageInfo plugin = new PackageInfo();
        plugin.packageName = AppConstants.RECORDING_PACKAGE;
        // Once the package manager reports this package as installed, the second menu tap takes
        // the recording branch instead of opening settings.
        shadowOf(live.getPackageManager()).installPackage(plugin);
        LiveClassicFragmentTest.menu(live, 0, "Start recording this channel?");
        // The started activity wraps the actual recording request in EXTRA_INTENT, so the extras
        // are read from that inner intent.
        Intent recording = shadowOf(live).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("/storage/emulated/0/MyRecordings", recording.getStringExtra("path"));
        // Row 0 is channel 101, so the recording URL ends in 101.m3u8.
        assertEquals(server.getBaseUrl() + "/live/demo/demo123/101.m3u8", recording.getStringExtra("url"));
    }
}
