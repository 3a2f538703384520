package com.zalnotec.androidx.videoplayer.activities;

import android.os.Bundle;

import com.prime.tv.player.R;
import com.zalnotec.androidx.videoplayer.base.BaseActivity;
import com.zalnotec.androidx.videoplayer.fragments.logins.M3uLoginFragment;

import unnamed.SessionManager;

/**
 * Host of the provider's logins: the login type of the intent picks the form shown in
 * R.id.fragment_container. editConnectionId is set when an existing connection is edited.
 */
public class CustomLoginActivity extends BaseActivity {
    public static final String EXTRA_EDIT_CONNECTION_ID = "edit_connection_id";
    public static final String EXTRA_PLAYLIST_ID = "playlist_id";
    public long editConnectionId = -1;
    public String playlistId;
    private boolean addingConnection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_login);
        editConnectionId = getIntent().getLongExtra(EXTRA_EDIT_CONNECTION_ID, -1);
        playlistId = getIntent().getStringExtra(EXTRA_PLAYLIST_ID);
        addingConnection = getIntent().getBooleanExtra(SessionManager.EXTRA_ADDING_CONNECTION, false);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, M3uLoginFragment.newInstance("", ""), M3uLoginFragment.TAG)
                    .commit();
        }
    }

    public boolean isAddingConnection() {
        return addingConnection;
    }
}
