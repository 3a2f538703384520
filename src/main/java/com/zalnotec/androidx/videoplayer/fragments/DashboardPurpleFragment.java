/*
 * Runs the purple-themed dashboard screen. When its view is created it binds every tile, label and
 * toolbar icon. It then fills the account name, expiry date, ticker and icon visibility from the
 * remote config and the active connection, and loads live channels in the background to decide
 * whether the radio icon appears. All clicks pass through one onClick switch, which mostly starts
 * other activities carrying the connection. The expiry date has three possible sources: code-login
 * data parsed in place, a fresh Xtream player API call whose callback writes user info to the
 * database and then re-reads it, or the database alone. The static apiUrl and the loginRetried
 * flag carry state from bindData into that callback so it can retry once.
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

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AccessChecker;
import unnamed.AdsStatusListener;
import unnamed.ApiCallback;
import unnamed.AnalyticsTracker;
import unnamed.AppConstants;
import unnamed.AppUtils;
import unnamed.BackgroundTask;
import unnamed.CloudSyncTask;
import unnamed.DialogCallbacks;
import unnamed.DialogUtils;
import androidx.media3.common.util.UnstableApi;
import unnamed.FocusScaleListener;
import androidx.annotation.Nullable;
import androidx.annotation.OptIn;
import unnamed.RequestNames;
import unnamed.SessionManager;
import unnamed.SessionState;

import okhttp3.FormBody;
import okhttp3.RequestBody;

/**
 * Every view registered in bindViews reports its clicks to onClick here, and the AdsStatusListener
 * hook re-evaluates whether the upgrade tile is shown whenever the ads status changes.
 */
public class DashboardPurpleFragment extends Fragment implements View.OnClickListener, AdsStatusListener {

    /**
     * Bundle keys under which newInstance stores its two strings and under which onCreate reads
     * them back into argParam1 and argParam2.
     */
    public static final String ARG_PARAM1 = "param1";
    public static final String ARG_PARAM2 = "param2";
    /**
     * Static, so every instance shares it. bindData sets it to the player API URL in Xtream mode,
     * and the callback's retry builds its query-string URL from it. An empty value means no retry
     * is sent.
     */
    public static String apiUrl = "";
    /**
     * Written by loadLiveChannels after the database read: true only when the stored live-channel
     * list is non-null and non-empty.
     */
    public boolean hasPluginActivities = false;
    public String argParam1;
    public String argParam2;
    public LinearLayout liveTvLayout;
    public LinearLayout moviesLayout;
    public LinearLayout seriesLayout;
    public LinearLayout epgLayout;
    public LinearLayout vpnLayout;
    public LinearLayout recentLayout;
    public LinearLayout favouriteLayout;
    public LinearLayout catchUpLayout;
    public LinearLayout recordingLayout;
    public LinearLayout settingsLayout;
    public LinearLayout upgradeLayout;
    public LinearLayout multiScreenLayout;
    public LinearLayout searchLayout;
    public ImageView refreshIcon;
    public ImageView logoutIcon;
    public ImageView switchAccountIcon;
    public ImageView appListIcon;
    public ImageView searchIcon;

    public ImageView settingIcon;
    public ImageView wifiIcon;
    public ImageView notificationIcon;
    public TextView accountNameText;
    public TextView expireDateText;
    public ImageView appLogoIcon;
    public RelativeLayout tickerLayout;
    public TextView tickerTitle;
    public MarqueeView tickerText;
    public ModelNotifications notifications;
    /**
     * Cast from getActivity in onCreate, so this fragment must be hosted by DashBoardActivity or
     * that cast throws. Nearly every method uses it as the Context.
     */
    public DashBoardActivity activity;
    /**
     * Copied from DashBoardActivity's static field in onCreateView, before bindViews and bindData
     * run. It may be null, and bindData checks for that before reading the account name or expiry.
     */
    public ConnectionInfoModel connectionInfo;
    public ImageView lockAppListIcon;
    public ImageView reminderListIcon;
    public ImageView radioIcon;
    /**
     * Assigned only in bindData from MyApplication. updateTicker and several onClick cases
     * dereference it directly, so they rely on bindData having stored a non-null config.
     */
    public RemoteConfigModel remoteConfig;

    public TextView searchLabel;
    public TextView epgLabel;
    public TextView liveTvLabel;
    public TextView vodLabel;
    public TextView seriesLabel;
    public TextView vpnLabel;
    public TextView favLabel;
    public TextView historyLabel;
    public TextView catchUpLabel;
    public TextView settingsLabel;
    public TextView recordingLabel;
    public TextView multiScreenLabel;
    /**
     * Limits the API login to a single retry. Both onError and onSuccess set it to true before
     * sending the retry, and this class never sets it back to false, so one fragment instance
     * retries at most once.
     */
    public boolean loginRetried = false;
    public static final String TAG = "DashboardPurpleFragment";

    /**
     * Starts as an empty list and is replaced wholesale by setLiveChannels from the background
     * thread in loadLiveChannels.
     */
    public List<LiveChannelModel> liveChannels = new ArrayList<>();


    /**
     * Stores both strings in the fragment's argument bundle rather than in fields, so the
     * framework can restore them when it recreates the fragment; onCreate reads them back.
     */
    public static DashboardPurpleFragment newInstance(String param1, String param2) {
        DashboardPurpleFragment fragment = new DashboardPurpleFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * When the recording package is installed, finds every activity that handles ACTION_SEND for
     * any MIME type. It keeps those whose package name contains the recording package id and
     * builds an explicit intent for each, carrying this app's theme colours, the remote config,
     * the background image and the recording path. Otherwise it opens the settings screen on the
     * recording-plugin request instead.
     */
    private void launchRecordingPlugin() {
        if (AppUtils.isAppInstalled(activity, AppConstants.RECORDING_PACKAGE)) {

            // Raw list of Intent objects. The chooser later takes the first entry as its main
            // target and offers the rest as extra initial intents.
            List targetedShareIntents = new ArrayList();

            PackageManager pm = activity.getPackageManager();
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("*/*");
            // MATCH_DEFAULT_ONLY limits the results to activities that declare CATEGORY_DEFAULT,
            // which is what an implicit startActivity could reach.
            List resInfo = pm.queryIntentActivities(sendIntent, PackageManager.MATCH_DEFAULT_ONLY);

            for (int i = 0; i < resInfo.size(); i++) {

                ResolveInfo ri = (ResolveInfo) resInfo.get(i);

                String packageName = ri.activityInfo.packageName;


                // Uses contains rather than equals, so any package whose name includes the
                // recording package id also matches.
                if (packageName.contains(AppConstants.RECORDING_PACKAGE)) {

                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
                    intent.setAction(Intent.ACTION_SEND);
                    intent.setType("*/*");
                    // Collects nine colours from this app's resources so the plugin can draw its
                    // list in the same theme as the dashboard.
                    ColorModel colorModel = new ColorModel();
                    colorModel.setUnselected_btn_color(activity.getResources()
                            .getColor(R.color.unselected_btn_color));
                    colorModel.setUnselected_categoryList(activity.getResources()
                            .getColor(R.color.unselected_categoryList));
                    colorModel.setSelected_color(activity.getResources()
                            .getColor(R.color.selected_color));
                    colorModel.setFocused_selected_color(activity.getResources()
                            .getColor(R.color.focused_selected_color));
                    colorModel.setSelected_categoryList(activity.getResources()
                            .getColor(R.color.selected_categoryList));
                    colorModel.setSecondary_text_color(activity.getResources()
                            .getColor(R.color.secondary_text_color));
                    colorModel.setColor_dialog_bg(activity.getResources()
                            .getColor(R.color.color_dialog_bg));
                    colorModel.setTab_selected(activity.getResources()
                            .getColor(R.color.tab_selected));
                    colorModel.setFocused_color(activity.getResources()
                            .getColor(R.color.focused_color));
                    // Both models are sent as Gson JSON strings under fixed key names, so the
                    // plugin must read exactly these keys and parse the same field layout.
                    Gson gson = new Gson();
                    String json = gson.toJson(colorModel);
                    String jsonremoteconfig = gson.toJson(remoteConfig);
                    Bundle b = new Bundle();
                    b.putString("colorModelforrecording", json);
                    b.putString("remoteConfigModelforrecording", jsonremoteconfig);
                    b.putString("reqtype", "showrecordinglist");
                    b.putString("currently_selected_background_image", AppConstants.BACKGROUND_IMAGE);
                    // The whole bundle travels as one extra named "showrecordinglist", which is
                    // also the value given for reqtype inside it.
                    intent.putExtra("showrecordinglist", b);
                    intent.putExtra("pkgname", activity.getPackageName());
                    intent.putExtra("ispathotgselected", DashBoardActivity.isPathOtgSelected());
                    intent.putExtra("path", MyApplication.getInstance().getPrefManager().getRecordingPath());
                    intent.setPackage(packageName);
                    targetedShareIntents.add(intent);
                }
            }
                // When no installed activity matched, nothing is launched and only a line is
                // printed to standard output.
                if (targetedShareIntents.isEmpty()) {
                    System.out.println("Do not Have Intent");
                } else {
                    // remove(0) makes the first match the chooser's target, so it is not listed a
                    // second time among the initial intents. With matches A and B, A is the target
                    // and B is the single extra entry.
                    Intent chooserIntent = Intent.createChooser((Intent) targetedShareIntents.remove(0), "Choose app to share");
                    // The cast holds because Intent implements Parcelable, and toArray fills a
                    // Parcelable array of exactly the remaining size.
                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, (Parcelable[]) targetedShareIntents.toArray(new Parcelable[0]));

                    activity.startActivity(chooserIntent);
                }
        } else {
            // Plugin not installed: opens SettingsFragmentActivity with the RECORDING_PLUGIN
            // request name, tag 12, a display label and the current connection.
            Intent mainSettingsIntent = new Intent(activity, SettingsFragmentActivity.class);
            mainSettingsIntent.putExtra("req_name", RequestNames.RECORDING_PLUGIN);
            mainSettingsIntent.putExtra("req_tag", 12);
            mainSettingsIntent.putExtra("reqfor", "Recording Plugin");
            mainSettingsIntent.putExtra("connectionInfoModel", connectionInfo);
            activity.startActivity(mainSettingsIntent);
        }
    }


    /**
     * Parses the notification JSON saved in preferences into ModelNotifications. The ticker
     * becomes visible only when that parse gives an object and the remote config's ticker flag is
     * on. Gson returns null for null or empty input, which hides the ticker.
     */
    private void updateTicker() {
        String jsonChannel;
        jsonChannel = MyApplication.getInstance().getPrefManager().getNotificationsJson();
        Gson gson = new Gson();
        notifications = gson.fromJson(jsonChannel, ModelNotifications.class);

        if (notifications != null) {
            // remoteConfig is read without a check here, so it must already be set by bindData
            // whenever a notification is stored.
            if (remoteConfig.getDashbord_ticker()) {
                tickerLayout.setVisibility(View.VISIBLE);
                tickerTitle.setText(notifications.getTitle());
                tickerText.setText(notifications.getMsg());
                // The marquee starts only after the new message text is set, so the scroll runs
                // over the current notification.
                tickerText.startMarquee();
            } else {
                tickerLayout.setVisibility(View.GONE);
            }
        } else {
            tickerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the dashboard in a fixed order: logo, remote config, icon visibility, account name,
     * expiry date, then the ticker. The switch-account and logout icons are decided up to three
     * times, and the last rule that applies wins. It writes into views found by bindViews, so it
     * must run after bindViews.
     */
    private void bindData() {
        AppUtils.loadImage(activity, "app_logo", appLogoIcon, R.drawable.logo_wide);
        remoteConfig = MyApplication.getRemoteConfig();

        // First decision, by stored app name. When remoteConfig is non-null, the checks further
        // down override it.
        String appType = MyApplication.getInstance().getPrefManager().getAppName();
        if (appType != null && appType.equalsIgnoreCase("Purple IPTV")) {
            switchAccountIcon.setVisibility(View.VISIBLE);
            logoutIcon.setVisibility(View.GONE);
        } else {
            switchAccountIcon.setVisibility(View.GONE);
            logoutIcon.setVisibility(View.VISIBLE);
        }

        // Needs upgradeLayout to be bound already; the same method is called again whenever the
        // ads status changes.
        updateRemoveAdsVisibility();


        if (connectionInfo != null) {
            AppUtils.setAccountName(accountNameText, connectionInfo);
        } else {
            accountNameText.setText(activity.getString(R.string.unknown));
        }


        // With a null remote config, the toolbar icons keep their layout default visibility and
        // the app-name choice for switch or logout stands.
        if (remoteConfig != null) {
            if (remoteConfig.isShowWIFI()) {
                wifiIcon.setVisibility(View.VISIBLE);
            } else {
                wifiIcon.setVisibility(View.GONE);
            }

            // The notification icon depends only on whether the device is a TV, even though this
            // check sits inside the remote-config branch.
            if (!AppUtils.isTvDevice(activity)) {
                notificationIcon.setVisibility(View.VISIBLE);
            } else {
                notificationIcon.setVisibility(View.GONE);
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
            // Overrides the app-name choice: Xstream mode shows logout, and every other mode shows
            // switch account.
            if (UtilMethods.isXstreamMode(remoteConfig)) {
                switchAccountIcon.setVisibility(View.GONE);
                logoutIcon.setVisibility(View.VISIBLE);
            } else {
                switchAccountIcon.setVisibility(View.VISIBLE);
                logoutIcon.setVisibility(View.GONE);
            }

            // Final override: when the access check passes, switch account is shown and logout
            // hidden whatever the mode, e.g. an Xstream connection that passes the check still
            // shows switch account.
            if (AccessChecker.checkAccess(remoteConfig, DashBoardActivity.connectionInfo)) {
                switchAccountIcon.setVisibility(View.VISIBLE);
                logoutIcon.setVisibility(View.GONE);
            }

        }
        // The expiry source is chosen in this order: code-login data, then a live Xtream API call,
        // then the stored database row.
        if (connectionInfo != null) {
            if (FetchDataActivity.isCodeMode(connectionInfo)) {
                try {
                    Gson gson = new Gson();
                    ModelServerinfo modelServerinfo = gson.fromJson(connectionInfo.getCodelogindata(), ModelServerinfo.class);
                    if (modelServerinfo != null) {
                        if (modelServerinfo.getUserInfo() != null && modelServerinfo.getUserInfo().getExpDate() != null) {
                            // The expiry value is taken as seconds since the epoch and multiplied
                            // by 1000 for milliseconds, e.g. "1700000000" becomes 1700000000000
                            // before formatting as "dd MMM yyyy".
                            String formattedDate = UtilMethods.formatDate(Long.parseLong(modelServerinfo.getUserInfo().getExpDate()) * 1000, "dd MMM yyyy");
                            expireDateText.setText(formattedDate);
                            new StringBuilder().append("bindData: exp date: ").append(formattedDate);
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
            } else if (UtilMethods.isXstreamMode(remoteConfig)) {

                // Builds the player API endpoint by appending "/player_api.php" when the domain
                // lacks it, e.g. "host:8080" becomes "host:8080/player_api.php".
                String domainUrl = connectionInfo.getDomain_url();
                if (domainUrl.contains("/player_api.php")) {
                    domainUrl.replace("/player_api.php", "");
                } else {
                    domainUrl += "/player_api.php";
                }
                // Kept in the static field so the callback's retry can rebuild the same endpoint
                // with the credentials as query parameters.
                apiUrl = domainUrl;
                // Runs asynchronously with request code 11111 and a callback created with empty
                // URLs. The expiry text is updated only later, when the callback calls
                // reloadExpiryDate.
                new CloudSyncTask(activity, 11111, domainUrl, null, createApiCallback("", "")).execute();

            } else {
                // Neither code nor Xstream mode: shows whatever user info is already stored for
                // this connection, without a network call.
                fetchExpiryDate();
            }
        }
        // Runs last because it reads remoteConfig, which is assigned near the top of this method.
        updateTicker();
    }

    @SuppressLint("StaticFieldLeak")
    private void openStreamList(final String stream_type) {
        UtilMethods.openStreamCategory(activity, connectionInfo, stream_type);
    }

    @SuppressLint("StaticFieldLeak")
    private void bindViews(View view) {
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
        appListIcon = view.findViewById(R.id.iv_app_list);
        switchAccountIcon = view.findViewById(R.id.iv_switch_account);
        logoutIcon = view.findViewById(R.id.iv_logout);
        searchIcon = view.findViewById(R.id.iv_search);
        settingIcon = view.findViewById(R.id.iv_setting);
        refreshIcon = view.findViewById(R.id.iv_refresh);
        wifiIcon = view.findViewById(R.id.iv_wifi);
        notificationIcon = view.findViewById(R.id.ivNotification);

        accountNameText = view.findViewById(R.id.tv_account_name);
        expireDateText = view.findViewById(R.id.tv_expire_date);
        appLogoIcon = view.findViewById(R.id.app_logo);

        tickerLayout = view.findViewById(R.id.rl_tickerinfo);
        tickerTitle = view.findViewById(R.id.txt_tickertitle);
        tickerText = view.findViewById(R.id.txttickertext);
        lockAppListIcon = view.findViewById(R.id.iv_lock_app_list);
        reminderListIcon = view.findViewById(R.id.iv_reminder_list);
        radioIcon = view.findViewById(R.id.iv_radio);

        searchLabel = view.findViewById(R.id.txt_lable_search);
        epgLabel = view.findViewById(R.id.txt_lable_epg);
        liveTvLabel = view.findViewById(R.id.txt_lable_livetv);
        vodLabel = view.findViewById(R.id.txt_lable_vod);
        seriesLabel = view.findViewById(R.id.txt_lable_series);
        vpnLabel = view.findViewById(R.id.txt_lable_vpn);
        favLabel = view.findViewById(R.id.txt_lable_fav);
        historyLabel = view.findViewById(R.id.txt_lable_his);
        catchUpLabel = view.findViewById(R.id.txt_lable_catchup);
        settingsLabel = view.findViewById(R.id.txt_lable_setting);
        recordingLabel = view.findViewById(R.id.txt_lable_recording);
        multiScreenLabel = view.findViewById(R.id.txt_lable_multiscreen);

        // A TextView runs its marquee only while it is selected or focused, so selecting every
        // label keeps long labels scrolling without focus when the layout enables marquee.
        searchLabel.setSelected(true);
        epgLabel.setSelected(true);
        liveTvLabel.setSelected(true);
        vodLabel.setSelected(true);
        vpnLabel.setSelected(true);
        favLabel.setSelected(true);
        historyLabel.setSelected(true);
        catchUpLabel.setSelected(true);
        settingsLabel.setSelected(true);
        recordingLabel.setSelected(true);
        multiScreenLabel.setSelected(true);

        // Each toolbar icon gets its own FocusScaleListener instance with the same 1.7f factor.
        appListIcon.setOnFocusChangeListener(new FocusScaleListener(appListIcon, 1.7f));
        searchIcon.setOnFocusChangeListener(new FocusScaleListener(searchIcon, 1.7f));
        settingIcon.setOnFocusChangeListener(new FocusScaleListener(settingIcon, 1.7f));
        wifiIcon.setOnFocusChangeListener(new FocusScaleListener(wifiIcon, 1.7f));
        notificationIcon.setOnFocusChangeListener(new FocusScaleListener(notificationIcon, 1.7f));
        refreshIcon.setOnFocusChangeListener(new FocusScaleListener(refreshIcon, 1.7f));
        logoutIcon.setOnFocusChangeListener(new FocusScaleListener(logoutIcon, 1.7f));
        switchAccountIcon.setOnFocusChangeListener(new FocusScaleListener(switchAccountIcon, 1.7f));
        lockAppListIcon.setOnFocusChangeListener(new FocusScaleListener(lockAppListIcon, 1.7f));
        reminderListIcon.setOnFocusChangeListener(new FocusScaleListener(reminderListIcon, 1.7f));
        radioIcon.setOnFocusChangeListener(new FocusScaleListener(radioIcon, 1.7f));
        // Every tile and icon, including the history tile, is routed to onClick. A new view needs
        // both a registration here and a matching case there.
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
        notificationIcon.setOnClickListener(this);
        refreshIcon.setOnClickListener(this);
        logoutIcon.setOnClickListener(this);
        appListIcon.setOnClickListener(this);
        lockAppListIcon.setOnClickListener(this);
        reminderListIcon.setOnClickListener(this);
        radioIcon.setOnClickListener(this);

        // Gives the Live TV tile initial focus, so D-pad navigation starts from it.
        liveTvLayout.requestFocus();
    }


    @SuppressLint("StaticFieldLeak")
    private void fetchExpiryDate() {

        new BackgroundTask<Void, Void>() {
            // Fields of the anonymous task carry the result from doInBackground to onPostExecute.
            public String expiryText;
            public XstreamUserInfoModel userInfo;

            @Override
            public Void doInBackground(Void... voids) {
                // Dereferences the connection, so this relies on connectionInfo being non-null,
                // which both callers ensure before reaching here.
                userInfo = AppDatabase.getInstance(getDashboardActivity(DashboardPurpleFragment.this))
                        .getXstreamUserInfo(getConnectionInfo(DashboardPurpleFragment.this).getUid());
                return null;
            }

            @Override
            public void onPostExecute(Void result) {
                super.onPostExecute(result);

                // No user info: show unlimited
                if (userInfo == null) {
                    // No stored row for this uid: shows "unlimited" and skips the formatting
                    // below.
                    getExpireDateText(DashboardPurpleFragment.this).setText(
                            getDashboardActivity(DashboardPurpleFragment.this).getString(R.string.str_unlimited)
                    );
                    return;
                }

                if (userInfo.getExpiry_date() == null
                        || userInfo.getExpiry_date().equalsIgnoreCase("")
                        || userInfo.getExpiry_date().equalsIgnoreCase("NULL")) {

                    expiryText = getDashboardActivity(DashboardPurpleFragment.this)
                            .getString(R.string.str_unlimited);

                } else {
                    // Expects seconds since the epoch, e.g. "1700000000" becomes 1700000000000
                    // milliseconds before formatting as "dd MMM yyyy".
                    expiryText = UtilMethods.formatDate(
                            Long.parseLong(userInfo.getExpiry_date()) * 1000,
                            "dd MMM yyyy"
                    );
                }

                UtilMethods.logDebug("expire123_",String.valueOf(expiryText));

                // Falls back to "unlimited" if formatting produced an empty string.
                if (!TextUtils.isEmpty(expiryText)) {
                    getExpireDateText(DashboardPurpleFragment.this).setText(expiryText);
                } else {
                    getExpireDateText(DashboardPurpleFragment.this).setText(
                            getDashboardActivity(DashboardPurpleFragment.this).getString(R.string.str_unlimited)
                    );
                }
            }
        }.execute();
    }


    @SuppressLint("StaticFieldLeak")
    private void loadLiveChannels() {

        new BackgroundTask<Void, Void>() {

            @Override
            public Void doInBackground(Void... voids) {
                // Fetch channels from database
                setLiveChannels(DashboardPurpleFragment.this,
                        AppDatabase.getInstance(getDashboardActivity(DashboardPurpleFragment.this)).getAllLiveChannels());
                return null;
            }

            @Override
            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                // Update UI after background work completes
                if (getLiveChannels(DashboardPurpleFragment.this) != null) {
                    if (!getLiveChannels(DashboardPurpleFragment.this).isEmpty()) {
                        // A non-empty channel list sets the flag and reveals the radio icon at the
                        // same step.
                        hasPluginActivities = true;
                        getRadioIcon(DashboardPurpleFragment.this).setVisibility(View.VISIBLE);
                    } else {
                        hasPluginActivities = false;
                    }
                } else {
                    hasPluginActivities = false;
                }
            }
        }.execute();
    }

    /**
     * Static accessors like this one let the anonymous tasks and callbacks reach fragment fields
     * by taking the fragment as an explicit argument.
     */
    public static ImageView getRadioIcon(DashboardPurpleFragment fragment) {
        return fragment.radioIcon;
    }

    public static DashBoardActivity getDashboardActivity(DashboardPurpleFragment fragment) {
        return fragment.activity;
    }


    private void logPluginActivities() {
        PackageManager pm = activity.getPackageManager();
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("*/*");
        List resInfo = pm.queryIntentActivities(sendIntent, PackageManager.MATCH_DEFAULT_ONLY);

        for (ResolveInfo ri : (List<ResolveInfo>) resInfo) {
            new StringBuilder().append("checkplugin: activities:").append(ri.activityInfo.packageName);
            new StringBuilder().append("checkplugin: activityInfo:").append(ri.activityInfo.name);
        }
    }

    /**
     * Returns the raw list that loadLiveChannels stored; it may be replaced at any time by
     * setLiveChannels.
     */
    public static List getLiveChannels(DashboardPurpleFragment fragment) {
        return fragment.liveChannels;
    }

    public static void setLiveChannels(DashboardPurpleFragment fragment, List liveChannels) {
        fragment.liveChannels = liveChannels;
    }

    /**
     * Entry point the API callback uses to re-read the expiry from the database after it has
     * written new user info.
     */
    public static void reloadExpiryDate(DashboardPurpleFragment vm) {
        vm.fetchExpiryDate();
    }

    public static ConnectionInfoModel getConnectionInfo(DashboardPurpleFragment fragment) {
        return fragment.connectionInfo;
    }

    public static TextView getExpireDateText(DashboardPurpleFragment fragment) {
        return fragment.expireDateText;
    }

    /**
     * Builds a fresh callback for the retry. It shares loginRetried and apiUrl through the
     * fragment but keeps its own errorMessage and accountStatus.
     */
    public static ApiCallback createPlayerCallback(DashboardPurpleFragment vm, String portal_url, String origurl) {
        return vm.createApiCallback(portal_url, origurl);
    }

    @Override
    public void onClick(View v) {
        AnalyticsTracker.getInstance().trackClick(v, this);
        switch (v.getId()) {
            // The search tile and the search icon share one case; both open the universal search
            // screen.
            case R.id.ll_search:
            case R.id.iv_search: {
                Intent intent = new Intent(activity, UniversalSearchHistoryLiveActivity.class);
                intent.putExtra("connectionInfoModel", connectionInfo);
                intent.putExtra("media_type", "universal_search");
                startActivity(intent);
            }
            break;
            case R.id.iv_wifi:
                // Opens the system Wi-Fi settings through the standard settings action, with no
                // extras.
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                break;
            // The app list and the locked app list both go to SettingsFragmentActivity, differing
            // only in request name and tag, 22 and 23.
            case R.id.iv_app_list: {
                Intent intent = new Intent(activity, SettingsFragmentActivity.class);
                intent.putExtra("connectionInfoModel", connectionInfo);
                intent.putExtra("req_name", RequestNames.APP_LIST);
                intent.putExtra("req_tag", 22);
                startActivity(intent);
            }
            break;
            case R.id.iv_lock_app_list: {
                Intent intent = new Intent(activity, SettingsFragmentActivity.class);
                intent.putExtra("connectionInfoModel", connectionInfo);
                intent.putExtra("req_name", RequestNames.LOCK_APP_LIST);
                intent.putExtra("req_tag", 23);
                startActivity(intent);
            }
            break;
            case R.id.iv_reminder_list: {
                Intent intent = new Intent(activity, RemainderListActivity.class);
                intent.putExtra("connectionInfoModel", connectionInfo);
                intent.putExtra("media_type", "catch_up");
                startActivity(intent);
            }
            break;
            case R.id.ivNotification: {
                Intent intent = new Intent(activity, AnnouncementActivity.class);
                intent.putExtra("connectionInfoModel", connectionInfo);
                startActivity(intent);
            }
            break;
            // Refresh reuses the settings screen with the REFRESH request and tag 17; the reload
            // itself happens there.
            case R.id.iv_refresh: {
                Intent intent = new Intent(activity, SettingsFragmentActivity.class);
                intent.putExtra("connectionInfoModel", connectionInfo);
                intent.putExtra("req_name", RequestNames.REFRESH);
                intent.putExtra("req_tag", 17);
                startActivity(intent);
            }
            break;
            // Logs the available ACTION_SEND activities, then starts the recording plugin or its
            // settings screen.
            case R.id.ll_recording: {

                logPluginActivities();

                launchRecordingPlugin();
            }
            break;
            case R.id.iv_logout: {
                // Logout asks for confirmation first. Only on confirm is the session flag cleared
                // and logout called; cancel just closes the dialog.
                DialogUtils.showConfirmDialog(activity, activity.getResources().getString(R.string.str_logout_warning), new DialogCallbacks.ConfirmDialogListener() {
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
            }
            break;

            // Switching account needs no confirmation; the session flag is cleared before handing
            // off.
            case R.id.iv_switch_account:
                SessionState.isLoggedIn = false;
                AppUtils.switchAccount(activity, connectionInfo, remoteConfig);
                break;
            case R.id.ll_settings:
                UtilMethods.openSettings(remoteConfig, activity, connectionInfo);
                break;
            case R.id.ll_multi_screen: {
                Intent multiScreenIntent = new Intent(activity, MultiScreenActivity.class);
                multiScreenIntent.putExtra("connectionInfoModel", connectionInfo);
                startActivity(multiScreenIntent);
            }
            break;
            case R.id.ll_favourite: {
                Intent intent = new Intent(activity, UniversalSearchHistoryLiveActivity.class);
                intent.putExtra("connectionInfoModel", connectionInfo);
                intent.putExtra("media_type", "universal_favourite");
                startActivity(intent);
            }
            break;
            case R.id.iv_setting: {
                // After confirmation, prefers the Android TV settings app's main activity when
                // that package is installed and falls back to the generic settings action. Any
                // exception, such as no activity to handle the intent, ends in a short toast.
                DialogUtils.showConfirmDialog(activity, activity.getResources().getString(R.string.str_system_setting_warning), new DialogCallbacks.ConfirmDialogListener() {
                    @Override
                    public void onConfirm(Dialog dialog) {
                        dialog.dismiss();
                        try {
                            if (UtilMethods.isPackageInstalled(getDashboardActivity(DashboardPurpleFragment.this), "com.android.tv.settings")) {
                                Intent intent = new Intent();
                                // NEW_TASK makes the system settings open in its own task instead
                                // of this app's back stack.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setComponent(new ComponentName("com.android.tv.settings", "com.android.tv.settings.MainSettings"));
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                                startActivity(intent);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getDashboardActivity(DashboardPurpleFragment.this), "Something went wrong", Toast.LENGTH_SHORT).show();

                        }
                    }

                    @Override
                    public void onCancel(Dialog dialog) {
                        dialog.dismiss();
                    }
                });
            }
            break;

            case R.id.ll_livetv:
                openStreamList("live");
                break;

            case R.id.ll_movies:
                openStreamList("movie");
                break;
            case R.id.ll_catch_up: {
                // Catch-up opens only when the remote config allows it; otherwise a long
                // no-permission toast is shown.
                if (UtilMethods.isCatchUpAllowed(remoteConfig)) {
                    Intent intent = new Intent(activity, CategoryListActivity.class);
                    intent.putExtra("connectionInfoModel", connectionInfo);
                    intent.putExtra("media_type", "catch_up");
                    startActivity(intent);
                } else {
                    Toast.makeText(activity, activity.getResources().getString(R.string.no_permission), Toast.LENGTH_LONG).show();
                }
            }
            break;
            case R.id.ll_series:
                openStreamList("series");
                break;
            case R.id.ll_epg: {
                Intent intent = new Intent(activity, CategoryListActivity.class);
                intent.putExtra("connectionInfoModel", connectionInfo);
                intent.putExtra("media_type", "epg");
                startActivity(intent);
            }
            break;
            case R.id.ll_recent: {
                Intent intent = new Intent(activity, UniversalSearchHistoryLiveActivity.class);
                intent.putExtra("connectionInfoModel", connectionInfo);
                intent.putExtra("media_type", "universal_history");
                startActivity(intent);
            }
            break;
            case R.id.iv_radio: {
                // Radio reuses LiveTVActivity with media_type "radio_streams". Its icon only
                // becomes visible after loadLiveChannels has found stored channels.
                Intent radoi_intent = new Intent(activity, LiveTVActivity.class);
                radoi_intent.putExtra("connectionInfoModel", connectionInfo);
                radoi_intent.putExtra("media_type", "radio_streams");
                startActivity(radoi_intent);
            }
            break;
            case R.id.ll_vpn:
                // Three-way choice. A user who is not subscribed is offered a rewarded-ad unlock
                // dialog when a rewarded ad is loaded and ready and in-app subscription status is
                // on. Otherwise VPN settings open when the config turns VPN on, with tag 19, and
                // anything else gets a no-permission toast. A subscribed user with VPN on reaches
                // the second branch.
                if (!remoteConfig.isIs_subscribed() && activity.rewardedAd != null && activity.remoteConfigModel.getSub_in_app_status() && AppUtils.isRewardedAdReady(activity.rewardedAd)) {
                    AppUtils.showRewardedUnlockDialog(activity,
                            activity.getString(R.string.str_rewarded_unlock_vpn_header),
                            activity.getString(R.string.str_rewarded_unlock_vpn_text),
                            activity.rewardedAd);

                } else if (remoteConfig != null && remoteConfig.isIs_vpn_on()) {
                    Intent vpnIntent = new Intent(activity, SettingsFragmentActivity.class);
                    vpnIntent.putExtra("connectionInfoModel", connectionInfo);
                    vpnIntent.putExtra("req_name", RequestNames.VPN);
                    vpnIntent.putExtra("req_tag", 19);
                    startActivity(vpnIntent);
                } else {
                    Toast.makeText(activity, activity.getResources().getString(R.string.no_permission), Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.ll_upgrade_to_premium:
                // Shows the premium screen through SessionManager, with false as its second
                // argument.
                SessionManager.showPremiumScreen(requireActivity(), false);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (DashBoardActivity) getActivity();
        if (getArguments() != null) {
            argParam1 = getArguments().getString(ARG_PARAM1);
            argParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Re-read on every view creation, so a new view picks up whatever connection
        // DashBoardActivity currently holds.
        connectionInfo = DashBoardActivity.connectionInfo;
        View view = inflater.inflate(R.layout.fragment_purple_dashboard, container, false);

        // The order matters: bindViews finds the widgets, bindData fills them, and
        // loadLiveChannels may then reveal the radio icon.
        AnalyticsTracker.trackScreen("Dashboard Purple layout", activity);
        AnalyticsTracker.getInstance().trackLayout("Purple layout");
        bindViews(view);
        bindData();
        loadLiveChannels();

        return view;
    }


    /**
     * Delegates to AppUtils.logout; the logout dialog clears SessionState.isLoggedIn before
     * calling this.
     */
    @SuppressLint("StaticFieldLeak")
    public void logout() {
        AppUtils.logout(activity, connectionInfo, remoteConfig);
    }




    @Override
    public void onAdsStatusChanged() {
        updateRemoveAdsVisibility();
    }

    /**
     * Shows the upgrade tile only while remove-ads is offered. It writes to upgradeLayout, so it
     * must only run after bindViews.
     */
    public final void updateRemoveAdsVisibility() {
        upgradeLayout.setVisibility(UtilMethods.isShowRemoveAds() ? View.VISIBLE : View.GONE);
    }

    /**
     * Handles the Xtream player API reply. onResponse parses the JSON and, for an "Active"
     * account, saves user info keyed by the connection uid and updates the connection's expiry.
     * Failures are recorded in errorMessage, which onSuccess reads to choose between reloading the
     * expiry and sending the single retry.
     */
    public final ApiCallback createApiCallback(final String portal_url, final String origurl) {
        return new ApiCallback() {
            // Per-callback state: accountStatus comes from the response, errorMessage is set by
            // any failure below, and connectionOk records whether the account was active.
            public String accountStatus = null;
            public String errorMessage = null;
            public boolean connectionOk = false;

            @Override
            public void onStart() {

            }

            @Override
            public RequestBody buildRequest() {
                // The first request sends the stored username and password as form fields.
                return new FormBody.Builder()
                        .add("username", getConnectionInfo(DashboardPurpleFragment.this).getUsername())
                        .add("password", getConnectionInfo(DashboardPurpleFragment.this).getPassword())
                        .build();
            }

            @OptIn(markerClass = UnstableApi.class)
            @Override
            public void onResponse(String result) {
                // A null result returns at once and leaves errorMessage as it was.
                if (result == null) {
                    return;
                }
                try {
                    JSONObject responseJson = new JSONObject(result);
                    // The response must hold a "user_info" object with a "status" key; anything
                    // else is treated as an unknown error.
                    if (responseJson.has("user_info")) {
                        JSONObject userInfoJsonObject = responseJson.getJSONObject("user_info");
                        if (userInfoJsonObject.has("status")) {
                            XstreamUserInfoModel userInfoModel = new XstreamUserInfoModel();
                            if (userInfoJsonObject.has("username")) {
                                userInfoModel.setUser_name(userInfoJsonObject.getString("username"));
                            }
                            // Status and exp_date are read only when they are JSON strings. A
                            // numeric "exp_date": 1700000000 is skipped and leaves the expiry
                            // unset, while "exp_date": "1700000000" is kept.
                            if (userInfoJsonObject.has("status") && userInfoJsonObject.get("status") instanceof String) {
                                accountStatus = userInfoJsonObject.getString("status");
                                userInfoModel.setAccount_status(userInfoJsonObject.getString("status"));
                            }
                            if (userInfoJsonObject.has("exp_date") && userInfoJsonObject.get("exp_date") instanceof String) {
                                userInfoModel.setExpiry_date(userInfoJsonObject.getString("exp_date"));
                            }
                            if (userInfoJsonObject.has("is_trial")) {
                                String is_trial = userInfoJsonObject.getString("is_trial");
                                // Only "0" maps to "No"; any other value, such as "1" or "true",
                                // maps to "Yes".
                                if (is_trial != null && is_trial.equalsIgnoreCase("0")) {
                                    userInfoModel.setIs_trial("No");
                                } else {
                                    userInfoModel.setIs_trial("Yes");
                                }
                            }
                            if (userInfoJsonObject.has("active_cons")) {
                                userInfoModel.setActive_connection(userInfoJsonObject.getString("active_cons"));
                            }
                            if (userInfoJsonObject.has("created_at")) {
                                userInfoModel.setCreated_at(userInfoJsonObject.getString("created_at"));
                            }
                            if (userInfoJsonObject.has("max_connections")) {
                                userInfoModel.setMax_connection(userInfoJsonObject.getString("max_connections"));
                            }
                            if (userInfoJsonObject.has("allowed_output_formats")) {
                                if (userInfoJsonObject.get("allowed_output_formats") instanceof JSONArray) {
                                    List allowedOutputFormats = new ArrayList();
                                    JSONArray allowedOutputFormatsObj = userInfoJsonObject.getJSONArray("allowed_output_formats");
                                    for (int j = 0; j < allowedOutputFormatsObj.length(); j++) {
                                        String allowedOutputFormat = String.valueOf(allowedOutputFormatsObj.get(j));
                                        if (!allowedOutputFormat.equalsIgnoreCase("rtmp")) {
                                            allowedOutputFormats.add(allowedOutputFormat);
                                        }
                                    }
                                }
                            }
                            // server_info is optional. Each present field is copied as text, since
                            // Android's org.json getString turns numbers into strings.
                            if (responseJson.has("server_info")) {
                                JSONObject serverInfoJsonObject = responseJson.getJSONObject("server_info");
                                if (serverInfoJsonObject.has("timezone")) {
                                    userInfoModel.setTimezone(serverInfoJsonObject.getString("timezone"));
                                }
                                if (serverInfoJsonObject.has("url")) {
                                    userInfoModel.setUrl(serverInfoJsonObject.getString("url"));
                                }
                                if (serverInfoJsonObject.has("port")) {
                                    userInfoModel.setPort(serverInfoJsonObject.getString("port"));
                                }
                                if (serverInfoJsonObject.has("https_port")) {
                                    userInfoModel.setHttps_port(serverInfoJsonObject.getString("https_port"));
                                }
                                if (serverInfoJsonObject.has("server_protocol")) {
                                    userInfoModel.setServer_protocol(serverInfoJsonObject.getString("server_protocol"));
                                }
                                if (serverInfoJsonObject.has("rtmp_port")) {
                                    userInfoModel.setRtmp_port(serverInfoJsonObject.getString("rtmp_port"));
                                }
                                if (serverInfoJsonObject.has("timestamp_now")) {
                                    userInfoModel.setTimestamp_now(serverInfoJsonObject.getString("timestamp_now"));
                                }
                                if (serverInfoJsonObject.has("time_now")) {
                                    userInfoModel.setTime_now(serverInfoJsonObject.getString("time_now"));
                                }
                            }

                            // Only status "Active", in any letter case, saves the user info row
                            // under the connection's uid, which fetchExpiryDate reads later. The
                            // row is saved before the connection's expire date is updated from the
                            // same exp_date seconds and the connection is stored.
                            if ("Active".equalsIgnoreCase(accountStatus)) {
                                connectionOk = true;
                                userInfoModel.setConnection_id(getConnectionInfo(DashboardPurpleFragment.this).getUid());
                                AppDatabase.getInstance(getDashboardActivity(DashboardPurpleFragment.this)).insertConnection(userInfoModel);
                                if (userInfoModel.getExpiry_date() != null && !userInfoModel.getExpiry_date().isEmpty()) {
                                    getConnectionInfo(DashboardPurpleFragment.this).setExpire_date(Long.parseLong(userInfoModel.getExpiry_date()));
                                }
                                AppDatabase.getInstance(getDashboardActivity(DashboardPurpleFragment.this)).saveConnection(getConnectionInfo(DashboardPurpleFragment.this));
                            } else {
                                // Any other status, for example "Expired", marks the connection as
                                // not usable and records the inactive-account message.
                                connectionOk = false;
                                errorMessage = getDashboardActivity(DashboardPurpleFragment.this).getString(R.string.str_error_account_no_longer_active);
                            }
                        } else {
                            errorMessage = getDashboardActivity(DashboardPurpleFragment.this).getString(R.string.str_error_unknown);
                        }
                    } else {
                        errorMessage = getDashboardActivity(DashboardPurpleFragment.this).getString(R.string.str_error_unknown);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    errorMessage = getDashboardActivity(DashboardPurpleFragment.this).getString(R.string.str_error_unknown);
                }
            }

            @Override
            public void onStream(@Nullable InputStream stream) {

            }

            @OptIn(markerClass = UnstableApi.class)
            @Override
            public void onError(String errorMsg, int responseCode) {
                new StringBuilder().append("onError:error-> ").append(errorMsg);
                new StringBuilder().append("onError:errorcode-> ").append(responseCode);

                if (responseCode == 5 || responseCode == 0) {
                    if (!loginRetried) {
                        if (apiUrl != null && !apiUrl.equalsIgnoreCase("")) {
                            loginRetried = true;
                            LinkedHashMap<String, String> paramsHaspMap = new LinkedHashMap<>();
                            paramsHaspMap.put("username", getConnectionInfo(DashboardPurpleFragment.this).getUsername());
                            paramsHaspMap.put("password", getConnectionInfo(DashboardPurpleFragment.this).getPassword());
                            // The retry puts the credentials into the URL as query parameters
                            // built from apiUrl, whereas the first request adds them through
                            // buildRequest.
                            new CloudSyncTask(getDashboardActivity(DashboardPurpleFragment.this), CloudSyncTask.GET, UtilMethods.buildUrl(apiUrl, paramsHaspMap), null, createPlayerCallback(DashboardPurpleFragment.this, "", "")).execute();
                        }
                    }
                }
            }

            // With no recorded error the expiry is re-read from the database. With an error it
            // still reloads when the retry has already been spent, then clears the error and sends
            // the retry if none was sent yet. For example, a first reply without user_info sets
            // the error, so a GET retry goes out; a second failure finds loginRetried true and
            // only reloads the stored expiry.
            @OptIn(markerClass = UnstableApi.class)
            @Override
            public void onSuccess() {
                UtilMethods.logDebug("DashboardPurpleFragmentonSuccess", "onSuccess");
                UtilMethods.logDebug("DashboardPurpleFragmentjson_error", String.valueOf(errorMessage));
                if (errorMessage == null) {
                    reloadExpiryDate(DashboardPurpleFragment.this);
                } else {
                    if (loginRetried) {
                        reloadExpiryDate(DashboardPurpleFragment.this);
                    }
                    // Cleared here so this callback's next onSuccess starts with no stale error.
                    errorMessage = null;
                    if (!loginRetried) {
                        if (apiUrl != null && !apiUrl.equalsIgnoreCase("")) {
                            loginRetried = true;
                            LinkedHashMap<String, String> paramsHaspMap = new LinkedHashMap<>();
                            paramsHaspMap.put("username", getConnectionInfo(DashboardPurpleFragment.this).getUsername());
                            paramsHaspMap.put("password", getConnectionInfo(DashboardPurpleFragment.this).getPassword());
                            new CloudSyncTask(getDashboardActivity(DashboardPurpleFragment.this), CloudSyncTask.GET, UtilMethods.buildUrl(apiUrl, paramsHaspMap), null, createPlayerCallback(DashboardPurpleFragment.this, "", "")).execute();
                        }
                    }
                }
            }

            // No extra request headers are supplied by this callback.
            @Override
            public HashMap<String, String> getHeaders() {
                return null;
            }
        };
    }
}
