/*
 * Builds a dashboard screen hosted by DashBoardActivity. onCreateView inflates the layout,
 * initViews finds every tile and icon and sends all their clicks to the single onClick switch, and
 * bindData sets visibility, account name and expiry text from the remote config and the shared
 * DashBoardActivity.connectionInfo. Each onResume runs loadChannel, which picks a live channel and
 * builds its stream URL on a background task, then passes it through playUrl into playStream for a
 * preview inside playerContainer. A new VLCPlayer is created for every stream, stopped on pause
 * and stop, and released on destroy. Most clicks start another activity with the connection model
 * attached as the "connectionInfoModel" extra.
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
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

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
import com.zalnotec.androidx.videoplayer.views.SevenDashboardTextView;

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

public class DashboardEightFragment extends Fragment implements View.OnClickListener {
    /**
     * Bundle keys written by newInstance and read back in onCreate; both sides must use these same
     * constants or the values come back null.
     */
    public static final String ARG_PARAM1 = "param1";
    public static final String ARG_PARAM2 = "param2";
    public static final String TAG = "DashboardEightFrag";


    /**
     * Copies of the two factory arguments, filled in onCreate; they stay null when the fragment
     * was created without arguments.
     */
    public String argParam1Value;
    public String argParam2Value;
    /**
     * Host activity, cast in onCreate. Nearly every method uses it for resources, intents, the
     * database and dialogs, so it must be set before onCreateView runs.
     */
    public DashBoardActivity activity;
    public LinearLayout playlistLayout, accountLayout;
    public RelativeLayout tickerLayout;
    public ImageView lockAppListIcon, appListIcon, logoutIcon, switchAccountIcon, searchIcon,
            settingIcon, wifiIcon, refreshIcon, reminderIcon, radioIcon, notificationIcon;
    public ImageView appLogo;
    public SevenDashboardTextView liveTvButton, moviesButton, seriesButton, epgButton, vpnButton, recentButton, favouritesButton,
            settingsButton, catchUpButton, recordingButton, multiScreenButton, refreshDataButton,searchButton,appListButton;
    public TextView accountNameText, tickerTitleText, noContentText, expireDateText;
    public FrameLayout playerContainer, textureContainer;
    public ProgressBar progressBar;
    public VLCPlayer vlcPlayer;
    /**
     * Taken from the static DashBoardActivity.connectionInfo in onCreateView. It is sent with
     * almost every intent, and its uid keys the database lookups in loadChannel and loadUserInfo,
     * so those background tasks depend on it being non-null.
     */
    public ConnectionInfoModel connectionInfo;

    /**
     * Set to false in the pre-execute step of loadChannel and by the static setLoading wrapper;
     * nothing in this class reads it.
     */
    public boolean loading = false;
    /**
     * True from onPause until the next onResume; it is written here but not read in this class.
     */
    public boolean paused = false;
    /**
     * Position inside the first live group that loadChannel uses when no last-played channel
     * exists. onResume always passes this value, so with 0 the preview starts on the first channel
     * of that group.
     */
    public int channelIndex = 0;

    /**
     * Filled by loadRadioChannels from the database on a background task; it can also be replaced
     * through the static setRadioChannels wrapper.
     */
    public List<LiveChannelModel> radioChannels = new ArrayList<>();
    /**
     * Mirrors whether the last load returned a non-empty list; a null result or an empty list both
     * leave it false.
     */
    public boolean hasRadioChannels = false;

    /**
     * Channel shown in the preview. loadChannel writes it on its background thread, and the
     * fl_player click reads it to open the full-screen player. When a lookup finds nothing it
     * keeps whatever value it held before.
     */
    public LiveChannelWithEpgModel currentChannel;
    public RemoteConfigModel remoteConfig;

    /**
     * Raised by doLogout just before AppUtils.logout is called; it is not reset anywhere in this
     * class.
     */
    public boolean loggingOut = false;

    /**
     * Scrolling ticker that updateTicker fills with the stored notification message and then
     * starts.
     */
    public MarqueeView tickerText;
    public ModelNotifications notifications;

    /**
     * Fragments need a public no-argument constructor so the system can recreate them; state must
     * travel through the arguments Bundle rather than through constructor parameters.
     */
    public DashboardEightFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment DashboardEightFragment.
     */
    public static DashboardEightFragment newInstance(String param1, String param2) {
        // The two strings are stored as fragment arguments rather than in fields, so they survive
        // the fragment being recreated and are read back in onCreate.
        DashboardEightFragment fragment = new DashboardEightFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast fails with ClassCastException if any other activity hosts this fragment.
        activity = (DashBoardActivity) getActivity();
        // Arguments are null when the fragment was built with the plain constructor instead of
        // newInstance, so both parameter fields are then left null.
        if (getArguments() != null) {
            argParam1Value = getArguments().getString(ARG_PARAM1);
            argParam2Value = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        AnalyticsTracker.trackScreen("Dashboard 8 layout", activity);
        // Two separate tracking calls: a screen view that is tied to the activity, and a layout
        // tag on the shared tracker instance.
        AnalyticsTracker.getInstance().trackLayout("8 layout");

        // Read before initViews and bindData, because bindData branches on it to choose between
        // code-mode expiry parsing and the database lookup.
        connectionInfo = DashBoardActivity.connectionInfo;

        // Inflated with attachToRoot false; the fragment manager attaches the returned view
        // itself.
        View view = inflater.inflate(com.prime.tv.player.R.layout.fragment_dashboard_eight, container, false);

        //init all views
        initViews(view);
        //bind all data
        bindData();
        // The radio lookup runs after bindData, so radioIcon is already bound by the time
        // onPostExecute makes it visible.
        loadRadioChannels();

        return view;
    }

    /**
     * Binds every view field, gives each tile its label, icon and icon size, attaches focus
     * listeners, and routes all clicks to onClick. It must run before bindData, which changes the
     * visibility of these same views.
     */
    private void initViews(View view) {
        liveTvButton = view.findViewById(com.prime.tv.player.R.id.ll_livetv);
        moviesButton = view.findViewById(com.prime.tv.player.R.id.ll_movies);
        seriesButton = view.findViewById(com.prime.tv.player.R.id.ll_series);
        epgButton = view.findViewById(com.prime.tv.player.R.id.ll_epg);
        vpnButton = view.findViewById(com.prime.tv.player.R.id.ll_vpn);
        recentButton = view.findViewById(com.prime.tv.player.R.id.ll_recent);
        favouritesButton = view.findViewById(com.prime.tv.player.R.id.ll_favourite);

        settingsButton = view.findViewById(com.prime.tv.player.R.id.ll_settings);
        catchUpButton = view.findViewById(com.prime.tv.player.R.id.ll_catch_up);

        recordingButton = view.findViewById(com.prime.tv.player.R.id.ll_recording);
        multiScreenButton = view.findViewById(com.prime.tv.player.R.id.ll_multi_screen);
        searchButton = view.findViewById(com.prime.tv.player.R.id.ll_search);
        appListButton = view.findViewById(com.prime.tv.player.R.id.ll_app_list);
        refreshDataButton = view.findViewById(com.prime.tv.player.R.id.ll_refreshdata);

        accountLayout = (LinearLayout) view.findViewById(com.prime.tv.player.R.id.ll_account);
        playlistLayout = (LinearLayout) view.findViewById(com.prime.tv.player.R.id.llplaylist);
        tickerLayout = view.findViewById(com.prime.tv.player.R.id.rl_tickerinfo);
        lockAppListIcon = (ImageView) view.findViewById(com.prime.tv.player.R.id.iv_lock_app_list);
        appListIcon = (ImageView) view.findViewById(com.prime.tv.player.R.id.iv_app_list);
        switchAccountIcon = (ImageView) view.findViewById(com.prime.tv.player.R.id.iv_switch_account);
        logoutIcon = (ImageView) view.findViewById(com.prime.tv.player.R.id.iv_logout);
        searchIcon = (ImageView) view.findViewById(com.prime.tv.player.R.id.iv_search);
        settingIcon = (ImageView) view.findViewById(com.prime.tv.player.R.id.iv_setting);
        refreshIcon = (ImageView) view.findViewById(com.prime.tv.player.R.id.iv_refresh);
        wifiIcon = (ImageView) view.findViewById(com.prime.tv.player.R.id.iv_wifi);

        accountNameText = view.findViewById(com.prime.tv.player.R.id.tv_account_name);
        tickerTitleText = view.findViewById(com.prime.tv.player.R.id.txt_tickertitle);
        noContentText = view.findViewById(com.prime.tv.player.R.id.txt_no_content);
        // The "no content" message starts hidden; playUrl shows it only when there is no URL or
        // playback throws.
        noContentText.setVisibility(View.GONE);

        tickerText = view.findViewById(com.prime.tv.player.R.id.txttickertext);
        expireDateText = view.findViewById(com.prime.tv.player.R.id.tv_expire_date);

        appLogo = view.findViewById(com.prime.tv.player.R.id.app_logo);

        playerContainer = view.findViewById(com.prime.tv.player.R.id.fl_player);
        textureContainer = view.findViewById(com.prime.tv.player.R.id.texture_view);
        progressBar = view.findViewById(com.prime.tv.player.R.id.progressBar_player);

        reminderIcon = view.findViewById(com.prime.tv.player.R.id.iv_reminder_list);
        // Every icon gets the same focus listener with a 1.7f factor, which gives the icons one
        // shared focus behaviour for D-pad navigation.
        reminderIcon.setOnFocusChangeListener(new FocusScaleListener(reminderIcon, 1.7f));
        reminderIcon.setOnClickListener(this);

        notificationIcon = view.findViewById(com.prime.tv.player.R.id.ivNotification);
        notificationIcon.setOnFocusChangeListener(new FocusScaleListener(notificationIcon, 1.7f));
        notificationIcon.setOnClickListener(this);

        // The notification entry is offered only on devices that AppUtils does not report as TV
        // devices; on TV devices it is removed from the layout.
        if(!AppUtils.isTvDevice(activity)){
            notificationIcon.setVisibility(View.VISIBLE);
        }else{
            notificationIcon.setVisibility(View.GONE);
        }


        radioIcon = view.findViewById(com.prime.tv.player.R.id.iv_radio);
        radioIcon.setOnFocusChangeListener(new FocusScaleListener(radioIcon, 1.7f));

        // All tiles use the same centered gravity and the same icon dimension, converted from a
        // float resource to int pixels, so that the grid stays uniform.
        liveTvButton.setupItem(activity.getString(com.prime.tv.player.R.string.str_dashboard_live_tv),  Gravity.CENTER, com.prime.tv.player.R.drawable.new_ic_tv, (int)activity.getResources().getDimension(com.prime.tv.player.R.dimen.dashboard_image_size_mastermind_30));
        moviesButton.setupItem(activity.getString(com.prime.tv.player.R.string.str_dashboard_movie),  Gravity.CENTER, com.prime.tv.player.R.drawable.new_ic_movies, (int)activity.getResources().getDimension(com.prime.tv.player.R.dimen.dashboard_image_size_mastermind_30));
        seriesButton.setupItem(activity.getString(com.prime.tv.player.R.string.str_dashboard_series),  Gravity.CENTER, com.prime.tv.player.R.drawable.new_ic_series, (int)activity.getResources().getDimension(com.prime.tv.player.R.dimen.dashboard_image_size_mastermind_30));
        vpnButton.setupItem(activity.getString(com.prime.tv.player.R.string.str_dashboard_vpn),  Gravity.CENTER, com.prime.tv.player.R.drawable.ic_settings_vpn_svg, (int)activity.getResources().getDimension(com.prime.tv.player.R.dimen.dashboard_image_size_mastermind_30));
        appListButton.setupItem(activity.getString(com.prime.tv.player.R.string.str_dashboard_app_list),  Gravity.CENTER, com.prime.tv.player.R.drawable.ic_settings_app, (int)activity.getResources().getDimension(com.prime.tv.player.R.dimen.dashboard_image_size_mastermind_30));
        refreshDataButton.setupItem(activity.getString(com.prime.tv.player.R.string.str_refresh),  Gravity.CENTER, com.prime.tv.player.R.drawable.ic_refresh_fullwhite_svg, (int)activity.getResources().getDimension(com.prime.tv.player.R.dimen.dashboard_image_size_mastermind_30));
        epgButton.setupItem(activity.getString(com.prime.tv.player.R.string.str_dashboard_epg),  Gravity.CENTER, com.prime.tv.player.R.drawable.new_ic_epg, (int)activity.getResources().getDimension(com.prime.tv.player.R.dimen.dashboard_image_size_mastermind_30));
        recentButton.setupItem(activity.getString(com.prime.tv.player.R.string.str_dashboard_recents),  Gravity.CENTER, com.prime.tv.player.R.drawable.new_ic_history, (int)activity.getResources().getDimension(com.prime.tv.player.R.dimen.dashboard_image_size_mastermind_30));
        favouritesButton.setupItem(activity.getString(com.prime.tv.player.R.string.str_dashboard_favourites),  Gravity.CENTER, com.prime.tv.player.R.drawable.new_ic_favourites, (int)activity.getResources().getDimension(com.prime.tv.player.R.dimen.dashboard_image_size_mastermind_30));
        settingsButton.setupItem(activity.getString(com.prime.tv.player.R.string.str_dashboard_settings),  Gravity.CENTER, com.prime.tv.player.R.drawable.new_ic_settings, (int)activity.getResources().getDimension(com.prime.tv.player.R.dimen.dashboard_image_size_mastermind_30));
        catchUpButton.setupItem(activity.getString(com.prime.tv.player.R.string.str_dashboard_catch_up),  Gravity.CENTER, com.prime.tv.player.R.drawable.new_ic_catch_up, (int)activity.getResources().getDimension(com.prime.tv.player.R.dimen.dashboard_image_size_mastermind_30));
        recordingButton.setupItem(activity.getString(com.prime.tv.player.R.string.str_dashboard_recording),  Gravity.CENTER, com.prime.tv.player.R.drawable.new_ic_recording, (int)activity.getResources().getDimension(com.prime.tv.player.R.dimen.dashboard_image_size_mastermind_30));
        multiScreenButton.setupItem(activity.getString(com.prime.tv.player.R.string.str_dashboard_multi_screen),  Gravity.CENTER, com.prime.tv.player.R.drawable.new_ic_multi_screen, (int)activity.getResources().getDimension(com.prime.tv.player.R.dimen.dashboard_image_size_mastermind_30));
        searchButton.setupItem(activity.getString(com.prime.tv.player.R.string.str_search),  Gravity.CENTER, com.prime.tv.player.R.drawable.ic_search_svg, (int)activity.getResources().getDimension(com.prime.tv.player.R.dimen.dashboard_image_size_mastermind_30));

        appListIcon.setOnFocusChangeListener(new FocusScaleListener(appListIcon, 1.7f));
        searchIcon.setOnFocusChangeListener(new FocusScaleListener(searchIcon, 1.7f));
        settingIcon.setOnFocusChangeListener(new FocusScaleListener(settingIcon, 1.7f));
        wifiIcon.setOnFocusChangeListener(new FocusScaleListener(wifiIcon, 1.7f));
        refreshIcon.setOnFocusChangeListener(new FocusScaleListener(refreshIcon, 1.7f));
        logoutIcon.setOnFocusChangeListener(new FocusScaleListener(logoutIcon, 1.7f));

        switchAccountIcon.setOnFocusChangeListener(new FocusScaleListener(switchAccountIcon, 1.7f));
        lockAppListIcon.setOnFocusChangeListener(new FocusScaleListener(lockAppListIcon, 1.7f));

        //click listeners
        appListButton.setOnClickListener(this);
        // Every clickable view, tiles and icons alike, shares this fragment as its listener, and
        // onClick tells them apart by view id. A new control therefore needs both a line here and
        // a matching case in onClick.
        accountLayout.setOnClickListener(this);
        playlistLayout.setOnClickListener(this);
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

        switchAccountIcon.setOnClickListener(this);
        searchIcon.setOnClickListener(this);
        recentButton.setOnClickListener(this);
        settingIcon.setOnClickListener(this);
        wifiIcon.setOnClickListener(this);
        refreshIcon.setOnClickListener(this);
        logoutIcon.setOnClickListener(this);
        appListIcon.setOnClickListener(this);
        lockAppListIcon.setOnClickListener(this);

        // The preview frame is clickable from the start; playUrl later removes or restores this
        // listener depending on whether a URL was found.
        playerContainer.setOnClickListener(this);
        radioIcon.setOnClickListener(this);
        refreshDataButton.setOnClickListener(this);

        // Initial D-pad focus goes to the live TV tile so that a remote has somewhere to start.
        liveTvButton.requestFocus();
    }

    /**
     * Loads the logo, chooses which account icons are visible, shows the account name, fills the
     * expiry date, and finally sets up the ticker. Later visibility assignments override earlier
     * ones, so the order of the blocks below decides the final state.
     */
    private void bindData() {
        AppUtils.loadImage(activity, "app_logo", appLogo, com.prime.tv.player.R.drawable.logo_wide);

        remoteConfig = MyApplication.getRemoteConfig();
        String appName = MyApplication.getInstance().getPrefManager().getAppName();
        // Default choice before the remote config applies: a matching app name, compared ignoring
        // case, shows switch-account and hides logout, and any other name shows logout. The remote
        // config block further down overwrites both whenever a config exists.
        if(appName!=null && appName.equalsIgnoreCase("Purple IPTV")){
            switchAccountIcon.setVisibility(View.VISIBLE);
            logoutIcon.setVisibility(View.GONE);
        }else{
            switchAccountIcon.setVisibility(View.GONE);
            logoutIcon.setVisibility(View.VISIBLE);
        }

        // This reads the static field on DashBoardActivity directly, not the copy in
        // connectionInfo, although both hold the same reference after onCreateView.
        if(DashBoardActivity.connectionInfo!=null){
            AppUtils.setAccountName(accountNameText, DashBoardActivity.connectionInfo);
        }else{
            accountNameText.setText(activity.getString(com.prime.tv.player.R.string.unknown));
        }

        // When no remote config exists, none of the icons below change, so they keep their layout
        // visibility and the app-name choice made above.
        if(remoteConfig!=null){
            if(remoteConfig.getRemind_me()){
                reminderIcon.setVisibility(View.VISIBLE);
            }else{
                reminderIcon.setVisibility(View.GONE);
            }
            if(remoteConfig.isShowWIFI()){
                wifiIcon.setVisibility(View.VISIBLE);
            }else{
                wifiIcon.setVisibility(View.GONE);
            }

            if(remoteConfig.isShowSettings()){
                settingIcon.setVisibility(View.VISIBLE);
            }else{
                settingIcon.setVisibility(View.GONE);
            }

            if(remoteConfig.isShowAppList()){
                appListIcon.setVisibility(View.VISIBLE);
                appListButton.setVisibility(View.VISIBLE);
            }else{
                appListIcon.setVisibility(View.GONE);
                appListButton.setVisibility(View.GONE);
            }

            if(remoteConfig.isPrivate_menu()){
                lockAppListIcon.setVisibility(View.VISIBLE);
            }else{
                lockAppListIcon.setVisibility(View.GONE);
            }

            // Example trace: with a config in Xstream mode, this block shows logout; if
            // checkAccess then returns true, the next block flips back to switch-account, and that
            // last assignment is what the user sees.
            if(UtilMethods.isXstreamMode(remoteConfig)){
                switchAccountIcon.setVisibility(View.GONE);
                logoutIcon.setVisibility(View.VISIBLE);
            }else{
                switchAccountIcon.setVisibility(View.VISIBLE);
                logoutIcon.setVisibility(View.GONE);
            }

            // Only a true result changes anything. A false result leaves the choice made by the
            // Xstream-mode block in place.
            boolean isXtream = AccessChecker.checkAccess(remoteConfig, DashBoardActivity.connectionInfo);
            if(isXtream){
                switchAccountIcon.setVisibility(View.VISIBLE);
                logoutIcon.setVisibility(View.GONE);
            }
        }


        if (connectionInfo != null) {
            // Code-mode logins keep the server reply as JSON on the connection model, so the
            // expiry date is parsed here on the main thread. Other logins read it from the
            // database asynchronously through loadUserInfo.
            if (FetchDataActivity.isCodeMode(connectionInfo)) {
                try {
                    Gson gson = new Gson();
                    ModelServerinfo serverinfo = gson.fromJson(connectionInfo.getCodelogindata(), ModelServerinfo.class);
                    if (serverinfo != null) {
                        if (serverinfo.getUserInfo() != null && serverinfo.getUserInfo().getExpDate() != null) {
                            String expireText = "";
                            // The expiry date is held as seconds and multiplied by 1000 to get the
                            // milliseconds that formatDate expects; for example, 1700000000
                            // becomes 1700000000000.
                            expireText = UtilMethods.formatDate(Long.parseLong(serverinfo.getUserInfo().getExpDate()) * 1000L, "dd MMM yyyy");
                            expireDateText.setText(expireText);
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
                loadUserInfo();
            }
        }

        // The ticker is set up last, after remoteConfig has been assigned above, because
        // updateTicker reads remoteConfig.
        updateTicker();
    }


    /**
     * Single click handler for the whole screen. Most cases start an activity carrying
     * connectionInfo, and some are first guarded by a config check or a confirmation dialog.
     */
    @Override
    public void onClick(View v) {
        // Every click is reported to analytics before it is dispatched, whatever the view turns
        // out to be.
        AnalyticsTracker.getInstance().trackClick(v, this);

        switch (v.getId()) {
            case com.prime.tv.player.R.id.iv_app_list:
            case com.prime.tv.player.R.id.ll_app_list:
                // req_name selects the settings screen and req_tag travels with it; the two must
                // stay paired as they are here, for example APP_LIST with 22 and REFRESH with
                // 17.
                Intent i5 = new Intent(activity, SettingsFragmentActivity.class);
                i5.putExtra("connectionInfoModel", connectionInfo);
                i5.putExtra("req_name", RequestNames.APP_LIST);
                i5.putExtra("req_tag", 22);
                startActivity(i5);
                break;
            case com.prime.tv.player.R.id.iv_lock_app_list:
                Intent lockAppListIntent = new Intent(activity, SettingsFragmentActivity.class);
                lockAppListIntent.putExtra("connectionInfoModel", connectionInfo);
                lockAppListIntent.putExtra("req_name", RequestNames.LOCK_APP_LIST);
                lockAppListIntent.putExtra("req_tag", 23);
                startActivity(lockAppListIntent);
                break;
            case com.prime.tv.player.R.id.ll_favourite:
                Intent favouriteIntent = new Intent(activity, UniversalSearchHistoryLiveActivity.class);
                favouriteIntent.putExtra("connectionInfoModel", connectionInfo);
                favouriteIntent.putExtra("media_type", "universal_favourite");
                startActivity(favouriteIntent);
                break;
            case com.prime.tv.player.R.id.ll_search:
            case com.prime.tv.player.R.id.iv_search:
                Intent universalSearchIntent = new Intent(activity, UniversalSearchHistoryLiveActivity.class);
                universalSearchIntent.putExtra("connectionInfoModel", connectionInfo);
                universalSearchIntent.putExtra("media_type", "universal_search");
                startActivity(universalSearchIntent);
                break;
            case com.prime.tv.player.R.id.iv_setting:
                // Leaving for the device settings first needs the user to confirm the warning
                // string; canceling only closes the dialog.
                DialogUtils.showConfirmDialog(activity, activity.getResources().getString(com.prime.tv.player.R.string.str_system_setting_warning), new DialogCallbacks.ConfirmDialogListener() {
                    @Override
                    public void onConfirm(Dialog dialog) {
                        dialog.dismiss();
                        try {
                            // Prefers the TV settings activity, started in a new task, when that
                            // package is installed, and falls back to the generic settings action
                            // otherwise. Any failure to start either one, such as a missing
                            // activity, is caught and shown as a toast.
                            if (UtilMethods.isPackageInstalled(activity, "com.android.tv.settings")) {
                                Intent i = new Intent();
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                i.setComponent(new ComponentName("com.android.tv.settings", "com.android.tv.settings.MainSettings"));
                                startActivity(i);
                            } else {
                                Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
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
            case com.prime.tv.player.R.id.iv_switch_account:
                // The logged-in flag is cleared before the switch is handed to AppUtils.
                SessionState.isLoggedIn = false;
                AppUtils.switchAccount(activity, connectionInfo, remoteConfig);
                break;
            case com.prime.tv.player.R.id.iv_logout:
                DialogUtils.showConfirmDialog(activity, activity.getResources().getString(com.prime.tv.player.R.string.str_logout_warning), new DialogCallbacks.ConfirmDialogListener() {
                    @Override
                    public void onConfirm(Dialog dialog) {
                        dialog.dismiss();
                        // The dialog is dismissed first, then the session flag is cleared and
                        // doLogout runs.
                        SessionState.isLoggedIn = false;
                        doLogout();
                    }

                    @Override
                    public void onCancel(Dialog dialog) {
                        dialog.dismiss();
                    }
                });
                break;
            case com.prime.tv.player.R.id.iv_wifi:
                // Opens the system Wi-Fi settings directly, without a confirmation dialog.
                startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
                break;
            case com.prime.tv.player.R.id.iv_refresh:
                Intent i4 = new Intent(activity, SettingsFragmentActivity.class);
                i4.putExtra("connectionInfoModel", connectionInfo);
                i4.putExtra("req_name", RequestNames.REFRESH);
                i4.putExtra("req_tag", 17);
                startActivity(i4);
                break;
            case com.prime.tv.player.R.id.iv_reminder_list:
                Intent i6 = new Intent(activity, RemainderListActivity.class);
                i6.putExtra("connectionInfoModel", connectionInfo);
                i6.putExtra("media_type", "catch_up");
                startActivity(i6);
                break;
            case com.prime.tv.player.R.id.ivNotification:
                Intent i2 = new Intent(activity, AnnouncementActivity.class);
                i2.putExtra("connectionInfoModel", connectionInfo);
                startActivity(i2);
                break;

            case com.prime.tv.player.R.id.ll_livetv:
                // Live, movie and series tiles all go through openCategory, which differs only in
                // the media type string.
                openCategory("live");
                break;
            case com.prime.tv.player.R.id.ll_movies:
                openCategory("movie");
                break;
            case com.prime.tv.player.R.id.ll_series:
                openCategory("series");
                break;
            case com.prime.tv.player.R.id.ll_epg:
                Intent i7 = new Intent(activity, CategoryListActivity.class);
                i7.putExtra("connectionInfoModel", connectionInfo);
                i7.putExtra("media_type", "epg");
                startActivity(i7);
                break;
            case com.prime.tv.player.R.id.ll_vpn:
                // The rewarded-ad dialog takes priority when the user is not subscribed, an ad
                // object exists, in-app subscription is enabled in the host's config and the ad
                // reports ready. If any of these is false, the VPN screen opens only when the
                // config turns VPN on; otherwise a no-permission toast is shown.
                if (!remoteConfig.isIs_subscribed() && activity.rewardedAd != null && activity.remoteConfigModel.getSub_in_app_status() && AppUtils.isRewardedAdReady(activity.rewardedAd)) {
                    AppUtils.showRewardedUnlockDialog(activity, activity.getString(com.prime.tv.player.R.string.str_rewarded_unlock_vpn_header), activity.getString(com.prime.tv.player.R.string.str_rewarded_unlock_vpn_text), activity.rewardedAd);
                } else {
                    if (remoteConfig != null && remoteConfig.isIs_vpn_on()) {
                        Intent i9 = new Intent(activity, SettingsFragmentActivity.class);
                        i9.putExtra("connectionInfoModel", connectionInfo);
                        i9.putExtra("req_name", RequestNames.VPN);
                        i9.putExtra("req_tag", 19);
                        startActivity(i9);
                    } else {
                        Toast.makeText(activity, activity.getResources().getString(com.prime.tv.player.R.string.no_permission), Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case com.prime.tv.player.R.id.ll_recent:
                Intent universalHistoryIntent = new Intent(activity, UniversalSearchHistoryLiveActivity.class);
                universalHistoryIntent.putExtra("connectionInfoModel", connectionInfo);
                universalHistoryIntent.putExtra("media_type", "universal_history");
                startActivity(universalHistoryIntent);
                break;
            case com.prime.tv.player.R.id.ll_settings:
                UtilMethods.openSettings(remoteConfig, activity, connectionInfo);
                break;
            case com.prime.tv.player.R.id.ll_catch_up:
                // Catch-up opens only when UtilMethods allows it for the current config; otherwise
                // the user gets the same no-permission toast as VPN.
                if (UtilMethods.isCatchUpAllowed(remoteConfig)) {
                    Intent i8 = new Intent(activity, CategoryListActivity.class);
                    i8.putExtra("connectionInfoModel", connectionInfo);
                    i8.putExtra("media_type", "catch_up");
                    startActivity(i8);
                } else {
                    Toast.makeText(activity, activity.getResources().getString(com.prime.tv.player.R.string.no_permission), Toast.LENGTH_LONG).show();
                }
                break;
            case com.prime.tv.player.R.id.ll_multi_screen:
                Intent multiScreenIntent = new Intent(activity, MultiScreenActivity.class);
                multiScreenIntent.putExtra("connectionInfoModel", connectionInfo);
                startActivity(multiScreenIntent);
                break;
            case com.prime.tv.player.R.id.ll_account:
                Intent intent = new Intent(activity, SettingsFragmentActivity.class);
                intent.putExtra("connectionInfoModel", connectionInfo);
                intent.putExtra("req_name", RequestNames.ACCOUNT);
                intent.putExtra("req_tag", 1);
                startActivity(intent);
                break;
            case com.prime.tv.player.R.id.ll_upgrade_to_premium:
                Intent i6s = new Intent(activity, SettingsFragmentActivity.class);
                i6s.putExtra("connectionInfoModel", connectionInfo);
                i6s.putExtra("req_name", RequestNames.UPGRADE);
                i6s.putExtra("req_tag", 20);
                startActivity(i6s);
                break;
            // Opens the preview channel full screen in its group. It does nothing until loadChannel
            // has set currentChannel with a live model; playUrl removes this click handler when
            // there was no URL.
            case com.prime.tv.player.R.id.fl_player:
                if (currentChannel == null || currentChannel.getLiveTVModel() == null) {
                    break;
                }
                // The full-screen player receives the whole channel model and its category name,
                // so it can open in the same group the preview came from.
                Intent i3 = new Intent(activity, LiveTVActivity.class);
                i3.putExtra("media_type", "live_fullscreen");
                i3.putExtra("connectionInfoModel", connectionInfo);
                i3.putExtra("currentPlayingChannel", currentChannel);
                i3.putExtra("currentlySelectedGroupName", currentChannel.getLiveTVModel().getCategory_name());
                activity.startActivity(i3);
                break;
            // Radio opens the live TV activity with the radio media type. The icon itself only
            // becomes visible after loadRadioChannels finds channels.
            case com.prime.tv.player.R.id.iv_radio:
                Intent radioLiveIntent = new Intent(activity, LiveTVActivity.class);
                radioLiveIntent.putExtra("connectionInfoModel", connectionInfo);
                radioLiveIntent.putExtra("media_type", "radio_streams");
                startActivity(radioLiveIntent);
                break;
            case com.prime.tv.player.R.id.ll_recording:
                showRecordingChooser();
                break;
            case com.prime.tv.player.R.id.ll_refreshdata:
                Intent refreshIntent = new Intent(activity, SettingsFragmentActivity.class);
                refreshIntent.putExtra("req_name", RequestNames.REFRESH);
                refreshIntent.putExtra("req_tag", 17);
                refreshIntent.putExtra("connectionInfoModel", connectionInfo);
                activity.startActivity(refreshIntent);
                break;

            // The prompt text depends on the mode: Xstream mode asks about logging out, and any
            // other mode asks about switching profile. Both confirm paths clear the session flag
            // and call doLogout.
            case com.prime.tv.player.R.id.llplaylist:
                String alertMessage = "Are you sure want to switch profile?";
                if(UtilMethods.isXstreamMode(remoteConfig)){
                    alertMessage = "Are you sure want to Logout?";
                }

                DialogUtils.showConfirmDialog(activity, alertMessage, new DialogCallbacks.ConfirmDialogListener() {
                    @Override
                    public void onConfirm(Dialog dialog) {
                        SessionState.isLoggedIn = false;
                        doLogout();
                    }

                    @Override
                    public void onCancel(Dialog dialog) {
                    }
                });
                break;
            default:
                break;
        }
    }


    /**
     * If the recording package is installed, sends ACTION_SEND straight to its activities through
     * a chooser. Otherwise it opens the recording-plugin settings screen, req_name
     * RECORDING_PLUGIN with req_tag 12, where the plugin can be obtained.
     */
    private void showRecordingChooser() {
        if (AppUtils.isAppInstalled(activity, AppConstants.RECORDING_PACKAGE)) {
            List<Intent> targetedShareIntents = new ArrayList<Intent>();
            PackageManager pm = activity.getPackageManager();

            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("*/*");
            // Lists every activity that accepts ACTION_SEND for any MIME type; only those whose
            // package name contains the recording package are kept below.
            List<ResolveInfo> resInfo = pm.queryIntentActivities(sharingIntent, 0);

            for (int i = 0; i < resInfo.size(); i++) {
                ResolveInfo ri = resInfo.get(i);
                String packageName = ri.activityInfo.packageName;
                // The match uses contains, so any package whose name includes the recording
                // package string also qualifies and gets its own explicit intent.
                if (packageName.contains(AppConstants.RECORDING_PACKAGE)) {
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
                    intent.setAction(Intent.ACTION_SEND);

                    intent.setType("*/*");

                    // The recording app gets the remote config and the current theme colors as
                    // JSON strings inside a nested Bundle, under the "showrecordinglist" extra.
                    // The "reqtype" value inside the Bundle names the screen to open.
                    Gson gson = new Gson();
                    String jsonRemote = gson.toJson(remoteConfig);

                    Bundle bundle = new Bundle();
                    // The colors are read from this app's resources at call time, so the recording
                    // list matches the current theme.
                    ColorModel colorModel =new ColorModel();
                    colorModel.setUnselected_btn_color(activity.getResources()
                            .getColor(com.prime.tv.player.R.color.unselected_btn_color));
                    colorModel.setUnselected_categoryList(activity.getResources()
                            .getColor(com.prime.tv.player.R.color.unselected_categoryList));
                    colorModel.setSelected_color(activity.getResources()
                            .getColor(com.prime.tv.player.R.color.selected_color));
                    colorModel.setFocused_selected_color(activity.getResources()
                            .getColor(com.prime.tv.player.R.color.focused_selected_color));

                    colorModel.setSelected_categoryList(activity.getResources()
                            .getColor(com.prime.tv.player.R.color.selected_categoryList));
                    colorModel.setSecondary_text_color(activity.getResources()
                            .getColor(com.prime.tv.player.R.color.secondary_text_color));
                    colorModel.setColor_dialog_bg(activity.getResources()
                            .getColor(com.prime.tv.player.R.color.color_dialog_bg));
                    colorModel.setTab_selected(activity.getResources()
                            .getColor(com.prime.tv.player.R.color.tab_selected));
                    colorModel.setFocused_color(activity.getResources()
                            .getColor(com.prime.tv.player.R.color.focused_color));

                    bundle.putString(
                            "colorModelforrecording",
                            gson.toJson(colorModel));

                    bundle.putString("remoteConfigModelforrecording", jsonRemote);
                    bundle.putString("reqtype",
                            "showrecordinglist");
                    bundle.putString("currently_selected_background_image",
                            AppConstants.BACKGROUND_IMAGE);

                    intent.putExtra("showrecordinglist", bundle);
                    intent.putExtra("pkgname", activity.getPackageName());

                    // The OTG flag and the stored recording path tell the receiving app where
                    // recordings are kept.
                    intent.putExtra("ispathotgselected", DashBoardActivity.isPathOtgSelected());
                    intent.putExtra("path",
                            MyApplication.getInstance().getPrefManager().getRecordingPath());
                    // Setting both the component and the package pins the intent to that single
                    // activity.
                    intent.setPackage(packageName);

                    targetedShareIntents.add(intent);
                }
            }
            // This list can only be empty when the query finds none of the filtered apps, even
            // though isAppInstalled passed; then nothing is launched.
            if (targetedShareIntents.isEmpty()) {
                System.out.println("Do not Have Intent");
            } else {
                // The first match becomes the chooser's main target and any others become initial
                // intents; with three matches, one is the target and two are extras. With a single
                // match, the extras array is empty.
                Intent chooserIntent = Intent.createChooser(
                        targetedShareIntents.remove(0), "Choose app to share");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                        targetedShareIntents.toArray(new Parcelable[] {}));
                activity.startActivity(chooserIntent);
            }

        } else {
            Intent intent = new Intent(activity, SettingsFragmentActivity.class);
            intent.putExtra("req_name", RequestNames.RECORDING_PLUGIN);
            intent.putExtra("req_tag", 12);
            intent.putExtra("connectionInfoModel", connectionInfo);
            activity.startActivity(intent);
        }
    }

    @SuppressLint("StaticFieldLeak")
    private void loadUserInfo() {
        new BackgroundTask<Void, Void>() {
            XstreamUserInfoModel userInfo;
            String expireText;

            @Override
            public Void doInBackground(Void... voids) {
                // Relies on connectionInfo being non-null; bindData only calls this inside its
                // connectionInfo null check.
                userInfo = AppDatabase.getInstance(activity).getXstreamUserInfo(connectionInfo.getUid());
                return null;
            }

            @Override
            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if (userInfo != null) {
                    // An empty or missing expiry shows the unlimited string. Otherwise the seconds
                    // value is scaled to milliseconds and formatted as day, short month and year,
                    // as in the code-mode branch of bindData.
                    if (userInfo != null && userInfo.getExpiry_date() != null && !userInfo.getExpiry_date().equalsIgnoreCase("")) {
                        expireText = UtilMethods.formatDate(Long.parseLong(userInfo.getExpiry_date()) * 1000L, "dd MMM yyyy");
                    } else {
                        expireText = activity.getString(com.prime.tv.player.R.string.str_unlimited);
                    }

                    UtilMethods.logDebug("expire123_", String.valueOf(expireText));
                    // This second check covers a formatDate result that comes back empty, which
                    // also falls back to the unlimited string.
                    if (!TextUtils.isEmpty(expireText)) {
                        expireDateText.setText(expireText);
                    } else {
                        expireDateText.setText(activity.getString(com.prime.tv.player.R.string.str_unlimited));
                    }
                }
            }
        }.execute();
    }

    /**
     * The current player is released here; pause and stop just halt playback.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (vlcPlayer != null) {
            vlcPlayer.release();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopping here, and again in onStop, leaves the player object in place; onResume then
        // replaces it through loadChannel and playStream.
        paused = true;

        if (vlcPlayer != null) {
            vlcPlayer.stop();
        }
    }

    @Override
    public void onResume() {
        // Each resume reloads the channel and builds a new player, because onPause stopped the old
        // one.
        super.onResume();
        paused = false;

        // Any exception from starting the reload is swallowed, so the screen stays up with no
        // preview.
        try {
            if (connectionInfo != null) {
                loadChannel(channelIndex);
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if(vlcPlayer!=null){
            vlcPlayer.stop();
        }
    }

    @SuppressLint("StaticFieldLeak")
    private void openCategory(final String mediaType) {
        // Thin pass-through; the media type string ("live", "movie" or "series") decides which
        // category screen UtilMethods opens.
        UtilMethods.openStreamCategory(activity, connectionInfo, mediaType);
    }

    /**
     * Parses the notifications JSON stored in preferences. The ticker is shown and started only
     * when a notification was parsed and the config enables the dashboard ticker; otherwise the
     * whole ticker row is hidden.
     */
    private void updateTicker() {
        Gson gson = new Gson();
        notifications = gson.fromJson(MyApplication.getInstance().getPrefManager().getNotificationsJson(), ModelNotifications.class);
        if (notifications != null) {
            if (remoteConfig.getDashbord_ticker()) {
                tickerLayout.setVisibility(View.VISIBLE);
                tickerTitleText.setText(notifications.getTitle());
                tickerText.setText(notifications.getMsg());
                tickerText.startMarquee();
            } else {
                tickerLayout.setVisibility(View.GONE);
            }
        } else {
            tickerLayout.setVisibility(View.GONE);
        }
    }



    @SuppressLint("StaticFieldLeak")
    public final void loadChannel(final int index) {
        new BackgroundTask<Void, Void>() {
            String streamUrl;

            @Override
            public void onPreExecute() {
                super.onPreExecute();
                // The spinner stays visible until the player reports onPlaying, or until playUrl
                // hides it on a missing URL or an error.
                progressBar.setVisibility(View.VISIBLE);
                loading = false;
            }

            @Override
            public Void doInBackground(Void... voids) {
                // The first live channel only supplies a category name; the actual pick comes from
                // the EPG-joined list of that category.
                List<LiveChannelModel> liveChannelList =
                        AppDatabase.getInstance(activity).getLiveChannels(connectionInfo.getUid(), true,
                                "live");

                LiveChannelWithEpgModel lastChannel =
                        AppDatabase.getInstance(activity).getLastPlayedChannel(connectionInfo.getUid());
                if (lastChannel == null) {
                    if (liveChannelList != null && !liveChannelList.isEmpty()) {
                        List<LiveChannelWithEpgModel> liveChannels = AppDatabase.getInstance(activity).getLiveChannelsWithEpg(connectionInfo.getUid(), liveChannelList.get(0).getCategory_name());
                        UtilMethods.logDebug("groupList123_liveChannelList", String.valueOf(liveChannels));
                        // An index past the end of the group leaves currentChannel unchanged, so
                        // it may still hold the channel from an earlier load.
                        if (liveChannels != null && liveChannels.size() > index) {
                            currentChannel = liveChannels.get(index);
                        }
                    }
                } else {
                    currentChannel = lastChannel;
                }

                if (currentChannel != null) {
                    LiveChannelModel liveChannelModel = currentChannel.getLiveTVModel();
                    if (liveChannelModel != null) {
                        // A stream id that already contains "http" is treated as a full URL and
                        // used as it is. Any other id is turned into a URL by AppUtils with the
                        // "ts" extension and the model's TS and m3u8 links.
                        if (liveChannelModel.getStream_id().contains("http")) {
                            streamUrl = liveChannelModel.getStream_id();
                        } else {
                            streamUrl =
                                    AppUtils.buildStreamUrl(activity, connectionInfo, "live", liveChannelModel.getStream_id()
                                            , "ts", liveChannelModel.getLinkTS(), liveChannelModel.getLinkM3u8());
                        }
                    }
                }

                return null;
            }

            @Override
            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // streamUrl stays null when no channel or model was found, and playUrl then shows
                // the "no content" state.
                playUrl(streamUrl);
            }
        }.execute();
    }

    /**
     * Validates the URL and toggles the "no content" text and the preview's click handler, then
     * starts playback. A null or empty URL shows the message instead of calling playStream.
     */
    public final void playUrl(final String url) {
        UtilMethods.logDebug("groupList123_url", String.valueOf(url));

        if (url != null
                && !url.equalsIgnoreCase("")) {
            noContentText.setVisibility(View.GONE);
            playerContainer.setOnClickListener(this);
            try {
                // The header passed in comes from remoteConfig without a null check on
                // remoteConfig itself, so any exception thrown here or inside playStream is caught
                // below and shown as "no content".
                playStream(url, remoteConfig.getOnlineHeaderValue());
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


    @SuppressLint("StaticFieldLeak")
    private void loadRadioChannels() {
        new BackgroundTask<Void, Void>() {
            @Override
            public Void doInBackground(Void... voids) {
                // The list is written from the background thread and read back in onPostExecute,
                // so the field is replaced as a whole rather than filled in place.
                radioChannels = AppDatabase.getInstance(activity).getAllLiveChannels();
                return null;
            }

            @Override
            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if (radioChannels != null) {
                    if (!radioChannels.isEmpty()) {
                        hasRadioChannels = true;
                        radioIcon.setVisibility(View.VISIBLE);
                    } else {
                        hasRadioChannels = false;
                    }
                } else {
                    hasRadioChannels = false;
                }
            }
        }.execute();
    }

    @SuppressLint("StaticFieldLeak")
    private void doLogout() {
        // The flag is set before the call, so it is already true while AppUtils.logout runs.
        loggingOut = true;
        AppUtils.logout(activity, connectionInfo, remoteConfig);
    }

    /**
     * Tears down any previous player and its view, then creates, attaches and configures a new
     * VLCPlayer for this URL. This way only one player and one surface are ever held in
     * playerContainer.
     */
    public final void playStream(String url, String onlineHeaderValue) {
        // Releasing before replacing frees the native player of the previous stream; without it,
        // every resume would leave a player behind.
        if (vlcPlayer != null) {
            vlcPlayer.release();
        }
        playerContainer.removeAllViews();

        vlcPlayer = new VLCPlayer(activity);
        playerContainer.addView(vlcPlayer);
        vlcPlayer.initPlayer(vlcPlayer, null, false);
        vlcPlayer.setLiveContent(true);

        Map<String, String> headers = new HashMap<>();
        // A non-empty value is sent as User-Agent. Otherwise the configured header key and value
        // are used whenever the value is not null. Because playUrl passes the same config value,
        // that branch is reached only when the value is null or empty, so in practice it adds only
        // an empty value.
        if (!TextUtils.isEmpty(onlineHeaderValue)) {
            headers.put("User-Agent", onlineHeaderValue);
        } else {
            if (remoteConfig != null) {
                if (remoteConfig.getOnlineHeaderValue() != null) {
                    headers.put(remoteConfig.getOnlineHeaderKey(), remoteConfig.getOnlineHeaderValue());
                }
            }
        }


        // Only onPlaying reacts to playback events, hiding the progress bar shown in
        // loadChannel.
        vlcPlayer.setSource(Uri.parse(url), headers, new VLCPlayer.VlcEventChangeListener() {
            @Override
            public void onStarted() {
            }

            @Override
            public void RunningTime(String time, long inmili) {

            }

            @Override
            public void TotalTime(String length, long inmili) {

            }

            @Override
            public void onPlaying(Object... args) {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onVOut() {

            }

            @Override
            public void onEndReached() {

            }

            @Override
            public void onExit() {
            }

            @Override
            public void onStopped() {
            }

            @Override
            public void onSwitchPlayer() {
            }
        });
    }

    // Static Getter Methods
    public static ConnectionInfoModel getConnectionInfo(DashboardEightFragment instance) {
        // Static accessors that let code holding an instance read or write these fields and call
        // its private methods without touching the members directly.
        return instance.connectionInfo;
    }

    public static ProgressBar getProgressBar(DashboardEightFragment instance) {
        return instance.progressBar;
    }

    public static LiveChannelWithEpgModel getCurrentChannel(DashboardEightFragment instance) {
        return instance.currentChannel;
    }

    public static TextView getExpireDateText(DashboardEightFragment instance) {
        return instance.expireDateText;
    }

    /**
     * Returns the raw List type, so callers get no element type checking.
     */
    public static List getRadioChannels(DashboardEightFragment instance) {
        return instance.radioChannels;
    }

    public static ImageView getRadioIcon(DashboardEightFragment instance) {
        return instance.radioIcon;
    }

    // Static Setter Methods
    public static void setCurrentChannel(DashboardEightFragment instance, LiveChannelWithEpgModel channel) {
        // The value written here is what the fl_player click and later loads see, since
        // loadChannel only overwrites it when it finds a channel.
        instance.currentChannel = channel;
    }

    public static void setLoading(DashboardEightFragment instance, boolean loading) {
        // Writes the same flag that loadChannel's pre-execute step sets to false.
        instance.loading = loading;
    }

    public static void setRadioChannels(DashboardEightFragment instance, List channels) {
        // Accepts a raw List, so elements other than LiveChannelModel are not rejected here.
        instance.radioChannels = channels;
    }

    // Static Method wrappers
    public static void playUrlFor(DashboardEightFragment instance, String url) {
        // Goes through the same URL checks and player rebuild as a resume, including the "no
        // content" state for a null or empty URL.
        instance.playUrl(url);
    }

    public static DashBoardActivity getDashboardActivity(DashboardEightFragment instance) {
        return instance.activity;
    }

    public static void logout(DashboardEightFragment instance) {
        // Runs the same logout as the confirm dialogs but without clearing
        // SessionState.isLoggedIn, which those dialog paths do first.
        instance.doLogout();
    }

}
