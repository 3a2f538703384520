package com.zalnotec.androidx.videoplayer.fragments;

import android.net.Uri;

import com.zalnotec.androidx.videoplayer.models.ConnectionInfoModel;

import unnamed.StreamUrlBuilder;

/** Catch-up of a live channel's past programmes. */
public class CatchupShowsFragment {
    /**
     * The archive address of a stretch of a stream: start as yyyy-MM-dd:HH-mm (in the account's
     * time zone), duration in minutes.
     */
    public static String buildCatchUpUrl(ConnectionInfoModel connection, String streamId, String start, long duration) {
        return StreamUrlBuilder.getBaseUrl(connection, "catch_up") + "/streaming/timeshift.php?username=" + Uri.encode(connection.getUsername())
                + "&password=" + Uri.encode(connection.getPassword()) + "&stream=" + streamId + "&start=" + start + "&duration=" + duration;
    }
}
