/*
 * Robolectric tests for the full-screen 24/7 player, reached through the dashboard search by
 * open247. They check key zapping, the parental lock, group switching, the channel list's
 * long-press menu, catch-up playback and handing a stream to an external recorder. Static helpers
 * shared with the guide test read the playing address (playing), send keys while advancing the
 * main looper (key), and click a RecyclerView row found by its text (clickRow, built on text).
 * Every test signs in the demo account against the server from the base class and waits on
 * asynchronous loads with AppRun.waitUntil instead of fixed sleeps.
 */
package com.zalnotec.androidx.videoplayer.fragments.cat247;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.prime.tv.player.R;
import com.zalnotec.androidx.videoplayer.AppRun;
import com.zalnotec.androidx.videoplayer.MyApplication;
import com.zalnotec.androidx.videoplayer.StandInTest;
import com.zalnotec.androidx.videoplayer.activities.DashBoardActivity;
import com.zalnotec.androidx.videoplayer.activities.LiveTVActivity247;
import com.zalnotec.androidx.videoplayer.activities.UniversalSearchHistoryLiveActivity;
import com.zalnotec.androidx.videoplayer.activities.VideoPlayerActivity;
import com.zalnotec.androidx.videoplayer.database.AppDatabase;
import com.zalnotec.androidx.videoplayer.models.PlayerModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.IOException;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

import unnamed.AppConstants;
import unnamed.ChannelListAdapter;
import unnamed.CloudSyncTask;

@RunWith(RobolectricTestRunner.class)
public class LiveFullScreenFragment247Test extends StandInTest {

    /** From home's search, the 24/7 channel found by name opens full screen. */
    static LiveTVActivity247 open247(DashBoardActivity home, String name) {
        UniversalSearchHistoryLiveActivity search = AppRun.openFrom(home, R.id.ll_search);
        ((EditText) search.findViewById(R.id.et_search)).setText(name);
        // The search results land in the pager's first fragment. Exactly one row is required so
        // that the click below picks the named channel and not some other match.
        AppRun.waitUntil(() -> search.pagerAdapter != null && search.pagerAdapter.getCount() > 0
                && search.pagerAdapter.getFragment(0).getView() != null
                && ((RecyclerView) search.pagerAdapter.getFragment(0).getView().findViewById(R.id.recycler_items)).getChildCount() == 1);
        ((RecyclerView) search.pagerAdapter.getFragment(0).getView().findViewById(R.id.recycler_items)).getChildAt(0).performClick();
        // The row click only records an intent under Robolectric, so the 24/7 activity is launched
        // from it explicitly.
        LiveTVActivity247 live = AppRun.open(shadowOf(search).getNextStartedActivity());
        LiveFullScreenFragment247 screen = (LiveFullScreenFragment247) live.currentFragment;
        // Two channels and a non-empty programme name mean both the group and its guide data have
        // loaded; later assertions on zapping and titles depend on both.
        AppRun.waitUntil(() -> screen.channelList.size() == 2 && screen.currentEpgName.getText().length() > 0);
        return live;
    }

    static String playing(LiveTVActivity247 live) {
        // The player's current media item holds the stream address, so tests compare its ending
        // (for example "/602.ts") to tell which channel is playing.
        return live.exoPlayer.getCurrentMediaItem().localConfiguration.uri.toString();
    }

    private static void key(LiveTVActivity247 live, int code, long waitMs) {
        live.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
        // Advancing the main looper's clock by waitMs runs work the key handler posted with a
        // delay up to that long; a shorter wait could assert before the channel changes.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(waitMs));
    }

    @Test
    public void zapsByKeysShowsTheProgrammeAndLockAsksForThePin() {
        DashBoardActivity home = AppRun.open(AppRun.loginDemo(server));
        LiveTVActivity247 live = open247(home, "classic movies");
        LiveFullScreenFragment247 screen = (LiveFullScreenFragment247) live.currentFragment;
        assertTrue(playing(live).endsWith("/live/demo/demo123/601.ts"));
        // The hour's first show lasts one minute, so the title depends on the UTC clock. At minute
        // 0 it is "Channel Ident"; at minute 5 it is "Midnight Express Train".
        String now = LocalTime.now(ZoneOffset.UTC).getMinute() < 1 ? "Channel Ident" : "Midnight Express Train";
        assertEquals(now, screen.currentEpgName.getText().toString());
        assertEquals("Classic Movies 24/7", ((TextView) live.findViewById(R.id.live_classic_channel_name)).getText().toString());

        // With two channels in the group, down moves from 601 to 602 and up returns to 601.
        key(live, KeyEvent.KEYCODE_DPAD_DOWN, 2500);
        assertTrue(playing(live).endsWith("/602.ts"));
        AppRun.waitUntil(() -> screen.currentEpgName.getText().toString().equals("Road Fury"));
        key(live, KeyEvent.KEYCODE_DPAD_UP, 2500);
        assertTrue(playing(live).endsWith("/601.ts"));

        MyApplication.getInstance().getPrefManager().setParentalPin("1234");
        // The lock is pressed while 601 plays, and the pin was set first so the lock has a pin to
        // check.
        live.findViewById(R.id.iv_full_lock).performClick();
        key(live, KeyEvent.KEYCODE_DPAD_DOWN, 2500);
        assertTrue(playing(live).endsWith("/602.ts"));
        // Leaving 601 is free, but coming back to it opens the pin dialog and leaves 602 playing
        // until the pin is accepted.
        key(live, KeyEvent.KEYCODE_DPAD_UP, 2500);
        AlertDialog pin = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(pin.isShowing());
        assertTrue(playing(live).endsWith("/602.ts"));
        ((EditText) pin.findViewById(R.id.et_pin)).setText("1234");
        pin.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(playing(live).endsWith("/601.ts"));

        // The longer wait gives the digit entry time to settle; the channel it selects lies in
        // another group, so the activity's current group changes too.
        key(live, KeyEvent.KEYCODE_9, 3500);
        AppRun.waitUntil(() -> playing(live).endsWith("/603.ts"));
        assertEquals("24/7 Series", live.currentGroupName);
    }

    @Test
    public void upAfterSteppingToASmallerGroupShowsItsChannel() {
        LiveTVActivity247 live = open247(AppRun.open(AppRun.loginDemo(server)), "action movies");
        LiveFullScreenFragment247 screen = (LiveFullScreenFragment247) live.currentFragment;
        // Stepping right switches to 24/7 Series, a one-channel group, so the fragment's channel
        // list shrinks from two to one.
        live.findViewById(R.id.iv_right_category).performClick(); // 24/7 Series has one channel
        AppRun.waitUntil(() -> "24/7 Series".equals(live.currentGroupName) && screen.channelList.size() == 1);
        live.onBackPressedCompat(); // closes the info panel
        assertEquals(View.GONE, screen.infoLayout.getVisibility());
        // With one channel, up has no other channel to move to, yet it shows the info panel again
        // for the same channel.
        key(live, KeyEvent.KEYCODE_DPAD_UP, 100);
        assertEquals(View.VISIBLE, screen.infoLayout.getVisibility());
        assertEquals("Sitcom Loop 24/7", ((TextView) live.findViewById(R.id.live_classic_channel_name)).getText().toString());
    }

    /** Lays a list out and clicks (or long-presses) the row showing the text. */
    public static void clickRow(RecyclerView list, String text, boolean longPress) {
        // A RecyclerView creates no row views until it is measured and laid out. Fixing it at
        // 1000×2000 pixels attaches every row that fits, so rows beyond that height cannot be
        // found.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Matching is by substring of the row's combined text, and the first matching row
            // wins.
            if (text(row).contains(text)) {
                if (longPress) {
                    row.performLongClick();
                } else {
                    row.performClick();
                }
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    private static String text(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder all = new StringBuilder();
        // Children's texts are joined with a trailing '|' each: a row holding TextViews "A" and
        // "B" gives "A|B|". Views that are neither TextViews nor groups add an empty string.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.append(text(((ViewGroup) view).getChildAt(i))).append('|');
        }
        return all.toString();
    }

    @Test
    public void catchUpListsTodaysPastShowsAndPlaysOneByItsTimeshiftAddress() throws InterruptedException {
        while (LocalTime.now(ZoneOffset.UTC).getMinute() == 0) {
            Thread.sleep(1000); // the hour's first show (one minute) ends at minute 1
        }
        DashBoardActivity home = AppRun.open(AppRun.loginDemo(server));
        LiveTVActivity247 live = open247(home, "classic movies");
        LiveFullScreenFragment247 screen = (LiveFullScreenFragment247) live.currentFragment;
        live.findViewById(R.id.open_channel_list).performClick();
        // Idling runs the posted work that builds the channel grid before it is laid out and
        // searched.
        shadowOf(getMainLooper()).idle();
        clickRow(screen.channelGrid, "Classic Movies 24/7", true);
        // The channel list's menu is a static field of ChannelListAdapter, not the fragment's own,
        // so it is polled there.
        AppRun.waitUntil(() -> ChannelListAdapter.popupWindow != null && ChannelListAdapter.popupWindow.isShowing());
        clickRow(ChannelListAdapter.popupWindow.getContentView().findViewById(R.id.recycler_popup), "Cloud catch-up", false);
        AppRun.waitUntil(() -> screen.catchUpGrid.getAdapter() != null);
        assertEquals("Classic Movies 24/7", screen.catchUpChannelName.getText().toString());
        clickRow(screen.catchUpGrid, "Channel Ident", false);
        // Catch-up playback starts a separate player activity, whose intent carries a PlayerModel
        // with the address.
        Intent player = shadowOf(live).getNextStartedActivity();
        // The pattern yields the date, a colon and the UTC hour, and the expected address appends
        // "-00". So start points at the top of the current hour, and duration=1 matches the
        // one-minute first show on stream 601.
        String hour = LocalDateTime.now(ZoneOffset.UTC).format(DateTimeFormatter.ofPattern("yyyy-MM-dd:HH"));
        String url = ((PlayerModel) player.getSerializableExtra("player_model")).getMedia_url();
        assertEquals(server.getBaseUrl() + "/streaming/timeshift.php?username=demo&password=demo123&stream=601&start=" + hour + "-00&duration=1", url);
        VideoPlayerActivity video = AppRun.open(player);
        assertEquals(url, video.exoPlayer.getCurrentMediaItem().localConfiguration.uri.toString());
    }

    @Test
    public void channelListLongPressMenuMarksAFavourite() {
        DashBoardActivity home = AppRun.open(AppRun.loginDemo(server));
        LiveTVActivity247 live = open247(home, "action movies");
        LiveFullScreenFragment247 screen = (LiveFullScreenFragment247) live.currentFragment;
        live.findViewById(R.id.open_channel_list).performClick();
        shadowOf(getMainLooper()).idle();
        clickRow(screen.channelGrid, "Action Movies 24/7", true);
        AppRun.waitUntil(() -> ChannelListAdapter.popupWindow != null && ChannelListAdapter.popupWindow.isShowing());
        RecyclerView menu = ChannelListAdapter.popupWindow.getContentView().findViewById(R.id.recycler_popup);
        // The menu is used once for reporting; the test then long-presses again to check that the
        // menu opens anew and still works.
        clickRow(menu, "Report channel", false);
        clickRow(screen.channelGrid, "Action Movies 24/7", true);
        AppRun.waitUntil(() -> ChannelListAdapter.popupWindow.isShowing());
        clickRow(ChannelListAdapter.popupWindow.getContentView().findViewById(R.id.recycler_popup), "Add to favourites", false);
        // Index 1 of 24/7 Movies is Action Movies 24/7, the channel long-pressed here.
        AppRun.waitUntil(() -> AppDatabase.getInstance(live).getChannels(live.connectionInfo.getUid(), "24/7 Movies").get(1).getLiveTVModel().isFavourite());
    }

    @Test
    public void channelListStartRecordingHandsTheRecorderAServedAddress() throws IOException {
        ComponentName recorder = new ComponentName(AppConstants.RECORDING_PACKAGE, "Record");
        ShadowPackageManager apps = shadowOf(MyApplication.getInstance().getPackageManager());
        // Registering a launcher activity under the recording package makes the package manager
        // report the recorder as installed, which the "Start recording" option is tested against.
        apps.addActivityIfNotPresent(recorder);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        apps.addIntentFilterForActivity(recorder, launcher);
        LiveTVActivity247 live = open247(AppRun.open(AppRun.loginDemo(server)), "action movies");
        live.findViewById(R.id.open_channel_list).performClick();
        shadowOf(getMainLooper()).idle();
        clickRow(((LiveFullScreenFragment247) live.currentFragment).channelGrid, "Action Movies 24/7", true);
        AppRun.waitUntil(() -> ChannelListAdapter.popupWindow != null && ChannelListAdapter.popupWindow.isShowing());
        clickRow(ChannelListAdapter.popupWindow.getContentView().findViewById(R.id.recycler_popup), "Start recording", false);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        String url = shadowOf(live).getNextStartedActivity().getStringExtra("url");
        // Only the prefix up to "602." is fixed; the assertion message prints the full address on
        // failure.
        assertTrue(url, url.startsWith(server.getBaseUrl() + "/live/demo/demo123/602."));
        CloudSyncTask.get(url); // an address the stand-in does not serve throws
    }
}
