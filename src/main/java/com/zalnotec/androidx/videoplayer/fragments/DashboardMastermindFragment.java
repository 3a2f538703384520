/*
 * Builds the dashboard screen of tiles and toolbar icons and routes each tap to the matching
 * screen, system setting or plugin app. onCreate stores the host DashBoardActivity and its static
 * connection info. onCreateView then calls bindViews to find the views, set up the tiles and
 * register this fragment as the single click listener. Next, bindData sets visibility from the
 * remote config and account data and fills the expiry date and ticker. Last, loadChannels shows
 * the radio icon once the database returns live channels. The fields activity, connectionInfo and
 * remoteConfig are shared by every later step, so bindViews must run before bindData and bindData
 * before any click.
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import com.zalnotec.androidx.videoplayer.views.MastermindDashboardTextView;
import com.prime.tv.player.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.RequestNames;
import unnamed.DialogUtils;
import unnamed.AppUtils;
import unnamed.SessionState;
import unnamed.DialogCallbacks;
import unnamed.FocusScaleListener;
import unnamed.AppConstants;
import unnamed.BackgroundTask;
import unnamed.AccessChecker;
import unnamed.AnalyticsTracker;

/**
 * One onClick serves every registered view and tells them apart by view id.
 */
public class DashboardMastermindFragment extends Fragment implements View.OnClickListener {

    public static final String TAG = "DashboardMastermind";

    /**
     * Tiles set up in bindViews, each with a label, a gravity, a drawable and an icon size.
     */
    public MastermindDashboardTextView liveTv, movies, series, favourite, settings,
            catchUp, multiScreen, search, recent, recording, epg, vpn, appList, account;
    /**
     * Toolbar icons that bindViews also wires. Most of them get a FocusScaleListener with factor
     * 1.7f.
     */
    public ImageView radioIcon, switchAccountIcon, logoutIcon, searchIcon, settingIcon, wifiIcon, refreshIcon, lockAppListIcon, appListIcon,
            appLogo, notificationIcon, reminderListIcon;
    /**
     * Texts filled by bindData: the account or sub-profile name, the formatted expiry date and the
     * ticker title.
     */
    public TextView accountName, expireDate, tickerTitle;
    public MarqueeView tickerText;
    public RelativeLayout tickerLayout;

    /**
     * Host activity taken in onCreate and null before it. Nearly every method uses it as the
     * Context and reads its remote config and rewarded ad from it.
     */
    public DashBoardActivity activity;
    /**
     * Replaced as a whole by loadChannels on a background thread. Only read after that in
     * onPostExecute.
     */
    public List<LiveChannelModel> channels = new ArrayList<>();
    /**
     * Copied from the static DashBoardActivity.connectionInfo when the fragment is created. Each
     * launched screen gets it as the "connectionInfoModel" extra.
     */
    public ConnectionInfoModel connectionInfo;
    /**
     * Assigned in bindData from MyApplication and may be null there. updateTicker and onClick read
     * whatever bindData stored.
     */
    public RemoteConfigModel remoteConfig;
    /**
     * Set only by loadChannels. It is true once the database returned at least one live channel.
     */
    public boolean hasChannels = false;	
    /**
     * Filled in onCreate from the arguments bundle under ARG_PARAM1 and ARG_PARAM2.
     */
    public String param1Value;
    public String param2Value;
	/**
	 * Parsed again on each updateTicker call from the JSON string held in preferences.
	 */
	public ModelNotifications notifications;
	public static final String ARG_PARAM1 = "param1";
    public static final String ARG_PARAM2 = "param2";

    /**
     * The framework re-creates fragments through this public no-argument constructor, so
     * newInstance passes data through arguments instead of constructor parameters.
     */
    public DashboardMastermindFragment() {	
    }

    /**
     * The values go into the arguments Bundle, which outlives re-creation of the fragment.
     * onCreate reads them back under the same keys.
     */
    public static DashboardMastermindFragment newInstance(String param1, String param2) {
        DashboardMastermindFragment fragment = new DashboardMastermindFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }
	
	/**
	 * Shows the ticker only when the stored notification JSON parses to a non-null object and the
	 * remote config enables the dashboard ticker. Every other case sets the ticker layout to GONE.
	 * A missing stored value gives null from Gson and so hides it.
	 */
	private void updateTicker() {
        String notificationData = MyApplication.getInstance().getPrefManager().getNotificationsJson();
        Gson gson2 = new Gson();
        notifications = gson2.fromJson(notificationData, ModelNotifications.class);
        if (notifications != null) {
            // Relies on remoteConfig having been assigned by bindData, which calls this method as
            // its last step.
            if (remoteConfig.getDashbord_ticker()) {
                tickerLayout.setVisibility(View.VISIBLE);
                tickerTitle.setText(notifications.getTitle());
                tickerText.setText(notifications.getMsg());
                // The marquee is started after both texts are set, so it scrolls the new message.
                tickerText.startMarquee();
            } else {
                tickerLayout.setVisibility(View.GONE);
            }
        } else {
            tickerLayout.setVisibility(View.GONE);
        }
    }
	
    @SuppressLint("StaticFieldLeak")
    private void openStreamList(final String mediaType) {
        UtilMethods.openStreamCategory(activity, connectionInfo, mediaType);
    }

    /**
     * Runs once per view inflation. It finds each view, sets up the tiles, attaches focus
     * listeners and click listeners, and ends by focusing the Live TV tile. Every click listener
     * is this fragment, so a new clickable view also needs a case in onClick.
     */
    private void bindViews(View view) {
        liveTv = view.findViewById(R.id.ll_livetv);
        movies = view.findViewById(R.id.ll_movies);
        series = view.findViewById(R.id.ll_series);
        epg = view.findViewById(R.id.ll_epg);
        vpn = view.findViewById(R.id.ll_vpn);
        recent = view.findViewById(R.id.ll_recent);
        favourite = view.findViewById(R.id.ll_favourite);
        settings = view.findViewById(R.id.ll_settings);
        catchUp = view.findViewById(R.id.ll_catch_up);
        recording = view.findViewById(R.id.ll_recording);
        multiScreen = view.findViewById(R.id.ll_multi_screen);
        search = view.findViewById(R.id.ll_search);
        appList = view.findViewById(R.id.ll_app_list);
        account = view.findViewById(R.id.ll_account);

        lockAppListIcon = view.findViewById(R.id.iv_lock_app_list);
        appListIcon = view.findViewById(R.id.iv_app_list);
        switchAccountIcon = view.findViewById(R.id.iv_switch_account);
        logoutIcon = view.findViewById(R.id.iv_logout);
        searchIcon = view.findViewById(R.id.iv_search);
        settingIcon = view.findViewById(R.id.iv_setting);
        refreshIcon = view.findViewById(R.id.iv_refresh);
        wifiIcon = view.findViewById(R.id.iv_wifi);
        accountName = view.findViewById(R.id.tv_account_name);
        expireDate = view.findViewById(R.id.tv_expire_date);
        appLogo = view.findViewById(R.id.app_logo);
        reminderListIcon = view.findViewById(R.id.iv_reminder_list);
        // The reminder and notification icons get their listeners here, next to their lookup,
        // instead of in the shared blocks further down.
        reminderListIcon.setOnFocusChangeListener(new FocusScaleListener(reminderListIcon, 1.7f));
        reminderListIcon.setOnClickListener(this);
        tickerLayout = view.findViewById(R.id.rl_tickerinfo);
        tickerTitle = view.findViewById(R.id.txt_tickertitle);
        tickerText = view.findViewById(R.id.txttickertext);
        notificationIcon = view.findViewById(R.id.ivNotification);
        notificationIcon.setOnFocusChangeListener(new FocusScaleListener(notificationIcon, 1.7f));
        notificationIcon.setOnClickListener(this);
        // The notification icon is shown only on devices that AppUtils.isTvDevice reports as
        // non-TV, and hidden on TV devices.
        if (!AppUtils.isTvDevice(activity)) {
            notificationIcon.setVisibility(View.VISIBLE);
        } else {
            notificationIcon.setVisibility(View.GONE);
        }
        // getDimension returns pixels as a float, and the cast truncates it to an int. Live TV
        // uses the _50 size; movies, series, VPN and app list use _20; all other tiles use _30.
        liveTv.setup(activity.getString(R.string.str_dashboard_live_tv), Gravity.CENTER, R.drawable.new_ic_tv, (int) activity.getResources().getDimension(R.dimen.dashboard_image_size_mastermind_50));
        movies.setup(activity.getString(R.string.str_dashboard_movie), Gravity.CENTER, R.drawable.new_ic_movies, (int) activity.getResources().getDimension(R.dimen.dashboard_image_size_mastermind_20));
        series.setup(activity.getString(R.string.str_dashboard_series), Gravity.CENTER, R.drawable.new_ic_series, (int) activity.getResources().getDimension(R.dimen.dashboard_image_size_mastermind_20));
        vpn.setup(activity.getString(R.string.str_dashboard_vpn), Gravity.CENTER, R.drawable.ic_settings_vpn_svg, (int) activity.getResources().getDimension(R.dimen.dashboard_image_size_mastermind_20));
        appList.setup(activity.getString(R.string.str_dashboard_app_list), Gravity.CENTER, R.drawable.ic_settings_app, (int) activity.getResources().getDimension(R.dimen.dashboard_image_size_mastermind_20));
        epg.setup(activity.getString(R.string.str_dashboard_epg), Gravity.CENTER, R.drawable.new_ic_epg, (int) activity.getResources().getDimension(R.dimen.dashboard_image_size_mastermind_30));
        recent.setup(activity.getString(R.string.str_dashboard_recents), Gravity.CENTER, R.drawable.new_ic_history, (int) activity.getResources().getDimension(R.dimen.dashboard_image_size_mastermind_30));
        favourite.setup(activity.getString(R.string.str_dashboard_favourites), 15, R.drawable.new_ic_favourites, (int) activity.getResources().getDimension(R.dimen.dashboard_image_size_mastermind_30));
        settings.setup(activity.getString(R.string.str_dashboard_settings), Gravity.CENTER, R.drawable.new_ic_settings, (int) activity.getResources().getDimension(R.dimen.dashboard_image_size_mastermind_30));
        catchUp.setup(activity.getString(R.string.str_dashboard_catch_up), Gravity.CENTER, R.drawable.new_ic_catch_up, (int) activity.getResources().getDimension(R.dimen.dashboard_image_size_mastermind_30));
        recording.setup(activity.getString(R.string.str_dashboard_recording), 15, R.drawable.new_ic_recording, (int) activity.getResources().getDimension(R.dimen.dashboard_image_size_mastermind_30));
        multiScreen.setup(activity.getString(R.string.str_dashboard_multi_screen), Gravity.CENTER, R.drawable.new_ic_multi_screen, (int) activity.getResources().getDimension(R.dimen.dashboard_image_size_mastermind_30));
        search.setup(activity.getString(R.string.str_search), Gravity.CENTER, R.drawable.ic_search_svg, (int) activity.getResources().getDimension(R.dimen.dashboard_image_size_mastermind_30));
        account.setup(activity.getString(R.string.settings_acc), Gravity.CENTER, R.drawable.ic_dashboard_acc_info, (int) activity.getResources().getDimension(R.dimen.dashboard_image_size_mastermind_30));

        // Bound here and made VISIBLE only by loadChannels after the database returns a non-empty
        // channel list. Nothing in this class hides it again.
        radioIcon = view.findViewById(R.id.iv_radio);
        radioIcon.setOnFocusChangeListener(new FocusScaleListener(radioIcon, 1.7f));
        radioIcon.setOnClickListener(this);
        // Each icon gets its own FocusScaleListener with the same 1.7f factor as the icons above.
        appListIcon.setOnFocusChangeListener(new FocusScaleListener(appListIcon, 1.7f));
        searchIcon.setOnFocusChangeListener(new FocusScaleListener(searchIcon, 1.7f));
        settingIcon.setOnFocusChangeListener(new FocusScaleListener(settingIcon, 1.7f));
        wifiIcon.setOnFocusChangeListener(new FocusScaleListener(wifiIcon, 1.7f));
        refreshIcon.setOnFocusChangeListener(new FocusScaleListener(refreshIcon, 1.7f));
        logoutIcon.setOnFocusChangeListener(new FocusScaleListener(logoutIcon, 1.7f));
        switchAccountIcon.setOnFocusChangeListener(new FocusScaleListener(switchAccountIcon, 1.7f));
        lockAppListIcon.setOnFocusChangeListener(new FocusScaleListener(lockAppListIcon, 1.7f));

        // The reminder, notification and radio icons were registered above. Every other clickable
        // view is registered in this block.
        appList.setOnClickListener(this);
        account.setOnClickListener(this);
        search.setOnClickListener(this);
        liveTv.setOnClickListener(this);
        movies.setOnClickListener(this);
        series.setOnClickListener(this);
        epg.setOnClickListener(this);
        vpn.setOnClickListener(this);
        favourite.setOnClickListener(this);
        catchUp.setOnClickListener(this);
        recording.setOnClickListener(this);
        multiScreen.setOnClickListener(this);
        settings.setOnClickListener(this);
        switchAccountIcon.setOnClickListener(this);
        searchIcon.setOnClickListener(this);
        recent.setOnClickListener(this);
        settingIcon.setOnClickListener(this);
        wifiIcon.setOnClickListener(this);
        refreshIcon.setOnClickListener(this);
        logoutIcon.setOnClickListener(this);
        appListIcon.setOnClickListener(this);
        lockAppListIcon.setOnClickListener(this);

        // Focus is requested after all listeners are attached, so remote-control navigation starts
        // on the Live TV tile.
        liveTv.requestFocus();
    }

    /**
     * Applies remote config and account data to the bound views. The switch-account and logout
     * icons are set several times, and the last step that runs wins: app name, then Xstream mode,
     * then the access check, then the subscription profile. For example, in Xstream mode with a
     * failed access check, logout shows; if subscriptions are enabled and a sub-profile name
     * exists, switch-account shows in its place.
     */
    private void bindData() {
        // The image is looked up under the "app_logo" key, with logo_wide as the fallback
        // drawable.
        AppUtils.loadImage(activity, "app_logo", appLogo, R.drawable.logo_wide);
        // Read again on each bind, so a config refreshed in MyApplication takes effect the next
        // time the view is created.
        remoteConfig = MyApplication.getRemoteConfig();
        String user_type = MyApplication.getInstance().getPrefManager().getAppName();
        // The null check comes before equalsIgnoreCase, so a missing app name falls through to the
        // logout-visible branch.
        if (user_type != null && user_type.equalsIgnoreCase("Purple IPTV")) {
            switchAccountIcon.setVisibility(View.VISIBLE);
            logoutIcon.setVisibility(View.GONE);
        } else {
            switchAccountIcon.setVisibility(View.GONE);
            logoutIcon.setVisibility(View.VISIBLE);
        }
        // Reads the static field directly, not the connectionInfo field copied in onCreate. When
        // it is null the localized "unknown" text is shown.
        if (DashBoardActivity.connectionInfo != null) {
            AppUtils.setAccountName(accountName, DashBoardActivity.connectionInfo);
        } else {
            accountName.setText(activity.getString(R.string.unknown));
        }
        // Each remote flag switches exactly one view between VISIBLE and GONE. When remoteConfig
        // is null, all of them keep their layout defaults.
        if (remoteConfig != null) {
            if (remoteConfig.getRemind_me()) {
                reminderListIcon.setVisibility(View.VISIBLE);
            } else {
                reminderListIcon.setVisibility(View.GONE);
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
                appList.setVisibility(View.VISIBLE);
            } else {
                appList.setVisibility(View.GONE);
            }
            if (remoteConfig.isPrivate_menu()) {
                lockAppListIcon.setVisibility(View.VISIBLE);
            } else {
                lockAppListIcon.setVisibility(View.GONE);
            }
	    // Overrides the app-name decision above whenever remoteConfig is present.
	    if (UtilMethods.isXstreamMode(remoteConfig)) {
   		switchAccountIcon.setVisibility(View.GONE);
    		logoutIcon.setVisibility(View.VISIBLE);	
	    } else {
   		switchAccountIcon.setVisibility(View.VISIBLE);
    		logoutIcon.setVisibility(View.GONE);	
	    }
	    // A passing access check forces switch-account to show even in Xstream mode, and there is
	    // no else branch to undo it.
	    if (AccessChecker.checkAccess(remoteConfig, DashBoardActivity.connectionInfo)) {
	 	switchAccountIcon.setVisibility(View.VISIBLE);
        	logoutIcon.setVisibility(View.GONE);
	    } 	
        }	
	// Code-mode logins keep their server info as JSON on the connection and are parsed here
	// synchronously. All other logins load the expiry from the database in loadExpiryDate. With no
	// connection, the expiry text keeps its layout value.
	if (connectionInfo != null) {
            if (FetchDataActivity.isCodeMode(connectionInfo)) {
                try {
                    Gson gson = new Gson();
                    ModelServerinfo savedData = gson.fromJson(connectionInfo.getCodelogindata(), ModelServerinfo.class);
                    if (savedData != null) {
                        if (savedData.getUserInfo() != null && savedData.getUserInfo().getExpDate() != null) {
                            String exp_date = savedData.getUserInfo().getExpDate();
                            // The stored expiry is in epoch seconds and is multiplied by 1000L to
                            // get milliseconds. For example, "1700000000" becomes 1700000000000
                            // before formatting as "dd MMM yyyy".
                            exp_date = UtilMethods.formatDate(Long.parseLong(exp_date) * 1000L, "dd MMM yyyy");
                            expireDate.setText(exp_date);
                            new StringBuilder().append("bindData: exp date: ").append(exp_date);
                        } else {
                            expireDate.setText("N/A");
                        }
                    } else {
                        expireDate.setText("N/A");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    expireDate.setText("N/A");
                }
            } else {
                loadExpiryDate();
            }
        }
        // When subscriptions are enabled and a sub-profile is active, the profile name replaces
        // the account name. Switch-account is then shown whatever the earlier steps chose.
        if (AppUtils.isSubscriptionEnabled(activity.remoteConfigModel) && connectionInfo != null) {
            if (connectionInfo.getSub_profile_name() != null) {
                switchAccountIcon.setVisibility(View.VISIBLE);
                logoutIcon.setVisibility(View.GONE);
                accountName.setVisibility(View.VISIBLE);
                accountName.setText(connectionInfo.getSub_profile_name());
            }
        }
        // Selecting the TextView lets it scroll when its layout uses marquee ellipsizing; an
        // unselected TextView never scrolls.
        accountName.setSelected(true);
		// Runs last because it dereferences remoteConfig, which was assigned at the top of this
		// method.
		updateTicker();
    }

    @SuppressLint("StaticFieldLeak")
    private void loadExpiryDate() {
        new BackgroundTask<Void, Void>() {
            public XstreamUserInfoModel userInfo;
            public String expiryText;

            @Override
            public Void doInBackground(Void... params) {
                // Needs a non-null connectionInfo. bindData calls this method only inside its
                // connectionInfo null check.
                userInfo = AppDatabase.getInstance(activity).getXstreamUserInfo(connectionInfo.getUid());
                return null;
            }

            @Override
            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if (userInfo != null) {
                    if (userInfo != null && userInfo.getExpiry_date() != null && !userInfo.getExpiry_date().equalsIgnoreCase("")) {
                        // Converts epoch seconds to milliseconds before formatting, in the same
                        // way as the code-mode branch in bindData.
                        expiryText = UtilMethods.formatDate(Long.parseLong(userInfo.getExpiry_date()) * 1000L, "dd MMM yyyy");
                    } else {
                        expiryText = activity.getString(R.string.str_unlimited);
                    }
                    // The shown text is logged under this key.
                    UtilMethods.log("expire123_", String.valueOf(expiryText));
                    if (!TextUtils.isEmpty(expiryText)) {
                        expireDate.setText(expiryText);
                    } else {
                        expireDate.setText(activity.getString(R.string.str_unlimited));
                    }
                }
            }
        }.execute();
    }

    // Hands the current colors and config to the recording plugin app, or opens its setup screen when it is missing
    private void openRecordingPlugin() {
        if (AppUtils.isAppInstalled(activity, AppConstants.RECORDING_PACKAGE)) {
            final String targetedShareIntents[] = {
                    AppConstants.RECORDING_PACKAGE
            };
            List<Intent> targetedShareIntentsList = new ArrayList<>();
            Intent shareIntent;
            PackageManager pm = activity.getPackageManager();
            List<ResolveInfo> resInfos;
            shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("*/*");
            resInfos = pm.queryIntentActivities(shareIntent, 0);
            for (int j = 0; j < resInfos.size(); j++) {
                ResolveInfo resInfo = resInfos.get(j);
                String packageName = resInfo.activityInfo.packageName;
                for (int i = 0; i < targetedShareIntents.length; i++) {
                    // contains is a substring test, so any package whose name includes the
                    // constant also matches. Each match adds one intent.
                    if (packageName.contains(targetedShareIntents[i])) {
                        Intent intent = new Intent();
                        intent.setComponent(new ComponentName(packageName, resInfo.activityInfo.name));
                        intent.setAction(Intent.ACTION_SEND);
                        intent.setType("*/*");
                        // The plugin gets this app's color resources as ints, packed into a
                        // ColorModel, so it can match the dashboard theme.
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
                        // Both models travel as Gson JSON strings inside the Bundle, under the
                        // "…forrecording" keys.
                        String configString = gson.toJson(remoteConfig);
                        String colorString = gson.toJson(colorModel);
                        Bundle args = new Bundle();
                        args.putString("colorModelforrecording", colorString);
                        args.putString("remoteConfigModelforrecording", configString);
                        args.putString("reqtype", "showrecordinglist");
                        args.putString("currently_selected_background_image", AppConstants.BACKGROUND_IMAGE);
                        // The Bundle is nested under the "showrecordinglist" extra. The OTG flag,
                        // this app's package name and the recording path go as separate top-level
                        // extras.
                        intent.putExtra("showrecordinglist", args);
                        String main = "ispathotgselected";
                        intent.putExtra(main, DashBoardActivity.isPathOtgSelected());
                        String main1 = "pkgname";
                        intent.putExtra(main1, activity.getPackageName());
                        String main2 = "path";
                        intent.putExtra(main2, MyApplication.getInstance().getPrefManager().getRecordingPath());
                        // setPackage together with setComponent pins each intent to the one
                        // matched activity.
                        intent.setPackage(packageName);
                        targetedShareIntentsList.add(intent);
                    }
                }
            }
                    if (!targetedShareIntentsList.isEmpty()) {
                        // The first intent becomes the chooser target and the rest are passed as
                        // EXTRA_INITIAL_INTENTS. For example, with three matches the chooser wraps
                        // the first and lists the other two; with one match the array is empty.
                        // remove(0) runs before toArray, so the first intent is not listed twice.
                        Intent chooserIntent = Intent.createChooser(targetedShareIntentsList.remove(0), "Choose app to share");
                        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntentsList.toArray(new Parcelable[0]));
                        activity.startActivity(chooserIntent);
                    } else {
                        // When no installed activity matches, nothing is launched and only a line
                        // is printed.
                        System.out.println("Do not Have Intent");
                    }
        } else {
            // Without the plugin installed, the settings screen opens with the recording-plugin
            // request and tag 12 instead.
            Intent intent = new Intent(activity, SettingsFragmentActivity.class);
            intent.putExtra("req_name", RequestNames.RECORDING_PLUGIN);
            intent.putExtra("req_tag", 12);
            intent.putExtra("connectionInfoModel", connectionInfo);
            intent.putExtra("reqfor", "Recording Plugin");
            activity.startActivity(intent);
        }
    }

    @SuppressLint("StaticFieldLeak")
    private void loadChannels() {
        new BackgroundTask<Void, Void>() {
            @Override
            public Void doInBackground(Void... params) {
                // Assigns the field from the worker thread. Readers should wait for onPostExecute
                // before using it.
                channels = AppDatabase.getInstance(activity).getAllLiveChannels();
                return null;
            }

            @Override
            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if (channels != null) {
                    if (!channels.isEmpty()) {
                        hasChannels = true;
                        radioIcon.setVisibility(View.VISIBLE);
                    } else {
                        hasChannels = false;
                    }
                } else {
                    hasChannels = false;
                }
            }
        }.execute();
    }

    @Override
    public void onClick(View v) {
        // The click is reported before the switch, so it is tracked even for ids that no case
        // handles.
        AnalyticsTracker.getInstance().trackClick(v, this);
        switch (v.getId()) {
            // Several cases open SettingsFragmentActivity with a "req_name" and a matching numeric
            // "req_tag": ACCOUNT 1, REFRESH 17, VPN 19, UPGRADE 20, APP_LIST 22, LOCK_APP_LIST 23.
            // A new case should keep the pair consistent with the values used here.
            case R.id.ll_account:
                Intent account_intent = new Intent(activity, SettingsFragmentActivity.class);
                account_intent.putExtra("connectionInfoModel", connectionInfo);
                account_intent.putExtra("req_name", RequestNames.ACCOUNT);
                account_intent.putExtra("req_tag", 1);
                startActivity(account_intent);
                break;
            case R.id.ll_livetv:
                openStreamList("live");
                break;
            case R.id.ll_movies:
                openStreamList("movie");
                break;
            case R.id.ll_series:
                openStreamList("series");
                break;
            case R.id.ll_epg:
                Intent category_intent = new Intent(activity, CategoryListActivity.class);
                category_intent.putExtra("connectionInfoModel", connectionInfo);
                category_intent.putExtra("media_type", "epg");
                startActivity(category_intent);
                break;
            // The toolbar search icon and the search tile fall through to the same universal
            // search screen.
            case R.id.iv_search:
            case R.id.ll_search:
                Intent search_intent = new Intent(activity, UniversalSearchHistoryLiveActivity.class);
                search_intent.putExtra("connectionInfoModel", connectionInfo);
                search_intent.putExtra("media_type", "universal_search");
                startActivity(search_intent);
                break;
            case R.id.ll_catch_up:
                // Catch-up opens only when UtilMethods.isCatchUpAllowed accepts the remote config.
                // Otherwise a long "no permission" toast is shown.
                if (UtilMethods.isCatchUpAllowed(remoteConfig)) {
                    Intent catch_up_intent = new Intent(activity, CategoryListActivity.class);
                    catch_up_intent.putExtra("connectionInfoModel", connectionInfo);
                    catch_up_intent.putExtra("media_type", "catch_up");
                    startActivity(catch_up_intent);
                } else {
                    Toast.makeText(activity, activity.getResources().getString(R.string.no_permission), Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.iv_reminder_list:
                // The reminder list is sent the same "catch_up" media type as the catch-up screen.
                Intent reminder_intent = new Intent(activity, RemainderListActivity.class);
                reminder_intent.putExtra("connectionInfoModel", connectionInfo);
                reminder_intent.putExtra("media_type", "catch_up");
                startActivity(reminder_intent);
                break;
            case R.id.ll_recent:
                Intent recent_intent = new Intent(activity, UniversalSearchHistoryLiveActivity.class);
                recent_intent.putExtra("connectionInfoModel", connectionInfo);
                recent_intent.putExtra("media_type", "universal_history");
                startActivity(recent_intent);
                break;
            case R.id.ll_favourite:
                Intent fav_intent = new Intent(activity, UniversalSearchHistoryLiveActivity.class);
                fav_intent.putExtra("connectionInfoModel", connectionInfo);
                fav_intent.putExtra("media_type", "universal_favourite");
                startActivity(fav_intent);
                break;
            case R.id.ll_upgrade_to_premium:
                Intent upgrade_intent = new Intent(activity, SettingsFragmentActivity.class);
                upgrade_intent.putExtra("connectionInfoModel", connectionInfo);
                upgrade_intent.putExtra("req_name", RequestNames.UPGRADE);
                upgrade_intent.putExtra("req_tag", 20);
                startActivity(upgrade_intent);
                break;
            case R.id.iv_radio:
                Intent radio_intent = new Intent(activity, LiveTVActivity.class);
                radio_intent.putExtra("connectionInfoModel", connectionInfo);
                // Radio reuses the Live TV screen and picks radio through the "radio_streams"
                // media type.
                radio_intent.putExtra("media_type", "radio_streams");
                startActivity(radio_intent);
                break;
            case R.id.ll_settings:
                UtilMethods.openSettings(remoteConfig, activity, connectionInfo);
                break;
            case R.id.ll_vpn:	
	     // A rewarded-ad unlock dialog takes priority, but only for unsubscribed users with a
	     // loaded, ready ad and in-app subscription status on. Otherwise the VPN screen opens only
	     // if the remote VPN flag is on, and if not a "no permission" toast is shown.
	     if (!remoteConfig.isIs_subscribed() && activity.rewardedAd != null && activity.remoteConfigModel.getSub_in_app_status() && AppUtils.isRewardedAdReady(activity.rewardedAd)) {
   		AppUtils.showRewardedUnlockDialog(activity, activity.getString(R.string.str_rewarded_unlock_vpn_header), activity.getString(R.string.str_rewarded_unlock_vpn_text), activity.rewardedAd);
  	      } else if (remoteConfig != null && remoteConfig.isIs_vpn_on()) {
                    Intent vpn_intent = new Intent(activity, SettingsFragmentActivity.class);
                    vpn_intent.putExtra("connectionInfoModel", connectionInfo);
                    vpn_intent.putExtra("req_name", RequestNames.VPN);
                    vpn_intent.putExtra("req_tag", 19);
                    startActivity(vpn_intent);
                } else {
                    Toast.makeText(activity, activity.getResources().getString(R.string.no_permission), Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.iv_app_list:
            case R.id.ll_app_list:
                Intent app_list_intent2 = new Intent(activity, SettingsFragmentActivity.class);
                app_list_intent2.putExtra("connectionInfoModel", connectionInfo);
                app_list_intent2.putExtra("req_name", RequestNames.APP_LIST);
                app_list_intent2.putExtra("req_tag", 22);
                startActivity(app_list_intent2);
                break;
            case R.id.ll_multi_screen:
                Intent multi_screen_intent = new Intent(activity, MultiScreenActivity.class);
                multi_screen_intent.putExtra("connectionInfoModel", connectionInfo);
                startActivity(multi_screen_intent);
                break;
            case R.id.ll_recording:
                openRecordingPlugin();
                break;
            case R.id.iv_lock_app_list:
                Intent app_list_intent3 = new Intent(activity, SettingsFragmentActivity.class);
                app_list_intent3.putExtra("connectionInfoModel", connectionInfo);
                app_list_intent3.putExtra("req_name", RequestNames.LOCK_APP_LIST);
                app_list_intent3.putExtra("req_tag", 23);
                startActivity(app_list_intent3);
                break;
            case R.id.iv_refresh:
                Intent refresh_intent = new Intent(activity, SettingsFragmentActivity.class);
                refresh_intent.putExtra("connectionInfoModel", connectionInfo);
                refresh_intent.putExtra("req_name", RequestNames.REFRESH);
                refresh_intent.putExtra("req_tag", 17);
                startActivity(refresh_intent);
                break;
            // Logout needs confirmation. The logged-in flag is cleared only on confirm and before
            // logout() runs, and cancelling just closes the dialog.
            case R.id.iv_logout:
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
                break;
            case R.id.iv_switch_account:
                // Switching accounts has no confirmation step. The logged-in flag is cleared
                // before AppUtils.switchAccount gets the connection and config.
                SessionState.isLoggedIn = false;
                AppUtils.switchAccount(activity, connectionInfo, remoteConfig);
                break;
            case R.id.iv_setting:
                // On confirm, the dedicated TV settings component is preferred when that package
                // is installed, and the generic ACTION_SETTINGS screen is used otherwise. Any
                // exception while launching ends in a short toast instead of a crash.
                DialogUtils.showConfirmDialog(activity, activity.getResources().getString(R.string.str_system_setting_warning), new DialogCallbacks.ConfirmDialogListener() {
                    @Override
                    public void onConfirm(Dialog dialog) {
                        dialog.dismiss();
                        try {
                            if (UtilMethods.isPackageInstalled(activity, "com.android.tv.settings")) {
                                Intent settings_intent = new Intent();
                                // NEW_TASK starts the system settings component in a task of its
                                // own.
                                settings_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                ComponentName cn = new ComponentName("com.android.tv.settings", "com.android.tv.settings.MainSettings");
                                settings_intent.setComponent(cn);
                                startActivity(settings_intent);
                            } else {
                                Intent i = new Intent(Settings.ACTION_SETTINGS);
                                startActivity(i);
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
                // The Wi-Fi settings screen is started directly, with no confirmation dialog.
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                break;
				 // Opens the announcements screen with the current connection. This is the last
				 // case, so it needs no break.
				 case R.id.ivNotification: {
                    Intent ticker = new Intent(activity, AnnouncementActivity.class);
                    ticker.putExtra("connectionInfoModel", connectionInfo);
                    startActivity(ticker);
                }
        }
    }
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (DashBoardActivity) getActivity();
        connectionInfo = DashBoardActivity.connectionInfo;
        if (getArguments() != null) {
            param1Value = getArguments().getString(ARG_PARAM1);
            param2Value = getArguments().getString(ARG_PARAM2);
        }
    }
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dashboard_mastermind, container, false);
        AnalyticsTracker.trackScreen("Dashboard Mastermind layout", activity);
        AnalyticsTracker.getInstance().trackLayout("Mastermind layout");
        bindViews(view);
        bindData();
        loadChannels();
        return view;
    }

    @SuppressLint("StaticFieldLeak")
    public void logout() {
        AppUtils.logout(activity, connectionInfo, remoteConfig);
    }
}
