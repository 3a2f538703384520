/*
 * Shows the app's current version and a button that asks the system for screen-capture permission
 * through MediaProjectionManager. onCreate captures the host SettingsFragmentActivity, which later
 * supplies the package manager, resources, system service and finish(). Tapping share launches the
 * capture consent intent under shareRequestCode. onActivityResult matches that code, then restyles
 * the button and confirms with a toast when the user accepts. The back button closes the host
 * activity.
 */
package com.zalnotec.androidx.videoplayer.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.zalnotec.androidx.videoplayer.activities.SettingsFragmentActivity;
import com.prime.tv.player.R;

public class SettingsShareScreenFragment extends Fragment implements View.OnClickListener {
    public static final String TAG = "SettingsShareScreenFr";
    /**
     * Argument keys written by newInstance and copied into firstParam and secondParam in onCreate.
     */
    public static final String ARG_PARAM1 = "param1";
    public static final String ARG_PARAM2 = "param2";
    public String firstParam;
    public String secondParam;
    public SettingsFragmentActivity activity;
    public TextView backButton;
    public TextView shareScreenButton;
    public TextView versionText;
    /**
     * Passed to startActivityForResult and compared in onActivityResult to pick out the capture
     * consent result from any other result.
     */
    public final int shareRequestCode = 1103;


    public SettingsShareScreenFragment() {
        // Required empty public constructor
    }


    public static SettingsShareScreenFragment newInstance(String param1, String param2) {
        SettingsShareScreenFragment fragment = new SettingsShareScreenFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the host to be a SettingsFragmentActivity; any other host throws a
        // ClassCastException here.
        activity = (SettingsFragmentActivity) getActivity();
        if (getArguments() != null) {
            firstParam = getArguments().getString(ARG_PARAM1);
            secondParam = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_settings_share_screen, container, false);

        bindViews(view);
        initData();
        return view;
    }

    private void bindViews(View view) {
        backButton = view.findViewById(R.id.tv_btn_back);
        shareScreenButton = view.findViewById(R.id.tv_btn_share_screen);
        versionText = view.findViewById(R.id.text_current_version);
        backButton.setOnClickListener(this);
        shareScreenButton.setOnClickListener(this);
    }

    private void initData() {
        try {
            // Reads this package's versionName with flags 0 and formats it into current_version;
            // if the package lookup fails, the generic unknown-error text is shown instead.
            versionText.setText(getString(R.string.current_version, activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName));
        } catch (PackageManager.NameNotFoundException e) {
            versionText.setText(R.string.str_error_unknown);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == shareRequestCode) {
            // Any other result, such as the user declining the consent dialog, leaves the button
            // unchanged and shows no message.
            if (resultCode == Activity.RESULT_OK) {
                try {
                    shareScreenButton.setBackground(activity.getResources().getDrawable(R.drawable.bg_btnconnected));
                    shareScreenButton.setText("Shared");
                    Toast.makeText(activity, "Shared Successfully", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Toast.makeText(activity, activity.getString(R.string.str_error_unknown), Toast.LENGTH_LONG).show();
                }
            }
        } else {
            // Request codes other than shareRequestCode go to the default fragment handling.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_btn_back:
                closeScreen();
                break;
            case R.id.tv_btn_share_screen:
                // createScreenCaptureIntent opens the system consent dialog; because the
                // fragment's own startActivityForResult is used, the answer arrives in this
                // fragment's onActivityResult.
                startActivityForResult(((MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE)).createScreenCaptureIntent(), shareRequestCode);
                break;
        }
    }

    /**
     * Finishes the whole host activity, not just this fragment.
     */
    public final void closeScreen() {
        activity.finish();
    }
}
