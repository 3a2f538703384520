/*
 * Runs a dashboard screen with a horizontal menu of app sections, a horizontal grid of movies or
 * series beneath it, and a background image taken from the grid item in focus. onCreateView binds
 * the views and then calls bindData, which sets icon visibility from remote config and account
 * type, fills in the expiry date and ticker, builds the menu and opens the movie category.
 * Focusing a menu entry waits 500 ms and then calls openCategory, which chains through
 * loadMediaItems, MediaListLoader and displayMediaItems and caches each list in movieItems or
 * seriesItems. Selecting a grid item waits 500 ms and then sends a movie or series info request,
 * and the callback passes the first backdrop URL to postBackgroundImage. Clicks go through onClick
 * or handleMenuClick and open other activities. mediaType, mediaItems, selectedPosition, streamId,
 * apiUrl and the static requestInFlight are shared between these paths.
 */
package com.zalnotec.androidx.videoplayer.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.provider.Settings;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.leanback.widget.HorizontalGridView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;
import com.zalnotec.androidx.videoplayer.MyApplication;
import com.zalnotec.androidx.videoplayer.activities.AnnouncementActivity;
import com.zalnotec.androidx.videoplayer.activities.CategoryListActivity;
import com.zalnotec.androidx.videoplayer.activities.DashBoardActivity;
import com.zalnotec.androidx.videoplayer.activities.FetchDataActivity;
import com.zalnotec.androidx.videoplayer.activities.LiveTVActivity;
import com.zalnotec.androidx.videoplayer.activities.MovieSeriesDetailActivity;
import com.zalnotec.androidx.videoplayer.activities.MultiScreenActivity;
import com.zalnotec.androidx.videoplayer.activities.RemainderListActivity;
import com.zalnotec.androidx.videoplayer.activities.SettingsFragmentActivity;
import com.zalnotec.androidx.videoplayer.activities.UniversalSearchHistoryLiveActivity;
import com.zalnotec.androidx.videoplayer.database.AppDatabase;
import com.zalnotec.androidx.videoplayer.models.BaseModel;
import com.zalnotec.androidx.videoplayer.models.ColorModel;
import com.zalnotec.androidx.videoplayer.models.ConnectionInfoModel;
import com.zalnotec.androidx.videoplayer.models.LiveChannelModel;
import com.zalnotec.androidx.videoplayer.models.MediaInfoModel;
import com.zalnotec.androidx.videoplayer.models.MenuModel;
import com.zalnotec.androidx.videoplayer.models.ModelNotifications;
import com.zalnotec.androidx.videoplayer.models.RemoteConfigModel;
import com.zalnotec.androidx.videoplayer.models.SeriesInfoModel;
import com.zalnotec.androidx.videoplayer.models.SeriesModel;
import com.zalnotec.androidx.videoplayer.models.VodModel;
import com.zalnotec.androidx.videoplayer.models.XstreamUserInfoModel;
import com.zalnotec.androidx.videoplayer.models.mode_code.ModelServerinfo;
import com.zalnotec.androidx.videoplayer.models.mode_code.Movie;
import com.zalnotec.androidx.videoplayer.models.mode_code.ServerInfo;
import com.zalnotec.androidx.videoplayer.models.mode_code.Show;
import com.zalnotec.androidx.videoplayer.utils.UtilMethods;
import com.zalnotec.androidx.videoplayer.views.MarqueeView;
import com.prime.tv.player.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiCallback;
import okhttp3.MultipartBody;
import unnamed.AccessChecker;
import unnamed.AnalyticsTracker;
import unnamed.AppConstants;
import unnamed.AppUtils;
import unnamed.BackgroundTask;
import okhttp3.RequestBody;
import unnamed.CloudSyncTask;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import unnamed.DialogCallbacks;
import unnamed.DialogUtils;
import org.greenrobot.eventbus.EventBus;
import unnamed.FavouriteChangedEvent;
import unnamed.FocusScaleListener;
import com.bumptech.glide.request.RequestOptions;
import unnamed.MenuAdapter;
import org.jetbrains.annotations.NotNull;
import androidx.annotation.Nullable;
import unnamed.RequestNames;
import jp.wasabeef.glide.transformations.RoundedCornersTransformation;
import unnamed.SessionState;
import org.greenrobot.eventbus.Subscribe;
import unnamed.VodSeriesAdapter;

/**
 * Implements View.OnClickListener, so every view wired in bindViews reports to the one onClick
 * switch. The host must be a DashBoardActivity, because onCreate casts getActivity() to it.
 */
public class DashboardFifteenFragment extends Fragment implements View.OnClickListener {

    /**
     * Log tag for every Log.d call here, including the ones in the movie and series request
     * callbacks.
     */
    public static final String TAG = "DashboardPurpleFragment";

    public TextView txtLabelSearch, txtLabelEpg, txtLabelLiveTv, txtLabelVod, txtLabelSeries, txtLabelVpn, txtLabelFavourite, txtLabelHistory, txtLabelCatchUp, txtLabelSettings, txtLabelRecording, txtLabelMultiScreen;


    /**
     * The section rows of the layout. Each one gets this fragment as its click listener in
     * bindViews.
     */
    public LinearLayout llLiveTv,llMovies,llSeries,llEpg,llVpn,llRecent,llFavourite,llSettings,llUpgradePremium,llCatchUp,llRecording,llMultiScreen,llSearch;

    /**
     * Header icons. Most of them get a FocusScaleListener with factor 1.7f and this fragment as
     * click listener in bindViews.
     */
    public ImageView ivAppLogo, ivSwitchAccount, ivLogout, ivAppList, ivSearch, ivSettings, ivRefresh, ivWifi, ivNotification, ivLockAppList, ivReminderList, ivRadio;
    public TextView tvAccountName, tvExpireDate;
    public ModelNotifications notifications;
    public ImageView ivBackground;
    public View viewRoundCorner,progressLoading;
    /**
     * Set from MyApplication.getRemoteConfig() in bindData. bindTicker and the VPN branches of
     * handleMenuClick and onClick dereference it before any null check, so it must be set before
     * they run.
     */
    public RemoteConfigModel remoteConfigModel;

    public RelativeLayout rlTicker;
    public TextView txtTickerTitle;
    public MarqueeView marqueeTickerText;

    /**
     * Bundle keys used by newInstance to write the two arguments and by onCreate to read them
     * back.
     */
    public static final String ARG_PARAM1 = "param1";
    public static final String ARG_PARAM2 = "param2";

    public String mParam1;
    public String mParam2;
    /**
     * The host activity, cast in onCreate. It is the Context for every database call, Glide load,
     * Toast and Intent in this class.
     */
    public DashBoardActivity dashBoardActivity;
    public View viewVod;
    public MenuAdapter connectionsAdapter;
    public VodSeriesAdapter vodSeriesAdapter;
    /**
     * Written only by loadLiveChannels. It is true only when the live channel list came back
     * non-null and non-empty.
     */
    public boolean hasVodSeriesItems = false;
    public View mainLayout;
    public View menuLayout;
    /**
     * Holds the section menu. Its adapter is built in setupMenuAdapter.
     */
    public HorizontalGridView hgConnections;
    /**
     * Holds the movie or series cards. displayMediaItems replaces its adapter each time a list is
     * shown.
     */
    public HorizontalGridView hgVodSeries;
    public TextView txtNoDataFound;

    /**
     * Main-looper handler that debounces menu focus changes through menuFocusRunnable.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The last menu entry that gained focus. showMenuCategory reads it once the debounce delay
     * ends.
     */
    public MenuModel selectedMenu = null;
    /**
     * Delayed task that opens the category of selectedMenu. onMenuFocusChanged removes and
     * re-posts it on every focus gain, so only the last focus within 500 ms runs it.
     */
    public final Runnable menuFocusRunnable = () -> showMenuCategory();
    public List<MenuModel> menuModels;

    /**
     * Copied from DashBoardActivity.connectionInfo in each onCreateView. bindData null-checks it,
     * but openCategory, loadRunnable and MediaListLoader dereference it directly.
     */
    public ConnectionInfoModel connectionInfoModel;

    /**
     * Reads every live channel from the database into liveChannels in doInBackground, then updates
     * the radio icon and hasVodSeriesItems in onPostExecute. It uses ivRadio, so bindViews must
     * have run first.
     */
    @SuppressLint("StaticFieldLeak")
    private void loadLiveChannels() {
        new BackgroundTask<Void, Void>() {
            @Override
            public Void doInBackground(Void... voids) {
                // Replaces the list object held in liveChannels rather than filling the initial
                // empty ArrayList.
                liveChannels = AppDatabase.getInstance(dashBoardActivity).getAllLiveChannels();
                return null;
            }

            @Override
            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // A null list and an empty list both leave hasVodSeriesItems false. ivRadio is
                // only ever made visible here, so with no channels it keeps whatever visibility
                // the layout gave it.
                if (liveChannels != null) {
                    if (!liveChannels.isEmpty()) {
                        hasVodSeriesItems = true;
                        ivRadio.setVisibility(View.VISIBLE);
                    } else {
                        hasVodSeriesItems = false;
                    }
                } else {
                    hasVodSeriesItems = false;
                }
            }
        }.execute();
    }

    /**
     * Id of the grid item whose info is requested, set by loadRunnable just before the request
     * starts. buildRequest and the retry in onError read this field when they run, so a newer
     * selection changes the id a pending retry asks for.
     */
    public String streamId;
    /**
     * Static, so it is shared by both callbacks and by every instance of this fragment. It is set
     * only when a retry starts and cleared at the start of onResponse or by the next qualifying
     * error. While it is true, a qualifying error clears it and starts no new retry.
     */
    public static boolean requestInFlight = false;
    /**
     * Callback for movie info requests. onResponse parses the reply into mediaInfo, onSuccess
     * passes whatever mediaInfo holds to setBackgroundFromInfo, and onError may start one GET
     * retry against apiUrl.
     */
    public final ApiCallback movieInfoCallback = new ApiCallback() {

        // Lives on the single callback instance, so it is reused across requests. onResponse
        // resets it to null before each parse so that an earlier movie's backdrop is not shown
        // again.
        public MediaInfoModel mediaInfo;
        // Set to the "unknown" string resource when the reply is not valid JSON or has the wrong
        // shape.
        public String errorMessage = null;

        @Override
        public void onStart() {
        }

        @Override
        public void onSuccess() {
            // When mediaInfo is null (for example a reply with no "info" key),
            // setBackgroundFromInfo passes a null URL and the bundled default drawable is loaded.
            setBackgroundFromInfo("movie", mediaInfo);

        }

        @Override
        public void onStream(@Nullable InputStream inputStream) {
        }

        @Override
        public void onResponse(String result) {
            try {
                // Clearing the flag first means the next qualifying error after a delivered
                // response can start a fresh retry instead of being swallowed.
                requestInFlight = false;
                mediaInfo = null;
                JSONObject response = new JSONObject(result);
                // mediaInfo is set only when the response has an "info" object. A response
                // without it, or one that fails to parse, leaves it null.
                if (response.has("info")) {
                    mediaInfo = new MediaInfoModel();
                    JSONObject info = response.getJSONObject("info");
                    // Movie replies use the keys "o_name" and "movie_image", while the series
                    // callback reads "name" and "cover". Each key is optional and only copied when
                    // present.
                    if (info.has("o_name")) {
                        mediaInfo.setName(info.getString("o_name"));
                    }
                    if (info.has("movie_image")) {
                        mediaInfo.setPoster_image(info.getString("movie_image"));
                    }
                    if (info.has("backdrop_path")) {
                        // A "backdrop_path" that is a plain string or another non-array value is
                        // ignored. Only element 0 of a non-empty array is kept, so
                        // ["a.jpg","b.jpg"] yields "a.jpg" and [] leaves the back image unset.
                        if (info.get("backdrop_path") instanceof JSONArray) {
                            JSONArray backdrop_path_array = info.getJSONArray("backdrop_path");
                            if (backdrop_path_array.length() > 0) {
                                mediaInfo.setBack_image((String) backdrop_path_array.get(0));
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                // If "info" exists but is not an object, getJSONObject throws here after mediaInfo
                // was already created. mediaInfo then stays a fresh model with none of the fields
                // above set.
                e.printStackTrace();
                errorMessage = dashBoardActivity.getString(R.string.unknown);
            }
        }

        @Override
        public void onError(String error, int errorcode) {
            // Only error codes 5 and 0 lead to a retry, and every other code is ignored. Trace: a
            // first failure with requestInFlight false and apiUrl set sends a GET and sets the
            // flag, and if that GET also fails with 5 or 0 the flag is cleared and nothing more is
            // sent. That gives at most one retry per failure chain.
            if (errorcode == 5 || errorcode == 0) {
                if (requestInFlight) {
                    requestInFlight = false;
                    return;
                }
                // apiUrl starts as "" and is set by loadRunnable before the first request, so an
                // error before any selection starts no retry.
                String url = apiUrl;
                if (url != null && !url.equalsIgnoreCase("")) {
                    requestInFlight = true;
                    // A LinkedHashMap keeps insertion order, so buildUrl receives username,
                    // password, action and vod_id in that order.
                    LinkedHashMap<String, String> map = new LinkedHashMap<>();
                    // The movie callback passes true to getUsername, getPassword and buildApiUrl,
                    // and the series callback passes false.
                    map.put("username", FetchDataActivity.getUsername(true,connectionInfoModel));
                    map.put("password", FetchDataActivity.getPassword(true,connectionInfoModel));
                    map.put("action", "get_vod_info");
                    map.put("vod_id", streamId);
                    CloudSyncTask task = new CloudSyncTask(dashBoardActivity, CloudSyncTask.GET, UtilMethods.buildUrl(apiUrl, map), null, movieInfoCallback);
                    task.execute();
                }
            }
        }

        @Override
        public HashMap<String, String> getHeaders() {
            // No extra headers are supplied for either the POST or the GET retry.
            return null;
        }

        // Builds the multipart form body for the first POST, with the same four fields the retry
        // puts in the query string. It reads streamId and connectionInfoModel at call time.
        @Override
        public RequestBody buildRequest() {
            Log.d(TAG, "setParams: username :" + FetchDataActivity.getUsername(true,connectionInfoModel));
            return new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("username", FetchDataActivity.getUsername(true,connectionInfoModel)).addFormDataPart("password", FetchDataActivity.getPassword(true,connectionInfoModel)).addFormDataPart("action", "get_vod_info").addFormDataPart("vod_id", streamId).build();
        }
    };

    /**
     * Mirror of movieInfoCallback for series: action "get_series_info", parameter "series_id",
     * false passed to the credential getters, and "name"/"cover" as the name and poster keys. Its
     * onError shares the static requestInFlight flag with the movie callback.
     */
    public final ApiCallback seriesInfoCallback = new ApiCallback() {

        public MediaInfoModel mediaInfo;
        public String errorMessage = null;

        @Override
        public void onStart() {
        }

        @Override
        public void onSuccess() {
            setBackgroundFromInfo("series", mediaInfo);

        }

        @Override
        public void onStream(@Nullable InputStream inputStream) {
        }

        @Override
        public void onResponse(String result) {
            try {
                // Clears the shared retry flag, exactly as the movie callback does.
                requestInFlight = false;
                mediaInfo = null;
                JSONObject response = new JSONObject(result);
                if (response.has("info")) {
                    mediaInfo = new MediaInfoModel();
                    JSONObject info = response.getJSONObject("info");
                    if (info.has("name")) {
                        mediaInfo.setName(info.getString("name"));
                    }
                    if (info.has("cover")) {
                        mediaInfo.setPoster_image(info.getString("cover"));
                    }
                    if (info.has("backdrop_path")) {
                        if (info.get("backdrop_path") instanceof JSONArray) {
                            JSONArray backdrop_path_array = info.getJSONArray("backdrop_path");
                            if (backdrop_path_array.length() > 0) {
                                // Concatenating with "" turns any element into text, so a numeric
                                // element such as 12 becomes "12". The movie callback casts the
                                // element to String instead.
                                mediaInfo.setBack_image(backdrop_path_array.get(0) + "");
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                errorMessage = dashBoardActivity.getString(R.string.unknown);
            }
        }

        @Override
        public void onError(String error, int errorcode) {
            if (errorcode == 5 || errorcode == 0) {
                if (requestInFlight) {
                    requestInFlight = false;
                    return;
                }
                String url = apiUrl;
                if (url != null && !url.equalsIgnoreCase("")) {
                    requestInFlight = true;
                    LinkedHashMap<String, String> map = new LinkedHashMap<>();
                    // false selects the series variant of the credentials, matching
                    // buildApiUrl(false, ...) in loadRunnable.
                    map.put("username", FetchDataActivity.getUsername(false,connectionInfoModel));
                    map.put("password", FetchDataActivity.getPassword(false,connectionInfoModel));
                    map.put("action", "get_series_info");
                    map.put("series_id", streamId);
                    CloudSyncTask task = new CloudSyncTask(dashBoardActivity, CloudSyncTask.GET, UtilMethods.buildUrl(apiUrl, map), null, seriesInfoCallback);
                    task.execute();
                }
            }
        }

        @Override
        public HashMap<String, String> getHeaders() {
            return null;
        }

        @Override
        public RequestBody buildRequest() {
            Log.d(TAG, "setParams: username :" + FetchDataActivity.getUsername(false,connectionInfoModel));
            return new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("username", FetchDataActivity.getUsername(false,connectionInfoModel)).addFormDataPart("password", FetchDataActivity.getPassword(false,connectionInfoModel)).addFormDataPart("action", "get_series_info").addFormDataPart("series_id", streamId).build();
        }
    };

    /**
     * Filled by loadLiveChannels. It starts as an empty list so it is non-null before the first
     * load.
     */
    public List<LiveChannelModel> liveChannels = new ArrayList<>();

    /**
     * The framework re-creates fragments through a public no-argument constructor, so arguments
     * travel in the Bundle set by newInstance and not in constructor parameters.
     */
    public DashboardFifteenFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment DashboardFifteenFragment.
     */
    public static DashboardFifteenFragment newInstance(String param1, String param2) {
        DashboardFifteenFragment fragment = new DashboardFifteenFragment();
        Bundle args = new Bundle();
        // Arguments in the Bundle are restored with the fragment when it is re-created, unlike
        // plain fields.
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Throws ClassCastException if the fragment is attached to any activity other than
        // DashBoardActivity, because nearly every method uses this field.
        dashBoardActivity = (DashBoardActivity) getActivity();
        // Arguments are null when the fragment was built with the plain constructor rather than
        // newInstance, and then mParam1 and mParam2 stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reports the screen view and the layout name to the analytics tracker each time the view
        // is created.
        AnalyticsTracker.trackScreen("Dashboard 15 layout", dashBoardActivity);

        AnalyticsTracker.getInstance().trackLayout("15 layout");


        // Read before bindViews and bindData because both use connectionInfoModel, for example
        // bindData's account name and expiry date.
        connectionInfoModel = DashBoardActivity.connectionInfo;
        View layoutView = inflater.inflate(R.layout.fragment_fourteen_dashboard, container, false);
        // Order matters: bindViews fills the view fields that bindData writes to, and
        // loadLiveChannels later touches ivRadio, so both must come after bindViews.
        bindViews(layoutView);
        bindData();
        loadLiveChannels();
        // EventBus throws when the same subscriber registers twice, so registration is skipped if
        // an earlier onCreateView already registered and no onDestroyView ran in between.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return layoutView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView so favourite events stop reaching this
        // fragment once its views are gone.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Runs on the main thread for each FavouriteChangedEvent. It drops both cached lists so
     * openCategory cannot take its cache shortcut and must reload. Any mediaType other than
     * "series" (including "live" or null) reloads the movie category.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateFavorite(FavouriteChangedEvent event) {
        if (!dashBoardActivity.isDestroyed()) {
            movieItems = null;
            seriesItems = null;
            openCategory(mediaType != null && mediaType.equalsIgnoreCase("series") ? "series" : "movie");
        }
    }

    /**
     * Looks up every view from the inflated layout, then attaches focus scaling, click listeners
     * and the initial selected state. It ends by giving the Live TV row focus.
     */
    @SuppressLint("StaticFieldLeak")
    private void bindViews(View layoutView) {

        llLiveTv = layoutView.findViewById(R.id.ll_livetv);
        llMovies = layoutView.findViewById(R.id.ll_movies);
        llSeries = layoutView.findViewById(R.id.ll_series);
        llEpg = layoutView.findViewById(R.id.ll_epg);
        llVpn = layoutView.findViewById(R.id.ll_vpn);
        llRecent = layoutView.findViewById(R.id.ll_recent);
        llFavourite = layoutView.findViewById(R.id.ll_favourite);
        llSettings = layoutView.findViewById(R.id.ll_settings);
        llCatchUp = layoutView.findViewById(R.id.ll_catch_up);
        llRecording = layoutView.findViewById(R.id.ll_recording);
        llUpgradePremium = layoutView.findViewById(R.id.ll_upgrade_to_premium);
        llMultiScreen = layoutView.findViewById(R.id.ll_multi_screen);
        llSearch = layoutView.findViewById(R.id.ll_search);

        ivAppList = layoutView.findViewById(R.id.iv_app_list);
        ivSwitchAccount = layoutView.findViewById(R.id.iv_switch_account);
        ivLogout = layoutView.findViewById(R.id.iv_logout);
        ivSearch = layoutView.findViewById(R.id.iv_search);
        ivSettings = layoutView.findViewById(R.id.iv_setting);
        ivRefresh = layoutView.findViewById(R.id.iv_refresh);
        ivWifi = layoutView.findViewById(R.id.iv_wifi);
        tvAccountName = layoutView.findViewById(R.id.tv_account_name);
        tvExpireDate = layoutView.findViewById(R.id.tv_expire_date);
        ivAppLogo = layoutView.findViewById(R.id.app_logo);
        ivBackground = layoutView.findViewById(R.id.iv_backgroundmanager);
        viewRoundCorner = layoutView.findViewById(R.id.skyRoundCorner);
        progressLoading = layoutView.findViewById(R.id.progressLoadingVodSeries);
        rlTicker = layoutView.findViewById(R.id.rl_tickerinfo);
        txtTickerTitle = layoutView.findViewById(R.id.txt_tickertitle);
        marqueeTickerText = layoutView.findViewById(R.id.txttickertext);
        ivLockAppList = layoutView.findViewById(R.id.iv_lock_app_list);
        ivReminderList = layoutView.findViewById(R.id.iv_reminder_list);
        ivRadio = layoutView.findViewById(R.id.iv_radio);

        txtLabelSearch = layoutView.findViewById(R.id.txt_lable_search);
        txtLabelEpg = layoutView.findViewById(R.id.txt_lable_epg);
        txtLabelLiveTv = layoutView.findViewById(R.id.txt_lable_livetv);
        txtLabelVod = layoutView.findViewById(R.id.txt_lable_vod);
        txtLabelSeries = layoutView.findViewById(R.id.txt_lable_series);
        txtLabelVpn = layoutView.findViewById(R.id.txt_lable_vpn);
        txtLabelFavourite = layoutView.findViewById(R.id.txt_lable_fav);
        txtLabelHistory = layoutView.findViewById(R.id.txt_lable_his);
        txtLabelCatchUp = layoutView.findViewById(R.id.txt_lable_catchup);
        txtLabelSettings = layoutView.findViewById(R.id.txt_lable_setting);
        txtLabelRecording = layoutView.findViewById(R.id.txt_lable_recording);
        txtLabelMultiScreen = layoutView.findViewById(R.id.txt_lable_multiscreen);

        txtNoDataFound = layoutView.findViewById(R.id.text_no_data_found);
        hgConnections = layoutView.findViewById(R.id.recycler_connections);
        hgVodSeries = layoutView.findViewById(R.id.vodserieshg);
        viewVod = layoutView.findViewById(R.id.llvod);
        mainLayout = layoutView.findViewById(R.id.fl_mainlayout);
        menuLayout = layoutView.findViewById(R.id.fl_menulayout);


        ivNotification = layoutView.findViewById(R.id.ivNotification);
        // Focus enlarges the notification icon by 1.7f. The icon is shown only when
        // AppUtils.isTvDevice reports false.
        ivNotification.setOnFocusChangeListener(new FocusScaleListener(ivNotification, 1.7f));
        ivNotification.setOnClickListener(this);
        if (!AppUtils.isTvDevice(dashBoardActivity)) {
            ivNotification.setVisibility(View.VISIBLE);
        } else {
            ivNotification.setVisibility(View.GONE);
        }

        // Puts the section labels in the selected state. txtLabelSeries is not included in this
        // list.
        txtLabelSearch.setSelected(true);
        txtLabelEpg.setSelected(true);
        txtLabelLiveTv.setSelected(true);
        txtLabelVod.setSelected(true);
        txtLabelVpn.setSelected(true);
        txtLabelFavourite.setSelected(true);
        txtLabelHistory.setSelected(true);
        txtLabelCatchUp.setSelected(true);
        txtLabelSettings.setSelected(true);
        txtLabelRecording.setSelected(true);
        txtLabelMultiScreen.setSelected(true);

        ivAppList.setOnFocusChangeListener(new FocusScaleListener(ivAppList, 1.7f));
        ivSearch.setOnFocusChangeListener(new FocusScaleListener(ivSearch, 1.7f));
        ivSettings.setOnFocusChangeListener(new FocusScaleListener(ivSettings, 1.7f));
        ivWifi.setOnFocusChangeListener(new FocusScaleListener(ivWifi, 1.7f));
        ivRefresh.setOnFocusChangeListener(new FocusScaleListener(ivRefresh, 1.7f));
        ivLogout.setOnFocusChangeListener(new FocusScaleListener(ivLogout, 1.7f));
        ivSwitchAccount.setOnFocusChangeListener(new FocusScaleListener(ivSwitchAccount, 1.7f));
        ivLockAppList.setOnFocusChangeListener(new FocusScaleListener(ivLockAppList, 1.7f));
        ivReminderList.setOnFocusChangeListener(new FocusScaleListener(ivReminderList, 1.7f));
        ivRadio.setOnFocusChangeListener(new FocusScaleListener(ivRadio, 1.7f));

        llSearch.setOnClickListener(this);
        llLiveTv.setOnClickListener(this);
        llMovies.setOnClickListener(this);
        llSeries.setOnClickListener(this);
        llEpg.setOnClickListener(this);
        llVpn.setOnClickListener(this);
        llFavourite.setOnClickListener(this);
        llCatchUp.setOnClickListener(this);
        llRecording.setOnClickListener(this);
        llMultiScreen.setOnClickListener(this);
        llSettings.setOnClickListener(this);
        llUpgradePremium.setOnClickListener(this);

        ivSwitchAccount.setOnClickListener(this);
        ivSearch.setOnClickListener(this);
        llRecent.setOnClickListener(this);
        ivSettings.setOnClickListener(this);
        ivWifi.setOnClickListener(this);
        ivRefresh.setOnClickListener(this);
        ivLogout.setOnClickListener(this);
        ivAppList.setOnClickListener(this);
        ivLockAppList.setOnClickListener(this);
        ivReminderList.setOnClickListener(this);
        ivRadio.setOnClickListener(this);
        // Gives the Live TV row the first focus once the views are wired.
        llLiveTv.requestFocus();
    }

    /**
     * Applies account and remote-config rules to the header, then starts the ticker, builds the
     * menu, opens the movie category and queues the default background. Several visibility
     * settings are overwritten later in the method, so the last matching branch decides each icon.
     */
    private void bindData() {
        AppUtils.loadImage(dashBoardActivity, "app_logo", ivAppLogo, R.drawable.logo_wide);
        remoteConfigModel = MyApplication.getRemoteConfig();
        // Compared with a fixed app name. When it matches, the account-switch icon shows instead
        // of logout, unless the remote-config block below overrides it.
        String premiumPlaystore = MyApplication.getInstance().getPrefManager().getAppName();
        if (premiumPlaystore != null && premiumPlaystore.equalsIgnoreCase("Sample Player")) {
            ivSwitchAccount.setVisibility(View.VISIBLE);
            ivLogout.setVisibility(View.GONE);
        } else {
            ivSwitchAccount.setVisibility(View.GONE);
            ivLogout.setVisibility(View.VISIBLE);
        }


        // The upgrade row shows only when the app name matches, remote config exists, in-app
        // subscription is enabled and the user is not subscribed. Any false condition hides it.
        if (premiumPlaystore != null && dashBoardActivity.remoteConfigModel != null && dashBoardActivity.remoteConfigModel.getSub_in_app_status() && premiumPlaystore.equalsIgnoreCase("Sample Player") && !dashBoardActivity.remoteConfigModel.isIs_subscribed()) {
            llUpgradePremium.setVisibility(View.VISIBLE);
        } else {
            llUpgradePremium.setVisibility(View.GONE);
        }
        if (connectionInfoModel != null) {
            AppUtils.setAccountName(tvAccountName, connectionInfoModel);
        } else {
            tvAccountName.setText(dashBoardActivity.getString(R.string.unknown));
        }

        if (remoteConfigModel != null) {
            // A subscribed account hides the upgrade row here as well, based on MyApplication's
            // config rather than the activity's copy.
            if (remoteConfigModel.isIs_subscribed()) {
                llUpgradePremium.setVisibility(View.GONE);
            }

            if (remoteConfigModel.isShowWIFI()) {
                ivWifi.setVisibility(View.VISIBLE);
            } else {
                ivWifi.setVisibility(View.GONE);
            }

            if (remoteConfigModel.isShowSettings()) {
                ivSettings.setVisibility(View.VISIBLE);
            } else {
                ivSettings.setVisibility(View.GONE);
            }

            if (remoteConfigModel.isShowAppList()) {
                ivAppList.setVisibility(View.VISIBLE);
            } else {
                ivAppList.setVisibility(View.GONE);
            }

            if (remoteConfigModel.isPrivate_menu()) {
                ivLockAppList.setVisibility(View.VISIBLE);
            } else {
                ivLockAppList.setVisibility(View.GONE);
            }

            if (remoteConfigModel.getRemind_me()) {
                ivReminderList.setVisibility(View.VISIBLE);
            } else {
                ivReminderList.setVisibility(View.GONE);
            }
            Log.d(TAG, "bindData: getmodexstreamorm3u(remoteConfigModel) " + UtilMethods.isXstreamMode(remoteConfigModel));
            // Overrides the app-name choice made above: in the mode isXstreamMode reports, logout
            // shows, otherwise account switching shows.
            if (UtilMethods.isXstreamMode(remoteConfigModel)) {
                ivSwitchAccount.setVisibility(View.GONE);
                ivLogout.setVisibility(View.VISIBLE);
            } else {
                ivSwitchAccount.setVisibility(View.VISIBLE);
                ivLogout.setVisibility(View.GONE);
            }
            // Applied last, so when AccessChecker grants access the switch-account icon wins over
            // both earlier choices.
            if (AccessChecker.checkAccess(remoteConfigModel, DashBoardActivity.connectionInfo)) {
                ivSwitchAccount.setVisibility(View.VISIBLE);
                ivLogout.setVisibility(View.GONE);
            }
        }
        if (connectionInfoModel != null) {
            // Code-mode accounts carry the expiry inside the codelogindata JSON as seconds.
            // Multiplying by 1000 gives milliseconds for formatDate, so 86400 becomes 86400000.
            if (FetchDataActivity.isCodeMode(connectionInfoModel)) {
                try {
                    ModelServerinfo serverinfo = new Gson().fromJson(connectionInfoModel.getCodelogindata(), ModelServerinfo.class);
                    if (serverinfo != null) {
                        if (serverinfo.getUserInfo() != null && serverinfo.getUserInfo().getExpDate() != null) {
                            String expdate = UtilMethods.formatDate(Long.parseLong(serverinfo.getUserInfo().getExpDate()) * 1000, "dd MMM yyyy");
                            tvExpireDate.setText(expdate);
                            Log.d(TAG, "bindData: exp date: " + expdate);
                        } else {
                            tvExpireDate.setText("N/A");
                        }
                    } else {
                        tvExpireDate.setText("N/A");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    tvExpireDate.setText("N/A");
                }
            } else {
                // Other account types read the expiry from the stored user info in loadExpireDate.
                loadExpireDate();
            }
        }

        // Runs last because these steps need remoteConfigModel and the menu views set above.
        // postBackgroundImage(null) queues the bundled default image until a grid item is
        // selected.
        bindTicker();
        setupMenuAdapter();
        openCategory("movie");
        postBackgroundImage(null);
    }

    /**
     * Loads the stored user info for this connection's uid in doInBackground, then writes a
     * formatted expiry to tvExpireDate in onPostExecute. A missing record, a null or empty expiry,
     * or an empty formatted result all show the "unlimited" string.
     */
    @SuppressLint("StaticFieldLeak")
    private void loadExpireDate() {
        new BackgroundTask<Void, Void>() {
            public XstreamUserInfoModel userInfo;
            public String expireText;

            @Override
            public Void doInBackground(Void... voids) {
                userInfo = AppDatabase.getInstance(dashBoardActivity).getXstreamUserInfo(connectionInfoModel.getUid());
                return null;
            }

            @Override
            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if (userInfo != null) {
                    if (userInfo.getExpiry_date() != null && !userInfo.getExpiry_date().equalsIgnoreCase("")) {
                        // The stored expiry is in seconds. Multiplying by 1000 converts it to
                        // milliseconds before it is formatted as "dd MMM yyyy".
                        expireText = UtilMethods.formatDate(Long.parseLong(userInfo.getExpiry_date()) * 1000, "dd MMM yyyy");
                    } else {
                        expireText = dashBoardActivity.getString(R.string.str_unlimited);
                    }
                    UtilMethods.log("expire123_", String.valueOf(expireText));
                    if (!TextUtils.isEmpty(expireText)) {
                        tvExpireDate.setText(expireText);
                    } else {
                        tvExpireDate.setText(dashBoardActivity.getString(R.string.str_unlimited));
                    }
                } else {
                    tvExpireDate.setText(dashBoardActivity.getString(R.string.str_unlimited));
                }
            }
        }.execute();
    }

    /**
     * Parses the stored notifications JSON into a ModelNotifications and shows its title and
     * message in the scrolling ticker. The ticker stays hidden when parsing yields null or when
     * remote config turns the dashboard ticker off.
     */
    private void bindTicker() {
        Gson gson = new Gson();
        notifications = gson.fromJson(MyApplication.getInstance().getPrefManager().getNotificationsJson(), ModelNotifications.class);
        if (notifications != null) {
            // remoteConfigModel is used here without a null check, so bindData must have set it
            // before calling this method.
            if (remoteConfigModel.getDashbord_ticker()) {
                rlTicker.setVisibility(View.VISIBLE);
                txtTickerTitle.setText(notifications.getTitle());
                marqueeTickerText.setText(notifications.getMsg());
                marqueeTickerText.startMarquee();
            } else {
                rlTicker.setVisibility(View.GONE);
            }
        } else {
            rlTicker.setVisibility(View.GONE);
        }
    }

    /**
     * Posting to mainLayout delays the load until the view's queue runs, after layout, so
     * mainLayout.getHeight() in loadBackgroundImage returns the measured height and not 0.
     */
    private void postBackgroundImage(final String url) {
        mainLayout.post(() -> loadBackgroundImage(url));
    }

    /**
     * Resizes the rounded-corner overlay and loads url_image, or the bundled drawable when it is
     * null, into ivBackground at 0.8 alpha with 20px rounded corners.
     */
    private void loadBackgroundImage(String url_image) {
        ivBackground.setVisibility(View.VISIBLE);

        // Half of mainLayout's height plus a fixed offset. For a 1080px layout this gives 540 + 75
        // = 615 on a tablet and 540 + 90 = 630 otherwise.
        viewRoundCorner.getLayoutParams().height = mainLayout.getHeight() / 2 + (AppUtils.isTablet(dashBoardActivity) ? 75 : 90);
        ivBackground.setAlpha(0.8f);
        // Glide rejects loads started for a destroyed activity, so nothing is loaded once the host
        // is gone.
        if (!dashBoardActivity.isDestroyed()) {
            Glide.with(dashBoardActivity)

                    .load(url_image == null ? R.drawable.testimgvod : url_image)
                    .listener(new RequestListener<Drawable>() {
                        // Both listener methods return false, which lets Glide go on to set the
                        // result or error on the target as usual.
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    })
                    .apply(new RequestOptions())
                    .transform(new RoundedCornersTransformation(20, 0, RoundedCornersTransformation.CornerType.ALL))
                    .into(ivBackground);
        }
    }


    /**
     * Picks the back image of item, or null when item or the activity is missing. A null URL falls
     * back to the default drawable in loadBackgroundImage.
     */
    private void setBackgroundFromInfo(String type, MediaInfoModel item) {
        String url_image = null;
        if (item != null && dashBoardActivity != null) {
            url_image = item.getBack_image();
        }
        postBackgroundImage(url_image);
    }


    /**
     * Hands logout to AppUtils with the current connection and remote config. onClick calls it
     * only after the user confirms.
     */
    @SuppressLint("StaticFieldLeak")
    public void logout() {
        AppUtils.logout(dashBoardActivity, connectionInfoModel, remoteConfigModel);
    }

    /**
     * Cache of the last movie list shown. openCategory and loadMediaItems reuse it when it is
     * non-empty, and updateFavorite sets it to null to force a reload.
     */
    public List<BaseModel> movieItems;
    /**
     * Same as movieItems, but for series lists.
     */
    public List<BaseModel> seriesItems;
    /**
     * The list currently behind the grid. loadRunnable indexes it with selectedPosition.
     */
    public List<BaseModel> mediaItems;
    public List<BaseModel> extraItems;
    /**
     * Current category ("movie", "series" or "live"). The tasks started by openCategory read this
     * field, not their argument, so a later openCategory call changes what a running task checks.
     */
    public String mediaType;

    @SuppressLint("StaticFieldLeak")
    private void openCategory(String type) {
        // Assigned first because the background tasks and checkMediaCacheDate read the field
        // rather than the parameter.
        mediaType = type;
        // A non-empty cache returns at once. Live categories are never cached, so they always take
        // the slower path.
        if (type.equalsIgnoreCase("movie")) {
            if (movieItems != null && !movieItems.isEmpty()) {
                displayMediaItems(movieItems);
                return;
            }
        } else if (mediaType.equalsIgnoreCase("series")) {
            if (seriesItems != null && !seriesItems.isEmpty()) {
                displayMediaItems(seriesItems);
                return;
            }
        }

        // The try covers work done directly in this method, such as parsing codelogindata and
        // reading getServerInfo.
        try {
            if (FetchDataActivity.isCodeMode(connectionInfoModel)) {
                Log.d(TAG, "openCategory: iscodemode:" + FetchDataActivity.isCodeMode(connectionInfoModel));
                String codelogindata = connectionInfoModel.getCodelogindata();
                Gson gson = new Gson();
                ModelServerinfo serverInfo = gson.fromJson(codelogindata, ModelServerinfo.class);
                ServerInfo serverinfo = serverInfo.getServerInfo();
                // Code-mode path. doInBackground decides whether this section is configured
                // (isValid) and has stored rows (isActive). onPostExecute then loads from the
                // database, checks cache freshness, or reports an inactive account.
                new BackgroundTask<Void, Void>() {
                    // Defaults: active false, valid true. For a mediaType that matches no branch
                    // below, both stay as set, so onPostExecute goes to checkMediaCacheDate.
                    boolean isActive = false;
                    boolean isValid = true;

                    @Override
                    public void onPreExecute() {
                        super.onPreExecute();
                        progressLoading.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public Void doInBackground(Void... voids) {
                        if (mediaType.equalsIgnoreCase("movie")) {
                            if (serverinfo.getMovie() != null) {
                                // With the fixed type string, validity comes from the section's
                                // status flag. Any other type is valid when an M3U URL is present.
                                // Either way, isActive means at least one row is stored for this
                                // connection's uid.
                                if (serverinfo.getMovie().getType().equalsIgnoreCase("Xtream")) {
                                    isValid = serverinfo.getMovie().getStatus();
                                    if (isValid) {
                                        long countMovies = AppDatabase.getInstance(dashBoardActivity).countMovies(connectionInfoModel.getUid());
                                        if (countMovies > 0) {
                                            isActive = true;
                                        } else {
                                            isActive = false;
                                        }
                                    }
                                } else {
                                    isValid = serverinfo.getMovie().getM3url() != null;
                                    if (isValid) {
                                        long countMovies = AppDatabase.getInstance(dashBoardActivity).countMovies(connectionInfoModel.getUid());
                                        if (countMovies > 0) {
                                            isActive = true;
                                        } else {
                                            isActive = false;
                                        }
                                    }
                                }
                            } else {
                                // A missing section counts as invalid, which leads to the "no
                                // longer Active" toast.
                                isValid = false;
                            }
                        } else if (mediaType.equalsIgnoreCase("series")) {
                            if (serverinfo.getShow() != null) {
                                if (serverinfo.getShow().getType().equalsIgnoreCase("Xtream")) {
                                    isValid = serverinfo.getShow().getStatus();
                                    if (isValid) {
                                        long countSeries = AppDatabase.getInstance(dashBoardActivity).countSeries(connectionInfoModel.getUid());
                                        if (countSeries > 0) {
                                            isActive = true;
                                        } else {
                                            isActive = false;
                                        }
                                    }
                                } else {
                                    isValid = serverinfo.getShow().getM3url() != null;
                                    if (isValid) {
                                        long countSeries = AppDatabase.getInstance(dashBoardActivity).countSeries(connectionInfoModel.getUid());
                                        if (countSeries > 0) {
                                            isActive = true;
                                        } else {
                                            isActive = false;
                                        }
                                    }
                                }
                            } else {
                                isValid = false;
                            }
                        } else if (mediaType.equalsIgnoreCase("live") || mediaType.equalsIgnoreCase("epg")) {
                            if (serverinfo.getLivetv() != null) {
                                if (serverinfo.getLivetv().getType().equalsIgnoreCase("Xtream")) {
                                    isValid = serverinfo.getLivetv().getStatus();
                                    if (isValid) {
                                        long countLiveChannels = AppDatabase.getInstance(dashBoardActivity).countLiveChannels(connectionInfoModel.getUid());
                                        if (countLiveChannels > 0) {
                                            isActive = true;
                                        } else {
                                            isActive = false;
                                        }
                                    }
                                } else {
                                    isValid = serverinfo.getLivetv().getM3url() != null;
                                    if (isValid) {
                                        long countLiveChannels = AppDatabase.getInstance(dashBoardActivity).countLiveChannels(connectionInfoModel.getUid());
                                        if (countLiveChannels > 0) {
                                            isActive = true;
                                        } else {
                                            isActive = false;
                                        }
                                    }
                                }
                            } else {
                                isValid = false;
                            }
                        }
                        return null;
                    }

                    @Override
                    public void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        progressLoading.setVisibility(View.GONE);
                        // Decision: invalid shows a toast, valid with stored rows goes to
                        // loadMediaItems, and valid with no rows goes to checkMediaCacheDate.
                        // Example: status true but countMovies 0 leads to checkMediaCacheDate.
                        if (isValid) {

                            if (isActive) {
                                loadMediaItems(mediaType);


                            } else {
                                checkMediaCacheDate();
                            }
                        } else {
                            Toast.makeText(dashBoardActivity, "This account is no longer Active", Toast.LENGTH_SHORT).show();
                        }
                    }

                }.execute();

            } else if (connectionInfoModel != null && connectionInfoModel.getType().equals("portal")) {
                // Portal accounts skip the validity check and only count stored rows for the
                // current mediaType.
                new BackgroundTask<Void, Void>() {
                    boolean isActive = false;

                    @Override
                    public void onPreExecute() {
                        super.onPreExecute();
                        progressLoading.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public Void doInBackground(Void... voids) {

                        if (connectionInfoModel.getType().equals("portal")) {
                            // A Java string switch matches exactly, unlike the equalsIgnoreCase
                            // checks elsewhere. A value such as "Movie" would hit no case and
                            // leave isActive false.
                            switch (mediaType) {
                                case "movie":
                                    long countMovies = AppDatabase.getInstance(dashBoardActivity).countMovies(connectionInfoModel.getUid());
                                    if (countMovies > 0) {
                                        isActive = true;
                                    }
                                    break;

                                case "series":
                                    long countSeries = AppDatabase.getInstance(dashBoardActivity).countSeries(connectionInfoModel.getUid());
                                    if (countSeries > 0) {
                                        isActive = true;
                                    }
                                    break;
                                case "live":
                                case "epg":
                                    long countLiveChannels = AppDatabase.getInstance(dashBoardActivity).countLiveChannels(connectionInfoModel.getUid());
                                    if (countLiveChannels > 0) {
                                        isActive = true;
                                    }
                                    break;
                            }
                        }
                        return null;
                    }

                    @Override
                    public void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);

                        progressLoading.setVisibility(View.GONE);

                        // With no stored rows, checkMediaCacheDate decides between a database load
                        // and a fresh fetch.
                        if (isActive) {
                            loadMediaItems(mediaType);
                        } else {


                            checkMediaCacheDate();
                        }
                    }
                }.execute();
            } else {
                // Any other account type loads straight from the database without counting rows
                // first.
                loadMediaItems(mediaType);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows a cached list when there is one, otherwise starts a MediaListLoader. "live" and "epg"
     * only hide the spinner and leave the grid as it is.
     */
    private void loadMediaItems(String media_type) {
        if (media_type.equalsIgnoreCase("movie")) {
            if (movieItems != null && !movieItems.isEmpty()) {
                displayMediaItems(movieItems);
            } else {
                new MediaListLoader(media_type, movieItems).execute();
            }
        } else if (media_type.equalsIgnoreCase("series")) {
            if (seriesItems != null && !seriesItems.isEmpty()) {
                displayMediaItems(seriesItems);
            } else {
                new MediaListLoader(media_type, seriesItems).execute();
            }
        } else if (media_type.equalsIgnoreCase("live")) {
            progressLoading.setVisibility(View.GONE);
        } else if (media_type.equalsIgnoreCase("epg")) {
            progressLoading.setVisibility(View.GONE);
        }
    }

    /**
     * Main-looper handler used by scheduleLoad to debounce item selection.
     */
    public Handler delayHandler = new Handler(Looper.getMainLooper());
    public Runnable loadRunnable;

    {
        loadRunnable = new Runnable() {
            @Override
            public void run() {
                // Does nothing before the first selection, while selectedPosition is -1, or when
                // no list is shown.
                if (mediaItems == null || mediaItems.isEmpty() || selectedPosition == -1) {
                    return;
                }

                // The default endpoint for non-code accounts: the connection's domain followed by
                // "/player_api.php".
                String url = connectionInfoModel.getDomain_url() + "/" + "player_api.php";

                BaseModel item = mediaItems.get(selectedPosition);
                if (item instanceof VodModel) {
                    VodModel cmodel = (VodModel) item;


                    // Set before the request is built, because buildRequest in the callback reads
                    // streamId.
                    streamId = cmodel.getStream_id();
                    UtilMethods.log("DashboardPurpleFragmenturl", String.valueOf(url + "_" + streamId));

                    if (FetchDataActivity.isCodeMode(connectionInfoModel)) {
                        // Re-parses codelogindata on every selection to get the movie section's
                        // credentials.
                        Movie movie = new Gson().fromJson(connectionInfoModel.getCodelogindata(), ModelServerinfo.class).getServerInfo().getMovie();
                        // The request starts only when the section has a non-empty username and
                        // getPassowrd value and the fixed type string. Otherwise no request is
                        // sent and the background stays as it was.
                        if (!TextUtils.isEmpty(movie.getUsername()) && !TextUtils.isEmpty(movie.getPassowrd()) && movie.getType().equalsIgnoreCase("Xtream")) {
                            apiUrl = FetchDataActivity.buildApiUrl(true,connectionInfoModel);
                            // The first attempt is a CloudSyncTask.POST; the retry in onError
                            // is a CloudSyncTask.GET.
                            CloudSyncTask task = new CloudSyncTask(dashBoardActivity, CloudSyncTask.POST, FetchDataActivity.buildApiUrl(true,connectionInfoModel), null, movieInfoCallback);
                            task.execute();
                        }

                    } else {
                        // Non-code accounts need the connection's own username and password before
                        // a request goes out.
                        if (!TextUtils.isEmpty(connectionInfoModel.getUsername()) && !TextUtils.isEmpty(connectionInfoModel.getPassword())) {
                            apiUrl = url;
                            CloudSyncTask task = new CloudSyncTask(dashBoardActivity, CloudSyncTask.POST, url, null, movieInfoCallback);
                            task.execute();
                        }
                    }
                } else if (item instanceof SeriesModel) {
                    SeriesModel cmodel = (SeriesModel) item;


                    streamId = cmodel.getSeries_id();
                    if (FetchDataActivity.isCodeMode(connectionInfoModel)) {
                        // Same as the movie branch, but it reads the show section and uses the
                        // series callback and buildApiUrl(false, ...).
                        Show show = new Gson().fromJson(connectionInfoModel.getCodelogindata(), ModelServerinfo.class).getServerInfo().getShow();
                        if (!TextUtils.isEmpty(show.getUsername()) && !TextUtils.isEmpty(show.getPassowrd()) && show.getType().equalsIgnoreCase("Xtream")) {
                            apiUrl = FetchDataActivity.buildApiUrl(false,connectionInfoModel);
                            CloudSyncTask task = new CloudSyncTask(dashBoardActivity, CloudSyncTask.POST, FetchDataActivity.buildApiUrl(false,connectionInfoModel), null, seriesInfoCallback);
                            task.execute();
                        }

                    } else {
                        if (!TextUtils.isEmpty(connectionInfoModel.getUsername()) && !TextUtils.isEmpty(connectionInfoModel.getPassword())) {
                            apiUrl = url;
                            CloudSyncTask task = new CloudSyncTask(dashBoardActivity, CloudSyncTask.POST, url, null, seriesInfoCallback);
                            task.execute();
                        }
                    }
                }
            }
        };
    }

    /**
     * -1 means no grid item has been selected yet, which makes loadRunnable return early.
     */
    public int selectedPosition = -1;
    /**
     * Empty until loadRunnable sends a request, and an empty value stops onError from retrying.
     */
    public String apiUrl = "";

    /**
     * Debounces info requests: each call records the position, cancels the pending run and
     * schedules a new one 500 ms later. Selecting positions 3, 4 and 5 within 500 ms loads only
     * position 5.
     */
    private void scheduleLoad(int position) {
        this.selectedPosition = position;
        delayHandler.removeCallbacks(loadRunnable);
        delayHandler.postDelayed(loadRunnable, 500);
    }

    @SuppressLint("StaticFieldLeak")
    public class MediaListLoader extends BackgroundTask<Void, Void> {
        public List<BaseModel> mediaList;

        public String mediaType;


        public MediaListLoader(String mediaType, List<BaseModel> mediaList) {
            this.mediaType = mediaType;
            this.mediaList = mediaList;

        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressLoading.setVisibility(View.VISIBLE);
        }


        @Override
        public Void doInBackground(Void... voids) {
            // A fresh list every run, so the list passed to the constructor is replaced and not
            // filled.
            mediaList = new ArrayList<>();
            if (mediaType.equalsIgnoreCase("movie")) {
                // The favourites-only preference picks between all movies and favourite movies,
                // both read for the "All" category of this connection's uid.
                if (!MyApplication.getInstance().getPrefManager().isFavouriteOnlyMovies()) {
                    List<VodModel> modelList = AppDatabase.getInstance(dashBoardActivity).getMovies(connectionInfoModel.getUid(), "All");
                    Log.d(TAG, "doInBackground: total movies:" + modelList.size());
                    mediaList.addAll(modelList);
                } else {
                    mediaList.addAll(AppDatabase.getInstance(dashBoardActivity).getFavouriteMovies(connectionInfoModel.getUid(), "All"));
                }
            } else if (mediaType.equalsIgnoreCase("series")) {
                if (!MyApplication.getInstance().getPrefManager().isFavouriteOnlySeries()) {
                    List<SeriesModel> modelList = AppDatabase.getInstance(dashBoardActivity).getSeries(connectionInfoModel.getUid(), "All");
                    Log.d(TAG, "doInBackground: total movies:" + modelList.size());
                    mediaList.addAll(modelList);
                } else {
                    mediaList.addAll(AppDatabase.getInstance(dashBoardActivity).getFavouriteSeries(connectionInfoModel.getUid(), "All"));
                }
            }

            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressLoading.setVisibility(View.GONE);
            // Also called with an empty list, which makes displayMediaItems show the no-data
            // message.
            displayMediaItems(mediaList);
        }
    }

    /**
     * Copies items into mediaItems and into the movie or series cache, then builds a new adapter
     * for the grid on its queue. An empty or null list instead hides the grid and background and
     * focuses the no-data text.
     */
    private void displayMediaItems(final List<BaseModel> items) {
        progressLoading.setVisibility(View.GONE);

        if (items != null && items.size() > 0) {
            // Reuses the existing mediaItems object when it has content, otherwise creates one.
            if (mediaItems != null && !mediaItems.isEmpty()) {
                mediaItems.clear();
                mediaItems.addAll(items);
            } else {
                mediaItems = new ArrayList<>();
                mediaItems.addAll(items);
            }
            // The type of element 0 decides which cache receives the list. When items is
            // movieItems itself (the cached path), the copy already in mediaItems refills
            // movieItems after the clear.
            if (mediaItems.get(0) instanceof VodModel) {
                if (movieItems != null && !movieItems.isEmpty()) {
                    movieItems.clear();

                } else {
                    movieItems = new ArrayList<>();
                }
                movieItems.addAll(mediaItems);
            } else if (mediaItems.get(0) instanceof SeriesModel) {
                if (seriesItems != null && !seriesItems.isEmpty()) {

                    seriesItems.clear();
                } else {
                    seriesItems = new ArrayList<>();
                }
                seriesItems.addAll(mediaItems);
            }


            // Posted to the grid's queue so the adapter and layout manager are set there rather
            // than in the middle of the caller's work.
            hgVodSeries.post(new Runnable() {
                @Override
                public void run() {
                    hgVodSeries.setVisibility(View.VISIBLE);
                    txtNoDataFound.setVisibility(View.GONE);
                    // The adapter receives items, not mediaItems. Its boolean argument is true
                    // only when mediaType is "episodes" or "seasons".
                    vodSeriesAdapter = new VodSeriesAdapter(dashBoardActivity, items, new VodSeriesAdapter.ItemActionListener() {
                        @Override
                        public void onItemClick(RecyclerView.ViewHolder holder, BaseModel item, int position) {
                            // Open Movie or Series detail screen
                            String packageName = "";
                            // Picks the preferred player package from the item's type. Items of
                            // any other type keep the empty string.
                            if (item instanceof VodModel) {
                                packageName = MyApplication.getInstance().getPrefManager().getVodPlayerPackage();
                            } else if (item instanceof SeriesInfoModel.Episodes) {
                                packageName = MyApplication.getInstance().getPrefManager().getEpisodePlayerPackage();

                            }
                            openMediaDetail(dashBoardActivity, connectionInfoModel, items, position, packageName);
                        }


                        @Override
                        public void onFavouriteAdded(int position) {

                        }

                        @Override
                        public void onFavouriteRemoved(int position) {

                        }

                    }, connectionInfoModel, null, mediaType.equalsIgnoreCase("episodes") || mediaType.equalsIgnoreCase("seasons"), null, hgVodSeries);

                    // Tablets use the leanback grid's own single row. Other devices get a one-row
                    // horizontal GridLayoutManager.
                    if (AppUtils.isTablet(dashBoardActivity)) {
                        hgVodSeries.setNumRows(1);
                        hgVodSeries.setPreserveFocusAfterLayout(true);
                    } else {
                        GridLayoutManager carouselLayoutManager = new GridLayoutManager(dashBoardActivity, 1, GridLayoutManager.HORIZONTAL, false);
                        hgVodSeries.setLayoutManager(carouselLayoutManager);
                    }
                    hgVodSeries.setPreserveFocusAfterLayout(true);
                    hgVodSeries.setHasFixedSize(true);
                    hgVodSeries.setAdapter(vodSeriesAdapter);

                    // Each selection change schedules a debounced info request, which in turn
                    // updates the background.
                    hgVodSeries.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
                        @Override
                        public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                            super.onChildViewHolderSelected(parent, child, position, subposition);
                            Log.d(TAG, "onChildViewHolderSelected: called:" + position);
                            scheduleLoad(position);
                        }
                    });
                }
            });


        } else {
            // Nothing to show: the background is hidden too, and focus moves to the no-data text
            // so the grid is not left focused while gone.
            hgVodSeries.setVisibility(View.GONE);
            ivBackground.setVisibility(View.INVISIBLE);
            txtNoDataFound.setVisibility(View.VISIBLE);
            txtNoDataFound.requestFocus();
        }
    }

    /**
     * @noinspection DataFlowIssue
     */
    private void checkMediaCacheDate() {
        // Today's date as "dd-MMM-yyyy". It must equal the stored last-fetch date for the section
        // to count as fresh.
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        final String date = String.valueOf(DateFormat.format("dd-MMM-yyyy", calendar));
        if (mediaType.equalsIgnoreCase("movie")) {
            // Fresh movie data loads from the database. Otherwise a FetchDataActivity is started
            // when the activity's needsDataFetch is true, and the database load runs when it is
            // false.
            if (!MyApplication.getInstance().getPrefManager().getLastMovieDate().equals("") && MyApplication.getInstance().getPrefManager().getLastMovieDate().equals(date)) {
                loadMediaItems(mediaType);
            } else {
                if (dashBoardActivity.needsDataFetch && mediaType.equalsIgnoreCase("movie")) {
                    Intent intent = new Intent(dashBoardActivity, FetchDataActivity.class);
                    // The fetch screen receives the connection, the current media type and two
                    // true flags.
                    intent.putExtra("connectionInfoModel", connectionInfoModel);
                    intent.putExtra("fromMain", true);
                    intent.putExtra("isjumptodashboard", true);
                    intent.putExtra("media_type", mediaType);
                    dashBoardActivity.startActivity(intent);
                } else {
                    loadMediaItems(mediaType);
                }
            }
        } else if (mediaType.equalsIgnoreCase("series")) {
            // Same rule for series, using the last series fetch date.
            if (!MyApplication.getInstance().getPrefManager().getLastSeriesDate().equals("") && MyApplication.getInstance().getPrefManager().getLastSeriesDate().equals(date)) {
                loadMediaItems(mediaType);
            } else {
                if (dashBoardActivity.needsDataFetch && mediaType.equalsIgnoreCase("series")) {
                    Intent intent = new Intent(dashBoardActivity, FetchDataActivity.class);
                    intent.putExtra("connectionInfoModel", connectionInfoModel);
                    intent.putExtra("fromMain", true);
                    intent.putExtra("isjumptodashboard", true);
                    intent.putExtra("media_type", mediaType);
                    dashBoardActivity.startActivity(intent);
                } else {
                    loadMediaItems(mediaType);
                }
            }
        } else {
            // Other media types have no stored fetch date and always load directly.
            loadMediaItems(mediaType);
        }
    }

    /**
     * Builds the menu list at once, then creates the adapter after menuLayout's queue runs. Clicks
     * go to handleMenuClick and focus changes to onMenuFocusChanged.
     */
    private void setupMenuAdapter() {
        menuModels = buildMenuModels(menuModels);
        menuLayout.post(new Runnable() {
            @Override
            public void run() {
                if (menuModels == null || menuModels.isEmpty()) {
                    return;
                }

                connectionsAdapter = new MenuAdapter(dashBoardActivity, menuModels, new MenuAdapter.OnMenuClickListener() {
                    @Override
                    public void onItemClick(MenuAdapter.ViewHolder holder, int position) {
                        handleMenuClick(menuModels, position);
                    }

                    @Override
                    public void onItemFocused(MenuAdapter.ViewHolder holder, int position, boolean hasFocus) {
                        onMenuFocusChanged(holder, position, hasFocus);
                    }
                }, false, menuLayout);
                if (AppUtils.isTablet(dashBoardActivity)) {
                    hgConnections.setNumRows(1);
                    hgConnections.setPreserveFocusAfterLayout(true);
                } else {
                    GridLayoutManager mLayoutManager = new GridLayoutManager(dashBoardActivity, 1, GridLayoutManager.HORIZONTAL, false);
                    hgConnections.setLayoutManager(mLayoutManager);
                }
                hgConnections.setAdapter(connectionsAdapter);
            }
        });
    }

    /**
     * Ignores focus loss. For constants 2 to 5 (Live TV, EPG, Movies, Series in buildMenuModels)
     * it shows the spinner while the 500 ms debounce waits, and for any other entry it hides the
     * spinner.
     */
    public final void onMenuFocusChanged(MenuAdapter.ViewHolder holder, int position, boolean hasFocus) {
        if (menuModels == null || menuModels.isEmpty() || !hasFocus) {
            return;
        }

        MenuModel item = menuModels.get(position);


        switch (item.getMenuConstant()) {
            case 2:
            case 3:
            case 4:
            case 5:
                progressLoading.setVisibility(View.VISIBLE);
                break;
            default:
                progressLoading.setVisibility(View.GONE);
                break;
        }


        selectedMenu = menuModels.get(position);
        handler.removeCallbacks(menuFocusRunnable);
        handler.postDelayed(menuFocusRunnable, 500L);
    }

    /**
     * Maps the focused entry to a category. Both Live TV (2) and EPG (3) open "live", which has no
     * cache and just hides the spinner, so the grid keeps the previous list while mediaType
     * becomes "live".
     */
    private void showMenuCategory() {
        if (selectedMenu == null) {
            return;
        }

        switch (selectedMenu.getMenuConstant()) {
            case 2:
            case 3:
                openCategory("live");
                break;
            case 4:
                openCategory("movie");
                break;
            case 5:
                openCategory("series");
                break;
            default:
                progressLoading.setVisibility(View.GONE);
                return;
        }
    }

    /**
     * position indexes menuItems, and the entry's constant picks the action. Constants match those
     * set in buildMenuModels, and an unknown constant does nothing.
     */
    private void handleMenuClick(List<MenuModel> menuItems, int position) {
        if (menuItems == null || menuItems.isEmpty()) {
            return;
        }

        final int menuConstant = menuItems.get(position).getMenuConstant();
        switch (menuConstant) {
            case 1:
                Intent searchIntent = new Intent(dashBoardActivity, UniversalSearchHistoryLiveActivity.class);
                searchIntent.putExtra("connectionInfoModel", connectionInfoModel);
                searchIntent.putExtra("media_type", "universal_search");
                startActivity(searchIntent);
                return;
            case 2:
                openStreamType("live");
                return;
            case 3:
                Intent epgIntent = new Intent(dashBoardActivity, CategoryListActivity.class);
                epgIntent.putExtra("connectionInfoModel", connectionInfoModel);
                epgIntent.putExtra("media_type", "epg");
                startActivity(epgIntent);
                return;
            case 4:
                openStreamType("movie");
                return;
            case 5:
                openStreamType("series");
                return;
            case 6:
                openStreamType("24_7");
                return;
            case 7:
                // When the user is not subscribed and a rewarded ad is loaded and ready with
                // in-app subscription enabled, the unlock dialog is shown instead of the VPN
                // screen.
                if (!remoteConfigModel.isIs_subscribed()) {
                    if (dashBoardActivity.rewardedAd != null && dashBoardActivity.remoteConfigModel.getSub_in_app_status()) {
                        if (AppUtils.isRewardedAdReady(dashBoardActivity.rewardedAd)) {
                            AppUtils.showRewardedUnlockDialog(dashBoardActivity, dashBoardActivity.getString(R.string.str_rewarded_unlock_vpn_header), dashBoardActivity.getString(R.string.str_rewarded_unlock_vpn_text), dashBoardActivity.rewardedAd);
                            return;
                        }
                    }
                }
                // Otherwise the VPN settings screen opens when remote config turns VPN on, and a
                // no-permission toast shows when it does not.
                if (remoteConfigModel != null && remoteConfigModel.isIs_vpn_on()) {
                    Intent intent = new Intent(dashBoardActivity, SettingsFragmentActivity.class);
                    intent.putExtra("connectionInfoModel", connectionInfoModel);
                    intent.putExtra("req_name", RequestNames.VPN);
                    intent.putExtra("req_tag", 19);
                    startActivity(intent);
                } else {
                    Toast.makeText(dashBoardActivity, dashBoardActivity.getResources().getString(R.string.no_permission), Toast.LENGTH_LONG).show();
                }
                return;
            case 8:
                Intent historyIntent = new Intent(dashBoardActivity, UniversalSearchHistoryLiveActivity.class);
                historyIntent.putExtra("connectionInfoModel", connectionInfoModel);
                historyIntent.putExtra("media_type", "universal_history");
                startActivity(historyIntent);
                return;
            case 9:
                Intent favouriteIntent = new Intent(dashBoardActivity, UniversalSearchHistoryLiveActivity.class);
                favouriteIntent.putExtra("connectionInfoModel", connectionInfoModel);
                favouriteIntent.putExtra("media_type", "universal_favourite");
                startActivity(favouriteIntent);
                return;
            case 10:
                UtilMethods.openSettings(remoteConfigModel, dashBoardActivity, connectionInfoModel);
                return;
            case 11:
                if (UtilMethods.isCatchUpAllowed(remoteConfigModel)) {
                    Intent catchUpIntent = new Intent(dashBoardActivity, CategoryListActivity.class);
                    catchUpIntent.putExtra("connectionInfoModel", connectionInfoModel);
                    catchUpIntent.putExtra("media_type", "catch_up");
                    startActivity(catchUpIntent);
                } else {
                    Toast.makeText(dashBoardActivity, dashBoardActivity.getResources().getString(R.string.no_permission), Toast.LENGTH_LONG).show();
                }
                return;
            case 12:
                // checkRecordingPlugins only logs the share targets, then openRecordingPlugin does
                // the work.
                checkRecordingPlugins();
                openRecordingPlugin();
                return;
            case 13:
                Intent multiScreenIntent = new Intent(dashBoardActivity, MultiScreenActivity.class);
                multiScreenIntent.putExtra("connectionInfoModel", connectionInfoModel);
                startActivity(multiScreenIntent);
                return;
            default:
        }
    }

    /**
     * Ignores its argument and returns a new list. Positions differ from constants: Search is
     * first, the 24/7 entry (6) follows only in code mode, then Live TV (2), EPG (3), Movies (4),
     * Series (5), VPN (7), Favourites (9), Recents (8), Catch-up (11), Recording (12),
     * Multi-screen (13), Settings (10). Live TV is at position 2 in code mode and position 1
     * otherwise.
     */
    private List<MenuModel> buildMenuModels(List<MenuModel> categoryList) {
        categoryList = new ArrayList<>();

        MenuModel menuModel = new MenuModel();
        menuModel.setMenuName(dashBoardActivity.getResources().getString(R.string.str_search));
        menuModel.setMenuIcon(R.drawable.ic_search_svg);
        menuModel.setMenuConstant(1);
        categoryList.add(menuModel);
        if (FetchDataActivity.isCodeMode(connectionInfoModel)) {
            MenuModel oldmenuModel = new MenuModel();
            oldmenuModel.setMenuName(dashBoardActivity.getResources().getString(R.string.str_dashboard_247));
            oldmenuModel.setMenuIcon(R.drawable.ic_247_video_white_24dp);
            oldmenuModel.setMenuConstant(6);
            categoryList.add(oldmenuModel);
        }

        MenuModel liveMenu = new MenuModel();
        liveMenu.setMenuName(dashBoardActivity.getResources().getString(R.string.str_dashboard_live_tv));
        liveMenu.setMenuIcon(R.drawable.new_ic_tv);
        liveMenu.setMenuConstant(2);
        categoryList.add(liveMenu);

        MenuModel epgMenu = new MenuModel();
        epgMenu.setMenuName(dashBoardActivity.getResources().getString(R.string.str_dashboard_epg));
        epgMenu.setMenuIcon(R.drawable.new_ic_epg);
        epgMenu.setMenuConstant(3);
        categoryList.add(epgMenu);

        MenuModel vodMenu = new MenuModel();
        vodMenu.setMenuName(dashBoardActivity.getResources().getString(R.string.str_dashboard_movie));
        vodMenu.setMenuIcon(R.drawable.new_ic_movies);
        vodMenu.setMenuConstant(4);
        categoryList.add(vodMenu);

        MenuModel seriesMenu = new MenuModel();
        seriesMenu.setMenuName(dashBoardActivity.getResources().getString(R.string.str_dashboard_series));
        seriesMenu.setMenuIcon(R.drawable.new_ic_series);
        seriesMenu.setMenuConstant(5);
        categoryList.add(seriesMenu);

        MenuModel vpnMenu = new MenuModel();
        vpnMenu.setMenuName(dashBoardActivity.getResources().getString(R.string.str_dashboard_vpn));
        vpnMenu.setMenuIcon(R.drawable.ic_settings_vpn_svg);
        vpnMenu.setMenuConstant(7);
        categoryList.add(vpnMenu);

        MenuModel favoriteMenu = new MenuModel();
        favoriteMenu.setMenuName(dashBoardActivity.getResources().getString(R.string.str_dashboard_favourites));
        favoriteMenu.setMenuIcon(R.drawable.new_ic_favourites);
        favoriteMenu.setMenuConstant(9);
        categoryList.add(favoriteMenu);

        MenuModel historyMenu = new MenuModel();
        historyMenu.setMenuName(dashBoardActivity.getResources().getString(R.string.str_dashboard_recents));
        historyMenu.setMenuIcon(R.drawable.new_ic_history);
        historyMenu.setMenuConstant(8);
        categoryList.add(historyMenu);

        MenuModel catchUpMenu = new MenuModel();
        catchUpMenu.setMenuName(dashBoardActivity.getResources().getString(R.string.str_dashboard_catch_up));
        catchUpMenu.setMenuIcon(R.drawable.new_ic_catch_up);
        catchUpMenu.setMenuConstant(11);
        categoryList.add(catchUpMenu);

        MenuModel recordingMenu = new MenuModel();
        recordingMenu.setMenuName(dashBoardActivity.getResources().getString(R.string.str_dashboard_recording));
        recordingMenu.setMenuIcon(R.drawable.new_ic_recording);
        recordingMenu.setMenuConstant(12);
        categoryList.add(recordingMenu);

        MenuModel multiScreenMenu = new MenuModel();
        multiScreenMenu.setMenuName(dashBoardActivity.getResources().getString(R.string.str_dashboard_multi_screen));
        multiScreenMenu.setMenuIcon(R.drawable.new_ic_multi_screen);
        multiScreenMenu.setMenuConstant(13);
        categoryList.add(multiScreenMenu);

        MenuModel settingsMenu = new MenuModel();
        settingsMenu.setMenuName(dashBoardActivity.getResources().getString(R.string.str_dashboard_settings));
        settingsMenu.setMenuIcon(R.drawable.new_ic_settings);
        settingsMenu.setMenuConstant(10);
        categoryList.add(settingsMenu);

        return categoryList;
    }

    /**
     * Opens the grid item at position. Only VodModel and SeriesModel items can be under parental
     * control, so other item types never trigger the PIN dialog.
     */
    public void openMediaDetail(final Context context, final ConnectionInfoModel connectionInfoModel, final List<BaseModel> modelList, final int position, String package_name) {
        boolean isPin = false;
        final BaseModel baseModel = modelList.get(position);
        // With a username and password, the detail screen opens, behind the PIN dialog when the
        // item is under parental control. Without them, the item opens through
        // AppUtils.openMediaItem with the player package matching its type.
        if (connectionInfoModel != null && !TextUtils.isEmpty(connectionInfoModel.getUsername()) && !TextUtils.isEmpty(connectionInfoModel.getPassword())) {
            UtilMethods.log("pac123_", String.valueOf(context));
            UtilMethods.log("pac123_connectionInfoModel", String.valueOf(connectionInfoModel));

            if (baseModel instanceof VodModel) {
                VodModel vodModel = (VodModel) baseModel;
                isPin = vodModel.isParental_control();

            } else if (baseModel instanceof SeriesModel) {

                SeriesModel seriesModel = (SeriesModel) baseModel;
                isPin = seriesModel.isParental_control();


            }

            if (isPin) {
                // The detail screen is started from the dialog's onCancel callback, and onConfirm
                // here does nothing.
                DialogUtils.showPinDialog((Activity) context, new DialogCallbacks.ConfirmDialogListener() {
                    @Override
                    public void onConfirm(Dialog dialog) {

                    }

                    @Override
                    public void onCancel(Dialog dialog) {
                        Intent intent = new Intent(context, MovieSeriesDetailActivity.class);
                        intent.putExtra("connectionInfoModel", connectionInfoModel);
                        // The cast selects the Parcelable overload of putExtra.
                        intent.putExtra("media_model", (Parcelable) modelList.get(position));
                        intent.putExtra("adapterpos", position);
                        context.startActivity(intent);
                    }


                });
            } else {


                Intent intent = new Intent(context, MovieSeriesDetailActivity.class);
                intent.putExtra("connectionInfoModel", connectionInfoModel);
                intent.putExtra("media_model", modelList.get(position));
                intent.putExtra("adapterpos", position);
                context.startActivity(intent);

            }
        } else {
            // Items that are neither VodModel nor SeriesModel keep DEFAULT_PLAYER_PACKAGE as the
            // player package.
            String packageName = RequestNames.DEFAULT_PLAYER_PACKAGE;
            if (baseModel instanceof VodModel) {
                packageName = MyApplication.getInstance().getPrefManager().getVodPlayerPackage();
            } else if (baseModel instanceof SeriesModel) {
                packageName = MyApplication.getInstance().getPrefManager().getEpisodePlayerPackage();

            }

            AppUtils.play(context, connectionInfoModel, baseModel, packageName, null, false);
        }
    }


    /**
     * If the recording package is installed, offers a chooser over its share targets with the
     * app's colors, remote config, background, package name, OTG flag and recording path as
     * extras. If it is not installed, the recording-plugin settings screen opens with request tag
     * 12.
     */
    private void openRecordingPlugin() {
        if (AppUtils.isAppInstalled(dashBoardActivity, AppConstants.RECORDING_PACKAGE)) {
            ResolveInfo info;
            List<Intent> intentShareList = new ArrayList<>();
            PackageManager packageManager = dashBoardActivity.getPackageManager();

            Intent shareIntent = new Intent(Intent.ACTION_SEND);

            shareIntent.setType("*/*");


            // Every activity accepting ACTION_SEND with any MIME type. The loop keeps only those
            // whose package contains the recording package name.
            List<ResolveInfo> resInfo =
                    packageManager.queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);

            for (int i = 0; i < resInfo.size(); i++) {

                info = resInfo.get(i);

                String packageName = info.activityInfo.packageName;
                Log.d(TAG, "Package Name:" + packageName);
                // A substring match, so any package whose name contains the recording package name
                // is included.
                if (packageName.contains(AppConstants.RECORDING_PACKAGE)) {
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName(packageName, info.activityInfo.name));
                    intent.setAction(Intent.ACTION_SEND);
                    intent.setType("*/*");
                    // Collects this app's theme colors into a ColorModel, which is sent to the
                    // plugin as JSON.
                    ColorModel model = new ColorModel();
                    model.setUnselected_btn_color(dashBoardActivity.getResources().getColor(R.color.unselected_btn_color));
                    model.setUnselected_categoryList(dashBoardActivity.getResources().getColor(R.color.unselected_categoryList));
                    model.setSelected_color(dashBoardActivity.getResources().getColor(R.color.selected_color));
                    model.setFocused_selected_color(dashBoardActivity.getResources().getColor(R.color.focused_selected_color));
                    model.setSelected_categoryList(dashBoardActivity.getResources().getColor(R.color.selected_categoryList));
                    model.setSecondary_text_color(dashBoardActivity.getResources().getColor(R.color.secondary_text_color));
                    model.setColor_dialog_bg(dashBoardActivity.getResources().getColor(R.color.color_dialog_bg));
                    model.setTab_selected(dashBoardActivity.getResources().getColor(R.color.tab_selected));
                    model.setFocused_color(dashBoardActivity.getResources().getColor(R.color.focused_color));
                    Gson gson1 = new Gson();
                    String json = gson1.toJson(model);
                    String remote = gson1.toJson(remoteConfigModel);
                    Bundle bundle1 = new Bundle();
                    bundle1.putString("colorModelforrecording", json);
                    bundle1.putString("remoteConfigModelforrecording", remote);
                    bundle1.putString("reqtype", "showrecordinglist");
                    bundle1.putString("currently_selected_background_image", AppConstants.BACKGROUND_IMAGE);
                    intent.putExtra("showrecordinglist", bundle1);
                    intent.putExtra("pkgname", dashBoardActivity.getPackageName());
                    intent.putExtra("ispathotgselected", DashBoardActivity.isPathOtgSelected());
                    intent.putExtra("path", MyApplication.getInstance().getPrefManager().getRecordingPath());
                    intent.setPackage(packageName);
                    intentShareList.add(intent);
                }
            }
                // With no match nothing is started and a message is printed to standard output.
                if (intentShareList.isEmpty()) {
                    System.out.println("Do not Have Intent");

                } else {

                    // remove(0) makes the first target the chooser's main intent and leaves the
                    // rest for EXTRA_INITIAL_INTENTS. With two matches, the second appears as the
                    // one extra target.
                    Intent chooserIntent = Intent.createChooser(intentShareList.remove(0), "Choose app to share");
                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentShareList.toArray(new Parcelable[]{}));
                    dashBoardActivity.startActivity(chooserIntent);
                }


        } else {
            Intent intent = new Intent(dashBoardActivity, SettingsFragmentActivity.class);
            intent.putExtra("req_name", RequestNames.RECORDING_PLUGIN);
            intent.putExtra("req_tag", 12);
            intent.putExtra("reqfor", "Recording Plugin");
            intent.putExtra("connectionInfoModel", connectionInfoModel);
            dashBoardActivity.startActivity(intent);
        }
    }

    /**
     * Lists every ACTION_SEND target in the log. It has no effect on what openRecordingPlugin
     * shows.
     */
    private void checkRecordingPlugins() {
        PackageManager packageManager = dashBoardActivity.getPackageManager();

        Intent shareIntent = new Intent(Intent.ACTION_SEND);

        shareIntent.setType("*/*");


        List<ResolveInfo> resInfo =
                packageManager.queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo activities : resInfo) {
            Log.d(TAG, "checkplugin: activities:" + activities.activityInfo.packageName);
            Log.d(TAG, "checkplugin: activityInfo:" + activities.activityInfo.name);
        }
    }


    /**
     * Every click is reported to the analytics tracker before the switch runs. Ids not listed are
     * ignored, and several cases repeat the matching menu actions in handleMenuClick.
     */
    @Override
    public void onClick(View v) {

        AnalyticsTracker.getInstance().trackClick(v, this);
        switch (v.getId()) {

            case R.id.ll_search:
            case R.id.iv_search:
                Intent searchIntent = new Intent(dashBoardActivity, UniversalSearchHistoryLiveActivity.class);
                searchIntent.putExtra("connectionInfoModel", connectionInfoModel);
                searchIntent.putExtra("media_type", "universal_search");
                startActivity(searchIntent);
                break;
            case R.id.ll_livetv:
                openStreamType("live");
                break;
            case R.id.ll_movies:
                openStreamType("movie");
                break;
            case R.id.ll_series:
                openStreamType("series");
                break;
            case R.id.ll_epg:
                Intent epgIntent = new Intent(dashBoardActivity, CategoryListActivity.class);
                epgIntent.putExtra("connectionInfoModel", connectionInfoModel);
                epgIntent.putExtra("media_type", "epg");
                startActivity(epgIntent);
                break;
            case R.id.ll_vpn:

                // Same rewarded-ad gate as menu entry 7. break leaves the switch after the dialog,
                // so the VPN screen does not open.
                if (!remoteConfigModel.isIs_subscribed()) {
                    if (dashBoardActivity.rewardedAd != null && dashBoardActivity.remoteConfigModel.getSub_in_app_status()) {
                        if (AppUtils.isRewardedAdReady(dashBoardActivity.rewardedAd)) {
                            AppUtils.showRewardedUnlockDialog(dashBoardActivity, dashBoardActivity.getString(R.string.str_rewarded_unlock_vpn_header), dashBoardActivity.getString(R.string.str_rewarded_unlock_vpn_text), dashBoardActivity.rewardedAd);
                            break;
                        }
                    }
                }
                if (remoteConfigModel != null && remoteConfigModel.isIs_vpn_on()) {
                    Intent intent = new Intent(dashBoardActivity, SettingsFragmentActivity.class);
                    intent.putExtra("connectionInfoModel", connectionInfoModel);
                    intent.putExtra("req_name", RequestNames.VPN);
                    intent.putExtra("req_tag", 19);
                    startActivity(intent);
                } else {
                    Toast.makeText(dashBoardActivity, dashBoardActivity.getResources().getString(R.string.no_permission), Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.ll_upgrade_to_premium:
                Intent inAppIntent = new Intent(dashBoardActivity, SettingsFragmentActivity.class);
                inAppIntent.putExtra("connectionInfoModel", connectionInfoModel);
                inAppIntent.putExtra("req_name", RequestNames.UPGRADE);
                inAppIntent.putExtra("req_tag", 20);
                startActivity(inAppIntent);

                break;
            case R.id.ll_recent:
                Intent historyIntent = new Intent(dashBoardActivity, UniversalSearchHistoryLiveActivity.class);
                historyIntent.putExtra("connectionInfoModel", connectionInfoModel);
                historyIntent.putExtra("media_type", "universal_history");
                startActivity(historyIntent);
                break;
            case R.id.ll_favourite:
                Intent favouriteIntent = new Intent(dashBoardActivity, UniversalSearchHistoryLiveActivity.class);
                favouriteIntent.putExtra("connectionInfoModel", connectionInfoModel);
                favouriteIntent.putExtra("media_type", "universal_favourite");
                startActivity(favouriteIntent);
                break;
            case R.id.iv_setting:

                // Asks for confirmation, then opens the TV settings component when that package is
                // installed, or the generic system settings otherwise. Any exception while
                // starting the activity shows a toast.
                DialogUtils.showConfirmDialog(dashBoardActivity,dashBoardActivity.getResources().getString(R.string.str_system_setting_warning), new DialogCallbacks.ConfirmDialogListener() {
                    @Override
                    public void onConfirm(Dialog dialog) {

                        dialog.dismiss();

                        try {
                            if (UtilMethods.isPackageInstalled(dashBoardActivity, "com.android.tv.settings")) {
                                Intent intent = new Intent();
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setComponent(new ComponentName("com.android.tv.settings", "com.android.tv.settings.MainSettings"));
                                startActivity(intent);
                            } else {
                                Intent intentNew = new Intent(Settings.ACTION_SETTINGS);
                                startActivity(intentNew);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(dashBoardActivity, "Something went wrong", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onCancel(Dialog dialog) {
                        dialog.dismiss();
                    }
                });
                break;
            case R.id.ll_settings:
                UtilMethods.openSettings(remoteConfigModel, dashBoardActivity, connectionInfoModel);
                break;
            case R.id.ll_catch_up:

                if (UtilMethods.isCatchUpAllowed(remoteConfigModel)) {
                    Intent catchupIntent = new Intent(dashBoardActivity, CategoryListActivity.class);
                    catchupIntent.putExtra("connectionInfoModel", connectionInfoModel);
                    catchupIntent.putExtra("media_type", "catch_up");
                    startActivity(catchupIntent);
                } else {
                    Toast.makeText(dashBoardActivity, dashBoardActivity.getResources().getString(R.string.no_permission), Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.ll_recording:
                checkRecordingPlugins();
                openRecordingPlugin();
                break;
            case R.id.ll_multi_screen:
                Intent multiscreenIntent = new Intent(dashBoardActivity, MultiScreenActivity.class);
                multiscreenIntent.putExtra("connectionInfoModel", connectionInfoModel);
                startActivity(multiscreenIntent);
                break;
            case R.id.iv_refresh:
                Intent refreshIntent = new Intent(dashBoardActivity, SettingsFragmentActivity.class);
                refreshIntent.putExtra("connectionInfoModel", connectionInfoModel);
                refreshIntent.putExtra("req_name", RequestNames.REFRESH);
                refreshIntent.putExtra("req_tag", 17);
                startActivity(refreshIntent);
                break;
            case R.id.ivNotification:
                Intent intent = new Intent(dashBoardActivity, AnnouncementActivity.class);
                intent.putExtra("connectionInfoModel", connectionInfoModel);
                startActivity(intent);
                break;
            case R.id.iv_logout:

                DialogUtils.showConfirmDialog(dashBoardActivity,dashBoardActivity.getResources().getString(R.string.str_logout_warning), new DialogCallbacks.ConfirmDialogListener() {
                    @Override
                    public void onConfirm(Dialog dialog) {
                        dialog.dismiss();
                        // The login flag is cleared before logout runs.
                        SessionState.isLoggedIn = false;
                        logout();
                    }

                    @Override
                    public void onCancel(Dialog dialog) {
                        dialog.dismiss();
                    }
                });
                break;
            case R.id.iv_app_list:
                Intent intent1 = new Intent(dashBoardActivity, SettingsFragmentActivity.class);
                intent1.putExtra("connectionInfoModel", connectionInfoModel);
                intent1.putExtra("req_name", RequestNames.APP_LIST);
                intent1.putExtra("req_tag", 22);
                startActivity(intent1);
                break;
            case R.id.iv_radio:
                Intent radioIntent = new Intent(dashBoardActivity, LiveTVActivity.class);
                radioIntent.putExtra("connectionInfoModel", connectionInfoModel);
                radioIntent.putExtra("media_type", "radio_streams");
                startActivity(radioIntent);
                break;
            case R.id.iv_wifi:
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                break;
            case R.id.iv_switch_account:
                // Switches account without a confirmation dialog, clearing the login flag first.
                SessionState.isLoggedIn = false;
                AppUtils.switchAccount(dashBoardActivity, connectionInfoModel, remoteConfigModel);
                break;
            case R.id.iv_lock_app_list:
                Intent intent2 = new Intent(dashBoardActivity, SettingsFragmentActivity.class);
                intent2.putExtra("connectionInfoModel", connectionInfoModel);
                intent2.putExtra("req_name", RequestNames.LOCK_APP_LIST);
                intent2.putExtra("req_tag", 23);
                startActivity(intent2);
                break;
            case R.id.iv_reminder_list:
                Intent intent3 = new Intent(dashBoardActivity, RemainderListActivity.class);
                intent3.putExtra("connectionInfoModel", connectionInfoModel);
                intent3.putExtra("media_type", "catch_up");
                startActivity(intent3);
                break;
        }
    }

    @SuppressLint("StaticFieldLeak")
    private void openStreamType(final String mediaType) {
        UtilMethods.openStreamCategory(dashBoardActivity, connectionInfoModel, mediaType);
    }


    /**
     * Scales the bitmap to 40% per side (1000×500 becomes 400×200), blurs it with radius 5 using
     * RenderScript, frees the RenderScript objects, and returns the result with 20px rounded
     * corners.
     */
    public static Bitmap blurBitmap(Bitmap smallBitmap, Context context) {
        float widthFactor = 0.4f;
        float heightFactor = 0.4f;
        int width = Math.round(smallBitmap.getWidth() * widthFactor);
        int height = Math.round(smallBitmap.getHeight() * heightFactor);
        Bitmap inputBitmap = Bitmap.createScaledBitmap(smallBitmap, width, height, false);
        Bitmap outputBitmap = Bitmap.createBitmap(inputBitmap);
        float radius = 5;
        RenderScript rs = RenderScript.create(context);
        // The U8_4 element works on four-byte pixels, so input in ARGB_8888 is expected.
        // ScriptIntrinsicBlur accepts radii above 0 and up to 25.
        ScriptIntrinsicBlur scriptIntrinsicBlur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        Allocation tmpIn = Allocation.createFromBitmap(rs, inputBitmap);
        Allocation tmpOut = Allocation.createFromBitmap(rs, outputBitmap);
        //Set blur radius
        scriptIntrinsicBlur.setRadius(radius);
        scriptIntrinsicBlur.setInput(tmpIn);
        scriptIntrinsicBlur.forEach(tmpOut);
        tmpOut.copyTo(outputBitmap);
        tmpIn.destroy();
        tmpOut.destroy();
        scriptIntrinsicBlur.destroy();
        rs.destroy();
        int cornerRadius = 20;
        return roundCorners(outputBitmap, cornerRadius, cornerRadius, cornerRadius, cornerRadius);
    }

    /**
     * Draws a filled white rounded rectangle on a transparent ARGB_8888 canvas, then draws the
     * bitmap with SRC_IN so only pixels inside that shape remain. When all four radii are equal,
     * as in blurBitmap's 20, every corner gets that radius on both axes.
     */
    private static Bitmap roundCorners(@NotNull Bitmap bitmap, float topLeftCorner, float topRightCorner, float bottomRightCorner, float bottomLeftCorner) {
        final Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(output);
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        Path path = new Path();

        float[] radii = {topLeftCorner, bottomLeftCorner, topRightCorner, topRightCorner, bottomRightCorner, bottomRightCorner, bottomLeftCorner, bottomLeftCorner};
        paint.setAntiAlias(true);
        // Fills the canvas with fully transparent pixels, so the area outside the rounded shape
        // stays clear after SRC_IN.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(Color.WHITE);
        path.addRoundRect(rectF, radii, Path.Direction.CW);
        canvas.drawPath(path, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }
}
