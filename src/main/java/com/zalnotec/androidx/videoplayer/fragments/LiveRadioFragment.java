/*
 * Shows the radio channels of the category held by the host LiveTVActivity, with an EPG panel,
 * search, a popup menu and a refresh path that downloads live data again. onCreate takes the host,
 * its connection and the remote config; onCreateView binds the views, then initCategory calls
 * selectCategory, whose background load fills channelList for showChannels to display. Moving the
 * selection in the grid redraws the EPG panel, and a click passes the parental check and then
 * onChannelClick. Refresh posts for categories through categoryCallback, which starts
 * LiveStreamsFetchTask; that task parses the streams and saves them to AppDatabase before
 * reopening the category screen. channelList, selectedCategory and the host's currentChannel,
 * selectedCategory and categoryChannels are state shared across these paths.
 */
package com.zalnotec.androidx.videoplayer.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalnotec.androidx.videoplayer.MyApplication;
import com.zalnotec.androidx.videoplayer.activities.CategoryListActivity;
import com.zalnotec.androidx.videoplayer.activities.DashBoardActivity;
import com.zalnotec.androidx.videoplayer.activities.FetchDataActivity;
import com.zalnotec.androidx.videoplayer.activities.LiveTVActivity;
import com.zalnotec.androidx.videoplayer.activities.SettingListActivity;
import com.zalnotec.androidx.videoplayer.database.AppDatabase;
import com.zalnotec.androidx.videoplayer.models.BaseModel;
import com.zalnotec.androidx.videoplayer.models.ConnectionInfoModel;
import com.zalnotec.androidx.videoplayer.models.EPGModel;
import com.zalnotec.androidx.videoplayer.models.LiveChannelModel;
import com.zalnotec.androidx.videoplayer.models.LiveChannelWithEpgModel;
import com.zalnotec.androidx.videoplayer.models.RemoteConfigModel;
import com.zalnotec.androidx.videoplayer.models.SeriesModel;
import com.zalnotec.androidx.videoplayer.models.VodModel;
import com.zalnotec.androidx.videoplayer.utils.UtilMethods;
import com.zalnotec.androidx.videoplayer.views.LiveVerticalGridView;
import com.zalnotec.androidx.videoplayer.views.SearchEditTextView;
import com.zalnotec.androidx.videoplayer.views.WDate;
import com.zalnotec.androidx.videoplayer.views.WDigitalClock;
import com.prime.tv.player.R;

import java.util.TimeZone;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppConstants;
import unnamed.AppUtils;
import unnamed.ChannelReporter;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import unnamed.ClassicChannelAdapter;
import okhttp3.CipherSuite;
import unnamed.CloudSyncTask;
import okhttp3.ConnectionSpec;
import unnamed.ConnectivityMonitor;
import unnamed.DialogCallbacks;
import unnamed.DialogUtils;
import okhttp3.MultipartBody;
import unnamed.NetworkSpeedListener;
import org.jetbrains.annotations.NotNull;
import androidx.annotation.Nullable;
import okhttp3.OkHttpClient;
import unnamed.ParentalControlHelper;
import okhttp3.Request;
import okhttp3.RequestBody;
import unnamed.RequestNames;
import okhttp3.Response;
import unnamed.SessionState;
import unnamed.ApiCallback;
import unnamed.BackgroundTask;
import okhttp3.TlsVersion;
import unnamed.AnalyticsTracker;

/**
 * Implementing View.OnClickListener lets bindViews register this fragment as the one click handler
 * for the arrows, search, menu, cast and player views; onClick then picks the action by view id.
 */
public class LiveRadioFragment extends Fragment implements View.OnClickListener {

    public static final String TAG = "LiveClassicFragment";
    /**
     * Bundle key written by newInstance and read back in onCreate; ARG_PARAM2 is used the same
     * way.
     */
    public static final String ARG_PARAM1 = "param1";
    public static final String ARG_PARAM2 = "param2";
    /**
     * Host activity, cast in onCreate. Almost every method reads it directly or through
     * getLiveTvActivity, so the fragment only works while attached to a LiveTVActivity.
     */
    public LiveTVActivity liveTvActivity;
    /**
     * Copied from the host in onCreate. Its uid scopes every AppDatabase query and write here, and
     * its domain url is the base of the category request.
     */
    public ConnectionInfoModel connectionInfo;
    /**
     * Read from preferences in onCreate; the click handlers use its recent_play and default_play
     * flags to decide whether a clicked channel is written to the recent list.
     */
    public RemoteConfigModel remoteConfig;
    public WDate dateView;
    public WDigitalClock clockView;
    public TextView categoryNameText, noChannelText, noEpgText;
    public ImageView leftCategoryArrow, rightCategoryArrow, searchButton, menuButton, castOnButton, castOffButton;
    public RelativeLayout channelListLayout;
    public LiveVerticalGridView channelGrid;
    public TextView channelNameText, currentEpgTimeText, currentEpgNameText, currentEpgDescText;
    public ProgressBar channelProgressBar, epgProgressBar;
    public LinearLayout epgDetailsLayout;
    public View playerView;
    public TextView downloadSpeedText;
    /**
     * Created and started in initCategory, registered with speedListener in onResume and
     * unregistered in onPause, so speed updates only arrive while the fragment is resumed.
     */
    public ConnectivityMonitor connectivityMonitor;
    public ClassicChannelAdapter channelAdapter;
    public RelativeLayout channelTopBar, searchHeader;
    public ImageView searchBackButton, searchCancelButton;
    public SearchEditTextView searchEditText;
    public FrameLayout castFrame;
    public LinearLayout liveLayout;
    /**
     * EPG
     */
    public TextView nextEpgTimeText, nextEpgNameText, secondNextEpgTimeText, secondNextEpgNameText;
    /**
     * Filled from the arguments bundle in onCreate when arguments exist; otherwise both stay null.
     */
    public String argument1, argument2;

    /**
     * Spinner created in categoryCallback.onStart; the error paths of the callback and of
     * LiveStreamsFetchTask dismiss it after a null check.
     */
    public ProgressDialog refreshDialog;
    /**
     * Set by fetchLiveCategories. LiveStreamsFetchTask reads it after a successful download: only
     * when true does it show the completion toast and open the category screen.
     */
    public boolean refreshRequested;
    /**
     * Updated by the grid's selection listener; handleKeyEvent treats 0 as the top row, where
     * D-pad up leaves the list for the search controls.
     */
    public int selectedPosition;
    /**
     * Last non-null category passed to selectCategory. selectDefaultCategory copies it back to the
     * host instead of choosing a new one.
     */
    public String selectedCategory;
    /**
     * Built in onCreate from the app's time format and the time zone id stored in preferences; it
     * formats every EPG start and end time shown in the panel.
     */
    public SimpleDateFormat timeFormat;

    /**
     * Popup Window
     */
    public PopupWindow popupWindow;
    /**
     * Maps category_id to "name_index" strings. Rebuilt by categoryCallback.onResponse and handed
     * to LiveStreamsFetchTask, whose parseStreams splits each value back into name and index.
     */
    public HashMap<String, String> categoryMap;

    /**
     * Full, unfiltered list for the current category. Search builds filtered copies and shows
     * them, while this list stays whole so closing or cancelling search can show it again.
     */
    public List<BaseModel> channelList = new ArrayList<>();


    /**
     * Receives download and upload speeds from connectivityMonitor. The update is posted with
     * runOnUiThread because a TextView may only be changed on the main thread, and the text is set
     * only while the date preference is enabled.
     */
    public NetworkSpeedListener speedListener = new NetworkSpeedListener() {
        @Override
        public void onSpeedUpdate(double downloadSpeed, double uploadSpeed) {

            getLiveTvActivity(LiveRadioFragment.this).runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // The second argument is false for both speeds; combineSpeeds then joins the
                    // two formatted strings into the single label.
                    String downloadSpeedStr = UtilMethods.formatSpeed(downloadSpeed, false);
                    String uploadSpeedStr = UtilMethods.formatSpeed(uploadSpeed, false);

                    if (MyApplication.getInstance().getPrefManager().isDateEnabled()) {
                        getDownloadSpeedText(LiveRadioFragment.this).setText(UtilMethods.combineSpeeds(downloadSpeedStr, uploadSpeedStr));
                    }

                }
            });

        }
    };
    private void emptyHook() {

        return;
    }
    /**
     * Starts EPG loading through a new SessionState for the current connection. It runs after
     * categories load successfully and through reloadLiveData; showEpgDetails reads the static
     * SessionState.isEpgLoading flag to choose between its loading and no-data messages.
     */
    private void loadLiveData() {
        SessionState sessionState = new SessionState();
        sessionState.loadEpg(connectionInfo, liveTvActivity);
    }

    /**
     * Callback that CloudSyncTask drives for the category request sent by fetchLiveCategories.
     * onStart shows the blocking spinner, onResponse parses the category array into categoryMap,
     * onSuccess starts the stream download, and onError dismisses the spinner and shows the
     * message.
     */
    public ApiCallback categoryCallback = new ApiCallback() {

        @Override
        public void onError(String errorMessage, int errorCode) {
            // refreshDialog is only created in onStart, so it is null if an error is reported
            // before that ran.
            if (refreshDialog != null) {
                refreshDialog.dismiss();
            }
            Toast.makeText(getLiveTvActivity(LiveRadioFragment.this), errorMessage, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onSuccess() {
            // The URL comes from FetchDataActivity.buildApiUrl and becomes the task's only
            // parameter; LiveStreamsFetchTask rejects it with an invalid-url error unless it
            // contains "http".
            String key = FetchDataActivity.buildApiUrl(RequestNames.SKIP_NON_24_CATEGORIES, connectionInfo);

            UtilMethods.logDebug("LiveClassicFragmenthashMap", String.valueOf(categoryMap));
            // The task keeps a reference to the current map. If onResponse stopped on a JSON error
            // the map holds only the entries parsed before it, and streams in missing categories
            // are marked Uncategorised.
            new LiveStreamsFetchTask(categoryMap).execute(key);

            UtilMethods.logDebug("LiveClassicFragmentlive_category_success", String.valueOf(key));

            // EPG loading starts right after the stream task is launched, so the two run at the
            // same time and neither waits for the other.
            loadLiveData();

        }


        @Override
        public void onResponse(String response) {
            // A new map for each response keeps category ids from an earlier refresh out of the
            // new one.
            categoryMap = new HashMap<>();
            try {
                JSONArray jsonArray = new JSONArray(response);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String category_id = jsonObject.getString("category_id");
                    String category_name = jsonObject.getString("category_name");
                    String key = category_name + "_" + i; // the index is parsed back later as the default category index
                    // A repeated category_id overwrites the earlier entry, so the last one in the
                    // array wins. Example: "News" at i = 3 stores "News_3", and a name that has
                    // underscores, such as "Kids_TV" at i = 0, gives "Kids_TV_0", which
                    // parseStreams still splits at the last underscore.
                    categoryMap.put(category_id, key);
                }

            } catch (JSONException e) {
                // The exception is only logged, so onSuccess can still run with the partial map
                // built so far.
                e.printStackTrace();
                UtilMethods.logDebug("LiveClassicFragmentlive_category_ee", String.valueOf(e));
            }

        }

        @Override
        public void onStart() {
            // The dialog is indeterminate and not cancelable, so the user cannot dismiss it with
            // back while the refresh runs; only the code paths that call dismiss close it.
            refreshDialog = new ProgressDialog(getLiveTvActivity(LiveRadioFragment.this));
            refreshDialog.setMessage("Please wait Refreshing now...");
            refreshDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            refreshDialog.setIndeterminate(true);
            refreshDialog.setCancelable(false);
            refreshDialog.show();
        }

        @Override
        public void onStream(@Nullable InputStream stream) {

        }

        @Override
        public HashMap<String, String> getHeaders() {
            // Returning null sends the request without extra headers.
            return null;
        }

        @Override
        public RequestBody buildRequest() {
            // Multipart form body with username, password and action "get_live_categories"; the
            // credentials come from FetchDataActivity, given the skip flag and the connection.
            // LiveStreamsFetchTask builds the same form with action "get_live_streams".
            MultipartBody.Builder requestFactoryBuilder = new MultipartBody.Builder();
            RequestBody requestFactory;

            requestFactory = requestFactoryBuilder
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("username", FetchDataActivity.getUsername(RequestNames.SKIP_NON_24_CATEGORIES, connectionInfo))
                    .addFormDataPart("password", FetchDataActivity.getPassword(RequestNames.SKIP_NON_24_CATEGORIES, connectionInfo))
                    .addFormDataPart("action", "get_live_categories")
                    .build();

            return requestFactory;
        }
    };

    @SuppressLint("StaticFieldLeak")
    private void openCategoryList(String media_type) {
        if (connectionInfo != null && connectionInfo.getType().equals("portal")) {
            new BackgroundTask<Void, Void>() {
                // Written in doInBackground and read in onPostExecute, which runs after the
                // background step ends.
                public boolean hasRecords = false;

                @Override
                public void onPostExecute(Void result) {
                    super.onPostExecute(result);
                    if (hasRecords) {
                        Intent intent = new Intent(getLiveTvActivity(LiveRadioFragment.this), CategoryListActivity.class);
                        intent.putExtra("connectionInfoModel", connectionInfo);
                        intent.putExtra("media_type", media_type);
                        startActivity(intent);
                        getLiveTvActivity(LiveRadioFragment.this).finish();

                    } else {
                        Intent intent = new Intent(getLiveTvActivity(LiveRadioFragment.this), FetchDataActivity.class);
                        intent.putExtra("connectionInfoModel", connectionInfo);
                        intent.putExtra("fromMain", true);
                        intent.putExtra("media_type", media_type);
                        startActivity(intent);
                        getLiveTvActivity(LiveRadioFragment.this).finish();
                    }
                }

                @Override
                public Void doInBackground(Void... voids) {

                    // A media_type other than "live", "movie" or "series" leaves hasRecords false,
                    // so onPostExecute opens FetchDataActivity.
                    if (connectionInfo.getType().equals("portal")) {
                        if (media_type.equals("live")) {

                            if (AppDatabase.getInstance(getLiveTvActivity(LiveRadioFragment.this)).countLiveChannels(connectionInfo.getUid()) > 0) {
                                hasRecords = true;
                            }

                        } else if (media_type.equals("movie")) {
                            if (AppDatabase.getInstance(getLiveTvActivity(LiveRadioFragment.this)).countMovies(connectionInfo.getUid()) > 0) {
                                hasRecords = true;
                            }

                        } else if (media_type.equals("series")) {
                            if (AppDatabase.getInstance(getLiveTvActivity(LiveRadioFragment.this)).countSeries(connectionInfo.getUid()) > 0) {
                                hasRecords = true;
                            }

                        }
                    }

                    return null;
                }
            }.execute();

        } else {
            // The non-portal path runs on the calling thread and skips the record count entirely.
            Intent intent = new Intent(liveTvActivity, CategoryListActivity.class);
            intent.putExtra("connectionInfoModel", connectionInfo);
            intent.putExtra("media_type", media_type);
            startActivity(intent);
            liveTvActivity.finish();
        }
    }

    /**
     * Must run before initCategory, because selectCategory, showChannels and updateCastButtons all
     * write to the view fields looked up here.
     */
    private void bindViews(View rootView) {

        channelListLayout = rootView.findViewById(R.id.ll_channel);
        liveLayout = rootView.findViewById(R.id.ll_live);
        channelTopBar = rootView.findViewById(R.id.rl_channel_top);
        categoryNameText = rootView.findViewById(R.id.text_channel_category_name);
        leftCategoryArrow = rootView.findViewById(R.id.iv_left_category);
        rightCategoryArrow = rootView.findViewById(R.id.iv_right_category);
        channelGrid = rootView.findViewById(R.id.recycler_channels);
        channelProgressBar = rootView.findViewById(R.id.channel_progressBar);
        noChannelText = rootView.findViewById(R.id.live_classic_no_channel);
        dateView = rootView.findViewById(R.id.live_date);
        clockView = rootView.findViewById(R.id.live_clock);
        channelNameText = rootView.findViewById(R.id.live_classic_channel_name);
        epgDetailsLayout = rootView.findViewById(R.id.ll_epg_details);
        currentEpgTimeText = rootView.findViewById(R.id.live_classic_current_epg_time);
        currentEpgNameText = rootView.findViewById(R.id.live_classic_current_epg_name);
        currentEpgDescText = rootView.findViewById(R.id.live_classic_current_epg_description);
        epgProgressBar = rootView.findViewById(R.id.live_classic_epg_progress);
        playerView = rootView.findViewById(R.id.player_view);
        downloadSpeedText = rootView.findViewById(R.id.text_downloadspeed);
        nextEpgTimeText = rootView.findViewById(R.id.live_classic_next_epg_time);
        nextEpgNameText = rootView.findViewById(R.id.live_classic_next_epg_name);
        secondNextEpgTimeText = rootView.findViewById(R.id.live_classic_sec_next_epg_time);
        secondNextEpgNameText = rootView.findViewById(R.id.live_classic_sec_next_epg_name);
        noEpgText = rootView.findViewById(R.id.live_classic_no_epg);
        castFrame = rootView.findViewById(R.id.frame_cast);
        castOnButton = rootView.findViewById(R.id.btn_cast_on);
        castOffButton = rootView.findViewById(R.id.btn_cast_off);
        searchButton = rootView.findViewById(R.id.live_search);
        menuButton = rootView.findViewById(R.id.live_menu);
        searchHeader = rootView.findViewById(R.id.rl_search_header);
        searchBackButton = rootView.findViewById(R.id.iv_search_back);
        searchEditText = rootView.findViewById(R.id.et_search);
        searchCancelButton = rootView.findViewById(R.id.btn_search_cancel);

        leftCategoryArrow.setOnClickListener(this);
        rightCategoryArrow.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        menuButton.setOnClickListener(this);
        castOnButton.setOnClickListener(this);
        castOffButton.setOnClickListener(this);
        searchBackButton.setOnClickListener(this);
        searchCancelButton.setOnClickListener(this);
        playerView.setOnClickListener(this);

        // Every text change re-runs filterChannels with the full current text, so results always
        // come from the whole channelList and not from an earlier result.
        searchEditText.setSearchListener(new SearchEditTextView.SearchListener() {
            @Override
            public void onSearchTextChanged(CharSequence text) {
                applySearchQuery(LiveRadioFragment.this, text.toString());
            }
        });

        // Runs last because it changes castFrame and the two cast buttons bound above.
        updateCastButtons();
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.iv_left_category:
                selectPreviousCategory();
                break;
            case R.id.iv_right_category:
                moveToNextCategory();
                break;
            case R.id.live_search:
                // INVISIBLE keeps the top bar's space in the layout while the search header takes
                // its place; focus moves to the field so typing starts at once.
                channelTopBar.setVisibility(View.INVISIBLE);
                searchHeader.setVisibility(View.VISIBLE);
                searchEditText.requestFocus();
                break;
            case R.id.live_menu:
                // The listener is passed into the popup; its sorting option opens the sort dialog,
                // whose chosen sort_type reaches sortChannels.
                DialogCallbacks.SortListener listener = new DialogCallbacks.SortListener() {
                    @Override
                    public void onSortSelected(Dialog dialog, int sort_type) {
                        sortChannelsBy(LiveRadioFragment.this, sort_type);
                    }
                };
                showPopupMenu(view, listener);
                break;
            case R.id.btn_cast_off:
                // The rewarded-unlock dialog appears only when the user is not subscribed,
                // appState exists, in-app subscription is on and a rewarded ad is ready; in any
                // other case the click does nothing.
                if (!liveTvActivity.remoteConfigModel.isIs_subscribed() && liveTvActivity.appState != null && liveTvActivity.remoteConfigModel.getSub_in_app_status() && AppUtils.isRewardedAdReady(liveTvActivity.appState)) {
                    AppUtils.showRewardedUnlockDialog(liveTvActivity, liveTvActivity.getString(R.string.str_rewarded_unlock_cast_header), liveTvActivity.getString(R.string.str_rewarded_unlock_cast_text), liveTvActivity.appState);
                }
                break;
            case R.id.iv_search_back:
                // Clearing the field and showing channelList again restores the full list, then
                // the top bar returns in place of the search header.
                searchEditText.setText("");
                showChannels(channelList);
                channelTopBar.setVisibility(View.VISIBLE);
                searchHeader.setVisibility(View.GONE);
                break;
            case R.id.btn_search_cancel:
                searchEditText.setText("");
                // Unlike the back button, cancel keeps the search header open and only resets the
                // text and list.
                showChannels(channelList);
                break;
            case R.id.player_view:
                // Opens the full player only when the list has channels and the host already has a
                // playing channel.
                if (channelList != null && channelList.size() > 0 && liveTvActivity.currentChannel != null) {
                    liveTvActivity.playRequested = true;
                    liveTvActivity.openPlayer(1);
                }
                break;
        }
    }

    /**
     * Reloads whatever category the host currently holds.
     */
    public void refreshSelectedCategory() {
        selectCategory(liveTvActivity.selectedCategory);
    }

    /**
     * Returns true when the search header was visible and has been closed and the full list
     * restored, false when search was not open.
     */
    public boolean closeSearchIfOpen() {
        if (searchHeader != null && searchHeader.getVisibility() == View.VISIBLE) {
            searchHeader.setVisibility(View.GONE);
            channelTopBar.setVisibility(View.VISIBLE);
            searchEditText.setText("");
            showChannels(channelList);
            return true;
        }
        return false;
    }

    /**
     * Standard factory: the two strings go into the arguments bundle so they are restored with the
     * fragment.
     */
    public static LiveRadioFragment newInstance(String param1, String param2) {
        LiveRadioFragment fragment = new LiveRadioFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A host that is not a LiveTVActivity makes this cast throw ClassCastException.
        liveTvActivity = (LiveTVActivity) getActivity();
        connectionInfo = liveTvActivity.connectionInfo;
        remoteConfig = MyApplication.getInstance().getPrefManager().getRemoteConfig();
        timeFormat = AppUtils.createTimeFormat(liveTvActivity);
        // The zone id comes from preferences; TimeZone.getTimeZone falls back to GMT for an id it
        // does not recognise.
        timeFormat.setTimeZone(TimeZone.getTimeZone(MyApplication.getInstance().getPrefManager().getTimeZone()));

        if (getArguments() != null) {
            argument1 = getArguments().getString(ARG_PARAM1);
            argument2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_live_radio, container, false);

        AnalyticsTracker.getInstance().logEvent("FRAGMENT ", "LIVE TV RADIO");

        bindViews(view);
        // Starts the first channel load and the connectivity monitor after the views exist.
        initCategory();

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // connectivityMonitor is created in initCategory from onCreateView, so onDestroy depends
        // on the view having been created.
        connectivityMonitor.stop();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the register call in onResume so no speed callbacks reach a paused fragment.
        if (connectivityMonitor != null) {
            connectivityMonitor.unregister(speedListener);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NotNull String[] permissions, @NotNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // For request code 1 the host's category is reloaded whether the permission was granted or
        // denied; other codes are ignored.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    selectCategory(liveTvActivity.selectedCategory);
                } else {
                    selectCategory(liveTvActivity.selectedCategory);
                }
                return;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        if (connectivityMonitor != null) {
            connectivityMonitor.register(speedListener);
        }
    }

    public void updateCastButtons() {
        // On a television UI mode the whole cast frame is hidden; on other devices one of the two
        // buttons shows, chosen by whether AppConstants.castSession exists.
        UiModeManager uiModeManager = (UiModeManager) liveTvActivity.getSystemService(Context.UI_MODE_SERVICE);
        if (uiModeManager != null && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
            UtilMethods.logDebug("yiMode123_", String.valueOf(uiModeManager.getCurrentModeType()));
            castFrame.setVisibility(View.GONE);
        } else {
            if (AppConstants.castSession != null) {
                castOnButton.setVisibility(View.VISIBLE);
                castOffButton.setVisibility(View.GONE);
            } else {
                castOffButton.setVisibility(View.VISIBLE);
                castOnButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Loads the host's current category and starts a monitor for all connection types.
     * refreshAfterSettingsChange also calls it, so toggling the cache option reloads the list.
     */
    private void initCategory() {
        selectCategory(liveTvActivity.selectedCategory);
        connectivityMonitor = new ConnectivityMonitor(ConnectivityMonitor.Type.ALL);
        connectivityMonitor.start();
    }

    /**
     * Any open popup is dismissed first so only one menu is shown. Each option handler dismisses
     * the popup through getPopupWindow before acting, and the menu appears as a drop-down under
     * the anchor.
     */
    public final void showPopupMenu(View anchor, final DialogCallbacks.SortListener listener) {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        LayoutInflater inflater = (LayoutInflater) liveTvActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View menu = inflater.inflate(R.layout.layout_popup_header, null);
        LinearLayout homeOption = menu.findViewById(R.id.linear_home);
        LinearLayout sortingOption = menu.findViewById(R.id.linear_sorting);
        LinearLayout refreshDataOption = menu.findViewById(R.id.linear_refresh_data);
        LinearLayout refreshEpgDataOption = menu.findViewById(R.id.linear_refresh_epg_data);
        LinearLayout settingsOption = menu.findViewById(R.id.linear_settings);
        LinearLayout logoutOption = menu.findViewById(R.id.linear_logout);
        LinearLayout closeOption = menu.findViewById(R.id.linear_close);
        LinearLayout filterOption = menu.findViewById(R.id.linear_archive);
        LinearLayout refreshOption = menu.findViewById(R.id.linear_refresh);
        TextView cgroupsRefTV = menu.findViewById(R.id.txtrefrshwhat);

        // The shared popup layout has a configurable refresh label; this screen shows the
        // channel-refresh text.
        cgroupsRefTV.setText(R.string.refresh_channels);

        filterOption.setVisibility(View.VISIBLE);

        refreshOption.setVisibility(View.VISIBLE);

        LinearLayout reportAppOption = menu.findViewById(R.id.linear_report_app);
        RemoteConfigModel remoteConfigModel = MyApplication.getRemoteConfig();
        // The report option is shown only when LiveClassicFragment.isEmailConfigured accepts the
        // remote config.
        if (LiveClassicFragment.isEmailConfigured(remoteConfigModel)) {
            reportAppOption.setVisibility(View.VISIBLE);
        } else {
            reportAppOption.setVisibility(View.GONE);
        }

        reportAppOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (getPopupWindow(LiveRadioFragment.this) != null) getPopupWindow(LiveRadioFragment.this).dismiss();

                ChannelReporter channelReporter = new ChannelReporter();
                channelReporter.report(getLiveTvActivity(LiveRadioFragment.this), connectionInfo, "openPopup live radio");
            }
        });

        // Flips the useCache preference and reloads. loadChannelsForCategory reads that flag to
        // choose between channels with EPG data (true) and plain channels (false), so the next
        // list holds the other model type.
        filterOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getPopupWindow(LiveRadioFragment.this) != null)
                    getPopupWindow(LiveRadioFragment.this).dismiss();
                if (MyApplication.getInstance().getPrefManager().isUseCache()) {
                    MyApplication.getInstance().getPrefManager().setUseCache(false);
                } else {
                    MyApplication.getInstance().getPrefManager().setUseCache(true);
                }

                refreshAfterSettingsChange(LiveRadioFragment.this);
            }
        });

        refreshOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts a full category and stream refresh with refreshRequested set, so a
                // successful download ends by opening the category screen.
                triggerFetchCategories(LiveRadioFragment.this, true);
            }
        });

        sortingOption.setVisibility(View.VISIBLE);

        // Width comes from a dimension resource, height wraps the content, and focusable is true
        // so the popup receives D-pad and key input.
        popupWindow = new PopupWindow(menu, (int) liveTvActivity.getResources().getDimension(R.dimen.popup_dialog_width), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Captured once so every option handler uses the connection that was current when the menu
        // was built.
        final ConnectionInfoModel connection = connectionInfo;

        homeOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getPopupWindow(LiveRadioFragment.this) != null)
                    getPopupWindow(LiveRadioFragment.this).dismiss();

                // Home opens DashBoardActivity only when a connection exists; the popup is
                // dismissed either way.
                if (connection != null) {
                    Intent intent = new Intent(getLiveTvActivity(LiveRadioFragment.this), DashBoardActivity.class);
                    intent.putExtra("connectionInfoModel", connection);
                    getLiveTvActivity(LiveRadioFragment.this).startActivity(intent);
                }
            }
        });

        sortingOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getPopupWindow(LiveRadioFragment.this) != null)
                    getPopupWindow(LiveRadioFragment.this).dismiss();

                if (listener != null) {
                    // The host's current sortKey is passed so the dialog can start from the active
                    // sort.
                    DialogUtils.showSortDialog(getLiveTvActivity(LiveRadioFragment.this), listener, getLiveTvActivity(LiveRadioFragment.this).sortKey);
                }

            }
        });

        // The settings option can be hidden entirely by preference; when shown, access is still
        // checked on click.
        if (MyApplication.getInstance().getPrefManager().isSettingsHidden()) {
            settingsOption.setVisibility(View.GONE);
        } else {
            settingsOption.setVisibility(View.VISIBLE);
        }

        settingsOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getPopupWindow(LiveRadioFragment.this) != null)
                    getPopupWindow(LiveRadioFragment.this).dismiss();

                // Access has three outcomes: settings open directly when allowed, open after a
                // correct PIN when a PIN is required, and otherwise a no-permission toast appears.
                if (UtilMethods.isSettingsAllowed(remoteConfigModel)) {
                    Intent intent = new Intent(getLiveTvActivity(LiveRadioFragment.this), SettingListActivity.class);
                    intent.putExtra("connectionInfoModel", connection);
                    getLiveTvActivity(LiveRadioFragment.this).startActivity(intent);
                } else if (UtilMethods.isSettingsPinRequired(remoteConfigModel)) {
                    DialogUtils.showPinDialog(getLiveTvActivity(LiveRadioFragment.this), new DialogCallbacks.ConfirmDialogListener() {
                        @Override
                        public void onConfirm(Dialog dialog) {
                            Intent intent = new Intent(getLiveTvActivity(LiveRadioFragment.this), SettingListActivity.class);
                            intent.putExtra("connectionInfoModel", connection);
                            getLiveTvActivity(LiveRadioFragment.this).startActivity(intent);
                        }

                        @Override
                        public void onCancel(Dialog dialog) {

                        }
                    });
                } else {
                    Toast.makeText(getLiveTvActivity(LiveRadioFragment.this), getLiveTvActivity(LiveRadioFragment.this).getResources().getString(R.string.no_permission), Toast.LENGTH_LONG).show();
                }
            }
        });

        closeOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getPopupWindow(LiveRadioFragment.this) != null)
                    getPopupWindow(LiveRadioFragment.this).dismiss();
            }
        });

        // Both checks pass here because the popup was just created and the click handler passes
        // the clicked view as anchor.
        if (popupWindow != null && anchor != null) {
            popupWindow.showAsDropDown(anchor, 0, 0);
        }
    }

    /**
     * A null category changes nothing. Otherwise it records the category, sets the title to the
     * radio-channels label, hides both category arrows and loads that category's channels in the
     * background.
     */
    private void selectCategory(String category) {
        if (category != null) {
            selectedCategory = category;
        }
        UtilMethods.logDebug("key123_currentlyPlayingModel", String.valueOf(category));
        if (category != null) {
            categoryNameText.setText(liveTvActivity.getResources().getString(R.string.radiochannels));
            rightCategoryArrow.setVisibility(View.GONE);
            leftCategoryArrow.setVisibility(View.GONE);
            loadChannelsForCategory(category);
        }
    }

    /**
     * Steps back one entry in the host's categoryChannels, using getCurrentChannelIndex as the
     * current position and wrapping from the first entry to the last. Example: with 5 entries and
     * index 0 it picks entry 4. Archive entries and, while the skip flag is set, names without
     * "24" make it call itself again after storing the new category in the host.
     */
    private void selectPreviousCategory() {
        channelGrid.stopScroll();
        if (liveTvActivity.categoryChannels == null) return;
        if (liveTvActivity.getCurrentChannelIndex() == -1) return;

        int index = liveTvActivity.getCurrentChannelIndex();
        String categoryId;
        LiveChannelModel selectedChannelModel;

        if (index == 0) {
            selectedChannelModel = liveTvActivity.categoryChannels.get(liveTvActivity.categoryChannels.size() - 1);
            liveTvActivity.selectedCategory = selectedChannelModel.getCategory_name();
        } else {
            selectedChannelModel = liveTvActivity.categoryChannels.get(index - 1);
            liveTvActivity.selectedCategory = selectedChannelModel.getCategory_name();
        }
        categoryId = selectedChannelModel.getCategory_name();

        // Parental-control entries go through the PIN dialog before the category loads.
        if (selectedChannelModel.isArchive()) {
            selectPreviousCategory();
        } else if (!categoryId.contains("24") && RequestNames.SKIP_NON_24_CATEGORIES) {
            selectPreviousCategory();
        } else {
            if (selectedChannelModel.isParental_control()) {
                moveCategoryWithParentalCheck("left", selectedChannelModel);
            } else {
                selectCategory(categoryId);
            }
        }
    }

    /**
     * Mirror of selectPreviousCategory: steps forward and wraps from the last entry to the first.
     * Example: with 5 entries and index 4 it picks entry 0, and it skips the same archive and
     * non-"24" entries by calling itself again.
     */
    private void moveToNextCategory() {
        channelGrid.stopScroll();
        UtilMethods.logDebug("right123_", "onRightClick");
        UtilMethods.logDebug("right123_", String.valueOf(liveTvActivity.categoryChannels));

        if (liveTvActivity.categoryChannels == null) return;
        if (liveTvActivity.getCurrentChannelIndex() == -1) return;

        int index = liveTvActivity.getCurrentChannelIndex();
        String categoryId;
        LiveChannelModel selectedChannelModel;

        if (index == liveTvActivity.categoryChannels.size() - 1) {
            selectedChannelModel = liveTvActivity.categoryChannels.get(0);
            liveTvActivity.selectedCategory = selectedChannelModel.getCategory_name();
        } else {
            selectedChannelModel = liveTvActivity.categoryChannels.get(index + 1);
            liveTvActivity.selectedCategory = selectedChannelModel.getCategory_name();
        }
        categoryId = selectedChannelModel.getCategory_name();

        if (selectedChannelModel.isArchive()) {
            moveToNextCategory();
        } else if (!categoryId.contains("24") && RequestNames.SKIP_NON_24_CATEGORIES) {
            moveToNextCategory();
        } else {
            if (selectedChannelModel.isParental_control()) {
                moveCategoryWithParentalCheck("right", selectedChannelModel);
            } else {
                selectCategory(categoryId);
            }
        }
    }

    /**
     * A locked entry shows the PIN dialog: a correct PIN loads that category, and cancel falls
     * back to selectDefaultCategory. An entry that is null or not locked makes it step again in
     * the given direction, "left" or "right"; any other direction does nothing.
     */
    private void moveCategoryWithParentalCheck(final String click_direction, final LiveChannelModel channelModel) {

        if (channelModel != null && channelModel.isParental_control()) {

            DialogUtils.showPinDialog(liveTvActivity, new DialogCallbacks.ConfirmDialogListener() {
                @Override
                public void onConfirm(Dialog dialog) {
                    selectCategoryByName(LiveRadioFragment.this, channelModel.getCategory_name());
                }

                @Override
                public void onCancel(Dialog dialog) {
                    applyDefaultCategory(LiveRadioFragment.this);
                }
            });
        } else {
            if (click_direction.equals("left")) {
                selectPreviousCategory();
            } else if (click_direction.equals("right")) {
                moveToNextCategory();
            }
        }
    }

    /**
     * The model type is taken from the first element, so the whole list is treated as either EPG
     * models or plain channels. Matching is a case-insensitive substring test, null names are
     * skipped, and an empty keyword matches everything. Example: "jazz" matches "Morning Jazz".
     */
    private void filterChannels(String key_word) {
        if (channelList == null || channelList.isEmpty()) return;

        if (LiveTVActivity.isEpgChannel(channelList.get(0))) {
            List<BaseModel> filteredChannelList = new ArrayList<>();
            for (int i = 0; i < channelList.size(); i++) {
                LiveChannelWithEpgModel channelEpgModel = (LiveChannelWithEpgModel) channelList.get(i);
                String name = channelEpgModel.getLiveTVModel().getName();
                if (name == null) continue;
                if (name.toLowerCase().contains(key_word.toLowerCase())) {
                    filteredChannelList.add(channelEpgModel);
                }
            }
            // The filtered copy goes to a new adapter while channelList stays complete; focus goes
            // back to the search field because showChannels moves it to the grid.
            showChannels(new ArrayList<BaseModel>(filteredChannelList));
            if (searchHeader.getVisibility() == View.VISIBLE) {
                searchEditText.requestFocus();
            }
        } else {
            List<BaseModel> filteredChannelList = new ArrayList<>();
            for (int i = 0; i < channelList.size(); i++) {
                LiveChannelModel channelModel = (LiveChannelModel) channelList.get(i);
                String name = channelModel.getName();
                if (name == null) continue;
                if (name.toLowerCase().contains(key_word.toLowerCase())) {
                    filteredChannelList.add(channelModel);
                }
            }
            showChannels(new ArrayList<BaseModel>(filteredChannelList));
            if (searchHeader.getVisibility() == View.VISIBLE) {
                searchEditText.requestFocus();
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    private void loadChannelsForCategory(final String key) {

        new BackgroundTask<Void, Void>() {
            public List<BaseModel> loadedList;

            @Override
            public void onPreExecute() {
                super.onPreExecute();
                // Hides the empty-list text while loading so the spinner and the message do not
                // show together.
                getChannelProgressBar(LiveRadioFragment.this).setVisibility(View.VISIBLE);
                getNoChannelText(LiveRadioFragment.this).setVisibility(View.GONE);
            }

            @Override
            public void onPostExecute(Void result) {
                super.onPostExecute(result);
                getChannelProgressBar(LiveRadioFragment.this).setVisibility(View.GONE);
                if (loadedList != null) {
                    // loadedList stays null when connectionInfo is null, and then the earlier
                    // channelList is shown again.
                    channelList = loadedList;
                }
                // Automatic playback of the first entry happens only when the host has no current
                // channel, so reloading a category does not interrupt playback.
                if (channelList != null && channelList.size() > 0 && getLiveTvActivity(LiveRadioFragment.this).currentChannel == null) {

                    BaseModel selectedModel = channelList.get(0);
                    final LiveChannelModel channelModel;
                    if (LiveTVActivity.isEpgChannel(selectedModel)) {
                        channelModel = ((LiveChannelWithEpgModel) selectedModel).getLiveTVModel();
                    } else {
                        channelModel = (LiveChannelModel) selectedModel;
                    }

                    // The first channel plays, and becomes the host's current channel, only after
                    // the parental check passes.
                    ParentalControlHelper.checkParental(
                            getLiveTvActivity(LiveRadioFragment.this),
                            channelModel.isParental_control(),
                            null,
                            () -> { getLiveTvActivity(LiveRadioFragment.this).currentChannel = selectedModel; getLiveTvActivity(LiveRadioFragment.this).playLiveChannel(channelModel); }
                    );

                }

                // Called even for an empty list, so showChannels can switch to the no-channel
                // message.
                updateChannelList(LiveRadioFragment.this, channelList);
            }

            @Override
            public Void doInBackground(Void... voids) {
                if (connectionInfo != null) {
                    // This local list hides the field. On a cache hit it becomes the cached list
                    // object itself, so a later sort of channelList also reorders that cache
                    // entry.
                    List<BaseModel> channelList = new ArrayList<>();
                    if (getLiveTvActivity(LiveRadioFragment.this).categoryChannelCache != null && getLiveTvActivity(LiveRadioFragment.this).categoryChannelCache.containsKey(key)) {
                        channelList = getLiveTvActivity(LiveRadioFragment.this).categoryChannelCache.get(key);
                    } else {
                        // useCache off reads plain channels and on reads channels with EPG;
                        // filterChannels, showEpgDetails and the click code tell these apart with
                        // isEpgChannel.
                        if (!MyApplication.getInstance().getPrefManager().isUseCache()) {
                            if (channelList != null && !channelList.isEmpty()) {
                                channelList.clear();
                            }
                            channelList.addAll(AppDatabase.getInstance(getLiveTvActivity(LiveRadioFragment.this)).getChannelsByCategory(connectionInfo.getUid(), key));
                        } else {
                            if (channelList != null && !channelList.isEmpty()) {
                                channelList.clear();
                            }
                            channelList.addAll(AppDatabase.getInstance(getLiveTvActivity(LiveRadioFragment.this)).getEpgChannelsByCategory(connectionInfo.getUid(), key));
                        }

                    }
                    loadedList = channelList;
                }
                return null;
            }
        }.execute();
    }

    /**
     * Builds a new adapter for the given list each time. TV devices use a one-column, non-looping
     * grid, other devices a one-column GridLayoutManager. The playing channel is selected when it
     * is in the list, and the selection listener keeps the EPG panel and selectedPosition in step.
     */
    private void showChannels(final List<BaseModel> channels) {
        // One-element array so the anonymous listener can change which view it last selected while
        // the variable itself stays effectively final.
        final View[] lastSelectedView = {null};
        if (channels != null && channels.size() > 0) {
            channelGrid.setVisibility(View.VISIBLE);
            noChannelText.setVisibility(View.GONE);

            channelAdapter = new ClassicChannelAdapter(liveTvActivity, channels, liveTvActivity.currentChannel, true, new ClassicChannelAdapter.OnChannelActionListener() {
                @Override
                public void onItemClicked(RecyclerView.ViewHolder holder, final LiveChannelModel channelModel, int position) {
                    // Clicks pass through the parental guard and request the internal player; the
                    // EPG panel then shows the clicked entry.
                    handleChannelSelection(LiveRadioFragment.this, channels, channelModel, position, RequestNames.INTERNAL_PLAYER);
                    refreshEpgDisplay(LiveRadioFragment.this, channels.get(position));
                }

                @Override
                public void onItemAction(RecyclerView.ViewHolder holder, LiveChannelModel channelModel, int position, String player, boolean isFromPopUp) {
                    // Action clicks, including those from the item's popup, carry their own player
                    // choice and go straight to onChannelClickExt without the parental guard.
                    invokeChannelClickExt(LiveRadioFragment.this, channels, channelModel, position, player, isFromPopUp);
                }

                @Override
                public void onItemSetDefault(int position) {

                }

                @Override
                public void onItemRemovedFromRecent(int position) {

                }

                @Override
                public void onItemUnfavourited(int position) {

                }
            }, connectionInfo);

            if (AppUtils.isTvDevice(liveTvActivity)) {
                channelGrid.setNumColumns(1);
                channelGrid.setLoop(false);
            } else {
                channelGrid.setLayoutManager(new GridLayoutManager(liveTvActivity, 1));
            }

            channelGrid.setPreserveFocusAfterLayout(true);
            channelGrid.setAdapter(channelAdapter);

            // -1 means the playing channel is not in this list, and the grid keeps its default
            // selection.
            int currentLivePlayingIndex = liveTvActivity.getChannelPosition(channels);
            if (currentLivePlayingIndex != -1) {
                channelGrid.setSelectedPosition(currentLivePlayingIndex);
            }

            channelGrid.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
                @Override
                public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                    super.onChildViewHolderSelected(parent, child, position, subposition);
                    // The previously selected name is unselected so only one is marked. If the
                    // holder is not a ChannelViewHolder the exception is only logged, and the
                    // finally block still updates the EPG panel and selectedPosition.
                    try {
                        if (lastSelectedView[0] != null) {
                            lastSelectedView[0].setSelected(false);
                        }
                        ClassicChannelAdapter.ChannelViewHolder channelViewHolder = (ClassicChannelAdapter.ChannelViewHolder) child;
                        channelViewHolder.channelNameText.setSelected(true);
                        lastSelectedView[0] = channelViewHolder.channelNameText;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    } finally {
                        refreshEpgDisplay(LiveRadioFragment.this, channels.get(position));
                        selectedPosition = position;
                    }
                }
            });

            // Focus goes to the grid so D-pad input lands on a channel item, which handleKeyEvent
            // checks for.
            channelGrid.requestFocus();

            // The panel starts with the playing channel, not with the first row.
            showEpgDetails(liveTvActivity.currentChannel);
        } else {
            channelGrid.setVisibility(View.GONE);
            noChannelText.setVisibility(View.VISIBLE);
            // Focus goes to the empty-list text because handleKeyEvent also accepts its id, so
            // left and right still switch category when a category has no channels.
            noChannelText.requestFocus();
        }

    }

    /**
     * Only EPG models change the panel; plain channels and null leave it as it was. Entries are
     * taken in list order and those already ended are skipped: the first that ends in the future
     * fills "current", the second "next", the third "second next", and then the loop stops.
     */
    private void showEpgDetails(BaseModel selectedModel) {
        if (selectedModel != null && LiveTVActivity.isEpgChannel(selectedModel)) {
            LiveChannelWithEpgModel channelEpgModel = (LiveChannelWithEpgModel) selectedModel;
            final LiveChannelModel channelModel = channelEpgModel.getLiveTVModel();
            channelNameText.setText(channelModel.getName());
            channelNameText.setSelected(true);

            if (channelEpgModel.getEpg_list() != null && channelEpgModel.getEpg_list().size() > 0) {
                noEpgText.setVisibility(View.GONE);
                epgDetailsLayout.setVisibility(View.VISIBLE);
                boolean hasEpg = false;
                int i = 0;
                for (EPGModel epgModel : channelEpgModel.getEpg_list()) {
                    if (epgModel.getEnd_time() > System.currentTimeMillis()) {
                        hasEpg = true;
                        if (i == 0) {
                            i++;
                            currentEpgNameText.setText(epgModel.getProgramme_title());
                            currentEpgDescText.setText(epgModel.getProgramme_desc());
                            // Both ends go through timeFormat, so they appear in the zone chosen
                            // in preferences.
                            currentEpgTimeText.setText(String.format("%s - %s", timeFormat.format(epgModel.getStart_time()), timeFormat.format(epgModel.getEnd_time())));

                            // Progress is elapsed time over programme length in milliseconds.
                            // Example: a programme from 10:00 to 11:00 viewed at 10:15 gives max
                            // 3,600,000 and progress 900,000, a quarter-filled bar.
                            long startTime = epgModel.getStart_time();
                            long endTime = epgModel.getEnd_time();
                            long duration = endTime - startTime;
                            long currentTime = System.currentTimeMillis();
                            long upTime = currentTime - startTime;

                            epgProgressBar.setMax((int) duration);
                            epgProgressBar.setProgress((int) upTime);

                        } else if (i == 1) {
                            i++;
                            nextEpgNameText.setText(epgModel.getProgramme_title());
                            nextEpgTimeText.setText(String.format("%s - %s", timeFormat.format(epgModel.getStart_time()), timeFormat.format(epgModel.getEnd_time())));
                        } else if (i == 2) {
                            secondNextEpgNameText.setText(epgModel.getProgramme_title());
                            secondNextEpgTimeText.setText(String.format("%s - %s", timeFormat.format(epgModel.getStart_time()), timeFormat.format(epgModel.getEnd_time())));
                            break;
                        }
                    }
                }
                // Every entry has ended, so the old texts are cleared and the panel is swapped for
                // the message.
                if (!hasEpg) {
                    currentEpgNameText.setText("");
                    currentEpgDescText.setText("");
                    currentEpgTimeText.setText("");
                    nextEpgNameText.setText("");
                    nextEpgTimeText.setText("");
                    secondNextEpgNameText.setText("");
                    secondNextEpgTimeText.setText("");

                    // The static loading flag picks between "still loading" and "no data" for the
                    // same empty case.
                    if (SessionState.isEpgLoading) {
                        noEpgText.setText(liveTvActivity.getResources().getString(R.string.str_error_epg_loading));
                    } else {
                        noEpgText.setText(liveTvActivity.getResources().getString(R.string.str_error_no_data_found));
                    }

                    noEpgText.setVisibility(View.VISIBLE);
                    epgDetailsLayout.setVisibility(View.GONE);
                }
            } else {
                // Same message choice as above for a channel whose EPG list is null or empty.
                if (SessionState.isEpgLoading) {
                    noEpgText.setText(liveTvActivity.getResources().getString(R.string.str_error_epg_loading));
                } else {
                    noEpgText.setText(liveTvActivity.getResources().getString(R.string.str_error_no_data_found));
                }

                noEpgText.setVisibility(View.VISIBLE);
                epgDetailsLayout.setVisibility(View.GONE);
            }
        }

    }

    /**
     * When this fragment already has a category it only writes it back to the host without
     * reloading. Otherwise it selects the first category entry that is neither parental nor
     * archive; with no such entry nothing changes. It is the cancel fallback of the PIN dialog.
     */
    private void selectDefaultCategory() {
        if (selectedCategory != null) {
            liveTvActivity.selectedCategory = selectedCategory;
        } else {
            if (liveTvActivity.categoryChannels == null) return;

            String categoryId;
            for (LiveChannelModel channelModel : liveTvActivity.categoryChannels) {
                categoryId = channelModel.getCategory_name();
                if (!channelModel.isParental_control() && !channelModel.isArchive()) {
                    liveTvActivity.selectedCategory = channelModel.getCategory_name();
                    selectCategory(categoryId);
                    break;
                }
            }
        }
    }

    /**
     * Only key-down events are handled. Left and right switch category while focus is on a channel
     * item or the empty-list text; up on the top row moves focus to the search field if open, else
     * to the search button. Returning true consumes the key, false lets the host and grid handle
     * it.
     */
    public boolean handleKeyEvent(int keyCode, KeyEvent event) {

        UtilMethods.logDebug("keycode12as3_", String.valueOf(keyCode));
        UtilMethods.logDebug("keycode12as3_getCurrentFocus", String.valueOf(liveTvActivity.getCurrentFocus()));

        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                if (liveTvActivity.getCurrentFocus() != null && (liveTvActivity.getCurrentFocus().getId() == R.id.ll_live_channel_item || liveTvActivity.getCurrentFocus().getId() == R.id.live_classic_no_channel)) {
                    moveToNextCategory();
                    return true;
                }
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                if (liveTvActivity.getCurrentFocus() != null && (liveTvActivity.getCurrentFocus().getId() == R.id.ll_live_channel_item || liveTvActivity.getCurrentFocus().getId() == R.id.live_classic_no_channel)) {
                    selectPreviousCategory();
                    return true;
                }
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                if (liveTvActivity.getCurrentFocus() != null && (liveTvActivity.getCurrentFocus().getId() == R.id.ll_live_channel_item || liveTvActivity.getCurrentFocus().getId() == R.id.live_classic_no_channel)) {
                    if (selectedPosition == 0) {
                        if (searchHeader.getVisibility() == View.VISIBLE) {
                            searchEditText.requestFocus();
                        } else {
                            searchButton.requestFocus();
                        }
                        return true;
                    }
                    // Up on any other row returns false so the grid moves its selection normally.
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Reads favourites from AppDatabase on the calling thread and returns the names of those with
     * this connection's uid. Live entries are matched only as LiveChannelWithEpgModel, alongside
     * VodModel and SeriesModel; parseStreams calls it from the task's background thread.
     */
    public final ArrayList<String> loadFavouriteNames() {
        ArrayList<String> favouriteNames = new ArrayList<>();
        List<BaseModel> favouriteList = AppDatabase.getInstance(liveTvActivity).getFavouriteList(connectionInfo.getUid());
        UtilMethods.logDebug("previouslyFavourite123_connectionInfoModel", String.valueOf(connectionInfo));
        UtilMethods.logDebug("previouslyFavourite123_favouriteList", String.valueOf(favouriteList.size()));
        for (int i = 0; i < favouriteList.size(); i++) {
            BaseModel baseModel = favouriteList.get(i);
            UtilMethods.logDebug("previouslyFavourite123_baseModel", String.valueOf(baseModel));
            if (baseModel instanceof LiveChannelWithEpgModel) {
                LiveChannelWithEpgModel channelEpgModel = (LiveChannelWithEpgModel) baseModel;
                if (channelEpgModel.getLiveTVModel().getConnection_id() == connectionInfo.getUid()) {
                    favouriteNames.add(channelEpgModel.getLiveTVModel().getName());
                }
            } else if (baseModel instanceof VodModel) {
                VodModel vodModel = (VodModel) baseModel;
                if (vodModel.getConnection_id() == connectionInfo.getUid()) {
                    favouriteNames.add(vodModel.getName());
                }
            } else if (baseModel instanceof SeriesModel) {
                SeriesModel seriesModel = (SeriesModel) baseModel;
                if (seriesModel.getConnection_id() == connectionInfo.getUid()) {
                    favouriteNames.add(seriesModel.getName());
                }
            }
        }
        return favouriteNames;
    }

    /**
     * This static helper and those below pass a fragment's fields and private methods to the
     * anonymous callbacks and the inner task, each simply forwarding the call.
     */
    public static void refreshEpgDisplay(LiveRadioFragment fragment, BaseModel selectedModel) {
        fragment.showEpgDetails(selectedModel);
    }
    public static LiveTVActivity getLiveTvActivity(LiveRadioFragment fragment) {
        return fragment.liveTvActivity;
    }
    public static TextView getDownloadSpeedText(LiveRadioFragment fragment) {
        return fragment.downloadSpeedText;
    }
    public static ArrayList favouriteNamesOf(LiveRadioFragment fragment) {
        return fragment.loadFavouriteNames();
    }
    public static boolean getRefreshRequested(LiveRadioFragment fragment) {
        return fragment.refreshRequested;
    }
    public static void markUncategorised(LiveRadioFragment fragment, BaseModel baseModel) {
        fragment.setUncategorised(baseModel);
    }
    public static void openCategoryScreen(LiveRadioFragment fragment, String type) {
        fragment.openCategoryList(type);
    }
    public static void updateChannelList(LiveRadioFragment fragment, List<BaseModel> channelList) {
        fragment.showChannels(channelList);
    }
    public static PopupWindow getPopupWindow(LiveRadioFragment fragment) {
        return fragment.popupWindow;
    }
    public static ProgressBar getChannelProgressBar(LiveRadioFragment fragment) {
        return fragment.channelProgressBar;
    }
    public static TextView getNoChannelText(LiveRadioFragment fragment) {
        return fragment.noChannelText;
    }
    public static void selectCategoryByName(LiveRadioFragment fragment, String categoryName) {
        fragment.selectCategory(categoryName);
    }
    public static void applyDefaultCategory(LiveRadioFragment fragment) {
        fragment.selectDefaultCategory();
    }
    public static void applySearchQuery(LiveRadioFragment fragment, String query) {
        fragment.filterChannels(query);
    }
    public static void triggerFetchCategories(LiveRadioFragment fragment, boolean fromRefresh) {
        fragment.fetchLiveCategories(fromRefresh);
    }
    public static void sortChannelsBy(LiveRadioFragment fragment, int sortMode) {
        fragment.sortChannels(sortMode);
    }
    public static void refreshAfterSettingsChange(LiveRadioFragment fragment) {
        fragment.initCategory();
    }
    public static void reloadLiveData(LiveRadioFragment fragment) {
        fragment.loadLiveData();
    }
    public static void invokeChannelClickExt(LiveRadioFragment fragment, List<BaseModel> channelList, LiveChannelModel channelModel, int position, String player, boolean isFromPopUp) {
        fragment.onChannelClickExt(channelList, channelModel, position, player, isFromPopUp);
    }
    public static void handleChannelSelection(LiveRadioFragment fragment, List<BaseModel> channelList, LiveChannelModel channelModel, int position, String player) {
        fragment.guardChannelClick(channelList, channelModel, position, player);
    }


    /**
     * A PIN is required only for a parental-control channel that is not already playing; stream
     * ids decide whether the clicked channel is the current one, reading it from the EPG wrapper
     * when needed. After the check passes the click continues to onChannelClick.
     */
    private void guardChannelClick(List<BaseModel> channelList, final LiveChannelModel channelModel, int position, String player) {
        boolean isSameChannel = channelModel != null &&
                liveTvActivity.currentChannel != null &&
                TextUtils.equals(
                        channelModel.getStream_id(),
                        LiveTVActivity.isEpgChannel(liveTvActivity.currentChannel)
                                ? ((LiveChannelWithEpgModel) liveTvActivity.currentChannel).getLiveTVModel().getStream_id()
                                : ((LiveChannelModel) liveTvActivity.currentChannel).getStream_id()
                );

        boolean requirePin = channelModel != null &&
                channelModel.isParental_control() &&
                !isSameChannel;

        ParentalControlHelper.checkParental(
                liveTvActivity, requirePin, null,
                () -> dispatchChannelClick(channelList, channelModel, position, player)
        );
    }
    public final void dispatchChannelClick(List<BaseModel> channelList, LiveChannelModel channelModel, int position, String player) {
        onChannelClick(channelList, channelModel, position, player);
    }


    /**
     * Records whether this is a user refresh, then posts through CloudSyncTask to the connection's
     * domain url with "/player_api.php" appended. The form body comes from
     * categoryCallback.buildRequest, and the callback chain continues with the stream download.
     */
    public final void fetchLiveCategories(boolean fromRefresh) {
        refreshRequested = fromRefresh;

        String url = connectionInfo.getDomain_url() + "/player_api.php";

        CloudSyncTask task = new CloudSyncTask(liveTvActivity, CloudSyncTask.POST, url, null, categoryCallback);
        task.execute();

        UtilMethods.logDebug("LiveClassicFragmentlive_category", String.valueOf(url));
    }

    /**
     * Sets id and name to "Uncategorised" and the default category index to 10000 for live, VOD
     * and series models; any other type is left unchanged.
     */
    private void setUncategorised(BaseModel baseModel) {

        if (baseModel instanceof LiveChannelModel) {
            ((LiveChannelModel) baseModel).setCategory_id("Uncategorised");
            ((LiveChannelModel) baseModel).setCategory_name("Uncategorised");
            ((LiveChannelModel) baseModel).setDefault_category_index(10000);
        } else if (baseModel instanceof VodModel) {
            ((VodModel) baseModel).setCategory_id("Uncategorised");
            ((VodModel) baseModel).setCategory_name("Uncategorised");
            ((VodModel) baseModel).setDefault_category_index(10000);
        } else if (baseModel instanceof SeriesModel) {
            ((SeriesModel) baseModel).setCategory_id("Uncategorised");
            ((SeriesModel) baseModel).setCategory_name("Uncategorised");
            ((SeriesModel) baseModel).setDefault_category_index(10000);
        }
    }

    /**
     * Sorts channelList in place and refreshes the adapter, doing nothing before the first adapter
     * exists. Modes 1, 3 and 4 sort by number, A to Z and Z to A. Any other mode compares as
     * equal, and since Collections.sort is stable the order stays. The model type is read from a
     * only, and any exception from the sort is ignored before the adapter is notified.
     */
    private void sortChannels(final int sortMode) {
        if (channelAdapter != null) {
            try {
                Collections.sort(channelList, new Comparator<BaseModel>() {
                    @Override
                    public int compare(BaseModel a, BaseModel b) {

                        // 1: by channel number, 3: A-Z, 4: Z-A; any other mode keeps the order
                        switch (sortMode) {
                            case 1:
                                if (LiveTVActivity.isEpgChannel(a)) {
                                    long aNum = ((LiveChannelWithEpgModel) a).getLiveTVModel().getNum();
                                    long bNum = ((LiveChannelWithEpgModel) b).getLiveTVModel().getNum();
                                    // Example: numbers 12 and 5 give 7, a positive result, so 5 is
                                    // ordered first.
                                    return (int) (aNum - bNum);
                                }
                                return (int) (((LiveChannelModel) a).getNum() - ((LiveChannelModel) b).getNum());
                            case 3:
                                if (LiveTVActivity.isEpgChannel(a)) {
                                    String aName = ((LiveChannelWithEpgModel) a).getLiveTVModel().getName();
                                    String bName  = ((LiveChannelWithEpgModel) b).getLiveTVModel().getName();
                                    int i = aName.compareToIgnoreCase(bName);
                                    return i;
                                }
                                return ((LiveChannelModel) a).getName().compareToIgnoreCase(((LiveChannelModel) b).getName());
                            case 4:
                                if (LiveTVActivity.isEpgChannel(a)) {
                                    String bName = ((LiveChannelWithEpgModel) b).getLiveTVModel().getName();
                                    String aName = ((LiveChannelWithEpgModel) a).getLiveTVModel().getName();
                                    int i = bName.compareToIgnoreCase(aName);
                                    return i;
                                }
                                return ((LiveChannelModel) b).getName().compareToIgnoreCase(((LiveChannelModel) a).getName());
                        }

                        return 0;
                    }
                });
            } catch (Exception e) {

            }
            channelAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Saves to recents when recent_play is on and default_play is off. For the channel already
     * playing it casts when a cast session exists, opens the fullscreen internal player when both
     * the preferred and requested players are internal, or else plays through the preferred
     * player. For a different channel it starts internal playback or an external player.
     */
    private void onChannelClick(List<BaseModel> channelList, final LiveChannelModel channelModel, int position, String player) {
        if (channelModel != null) {
            if (remoteConfig != null) {
                System.out.print("onChannelClick: remoteConfigModel" + remoteConfig);
                if (remoteConfig.isRecent_play()) {
                    if (!remoteConfig.isDefault_play()) {
                        saveRecentChannel(channelModel);
                    }
                }
            }

            boolean isModelEqual = liveTvActivity.currentChannel != null && channelModel.getStream_id().equals((LiveTVActivity.isEpgChannel(liveTvActivity.currentChannel) ? ((LiveChannelWithEpgModel) liveTvActivity.currentChannel).getLiveTVModel() : (LiveChannelModel) liveTvActivity.currentChannel).getStream_id());
            if (isModelEqual) {
                // if it is a channel is already playing or if it is clicked again, then check if it has to be opened in internal player
                String defaultPlayerPackage = MyApplication.getInstance().getPrefManager().getSelectedPlayer();

                // An active cast session takes priority over both the internal and external
                // players.
                if (AppConstants.castSession != null) {
                    AppUtils.castStream(liveTvActivity, connectionInfo, channelModel);
                } else {

                    if (defaultPlayerPackage.equals(RequestNames.INTERNAL_PLAYER) && player.equals(RequestNames.INTERNAL_PLAYER)) {
                        liveTvActivity.playRequested = true;
                        liveTvActivity.openPlayer(1);
                    } else {
                        playChannel(channelModel, defaultPlayerPackage);
                    }
                }
            } else {
                // a different channel: play it in the chosen player
                if (player.equals(RequestNames.INTERNAL_PLAYER)) {
                    // position indexes the list the adapter was built on, which may be a search
                    // result, so the current channel is taken from that list.
                    liveTvActivity.currentChannel = channelList.get(position);
                    // While the host shows FAVOURITES, its category is kept so it does not switch
                    // to the channel's own category.
                    if (!liveTvActivity.selectedCategory.equalsIgnoreCase("FAVOURITES")) {
                        liveTvActivity.selectedCategory = channelModel.getCategory_name();
                    }
                    liveTvActivity.playLiveChannel(LiveTVActivity.isEpgChannel(liveTvActivity.currentChannel) ? ((LiveChannelWithEpgModel) liveTvActivity.currentChannel).getLiveTVModel() : (LiveChannelModel) liveTvActivity.currentChannel);
                } else {
                    playChannel(channelModel, player);
                }
            }
        }

    }

    /**
     * Same flow as onChannelClick, but isFromPopUp decides the player for the current channel: a
     * popup request uses the player it names, while other clicks open the internal player when it
     * is preferred and otherwise use the preferred player.
     */
    private void onChannelClickExt(List<BaseModel> channelList, final LiveChannelModel channelModel, int position, String player, boolean isFromPopUp) {
        if (channelModel != null) {
            if (remoteConfig != null) {
                System.out.print("onChannelClick: remoteConfigModel" + remoteConfig);
                if (remoteConfig.isRecent_play()) {
                    if (!remoteConfig.isDefault_play()) {
                        saveRecentChannel(channelModel);
                    }
                }
            }

            boolean isModelEqual = liveTvActivity.currentChannel != null && channelModel.getStream_id().equals((LiveTVActivity.isEpgChannel(liveTvActivity.currentChannel) ? ((LiveChannelWithEpgModel) liveTvActivity.currentChannel).getLiveTVModel() : (LiveChannelModel) liveTvActivity.currentChannel).getStream_id());
            if (isModelEqual) {
                // if it is a channel is already playing or if it is clicked again, then check if it has to be opened in internal player
                String defaultPlayerPackage = MyApplication.getInstance().getPrefManager().getSelectedPlayer();

                if (AppConstants.castSession != null) {
                    AppUtils.castStream(liveTvActivity, connectionInfo, channelModel);
                } else {

                    // A popup request never opens the fullscreen internal player for the current
                    // channel; it always goes to playChannel with its chosen player.
                    if (defaultPlayerPackage.equals(RequestNames.INTERNAL_PLAYER) && !isFromPopUp) {
                        liveTvActivity.playRequested = true;
                        liveTvActivity.openPlayer(1);
                    } else {
                        if (isFromPopUp) {
                            playChannel(channelModel, player);
                        } else {
                            playChannel(channelModel, defaultPlayerPackage);
                        }
                    }
                }
            } else {
                // a different channel: play it in the chosen player
                if (player.equals(RequestNames.INTERNAL_PLAYER)) {
                    liveTvActivity.currentChannel = channelList.get(position);
                    if (!liveTvActivity.selectedCategory.equalsIgnoreCase("FAVOURITES")) {
                        liveTvActivity.selectedCategory = channelModel.getCategory_name();
                    }
                    liveTvActivity.playLiveChannel(LiveTVActivity.isEpgChannel(liveTvActivity.currentChannel) ? ((LiveChannelWithEpgModel) liveTvActivity.currentChannel).getLiveTVModel() : (LiveChannelModel) liveTvActivity.currentChannel);
                } else {
                    playChannel(channelModel, player);
                }
            }
        }

    }

    /**
     * Writes the channel's connection id and stream id to the recent list on a background thread;
     * onPostExecute adds nothing.
     */
    @SuppressLint("StaticFieldLeak")
    private void saveRecentChannel(final LiveChannelModel channelModel) {
        new BackgroundTask<Void, Void>() {
            @Override
            public void onPostExecute(Void result) {
                super.onPostExecute(result);
            }

            @Override
            public Void doInBackground(Void... voids) {
                AppDatabase.getInstance(getLiveTvActivity(LiveRadioFragment.this)).insertRecent(channelModel.getConnection_id(), channelModel.getStream_id());
                return null;
            }
        }.execute();
    }

    /**
     * A stream id containing "http" is used as the URL as it is; other ids are built into a "live"
     * URL with "ts" format from the connection and the channel's TS and M3U8 links. An external
     * player is launched only when a URL results.
     */
    private void playChannel(LiveChannelModel channelModel, String player) {
        String streamUrl = null;

        if (channelModel.getStream_id().contains("http")) {
            streamUrl = channelModel.getStream_id();
        } else {
            streamUrl = AppUtils.buildStreamUrl(liveTvActivity, connectionInfo, "live", channelModel.getStream_id(), "ts", channelModel.getLinkTS(), channelModel.getLinkM3u8());
        }

        if (streamUrl != null) {
            AppUtils.launchExternalPlayer(liveTvActivity, player, streamUrl);
        }
    }

    @SuppressLint("StaticFieldLeak")
    public class LiveStreamsFetchTask extends AsyncTask<String, String, Void> {
        /**
         * Byte count of the last read(), or -1 once the stream ends, which stops the read loop.
         */
        public long lastChunkSize;
        /**
         * 1 after a body has been read, 0 on any failure; parseStreams resets it to 0 when the
         * JSON cannot be parsed.
         */
        public int resultCode = 0;
        public String errorMessage = "";
        public HashMap<String, String> category_names;

        public LiveStreamsFetchTask(HashMap<String, String> category_map) {
            category_names = category_map;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Void doInBackground(String... strings) {

            // A task cancelled before it starts returns at once, so no request is sent.
            if (isCancelled()) return null;

            String url = strings[0];
            if (url != null && url.contains("http")) {
                MultipartBody requestFactory = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("username", FetchDataActivity.getUsername(RequestNames.SKIP_NON_24_CATEGORIES, connectionInfo)).addFormDataPart("password", FetchDataActivity.getPassword(RequestNames.SKIP_NON_24_CATEGORIES, connectionInfo)).addFormDataPart("action", "get_live_streams").build();

                Request.Builder requestBuilder = new Request.Builder();
                requestBuilder.url(strings[0]);
                requestBuilder.post(requestFactory);
                Request request = requestBuilder.build();

                // The first spec allows TLS 1.2, 1.1 and 1.0 with four ECDHE GCM cipher suites;
                // MODERN_TLS and CLEARTEXT follow, and CLEARTEXT is what lets OkHttp use plain
                // http URLs.
                List<ConnectionSpec> specList = new ArrayList<>();
                specList.add(new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                        .supportsTlsExtensions(true)
                        .tlsVersions(TlsVersion.TLS_1_2, TlsVersion.TLS_1_1, TlsVersion.TLS_1_0)
                        .cipherSuites(
                                CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
                                CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                                CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_256_GCM_SHA384,
                                CipherSuite.TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384
                        )
                        .build());
                specList.addAll(Arrays.asList(ConnectionSpec.MODERN_TLS, ConnectionSpec.CLEARTEXT));

                // Hostname checking is handed to the platform default verifier of
                // HttpsURLConnection. Connect, read and write each allow three minutes, since the
                // stream list can be large.
                OkHttpClient client = new OkHttpClient.Builder()
                        .hostnameVerifier(new HostnameVerifier() {
                            @Override
                            public boolean verify(String hostname, SSLSession session) {
                                return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                            }
                        }).connectionSpecs(specList)
                        .connectTimeout(3, TimeUnit.MINUTES)
                        .readTimeout(3, TimeUnit.MINUTES)
                        .writeTimeout(3, TimeUnit.MINUTES)
                        .build();
                try {
                    Response response = client.newCall(request).execute();
                    // networkResponse is null when the response did not come from the network, and
                    // that case is reported as a server error.
                    if (response.networkResponse() != null) {
                        int statusOfUrl = response.networkResponse().code();

                        UtilMethods.logDebug("LiveClassicFragmentfetch1231_status", String.valueOf(statusOfUrl));

                        // Both 200 and 401 lead to reading the body; any other status gives the
                        // no-connection message.
                        if (statusOfUrl == HttpsURLConnection.HTTP_OK || statusOfUrl == HttpsURLConnection.HTTP_UNAUTHORIZED) {
                            if (response.body() == null) {
                                resultCode = 0;
                                errorMessage = getLiveTvActivity(LiveRadioFragment.this).getString(R.string.str_error_internal_server_error);
                                return null;
                            } else {
                                InputStream inputStream = response.body().byteStream();
                                byte[] buffer = new byte[8192]; // reading stream in chunks
                                ByteArrayOutputStream responseBytes = new ByteArrayOutputStream();

                                // Get the total size of the file
                                long totalSize = response.body().contentLength();
                                UtilMethods.logDebug("LiveClassicFragmentfetch1231_lengthoffile", String.valueOf(totalSize));

                                long bytesReadSoFar = 0;
                                // The body is read in 8192-byte chunks into memory; progress is a
                                // percentage when the length is known. Example: 4096 of 16384
                                // bytes gives "25". With an unknown length an empty string is
                                // published.
                                while ((lastChunkSize = inputStream.read(buffer)) != -1) {
                                    bytesReadSoFar += lastChunkSize;
                                    responseBytes.write(buffer, 0, (int) lastChunkSize);

                                    // Publish progress if total size is known
                                    if (totalSize != -1) {
                                        publishProgress("" + (int) ((bytesReadSoFar * 100) / totalSize));
                                    } else {
                                        publishProgress("");
                                    }
                                }

                                // The text is decoded only after all bytes are collected, so a
                                // multi-byte UTF-8 character split across two chunks still decodes
                                // correctly.
                                String responseText = new String(responseBytes.toByteArray(), StandardCharsets.UTF_8);
                                UtilMethods.logDebug("LiveClassicFragmentfetch1231_stringBuilder", String.valueOf(responseText));
                                // Success is marked before parsing so parseStreams can turn it
                                // back into a failure with its own message.
                                resultCode = 1;
                                parseStreams(responseText);
                                inputStream.close();
                            }
                        } else {
                            resultCode = 0;
                            errorMessage = getLiveTvActivity(LiveRadioFragment.this).getString(R.string.str_error_no_internet_connection);
                        }
                    } else {
                        resultCode = 0;
                        errorMessage = getLiveTvActivity(LiveRadioFragment.this).getString(R.string.str_error_internal_server_error);
                    }
                } catch (Exception ex) {
                    resultCode = 0;
                    ex.printStackTrace();
                    UtilMethods.logDebug("LiveClassicFragmentfetch1231_eeeee", String.valueOf(ex));
                    errorMessage = getLiveTvActivity(LiveRadioFragment.this).getString(R.string.str_error_internal_server_error);
                }
            } else {
                resultCode = 0;
                errorMessage = getLiveTvActivity(LiveRadioFragment.this).getString(R.string.str_error_invalid_url);
            }
            return null;
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onProgressUpdate(String... values) {
            // Published progress values reach this method, which adds nothing to the default
            // behaviour, so no progress is shown on screen.
            super.onProgressUpdate(values);
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // On failure the refresh spinner is dismissed and the error shown. On success only a
            // user refresh shows the completion toast and opens the live category screen, which
            // finishes the host activity.
            if (resultCode == 0) {
                if (refreshDialog != null) {
                    refreshDialog.dismiss();
                }

                Toast.makeText(getLiveTvActivity(LiveRadioFragment.this), errorMessage, Toast.LENGTH_LONG).show();

            } else {
                if (getRefreshRequested(LiveRadioFragment.this)) {
                    Toast.makeText(getLiveTvActivity(LiveRadioFragment.this), getLiveTvActivity(LiveRadioFragment.this).getResources().getString(R.string.refresh_complated), Toast.LENGTH_SHORT).show();
                    openCategoryScreen(LiveRadioFragment.this, "live");
                }
            }

        }

        @Override
        public void onCancelled(Void aVoid) {

        }

        /**
         * Builds one LiveChannelModel per array element, copying only the keys present, turns
         * "created_live" into "live", resolves category names through category_names and marks
         * stored favourites by name. All models are then saved for the connection with the current
         * time as last update; a JSON error saves nothing and sets the failure fields.
         */
        public void parseStreams(String response) {
            try {
                JSONArray jsonArray = new JSONArray(response);
                List<LiveChannelModel> liveModels = new ArrayList<>();
                // Favourites are read before the list is saved, so their flags can be carried over
                // to the new rows.
                List<String> previouslyFavourite = favouriteNamesOf(LiveRadioFragment.this);
                UtilMethods.logDebug("previouslyFavourite123_", String.valueOf(Arrays.asList(previouslyFavourite)));
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    LiveChannelModel liveModel = new LiveChannelModel();
                    liveModel.setConnection_id(connectionInfo.getUid());

                    if (jsonObject.has("num"))
                        liveModel.setNum(jsonObject.getLong("num"));

                    if (jsonObject.has("name"))
                        liveModel.setName(jsonObject.getString("name"));

                    if (jsonObject.has("stream_type")) {

                        String stream_type = jsonObject.getString("stream_type").equals("created_live") ? "live" : jsonObject.getString("stream_type");
                        liveModel.setStream_type(stream_type);
                    }
                    if (jsonObject.has("stream_id"))
                        liveModel.setStream_id(jsonObject.getString("stream_id"));

                    if (jsonObject.has("stream_icon"))
                        liveModel.setStream_icon(jsonObject.getString("stream_icon"));

                    if (jsonObject.has("epg_channel_id"))
                        liveModel.setEpg_channel_id(jsonObject.getString("epg_channel_id"));

                    if (jsonObject.has("added"))
                        liveModel.setAdded(jsonObject.getString("added"));

                    // A category_id that is not a JSON string, such as a number or null, makes the
                    // channel Uncategorised. A string id missing from the map, or mapped to a
                    // value with no "_", does the same; with no map at all only the id is set.
                    if (jsonObject.has("category_id")) {
                        Object category_id = jsonObject.get("category_id");
                        if (category_id instanceof String) {
                            liveModel.setCategory_id(jsonObject.getString("category_id"));
                            if (category_names != null) {
                                String key = category_names.get(liveModel.getCategory_id());
                                if (key != null && key.contains("_")) {
                                    // The value is split at the last underscore. Example:
                                    // "Kids_TV_4" gives name "Kids_TV" and default index 4.
                                    String category_name = key.substring(0, key.lastIndexOf("_"));
                                    UtilMethods.logDebug("category123_category_name", category_name);
                                    String value = key.substring(key.lastIndexOf("_") + 1);
                                    int category_index = Integer.parseInt(value);
                                    UtilMethods.logDebug("category123_default_category_index", String.valueOf(category_index));
                                    liveModel.setCategory_name(category_name);
                                    liveModel.setDefault_category_index(category_index);
                                } else {
                                    markUncategorised(LiveRadioFragment.this, liveModel);
                                }
                            }
                        } else {
                            markUncategorised(LiveRadioFragment.this, liveModel);
                        }
                    }

                    if (jsonObject.has("custom_sid"))
                        liveModel.setCustom_sid(jsonObject.getString("custom_sid"));
                    if (jsonObject.has("tv_archive"))
                        liveModel.setTv_archive(jsonObject.getString("tv_archive"));
                    if (jsonObject.has("direct_source"))
                        liveModel.setDirect_source(jsonObject.getString("direct_source"));
                    if (jsonObject.has("tv_archive_duration"))
                        liveModel.setTv_archive_duration(jsonObject.getString("tv_archive_duration"));

                    UtilMethods.logDebug("previouslyFavourite123_getName", String.valueOf(liveModel.getName()));
                    // Favourites are matched by channel name, so every channel with a favourite's
                    // name is flagged, and a renamed channel loses its flag.
                    if (previouslyFavourite != null && previouslyFavourite.size() > 0 && previouslyFavourite.contains(liveModel.getName())) {
                        UtilMethods.logDebug("previouslyFavourite123_getName", "iffff");
                        liveModel.setFavourite(true);
                    } else {
                        liveModel.setFavourite(false);
                    }
                    liveModels.add(liveModel);
                }

                // Channels are written first and the last-updated time second, both under the
                // connection's uid.
                AppDatabase.getInstance(getLiveTvActivity(LiveRadioFragment.this)).saveLiveChannels(liveModels, connectionInfo.getUid());

                AppDatabase.getInstance(getLiveTvActivity(LiveRadioFragment.this)).saveLastUpdated(System.currentTimeMillis(), connectionInfo.getUid());


            } catch (JSONException e) {
                e.printStackTrace();
                UtilMethods.logDebug("LiveClassicFragment_eeee", String.valueOf(e));
                // The failure fields make onPostExecute dismiss the spinner and show the
                // server-error toast in place of the success path.
                resultCode = 0;
                errorMessage = getLiveTvActivity(LiveRadioFragment.this).getString(R.string.str_error_internal_server_error);
            }
        }

    }
}
