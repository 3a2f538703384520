package com.zalnotec.androidx.videoplayer.fragments;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zalnotec.androidx.videoplayer.activities.SubProfileActivity;

/** Opens the connection's sub-profiles (extra "connectionInfoModel") in SubProfileActivity in place of this page (settings tile 25). */
public class SettingsSubProfilesFragment extends Fragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(requireContext(), SubProfileActivity.class)
                .putExtras(requireActivity().getIntent()));
        requireActivity().finish();
    }
}
