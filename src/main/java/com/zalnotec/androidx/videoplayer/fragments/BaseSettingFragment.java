package com.zalnotec.androidx.videoplayer.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.prime.tv.player.R;
import com.zalnotec.androidx.videoplayer.MyApplication;
import com.zalnotec.androidx.videoplayer.activities.NewTVLoginOptionActivity;
import com.zalnotec.androidx.videoplayer.activities.SettingGeneralActivity;

/**
 * A page of the general settings: one switch per preference (its key and label, from the page).
 * Changing a switch of a page that needs a restart marks the host's restartPending.
 */
public abstract class BaseSettingFragment extends Fragment {

    /** The page's preference keys. */
    protected String[] keys() {
        return new String[0];
    }

    /** The labels (string ids) of the keys, in their order. */
    protected int[] labels() {
        return new int[0];
    }

    /** Whether a change takes effect only after the app restarts. */
    protected boolean needsRestart() {
        return false;
    }

    /** The page, as SettingGeneralActivity adds it. */
    public Fragment createFragment() {
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_general_setting, container, false);
        LinearLayout list = view.findViewById(R.id.ll_settings);
        for (int i = 0; i < keys().length; i++) {
            String key = keys()[i];
            SwitchMaterial item = new SwitchMaterial(requireContext());
            item.setText(labels()[i]);
            item.setChecked(MyApplication.getInstance().getPrefManager().isSettingOn(key));
            item.setOnCheckedChangeListener((button, checked) -> {
                MyApplication.getInstance().getPrefManager().setSettingOn(key, checked);
                if (needsRestart() && getActivity() instanceof SettingGeneralActivity) {
                    ((SettingGeneralActivity) getActivity()).restartPending = true;
                }
            });
            list.addView(item);
        }
        return view;
    }

    /**
     * This device's login was removed from the account: unless it stays signed in, the app signs
     * out here and the sign-in options replace its screens.
     */
    public void setTvLayoutWarning(Activity activity, boolean staySignedIn) {
        if (!staySignedIn) {
            MyApplication.getInstance().getPrefManager().setLoggedIn(false);
            activity.startActivity(new Intent(activity, NewTVLoginOptionActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            activity.finish();
        }
    }
}
