/*
 * Dashboard screen fragment that lays out a grid of navigation tiles and header icons, previews a
 * live channel in a small embedded player, and routes each click to another activity or a system
 * screen. onCreateView inflates the layout and calls initViews, then bindData, then loadChannels;
 * bindData fills the header, ticker and expiry text and starts the first stream load. Stream
 * loading is a loop between loadStream, which picks a channel from the database, and playStream,
 * which feeds its URL to a MediaPlayer whose error listener calls loadStream again with a larger
 * retryCount. The fields retryCount, isPaused, isPlaying and isLoggingOut are shared by that loop
 * and by onPause, onResume and logout.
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

public class DashboardSixFragment extends Fragment implements View.OnClickListener {

    /**
     * Bundle keys written by newInstance and read back in onCreate; the two sides must use the
     * same keys or the arguments are lost.
     */
    public static final String ARG_PARAM1 = "param1";
    public static final String ARG_PARAM2 = "param2";
    public static final String TAG = "DashboardSixFragment";
    /**
     * Set in onCreate from getActivity(); the other methods reach views, resources and the
     * database through it, so none of them may run before onCreate.
     */
    public DashBoardActivity activity;

    public FrameLayout playerFrame;
    public TextureView textureView;
    public ProgressBar playerProgressBar;

    /**
     * Created in initViews and released in onDestroy; the TextureView listener, playStream and
     * onPause all act on this one instance.
     */
    public MediaPlayer mediaPlayer;
    /**
     * isPlaying is cleared when a load starts and set only in onPrepared, so onPause calls pause()
     * only on a player that was started. isPaused keeps onPrepared from starting playback while
     * the fragment is paused.
     */
    public boolean isPlaying = false;
    public boolean isPaused = false;
    /**
     * Index of the channel to try in the first live category; this class only increments it, once
     * per playback or setup error, and onResume reuses the current value.
     */
    public int retryCount = 0;

    public MastermindDashboardTextView liveTvTile;
    public MastermindDashboardTextView moviesTile;
    public MastermindDashboardTextView seriesTile;
    public MastermindDashboardTextView epgTile;
    public MastermindDashboardTextView vpnTile;
    public MastermindDashboardTextView recentTile;
    public MastermindDashboardTextView favouritesTile;
    public MastermindDashboardTextView settingsTile;
    public MastermindDashboardTextView catchUpTile;
    public MastermindDashboardTextView recordingTile;
    public MastermindDashboardTextView refreshDataTile;
    public MastermindDashboardTextView accountTile;
    public MastermindDashboardTextView multiScreenTile;
    public MastermindDashboardTextView searchTile;
    public MastermindDashboardTextView appListTile;

    public TextView noContentText;
    public ImageView lockAppListIcon, appListIcon, switchAccountIcon, logoutIcon, searchIcon, settingsIcon, refreshIcon, wifiIcon;
    public ImageView reminderIcon;
    public TextView accountNameText, expireDateText;
    public ImageView appLogo;
    /**
     * Connection taken from the fragment arguments; when it is null, the getUid call in loadStream
     * throws inside its try block and the preview ends in the no-content state.
     */
    public ConnectionInfoModel connectionInfo;
    public ImageView radioIcon;
    public ModelNotifications notifications;
    public RelativeLayout tickerLayout;
    public TextView tickerTitleText;
    public MarqueeView tickerText;
    /**
     * Set by logout and checked by both error paths of playStream, so no new load starts once
     * logout has begun.
     */
    public boolean isLoggingOut = false;
    /**
     * Channel chosen by the latest loadStream; null when no channel could be chosen, in which case
     * a click on the player frame starts nothing.
     */
    public LiveChannelWithEpgModel currentChannel;
    public ImageView notificationIcon;
    public String pendingUrl;

    /**
     * Starts empty and is replaced by the database result in loadChannels.
     */
    public List<LiveChannelModel> liveChannels = new ArrayList<>();
    public RemoteConfigModel remoteConfig;
    /**
     * Set by loadChannels to true exactly when the stored live channel list is non-empty.
     */
    public boolean hasReminders = false;
    public String argument2;

    public DashboardSixFragment() {
        // Required empty public constructor
    }

    /**
     * Packs the connection model and the string into the argument bundle so they survive fragment
     * recreation; onCreate unpacks them.
     */
    public static DashboardSixFragment newInstance(ConnectionInfoModel connectionInfoModel, String s) {
        DashboardSixFragment fragment = new DashboardSixFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PARAM1, connectionInfoModel);
        args.putString(ARG_PARAM2, s);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the host to be a DashBoardActivity; any other host throws
        // ClassCastException here.
        activity = (DashBoardActivity) getActivity();

        // Without arguments connectionInfo stays null, and bindData then skips the whole expiry
        // date section.
        if (getArguments() != null) {
            connectionInfo = (ConnectionInfoModel) getArguments().getParcelable(ARG_PARAM1);
            argument2 = getArguments().getString(ARG_PARAM2);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        AnalyticsTracker.trackScreen("Dashboard 6 layout", activity);
        AnalyticsTracker.getInstance().trackLayout("6 layout");


        View view = inflater.inflate(R.layout.fragment_dashboard_six, container, false);
        // Order matters: initViews must run first because bindData and loadChannels write to the
        // views it looks up.
        initViews(view);
        bindData();
        loadChannels();
        return view;
    }

    /**
     * Fills the header views from remote config and the connection model, then sets up the ticker
     * and starts the first stream load with the current retryCount.
     */
    private void bindData() {
        AppUtils.loadImage(activity, "app_logo", appLogo, R.drawable.logo_wide);
        remoteConfig = MyApplication.getRemoteConfig();

        // The visibility of switchAccountIcon and logoutIcon is set in up to four passes, each
        // later one overriding the earlier: this app name check, the Xstream mode check, the
        // access check, then the subscription sub-profile check. For example, with the name
        // "Sample Player", Xstream mode on, no access and no active subscription profile, logout
        // ends visible and switch account hidden.
        String appTypeDialog = MyApplication.getInstance().getPrefManager().getAppName();
        if (appTypeDialog != null && appTypeDialog.equalsIgnoreCase("Sample Player")) {
            switchAccountIcon.setVisibility(View.VISIBLE);
            logoutIcon.setVisibility(View.GONE);
        } else {
            switchAccountIcon.setVisibility(View.GONE);
            logoutIcon.setVisibility(View.VISIBLE);
        }

        if (remoteConfig.getRemind_me()) {
            reminderIcon.setVisibility(View.VISIBLE);

        } else {
            reminderIcon.setVisibility(View.GONE);

        }

        // Reads the static connectionInfo of DashBoardActivity rather than this fragment's own
        // connectionInfo field.
        if (DashBoardActivity.connectionInfo != null) {
            AppUtils.setAccountName(accountNameText, DashBoardActivity.connectionInfo);
        } else {
            accountNameText.setText(activity.getString(R.string.unknown));
        }


        if (remoteConfig != null) {
            if (remoteConfig.isShowWIFI()) {
                wifiIcon.setVisibility(View.VISIBLE);
            } else {
                wifiIcon.setVisibility(View.GONE);
            }
            if (remoteConfig.isShowSettings()) {
                settingsIcon.setVisibility(View.VISIBLE);
            } else {
                settingsIcon.setVisibility(View.GONE);
            }

            if (remoteConfig.isShowAppList()) {
                appListTile.setVisibility(View.VISIBLE);
            } else {
                appListTile.setVisibility(View.GONE);
            }
            if (remoteConfig.isPrivate_menu()) {
                lockAppListIcon.setVisibility(View.VISIBLE);
            } else {
                lockAppListIcon.setVisibility(View.GONE);
            }

            if (UtilMethods.isXstreamMode(remoteConfig)) {
                switchAccountIcon.setVisibility(View.GONE);
                logoutIcon.setVisibility(View.VISIBLE);
            } else {
                switchAccountIcon.setVisibility(View.VISIBLE);
                logoutIcon.setVisibility(View.GONE);
            }
            // When the access check passes, switch account is forced visible whatever the Xstream
            // check just above decided.
            boolean canAllowRevalidation = AccessChecker.checkAccess(remoteConfig, DashBoardActivity.connectionInfo);
            if (canAllowRevalidation) {
                switchAccountIcon.setVisibility(View.VISIBLE);
                logoutIcon.setVisibility(View.GONE);
            }
        }


        if (connectionInfo != null) {
            // In code mode the login response is kept as JSON in the connection model and parsed
            // here; other modes read the expiry from the database in loadExpiryDate.
            if (FetchDataActivity.isCodeMode(connectionInfo)) {
                try {
                    ModelServerinfo serverinfo = new Gson().fromJson(connectionInfo.getCodelogindata(), ModelServerinfo.class);
                    if (serverinfo != null) {
                        if (serverinfo.getUserInfo() != null && serverinfo.getUserInfo().getExpDate() != null) {
                            // The expiry is stored in seconds and formatDate takes milliseconds,
                            // hence the multiply by 1000: "86400" becomes 86400000. A non-numeric
                            // value throws NumberFormatException, caught below.
                            String date = UtilMethods.formatDate(Long.parseLong(serverinfo.getUserInfo().getExpDate()) * 1000, "dd MMM yyyy");
                            expireDateText.setText(date);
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
                loadExpiryDate();
            }
        }


        // Checks the activity's remoteConfigModel, not the remoteConfig field. A sub-profile name
        // replaces the account name set earlier and forces switch account visible, overriding all
        // previous passes.
        if (AppUtils.isSubscriptionActive(activity.remoteConfigModel)) {
            if (connectionInfo != null && connectionInfo.getSub_profile_name() != null) {
                switchAccountIcon.setVisibility(View.VISIBLE);
                logoutIcon.setVisibility(View.GONE);
                accountNameText.setVisibility(View.VISIBLE);
                accountNameText.setText(connectionInfo.getSub_profile_name());

            }
        }
        accountNameText.setSelected(true);
        setupTicker();
        // Starts the preview player; passing the field lets a recreated view continue from the
        // channel index reached before.
        loadStream(retryCount);


    }

    /**
     * If the recording plugin package is installed, sends an explicit share intent to its
     * activities; otherwise opens SettingsFragmentActivity with the recording-plugin request.
     */
    private void openRecordings() {

        if (AppUtils.isAppInstalled(activity, AppConstants.RECORDING_PACKAGE)) {

            List<Intent> targetShareIntents = new ArrayList<>();

            PackageManager packageManager = activity.getPackageManager();

            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("*/*");

            // Lists every activity that accepts ACTION_SEND with any MIME type, then keeps those
            // whose package name contains RECORDING_PACKAGE; contains also matches longer package
            // names that include it.
            List<ResolveInfo> resInfos = packageManager.queryIntentActivities(sharingIntent, 0);

            for (int i = 0; i < resInfos.size(); i++) {

                ResolveInfo resInfo = resInfos.get(i);

                String packageName = resInfo.activityInfo.packageName;

                if (packageName.contains(AppConstants.RECORDING_PACKAGE)) {

                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName(packageName, resInfo.activityInfo.name));
                    intent.setAction(Intent.ACTION_SEND);
                    intent.setType("*/*");


                    // The dashboard's theme colours are copied into a ColorModel and sent as JSON,
                    // together with the remote config as JSON, inside the bundle stored under
                    // "showrecordinglist".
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
                    String jsonRemote = gson.toJson(remoteConfig);
                    String jsonColor = gson.toJson(colorModel);

                    Bundle bundle = new Bundle();
                    bundle.putString("colorModelforrecording", jsonColor);
                    bundle.putString("remoteConfigModelforrecording", jsonRemote);
                    bundle.putString("reqtype", "showrecordinglist");
                    bundle.putString("currently_selected_background_image", AppConstants.BACKGROUND_IMAGE);
                    intent.putExtra("showrecordinglist", bundle);
                    intent.putExtra("ispathotgselected", DashBoardActivity.isPathOtgSelected());
                    intent.putExtra("pkgname", activity.getPackageName());
                    intent.putExtra("path", MyApplication.getInstance().getPrefManager().getRecordingPath());
                    // setPackage on top of setComponent keeps each intent bound to the matched
                    // package.
                    intent.setPackage(packageName);


                    targetShareIntents.add(intent);

                }
            }

                // When no activity matched, only a console line is printed and nothing opens.
                if (targetShareIntents.isEmpty()) {

                    System.out.println("Do not Have Intent");

                } else {

                    // The first matched intent becomes the chooser's main target and the rest go
                    // through EXTRA_INITIAL_INTENTS; with a single match that extra array is
                    // empty.
                    Intent chooserIntent = Intent.createChooser(targetShareIntents.remove(0), "Choose app to share");

                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetShareIntents.toArray(new Parcelable[]{}));

                    activity.startActivity(chooserIntent);

                }


        } else {
            Intent intent = new Intent(activity, SettingsFragmentActivity.class);
            intent.putExtra("req_name", RequestNames.RECORDING_PLUGIN);
            intent.putExtra("req_tag", 12);
            intent.putExtra("reqfor", "Recording Plugin");
            intent.putExtra("connectionInfoModel", connectionInfo);
            activity.startActivity(intent);
        }

    }

    /**
     * Reads all stored live channels; doInBackground only writes liveChannels, and onPostExecute
     * turns the result into hasReminders and shows radioIcon when at least one channel exists. A
     * null or empty result leaves radioIcon as the layout set it.
     */
    @SuppressLint("StaticFieldLeak")
    private void loadChannels() {

        new BackgroundTask<Void, Void>() {
            @Override
            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if (liveChannels != null) {
                    if (!liveChannels.isEmpty()) {
                        hasReminders = true;
                        radioIcon.setVisibility(View.VISIBLE);
                    } else {
                        hasReminders = false;
                    }

                } else {
                    hasReminders = false;
                }

            }

            @Override
            public Void doInBackground(Void... voids) {
                liveChannels = AppDatabase.getInstance(activity).getAllLiveChannels();
                return null;
            }
        }.execute(new Void[0]);


    }

    @SuppressLint("StaticFieldLeak")
    private void openCategory(String type) {
        UtilMethods.openStreamCategory(activity, connectionInfo, type);
    }

    /**
     * Looks up every view, creates the MediaPlayer, attaches the TextureView surface listener,
     * configures the tiles and registers this fragment as click listener; the preview shows no
     * video until that listener hands a Surface to the player.
     */
    private void initViews(View mView) {

        liveTvTile = mView.findViewById(R.id.ll_livetv);
        moviesTile = mView.findViewById(R.id.ll_movies);
        seriesTile = mView.findViewById(R.id.ll_series);
        epgTile = mView.findViewById(R.id.ll_epg);
        vpnTile = mView.findViewById(R.id.ll_vpn);
        recentTile = mView.findViewById(R.id.ll_recent);
        favouritesTile = mView.findViewById(R.id.ll_favourite);
        settingsTile = mView.findViewById(R.id.ll_settings);
        catchUpTile = mView.findViewById(R.id.ll_catch_up);
        recordingTile = mView.findViewById(R.id.ll_recording);
        multiScreenTile = mView.findViewById(R.id.ll_multi_screen);
        searchTile = mView.findViewById(R.id.ll_search);
        appListTile = mView.findViewById(R.id.ll_app_list);
        accountTile = mView.findViewById(R.id.ll_account);
        refreshDataTile = mView.findViewById(R.id.ll_refresh_data);

        noContentText = mView.findViewById(R.id.txt_no_content);
        noContentText.setVisibility(View.GONE);

        lockAppListIcon = mView.findViewById(R.id.iv_lock_app_list);
        appListIcon = mView.findViewById(R.id.iv_app_list);
        switchAccountIcon = mView.findViewById(R.id.iv_switch_account);
        logoutIcon = mView.findViewById(R.id.iv_logout);
        searchIcon = mView.findViewById(R.id.iv_search);
        settingsIcon = mView.findViewById(R.id.iv_setting);
        refreshIcon = mView.findViewById(R.id.iv_refresh);
        wifiIcon = mView.findViewById(R.id.iv_wifi);

        accountNameText = mView.findViewById(R.id.tv_account_name);
        expireDateText = mView.findViewById(R.id.tv_expire_date);
        appLogo = mView.findViewById(R.id.app_logo);
        reminderIcon = mView.findViewById(R.id.iv_reminder_list);
        // Each header icon gets a FocusScaleListener with factor 1.7f and this fragment as click
        // listener.
        reminderIcon.setOnFocusChangeListener(new FocusScaleListener(reminderIcon, 1.7f));
        reminderIcon.setOnClickListener(this);

        tickerLayout = mView.findViewById(R.id.rl_tickerinfo);
        tickerTitleText = mView.findViewById(R.id.txt_tickertitle);
        tickerText = mView.findViewById(R.id.txttickertext);

        playerFrame = mView.findViewById(R.id.fl_player);
        textureView = mView.findViewById(R.id.texture_view);
        playerProgressBar = mView.findViewById(R.id.progressBar_player);
        notificationIcon = mView.findViewById(R.id.ivNotification);
        notificationIcon.setOnFocusChangeListener(new FocusScaleListener(notificationIcon, 1.7f));
        notificationIcon.setOnClickListener(this);
        // The notification icon is shown on non-TV devices and hidden on TV devices.
        if (!AppUtils.isTvDevice(activity)) {
            notificationIcon.setVisibility(View.VISIBLE);
        } else {
            notificationIcon.setVisibility(View.GONE);
        }

        // onCreateView can run more than once on the same fragment instance, for example when it
        // returns from the back stack, so a player from an earlier view is released before a new
        // one is made.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = new MediaPlayer();

        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            private Surface surface;

            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
                // Wraps the SurfaceTexture the view supplies in a new Surface and gives it to the
                // current player; the Surface is kept so onSurfaceTextureDestroyed can release it.
                if (mediaPlayer != null) {
                    surface = new Surface(surfaceTexture);
                    mediaPlayer.setSurface(surface);
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {

            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                // Returning true lets TextureView release the SurfaceTexture; the Surface created
                // for it is released here.
                if (surface != null) {
                    surface.release();
                    surface = null;
                }
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

            }
        });

        // The first three tiles pass 0 as the last argument, the others a dimension resource whose
        // float pixel value is truncated to int by the cast.
        liveTvTile.setup(activity.getString(R.string.str_dashboard_live_tv), 15, R.drawable.new_ic_tv, 0);
        moviesTile.setup(activity.getString(R.string.str_dashboard_movie), 15, R.drawable.new_ic_movies, 0);
        seriesTile.setup(activity.getString(R.string.str_dashboard_series), 15, R.drawable.new_ic_series, 0);
        vpnTile.setup(activity.getString(R.string.str_dashboard_vpn), Gravity.CENTER, R.drawable.ic_settings_vpn_svg, (int) activity.getResources().getDimension(R.dimen.dashboard_image_size_mastermind_20));
        appListTile.setup(activity.getString(R.string.str_dashboard_app_list), Gravity.CENTER, R.drawable.ic_settings_app, (int) activity.getResources().getDimension(R.dimen.dashboard_image_size_mastermind_20));
        epgTile.setup(activity.getString(R.string.str_dashboard_epg), Gravity.CENTER, R.drawable.new_ic_epg, (int) activity.getResources().getDimension(R.dimen.dashboard_image_size_mastermind_30));
        recentTile.setup(activity.getString(R.string.str_dashboard_recents), 15, R.drawable.new_ic_history, (int) activity.getResources().getDimension(R.dimen.dashboard_image_size_mastermind_20));
        favouritesTile.setup(activity.getString(R.string.str_dashboard_favourites), 15, R.drawable.new_ic_favourites, (int) activity.getResources().getDimension(R.dimen.dashboard_image_size_mastermind_20));
        settingsTile.setup(activity.getString(R.string.str_dashboard_settings), Gravity.CENTER, R.drawable.new_ic_settings, (int) activity.getResources().getDimension(R.dimen.dashboard_image_size_mastermind_20));
        catchUpTile.setup(activity.getString(R.string.str_dashboard_catch_up), Gravity.CENTER, R.drawable.new_ic_catch_up, (int) activity.getResources().getDimension(R.dimen.dashboard_image_size_mastermind_30));
        recordingTile.setup(activity.getString(R.string.str_dashboard_recording), Gravity.CENTER, R.drawable.new_ic_recording, (int) activity.getResources().getDimension(R.dimen.dashboard_image_size_mastermind_30));
        multiScreenTile.setup(activity.getString(R.string.str_dashboard_multi_screen), Gravity.CENTER, R.drawable.new_ic_multi_screen, (int) activity.getResources().getDimension(R.dimen.dashboard_image_size_mastermind_30));
        searchTile.setup(activity.getString(R.string.str_search), 15, R.drawable.ic_search_svg, (int) activity.getResources().getDimension(R.dimen.dashboard_image_size_mastermind_20));
        accountTile.setup(activity.getString(R.string.settings_acc), Gravity.CENTER, R.drawable.ic_dashboard_acc_info, (int) activity.getResources().getDimension(R.dimen.dashboard_image_size_mastermind_30));
        refreshDataTile.setup(activity.getString(R.string.settings_refresh_data), 15, R.drawable.ic_refresh_white_svg, (int) activity.getResources().getDimension(R.dimen.dashboard_image_size_mastermind_20));

        radioIcon = mView.findViewById(R.id.iv_radio);
        radioIcon.setOnFocusChangeListener(new FocusScaleListener(radioIcon, 1.7f));
        // radioIcon is made visible by this class only in loadChannels, when stored live channels
        // exist.
        radioIcon.setOnClickListener(this);

        appListIcon.setOnFocusChangeListener(new FocusScaleListener(appListIcon, 1.7f));
        searchIcon.setOnFocusChangeListener(new FocusScaleListener(searchIcon, 1.7f));
        settingsIcon.setOnFocusChangeListener(new FocusScaleListener(settingsIcon, 1.7f));
        wifiIcon.setOnFocusChangeListener(new FocusScaleListener(wifiIcon, 1.7f));
        refreshIcon.setOnFocusChangeListener(new FocusScaleListener(refreshIcon, 1.7f));
        logoutIcon.setOnFocusChangeListener(new FocusScaleListener(logoutIcon, 1.7f));
        switchAccountIcon.setOnFocusChangeListener(new FocusScaleListener(switchAccountIcon, 1.7f));
        lockAppListIcon.setOnFocusChangeListener(new FocusScaleListener(lockAppListIcon, 1.7f));


        appListTile.setOnClickListener(this);
        accountTile.setOnClickListener(this);
        searchTile.setOnClickListener(this);
        liveTvTile.setOnClickListener(this);
        moviesTile.setOnClickListener(this);
        seriesTile.setOnClickListener(this);
        epgTile.setOnClickListener(this);
        vpnTile.setOnClickListener(this);
        favouritesTile.setOnClickListener(this);
        catchUpTile.setOnClickListener(this);
        recordingTile.setOnClickListener(this);
        refreshDataTile.setOnClickListener(this);
        multiScreenTile.setOnClickListener(this);
        settingsTile.setOnClickListener(this);
        switchAccountIcon.setOnClickListener(this);
        searchIcon.setOnClickListener(this);
        recentTile.setOnClickListener(this);
        settingsIcon.setOnClickListener(this);
        wifiIcon.setOnClickListener(this);
        refreshIcon.setOnClickListener(this);
        logoutIcon.setOnClickListener(this);
        appListIcon.setOnClickListener(this);
        lockAppListIcon.setOnClickListener(this);
        // Tapping the preview frame opens full-screen live TV; playStream removes this listener
        // when there is nothing to play.
        playerFrame.setOnClickListener(this);

        // Gives the Live TV tile initial focus so remote-control navigation starts there.
        liveTvTile.requestFocus();


    }

    /**
     * Picks a channel from the database in doInBackground, turns it into a URL and hands it to
     * playStream in onPostExecute; the parameter shadows the retryCount field. onPreExecute shows
     * the spinner and clears isPlaying so a pause during loading does not call pause on a player
     * that never started.
     */
    @SuppressLint("StaticFieldLeak")
    private void loadStream(int retryCount) {

        new BackgroundTask<Void, Void>() {
            private String streamUrl;

            @Override
            public void onPreExecute() {
                super.onPreExecute();
                playerProgressBar.setVisibility(View.VISIBLE);
                isPlaying = false;
            }

            @Override
            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                playStream(streamUrl);
            }

            @Override
            public Void doInBackground(Void... voids) {
                try {
                    // Trace: with a last played channel and two channels A and B in the first
                    // category, the first load plays the last played channel; after one error
                    // retryCount is 1 and B plays; after a second error retryCount is 2, no index
                    // fits, and playStream shows the no-content text. A is reached only when there
                    // is no last played channel.
                    List<LiveChannelModel> categories = AppDatabase.getInstance(activity).getLiveChannels(connectionInfo.getUid(), true, "live");
                    LiveChannelWithEpgModel lastPlayedChannel = AppDatabase.getInstance(activity).getLastPlayedChannel(connectionInfo.getUid());
                    // A last-played channel takes precedence on the first attempt. After an error,
                    // retryCount picks a channel from the first live category instead.
                    if (lastPlayedChannel == null || retryCount > 0) {
                        currentChannel = null;
                        if (categories != null && !categories.isEmpty()) {
                            List<LiveChannelWithEpgModel> liveChannelWithEpgList;
                            // Only the category of the first entry returned by getLiveChannels is
                            // searched.
                            liveChannelWithEpgList = AppDatabase.getInstance(activity).getLiveChannelsWithEpg(connectionInfo.getUid(), categories.get(0).getCategory_name());
                            UtilMethods.logDebug("groupList123_liveChannelList", String.valueOf(liveChannelWithEpgList));
                            // retryCount is used as an index into the channel list. With 3
                            // channels, retries 0, 1 and 2 pick channels 0 to 2. From the fourth
                            // retry on, no channel is chosen and currentChannel stays null.
                            if (liveChannelWithEpgList != null && liveChannelWithEpgList.size() > retryCount) {
                                currentChannel = liveChannelWithEpgList.get(retryCount);
                            }
                        }
                    } else {
                        currentChannel = lastPlayedChannel;
                    }

                    // If the chosen channel has no live model, streamUrl stays null and playStream
                    // shows the no-content state.
                    if (currentChannel != null) {
                        LiveChannelModel current = currentChannel.getLiveTVModel();
                        if (current != null) {
                            String streamId = current.getStream_id();
                            // A stream id that already contains "http" is used as the URL as it
                            // is; otherwise buildStreamUrl assembles one from the connection, the
                            // "live" type, the id, "ts" and the channel's TS and M3U8 links.
                            if (streamId.contains("http")) {
                                streamUrl = streamId;
                            } else {
                                streamUrl = AppUtils.buildStreamUrl(activity,
                                        connectionInfo, "live",
                                        streamId, "ts", current.getLinkTS(), current.getLinkM3u8());
                            }
                        }

                    }
                } catch (Exception e) {
                    // A database or URL error is only logged; streamUrl stays null and playStream
                    // ends in the no-content state instead of retrying.
                    e.printStackTrace();
                }
                return null;
            }
        }.execute(new Void[0]);
    }

    /**
     * Reads the stored Xstream user info for this connection and writes its expiry into
     * expireDateText; when no record is found the text stays as the layout set it.
     */
    @SuppressLint("StaticFieldLeak")
    private void loadExpiryDate() {

        new BackgroundTask<Void, Void>() {
            XstreamUserInfoModel userInfo;
            String expiryText;

            @Override
            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if (userInfo != null) {
                    // A null or empty expiry is shown as unlimited; otherwise the seconds value is
                    // multiplied by 1000 for formatDate, so "3600" becomes 3600000 milliseconds.
                    if (userInfo != null && userInfo.getExpiry_date() != null && !userInfo.getExpiry_date().equalsIgnoreCase("")) {
                        expiryText = UtilMethods.formatDate(Long.parseLong(userInfo.getExpiry_date()) * 1000, "dd MMM yyyy");
                    } else {

                        expiryText = activity.getString(R.string.str_unlimited);


                    }
                    UtilMethods.logDebug("expire123_", String.valueOf(expiryText));

                    // Falls back to unlimited a second time if formatDate produced an empty
                    // string.
                    if (!TextUtils.isEmpty(expiryText)) {
                        expireDateText.setText(expiryText);
                    } else {
                        expireDateText.setText(activity.getString(R.string.str_unlimited));

                    }
                }
            }

            @Override
            public Void doInBackground(Void... voids) {
                try {
                    userInfo = AppDatabase.getInstance(activity).getXstreamUserInfo(connectionInfo.getUid());

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        }.execute(new Void[0]);
    }

    private void setupTicker() {
        // Gson returns null for a null or empty JSON string, which hides the ticker just as the
        // config switch does; the ticker shows only when notifications parse and
        // getDashbord_ticker is true.
        notifications = new Gson().fromJson(MyApplication.getInstance().getPrefManager().getNotificationsJson(), ModelNotifications.class);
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

    /**
     * A null or empty URL, or a missing player, falls through to the no-content state: message
     * shown, spinner hidden, and the frame's click listener removed so full-screen cannot be
     * opened.
     */
    private void playStream(String url) {
        UtilMethods.logDebug("groupList123_url", String.valueOf(url));
        if (url != null && !url.equalsIgnoreCase("")) {
            if (mediaPlayer != null) {
                try {
                    // reset puts the player back in the idle state that setDataSource requires; a
                    // player that already held a source would otherwise throw
                    // IllegalStateException here, which the catch below turns into a retry.
                    mediaPlayer.reset();

                    // Create a map for headers
                    Map<String, String> headers = new HashMap<>();
                    // A single request header, with name and value both taken from remote config,
                    // is sent with the stream request.
                    String headerKey = remoteConfig.getOnlineHeaderKey();
                    String headerValue = remoteConfig.getOnlineHeaderValue();
                    headers.put(headerKey, headerValue);

                    // Set data source with headers
                    mediaPlayer.setDataSource(activity, Uri.parse(url), headers);

                    // prepareAsync returns at once; onPrepared below starts playback later, unless
                    // the fragment was paused in between.
                    mediaPlayer.prepareAsync();
                    playerProgressBar.setVisibility(View.VISIBLE);
                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mediaPlayer) {
                            // While paused, the prepared player is left unstarted; onResume then
                            // begins a fresh load instead of starting this one.
                            if (!isPaused) {
                                playerProgressBar.setVisibility(View.GONE);
                                mediaPlayer.start();
                                isPlaying = true;
                            }
                        }
                    });

                    mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                            UtilMethods.logDebug("groupList123_error", String.valueOf(i));
                            // Each error moves retryCount to the next channel index and reloads;
                            // returning true marks the error handled, so no completion callback
                            // follows.
                            retryCount++;
                            if (!isLoggingOut) {
                                loadStream(retryCount);

                            }
                            return true;
                        }
                    });
                    mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                        @Override
                        public boolean onInfo(MediaPlayer mediaPlayer, int i, int i1) {
                            UtilMethods.logDebug("groupList123_onInfo", String.valueOf(i));
                            // Buffering start and end only toggle the spinner; returning false
                            // leaves every info event unhandled.
                            if (i == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                                playerProgressBar.setVisibility(View.VISIBLE);
                            } else if (i == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                                playerProgressBar.setVisibility(View.GONE);
                            }
                            return false;
                        }
                    });
                    // Returning here skips the no-content handling at the end of the method.
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    // A setup failure, such as a data source that cannot be opened, is treated
                    // like a playback error and moves on to the next channel index.
                    retryCount++;
                    if (!isLoggingOut) {
                        loadStream(retryCount);
                    }
                    return;
                }
            }
        }
        noContentText.setVisibility(View.VISIBLE);
        playerProgressBar.setVisibility(View.GONE);
        playerFrame.setOnClickListener(null);

    }

    /**
     * Every view registered in initViews lands here; each case builds an Intent for one
     * destination, most carrying connectionInfo under "connectionInfoModel", and the
     * SettingsFragmentActivity cases pair a RequestNames value with a numeric req_tag.
     */
    @Override
    public void onClick(View v) {
        AnalyticsTracker.getInstance().trackClick(v, this);
        Intent intent = null;
        switch (v.getId()) {
            // The app list tile and the app list header icon share one case.
            case R.id.ll_app_list:
            case R.id.iv_app_list:
                intent = new Intent(activity, SettingsFragmentActivity.class);
                intent.putExtra("connectionInfoModel", connectionInfo);
                intent.putExtra("req_name", RequestNames.APP_LIST);
                intent.putExtra("req_tag", 22);
                startActivity(intent);

                break;
            case R.id.iv_lock_app_list:
                intent = new Intent(activity, SettingsFragmentActivity.class);
                intent.putExtra("connectionInfoModel", connectionInfo);
                intent.putExtra("req_name", RequestNames.LOCK_APP_LIST);
                intent.putExtra("req_tag", 23);
                startActivity(intent);
                break;

            case R.id.iv_logout:
                DialogUtils.showConfirmDialog(activity, activity.getResources().getString(R.string.str_logout_warning), new DialogCallbacks.ConfirmDialogListener() {
                    @Override
                    public void onConfirm(Dialog dialog) {
                        dialog.dismiss();

                        // The session is marked logged out before logout() so the flag is already
                        // cleared when AppUtils.logout runs.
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
                intent = new

                        Intent(activity, LiveTVActivity.class);
                intent.putExtra("connectionInfoModel", connectionInfo);
                // The radio icon reuses LiveTVActivity with "radio_streams" as the media type.
                intent.putExtra("media_type", "radio_streams");
                startActivity(intent);
                break;

            case R.id.ll_recording:

                openRecordings();

                break;

            case R.id.iv_refresh:
            case R.id.ll_refresh_data:
                intent = new Intent(activity, SettingsFragmentActivity.class);
                intent.putExtra("connectionInfoModel", connectionInfo);
                intent.putExtra("req_name", RequestNames.REFRESH);
                intent.putExtra("req_tag", 17);
                startActivity(intent);
                break;


            case R.id.iv_reminder_list:
                intent = new

                        Intent(activity, RemainderListActivity.class);
                intent.putExtra("connectionInfoModel", connectionInfo);
                intent.putExtra("media_type", "catch_up");
                startActivity(intent);
                break;
            case R.id.ll_search:
            case R.id.iv_search:
                intent = new

                        Intent(activity, UniversalSearchHistoryLiveActivity.class);
                intent.putExtra("connectionInfoModel", connectionInfo);
                intent.putExtra("media_type", "universal_search");
                startActivity(intent);

                break;
            case R.id.iv_setting:
                DialogUtils.showConfirmDialog(activity, activity.getResources().getString(R.string.str_system_setting_warning), new DialogCallbacks.ConfirmDialogListener() {
                    @Override
                    public void onConfirm(Dialog dialog) {
                        dialog.dismiss();
                        try {
                            // Prefers the TV settings app's main screen when that package is
                            // installed, otherwise the generic system settings; a failure to start
                            // either shows a toast.
                            if (UtilMethods.isPackageInstalled(activity, "com.android.tv.settings")) {
                                Intent intentSettings = new Intent();
                                intentSettings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intentSettings.setComponent(new ComponentName(
                                        "com.android.tv.settings",
                                        "com.android.tv.settings.MainSettings"));
                                startActivity(intentSettings);
                            } else {
                                Intent intentSettings = new Intent(
                                        Settings.ACTION_SETTINGS);
                                startActivity(intentSettings);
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
            case R.id.iv_switch_account:
                // Clears the session flag before switching, as the logout path does.
                SessionState.isLoggedIn = false;
                AppUtils.switchAccount(activity, connectionInfo, remoteConfig);
                break;

            case R.id.iv_wifi:
                startActivity(new

                        Intent(Settings.ACTION_WIFI_SETTINGS));

                break;
            case R.id.ll_account:
                intent = new

                        Intent(activity, SettingsFragmentActivity.class);
                intent.putExtra("connectionInfoModel", connectionInfo);
                intent.putExtra("req_name", RequestNames.ACCOUNT);
                intent.putExtra("req_tag", 1);

                startActivity(intent);
                break;
            case R.id.ll_catch_up:
                // Catch-up opens only when remote config allows it; otherwise a no-permission
                // toast is shown.
                if (UtilMethods.isCatchUpAllowed(remoteConfig)) {
                    intent = new

                            Intent(activity, CategoryListActivity.class);
                    intent.putExtra("connectionInfoModel", connectionInfo);
                    intent.putExtra("media_type", "catch_up");
                    startActivity(intent);
                } else {
                    Toast.makeText(activity, activity.getResources().getString(R.string.no_permission), Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.ll_epg:
                intent = new

                        Intent(activity, CategoryListActivity.class);
                intent.putExtra("connectionInfoModel", connectionInfo);
                intent.putExtra("media_type", "epg");
                startActivity(intent);
                break;
            case R.id.ll_favourite:
                intent = new

                        Intent(activity, UniversalSearchHistoryLiveActivity.class);
                intent.putExtra("connectionInfoModel", connectionInfo);
                intent.putExtra("media_type", "universal_favourite");
                startActivity(intent);
                break;
            case R.id.ll_livetv:

                openCategory("live");
                break;
            case R.id.ll_movies:
                openCategory("movie");
                break;
            case R.id.ll_multi_screen:
                intent = new

                        Intent(activity, MultiScreenActivity.class);
                intent.putExtra("connectionInfoModel", connectionInfo);
                startActivity(intent);
                break;
            case R.id.ll_recent:
                intent = new

                        Intent(activity, UniversalSearchHistoryLiveActivity.class);
                intent.putExtra("connectionInfoModel", connectionInfo);
                intent.putExtra("media_type", "universal_history");
                startActivity(intent);
                break;
            case R.id.ll_series:
                openCategory("series");
                break;

            case R.id.ll_settings:

                UtilMethods.openSettings(remoteConfig
                        , activity, connectionInfo);
                break;
            case R.id.ll_upgrade_to_premium:
                intent = new

                        Intent(activity, SettingsFragmentActivity.class);
                intent.putExtra("connectionInfoModel", connectionInfo);
                intent.putExtra("req_name", RequestNames.UPGRADE);
                intent.putExtra("req_tag", 20);
                startActivity(intent);
                break;

            case R.id.ll_vpn:
                // Without a subscription, a loaded and ready rewarded ad with in-app subscription
                // enabled shows the unlock dialog instead, and the break leaves the switch without
                // opening the VPN screen. Every other case falls through to the VPN check below,
                // which opens the screen only if remote config has VPN enabled.
                if (!remoteConfig.isIs_subscribed()) {
                    if (activity.rewardedAd != null
                            && activity.remoteConfigModel.getSub_in_app_status()
                            && AppUtils.isRewardedAdReady(activity.rewardedAd)) {
                        AppUtils.showRewardedUnlockDialog(activity
                                , activity.getString(R.string.str_rewarded_unlock_vpn_header)
                                , activity.getString(R.string.str_rewarded_unlock_vpn_text)
                                , activity.rewardedAd);
                        break;
                    }
                }
                if (remoteConfig != null && remoteConfig.isIs_vpn_on()) {
                    intent = new

                            Intent(activity, SettingsFragmentActivity.class);
                    intent.putExtra("connectionInfoModel", connectionInfo);
                    intent.putExtra("req_name", RequestNames.VPN);
                    intent.putExtra("req_tag", 19);
                    startActivity(intent);
                } else {
                    Toast.makeText(activity, activity.getResources().getString(R.string.no_permission), Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.fl_player:
                intent = new

                        Intent(activity, LiveTVActivity.class);
                intent.putExtra("media_type", "live_fullscreen");
                // Uses the static connectionInfo of DashBoardActivity; when no channel has been
                // chosen yet, the intent is dropped without starting anything.
                intent.putExtra("connectionInfoModel", DashBoardActivity.connectionInfo);
                if (currentChannel == null) {
                    break;
                }
                intent.putExtra("currentPlayingChannel", currentChannel);

                intent.putExtra("currentlySelectedGroupName", currentChannel.getLiveTVModel().getCategory_name());
                activity.startActivity(intent);
                break;

            case R.id.ivNotification:
                intent = new

                        Intent(activity, AnnouncementActivity.class);
                intent.putExtra("connectionInfoModel", connectionInfo);
                startActivity(intent);
                break;


        }


    }

    @SuppressLint("StaticFieldLeak")
    private void logout() {

        // This flag must be set before AppUtils.logout runs, so that a playback error arriving during
        // logout does not start another load.
        isLoggingOut = true;
        AppUtils.logout(activity, connectionInfo, remoteConfig);


    }


    /**
     * Frees the player's native resources when the fragment itself is destroyed, not when only its
     * view goes away.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // isPaused is set before pausing so a prepare that completes after this point does not
        // start playback.
        isPaused = true;
        if (mediaPlayer != null && isPlaying) {
            mediaPlayer.pause();
        }
    }

    @Override
    public void onResume() {
        // Starts a new load with the current retryCount, so the preview resumes on the channel
        // index reached before the pause; on first display this runs in addition to the load
        // bindData started, and any exception from starting the task is ignored.
        super.onResume();
        this.isPaused = false;
        try {
            loadStream(retryCount);
        } catch (Exception ignore) {
        }
    }
}
