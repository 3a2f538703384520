package com.zalnotec.androidx.videoplayer.base;

import android.os.Bundle;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;

import com.zalnotec.androidx.videoplayer.MyApplication;
import com.zalnotec.androidx.videoplayer.models.RemoteConfigModel;

/** Base of the app's screens: back goes to onBackPressedCompat, and the remote config is at hand. */
public class BaseActivity extends AppCompatActivity {
    public RemoteConfigModel remoteConfigModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        remoteConfigModel = MyApplication.getRemoteConfig();
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                onBackPressedCompat();
            }
        });
    }

    public void onBackPressedCompat() {
        finish();
    }

    /** Screens open in the language chosen in settings. */
    @Override
    protected void attachBaseContext(android.content.Context newBase) {
        super.attachBaseContext(unnamed.LocaleHelper.wrapContext(newBase));
    }
}
