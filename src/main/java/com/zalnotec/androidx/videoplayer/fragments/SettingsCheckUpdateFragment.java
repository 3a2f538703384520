/*
 * Reads the installed versionCode of the app's own package and compares it with the integer
 * version from the remote config. It shows an update-available text, filled with the installed
 * versionName and the latest number, or a no-update text.
 */
package com.zalnotec.androidx.videoplayer.fragments;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.prime.tv.player.R;
import com.zalnotec.androidx.videoplayer.MyApplication;

/** Compares the app's version with the latest one the config names (settings tile 13). */
public class SettingsCheckUpdateFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_settings_text, container, false);
        TextView text = root.findViewById(R.id.tv_settings_text);
        try {
            // Looks up the app's own package; if that lookup throws NameNotFoundException, the
            // catch shows the generic error text.
            PackageInfo app = requireContext().getPackageManager().getPackageInfo(requireContext().getPackageName(), 0);
            int latest = MyApplication.getRemoteConfig().getVersion();
            // Only a strictly higher config version counts: installed versionCode 42 with config
            // 42 gives the no-update text, while config 43 gives update-available with 43.
            text.setText(latest > app.versionCode ? getString(R.string.update_available, app.versionName, latest)
                    : getString(R.string.update_none, app.versionName));
        } catch (PackageManager.NameNotFoundException e) {
            text.setText(R.string.str_error_unknown);
        }
        return root;
    }
}
