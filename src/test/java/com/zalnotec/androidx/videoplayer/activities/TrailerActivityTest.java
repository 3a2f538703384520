/*
 * Drives TrailerActivity under Robolectric with a trailer id in the "youtube_id" extra, after
 * first passing the splash screen against the test server. The playback test registers a 120000 ms
 * clip with ShadowMediaPlayer for the server URL the activity is expected to build from the id, so
 * the shadow player can prepare it. It then toggles pause and play and seeks through the seek bar
 * callback. The other test gives an empty id and expects the activity to finish with a toast.
 */
package com.zalnotec.androidx.videoplayer.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.widget.SeekBar;

import com.prime.tv.player.R;
import com.zalnotec.androidx.videoplayer.AppRun;
import com.zalnotec.androidx.videoplayer.MyApplication;
import com.zalnotec.androidx.videoplayer.StandInTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class TrailerActivityTest extends StandInTest {

    /**
     * The splash screen is started and advanced first, so the app state it sets up exists before
     * the trailer screen is built; setup() takes that screen through create, start and resume.
     */
    private TrailerActivity open(String youtubeId) {
        AppRun.nextScreen(AppRun.startSplash(server));
        return Robolectric.buildActivity(TrailerActivity.class, new Intent(MyApplication.getInstance(), TrailerActivity.class)
                .putExtra("youtube_id", youtubeId)).setup().get();
    }

    @Test
    public void playsTheTrailerPausesAndSeeks() {
        Uri video = Uri.parse(server.getBaseUrl() + "/trailer/aaaaaaaaaaa.mp4");
        // Registration must come before open(), because the shadow player only knows the duration
        // of sources added this way; the 120000 ms given here is what the seek bar maximum is
        // later compared against.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(MyApplication.getInstance(), video),
                new ShadowMediaPlayer.MediaInfo(120000, 0));
        TrailerActivity trailer = open("aaaaaaaaaaa");
        AppRun.waitUntil(() -> trailer.isPrepared);
        // Pins the URL the activity builds from the id to the one registered above.
        assertEquals(video.toString(), trailer.videoUrl);
        assertTrue(trailer.mediaPlayer.isPlaying());

        // Two clicks on the same button check that it toggles: first to pause, then back to
        // playing.
        trailer.playPauseButton.performClick();
        assertTrue(!trailer.mediaPlayer.isPlaying());
        trailer.playPauseButton.performClick();
        assertTrue(trailer.mediaPlayer.isPlaying());
        AppRun.waitUntil(() -> ((SeekBar) trailer.findViewById(R.id.seeker)).getMax() == 120000);
        // The callback is called directly with fromUser true, as a drag would report it; 60000 is
        // half the 120000 ms duration, and the wait gives the shadow player's position time to
        // reach it.
        trailer.onProgressChanged(trailer.seekBar, 60000, true);
        AppRun.waitUntil(() -> trailer.mediaPlayer.getCurrentPosition() >= 60000);
    }

    @Test
    public void anEmptyIdShowsItsMessage() {
        TrailerActivity trailer = open("");
        // With an empty id the screen ends itself, and the wait returns once the activity is
        // finishing.
        AppRun.waitUntil(trailer::isFinishing);
        assertEquals("No trailer for this title", ShadowToast.getTextOfLatestToast());
    }
}
