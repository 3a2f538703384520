/*
 * P2P stream page with one switch bound to p2p_stream, which needs no restart when it changes.
 */
package com.zalnotec.androidx.videoplayer.fragments;

import com.prime.tv.player.R;

/** General settings: P2P stream. */
public class GeneralSetting_P2PFragment extends BaseSettingFragment {
    @Override
    protected String[] keys() {
        return new String[]{"p2p_stream"};
    }

    @Override
    protected int[] labels() {
        return new int[]{R.string.setting_p2p_stream};
    }
}
