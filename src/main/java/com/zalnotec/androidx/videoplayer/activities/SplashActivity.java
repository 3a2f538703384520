package com.zalnotec.androidx.videoplayer.activities;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.prime.tv.player.R;
import com.zalnotec.androidx.videoplayer.MyApplication;
import com.zalnotec.androidx.videoplayer.models.RemoteConfigModel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import unnamed.BackgroundTask;
import unnamed.PrefManager;

/**
 * The launcher: loads the remote config, then asks for privacy consent and runs onboarding until
 * each is stored, then goes on to sign-in.
 */
public class SplashActivity extends AppCompatActivity {
    /** Runtime permissions that recording to external storage needs. */
    public static final String[] REQUIRED_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static final int REQUEST_PRIVACY = 1;
    private static final int REQUEST_ONBOARDING = 2;

    private PrefManager prefManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        prefManager = MyApplication.getInstance().getPrefManager();
        loadRemoteConfig();
    }

    /** Loads the config; when the server can't be reached, the one kept from the last start stays. */
    private void loadRemoteConfig() {
        String url = prefManager.getRemoteConfigUrl();
        new BackgroundTask<Void, RemoteConfigModel>() {
            @Override
            public RemoteConfigModel doInBackground(Void... voids) {
                try {
                    return new Gson().fromJson(fetch(url), RemoteConfigModel.class);
                } catch (IOException | JsonParseException e) {
                    return null;
                }
            }

            @Override
            public void onPostExecute(RemoteConfigModel config) {
                if (config != null) {
                    MyApplication.remoteConfig = config;
                    prefManager.setRemoteConfig(config);
                }
                openNext();
            }
        }.execute();
    }

    private static String fetch(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toString(StandardCharsets.UTF_8.name());
        } finally {
            connection.disconnect();
        }
    }

    private void openNext() {
        if (!prefManager.isPrivacyAccepted()) {
            startActivityForResult(new Intent(this, PrivacyActivity.class), REQUEST_PRIVACY);
        } else if (!prefManager.isOnboardingDone()) {
            startActivityForResult(new Intent(this, OnBoardingActivity.class)
                    .putExtra("startup_device_select", true), REQUEST_ONBOARDING);
        } else {
            // The sign-in options come here once they are in the build.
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
