/*
 * Other settings page with one switch for date_enabled, labelled with the show-date string.
 */
package com.zalnotec.androidx.videoplayer.fragments;

import com.prime.tv.player.R;

/** General settings: other. */
public class GeneralSetting_OtherFragment extends BaseSettingFragment {
    @Override
    protected String[] keys() {
        return new String[]{"date_enabled"};
    }

    @Override
    protected int[] labels() {
        return new int[]{R.string.setting_show_date};
    }
}
