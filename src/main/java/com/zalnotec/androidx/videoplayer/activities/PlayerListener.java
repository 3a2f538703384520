/*
 * Handles Media3 player events for a StandaloneActivity. Every loading, state or error callback
 * hides the controller of the activity's playerView when that view exists, and it logs to the
 * activity's TAG only while the activity's loggingEnabled flag is set. Two flags work together:
 * readyOnce forces playWhenReady on the first READY state, and retriedAfterError allows one
 * prepare() retry per ready cycle. The player and view are read fresh through the activity's
 * static accessors on each callback, so once releasePlayers has nulled them the player actions are
 * skipped.
 */
package com.zalnotec.androidx.videoplayer.activities;

import android.util.Log;

import androidx.annotation.NonNull;

import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;

class PlayerListener implements Player.Listener {
    /**
     * Owning activity, read on every callback because its exoPlayer and playerView fields change.
     */
    final StandaloneActivity activity;
    /**
     * Set on the first READY and never cleared, so the forced start happens once per listener;
     * init creates a new listener only when it builds a new ExoPlayer.
     */
    private boolean readyOnce;
    /**
     * True from an error-triggered prepare() until the next READY state.
     */
    private boolean retriedAfterError;

    public PlayerListener(StandaloneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        if (StandaloneActivity.getPlayerView(activity)!=null)StandaloneActivity.getPlayerView(activity).hideController();
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        if (StandaloneActivity.getPlayerView(activity)!=null)StandaloneActivity.getPlayerView(activity).hideController();
        if (StandaloneActivity.isLoggingEnabled(activity)) {
            Log.e(StandaloneActivity.TAG, "onPlayerStateChanged: playbackState:" + playbackState);
        }


        if (StandaloneActivity.isLoggingEnabled(activity)) {
            Log.e(StandaloneActivity.TAG, "onPlayerStateChanged: playWhenReady:" + playWhenReady);
        }

        // The ENDED, BUFFERING and IDLE branches only check the logging flag and change no state.
        if (playbackState == Player.STATE_ENDED) {
            if (StandaloneActivity.isLoggingEnabled(activity)) {

            }
        } else if (playbackState == Player.STATE_READY) {
            // Forces playWhenReady the first time buffering finishes, so playback starts once the
            // player is first ready; later pauses are kept.
            retriedAfterError = false;
            if (!readyOnce && StandaloneActivity.getExoPlayer(activity)!=null) {
                readyOnce = true;
                StandaloneActivity.getExoPlayer(activity).setPlayWhenReady(true);
            }
            if (StandaloneActivity.isLoggingEnabled(activity)) {

            }
        } else if (playbackState == Player.STATE_BUFFERING) {
            if (StandaloneActivity.isLoggingEnabled(activity)) {

            }
        } else if (playbackState == Player.STATE_IDLE) {

            if (StandaloneActivity.isLoggingEnabled(activity)) {
            }


        }
    }

    @Override
    public void onPlayerError(@NonNull PlaybackException error) {
        if (StandaloneActivity.getPlayerView(activity)!=null)StandaloneActivity.getPlayerView(activity).hideController();
        if (StandaloneActivity.isLoggingEnabled(activity)) {
            Log.e(StandaloneActivity.TAG, "onPlayerError: " + error.getMessage());
        }
        // An error calls prepare again on the same player once; another retry is allowed only
        // after the player next becomes ready.
        if (!retriedAfterError && StandaloneActivity.getExoPlayer(activity)!=null) {
            retriedAfterError = true;
            // prepare() is called on the same player, and readyOnce stays true, so playWhenReady
            // is not forced again when it recovers.
            StandaloneActivity.getExoPlayer(activity).prepare();
        }
    }
}
