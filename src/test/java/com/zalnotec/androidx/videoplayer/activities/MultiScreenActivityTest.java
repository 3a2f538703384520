/*
 * Drives the multi-screen activity through Robolectric against the server field of StandInTest.
 * Each test logs in with the demo account, opens multi-screen from the home screen, accepts the
 * connection-limit dialog and picks a layout, then works with one frame. The static helpers follow
 * the order the screen needs: openWithLayout first, then a click on a frame view to show the
 * channel picker, then pick once for a category row and once for a channel row. frame reads back
 * the fragment held in a frame by its view id, and the tests use id 2. Two tests recreate the
 * activity to check that the picker list loads again.
 */
package com.zalnotec.androidx.videoplayer.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.fof.android.vlcplayer.VLCPlayer;
import com.prime.tv.player.R;
import com.zalnotec.androidx.videoplayer.AppRun;
import com.zalnotec.androidx.videoplayer.StandInTest;
import com.zalnotec.androidx.videoplayer.fragments.MultiScreenFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MultiScreenActivityTest extends StandInTest {

    /** Opens multi-screen from home and answers its two dialogs: OK, then the layout. */
    static MultiScreenActivity openWithLayout(DashBoardActivity home, int layoutIndex) {
        MultiScreenActivity multi = AppRun.openFrom(home, R.id.ll_multi_screen);
        // The limit dialog is shown after the screen opens, so this wait must pass before the cast
        // and the message check below.
        AppRun.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog limit = (AlertDialog) ShadowDialog.getLatestDialog();
        // The limit message must name the account's two connections, and its OK button leads on to
        // the layout list.
        assertTrue(((TextView) limit.findViewById(android.R.id.message)).getText().toString().contains("2 connections"));
        limit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The reference check waits for a new dialog to replace the limit one, so the list read
        // next belongs to the layout chooser.
        AppRun.waitUntil(() -> ShadowDialog.getLatestDialog() != limit);
        AlertDialog layouts = (AlertDialog) ShadowDialog.getLatestDialog();
        // layoutIndex serves as both the list position and the id of the click.
        layouts.getListView().performItemClick(null, layoutIndex, layoutIndex);
        AppRun.waitUntil(() -> true);
        return multi;
    }

    /** Clicks a row of the list the channel picker shows. */
    static void pick(MultiScreenActivity multi, int row) {
        // Polls until the picker list has more children than row, so getChildAt(row) below is not
        // null. For example, row 1 needs at least two children.
        AppRun.waitUntil(() -> {
            RecyclerView list = multi.extraFragmentContainer.findViewById(R.id.recycler_list);
            return list != null && list.getChildCount() > row;
        });
        ((RecyclerView) multi.extraFragmentContainer.findViewById(R.id.recycler_list)).getChildAt(row).performClick();
        AppRun.waitUntil(() -> true);
    }

    /**
     * Gives null when no fragment sits in that view id, and the cast fails if a fragment of
     * another type is there.
     */
    static MultiScreenFragment frame(MultiScreenActivity multi, int id) {
        return (MultiScreenFragment) multi.getSupportFragmentManager().findFragmentById(id);
    }

    @Test
    public void channelAddedToAFramePlaysStopsAndOpensFullScreen() {
        // Layout index 3 gives four frames, as the next assertion checks.
        MultiScreenActivity multi = openWithLayout(AppRun.open(AppRun.loginDemo(server)), 3);
        assertEquals(4, multi.flowLayout.getChildCount());

        // Clicking the empty frame with id 2 opens the channel picker in the extra fragment
        // container.
        multi.findViewById(2).performClick();
        // The first pick chooses a category row and the second chooses the first channel shown in
        // it.
        pick(multi, 1);
        pick(multi, 0);
        AppRun.waitUntil(() -> frame(multi, 2).isPlaying());
        VLCPlayer player = multi.fullScreenLayout.findViewById(R.id.vlc_player);
        // The media address is the server's base URL under /live, with the demo login in the path.
        assertEquals(server.getBaseUrl() + "/live/demo/demo123/201.ts", String.valueOf(player.mMediaPlayer.media));
        // The player request carries the User-Agent header set for the app.
        assertEquals("StandIn-Player/1.0", player.mMediaPlayer.headers.get("User-Agent"));
        // Playing a channel shows the full-screen layout with the channel name.
        assertEquals(View.VISIBLE, multi.parentFullScreenLayout.getVisibility());
        assertEquals("Sport One", multi.channelNameView.getText().toString());

        // It takes two back presses to hide the full-screen layout. After that, a click on the
        // playing frame starts StandaloneActivity instead of the picker.
        multi.onBackPressedCompat();
        multi.onBackPressedCompat();
        assertEquals(View.GONE, multi.parentFullScreenLayout.getVisibility());
        multi.findViewById(2).performClick();
        Intent full = shadowOf(multi).getNextStartedActivity();
        assertEquals(StandaloneActivity.class.getName(), full.getComponent().getClassName());
        assertEquals("Sport One", frame(multi, 2).getChannelModel().getLiveTVModel().getName());

        // A long click opens the frame's options popup.
        multi.findViewById(2).performLongClick();
        RecyclerView options = multi.popupWindow.getContentView().findViewById(R.id.recycler_popup);
        // The popup list is measured and laid out by hand so that its rows exist as children. Row
        // 2 is the Stop entry.
        options.measure(0, 0);
        options.layout(0, 0, 600, 1200);
        assertEquals("Stop", ((TextView) options.getChildAt(2)).getText().toString());
        options.getChildAt(2).performClick();
        // Stop clears the frame's channel, and with it the player's media.
        AppRun.waitUntil(() -> frame(multi, 2).getChannelModel() == null);
        assertNull(player.mMediaPlayer.media);
    }

    /** Recreates the screen, as a rotation does; the picker list it held loads again. */
    static void recreateAndWaitForList(MultiScreenActivity multi) {
        // The picker list must exist before recreate, so the check is about a list that was
        // showing.
        AppRun.waitUntil(() -> multi.extraFragmentContainer.findViewById(R.id.recycler_list) != null);
        multi.recreate();
        // Waits for the old instance to be destroyed before looking for its replacement.
        AppRun.waitUntil(multi::isDestroyed);
        // The new instance is taken from the resumed activities, and get() throws if no
        // MultiScreenActivity is there.
        MultiScreenActivity again = (MultiScreenActivity) ActivityLifecycleMonitorRegistry.getInstance()
                .getActivitiesInStage(Stage.RESUMED).stream().filter(a -> a instanceof MultiScreenActivity).findFirst().get();
        RecyclerView list = again.extraFragmentContainer.findViewById(R.id.recycler_list);
        // Passes once the recreated list has an adapter with at least one row.
        AppRun.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
    }

    @Test
    public void categoryListSurvivesRecreation() {
        MultiScreenActivity multi = openWithLayout(AppRun.open(AppRun.loginDemo(server)), 3);
        // The category list is showing when the screen is recreated.
        multi.findViewById(2).performClick();
        recreateAndWaitForList(multi);
    }

    @Test
    public void channelListSurvivesRecreation() {
        MultiScreenActivity multi = openWithLayout(AppRun.open(AppRun.loginDemo(server)), 3);
        multi.findViewById(2).performClick();
        // Picking row 1 moves the picker on to the channel list before recreation.
        pick(multi, 1);
        recreateAndWaitForList(multi);
    }
}
