/*
 * Playback page with one switch for auto_play. It keeps the default of needing no restart, so a
 * change takes effect without flagging one.
 */
package com.zalnotec.androidx.videoplayer.fragments;

import com.prime.tv.player.R;

/** General settings: playback. */
public class GeneralSettingPlaybackSettingFragment extends BaseSettingFragment {
    @Override
    protected String[] keys() {
        return new String[]{"auto_play"};
    }

    @Override
    protected int[] labels() {
        return new int[]{R.string.setting_auto_play};
    }
}
