/*
 * Builds the dashboard home screen: it finds the menu tiles and toolbar icons in the inflated
 * layout, sets which of them are visible from the stored app name, the remote configuration and
 * the connection, and sends each click to another screen or a system settings page. onCreate
 * stores the hosting DashBoardActivity, and onCreateView then copies that activity's static
 * connectionInfo, binds the views, fills them with data and starts a background channel query, in
 * that order. The account name and expiry date come from the connection: code-mode logins parse
 * stored JSON on the main thread, and other logins read user info from the database in a
 * background task. The activity, connectionInfo and remoteConfig fields are shared by every click
 * handler, so all three are set before the view can be clicked.
 */
package com.zalnotec.androidx.videoplayer.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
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

/**
 * Dashboard fragment that is its own click listener, so every tile and icon is handled by a single
 * switch on the view id in onClick.
 */
public class DashboardTenFragment extends Fragment implements View.OnClickListener {
    public static final String TAG = "DashboardPurpleFragment";
    public static final String ARG_PARAM1 = "param1";
    public static final String ARG_PARAM2 = "param2";
    /**
     * Large menu tiles; initViews gives each one this fragment as its click listener, and bindData
     * toggles the visibility of the upgrade tile.
     */
    public LinearLayout liveTvLayout,
            moviesLayout,
            seriesLayout,
            epgLayout,
            vpnLayout,
            recentLayout,
            searchLayout,
            favouriteLayout,
            settingsLayout,
            catchUpLayout,
            recordingLayout,
            multiScreenLayout,
            upgradeLayout;
    /**
     * Toolbar icons that grow on focus and whose visibility is set by bindData from the remote
     * configuration, the app name or the device type.
     */
    public ImageView appListImage,
            lockAppListImage,
            reminderListImage,
            switchAccountImage,
            logoutImage,
            searchImage,
            settingImage,
            refreshImage,
            wifiImage, notificationImage, radioImage;
    public TextView accountNameText,
            expireDateText;
    public ImageView appLogoImage;
    /**
     * Copied from DashBoardActivity.connectionInfo in onCreateView before bindData runs; it is
     * passed to almost every screen started from onClick, and when it is null the account name
     * shows the unknown string and no expiry date is loaded.
     */
    public ConnectionInfoModel connectionInfo;
    public String argument1;
    public String argument2;
    public RelativeLayout tickerLayout;
    public TextView tickerTitleText;
    /**
     * Replaced as a whole by the list the background query in loadChannels returns, so it may
     * become null if the database returns null; onPostExecute checks for that.
     */
    public List<LiveChannelModel> liveChannels = new ArrayList<>();

    /**
     * Stores both strings in the arguments bundle, which survives fragment recreation; onCreate
     * reads them back into argument1 and argument2.
     */
    public static DashboardTenFragment newInstance(String param1, String param2) {
        DashboardTenFragment fragment = new DashboardTenFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Finds every view, attaches the focus and click listeners, and gives the live TV tile the
     * first focus; it uses the activity field, so it has to run after onCreate.
     */
    @SuppressLint("StaticFieldLeak")
    private void initViews(View view) {
        liveTvLayout = view.findViewById(R.id.ll_livetv);
        moviesLayout = view.findViewById(R.id.ll_movies);
        seriesLayout = view.findViewById(R.id.ll_series);
        epgLayout = view.findViewById(R.id.ll_epg);
        vpnLayout = view.findViewById(R.id.ll_vpn);
        recentLayout = view.findViewById(R.id.ll_recent);
        favouriteLayout = view.findViewById(R.id.ll_favourite);
        settingsLayout = view.findViewById(R.id.ll_settings);
        catchUpLayout = view.findViewById(R.id.ll_catch_up);
        recordingLayout = view.findViewById(R.id.ll_recording);
        upgradeLayout = view.findViewById(R.id.ll_upgrade_to_premium);
        multiScreenLayout = view.findViewById(R.id.ll_multi_screen);
        searchLayout = view.findViewById(R.id.ll_search);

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


        tickerLayout = view.findViewById(R.id.rl_tickerinfo);
        tickerTitleText = view.findViewById(R.id.txt_tickertitle);
        tickerTextView = view.findViewById(R.id.txttickertext);

        lockAppListImage = view.findViewById(R.id.iv_lock_app_list);
        reminderListImage = view.findViewById(R.id.iv_reminder_list);
        radioImage = view.findViewById(R.id.iv_radio);
        // Each toolbar icon scales by 1.7 while focused, which marks the current item during D-pad
        // navigation.
        appListImage.setOnFocusChangeListener(new FocusScaleListener(appListImage, 1.7F));
        searchImage.setOnFocusChangeListener(new FocusScaleListener(searchImage, 1.7F));
        settingImage.setOnFocusChangeListener(new FocusScaleListener(settingImage, 1.7F));
        wifiImage.setOnFocusChangeListener(new FocusScaleListener(wifiImage, 1.7F));
        refreshImage.setOnFocusChangeListener(new FocusScaleListener(refreshImage, 1.7F));
        logoutImage.setOnFocusChangeListener(new FocusScaleListener(logoutImage, 1.7F));
        switchAccountImage.setOnFocusChangeListener(new FocusScaleListener(switchAccountImage, 1.7F));
        lockAppListImage.setOnFocusChangeListener(new FocusScaleListener(lockAppListImage, 1.7F));
        reminderListImage.setOnFocusChangeListener(new FocusScaleListener(reminderListImage, 1.7F));
        radioImage.setOnFocusChangeListener(new FocusScaleListener(radioImage, 1.7F));


        notificationImage = view.findViewById(R.id.ivNotification);
        notificationImage.setOnFocusChangeListener(new FocusScaleListener(notificationImage, 1.7F));
        notificationImage.setOnClickListener(this);

        // The notification icon is shown on phones and tablets and hidden on TV devices; unlike
        // the other icons its click listener is set here, before the visibility choice.
        if (!AppUtils.isTvDevice(activity)){
            notificationImage.setVisibility(View.VISIBLE);
        }else{
            notificationImage.setVisibility(View.GONE);
        }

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
        switchAccountImage.setOnClickListener(this);
        searchImage.setOnClickListener(this);
        recentLayout.setOnClickListener(this);
        settingImage.setOnClickListener(this);
        wifiImage.setOnClickListener(this);
        refreshImage.setOnClickListener(this);
        logoutImage.setOnClickListener(this);
        appListImage.setOnClickListener(this);
        lockAppListImage.setOnClickListener(this);
        reminderListImage.setOnClickListener(this);
        radioImage.setOnClickListener(this);

        // Focus starts on the live TV tile so that a remote control has a selected item as soon as
        // the screen opens.
        liveTvLayout.requestFocus();

        new AsyncTask<String, String, String>(){
            @Override
            public String doInBackground(String... strings) {
                List<LiveChannelModel> channelModelList = AppDatabase.getInstance(activity).getAllLiveChannels();
                for (LiveChannelModel model: channelModelList) {
                }
                return "";
            }
        }.execute();
    }

    /**
     * Scrolling text of the ticker; bindTicker fills it and starts the marquee.
     */
    public MarqueeView tickerTextView;
    public ModelNotifications notifications;
    /**
     * Taken from MyApplication in bindData; it gates the toolbar icons, the ticker, the VPN and
     * catch-up tiles, and is passed on to settings, switch account, logout and the recording
     * plugin.
     */
    public RemoteConfigModel remoteConfig;

    /**
     * Fills the views from the logo, the app name, the remote configuration and the connection;
     * later steps override earlier ones, so the order of these blocks decides the final
     * visibility.
     */
    private void bindData() {
        // load app logo url
        AppUtils.loadImage(activity,"app_logo",appLogoImage, R.drawable.logo_wide);

        // Read again on every bind, so a configuration that changed while the fragment was off
        // screen is picked up the next time its view is created.
        remoteConfig = MyApplication.getRemoteConfig();
        String appType = MyApplication.getInstance().getPrefManager().getAppName();
        // A first choice between switch account and logout based on the stored app name; a
        // non-null remoteConfig overrides it below.
        if (appType != null && appType.equalsIgnoreCase("Purple IPTV")){
            switchAccountImage.setVisibility(View.VISIBLE);
            logoutImage.setVisibility(View.GONE);
        } else {
            switchAccountImage.setVisibility(View.GONE);
            logoutImage.setVisibility(View.VISIBLE);
        }

        // Upgrade is shown only when all of these hold: the app type matches,
        // activity.remoteConfigModel exists, in-app subscription is enabled, and the user is not
        // subscribed. It reads the activity's config, not the remoteConfig field set above.
        if (appType != null && activity.remoteConfigModel !=null &&
                activity.remoteConfigModel.getSub_in_app_status()
                && appType.equalsIgnoreCase("Purple IPTV")
                && !activity.remoteConfigModel.isIs_subscribed()){
            upgradeLayout.setVisibility(View.VISIBLE);
        } else{
            upgradeLayout.setVisibility(View.GONE);
        }

        if (connectionInfo != null){
            AppUtils.setAccountName(accountNameText,connectionInfo);
        } else {
            accountNameText.setText(activity.getString(R.string.unknown));
        }

        // Everything in this block is skipped when no remote configuration is loaded, which leaves
        // the choices made above and the layout defaults in place.
        if(remoteConfig != null){
            // Hides the upgrade tile even if the earlier check on the activity's configuration
            // showed it; the tile stays visible only if both configurations agree the user is not
            // subscribed.
            if (remoteConfig.isIs_subscribed()){
                upgradeLayout.setVisibility(View.GONE);
            }
            if (remoteConfig.isShowWIFI()){
                wifiImage.setVisibility(View.VISIBLE);
            } else {
                wifiImage.setVisibility(View.GONE);
            }

            if (remoteConfig.isShowSettings()){
                settingImage.setVisibility(View.VISIBLE);
            } else {
                settingImage.setVisibility(View.GONE);
            }

            if (remoteConfig.isShowAppList()){
                appListImage.setVisibility(View.VISIBLE);
            } else {
                appListImage.setVisibility(View.GONE);
            }

            if (remoteConfig.isPrivate_menu()){
                lockAppListImage.setVisibility(View.VISIBLE);
            } else {
                lockAppListImage.setVisibility(View.GONE);
            }

            if (remoteConfig.getRemind_me()){
                reminderListImage.setVisibility(View.VISIBLE);
            } else {
                reminderListImage.setVisibility(View.GONE);
            }

            // Overrides the app-name choice above: in Xstream mode logout is shown, otherwise
            // switch account is shown.
            if (UtilMethods.isXstreamMode(remoteConfig)) {
                switchAccountImage.setVisibility(View.GONE);
                logoutImage.setVisibility(View.VISIBLE);
            } else {
                switchAccountImage.setVisibility(View.VISIBLE);
                logoutImage.setVisibility(View.GONE);
            }

            // Applied last, so when access is granted, switch account is shown and logout hidden
            // whatever the two earlier checks decided.
            if(AccessChecker.checkAccess(remoteConfig, DashBoardActivity.connectionInfo)){
                switchAccountImage.setVisibility(View.VISIBLE);
                logoutImage.setVisibility(View.GONE);
            }
        }

        // load expire date
        if(connectionInfo != null) {
            // Code-mode connections keep the server login response as JSON on the connection, so
            // the expiry date is parsed here on the main thread instead of being read from the
            // database.
            if (FetchDataActivity.isCodeMode(connectionInfo)) {
                try {
                    Gson gson = new Gson();
                    // A null result, a missing user info or expiry field, or any exception while
                    // parsing shows "N/A".
                    ModelServerinfo loginRespModel = gson.fromJson(connectionInfo.getCodelogindata(), ModelServerinfo.class);
                    if (loginRespModel != null) {
                        if (loginRespModel.getUserInfo() != null && loginRespModel.getUserInfo().getExpDate() != null) {
                            // The stored expiry value is in seconds and is multiplied by 1000 to
                            // get milliseconds for formatting; for example "100" becomes 100000 ms
                            // before it is formatted as "dd MMM yyyy".
                            String expDate = UtilMethods.formatDate((Long.parseLong(loginRespModel.getUserInfo().getExpDate()) * 1000), "dd MMM yyyy");
                            expireDateText.setText(expDate);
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
                // Other connections load the expiry date from the database asynchronously, so
                // expireDateText keeps its layout text until that task finishes.
                loadExpiryDate();
            }
        }

        // Runs after remoteConfig has been set above, because the ticker check reads that field.
        bindTicker();
    }

    /**
     * Shows the ticker only when stored notifications parse to an object and the remote
     * configuration enables the dashboard ticker; in every other case the ticker row is hidden.
     */
    private void bindTicker() {
        // Parses the notifications JSON kept in preferences; if Gson returns null, the ticker is
        // hidden below.
        notifications = new Gson().fromJson(MyApplication.getInstance().getPrefManager().getNotificationsJson(), ModelNotifications.class);
        if (notifications != null){
            if (remoteConfig != null && remoteConfig.getDashbord_ticker()){
                tickerLayout.setVisibility(View.VISIBLE);
                tickerTitleText.setText(notifications.getTitle());
                tickerTextView.setText(notifications.getMsg());
                tickerTextView.startMarquee();
            } else {
                tickerLayout.setVisibility(View.GONE);
            }

        } else {
            tickerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Written on the main thread in onPostExecute of loadChannels; it is true only when the
     * database returned a non-empty list.
     */
    public boolean hasChannels = false;

    /**
     * Queries all live channels off the main thread and shows the radio icon when at least one
     * exists; the icon is only ever set visible here, never hidden.
     */
    @SuppressLint("StaticFieldLeak")
    private void loadChannels() {
        new BackgroundTask<Void, Void>() {
            @Override
            public Void doInBackground(Void... params) {
                // Runs on a background thread; the result is handed over through the liveChannels
                // field and is read in onPostExecute on the main thread.
                liveChannels = AppDatabase.getInstance(activity).getAllLiveChannels();
                return null;
            }

            @Override
            public void onPostExecute(Void dummy) {
                super.onPostExecute(dummy);
                if (liveChannels != null) {
                    if (!liveChannels.isEmpty()){
                        hasChannels = true;
                        radioImage.setVisibility(View.VISIBLE);
                    } else{
                        hasChannels = false;
                    }
                } else{
                    hasChannels = false;
                }


            }
        }.execute();
    }

    private void checkPlugins() {
        PackageManager pm = activity.getPackageManager();

        Intent sendIntent = new Intent (Intent.ACTION_SEND);
        sendIntent.setType ("*/*");

        List<ResolveInfo> list = pm.queryIntentActivities(sendIntent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : list) {
            String activities = resolveInfo.activityInfo.packageName;
            String activityInfo = resolveInfo.activityInfo.name;
        }
    }

    /**
     * Hands the stream type ("live", "movie" or "series") to UtilMethods together with the current
     * connection, which opens the category screen.
     */
    @SuppressLint("StaticFieldLeak")
    private void openStream(final String stream_type) {
        UtilMethods.openStreamCategory(activity,connectionInfo,stream_type);

    }

    /**
     * Loads the stored user info for the connection's uid in the background and writes the
     * formatted expiry date, or the unlimited string, to expireDateText.
     */
    @SuppressLint("StaticFieldLeak")
    private void loadExpiryDate() {
        new BackgroundTask<Void, Void>() {
            public String expiryText;
            public XstreamUserInfoModel userInfoModel;


            @Override
            public Void doInBackground(Void... params) {
                // Runs off the main thread; connectionInfo is non-null here because bindData only
                // calls this method inside its null check.
                userInfoModel = AppDatabase.getInstance(activity).getXstreamUserInfo(connectionInfo.getUid());
                return null;
            }

            @Override
            public void onPostExecute(Void dummy) {
                super.onPostExecute(dummy);
                // When no user info is stored for this uid, expireDateText is left as it is.
                if (userInfoModel != null) {
                    // A null or empty expiry value means no end date, so the unlimited string is
                    // shown instead of a date.
                    if (userInfoModel != null && userInfoModel.getExpiry_date() != null && !userInfoModel.getExpiry_date().equalsIgnoreCase("")) {
                        // The value is in seconds, so multiplying by 1000 gives milliseconds; a
                        // stored "60" becomes 60000 ms before it is formatted.
                        expiryText = UtilMethods.formatDate((Long.parseLong(userInfoModel.getExpiry_date()) * 1000), "dd MMM yyyy");
                    } else {
                        expiryText = activity.getString(R.string.str_unlimited);
                    }
                    UtilMethods.log("expire123_", String.valueOf(expiryText));
                    // Falls back to the unlimited string when formatting gives an empty text.
                    if (!TextUtils.isEmpty(expiryText)) {
                        expireDateText.setText(expiryText);
                    } else {
                        expireDateText.setText(activity.getString(R.string.str_unlimited));
                    }
                }
            }
        }.execute();
    }

    /**
     * Opens the recording plugin's list screen through a share chooser when the plugin is
     * installed; otherwise it opens the settings screen for the plugin request.
     */
    private void shareRecordings() {
            // The chooser is built only when the recording package is installed; the else branch
            // opens SettingsFragmentActivity with the RECORDING_PLUGIN request and tag 12.
            if (AppUtils.isAppInstalled(activity, AppConstants.RECORDING_PACKAGE)) {
                List<Intent> shareIntentList = new ArrayList<>();

                PackageManager pm = activity.getPackageManager();

                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("*/*");

                List<ResolveInfo> list = pm.queryIntentActivities(sendIntent, PackageManager.MATCH_DEFAULT_ONLY);
                // Checks every activity that accepts ACTION_SEND of any type and keeps those whose
                // package name contains the recording package, with one explicit intent per match.
                for (int i = 0; i < list.size(); i++) {
                    ResolveInfo resolveInfo = list.get(i);
                    String packageName = resolveInfo.activityInfo.packageName;
                    String activitInfoName = resolveInfo.activityInfo.name;

                    // A substring match, so any package whose name contains the recording package
                    // name is included.
                    if (packageName.contains(AppConstants.RECORDING_PACKAGE)) {
                        Intent share = new Intent();
                        share.setComponent(new ComponentName(packageName, activitInfoName));
                        share.setAction(Intent.ACTION_SEND);
                        share.setType("*/*");

                        // Copies the app's theme colors into a model that is sent as JSON, so the
                        // plugin can draw its screens in the same colors.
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
                        String colorModelJson = gson.toJson(colorModel);
                        // The remote configuration is sent whole as JSON; when remoteConfig is
                        // null Gson writes the JSON null literal.
                        String recordingModelJson = gson.toJson(remoteConfig);

                        String currentlySelectedMediaBgImage = AppConstants.BACKGROUND_IMAGE;

                        Bundle appBundle = new Bundle();
                        appBundle.putString("colorModelforrecording", colorModelJson);
                        appBundle.putString("remoteConfigModelforrecording", recordingModelJson);
                        appBundle.putString("reqtype", "showrecordinglist");
                        appBundle.putString("currently_selected_background_image", currentlySelectedMediaBgImage);
                        // The plugin receives the bundle under "showrecordinglist", plus this
                        // app's package name, the OTG path flag and the recording path from
                        // preferences.
                        share.putExtra("showrecordinglist", appBundle);
                        share.putExtra("pkgname", activity.getPackageName());
                        share.putExtra("ispathotgselected", DashBoardActivity.isPathOtgSelected());
                        share.putExtra("path", MyApplication.getInstance().getPrefManager().getRecordingPath());
                        share.setPackage(packageName);
                        shareIntentList.add(share);
                    }
                }
                    // When nothing matched only a console message is printed; otherwise the first
                    // intent becomes the chooser target and the rest are added as initial intents,
                    // so three matches give one target and two extra entries.
                    if (shareIntentList.isEmpty()) {
                        System.out.println("Do not Have Intent");
                    } else {
                        // Now create the chooser from the list of
                        // separately formatted intents.
                        Intent chooser = Intent.createChooser(shareIntentList.remove(0), "Choose app to share");
                        // Put the remaining intents on the chooser
                        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, shareIntentList.toArray(new Parcelable[shareIntentList.size()]));
                        activity.startActivity(chooser);
                    }
            } else {
                // Request tag 12 and the RECORDING_PLUGIN name tell SettingsFragmentActivity which
                // screen to show; the connection is passed along with them.
                Intent intentInAppPurchase = new Intent(activity, SettingsFragmentActivity.class);
                intentInAppPurchase.putExtra("req_name", RequestNames.RECORDING_PLUGIN);
                intentInAppPurchase.putExtra("req_tag", 12);
                intentInAppPurchase.putExtra("reqfor", "Recording Plugin");
                intentInAppPurchase.putExtra("connectionInfoModel", connectionInfo);
                activity.startActivity(intentInAppPurchase);
            }
        }

    /**
     * Logs the click with AnalyticsTracker, then picks the action by view id; most branches start
     * an activity with the current connection and a media_type or req_name/req_tag pair that tells
     * the target screen what to show.
     */
    @Override
    public void onClick(View view) {
        // track any clickable element for each layout
        AnalyticsTracker.getInstance().trackClick(view, this);

        switch (view.getId()) {
            case R.id.ivNotification:
                Intent intentToW3u = new Intent(activity, AnnouncementActivity.class);
                intentToW3u.putExtra("connectionInfoModel", connectionInfo);
                startActivity(intentToW3u);
                break;
             // checkPlugins only queries ACTION_SEND handlers; the actual launch of the recording
             // plugin happens in shareRecordings.
             case R.id.ll_recording:
                checkPlugins();
                shareRecordings();
                break;
            case R.id.ll_favourite:
                Intent intentToFavorite = new Intent(activity, UniversalSearchHistoryLiveActivity.class);
                intentToFavorite.putExtra("connectionInfoModel", connectionInfo);
                intentToFavorite.putExtra("media_type", "universal_favourite");
                startActivity(intentToFavorite);
                break;
            case R.id.iv_app_list:
                Intent intentToApps = new Intent(activity, SettingsFragmentActivity.class);
                intentToApps.putExtra("connectionInfoModel", connectionInfo);
                intentToApps.putExtra("req_name", RequestNames.APP_LIST);
                intentToApps.putExtra("req_tag", 22);
                startActivity(intentToApps);
                break;
            case R.id.iv_lock_app_list:
                Intent intentToLockApps = new Intent(activity, SettingsFragmentActivity.class);
                intentToLockApps.putExtra("connectionInfoModel", connectionInfo);
                intentToLockApps.putExtra("req_name", RequestNames.LOCK_APP_LIST);
                intentToLockApps.putExtra("req_tag", 23);
                startActivity(intentToLockApps);
                break;
            case R.id.iv_reminder_list:
                Intent intentToReminders = new Intent(activity, RemainderListActivity.class);
                intentToReminders.putExtra("connectionInfoModel", connectionInfo);
                intentToReminders.putExtra("media_type", "catch_up");
                startActivity(intentToReminders);
                break;
            case R.id.ll_livetv:
                openStream("live");
                break;
            case R.id.ll_movies:
                openStream("movie");
                break;
            case R.id.ll_series:
                openStream("series");
                break;
            case R.id.ll_epg:
                Intent toCatList = new Intent(activity, CategoryListActivity.class);
                toCatList.putExtra("connectionInfoModel", connectionInfo);
                toCatList.putExtra("media_type", "epg");
                startActivity(toCatList);
                break;
            // Offers the rewarded unlock dialog when remoteConfig exists and is not subscribed,
            // the activity has a rewarded ad that is ready, and the activity's configuration has
            // in-app subscription on; the activity's remoteConfigModel is read here without a null
            // check.
            case R.id.ll_vpn:
                if( remoteConfig != null && !remoteConfig.isIs_subscribed() && activity.rewardedAd!= null && activity.remoteConfigModel.getSub_in_app_status() && AppUtils.isRewardedAdReady(activity.rewardedAd)){
                    AppUtils.showRewardedUnlockDialog(activity, activity.getString(R.string.str_rewarded_unlock_vpn_header),activity.getString(R.string.str_rewarded_unlock_vpn_text),activity.rewardedAd);
                } else{
                    // Without the rewarded path, the VPN screen opens only if the remote
                    // configuration turns VPN on; otherwise a no-permission toast is shown.
                    if (remoteConfig != null && remoteConfig.isIs_vpn_on()) {
                        Intent vpnIntent = new Intent(activity, SettingsFragmentActivity.class);
                        vpnIntent.putExtra("connectionInfoModel", connectionInfo);
                        vpnIntent.putExtra("req_name", RequestNames.VPN);
                        vpnIntent.putExtra("req_tag", 19);
                        startActivity(vpnIntent);
                    }else{
                        Toast.makeText(activity,activity.getResources().getString(R.string.no_permission),Toast.LENGTH_LONG).show();
                    }

                }
                break;
            case R.id.ll_catch_up:
                // Catch-up permission is decided by UtilMethods from the remote configuration;
                // when it is denied only a toast is shown.
                if (UtilMethods.isCatchUpAllowed(remoteConfig)) {
                    Intent intent = new Intent(activity, CategoryListActivity.class);
                    intent.putExtra("connectionInfoModel", connectionInfo);
                    intent.putExtra("media_type", "catch_up");
                    startActivity(intent);
                } else {
                    Toast.makeText(activity, activity.getResources().getString(R.string.no_permission), Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.ll_settings:
                UtilMethods.openSettings(remoteConfig,activity,connectionInfo);
                break;
            case R.id.ll_recent:
                Intent intentToRecent = new Intent(activity, UniversalSearchHistoryLiveActivity.class);
                intentToRecent.putExtra("connectionInfoModel", connectionInfo);
                intentToRecent.putExtra("media_type", "universal_history");
                startActivity(intentToRecent);
                break;
            // The search icon and the search tile fall through to the same universal search
            // screen.
            case R.id.iv_search:
            case R.id.ll_search:
                Intent intentToSearch = new Intent(activity, UniversalSearchHistoryLiveActivity.class);
                intentToSearch.putExtra("connectionInfoModel", connectionInfo);
                intentToSearch.putExtra("media_type", "universal_search");
                startActivity(intentToSearch);
                break;
            case R.id.ll_multi_screen:
                Intent intentToCreateProfile = new Intent(activity, MultiScreenActivity.class);
                intentToCreateProfile.putExtra("connectionInfoModel", connectionInfo);
                startActivity(intentToCreateProfile);
                break;
            case R.id.iv_refresh:
                Intent intentToRefresh = new Intent(activity, SettingsFragmentActivity.class);
                intentToRefresh.putExtra("connectionInfoModel", connectionInfo);
                intentToRefresh.putExtra("req_name", RequestNames.REFRESH);
                intentToRefresh.putExtra("req_tag", 17);
                startActivity(intentToRefresh);
                break;
            case R.id.iv_wifi:
                Intent wifiIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                startActivity(wifiIntent);
                break;
            case R.id.iv_setting:
                // Leaving the app for system settings first asks for confirmation; cancel only
                // closes the dialog.
                DialogUtils.showConfirmDialog(activity, activity.getResources().getString(R.string.str_system_setting_warning), new DialogCallbacks.ConfirmDialogListener() {
                    @Override
                    public void onConfirm(Dialog dialog) {
                        dialog.dismiss();
                        try {
                            // When the TV settings package is installed its main settings activity
                            // is started by component name in a new task, otherwise the generic
                            // system settings action is used.
                            if (UtilMethods.isPackageInstalled(activity,"com.android.tv.settings")){
                                Intent stbSettingIntent = new Intent();
                                stbSettingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                stbSettingIntent.setComponent(new ComponentName("com.android.tv.settings",
                                "com.android.tv.settings.MainSettings"));
                                startActivity(stbSettingIntent);
                            } else {
                                Intent intentToSetting = new Intent(Settings.ACTION_SETTINGS);
                                startActivity(intentToSetting);
                            }

                        } catch (Exception e) {
                            // Any failure to start either settings activity is caught, so the
                            // click shows a short toast instead of crashing.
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
            case R.id.iv_switch_account:
                // The session flag is cleared before the account switch begins.
                SessionState.isLoggedIn = false;
                AppUtils.switchAccount(activity,connectionInfo,remoteConfig);
                break;
            case R.id.iv_logout:
                // Logout runs only after the user confirms in the dialog; cancelling leaves the
                // session untouched.
                DialogUtils.showConfirmDialog(activity, activity.getResources().getString(R.string.str_logout_warning), new DialogCallbacks.ConfirmDialogListener() {
                    @Override
                    public void onConfirm(Dialog dialog) {
                        dialog.dismiss();
                        // The session flag is cleared before logout() hands the activity,
                        // connection and remote configuration to AppUtils.
                        SessionState.isLoggedIn = false;
                        logout();
                    }

                    @Override
                    public void onCancel(Dialog dialog) {
                        dialog.dismiss();
                    }
                });

                break;
            // Opens the live TV screen in radio mode; the icon is visible only after loadChannels
            // finds at least one live channel.
            case R.id.iv_radio:
                Intent radioIntent = new Intent(activity, LiveTVActivity.class);
                radioIntent.putExtra("connectionInfoModel", connectionInfo);
                radioIntent.putExtra("media_type", "radio_streams");
                startActivity(radioIntent);
                break;
            // Opens the in-app purchase settings screen with the UPGRADE request and tag 20.
            case R.id.ll_upgrade_to_premium:
                Intent intentInAppPurchase = new Intent(activity, SettingsFragmentActivity.class);
                intentInAppPurchase.putExtra("req_name", RequestNames.UPGRADE);
                intentInAppPurchase.putExtra("req_tag", 20);
                intentInAppPurchase.putExtra("connectionInfoModel", connectionInfo);
                startActivity(intentInAppPurchase);
                break;

        }
    }


    public DashboardTenFragment() {
        // Required empty public constructor
    }

    /**
     * Stores the hosting activity cast to DashBoardActivity, which every later method uses, and
     * reads the two optional arguments; the cast fails if another activity hosts this fragment.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set here because onCreate runs before onCreateView, and initViews and bindData already
        // need the activity.
        activity = (DashBoardActivity) getActivity();
        if (getArguments() != null) {
            argument1 = getArguments().getString(ARG_PARAM1);
            argument2 = getArguments().getString(ARG_PARAM2);
        }
    }

    /**
     * Logs the screen and layout, then builds the view; the steps must stay in this order because
     * each one reads what the previous one set.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        AnalyticsTracker.trackScreen("Dashboard 10 layout", activity);
        AnalyticsTracker.getInstance().trackLayout("10 layout");

        // Inflate the layout for this fragment
        connectionInfo = DashBoardActivity.connectionInfo;
        // connectionInfo is assigned just above so bindData can read it, and initViews runs before
        // bindData so the views it fills are not null.
        View view = inflater.inflate(R.layout.fragment_m3u_purple_dashboard, container, false);
        initViews(view);
        bindData();
        loadChannels();
        return view;
    }

    /**
     * Passes the activity, the current connection and the remote configuration to AppUtils, which
     * performs the logout; it is called only after the confirm dialog.
     */
    @SuppressLint("StaticFieldLeak")
    public void logout(){
        AppUtils.logout(activity, connectionInfo,remoteConfig);
    }

    /**
     * Hosting activity cast in onCreate; it supplies the context, the rewarded ad and the
     * activity's own remote configuration used by the upgrade and VPN checks.
     */
    public DashBoardActivity activity;
}
