/*
 * Covers the two radio-list settings, stream format and device type, and their effects. The first
 * test checks that a choice is stored and shown as checked when the page is reopened. The second
 * checks that the chosen format becomes the extension of a live stream address. The third checks
 * that the TV device type changes the home layout. choice reads one radio row from either page.
 */
package com.zalnotec.androidx.videoplayer.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import com.fof.android.vlcplayer.VLCPlayer;
import com.prime.tv.player.R;
import com.zalnotec.androidx.videoplayer.AppRun;
import com.zalnotec.androidx.videoplayer.MyApplication;
import com.zalnotec.androidx.videoplayer.StandInTest;
import com.zalnotec.androidx.videoplayer.activities.DashBoardActivity;
import com.zalnotec.androidx.videoplayer.activities.LiveTVActivity;
import com.zalnotec.androidx.videoplayer.activities.SettingListActivity;
import com.zalnotec.androidx.videoplayer.activities.SettingListActivityTest;
import com.zalnotec.androidx.videoplayer.activities.SettingsFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsStreamFormatFragmentTest extends StandInTest {

    /**
     * The page's list uses the same recycler id for both settings. A null holder for an unbound
     * position would fail the cast's receiver.
     */
    private static RadioButton choice(SettingsFragmentActivity screen, int position) {
        RecyclerView list = screen.findViewById(R.id.recycler_sf);
        // Idling the main looper lets the list bind and lay out its rows, so a holder exists for
        // the position.
        shadowOf(screen.getMainLooper()).idle();
        // Each row's item view is itself the RadioButton.
        return (RadioButton) list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void streamFormatAndDeviceTypeAreStoredAndShownSelectedNextTime() {
        SettingListActivity settings = SettingListActivityTest.openSettings(server);
        // Stream format: auto is stored at first, "ts" is picked; device type: mobile, TV is picked.
        String[] tiles = {"Stream format", "Device type"};
        // Each pair holds the index expected checked on first open, then the index to pick. For
        // stream format these are 0 and 2, and for device type they are 1 and 0.
        int[][] firstAndPicked = {{0, 2}, {1, 0}};
        for (int i = 0; i < tiles.length; i++) {
            Intent intent = SettingListActivityTest.clickTile(settings, tiles[i]);
            SettingsFragmentActivity screen = AppRun.open(intent);
            assertTrue(choice(screen, firstAndPicked[i][0]).isChecked());
            choice(screen, firstAndPicked[i][1]).performClick();
            // The page is finished and reopened from the same intent, so the checked state must
            // come from stored preferences, not from the old views.
            screen.finish();

            SettingsFragmentActivity again = AppRun.open(intent);
            assertTrue(choice(again, firstAndPicked[i][1]).isChecked());
            assertFalse(choice(again, firstAndPicked[i][0]).isChecked());
        }
        // Index 2 of stream format was stored as "ts", and index 0 of device type as the TV
        // layout.
        assertEquals("ts", MyApplication.getInstance().getPrefManager().getStreamFormat());
        assertTrue(MyApplication.getInstance().getPrefManager().isTvLayout());
    }

    @Test
    public void aChosenStreamFormatIsTheExtensionOfTheLiveAddress() {
        DashBoardActivity home = AppRun.open(AppRun.loginDemo(server));
        SettingListActivity settings = SettingListActivityTest.openSettings(home);
        // Picks index 1 of stream format, which the assertion below expects to give an .m3u8
        // address.
        choice(AppRun.open(SettingListActivityTest.clickTile(settings, "Stream format")), 1).performClick();

        LiveTVActivity live = AppRun.openFrom(home, R.id.ll_livetv);
        RecyclerView rows = live.findViewById(R.id.recycler_channels);
        AppRun.waitUntil(() -> rows.getChildCount() > 0);
        // Row 1 is channel 102.
        rows.getChildAt(1).performClick();
        AppRun.waitUntil(() -> true);
        VLCPlayer player = live.findViewById(R.id.player_view);
        // The media handed to the VLC player's media player must be the live address with the
        // chosen extension.
        assertEquals(server.getBaseUrl() + "/live/demo/demo123/102.m3u8", String.valueOf(player.mMediaPlayer.media));
    }

    @Test
    public void theTvDeviceTypeLaysHomeOutForTv() {
        DashBoardActivity home = AppRun.open(AppRun.loginDemo(server));
        // Before the change, home shows the notification icon.
        assertEquals(View.VISIBLE, home.findViewById(R.id.ivNotification).getVisibility());
        SettingListActivity settings = SettingListActivityTest.openSettings(home);
        choice(AppRun.open(SettingListActivityTest.clickTile(settings, "Device type")), 0).performClick();

        // Reopening home with its original intent applies the stored device type, which hides the
        // icon.
        DashBoardActivity again = AppRun.open(home.getIntent());
        assertEquals(View.GONE, again.findViewById(R.id.ivNotification).getVisibility());
    }
}
