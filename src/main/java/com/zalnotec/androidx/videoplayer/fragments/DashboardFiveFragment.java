/*
 * Builds a dashboard screen inside DashBoardActivity: a grid of menu buttons and icons, an account
 * name and expiry header, a notification ticker and a small live-channel preview played by a
 * MediaPlayer onto a TextureView. onCreate captures the host activity and connection info.
 * onCreateView then runs bindViews (finds views, wires listeners, creates the player), bindData
 * (visibility from remote config, expiry text, ticker) and loadChannelList (decides whether the
 * radio icon appears). Each onResume calls loadChannel with errorRetryCount, which resolves a
 * channel from the database off the main thread and hands its URL to playUrl. Playback errors bump
 * that counter and reload, so the same fields (currentChannel, errorRetryCount, isPaused,
 * isStreamReady) tie the lifecycle callbacks to the player callbacks. Clicks go through one
 * onClick switch that mostly launches other activities with the connection info attached.
 */
package com.zalnotec.androidx.videoplayer.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.zalnotec.androidx.videoplayer.MyApplication;
import com.zalnotec.androidx.videoplayer.activities.AnnouncementActivity;
import com.zalnotec.androidx.videoplayer.activities.CategoryListActivity;
import com.zalnotec.androidx.videoplayer.activities.DashBoardActivity;
import com.zalnotec.androidx.videoplayer.activities.FetchDataActivity;
import com.zalnotec.androidx.videoplayer.activities.LiveTVActivity;
import com.zalnotec.androidx.videoplayer.activities.MultiScreenActivity;
import com.zalnotec.androidx.videoplayer.activities.RemainderListActivity;
import com.zalnotec.androidx.videoplayer.activities.SettingsFragmentActivity;
import com.zalnotec.androidx.videoplayer.activities.UniversalSearchHistoryLiveActivity;
import com.zalnotec.androidx.videoplayer.database.AppDatabase;
import com.zalnotec.androidx.videoplayer.models.ColorModel;
import com.zalnotec.androidx.videoplayer.models.ConnectionInfoModel;
import com.zalnotec.androidx.videoplayer.models.LiveChannelModel;
import com.zalnotec.androidx.videoplayer.models.LiveChannelWithEpgModel;
import com.zalnotec.androidx.videoplayer.models.ModelNotifications;
import com.zalnotec.androidx.videoplayer.models.RemoteConfigModel;
import com.zalnotec.androidx.videoplayer.models.XstreamUserInfoModel;
import com.zalnotec.androidx.videoplayer.models.mode_code.ModelServerinfo;
import com.zalnotec.androidx.videoplayer.utils.UtilMethods;
import com.zalnotec.androidx.videoplayer.views.MarqueeView;
import com.zalnotec.androidx.videoplayer.views.MastermindDashboardTextView;
import com.prime.tv.player.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.AccessChecker;
import unnamed.AnalyticsTracker;
import unnamed.AppConstants;
import unnamed.AppUtils;
import unnamed.BackgroundTask;
import unnamed.DialogCallbacks;
import unnamed.DialogUtils;
import unnamed.FocusScaleListener;
import unnamed.RequestNames;
import unnamed.SessionState;

/**
 * Registers itself as the click listener of nearly every view it binds, so all taps arrive in the
 * single onClick switch below and are told apart by view id.
 */
public class DashboardFiveFragment extends Fragment implements View.OnClickListener {
    public static final String TAG = "DashboardFiveFragment";
    /**
     * Argument keys written by newInstance and read back in onCreate; both sides must use the same
     * constants.
     */
    public static final String ARG_PARAM1 = "param1";
    public static final String ARG_PARAM2 = "param2";
    // Other views
    public MastermindDashboardTextView liveTvButton, moviesButton, seriesButton, epgButton, vpnButton, recentsButton,
            favouritesButton, settingsButton, catchUpButton, recordingButton, multiScreenButton, searchButton,
            appListButton, accountButton, btn247, remoteSupportButton;
    /**
     * Header and toolbar icons; several of them are shown or hidden by bindData from remote config
     * flags, and most get a FocusScaleListener in bindViews.
     */
    public ImageView radioImage, lockAppListImage, appListImage, switchAccountImage, logoutImage, searchImage,
            settingImage, refreshImage, wifiImage, appLogoImage, notificationImage, reminderImage;
    /**
     * expireDateText is filled either synchronously from code-login JSON in bindData or later from
     * the database by loadUserInfo.
     */
    public TextView accountNameText, expireDateText, noContentText, tickerTitleText;
    /**
     * Ticker row; it is hidden unless both stored notifications and the remote dashboard-ticker
     * flag are present.
     */
    public RelativeLayout tickerLayout;
    public MarqueeView tickerMarquee;
    /**
     * Parsed from the JSON string kept in the preference manager each time showNotificationTicker
     * runs.
     */
    public ModelNotifications notifications;
    // Video player
    public MediaPlayer mediaPlayer;
    /**
     * Made visible while a stream is preparing or buffering, and hidden once playback starts,
     * buffering ends or no URL is available.
     */
    public ProgressBar progressBar;
    /**
     * Its SurfaceTexture is wrapped in a Surface and handed to mediaPlayer when it becomes
     * available.
     */
    public TextureView textureView;
    /**
     * Tapping it opens the current channel full screen; playUrl detaches its click listener when
     * there is no URL to play.
     */
    public FrameLayout playerContainer;

    /**
     * False from loadChannel's onPreExecute until onPrepared starts playback; onPause only calls
     * pause() when it is true, so pause() is never called on a player that was not started.
     */
    public boolean isStreamReady = false;
    /**
     * Set by onPause and cleared by onResume; onPrepared reads it so a stream that finishes
     * preparing while the fragment is in the background is not started.
     */
    public boolean isPaused = false;
    /**
     * Doubles as the channel index passed to loadChannel; inside this class it only ever grows, so
     * onResume reloads at the index the error stepping reached.
     */
    public int errorRetryCount = 0;
    /**
     * True only when the last loadChannelList query returned a non-empty list.
     */
    public boolean hasChannels = false;

    // Models
    public ConnectionInfoModel connectionInfo;
    /**
     * Read from MyApplication in bindData; playUrl, showNotificationTicker, the VPN and catch-up
     * gates and the logout helpers all read it afterwards.
     */
    public RemoteConfigModel remoteConfig;
    /**
     * Written on the background thread in loadChannel and read on the main thread by the
     * player-container click; null when no channel could be resolved.
     */
    public LiveChannelWithEpgModel currentChannel;
    /**
     * Replaced wholesale by the result of loadChannelList's database query.
     */
    public List<LiveChannelModel> channelList = new ArrayList<>();
    /**
     * Set just before logout so the player's error callback stops scheduling new channel loads.
     */
    public boolean isLoggingOut = false;
    // Other
    public DashBoardActivity activity;
    /**
     * Copied from the arguments bundle in onCreate.
     */
    public String argParam1;
    public String argParam2;

    /**
     * Puts both parameters into an arguments Bundle rather than fields, because the framework
     * restores a fragment's arguments when it re-creates the fragment.
     */
    public static DashboardFiveFragment newInstance(String param1, String param2) {
        DashboardFiveFragment fragment = new DashboardFiveFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both values are captured once here; later changes to the static
        // DashBoardActivity.connectionInfo are not reflected in the connectionInfo field.
        activity = (DashBoardActivity) getActivity();
        connectionInfo = DashBoardActivity.connectionInfo;
        // Arguments are null when the fragment was constructed without newInstance, in which case
        // both params stay null.
        if (getArguments() != null) {
            argParam1 = getArguments().getString(ARG_PARAM1);
            argParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_dashboard_five, container, false);
        AnalyticsTracker.trackScreen("Dashboard 5 layout", activity);
        AnalyticsTracker.getInstance().trackLayout("5 layout");
        // Order matters: bindData and loadChannelList write to views that bindViews looks up, so
        // bindViews must run first.
        bindViews(view);
        bindData();
        loadChannelList();
        return view;
    }

    /**
     * Fills the header and sets icon visibility. The switch-account and logout icons are decided
     * by a cascade where later rules override earlier ones: the app-name check, then the
     * Xstream-mode check, then the access check. For example, with a matching app name and Xstream
     * mode on, the result is logout shown, unless checkAccess then returns true, which brings the
     * switch icon back.
     */
    private void bindData() {
        AppUtils.loadImage(activity, "app_logo", appLogoImage, R.drawable.logo_wide);
        remoteConfig = MyApplication.getRemoteConfig();
        String appName = MyApplication.getInstance().getPrefManager().getAppName();
        // Case-insensitive match on the stored app name; a null name takes the else branch.
        if (appName != null && appName.equalsIgnoreCase("Purple IPTV")) {
            switchAccountImage.setVisibility(View.VISIBLE);
            logoutImage.setVisibility(View.GONE);
        } else {
            switchAccountImage.setVisibility(View.GONE);
            logoutImage.setVisibility(View.VISIBLE);
        }
        // Falls back to a localized unknown label when no connection is known.
        if (DashBoardActivity.connectionInfo != null) {
            AppUtils.setAccountName(accountNameText, DashBoardActivity.connectionInfo);
        } else {
            accountNameText.setText(activity.getString(R.string.unknown));
        }
        // A TextView only runs its marquee scrolling while selected, so this lets long account
        // names scroll.
        accountNameText.setSelected(true);
        // With no remote config all of these icons keep the visibility set in the layout and the
        // app-name branch above stands.
        if (remoteConfig != null) {
            if (remoteConfig.getRemind_me()) {
                reminderImage.setVisibility(View.VISIBLE);
            } else {
                reminderImage.setVisibility(View.GONE);
            }
            if (remoteConfig.isShowWIFI()) {
                wifiImage.setVisibility(View.VISIBLE);
            } else {
                wifiImage.setVisibility(View.GONE);
            }
            if (remoteConfig.isShowSettings()) {
                settingImage.setVisibility(View.VISIBLE);
            } else {
                settingImage.setVisibility(View.GONE);
            }
            if (remoteConfig.isShowAppList()) {
                appListButton.setVisibility(View.VISIBLE);
            } else {
                appListButton.setVisibility(View.GONE);
            }
            if (remoteConfig.isPrivate_menu()) {
                lockAppListImage.setVisibility(View.VISIBLE);
            } else {
                lockAppListImage.setVisibility(View.GONE);
            }
            // Overrides the app-name decision whenever remote config is present.
            if (UtilMethods.isXstreamMode(remoteConfig)) {
                switchAccountImage.setVisibility(View.GONE);
                logoutImage.setVisibility(View.VISIBLE);
            } else {
                switchAccountImage.setVisibility(View.VISIBLE);
                logoutImage.setVisibility(View.GONE);
            }
            // Runs last, so when access is granted the switch-account icon wins over both earlier
            // rules.
            if (AccessChecker.checkAccess(remoteConfig, DashBoardActivity.connectionInfo)) {
                switchAccountImage.setVisibility(View.VISIBLE);
                logoutImage.setVisibility(View.GONE);
            }
        }
        if (connectionInfo != null) {
            // Code-login accounts carry their server info as a JSON string; other accounts read
            // expiry from the local database instead.
            if (FetchDataActivity.isCodeMode(connectionInfo)) {
                try {
                    ModelServerinfo serverInfo = new Gson().fromJson(connectionInfo.getCodelogindata(), ModelServerinfo.class);
                    if (serverInfo != null) {
                        if (serverInfo.getUserInfo() != null && serverInfo.getUserInfo().getExpDate() != null) {
                            // The stored expiry is in epoch seconds and is scaled to milliseconds
                            // for formatting; for example "1700000000" becomes 1700000000000 ms. A
                            // non-numeric value throws NumberFormatException, which the catch
                            // below turns into "N/A".
                            long jsvalue = Long.parseLong(serverInfo.getUserInfo().getExpDate());
                            long realTimestamp = jsvalue * 1000L;
                            String date = UtilMethods.formatDate(realTimestamp, "dd MMM yyyy");
                            expireDateText.setText(date);
                            new StringBuilder().append("bindData: exp date: ").append(date);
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
                expireDateText.setSelected(true);
            } else {
                // Asynchronous: the expiry text appears when the database read completes.
                loadUserInfo();
            }
        }
        showNotificationTicker();
    }

    /**
     * Looks up every view, attaches focus and click listeners, creates a fresh MediaPlayer and
     * wires the TextureView to it. Must run before bindData and before any loadChannel call, since
     * both use the views and the player found here.
     */
    private void bindViews(View view) {
        liveTvButton = view.findViewById(R.id.ll_livetv);
        moviesButton = view.findViewById(R.id.ll_movies);
        seriesButton = view.findViewById(R.id.ll_series);
        epgButton = view.findViewById(R.id.ll_epg);
        vpnButton = view.findViewById(R.id.ll_vpn);
        recentsButton = view.findViewById(R.id.ll_recent);
        favouritesButton = view.findViewById(R.id.ll_favourite);
        settingsButton = view.findViewById(R.id.ll_settings);
        catchUpButton = view.findViewById(R.id.ll_catch_up);
        recordingButton = view.findViewById(R.id.ll_recording);
        multiScreenButton = view.findViewById(R.id.ll_multi_screen);
        searchButton = view.findViewById(R.id.ll_search);
        appListButton = view.findViewById(R.id.ll_app_list);
        accountButton = view.findViewById(R.id.ll_account);
        btn247 = view.findViewById(R.id.ll_247);
        remoteSupportButton = view.findViewById(R.id.ll_remotesupport);
        radioImage = view.findViewById(R.id.iv_radio);
        // The focus listener gets the view and a factor of 1.7; the same factor is used for every
        // toolbar icon here.
        radioImage.setOnFocusChangeListener(new FocusScaleListener(radioImage, 1.7f));
        lockAppListImage = view.findViewById(R.id.iv_lock_app_list);
        appListImage = view.findViewById(R.id.iv_app_list);
        switchAccountImage = view.findViewById(R.id.iv_switch_account);
        logoutImage = view.findViewById(R.id.iv_logout);
        searchImage = view.findViewById(R.id.iv_search);
        settingImage = view.findViewById(R.id.iv_setting);
        refreshImage = view.findViewById(R.id.iv_refresh);
        wifiImage = view.findViewById(R.id.iv_wifi);
        accountNameText = view.findViewById(R.id.tv_account_name);
        expireDateText = view.findViewById(R.id.tv_expire_date);
        appLogoImage = view.findViewById(R.id.app_logo);
        noContentText = view.findViewById(R.id.txt_no_content);
        noContentText.setVisibility(View.GONE);
        tickerLayout = view.findViewById(R.id.rl_tickerinfo);
        tickerTitleText = view.findViewById(R.id.txt_tickertitle);
        tickerMarquee = view.findViewById(R.id.txttickertext);
        playerContainer = view.findViewById(R.id.fl_player);
        textureView = view.findViewById(R.id.texture_view);
        notificationImage = view.findViewById(R.id.ivNotification);
        notificationImage.setOnFocusChangeListener(new FocusScaleListener(notificationImage, 1.7f));
        notificationImage.setOnClickListener(this);
        // The notification icon is only offered on devices that AppUtils does not treat as TV
        // devices.
        if (!AppUtils.isTvDevice(activity)) {
            notificationImage.setVisibility(View.VISIBLE);
        } else {
            notificationImage.setVisibility(View.GONE);
        }
        progressBar = view.findViewById(R.id.progressBar_player);
        // Initialize MediaPlayer
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = new MediaPlayer();
        // The player only gets an output surface once the texture exists; the listener keeps the
        // Surface it created so it can be released when the texture goes away.
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            private Surface playerSurface;

            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
                if (mediaPlayer != null) {
                    // MediaPlayer needs a Surface, not a SurfaceTexture, so the texture is wrapped
                    // here; each availability event creates a new wrapper.
                    Surface surface = new Surface(surfaceTexture);
                    playerSurface = surface;
                    mediaPlayer.setSurface(surface);
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // Returning true lets TextureView release the SurfaceTexture; the Surface created
                // for it is released here.
                if (playerSurface != null) {
                    playerSurface.release();
                    playerSurface = null;
                }
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });
        // Each dashboard tile is configured with its label, a gravity value, an icon and a size
        // taken from a dimension resource; getDimension returns pixels as a float, which the cast
        // truncates.
        liveTvButton.setup(activity.getString(R.string.str_dashboard_live_tv), Gravity.CENTER, R.drawable.new_ic_tv, (int) activity.getResources().getDimension(R.dimen
                .dashboard_image_size_mastermind_30));
        moviesButton.setup(activity.getString(R.string.str_dashboard_movie), Gravity.CENTER, R.drawable.new_ic_movies, (int) activity.getResources().getDimension(R.dimen
                .dashboard_image_size_mastermind_20));
        seriesButton.setup(activity.getString(R.string.str_dashboard_series), Gravity.CENTER, R.drawable.new_ic_series, (int) activity.getResources().getDimension(R.dimen
                .dashboard_image_size_mastermind_20));
        vpnButton.setup(activity.getString(R.string.str_dashboard_vpn), Gravity.CENTER, R.drawable.ic_settings_vpn_svg, (int) activity.getResources().getDimension(R.dimen
                .dashboard_image_size_mastermind_20));
        appListButton.setup(activity.getString(R.string.str_dashboard_app_list), Gravity.CENTER, R.drawable.ic_settings_app, (int) activity.getResources().getDimension(R
                .dimen.dashboard_image_size_mastermind_20));
        epgButton.setup(activity.getString(R.string.str_dashboard_epg), Gravity.CENTER, R.drawable.new_ic_epg, (int) activity.getResources().getDimension(R.dimen
                .dashboard_image_size_mastermind_30));
        recentsButton.setup(activity.getString(R.string.str_dashboard_recents), Gravity.CENTER, R.drawable.new_ic_history, 0);
        favouritesButton.setup(activity.getString(R.string.str_dashboard_favourites), 15, R.drawable.new_ic_favourites, 0);
        settingsButton.setup(activity.getString(R.string.str_dashboard_settings), Gravity.CENTER, R.drawable.new_ic_settings, (int) activity.getResources().getDimension(R
                .dimen.dashboard_image_size_mastermind_20));
        catchUpButton.setup(activity.getString(R.string.str_dashboard_catch_up), Gravity.CENTER, R.drawable.new_ic_catch_up, (int) activity.getResources().getDimension(R
                .dimen.dashboard_image_size_mastermind_30));
        recordingButton.setup(activity.getString(R.string.str_dashboard_recording), 15, R.drawable.new_ic_recording, (int) activity.getResources().getDimension(R
                .dimen.dashboard_image_size_mastermind_20));
        multiScreenButton.setup(activity.getString(R.string.str_dashboard_multi_screen), Gravity.CENTER, R.drawable.new_ic_multi_screen, (int) activity.getResources().getDimension
                (R.dimen.dashboard_image_size_mastermind_30));
        searchButton.setup(activity.getString(R.string.str_search), Gravity.CENTER, R.drawable.ic_search_svg, 0);
        accountButton.setup(activity.getString(R.string.settings_acc), Gravity.CENTER, R.drawable.ic_dashboard_acc_info, (int) activity.getResources().getDimension(R.dimen
                .dashboard_image_size_mastermind_30));
        btn247.setup(activity.getString(R.string.str_dashboard_247), Gravity.CENTER, R.drawable.ic_247_video_white_24dp, (int) activity.getResources().getDimension(R.dimen
                .dashboard_image_size_mastermind_20));
        remoteSupportButton.setup(activity.getString(R.string.str_dashboard_remotesupport), Gravity.CENTER, R.drawable.ic_share_screen_white_svg, (int) activity.getResources().getDimension(R.dimen.dashboard_image_size_mastermind_20));
        appListImage.setOnFocusChangeListener(new FocusScaleListener(appListImage, 1.7f));
        searchImage.setOnFocusChangeListener(new FocusScaleListener(searchImage, 1.7f));
        settingImage.setOnFocusChangeListener(new FocusScaleListener(settingImage, 1.7f));
        wifiImage.setOnFocusChangeListener(new FocusScaleListener(wifiImage, 1.7f));
        refreshImage.setOnFocusChangeListener(new FocusScaleListener(refreshImage, 1.7f));
        logoutImage.setOnFocusChangeListener(new FocusScaleListener(logoutImage, 1.7f));
        switchAccountImage.setOnFocusChangeListener(new FocusScaleListener(switchAccountImage, 1.7f));
        lockAppListImage.setOnFocusChangeListener(new FocusScaleListener(lockAppListImage, 1.7f));
        // reminderImage is looked up here, still before bindData toggles its visibility from
        // remote config.
        reminderImage = view.findViewById(R.id.iv_reminder_list);
        reminderImage.setOnFocusChangeListener(new FocusScaleListener(reminderImage, 1.7f));
        reminderImage.setOnClickListener(this);
        appListButton.setOnClickListener(this);
        accountButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        liveTvButton.setOnClickListener(this);
        moviesButton.setOnClickListener(this);
        seriesButton.setOnClickListener(this);
        epgButton.setOnClickListener(this);
        vpnButton.setOnClickListener(this);
        favouritesButton.setOnClickListener(this);
        catchUpButton.setOnClickListener(this);
        recordingButton.setOnClickListener(this);
        multiScreenButton.setOnClickListener(this);
        settingsButton.setOnClickListener(this);
        switchAccountImage.setOnClickListener(this);
        searchImage.setOnClickListener(this);
        recentsButton.setOnClickListener(this);
        settingImage.setOnClickListener(this);
        wifiImage.setOnClickListener(this);
        refreshImage.setOnClickListener(this);
        logoutImage.setOnClickListener(this);
        appListImage.setOnClickListener(this);
        lockAppListImage.setOnClickListener(this);
        // Set unconditionally here; playUrl removes it again when there is no URL and restores it
        // when one is found.
        playerContainer.setOnClickListener(this);
        btn247.setOnClickListener(this);
        remoteSupportButton.setOnClickListener(this);
        radioImage.setOnClickListener(this);
        // Set initial focus
        liveTvButton.requestFocus();
    }

    /**
     * Reads the stored Xstream user info for the current account off the main thread and shows its
     * expiry in onPostExecute. Only called by bindData after it has checked that connectionInfo is
     * non-null, which the uid lookup relies on.
     */
    @SuppressLint("StaticFieldLeak")
    private void loadUserInfo() {
        new BackgroundTask<Void, Void>() {
            private XstreamUserInfoModel userInfo;
            private String expiryText;

            @Override public Void doInBackground(Void... voids) {
                userInfo = AppDatabase.getInstance(activity).getXstreamUserInfo(connectionInfo.getUid());
                return null;
            }

            @Override public void onPostExecute(Void result) {
                super.onPostExecute(result);
                // When no row exists for this uid the expiry text is left as it was.
                if (userInfo != null) {
                    // A missing or empty expiry date is shown as the localized "unlimited" text;
                    // otherwise the seconds value is scaled by 1000, so "1700000000" is formatted
                    // from 1700000000000 ms.
                    if (userInfo != null && userInfo.getExpiry_date() != null && !userInfo.getExpiry_date().equalsIgnoreCase("")) {
                        expiryText = UtilMethods.formatDate(Long.parseLong(userInfo.getExpiry_date()) * 1000L, "dd MMM yyyy");
                    } else {
                        expiryText = activity.getString(R.string.str_unlimited);
                    }
                    UtilMethods.logDebug("expire123_", String.valueOf(expiryText));
                    // Second guard in case formatting produced an empty string.
                    if (!TextUtils.isEmpty(expiryText)) {
                        expireDateText.setText(expiryText);
                    } else {
                        expireDateText.setText(activity.getString(R.string.str_unlimited));
                    }
                    expireDateText.setSelected(true);
                }
            }
        }.execute();
    }

    /**
     * Shows the ticker only when stored notifications parse to an object and the remote config
     * enables the dashboard ticker; in every other case the row is hidden.
     */
    private void showNotificationTicker() {
        notifications = new Gson().fromJson(MyApplication.getInstance().getPrefManager().getNotificationsJson(), ModelNotifications.class);

        if (notifications != null) {
            if (remoteConfig.getDashbord_ticker()) {
                tickerLayout.setVisibility(View.VISIBLE);
                tickerTitleText.setText(notifications.getTitle());
                tickerMarquee.setText(notifications.getMsg());
                // Started after both texts are set so the marquee measures the final message.
                tickerMarquee.startMarquee();
            } else {
                tickerLayout.setVisibility(View.GONE);
            }
        } else {
            tickerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Delegates to UtilMethods with the stream type; onClick passes "live", "movie" or "series".
     */
    @SuppressLint("StaticFieldLeak") private void loadCategory(final String stream_type) {
        UtilMethods.openStreamCategory(activity, connectionInfo, stream_type);
    }

    /**
     * Loads every live channel from the database off the main thread and, if there is at least
     * one, shows the radio icon. The icon is only ever made visible here, never hidden, so its
     * starting state comes from the layout.
     */
    @SuppressLint("StaticFieldLeak")
    private void loadChannelList() {
        new BackgroundTask<Void, Void>() {
            @Override
            public Void doInBackground(Void... voids) {
                channelList = AppDatabase.getInstance(activity).getAllLiveChannels();
                return null;
            }

            @Override
            public void onPostExecute(Void result) {
                super.onPostExecute(result);
                // A null result and an empty list are treated alike: hasChannels ends false.
                if (channelList != null) {
                    if (!channelList.isEmpty()) {
                        hasChannels = true;
                        radioImage.setVisibility(View.VISIBLE);
                    } else {
                        hasChannels = false;
                    }
                } else {
                    hasChannels = false;
                }
            }
        }.execute();
    }

    /**
     * Resolves the channel at channelIndex in the background and plays it. The chosen channel is
     * stored in currentChannel and its URL is passed to playUrl on the main thread, even when it
     * is null, so playUrl can show the no-content state.
     */
    @SuppressLint("StaticFieldLeak") private void loadChannel(final int channelIndex) {
        new BackgroundTask<Void, Void>() {
            private String streamUrl;

            // Runs on the main thread before the query; clearing isStreamReady here keeps onPause
            // from pausing the player while it is being reset for the new stream.
            @Override public void onPreExecute() {
                super.onPreExecute();
                progressBar.setVisibility(View.VISIBLE);
                isStreamReady = false;
            }

            @Override public Void doInBackground(Void... voids) {
                // The first entry of this list supplies the category name whose channels are
                // indexed below.
                List<LiveChannelModel> liveCategories = AppDatabase.getInstance(activity).getLiveChannels(connectionInfo.getUid(), true, "live");
                LiveChannelWithEpgModel savedChannel = AppDatabase.getInstance(activity).getLastPlayedChannel(connectionInfo.getUid());
                // A channel stored for this account takes priority until an error has moved the
                // index past 0. Otherwise the first live category's channel list is used, indexed
                // by channelIndex.
                if (savedChannel == null || channelIndex > 0) {
                    currentChannel = null;
                    // No live categories means no channel and so a null URL.
                    if (liveCategories != null && !liveCategories.isEmpty()) {
                        List<LiveChannelWithEpgModel> liveChannelList = AppDatabase.getInstance(activity).getLiveChannelsWithEpg(connectionInfo.getUid(),
                                liveCategories.get(0).getCategory_name());
                        UtilMethods.logDebug("groupList123_liveChannelList", String.valueOf(liveChannelList));
                        // The index must be inside the list; otherwise currentChannel stays null.
                        if (liveChannelList != null && liveChannelList.size() > channelIndex) {
                            currentChannel = liveChannelList.get(channelIndex);
                        }
                    }
                } else {
                    currentChannel = savedChannel;
                }
                // The URL stays null when no channel was chosen or the chosen one has no live
                // model.
                if (currentChannel != null) {
                    LiveChannelModel liveChannelModel = currentChannel.getLiveTVModel();
                    if (liveChannelModel != null) {
                        // A stream id that already contains "http" is used as the full URL; any
                        // other id is expanded by AppUtils from the connection info with "ts" as
                        // the extension and the channel's TS and M3U8 links.
                        if (liveChannelModel.getStream_id().contains("http")) {
                            streamUrl = liveChannelModel.getStream_id();
                        } else {
                            streamUrl = AppUtils.buildStreamUrl(activity, connectionInfo, "live", liveChannelModel.getStream_id(), "ts",
                                    liveChannelModel.getLinkTS(), liveChannelModel.getLinkM3u8());
                        }
                    }
                }
                return null;
            }

            // Back on the main thread, where MediaPlayer calls and view updates belong.
            @Override public void onPostExecute(Void result) {
                super.onPostExecute(result);
                playUrl(streamUrl);
            }
        }.execute();
    }

    /**
     * Starts asynchronous playback of url on the shared player, or shows the no-content text for a
     * null or empty URL. Callbacks set here drive the progress bar, the isStreamReady flag and the
     * error-retry loop back into loadChannel.
     */
    private void playUrl(String url) {
        UtilMethods.logDebug("groupList123_url", String.valueOf(url));
        if (url != null && !url.equalsIgnoreCase("")) {
            noContentText.setVisibility(View.GONE);
            // Restores the full-screen tap that an earlier empty URL may have removed.
            playerContainer.setOnClickListener(this);
            try {
                // reset() returns the player to the Idle state, which setDataSource requires,
                // whatever it was doing for the previous channel.
                mediaPlayer.reset();
                Map<String, String> headers = new HashMap<>();
                // A single header taken from remote config is sent with the stream request.
                headers.put(remoteConfig.getOnlineHeaderKey(), remoteConfig.getOnlineHeaderValue());
                mediaPlayer.setDataSource(activity, Uri.parse(url), headers);
                // The listeners are set after prepareAsync; the player was created on the main
                // thread, so its callbacks arrive through the main thread's message loop after
                // this method returns and find them in place.
                mediaPlayer.prepareAsync();
                progressBar.setVisibility(View.VISIBLE);
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override public void onPrepared(MediaPlayer mediaPlayer) {
                        // If the fragment paused during preparation, the player is left prepared
                        // but not started and the spinner stays up; the next onResume loads the
                        // channel again from scratch.
                        if (!isPaused) {
                            progressBar.setVisibility(View.GONE);
                            mediaPlayer.start();
                            isStreamReady = true;
                        }
                    }
                });
                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                        UtilMethods.logDebug("groupList123_error", String.valueOf(i));
                        // Each playback error bumps this counter, and the counter is then used as
                        // the channel index for the next load. Repeated errors therefore step
                        // through the first live category one channel at a time: index 0, then 1,
                        // then 2. A saved channel is used only at index 0, and an index past the
                        // end of the list leaves no channel, so the stepping stops there.
                        errorRetryCount = errorRetryCount + 1;
                        if (!isLoggingOut) {
                            loadChannel(errorRetryCount);
                        }
                        // Returning true marks the error as handled, so the player does not also
                        // invoke a completion callback for it.
                        return true;
                    }
                });
                mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                    @Override public boolean onInfo(MediaPlayer mediaPlayer, int what, int i1) {
                        UtilMethods.logDebug("groupList123_onInfo", String.valueOf(what));
                        // Only the buffering start and end events move the progress bar; all other
                        // info codes are just logged.
                        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                            progressBar.setVisibility(View.VISIBLE);
                        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                            progressBar.setVisibility(View.GONE);
                        }
                        // False tells the player this info event was not consumed.
                        return false;
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                progressBar.setVisibility(View.GONE);
                noContentText.setVisibility(View.VISIBLE);
            }
        } else {
            noContentText.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            playerContainer.setOnClickListener(null);
        }
    }

    /**
     * If the recording app is installed, builds explicit share intents for each of its activities
     * that accept ACTION_SEND with any type, each carrying this app's colors, remote config and
     * recording path, and offers them in a chooser. Otherwise it opens the recording-plugin page
     * of the settings screen.
     */
    private void openRecordingList() {
        if (AppUtils.isAppInstalled(activity, AppConstants.RECORDING_PACKAGE)) {
            List<Intent> targetShareIntents = new ArrayList<Intent>();
            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            shareIntent.setType("*/*");
            final PackageManager pm = activity.getPackageManager();
            List<ResolveInfo> resInfo = pm.queryIntentActivities(shareIntent, 0);
            for (int i = 0; i < resInfo.size(); i++) {
                ResolveInfo ri = resInfo.get(i);
                String packageName = ri.activityInfo.packageName;
                // Substring match, so any resolved package whose name contains the recording
                // package constant is included.
                if (packageName.contains(AppConstants.RECORDING_PACKAGE)) {
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
                    intent.setAction(Intent.ACTION_SEND);
                    intent.setType("*/*");
                    // The colors are packed into a model and sent as JSON so the receiving app
                    // gets this app's theme values along with the config.
                    ColorModel colorModel = new ColorModel();
                    colorModel.setUnselected_btn_color(activity.getResources().getColor(R.color.unselected_btn_color));
                    colorModel.setUnselected_categoryList(activity.getResources().getColor(R.color.unselected_categoryList));
                    colorModel.setSelected_color(activity.getResources().getColor(R.color.selected_color));
                    colorModel.setFocused_selected_color(activity.getResources().getColor(R.color.focused_selected_color));
                    colorModel.setSelected_categoryList(activity.getResources().getColor(R.color.selected_categoryList));
                    colorModel.setSecondary_text_color(activity.getResources().getColor(R.color.secondary_text_color));
                    colorModel.setColor_dialog_bg(activity.getResources().getColor(R.color.color_dialog_bg));
                    colorModel.setTab_selected(activity.getResources().getColor(R.color.tab_selected));
                    colorModel.setFocused_color(activity.getResources().getColor(R.color.focused_color));
                    Gson gson = new Gson();
                    String json = gson.toJson(colorModel);
                    String jsonremoteconfig = gson.toJson(remoteConfig);
                    Bundle sendBundle = new Bundle();
                    sendBundle.putString("remoteConfigModelforrecording", jsonremoteconfig);
                    sendBundle.putString("reqtype", "showrecordinglist");
                    sendBundle.putString("colorModelforrecording", json);
                    sendBundle.putString("currently_selected_background_image", AppConstants.BACKGROUND_IMAGE);
                    intent.putExtra("showrecordinglist", sendBundle);
                    intent.putExtra("pkgname", activity.getPackageName());
                    intent.putExtra("ispathotgselected", DashBoardActivity.isPathOtgSelected());
                    intent.putExtra("path", MyApplication.getInstance().getPrefManager().getRecordingPath());
                    intent.setPackage(packageName);
                    targetShareIntents.add(intent);
                }
            }
            // With no matching activities nothing is launched and only a console line is printed.
            if (targetShareIntents.isEmpty()) {
                System.out.println("Do not Have Intent");
            } else {
                // The first intent becomes the chooser's main target and the remaining ones are
                // added as initial intents; with a single match the chooser holds just that one.
                Intent chooserIntent = Intent.createChooser(targetShareIntents.remove(0), "Choose app to share");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetShareIntents.toArray(new Parcelable[]{}));
                activity.startActivity(chooserIntent);
            }
        } else {
            Intent t = new Intent(activity, SettingsFragmentActivity.class);
            t.putExtra("req_name", RequestNames.RECORDING_PLUGIN);
            t.putExtra("req_tag", 12);
            t.putExtra("connectionInfoModel", connectionInfo);
            t.putExtra("reqfor", "Recording Plugin");
            activity.startActivity(t);
        }
    }

    /**
     * The flag is raised before logging out so a playback error during teardown does not start
     * another channel load.
     */
    @SuppressLint("StaticFieldLeak") private void performLogout() {
        isLoggingOut = true;
        AppUtils.logout(activity, connectionInfo, remoteConfig);
    }

    /**
     * Reloads the preview on every resume, starting from the current errorRetryCount, so a channel
     * skipped after errors stays skipped. isPaused is cleared first so the new stream starts once
     * prepared.
     */
    @Override public void onResume() {
        super.onResume();
        isPaused = false;
        try {
            loadChannel(errorRetryCount);
        } catch (Exception e) {
        }
    }

    /**
     * Pauses only a stream that actually started; a stream still preparing is instead held back by
     * the isPaused check in onPrepared.
     */
    @Override public void onPause() {
        super.onPause();
        isPaused = true;
        if (mediaPlayer != null && isStreamReady) {
            mediaPlayer.pause();
        }
    }

    /**
     * Frees the native player; the instance cannot be used for playback afterwards.
     */
    @Override public void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
    }

    /**
     * Dispatches on the clicked view's id. Every listener set in bindViews and playUrl routes
     * here, and each case either changes a small piece of shared state or starts another activity
     * with the connection info.
     */
    @Override public void onClick(View view) {
        AnalyticsTracker.getInstance().trackClick(view, this);
        switch (view.getId()) {
            // The 24/7 tile and the Live TV tile open the same live category screen and differ
            // only in the static RequestNames.is247Mode flag set just before.
            case R.id.ll_247:
                RequestNames.is247Mode = true;
                loadCategory("live");
                break;
            case R.id.ll_livetv:
                RequestNames.is247Mode = false;
                loadCategory("live");
                break;
            case R.id.ll_movies:
                loadCategory("movie");
                break;
            case R.id.ll_series:
                loadCategory("series");
                break;
            case R.id.ll_epg:
                gotoEpg();
                break;
            case R.id.ll_vpn:
                gotoVPNList();
                break;
            case R.id.ll_favourite:
                gotoFavourite();
                break;
            case R.id.ll_recent:
                gotoHistory();
                break;
            case R.id.ll_catch_up:
                gotoCatchUp();
                break;
            case R.id.ll_recording:
                openRecordingList();
                break;
            case R.id.ll_multi_screen:
                gotoMultiScreen();
                break;
            case R.id.ll_settings:
                UtilMethods.openSettings(remoteConfig, activity, connectionInfo);
                break;
            // The search icon and the search tile lead to the same screen.
            case R.id.iv_search:
            case R.id.ll_search:
                gotoSearchHistory();
                break;
            case R.id.iv_reminder_list:
                gotoReminderList();
                break;
            case R.id.ll_account:
                gotoAccount();
                break;
            // The shared login flag is cleared before the account switch starts.
            case R.id.iv_switch_account:
                SessionState.isLoggedIn = false;
                AppUtils.switchAccount(activity, connectionInfo, remoteConfig);
                break;
            case R.id.iv_logout:
                // Logout needs confirmation; only the confirm path clears the login flag and runs
                // performLogout.
                DialogUtils.showConfirmDialog(activity, activity.getResources().getString(R.string.str_logout_warning), new DialogCallbacks.ConfirmDialogListener() {
                    @Override
                    public void onConfirm(Dialog dialog) {
                        dialog.dismiss();
                        SessionState.isLoggedIn = false;
                        performLogout();
                    }

                    @Override
                    public void onCancel(Dialog dialog) {
                        dialog.dismiss();
                    }
                });
                break;
            case R.id.ll_app_list:
            case R.id.iv_app_list:
                gotoAppList();
                break;
            case R.id.iv_lock_app_list:
                gotoLockedAppList();
                break;
            case R.id.iv_setting:
                // Opening system settings is also confirmed first; the TV settings package is
                // preferred when installed, and the generic settings screen is used otherwise.
                DialogUtils.showConfirmDialog(activity, activity.getResources().getString(R.string.str_system_setting_warning), new DialogCallbacks.ConfirmDialogListener() {
                    @Override
                    public void onConfirm(Dialog dialog) {
                        dialog.dismiss();
                        try {
                            String TV_SETTINGS = "com.android.tv.settings";
                            if (UtilMethods.isPackageInstalled(activity, TV_SETTINGS)) {
                                Intent intent = new Intent();
                                // Explicit component launch of another package's activity, started
                                // in its own task.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                ComponentName cn = new ComponentName(TV_SETTINGS, TV_SETTINGS + ".MainSettings");
                                intent.setComponent(cn);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                                startActivity(intent);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(activity, "Something went wrong", Toast.LENGTH_SHORT).show();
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
                gotoRefreshData();
                break;
            // Braces scope the local intent to this case. Nothing opens until loadChannel has
            // resolved a channel.
            case R.id.fl_player: {
                if (currentChannel == null) {
                    break;
                }
                Intent intent = new Intent(activity, LiveTVActivity.class);
                intent.putExtra("media_type", "live_fullscreen");
                intent.putExtra("connectionInfoModel", DashBoardActivity.connectionInfo);
                intent.putExtra("currentPlayingChannel", currentChannel);
                intent.putExtra("currentlySelectedGroupName", currentChannel.getLiveTVModel().getCategory_name());
                activity.startActivity(intent);
                break;
            }
            // Opens the live player in radio-streams mode with the current connection.
            case R.id.iv_radio:
                Intent intent = new Intent(activity, LiveTVActivity.class);
                intent.putExtra("connectionInfoModel", connectionInfo);
                intent.putExtra("media_type", "radio_streams");
                startActivity(intent);
                break;
            case R.id.ivNotification:
                Intent ivNotificationIntent = new Intent(activity, AnnouncementActivity.class);
                ivNotificationIntent.putExtra("connectionInfoModel", connectionInfo);
                startActivity(ivNotificationIntent);
                break;
            case R.id.ll_remotesupport:
                gotoRemoteSupport();
                break;
            // Opens the settings host on its upgrade page.
            case R.id.ll_upgrade_to_premium:
                Intent t = new Intent(activity, SettingsFragmentActivity.class);
                t.putExtra("connectionInfoModel", connectionInfo);
                t.putExtra("req_name", RequestNames.UPGRADE);
                t.putExtra("req_tag", 20);
                startActivity(t);
                break;
        }
    }

    /**
     * The settings-host launches here and below share one pattern: the connection info plus a
     * req_name and req_tag pair telling SettingsFragmentActivity which page to show.
     */
    private void gotoAppList() {
        Intent t = new Intent(activity, SettingsFragmentActivity.class);
        t.putExtra("connectionInfoModel", connectionInfo);
        t.putExtra("req_name", RequestNames.APP_LIST);
        t.putExtra("req_tag", 22);
        startActivity(t);
    }

    private void gotoLockedAppList() {
        Intent t = new Intent(activity, SettingsFragmentActivity.class);
        t.putExtra("connectionInfoModel", connectionInfo);
        t.putExtra("req_name", RequestNames.LOCK_APP_LIST);
        t.putExtra("req_tag", 23);
        startActivity(t);
    }

    /**
     * For non-subscribers, when a rewarded ad is loaded and ready and the in-app status flag is
     * on, it shows the rewarded-unlock dialog and stops there. Otherwise the VPN page opens only
     * if remote config turns VPN on, and a no-permission toast appears in every other case.
     */
    private void gotoVPNList() {
        if (!remoteConfig.isIs_subscribed()) {
            if (activity.rewardedAd != null && activity.remoteConfigModel.getSub_in_app_status() && AppUtils.isRewardedAdReady(activity.rewardedAd)) {
                AppUtils.showRewardedUnlockDialog(activity, activity.getString(R.string.str_rewarded_unlock_vpn_header), activity.getString(R.string.str_rewarded_unlock_vpn_text), activity.rewardedAd);
                return;
            }
        }
        if (remoteConfig != null && remoteConfig.isIs_vpn_on()) {
            Intent t = new Intent(activity, SettingsFragmentActivity.class);
            t.putExtra("connectionInfoModel", connectionInfo);
            t.putExtra("req_name", RequestNames.VPN);
            t.putExtra("req_tag", 19);
            startActivity(t);
        } else {
            Toast.makeText(activity, activity.getResources().getString(R.string.no_permission), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Uses the static DashBoardActivity.connectionInfo instead of the copy captured in onCreate.
     */
    private void gotoRemoteSupport() {
        Intent t = new Intent(activity, SettingsFragmentActivity.class);
        t.putExtra("req_name", RequestNames.REQ_REMOTE_SUPPORT);
        t.putExtra("req_tag", 6);
        t.putExtra("connectionInfoModel", DashBoardActivity.connectionInfo);
        startActivity(t);
    }

    /**
     * The reminder list is opened with media_type "catch_up".
     */
    private void gotoReminderList() {
        Intent t = new Intent(activity, RemainderListActivity.class);
        t.putExtra("connectionInfoModel", connectionInfo);
        t.putExtra("media_type", "catch_up");
        startActivity(t);
    }

    /**
     * Search, favourites and history all open UniversalSearchHistoryLiveActivity and differ only
     * in the media_type extra.
     */
    private void gotoSearchHistory() {
        Intent t = new Intent(activity, UniversalSearchHistoryLiveActivity.class);
        t.putExtra("connectionInfoModel", connectionInfo);
        t.putExtra("media_type", "universal_search");
        startActivity(t);
    }

    /**
     * The EPG and catch-up entries share CategoryListActivity, selected by media_type.
     */
    private void gotoEpg() {
        Intent t = new Intent(activity, CategoryListActivity.class);
        t.putExtra("connectionInfoModel", connectionInfo);
        t.putExtra("media_type", "epg");
        startActivity(t);
    }

    private void gotoFavourite() {
        Intent t = new Intent(activity, UniversalSearchHistoryLiveActivity.class);
        t.putExtra("connectionInfoModel", connectionInfo);
        t.putExtra("media_type", "universal_favourite");
        startActivity(t);
    }

    private void gotoHistory() {
        Intent t = new Intent(activity, UniversalSearchHistoryLiveActivity.class);
        t.putExtra("connectionInfoModel", connectionInfo);
        t.putExtra("media_type", "universal_history");
        startActivity(t);
    }

    /**
     * Catch-up opens only when UtilMethods allows it for the current remote config; otherwise a
     * no-permission toast is shown.
     */
    private void gotoCatchUp() {
        if (UtilMethods.isCatchUpAllowed(remoteConfig)) {
            Intent t = new Intent(activity, CategoryListActivity.class);
            t.putExtra("connectionInfoModel", connectionInfo);
            t.putExtra("media_type", "catch_up");
            startActivity(t);
        } else {
            Toast.makeText(activity, activity.getResources().getString(R.string.no_permission), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Only the connection info is passed to the multi-screen view.
     */
    private void gotoMultiScreen() {
        Intent t = new Intent(activity, MultiScreenActivity.class);
        t.putExtra("connectionInfoModel", connectionInfo);
        startActivity(t);
    }

    /**
     * Opens the account page of the settings host.
     */
    private void gotoAccount() {
        Intent t = new Intent(activity, SettingsFragmentActivity.class);
        t.putExtra("connectionInfoModel", connectionInfo);
        t.putExtra("req_name", RequestNames.ACCOUNT);
        t.putExtra("req_tag", 1);
        startActivity(t);
    }

    /**
     * Opens the refresh page of the settings host.
     */
    private void gotoRefreshData() {
        Intent t = new Intent(activity, SettingsFragmentActivity.class);
        t.putExtra("connectionInfoModel", connectionInfo);
        t.putExtra("req_name", RequestNames.REFRESH);
        t.putExtra("req_tag", 17);
        startActivity(t);
    }
}
