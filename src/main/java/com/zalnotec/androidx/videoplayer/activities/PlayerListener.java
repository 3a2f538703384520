package com.zalnotec.androidx.videoplayer.activities;

import android.util.Log;

import androidx.annotation.NonNull;

import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;

/**
 * Forwards player callbacks to the activity's fields. Every use checks for null, because
 * releasePlayers clears the player and view at any time.
 */
class PlayerListener implements Player.Listener {
    final StandaloneActivity activity;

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

        if (playbackState == Player.STATE_ENDED) {
            if (StandaloneActivity.isLoggingEnabled(activity)) {

            }
        } else if (playbackState == Player.STATE_READY) {
            // Forces playWhenReady once buffering finishes, so a ready player always starts
            // playing.
            if (StandaloneActivity.getExoPlayer(activity)!=null)StandaloneActivity.getExoPlayer(activity).setPlayWhenReady(true);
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
        // Every error calls prepare again on the same player with no retry limit, so a permanently
        // failing stream keeps retrying.
        if (StandaloneActivity.getExoPlayer(activity)!=null)StandaloneActivity.getExoPlayer(activity).prepare();
    }
}
