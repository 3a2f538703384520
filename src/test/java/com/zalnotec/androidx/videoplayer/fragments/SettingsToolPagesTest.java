/*
 * Walks through the simpler settings pages in one test: clearing the cache, the update notice, the
 * speed test, the support contacts, and the two pages that load a web address. page opens a tile's
 * screen from settings, and text reads the single text view those pages share.
 */
package com.zalnotec.androidx.videoplayer.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.prime.tv.player.R;
import com.zalnotec.androidx.videoplayer.AppRun;
import com.zalnotec.androidx.videoplayer.StandInTest;
import com.zalnotec.androidx.videoplayer.activities.SettingListActivity;
import com.zalnotec.androidx.videoplayer.activities.SettingListActivityTest;
import com.zalnotec.androidx.videoplayer.activities.SettingsFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SettingsToolPagesTest extends StandInTest {

    static SettingsFragmentActivity page(SettingListActivity settings, String tile) {
        return AppRun.open(SettingListActivityTest.clickTile(settings, tile));
    }

    /**
     * Reads tv_settings_text, the one text view used by the update, speed-test and support pages.
     */
    static String text(SettingsFragmentActivity page) {
        return ((TextView) page.findViewById(R.id.tv_settings_text)).getText().toString();
    }

    @Test
    public void clearCacheCheckUpdateSpeedTestSupportAndLiveChat() throws Exception {
        SettingListActivity settings = SettingListActivityTest.openSettings(server);
        // A file created in the cache directory is the evidence that the cache was really cleared.
        File cached = new File(settings.getCacheDir(), "posters.bin");
        assertTrue(cached.createNewFile());
        SettingsFragmentActivity clear = page(settings, "Clear cache");
        clear.findViewById(R.id.btn_settings_action).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deletion is only seen through the file disappearing, so the test waits for it rather
        // than checking right away.
        AppRun.waitUntil(() -> !cached.exists());

        assertEquals("Version 1.0 is installed; version 2 is available.", text(page(settings, "Check for update")));

        SettingsFragmentActivity speed = page(settings, "Speed test");
        speed.findViewById(R.id.btn_settings_action).performClick();
        // The result must be a number with exactly one decimal digit followed by "Mbps".
        AppRun.waitUntil(() -> text(speed).matches("Download speed: \\d+\\.\\d Mbps"));

        assertEquals("Email: support@example.com\nWhatsApp: +1 555 0100\nSkype: tvplayer.support\nTelegram: @tvplayer_support",
                text(page(settings, "Support")));
        // For these pages the fragment's root view is the WebView itself, and the shadow records
        // the last URL it was asked to load.
        WebView chat = (WebView) page(settings, "Live chat").currentFragment.getView();
        assertEquals("https://www.example.com/live-chat", shadowOf(chat).getLastLoadedUrl());
        WebView privacy = (WebView) page(settings, "Privacy policy").currentFragment.getView();
        assertEquals("https://www.example.com/privacy-policy", shadowOf(privacy).getLastLoadedUrl());
    }
}
