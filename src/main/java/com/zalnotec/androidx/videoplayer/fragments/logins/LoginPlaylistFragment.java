/*
 * Collects a playlist name, playlist URL and optional EPG URL, and checks them. It turns away a
 * name that matches a stored connection's friendly name, ignoring case, then saves a "playlist"
 * connection to the local database in a background task. A click on the add button runs
 * validateInput, then checkDuplicatePlaylist, then launchM3uTask, then M3uSaveTask. When a stored
 * user id exists, the save is followed by a cloud POST handled by taskCallback. playlistName and
 * domainUrl are set in launchM3uTask, before the save task starts, and are later read by both the
 * database insert and the cloud request body. The local-only path and the callback's success and
 * error paths each restore the add button, hide the spinner and switch to the playlists tab.
 */
package com.zalnotec.androidx.videoplayer.fragments.logins;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Html;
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
import com.zalnotec.androidx.videoplayer.models.ConnectionInfoModel;
import com.zalnotec.androidx.videoplayer.models.OnlineUserModel;
import com.zalnotec.androidx.videoplayer.models.RemoteConfigModel;
import com.zalnotec.androidx.videoplayer.utils.UtilMethods;
import com.prime.tv.player.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiCallback;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import unnamed.AnalyticsTracker;
import unnamed.BackgroundTask;
import unnamed.CloudSyncTask;
import unnamed.StringUtils;

public class LoginPlaylistFragment extends Fragment implements View.OnClickListener {


    /**
     * Bundle keys written by newInstance and read back in onCreate.
     */
    public static final String ARG_PARAM1 = "param1";
    public static final String ARG_PARAM2 = "param2";

    private String argParam1;
    private String argParam2;
    private String playlistName;
    /**
     * Fixed values written into every saved connection. Only epgUrl changes, in
     * addPlaylistToLocalDatabase, when the EPG field is not empty; expireDate stays -1.
     */
    private String vodUrl = "";
    private String epgUrl = "";
    private String epgOffset = "0";
    private String epgMode = "Normal";
    private String groupChannelNumbering = "Yes";
    /**
     * Scheme-prefixed playlist URL set in launchM3uTask. It is stored normalized, but sent to the
     * server as-is in buildRequest.
     */
    private String domainUrl;
    private long expireDate = -1;
    private TextView addPlaylistButton;
    private ProgressBar progressBar;
    private TextView showPlaylistButton;
    private EditText playlistNameEdit, playlistUrlEdit, epgUrlEdit;
    private PlaylistLoginActivity activity;
    /**
     * User record loaded in onCreateView; its user id decides whether the cloud sync runs after a
     * save.
     */
    private OnlineUserModel onlineUser;
    public static final String TAG = "LoginPlaylistFragment";

    private AnalyticsTracker analytics;
    private LinearLayout defaultProfileLayout;
    private TextView rememberText;
    private LinearLayout sfLinear;

    public LoginPlaylistFragment() {
        // Required empty public constructor
    }


    public static LoginPlaylistFragment newInstance(String param1, String param2) {
        LoginPlaylistFragment fragment = new LoginPlaylistFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        analytics=AnalyticsTracker.getInstance();
        // The host must be a PlaylistLoginActivity, or this cast throws ClassCastException; every
        // later step uses this cached reference for strings, toasts and the database.
        activity = (PlaylistLoginActivity) getActivity();
        if (getArguments() != null) {
            argParam1 = getArguments().getString(ARG_PARAM1);
            argParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_login_playlist_fragment, container, false);
        bindViews(view);
        // Loaded once per view creation, so a user stored later is only seen after the view is
        // rebuilt.
        loadOnlineUser();
        AnalyticsTracker.getInstance().logEvent("LOGIN ","Login With M3u Portal");
        return view;
    }

    /**
     * bind all related views
     *
     * @param view the inflated fragment layout
     */
    private void bindViews(View view) {
        playlistNameEdit = view.findViewById(R.id.et_playlist_name);
        playlistUrlEdit = view.findViewById(R.id.et_playlist_url);
        epgUrlEdit = view.findViewById(R.id.et_epgxml_url);
        addPlaylistButton = view.findViewById(R.id.btn_add_playlist);
        showPlaylistButton=view.findViewById(R.id.btn_show_playlist);
        progressBar = view.findViewById(R.id.progress_m3u);
        defaultProfileLayout = view.findViewById(R.id.ll_default_profile_selection);
        sfLinear = view.findViewById(R.id.sf_linear);
        rememberText = view.findViewById(R.id.txt_remember);
        RemoteConfigModel config = MyApplication.getRemoteConfig();
        // The legal text is shown only when remote config supplies one and the activity is usable;
        // it is rendered as HTML.
        if (!StringUtils.isEmpty(config.getLegal_msg()) && UtilMethods.isContextValid(activity)) {
            TextView txtLegalMsg = view.findViewById(R.id.txtLegalMsg);
            txtLegalMsg.setText(Html.fromHtml(config.getLegal_msg()));
        }
        addPlaylistButton.setOnClickListener(this);
        showPlaylistButton.setOnClickListener(this);

        // With the login portal enabled, the default-profile row is shown. Its selected state on
        // sfLinear is the flag the save task reads to mark the new playlist as the default.
        if(LoginPortalFragment.isLoginPortalEnabled(MyApplication.getRemoteConfig())){
            defaultProfileLayout.setVisibility(View.VISIBLE);
            // The label and the row toggle the same selected state, so tapping either one flips
            // the flag.
            rememberText.setOnClickListener(view1 -> {
                sfLinear.setSelected(!sfLinear.isSelected());

            });

            sfLinear.setOnClickListener(view1 -> {
                sfLinear.setSelected(!sfLinear.isSelected());
            });

            // Keeps D-pad focus moving from the EPG field to the visible default-profile row
            // rather than the hidden one.
            epgUrlEdit.setNextFocusDownId(R.id.sf_linear);
        }
        else {
            epgUrlEdit.setNextFocusDownId(R.id.btn_add_playlist);
            defaultProfileLayout.setVisibility(View.GONE);
        }


    }

    /**
     * get user info
     */
    private void loadOnlineUser() {
        this.onlineUser = MyApplication.getInstance().getPrefManager().getOnlineUser();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add_playlist:
                AnalyticsTracker.getInstance().trackClick(this, "add playlist");
                // Analytics and the duplicate check run only after all input checks pass.
                if (validateInput()) {
                    AnalyticsTracker.trackScreen("Login With M3u Portal", activity);
                    checkDuplicatePlaylist();
                }
                break;
            case R.id.btn_show_playlist:
                AnalyticsTracker.getInstance().trackClick(this, "show pl");
                navigateToPlaylistTab();



        }
    }

    @SuppressLint("StaticFieldLeak")
    private void checkDuplicatePlaylist() {
        // Reads all connections in doInBackground and compares names in onPostExecute, where it
        // touches the EditText and shows a toast.
        new BackgroundTask<Void, Void>() {

            public List<ConnectionInfoModel> connections;
            public ArrayList<String> friendlyNames;

            @Override
            public Void doInBackground(Void... voids) {
                connections = AppDatabase.getInstance(activity).getAllConnections();
                return null;
            }

            @Override
            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                // Every path except a name match ends in launchM3uTask. Example: a stored "Sports"
                // and a typed "sports" give the error and no save; an empty database saves
                // straight away.
                if (connections != null && !connections.isEmpty()) {
                    friendlyNames = new ArrayList<>();
                    for (ConnectionInfoModel model : connections) {
                        friendlyNames.add(model.getFriendly_name());
                    }
                    if (friendlyNames != null && !friendlyNames.isEmpty()) {
                        for (String name : friendlyNames) {
                            if (name.equalsIgnoreCase(playlistNameEdit.getText().toString())) {
                                playlistNameEdit.setError(activity.getString(R.string.already_playlist_exist_error));
                                playlistNameEdit.requestFocus();
                                Toast.makeText(activity, "" + activity.getString(R.string.already_playlist_exist_error), Toast.LENGTH_LONG).show();
                                return;
                            }
                        }

                        launchM3uTask();
                    } else {
                        launchM3uTask();
                    }
                } else {
                    launchM3uTask();
                }
            }
        }.execute();
    }

    /**
     * Launch m3u save task
     */
    private void launchM3uTask() {
        String et_playlist_url = playlistUrlEdit.getText().toString();
        if (!et_playlist_url.contains("http://") && !et_playlist_url.contains("https://")) {
            et_playlist_url = "http://" + et_playlist_url;
        }
        // Both fields are captured before the task starts, so later edits to the form don't affect
        // this save or its cloud request.
        playlistName = playlistNameEdit.getText().toString();
        domainUrl = et_playlist_url;

        M3uSaveTask m3uSaveTask = new M3uSaveTask();
        m3uSaveTask.execute();
    }

    /**
     * open the playlist tab
     */
    private void navigateToPlaylistTab() {
        activity.selectTab(PlaylistLoginActivity.TAB_PLAYLISTS);

    }

    /**
     * Validate playlist url and friendly name
     *
     * @return true if both inputs are valid
     */
    private boolean validateInput(){

        if(playlistNameEdit.getText().toString().length() <= 0){
            playlistNameEdit.setError(activity.getString(R.string.login_enter_friendly_name));
            playlistNameEdit.requestFocus();
            return false;
        }
        else if(playlistUrlEdit.getText().toString().contains(" ")
                || !playlistUrlEdit.getText().toString().contains(".")
                || !playlistUrlEdit.getText().toString().contains(":")){
            playlistUrlEdit.setError(activity.getString(R.string.login_enter_valid_url));
            playlistUrlEdit.requestFocus();
            return false;
        }
        else if(playlistUrlEdit.getText().toString().length() <= 0){
            playlistUrlEdit.setError(activity.getString(R.string.login_enter_valid_url));
            playlistUrlEdit.requestFocus();
            return false;
        }
        else if (!playlistUrlEdit.getText().toString().contains("http")) {
            playlistUrlEdit.setError(activity.getString(R.string.str_error_url_contain_http));
            playlistUrlEdit.requestFocus();
            return false;
        }
        return true;
    }


    /**
     * Save m3u details to local database
     */
    private void addPlaylistToLocalDatabase() {
        // The EPG URL gets the same scheme-prefix rule as the playlist URL; an empty field leaves
        // epgUrl as "".
        if (!epgUrlEdit.getText().toString().equals("")) {
            String epg_url = epgUrlEdit.getText().toString();
            if (!epg_url.contains("http://") && !epg_url.contains("https://")) {
                epg_url = "http://" + epg_url;
            }
            epgUrl = epg_url;
        }
        ConnectionInfoModel model = new ConnectionInfoModel();
        model.setFriendly_name(playlistName);
        // Only the stored copy goes through normalizeUrl; the cloud request sends domainUrl
        // unchanged.
        model.setDomain_url(UtilMethods.normalizeUrl(domainUrl));
        model.setEpg_url(epgUrl);
        model.setVod_url(vodUrl);
        model.setType("playlist");
        model.setEpg_mode(epgMode);
        model.setEpg_offset(epgOffset);
        model.setGroup_channel_numbering(groupChannelNumbering);
        model.setOnline(false);
        model.setExpire_date(expireDate);
        // The default flag comes from the row only when the portal feature is on; otherwise it is
        // always false.
        if (LoginPortalFragment.isLoginPortalEnabled(MyApplication.getRemoteConfig())) {
            model.setIs_default_login_profile(sfLinear.isSelected());
        } else {
            model.setIs_default_login_profile(false);
        }
        // The insert runs inside M3uSaveTask.doInBackground, so this method must not be called
        // from onClick directly.
        AppDatabase.getInstance(activity).insertConnection(model);
    }

    /**
     * Task to save m3u details to local database and then to the online server
     */

    @SuppressLint("StaticFieldLeak")
    public class M3uSaveTask extends BackgroundTask<Void, Void>{

        /**
         * Hiding the add button while the spinner shows stops a second submit during the save; the
         * button comes back only on a finishing path.
         */
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            addPlaylistButton.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.requestFocus();
        }

        @Override
        public Void doInBackground(Void... voids) {
            // When the new playlist is to be the default, each existing connection's default flag
            // is first set to false, so the insert leaves the new row as the one set true by this
            // task.
            if (LoginPortalFragment.isLoginPortalEnabled(MyApplication.getRemoteConfig()) && sfLinear.isSelected()) {
                List<ConnectionInfoModel> connections = AppDatabase.getInstance(activity).getAllConnections();
                if (connections != null && !connections.isEmpty()) {
                    for (ConnectionInfoModel connection : connections) {
                        AppDatabase.getInstance(activity).updateDefault(connection, false);
                    }
                }
            }
            addPlaylistToLocalDatabase();
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            analytics.trackSource("M3U");
            // Cloud sync runs only with a stored user id and activity.onlineUser present. Otherwise
            // the save ends here as local-only, with the success toast.
            if (onlineUser != null && onlineUser.getUserId() != null && activity.onlineUser != null) {
                // Logs the cloud endpoint taken from the activity's user record before posting to
                // it.
                UtilMethods.log("online123_add_m3u", String.valueOf(activity.onlineUser.getOnlineAddM3uList()));
                // The POST body comes from taskCallback.buildRequest. The spinner stays until
                // onSuccess or onError runs, because this branch does not restore the button
                // itself.
                CloudSyncTask task = new CloudSyncTask(activity, CloudSyncTask.POST, activity.onlineUser.getOnlineAddM3uList(), null, taskCallback);
                task.execute();
            }
            else {
                addPlaylistButton.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                Toast.makeText(activity, "Playlist added successfully.", Toast.LENGTH_SHORT).show();
                navigateToPlaylistTab();
            }
        }
    }

    /**
     * Callback for the cloud POST. buildRequest supplies the form, onResponse parses the reply,
     * and onSuccess or onError finishes the UI.
     */
    public ApiCallback taskCallback = new ApiCallback() {
        public boolean hasError;
        public String responseStatus="";

        @Override
        public void onStart() {

        }

        @Override
        public void onStream(@Nullable InputStream data) {

        }

        @Override
        public void onResponse(String response) {
            try {
                JSONObject responseJson = new JSONObject(response);
                // Missing keys leave hasError false and responseStatus "". Malformed JSON is only
                // printed, and the rest of the callback flow continues.
                if(responseJson.has("error")){
                    hasError = responseJson.getBoolean("error");
                }
                if(responseJson.has("status")){
                    responseStatus = responseJson.getString("status");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        @Override
        public HashMap<String, String> getHeaders() {
            // Returns null, so this callback adds no headers of its own.
            return null;
        }

        @Override
        public void onSuccess() {
            // Same finish as the local-only path: restore the button, hide the spinner, confirm
            // and open the playlists tab.
            addPlaylistButton.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            Toast.makeText(activity, "Playlist added successfully.", Toast.LENGTH_SHORT).show();
            navigateToPlaylistTab();
        }

        @Override
        public RequestBody buildRequest() {
            // The form has three parts: userid, url and name. The user id was checked non-null in
            // onPostExecute before this task was started.
            return new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("userid", onlineUser.getUserId())
                    .addFormDataPart("url", domainUrl)
                    .addFormDataPart("name", playlistName)
                    .build();
        }

        @Override
        public void onError(String message, int code) {
            // The local row is already inserted at this point, so the playlists tab still opens;
            // the long toast only reports that the server copy was not added.
            addPlaylistButton.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            navigateToPlaylistTab();
            Toast.makeText(activity, activity.getString(R.string.str_can_not_add_to_online_server), Toast.LENGTH_LONG).show();

        }
    };

}
