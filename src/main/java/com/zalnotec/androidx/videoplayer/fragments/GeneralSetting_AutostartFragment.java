/*
 * Auto start page with a single switch bound to the auto_start key, using the label at the same
 * index.
 */
package com.zalnotec.androidx.videoplayer.fragments;

import com.prime.tv.player.R;

/** General settings: auto start. */
public class GeneralSetting_AutostartFragment extends BaseSettingFragment {
    @Override
    protected String[] keys() {
        return new String[]{"auto_start"};
    }

    @Override
    protected int[] labels() {
        return new int[]{R.string.setting_auto_start};
    }
}
