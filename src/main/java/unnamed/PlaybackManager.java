/*
 * Holds music-stream audio focus through one shared instance: register requests it and unregister
 * gives it up. The stored AudioManager also marks whether focus is held, so unregister does
 * nothing when register never ran.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;

/** Holds audio focus for the playing screen while it is visible. */
public class PlaybackManager {
    private static final PlaybackManager INSTANCE = new PlaybackManager();
    private AudioManager audioManager;

    public static PlaybackManager getInstance() {
        return INSTANCE;
    }

    public void register(Activity activity) {
        // The application context is used, so the kept manager does not hold on to the activity.
        audioManager = (AudioManager) activity.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    public void unregister() {
        if (audioManager != null) {
            audioManager.abandonAudioFocus(null);
            audioManager = null;
        }
    }
}
