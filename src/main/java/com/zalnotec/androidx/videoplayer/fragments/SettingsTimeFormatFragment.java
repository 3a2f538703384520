/*
 * Preselects the 24-hour or 12-hour radio button from the pattern AppUtils.createTimeFormat
 * returns. The user's choice is stored as a boolean through PrefManager.setTime24Hour.
 */
package com.zalnotec.androidx.videoplayer.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.prime.tv.player.R;
import com.zalnotec.androidx.videoplayer.MyApplication;

import unnamed.AppUtils;

/** Chooses 12-hour or 24-hour times for the guide and players. */
public class SettingsTimeFormatFragment extends Fragment {

    /**
     * Argument key that newInstance fills; nothing in this class reads it back.
     */
    public static final String ARG_REQ_TAG = "req_tag";

    public static SettingsTimeFormatFragment newInstance(String requestTag) {
        SettingsTimeFormatFragment fragment = new SettingsTimeFormatFragment();
        Bundle args = new Bundle();
        args.putString(ARG_REQ_TAG, requestTag);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_settings_time_format, container, false);
        RadioGroup group = root.findViewById(R.id.rg_time_format);
        // The current format is judged from the pattern's start: "HH:mm" begins with "HH" and
        // counts as 24-hour, while "hh:mm a" counts as 12-hour.
        boolean is24 = AppUtils.createTimeFormat(requireContext()).toPattern().startsWith("HH");
        // Checked before the listener is attached, so the preselection writes no preference.
        group.check(is24 ? R.id.rb_time_24 : R.id.rb_time_12);
        group.setOnCheckedChangeListener((g, checkedId) ->
                MyApplication.getInstance().getPrefManager().setTime24Hour(checkedId == R.id.rb_time_24));
        return root;
    }
}
