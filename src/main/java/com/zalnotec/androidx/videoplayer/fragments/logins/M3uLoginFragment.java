/*
 * Drives a login screen that turns a username and password into a saved playlist connection, then
 * opens either the data-fetch screen or the dashboard. A login click checks the inputs, takes the
 * first server address from the remote config, and runs M3uAuthTask; that task stores the
 * connection off the main thread and then calls goNext. With auto-login on, ConnectionLoadTask
 * instead reads the stored connections and, if the last one matches the first server address,
 * re-checks it over the network through the callback from newPortalCallback. The shared fields
 * username, password, connectionModel, dnsCount and dnsAttempt carry state between these steps, so
 * the credentials must be read before any task that uses them starts.
 */
package com.zalnotec.androidx.videoplayer.fragments.logins;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zalnotec.androidx.videoplayer.MyApplication;
import com.zalnotec.androidx.videoplayer.activities.CustomLoginActivity;
import com.zalnotec.androidx.videoplayer.activities.DashBoardActivity;
import com.zalnotec.androidx.videoplayer.activities.FetchDataActivity;
import com.zalnotec.androidx.videoplayer.database.AppDatabase;
import com.zalnotec.androidx.videoplayer.models.ConnectionInfoModel;
import com.zalnotec.androidx.videoplayer.models.DnsModel;
import com.zalnotec.androidx.videoplayer.models.OnlineUserModel;
import com.zalnotec.androidx.videoplayer.models.RemoteConfigModel;
import com.zalnotec.androidx.videoplayer.utils.UtilMethods;
import com.prime.tv.player.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.AnalyticsTracker;
import unnamed.ApiCallback;
import okhttp3.RequestBody;
import unnamed.AppUtils;
import unnamed.BackgroundTask;
import unnamed.CloudSyncTask;
import unnamed.LoginSession;
import unnamed.PlaylistReporter;
import unnamed.RemoteConfigLoader;
import unnamed.StringUtils;

/**
 * Hosts the login form and the background tasks and network callback that act on it. It implements
 * the click listener so that the login button can route to onClick.
 */
public class M3uLoginFragment extends Fragment implements View.OnClickListener {

    public static final String TAG = "M3uLoginFragment";
    public FragmentActivity activity;
    public EditText usernameInput;
    public EditText passwordInput;
    public TextView rememberText;
    public TextView loginButton;
    public ProgressBar loginProgress;
    public LinearLayout rememberLayout;
    /**
     * Connection built or loaded by the latest login path; goNext receives it once that path
     * finishes.
     */
    public ConnectionInfoModel connectionModel;
    public OnlineUserModel onlineUser;
    public String username;
    public String password;
    /**
     * Copied into both the playlist and portal models as their expiry date; no code here assigns
     * it, so it keeps the long default of 0.
     */
    public long expireDate;
    public LoginSession router;
    /**
     * Cancelled in onPause if it is still running; no task here assigns it.
     */
    public AsyncTask<Void, Void, Integer> runningTask;
    public ArrayList<DnsModel> dnsList;
    /**
     * Number of server addresses the current attempt may try; it is the dnsList size on a manual
     * login and 1 on the auto-login path.
     */
    public int dnsCount;
    /**
     * Counts failed attempts; the form is restored only when this equals dnsCount.
     */
    public int dnsAttempt = 0;
    public String lastMessage;
    public RemoteConfigModel remoteConfig;
    public String pendingUrl;
    public ProgressBar mainProgress;
    public LinearLayout dataLayout;
    public AppCompatCheckBox rememberCheckBox;
    public ImageView logoImage;
    public String argParam1Value;
    public String argParam2Value;
    public static final String ARG_PARAM1 = "param1";
    public static final String ARG_PARAM2 = "param2";
    public String rememberedPassword;
    /**
     * Toggled by the remember label and the remember row. goNext decides whether to save
     * credentials from the row's selected state, not from this flag.
     */
    public boolean rememberChecked = true;
    /**
     * These four defaults are written unchanged into each playlist connection that loadM3u
     * creates.
     */
    public String vodUrl = "";
    public String epgMode = "Normal";
    public String epgOffset = "0";
    public String groupNumbering = "Yes";

    /**
     * Stores the two strings in the argument bundle so that onCreate can read them back, including
     * after the fragment is recreated.
     */
    public static M3uLoginFragment newInstance(String param1, String param2) {
        M3uLoginFragment fragment = new M3uLoginFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        // Shared login session; M3uAuthTask records the login type on it before moving on.
        router = LoginSession.Companion.getInstance();
        if (getArguments() != null) {
            argParam1Value = getArguments().getString(ARG_PARAM1);
            argParam2Value = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_xstream_login, container, false);
        // Views must be bound before loadRemoteConfig runs, because that method sets visibility on
        // dataLayout and mainProgress and loads the logo into logoImage.
        bindViews(view);
        loadRemoteConfig();
        bindRefreshDns(view);
        AnalyticsTracker.getInstance().logEvent("LOGIN ", "Login With M3U");
        return view;
    }

    /**
     * Binds the form views and pre-fills them with saved credentials. When the host activity is
     * editing a stored connection, it loads that record in the background and overwrites the
     * fields with its credentials. It also wires up the remember controls.
     */
    private void bindViews(View root) {
        usernameInput   = root.findViewById(R.id.et_user_name);
        passwordInput   = root.findViewById(R.id.et_password);
        loginButton     = root.findViewById(R.id.btn_login);
        rememberText    = root.findViewById(R.id.txt_remember);
        loginProgress   = root.findViewById(R.id.progress_login);
        mainProgress    = root.findViewById(R.id.progress_main);
        dataLayout      = root.findViewById(R.id.ll_main_data);
        logoImage       = root.findViewById(R.id.app_logo);
        rememberLayout  = root.findViewById(R.id.sf_linear);
        rememberCheckBox = root.findViewById(R.id.cb_rememberme);

        usernameInput.setText(MyApplication.getInstance().getPrefManager().getSavedUsername());
        passwordInput.setText(MyApplication.getInstance().getPrefManager().getSavedPassword());
        onlineUser = MyApplication.getInstance().getPrefManager().getOnlineUser();

        // Only a CustomLoginActivity host can carry an edit target; any other host leaves this
        // null, so edit mode is off.
        CustomLoginActivity clActivity = activity instanceof CustomLoginActivity ? (CustomLoginActivity) activity : null;
        if (clActivity != null && clActivity.editConnectionId > 0) {
            final long _cid = clActivity.editConnectionId;
            new BackgroundTask<Void, ConnectionInfoModel>() {
                @Override
                public ConnectionInfoModel doInBackground(Void... params) {
                    return AppDatabase.getInstance(activity)
                            .getConnectionById(_cid);
                }
                @Override
                public void onPostExecute(ConnectionInfoModel editingCon) {
                    super.onPostExecute(editingCon);
                    // The record can be missing, for example if the id no longer exists, and then
                    // the pre-filled saved credentials stay in place.
                    if (editingCon != null && usernameInput != null
                            && passwordInput != null) {
                        usernameInput.setText(editingCon.getUsername());
                        passwordInput.setText(editingCon.getPassword());
                    }
                }
            }.execute();
        }

        RemoteConfigModel config = MyApplication.getRemoteConfig();
        // The legal text is treated as HTML, so its tags are rendered rather than shown; when the
        // text is empty the view keeps its layout default.
        if (!StringUtils.isEmpty(config.getLegal_msg()) && UtilMethods.isContextValid(activity)) {
            TextView legalText = root.findViewById(R.id.txtLegalMsg);
            legalText.setText(Html.fromHtml(config.getLegal_msg()));
        }

        // The label flips the flag and keeps the checkbox in step with it, but it does not change
        // the row's selected state.
        rememberText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rememberChecked = !rememberChecked;
                rememberCheckBox.setChecked(rememberChecked);
            }
        });
        loginButton.setOnClickListener(this);
        // Selecting the row sets the flag to false and deselecting it sets the flag to true. This
        // is the reverse of the setup below, where a selected row goes with true.
        rememberLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (rememberLayout.isSelected()) {
                    rememberLayout.setSelected(false);
                    rememberChecked = true;
                } else {
                    rememberLayout.setSelected(true);
                    rememberChecked = false;
                }
            }
        });

        // A non-empty saved username means credentials were remembered last time, so the row
        // starts selected and goNext will keep saving them.
        if (!MyApplication.getInstance().getPrefManager().getSavedUsername().equals("")) {
            rememberLayout.setSelected(true);
            rememberChecked = true;
        } else {
            rememberLayout.setSelected(false);
            rememberChecked = false;
        }
    }

    /**
     * Loads the logo and copies the server list from the remote config, then chooses whether to
     * show the form at once or to try auto-login.
     */
    private void loadRemoteConfig() {
        remoteConfig = MyApplication.getRemoteConfig();
        // With no config, dnsList stays null, so later login clicks pass validation but start no
        // task.
        if (remoteConfig == null) return;
        AppUtils.loadImage(activity, "app_logo", logoImage, R.drawable.logo_wide);
        // A new list is filled so that changes to it do not touch the config's own array.
        dnsList = new ArrayList<>();
        dnsList.addAll(remoteConfig.getDnsArray());
        UtilMethods.log("dnsarray123_", String.valueOf(remoteConfig.getDnsArray()));
        CustomLoginActivity clActivity = activity instanceof CustomLoginActivity ? (CustomLoginActivity) activity : null;
        // Editing or adding a connection always shows the form, even when auto-login is on.
        boolean showForm = clActivity != null && (clActivity.editConnectionId > 0 || clActivity.isAddingConnection());
        if (showForm) {
            dataLayout.setVisibility(View.VISIBLE);
            mainProgress.setVisibility(View.GONE);
        } else if (MyApplication.getInstance().getPrefManager().isAutoLogin()) {
            new ConnectionLoadTask().execute();
        }
    }

    private void bindRefreshDns(View root) {
        if (root == null) return;
        View btn = root.findViewById(R.id.btnRefreshDns);
        // View.findViewById also checks the view itself, so the inner lookup returns the same
        // button that was found on the root.
        btn.findViewById(R.id.btnRefreshDns).setOnClickListener(v -> onRefreshDnsClicked(btn, v));
    }

    /**
     * Fetches the main config again to refresh the server list. The button is dimmed and disabled
     * while the request runs to block repeat taps.
     */
    private void onRefreshDnsClicked(View btn, View clicked) {
        AnalyticsTracker.getInstance().trackClick(this, "refresh dns");
        btn.setClickable(false); btn.setFocusable(false); btn.setAlpha(0.5f);
        RemoteConfigLoader loader = new RemoteConfigLoader();
        loader.load(requireContext(), remoteConfig.getMain_config_url(), new RemoteConfigLoader.OnDnsUpdated() {
            // The button is enabled again whatever the result, whether or not any addresses were
            // added or an error was reported.
            @Override
            public void onUpdated(int added, String error) {
                btn.setClickable(true);
                btn.setFocusable(true);
                btn.setAlpha(1f);
            }
        }, null);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_login) {
            if (validateInputs()) {
                AnalyticsTracker.getInstance().trackClick(this, "login");
                AnalyticsTracker.trackScreen("M3U Login", activity);
                // Clearing the previous model means a stale connection cannot reach goNext if this
                // attempt fails to build a new one.
                connectionModel = null;
                username = usernameInput.getText().toString();
                password = passwordInput.getText().toString();
                // Only the first address is used to build the playlist; dnsCount still records how
                // many there are.
                if (dnsList != null && dnsList.size() > 0) {
                    dnsCount = dnsList.size();
                    String m3uUrl = dnsList.get(0).getmUrl();
                    UtilMethods.log("M3uLoginFragment_auth1234_", m3uUrl);
                    new M3uAuthTask(m3uUrl).execute();
                }
            }
        }
    }

    /**
     * Runs its checks in order and stops at the first failure, putting the error on the field
     * concerned. Empty fields are checked before spaces. For example, user "a b" with password "x"
     * passes the empty checks and then fails the username space check.
     */
    private boolean validateInputs() {
        if (usernameInput.getText().toString().length() <= 0) {
            usernameInput.setError(activity.getString(R.string.login_enter_user_name));
            return false;
        }
        if (passwordInput.getText().toString().length() <= 0) {
            passwordInput.setError(activity.getString(R.string.login_enter_password));
            return false;
        }
        if (usernameInput.getText().toString().contains(" ")) {
            usernameInput.setError(activity.getString(R.string.login_enter_user_namevalid));
            return false;
        }
        if (passwordInput.getText().toString().contains(" ")) {
            passwordInput.setError(activity.getString(R.string.login_enter_pass_valid));
            return false;
        }
        return true;
    }

    /**
     * Builds a playlist connection from the server base plus the stored username and password, and
     * stores it under the edited id or as a new row. It then reports it with type "2". It runs in
     * M3uAuthTask's doInBackground, off the main thread.
     */
    public final void loadM3u(String url) {
        ConnectionInfoModel model = new ConnectionInfoModel();
        model.setFriendly_name("M3U");
        // Only the playlist URL is normalized; the EPG URL is kept as built. For base X, user u
        // and password p these are X/live/maxx-u-p.m3u and X/live/xml/maxx-u-p.xml.
        model.setDomain_url(UtilMethods.normalizeUrl(url + "/live/maxx-" + username + "-" + password + ".m3u"));
        model.setEpg_url(url + "/live/xml/maxx-" + username + "-" + password + ".xml");
        model.setVod_url(vodUrl);
        model.setType("playlist");
        model.setEpg_mode(epgMode);
        model.setEpg_offset(epgOffset);
        model.setGroup_channel_numbering(groupNumbering);
        model.setOnline(false);
        model.setExpire_date(expireDate);
        connectionModel = model;

        CustomLoginActivity clActivity = activity instanceof CustomLoginActivity ? (CustomLoginActivity) activity : null;
        // Editing reuses the host's connection id so the existing row is updated instead of a
        // second one being added.
        boolean isEditing = clActivity != null && clActivity.editConnectionId > 0;
        long uid;
        if (isEditing) {
            uid = clActivity.editConnectionId;
            model.setUid(uid);
            AppDatabase.getInstance(activity).updateConnection(model);
        } else {
            AppDatabase.getInstance(activity).insertConnection(model);
            // The id comes from a second call keyed on the name and the URL without normalization,
            // made after the insert.
            uid = AppDatabase.getInstance(activity).insertConnectionGetId("M3U", url + "/live/maxx-" + username + "-" + password + ".m3u");
        }
        // The uid is set on the shared model so that goNext and the later database updates work on
        // the stored row.
        connectionModel.setUid(uid);
        // The report includes playlist_id only when editing and the host has one.
        Map<String, String> fields = new HashMap<>();
        fields.put("type", "2");
        fields.put("m3u_url", url);
        if (isEditing && clActivity.playlistId != null) fields.put("playlist_id", clActivity.playlistId);
        PlaylistReporter.report(activity, uid, model.getFriendly_name(), fields);
    }

    /**
     * Portal version of loadM3u: it stores the server address with separate username and password
     * fields instead of building them into a URL, reports type "5" with the credentials, and
     * returns the model. Unlike loadM3u, it does not assign the shared connectionModel.
     */
    public final ConnectionInfoModel savePortalConnection(String dnsUrl) {
        ConnectionInfoModel model = new ConnectionInfoModel();
        model.setFriendly_name(activity.getString(R.string.app_name));
        model.setDomain_url(UtilMethods.normalizeUrl(dnsUrl));
        model.setUsername(username);
        model.setPassword(password);
        model.setType("portal");
        model.setEpg_mode("0");
        model.setEpg_offset("0");
        model.setGroup_channel_numbering("0");
        model.setOnline(false);
        model.setExpire_date(expireDate);
        CustomLoginActivity clActivity = activity instanceof CustomLoginActivity ? (CustomLoginActivity) activity : null;
        boolean isEditing = clActivity != null && clActivity.editConnectionId > 0;
        long uid;
        if (isEditing) {
            uid = clActivity.editConnectionId;
            model.setUid(uid);
            AppDatabase.getInstance(activity).updateConnection(model);
        } else {
            AppDatabase.getInstance(activity).insertConnection(model);
            uid = AppDatabase.getInstance(activity).insertConnectionGetId(model.getFriendly_name(), model.getDomain_url());
        }
        Map<String, String> fields = new HashMap<>();
        fields.put("type", "5");
        fields.put("username", username);
        fields.put("password", password);
        fields.put("dns", UtilMethods.normalizeUrl(dnsUrl));
        if (isEditing && clActivity.playlistId != null) fields.put("playlist_id", clActivity.playlistId);
        PlaylistReporter.report(activity, uid, model.getFriendly_name(), fields);
        return model;
    }

    /**
     * Saves or clears the remembered credentials, marks the user as logged in, and then, only when
     * a model is given, stores it and leaves the screen. A null model updates only the
     * preferences.
     */
    private void goNext(ConnectionInfoModel model) {
        // The saved values are trimmed, although validateInputs already rejects any value that
        // contains a space.
        if (rememberLayout.isSelected()) {
            MyApplication.getInstance().getPrefManager().setSavedUsername(usernameInput.getText().toString().trim());
            MyApplication.getInstance().getPrefManager().setSavedPassword(passwordInput.getText().toString().trim());
        } else {
            MyApplication.getInstance().getPrefManager().setSavedUsername("");
            MyApplication.getInstance().getPrefManager().setSavedPassword("");
        }
        MyApplication.getInstance().getPrefManager().setLoggedIn(true);

        UtilMethods.log("M3uLoginFragmentgoNext","goNext");
        UtilMethods.log("M3uLoginFragmentgoNext_model",String.valueOf(model));
        // saveConnectionAsync starts without being awaited, so it runs alongside whichever screen
        // change follows.
        if (model != null) {
            saveConnectionAsync(model);
            // Offline connections go to FetchDataActivity to load content first; online ones go
            // straight to the dashboard. Both paths finish the host activity.
            if (!model.isOnline()) {
                openFetchData(model);
            } else {
                Intent it = new Intent(activity, DashBoardActivity.class);
                it.putExtra("connectionInfoModel", model);
                startActivity(it);
                activity.finish();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only a task that is still running is cancelled; a finished or pending task is left
        // alone.
        if (runningTask != null && runningTask.getStatus() == AsyncTask.Status.RUNNING) {
            runningTask.cancel(true);
        }
    }

    @SuppressLint("StaticFieldLeak")
    public class ConnectionLoadTask extends BackgroundTask<Void,Void> {
        /**
         * Ends up holding the last connection in the list, because the loop assigns each entry in
         * turn; it is null if the list is empty.
         */
        public ConnectionInfoModel currentConnection = null;

        @Override public void onPreExecute() {
            super.onPreExecute();
            mainProgress.setVisibility(View.VISIBLE);
            dataLayout.setVisibility(View.GONE);
        }
        @Override public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            UtilMethods.log("M3uLoginFragmentmodel",String.valueOf(currentConnection));
            if (currentConnection != null) {
                UtilMethods.log("M3uLoginFragmentdnsArray",String.valueOf(dnsList));
                // Auto-login applies only when the stored domain contains the first configured
                // server address; anything else falls through to the form.
                if (dnsList != null && !dnsList.isEmpty() && currentConnection.getDomain_url().contains(dnsList.get(0).getmUrl())) {
                    connectionModel = currentConnection;
                    username = currentConnection.getUsername();
                    password = currentConnection.getPassword();
                    // A single address is tried here, so one network failure reaches dnsAttempt ==
                    // dnsCount and brings back the form.
                    dnsCount = 1;
                    String auth = currentConnection.getDomain_url();
                    UtilMethods.log("M3uLoginFragmentauth1234_", auth);

                    // The stored domain URL is requested with GET. Its callback either continues
                    // to goNext with connectionModel or counts a failure.
                    new CloudSyncTask(activity, CloudSyncTask.GET, auth, null,
                            newPortalCallback(currentConnection.getDomain_url())).execute();
                    return;
                }
            }
            UtilMethods.log("M3uLoginFragmentreturn","return");
            // Reached when nothing matched, so the user can log in by hand.
            dataLayout.setVisibility(View.VISIBLE);
            mainProgress.setVisibility(View.GONE);
        }
        /**
         * A connection counts as online only if its last refresh time is not -1 and is within the
         * window. For example, a refresh 13 hours ago is marked offline.
         */
        @Override public Void doInBackground(Void... params) {
            ArrayList<ConnectionInfoModel> connectionModels = new ArrayList<>();
            List<ConnectionInfoModel> mConnectionsList = AppDatabase.getInstance(activity).getAllConnections();
            UtilMethods.log("M3uLoginFragmentmConnectionsList",String.valueOf(mConnectionsList));
            if (mConnectionsList != null && mConnectionsList.size() > 0) {
                UtilMethods.log("M3uLoginFragmentsize",String.valueOf(mConnectionsList.size()));
                for (int i = 0; i < mConnectionsList.size(); i++) {
                    currentConnection = mConnectionsList.get(i);
                    // connections refreshed within the last 12 hours count as online
                    if (currentConnection.getLast_live_updated_time() != -1 && System.currentTimeMillis() - currentConnection.getLast_live_updated_time() < 43_200_000L) {
                        currentConnection.setOnline(true);
                    } else {
                        currentConnection.setOnline(false);
                    }
                }
            }
            return null;
        }
    }

    /**
     * Creates the callback for the auto-login request: it shows progress on start, continues on
     * success, and counts failures against dnsCount. The argument is not used inside the callback.
     */
    public final ApiCallback newPortalCallback(final String auth_url) {
        return new ApiCallback() {
            // No code here sets this, so onSuccess goes straight to goNext unless something
            // assigns it.
            public String json_error = null;
            public String error = null;
            public boolean isFinished = false;
            @Override public void onStart() {
                loginButton.setVisibility(View.GONE);
                loginProgress.setVisibility(View.VISIBLE);
                loginProgress.requestFocus();
            }
            @Override public RequestBody buildRequest() { return null; }
            @Override public void onStream(@Nullable InputStream inputStream) {}
            // Each error increases dnsAttempt. Only the attempt that makes it equal dnsCount
            // restores the form and shows the message; earlier failures leave the progress
            // showing.
            @Override public void onError(String error, int errorCode) {
                UtilMethods.log("M3uLoginFragmentonSuccess","onError");
                UtilMethods.log("M3uLoginFragmenterror",String.valueOf(error));
                dnsAttempt++;
                UtilMethods.log("M3uLoginFragmentcurrent_dns_number",String.valueOf(dnsAttempt));
                UtilMethods.log("M3uLoginFragmenttotal_dns_count",String.valueOf(dnsCount));
                // dnsAttempt starts at 0 and is increased only in this callback. With dnsCount 1,
                // the first failure makes it 1 and takes this branch.
                if (dnsAttempt == dnsCount) {
                    dataLayout.setVisibility(View.VISIBLE);
                    mainProgress.setVisibility(View.GONE);
                    loginButton.setVisibility(View.VISIBLE);
                    loginProgress.setVisibility(View.GONE);
                    loginButton.requestFocus();
                    Toast.makeText(activity, error, Toast.LENGTH_LONG).show();
                }
            }
            @Override public void onSuccess() {
                UtilMethods.log("M3uLoginFragmentonSuccess","onSuccess");
                UtilMethods.log("M3uLoginFragmentjson_error",String.valueOf(json_error));
                // A null json_error counts as success, and the model set in ConnectionLoadTask is
                // passed to goNext.
                if (json_error == null) {
                    UtilMethods.log("M3uLoginFragmentcurrentlySelectedConnectionModel",String.valueOf(connectionModel));
                    goNext(connectionModel);
                } else {
                    // Follows the same counting rule as onError. The error is also cleared after
                    // it is shown.
                    dnsAttempt++;
                    UtilMethods.log("M3uLoginFragmentcurrent_dns_number",String.valueOf(dnsAttempt));
                    UtilMethods.log("M3uLoginFragmenttotal_dns_count",String.valueOf(dnsCount));
                    if (dnsAttempt == dnsCount) {
                        dataLayout.setVisibility(View.VISIBLE);
                        mainProgress.setVisibility(View.GONE);
                        loginButton.setVisibility(View.VISIBLE);
                        loginProgress.setVisibility(View.GONE);
                        loginButton.requestFocus();
                        Toast.makeText(activity, json_error, Toast.LENGTH_LONG).show();
                        json_error = null;
                    }
                }
            }
            @Override public void onResponse(String msg) {}
            @Override public HashMap<String, String> getHeaders() { return null; }
        };
    }

    /**
     * Gives the same playlist and EPG URL shapes as loadM3u, from the current username and
     * password fields. For base X, user u and password p, the result is X/live/maxx-u-p.m3u.
     */
    public final String buildM3uUrl(String url) {
        return url + "/live/maxx-" + username + "-" + password + ".m3u";
    }

    public final String buildEpgUrl(String url) {
        return url + "/live/xml/maxx-" + username + "-" + password + ".xml";
    }

    @SuppressLint("StaticFieldLeak")
    public class M3uAuthTask extends BackgroundTask<Void,Void> {
        public String auth_url;
        public M3uAuthTask(String auth_url) { this.auth_url = auth_url; }
        @Override public void onPreExecute() {
            super.onPreExecute();
            loginButton.setVisibility(View.GONE);
            loginProgress.setVisibility(View.VISIBLE);
        }
        @Override public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The login type is set before goNext, which may finish the activity.
            router.setLoginType("M3U");
            goNext(connectionModel);
        }
        @Override public Void doInBackground(Void... params) {
            // Login state is reset before the new connection is written.
            AppDatabase.getInstance(activity).resetLoginState();
            loadM3u(auth_url);
            return null;
        }
    }

    /**
     * Writes the model in the background; the result is not awaited and no callback follows.
     */
    private void saveConnectionAsync(final ConnectionInfoModel model) {
        new BackgroundTask<Void,Void>() {
            @Override public Void doInBackground(Void... params) {
                AppDatabase.getInstance(activity).saveConnection(model);
                return null;
            }
        }.execute();
    }

    /**
     * Updates the stored connection, then opens FetchDataActivity with the model and finishes the
     * host.
     */
    private void openFetchData(final ConnectionInfoModel model) {
        new BackgroundTask<Void,Void>() {
            @Override public Void doInBackground(Void... params) {
                AppDatabase.getInstance(activity).updateConnection(model);
                return null;
            }
            // The screen change waits for the update so the next activity sees the stored row.
            @Override public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                Intent it = new Intent(activity, FetchDataActivity.class);
                it.putExtra("connectionInfoModel", model);
                startActivity(it);
                activity.finish();
            }
        }.execute();
    }

}
