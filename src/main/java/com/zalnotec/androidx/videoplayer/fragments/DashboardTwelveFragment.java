/*
 * Builds a dashboard screen of tiles and top-bar icons that either launch other activities with
 * the current connection info attached as an extra, or act directly: Wi-Fi and system settings,
 * cache clearing, logout. onCreate captures the hosting DashBoardActivity and the arguments.
 * onCreateView copies the static DashBoardActivity.connectionInfo, inflates the layout, then runs
 * initViews, bindData and loadLiveChannels in that order, because the later steps and the click
 * handler use the view fields initViews fills. bindData sets icon visibility from the remote
 * config, the subscription state and the connection mode, and fills in the account and expiry
 * texts. Two background tasks read the app database off the UI thread and touch views only in
 * onPostExecute.
 */
package com.zalnotec.androidx.videoplayer.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.zalnotec.androidx.videoplayer.models.ModelNotifications;
import com.zalnotec.androidx.videoplayer.models.RemoteConfigModel;
import com.zalnotec.androidx.videoplayer.models.XstreamUserInfoModel;
import com.zalnotec.androidx.videoplayer.models.mode_code.ModelServerinfo;
import com.zalnotec.androidx.videoplayer.utils.UtilMethods;
import com.zalnotec.androidx.videoplayer.views.MarqueeView;
import com.prime.tv.player.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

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
 * Implements View.OnClickListener itself, so a single onClick switch over view ids serves every
 * tile and icon that initViews registers with setOnClickListener(this).
 */
public class DashboardTwelveFragment extends Fragment implements View.OnClickListener {
    /**
     * Bundle keys shared by newInstance and onCreate; the two must use the same key for a
     * parameter to come back after the fragment is recreated.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String TAG = "DashboardPurpleFragment";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Cast from getActivity() in onCreate, so this fragment can only be hosted by a
     * DashBoardActivity; any other host makes that cast throw ClassCastException. Every launcher,
     * dialog and database call below uses this field without a null check.
     */
    private DashBoardActivity activity;
    private String mParam1;
    private String mParam2;
    /**
     * Copied from the static DashBoardActivity field in each onCreateView and may be null;
     * bindData checks for null, while the click handlers put it into intents as it is.
     */
    private ConnectionInfoModel connectionInfo;
    /**
     * Assigned in bindData from MyApplication and read later by the click handlers, the ticker and
     * the recording plugin payload, so all of those depend on bindData having run first.
     */
    private RemoteConfigModel remoteConfig;
    /**
     * Parsed from the stored notifications JSON in updateTicker; null when nothing usable is
     * stored.
     */
    private ModelNotifications notifications;

    private LinearLayout liveTvLayout, movieLayout, seriesLayout, epgLayout, vpnLayout, recentLayout,
            favouriteLayout, settingsLayout, catchUpLayout, recordingLayout, upgradeLayout,
            multiScreenLayout, searchLayout, clearCacheLayout;


    private ImageView appListIcon, switchAccountIcon, logoutIcon, searchIcon, settingIcon,
            refreshIcon, wifiIcon, notificationIcon, lockAppListIcon, reminderListIcon, radioIcon;

    private TextView accountNameText, expireDateText, planNameText;
    private ImageView appLogo;
    private View clearCacheView;
    private RelativeLayout tickerLayout;
    private TextView tickerTitleText;
    private MarqueeView tickerText;

    /**
     * Starts as an empty list and is replaced as a whole by the background read in
     * loadLiveChannels, whose result is checked for null before use.
     */
    private List<LiveChannelModel> liveChannels = new ArrayList<>();
    /**
     * Reflects whether the last live channel read returned at least one channel; set only in
     * loadLiveChannels' onPostExecute.
     */
    private boolean hasLiveChannels = false;


    public DashboardTwelveFragment() {
        // Required empty public constructor
    }


    /**
     * Puts both parameters into the argument Bundle rather than fields, because the framework
     * restores arguments when it recreates the fragment, and onCreate reads them back from there.
     */
    public static DashboardTwelveFragment newInstance(String param1, String param2) {
        DashboardTwelveFragment fragment = new DashboardTwelveFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before onCreateView runs, so initViews, bindData and the background tasks can rely
        // on it being assigned.
        activity = (DashBoardActivity) getActivity();
        // Arguments are null when the fragment is built with the empty constructor instead of
        // newInstance; both params then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Analytics Tracker
        AnalyticsTracker.trackScreen("Dashboard 12 layout", activity);

        // Set Layout Variant
        AnalyticsTracker.getInstance().trackLayout("12 layout");

        // Read again on every view creation, so an account chosen in the host activity shows up
        // once the view is rebuilt.
        connectionInfo = DashBoardActivity.connectionInfo;

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_twelve_dashboard, container, false);
        // Order matters: bindData sets visibility on views that initViews looks up, and
        // loadLiveChannels later shows the radio icon found here.
        initViews(view);
        bindData();
        loadLiveChannels();
        return view;
    }

    @SuppressLint("StaticFieldLeak")
    private void initViews(View view) {
        liveTvLayout = view.findViewById(R.id.ll_livetv);
        movieLayout = view.findViewById(R.id.ll_movies);
        seriesLayout = view.findViewById(R.id.ll_series);
        epgLayout = view.findViewById(R.id.ll_epg);
        vpnLayout = view.findViewById(R.id.ll_vpn);
        recentLayout = view.findViewById(R.id.ll_recent);
        favouriteLayout = view.findViewById(R.id.ll_favourite);
        settingsLayout = view.findViewById(R.id.ll_settings);
        catchUpLayout = view.findViewById(R.id.ll_catch_up);
        // Hidden from the start; its click listener is still registered below, but a GONE view
        // takes neither focus nor clicks.
        catchUpLayout.setVisibility(View.GONE);
        recordingLayout = view.findViewById(R.id.ll_recording);
        upgradeLayout = view.findViewById(R.id.ll_upgrade_to_premium);
        multiScreenLayout = view.findViewById(R.id.ll_multi_screen);
        searchLayout = view.findViewById(R.id.ll_search);

        clearCacheLayout = view.findViewById(R.id.ll_clear_cache);
        clearCacheView = view.findViewById(R.id.view_clearcache);
        // The clear-cache divider view is hidden while the clear-cache tile itself is forced
        // visible, whatever the layout file says.
        clearCacheView.setVisibility(View.GONE);

        clearCacheLayout.setVisibility(View.VISIBLE);


        appListIcon = view.findViewById(R.id.iv_app_list);
        switchAccountIcon = view.findViewById(R.id.iv_switch_account);
        logoutIcon = view.findViewById(R.id.iv_logout);
        searchIcon = view.findViewById(R.id.iv_search);
        settingIcon = view.findViewById(R.id.iv_setting);
        refreshIcon = view.findViewById(R.id.iv_refresh);
        wifiIcon = view.findViewById(R.id.iv_wifi);

        accountNameText = view.findViewById(R.id.tv_account_name);
        expireDateText = view.findViewById(R.id.tv_expire_date);
        planNameText = view.findViewById(R.id.txt_plname);
        appLogo = view.findViewById(R.id.app_logo);

        tickerLayout = view.findViewById(R.id.rl_tickerinfo);
        tickerTitleText = view.findViewById(R.id.txt_tickertitle);
        tickerText = view.findViewById(R.id.txttickertext);

        notificationIcon = view.findViewById(R.id.ivNotification);
        // Every top-bar icon gets a FocusScaleListener built with itself and the same factor 1.7F,
        // so focused icons behave alike during D-pad navigation.
        notificationIcon.setOnFocusChangeListener(new FocusScaleListener(notificationIcon, 1.7F));
        notificationIcon.setOnClickListener(this);
        // The notification icon is shown only on devices AppUtils.isTvDevice does not report as
        // TV; on TV devices it is GONE and cannot be reached.
        if(!AppUtils.isTvDevice(activity)){
            notificationIcon.setVisibility(View.VISIBLE);
        }else{
            notificationIcon.setVisibility(View.GONE);
        }

        lockAppListIcon = view.findViewById(R.id.iv_lock_app_list);
        reminderListIcon = view.findViewById(R.id.iv_reminder_list);
        radioIcon = view.findViewById(R.id.iv_radio);

        appListIcon.setOnFocusChangeListener(new FocusScaleListener(appListIcon, 1.7F));
        searchIcon.setOnFocusChangeListener(new FocusScaleListener(searchIcon, 1.7F));
        settingIcon.setOnFocusChangeListener(new FocusScaleListener(settingIcon, 1.7F));
        wifiIcon.setOnFocusChangeListener(new FocusScaleListener(wifiIcon, 1.7F));
        refreshIcon.setOnFocusChangeListener(new FocusScaleListener(refreshIcon, 1.7F));
        logoutIcon.setOnFocusChangeListener(new FocusScaleListener(logoutIcon, 1.7F));
        switchAccountIcon.setOnFocusChangeListener(new FocusScaleListener(switchAccountIcon, 1.7F));
        lockAppListIcon.setOnFocusChangeListener(new FocusScaleListener(lockAppListIcon, 1.7F));
        reminderListIcon.setOnFocusChangeListener(new FocusScaleListener(reminderListIcon, 1.7F));
        radioIcon.setOnFocusChangeListener(new FocusScaleListener(radioIcon, 1.7F));

        // Every listener points at this fragment; onClick tells the sources apart by view id, so a
        // new view id needs both a registration here and a case there.
        searchLayout.setOnClickListener(this);
        clearCacheLayout.setOnClickListener(this);
        liveTvLayout.setOnClickListener(this);
        movieLayout.setOnClickListener(this);
        seriesLayout.setOnClickListener(this);
        epgLayout.setOnClickListener(this);
        vpnLayout.setOnClickListener(this);
        favouriteLayout.setOnClickListener(this);
        catchUpLayout.setOnClickListener(this);
        recordingLayout.setOnClickListener(this);
        multiScreenLayout.setOnClickListener(this);
        settingsLayout.setOnClickListener(this);
        upgradeLayout.setOnClickListener(this);
        switchAccountIcon.setOnClickListener(this);
        searchIcon.setOnClickListener(this);
        recentLayout.setOnClickListener(this);
        settingIcon.setOnClickListener(this);
        wifiIcon.setOnClickListener(this);
        refreshIcon.setOnClickListener(this);
        logoutIcon.setOnClickListener(this);
        appListIcon.setOnClickListener(this);
        lockAppListIcon.setOnClickListener(this);
        reminderListIcon.setOnClickListener(this);
        radioIcon.setOnClickListener(this);

        // Gives initial focus to the live TV tile so remote-control navigation starts from it.
        liveTvLayout.requestFocus();

    }

    private void bindData() {

        // Loads the image stored under the key "app_logo" into the logo view, with
        // R.drawable.logo_wide as the fallback resource.
        AppUtils.loadImage(activity, "app_logo", appLogo, R.drawable.logo_wide);

        // Two configs are consulted: this app-level one, which may be null and is guarded below,
        // and the host activity's remoteConfigModel, checked separately in some conditions.
        remoteConfig = MyApplication.getRemoteConfig();
        final String playlistType =
                MyApplication.getInstance().getPrefManager().getAppName();

        // Default account controls: logout shown, switch account hidden. Later blocks may flip the
        // pair, and the last one whose condition holds wins: mode check, then AccessChecker, then
        // the subscription block.
        switchAccountIcon.setVisibility(View.GONE);
        logoutIcon.setVisibility(View.VISIBLE);

        // The upgrade tile appears only if all four hold: an app name is stored, it equals a fixed
        // name ignoring case, the activity config's in-app subscription flag is on, and that
        // config is not subscribed.
        if (playlistType != null && activity.remoteConfigModel != null
                && activity.remoteConfigModel.getSub_in_app_status()
                && playlistType.equalsIgnoreCase("Purple IPTV")
                && !activity.remoteConfigModel.isIs_subscribed()) {
            upgradeLayout.setVisibility(View.VISIBLE);
        } else {
            upgradeLayout.setVisibility(View.GONE);
        }

        // Without connection info the account name falls back to the localized unknown string.
        if (connectionInfo != null) {
            AppUtils.setAccountName(accountNameText, connectionInfo);
        } else {
            accountNameText.setText(activity.getString(R.string.unknown));
        }


        // show/hide wifi settings icon
        if (remoteConfig != null) {
            // A second subscription check, this time against the app-level config, can hide the
            // upgrade tile that the previous block showed.
            if (remoteConfig.isIs_subscribed()) {
                upgradeLayout.setVisibility(View.GONE);
            }
            // The Wi-Fi, system settings, app list, lock app list and reminder icons each follow
            // one boolean from the app-level config; when that config is null they keep their
            // layout visibility.
            if (remoteConfig.isShowWIFI()) {
                wifiIcon.setVisibility(View.VISIBLE);
            } else {
                wifiIcon.setVisibility(View.GONE);
            }

            // show/hide system settings icon
            if (remoteConfig.isShowSettings()) {
                settingIcon.setVisibility(View.VISIBLE);
            } else {
                settingIcon.setVisibility(View.GONE);
            }

            // show/hide app list icon
            if (remoteConfig.isShowAppList()) {
                appListIcon.setVisibility(View.VISIBLE);
            } else {
                appListIcon.setVisibility(View.GONE);
            }

            // show/hide lock applist icon
            if (remoteConfig.isPrivate_menu()) {
                lockAppListIcon.setVisibility(View.VISIBLE);
            } else {
                lockAppListIcon.setVisibility(View.GONE);
            }

            // show/hide reminders icon
            if (remoteConfig.getRemind_me()) {
                reminderListIcon.setVisibility(View.VISIBLE);
            } else {
                reminderListIcon.setVisibility(View.GONE);
            }

            new StringBuilder().append("bindData: getmodexstreamorm3u(remoteConfigModel) ")
                    .append(UtilMethods.isXstreamMode(remoteConfig));
            // Xstream mode keeps logout; any other mode shows switch account instead.
            if (UtilMethods.isXstreamMode(remoteConfig)) {
                switchAccountIcon.setVisibility(View.GONE);
                logoutIcon.setVisibility(View.VISIBLE);
            } else {
                switchAccountIcon.setVisibility(View.VISIBLE);
                logoutIcon.setVisibility(View.GONE);
            }

            // When AccessChecker grants access, switch account is shown regardless of the mode
            // chosen just above.
            if (AccessChecker.checkAccess(remoteConfig, DashBoardActivity.connectionInfo)) {
                switchAccountIcon.setVisibility(View.VISIBLE);
                logoutIcon.setVisibility(View.GONE);
            }


        }

        // Code-mode connections carry their server info as JSON on the model and are parsed
        // synchronously; all other connections read the expiry from the database in
        // fetchExpiryDate.
        if (connectionInfo != null) {
            if (FetchDataActivity.isCodeMode(connectionInfo)) {
                new StringBuilder().append("bindData: exp date:").append(connectionInfo.getExpire_date());
                try {
                    // Any failure, such as malformed JSON or a non-numeric expiry string, lands in
                    // the catch below and leaves the expiry text empty.
                    ModelServerinfo modelServerinfo = new Gson().fromJson(connectionInfo.getCodelogindata(), ModelServerinfo.class);
                    if (modelServerinfo != null) {
                        if (modelServerinfo.getUserInfo() != null
                                && modelServerinfo.getUserInfo().getExpDate() != null) {
                            // The stored expiry is in seconds and is scaled to milliseconds before
                            // formatting; for example "1700000000" becomes 1700000000000L, then is
                            // rendered with the pattern "dd MMM yyyy" (two-digit day, short month,
                            // four-digit year).
                            String expDateStr = UtilMethods.formatDate(Long.parseLong(modelServerinfo.getUserInfo().getExpDate()) * 1000L, "dd MMM yyyy");
                            expireDateText.setText(expDateStr);
                            new StringBuilder().append("bindData: exp date: ").append(expDateStr);
                        } else {
                            expireDateText.setText("");
                        }
                    } else {
                        expireDateText.setText("");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    expireDateText.setText("");
                }

            } else {
                fetchExpiryDate();
            }
        }

        // With an active subscription and a profile name, the profile name replaces the account
        // name set earlier and switch account is forced visible. Otherwise both texts become
        // INVISIBLE, keeping their space in the layout.
        if (AppUtils.isSubscriptionActive(activity.remoteConfigModel) &&
                connectionInfo != null && connectionInfo.getSub_profile_name() != null) {
            switchAccountIcon.setVisibility(View.VISIBLE);
            logoutIcon.setVisibility(View.GONE);
            planNameText.setVisibility(View.VISIBLE);
            accountNameText.setVisibility(View.VISIBLE);
            accountNameText.setText(connectionInfo.getSub_profile_name());
        } else {
            planNameText.setVisibility(View.INVISIBLE);
            accountNameText.setVisibility(View.INVISIBLE);
        }

        // Runs last, after remoteConfig has been assigned, since updateTicker reads its ticker
        // flag.
        updateTicker();
    }

    /**
     * Every click is reported to AnalyticsTracker before dispatch; the switch relies on the R.id
     * values being compile-time constants.
     */
    @Override
    public void onClick(View v) {

        // Analytics Tracker
        AnalyticsTracker.getInstance().trackClick(v, this);

        switch (v.getId()) {
            // Live, movie and series tiles differ only in the type string passed through
            // openStream to UtilMethods.openStreamCategory.
            case R.id.ll_livetv:
                openStream("live");
                break;
            case R.id.ll_movies:
                openStream("movie");
                break;
            case R.id.ll_series:
                openStream("series");
                break;
            // CategoryListActivity serves both EPG and catch-up; the media_type extra ("epg" here,
            // "catch_up" below) selects the mode.
            case R.id.ll_epg: {
                Intent intent = new Intent(activity, CategoryListActivity.class);
                intent.putExtra("connectionInfoModel", connectionInfo);
                intent.putExtra("media_type", "epg");
                startActivity(intent);
                break;
            }

            // Three outcomes, tried in order: the rewarded unlock dialog when the app config is
            // not subscribed, a rewarded ad is loaded and ready and the activity config's in-app
            // flag is on; else the VPN screen when the VPN flag is set; else a no-permission
            // toast.
            case R.id.ll_vpn:
                if(!remoteConfig.isIs_subscribed()
                        && activity.rewardedAd != null && activity.remoteConfigModel.getSub_in_app_status()
                        && AppUtils.isRewardedAdReady(activity.rewardedAd)) {
                    AppUtils.showRewardedUnlockDialog(
                            activity,
                            activity.getString(R.string.str_rewarded_unlock_vpn_header),
                            activity.getString(R.string.str_rewarded_unlock_vpn_text),
                            activity.rewardedAd);
                } else if(remoteConfig!=null && remoteConfig.isIs_vpn_on()){
                    Intent intent = new Intent(activity, SettingsFragmentActivity.class);
                    intent.putExtra("connectionInfoModel", connectionInfo);
                    // SettingsFragmentActivity receives a RequestNames constant plus a numeric
                    // req_tag; each launch in this file pairs its request with a different tag
                    // (19, 20, 22, 17, 23, 12).
                    intent.putExtra("req_name", RequestNames.VPN);
                    intent.putExtra("req_tag", 19);
                    startActivity(intent);
                }else {
                    Toast.makeText(activity, activity.getResources().getString(R.string.no_permission),
                            Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.ll_multi_screen: {
                Intent intent = new Intent(activity, MultiScreenActivity.class);
                intent.putExtra("connectionInfoModel", connectionInfo);
                startActivity(intent);
                break;
            }
            // Recent and favourite open the same activity and differ only in the media_type extra,
            // "universal_history" or "universal_favourite".
            case R.id.ll_recent: {
                Intent intent = new Intent(activity, UniversalSearchHistoryLiveActivity.class);
                intent.putExtra("connectionInfoModel", connectionInfo);
                intent.putExtra("media_type", "universal_history");
                startActivity(intent);
                break;
            }
            case R.id.ll_favourite: {
                Intent intent = new Intent(activity, UniversalSearchHistoryLiveActivity.class);
                intent.putExtra("connectionInfoModel", connectionInfo);
                intent.putExtra("media_type", "universal_favourite");
                startActivity(intent);
                break;
            }
            // Settings are opened through UtilMethods.openSettings with the config, the activity
            // and the connection info.
            case R.id.ll_settings:
                UtilMethods.openSettings(remoteConfig, activity, connectionInfo);
                break;
            // Even though this tile starts GONE, the case still checks isCatchUpAllowed and falls
            // back to a no-permission toast.
            case R.id.ll_catch_up:
                if (UtilMethods.isCatchUpAllowed(remoteConfig)) {
                    Intent intent = new Intent(activity, CategoryListActivity.class);
                    intent.putExtra("connectionInfoModel", connectionInfo);
                    intent.putExtra("media_type", "catch_up");
                    startActivity(intent);
                } else {
                    Toast.makeText(activity, activity.getResources().getString(R.string.no_permission),
                            Toast.LENGTH_LONG).show();
                }
                break;
            // checkPlugin only walks the share handlers; the actual launch, or the route to
            // SettingsFragmentActivity, happens in openRecordingPlugin.
            case R.id.ll_recording:
                checkPlugin();
                openRecordingPlugin();
                break;
            case R.id.ll_upgrade_to_premium: {
                Intent intent = new Intent(activity, SettingsFragmentActivity.class);
                intent.putExtra("connectionInfoModel", connectionInfo);
                intent.putExtra("req_name", RequestNames.UPGRADE);
                intent.putExtra("req_tag", 20);
                startActivity(intent);
                break;
            }
            case R.id.iv_app_list: {
                Intent intent = new Intent(activity, SettingsFragmentActivity.class);
                intent.putExtra("connectionInfoModel", connectionInfo);
                intent.putExtra("req_name", RequestNames.APP_LIST);
                intent.putExtra("req_tag", 22);
                startActivity(intent);
                break;
            }
            // The static logged-in flag is cleared before AppUtils.switchAccount gets the
            // activity, connection and config.
            case R.id.iv_switch_account:
                SessionState.isLoggedIn = false;
                AppUtils.switchAccount(activity, connectionInfo, remoteConfig);
                break;
            // Confirmation is required; after confirm the dialog is dismissed and, 1000 ms later,
            // the flag is cleared and logout runs. The Handler is created on the UI thread, where
            // onClick runs, so the Runnable runs there too.
            case R.id.iv_logout:
                DialogUtils.showConfirmDialog(activity,
                        activity.getResources().getString(R.string.str_logout_warning),
                        new DialogCallbacks.ConfirmDialogListener() {
                            @Override
                            public void onConfirm(Dialog dialog) {
                                dialog.dismiss();
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        SessionState.isLoggedIn = false;
                                        logout();
                                    }
                                }, 1000L);
                            }

                            @Override
                            public void onCancel(Dialog dialog) {
                                dialog.dismiss();
                            }
                        });

                break;
            // The search icon and the search tile both open the "24_7" stream type.
            case R.id.iv_search:
                openStream("24_7");
                break;
            // Opens the platform Wi-Fi settings through the standard action.
            case R.id.iv_wifi:
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                break;
            case R.id.iv_refresh: {
                Intent intent = new Intent(activity, SettingsFragmentActivity.class);
                intent.putExtra("connectionInfoModel", connectionInfo);
                intent.putExtra("req_name", RequestNames.REFRESH);
                intent.putExtra("req_tag", 17);
                startActivity(intent);
                break;
            }
            case R.id.ll_search:
                openStream("24_7");
                break;
            // After confirmation, the TV settings package is opened by explicit component in a new
            // task if it is installed; otherwise the generic settings action is used. Any
            // exception, such as no activity handling the intent, ends in a short toast.
            case R.id.iv_setting:
                DialogUtils.showConfirmDialog(activity,
                        activity.getResources().getString(R.string.str_system_setting_warning),
                        new DialogCallbacks.ConfirmDialogListener() {
                            @Override
                            public void onConfirm(Dialog dialog) {
                                dialog.dismiss();
                                try {
                                    if (UtilMethods.isPackageInstalled(activity, "com.android.tv.settings")) {
                                        Intent intent = new Intent();
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        intent.setComponent(new ComponentName("com.android.tv.settings",
                                                "com.android.tv.settings.MainSettings"));
                                        startActivity(intent);
                                    } else {
                                        Intent settingsIntent = new Intent(Settings.ACTION_SETTINGS);
                                        startActivity(settingsIntent);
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
            case R.id.iv_lock_app_list: {
                Intent intent = new Intent(activity, SettingsFragmentActivity.class);
                intent.putExtra("connectionInfoModel", connectionInfo);
                intent.putExtra("req_name", RequestNames.LOCK_APP_LIST);
                intent.putExtra("req_tag", 23);
                startActivity(intent);
                break;
            }
            // The reminder list is launched with media_type "catch_up" and the connection info.
            case R.id.iv_reminder_list: {
                Intent intent = new Intent(activity, RemainderListActivity.class);
                intent.putExtra("connectionInfoModel", connectionInfo);
                intent.putExtra("media_type", "catch_up");
                startActivity(intent);
                break;
            }
            case R.id.ivNotification: {
                Intent intent = new Intent(activity, AnnouncementActivity.class);
                intent.putExtra("connectionInfoModel", connectionInfo);
                startActivity(intent);
                break;
            }
            // The radio icon is made visible by loadLiveChannels only once at least one live
            // channel exists; its click opens LiveTVActivity in "radio_streams" mode.
            case R.id.iv_radio: {
                Intent intent = new Intent(activity, LiveTVActivity.class);
                intent.putExtra("connectionInfoModel", connectionInfo);
                intent.putExtra("media_type", "radio_streams");
                startActivity(intent);
                break;
            }
            // Cancel does nothing; confirm clears the cache using requireContext(), which throws
            // IllegalStateException if the fragment is no longer attached.
            case R.id.ll_clear_cache:
                DialogUtils.showConfirmDialog(activity, activity.getResources().getString(R.string.clear_catch_are_you_sure_want_to_clear_catch_data), new DialogCallbacks.ConfirmDialogListener() {
                    @Override
                    public void onConfirm(Dialog dialog) {
                        clearCache(requireContext());
                    }

                    @Override
                    public void onCancel(Dialog dialog) {
                    }
                });
                break;
        }
    }

    /**
     * Gson returns null for a null or empty JSON string, so a missing stored value hides the
     * ticker. It is shown only when notifications parse and the config's dashboard ticker flag is
     * on.
     */
    private void updateTicker() {
        Gson gson = new Gson();
        notifications = gson.fromJson(MyApplication.getInstance().getPrefManager().getNotificationsJson(),
                ModelNotifications.class);
        if (notifications != null) {
            if (remoteConfig.getDashbord_ticker()) {
                tickerLayout.setVisibility(View.VISIBLE);
                tickerTitleText.setText(notifications.getTitle());
                tickerText.setText(notifications.getMsg());
                // The marquee is started only after both texts are set.
                tickerText.startMarquee();
            } else {
                tickerLayout.setVisibility(View.GONE);
            }
        } else tickerLayout.setVisibility(View.GONE);
    }

    private void openRecordingPlugin() {
        boolean isAppInstalled = AppUtils.isAppInstalled(activity, AppConstants.RECORDING_PACKAGE);
        if (isAppInstalled) {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("*/*");
            PackageManager packageManager = activity.getPackageManager();
            List<ResolveInfo> resInfo = packageManager
                    .queryIntentActivities(share, PackageManager.MATCH_DEFAULT_ONLY);
            List<Intent> targetedShareIntents = new ArrayList<Intent>();
            for (int i = 0; i < resInfo.size(); i++) {
                // Extract the info from the resolveInfo.
                ResolveInfo resolveInfo = resInfo.get(i);

                // Extract the package name of the target.
                String packageName = resolveInfo.activityInfo.packageName;

                // contains is a substring test, so any package whose name includes the constant
                // also matches, not only an exact name.
                if (packageName.contains(AppConstants.RECORDING_PACKAGE)) {
                    // Create an intent to share to the specific application.
                    Intent targetedShareIntent = new Intent();
                    ComponentName componentName = new ComponentName(packageName, resolveInfo.activityInfo.name);
                    targetedShareIntent.setComponent(componentName);
                    targetedShareIntent.setAction(Intent.ACTION_SEND);
                    targetedShareIntent.setType("*/*");
                    // Nine color resource values of this app are copied into ColorModel and sent
                    // as JSON under "colorModelforrecording", next to the app config JSON.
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
                    String colorModelPay = gson.toJson(colorModel);
                    String remModelPay = gson.toJson(remoteConfig);
                    Bundle bundle = new Bundle();
                    bundle.putString("colorModelforrecording", colorModelPay);
                    bundle.putString("remoteConfigModelforrecording", remModelPay);
                    bundle.putString("reqtype", "showrecordinglist");
                    bundle.putString("currently_selected_background_image", AppConstants.BACKGROUND_IMAGE);
                    // The color, config, request type and background image strings travel nested
                    // in one Bundle extra; package name, OTG flag and recording path are separate
                    // top-level extras.
                    targetedShareIntent.putExtra("showrecordinglist", bundle);
                    targetedShareIntent.putExtra("pkgname", activity.getPackageName());
                    targetedShareIntent.putExtra("ispathotgselected", DashBoardActivity.isPathOtgSelected());
                    targetedShareIntent.putExtra("path", MyApplication.getInstance().getPrefManager().getRecordingPath());
                    targetedShareIntent.setPackage(packageName);

                    targetedShareIntents.add(targetedShareIntent);
                }
            }
                // With no matching handler only a console line is printed and nothing is launched.
                if (targetedShareIntents.isEmpty()) {
                    System.out.println("Do not Have Intent");
                } else {
                    // The first intent is removed and becomes the chooser target, so it is not
                    // repeated in EXTRA_INITIAL_INTENTS; with two matches, the second becomes the
                    // single initial intent, and with one the array is empty.
                    Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "Choose app to share");
                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
                    activity.startActivity(chooserIntent);
                }
        } else {
            // Plugin not installed: SettingsFragmentActivity gets the RECORDING_PLUGIN request
            // together with a "reqfor" label and the connection info.
            Intent intent = new Intent(activity, SettingsFragmentActivity.class);
            intent.putExtra("req_name", RequestNames.RECORDING_PLUGIN);
            intent.putExtra("req_tag", 12);
            intent.putExtra("reqfor", "Recording Plugin");
            intent.putExtra("connectionInfoModel", connectionInfo);
            activity.startActivity(intent);
        }
    }

    /**
     * Called from bindData only when connectionInfo is non-null, so getUid can be read in the
     * background. The user info row is loaded off the UI thread and the text is set in
     * onPostExecute.
     */
    @SuppressLint("StaticFieldLeak")
    private void fetchExpiryDate() {
        new BackgroundTask<Void, Void>() {

            // Fields of the anonymous task carry the result from doInBackground to onPostExecute.
            String expiryDate;
            private XstreamUserInfoModel userInfo;

            @Override
            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // When no row exists the expiry text is left untouched. A null or empty expiry
                // shows the unlimited string; otherwise seconds are multiplied by 1000L and
                // formatted as in bindData.
                if (userInfo != null) {
                    if (userInfo != null && userInfo.getExpiry_date() != null &&
                            !userInfo.getExpiry_date().equalsIgnoreCase("")) {
                        expiryDate = UtilMethods.formatDate(Long.parseLong(userInfo.getExpiry_date()) * 1000L, "dd MMM yyyy");
                    } else {
                        expiryDate = activity.getString(R.string.str_unlimited);
                    }
                    // The shown value is also logged under "expire123_", including the
                    // unlimited text.
                    UtilMethods.log("expire123_", String.valueOf(expiryDate));
                    // A fallback to the unlimited string in case formatting produced an empty
                    // result.
                    if (!TextUtils.isEmpty(expiryDate)) {
                        expireDateText.setText(expiryDate);
                    } else expireDateText.setText(activity.getString(R.string.str_unlimited));
                }
            }

            @Override
            public Void doInBackground(Void... params) {
                userInfo = AppDatabase.getInstance(activity)
                        .getXstreamUserInfo(connectionInfo.getUid());
                return null;
            }
        }.execute();
    }

    @SuppressLint("StaticFieldLeak")
    private void openStream(final String stream_type) {
        // A thin wrapper, so every tile that opens a stream category passes through one call with
        // the activity and connection info.
        UtilMethods.openStreamCategory(activity, connectionInfo, stream_type);
    }

    /**
     * Loads all live channels in the background; onPostExecute sets hasLiveChannels and shows the
     * radio icon only when the list is non-empty. It never hides the icon, so an empty result
     * keeps the layout's visibility.
     */
    @SuppressLint("StaticFieldLeak")
    private void loadLiveChannels() {
        new BackgroundTask<Void, Void>() {
            @Override
            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if (liveChannels != null) {
                    if (!liveChannels.isEmpty()) {
                        hasLiveChannels = true;
                        radioIcon.setVisibility(View.VISIBLE);
                    } else hasLiveChannels = false;
                } else hasLiveChannels = false;
            }

            @Override
            public Void doInBackground(Void... params) {
                liveChannels = AppDatabase.getInstance(activity).getAllLiveChannels();
                return null;
            }
        }.execute();
    }

    private void checkPlugin() {
        PackageManager packageManager = activity.getPackageManager();
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("*/*");
        List<ResolveInfo> resInfo = packageManager
                .queryIntentActivities(share, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resInfoObj : resInfo) {
            ResolveInfo resolveInfo = resInfoObj;
            new StringBuilder().append("checkplugin: activities:").append(resolveInfo.activityInfo.packageName);
            new StringBuilder().append("checkplugin: activityInfo:").append(resolveInfo.activityInfo.name);
        }
    }

    /**
     * Static, so it needs only a Context. It deletes the app cache directory through
     * deleteRecursive and shows a success or unknown-error toast based on the returned flag;
     * exceptions are only printed.
     */
    public static void clearCache(Context context) {
        try {
            File dir = context.getCacheDir();
            if (deleteRecursive(dir)) {
                Toast.makeText(context, context.getResources().getString(R.string.clear_catch_clear_catch_success), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, context.getResources().getString(R.string.str_error_unknown), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes depth first and stops at the first failure, leaving later entries in place. For a
     * folder holding one file, the file goes first, then the folder. Null or non-existent paths
     * count as success; an empty folder or a null listing goes straight to delete.
     */
    public static boolean deleteRecursive(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            if (children != null) {
                if (children.length != 0) {
                    for (String child : children) {
                        boolean success = deleteRecursive(new File(dir, child));
                        if (!success) {
                            return false;
                        }
                    }
                }
            }
            return dir.delete();
        } else if (dir != null && dir.isFile()) {
            return dir.delete();
        } else {
            return true;
        }
    }

    @SuppressLint("StaticFieldLeak")
    public void logout() {
        // Hands the activity, connection and config to AppUtils.logout; the logged-in flag is
        // cleared by the caller beforehand.
        AppUtils.logout(activity, connectionInfo, remoteConfig);
    }

}
