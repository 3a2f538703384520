/*
 * Adds a One Stream playlist in several steps. The login form is validated, its friendly name is
 * checked against saved connections, the server URL is followed through redirects, and the
 * credentials are posted to the server's auth endpoint. loginCallback checks the returned token
 * and expiry, then stores a connection row and a user-info row in the local database. Its
 * onSuccess either syncs the playlist to an online account through addPlaylistCallback or goes
 * straight to the playlists tab. Form text is copied into friendlyName, username, password and
 * serverUrl just before the request. Both callbacks and saveConnectionInfo read those fields, so
 * that copy must happen first.
 */
package com.zalnotec.androidx.videoplayer.fragments.logins;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zalnotec.androidx.videoplayer.MyApplication;
import com.zalnotec.androidx.videoplayer.activities.PlaylistLoginActivity;
import com.zalnotec.androidx.videoplayer.database.AppDatabase;
import com.zalnotec.androidx.videoplayer.fragments.LiveClassicFragment;
import com.zalnotec.androidx.videoplayer.models.ConnectionInfoModel;
import com.zalnotec.androidx.videoplayer.models.OnlineUserModel;
import com.zalnotec.androidx.videoplayer.models.RemoteConfigModel;
import com.zalnotec.androidx.videoplayer.models.XstreamUserInfoModel;
import com.zalnotec.androidx.videoplayer.utils.UtilMethods;
import com.prime.tv.player.R;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import unnamed.ApiCallback;
import unnamed.AnalyticsTracker;
import unnamed.BackgroundTask;
import unnamed.CloudSyncTask;
import unnamed.LoginSession;
import unnamed.RemoteConfigLoader;
import unnamed.StringUtils;

/**
 * Acts as the click listener for the login and show-playlist buttons, and onClick dispatches on
 * the clicked view's id.
 */
public class LoginPortal1StreamFragment extends Fragment implements View.OnClickListener {


    public static final String ARG_PARAM1 = "param1";
    public static final String ARG_PARAM2 = "param2";
    public static final String TAG = "LoginPortalFragment";

    public String argParam1;
    public String argParam2;
    public EditText friendlyNameInput;
    public EditText usernameInput;
    public EditText passwordInput;
    public EditText urlInput;
    public TextView loginButton,showPlaylistButton;
    public PlaylistLoginActivity playlistActivity;
    public ProgressBar progressBar;
    public String friendlyName;
    public String username;
    public String password;
    public String serverUrl;
    /**
     * Filled with the auth_token once a login is accepted, and stored with the connection by
     * saveConnectionInfo; it stays empty until then.
     */
    public String oneStreamToken = "";
    /**
     * Saved as the connection's time zone by saveConnectionInfo.
     */
    public String timezone = "";
    /**
     * These defaults are stored with each new connection. authenticate sets them to the same
     * values again before every request, so each attempt saves the same settings.
     */
    public String epgMode = "Normal";
    public String epgOffset = "0";
    public String groupChannelNumbering = "Yes";
    /**
     * Expiry in seconds, parsed from the login response. -1 means the server sent no usable value,
     * and it turns off the expiry check.
     */
    public long expireDate = -1;
    /**
     * Signed-in online account, read from preferences when the view is created. When it has a user
     * id and the activity has an online user, a successful login also posts the playlist to the
     * server.
     */
    public OnlineUserModel userModel;
    public LoginSession settingsStore;
    /**
     * Read again in bindViews, so the view uses the config that is current when it is inflated.
     */
    public RemoteConfigModel remoteConfig = MyApplication.getRemoteConfig();
    public LinearLayout defaultProfileSelection, profileSelectLayout,topScroll;
    public TextView rememberText;
    public boolean isSubmitting = false;
    /**
     * Full auth endpoint of the latest attempt, set just before the login request starts.
     */
    public String authUrl = "";
    public TextView headerTitle;
    public boolean hasSetup = false;

    public LoginPortal1StreamFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment LoginPortal1StreamFragment.
     */
    public static LoginPortal1StreamFragment newInstance(String param1, String param2) {
        LoginPortal1StreamFragment fragment = new LoginPortal1StreamFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a PlaylistLoginActivity, and the cast throws otherwise. Every string
        // lookup, toast and database call below goes through it.
        settingsStore = LoginSession.Companion.getInstance();
        playlistActivity = (PlaylistLoginActivity) getActivity();
        if (getArguments() != null) {
            argParam1 = getArguments().getString(ARG_PARAM1);
            argParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View mView = inflater.inflate(R.layout.fragment_login_portal_fragment,container,false);
        bindViews(mView);
        // Loaded each time the view is created, so the sync decision in loginCallback.onSuccess
        // sees the current online account.
        loadUserModel();
        setupRefreshDnsButton(mView);
        AnalyticsTracker.getInstance().logEvent("LOGIN ","Login With One stream Portal");
        return mView;
    }

    private void setupRefreshDnsButton(View mView) {
        if(mView!=null){
            // Searching the button for its own id returns the button itself. The lambda passes it
            // as the view to dim, with the clicked view as the second argument.
            View btnRefreshDns = mView.findViewById(R.id.btnRefreshDns);
            btnRefreshDns.findViewById(R.id.btnRefreshDns).setOnClickListener(btnRefreshDns1 ->onRefreshDnsClicked(btnRefreshDns, btnRefreshDns1));
        }
    }

    private void toggleRememberSelected(View view) {
        // The remember label and the layout both flip this same selected state. loginCallback and
        // saveConnectionInfo read it to decide whether the new playlist becomes the default
        // profile.
        profileSelectLayout.setSelected(!profileSelectLayout.isSelected());
    }

    private void bindViews(View view) {

        remoteConfig = MyApplication.getRemoteConfig();

        friendlyNameInput = view.findViewById(R.id.et_xstream_name);
        usernameInput = view.findViewById(R.id.et_xstream_username);
        passwordInput = view.findViewById(R.id.et_xstream_password);
        urlInput = view.findViewById(R.id.et_xstream_url);
        loginButton = view.findViewById(R.id.btn_xstream_login);
        showPlaylistButton = view.findViewById(R.id.btn_xstream_show_playlist);
        progressBar = view.findViewById(R.id.progress_xstream);
        defaultProfileSelection = view.findViewById(R.id.ll_default_profile_selection);
        profileSelectLayout = view.findViewById(R.id.sf_linear);
        topScroll = view.findViewById(R.id.ll_top_scroll);
        rememberText = view.findViewById(R.id.txt_remember);
        headerTitle = view.findViewById(R.id.txt_header_title);

        headerTitle.setText("One Stream API");

        loginButton.setOnClickListener(this);
        showPlaylistButton.setOnClickListener(this);


        // The default-profile option is shown only when remote config turns on multi-profile auto
        // login. Every check that reads the selected state also requires this same flag.
        if (isMultiProfileAutoLogin(remoteConfig)){
            defaultProfileSelection.setVisibility(View.VISIBLE);

            rememberText.setOnClickListener(view1 -> {
                toggleRememberSelected(view1);
            });

            profileSelectLayout.setOnClickListener(view1 -> {
                toggleProfileLayoutSelected(view1);
            });
        }else{
            defaultProfileSelection.setVisibility(View.GONE);
        }
    }

    private void toggleProfileLayoutSelected(View view) {
        profileSelectLayout.setSelected(!profileSelectLayout.isSelected());
    }

    public final boolean validateInputs() {
        if (friendlyNameInput.getText().toString().length() <= 0) {
            friendlyNameInput.setError(playlistActivity.getString(R.string.login_enter_friendly_name));
            friendlyNameInput.requestFocus();
            return false;
        } else if (usernameInput.getText().toString().length() <= 0) {
            usernameInput.setError(playlistActivity.getString(R.string.login_enter_user_name));
            usernameInput.requestFocus();
            return false;
        } else if (usernameInput.getText().toString().contains(" ")) {
            usernameInput.setError(playlistActivity.getString(R.string.login_enter_user_namevalid));
            usernameInput.requestFocus();
            return false;
        } else if (passwordInput.getText().toString().contains(" ")) {
            passwordInput.setError(playlistActivity.getString(R.string.login_enter_pass_valid));
            passwordInput.requestFocus();
            return false;
        } else if (passwordInput.getText().toString().length() <= 0) {
            passwordInput.setError(playlistActivity.getString(R.string.login_enter_password));
            passwordInput.requestFocus();
            return false;
        } else if (urlInput.getText().toString().contains(" ")) {
            urlInput.setError(playlistActivity.getString(R.string.login_enter_valid_url));
            urlInput.requestFocus();
            return false;
        } else if (urlInput.getText().toString().length() <= 0) {
            urlInput.setError(playlistActivity.getString(R.string.login_enter_valid_url));
            urlInput.requestFocus();
            return false;
        } else if (!urlInput.getText().toString().contains("http")) {
            urlInput.setError(playlistActivity.getString(R.string.str_error_url_contain_http));
            urlInput.requestFocus();
            return false;
        } else if (!urlInput.getText().toString().contains(":")) {
            urlInput.setError(playlistActivity.getString(R.string.login_enter_valid_url));
            urlInput.requestFocus();
            return false;
        }
        return true;
    }

    @SuppressLint("StaticFieldLeak")
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_xstream_login:
                // Only valid input reaches the duplicate-name check, and that check is what starts
                // authentication.
                if (validateInputs()) {
                    AnalyticsTracker.getInstance().trackClick(this,"login");
                    AnalyticsTracker.trackScreen("Login With OneStream Portal",playlistActivity);
                    checkExistingPlaylist();
                }
                break;
            case R.id.btn_xstream_show_playlist:
                showPlaylist();
                break;
        }
    }

    private void loadUserModel() {
        userModel = MyApplication.getInstance().getPrefManager().getOnlineUser();
    }

    /**
     * Runs after a login finishes, whether or not the online sync worked, and also from the
     * show-playlist button.
     */
    private void showPlaylist() {
        playlistActivity.shouldRefresh = true;
        playlistActivity.selectTab(PlaylistLoginActivity.TAB_PLAYLISTS);
    }

    public final void onRefreshDnsClicked(View btn,View v) {
        // The button is disabled and dimmed while the lookup is in flight so repeated taps don't
        // start more resolves. Every reply, success or error, restores all three.
        btn.setClickable(false);
        btn.setFocusable(false);
        btn.setAlpha(.5f);
        RemoteConfigLoader dns = new RemoteConfigLoader();
        // Loads from the remote config's main config URL. The listener receives an added count and
        // an error string, and only a non-null error shows the failure toast.
        dns.load(this.requireContext(), remoteConfig.getMain_config_url(),
                new RemoteConfigLoader.OnDnsUpdated() {
                    @Override public void onUpdated(int added, String error) {
                        btn.setAlpha(1f);
                        btn.setClickable(true);
                        btn.setFocusable(true);
                        if (error != null) {
                            Toast.makeText(requireContext(), "Config resolve failed: " + error, Toast.LENGTH_LONG).show();
                            return;
                        }
                        Toast.makeText(requireContext(),"Done",Toast.LENGTH_LONG).show();
                    }
                }, null);
    }
    /**
     * Handles the login request started in authenticate. errorMessage carries a failure from
     * onResponse to onSuccess, and accountAdded is set once a token is accepted.
     */
    public ApiCallback loginCallback = new ApiCallback() {
        public String errorMessage = null, pendingMessage = null;
        public boolean accountAdded = false;

        // The login button is hidden while the request runs, so it can't be tapped again
        // mid-request.
        @Override public void onStart() {
            loginButton.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.requestFocus();
        }

        @Override public void onStream(@Nullable InputStream iStream) {}

        @Override
        public void onResponse(String rsp) {
            if (rsp != null) {
                try {
                    JSONObject response = new JSONObject(rsp);
                    // A response without auth_token is reported as an unknown error.
                    if (response.has("auth_token")) {
                        String token = response.getString("auth_token");
                        // Throws JSONException when "exp" is absent. The catch below then sets
                        // the unknown-error message.
                        String exp = response.getString("exp");
                        if (exp != null && !exp.contains("null")) {
                            // The date is parsed with six fractional digits and a literal Z, then
                            // divided by 1000 so it can be compared in seconds with the clock
                            // below.
                            expireDate = UtilMethods.parseDate(exp, "yyyy-MM-dd'T'HH:mm:ss.000000'Z'") / 1000;
                        } else {
                            expireDate = -1;
                        }
                        // Example: an expiry of 500 against a current time of 600 seconds gives
                        // 500 <= 600, so the account is rejected before anything is saved. An
                        // expiry of -1 skips this check.
                        if (expireDate != -1 && expireDate <= (System.currentTimeMillis() / 1000)) {
                            errorMessage = playlistActivity.getString(R.string.str_error_account_no_longer_active);
                            return;
                        }
                        // An empty token is reported the same way as an expired account.
                        if (!StringUtils.isEmpty(token)) {
                            oneStreamToken = token;
                            // The response is read only for its token and expiry, so most fields
                            // of this user-info row are fixed placeholders. The URL is the base
                            // server URL left by authenticate.
                            XstreamUserInfoModel userInfoModel = new XstreamUserInfoModel();
                            userInfoModel.setUser_name(username);
                            userInfoModel.setAccount_status("N/A");
                            userInfoModel.setIs_trial("No");
                            userInfoModel.setActive_connection("1");
                            userInfoModel.setCreated_at("N/A");
                            userInfoModel.setTimezone("N/A");
                            userInfoModel.setUrl(serverUrl);
                            userInfoModel.setPort("N/A");
                            userInfoModel.setHttps_port("N/A");
                            userInfoModel.setServer_protocol("N/A");
                            userInfoModel.setRtmp_port("N/A");
                            userInfoModel.setTimestamp_now("N/A");
                            userInfoModel.setTime_now("N/A");
                            userInfoModel.setExpiry_date(String.valueOf(expireDate));
                            accountAdded = true;
                            // When the new playlist is to be the default, every stored
                            // connection's default flag is cleared first, so only the row saved
                            // next carries it.
                            if (isMultiProfileAutoLogin(remoteConfig) && profileSelectLayout.isSelected()) {
                                List<ConnectionInfoModel> xp = AppDatabase.getInstance(playlistActivity).getAllConnections();
                                if (xp == null || xp.isEmpty()) {
                                } else {
                                    for (ConnectionInfoModel connectionInfoModel : xp)
                                        AppDatabase.getInstance(playlistActivity).updateDefault(connectionInfoModel, false);
                                }
                            }
                            // The connection row must be saved before getConnectionId, which finds
                            // it by friendly name and server URL so the user-info row can be
                            // linked to it.
                            saveConnectionInfo();
                            userInfoModel.setConnection_id(AppDatabase.getInstance(playlistActivity).getConnectionId(friendlyName, serverUrl));
                            AppDatabase.getInstance(playlistActivity).insertConnection(userInfoModel);
                        } else {
                            errorMessage = playlistActivity.getString(R.string.str_error_account_no_longer_active);
                        }
                    } else {
                        errorMessage = playlistActivity.getString(R.string.str_error_unknown);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    errorMessage = playlistActivity.getString(R.string.str_error_unknown);
                }
            }
        }

        @Override
        public void onSuccess() {
            UtilMethods.log("test123_", String.valueOf(errorMessage));
            // A null errorMessage means onResponse accepted the login. The button is left hidden
            // because both paths below end on the playlists tab.
            if (errorMessage == null) {
                settingsStore.setLoginType("OneStream");
                // Syncs to the online account only when a signed-in user with an id and the
                // activity's online user both exist. Otherwise the local save alone completes the
                // login.
                if (userModel != null && userModel.getUserId() != null && playlistActivity.onlineUser != null) {
                    UtilMethods.log("online123_add_xstream", String.valueOf(playlistActivity.onlineUser.getOnlineAddXstreamList()));
                    new CloudSyncTask(playlistActivity, CloudSyncTask.POST, playlistActivity.onlineUser.getOnlineAddXstreamList(), null, addPlaylistCallback).execute();
                } else {
                    Toast.makeText(playlistActivity, "Playlist added successfully.", Toast.LENGTH_SHORT).show();
                    showPlaylist();
                }
            } else {
                loginButton.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                loginButton.requestFocus();
                Toast.makeText(playlistActivity, errorMessage, Toast.LENGTH_LONG).show();
                // Cleared so the next attempt, which reuses this same callback object, starts
                // without the old message.
                errorMessage = null;
            }
        }

        @Override
        public void onError(String error, int errorCode) {
            // On a request failure the form is restored, so the user can try again.
            progressBar.setVisibility(View.GONE);
            loginButton.setVisibility(View.VISIBLE);
            loginButton.requestFocus();
            Toast.makeText(playlistActivity, error, Toast.LENGTH_LONG).show();
        }

        @Override
        public HashMap<String, String> getHeaders() {
            return null;
        }

        @Override
        public RequestBody buildRequest() {
            // The credentials come from the fields set in authenticate's onPostExecute, which runs
            // before this request is built.
            return new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("username", username)
                    .addFormDataPart("password", password)
                    .build();
        }
    };


    /**
     * Handles the post to the online account after a successful login. Both outcomes end on the
     * playlists tab because the connection is already stored locally; an error only adds a
     * message.
     */
    public ApiCallback addPlaylistCallback = new ApiCallback() {
        public boolean hasError;
        public String status = "";

        @Override
        public void onStart() {}

        @Override
        public void onStream(@Nullable InputStream iStream) {

        }

        @Override
        public void onSuccess() {
            Toast.makeText(playlistActivity, "Playlist added successfully.", Toast.LENGTH_SHORT).show();
            showPlaylist();
        }

        @Override
        public void onError(String error, int errorCode) {
            showPlaylist();
            Toast.makeText(playlistActivity, playlistActivity.getString(R.string.str_can_not_add_to_online_server), Toast.LENGTH_LONG).show();
        }

        @Override
        public HashMap<String, String> getHeaders() {
            return null;
        }

        @Override
        public void onResponse(String response) {
            // Records the server's error flag and status when they are present. A body that can't
            // be parsed is only printed.
            try {
                JSONObject responseObject = new JSONObject(response);
                if(responseObject.has("error")) {
                    hasError = responseObject.getBoolean("error");
                }
                if (responseObject.has("status")) {
                    status = responseObject.getString("status");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public RequestBody buildRequest() {
            // Sends the signed-in user's id with the new playlist's URL, name and credentials.
            // userModel is non-null here because onSuccess checks it before starting this sync.
            return new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("userid", userModel.getUserId())
                    .addFormDataPart("url", serverUrl)
                    .addFormDataPart("name", friendlyName)
                    .addFormDataPart("pwd", password)
                    .addFormDataPart("username", username)
                    .build();
        }
    };

    /**
     * Builds the connection row from the fields set during authenticate and from the login
     * response. The domain URL is normalized, and the row is marked offline and One Stream. It
     * becomes the default profile only when the option is shown and selected.
     */
    private void saveConnectionInfo() {
        ConnectionInfoModel infoModel = new ConnectionInfoModel();
        infoModel.setFriendly_name(friendlyName);
        infoModel.setDomain_url(UtilMethods.normalizeUrl(serverUrl));
        infoModel.setUsername(username);
        infoModel.setPassword(password);
        infoModel.setType("onestream");
        infoModel.setEpg_mode(epgMode);
        infoModel.setEpg_offset(epgOffset);
        infoModel.setGroup_channel_numbering(groupChannelNumbering);
        infoModel.setOnline(false);
        infoModel.setExpire_date(expireDate);
        infoModel.setOneStream(true);
        infoModel.setXstreamTimeZone(timezone);
        infoModel.setOneStreamToken(oneStreamToken);
        infoModel.setIs_default_login_profile(isMultiProfileAutoLogin(remoteConfig) && profileSelectLayout.isSelected());
        AppDatabase.getInstance(playlistActivity).saveConnection(infoModel);
    }

    @SuppressLint("StaticFieldLeak")
    private void authenticate() {
        serverUrl = UtilMethods.normalizeUrl(urlInput.getText().toString());
        if (!serverUrl.contains("http")) {
            serverUrl = "http://" + serverUrl;
        }
        serverUrl = serverUrl + "/play/b2c/v1/auth";
        new BackgroundTask<Void, Void>() {
            // Captured before the redirect lookup, so a failed lookup falls back to the unresolved
            // endpoint.
            public String defaultUrl = serverUrl;

            @Override
            public void onPreExecute() {
                super.onPreExecute();
                loginButton.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                progressBar.requestFocus();
            }

            @Override
            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // The form values are copied here, after the redirect lookup. loginCallback's
                // request body and saveConnectionInfo read them later.
                friendlyName = friendlyNameInput.getText().toString();
                username = usernameInput.getText().toString();
                password = passwordInput.getText().toString();

                epgMode = "Normal";
                epgOffset = "0";
                groupChannelNumbering = "Yes";
                String authenticationUrl = "";
                // If the resolved URL still contains the auth path, it becomes the request target
                // and stripping the path leaves the base URL that is saved. If a redirect dropped
                // the path, the path is appended to the resolved URL instead.
                if (serverUrl.contains("/play/b2c/v1/auth")) {
                    authenticationUrl = serverUrl;
                    serverUrl = serverUrl.replace("/play/b2c/v1/auth", "");
                } else {
                    authenticationUrl = serverUrl + "/play/b2c/v1/auth";
                }
                UtilMethods.log("auth1234_", authenticationUrl);
                authUrl = authenticationUrl;
                // Starts the login request, and its outcome comes back through loginCallback's
                // methods.
                new CloudSyncTask(playlistActivity, 11111, authenticationUrl, null, loginCallback).execute();
            }

            @Override
            public Void doInBackground(Void... voids) {
                try {
                    // Follows redirects on the full auth URL in the background. Any exception
                    // restores the original URL.
                    serverUrl = LiveClassicFragment.resolveRedirect(new URL(serverUrl)).toString();
                } catch (Exception e) {
                    e.printStackTrace();
                    serverUrl = defaultUrl;
                }
                return null;
            }

        }.execute();
    }

    @SuppressLint("StaticFieldLeak")
    private void checkExistingPlaylist() {
        // Reads the saved connections off the main thread. Back on the main thread, it either
        // rejects a friendly name already in use or calls authenticate.
        new BackgroundTask<Void, Void>() {
            public List<ConnectionInfoModel> connections;
            public ArrayList<String> names;

            @Override
            public Void doInBackground(Void... voids) {
                connections = AppDatabase.getInstance(playlistActivity).getAllConnections();
                return null;
            }

            @Override
            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // With no saved connections, no name can clash.
                if (connections == null || connections.isEmpty()) {
                    authenticate();
                } else {
                    names = new ArrayList<>();
                    for (ConnectionInfoModel conn : connections) {
                        names.add(conn.getFriendly_name());
                    }
                    // Entering this branch needs an exact match. The loop then stops at the first
                    // name that is equal ignoring case, shows the error and returns without
                    // authenticating.
                    boolean doesContain = (names != null &&  !names.isEmpty()) && names.contains(friendlyNameInput.getText().toString());
                    if (doesContain) {
                        for (String name : names) {
                            if (name.equalsIgnoreCase(friendlyNameInput.getText().toString())) {
                                friendlyNameInput.setError(playlistActivity.getString(R.string.already_playlist_exist_error));
                                friendlyNameInput.requestFocus();
                                Toast.makeText(playlistActivity, ""+playlistActivity.getString(R.string.already_playlist_exist_error), Toast.LENGTH_LONG).show();
                                return;
                            }
                        }
                        authenticate();
                    } else {
                        authenticate();
                    }
                }
            }
        }.execute();
    }

    /**
     * A missing config or flag counts as off, and only the text true, in any letter case, turns it
     * on.
     */
    public static boolean isMultiProfileAutoLogin(RemoteConfigModel remoteConfig){
        return remoteConfig != null && remoteConfig.getMulti_profile_auto_login() != null && remoteConfig.getMulti_profile_auto_login().equalsIgnoreCase("true");
    }
}
