package com.zalnotec.androidx.videoplayer.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.prime.tv.player.R;
import com.zalnotec.androidx.videoplayer.MyApplication;

import unnamed.DialogCallbacks;
import unnamed.DialogUtils;
import unnamed.PrefManager;

/** Sets the parental PIN the locks check; changing it asks for the old PIN first. */
public class SettingsParentalControlFragment extends Fragment {

    public static final String ARG_REQ_TAG = "req_tag";
    public EditText newPinEdit;
    public TextView statusText;

    public static SettingsParentalControlFragment newInstance(String requestTag) {
        SettingsParentalControlFragment fragment = new SettingsParentalControlFragment();
        Bundle args = new Bundle();
        args.putString(ARG_REQ_TAG, requestTag);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_settings_parental_control, container, false);
        newPinEdit = root.findViewById(R.id.et_new_pin);
        statusText = root.findViewById(R.id.tv_pin_status);
        root.findViewById(R.id.btn_save_pin).setOnClickListener(v -> savePin());
        return root;
    }

    private void savePin() {
        String pin = newPinEdit.getText().toString();
        if (pin.isEmpty()) {
            return;
        }
        PrefManager prefs = MyApplication.getInstance().getPrefManager();
        if (!prefs.isParentalEnabled()) {
            storePin(pin);
            return;
        }
        DialogUtils.showPinDialog(requireActivity(), new DialogCallbacks.ConfirmDialogListener() {
            @Override
            public void onConfirm(Dialog dialog) {
                storePin(pin);
            }

            @Override
            public void onCancel(Dialog dialog) {
            }
        });
    }

    private void storePin(String pin) {
        MyApplication.getInstance().getPrefManager().setParentalPin(pin);
        newPinEdit.setText("");
        statusText.setText(R.string.parental_pin_saved);
    }
}
