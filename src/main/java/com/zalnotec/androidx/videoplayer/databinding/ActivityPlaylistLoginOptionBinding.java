/*
 * Builds the playlist login option screen by inflating its own layout and handing the root to the
 * sign-in options binding, which does every view lookup, so both layouts must share those view
 * ids.
 */
package com.zalnotec.androidx.videoplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;

import com.prime.tv.player.R;

import unnamed.ActivityNewTvLoginOptionBinding;

/** View binding of activity_playlist_login_option: the same views as the sign-in options. */
public class ActivityPlaylistLoginOptionBinding extends ActivityNewTvLoginOptionBinding {

    private ActivityPlaylistLoginOptionBinding(View rootView) {
        super(rootView);
    }

    /**
     * The constructor is private, so this is the only way to get an instance.
     */
    public static ActivityPlaylistLoginOptionBinding inflate(LayoutInflater inflater) {
        return new ActivityPlaylistLoginOptionBinding(inflater.inflate(R.layout.activity_playlist_login_option, null, false));
    }
}
