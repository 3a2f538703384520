/*
 * Builds the dashboard screen for one layout variant, shown inside DashBoardActivity, and routes
 * each tile or icon tap to another screen or action. onCreate captures the hosting activity, and
 * onCreateView then runs bindViews, bindData and loadLiveChannels in that order, because each
 * later step writes into views found by bindViews. bindData reads the remote config and the shared
 * connection, then decides which header icons and tiles are visible, fills the account name and
 * expiry date, and calls bindTicker. Two background tasks fill the expiry date and the radio icon
 * after the view is returned. onClick is the single click handler for every wired view.
 */
package com.zalnotec.androidx.videoplayer.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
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

public class DashboardThirteenFragment extends Fragment implements View.OnClickListener {
    /**
     * Bundle keys that newInstance writes and onCreate reads back into param1 and param2.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private final static String TAG = "DashboardPurpleFragment";
    private String param1;
    private String param2;
    LinearLayout liveTvLayout, moviesLayout, seriesLayout, epgLayout, vpnLayout, recentLayout, favouriteLayout,
            settingsLayout, catchUpLayout, recordingLayout, upgradeLayout, multiScreenLayout, searchLayout;
    ImageView appListIcon, switchAccountIcon, logoutIcon, searchIcon, settingIcon, refreshIcon, wifiIcon, appLogoIcon,notificationIcon;
    TextView accountNameText;
    TextView expireDateText;
    /**
     * Connection for the active account, copied from DashBoardActivity.connectionInfo in
     * onCreateView. It is passed as the "connectionInfoModel" extra to nearly every screen opened
     * from here.
     */
    ConnectionInfoModel connectionInfo;
    /**
     * Hosting activity, cast in onCreate. Every context, resource, database and start-activity
     * call in this class goes through it, so it must be set before onCreateView runs.
     */
    private DashBoardActivity dashboardActivity;
    RelativeLayout tickerLayout;
    TextView tickerTitleText;
    MarqueeView tickerText;
    ImageView lockAppListIcon, reminderListIcon,radioIcon;

    /**
     * Ticker content parsed from the JSON string in the preference manager on each bindTicker
     * call; stays null when that JSON yields nothing.
     */
    private ModelNotifications notifications;
    /**
     * Assigned from MyApplication.getRemoteConfig() at the start of bindData. bindTicker,
     * shareRecordings and onClick read it afterwards, so they depend on bindData having run first.
     */
    RemoteConfigModel remoteConfig;
    /**
     * Set by loadLiveChannels once the channel query returns: true only for a non-null, non-empty
     * list.
     */
    private boolean hasChannels = false;
    /**
     * Starts as an empty list and is replaced wholesale by the database result, which the code
     * allows to be null.
     */
    private List<LiveChannelModel> liveChannels = new ArrayList<>();

    public DashboardThirteenFragment() {
        // Required empty public constructor
    }

    /**
     * Reads every live channel from AppDatabase inside doInBackground and touches views only in
     * onPostExecute. With, for example, 40 channels, hasChannels becomes true and the radio icon
     * is shown. With an empty or null result, only the flag is cleared and the icon keeps whatever
     * visibility the layout gave it. radioIcon must already be bound, which is why onCreateView
     * calls this after bindViews.
     */
    @SuppressLint("StaticFieldLeak")
    private void loadLiveChannels() {
        new BackgroundTask<Void, Void>() {
            @Override
            public Void doInBackground(Void... params) {
                liveChannels = AppDatabase.getInstance(dashboardActivity).getAllLiveChannels();
                return null;
            }

            @Override
            public void onPostExecute(Void result) {
                super.onPostExecute(result);


                // A null result and an empty result both count as having no channels; only the
                // non-empty case changes a view.
                if (liveChannels != null) {
                    if(!liveChannels.isEmpty())
                    {
                        hasChannels= true;
                        radioIcon.setVisibility(View.VISIBLE);
                    }else{
                        hasChannels= false;
                    }

                } else {
                    hasChannels= false;
                }
            }
        }.execute();

    }

    /**
     * Shows the ticker bar only when notification JSON parses to an object and the remote config's
     * dashboard ticker flag is on. In every other case the whole bar is GONE. On the shown path
     * the title and message come from the parsed notification, and the marquee is started after
     * the text is set.
     */
    private void bindTicker() {
        Gson gson = new Gson();
        notifications = gson.fromJson(MyApplication.getInstance().getPrefManager().getNotificationsJson(), ModelNotifications.class);
        if (notifications != null) {
            // Reads remoteConfig without a null check, so this relies on bindData having assigned
            // it just before calling bindTicker.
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

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment DashboardThirteenFragment.
     */
    public static DashboardThirteenFragment newInstance(String param1, String param2) {
        DashboardThirteenFragment fragment = new DashboardThirteenFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Looks up every tile and header icon in the inflated layout, then attaches focus-scale
     * listeners to the icons and this fragment as click listener. Every id bound here must have a
     * case in onClick for a tap to do anything. The radio icon is bound and wired here, but
     * loadLiveChannels later decides whether it becomes visible.
     */
    @SuppressLint("StaticFieldLeak")
    private void bindViews(View view) {

        liveTvLayout = (LinearLayout) view.findViewById(R.id.ll_livetv);
        moviesLayout = (LinearLayout) view.findViewById(R.id.ll_movies);
        seriesLayout = (LinearLayout) view.findViewById(R.id.ll_series);
        epgLayout = (LinearLayout) view.findViewById(R.id.ll_epg);
        vpnLayout = (LinearLayout) view.findViewById(R.id.ll_vpn);
        recentLayout = (LinearLayout) view.findViewById(R.id.ll_recent);
        favouriteLayout = (LinearLayout) view.findViewById(R.id.ll_favourite);
        settingsLayout = (LinearLayout) view.findViewById(R.id.ll_settings);
        catchUpLayout = (LinearLayout) view.findViewById(R.id.ll_catch_up);
        recordingLayout = (LinearLayout) view.findViewById(R.id.ll_recording);
        upgradeLayout = (LinearLayout) view.findViewById(R.id.ll_upgrade_to_premium);
        multiScreenLayout = (LinearLayout) view.findViewById(R.id.ll_multi_screen);
        searchLayout = (LinearLayout) view.findViewById(R.id.ll_search);

        appListIcon = (ImageView) view.findViewById(R.id.iv_app_list);
        switchAccountIcon = (ImageView) view.findViewById(R.id.iv_switch_account);
        logoutIcon = (ImageView) view.findViewById(R.id.iv_logout);
        searchIcon = (ImageView) view.findViewById(R.id.iv_search);
        settingIcon = (ImageView) view.findViewById(R.id.iv_setting);
        refreshIcon = (ImageView) view.findViewById(R.id.iv_refresh);
        wifiIcon = (ImageView) view.findViewById(R.id.iv_wifi);
        accountNameText = (TextView) view.findViewById(R.id.tv_account_name);
        expireDateText = (TextView) view.findViewById(R.id.tv_expire_date);
        appLogoIcon = (ImageView) view.findViewById(R.id.app_logo);

        tickerLayout= view.findViewById(R.id.rl_tickerinfo);
        tickerTitleText= view.findViewById(R.id.txt_tickertitle);
        tickerText= view.findViewById(R.id.txttickertext);

        // The notification icon is wired like the other icons, but it is shown only when
        // AppUtils.isTvDevice reports a non-TV device; on TV devices it is GONE and so cannot take
        // focus or clicks.
        notificationIcon=view.findViewById(R.id.ivNotification);
        notificationIcon.setOnFocusChangeListener(new FocusScaleListener(notificationIcon, 1.7F));
        notificationIcon.setOnClickListener(this);
        if (!AppUtils.isTvDevice(dashboardActivity)) {
            notificationIcon.setVisibility(View.VISIBLE);
        } else {
            notificationIcon.setVisibility(View.GONE);
        }

        lockAppListIcon = (ImageView) view.findViewById(R.id.iv_lock_app_list);
        reminderListIcon = (ImageView) view.findViewById(R.id.iv_reminder_list);
        radioIcon = (ImageView) view.findViewById(R.id.iv_radio);


        // Each icon gets its own FocusScaleListener instance built around that same icon, all with
        // the same factor.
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


        // The tiles and icons below all share one handler, onClick, which tells them apart by view
        // id.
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

        // Places initial focus on the live TV tile once every listener is attached.
        liveTvLayout.requestFocus();
    }

    /**
     * Fills the header from config and stored state. Several blocks set the same views in turn, so
     * the last block that runs decides the final visibility. The logo is loaded first, and
     * remoteConfig is assigned before anything reads it. bindTicker runs last so it sees the
     * assigned remoteConfig.
     */
    private void bindData() {
        AppUtils.loadImage(dashboardActivity, "app_logo", appLogoIcon, R.drawable.logo_wide);
        remoteConfig = MyApplication.getRemoteConfig();
        String activeUserStatus = MyApplication.getInstance().getPrefManager().getAppName();

        // First pass at the account buttons, keyed on a fixed app name read from preferences: a
        // match shows switch-account and hides logout, and anything else, including a null name,
        // does the reverse. When remoteConfig is non-null, the block further down overwrites both.
        if (activeUserStatus != null && activeUserStatus.equalsIgnoreCase("Purple IPTV")) {
            switchAccountIcon.setVisibility(View.VISIBLE);
            logoutIcon.setVisibility(View.GONE);
        } else {
            switchAccountIcon.setVisibility(View.GONE);
            logoutIcon.setVisibility(View.VISIBLE);
        }

        // The upgrade tile is shown only when every condition holds: an app name is stored and
        // matches the fixed name, the activity has a config, in-app subscription status is on, and
        // the activity's config says not subscribed. Conditions are checked left to right, so the
        // null checks guard the later calls.
        if (activeUserStatus != null && dashboardActivity.remoteConfigModel != null && dashboardActivity.remoteConfigModel.getSub_in_app_status() && activeUserStatus.equalsIgnoreCase("Purple IPTV") && !dashboardActivity.remoteConfigModel.isIs_subscribed()) {
            upgradeLayout.setVisibility(View.VISIBLE);
        } else {
            upgradeLayout.setVisibility(View.GONE);
        }

        // Without a connection the account name falls back to the localized "unknown" string.
        if (connectionInfo != null) {
            AppUtils.setAccountName(accountNameText, connectionInfo);
        } else {
            accountNameText.setText(dashboardActivity.getString(R.string.unknown));
        }

        if (remoteConfig != null) {
            // This second subscription check uses this fragment's remoteConfig rather than the
            // activity's field, and can only hide the upgrade tile that the block above may have
            // shown.
            if (remoteConfig.isIs_subscribed()) {
                upgradeLayout.setVisibility(View.GONE);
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
                appListIcon.setVisibility(View.VISIBLE);
            } else {
                appListIcon.setVisibility(View.GONE);
            }

            if (remoteConfig.isPrivate_menu()) {
                lockAppListIcon.setVisibility(View.VISIBLE);
            } else {
                lockAppListIcon.setVisibility(View.GONE);
            }

            if (remoteConfig.getRemind_me()) {
                reminderListIcon.setVisibility(View.VISIBLE);
            } else {
                reminderListIcon.setVisibility(View.GONE);
            }

            new StringBuilder().append("bindData: getmodexstreamorm3u(remoteConfigModel) ")
                    .append(UtilMethods.isXstreamMode(remoteConfig));

            // Overrides the app-name choice above. Xstream mode gives logout, and any other mode
            // gives switch-account. If AccessChecker then grants access for this config and
            // connection, switch-account is forced visible regardless of mode. For example, in
            // Xstream mode with access granted, switch-account ends up visible and logout GONE.
            if (UtilMethods.isXstreamMode(remoteConfig)) {
                switchAccountIcon.setVisibility(View.GONE);
                logoutIcon.setVisibility(View.VISIBLE);

            } else {
                switchAccountIcon.setVisibility(View.VISIBLE);
                logoutIcon.setVisibility(View.GONE);

            } if (AccessChecker.checkAccess(remoteConfig, DashBoardActivity.connectionInfo))
            {
                switchAccountIcon.setVisibility(View.VISIBLE);
                logoutIcon.setVisibility(View.GONE);
            }


        }

        // Nothing is written to the expiry field without a connection, so it keeps the layout's
        // text.
        if (connectionInfo != null) {
            // Code-login accounts carry their server info as JSON inside the connection and are
            // parsed here on the main thread. Every other account type reads its expiry from the
            // database in loadExpiryDate.
            boolean isCodeLogin = FetchDataActivity.isCodeMode(connectionInfo);
            if (isCodeLogin) {
                try {

                    Gson gson = new Gson();
                    ModelServerinfo serverinfo = gson.fromJson(connectionInfo.getCodelogindata(), ModelServerinfo.class);
                    if (serverinfo != null) {

                        if (serverinfo.getUserInfo() != null) {
                            if (serverinfo.getUserInfo().getExpDate() != null) {
                                // The expiry is stored as epoch seconds in a string and multiplied
                                // by 1000 for the millisecond formatter. For example, "90" becomes
                                // 90000. A missing user-info object or expiry shows "N/A".
                                String dateText = UtilMethods.formatDate(Long.parseLong(serverinfo.getUserInfo().getExpDate()) * 1000, "dd MMM yyyy");
                                expireDateText.setText(dateText);
                                new StringBuilder().append("bindData: exp date: ").append(dateText);
                            } else {
                                expireDateText.setText("N/A");
                            }
                        } else {
                            expireDateText.setText("N/A");
                        }
                    } else {
                        expireDateText.setText("N/A");
                    }

                } catch (Exception e) {
                    // Any failure here, whether malformed JSON or a non-numeric expiry string
                    // thrown by Long.parseLong, leaves the field showing "N/A" instead of stopping
                    // the dashboard.
                    e.printStackTrace();
                    expireDateText.setText("N/A");
                }
            } else {
                loadExpiryDate();
            }
        }

        // Runs after remoteConfig was assigned at the top of this method, which bindTicker
        // requires.
        bindTicker();
    }

    private void checkPlugins() {
        PackageManager pManager = dashboardActivity.getPackageManager();
        Intent mIntent = new Intent(Intent.ACTION_SEND);
        mIntent.setType("*/*");
        List<ResolveInfo> appsList = pManager.queryIntentActivities(mIntent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo info : appsList) {
            new StringBuilder().append("checkplugin: activities:").append(info.activityInfo.packageName);
            new StringBuilder().append("checkplugin: activityInfo:").append(info.activityInfo.name);
        }
    }

    /**
     * Captures the hosting activity before any view work. The cast assumes this fragment is only
     * ever attached to DashBoardActivity.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dashboardActivity = (DashBoardActivity) getActivity();
        if (getArguments() != null) {
            param1 = getArguments().getString(ARG_PARAM1);
            param2 = getArguments().getString(ARG_PARAM2);
        }
    }

    /**
     * Shared by the live, movie and series tiles, which differ only in the stream-type string
     * handed to UtilMethods.openStreamCategory.
     */
    @SuppressLint("StaticFieldLeak")
    private void openStreamList(final String stream_type) {
        UtilMethods.openStreamCategory(dashboardActivity, connectionInfo, stream_type);

    }

    /**
     * Records the screen and layout with the analytics tracker, then builds the view. Each step
     * here depends on the one before it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AnalyticsTracker.trackScreen("Dashboard 13 layout", dashboardActivity);
        AnalyticsTracker.getInstance().trackLayout("13 layout");
        // Copied before bindData runs, since bindData and loadExpiryDate read this field.
        connectionInfo = DashBoardActivity.connectionInfo;
        View view = inflater.inflate(R.layout.fragment_thirteen_dashboard, container, false);

        // Views must be bound before bindData writes to them and before loadLiveChannels' callback
        // touches the radio icon.
        bindViews(view);
        bindData();


        loadLiveChannels();
        return view;
    }

    /**
     * Loads the stored Xstream user info for the current connection's uid off the view code, then
     * fills the expiry field. It is only reached when connectionInfo is non-null, which guards the
     * getUid call. A null lookup result changes nothing on screen.
     */
    @SuppressLint("StaticFieldLeak")
    private void loadExpiryDate() {
        new BackgroundTask<Void, Void>() {
            XstreamUserInfoModel userInfo;
            private String expiryText;

            @Override
            public Void doInBackground(Void... params) {
                userInfo = AppDatabase.getInstance(dashboardActivity).getXstreamUserInfo(connectionInfo.getUid());
                return null;
            }

            @Override
            public void onPostExecute(Void result) {
                super.onPostExecute(result);
                if (userInfo != null) {

                    // An expiry that is null or empty, ignoring case, is shown as the localized
                    // "unlimited" string. A value such as "90" is treated as seconds and becomes
                    // 90000 ms before formatting.
                    if (userInfo != null && userInfo.getExpiry_date() != null && !userInfo.getExpiry_date().equalsIgnoreCase("")) {
                        expiryText = UtilMethods.formatDate(Long.parseLong(userInfo.getExpiry_date()) * 1000, "dd MMM yyyy");
                    } else {
                        expiryText = dashboardActivity.getString(R.string.str_unlimited);
                    }

                    UtilMethods.log("expire123_", String.valueOf(expiryText));

                    // Falls back to "unlimited" again if the formatter returns an empty result, so
                    // the field is never left blank from this path.
                    if (!TextUtils.isEmpty(expiryText)) {
                        expireDateText.setText(expiryText);
                    } else {
                        expireDateText.setText(dashboardActivity.getString(R.string.str_unlimited));
                    }

                }
            }
        }.execute();
    }

    /**
     * Opens the external recording plugin when its package is installed; otherwise opens the
     * settings screen that handles the recording-plugin request. The plugin's activities are found
     * among ACTION_SEND handlers for any MIME type, and each match gets an explicit intent
     * carrying this app's colours, config, background, package name, OTG choice and recording
     * path.
     */
    private void shareRecordings() {
        if (AppUtils.isAppInstalled(dashboardActivity, AppConstants.RECORDING_PACKAGE)) {
            List intentList = new ArrayList();
            PackageManager pManager = dashboardActivity.getPackageManager();
            Intent mIntent = new Intent(Intent.ACTION_SEND);
            mIntent.setType("*/*");
            // MATCH_DEFAULT_ONLY limits the results to activities that accept the default
            // category, as an implicit start would require.
            List<ResolveInfo> appsList = pManager.queryIntentActivities(mIntent, PackageManager.MATCH_DEFAULT_ONLY);
            for (int i = 0; i < appsList.size(); i++) {
                ResolveInfo info = appsList.get(i);
                String packageName = info.activityInfo.packageName;
                // A substring test, so any package whose name contains the constant matches, not
                // only an exact package name.
                if (packageName.contains(AppConstants.RECORDING_PACKAGE)) {
                    Intent share = new Intent();
                    // Setting both the component and the package pins the intent to this exact
                    // activity, so the chooser cannot route it elsewhere.
                    share.setComponent(new ComponentName(packageName, info.activityInfo.name));
                    share.setAction(Intent.ACTION_SEND);
                    share.setType("*/*");
                    // Current theme colours are read from resources one by one and sent as JSON,
                    // along with the remote config, inside one Bundle under the
                    // "showrecordinglist" key.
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
                    String color = gson.toJson(colorModel);
                    String remote = gson.toJson(remoteConfig);

                    Bundle data = new Bundle();
                    data.putString("colorModelforrecording", color);
                    data.putString("remoteConfigModelforrecording", remote);
                    data.putString("reqtype", "showrecordinglist");
                    data.putString("currently_selected_background_image", AppConstants.BACKGROUND_IMAGE);
                    share.putExtra("showrecordinglist", data);
                    share.putExtra("pkgname", dashboardActivity.getPackageName());
                    // The OTG flag and the recording path travel as separate top-level extras,
                    // outside the Bundle.
                    share.putExtra("ispathotgselected", DashBoardActivity.isPathOtgSelected());
                    share.putExtra("path", MyApplication.getInstance().getPrefManager().getRecordingPath());
                    share.setPackage(packageName);

                    intentList.add(share);

                }

            }

            // One chooser for all matching plugin activities
            if (intentList.isEmpty()) {
                System.out.println("Do not Have Intent");
            } else {
                // The first matching intent becomes the chooser's main target, and the rest are
                // offered as extra choices. For example, with three matches the chooser wraps the
                // first, and the remaining two go into EXTRA_INITIAL_INTENTS.
                Intent chooserIntent = Intent.createChooser((Intent) intentList.remove(0), "Choose app to share");
                // Removing the first entry above keeps it from appearing twice in the chooser.
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new Parcelable[]{}));
                dashboardActivity.startActivity(chooserIntent);
            }

        } else {
            // Plugin missing: the same settings activity used elsewhere receives the
            // recording-plugin request name, and a req_tag that is passed on unchanged.
            Intent intent = new Intent(dashboardActivity, SettingsFragmentActivity.class);
            intent.putExtra("req_name", RequestNames.RECORDING_PLUGIN);
            intent.putExtra("req_tag", 12);
            intent.putExtra("reqfor", "Recording Plugin");
            intent.putExtra("connectionInfoModel", connectionInfo);
            dashboardActivity.startActivity(intent);
        }
    }

    /**
     * Every tap is logged with the analytics tracker first, then dispatched by view id. Most cases
     * open an activity with the current connection as "connectionInfoModel". Ids with no case only
     * get the analytics call.
     */
    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {

        AnalyticsTracker.getInstance().trackClick(view, this);

        switch (view.getId()) {
            case R.id.ivNotification:
                Intent intent6 = new Intent(dashboardActivity, AnnouncementActivity.class);
                intent6.putExtra("connectionInfoModel", connectionInfo);
                startActivity(intent6);
                break;
            case R.id.ll_livetv:
                openStreamList("live");
                break;
            case R.id.ll_search:
            // The search tile and the search icon share one case and open the same universal
            // search screen.
            case R.id.iv_search:
                Intent intent = new Intent(dashboardActivity, UniversalSearchHistoryLiveActivity.class);
                intent.putExtra("connectionInfoModel", connectionInfo);
                intent.putExtra("media_type", "universal_search");
                startActivity(intent);
                break;
            case R.id.ll_movies:
                openStreamList("movie");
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
            case R.id.ll_favourite:
                Intent favouriteIntent = new Intent(dashboardActivity, UniversalSearchHistoryLiveActivity.class);
                favouriteIntent.putExtra("connectionInfoModel", connectionInfo);
                favouriteIntent.putExtra("media_type", "universal_favourite");
                startActivity(favouriteIntent);
                break;
            case R.id.ll_settings:
                UtilMethods.openSettings(remoteConfig,dashboardActivity,connectionInfo);
                break;
            case R.id.ll_catch_up:
                // Catch-up opens only when UtilMethods.isCatchUpAllowed approves the current
                // config; otherwise a long "no permission" toast is shown.
                if (UtilMethods.isCatchUpAllowed(remoteConfig)) {
                    Intent catchUpIntent = new Intent(dashboardActivity, CategoryListActivity.class);
                    catchUpIntent.putExtra("connectionInfoModel", connectionInfo);
                    catchUpIntent.putExtra("media_type", "catch_up");
                    startActivity(catchUpIntent);
                } else {
                    Toast.makeText(dashboardActivity, dashboardActivity.getResources().getString(R.string.no_permission), Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.ll_recording:
                checkPlugins();
                // If the recording plugin is not installed, this opens the plugin's settings page
                // instead.
                shareRecordings();
                break;
            case R.id.ll_multi_screen:
                Intent multiScreenIntent = new Intent(dashboardActivity, MultiScreenActivity.class);
                multiScreenIntent.putExtra("connectionInfoModel", connectionInfo);
                startActivity(multiScreenIntent);
                break;
            case R.id.ll_recent:
                Intent recentIntent = new Intent(dashboardActivity, UniversalSearchHistoryLiveActivity.class);
                recentIntent.putExtra("connectionInfoModel", connectionInfo);
                recentIntent.putExtra("media_type", "universal_history");
                startActivity(recentIntent);
                break;
            case R.id.iv_switch_account:
                // The session's logged-in flag is cleared before the account switch starts, so
                // later code sees the session as ended.
                SessionState.isLoggedIn = false;
                AppUtils.switchAccount(dashboardActivity, connectionInfo,remoteConfig);
                break;
            case R.id.iv_logout:
                // Logout needs confirmation. Cancel only dismisses the dialog, while confirm
                // dismisses it, clears the logged-in flag, then calls performLogout.
                DialogUtils.showConfirmDialog(dashboardActivity, dashboardActivity.getResources().getString(R.string.str_logout_warning), new DialogCallbacks.ConfirmDialogListener() {
                    @Override
                    public void onConfirm(Dialog d) {
                        d.dismiss();
                        SessionState.isLoggedIn = false;
                        performLogout();
                    }

                    @Override
                    public void onCancel(Dialog d) {
                        d.dismiss();
                    }
                });
                break;
            case R.id.iv_app_list:
                Intent intent1 = new Intent(dashboardActivity, SettingsFragmentActivity.class);
                intent1.putExtra("connectionInfoModel", connectionInfo);
                intent1.putExtra("req_name", RequestNames.APP_LIST);
                intent1.putExtra("req_tag", 22);
                startActivity(intent1);
                break;
            case R.id.iv_lock_app_list:
                Intent intent2 = new Intent(dashboardActivity, SettingsFragmentActivity.class);
                intent2.putExtra("connectionInfoModel", connectionInfo);
                intent2.putExtra("req_name", RequestNames.LOCK_APP_LIST);
                intent2.putExtra("req_tag", 23);
                startActivity(intent2);
                break;
            case R.id.iv_reminder_list:
                Intent intentRemainder = new Intent(dashboardActivity, RemainderListActivity.class);
                intentRemainder.putExtra("connectionInfoModel", connectionInfo);
                intentRemainder.putExtra("media_type", "catch_up");
                startActivity(intentRemainder);
                break;
            case R.id.iv_setting:
                // Leaving the app for system settings also needs confirmation.
                DialogUtils.showConfirmDialog(dashboardActivity, dashboardActivity.getResources().getString(R.string.str_system_setting_warning), new DialogCallbacks.ConfirmDialogListener() {
                    @Override
                    public void onConfirm(Dialog d) {
                        d.dismiss();
                        try {
                            // When the TV settings package is present, its main settings activity
                            // is started explicitly in a new task; otherwise the generic system
                            // settings action is used.
                            if (UtilMethods.isPackageInstalled(dashboardActivity, "com.android.tv.settings")) {
                                Intent intent = new Intent();
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setComponent(new ComponentName("com.android.tv.settings", "com.android.tv.settings.MainSettings"));
                                startActivity(intent);
                            } else {
                                Intent intent11 = new Intent(Settings.ACTION_SETTINGS);
                                startActivity(intent11);
                            }

                        } catch (Exception ex) {
                            // A failed start, for example when no activity handles the intent, is
                            // reported with a short toast instead of crashing.
                            ex.printStackTrace();
                            Toast.makeText(dashboardActivity, "Something went wrong", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onCancel(Dialog d) {
                        d.dismiss();
                    }
                });
                break;
            case R.id.iv_refresh:
                Intent intent3 = new Intent(dashboardActivity, SettingsFragmentActivity.class);
                intent3.putExtra("connectionInfoModel", connectionInfo);
                intent3.putExtra("req_name", RequestNames.REFRESH);
                intent3.putExtra("req_tag", 17);
                startActivity(intent3);
                break;
            case R.id.iv_wifi:
                // Starts the platform Wi-Fi settings directly, without a confirmation dialog.
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                break;
            case R.id.ll_vpn:
                // Rewarded unlock comes first. An unsubscribed user gets the unlock dialog when a
                // rewarded ad exists, in-app subscription status is on and the ad is ready, even
                // if VPN is enabled. The null check on rewardedAd runs before isRewardedAdReady
                // because && evaluates left to right.
                if(!remoteConfig.isIs_subscribed()&&dashboardActivity.rewardedAd != null && dashboardActivity.remoteConfigModel.getSub_in_app_status()&& AppUtils.isRewardedAdReady(dashboardActivity.rewardedAd))
                {
                    AppUtils.showRewardedUnlockDialog(dashboardActivity, dashboardActivity.getString(R.string.str_rewarded_unlock_vpn_header), dashboardActivity.getString(R.string.str_rewarded_unlock_vpn_text), dashboardActivity.rewardedAd);

                }
                else if (remoteConfig != null && remoteConfig.isIs_vpn_on()) {

                    // Reached when the unlock dialog was not shown and the config enables VPN;
                    // opens the VPN settings request.
                    Intent parentalIntent = new Intent(dashboardActivity, SettingsFragmentActivity.class);
                    parentalIntent.putExtra("connectionInfoModel", connectionInfo);
                    parentalIntent.putExtra("req_name", RequestNames.VPN);
                    parentalIntent.putExtra("req_tag", 19);
                    startActivity(parentalIntent);
                } else

                {
                    // Neither the unlock nor the VPN condition held.
                    Toast.makeText(dashboardActivity, dashboardActivity.getResources().getString(R.string.no_permission), Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.iv_radio:
                // Radio streams open in the live TV player screen, selected by the "radio_streams"
                // media type.
                Intent intent9 = new Intent(dashboardActivity, LiveTVActivity.class);
                intent9.putExtra("connectionInfoModel", connectionInfo);
                intent9.putExtra("media_type", "radio_streams");
                startActivity(intent9);
                break;
            case R.id.ll_upgrade_to_premium:
                // Opens the upgrade request in the shared settings activity. The tile is only
                // reachable when bindData left it visible.
                Intent paymentIntent = new Intent(dashboardActivity, SettingsFragmentActivity.class);
                paymentIntent.putExtra("connectionInfoModel", connectionInfo);
                paymentIntent.putExtra("req_name", RequestNames.UPGRADE);
                paymentIntent.putExtra("req_tag", 20);
                startActivity(paymentIntent);
                break;
        }
    }

    /**
     * Hands the stored activity, connection and config to AppUtils.logout. Within this class it is
     * called only after the logout confirmation has cleared the logged-in flag.
     */
    public void performLogout() {

        AppUtils.logout(dashboardActivity, connectionInfo,remoteConfig);
    }

}
