/*
 * Checks the account form, refuses a playlist name already in use, has the server confirm the
 * credentials, then stores the account and switches to the playlists tab. The chain is onClick,
 * then validateInputs, then checkExistingPlaylist. Its background read of all connections ends in
 * a CloudSyncTask carrying loginCallback. The form values are copied into friendlyName, username,
 * password and serverUrl before the request, and saveAccount reads them from there. In the
 * callback, errorMessage passes the outcome of onResponse to onSuccess.
 */
package com.zalnotec.androidx.videoplayer.fragments.logins;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.prime.tv.player.R;
import com.zalnotec.androidx.videoplayer.activities.PlaylistLoginActivity;
import com.zalnotec.androidx.videoplayer.database.AppDatabase;
import com.zalnotec.androidx.videoplayer.models.ConnectionInfoModel;
import com.zalnotec.androidx.videoplayer.models.RemoteConfigModel;
import com.zalnotec.androidx.videoplayer.models.XstreamUserInfoModel;
import com.zalnotec.androidx.videoplayer.utils.UtilMethods;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

import unnamed.AnalyticsTracker;
import unnamed.ApiCallback;
import unnamed.BackgroundTask;
import unnamed.CloudSyncTask;

/**
 * Adds an Xstream account (playlist name, user, password, server address): the server's
 * player_api.php user info must accept it; it is stored as a "portal" connection with its user
 * and server info, and the saved playlists open.
 */
public class LoginPortalFragment extends Fragment implements View.OnClickListener {
    public static final String TAG = "LoginPortalFragment";
    private EditText friendlyNameInput, usernameInput, passwordInput, urlInput;
    private TextView loginButton;
    private ProgressBar progressBar;
    private LinearLayout profileSelectLayout;
    private PlaylistLoginActivity playlistActivity;
    /**
     * A snapshot of the form taken when login is pressed; saveAccount uses these, not the
     * EditTexts, while the request runs.
     */
    private String friendlyName, username, password, serverUrl;

    /** Whether a new playlist may be made the default login profile. */
    public static boolean isLoginPortalEnabled(RemoteConfigModel remoteConfig) {
        // A missing config counts as disabled; the flag matches "true" in any letter case.
        return remoteConfig != null && "true".equalsIgnoreCase(remoteConfig.getMulti_profile_auto_login());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host must be a PlaylistLoginActivity, or the cast fails; its remote config,
        // shouldRefresh flag and selectTab are used throughout.
        playlistActivity = (PlaylistLoginActivity) getActivity();
        View view = inflater.inflate(R.layout.fragment_login_portal_fragment, container, false);
        friendlyNameInput = view.findViewById(R.id.et_xstream_name);
        usernameInput = view.findViewById(R.id.et_xstream_username);
        passwordInput = view.findViewById(R.id.et_xstream_password);
        urlInput = view.findViewById(R.id.et_xstream_url);
        loginButton = view.findViewById(R.id.btn_xstream_login);
        progressBar = view.findViewById(R.id.progress_xstream);
        profileSelectLayout = view.findViewById(R.id.sf_linear);
        ((TextView) view.findViewById(R.id.txt_header_title)).setText(R.string.xstream_api);
        loginButton.setOnClickListener(this);
        view.findViewById(R.id.btn_xstream_show_playlist).setOnClickListener(this);
        // The default-profile row appears only when the config allows it. Tapping sf_linear flips
        // its selected state, which saveAccount reads as the user's choice.
        if (isLoginPortalEnabled(playlistActivity.remoteConfigModel)) {
            view.findViewById(R.id.ll_default_profile_selection).setVisibility(View.VISIBLE);
            profileSelectLayout.setOnClickListener(v -> v.setSelected(!v.isSelected()));
        }
        AnalyticsTracker.getInstance().logEvent("LOGIN ", "Login With Xstream Portal");
        return view;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_xstream_login) {
            if (validateInputs()) {
                AnalyticsTracker.getInstance().trackClick(this, "login");
                checkExistingPlaylist();
            }
        } else {
            // Any other click is the show-playlist button, since the default-profile row has its
            // own listener; shouldRefresh is set before selectTab, as in the success path.
            playlistActivity.shouldRefresh = true;
            playlistActivity.selectTab(PlaylistLoginActivity.TAB_PLAYLISTS);
        }
    }

    private boolean validateInputs() {
        String url = urlInput.getText().toString();
        if (friendlyNameInput.getText().length() == 0) {
            return fail(friendlyNameInput, R.string.login_enter_friendly_name);
        } else if (usernameInput.getText().length() == 0) {
            return fail(usernameInput, R.string.login_enter_user_name);
        } else if (usernameInput.getText().toString().contains(" ")) {
            return fail(usernameInput, R.string.login_enter_user_namevalid);
        } else if (passwordInput.getText().length() == 0) {
            return fail(passwordInput, R.string.login_enter_password);
        } else if (passwordInput.getText().toString().contains(" ")) {
            return fail(passwordInput, R.string.login_enter_pass_valid);
        } else if (url.isEmpty() || url.contains(" ") || !url.contains(":")) {
            return fail(urlInput, R.string.login_enter_valid_url);
        } else if (!url.contains("http")) {
            return fail(urlInput, R.string.str_error_url_contain_http);
        }
        return true;
    }

    /**
     * Returns false so that a check can end with return fail(...).
     */
    private boolean fail(EditText input, int message) {
        input.setError(getString(message));
        input.requestFocus();
        return false;
    }

    @SuppressLint("StaticFieldLeak")
    private void checkExistingPlaylist() {
        // Read before the background query, so the duplicate check and saveAccount see the same
        // name.
        friendlyName = friendlyNameInput.getText().toString();
        new BackgroundTask<Void, List<ConnectionInfoModel>>() {
            @Override
            public List<ConnectionInfoModel> doInBackground(Void... voids) {
                return AppDatabase.getInstance(playlistActivity).getAllConnections();
            }

            @Override
            public void onPostExecute(List<ConnectionInfoModel> connections) {
                for (ConnectionInfoModel connection : connections) {
                    // Names compare ignoring case, so "Home" is refused when "home" exists, and no
                    // request is sent.
                    if (friendlyName.equalsIgnoreCase(connection.getFriendly_name())) {
                        fail(friendlyNameInput, R.string.already_playlist_exist_error);
                        return;
                    }
                }
                username = usernameInput.getText().toString();
                password = passwordInput.getText().toString();
                serverUrl = UtilMethods.normalizeUrl(urlInput.getText().toString());
                // Uri.Builder encodes the user name and password as query values of the user-info
                // call.
                String apiUrl = Uri.parse(serverUrl + "/player_api.php").buildUpon()
                        .appendQueryParameter("username", username)
                        .appendQueryParameter("password", password).build().toString();
                // A GET with no body; loginCallback receives the start, the response and the
                // outcome.
                new CloudSyncTask(playlistActivity, CloudSyncTask.GET, apiUrl, null, loginCallback).execute();
            }
        }.execute();
    }

    private final ApiCallback loginCallback = new ApiCallback() {
        // The result of the last onResponse: null after a save, otherwise the message to show.
        private String errorMessage;

        @Override
        public void onStart() {
            // Cleared on each attempt so that a failure from an earlier try does not block this
            // one.
            errorMessage = null;
            loginButton.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }

        /** On the worker thread: checks the user info and stores the account. */
        @Override
        public void onResponse(String response) {
            try {
                JSONObject json = new JSONObject(response);
                JSONObject userInfo = json.getJSONObject("user_info");
                // optInt gives 0 when auth is missing, so only an explicit 1 passes. A missing
                // status reads as an empty string, and so as not active.
                if (userInfo.optInt("auth") != 1) {
                    errorMessage = getString(R.string.str_error_invalid_credentials);
                } else if (!"Active".equalsIgnoreCase(userInfo.optString("status"))) {
                    errorMessage = getString(R.string.str_error_account_no_longer_active);
                } else {
                    // Reached only when both checks pass; errorMessage stays null and the account
                    // is written.
                    saveAccount(userInfo, json.optJSONObject("server_info"));
                }
            } catch (JSONException e) {
                // Raised when the answer is not JSON or lacks a user_info object.
                errorMessage = getString(R.string.str_error_unknown);
            }
        }

        @Override
        public void onSuccess() {
            if (errorMessage == null) {
                Toast.makeText(playlistActivity, R.string.playlist_added, Toast.LENGTH_SHORT).show();
                playlistActivity.shouldRefresh = true;
                playlistActivity.selectTab(PlaylistLoginActivity.TAB_PLAYLISTS);
            } else {
                // A refused login goes through onError with code 0, which restores the button and
                // shows the message.
                onError(errorMessage, 0);
            }
        }

        @Override
        public void onError(String message, int code) {
            // The button is shown and focused again so the user can retry.
            progressBar.setVisibility(View.GONE);
            loginButton.setVisibility(View.VISIBLE);
            loginButton.requestFocus();
            Toast.makeText(playlistActivity, message, Toast.LENGTH_LONG).show();
        }
    };

    private void saveAccount(JSONObject userInfo, JSONObject serverInfo) {
        AppDatabase database = AppDatabase.getInstance(playlistActivity);
        boolean isDefault = isLoginPortalEnabled(playlistActivity.remoteConfigModel) && profileSelectLayout.isSelected();
        if (isDefault) {
            // Every stored connection loses its default flag first, so the new account is the only
            // default among them.
            for (ConnectionInfoModel connection : database.getAllConnections()) {
                database.updateDefault(connection, false);
            }
        }
        // isNull is true for a missing key or a JSON null, and both are stored as -1. Any other
        // value must be a whole number for Long.parseLong, e.g. "123" becomes 123.
        String expiry = userInfo.isNull("exp_date") ? "-1" : userInfo.optString("exp_date");
        ConnectionInfoModel model = new ConnectionInfoModel();
        model.setFriendly_name(friendlyName);
        model.setDomain_url(serverUrl);
        model.setUsername(username);
        model.setPassword(password);
        model.setType("portal");
        model.setEpg_mode("Normal");
        model.setEpg_offset("0");
        model.setGroup_channel_numbering("Yes");
        model.setExpire_date(Long.parseLong(expiry));
        model.setIs_default_login_profile(isDefault);
        // The connection is inserted before its uid is read for the user-info row, which is keyed
        // by that id.
        database.insertConnection(model);

        XstreamUserInfoModel info = new XstreamUserInfoModel();
        info.setConnection_id(model.getUid());
        info.setUser_name(userInfo.optString("username"));
        info.setAccount_status(userInfo.optString("status"));
        info.setExpiry_date(expiry);
        info.setIs_trial(userInfo.optString("is_trial"));
        info.setActive_connection(userInfo.optString("active_cons"));
        info.setMax_connection(userInfo.optString("max_connections"));
        info.setCreated_at(userInfo.optString("created_at"));
        // optJSONObject gives null when server_info is missing or is not an object; the server
        // fields then stay unset.
        if (serverInfo != null) {
            info.setTimezone(serverInfo.optString("timezone"));
            info.setUrl(serverInfo.optString("url"));
            info.setPort(serverInfo.optString("port"));
            info.setHttps_port(serverInfo.optString("https_port"));
            info.setServer_protocol(serverInfo.optString("server_protocol"));
            info.setRtmp_port(serverInfo.optString("rtmp_port"));
            info.setTimestamp_now(serverInfo.optString("timestamp_now"));
            info.setTime_now(serverInfo.optString("time_now"));
        }
        database.insertConnection(info);
    }
}
