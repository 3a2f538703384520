/*
 * Adds one radio button per code from DashBoardActivity.getThemeCodes() to the themes RadioGroup
 * and checks the one equal to the stored dashboard theme. Clicking a button saves its code through
 * PrefManager. The back button finishes the host activity.
 */
package com.zalnotec.androidx.videoplayer.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.prime.tv.player.R;
import com.zalnotec.androidx.videoplayer.MyApplication;
import com.zalnotec.androidx.videoplayer.activities.DashBoardActivity;

import unnamed.PrefManager;

/** The Themes page (settings tag 24): home's themes, the stored one checked; a choice is stored for home. */
public class SettingsThemesFragment extends Fragment {

    /**
     * Argument key that newInstance fills; nothing in this class reads it back.
     */
    public static final String ARG_REQ_TAG = "req_tag";
    /**
     * Group that receives one radio button per theme code in onCreateView.
     */
    public RadioGroup themeGroup;

    public static SettingsThemesFragment newInstance(String requestTag) {
        SettingsThemesFragment fragment = new SettingsThemesFragment();
        Bundle args = new Bundle();
        args.putString(ARG_REQ_TAG, requestTag);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_settings_themes, container, false);
        themeGroup = rootView.findViewById(R.id.rg_themes);
        rootView.findViewById(R.id.tv_btn_back).setOnClickListener(v -> requireActivity().finish());
        PrefManager prefs = MyApplication.getInstance().getPrefManager();
        for (String code : DashBoardActivity.getThemeCodes()) {
            RadioButton button = new RadioButton(getContext());
            // The label is the theme_name string formatted with the raw code.
            button.setText(getString(R.string.theme_name, code));
            // Added to the group before being checked, so the group tracks it and keeps only one
            // button checked on later clicks.
            themeGroup.addView(button);
            button.setChecked(code.equals(prefs.getDashboardTheme()));
            // Only a click stores a theme; the setChecked call while building fires no click, so
            // it saves nothing.
            button.setOnClickListener(v -> prefs.setDashboardTheme(code));
        }
        return rootView;
    }
}
