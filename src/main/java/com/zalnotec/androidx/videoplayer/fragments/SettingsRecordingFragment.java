/*
 * Reuses the generic text layout and makes its edit field and action button visible. The field
 * starts with the stored recording path. The button saves the field's current text through
 * PrefManager and then shows a saved message.
 */
package com.zalnotec.androidx.videoplayer.fragments;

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

/** The folder recordings go to, handed to the recording plugin with each recording (shown on the plugins page, tag 12). */
public class SettingsRecordingFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_settings_text, container, false);
        EditText path = root.findViewById(R.id.et_settings_value);
        TextView status = root.findViewById(R.id.tv_settings_text);
        TextView save = root.findViewById(R.id.btn_settings_action);
        path.setVisibility(View.VISIBLE);
        path.setHint(R.string.recording_path);
        // Filled with the stored path, so saving without edits stores the same value again.
        path.setText(MyApplication.getInstance().getPrefManager().getRecordingPath());
        save.setVisibility(View.VISIBLE);
        save.setText(R.string.recording_path_save);
        save.setOnClickListener(v -> {
            // Stored exactly as typed; an empty field stores an empty string.
            MyApplication.getInstance().getPrefManager().setRecordingPath(path.getText().toString());
            status.setText(R.string.recording_path_saved);
        });
        return root;
    }
}
