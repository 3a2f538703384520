/*
 * TV guide page with a single switch for classic_epg, which needs no restart when it changes.
 */
package com.zalnotec.androidx.videoplayer.fragments;

import com.prime.tv.player.R;

/** General settings: TV guide. */
public class GeneralSetting_EPGFragment extends BaseSettingFragment {
    @Override
    protected String[] keys() {
        return new String[]{"classic_epg"};
    }

    @Override
    protected int[] labels() {
        return new int[]{R.string.setting_classic_epg};
    }
}
