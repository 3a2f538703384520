/*
 * Shows one line holding the signed-in user's id, read from PrefManager's online user and
 * formatted into the my_account_user string.
 */
package com.zalnotec.androidx.videoplayer.fragments;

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

/** The signed-in cloud account (settings tile 30, offered only while one is signed in). */
public class SettingsMyAccountFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // getOnlineUser() is dereferenced directly, so this page needs a signed-in user to exist
        // when it is built.
        View root = inflater.inflate(R.layout.fragment_settings_text, container, false);
        ((TextView) root.findViewById(R.id.tv_settings_text)).setText(getString(R.string.my_account_user,
                MyApplication.getInstance().getPrefManager().getOnlineUser().getUserId()));
        return root;
    }
}
