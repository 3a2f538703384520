/*
 * Fills the generic text layout with one string. It passes four remote config values, email,
 * WhatsApp, Skype and Telegram, in that order to the support_contacts format.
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
import com.zalnotec.androidx.videoplayer.models.RemoteConfigModel;

/** The provider's support contacts from the config (settings tile 11). */
public class SettingsSupportFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_settings_text, container, false);
        // The config is read when the view is built, so later changes show only when the page is
        // built again.
        RemoteConfigModel config = MyApplication.getRemoteConfig();
        ((TextView) root.findViewById(R.id.tv_settings_text)).setText(getString(R.string.support_contacts,
                config.getSupport_email(), config.getSupport_whatsapp(), config.getSupport_skype(), config.getSupport_telegram()));
        return root;
    }
}
