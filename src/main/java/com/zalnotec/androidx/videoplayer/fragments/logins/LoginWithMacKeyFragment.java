/*
 * Shows a MAC key built from this device's stored id, using the same layout as the activation
 * screen.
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

/** A MAC-key code: the provider's portal knows this device by a MAC key made from its id. */
public class LoginWithMacKeyFragment extends Fragment {

    public static LoginWithMacKeyFragment newInstance(String param1, String param2) {
        return new LoginWithMacKeyFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_device_code, container, false);
        // Dashes are removed and letters upper-cased; at least six characters must remain, or
        // substring throws.
        String hex = MyApplication.getInstance().getPrefManager().getDeviceId().replace("-", "").toUpperCase();
        // The first three octets are fixed, and the last three are the id's first six characters
        // in pairs: "ab-cd-ef12" gives "ABCDEF12" and so "00:1A:79:AB:CD:EF".
        String macKey = "00:1A:79:" + hex.substring(0, 2) + ":" + hex.substring(2, 4) + ":" + hex.substring(4, 6);
        ((TextView) view.findViewById(R.id.txt_device_title)).setText(R.string.mac_key);
        ((TextView) view.findViewById(R.id.txt_device_message)).setText(getString(R.string.mac_key_message, macKey));
        return view;
    }
}
