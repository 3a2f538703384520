/*
 * Builds a dashboard screen that routes taps on its tiles and icons to other screens and plays one
 * live channel in a small preview. onCreateView binds the views, fills labels and icon visibility
 * from the remote config and the connection, and loads the channel list in the background.
 * onResume then starts the preview through playChannelAt, which picks a channel off the main
 * thread and hands its URL to playStream. The single MediaPlayer made in bindViews draws into the
 * TextureView once its surface exists. A playback error raises retryCount and tries the next
 * channel unless isLoggingOut is set, and onPause and onDestroy pause and release the player.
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
import android.widget.LinearLayout;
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
import com.zalnotec.androidx.videoplayer.views.SevenDashboardTextView;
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
 * The fragment is its own click listener: every view bound in bindViews sends its clicks to
 * onClick, which dispatches on the view id.
 */
public class DashboardSevenFragment extends Fragment implements View.OnClickListener{

    public static final String TAG = "DashboardFourFragment";
    /**
     * Argument keys that newInstance uses to store the two strings and that onCreate uses to read
     * them back.
     */
    public static final String ARG_PARAM1 = "param1";
    public static final String ARG_PARAM2 = "param2";

    private String argument1;
    private String argument2;
    private SevenDashboardTextView settingsButton, moviesButton, seriesButton, epgButton, recentButton, recordingButton, multiScreenButton, searchButton, favouriteButton,catchUpButton;
    private SevenDashboardTextView liveTvButton;
    private ImageView appListIcon, searchIcon, settingIcon, notificationIcon, wifiIcon, logoutIcon, appLogo, refreshIcon, switchAccountIcon, reminderIcon, radioIcon;
    private FrameLayout playerContainer;
    private TextureView videoTextureView;
    /**
     * Created in bindViews and attached to the TextureView surface when that surface becomes
     * available, then released in onDestroy. playStream resets and reuses this one instance for
     * every channel.
     */
    private MediaPlayer mediaPlayer;
    private Surface videoSurface;
    private TextView accountNameText, tickerTitleText, noContentText, expireDateText;
    private MarqueeView tickerView;
    private LinearLayout accountLayout,playlistLayout;
    private RemoteConfigModel remoteConfig;
    private ConnectionInfoModel connectionInfo;
    /**
     * True only from the moment onPrepared starts playback until the next playChannelAt. onPause
     * pauses the player only when this is set, so a player that is still preparing or being reset
     * is not paused.
     */
    private boolean isPlaying = false;
    /**
     * Set in onPause and cleared in onResume. onPrepared skips start while it is set, so a stream
     * that finishes preparing while the fragment is paused stays silent.
     */
    private boolean isPaused = false;
    /**
     * Channel position passed to playChannelAt. It starts at 0, which means the stored last
     * channel if one exists, and grows by one on each playback error. It is never reset here, so
     * onResume carries on from the position already reached.
     */
    private int retryCount = 0;
    /**
     * Set by loadChannelList to whether the database returned at least one live channel.
     */
    private boolean hasChannels = false;
    private RelativeLayout tickerLayout;
    private ProgressBar progressBar;
    private ModelNotifications notifications;
    private ImageView lockAppListIcon;
    private DashBoardActivity activity;
    /**
     * Replaced wholesale by the background query in loadChannelList. The initial empty list only
     * matters until that query finishes.
     */
    private List<LiveChannelModel> channelList = new ArrayList<>();

    /**
     * Channel shown in the preview, written in playChannelAt's background step. A tap on the
     * player area opens it full screen, and the tap does nothing while this is null.
     */
    private LiveChannelWithEpgModel currentChannel;

    public DashboardSevenFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment DashboardSevenFragment.
     */
    public static DashboardSevenFragment newInstance(String param1, String param2) {
        // Both values go into the arguments Bundle, so they survive the framework recreating the
        // fragment through the empty constructor.
        DashboardSevenFragment fragment = new DashboardSevenFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onClick(View v) {

        // Every click is reported to analytics before it is routed, including clicks whose id
        // matches no case below.
        AnalyticsTracker.getInstance().trackClick(v, this);

        // An id with no case falls through the switch, and nothing happens beyond the analytics
        // call.
        switch (v.getId()) {
            // The three content tiles all call openCategoryList and differ only in the type
            // string: live, movie or series.
            case R.id.ll_livetv:
                openCategoryList("live");
                break;

            case R.id.ll_movies:
                openCategoryList("movie");
                break;

            case R.id.ll_series:
                openCategoryList("series");
                break;

            case R.id.ll_multi_screen:
                Intent multiScreenIntent = new Intent(activity, MultiScreenActivity.class);
                multiScreenIntent.putExtra("connectionInfoModel", connectionInfo);
                startActivity(multiScreenIntent);
                break;
            // EPG, favourites, recents, search and reminders all reuse two screens,
            // CategoryListActivity or UniversalSearchHistoryLiveActivity, and choose the mode
            // through the media_type extra.
            case R.id.ll_epg:
                Intent epgScreenIntent = new Intent(activity, CategoryListActivity.class);
                epgScreenIntent.putExtra("connectionInfoModel", connectionInfo);
                epgScreenIntent.putExtra("media_type", "epg");
                startActivity(epgScreenIntent);
                break;
            case R.id.ll_recording:
                openRecordings();
                break;
            case R.id.ll_favourite:
                Intent favouriteIntent = new Intent(activity, UniversalSearchHistoryLiveActivity.class);
                favouriteIntent.putExtra("connectionInfoModel", connectionInfo);
                favouriteIntent.putExtra("media_type", "universal_favourite");
                startActivity(favouriteIntent);
                break;
            case R.id.ll_catch_up:
                // Catch-up opens only when UtilMethods.isCatchUpAllowed accepts the remote config.
                // Otherwise a long no-permission toast appears.
                if (UtilMethods.isCatchUpAllowed(remoteConfig)){
                    Intent catchUpIntent = new Intent(activity, CategoryListActivity.class);
                    catchUpIntent.putExtra("connectionInfoModel", connectionInfo);
                    catchUpIntent.putExtra("media_type", "catch_up");
                    startActivity(catchUpIntent);
                }else {
                    Toast.makeText(activity, activity.getResources().getString(R.string.no_permission), Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.ll_recent:
                Intent recentIntent = new Intent(activity, UniversalSearchHistoryLiveActivity.class);
                recentIntent.putExtra("connectionInfoModel", connectionInfo);
                recentIntent.putExtra("media_type", "universal_history");
                startActivity(recentIntent);
                break;
            case R.id.ll_vpn:
                // There are three outcomes, checked in this order. An unsubscribed user, with
                // in-app subscription enabled and a ready rewarded ad, gets the unlock dialog.
                // Otherwise the VPN settings page opens if the remote config turns VPN on.
                // Otherwise a no-permission toast appears.
                if (!remoteConfig.isIs_subscribed() && activity.rewardedAd != null && activity.remoteConfigModel.getSub_in_app_status() && AppUtils.isRewardedAdReady(activity.rewardedAd)) {
                    AppUtils.showRewardedUnlockDialog(activity,
                            activity.getString(R.string.str_rewarded_unlock_vpn_header),
                            activity.getString(R.string.str_rewarded_unlock_vpn_text),
                            activity.rewardedAd);
                }else if (remoteConfig != null && remoteConfig.isIs_vpn_on()){
                    // Each settings entry sends a req_name together with its own req_tag. VPN uses
                    // 19, UPGRADE 20, REFRESH 17, ACCOUNT 1, APP_LIST 22, LOCK_APP_LIST 23 and
                    // RECORDING_PLUGIN 12.
                    Intent i = new Intent(activity, SettingsFragmentActivity.class);
                    i.putExtra("connectionInfoModel", connectionInfo);
                    i.putExtra("req_name", RequestNames.VPN);
                    i.putExtra("req_tag", 19);
                    startActivity(i);
                }else {
                    Toast.makeText(activity, activity.getResources().getString(R.string.no_permission), Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.ll_upgrade_to_premium:
                Intent swIntent = new Intent(activity, SettingsFragmentActivity.class);
                swIntent.putExtra("connectionInfoModel", connectionInfo);
                swIntent.putExtra("req_name", RequestNames.UPGRADE);
                swIntent.putExtra("req_tag", 20);
                startActivity(swIntent);
                break;

            case R.id.ll_settings:
                UtilMethods.openSettings(remoteConfig, activity, connectionInfo);
                break;

            case R.id.iv_switch_account:
                // The session flag is cleared before AppUtils.switchAccount runs.
                SessionState.isLoggedIn = false;
                AppUtils.switchAccount(activity, connectionInfo, remoteConfig);
                break;
            case R.id.iv_logout:
                // Logout runs only from the dialog's confirm button, and cancel just closes the
                // dialog.
                DialogUtils.showConfirmDialog(activity, activity.getResources().getString(R.string.str_logout_warning), (new DialogCallbacks.ConfirmDialogListener() {
                    @Override
                    public void onConfirm(Dialog dialog) {
                        dialog.dismiss();
                        logout();
                    }

                    @Override
                    public void onCancel(Dialog dialog) {
                        dialog.dismiss();
                    }
                }));
                break;
            case R.id.iv_search:
            // The search icon and the search tile share this case and open the same universal
            // search screen.
            case R.id.ll_search:
                Intent searchIntent = new Intent(activity, UniversalSearchHistoryLiveActivity.class);
                searchIntent.putExtra("connectionInfoModel", connectionInfo);
                searchIntent.putExtra("media_type", "universal_search");
                startActivity(searchIntent);
                break;

            case R.id.iv_setting:
                DialogUtils.showConfirmDialog(activity, activity.getResources().getString(R.string.str_system_setting_warning), (new DialogCallbacks.ConfirmDialogListener() {
                    @Override
                    public void onConfirm(Dialog dialog) {
                        dialog.dismiss();
                        try {
                            // On a device that has the TV settings package, its main settings
                            // activity is launched by explicit component with
                            // FLAG_ACTIVITY_NEW_TASK. Elsewhere the generic settings action is
                            // used. Any exception, such as no activity to handle the intent, only
                            // produces a short toast.
                            if (UtilMethods.isPackageInstalled(activity, "com.android.tv.settings")) {
                                Intent i = new Intent();
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                i.setComponent(new ComponentName("com.android.tv.settings", "com.android.tv.settings.MainSettings"));
                                startActivity(i);
                            } else {
                                Intent intent = new Intent("android.settings.SETTINGS");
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
                }));
                break;
            case R.id.iv_wifi:
                // Opens the system Wi-Fi settings page through the platform action.
                Intent wifiIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                startActivity(wifiIntent);
                break;
            case R.id.iv_reminder_list:
                // Opens the reminder list with the connection and a media_type extra.
                Intent reminderIntent = new Intent(activity, RemainderListActivity.class);
                reminderIntent.putExtra("connectionInfoModel", connectionInfo);
                reminderIntent.putExtra("media_type", "catch_up");
                startActivity(reminderIntent);
                break;
            case R.id.iv_refresh:
                Intent intent = new Intent(activity, SettingsFragmentActivity.class);
                intent.putExtra("connectionInfoModel", connectionInfo);
                intent.putExtra("req_name", RequestNames.REFRESH);
                intent.putExtra("req_tag", 17);
                startActivity(intent);
                break;

            case R.id.ll_account:
                Intent swIntent1 = new Intent(activity, SettingsFragmentActivity.class);
                swIntent1.putExtra("connectionInfoModel", connectionInfo);
                swIntent1.putExtra("req_name", RequestNames.ACCOUNT);
                swIntent1.putExtra("req_tag", 1);
                startActivity(swIntent1);
                break;
            case R.id.iv_app_list:
            // The icon and tile variants of the app list share one case and open the same settings
            // page.
            case R.id.ll_app_list:
                Intent appListIntent = new Intent(activity, SettingsFragmentActivity.class);
                appListIntent.putExtra("connectionInfoModel", connectionInfo);
                appListIntent.putExtra("req_name", RequestNames.APP_LIST);
                appListIntent.putExtra("req_tag", 22);
                startActivity(appListIntent);
                break;
            case R.id.iv_lock_app_list:
                Intent lockAppListIntent = new Intent(activity, SettingsFragmentActivity.class);
                lockAppListIntent.putExtra("connectionInfoModel", connectionInfo);
                lockAppListIntent.putExtra("req_name", RequestNames.LOCK_APP_LIST);
                lockAppListIntent.putExtra("req_tag", 23);
                startActivity(lockAppListIntent);
                break;

            case R.id.ivNotification:
                Intent notificationIntent = new Intent(activity, AnnouncementActivity.class);
                notificationIntent.putExtra("connectionInfoModel", connectionInfo);
                startActivity(notificationIntent);
                break;
            case R.id.fl_player:
                // With no resolved channel the tap is ignored. This happens before playChannelAt
                // finishes, or after retries have run past the end of the category.
                if (currentChannel == null) break;
                Intent liveTvIntent = new Intent(activity, LiveTVActivity.class);
                liveTvIntent.putExtra("media_type", "live_fullscreen");
                liveTvIntent.putExtra("connectionInfoModel", connectionInfo);
                liveTvIntent.putExtra("currentPlayingChannel", currentChannel);
                // The channel's category name is passed as the currently selected group next to
                // the channel itself.
                liveTvIntent.putExtra("currentlySelectedGroupName", currentChannel.getLiveTVModel().getCategory_name());
                activity.startActivity(liveTvIntent);
                break;

            case R.id.llplaylist:
                // The prompt wording depends on Xstream mode, but both confirmations clear the
                // session flag and make the same logout call.
                DialogUtils.showConfirmDialog(activity,
                        UtilMethods.isXstreamMode(remoteConfig) ? "Are you sure want to Logout?" : "Are you sure want to switch profile?",
                        new DialogCallbacks.ConfirmDialogListener() {
                            @Override
                            public void onConfirm(Dialog dialog) {
                                SessionState.isLoggedIn = false;
                                logout();
                            }

                            @Override
                            public void onCancel(Dialog dialog) {

                            }
                        });
                break;
            case R.id.iv_radio:
                // Radio opens LiveTVActivity in radio_streams mode. loadChannelList makes this
                // icon visible only once it finds channels.
                Intent radioIntent = new Intent(activity, LiveTVActivity.class);
                radioIntent.putExtra("connectionInfoModel", connectionInfo);
                radioIntent.putExtra("media_type", "radio_streams");
                startActivity(radioIntent);
                break;
        }
    }

    /**
     * Called from both logout confirmations. The flag set here is never cleared in this class, so
     * preview retries stay off for the rest of this instance's life.
     */
    @SuppressLint("StaticFieldLeak")
    private void logout() {
        // The flag must be set before AppUtils.logout, because the player can still report errors
        // during logout and would otherwise schedule a new channel.
        isLoggingOut = true;
        AppUtils.logout(activity, connectionInfo, remoteConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the host to be a DashBoardActivity, because the click handlers read
        // its rewardedAd and remoteConfigModel fields.
        activity = (DashBoardActivity) getActivity();
        // Copies the reference held in DashBoardActivity's static field at creation time, so later
        // reassignment of that field does not reach connectionInfo. bindData reads the static
        // field again for the account name.
        connectionInfo = DashBoardActivity.connectionInfo;
        if (getArguments() != null) {
            argument1 = getArguments().getString(ARG_PARAM1);
            argument2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_dashboard_seven, container, false);
        // The screen and the layout are reported to analytics each time the view is created.
        AnalyticsTracker.trackScreen("Dashboard 7 layout", activity);
        AnalyticsTracker.getInstance().trackLayout("7 layout");
        // Order matters. bindViews must run first because bindData and loadChannelList write into
        // the views it looks up. bindData also sets remoteConfig, which onClick and playStream
        // read.
        bindViews(view);
        bindData();
        // Only the channel list loads here; the preview starts later, in onResume.
        loadChannelList();
        return view;
    }

    private void bindViews(View view) {
        liveTvButton = view.findViewById(R.id.ll_livetv);
        moviesButton = view.findViewById(R.id.ll_movies);
        seriesButton = view.findViewById(R.id.ll_series);
        epgButton = view.findViewById(R.id.ll_epg);
        recentButton = view.findViewById(R.id.ll_recent);
        favouriteButton = view.findViewById(R.id.ll_favourite);
        settingsButton = view.findViewById(R.id.ll_settings);
        catchUpButton = view.findViewById(R.id.ll_catch_up);
        recordingButton = view.findViewById(R.id.ll_recording);
        multiScreenButton = view.findViewById(R.id.ll_multi_screen);
        searchButton = view.findViewById(R.id.ll_search);
        accountLayout = view.findViewById(R.id.ll_account);
        playlistLayout = view.findViewById(R.id.llplaylist);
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
        tickerView = view.findViewById(R.id.txttickertext);
        expireDateText = view.findViewById(R.id.tv_expire_date);
        appLogo = view.findViewById(R.id.app_logo);

        playerContainer = view.findViewById(R.id.fl_player);
        videoTextureView = view.findViewById(R.id.texture_view);

        noContentText = view.findViewById(R.id.txt_no_content);
        // Hidden at start. playStream shows it when no stream URL could be resolved.
        noContentText.setVisibility(View.GONE);

        reminderIcon = view.findViewById(R.id.iv_reminder_list);
        // Each header icon gets its own FocusScaleListener with 1.7f plus a click listener, while
        // the tiles get only click listeners.
        reminderIcon.setOnFocusChangeListener(new FocusScaleListener(reminderIcon, 1.7f));
        reminderIcon.setOnClickListener(this);

        progressBar = view.findViewById(R.id.progressBar_player);
        notificationIcon = view.findViewById(R.id.ivNotification);
        notificationIcon.setOnFocusChangeListener(new FocusScaleListener(notificationIcon, 1.7f));
        notificationIcon.setOnClickListener(this);
        // The notification bell shows only when AppUtils.isTvDevice returns false.
        if (!AppUtils.isTvDevice(activity)) {
            notificationIcon.setVisibility(View.VISIBLE);
        } else {
            notificationIcon.setVisibility(View.GONE);
        }

        // Releases a player left over from an earlier view of this fragment before creating a new
        // one, so recreating the view does not leave two players alive.
        if (mediaPlayer != null) mediaPlayer.release();
        mediaPlayer = new MediaPlayer();
        // The player has no output until the TextureView's surface exists. This listener attaches
        // the surface when it becomes available and detaches it when it is destroyed.
        videoTextureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                if (mediaPlayer != null) {
                    // A Surface wrapped around an earlier texture is released before the new
                    // texture is wrapped.
                    if (videoSurface != null) videoSurface.release();
                    videoSurface = new Surface(surface);
                    mediaPlayer.setSurface(videoSurface);
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                if (videoSurface != null) {
                    // The player is detached first, so it never renders into a Surface that has
                    // been released.
                    if (mediaPlayer != null) mediaPlayer.setSurface(null);
                    videoSurface.release();
                    videoSurface = null;
                }
                // Returning true lets the TextureView release the SurfaceTexture itself.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {

            }
        });

        radioIcon = view.findViewById(R.id.iv_radio);
        radioIcon.setOnFocusChangeListener(new FocusScaleListener(radioIcon, 1.7f));

        // Every tile gets its label, centered gravity, its icon and one shared icon size taken
        // from a single dimension resource.
        liveTvButton.setupItem(activity.getString(R.string.str_dashboard_live_tv), Gravity.CENTER, R.drawable.new_ic_tv, (int) activity.getResources().getDimension(R.dimen.dashboard_image_size_mastermind_30));
        moviesButton.setupItem(activity.getString(R.string.str_dashboard_movie), Gravity.CENTER, R.drawable.new_ic_movies, (int) activity.getResources().getDimension(R.dimen.dashboard_image_size_mastermind_30));
        seriesButton.setupItem(activity.getString(R.string.str_dashboard_series), Gravity.CENTER, R.drawable.new_ic_series, (int) activity.getResources().getDimension(R.dimen.dashboard_image_size_mastermind_30));
        epgButton.setupItem(activity.getString(R.string.str_dashboard_epg), Gravity.CENTER, R.drawable.new_ic_epg, (int) activity.getResources().getDimension(R.dimen.dashboard_image_size_mastermind_30));
        recentButton.setupItem(activity.getString(R.string.str_dashboard_recents), Gravity.CENTER, R.drawable.new_ic_history, (int) activity.getResources().getDimension(R.dimen.dashboard_image_size_mastermind_30));
        favouriteButton.setupItem(activity.getString(R.string.str_dashboard_favourites), Gravity.CENTER, R.drawable.new_ic_favourites, (int) activity.getResources().getDimension(R.dimen.dashboard_image_size_mastermind_30));
        settingsButton.setupItem(activity.getString(R.string.str_dashboard_settings), Gravity.CENTER, R.drawable.new_ic_settings, (int) activity.getResources().getDimension(R.dimen.dashboard_image_size_mastermind_30));
        catchUpButton.setupItem(activity.getString(R.string.str_dashboard_catch_up), Gravity.CENTER, R.drawable.new_ic_catch_up, (int) activity.getResources().getDimension(R.dimen.dashboard_image_size_mastermind_30));
        recordingButton.setupItem(activity.getString(R.string.str_dashboard_recording), Gravity.CENTER, R.drawable.new_ic_recording, (int) activity.getResources().getDimension(R.dimen.dashboard_image_size_mastermind_30));
        multiScreenButton.setupItem(activity.getString(R.string.str_dashboard_multi_screen), Gravity.CENTER, R.drawable.new_ic_multi_screen, (int) activity.getResources().getDimension(R.dimen.dashboard_image_size_mastermind_30));
        searchButton.setupItem(activity.getString(R.string.str_search), Gravity.CENTER, R.drawable.ic_search_svg, (int) activity.getResources().getDimension(R.dimen.dashboard_image_size_mastermind_30));

        appListIcon.setOnFocusChangeListener(new FocusScaleListener(appListIcon, 1.7f));
        searchIcon.setOnFocusChangeListener(new FocusScaleListener(searchIcon, 1.7f));
        settingIcon.setOnFocusChangeListener(new FocusScaleListener(settingIcon, 1.7f));
        wifiIcon.setOnFocusChangeListener(new FocusScaleListener(wifiIcon, 1.7f));
        refreshIcon.setOnFocusChangeListener(new FocusScaleListener(refreshIcon, 1.7f));
        logoutIcon.setOnFocusChangeListener(new FocusScaleListener(logoutIcon, 1.7f));
        switchAccountIcon.setOnFocusChangeListener(new FocusScaleListener(switchAccountIcon, 1.7f));
        lockAppListIcon.setOnFocusChangeListener(new FocusScaleListener(lockAppListIcon, 1.7f));

        // Clicks on all of these views land in onClick. playStream removes the playerContainer
        // listener again when no channel URL exists.
        accountLayout.setOnClickListener(this);
        playlistLayout.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        liveTvButton.setOnClickListener(this);
        moviesButton.setOnClickListener(this);
        seriesButton.setOnClickListener(this);
        epgButton.setOnClickListener(this);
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

        playerContainer.setOnClickListener(this);
        radioIcon.setOnClickListener(this);

        // Initial D-pad focus goes to the live TV tile.
        liveTvButton.requestFocus();
    }

    private void bindData() {
        AppUtils.loadImage(activity, "app_logo", appLogo, R.drawable.logo_wide);
        // remoteConfig is assigned here, so onClick, bindTicker and playStream depend on bindData
        // having run.
        remoteConfig = MyApplication.getRemoteConfig();
        String appName = MyApplication.getInstance().getPrefManager().getAppName();
        // First pass at the account buttons, based on the stored app name compared against a fixed
        // name. The remote config checks below can overwrite it.
        if (appName != null && appName.equalsIgnoreCase("Example Player")) {
            switchAccountIcon.setVisibility(View.VISIBLE);
            logoutIcon.setVisibility(View.GONE);
        } else {
            switchAccountIcon.setVisibility(View.GONE);
            logoutIcon.setVisibility(View.VISIBLE);
        }
        // The account name comes from the static connection, and "unknown" is shown when that
        // connection is null.
        if (DashBoardActivity.connectionInfo != null) {
            AppUtils.setAccountName(accountNameText, DashBoardActivity.connectionInfo);
        } else {
            accountNameText.setText(activity.getString(R.string.unknown));
        }
        if (remoteConfig != null) {
            // Each remote config flag switches one header icon between visible and gone. When
            // remoteConfig is null, the icons keep their layout visibility.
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

            }
            if (remoteConfig.isPrivate_menu()) {
                lockAppListIcon.setVisibility(View.VISIBLE);
            } else {
                lockAppListIcon.setVisibility(View.GONE);
            }
            // Xstream mode shows logout and hides switch account, and other modes do the reverse.
            // AccessChecker can then force switch account back on. For example, Xstream mode with
            // access granted ends with switch account visible and logout gone.
            if (UtilMethods.isXstreamMode(remoteConfig)) {
                switchAccountIcon.setVisibility(View.GONE);
                logoutIcon.setVisibility(View.VISIBLE);
            } else {
                switchAccountIcon.setVisibility(View.VISIBLE);
                logoutIcon.setVisibility(View.GONE);
            }
            if (AccessChecker.checkAccess(remoteConfig, DashBoardActivity.connectionInfo)) {
                switchAccountIcon.setVisibility(View.VISIBLE);
                logoutIcon.setVisibility(View.GONE);
            }
        }
        if (connectionInfo != null) {
            // A code login stores server info as JSON in the connection. Its expiry is in seconds,
            // so multiplying by 1000 turns it into milliseconds before it is formatted as dd MMM
            // yyyy. For example, 86400 becomes 86400000.
            if (FetchDataActivity.isCodeMode(connectionInfo)) {
                try {
                    ModelServerinfo modelServerInfo = new Gson().fromJson(connectionInfo.getCodelogindata(), ModelServerinfo.class);
                    if (modelServerInfo != null) {
                        if (modelServerInfo.getUserInfo() != null && modelServerInfo.getUserInfo().getExpDate() != null) {
                            String expireDate = modelServerInfo.getUserInfo().getExpDate();
                            expireDate = UtilMethods.formatDate(Long.parseLong(expireDate) * 1000, "dd MMM yyyy");
                            expireDateText.setText(expireDate);
                        } else {
                            expireDateText.setText("N/A");
                        }
                    } else {
                        expireDateText.setText("N/A");
                    }
                } catch (Exception e) {
                    // Malformed JSON or an expiry that is not a number lands here and shows N/A,
                    // the same as a missing value.
                    e.printStackTrace();
                    expireDateText.setText("N/A");
                }
            } else {
                // For other logins the expiry is read from the database in the background.
                loadExpiryDate();
            }
        }
        // The ticker is bound last, after remoteConfig has been assigned above.
        bindTicker();
    }

    @SuppressLint("StaticFieldLeak")
    private void loadChannelList() {
        // The database query runs off the main thread, and views are touched only in
        // onPostExecute.
        new BackgroundTask<Void, Void>() {
            @Override
            public Void doInBackground(Void... params) {
                channelList = AppDatabase.getInstance(activity).getAllLiveChannels();
                return null;
            }

            @Override
            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // A null or empty result leaves hasChannels false and the radio icon as the layout
                // set it. This method only ever shows that icon and never hides it.
                if (channelList != null) {
                    if (!channelList.isEmpty()) {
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

    private void bindTicker() {
        // Notifications are stored as JSON in preferences. When Gson yields null, the ticker is
        // hidden.
        String notificationJson = MyApplication.getInstance().getPrefManager().getNotificationsJson();
        Gson gson = new Gson();
        notifications = gson.fromJson(notificationJson, ModelNotifications.class);
        if (notifications != null) {
            // The ticker shows only when the notifications parsed and the remote config enables
            // the dashboard ticker. The marquee starts after its title and text are set.
            if (remoteConfig.getDashbord_ticker()) {
                tickerLayout.setVisibility(View.VISIBLE);
                tickerTitleText.setText(notifications.getTitle());
                tickerView.setText(notifications.getMsg());
                tickerView.startMarquee();
            } else {
                tickerLayout.setVisibility(View.GONE);
            }
        } else {
            tickerLayout.setVisibility(View.GONE);
        }
    }

    private void openRecordings() {
        // If the recorder app is installed, the recording list is shown by that app. Otherwise the
        // settings page for the recording plugin opens.
        if (AppUtils.isAppInstalled(activity, AppConstants.RECORDING_PACKAGE)) {
            // Hand the recording list over to the installed recorder app
            List<Intent> targetedShareIntents = new ArrayList<Intent>();
            PackageManager pm = activity.getPackageManager();
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("*/*");
            // Every activity that accepts ACTION_SEND for any type is queried. Only those whose
            // package name contains the recording package constant are kept.
            List<ResolveInfo> resInfo = pm.queryIntentActivities(shareIntent, 0);
            for (int i = 0; i < resInfo.size(); i++) {
                ResolveInfo info = resInfo.get(i);
                String packageName = info.activityInfo.packageName;
                if (packageName.contains(AppConstants.RECORDING_PACKAGE)) {
                    Intent targetedShareIntent = new Intent();
                    ComponentName icomponentName = new ComponentName(packageName, info.activityInfo.name);
                    targetedShareIntent.setComponent(icomponentName);
                    targetedShareIntent.setAction(Intent.ACTION_SEND);
                    targetedShareIntent.setType("*/*");
                    // Nine theme colours are read from resources into a ColorModel. It is sent as
                    // JSON next to the remote config JSON, along with a request type of
                    // showrecordinglist and the background image constant.
                    Gson gson = new Gson();
                    String s = gson.toJson(remoteConfig);
                    Bundle bundle = new Bundle();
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
                    String colorModelforrecording = gson.toJson(colorModel);
                    bundle.putString("colorModelforrecording", colorModelforrecording);
                    bundle.putString("remoteConfigModelforrecording", s);
                    bundle.putString("reqtype", "showrecordinglist");
                    bundle.putString("currently_selected_background_image", AppConstants.BACKGROUND_IMAGE);
                    targetedShareIntent.putExtra("showrecordinglist", bundle);
                    // The intent also carries this app's package name, whether the OTG path is
                    // selected and the stored recording path.
                    targetedShareIntent.putExtra("pkgname", activity.getPackageName());
                    targetedShareIntent.putExtra("ispathotgselected", DashBoardActivity.isPathOtgSelected());
                    targetedShareIntent.putExtra("path", MyApplication.getInstance().getPrefManager().getRecordingPath());
                    // Setting the package together with the component pins each intent to exactly
                    // that activity.
                    targetedShareIntent.setPackage(packageName);
                    targetedShareIntents.add(targetedShareIntent);
                }
            }
            if (targetedShareIntents.isEmpty()) {
                // With no match nothing opens; only a console line is printed.
                System.out.println("Do not Have Intent");
            } else {
                // The first intent becomes the chooser's target, and the rest are offered through
                // EXTRA_INITIAL_INTENTS. With a single match the extra list is empty, so only that
                // one target is offered.
                Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "Choose app to share");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
                activity.startActivity(chooserIntent);
            }
        } else {
            // When the recorder is missing, the recording plugin settings page opens with the
            // connection.
            Intent intent = new Intent(activity, SettingsFragmentActivity.class);
            intent.putExtra("req_name", RequestNames.RECORDING_PLUGIN);
            intent.putExtra("req_tag", 12);
            intent.putExtra("connectionInfoModel", connectionInfo);
            activity.startActivity(intent);
        }
    }

    @SuppressLint("StaticFieldLeak")
    private void playChannelAt(final int position) {
        new BackgroundTask<Void, Void>() {

            String streamUrl;

            @Override
            public void onPreExecute() {
                super.onPreExecute();
                // The spinner shows and isPlaying drops before the lookup, so onPause will not
                // pause a player that is about to be reset.
                progressBar.setVisibility(View.VISIBLE);
                isPlaying = false;
            }

            @Override
            public Void doInBackground(Void... params) {
                // Both the category list and the last played channel are read on every call, even
                // when the position makes one of them irrelevant.
                List<LiveChannelModel> listGroups = AppDatabase.getInstance(activity).getLiveChannels(connectionInfo.getUid(), true, "live");
                LiveChannelWithEpgModel lastChannel = AppDatabase.getInstance(activity).getLastPlayedChannel(connectionInfo.getUid());
                // A stored last channel for this uid is tried first, at position 0. Otherwise the
                // position indexes into the first live category.
                if (lastChannel == null || position > 0) {
                    currentChannel = null;
                    if (listGroups != null) {
                        if (!listGroups.isEmpty()) {
                            List<LiveChannelWithEpgModel> groupList = AppDatabase.getInstance(activity).getLiveChannelsWithEpg(connectionInfo.getUid(), listGroups.get(0).getCategory_name());
                            UtilMethods.logDebug("groupList123_liveChannelList", String.valueOf(groupList));
                            if (groupList != null) {
                                // If position is past the end of the category, currentChannel
                                // stays null, so no stream URL is built.
                                if (groupList.size() > position) {
                                    currentChannel = groupList.get(position);
                                }
                            }
                        }
                    }
                } else {
                    currentChannel = lastChannel;
                }
                // A stream id containing http is a full URL and is used as it is. Any other id is
                // turned into a live ts URL by AppUtils.buildStreamUrl, using the connection and
                // the channel's TS and M3U8 links.
                if (currentChannel != null) {
                    LiveChannelModel channelModel = currentChannel.getLiveTVModel();
                    if (channelModel != null) {
                        streamUrl = channelModel.getStream_id().contains("http") ? channelModel.getStream_id() : AppUtils.buildStreamUrl(activity, connectionInfo, "live", channelModel.getStream_id(), "ts", channelModel.getLinkTS(), channelModel.getLinkM3u8());
                    }
                }
                return null;
            }

            @Override
            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Runs on the main thread. A null streamUrl, from no channel or no channel model,
                // makes playStream show the no-content message.
                playStream(streamUrl);
            }
        }.execute();
    }

    @SuppressLint("StaticFieldLeak")
    private void loadExpiryDate() {
        new BackgroundTask<Void, Void>() {

            XstreamUserInfoModel userInfo;
            String expiryText;

            @Override
            public Void doInBackground(Void... params) {
                userInfo = AppDatabase.getInstance(activity).getXstreamUserInfo(connectionInfo.getUid());
                return null;
            }

            @Override
            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if (userInfo != null) {
                    // A null or empty expiry counts as unlimited. Otherwise the seconds are scaled
                    // to milliseconds and formatted the same way as on the code-mode path.
                    if (userInfo != null && userInfo.getExpiry_date() != null && !userInfo.getExpiry_date().equalsIgnoreCase("")) {
                        expiryText = UtilMethods.formatDate(Long.parseLong(userInfo.getExpiry_date()) * 1000, "dd MMM yyyy");
                    } else {
                        expiryText = activity.getString(R.string.str_unlimited);
                    }
                    UtilMethods.logDebug("expire123_", String.valueOf(expiryText));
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
     * Loads url into the shared player with one request header from the remote config, and starts
     * playback once preparation finishes. A null or empty url shows the no-content text instead.
     */
    private void playStream(final String url) {
        UtilMethods.logDebug("groupList123_url", String.valueOf(url));
        if (url != null && !url.equalsIgnoreCase("")) {
            try {
                // reset returns the player to the idle state that setDataSource requires, whether
                // or not an earlier stream was loaded.
                mediaPlayer.reset();
                Map<String, String> header = new HashMap<>();
                // A single header pair, with both key and value taken from the remote config, is
                // sent with the stream request.
                header.put(remoteConfig.getOnlineHeaderKey(), remoteConfig.getOnlineHeaderValue());
                mediaPlayer.setDataSource(activity, Uri.parse(url), header);
                // prepareAsync returns at once and playback starts in the prepared listener, so
                // the spinner stays on until then.
                mediaPlayer.prepareAsync();
                progressBar.setVisibility(View.VISIBLE);
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        // If the fragment was paused during preparation, the stream is left
                        // prepared but not started; the next onResume calls playChannelAt again.
                        if (!isPaused) {
                            progressBar.setVisibility(View.GONE);
                            mediaPlayer.start();
                            isPlaying = true;
                        }
                    }
                });
                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        UtilMethods.logDebug("groupList123_error", String.valueOf(what));
                        // fall back to the next channel of the first category
                        retryCount++;
                        if (!isLoggingOut) {
                            playChannelAt(retryCount);
                        }
                        // Returning true marks the error as handled, so the player does not also
                        // call an OnCompletionListener.
                        return true;
                    }
                });

                mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(MediaPlayer mp, int what, int extra) {
                        UtilMethods.logDebug("groupList123_onInfo", String.valueOf(what));
                        // Buffering start and end drive the spinner. Returning false reports that
                        // the info was not fully handled here.
                        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                            progressBar.setVisibility(View.VISIBLE);
                        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                            progressBar.setVisibility(View.GONE);
                        }

                        return false;
                    }
                });
            } catch (Exception e) {
                // Exceptions from reset, setDataSource or prepareAsync are only printed, and the
                // spinner shown by playChannelAt then stays on.
                e.printStackTrace();
            }

        } else {
            noContentText.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            // Removing the click listener makes the preview area inert. Only a new view built by
            // bindViews sets the listener again.
            playerContainer.setOnClickListener(null);
        }
    }

    @SuppressLint("StaticFieldLeak")
    private void openCategoryList(final String type) {

        // Hands the connection and the type string to UtilMethods.openStreamCategory, which does
        // all the work.
        UtilMethods.openStreamCategory(activity, connectionInfo, type);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the player's native resources. The field still points to the released instance
        // afterwards.
        if (mediaPlayer != null) mediaPlayer.release();
    }

    @Override
    public void onPause() {
        super.onPause();
        isPaused = true;
        // Only a player that has started is paused. isPaused also stops a stream that is still
        // preparing from starting in onPrepared.
        if (mediaPlayer != null && isPlaying) mediaPlayer.pause();
    }

    /**
     * Set by logout and checked by the error listener, so a stream that fails during logout does
     * not start another channel lookup.
     */
    boolean isLoggingOut = false;

    @Override
    public void onResume() {
        super.onResume();
        // Every resume, including the first one after onCreateView, restarts the preview from
        // retryCount. This call is what starts playback in the first place.
        isPaused = false;
        try {
            // Any exception thrown while starting the lookup is swallowed, so onResume still
            // completes.
            playChannelAt(retryCount);
        } catch (Exception e) {
        }
    }

}
