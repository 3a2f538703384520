/*
 * Catch-up page with one switch for catchup_in_list. keys and labels must stay the same length
 * because labels are read by key index.
 */
package com.zalnotec.androidx.videoplayer.fragments;

import com.prime.tv.player.R;

/** General settings: catch-up. */
public class GeneralSetting_CatchupSettingFragment extends BaseSettingFragment {
    @Override
    protected String[] keys() {
        return new String[]{"catchup_in_list"};
    }

    @Override
    protected int[] labels() {
        return new int[]{R.string.setting_catchup_in_list};
    }
}
