/*
 * Reuses the generic text layout and turns its action button into a clear-cache button. A click
 * asks for confirmation through DialogUtils; only the confirm callback calls
 * DashboardTwelveFragment.clearCache, and cancel does nothing.
 */
package com.zalnotec.androidx.videoplayer.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.prime.tv.player.R;

import unnamed.DialogCallbacks;
import unnamed.DialogUtils;

/** Clears the app's cache folder once confirmed (settings tile 8). */
public class SettingsClearCacheFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_settings_text, container, false);
        TextView clear = root.findViewById(R.id.btn_settings_action);
        // This page uses the shared layout's action button, so it is made visible here.
        clear.setVisibility(View.VISIBLE);
        clear.setText(R.string.settings_clear_catch);
        clear.setOnClickListener(v -> DialogUtils.showConfirmDialog(requireActivity(),
                getString(R.string.clear_catch_are_you_sure_want_to_clear_catch_data), new DialogCallbacks.ConfirmDialogListener() {
                    @Override
                    public void onConfirm(Dialog dialog) {
                        // The clearing itself is done by DashboardTwelveFragment.clearCache with
                        // this context. No result text is shown afterwards.
                        DashboardTwelveFragment.clearCache(requireContext());
                    }

                    @Override
                    public void onCancel(Dialog dialog) {
                    }
                }));
        return root;
    }
}
