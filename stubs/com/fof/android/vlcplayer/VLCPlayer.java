// Stand-in for the VLC player view com.fof.android.vlcplayer.VLCPlayer (a LibVLC wrapper, not
// served by any repository): the members the app calls. It plays nothing.
package com.fof.android.vlcplayer;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;

import java.util.Map;

public class VLCPlayer extends FrameLayout {
    /** What the player tells its listener. */
    public interface VlcEventChangeListener {
        void onSwitchPlayer();

        void onPlaying(Object... args);

        void onVOut();

        void onStarted();

        void onEndReached();

        void RunningTime(String time, long millis);

        void TotalTime(String time, long millis);

        void onStopped();

        void onExit();
    }

    public VLCPlayer(Context context) {
        super(context);
    }

    public void initPlayer(VLCPlayer player, View controls, boolean showControls) {
    }

    public void setLiveContent(boolean live) {
    }

    public void setSource(Uri uri, Map<String, String> headers, VlcEventChangeListener listener) {
    }

    public void stop() {
    }

    public void release() {
    }
}
