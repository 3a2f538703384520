package com.zalnotec.androidx.videoplayer.activities;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.prime.tv.player.R;
import com.zalnotec.androidx.videoplayer.base.BaseActivity;
import com.zalnotec.androidx.videoplayer.fragments.logins.LoginWithUniversalCodeFragment;
import com.zalnotec.androidx.videoplayer.fragments.logins.M3uLoginFragment;

import unnamed.SessionManager;

/**
 * Host of the provider's logins: the login type of the intent picks the form shown in
 * R.id.fragment_container (the code logins 6, 7 and 10, else the provider's M3U login). editConnectionId is set when an existing connection is edited.
 */
public class CustomLoginActivity extends BaseActivity {
    public static final String EXTRA_EDIT_CONNECTION_ID = "edit_connection_id";
    public static final String EXTRA_PLAYLIST_ID = "playlist_id";
    private static final int LOGIN_CODE_FORM = 6;
    private static final int LOGIN_QR = 7;
    private static final int LOGIN_WITH_CODE = 10;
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
            int loginType = getIntent().getIntExtra(SessionManager.EXTRA_LOGIN_TYPE, 0);
            Fragment form = loginType == LOGIN_CODE_FORM || loginType == LOGIN_QR || loginType == LOGIN_WITH_CODE
                    ? LoginWithUniversalCodeFragment.newInstance("", "") : M3uLoginFragment.newInstance("", "");
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, form).commit();
        }
    }

    /** Whether the remote config's multi_profile flag is on. */
    public static boolean isMultiProfileEnabled(String flag) {
        return "true".equalsIgnoreCase(flag);
    }

    public boolean isAddingConnection() {
        return addingConnection;
    }
}
