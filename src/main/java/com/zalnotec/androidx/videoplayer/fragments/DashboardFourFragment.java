/*
 * Builds one of the app's dashboard screens: a grid of menu buttons and icons, an account and
 * expiry area, a notification ticker and a small live preview player. onCreate caches the host
 * DashBoardActivity and the static connection info, and onCreateView then finds the views, binds
 * config-driven visibility and text, and starts an asynchronous load of all live channels. Every
 * click listener set in initViews is this fragment, and onClick switches on the view id to start
 * another screen with intents that carry the connection model. Each onResume runs a background
 * database query that picks a channel and hands its stream URL to startPlayback, which rebuilds
 * the VLCPlayer. onPause and onStop stop that player and onDestroy releases it. The BackgroundTask
 * subclasses reach fragment state through the static accessors at the end of the class.
 */
package com.zalnotec.androidx.videoplayer.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.OptIn;
import androidx.fragment.app.Fragment;
import androidx.media3.common.util.UnstableApi;

import com.fof.android.vlcplayer.VLCPlayer;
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
 * The opt-in marker lets this class call media3 APIs annotated as unstable without lint errors.
 */
@OptIn(markerClass = UnstableApi.class)
public class DashboardFourFragment extends Fragment implements View.OnClickListener {
    public static final String TAG = "DashboardFourFragment";
    /**
     * Bundle keys under which newInstance stores its two strings and onCreate reads them back.
     */
    public static final String ARG_PARAM1 = "param1";
    public static final String ARG_PARAM2 = "param2";

    /**
     * Copied from the fragment arguments in onCreate; both stay null when the fragment was created
     * without arguments.
     */
    public String firstParam;
    public String secondParam;
    /**
     * Host activity, cast in onCreate. It is the Context for every intent, string, resource and
     * database lookup here, so onCreate must run before any of the view code.
     */
    public DashBoardActivity dashBoardActivity;
    /**
     * Snapshot of the static DashBoardActivity.connectionInfo taken in onCreate. Most launched
     * screens get it as the "connectionInfoModel" extra, and its uid keys the database queries in
     * the background tasks.
     */
    public ConnectionInfoModel connectionInfoModel;
    /**
     * Dashboard tiles. initViews gives each one its label, gravity, icon and icon size through
     * setup and routes its clicks to onClick.
     */
    public MastermindDashboardTextView liveTvButton, moviesButton, seriesButton, epgButton, vpnButton, settingsButton,catchUpButton,recordingButton,multiScreenButton,searchButton,
            appListButton,accountButton,recentButton,favouriteButton;
    public RelativeLayout tickerLayout;
    public ImageView reminderIcon, lockAppListIcon, appListIcon;
    public ImageView searchIcon, settingIcon, logoutIcon, wifiIcon, refreshIcon,notificationIcon,switchAccountIcon;
    public TextView tickerTitleText, accountNameText;
    public MarqueeView tickerText;
    /**
     * Assigned in bindData. It decides icon visibility, the VPN and catch-up permissions and the
     * stream request headers.
     */
    public RemoteConfigModel remoteConfig;
    public TextView noContentText, expireDateText;
    public FrameLayout playerContainer, textureContainer;
    public ImageView appLogoImage, radioIcon;
    /**
     * Channel picked by loadChannelForIndex on a background thread. A tap on the player frame is
     * ignored while this is null.
     */
    public LiveChannelWithEpgModel currentChannel;
    public ProgressBar playerProgressBar;
    /**
     * A new player is built on every startPlayback. The previous one is released first, and pause
     * and stop only stop it.
     */
    public VLCPlayer vlcPlayer;
    /**
     * Reset to false at the start of each channel load in onPreExecute.
     */
    public boolean isLoading = false;
    public ModelNotifications notifications;
    /**
     * True between onPause and the next onResume.
     */
    public boolean isPaused=false;

    /**
     * Replaced as a whole by loadChannelList with every live channel in the database. Only its
     * emptiness is checked, to decide whether the radio icon is shown.
     */
    public List<LiveChannelModel> liveChannels=new ArrayList<>();
    /**
     * Position in the first live category's channel list, used only when the database has no
     * last-played channel. At 0 the category's first channel is taken.
     */
    public int channelIndex=0;
    /**
     * Set by loadChannelList after the channel query finishes: true only for a non-null, non-empty
     * list.
     */
    public boolean hasChannels=false;
    /**
     * Raised in navigateToLogin just before the logout call.
     */
    public boolean isRedirected=false;

    /**
     * The framework recreates fragments through this public no-argument constructor, so state must
     * come from arguments, not constructor parameters.
     */
    public DashboardFourFragment() {
        // Required empty public constructor
    }

    /**
     * The strings go into the arguments Bundle rather than fields so they survive the fragment
     * being destroyed and recreated by the system.
     */
    public static DashboardFourFragment newInstance(String param1, String param2) {
        DashboardFourFragment fragment = new DashboardFourFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Throws ClassCastException if the fragment is attached to any other activity type. It
        // must be set here because initViews and bindData read it from onCreateView.
        dashBoardActivity = (DashBoardActivity) getActivity();
        // Reads the static field once. Later changes to DashBoardActivity.connectionInfo are not
        // seen by this copy, though bindData and the player tap read the static field directly.
        connectionInfoModel = DashBoardActivity.connectionInfo;
        if (getArguments() != null) {
            firstParam = getArguments().getString(ARG_PARAM1);
            secondParam = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_dashboard_four, container, false);
        // Records the screen and the layout choice with the analytics helper before any views are
        // bound.
        AnalyticsTracker.trackScreen("Dashboard 4 layout",dashBoardActivity);
        AnalyticsTracker.getInstance().trackLayout("4 layout");
        // Order matters: initViews fills the view fields that bindData then writes, and
        // loadChannelList's result touches radioIcon only after the views exist.
        initViews(view);
        bindData();
        loadChannelList();
        return view;
    }

    /**
     * Looks up every view from the inflated layout, configures the tiles, attaches focus and click
     * listeners and gives the live TV tile initial focus.
     */
    private void initViews(View view) {
        liveTvButton = view.findViewById(R.id.ll_livetv);
        moviesButton = view.findViewById(R.id.ll_movies);
        seriesButton = view.findViewById(R.id.ll_series);
        epgButton = view.findViewById(R.id.ll_epg);
        vpnButton = view.findViewById(R.id.ll_vpn);
        recentButton = view.findViewById(R.id.ll_recent);
        favouriteButton = view.findViewById(R.id.ll_favourite);
        settingsButton = view.findViewById(R.id.ll_settings);
        catchUpButton = view.findViewById(R.id.ll_catch_up);
        recordingButton = view.findViewById(R.id.ll_recording);
        multiScreenButton = view.findViewById(R.id.ll_multi_screen);
        searchButton = view.findViewById(R.id.ll_search);
        appListButton = view.findViewById(R.id.ll_app_list);
        accountButton = view.findViewById(R.id.ll_account);
        tickerLayout = view.findViewById(R.id.rl_tickerinfo);
        lockAppListIcon = view.findViewById(R.id.iv_lock_app_list);
        appListIcon = view.findViewById(R.id.iv_app_list);
        switchAccountIcon = view.findViewById(R.id.iv_switch_account);
        logoutIcon = view.findViewById(R.id.iv_logout);
        searchIcon = view.findViewById(R.id.iv_search);
        settingIcon = view.findViewById(R.id.iv_setting);
        refreshIcon = view.findViewById(R.id.iv_refresh);
        wifiIcon = view.findViewById(R.id.iv_wifi);
        accountNameText = view.findViewById(R.id.tv_account_name);
        tickerTitleText = view.findViewById(R.id.txt_tickertitle);
        noContentText = view.findViewById(R.id.txt_no_content);
        // Hidden at start. startPlayback shows it when there is no URL or the player cannot be
        // built.
        noContentText.setVisibility(View.GONE);
        tickerText = view.findViewById(R.id.txttickertext);
        expireDateText = view.findViewById(R.id.tv_expire_date);
        appLogoImage = view.findViewById(R.id.app_logo);
        notificationIcon = view.findViewById(R.id.ivNotification);
        // Each focusable icon gets its own FocusScaleListener with the same 1.7f factor.
        notificationIcon.setOnFocusChangeListener(new FocusScaleListener(notificationIcon, 1.7f));
        notificationIcon.setOnClickListener(this);

        // The notification icon is shown only in the mobile layout (the device type chosen in settings).
        if (!MyApplication.getInstance().getPrefManager().isTvLayout())
            notificationIcon.setVisibility(View.VISIBLE);
        else
            notificationIcon.setVisibility(View.GONE);
        // The player frame hosts the VLCPlayer view that setupVlcPlayer adds. Its click opens
        // full-screen live TV.
        playerContainer = view.findViewById(R.id.fl_player);
        textureContainer = view.findViewById(R.id.texture_view);
        playerProgressBar = view.findViewById(R.id.progressBar_player);
        radioIcon = view.findViewById(R.id.iv_radio);
        // The radio icon gets its focus listener here, but its visibility is only raised later by
        // loadChannelList once channels are known.
        radioIcon.setOnFocusChangeListener(new FocusScaleListener(radioIcon, 1.7f));
        //set icon and texts for buttons
        liveTvButton.setup(dashBoardActivity.getString(R.string.str_dashboard_live_tv), Gravity.CENTER, R.drawable.new_ic_tv,(int) dashBoardActivity.getResources().getDimension(R.dimen.dashboard_image_size_mastermind_30));
        moviesButton.setup(dashBoardActivity.getString(R.string.str_dashboard_movie), Gravity.CENTER, R.drawable.new_ic_movies,(int) dashBoardActivity.getResources().getDimension(R.dimen.dashboard_image_size_mastermind_20));
        seriesButton.setup(dashBoardActivity.getString(R.string.str_dashboard_series), Gravity.CENTER, R.drawable.new_ic_series,(int) dashBoardActivity.getResources().getDimension(R.dimen.dashboard_image_size_mastermind_20));
        vpnButton.setup(dashBoardActivity.getString(R.string.str_dashboard_vpn), Gravity.CENTER, R.drawable.ic_settings_vpn_svg,(int) dashBoardActivity.getResources().getDimension(R.dimen.dashboard_image_size_mastermind_20));
        appListButton.setup(dashBoardActivity.getString(R.string.str_dashboard_app_list), Gravity.CENTER, R.drawable.ic_settings_app,(int) dashBoardActivity.getResources().getDimension(R.dimen.dashboard_image_size_mastermind_20));
        epgButton.setup(dashBoardActivity.getString(R.string.str_dashboard_epg), Gravity.CENTER, R.drawable.new_ic_epg,(int) dashBoardActivity.getResources().getDimension(R.dimen.dashboard_image_size_mastermind_30));
        recentButton.setup(dashBoardActivity.getString(R.string.str_dashboard_recents), Gravity.CENTER, R.drawable.new_ic_history,0);
        favouriteButton.setup(dashBoardActivity.getString(R.string.str_dashboard_favourites), 15, R.drawable.new_ic_favourites,0);
        settingsButton.setup(dashBoardActivity.getString(R.string.str_dashboard_settings), Gravity.CENTER, R.drawable.new_ic_settings,(int) dashBoardActivity.getResources().getDimension(R.dimen.dashboard_image_size_mastermind_20));
        catchUpButton.setup(dashBoardActivity.getString(R.string.str_dashboard_catch_up), Gravity.CENTER, R.drawable.new_ic_catch_up,(int) dashBoardActivity.getResources().getDimension(R.dimen.dashboard_image_size_mastermind_30));
        recordingButton.setup(dashBoardActivity.getString(R.string.str_dashboard_recording), 15, R.drawable.new_ic_recording,(int) dashBoardActivity.getResources().getDimension(R.dimen.dashboard_image_size_mastermind_20));
        multiScreenButton.setup(dashBoardActivity.getString(R.string.str_dashboard_multi_screen), Gravity.CENTER, R.drawable.new_ic_multi_screen,(int) dashBoardActivity.getResources().getDimension(R.dimen.dashboard_image_size_mastermind_30));
        searchButton.setup(dashBoardActivity.getString(R.string.str_search), Gravity.CENTER, R.drawable.ic_search_svg,0);
        accountButton.setup(dashBoardActivity.getString(R.string.settings_acc), Gravity.CENTER, R.drawable.ic_dashboard_acc_info,(int) dashBoardActivity.getResources().getDimension(R.dimen.dashboard_image_size_mastermind_30));
        // Looked up after the tiles are set up. Its visibility is decided later by the remind-me
        // flag in bindData.
        reminderIcon = view.findViewById(R.id.iv_reminder_list);
        reminderIcon.setOnFocusChangeListener(new FocusScaleListener(reminderIcon, 1.7f));
        reminderIcon.setOnClickListener(this);
        appListIcon.setOnFocusChangeListener(new FocusScaleListener(appListIcon, 1.7f));
        searchIcon.setOnFocusChangeListener(new FocusScaleListener(searchIcon, 1.7f));
        settingIcon.setOnFocusChangeListener(new FocusScaleListener(settingIcon, 1.7f));
        wifiIcon.setOnFocusChangeListener(new FocusScaleListener(wifiIcon, 1.7f));
        refreshIcon.setOnFocusChangeListener(new FocusScaleListener(refreshIcon, 1.7f));
        logoutIcon.setOnFocusChangeListener(new FocusScaleListener(logoutIcon, 1.7f));
        switchAccountIcon.setOnFocusChangeListener(new FocusScaleListener(switchAccountIcon, 1.7f));
        lockAppListIcon.setOnFocusChangeListener(new FocusScaleListener(lockAppListIcon, 1.7f));


        // One listener for everything: onClick tells the views apart by id, so a new clickable
        // view also needs a matching case there.
        appListButton.setOnClickListener(this);
        accountButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        liveTvButton.setOnClickListener(this);
        moviesButton.setOnClickListener(this);
        seriesButton.setOnClickListener(this);
        epgButton.setOnClickListener(this);
        vpnButton.setOnClickListener(this);
        favouriteButton.setOnClickListener(this);
        catchUpButton.setOnClickListener(this);
        recordingButton.setOnClickListener(this);
        multiScreenButton.setOnClickListener(this);
        settingsButton.setOnClickListener(this);
        switchAccountIcon.setOnClickListener(this);
        searchIcon.setOnClickListener(this);
        recentButton.setOnClickListener(this);
        settingIcon.setOnClickListener(this);
        wifiIcon.setOnClickListener(this);
        refreshIcon.setOnClickListener(this);
        logoutIcon.setOnClickListener(this);
        appListIcon.setOnClickListener(this);
        lockAppListIcon.setOnClickListener(this);
        // startPlayback removes this listener when there is no stream URL, so taps on an empty
        // player do nothing.
        playerContainer.setOnClickListener(this);
        radioIcon.setOnClickListener(this);

        // Gives the first tile initial focus so D-pad navigation has a starting point.
        liveTvButton.requestFocus();

    }

    /**
     * Fills the logo, account name, expiry date and ticker and sets which icons are visible. Where
     * both an app-name check and config checks apply, later steps override earlier ones.
     */
    private void bindData() {
        // Loads the image stored under the "app_logo" key into the logo view, with logo_wide as
        // the fallback drawable.
        AppUtils.loadImage(dashBoardActivity, "app_logo", appLogoImage, R.drawable.logo_wide);
        remoteConfig = MyApplication.getRemoteConfig();

        // Show the switch account icon instead of logout for a specific app
        String appName = MyApplication.getInstance().getPrefManager().getAppName();
        // First choice between switch-account and logout. When remoteConfig is non-null, the mode
        // and access checks below overwrite both icons, so this result only stands when the config
        // is missing.
        if (appName != null && appName.equalsIgnoreCase("Example TV") ) {
            switchAccountIcon.setVisibility(View.VISIBLE);
            logoutIcon.setVisibility(View.GONE);
        } else {
            switchAccountIcon.setVisibility(View.GONE);
            logoutIcon.setVisibility(View.VISIBLE);
        }

        // Reads the static connection info here, not the copy cached in onCreate. When it is null
        // the account label shows the "unknown" string.
        if (DashBoardActivity.connectionInfo != null) {
            AppUtils.setAccountName(accountNameText, DashBoardActivity.connectionInfo);
        } else {
            accountNameText.setText(dashBoardActivity.getString(R.string.unknown));
        }

        // With no remote config, the reminder, Wi-Fi, settings, app-list and lock icons keep
        // whatever visibility the layout gives them.
        if (remoteConfig != null) {
            if (remoteConfig.getRemind_me()) {
                reminderIcon.setVisibility(View.VISIBLE);
            } else {
                reminderIcon.setVisibility(View.GONE);
            }
            if (remoteConfig.isShowWIFI()) {
                wifiIcon.setVisibility(View.VISIBLE);
            } else {
                wifiIcon.setVisibility(View.GONE);
            }

            if (remoteConfig.isShowSettings()) {
                settingIcon.setVisibility(View.VISIBLE);
            } else {
                settingIcon.setVisibility(View.GONE);
            }

            if (remoteConfig.isShowAppList()) {
                appListButton.setVisibility(View.VISIBLE);
            } else {
                appListButton.setVisibility(View.GONE);
            }
            if (remoteConfig.isPrivate_menu()) {
                lockAppListIcon.setVisibility(View.VISIBLE);
            } else {
                lockAppListIcon.setVisibility(View.GONE);
            }

            // Xstream mode shows logout. Any other mode shows switch account in its place.
            if (UtilMethods.isXstreamMode(remoteConfig)) {
                switchAccountIcon.setVisibility(View.GONE);
                logoutIcon.setVisibility(View.VISIBLE);
            } else {
                switchAccountIcon.setVisibility(View.VISIBLE);
                logoutIcon.setVisibility(View.GONE);
            }
            // Runs last so that when checkAccess returns true the switch-account icon is forced on
            // whatever the mode check chose.
            boolean isAccessBlocked = AccessChecker.checkAccess(remoteConfig, DashBoardActivity.connectionInfo);
            if (isAccessBlocked) {
                switchAccountIcon.setVisibility(View.VISIBLE);
                logoutIcon.setVisibility(View.GONE);
            }
        }

        if (connectionInfoModel != null) {
            // Code-mode logins keep the server info as JSON inside the connection. Its expiry is a
            // seconds count that is multiplied by 1000 for formatDate, so "86400" becomes 86400000
            // ms.
            if (FetchDataActivity.isCodeMode(connectionInfoModel)) {
                try {
                    String loginJson = connectionInfoModel.getCodelogindata();
                    ModelServerinfo modelServerInfo = new Gson().fromJson(loginJson, ModelServerinfo.class);
                    if (modelServerInfo != null) {
                        if (modelServerInfo.getUserInfo() != null && modelServerInfo.getUserInfo().getExpDate() != null) {
                            // A non-numeric expiry throws NumberFormatException here, which the
                            // catch below turns into "N/A".
                            long timestampMillis = Long.parseLong(modelServerInfo.getUserInfo().getExpDate()) * 1000L;
                            String expireDate = UtilMethods.formatDate(timestampMillis, "dd MMM yyyy");
                            expireDateText.setText(expireDate);
                            new StringBuilder().append("bindData: exp date: ").append(expireDate);
                        } else
                            expireDateText.setText("N/A");
                    } else expireDateText.setText("N/A");
                } catch (Exception e) {
                    e.printStackTrace();
                    expireDateText.setText("N/A");
                }
            } else {
                // Other modes read the expiry from the database on a background thread, and the
                // text view keeps its layout value until that task finishes.
                loadUserInfo();
            }


        }
        // Runs last because it reads remoteConfig, which is assigned earlier in this method.
        bindTicker();
    }

    /**
     * Parses the notifications JSON stored in preferences. Gson returns null for a null string,
     * which hides the ticker the same way as a missing notification does.
     */
    private void bindTicker() {
        String notificationJson = MyApplication.getInstance().getPrefManager().getNotificationsJson();
        notifications = new Gson().fromJson(notificationJson, ModelNotifications.class);
        if (notifications != null) {
            // The ticker needs both a parsed notification and the dashboard ticker flag in remote
            // config. Otherwise the whole ticker layout is hidden.
            if (remoteConfig.getDashbord_ticker()) {
                tickerLayout.setVisibility(View.VISIBLE);
                tickerTitleText.setText(notifications.getTitle());
                tickerText.setText(notifications.getMsg());
                // The marquee starts only after both texts are set, so it scrolls the current
                // message.
                tickerText.startMarquee();
            } else
                tickerLayout.setVisibility(View.GONE);
        } else
            tickerLayout.setVisibility(View.GONE);
    }

    /**
     * Routes every click to a destination by view id, after recording the click. Ids with no case
     * fall through and do nothing.
     */
    @Override
    public void onClick(View view) {
        AnalyticsTracker.getInstance().trackClick(view, this);

        switch (view.getId()) {
            case R.id.ll_livetv:
                // Live, movie and series tiles share one helper that differs only in the stream
                // type string.
                openStreamCategory("live");
                break;
            case R.id.ll_movies:
                openStreamCategory("movie");
                break;
            case R.id.ll_series:
                openStreamCategory("series");
                break;
            case R.id.ll_epg:
                // The EPG tile reuses the category list screen with media_type "epg".
                Intent intent = new Intent(dashBoardActivity, CategoryListActivity.class);
                intent.putExtra("connectionInfoModel", connectionInfoModel);
                intent.putExtra("media_type", "epg");
                startActivity(intent);
                break;
            case R.id.ll_vpn:
                // An unsubscribed user, with a loaded rewarded ad that is ready and in-app
                // subscription enabled, gets the unlock dialog instead, and the method returns
                // without opening VPN settings.
                if (!remoteConfig.isIs_subscribed() && dashBoardActivity.rewardedAd != null && dashBoardActivity.remoteConfigModel.getSub_in_app_status() && AppUtils.isRewardedAdReady(dashBoardActivity.rewardedAd)) {
                    AppUtils.showRewardedUnlockDialog(dashBoardActivity,dashBoardActivity.getString(R.string.str_rewarded_unlock_vpn_header),dashBoardActivity.getString(R.string.str_rewarded_unlock_vpn_text), dashBoardActivity.rewardedAd);
                    return;
                }
                // Otherwise VPN settings open only when the config turns VPN on, else a
                // no-permission toast is shown.
                if (remoteConfig != null && remoteConfig.isIs_vpn_on()) {
                    intent = new Intent(dashBoardActivity, SettingsFragmentActivity.class);
                    intent.putExtra("connectionInfoModel", connectionInfoModel);
                    // SettingsFragmentActivity is told which page to open by a request name plus a
                    // numeric req_tag. Here VPN uses 19, and the other cases pair app list with
                    // 22, lock app list with 23, account with 1, refresh with 17 and upgrade with
                    // 20.
                    intent.putExtra("req_name", RequestNames.VPN);
                    intent.putExtra("req_tag", 19);
                    startActivity(intent);
                } else
                    Toast.makeText(dashBoardActivity, dashBoardActivity.getResources().getString(R.string.no_permission), Toast.LENGTH_LONG).show();
                break;
            case R.id.ll_favourite:
                intent = new Intent(dashBoardActivity, UniversalSearchHistoryLiveActivity.class);
                intent.putExtra("connectionInfoModel", connectionInfoModel);
                intent.putExtra("media_type", "universal_favourite");
                startActivity(intent);
                break;
            case R.id.ll_app_list:
            // The app-list tile and the app-list icon share one case and open the same page.
            case R.id.iv_app_list:
                intent = new Intent(dashBoardActivity, SettingsFragmentActivity.class);
                intent.putExtra("connectionInfoModel", connectionInfoModel);
                intent.putExtra("req_name", RequestNames.APP_LIST);
                intent.putExtra("req_tag", 22);
                startActivity(intent);
                break;
            case R.id.iv_lock_app_list:
                intent = new Intent(dashBoardActivity, SettingsFragmentActivity.class);
                intent.putExtra("connectionInfoModel", connectionInfoModel);
                intent.putExtra("req_name", RequestNames.LOCK_APP_LIST);
                intent.putExtra("req_tag", 23);
                startActivity(intent);
                break;
            case R.id.iv_reminder_list:
                intent = new Intent(dashBoardActivity, RemainderListActivity.class);
                intent.putExtra("connectionInfoModel", connectionInfoModel);
                // The reminder list is opened with media_type "catch_up", the same value the
                // catch-up tile uses.
                intent.putExtra("media_type", "catch_up");
                startActivity(intent);
                break;
            case R.id.iv_switch_account:
                // The logged-in flag is cleared before the account switch starts, so the session
                // state no longer reads as logged in once the switch flow takes over.
                SessionState.isLoggedIn = false;
                AppUtils.switchAccount(dashBoardActivity, connectionInfoModel, remoteConfig);
                break;
            case R.id.ll_catch_up:
                // Catch-up is gated by the config check, and a no-permission toast is shown when
                // it refuses.
                if (UtilMethods.isCatchUpAllowed(remoteConfig)) {
                    intent = new Intent(dashBoardActivity, CategoryListActivity.class);
                    intent.putExtra("connectionInfoModel", connectionInfoModel);
                    intent.putExtra("media_type", "catch_up");
                    startActivity(intent);
                } else
                    Toast.makeText(dashBoardActivity, dashBoardActivity.getResources().getString(R.string.no_permission), Toast.LENGTH_LONG).show();
                break;
            case R.id.ll_recording:
                openRecordingList();
                break;
            case R.id.ll_multi_screen:
                intent = new Intent(dashBoardActivity, MultiScreenActivity.class);
                intent.putExtra("connectionInfoModel", connectionInfoModel);
                startActivity(intent);
                break;
            case R.id.ll_recent:
                intent = new Intent(dashBoardActivity, UniversalSearchHistoryLiveActivity.class);
                intent.putExtra("connectionInfoModel", connectionInfoModel);
                intent.putExtra("media_type", "universal_history");
                startActivity(intent);
                break;
            case R.id.ll_settings:
                // Settings opening is delegated so the config can choose which settings screen
                // applies.
                UtilMethods.openSettings(remoteConfig, dashBoardActivity, connectionInfoModel);
                break;
            case R.id.ll_account:
                intent = new Intent(dashBoardActivity, SettingsFragmentActivity.class);
                intent.putExtra("connectionInfoModel", connectionInfoModel);
                intent.putExtra("req_name", RequestNames.ACCOUNT);
                intent.putExtra("req_tag", 1);
                startActivity(intent);
                break;
            case R.id.ll_search:
            case R.id.iv_search:
                intent = new Intent(dashBoardActivity, UniversalSearchHistoryLiveActivity.class);
                intent.putExtra("connectionInfoModel", connectionInfoModel);
                intent.putExtra("media_type", "universal_search");
                startActivity(intent);
                break;
            case R.id.iv_setting:
                // Leaving the app for system settings needs a confirmation first, and cancelling
                // only dismisses the dialog.
                DialogUtils.showConfirmDialog(dashBoardActivity, dashBoardActivity.getResources().getString(R.string.str_system_setting_warning), new DialogCallbacks.ConfirmDialogListener() {
                    @Override
                    public void onConfirm(Dialog dialog) {
                        dialog.dismiss();
                        try {
                            // Checks whether the TV settings package is installed and launches its
                            // main activity directly. Without it the generic system settings
                            // action is used.
                            boolean isTvSettingsAvailable = UtilMethods.isPackageInstalled(getDashBoardActivity(DashboardFourFragment.this), "com.android.tv.settings");
                            if (isTvSettingsAvailable) {
                                //open android TV settings
                                Intent intent = new Intent();
                                // FLAG_ACTIVITY_NEW_TASK starts the TV settings in its own task,
                                // apart from this app's back stack.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setComponent(new ComponentName("com.android.tv.settings", "com.android.tv.settings.MainSettings"));
                                startActivity(intent);
                            } else {
                                //open android settings
                                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                                startActivity(intent);
                            }
                        } catch (Exception e) {
                            // Any launch failure, such as no activity able to handle the intent,
                            // ends in a short toast instead of a crash.
                            e.printStackTrace();
                            Toast.makeText(getDashBoardActivity(DashboardFourFragment.this), "Something went wrong", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onCancel(Dialog dialog) {
                        dialog.dismiss();
                    }
                });
                break;
            case R.id.iv_wifi:
                // Wi-Fi settings open straight away, with no confirmation dialog.
                Intent wifiSettingsIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                startActivity(wifiSettingsIntent);
                break;
             case R.id.iv_logout:
                // Logout also asks for confirmation. On confirm it clears the logged-in flag and
                // then hands off to navigateToLogin through the static helper.
                DialogUtils.showConfirmDialog(dashBoardActivity, dashBoardActivity.getResources().getString(R.string.str_logout_warning), new DialogCallbacks.ConfirmDialogListener() {
                    @Override
                    public void onConfirm(Dialog dialog) {
                        dialog.dismiss();
                        SessionState.isLoggedIn = false;
                        DashboardFourFragment.triggerLogout(DashboardFourFragment.this);
                    }

                    @Override
                    public void onCancel(Dialog dialog) {
                        dialog.dismiss();
                    }
                });

                break;
            case R.id.fl_player:
                // Until a channel has been chosen, tapping the preview does nothing.
                if (currentChannel == null)
                    break;
                intent = new Intent(dashBoardActivity, LiveTVActivity.class);
                intent.putExtra("media_type", "live_fullscreen");
                // The full-screen screen gets the static connection info, the channel and its
                // category name, so it can open on the same channel and group.
                intent.putExtra("connectionInfoModel", DashBoardActivity.connectionInfo);
                intent.putExtra("currentPlayingChannel", currentChannel);
                intent.putExtra("currentlySelectedGroupName", currentChannel.getLiveTVModel().getCategory_name());
                dashBoardActivity.startActivity(intent);
                break;
            case R.id.ivNotification:
                intent = new Intent(dashBoardActivity, AnnouncementActivity.class);
                intent.putExtra("connectionInfoModel", connectionInfoModel);
                startActivity(intent);
                break;
            case R.id.iv_radio:
                // Radio opens the live TV screen in radio_streams mode.
                intent = new Intent(dashBoardActivity, LiveTVActivity.class);
                intent.putExtra("connectionInfoModel", connectionInfoModel);
                intent.putExtra("media_type", "radio_streams");
                startActivity(intent);
                break;
            case R.id.iv_refresh:
                intent = new Intent(dashBoardActivity, SettingsFragmentActivity.class);
                intent.putExtra("connectionInfoModel", connectionInfoModel);
                intent.putExtra("req_name", RequestNames.REFRESH);
                // Refresh opens the settings page with req_tag 17.
                intent.putExtra("req_tag",17);
                startActivity(intent);
                break;
            case R.id.ll_upgrade_to_premium:
                intent = new Intent(dashBoardActivity, SettingsFragmentActivity.class);
                intent.putExtra("connectionInfoModel", connectionInfoModel);
                intent.putExtra("req_name", RequestNames.UPGRADE);
                intent.putExtra("req_tag", 20);
                startActivity(intent);
                break;
        }

    }

    /**
     * Static bridge that lets the anonymous dialog callback reach the private navigateToLogin on
     * an explicit instance.
     */
    public static void triggerLogout(DashboardFourFragment dashboardFourFragment) {
        dashboardFourFragment.navigateToLogin();
    }

    /**
     * Thin wrapper that passes the activity and connection model along with the type string.
     */
    private void openStreamCategory(String streamType) {
        UtilMethods.openStreamCategory(dashBoardActivity, connectionInfoModel, streamType);
    }

    /**
     * When an app matching RECORDING_PACKAGE is installed, the recording list opens in that app.
     * Otherwise the recording settings screen opens here.
     */
    private void openRecordingList() {
        if (AppUtils.isAppInstalled(dashBoardActivity, AppConstants.RECORDING_PACKAGE)) {

            // Raw list of candidate intents. The first one becomes the chooser's target and the
            // rest are offered as extra initial choices.
            List intentList = new ArrayList<>();
            PackageManager localPackageManager = dashBoardActivity.getPackageManager();
            Intent shareintent = new Intent("android.intent.action.SEND");
            shareintent.setType("*/*");
            // Finds every activity that accepts a SEND of any MIME type. Only those whose package
            // name contains RECORDING_PACKAGE are kept, and that match is a substring match, not an
            // equality check.
            List<ResolveInfo> launchables = localPackageManager.queryIntentActivities(shareintent, 0);
            for (int i = 0; i < launchables.size(); i++) {
                ResolveInfo eventresolveInfo = launchables.get(i);
                String eventActivity = eventresolveInfo.activityInfo.packageName;
                if (eventActivity.contains(AppConstants.RECORDING_PACKAGE)) {
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName(eventActivity, eventresolveInfo.activityInfo.name));
                    intent.setAction("android.intent.action.SEND");
                    intent.setType("*/*");

                    // The remote config and the app's colours are sent to the recording app as
                    // JSON strings so it can apply them.
                    Gson gson = new Gson();
                    String jsonRemoteConfig = gson.toJson(remoteConfig);

                    Bundle eventbundle = new Bundle();
                    // Nine colour values are copied from this app's resources into the model
                    // before it is serialized.
                    ColorModel colorModel = new ColorModel();
                    colorModel.setUnselected_btn_color(dashBoardActivity.getResources().getColor(R.color.unselected_btn_color));
                    colorModel.setUnselected_categoryList(dashBoardActivity.getResources().getColor(R.color.unselected_categoryList));
                    colorModel.setSelected_color(dashBoardActivity.getResources().getColor(R.color.selected_color));
                    colorModel.setFocused_selected_color(dashBoardActivity.getResources().getColor(R.color.focused_selected_color));
                    colorModel.setSelected_categoryList(dashBoardActivity.getResources().getColor(R.color.selected_categoryList));
                    colorModel.setSecondary_text_color(dashBoardActivity.getResources().getColor(R.color.secondary_text_color));
                    colorModel.setColor_dialog_bg(dashBoardActivity.getResources().getColor(R.color.color_dialog_bg));
                    colorModel.setTab_selected(dashBoardActivity.getResources().getColor(R.color.tab_selected));
                    colorModel.setFocused_color(dashBoardActivity.getResources().getColor(R.color.focused_color));
                    String colorModelString = gson.toJson(colorModel);
                    eventbundle.putString("colorModelforrecording", colorModelString);
                    eventbundle.putString("remoteConfigModelforrecording", jsonRemoteConfig);
                    eventbundle.putString("reqtype", "showrecordinglist");
                    eventbundle.putString("currently_selected_background_image", AppConstants.BACKGROUND_IMAGE);
                    // The config, colours, request type and background image travel in one nested
                    // bundle under "showrecordinglist". The OTG flag, this package name and the
                    // recording path go as top-level extras.
                    intent.putExtra("showrecordinglist", eventbundle);
                    intent.putExtra("ispathotgselected", DashBoardActivity.isPathOtgSelected());
                    intent.putExtra("pkgname", dashBoardActivity.getPackageName());
                    intent.putExtra("path", MyApplication.getInstance().getPrefManager().getRecordingPath());
                    // setPackage together with the explicit component makes each intent reach only
                    // the matched activity.
                    intent.setPackage(eventActivity);
                    intentList.add(intent);
                }
            }
            // When no activity matched, only a console line is printed and nothing opens.
            if (intentList.isEmpty()) {
                System.out.println("Do not Have Intent");
            } else {
                // With two matches, for example, the first is wrapped by the chooser and the
                // second goes into EXTRA_INITIAL_INTENTS, so the chooser lists both.
                Intent chooserIntent = Intent.createChooser((Intent) intentList.remove(0), "Choose app to share");
                chooserIntent.putExtra("android.intent.extra.INITIAL_INTENTS", (Parcelable[]) intentList.toArray(new Parcelable[]{}));
                dashBoardActivity.startActivity(chooserIntent);
            }
        } else {
            // Without the recording app installed, the recording plugin settings page opens
            // instead, with req_tag 12.
            Intent intent = new Intent(dashBoardActivity, SettingsFragmentActivity.class);
            intent.putExtra("connectionInfoModel", connectionInfoModel);
            intent.putExtra("req_name", RequestNames.RECORDING_PLUGIN);
            intent.putExtra("req_tag", 12);
            dashBoardActivity.startActivity(intent);
        }
    }

    @SuppressLint("StaticFieldLeak")
    private void navigateToLogin() {
        // The flag is raised before the logout helper runs, so it is already set by the time that
        // helper does its work.
        isRedirected=true;
        AppUtils.logout(dashBoardActivity, connectionInfoModel, remoteConfig);
    }

    @SuppressLint("StaticFieldLeak")
    private void loadUserInfo() {
        new BackgroundTask<Void, Void>() {
            String expireText;
            XstreamUserInfoModel userInfo;

            @Override
            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // With no stored user info the expiry text is left unchanged.
                if (userInfo != null) {
                    // Expiry is a seconds string multiplied by 1000 before formatting. A null or
                    // empty value shows the "unlimited" string.
                    if (userInfo != null && userInfo.getExpiry_date() != null && !userInfo.getExpiry_date().equalsIgnoreCase(""))
                        expireText = UtilMethods.formatDate(Long.parseLong(userInfo.getExpiry_date()) * 1000L, "dd MMM yyyy");
                    else {
                        expireText = getDashBoardActivity(DashboardFourFragment.this).getString(R.string.str_unlimited);
                    }
                    UtilMethods.log("expire123_", String.valueOf(expireText));
                    // Falls back to "unlimited" as well if formatting produced an empty string.
                    if (!TextUtils.isEmpty(expireText))
                        getExpireDateText(DashboardFourFragment.this).setText(expireText);
                    else
                        getExpireDateText(DashboardFourFragment.this).setText(getDashBoardActivity(DashboardFourFragment.this).getString(R.string.str_unlimited));
                }
            }

            @Override
            public Void doInBackground(Void... voids) {
                // The database read runs off the main thread, and its result reaches onPostExecute
                // through the userInfo field.
                userInfo = AppDatabase.getInstance(getDashBoardActivity(DashboardFourFragment.this))
                        .getXstreamUserInfo(getConnectionInfoModel(DashboardFourFragment.this).getUid());

                return null;
            }
        }.execute();
    }

    /**
     * Starts the preview for the given URL. A null or empty URL shows the no-content text, hides
     * the spinner and detaches the player click.
     */
    private void startPlayback(String s) {
        UtilMethods.log("groupList123_url", String.valueOf(s));
        if (s != null && !s.equalsIgnoreCase("")) {
            // Any failure while building the player is logged and the no-content state is shown.
            // The rest of the dashboard stays usable.
            try {
                // The config's online header value is passed as the user agent, which decides the
                // header set that setupVlcPlayer builds.
                setupVlcPlayer(s,remoteConfig.getOnlineHeaderValue());
            }catch (Exception e){
                e.printStackTrace();
                noContentText.setVisibility(View.VISIBLE);
                playerProgressBar.setVisibility(View.GONE);
            }
        } else {
            noContentText.setVisibility(View.VISIBLE);
            playerProgressBar.setVisibility(View.GONE);
            playerContainer.setOnClickListener(null);

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isPaused=false;
        try {
            // Every resume re-picks the channel and rebuilds playback. Exceptions here are
            // swallowed so resuming the screen cannot fail on them.
            loadChannelForIndex(channelIndex);
        }catch (Exception e){}
    }

    @Override
    public void onPause() {
        super.onPause();
        isPaused=true;
        // Stops but does not release the player. The next resume builds a new player anyway.
        if (vlcPlayer!=null)
            vlcPlayer.stop();
    }

    @SuppressLint("StaticFieldLeak")
    private void loadChannelForIndex(final int index) {
        new BackgroundTask<Void, Void>() {
            String streamUrl;
            @Override
            public void onPreExecute() {
                super.onPreExecute();
                // The spinner is shown before the query starts. Only startPlayback's no-content
                // paths hide it again.
                getPlayerProgressBar(DashboardFourFragment.this).setVisibility(View.VISIBLE);
                setLoading(DashboardFourFragment.this,false);
            }

            @Override
            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                callStartPlayback(DashboardFourFragment.this,streamUrl);
            }

            @Override
            public Void doInBackground(Void... voids) {
                // Both the live list and the last-played channel are keyed by the uid of this
                // connection.
                List<LiveChannelModel> mListLive = AppDatabase.getInstance(getDashBoardActivity(DashboardFourFragment.this))
                        .getLiveChannels(getConnectionInfoModel(DashboardFourFragment.this).getUid(), true, "live");
                LiveChannelWithEpgModel lastPlayedChannel = AppDatabase.getInstance(getDashBoardActivity(DashboardFourFragment.this))
                        .getLastPlayedChannel(getConnectionInfoModel(DashboardFourFragment.this).getUid());

                // The last-played channel wins. Without one, the category of the first live
                // channel is loaded and the channel at index is taken: with index 0 and five
                // channels, the first; with an empty category, none.
                if (lastPlayedChannel == null) {
                    if (mListLive != null && !mListLive.isEmpty()) {

                        String categoryName = mListLive.get(0).getCategory_name();
                        List<LiveChannelWithEpgModel> liveChannelList = AppDatabase.getInstance(getDashBoardActivity(DashboardFourFragment.this))
                                .getLiveChannelsWithEpg(getConnectionInfoModel(DashboardFourFragment.this).getUid(), categoryName);
                        UtilMethods.log("groupList123_liveChannelList", String.valueOf(liveChannelList));

                        if (liveChannelList != null) {
                            // The size check keeps an index past the end from throwing, and it
                            // leaves currentChannel as it was.
                            if (liveChannelList.size() > index)
                                setCurrentChannel(DashboardFourFragment.this,liveChannelList.get(index));
                        }

                    }
                } else
                    setCurrentChannel(DashboardFourFragment.this,lastPlayedChannel);
                // When no channel was found, streamUrl stays null and startPlayback shows the
                // no-content state.
                if (getCurrentChannel(DashboardFourFragment.this) != null) {
                    LiveChannelModel liveTVModel = getCurrentChannel(DashboardFourFragment.this).getLiveTVModel();
                    if (liveTVModel != null) {
                        // A stream id that contains "http" is used as a full URL. Any other id is
                        // turned into a "live" ts URL from the connection plus the channel's TS
                        // and m3u8 links.
                        if (liveTVModel.getStream_id().contains("http")) {
                            streamUrl = liveTVModel.getStream_id();
                        } else
                            streamUrl = AppUtils.buildStreamUrl(getDashBoardActivity(DashboardFourFragment.this), getConnectionInfoModel(DashboardFourFragment.this), "live", liveTVModel.getStream_id(), "ts", liveTVModel.getLinkTS(), liveTVModel.getLinkM3u8());

                    }
                }
                // The result travels through the streamUrl field, not the return value.
                return null;
            }
        }.execute();
    }

    @SuppressLint("StaticFieldLeak")
    private void loadChannelList() {
        new BackgroundTask<Void, Void>() {
            @Override
            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if (getLiveChannels(DashboardFourFragment.this)!=null){
                    if (!getLiveChannels(DashboardFourFragment.this).isEmpty()){
                        hasChannels = true;
                        getRadioIcon(DashboardFourFragment.this).setVisibility(View.VISIBLE);
                    }else
                        hasChannels = false;
                }else
                    hasChannels = false;
            }

            @Override
            public Void doInBackground(Void... voids) {
                // The list is assigned on the background thread and only read in onPostExecute,
                // after the task finishes.
                setLiveChannels(DashboardFourFragment.this, AppDatabase.getInstance(getDashBoardActivity(DashboardFourFragment.this)).getAllLiveChannels());
                return null;
            }
        }.execute();
    }

    /**
     * Releases any previous player, clears the container and adds a fresh live-mode player, so at
     * most one player view sits in the frame.
     */
    private void setupVlcPlayer(String url,String userAgent) {
        if (vlcPlayer != null)
            vlcPlayer.release();
        playerContainer.removeAllViews();
        vlcPlayer = new VLCPlayer(dashBoardActivity);
        playerContainer.addView(vlcPlayer);
        vlcPlayer.initPlayer(vlcPlayer, null, false);
        vlcPlayer.setLiveContent(true);

        // A non-empty userAgent is sent as User-Agent. Otherwise the config's header key and value
        // are sent whenever the value is non-null, so a value of "" still sends that key with an
        // empty value, and a null value sends no header.
        Map<String, String> headers = new HashMap<>();
        if (!TextUtils.isEmpty(userAgent))
            headers.put("User-Agent", userAgent);
        else {
            if (remoteConfig != null && remoteConfig.getOnlineHeaderValue() != null)
                headers.put(remoteConfig.getOnlineHeaderKey(), remoteConfig.getOnlineHeaderValue());
        }
        // Every player event callback is empty, so playback events do not change the dashboard UI.
        vlcPlayer.setSource(Uri.parse(url), headers, new VLCPlayer.VlcEventChangeListener() {
            @Override
            public void onSwitchPlayer() {

            }

            @Override
            public void onPlaying(Object... args) {
            }

            @Override
            public void onVOut() {
            }

            @Override
            public void onStarted() {

            }

            @Override
            public void onEndReached() {

            }

            @Override
            public void RunningTime(String s, long inmili) {

            }

            @Override
            public void TotalTime(String s, long inmili) {

            }

            @Override
            public void onStopped() {

            }

            @Override
            public void onExit() {
            }
        });

    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the player again on stop, after the stop already done in onPause.
        if (vlcPlayer!=null)
            vlcPlayer.stop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (vlcPlayer != null) {
            // The player is released only here and when setupVlcPlayer replaces it.
            vlcPlayer.release();
        }
    }

    /**
     * Static accessors give the anonymous BackgroundTask subclasses read and write access to
     * fragment fields through an explicit instance. This one stores the raw list without a copy.
     */
    public static void setLiveChannels(DashboardFourFragment dashboardFourFragment, List allLiveChannels) {
        dashboardFourFragment.liveChannels=allLiveChannels;
    }

    public static List getLiveChannels(DashboardFourFragment dashboardFourFragment) {
        return dashboardFourFragment.liveChannels;
    }

    /**
     * Lets onPostExecute call the private startPlayback on the main thread.
     */
    public static void callStartPlayback(DashboardFourFragment dashboardFourFragment, String streamUrl) {
        dashboardFourFragment.startPlayback(streamUrl);
    }

    public static DashBoardActivity getDashBoardActivity(DashboardFourFragment dashboardFragment) {
        return dashboardFragment.dashBoardActivity;
    }

    public static ConnectionInfoModel getConnectionInfoModel(DashboardFourFragment dashboardFourFragment) {
        return dashboardFourFragment.connectionInfoModel;
    }

    /**
     * Written from doInBackground, so the field is set off the main thread and read later on it.
     */
    public static void setCurrentChannel(DashboardFourFragment dashboardFourFragment, LiveChannelWithEpgModel currentChannel) {
        dashboardFourFragment.currentChannel=currentChannel;
    }

    public static LiveChannelWithEpgModel getCurrentChannel(DashboardFourFragment dashboardFourFragment) {
        return dashboardFourFragment.currentChannel;
    }

    /**
     * Stores the flag passed in. onPreExecute uses it to set false.
     */
    public static void setLoading(DashboardFourFragment dashboardFourFragment, boolean b) {
        dashboardFourFragment.isLoading=b;
    }

    public static ProgressBar getPlayerProgressBar(DashboardFourFragment dashboardFourFragment) {
        return dashboardFourFragment.playerProgressBar;
    }

    public static TextView getExpireDateText(DashboardFourFragment dashboardFourFragment) {
        return dashboardFourFragment.expireDateText;
    }

    /**
     * Used by loadChannelList to show the radio icon once channels exist.
     */
    public static ImageView getRadioIcon(DashboardFourFragment dashboardFourFragment) {
        return dashboardFourFragment.radioIcon;
    }



}
