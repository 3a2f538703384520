/*
 * Drives a live-channel search into full-screen playback and then zaps to the next channel. The
 * search must leave exactly one result row in the first pager fragment, and clicking that row
 * starts LiveTVActivity in full-screen mode. The test reads the fragment's channel list, programme
 * text and channel name, and the player's media URL, both before and after a D-pad down key. The
 * key changes the shown name at once. The stream and the recents history change only after the
 * main looper is idled, so the history check comes last.
 */
package com.zalnotec.androidx.videoplayer.fragments;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.prime.tv.player.R;
import com.zalnotec.androidx.videoplayer.AppRun;
import com.zalnotec.androidx.videoplayer.StandInTest;
import com.zalnotec.androidx.videoplayer.activities.LiveTVActivity;
import com.zalnotec.androidx.videoplayer.activities.UniversalSearchHistoryLiveActivity;
import com.zalnotec.androidx.videoplayer.database.AppDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LiveFullScreenFragmentTest extends StandInTest {

    @Test
    public void aFoundChannelPlaysFullScreenWithItsProgrammeAndDownZapsToTheNextSavedToRecents() {
        UniversalSearchHistoryLiveActivity search = AppRun.openFrom(AppRun.open(AppRun.loginDemo(server)), R.id.ll_search);
        ((EditText) search.findViewById(R.id.et_search)).setText("stand-in news");
        // The condition needs the adapter, its first fragment's view and exactly one child in that
        // fragment's list, because the click below reads child 0 of that list and each of these
        // could still be null.
        AppRun.waitUntil(() -> search.pagerAdapter != null && search.pagerAdapter.getCount() > 0
                && search.pagerAdapter.getFragment(0).getView() != null
                && ((RecyclerView) search.pagerAdapter.getFragment(0).getView().findViewById(R.id.recycler_items)).getChildCount() == 1);
        ((RecyclerView) search.pagerAdapter.getFragment(0).getView().findViewById(R.id.recycler_items)).getChildAt(0).performClick();
        LiveTVActivity live = AppRun.open(shadowOf(search).getNextStartedActivity());
        assertTrue(live.isLiveFullScreen());
        LiveFullScreenFragment screen = (LiveFullScreenFragment) live.currentFragment;
        // Two channels in the list and a non-empty programme name mark the screen as loaded. The
        // URL check then expects stream 101 for the channel found by the search.
        AppRun.waitUntil(() -> screen.channels.size() == 2 && screen.currentEpgName.getText().length() > 0);
        assertEquals(server.getBaseUrl() + "/live/demo/demo123/101.ts", String.valueOf(live.player.mMediaPlayer.media));
        assertEquals("Stand-in News 24", screen.channelNameText.getText().toString());

        // The key goes through the activity's onKeyDown, so the activity's own key handling
        // decides which channel comes next.
        live.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        assertEquals("World Report", screen.channelNameText.getText().toString());
        // The name already changed without any idling, but the stream is only expected to be 102
        // after 2.5 seconds of simulated main-looper time.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals(server.getBaseUrl() + "/live/demo/demo123/102.ts", String.valueOf(live.player.mMediaPlayer.media));
        AppRun.waitUntil(() -> !AppDatabase.getInstance(live).getHistory(live.connectionInfo.getUid()).isEmpty());
        // The first history entry for this connection, converted through LiveTVActivity.live, must
        // be stream 102, the channel reached with the key.
        assertEquals("102", LiveTVActivity.live(AppDatabase.getInstance(live).getHistory(live.connectionInfo.getUid()).get(0)).getStream_id());
    }
}
