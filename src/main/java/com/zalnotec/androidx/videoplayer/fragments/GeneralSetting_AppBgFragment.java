/*
 * App background page with one switch for app_background. Because needsRestart returns true,
 * toggling the switch also sets restartPending on SettingGeneralActivity whenever that activity
 * hosts the page.
 */
package com.zalnotec.androidx.videoplayer.fragments;

import com.prime.tv.player.R;

/** General settings: app background (takes effect after a restart). */
public class GeneralSetting_AppBgFragment extends BaseSettingFragment {
    @Override
    protected String[] keys() {
        return new String[]{"app_background"};
    }

    @Override
    protected int[] labels() {
        return new int[]{R.string.setting_app_background};
    }

    @Override
    protected boolean needsRestart() {
        return true;
    }
}
