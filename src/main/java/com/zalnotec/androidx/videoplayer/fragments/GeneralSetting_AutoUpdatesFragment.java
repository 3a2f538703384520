/*
 * Auto updates page with one switch for auto_update, labelled by the string at the matching index
 * of labels.
 */
package com.zalnotec.androidx.videoplayer.fragments;

import com.prime.tv.player.R;

/** General settings: auto updates. */
public class GeneralSetting_AutoUpdatesFragment extends BaseSettingFragment {
    @Override
    protected String[] keys() {
        return new String[]{"auto_update"};
    }

    @Override
    protected int[] labels() {
        return new int[]{R.string.setting_auto_update};
    }
}
