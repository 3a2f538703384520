/*
 * Shows the device-activation screen: a fixed title and the activate_device_message text with this
 * device's stored id filled in.
 */
package com.zalnotec.androidx.videoplayer.fragments.logins;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.prime.tv.player.R;
import com.zalnotec.androidx.videoplayer.MyApplication;

/** A code for an active device: this device is activated from one that is signed in, by its id. */
public class LoginWithActiveDeviceFragment extends Fragment {

    /**
     * Builds the fragment without an arguments Bundle.
     */
    public static LoginWithActiveDeviceFragment newInstance(String param1, String param2) {
        return new LoginWithActiveDeviceFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Shares fragment_device_code with the MAC-key screen; only the title and message differ.
        View view = inflater.inflate(R.layout.fragment_device_code, container, false);
        ((TextView) view.findViewById(R.id.txt_device_title)).setText(R.string.activate_device);
        ((TextView) view.findViewById(R.id.txt_device_message)).setText(getString(R.string.activate_device_message,
                MyApplication.getInstance().getPrefManager().getDeviceId()));
        return view;
    }
}
