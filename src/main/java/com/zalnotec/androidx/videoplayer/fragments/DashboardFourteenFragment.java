/*
 * Runs a dashboard screen with navigation entries, account and expiry details, a news ticker, and
 * a horizontal poster row of movies or series behind which a blurred backdrop follows the selected
 * poster. onCreateView finds the views, binds account and remote-config state, starts a background
 * radio-channel lookup and registers for favourite-change events. Focus on a menu entry waits 500
 * ms before checkAccessAndLoad checks account access, may trigger a daily data refresh, and loads
 * the list from the local database through MediaListLoader into showMediaGrid. Selecting a poster
 * waits 1000 ms before a detail request, and its callback passes the parsed backdrop URL to
 * loadBackdrop, which loads it with Glide. The static accessors let anonymous tasks and callbacks
 * reach the fragment's fields.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.leanback.widget.HorizontalGridView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.SimpleTarget;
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
import okhttp3.RequestBody;
import okhttp3.MultipartBody;
import unnamed.AppConstants;
import unnamed.AppUtils;
import unnamed.AccessChecker;
import unnamed.AnalyticsTracker;
import unnamed.BackgroundTask;
import jp.wasabeef.glide.transformations.BlurTransformation;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import unnamed.CloudSyncTask;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import unnamed.DialogCallbacks;
import unnamed.DialogUtils;
import org.greenrobot.eventbus.EventBus;
import unnamed.FavouriteChangedEvent;
import unnamed.FocusScaleListener;
import unnamed.MenuAdapter;
import org.jetbrains.annotations.NotNull;
import androidx.annotation.Nullable;
import unnamed.RequestNames;
import jp.wasabeef.glide.transformations.RoundedCornersTransformation;
import unnamed.SessionState;
import org.greenrobot.eventbus.Subscribe;
import unnamed.VodSeriesAdapter;

/**
 * Implements View.OnClickListener, so every header view wired in findViews with
 * setOnClickListener(this) lands in onClick. Menu grid entries are dispatched separately, through
 * the MenuAdapter listener built in setupMenuAdapter.
 */
public class DashboardFourteenFragment extends Fragment implements View.OnClickListener {
    public static final String ARG_PARAM1 = "param1";
    public static final String ARG_PARAM2 = "param2";
    /**
     * Static, so it is shared by every instance and by both the movie and the series info
     * callbacks. While it is true, an onError will not start another retry. onResponse in either
     * callback sets it back to false.
     */
    public static boolean vodInfoRetryPending;
    public static final String TAG = "DashboardPurpleFragment";
    public String mParam1;
    public String mParam2;
    public DashBoardActivity dashboardActivity;
    public View loadingView;
    public MenuAdapter menuAdapter;
    public List<MenuModel> menuModels;
    /**
     * Section shown in the poster row ("movie", "series", "live" or "epg"). checkAccessAndLoad
     * writes it. showMediaGrid reads it to pick which cache to fill. The background tasks read it
     * through getMediaType at run time, so they see whatever value it holds when they run, not the
     * value it had when they started.
     */
    public String mediaType;
    /**
     * Caches filled by showMediaGrid. A non-empty cache lets checkAccessAndLoad and fetchMediaList
     * show the row again without another database query.
     */
    public List<BaseModel> movieList;
    public List<BaseModel> seriesList;
    public List<BaseModel> pendingMediaList;
    /**
     * The list currently bound to the poster row. delayedLoadRunnable indexes it with
     * selectedPosition to find the selected item.
     */
    public List<BaseModel> currentMedia;
    public LinearLayout searchLayout, liveTvLayout, moviesLayout, seriesLayout;
    public LinearLayout epgLayout, vpnLayout, recentLayout, favouriteLayout, settingsLayout, catchUpLayout, recordingLayout, multiScreenLayout, upgradeLayout;
    public View mainLayout;
    public View menuLayout;
    public ImageView switchAccountButton, searchButton, settingButton, wifiButton, refreshButton, logoutButton;
    public ImageView appListButton, lockAppListButton;
    public TextView accountNameText, expireDateText;
    public ImageView appLogo, backgroundImage;
    public View roundCornerView;
    public ConnectionInfoModel connectionInfo;
    public HorizontalGridView menuGrid, vodSeriesGrid;
    public VodSeriesAdapter mediaAdapter;
    public View vodLayout;
    public RemoteConfigModel remoteConfig;
    public TextView noDataText;
    public RelativeLayout tickerLayout;
    public TextView tickerTitle;
    public MarqueeView tickerText;
    public ModelNotifications notifications;
    public ImageView notificationButton, reminderButton, radioButton;
    public TextView searchLabel, epgLabel, liveTvLabel, vodLabel, seriesLabel, vpnLabel;
    public TextView favouriteLabel, historyLabel, catchUpLabel, settingsLabel, recordingLabel,multiScreenLabel;
    public List<LiveChannelModel> liveChannels;
    /**
     * Set from the result of loadRadioStreams: true only when the database returned a non-empty
     * live-channel list.
     */
    public boolean hasRadioStreams = false;
    /**
     * Main-looper handler used to delay menu-focus loads. The same focusRunnable instance is
     * always posted, so removeCallbacks can cancel a load that is still pending.
     */
    public final Handler focusHandler = new Handler(Looper.getMainLooper());
    public MenuModel selectedMenu = null;
    /**
     * A method reference stored once in a field. removeCallbacks matches Runnables by identity, so
     * a new lambda on each post could not cancel the earlier one.
     */
    public final Runnable focusRunnable = this::loadFocusedSection;

    /**
     * Starts liveChannels as an empty list so getLiveChannels has a list to return before
     * loadRadioStreams replaces the reference.
     */
    public DashboardFourteenFragment() {
        liveChannels = new ArrayList<>();
    }

    /**
     * Puts both values in the arguments Bundle instead of fields, because the framework restores
     * arguments when it recreates the fragment. onCreate reads them back.
     */
    public static DashboardFourteenFragment newInstance(String param1, String param2) {
        DashboardFourteenFragment fragment = new DashboardFourteenFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Casts the host to DashBoardActivity. Nearly every method uses this field for context,
        // resources and shared flags, and the cast throws ClassCastException if another activity
        // hosts the fragment.
        dashboardActivity = (DashBoardActivity) getActivity();
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Copies the static connection from DashBoardActivity each time the view is built. It may
        // be null, which bindData handles by showing an unknown account name and skipping the
        // expiry lookup.
        connectionInfo = DashBoardActivity.connectionInfo;
        View v = inflater.inflate(R.layout.fragment_fourteen_dashboard, container, false);
        AnalyticsTracker.trackScreen("Dashboard 14 layout",dashboardActivity);
        AnalyticsTracker.getInstance().trackLayout("14 layout");
        // The order matters: findViews must assign every view field before bindData writes text
        // and visibility into them, and before loadRadioStreams toggles radioButton.
        findViews(v);
        bindData();
        loadRadioStreams();

        // The check keeps a repeat onCreateView, after onDestroyView and a view rebuild, from
        // registering twice. EventBus throws if a subscriber that is already registered registers
        // again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        return v;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView so FavouriteChangedEvent no longer reaches
        // this fragment once its views are gone.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Delivered on the main thread. Reloads the movie section through checkAccessAndLoad, which
     * also sets mediaType to "movie". If movieList is already non-empty, the cached list is simply
     * shown again instead of being queried.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateFavorite(FavouriteChangedEvent event) {
        // Skips the reload once the host activity is destroyed, since the load path touches views
        // and starts Glide and database work through that activity.
        if (!dashboardActivity.isDestroyed())
            checkAccessAndLoad("movie");
    }


    /**
     * Looks up every header view, label and grid in the inflated layout, then wires the focus
     * scaling and click handling. It must finish before any other setup method touches a view
     * field.
     */
    @SuppressLint("StaticFieldLeak")
    private void findViews(View v) {
        liveTvLayout = v.findViewById(R.id.ll_livetv);
        moviesLayout = v.findViewById(R.id.ll_movies);
        seriesLayout = v.findViewById(R.id.ll_series);
        epgLayout = v.findViewById(R.id.ll_epg);
        vpnLayout = v.findViewById(R.id.ll_vpn);
        recentLayout = v.findViewById(R.id.ll_recent);
        favouriteLayout = v.findViewById(R.id.ll_favourite);
        settingsLayout = v.findViewById(R.id.ll_settings);
        catchUpLayout = v.findViewById(R.id.ll_catch_up);
        recordingLayout = v.findViewById(R.id.ll_recording);
        upgradeLayout = v.findViewById(R.id.ll_upgrade_to_premium);
        multiScreenLayout = v.findViewById(R.id.ll_multi_screen);
        searchLayout = v.findViewById(R.id.ll_search);

        appListButton = v.findViewById(R.id.iv_app_list);
        switchAccountButton = v.findViewById(R.id.iv_switch_account);
        logoutButton = v.findViewById(R.id.iv_logout);
        searchButton = v.findViewById(R.id.iv_search);
        settingButton = v.findViewById(R.id.iv_setting);
        refreshButton = v.findViewById(R.id.iv_refresh);
        wifiButton = v.findViewById(R.id.iv_wifi);
        accountNameText = v.findViewById(R.id.tv_account_name);
        expireDateText = v.findViewById(R.id.tv_expire_date);
        appLogo = v.findViewById(R.id.app_logo);
        backgroundImage = v.findViewById(R.id.iv_backgroundmanager);
        roundCornerView = v.findViewById(R.id.skyRoundCorner);
        loadingView = v.findViewById(R.id.progressLoadingVodSeries);
        tickerLayout = v.findViewById(R.id.rl_tickerinfo);
        tickerTitle = v.findViewById(R.id.txt_tickertitle);
        tickerText = v.findViewById(R.id.txttickertext);
        lockAppListButton = v.findViewById(R.id.iv_lock_app_list);
        reminderButton = v.findViewById(R.id.iv_reminder_list);
        radioButton = v.findViewById(R.id.iv_radio);
        searchLabel = v.findViewById(R.id.txt_lable_search);
        epgLabel = v.findViewById(R.id.txt_lable_epg);
        liveTvLabel = v.findViewById(R.id.txt_lable_livetv);
        vodLabel = v.findViewById(R.id.txt_lable_vod);
        seriesLabel = v.findViewById(R.id.txt_lable_series);
        vpnLabel = v.findViewById(R.id.txt_lable_vpn);
        favouriteLabel = v.findViewById(R.id.txt_lable_fav);
        historyLabel = v.findViewById(R.id.txt_lable_his);
        catchUpLabel = v.findViewById(R.id.txt_lable_catchup);
        settingsLabel = v.findViewById(R.id.txt_lable_setting);
        recordingLabel = v.findViewById(R.id.txt_lable_recording);
        multiScreenLabel = v.findViewById(R.id.txt_lable_multiscreen);

        menuGrid = v.findViewById(R.id.recycler_connections);
        vodSeriesGrid = v.findViewById(R.id.vodserieshg);
        vodLayout = v.findViewById(R.id.llvod);

        mainLayout = v.findViewById(R.id.fl_mainlayout);
        menuLayout = v.findViewById(R.id.fl_menulayout);
        noDataText = v.findViewById(R.id.text_no_data_found);
        notificationButton = v.findViewById(R.id.ivNotification);
        // FocusScaleListener takes the view and a factor of 1.7; the same factor is used for every
        // header icon below.
        notificationButton.setOnFocusChangeListener(new FocusScaleListener(notificationButton, 1.7f));
        notificationButton.setOnClickListener(this);
        // The notification icon is shown only when AppUtils.isTvDevice reports false; on TV
        // devices it is removed from the layout with GONE.
        if (!AppUtils.isTvDevice(dashboardActivity))
            notificationButton.setVisibility(View.VISIBLE);
        else
            notificationButton.setVisibility(View.GONE);

        // setSelected(true) marks each label as selected, which lets a TextView scroll its text
        // when the layout gives it marquee ellipsizing.
        searchLabel.setSelected(true);
        epgLabel.setSelected(true);
        liveTvLabel.setSelected(true);
        vodLabel.setSelected(true);
        vpnLabel.setSelected(true);
        favouriteLabel.setSelected(true);
        historyLabel.setSelected(true);
        catchUpLabel.setSelected(true);
        settingsLabel.setSelected(true);
        recordingLabel.setSelected(true);
        multiScreenLabel.setSelected(true);

        appListButton.setOnFocusChangeListener(new FocusScaleListener(appListButton, 1.7f));
        searchButton.setOnFocusChangeListener(new FocusScaleListener(searchButton, 1.7f));
        settingButton.setOnFocusChangeListener(new FocusScaleListener(settingButton, 1.7f));
        wifiButton.setOnFocusChangeListener(new FocusScaleListener(wifiButton, 1.7f));
        refreshButton.setOnFocusChangeListener(new FocusScaleListener(refreshButton, 1.7f));
        logoutButton.setOnFocusChangeListener(new FocusScaleListener(logoutButton, 1.7f));
        switchAccountButton.setOnFocusChangeListener(new FocusScaleListener(switchAccountButton, 1.7f));
        lockAppListButton.setOnFocusChangeListener(new FocusScaleListener(lockAppListButton, 1.7f));
        reminderButton.setOnFocusChangeListener(new FocusScaleListener(reminderButton, 1.7f));
        radioButton.setOnFocusChangeListener(new FocusScaleListener(radioButton, 1.7f));
        searchLayout.setOnClickListener(this);
        liveTvLayout.setOnClickListener(this);
        moviesLayout.setOnClickListener(this);
        seriesLayout.setOnClickListener(this);
        epgLayout.setOnClickListener(this);
        vpnLayout.setOnClickListener(this);
        favouriteLayout.setOnClickListener(this);
        catchUpLayout.setOnClickListener(this);
        recordingLayout.setOnClickListener(this);
        multiScreenLayout.setOnClickListener(this);
        settingsLayout.setOnClickListener(this);
        upgradeLayout.setOnClickListener(this);
        switchAccountButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        recentLayout.setOnClickListener(this);
        settingButton.setOnClickListener(this);
        wifiButton.setOnClickListener(this);
        refreshButton.setOnClickListener(this);
        logoutButton.setOnClickListener(this);
        appListButton.setOnClickListener(this);
        lockAppListButton.setOnClickListener(this);
        reminderButton.setOnClickListener(this);
        radioButton.setOnClickListener(this);
        // Gives Live TV the first focus so a D-pad user starts on a known entry.
        liveTvLayout.requestFocus();
    }

    /**
     * Queries all live channels off the main thread and shows the radio icon only when at least
     * one exists. The icon is never hidden here, so its starting visibility comes from the layout.
     */
    @SuppressLint("StaticFieldLeak")
    private void loadRadioStreams() {
        new BackgroundTask<Void, Void>() {
            @Override
            public Void doInBackground(Void... params) {
                // Replaces the liveChannels reference on the worker thread; the main thread reads
                // it afterwards in onPostExecute.
                liveChannels = AppDatabase.getInstance(getDashboardActivity(DashboardFourteenFragment.this))
                        .getAllLiveChannels();
                return null;
            }

            @Override
            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // A null or empty result both leave hasRadioStreams false and the radio icon
                // untouched.
                if(liveChannels != null){
                    if(!liveChannels.isEmpty()){
                        hasRadioStreams = true;
                        radioButton.setVisibility(View.VISIBLE);
                    }else{
                        hasRadioStreams = false;
                    }
                }else{
                    hasRadioStreams = false;
                }
            }
        }.execute();
    }


    /**
     * Fills the header from remote config, preferences and the connection, then starts the ticker,
     * menu, movie row and default backdrop. The visibility rules for switchAccountButton and
     * logoutButton run in sequence and later ones override earlier ones. With a matching app name,
     * the switch icon is shown first; a non-null remote config then flips it by isXstreamMode; a
     * passing AccessChecker check finally shows it again.
     */
    private void bindData() {
        AppUtils.loadImage(dashboardActivity, "app_logo", appLogo, R.drawable.logo_wide);
        remoteConfig = MyApplication.getRemoteConfig();
        String appName = MyApplication.getInstance().getPrefManager().getAppName();
        // The app name is compared case-insensitively against one fixed name. A null name falls
        // into the else branch, which shows logout and hides switch account.
        if (appName != null && appName.equalsIgnoreCase("Purple IPTV")) {
            switchAccountButton.setVisibility(View.VISIBLE);
            logoutButton.setVisibility(View.GONE);
        } else {
            switchAccountButton.setVisibility(View.GONE);
            logoutButton.setVisibility(View.VISIBLE);
        }

        // Shows the upgrade entry only when the name matches, the activity's remote config is
        // present with in-app subscription status on, and that config is not subscribed. Every
        // other combination hides it.
        if (appName != null && dashboardActivity.remoteConfigModel != null && dashboardActivity.remoteConfigModel.getSub_in_app_status() && appName.equalsIgnoreCase("Purple IPTV")) {
            if (!dashboardActivity.remoteConfigModel.isIs_subscribed())
                upgradeLayout.setVisibility(View.VISIBLE);
            else
                upgradeLayout.setVisibility(View.GONE);
        } else {
            upgradeLayout.setVisibility(View.GONE);
        }

        // AppUtils.setAccountName formats the name from the connection. Without a connection, the
        // localized unknown string is shown.
        if (connectionInfo != null)
            AppUtils.setAccountName(accountNameText, connectionInfo);
        else
            accountNameText.setText(dashboardActivity.getString(R.string.unknown));

        // Each toggle below sets both VISIBLE and GONE, so the remote config fully decides these
        // icons whatever state the layout started in.
        if (remoteConfig != null) {
            // Only hides the upgrade entry: a subscribed config overrides a VISIBLE set by the
            // earlier block, but never shows it.
            if (remoteConfig.isIs_subscribed())
                upgradeLayout.setVisibility(View.GONE);
            if (remoteConfig.isShowWIFI())
                wifiButton.setVisibility(View.VISIBLE);
            else
                wifiButton.setVisibility(View.GONE);

            if (remoteConfig.isShowSettings())
                settingButton.setVisibility(View.VISIBLE);
            else
                settingButton.setVisibility(View.GONE);

            if (remoteConfig.isShowAppList())
                appListButton.setVisibility(View.VISIBLE);
            else
                appListButton.setVisibility(View.GONE);

            if (remoteConfig.isPrivate_menu())
                lockAppListButton.setVisibility(View.VISIBLE);
            else
                lockAppListButton.setVisibility(View.GONE);

            if (remoteConfig.getRemind_me())
                reminderButton.setVisibility(View.VISIBLE);
            else
                reminderButton.setVisibility(View.GONE);

            new StringBuilder().append("bindData: getmodexstreamorm3u(remoteConfigModel) ").append(UtilMethods.isXstreamMode(remoteConfig));
            // Chooses which account control appears based on the connection mode reported by
            // UtilMethods.isXstreamMode.
            if (UtilMethods.isXstreamMode(remoteConfig)) {
                switchAccountButton.setVisibility(View.GONE);
                logoutButton.setVisibility(View.VISIBLE);
            } else {
                switchAccountButton.setVisibility(View.VISIBLE);
                logoutButton.setVisibility(View.GONE);
            }

            // Runs last, so a passing access check shows switch account and hides logout, whatever
            // the mode check above decided.
            if (AccessChecker.checkAccess(remoteConfig, DashBoardActivity.connectionInfo)) {
                switchAccountButton.setVisibility(View.VISIBLE);
                logoutButton.setVisibility(View.GONE);
            }
        }

        // Expiry has two sources: for code-mode connections it is parsed from the stored login
        // JSON; otherwise loadAccountExpiry reads it from the database. Without a connection the
        // expiry text keeps its layout default.
        if (connectionInfo != null) {
            if (FetchDataActivity.isCodeMode(connectionInfo)) {
                try {
                    Gson gson = new Gson();
                    // Gson maps the stored login JSON onto ModelServerinfo. A null or empty string
                    // gives null, which falls into the "N/A" branch below.
                    ModelServerinfo modelServerinfo = gson.fromJson(connectionInfo.getCodelogindata(), ModelServerinfo.class);
                    if (modelServerinfo != null) {
                        if (modelServerinfo.getUserInfo() != null && modelServerinfo.getUserInfo().getExpDate() != null) {
                            String time = modelServerinfo.getUserInfo().getExpDate();
                            // The expiry is stored in seconds and formatDate expects milliseconds,
                            // so it is multiplied by 1000L. For example "1700000000" becomes
                            // 1,700,000,000,000 ms before formatting as dd MMM yyyy.
                            String expiryText = UtilMethods.formatDate(Long.parseLong(time) * 1000L, "dd MMM yyyy");
                            expireDateText.setText(expiryText);
                            new StringBuilder().append("bindData: exp date: ").append(expiryText);
                        } else {
                            expireDateText.setText("N/A");
                        }
                    } else {
                        expireDateText.setText("N/A");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    expireDateText.setText("N/A");
                }
            } else {
                // Non-code connections look up the stored user info by connection uid on a
                // background thread.
                loadAccountExpiry();
            }
        }
        // Runs after the header is filled. It starts the ticker, builds the menu, loads the movie
        // row as the default section, and passes null to scheduleBackdrop so the bundled
        // placeholder image shows until a poster is selected.
        updateTicker();
        initMenu();
        checkAccessAndLoad("movie");
        scheduleBackdrop(null);
    }


    /**
     * Shows the ticker only when the notifications JSON in preferences parses to a non-null object
     * and remoteConfig enables the dashboard ticker; otherwise the ticker row is hidden. It relies
     * on bindData having assigned remoteConfig just before calling it.
     */
    private void updateTicker() {
        // Update Ticker
        notifications = new Gson().fromJson(MyApplication.getInstance().getPrefManager().getNotificationsJson(), ModelNotifications.class);
        if (notifications != null) {
            if (remoteConfig.getDashbord_ticker()) {
                tickerLayout.setVisibility(View.VISIBLE);
                tickerTitle.setText(notifications.getTitle());
                tickerText.setText(notifications.getMsg());
                tickerText.startMarquee();
            } else {
                tickerLayout.setVisibility(View.GONE);
            }
        } else {
            tickerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the stored user info for the connection's uid on a worker thread, then writes a
     * formatted expiry date or the unlimited string. Three cases end as unlimited: no row, a null
     * or empty expiry value, or an empty formatted result.
     */
    @SuppressLint("StaticFieldLeak")
    private void loadAccountExpiry() {
        new BackgroundTask<Void, Void>() {

            XstreamUserInfoModel userInfo;
            String expiryText;

            @Override
            public Void doInBackground(Void... voids) {
                userInfo = AppDatabase.getInstance(getDashboardActivity(DashboardFourteenFragment.this))
                        .getXstreamUserInfo(connectionInfo.getUid());
                return null;
            }

            @Override
            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // No stored user info for this uid: shows the unlimited text and skips formatting.
                if (userInfo == null) {
                    expireDateText.setText(getDashboardActivity(DashboardFourteenFragment.this).getString(R.string.str_unlimited));
                    return;
                }

                // An empty expiry is treated as unlimited. Any other value is read as epoch
                // seconds and scaled by 1000 to milliseconds, the same conversion used for
                // code-mode accounts.
                if (userInfo.getExpiry_date() == null || userInfo.getExpiry_date().equalsIgnoreCase("")) {
                    expiryText = getDashboardActivity(DashboardFourteenFragment.this).getString(R.string.str_unlimited);
                } else {
                    expiryText = UtilMethods.formatDate(Long.parseLong(userInfo.getExpiry_date()) * 1000L, "dd MMM yyyy");
                }
                UtilMethods.log("expire123_", String.valueOf(expiryText));
                // A guard for formatDate returning an empty string: the unlimited text is shown
                // instead of a blank field.
                if (!TextUtils.isEmpty(expiryText))
                    expireDateText.setText(expiryText);
                else
                    expireDateText.setText(getDashboardActivity(DashboardFourteenFragment.this).getString(R.string.str_unlimited));
            }
        }.execute();
    }

    /**
     * Method to intialize menu gridview
     */
    private void initMenu() {
        // The returned list replaces menuModels; handleMenuAction and onMenuFocusChanged later
        // index this same list by adapter position.
        menuModels = createMenuItems(menuModels);
        // setupMenuAdapter must see menuModels already assigned; assigning it on the line above
        // before posting guarantees this.
        menuLayout.post(this::setupMenuAdapter);


    }

    /**
     * List of Menu items
     */
    private List<MenuModel> createMenuItems(List<MenuModel> menuModels) {
        List<MenuModel> menuModels1 = new ArrayList<>();
        MenuModel menuModel0 = new MenuModel();
        menuModel0.setMenuName(dashboardActivity.getResources().getString(R.string.str_search));
        menuModel0.setMenuIcon(R.drawable.ic_search_svg);
        menuModel0.setMenuConstant(1);
        menuModels1.add(menuModel0);


        // The 24/7 entry exists only for code-mode connections, so every later entry moves by one
        // position. For example, live TV is at position 2 in code mode and at 1 otherwise;
        // dispatching by constant keeps both layouts working.
        if (FetchDataActivity.isCodeMode(connectionInfo)) {
            MenuModel menuModel00 = new MenuModel();
            menuModel00.setMenuName(dashboardActivity.getResources().getString(R.string.str_dashboard_247));
            menuModel00.setMenuIcon(R.drawable.ic_247_video_white_24dp);
            menuModel00.setMenuConstant(6);
            menuModels1.add(menuModel00);
        }

        MenuModel menuModel1 = new MenuModel();
        menuModel1.setMenuName(dashboardActivity.getResources().getString(R.string.str_dashboard_live_tv));
        menuModel1.setMenuIcon(R.drawable.new_ic_tv);
        menuModel1.setMenuConstant(2);
        menuModels1.add(menuModel1);

        MenuModel menuModel2 = new MenuModel();
        menuModel2.setMenuName(dashboardActivity.getResources().getString(R.string.str_dashboard_epg));
        menuModel2.setMenuIcon(R.drawable.new_ic_epg);
        menuModel2.setMenuConstant(3);
        menuModels1.add(menuModel2);

        MenuModel menuModel3 = new MenuModel();
        menuModel3.setMenuName(dashboardActivity.getResources().getString(R.string.str_dashboard_movie));
        menuModel3.setMenuIcon(R.drawable.new_ic_movies);
        menuModel3.setMenuConstant(4);
        menuModels1.add(menuModel3);

        MenuModel menuModel4 = new MenuModel();
        menuModel4.setMenuName(dashboardActivity.getResources().getString(R.string.str_dashboard_series));
        menuModel4.setMenuIcon(R.drawable.new_ic_series);
        menuModel4.setMenuConstant(5);
        menuModels1.add(menuModel4);

        MenuModel menuModel5 = new MenuModel();
        menuModel5.setMenuName(dashboardActivity.getResources().getString(R.string.str_dashboard_vpn));
        menuModel5.setMenuIcon(R.drawable.ic_settings_vpn_svg);
        menuModel5.setMenuConstant(7);
        menuModels1.add(menuModel5);

        MenuModel menuModel6 = new MenuModel();
        menuModel6.setMenuName(dashboardActivity.getResources().getString(R.string.str_dashboard_favourites));
        menuModel6.setMenuIcon(R.drawable.new_ic_favourites);
        menuModel6.setMenuConstant(9);
        menuModels1.add(menuModel6);

        MenuModel menuModel7 = new MenuModel();
        menuModel7.setMenuName(dashboardActivity.getResources().getString(R.string.str_dashboard_recents));
        menuModel7.setMenuIcon(R.drawable.new_ic_history);
        menuModel7.setMenuConstant(8);
        menuModels1.add(menuModel7);

        MenuModel menuModel8 = new MenuModel();
        menuModel8.setMenuName(dashboardActivity.getResources().getString(R.string.str_dashboard_catch_up));
        menuModel8.setMenuIcon(R.drawable.new_ic_catch_up);
        menuModel8.setMenuConstant(11);
        menuModels1.add(menuModel8);

        MenuModel menuModel9 = new MenuModel();
        menuModel9.setMenuName(dashboardActivity.getResources().getString(R.string.str_dashboard_recording));
        menuModel9.setMenuIcon(R.drawable.new_ic_recording);
        menuModel9.setMenuConstant(12);
        menuModels1.add(menuModel9);

        MenuModel menuModel10 = new MenuModel();
        menuModel10.setMenuName(dashboardActivity.getResources().getString(R.string.str_dashboard_multi_screen));
        menuModel10.setMenuIcon(R.drawable.new_ic_multi_screen);
        menuModel10.setMenuConstant(13);
        menuModels1.add(menuModel10);

        MenuModel menuModel11 = new MenuModel();
        menuModel11.setMenuName(dashboardActivity.getResources().getString(R.string.str_dashboard_settings));
        menuModel11.setMenuIcon(R.drawable.new_ic_settings);
        menuModel11.setMenuConstant(10);
        menuModels1.add(menuModel11);
        return menuModels1;
    }

    /**
     * Does nothing when menuModels is null or empty. Otherwise it builds the adapter with click
     * and focus callbacks and picks the grid layout. Tablets keep HorizontalGridView's own
     * single-row layout and restore focus after relayout; other devices get a one-row horizontal
     * GridLayoutManager.
     */
    public final void setupMenuAdapter() {
        // Guards against setupMenuAdapter running before createMenuItems has filled the list.
        if (menuModels != null && !menuModels.isEmpty()) {
            menuAdapter = new MenuAdapter(dashboardActivity, menuModels, new MenuAdapter.OnMenuClickListener() {
                @Override
                public void onItemClick(MenuAdapter.ViewHolder holder, int position) {
                    handleMenuAction(menuModels, position);
                }

                @Override
                public void onItemFocused(MenuAdapter.ViewHolder holder, int position, boolean focused) {
                    onMenuFocusChanged(holder, position, focused);
                }
            }, true, menuLayout);

            // Uses the same tablet split as showMediaGrid uses for the poster row, so both grids
            // scroll alike on a given device.
            if (AppUtils.isTablet(dashboardActivity)) {
                menuGrid.setNumRows(1);
                menuGrid.setPreserveFocusAfterLayout(true);
            } else {
                menuGrid.setLayoutManager(new GridLayoutManager(dashboardActivity, 1, GridLayoutManager.HORIZONTAL, false));
            }
            menuGrid.setAdapter(menuAdapter);
        }
    }


    /**
     * Looks up the constant of the entry at position and opens the matching screen. Constants with
     * no case, and a null or empty list, do nothing. Search, favourites and recents share one
     * activity and differ only in the media_type extra.
     */
    private void handleMenuAction(List<MenuModel> menuModels, int position) {
        if (menuModels == null || menuModels.isEmpty()) {
            return;
        }

        // Uses the constant rather than the position, so the optional 24/7 entry does not change
        // which screen opens.
        int menuId = menuModels.get(position).getMenuConstant();

        switch (menuId) {
            case 1:
                Intent intent = new Intent(dashboardActivity, UniversalSearchHistoryLiveActivity.class);
                intent.putExtra("connectionInfoModel", connectionInfo);
                intent.putExtra("media_type", "universal_search");
                startActivity(intent);
                break;

            case 6:
                openStreamList("24_7");
                break;

            case 2:
                openStreamList("live");
                break;

            case 3:
                Intent intent1 = new Intent(dashboardActivity, CategoryListActivity.class);
                intent1.putExtra("connectionInfoModel", connectionInfo);
                intent1.putExtra("media_type", "epg");
                startActivity(intent1);
                break;

            case 4:
                openStreamList("movie");
                break;

            case 5:
                openStreamList("series");
                break;

            case 9:
                Intent favIntent = new Intent(dashboardActivity, UniversalSearchHistoryLiveActivity.class);
                favIntent.putExtra("connectionInfoModel", connectionInfo);
                favIntent.putExtra("media_type", "universal_favourite");
                startActivity(favIntent);
                break;

            case 8:
                Intent intent12 = new Intent(dashboardActivity, UniversalSearchHistoryLiveActivity.class);
                intent12.putExtra("connectionInfoModel", connectionInfo);
                intent12.putExtra("media_type", "universal_history");
                startActivity(intent12);
                break;

            case 11:
                if (UtilMethods.isCatchUpAllowed(remoteConfig)) {
                    Intent catchUpIntent = new Intent(dashboardActivity, CategoryListActivity.class);
                    catchUpIntent.putExtra("connectionInfoModel", connectionInfo);
                    catchUpIntent.putExtra("media_type", "catch_up");
                    startActivity(catchUpIntent);
                } else {
                    Toast.makeText(dashboardActivity, dashboardActivity.getResources().getString(R.string.no_permission), Toast.LENGTH_LONG).show();
                }
                break;

            case 7:
                // Not subscribed, with a rewarded ad that is loaded and ready and with in-app
                // subscription status on: shows the unlock dialog, and the break leaves the whole
                // switch, so the VPN screen is not opened. In every other case the code falls
                // through to the VPN check below.
                if (!remoteConfig.isIs_subscribed()) {
                    if (dashboardActivity.rewardedAd != null && dashboardActivity.remoteConfigModel.getSub_in_app_status()) {
                        boolean hasFocus = AppUtils.isRewardedAdReady(dashboardActivity.rewardedAd);
                        if (hasFocus) {
                            AppUtils.showRewardedUnlockDialog(dashboardActivity, dashboardActivity.getString(R.string.str_rewarded_unlock_vpn_header), dashboardActivity.getString(R.string.str_rewarded_unlock_vpn_text), dashboardActivity.rewardedAd);
                            break;
                        }
                    }
                }

                // Opens the VPN settings screen with request tag 19 only when remote config has
                // VPN on; otherwise shows the no-permission toast.
                if (remoteConfig != null && remoteConfig.isIs_vpn_on()) {
                    Intent vpnInt = new Intent(dashboardActivity, SettingsFragmentActivity.class);
                    vpnInt.putExtra("connectionInfoModel", connectionInfo);
                    vpnInt.putExtra("req_name", RequestNames.VPN);
                    vpnInt.putExtra("req_tag", 19);
                    startActivity(vpnInt);
                } else {
                    Toast.makeText(dashboardActivity, dashboardActivity.getResources().getString(R.string.no_permission), Toast.LENGTH_LONG).show();
                }


                break;

            case 10:
                UtilMethods.openSettings(remoteConfig, dashboardActivity, connectionInfo);
                break;
            // The same two calls as the recording header button in onClick.
            case 12:
                logRecordingPlugins();
                launchRecordingPlugin();
                break;

            case 13:
                Intent intent2 = new Intent(dashboardActivity, MultiScreenActivity.class);
                intent2.putExtra("connectionInfoModel", connectionInfo);
                startActivity(intent2);
                break;
        }
    }

    /**
     * When the recording plugin package is installed, builds one explicit ACTION_SEND intent for
     * each matching share target. Each intent carries this app's theme colours and remote config
     * as JSON, plus the recording path settings, and a chooser opens over them. When the plugin is
     * not installed, the settings screen for installing it opens instead, with request tag 12.
     */
    private void launchRecordingPlugin() {
        if (AppUtils.isAppInstalled(dashboardActivity, AppConstants.RECORDING_PACKAGE)) {
            Bundle bundle;
            List<Intent> shareIntents = new ArrayList<>();
            PackageManager packageManager = dashboardActivity.getPackageManager();
            // Asks PackageManager for every activity that accepts ACTION_SEND with any MIME type,
            // then keeps only the targets whose package name contains the plugin package string.
            Intent shareIntent = new Intent(Intent.ACTION_SEND).setType("*/*");
            final List<ResolveInfo> activities = packageManager.queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
            for (int i = 0; i < activities.size(); i++) {
                final ResolveInfo ri = activities.get(i);
                String packageName = ri.activityInfo.packageName;
                // A substring match, so any package whose name contains the plugin package string
                // is included.
                if (packageName.contains(AppConstants.RECORDING_PACKAGE)) {
                    ComponentName name = new ComponentName(packageName, ri.activityInfo.name);
                    Intent intent = new Intent();
                    intent.setComponent(name);
                    intent.setAction(Intent.ACTION_SEND);
                    intent.setType("*/*");
                    // Colour resources are resolved here and serialized with Gson, so the plugin
                    // gets the values as JSON strings inside the showrecordinglist bundle.
                    ColorModel colorModel = new ColorModel();
                    colorModel.setUnselected_btn_color(dashboardActivity.getResources().getColor(R.color.unselected_btn_color));
                    colorModel.setUnselected_categoryList(dashboardActivity.getResources().getColor(R.color.unselected_categoryList));
                    colorModel.setSelected_color(dashboardActivity.getResources().getColor(R.color.selected_color));
                    colorModel.setFocused_selected_color(dashboardActivity.getResources().getColor(R.color.focused_selected_color));
                    colorModel.setSelected_categoryList(dashboardActivity.getResources().getColor(R.color.selected_categoryList));
                    colorModel.setSecondary_text_color(dashboardActivity.getResources().getColor(R.color.secondary_text_color));
                    colorModel.setColor_dialog_bg(dashboardActivity.getResources().getColor(R.color.color_dialog_bg));
                    colorModel.setTab_selected(dashboardActivity.getResources().getColor(R.color.tab_selected));
                    colorModel.setFocused_color(dashboardActivity.getResources().getColor(R.color.focused_color));
                    Gson gson = new Gson();
                    String colormodel_json = gson.toJson(colorModel);
                    String remoteConfig_json = gson.toJson(remoteConfig);
                    bundle = new Bundle();
                    bundle.putString("colorModelforrecording", colormodel_json);
                    bundle.putString("remoteConfigModelforrecording", remoteConfig_json);
                    bundle.putString("reqtype", "showrecordinglist");
                    bundle.putString("currently_selected_background_image", AppConstants.BACKGROUND_IMAGE);
                    intent.putExtra("showrecordinglist", bundle);
                    intent.putExtra("pkgname", dashboardActivity.getPackageName());
                    intent.putExtra("ispathotgselected", DashBoardActivity.isPathOtgSelected());
                    intent.putExtra("path", MyApplication.getInstance().getPrefManager().getRecordingPath());
                    intent.setPackage(packageName);
                    shareIntents.add(intent);
                }
            }
                if (shareIntents.isEmpty()) {
                    System.out.println("Do not Have Intent");
                } else {
                    // The first matching intent becomes the chooser's main target and the rest are
                    // added as EXTRA_INITIAL_INTENTS. With a single match, that array is empty.
                    // With no match, only a console line is printed and nothing opens.
                    Intent chooserIntent = Intent.createChooser(shareIntents.remove(0), "Choose app to share");
                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, shareIntents.toArray(new Parcelable[]{}));
                    dashboardActivity.startActivity(chooserIntent);
                }
        } else {
            Intent intent = new Intent(dashboardActivity, SettingsFragmentActivity.class);
            intent.putExtra("req_name", RequestNames.RECORDING_PLUGIN);
            intent.putExtra("req_tag", 12);
            intent.putExtra("reqfor", "Recording Plugin");
            intent.putExtra("connectionInfoModel", connectionInfo);
            dashboardActivity.startActivity(intent);
        }
    }

    private void logRecordingPlugins() {
        PackageManager packageManager = dashboardActivity.getPackageManager();
        Intent shareIntent = new Intent(Intent.ACTION_SEND).setType("*/*");
        final List<ResolveInfo> activities = packageManager.queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
        for (final ResolveInfo app : activities) {
            new StringBuilder().append("checkplugin: activities:").append(app.activityInfo.packageName);
            new StringBuilder().append("checkplugin: activityInfo:").append(app.activityInfo.name);
        }
    }


    /**
     * Sets mediaType, then either reuses a cached list or decides how to load it. Code-mode
     * connections check on a worker thread that the section's server entry is active and that the
     * database has rows. Portal connections only check the row count. Any other type goes straight
     * to fetchMediaList. After a check: active with rows calls fetchMediaList, active without rows
     * calls checkDailyRefresh, and inactive shows a toast.
     */
    @SuppressLint("StaticFieldLeak")
    private void checkAccessAndLoad(final String type) {
        // Must be set first: the background tasks and showMediaGrid read this field, not the type
        // parameter.
        this.mediaType = type;

        // Check if data already loaded
        if (type.equalsIgnoreCase("movie")) {
            if (movieList != null && !movieList.isEmpty()) {
                showMediaGrid(movieList);
                return;
            }
        } else if (mediaType.equalsIgnoreCase("series")) {
            if (seriesList != null && !seriesList.isEmpty()) {
                showMediaGrid(seriesList);
                return;
            }
        }

        try {
            // Parsing the stored login JSON happens here, inside the try. The catch covers
            // failures during this setup, but not exceptions thrown later inside the task.
            if (FetchDataActivity.isCodeMode(connectionInfo)) {
                ModelServerinfo modelServerinfo = new Gson().fromJson(connectionInfo.getCodelogindata(), ModelServerinfo.class);
                ServerInfo serverInfo = modelServerinfo.getServerInfo();

                // Background task to get access
                new BackgroundTask<Void, Void>() {
                    // isActive starts true, so a media type that matches none of the branches
                    // counts as active with no access and goes on to checkDailyRefresh.
                    boolean hasAccess = false;
                    boolean isActive = true;

                    @Override
                    public void onPreExecute() {
                        super.onPreExecute();
                        getLoadingView(DashboardFourteenFragment.this).setVisibility(View.VISIBLE);
                    }

                    @Override
                    public Void doInBackground(Void... voids) {
                        // For an entry whose type equals the literal compared here, its status
                        // flag decides whether the section is active; for any other type, it is
                        // active when an m3u URL is present. Access further needs at least one
                        // stored row for this connection's uid. For example, an active movie entry
                        // with 0 stored movies gives hasAccess false.
                        if (getMediaType(DashboardFourteenFragment.this).equalsIgnoreCase("movie")) {
                            if (serverInfo.getMovie() != null) {
                                if (serverInfo.getMovie().getType().equalsIgnoreCase("Xtream")) {
                                    isActive = serverInfo.getMovie().getStatus();
                                    if (isActive) {
                                        if (AppDatabase.getInstance(getDashboardActivity(DashboardFourteenFragment.this)).countMovies(connectionInfo.getUid()) > 0) {
                                            hasAccess = true;
                                        }
                                    }
                                } else {
                                    // Non-matching types count as active only when the entry has a
                                    // non-null m3u URL; the status flag is not read for them.
                                    isActive = serverInfo.getMovie().getM3url() != null;
                                    if (isActive) {
                                        if (AppDatabase.getInstance(getDashboardActivity(DashboardFourteenFragment.this)).countMovies(connectionInfo.getUid()) > 0) {
                                            hasAccess = true;
                                        }
                                    }
                                }
                            } else {
                                isActive = false;
                            }
                        } else if (getMediaType(DashboardFourteenFragment.this).equalsIgnoreCase("series")) {
                            if (serverInfo.getShow() != null) {
                                if (serverInfo.getShow().getType().equalsIgnoreCase("Xtream")) {
                                    isActive = serverInfo.getShow().getStatus();
                                    if (isActive) {
                                        if (AppDatabase.getInstance(getDashboardActivity(DashboardFourteenFragment.this)).countSeries(connectionInfo.getUid()) > 0) {
                                            hasAccess = true;
                                        }
                                    }
                                } else {
                                    isActive = serverInfo.getShow().getM3url() != null;
                                    if (isActive) {
                                        if (AppDatabase.getInstance(getDashboardActivity(DashboardFourteenFragment.this)).countSeries(connectionInfo.getUid()) > 0) {
                                            hasAccess = true;
                                        }
                                    }
                                }
                            } else {
                                isActive = false;
                            }
                        } else if (getMediaType(DashboardFourteenFragment.this).equalsIgnoreCase("live") || getMediaType(DashboardFourteenFragment.this).equalsIgnoreCase("epg")) {
                            if (serverInfo.getLivetv() != null) {
                                if (serverInfo.getLivetv().getType().equalsIgnoreCase("Xtream")) {
                                    isActive = serverInfo.getLivetv().getStatus();
                                    if (isActive) {
                                        if (AppDatabase.getInstance(getDashboardActivity(DashboardFourteenFragment.this)).countLiveChannels(connectionInfo.getUid()) > 0) {
                                            hasAccess = true;
                                        }
                                    }
                                } else {
                                    isActive = serverInfo.getLivetv().getM3url() != null;
                                    if (isActive) {
                                        if (AppDatabase.getInstance(getDashboardActivity(DashboardFourteenFragment.this)).countLiveChannels(connectionInfo.getUid()) > 0) {
                                            hasAccess = true;
                                        }
                                    }
                                }
                            } else {
                                isActive = false;
                            }
                        }
                        return null;
                    }

                    @Override
                    public void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        getLoadingView(DashboardFourteenFragment.this).setVisibility(View.GONE);
                        // Hides the spinner first, then branches. Rows present: load from the
                        // database. No rows: possibly refresh data first. Section inactive: toast
                        // and no load.
                        if (isActive) {
                            if (hasAccess) {
                                dispatchFetchMediaList(DashboardFourteenFragment.this, getMediaType(DashboardFourteenFragment.this));
                            } else {
                                // Goes through checkDailyRefresh, which may start
                                // FetchDataActivity to download data before the row can be filled.
                                dispatchDailyRefresh(DashboardFourteenFragment.this);
                            }
                        } else {
                            Toast.makeText(getDashboardActivity(DashboardFourteenFragment.this), "This account is no longer Active", Toast.LENGTH_SHORT).show();
                        }
                    }
                }.execute();
            } else {
                // Portal connections skip the server-entry check; only the stored row count for
                // the current media type decides between loading and the refresh check.
                if (connectionInfo != null && connectionInfo.getType().equals("portal")) {
                    new BackgroundTask<Void, Void>() {
                        boolean hasAccess = false;

                        @Override
                        public void onPreExecute() {
                            super.onPreExecute();
                            getLoadingView(DashboardFourteenFragment.this).setVisibility(View.VISIBLE);
                        }

                        @Override
                        public Void doInBackground(Void... voids) {
                            // Repeats the portal test inside the task; the switch has no default,
                            // so unknown types leave hasAccess false.
                            if (connectionInfo.getType().equals("portal")) {
                                switch (getMediaType(DashboardFourteenFragment.this)) {
                                    case "movie":
                                        if (AppDatabase.getInstance(getDashboardActivity(DashboardFourteenFragment.this)).countMovies(connectionInfo.getUid()) > 0) {
                                            hasAccess = true;
                                        }
                                        break;
                                    case "series":
                                        if (AppDatabase.getInstance(getDashboardActivity(DashboardFourteenFragment.this)).countSeries(connectionInfo.getUid()) > 0) {
                                            hasAccess = true;
                                        }
                                        break;
                                    case "live":
                                    case "epg":
                                        if (AppDatabase.getInstance(getDashboardActivity(DashboardFourteenFragment.this)).countLiveChannels(connectionInfo.getUid()) > 0) {
                                            hasAccess = true;
                                        }
                                        break;
                                }
                            }
                            return null;
                        }

                        @Override
                        public void onPostExecute(Void aVoid) {
                            super.onPostExecute(aVoid);
                            getLoadingView(DashboardFourteenFragment.this).setVisibility(View.GONE);
                            if (hasAccess) {
                                dispatchFetchMediaList(DashboardFourteenFragment.this, getMediaType(DashboardFourteenFragment.this));
                            } else {
                                dispatchDailyRefresh(DashboardFourteenFragment.this);
                            }
                        }
                    }.execute();
                } else {
                    // Connections that are neither code-mode nor portal load straight from the
                    // database, without an access or refresh check.
                    fetchMediaList(mediaType);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Compares today's date, formatted dd-MMM-yyyy, with the last stored fetch date for movies or
     * series. A stale or empty date, together with the activity's needsDataFetch flag, starts
     * FetchDataActivity; otherwise the list loads from the database. Types other than movie and
     * series always load directly.
     */
    private void checkDailyRefresh() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // A day-level string, so any fetch earlier on the same calendar day counts as fresh.
        String date = String.valueOf(DateFormat.format("dd-MMM-yyyy", calendar));
        if (mediaType.equalsIgnoreCase("movie")) {
            // An empty stored date means no fetch was ever recorded, so it is treated as stale the
            // same way as an older date.
            if (MyApplication.getInstance().getPrefManager().getLastMovieDate().equals("") || !MyApplication.getInstance().getPrefManager().getLastMovieDate().equals(date)) {
                // Needs both a stale date and the activity's needsDataFetch flag; with the flag
                // off, a stale date still loads whatever the database holds.
                if (dashboardActivity.needsDataFetch && mediaType.equalsIgnoreCase("movie")) {
                    Intent intent = new Intent(dashboardActivity, FetchDataActivity.class);
                    intent.putExtra("connectionInfoModel", connectionInfo);
                    intent.putExtra("fromMain", true);
                    intent.putExtra("isjumptodashboard", true);
                    intent.putExtra("media_type", mediaType);
                    dashboardActivity.startActivity(intent);
                } else
                    fetchMediaList(mediaType);
            } else {
                fetchMediaList(mediaType);
            }
        } else if (mediaType.equalsIgnoreCase("series")) {
            if (MyApplication.getInstance().getPrefManager().getLastSeriesDate().equals("") || !MyApplication.getInstance().getPrefManager().getLastSeriesDate().equals(date)) {
                if (dashboardActivity.needsDataFetch && mediaType.equalsIgnoreCase("series")) {
                    Intent intent = new Intent(dashboardActivity, FetchDataActivity.class);
                    intent.putExtra("connectionInfoModel", connectionInfo);
                    intent.putExtra("fromMain", true);
                    intent.putExtra("isjumptodashboard", true);
                    intent.putExtra("media_type", mediaType);
                    dashboardActivity.startActivity(intent);
                } else
                    fetchMediaList(mediaType);
            } else {
                fetchMediaList(mediaType);
            }
        } else {
            fetchMediaList(mediaType);
        }
    }

    /**
     * Hands the stream category to UtilMethods.openStreamCategory with the current connection.
     */
    @SuppressLint("StaticFieldLeak")
    private void openStreamList(final String stream_type) {
        UtilMethods.openStreamCategory(dashboardActivity, connectionInfo, stream_type);
    }


    /**
     * Shows the cached list when it is non-empty; otherwise starts MediaListLoader. For "live" it
     * only hides the spinner, because this row shows movies and series alone; "epg" does nothing.
     */
    private void fetchMediaList(String media_type) {
        if (media_type.equalsIgnoreCase("movie")) {
            if (movieList != null && !movieList.isEmpty()) {
                showMediaGrid(movieList);
            } else {
                // The loader gets the cache reference but replaces it with a new list in
                // doInBackground. The cache is filled later by showMediaGrid, not by the loader.
                new MediaListLoader(media_type, movieList).execute();
            }
        } else if (media_type.equalsIgnoreCase("series")) {
            if (seriesList != null && !seriesList.isEmpty()) {
                showMediaGrid(seriesList);
            } else {
                new MediaListLoader(media_type, seriesList).execute();
            }
        } else if (media_type.equalsIgnoreCase("live")) {
            // Focus on Live TV or EPG shows the spinner in onMenuFocusChanged, and this clears it
            // again once the access check finishes.
            loadingView.setVisibility(View.GONE);
        } else if (media_type.equalsIgnoreCase("epg")) {

        }
    }


    /**
     * Handles focus gains only. It shows the spinner for sections that load content (constants 2
     * to 5), records the focused entry, and restarts a 500 ms timer. Moving quickly through
     * entries loads only the last one. For example, stepping live, EPG, movies within 300 ms loads
     * movies 500 ms after it gained focus.
     */
    private void onMenuFocusChanged(MenuAdapter.ViewHolder holder, int position, boolean hasFocus) {
        if (menuModels == null || menuModels.isEmpty()) return;
        // Focus loss is ignored, so a blur on the old entry cannot cancel the load scheduled for
        // the new one.
        if (!hasFocus) return;

        int menuId = menuModels.get(position).getMenuConstant();
        switch (menuId) {
            case 2:
            case 3:
            case 4:
            case 5:
                // Only the constants that loadFocusedSection turns into checkAccessAndLoad calls
                // show the spinner; the others hide it.
                loadingView.setVisibility(View.VISIBLE);
                break;
            default:
                loadingView.setVisibility(View.GONE);
                break;
        }
        // Stored for loadFocusedSection, which reads it when the timer fires rather than when
        // focus changed.
        selectedMenu = menuModels.get(position);
        // Cancels the pending load before reposting, which gives the debounce.
        focusHandler.removeCallbacks(focusRunnable);
        focusHandler.postDelayed(focusRunnable, 500);
    }

    /**
     * Runs after the 500 ms delay. Live TV and EPG both go through the "live" check, movies and
     * series through their own type, and any other entry only hides the spinner, leaving the
     * current row as it is.
     */
    private void loadFocusedSection() {
        if (selectedMenu == null) return;
        switch (selectedMenu.getMenuConstant()) {
            // The EPG entry is checked as "live", so both entries are gated by the live-TV server
            // entry and the stored channel count.
            case 2:
            case 3:
                checkAccessAndLoad("live");
                break;
            case 4:
                checkAccessAndLoad("movie");
                break;
            case 5:
                checkAccessAndLoad("series");
                break;
            default:
                loadingView.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Posts the load to mainLayout's queue so loadBackdrop reads mainLayout's measured height;
     * before layout that height can be 0.
     */
    private void scheduleBackdrop(String image_url) {
        // A null image_url is passed through, and loadBackdrop turns it into the bundled
        // placeholder drawable.
        mainLayout.post(() -> loadBackdrop(image_url));
    }

    /**
     * Sizes the rounded overlay from the main layout, then loads the image at 0.8 alpha, with
     * rounded corners and blur, into backgroundImage. The placeholder drawable is used when no URL
     * is given.
     */
    private void loadBackdrop(String image_url) {
        backgroundImage.setVisibility(View.VISIBLE);
        // Half the main layout height plus 75 px on tablets or 90 px elsewhere. For example, a
        // 1080 px layout on a non-tablet gives 540 + 90 = 630.
        roundCornerView.getLayoutParams().height = mainLayout.getHeight() / 2 + (AppUtils.isTablet(dashboardActivity) ? 75 : 90);

        backgroundImage.setAlpha(0.8f);
        // Glide.with throws for a destroyed activity, so the load is skipped once the host is
        // gone.
        if (!dashboardActivity.isDestroyed()) {
            // Uses automatic disk caching and passes a RoundedCornersTransformation (radius 20,
            // margin 0, all corners) and a BlurTransformation (radius 7, sampling 3) to the
            // request.
            Glide.with(dashboardActivity)
                    .load(image_url != null ? image_url : R.drawable.testimgvod)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, @NonNull Target<Drawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(@NonNull Drawable resource, @NonNull Object model, Target<Drawable> target, @NonNull DataSource dataSource, boolean isFirstResource) {
                            // In that case the placeholder is loaded into a SimpleTarget and set
                            // directly on backgroundImage, without the rounding and blur used by
                            // the main request.
                            if (resource == null) {
                                Glide.with(dashboardActivity)
                                        .load(R.drawable.testimgvod)
                                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(new SimpleTarget<Drawable>() {
                                    @Override
                                    public void onResourceReady(@NonNull Drawable resource, com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                                        backgroundImage.setImageDrawable(resource);
                                    }
                                });
                                return true;
                            } else {
                                return false;
                            }
                        }
                    })
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .transform(new RoundedCornersTransformation(20, 0, RoundedCornersTransformation.CornerType.ALL))
                    .transform(new BlurTransformation(7, 3))
                    .into(backgroundImage);
        }
    }

    /**
     * Shrinks the image to 40% per side, blurs it with RenderScript's intrinsic blur at radius 5,
     * then rounds every corner by 20 px. The result is the scaled size: for example, 1000×500
     * becomes 400×200 before blurring.
     */
    public static Bitmap blurBitmap(Bitmap image, Context context) {
        // Math.round on each side with filtering off; 0.4 × 1001 rounds to 400.
        Bitmap inputBitmap = Bitmap.createScaledBitmap(image, Math.round(image.getWidth() * 0.4f), Math.round(image.getHeight() * 0.4f), false);
        Bitmap outputBitmap = Bitmap.createBitmap(inputBitmap);
        RenderScript rs = RenderScript.create(context);
        // U8_4 is the four-channel 8-bit element, matching ARGB_8888 bitmaps for both allocations.
        ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        Allocation tmpIn = Allocation.createFromBitmap(rs, inputBitmap);
        Allocation tmpOut = Allocation.createFromBitmap(rs, outputBitmap);
        theIntrinsic.setRadius(5.0f);
        theIntrinsic.setInput(tmpIn);
        theIntrinsic.forEach(tmpOut);
        tmpOut.copyTo(outputBitmap);
        // The rounding runs on the blurred output, so corners are cut after blurring and stay
        // sharp.
        return roundCornerBitmap(outputBitmap, 20, 20, 20, 20);

    }

    /**
     * Builds an ARGB_8888 bitmap the size of the input. Each corner has its own radius, used for
     * both axes. The rounded rectangle is painted as an opaque mask, and SRC_IN then draws the
     * bitmap only where the mask is, leaving the corners transparent.
     */
    private static Bitmap roundCornerBitmap(@NotNull Bitmap bitmap, float topLeftCorner, float topRightCorner, float bottomRightCorner, float bottomLeftCorner) {
        // Initialize a new Bitmap to draw the rounded corner Bitmap
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);

        // Create a new canvas to draw rounded corner Bitmap
        Canvas canvas = new Canvas(result);

        // Initialize a new Paint
        Paint paint = new Paint();

        // Initialize a new Rect
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF rectF = new RectF(rect);

        // Create a new Path
        Path path = new Path();

        // List of Corners
        float[] corners = {
                topLeftCorner,
                topLeftCorner, // Top left corner

                topRightCorner,
                topRightCorner, // Top right corner

                bottomRightCorner,
                bottomRightCorner, // Bottom right corner

                bottomLeftCorner,
                bottomLeftCorner  // Bottom left corner
        };

        // Enable anti alias
        paint.setAntiAlias(true);

        // Set bitmap background transparent
        canvas.drawARGB(0, 0, 0, 0);

        // Set Paint color
        paint.setColor(Color.WHITE);

        // Add rounded corner Path into Path
        path.addRoundRect(rectF, corners, Path.Direction.CW);

        // Draw rounded corner Path into canvas
        canvas.drawPath(path, paint);

        // Set paint xfer mode
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        // Draw input bitmap inside the rounded corner canvas
        canvas.drawBitmap(bitmap, rect, rect, paint);

        // Return the rounded corner result
        return result;
    }

    /**
     * Static accessors like this one and the one below let code that only holds a fragment
     * reference reach its view fields.
     */
    public static ImageView getBackgroundImage(DashboardFourteenFragment dashboardFragment) {
        return dashboardFragment.backgroundImage;
    }

    public static View getRoundCornerView(DashboardFourteenFragment dashboardFragment) {
        return dashboardFragment.roundCornerView;
    }

    /**
     * Logs the click, then opens a screen based on the view id. Each branch passes the connection
     * to the activity it starts. Search icon and search entry share one branch. VPN repeats the
     * rewarded-ad gate of menu constant 7. System settings and logout first ask for confirmation
     * in a dialog.
     */
    @Override
    public void onClick(View v) {
        // Records the click before dispatch, so every tapped view is logged, including ids with no
        // case below.
        AnalyticsTracker.getInstance().trackClick(v, this);
        switch (v.getId()) {
            case R.id.ivNotification:
                Intent announcementIntent = new Intent(dashboardActivity, AnnouncementActivity.class);
                announcementIntent.putExtra("connectionInfoModel", connectionInfo);
                startActivity(announcementIntent);
                break;
            case R.id.iv_app_list:
                Intent intent = new Intent(dashboardActivity, SettingsFragmentActivity.class);
                intent.putExtra("connectionInfoModel", connectionInfo);
                intent.putExtra("req_name", RequestNames.APP_LIST);
                intent.putExtra("req_tag", 22);
                startActivity(intent);
                break;
            case R.id.iv_lock_app_list:
                Intent intent12 = new Intent(dashboardActivity, SettingsFragmentActivity.class);
                intent12.putExtra("connectionInfoModel", connectionInfo);
                intent12.putExtra("req_name", RequestNames.LOCK_APP_LIST);
                intent12.putExtra("req_tag", 23);
                startActivity(intent12);
                break;
            case R.id.iv_reminder_list:
                Intent intent0 = new Intent(dashboardActivity, RemainderListActivity.class);
                intent0.putExtra("connectionInfoModel", connectionInfo);
                intent0.putExtra("media_type", "catch_up");
                startActivity(intent0);
                break;
            case R.id.ll_upgrade_to_premium:
                Intent premiumIntent = new Intent(dashboardActivity, SettingsFragmentActivity.class);
                premiumIntent.putExtra("connectionInfoModel", connectionInfo);
                premiumIntent.putExtra("req_name", RequestNames.UPGRADE);
                premiumIntent.putExtra("req_tag", 20);
                startActivity(premiumIntent);
                break;
            case R.id.ll_vpn:
                // A ready rewarded ad, in-app subscription status on, and no subscription: shows
                // the unlock dialog and leaves the switch without opening VPN settings.
                if (!remoteConfig.isIs_subscribed()) {
                    if (dashboardActivity.rewardedAd != null && dashboardActivity.remoteConfigModel.getSub_in_app_status()) {
                        boolean hasFocus = AppUtils.isRewardedAdReady(dashboardActivity.rewardedAd);
                        if (hasFocus) {
                            AppUtils.showRewardedUnlockDialog(dashboardActivity, dashboardActivity.getString(R.string.str_rewarded_unlock_vpn_header), dashboardActivity.getString(R.string.str_rewarded_unlock_vpn_text), dashboardActivity.rewardedAd);
                            break;
                        }
                    }
                }

                if (remoteConfig != null && remoteConfig.isIs_vpn_on()) {
                    Intent intent2 = new Intent(dashboardActivity, SettingsFragmentActivity.class);
                    intent2.putExtra("connectionInfoModel", connectionInfo);
                    intent2.putExtra("req_name", RequestNames.VPN);
                    intent2.putExtra("req_tag", 19);
                    startActivity(intent2);
                } else {
                    Toast.makeText(dashboardActivity, dashboardActivity.getResources().getString(R.string.no_permission), Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.ll_settings:
                UtilMethods.openSettings(remoteConfig, dashboardActivity, connectionInfo);
                break;
            case R.id.ll_multi_screen:
                Intent intent2 = new Intent(dashboardActivity, MultiScreenActivity.class);
                intent2.putExtra("connectionInfoModel", connectionInfo);
                startActivity(intent2);
                break;
            case R.id.ll_livetv:
                openStreamList("live");
                break;
            case R.id.ll_movies:
                openStreamList("movie");
                break;
            case R.id.ll_recording:
                logRecordingPlugins();
                launchRecordingPlugin();
                break;
            case R.id.ll_series:
                openStreamList("series");
                break;
            case R.id.ll_epg:
                Intent epgIntent = new Intent(dashboardActivity, CategoryListActivity.class);
                epgIntent.putExtra("connectionInfoModel", connectionInfo);
                epgIntent.putExtra("media_type", "epg");
                startActivity(epgIntent);
                break;
            // Clears the static logged-in flag before AppUtils.switchAccount, so later screens see
            // the session as ended.
            case R.id.iv_switch_account:
                SessionState.isLoggedIn = false;
                AppUtils.switchAccount(dashboardActivity, connectionInfo, remoteConfig);
                break;
            case R.id.ll_favourite:
                Intent favouriteIntent = new Intent(dashboardActivity, UniversalSearchHistoryLiveActivity.class);
                favouriteIntent.putExtra("connectionInfoModel", connectionInfo);
                favouriteIntent.putExtra("media_type", "universal_favourite");
                startActivity(favouriteIntent);
                break;
            case R.id.ll_recent:
                Intent recentIntent = new Intent(dashboardActivity, UniversalSearchHistoryLiveActivity.class);
                recentIntent.putExtra("connectionInfoModel", connectionInfo);
                recentIntent.putExtra("media_type", "universal_history");
                startActivity(recentIntent);
                break;
            case R.id.ll_catch_up:
                if (UtilMethods.isCatchUpAllowed(remoteConfig)) {
                    Intent catchupIntent = new Intent(dashboardActivity, CategoryListActivity.class);
                    catchupIntent.putExtra("connectionInfoModel", connectionInfo);
                    catchupIntent.putExtra("media_type", "catch_up");
                    startActivity(catchupIntent);
                } else {
                    Toast.makeText(dashboardActivity, dashboardActivity.getResources().getString(R.string.no_permission), Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.ll_search:
            case R.id.iv_search:
                Intent intent10 = new Intent(dashboardActivity, UniversalSearchHistoryLiveActivity.class);
                intent10.putExtra("connectionInfoModel", connectionInfo);
                intent10.putExtra("media_type", "universal_search");
                startActivity(intent10);
                break;
            case R.id.iv_setting:
                DialogUtils.showConfirmDialog(dashboardActivity, dashboardActivity.getResources().getString(R.string.str_system_setting_warning), new DialogCallbacks.ConfirmDialogListener() {
                    @Override
                    public void onConfirm(Dialog dialog) {
                        dialog.dismiss();
                        try {
                            // Prefers the TV settings package's main activity when it is
                            // installed; NEW_TASK starts it in its own task.
                            if (UtilMethods.isPackageInstalled(getDashboardActivity(DashboardFourteenFragment.this), "com.android.tv.settings")) {
                                Intent in = new Intent();
                                in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                in.setComponent(new ComponentName("com.android.tv.settings",
                                        "com.android.tv.settings.MainSettings"));
                                startActivity(in);
                            } else {
                                // Devices without the TV settings package get the generic system
                                // settings screen.
                                Intent in = new Intent(Settings.ACTION_SETTINGS);
                                startActivity(in);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getDashboardActivity(DashboardFourteenFragment.this), "Something went wrong", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onCancel(Dialog dialog) {
                        dialog.dismiss();
                    }
                });
                break;
            case R.id.iv_wifi:
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                break;
            case R.id.iv_refresh:
                Intent refreshIntent = new Intent(dashboardActivity, SettingsFragmentActivity.class);
                refreshIntent.putExtra("connectionInfoModel", connectionInfo);
                refreshIntent.putExtra("req_name", RequestNames.REFRESH);
                refreshIntent.putExtra("req_tag", 17);
                startActivity(refreshIntent);
                break;
            case R.id.iv_logout:
                // Logs out only after the user confirms; cancelling just closes the dialog.
                DialogUtils.showConfirmDialog(dashboardActivity, dashboardActivity.getResources().getString(R.string.str_logout_warning), new DialogCallbacks.ConfirmDialogListener() {
                    @Override
                    public void onConfirm(Dialog dialog) {
                        dialog.dismiss();
                        SessionState.isLoggedIn = false;
                        logout();
                    }

                    @Override
                    public void onCancel(Dialog dialog) {
                        dialog.dismiss();
                    }
                });
                break;
            case R.id.iv_radio:
                Intent radioIntent = new Intent(dashboardActivity, LiveTVActivity.class);
                radioIntent.putExtra("connectionInfoModel", connectionInfo);
                radioIntent.putExtra("media_type", "radio_streams");
                requireActivity().startActivity(radioIntent);
                break;
        }

    }

    /**
     * Hands the activity, connection and remote config to AppUtils.logout.
     */
    @SuppressLint("StaticFieldLeak")
    public void logout() {
        AppUtils.logout(dashboardActivity, connectionInfo, remoteConfig);
    }

    /**
     * With a username and password on the connection, opens the detail screen for the item. When a
     * VodModel or SeriesModel is marked parental-control, a PIN dialog comes first, and the screen
     * opens only after it is confirmed. Without credentials, the item plays directly in the player
     * package stored for its type.
     */
    public void openMediaDetails(Context context, ConnectionInfoModel connectionInfoModel, List<BaseModel> mediaList, int position,
                                 String package_name) {
        BaseModel model = mediaList.get(position);
        boolean isParentalControl = false;
        // TextUtils.isEmpty treats null and "" alike, so either a missing username or a missing
        // password selects the direct-play branch.
        if (connectionInfoModel != null && !TextUtils.isEmpty(connectionInfoModel.getUsername())
                && !TextUtils.isEmpty(connectionInfoModel.getPassword())) {
            UtilMethods.log("pac123_", String.valueOf(context));
            UtilMethods.log("pac123_connectionInfoModel", String.valueOf(connectionInfoModel));
            // Only these two model types carry a parental flag; any other BaseModel is treated as
            // unprotected.
            if (model instanceof VodModel) {
                isParentalControl = ((VodModel) model).isParental_control();
            } else if (model instanceof SeriesModel) {
                isParentalControl = ((SeriesModel) model).isParental_control();
            }
            // The confirm callback fetches the item again by position from the same list, so that
            // list must not change while the dialog is open.
            if (isParentalControl) {
                DialogUtils.showPinDialog((Activity) context, new DialogCallbacks.ConfirmDialogListener() {
                    @Override
                    public void onCancel(Dialog dialog) {
                    }

                    @Override
                    public void onConfirm(Dialog dialog) {
                        Intent detailIntent = new Intent(context, MovieSeriesDetailActivity.class);
                        detailIntent.putExtra("connectionInfoModel", connectionInfoModel);
                        detailIntent.putExtra("media_model", (Parcelable) mediaList.get(position));
                        detailIntent.putExtra("adapterpos", position);
                        context.startActivity(detailIntent);
                    }
                });
            } else {
                Intent detailIntent = new Intent(context, MovieSeriesDetailActivity.class);
                detailIntent.putExtra("connectionInfoModel", connectionInfoModel);
                detailIntent.putExtra("media_model", mediaList.get(position));
                detailIntent.putExtra("adapterpos", position);
                context.startActivity(detailIntent);
            }
        } else {
            // Used for models other than movies and series; movies and series read their preferred
            // player package from preferences.
            String packageName = RequestNames.DEFAULT_PLAYER_PACKAGE;
            if (model instanceof VodModel) {
                packageName = MyApplication.getInstance().getPrefManager().getVodPlayerPackage();
            } else if (model instanceof SeriesModel) {
                packageName = MyApplication.getInstance().getPrefManager().getEpisodePlayerPackage();
            }
            AppUtils.play(context, connectionInfoModel, model, packageName, null, false);
        }
    }

    /**
     * This and the static methods below forward to private members or return fields. The anonymous
     * tasks and callbacks call them with DashboardFourteenFragment.this, and the value is read
     * when the call runs.
     */
    public static void dispatchDailyRefresh(
            DashboardFourteenFragment dashboardFragment) {
        dashboardFragment.checkDailyRefresh();
    }

    public static DashBoardActivity getDashboardActivity(
            DashboardFourteenFragment dashboardFragment) {
        return dashboardFragment.dashboardActivity;
    }

    public static ConnectionInfoModel getConnectionInfo(
            DashboardFourteenFragment dashboardFragment) {
        return dashboardFragment.connectionInfo;
    }

    public static void handleMediaInfo(DashboardFourteenFragment dashboardFragment,
                                       String str, MediaInfoModel mediaInfoModel) {
        dashboardFragment.applyMediaBackdrop(str, mediaInfoModel);
    }

    public static View getLoadingView(DashboardFourteenFragment dashboardFragment) {
        return dashboardFragment.loadingView;
    }

    /**
     * Background tasks call this from doInBackground, so they branch on the current mediaType,
     * which focus changes can rewrite while a task is running.
     */
    public static String getMediaType(DashboardFourteenFragment dashboardFragment) {
        return dashboardFragment.mediaType;
    }

    public static void dispatchFetchMediaList(DashboardFourteenFragment dashboardFragment,
                                              String str) {
        dashboardFragment.fetchMediaList(str);
    }

    public static void dispatchMediaGrid(DashboardFourteenFragment dashboardFragment,
                                         List list) {
        dashboardFragment.showMediaGrid(list);
    }

    /**
     * Called from the poster grid's selection listener to restart the 1000 ms detail-request
     * timer.
     */
    public static void dispatchScheduleSelection(DashboardFourteenFragment dashboardFragment,
                                                 int i) {
        dashboardFragment.scheduleSelection(i);
    }

    public static void dispatchMenuFocus(DashboardFourteenFragment dashboardFragment,
                                         MenuAdapter.ViewHolder menuHolder, int i, boolean z) {
        dashboardFragment.onMenuFocusChanged(menuHolder, i, z);
    }

    public static void invokeMenuAction(DashboardFourteenFragment dashboardFragment,
                                        List list, int i) {
        dashboardFragment.handleMenuAction(list, i);
    }

    public static List getMenuModels(DashboardFourteenFragment dashboardFragment) {
        return dashboardFragment.menuModels;
    }

    public static TextView getExpireDateText(DashboardFourteenFragment dashboardFragment) {
        return dashboardFragment.expireDateText;
    }

    public static TextView getNoDataText(DashboardFourteenFragment dashboardFragment) {
        return dashboardFragment.noDataText;
    }

    public static HorizontalGridView getVodSeriesGrid(
            DashboardFourteenFragment dashboardFragment) {
        return dashboardFragment.vodSeriesGrid;
    }

    public static List getCurrentMedia(DashboardFourteenFragment dashboardFragment) {
        return dashboardFragment.currentMedia;
    }

    /**
     * The onError retry passes the callback returned here, so a retry reuses the same callback
     * object and its mediaInfo field.
     */
    public static ApiCallback getMovieInfoCallback(DashboardFourteenFragment dashboardFragment) {
        return dashboardFragment.movieInfoCallback;
    }

    public static ApiCallback getSeriesInfoCallback(DashboardFourteenFragment dashboardFragment) {
        return dashboardFragment.seriesInfoCallback;
    }

    public static List getLiveChannels(DashboardFourteenFragment dashboardFragment) {
        return dashboardFragment.liveChannels;
    }

    /**
     * Replaces the list reference; hasRadioStreams and the radio icon are not updated by this
     * call.
     */
    public static void setLiveChannels(DashboardFourteenFragment dashboardFragment,
                                       List list) {
        dashboardFragment.liveChannels = list;
    }

    public static ImageView getRadioButton(DashboardFourteenFragment dashboardFragment) {
        return dashboardFragment.radioButton;
    }

    /**
     * Loads all movies or series for the connection's uid from the database, or only favourites
     * when the matching preference is set. It then passes the list to showMediaGrid on the main
     * thread. showMediaGrid files the list under the fragment's mediaType at delivery time.
     */
    @SuppressLint("StaticFieldLeak")
    public class MediaListLoader extends BackgroundTask<Void, Void> {
        /**
         * This field hides the fragment's mediaType, so inside this class the name means the
         * loader's own type, fixed at construction.
         */
        public String mediaType;
        public List<BaseModel> mediaList;

        public MediaListLoader(String mediaType, List<BaseModel> mediaList) {
            this.mediaType = mediaType;
            this.mediaList = mediaList;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            getLoadingView(DashboardFourteenFragment.this).setVisibility(View.VISIBLE);
        }

        @Override
        public Void doInBackground(Void... voids) {
            // A fresh list each run: the reference passed to the constructor is dropped, so the
            // caller's cache is not changed here.
            mediaList = new ArrayList<>();
            if (mediaType.equalsIgnoreCase("movie")) {
                // The category argument "All" and the uid come from the connection. Types other
                // than movie and series leave the list empty, which showMediaGrid treats as no
                // data.
                if (!MyApplication.getInstance().getPrefManager().isFavouriteOnlyMovies()) {
                    List<VodModel> movieList = AppDatabase.getInstance(getDashboardActivity(DashboardFourteenFragment.this)).getMovies(getConnectionInfo(DashboardFourteenFragment.this).getUid(), "All");
                    new StringBuilder().append("doInBackground: total movies:").append(movieList.size());
                    mediaList.addAll(movieList);
                } else
                    mediaList.addAll(AppDatabase.getInstance(getDashboardActivity(DashboardFourteenFragment.this)).getFavouriteMovies(getConnectionInfo(DashboardFourteenFragment.this).getUid(), "All"));
            } else if (mediaType.equalsIgnoreCase("series")) {
                if (!MyApplication.getInstance().getPrefManager().isFavouriteOnlySeries()) {
                    List<SeriesModel> seriesList = AppDatabase.getInstance(getDashboardActivity(DashboardFourteenFragment.this)).getSeries(getConnectionInfo(DashboardFourteenFragment.this).getUid(), "All");
                    new StringBuilder().append("doInBackground: total movies:").append(seriesList.size());
                    mediaList.addAll(seriesList);
                } else
                    mediaList.addAll(AppDatabase.getInstance(getDashboardActivity(DashboardFourteenFragment.this)).getFavouriteSeries(getConnectionInfo(DashboardFourteenFragment.this).getUid(), "All"));
            }
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Hides the spinner even for an empty result, since showMediaGrid shows the no-data
            // text then.
            getLoadingView(DashboardFourteenFragment.this).setVisibility(View.GONE);
            dispatchMediaGrid(DashboardFourteenFragment.this, mediaList);
        }
    }

    /**
     * Records the poster position and restarts a 1000 ms timer on scrollHandler, so only a
     * selection that stays put for a second triggers a detail request.
     */
    private void scheduleSelection(int pos) {
        selectedPosition = pos;
        scrollHandler.removeCallbacks(delayedLoadRunnable);
        scrollHandler.postDelayed(delayedLoadRunnable, 1000L);
    }

    /**
     * Takes the backdrop URL from the parsed info when there is one; a null info or a missing
     * activity gives null, which brings up the placeholder image.
     */
    private void applyMediaBackdrop(String typeMedia, MediaInfoModel mediaInfoModel) {
        String image_url = null;
        if (mediaInfoModel != null && dashboardActivity != null) {
            image_url = mediaInfoModel.getBack_image();
        }
        scheduleBackdrop(image_url);
    }

    /**
     * A non-empty list is copied into currentMedia and into the cache for the current mediaType.
     * The adapter and grid setup are posted to the grid. A null or empty list hides the grid and
     * backdrop and shows the no-data text. The copy order matters because items can be movieList
     * or seriesList itself. currentMedia is filled before the cache is cleared and refilled from
     * it, so showMediaGrid(movieList) ends with the same contents.
     */
    private void showMediaGrid(final List<BaseModel> items) {
        loadingView.setVisibility(View.GONE);
        // items.size() > 0 with the null check means an empty list and null both go to the no-data
        // branch.
        if (items != null && items.size() > 0) {
            if (currentMedia != null && !currentMedia.isEmpty()) {
                currentMedia.clear();
                currentMedia.addAll(items);
            } else {
                currentMedia = new ArrayList<>();
                currentMedia.addAll(items);
            }

            // The cache is chosen by the fragment's mediaType field, not by the list's contents;
            // types other than movie and series cache nothing.
            if (mediaType.equalsIgnoreCase("movie")) {
                if (movieList != null && !movieList.isEmpty()) {
                    movieList.clear();
                } else {
                    movieList = new ArrayList<>();
                }
                movieList.addAll(currentMedia);

            } else if (mediaType.equalsIgnoreCase("series")) {
                if (seriesList != null && !seriesList.isEmpty()) {
                    seriesList.clear();
                } else {
                    seriesList = new ArrayList<>();
                }
                seriesList.addAll(currentMedia);
            }
            // Posting to the grid delays adapter creation to the grid's message queue, after the
            // current call returns.
            vodSeriesGrid.post(new Runnable() {
                @Override
                public void run() {
                    getVodSeriesGrid(DashboardFourteenFragment.this).setVisibility(View.VISIBLE);
                    getNoDataText(DashboardFourteenFragment.this).setVisibility(View.GONE);
                    // The adapter gets items, which hold the same elements as currentMedia here.
                    // The boolean argument is true only for the "episodes" or "seasons" media
                    // types, so it is false for this row's movie and series lists.
                    mediaAdapter = new VodSeriesAdapter(getDashboardActivity(DashboardFourteenFragment.this), items, new VodSeriesAdapter.ItemActionListener() {
                        @Override
                        public void onFavouriteRemoved(int position) {

                        }

                        @Override
                        public void onFavouriteAdded(int position) {

                        }

                        @Override
                        public void onItemClick(RecyclerView.ViewHolder holder, BaseModel model, int position) {
                            // An empty package name stays for models that are neither VodModel nor
                            // episodes. openMediaDetails ignores this value and reads the player
                            // package itself.
                            String packageName = "";
                            if (model instanceof VodModel) {
                                packageName = MyApplication.getInstance().getPrefManager().getVodPlayerPackage();
                            } else if (model instanceof SeriesInfoModel.Episodes) {
                                packageName = MyApplication.getInstance().getPrefManager().getEpisodePlayerPackage();
                            }
                            openMediaDetails(getDashboardActivity(DashboardFourteenFragment.this), getConnectionInfo(DashboardFourteenFragment.this), items, position, packageName);
                        }

                    }, getConnectionInfo(DashboardFourteenFragment.this), null, getMediaType(DashboardFourteenFragment.this).equalsIgnoreCase("episodes") || getMediaType(DashboardFourteenFragment.this).equalsIgnoreCase("seasons"), null, getVodSeriesGrid(DashboardFourteenFragment.this));
                    // The same tablet split as the menu grid.
                    if (AppUtils.isTablet(getDashboardActivity(DashboardFourteenFragment.this))) {
                        getVodSeriesGrid(DashboardFourteenFragment.this).setNumRows(1);
                        getVodSeriesGrid(DashboardFourteenFragment.this).setPreserveFocusAfterLayout(true);
                    } else {
                        getVodSeriesGrid(DashboardFourteenFragment.this).setLayoutManager(new GridLayoutManager(getDashboardActivity(DashboardFourteenFragment.this), 1, GridLayoutManager.HORIZONTAL, false));
                    }

                    getVodSeriesGrid(DashboardFourteenFragment.this).setPreserveFocusAfterLayout(true);
                    getVodSeriesGrid(DashboardFourteenFragment.this).setHasFixedSize(true);
                    getVodSeriesGrid(DashboardFourteenFragment.this).setAdapter(mediaAdapter);

                    // Each selection change, including moves by D-pad, goes to scheduleSelection,
                    // which debounces the detail request.
                    getVodSeriesGrid(DashboardFourteenFragment.this).setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
                        @Override
                        public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                            super.onChildViewHolderSelected(parent, child, position, subposition);
                            dispatchScheduleSelection(DashboardFourteenFragment.this, position);
                        }
                    });
                }
            });
        } else {
            // INVISIBLE keeps the backdrop's layout space, while the grid is GONE; the no-data
            // text takes focus so D-pad focus still has a target.
            vodSeriesGrid.setVisibility(View.GONE);
            backgroundImage.setVisibility(View.INVISIBLE);
            noDataText.setVisibility(View.VISIBLE);
            noDataText.requestFocus();
        }
    }

    /**
     * -1 means nothing is selected yet, and delayedLoadRunnable returns early in that case.
     */
    public int selectedPosition = -1;
    /**
     * Main-looper handler for the 1000 ms selection delay; only delayedLoadRunnable is posted and
     * cancelled on it.
     */
    public Handler scrollHandler = new Handler(Looper.getMainLooper());
    /**
     * Requests detail info for the selected poster so the backdrop can follow the selection.
     * baseUrl and selectedItemId are written before each request because the callbacks' onError
     * retry rebuilds its URL from them. The first attempt is a CloudSyncTask.POST, and the retry
     * a CloudSyncTask.GET.
     */
    public Runnable delayedLoadRunnable = new Runnable() {
        @Override
        public void run() {
            // Returns when the row is empty or no position is selected; types other than VodModel
            // and SeriesModel also send no request.
            if (getCurrentMedia(DashboardFourteenFragment.this) != null && !getCurrentMedia(DashboardFourteenFragment.this).isEmpty()) {
                if (selectedPosition == -1) return;

                // The player API endpoint on the connection's domain is used for non-code
                // connections; code-mode ones build their URL with FetchDataActivity.buildApiUrl.
                String movieUrl = getConnectionInfo(DashboardFourteenFragment.this).getDomain_url() + "/player_api.php";
                BaseModel selectedItem = (BaseModel) getCurrentMedia(DashboardFourteenFragment.this).get(selectedPosition);

                if (selectedItem instanceof VodModel) {
                    selectedItemId = ((VodModel) selectedItem).getStream_id();
                    UtilMethods.log(TAG + "url", String.valueOf(movieUrl + "_" + selectedItemId));

                    // In code mode, the credentials and type come from the movie server entry in
                    // the login JSON. A request goes out only when both are non-empty and the type
                    // equals the literal checked.
                    boolean isXtream = FetchDataActivity.isCodeMode(getConnectionInfo(DashboardFourteenFragment.this));
                    if (isXtream) {
                        ModelServerinfo modelServerinfo = new Gson().fromJson(getConnectionInfo(DashboardFourteenFragment.this).getCodelogindata(), ModelServerinfo.class);
                        Movie movie = modelServerinfo.getServerInfo().getMovie();
                        if (!TextUtils.isEmpty(movie.getUsername()) && !TextUtils.isEmpty(movie.getPassowrd()) && movie.getType().equalsIgnoreCase("Xtream")) {
                            baseUrl = FetchDataActivity.buildApiUrl(true, getConnectionInfo(DashboardFourteenFragment.this));
                            new CloudSyncTask(getDashboardActivity(DashboardFourteenFragment.this), CloudSyncTask.POST, FetchDataActivity.buildApiUrl(true, getConnectionInfo(DashboardFourteenFragment.this)), null, getMovieInfoCallback(DashboardFourteenFragment.this)).execute();
                        }
                    } else if (!TextUtils.isEmpty(getConnectionInfo(DashboardFourteenFragment.this).getUsername()) && !TextUtils.isEmpty(getConnectionInfo(DashboardFourteenFragment.this).getPassword())) {
                        baseUrl = movieUrl;
                        new CloudSyncTask(getDashboardActivity(DashboardFourteenFragment.this), CloudSyncTask.POST, movieUrl, null, getMovieInfoCallback(DashboardFourteenFragment.this)).execute();
                    }
                } else if (selectedItem instanceof SeriesModel) {
                    selectedItemId = ((SeriesModel) selectedItem).getSeries_id();

                    boolean isXtream = FetchDataActivity.isCodeMode(getConnectionInfo(DashboardFourteenFragment.this));
                    if (isXtream) {
                        ModelServerinfo modelServerinfo = new Gson().fromJson(getConnectionInfo(DashboardFourteenFragment.this).getCodelogindata(), ModelServerinfo.class);
                        Show show = modelServerinfo.getServerInfo().getShow();
                        if (!TextUtils.isEmpty(show.getUsername()) && !TextUtils.isEmpty(show.getPassowrd()) && show.getType().equalsIgnoreCase("Xtream")) {
                            baseUrl = FetchDataActivity.buildApiUrl(false, getConnectionInfo(DashboardFourteenFragment.this));
                            new CloudSyncTask(getDashboardActivity(DashboardFourteenFragment.this), CloudSyncTask.POST, FetchDataActivity.buildApiUrl(false, getConnectionInfo(DashboardFourteenFragment.this)), null, getSeriesInfoCallback(DashboardFourteenFragment.this)).execute();
                        }
                    } else if (!TextUtils.isEmpty(getConnectionInfo(DashboardFourteenFragment.this).getUsername()) && !TextUtils.isEmpty(getConnectionInfo(DashboardFourteenFragment.this).getPassword())) {
                        baseUrl = movieUrl;
                        new CloudSyncTask(getDashboardActivity(DashboardFourteenFragment.this), CloudSyncTask.POST, movieUrl, null, getSeriesInfoCallback(DashboardFourteenFragment.this)).execute();
                    }
                }
            }
        }
    };
    /**
     * An empty or null value makes either callback's onError return without retrying.
     */
    public String baseUrl = "";
    /**
     * Also read by buildRequest when the POST body is built, so the request carries the id from
     * the latest selection.
     */
    public String selectedItemId;

    /**
     * One shared callback object for every movie detail request. buildRequest makes a multipart
     * POST body, onResponse parses the reply into mediaInfo, and onSuccess passes mediaInfo to
     * applyMediaBackdrop. mediaInfo is replaced only when a reply has an info object; otherwise it
     * keeps its earlier value.
     */
    public ApiCallback movieInfoCallback = new ApiCallback() {
        public String errorMessage = null;
        public MediaInfoModel mediaInfo;

        @Override
        public void onStart() {
        }

        @Override
        public void onError(String message, int code) {
            // Retries only for error code 5 or 0, and only while no retry is pending, which limits
            // it to one retry until a reply clears the flag.
            if ((code == 5 || code == 0) && !vodInfoRetryPending) {
                if (baseUrl == null || baseUrl.equalsIgnoreCase("")) {
                    return;
                }
                // Set before the GET starts, so an error from the retry itself cannot start a
                // further retry.
                vodInfoRetryPending = true;
                HashMap<String, String> param = new LinkedHashMap<>();
                param.put("username", FetchDataActivity.getUsername(true, getConnectionInfo(DashboardFourteenFragment.this)));
                param.put("password", FetchDataActivity.getPassword(true, getConnectionInfo(DashboardFourteenFragment.this)));
                param.put("action", "get_vod_info");
                param.put("vod_id", selectedItemId);
                // The retry sends the same fields as buildRequest, but as query parameters that
                // UtilMethods.buildUrl appends to baseUrl, with GET instead of POST.
                new CloudSyncTask(getDashboardActivity(DashboardFourteenFragment.this), CloudSyncTask.GET, UtilMethods.buildUrl(baseUrl, param), null, getMovieInfoCallback(DashboardFourteenFragment.this)).execute();
            }
        }

        @Override
        public HashMap<String, String> getHeaders() {
            return null;
        }

        @Override
        public void onStream(@Nullable InputStream stream) {

        }

        @Override
        public void onSuccess() {
            // Always passes the current mediaInfo, which is null when no reply with an info object
            // has arrived yet; null brings up the placeholder.
            handleMediaInfo(DashboardFourteenFragment.this, "movie", mediaInfo);
        }

        // Clears the retry flag, then reads the info object. The name and poster are read
        // directly. Every field after the backdrop is read only when backdrop_path is a JSON
        // array. For example, {"info":{"backdrop_path":["a","b"]}} sets the backdrop to "a". A
        // JSONException records the unknown string in errorMessage.
        @Override
        public void onResponse(String response) {
            try {
                // Cleared before parsing, so even a reply that fails to parse allows a later error
                // to retry.
                vodInfoRetryPending = false;
                JSONObject mainObject = new JSONObject(response);

                if (mainObject.has("info")) {
                    mediaInfo = new MediaInfoModel();
                    JSONObject object = mainObject.getJSONObject("info");
                    if (object.has("o_name"))
                        mediaInfo.setName(object.getString("o_name"));

                    if (object.has("movie_image")) {
                        mediaInfo.setPoster_image(object.getString("movie_image"));
                    }

                    if (object.has("backdrop_path")) {
                        // A backdrop_path given as a plain string, or missing, leaves the backdrop
                        // and the later fields unset on the new MediaInfoModel.
                        if (object.get("backdrop_path") instanceof JSONArray) {
                            JSONArray jsonArray = object.getJSONArray("backdrop_path");
                            if (jsonArray.length() > 0) {
                                mediaInfo.setBack_image((String) jsonArray.get(0));
                            }

                            if (object.has("youtube_trailer")) {
                                mediaInfo.setYoutube_id(object.getString("youtube_trailer"));
                            }
                            if (object.has("genre")) {
                                mediaInfo.setGenre(object.getString("genre"));
                            }
                            if (object.has("plot")) {
                                mediaInfo.setPlot(object.getString("plot"));
                            }
                            if (object.has("cast")) {
                                mediaInfo.setCasts(object.getString("cast"));
                            }
                            if (object.has("rating")) {
                                // getDouble throws JSONException for a non-numeric rating; the
                                // catch then keeps whatever fields were already set.
                                mediaInfo.setRating(object.getDouble("rating"));
                            }
                            if (object.has("director")) {
                                mediaInfo.setDirector(object.getString("director"));
                            }
                            if (object.has("releasedate")) {
                                mediaInfo.setRelease_date(object.getString("releasedate"));
                            }
                            if (object.has("tmdb_id")) {
                                mediaInfo.setTmdb_id(object.getString("tmdb_id"));
                            }
                            if (object.has("duration_secs")) {
                                mediaInfo.setDuration(object.getString("duration_secs"));
                            }
                            // duration_secs is stored twice: once as a string and once parsed as a
                            // long.
                            if (object.has("duration_secs")) {
                                mediaInfo.setDuration_sec(object.getLong("duration_secs"));
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                errorMessage = getDashboardActivity(DashboardFourteenFragment.this).getString(R.string.unknown);
            }
        }

        @Override
        public RequestBody buildRequest() {
            new StringBuilder().append("setParams: username :").append(FetchDataActivity.getUsername(true, getConnectionInfo(DashboardFourteenFragment.this)));
            new StringBuilder().append("setParams: password :").append(FetchDataActivity.getPassword(true, getConnectionInfo(DashboardFourteenFragment.this)));
            MultipartBody.Builder builder = new MultipartBody.Builder();
            builder.setType(MultipartBody.FORM)
                    .addFormDataPart("username", FetchDataActivity.getUsername(true, getConnectionInfo(DashboardFourteenFragment.this)))
                    .addFormDataPart("password", FetchDataActivity.getPassword(true, getConnectionInfo(DashboardFourteenFragment.this)))
                    .addFormDataPart("action", "get_vod_info")
                    .addFormDataPart("vod_id", selectedItemId);
            return builder.build();
        }

    };

    /**
     * The series counterpart of movieInfoCallback. Its retry uses get_series_info and series_id,
     * and parsing reads name, cover and the first backdrop only.
     */
    public ApiCallback seriesInfoCallback = new ApiCallback() {
        public String errorMessage = null;

        public MediaInfoModel mediaInfo;

        @Override
        public void onStart() {
        }

        @Override
        public void onError(String message, int code) {
            // Unlike the movie callback, a retry is only attempted for code 5.
            if (code == 5 && !vodInfoRetryPending) {
                if (baseUrl == null || baseUrl.equalsIgnoreCase("")) {
                    return;
                }
                vodInfoRetryPending = true;
                HashMap<String, String> param = new LinkedHashMap<>();
                param.put("username", FetchDataActivity.getUsername(false, getConnectionInfo(DashboardFourteenFragment.this)));
                param.put("password", FetchDataActivity.getPassword(false, getConnectionInfo(DashboardFourteenFragment.this)));
                param.put("action", "get_series_info");
                param.put("series_id", selectedItemId);
                new CloudSyncTask(getDashboardActivity(DashboardFourteenFragment.this), CloudSyncTask.GET, UtilMethods.buildUrl(baseUrl, param), null, getSeriesInfoCallback(DashboardFourteenFragment.this)).execute();
            }
        }

        @Override
        public HashMap<String, String> getHeaders() {
            return null;
        }

        @Override
        public void onStream(@Nullable InputStream stream) {

        }

        @Override
        public void onSuccess() {
            // Passes the series info to applyMediaBackdrop, which uses only the backdrop URL.
            handleMediaInfo(DashboardFourteenFragment.this, "series", mediaInfo);
        }

        @Override
        public void onResponse(String response) {
            try {
                vodInfoRetryPending = false;
                JSONObject mainObject = new JSONObject(response);

                if (mainObject.has("info")) {
                    mediaInfo = new MediaInfoModel();
                    JSONObject object = mainObject.getJSONObject("info");
                    if (object.has("name"))
                        mediaInfo.setName(object.getString("name"));

                    if (object.has("cover")) {
                        mediaInfo.setPoster_image(object.getString("cover"));
                    }

                    if (object.has("backdrop_path")) {
                        // A backdrop_path given as anything but an array leaves the backdrop
                        // unset.
                        if (object.get("backdrop_path") instanceof JSONArray) {
                            JSONArray jsonArray = object.getJSONArray("backdrop_path");
                            if (jsonArray.length() > 0) {
                                // String.valueOf turns the first array element into text even when
                                // it is not a JSON string.
                                mediaInfo.setBack_image(String.valueOf(jsonArray.get(0)));
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                errorMessage = getDashboardActivity(DashboardFourteenFragment.this).getString(R.string.unknown);
            }
        }

        @Override
        public RequestBody buildRequest() {
            new StringBuilder().append("setParams: username :").append(FetchDataActivity.getUsername(false, getConnectionInfo(DashboardFourteenFragment.this)));
            new StringBuilder().append("setParams: password :").append(FetchDataActivity.getPassword(false, getConnectionInfo(DashboardFourteenFragment.this)));
            MultipartBody.Builder builder = new MultipartBody.Builder();
            builder.setType(MultipartBody.FORM)
                    .addFormDataPart("username", FetchDataActivity.getUsername(false, getConnectionInfo(DashboardFourteenFragment.this)))
                    .addFormDataPart("password", FetchDataActivity.getPassword(false, getConnectionInfo(DashboardFourteenFragment.this)))
                    .addFormDataPart("action", "get_series_info")
                    .addFormDataPart("series_id", selectedItemId);
            return builder.build();
        }
    };
}
