/*
 * Holds the settings screen's root and its back, title and add-player views, each looked up once
 * when the binding is built from the inflated layout.
 */
package com.zalnotec.androidx.videoplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.prime.tv.player.R;

/** View binding of activity_settings_fragment: back, title, add-player button and the page's container. */
public class ActivitySettingsFragmentBinding {
    private final View root;
    public final View backButton;
    public final TextView titleText;
    public final View addPlayerButton;

    /**
     * Each view field is null if the layout lacks its id, because findViewById returns null in
     * that case.
     */
    private ActivitySettingsFragmentBinding(View root) {
        this.root = root;
        backButton = root.findViewById(R.id.btn_back);
        titleText = root.findViewById(R.id.tv_title);
        addPlayerButton = root.findViewById(R.id.btn_add_player);
    }

    public View getRoot() {
        return root;
    }

    /**
     * Inflates with no parent and without attaching, so the caller must set the root as its
     * content itself.
     */
    public static ActivitySettingsFragmentBinding inflate(LayoutInflater inflater) {
        return new ActivitySettingsFragmentBinding(inflater.inflate(R.layout.activity_settings_fragment, null, false));
    }
}
