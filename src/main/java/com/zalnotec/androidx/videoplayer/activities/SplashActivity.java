package com.zalnotec.androidx.videoplayer.activities;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.prime.tv.player.R;
import com.zalnotec.androidx.videoplayer.MyApplication;

import unnamed.PermissionHelper;
import unnamed.PrefManager;
import unnamed.RemoteConfigLoader;
import unnamed.SessionManager;

/**
 * The launcher: asks for the recording permissions while they are not granted, loads the remote
 * config, then asks for privacy consent and runs onboarding until each is stored, then opens
 * sign-in or a stored connection.
 */
public class SplashActivity extends AppCompatActivity {
    /** Runtime permissions that recording to external storage needs. */
    public static final String[] REQUIRED_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static final int REQUEST_PRIVACY = 1;
    private static final int REQUEST_ONBOARDING = 2;
    private static final int REQUEST_PERMISSIONS = 3;

    private PrefManager prefManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        prefManager = MyApplication.getInstance().getPrefManager();
        if (PermissionHelper.with(this).hasPermissions(REQUIRED_PERMISSIONS)) {
            loadRemoteConfig();
        } else {
            ActivityCompat.requestPermissions(this, REQUIRED_PERMISSIONS, REQUEST_PERMISSIONS);
        }
    }

    /** Granted or not, the start goes on. */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        loadRemoteConfig();
    }

    /** Loads the config; when the server can't be reached, the one kept from the last start stays. */
    private void loadRemoteConfig() {
        new RemoteConfigLoader().load(this, prefManager.getRemoteConfigUrl(), (added, error) -> openNext(), null);
    }

    private void openNext() {
        if (!prefManager.isPrivacyAccepted()) {
            startActivityForResult(new Intent(this, PrivacyActivity.class), REQUEST_PRIVACY);
        } else if (!prefManager.isOnboardingDone()) {
            startActivityForResult(new Intent(this, OnBoardingActivity.class)
                    .putExtra("startup_device_select", true), REQUEST_ONBOARDING);
        } else {
            startActivity(SessionManager.homeIntent(this));
            finish();
        }
    }

    /** Consent or onboarding given goes on; declined or left closes the app. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            openNext();
        } else {
            finish();
        }
    }
}
