/*
 * Stand-in for the VLC player view com.fof.android.vlcplayer.VLCPlayer (not served by any
 * registry; a player is a device). It keeps the media it is given (address and headers) and its
 * state, and renders nothing.
 */
package com.fof.android.vlcplayer;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

public class VLCPlayer extends View {
    /** The media player behind the view. */
    public final MediaPlayer mMediaPlayer = new MediaPlayer();
    private VlcEventChangeListener listener;
    /** The aspect ratio shown: 0 best fit, 1 fill, 2 16:9, 3 4:3. */
    public int aspectRatio;

    public interface VlcEventChangeListener {
        void onSwitchPlayer();

        void onPlaying(Object... args);

        void onVOut();

        void onStarted();

        void onEndReached();

        void RunningTime(String time, long inmili);

        void TotalTime(String length, long inmili);

        void onStopped();

        void onExit();
    }

    /** The stand-in's media player: the media set, whether it plays, and its volume (0–100). */
    public static class MediaPlayer {
        public Uri media;
        public Map<String, String> headers = new HashMap<>();
        public boolean live;
        public boolean playing;
        private int volume;

        public int getVolume() {
            return volume;
        }

        public void setVolume(int volume) {
            this.volume = volume;
        }
    }

    public VLCPlayer(Context context) {
        super(context);
    }

    public VLCPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Readies the player to draw on the given view. */
    public void initPlayer(VLCPlayer surface, Object options, boolean hardwareAcceleration) {
        mMediaPlayer.playing = false;
    }

    public void setLiveContent(boolean live) {
        mMediaPlayer.live = live;
    }

    public void enableVolume() {
        mMediaPlayer.setVolume(100);
    }

    /** Sets the media with its request headers and starts it. */
    public void setSource(Uri uri, Map<String, String> headers, VlcEventChangeListener listener) {
        this.listener = listener;
        mMediaPlayer.media = uri;
        mMediaPlayer.headers = headers == null ? new HashMap<>() : new HashMap<>(headers);
        mMediaPlayer.playing = true;
        if (listener != null) {
            listener.onStarted();
        }
    }

    public void stop() {
        mMediaPlayer.playing = false;
        if (listener != null) {
            listener.onStopped();
        }
    }

    public void release() {
        mMediaPlayer.playing = false;
        mMediaPlayer.media = null;
        listener = null;
    }

    /** Steps to the next aspect ratio. */
    public void autochnageaspectratio() {
        aspectRatio = (aspectRatio + 1) % 4;
    }
}
