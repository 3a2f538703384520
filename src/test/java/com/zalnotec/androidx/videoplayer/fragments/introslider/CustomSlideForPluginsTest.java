/*
 * Robolectric test that opens the "Plugins" tile from settings and checks the plugin list and its
 * store link. SettingListActivityTest supplies the settings screen and tile click. The plugin
 * screen is launched from the returned intent, and the test waits until its second row exists
 * before reading the list.
 */
package com.zalnotec.androidx.videoplayer.fragments.introslider;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prime.tv.player.R;
import com.zalnotec.androidx.videoplayer.AppRun;
import com.zalnotec.androidx.videoplayer.StandInTest;
import com.zalnotec.androidx.videoplayer.activities.SettingListActivityTest;
import com.zalnotec.androidx.videoplayer.activities.SettingsFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomSlideForPluginsTest extends StandInTest {

    @Test
    public void pluginsTileListsThePluginsAndInstallOpensTheStoreAddress() {
        Intent started = SettingListActivityTest.clickTile(SettingListActivityTest.openSettings(server), "Plugins");
        // The tile's intent carries req_tag 12, which the settings activity receives when started.
        assertEquals(12, started.getIntExtra("req_tag", 0));
        SettingsFragmentActivity screen = AppRun.open(started);
        AppRun.waitUntil(() -> screen.findViewById(R.id.rv_plugin) != null
                && ((RecyclerView) screen.findViewById(R.id.rv_plugin)).findViewHolderForAdapterPosition(1) != null);
        RecyclerView list = screen.findViewById(R.id.rv_plugin);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Recorder", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.text_plugin_name)).getText().toString());

        // the player plugin is offered in the store only
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent store = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store is opened as an ACTION_VIEW intent on a market: address built from the
        // plugin's package id.
        assertEquals("market://details?id=tv.player.plugin", store.getDataString());
    }
}
