/*
 * Handles one frame of MultiScreenActivity's grid. newInstance sets the frame's container id,
 * channel, listener and start delay; onViewCreated posts a start that far ahead, and onStart posts
 * it again if it has not run yet. play() builds the stream URL and headers and starts the
 * VLCPlayer muted, then the activity is told through onVideoViewAdded. Sound follows focus and the
 * big screen, clicks go to the listener with the container id, onStop stops the stream and
 * onDestroyView releases the player.
 */
package com.zalnotec.androidx.videoplayer.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fof.android.vlcplayer.VLCPlayer;
import com.prime.tv.player.R;
import com.zalnotec.androidx.videoplayer.MyApplication;
import com.zalnotec.androidx.videoplayer.activities.MultiScreenActivity;
import com.zalnotec.androidx.videoplayer.models.LiveChannelModel;
import com.zalnotec.androidx.videoplayer.models.LiveChannelWithEpgModel;
import com.zalnotec.androidx.videoplayer.models.RemoteConfigModel;

import java.util.HashMap;
import java.util.Map;

import unnamed.AppUtils;

/**
 * One frame of the multi-screen grid: plays its channel (none: an empty frame that offers to add
 * one). The focused frame, or the one on the big screen, has the sound.
 */
public class MultiScreenFragment extends Fragment {
    /**
     * Both callbacks pass the container id so the activity knows which frame was touched.
     */
    public interface FragmentListener {
        void onFragmentClick(int containerId);

        void onFragmentLongClick(View view, int containerId);
    }

    public LiveChannelWithEpgModel channel;
    private int containerId;
    private FragmentListener listener;
    /** Frames start their streams this many tenths of a second apart, not all at once. */
    private int startDelay;
    private VLCPlayer vlcPlayer;
    /**
     * True from play until onStop; onFocusGained uses it to restart a stopped frame.
     */
    private boolean playing;
    /**
     * While on the big screen the frame keeps its sound when focus moves away.
     */
    private boolean bigScreen;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Non-null only from onViewCreated until it runs or the view goes, so onStart reposts only a
     * start that has not run.
     */
    private Runnable pendingStart;

    public static MultiScreenFragment newInstance(int containerId, LiveChannelWithEpgModel channel,
                                                  FragmentListener listener, int rand) {
        MultiScreenFragment fragment = new MultiScreenFragment();
        fragment.containerId = containerId;
        fragment.channel = channel;
        fragment.listener = listener;
        // The delay in tenths of a second: 7 starts this frame's stream 700 ms after its view is
        // made.
        fragment.startDelay = rand;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_multi_screen, container, false);
        vlcPlayer = view.findViewById(R.id.vlc_player);
        TextView label = view.findViewById(R.id.txt_frame_label);
        // A frame with no channel shows the add-media prompt instead of a name.
        label.setText(channel == null ? getString(R.string.multi_add_media) : channel.getLiveTVModel().getName());
        view.setOnClickListener(v -> listener.onFragmentClick(containerId));
        view.setOnLongClickListener(v -> {
            listener.onFragmentLongClick(v, containerId);
            return true;
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (channel != null) {
            // A newly added channel opens on the big screen once it plays.
            pendingStart = () -> {
                // Cleared before playing so onStart does not post a start that has already run.
                pendingStart = null;
                // The activity hears about the frame only when play actually started it.
                if (play()) {
                    ((MultiScreenActivity) requireActivity()).onVideoViewAdded(containerId);
                }
            };
            handler.postDelayed(pendingStart, startDelay * 100L);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStop cleared the handler, so a start that had not run yet is posted again with the
        // full delay.
        if (pendingStart != null) {
            handler.removeCallbacks(pendingStart);
            handler.postDelayed(pendingStart, startDelay * 100L);
        }
    }

    private boolean play() {
        MultiScreenActivity activity = (MultiScreenActivity) getActivity();
        // A detached fragment or a released player means nothing is started and the caller gets
        // false.
        if (activity == null || vlcPlayer == null) {
            return false;
        }
        LiveChannelModel model = channel.getLiveTVModel();
        // A stream_id containing "http" is used as the URL as is; otherwise a live "ts" URL is
        // built from the activity's connection.
        String url = model.getStream_id().contains("http") ? model.getStream_id()
                : AppUtils.buildStreamUrl(activity, activity.connectionInfo, "live", model.getStream_id(), "ts",
                model.getLinkTS(), model.getLinkM3u8());
        Map<String, String> headers = new HashMap<>();
        RemoteConfigModel config = MyApplication.getRemoteConfig();
        // The channel's own user agent wins; the remote config's header is sent only when the
        // channel has none, so at most one header is set.
        if (!TextUtils.isEmpty(model.getUser_agent())) {
            headers.put("User-Agent", model.getUser_agent().trim());
        } else if (config != null && config.getOnlineHeaderValue() != null) {
            headers.put(config.getOnlineHeaderKey(), config.getOnlineHeaderValue());
        }
        vlcPlayer.initPlayer(vlcPlayer, null, false);
        vlcPlayer.setLiveContent(true);
        vlcPlayer.setSource(Uri.parse(url), headers, null);
        playing = true;
        // Every frame starts muted; only focus or the big screen turns its sound on.
        vlcPlayer.mMediaPlayer.setVolume(0);
        return true;
    }

    public LiveChannelWithEpgModel getChannelModel() {
        return channel;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void enterBigScreen() {
        bigScreen = true;
        if (vlcPlayer != null) {
            vlcPlayer.enableVolume();
        }
    }

    public void exitBigScreen() {
        bigScreen = false;
        if (vlcPlayer != null) {
            vlcPlayer.mMediaPlayer.setVolume(0);
        }
    }

    public void changeAspectRatio() {
        if (vlcPlayer != null) {
            vlcPlayer.autochnageaspectratio();
        }
    }

    /** The focused frame is heard; a stopped one starts again. */
    public void onFocusGained() {
        if (channel != null && !playing) {
            play();
        }
        if (vlcPlayer != null) {
            vlcPlayer.enableVolume();
        }
    }

    public void onFocusLost() {
        if (vlcPlayer != null && !bigScreen) {
            vlcPlayer.mMediaPlayer.setVolume(0);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Also cancels a start still waiting, so a stopped frame does not begin playing in the
        // background.
        handler.removeCallbacksAndMessages(null);
        if (vlcPlayer != null && playing) {
            vlcPlayer.stop();
            playing = false;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        handler.removeCallbacksAndMessages(null);
        pendingStart = null;
        if (vlcPlayer != null) {
            vlcPlayer.release();
            // Nulled after release so the null checks in the volume and aspect methods skip a gone
            // player.
            vlcPlayer = null;
        }
    }
}
