/*
 * Runs a dashboard screen inside DashBoardActivity: a grid of labelled tiles and small icons that
 * open other screens, an account panel with name and expiry date, an optional scrolling
 * notification ticker, and a muted-looking live channel preview drawn through MediaPlayer onto a
 * TextureView. onCreate takes the host activity and its static connection, onCreateView binds
 * views, fills static content and queries channels in the background, and onResume starts the
 * preview through playChannelAt, which resolves a channel and URL off the main thread and hands it
 * to playUrl. Player errors bump retryCount and try the next channel index, onPause pauses a
 * started stream, and logout stops further retries. Clicks from every registered view come back to
 * onClick, which switches on the view id.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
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
 * Acts as its own click listener: bindViews registers the tiles and icons with
 * setOnClickListener(this), and onClick dispatches on the view id.
 */
public class DashboardSevenTeenFragment extends Fragment
        implements View.OnClickListener {
    private static final String TAG = "DashboardSevenTeenFrag";
    LinearLayout accountItem, playlistLayout;
    RelativeLayout tickerLayout;
    ImageView lockAppListIcon, appListIcon, switchAccountIcon, logoutIcon, searchIcon;
    ImageView settingsIcon, refreshIcon, wifiIcon, appLogo,reminderIcon,notificationIcon;
    TextView accountNameText, expireDateText, tickerTitleText,noContentText;
    MarqueeView tickerText;
    /**
     * Bundle keys under which newInstance stores its two strings and onCreate reads them back into
     * param1Value and param2Value.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Parsed by updateTicker from the JSON kept in preferences; when that JSON is absent, Gson
     * returns null and the ticker is hidden.
     */
    public ModelNotifications notifications;
    /**
     * Host activity cast once in onCreate; launches, resource lookups and database access go
     * through it, so the fragment must be attached to a DashBoardActivity or the cast throws
     * ClassCastException.
     */
    DashBoardActivity activity;
    /**
     * Snapshot of the static connection on DashBoardActivity taken in onCreate; it travels as the
     * "connectionInfoModel" extra on launched screens and its uid keys the database queries.
     */
    ConnectionInfoModel connectionInfo;
    /**
     * Set in bindData from MyApplication; it decides icon visibility, catch-up and VPN access, the
     * dashboard ticker flag and the header sent with the preview stream.
     */
    RemoteConfigModel remoteConfig;
    SevenDashboardTextView liveTvItem, moviesItem, seriesItem, epgItem, recentItem, favouritesItem, settingsItem;
    SevenDashboardTextView catchUpItem, recordingItem, multiScreenItem, searchItem;
    /**
     * Built in bindViews, given a Surface once the TextureView's texture exists, reset and reused
     * for each preview attempt in playUrl, and released in onDestroyView.
     */
    MediaPlayer mediaPlayer;
    TextureView textureView;
    /**
     * Replaced on the background thread by loadChannels; onPostExecute reads it only to decide
     * whether the radio icon appears.
     */
    private List<LiveChannelModel> channelList = new ArrayList<>();
    /**
     * Channel chosen by playChannelAt for the preview; the fl_player click reads it to open that
     * channel full screen and does nothing while it is null.
     */
    private LiveChannelWithEpgModel currentChannel;
    /**
     * True only after the prepared listener has started playback; playChannelAt clears it, and
     * onPause calls pause only when it is set, because MediaPlayer rejects pause before start.
     */
    private boolean isStreamStarted = false;
    ImageView radioIcon;
    /**
     * Set by onPause and cleared by onResume; the prepared listener checks it so a stream that
     * finishes preparing while the fragment is paused is not started.
     */
    private boolean isPaused = false;
    /**
     * Index into the EPG channel list used by playChannelAt; each player error adds one so the
     * following channel is tried, and onResume reuses the current value. Example: after two errors
     * it is 2 and the third channel in the list is tried.
     */
    private int retryCount = 0;
    FrameLayout playerContainer;
    ProgressBar progressBar;
    /**
     * Set by loadChannels from whether the live channel query returned any rows.
     */
    private boolean hasRadioChannels = false;
    private String param1Value;
    private String param2Value;
    /**
     * Set by logout so a player error raised during logout does not start another preview attempt.
     */
    private boolean isRetryDisabled = false;

    /**
     * The framework re-creates fragments through this no-argument constructor and restores the
     * arguments Bundle, which is why the two strings travel in that Bundle instead of constructor
     * parameters.
     */
    public DashboardSevenTeenFragment() {
        // Required empty public constructor
    }

    /**
     * Builds the fragment with two strings in its arguments Bundle; either may be null, and
     * onCreate copies them into param1Value and param2Value.
     */
    public static DashboardSevenTeenFragment newInstance(String param1, String param2) {
        DashboardSevenTeenFragment fragment = new DashboardSevenTeenFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActivity is cast to the concrete host type here; the connection is read from the
        // static field at this moment, so later changes to that field are not seen through
        // connectionInfo.
        activity = (DashBoardActivity) getActivity();
        connectionInfo = DashBoardActivity.connectionInfo;
        // Arguments are null when the fragment was made with the plain constructor; both param
        // fields then stay null.
        if (getArguments() != null) {
            param1Value = getArguments().getString(ARG_PARAM1);
            param2Value = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Order matters: bindViews must run first because bindData, updateTicker and the
        // radio-icon update in loadChannels all write to the views it looks up. Playback does not
        // start here; onResume starts it.
        View view = inflater.inflate(R.layout.fragment_dashboard_seventeen, container, false);
        AnalyticsTracker.trackScreen("Dashboard 17 layout", activity);
        AnalyticsTracker.getInstance().trackLayout("17 layout");
        bindViews(view);
        bindData();
        loadChannels();
        return view;
    }

    private void bindData() {
        // Loads the logo by the key "app_logo", with the wide logo drawable as the fallback
        // resource.
        AppUtils.loadImage(activity, "app_logo", appLogo, R.drawable.logo_wide);
        remoteConfig = MyApplication.getRemoteConfig();
        // Sets the starting visibility of the switch-account and logout pair from the saved app
        // name; when remoteConfig is non-null the checks below overwrite it.
        String appName = MyApplication.getInstance().getPrefManager().getAppName();
        if (appName != null && appName.equalsIgnoreCase("Purple IPTV")) {
            switchAccountIcon.setVisibility(View.VISIBLE);
            logoutIcon.setVisibility(View.GONE);
        } else {
            switchAccountIcon.setVisibility(View.GONE);
            logoutIcon.setVisibility(View.VISIBLE);
        }
        // Reads the static field again instead of the connectionInfo snapshot; when it is null the
        // account name shows the unknown label.
        if (DashBoardActivity.connectionInfo != null) {
            AppUtils.setAccountName(accountNameText, DashBoardActivity.connectionInfo);
        } else {
            accountNameText.setText(activity.getString(R.string.unknown));
        }

        // With no remote config, the reminder, Wi-Fi, settings and lock icons keep the visibility
        // set in the layout, and only the app-name rule above decides the switch-account and
        // logout pair.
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
                settingsIcon.setVisibility(View.VISIBLE);
            } else {
                settingsIcon.setVisibility(View.GONE);
            }
            if (remoteConfig.isShowAppList()) {

            }
            // The lock icon follows the private-menu flag from remote config.
            if (remoteConfig.isPrivate_menu()) {
                lockAppListIcon.setVisibility(View.VISIBLE);
            } else {
                lockAppListIcon.setVisibility(View.GONE);
            }
            // These checks overwrite each other in order: Xstream mode shows logout, any other
            // mode shows switch-account, and a passing access check then forces switch-account
            // back on. Example: Xstream mode with access granted ends with switch-account visible
            // and logout gone.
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

        // Code-mode connections carry the server info as JSON on the connection itself, so the
        // expiry is parsed here on the main thread; other connections look it up in the database
        // through loadExpiryDate.
        if (connectionInfo != null) {
            if (FetchDataActivity.isCodeMode(connectionInfo)) {
                try {
                    ModelServerinfo serverinfo = new Gson().fromJson(connectionInfo.getCodelogindata(), ModelServerinfo.class);
                    if (serverinfo != null) {
                        if (serverinfo.getUserInfo() != null && serverinfo.getUserInfo().getExpDate() != null) {
                            // The stored expiry is in seconds since the epoch; multiplying by 1000
                            // gives the milliseconds formatDate takes, so a stored value of 5
                            // becomes 5000.
                            String _exp_date =
                                    UtilMethods.formatDate(Long.parseLong(serverinfo.getUserInfo().getExpDate()) * 1000, "dd MMM yyyy");
                            expireDateText.setText(_exp_date);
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
        // Runs last because it reads remoteConfig, which is assigned earlier in this method.
        updateTicker();
    }

    @SuppressLint("StaticFieldLeak")
    private void loadChannels() {
        // Queries every live channel off the main thread; the result replaces channelList before
        // onPostExecute runs.
        new BackgroundTask<Void, Void>() {
            @Override
            public Void doInBackground(Void... voids) {
                channelList = AppDatabase.getInstance(activity).getAllLiveChannels();
                return null;
            }

            @Override
            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // A non-empty list shows the radio icon; an empty or null result only clears the
                // flag and leaves the icon at whatever visibility it already has.
                if (channelList != null) {
                    if (!channelList.isEmpty()) {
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

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the native player together with the view; a new player is created by bindViews
        // the next time the view is inflated.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
    }

    /**
     * Looks up the widgets, builds the player and its TextureView hookup, labels the dashboard
     * tiles, and attaches focus scaling and click handling; bindData runs after this and depends
     * on these fields.
     */
    private void bindViews(View view) {
        liveTvItem = view.findViewById(R.id.ll_livetv);
        moviesItem = view.findViewById(R.id.ll_movies);
        seriesItem = view.findViewById(R.id.ll_series);
        epgItem = view.findViewById(R.id.ll_epg);
        recentItem = view.findViewById(R.id.ll_recent);
        favouritesItem = view.findViewById(R.id.ll_favourite);
        settingsItem = view.findViewById(R.id.ll_settings);
        catchUpItem = view.findViewById(R.id.ll_catch_up);
        recordingItem = view.findViewById(R.id.ll_recording);
        multiScreenItem = view.findViewById(R.id.ll_multi_screen);
        searchItem = view.findViewById(R.id.ll_search);
        accountItem = view.findViewById(R.id.ll_account);
        playlistLayout = view.findViewById(R.id.llplaylist);
        tickerLayout = view.findViewById(R.id.rl_tickerinfo);
        lockAppListIcon = view.findViewById(R.id.iv_lock_app_list);
        appListIcon = view.findViewById(R.id.iv_app_list);
        switchAccountIcon = view.findViewById(R.id.iv_switch_account);
        logoutIcon = view.findViewById(R.id.iv_logout);
        searchIcon = view.findViewById(R.id.iv_search);
        settingsIcon = view.findViewById(R.id.iv_setting);
        refreshIcon = view.findViewById(R.id.iv_refresh);
        wifiIcon = view.findViewById(R.id.iv_wifi);
        accountNameText = view.findViewById(R.id.tv_account_name);
        tickerTitleText = view.findViewById(R.id.txt_tickertitle);
        tickerText = view.findViewById(R.id.txttickertext);
        expireDateText = view.findViewById(R.id.tv_expire_date);
        appLogo = view.findViewById(R.id.app_logo);
        playerContainer = view.findViewById(R.id.fl_player);
        textureView = view.findViewById(R.id.texture_view);
        noContentText = view.findViewById(R.id.txt_no_content);
        // Hidden at first; playUrl shows it when it receives no URL.
        noContentText.setVisibility(View.GONE);
        reminderIcon = view.findViewById(R.id.iv_reminder_list);
        // Each small icon grows by a factor of 1.7 while it has focus, which marks the current
        // item during remote-control navigation.
        reminderIcon.setOnFocusChangeListener(new FocusScaleListener(reminderIcon, 1.7f));
        reminderIcon.setOnClickListener(this);
        progressBar = view.findViewById(R.id.progressBar_player);
        notificationIcon = view.findViewById(R.id.ivNotification);
        notificationIcon.setOnFocusChangeListener(new FocusScaleListener(notificationIcon, 1.7f));
        notificationIcon.setOnClickListener(this);
        // The notification icon is shown only when the device is not detected as a TV.
        if(!AppUtils.isTvDevice(activity)) {
            notificationIcon.setVisibility(View.VISIBLE);
        } else {
            notificationIcon.setVisibility(View.GONE);
        }
        // Created before the texture listener is set so onSurfaceTextureAvailable finds a player
        // to attach the surface to.
        mediaPlayer = new MediaPlayer();
        // The player can only draw once the texture exists, so the Surface is attached in the
        // availability callback rather than here, and released when the texture goes away.
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            // Wrapper around the SurfaceTexture handed to the player; kept so it can be released
            // in onSurfaceTextureDestroyed.
            private Surface surface1;

            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                if (mediaPlayer != null) {
                    surface1 = new Surface(surface);
                    mediaPlayer.setSurface(surface1);
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // Releases the wrapper created in onSurfaceTextureAvailable and clears it so it is
                // not released twice.
                if (surface1 != null) {
                    surface1.release();
                    surface1 = null;
                }
                // Returning true tells TextureView to release the SurfaceTexture itself after
                // this callback.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {

            }
        });

        // The radio icon stays at its layout visibility until loadChannels finds channels and
        // shows it.
        radioIcon = view.findViewById(R.id.iv_radio);
        radioIcon.setOnFocusChangeListener(new FocusScaleListener(radioIcon, 1.7f));

        // Each tile gets its label, centred gravity, icon and an icon size from a dimension
        // resource; getDimension returns pixels as a float and the int cast truncates it, so 30.75
        // becomes 30.
        liveTvItem.setupItem(
                activity.getString(R.string.str_dashboard_live_tv),
                Gravity.CENTER,
                R.drawable.new_ic_tv,
                (int) activity.getResources().getDimension(R.dimen.dashboard_image_size_mastermind_30)
        );
        moviesItem.setupItem(
                activity.getString(R.string.str_dashboard_movie),
                Gravity.CENTER,
                R.drawable.new_ic_movies,
                (int) activity.getResources().getDimension(R.dimen.dashboard_image_size_mastermind_30)
        );
        seriesItem.setupItem(
                activity.getString(R.string.str_dashboard_series),
                Gravity.CENTER,
                R.drawable.new_ic_series,
                (int) activity.getResources().getDimension(R.dimen.dashboard_image_size_mastermind_30)
        );
        epgItem.setupItem(
                activity.getString(R.string.str_dashboard_epg),
                Gravity.CENTER,
                R.drawable.new_ic_epg,
                (int) activity.getResources().getDimension(R.dimen.dashboard_image_size_mastermind_30)
        );
        recentItem.setupItem(
                activity.getString(R.string.str_dashboard_recents),
                Gravity.CENTER,
                R.drawable.new_ic_history,
                (int) activity.getResources().getDimension(R.dimen.dashboard_image_size_mastermind_30)
        );
        favouritesItem.setupItem(
                activity.getString(R.string.str_dashboard_favourites),
                Gravity.CENTER,
                R.drawable.new_ic_favourites,
                (int) activity.getResources().getDimension(R.dimen.dashboard_image_size_mastermind_30)
        );
        settingsItem.setupItem(
                activity.getString(R.string.str_dashboard_settings),
                Gravity.CENTER,
                R.drawable.new_ic_settings,
                (int) activity.getResources().getDimension(R.dimen.dashboard_image_size_mastermind_30)
        );
        catchUpItem.setupItem(
                activity.getString(R.string.str_dashboard_catch_up),
                Gravity.CENTER,
                R.drawable.new_ic_catch_up,
                (int) activity.getResources().getDimension(R.dimen.dashboard_image_size_mastermind_30)
        );
        recordingItem.setupItem(
                activity.getString(R.string.str_dashboard_recording),
                Gravity.CENTER,
                R.drawable.new_ic_recording,
                (int) activity.getResources().getDimension(R.dimen.dashboard_image_size_mastermind_30)
        );
        multiScreenItem.setupItem(
                activity.getString(R.string.str_dashboard_multi_screen),
                Gravity.CENTER,
                R.drawable.new_ic_multi_screen,
                (int) activity.getResources().getDimension(R.dimen.dashboard_image_size_mastermind_30)
        );
        searchItem.setupItem(
                activity.getString(R.string.str_search),
                Gravity.CENTER,
                R.drawable.ic_search_svg,
                (int) activity.getResources().getDimension(R.dimen.dashboard_image_size_mastermind_30)
        );

        // Focus scaling listeners
        appListIcon.setOnFocusChangeListener(new FocusScaleListener(appListIcon, 1.7f));
        // Same 1.7 focus scale as the other icons, so all the top-bar icons react alike.
        searchIcon.setOnFocusChangeListener(new FocusScaleListener(searchIcon, 1.7f));
        settingsIcon.setOnFocusChangeListener(new FocusScaleListener(settingsIcon, 1.7f));
        wifiIcon.setOnFocusChangeListener(new FocusScaleListener(wifiIcon, 1.7f));
        refreshIcon.setOnFocusChangeListener(new FocusScaleListener(refreshIcon, 1.7f));
        logoutIcon.setOnFocusChangeListener(new FocusScaleListener(logoutIcon, 1.7f));
        switchAccountIcon.setOnFocusChangeListener(new FocusScaleListener(switchAccountIcon, 1.7f));
        lockAppListIcon.setOnFocusChangeListener(new FocusScaleListener(lockAppListIcon, 1.7f));

        // Click listeners
        accountItem.setOnClickListener(this);
        // The VPN row has no field of its own, so it is looked up inline; its clicks go to
        // openVPNSettings.
        view.findViewById(R.id.ll_vpn).setOnClickListener(this);
        playlistLayout.setOnClickListener(this);
        searchItem.setOnClickListener(this);
        liveTvItem.setOnClickListener(this);
        moviesItem.setOnClickListener(this);
        seriesItem.setOnClickListener(this);
        epgItem.setOnClickListener(this);
        favouritesItem.setOnClickListener(this);
        catchUpItem.setOnClickListener(this);
        recordingItem.setOnClickListener(this);
        multiScreenItem.setOnClickListener(this);
        settingsItem.setOnClickListener(this);
        switchAccountIcon.setOnClickListener(this);
        searchIcon.setOnClickListener(this);
        recentItem.setOnClickListener(this);
        settingsIcon.setOnClickListener(this);
        wifiIcon.setOnClickListener(this);
        refreshIcon.setOnClickListener(this);
        logoutIcon.setOnClickListener(this);
        appListIcon.setOnClickListener(this);
        lockAppListIcon.setOnClickListener(this);
        // The preview area opens the current channel full screen; playUrl removes this listener
        // when it has nothing to play.
        playerContainer.setOnClickListener(this);
        radioIcon.setOnClickListener(this);
        // Initial focus goes to the live TV tile so remote navigation starts there.
        liveTvItem.requestFocus();
    }

    private void updateTicker() {
        // Parses the saved notifications JSON on each call, so a newer saved message appears the
        // next time this runs.
        notifications = new Gson()
                .fromJson(MyApplication.getInstance().getPrefManager().getNotificationsJson(),
                        ModelNotifications.class);
        if (notifications != null) {
            // The ticker shows only when a notification exists and remote config turns the
            // dashboard ticker on; in every other case the ticker row is gone.
            if (remoteConfig.getDashbord_ticker()) {
                tickerLayout.setVisibility(View.VISIBLE);
                tickerTitleText.setText(notifications.getTitle());
                tickerText.setText(notifications.getMsg());
                // The marquee starts after both texts are set so it scrolls the new message.
                tickerText.startMarquee();
            } else {
                tickerLayout.setVisibility(View.GONE);
            }
        } else {
            tickerLayout.setVisibility(View.GONE);
        }
    }

    @SuppressLint("StaticFieldLeak")
    private void loadExpiryDate() {
        // Looks up the stored user info for the connection's uid off the main thread and formats
        // the expiry in onPostExecute; when no record exists the expiry text view is left
        // unchanged.
        new BackgroundTask<Void, Void>() {
            private XstreamUserInfoModel userInfo;
            String expiryText = "";

            public Void doInBackground(Void... voids) {
                userInfo = AppDatabase.getInstance(activity)
                        .getXstreamUserInfo(connectionInfo.getUid());
                return null;
            }

            @Override
            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if (userInfo != null) {
                    // A missing or empty expiry shows as unlimited; otherwise the seconds value is
                    // scaled by 1000 to milliseconds before formatting.
                    if (userInfo != null && userInfo.getExpiry_date() != null && !userInfo.getExpiry_date().equalsIgnoreCase("")) {
                        expiryText = UtilMethods.formatDate(Long.parseLong(userInfo.getExpiry_date()) * 1000, "dd MMM yyyy");
                    } else {
                        expiryText = activity.getString(R.string.str_unlimited);
                    }

                    UtilMethods.logDebug("expire123_", expiryText + "");
                    // Falls back to unlimited when formatting produced an empty string.
                    if (!TextUtils.isEmpty(expiryText)) {
                        expireDateText.setText(expiryText);
                    } else {
                        expireDateText.setText(activity.getString(R.string.str_unlimited));
                    }
                }
            }
        }.execute();
    }

    @Override
    public void onClick(View view) {
        // Each click is recorded for analytics before dispatch. Most branches launch an activity
        // with the connection under "connectionInfoModel"; launches of SettingsFragmentActivity
        // also pass a req_name from RequestNames and a numeric req_tag that selects the screen
        // there.
        AnalyticsTracker.getInstance().trackClick(view, this);
        switch (view.getId()) {
            case R.id.ll_upgrade_to_premium:
                openPremiumUpgrade(connectionInfo);
                break;
            case R.id.ll_vpn:
                openVPNSettings(connectionInfo);
                break;
            case R.id.ivNotification:
                Intent intent = new Intent(activity, AnnouncementActivity.class);
                intent.putExtra("connectionInfoModel", connectionInfo);
                startActivity(intent);
                break;
            // The three media tiles share openStreamList and differ only in the stream type string
            // passed to it.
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
                openEPG();
                break;
            case R.id.ll_recent:
                openRecentlyWatched();
                break;
            // The search tile and the search icon open the same universal search screen with the
            // same extras.
            case R.id.ll_search:
                Intent intent5 = new Intent(activity, UniversalSearchHistoryLiveActivity.class);
                intent5.putExtra("connectionInfoModel", connectionInfo);
                intent5.putExtra("media_type", "universal_search");
                startActivity(intent5);
                break;
            case R.id.iv_search:
                Intent intent7 = new Intent(activity, UniversalSearchHistoryLiveActivity.class);
                intent7.putExtra("connectionInfoModel", connectionInfo);
                intent7.putExtra("media_type", "universal_search");
                startActivity(intent7);
                break;
            case R.id.ll_favourite:
                openFavourite();
                break;
            case R.id.ll_settings:
                openSettings(connectionInfo);
                break;
            // Catch-up opens the category list only when remote config allows it; otherwise a long
            // no-permission toast shows and nothing opens.
            case R.id.ll_catch_up:
                if (UtilMethods.isCatchUpAllowed(remoteConfig)) {
                    Intent intent1 = new Intent(activity, CategoryListActivity.class);
                    intent1.putExtra("connectionInfoModel", connectionInfo);
                    intent1.putExtra("media_type", "catch_up");
                    startActivity(intent1);
                } else {
                    Toast.makeText(activity,
                            activity.getResources().getString(R.string.no_permission),
                            Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.ll_recording:
                openRecordings();
                break;
            case R.id.ll_multi_screen:
                openMultiScreen();
                break;
            // System settings sit behind a confirm dialog. On confirm, the TV settings app's main
            // activity is launched by explicit component when that package is installed, otherwise
            // the generic settings action is used; any launch failure is caught and shown as a
            // short toast.
            case R.id.iv_setting:
                AppCompatActivity hostActivity = this.activity;
                DialogUtils.showConfirmDialog(hostActivity, hostActivity.getResources().
                        getString(R.string.str_system_setting_warning), new DialogCallbacks.ConfirmDialogListener() {
                    @Override
                    public void onConfirm(Dialog dialog) {
                        dialog.dismiss();
                        try {
                            String packName = "com.android.tv.settings";
                            if (UtilMethods.isPackageInstalled(activity, packName)) {
                                Intent intent = new Intent();
                                // Marks the external settings activity to start in its own task.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setComponent(new ComponentName(packName, packName + ".MainSettings"));
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                                DashboardSevenTeenFragment.this.startActivity(intent);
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
            // Opens the system Wi-Fi settings screen directly, with no confirmation.
            case R.id.iv_wifi:
                Intent intentWifi = new Intent(Settings.ACTION_WIFI_SETTINGS);
                startActivity(intentWifi);
                break;
            case R.id.iv_refresh:
                openRefreshPlaylist();
                break;
            // Both modes confirm and then run the same logout; only the prompt differs. The login
            // flag is cleared before logout so the session reads as logged out from that point.
            case R.id.llplaylist:
                if (UtilMethods.isXstreamMode(remoteConfig)) {
                    String str_logout = "Are you sure want to Logout?";
                    DialogUtils.showConfirmDialog(activity, str_logout, new DialogCallbacks.ConfirmDialogListener() {
                        @Override
                        public void onConfirm(Dialog dialog) {
                            SessionState.isLoggedIn = false;
                            logout();
                        }

                        @Override
                        public void onCancel(Dialog dialog) {

                        }
                    });
                } else {
                    String str_switch_profile = "Are you sure want to switch profile?";
                    DialogUtils.showConfirmDialog(activity, str_switch_profile, new DialogCallbacks.ConfirmDialogListener() {
                        @Override
                        public void onConfirm(Dialog dialog) {
                            SessionState.isLoggedIn = false;
                            logout();
                        }

                        @Override
                        public void onCancel(Dialog dialog) {

                        }
                    });
                }
                break;
            case R.id.ll_account:
                openAccount();
                break;
            // Logout confirms with a warning from resources; the dialog is dismissed before logout
            // starts.
            case R.id.iv_logout:
                AppCompatActivity activity1 = this.activity;
                DialogUtils.showConfirmDialog(activity1, activity1.getResources().
                        getString(R.string.str_logout_warning), new DialogCallbacks.ConfirmDialogListener() {
                    @Override
                    public void onConfirm(Dialog dialog) {
                        dialog.dismiss();
                        logout();
                    }

                    @Override
                    public void onCancel(Dialog dialog) {
                        dialog.dismiss();
                    }
                });
                break;
            // Switching account has no confirmation: the login flag is cleared and the switch is
            // handed to AppUtils with the connection and remote config.
            case R.id.iv_switch_account:
                SessionState.isLoggedIn = false;
                AppUtils.switchAccount(activity, connectionInfo, remoteConfig);
                break;
            // The reminder list is opened with the catch-up media type extra.
            case R.id.iv_reminder_list:
                Intent intent6 = new Intent(activity, RemainderListActivity.class);
                intent6.putExtra("connectionInfoModel", connectionInfo);
                intent6.putExtra("media_type", "catch_up");
                startActivity(intent6);
                break;
            // The two app-list ids lead to the same settings screen with the app-list request.
            case R.id.ll_app_list:
            case R.id.iv_app_list:
                Intent intent3 = new Intent(activity, SettingsFragmentActivity.class);
                intent3.putExtra("connectionInfoModel", connectionInfo);
                intent3.putExtra("req_name", RequestNames.APP_LIST);
                intent3.putExtra("req_tag", 22);
                startActivity(intent3);
                break;
            // The lock icon opens the settings screen with the lock-app-list request.
            case R.id.iv_lock_app_list:
                Intent intent4 = new Intent(activity, SettingsFragmentActivity.class);
                intent4.putExtra("connectionInfoModel", connectionInfo);
                intent4.putExtra("req_name", RequestNames.LOCK_APP_LIST);
                intent4.putExtra("req_tag", 23);
                startActivity(intent4);
                break;
            // Ignored until playChannelAt has chosen a channel; then the channel and its category
            // name go to the live TV screen in full-screen mode.
            case R.id.fl_player:
                if (currentChannel == null) {
                    break;
                }
                Intent intent8 = new Intent(activity, LiveTVActivity.class);
                intent8.putExtra("media_type", "live_fullscreen");
                intent8.putExtra("connectionInfoModel", connectionInfo);
                intent8.putExtra("currentPlayingChannel", currentChannel);
                intent8.putExtra("currentlySelectedGroupName", currentChannel.getLiveTVModel().getCategory_name());
                activity.startActivity(intent8);
                break;
            // Opens the live TV screen with the radio media type; no channel is passed, so the
            // screen picks its own.
            case R.id.iv_radio:
                Intent intent9 = new Intent(activity, LiveTVActivity.class);
                intent9.putExtra("connectionInfoModel", connectionInfo);
                intent9.putExtra("media_type", "radio_streams");
                startActivity(intent9);
                break;
        }
    }

    /**
     * Opens the settings screen with the upgrade request and the connection.
     */
    private void openPremiumUpgrade(ConnectionInfoModel connectionInfo) {
        Intent i = new Intent(activity, SettingsFragmentActivity.class);
        i.putExtra("connectionInfoModel", connectionInfo);
        i.putExtra("req_name", RequestNames.UPGRADE);
        i.putExtra("req_tag", 20);
        startActivity(i);
    }

    /**
     * Unsubscribed users are offered a rewarded-ad unlock when an ad is loaded, in-app
     * subscriptions are on and the ad is ready. Otherwise, and for subscribed users, the VPN
     * screen opens only when remote config turns VPN on, else a long no-permission toast shows.
     */
    private void openVPNSettings(ConnectionInfoModel connectionInfo) {
        if (!remoteConfig.isIs_subscribed()) {
            // This check reads the activity's own remote config object for the in-app status,
            // while the VPN and subscription flags come from this fragment's remoteConfig.
            if (activity.rewardedAd != null && activity.remoteConfigModel.getSub_in_app_status() && AppUtils.isRewardedAdReady(activity.rewardedAd)) {
                AppUtils.showRewardedUnlockDialog(activity, activity.getString(R.string.str_rewarded_unlock_vpn_header),
                        activity.getString(R.string.str_rewarded_unlock_vpn_text),
                        activity.rewardedAd);
            } else {
                if (remoteConfig != null && remoteConfig.isIs_vpn_on()) {
                    Intent intent = new Intent(activity, SettingsFragmentActivity.class);
                    intent.putExtra("connectionInfoModel", connectionInfo);
                    intent.putExtra("req_name", RequestNames.VPN);
                    intent.putExtra("req_tag", 19);
                    startActivity(intent);
                } else {
                    Toast.makeText(activity,
                            activity.getResources().getString(R.string.no_permission),
                            Toast.LENGTH_LONG).show();
                }
            }
        } else {
            if (remoteConfig != null && remoteConfig.isIs_vpn_on()) {
                Intent intent = new Intent(activity, SettingsFragmentActivity.class);
                intent.putExtra("connectionInfoModel", connectionInfo);
                intent.putExtra("req_name", RequestNames.VPN);
                intent.putExtra("req_tag", 19);
                startActivity(intent);
            } else {
                Toast.makeText(activity,
                        activity.getResources().getString(R.string.no_permission),
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Opens the settings screen with the account request.
     */
    private void openAccount() {
        Intent intent2 = new Intent(activity, SettingsFragmentActivity.class);
        intent2.putExtra("connectionInfoModel", connectionInfo);
        intent2.putExtra("req_name", RequestNames.ACCOUNT);
        intent2.putExtra("req_tag", 1);
        startActivity(intent2);
    }

    /**
     * Opens the settings screen with the refresh request, where the playlist is reloaded.
     */
    private void openRefreshPlaylist() {
        Intent intent4 = new Intent(activity, SettingsFragmentActivity.class);
        intent4.putExtra("connectionInfoModel", connectionInfo);
        intent4.putExtra("req_name", RequestNames.REFRESH);
        intent4.putExtra("req_tag", 17);
        startActivity(intent4);
    }

    /**
     * Delegates to UtilMethods, which receives remote config along with the activity and
     * connection.
     */
    private void openSettings(ConnectionInfoModel connectionInfo) {
        UtilMethods.openSettings(remoteConfig, activity, connectionInfo);
    }

    /**
     * Opens the multi-screen activity with only the connection as extra.
     */
    private void openMultiScreen() {
        Intent intent3 = new Intent(activity, MultiScreenActivity.class);
        intent3.putExtra("connectionInfoModel", connectionInfo);
        startActivity(intent3);
    }

    /**
     * EPG is reached through the category list with the "epg" media type.
     */
    private void openEPG() {
        Intent intent1 = new Intent(activity, CategoryListActivity.class);
        intent1.putExtra("connectionInfoModel", connectionInfo);
        intent1.putExtra("media_type", "epg");
        startActivity(intent1);
    }

    /**
     * Recently watched items use the universal search screen in its history mode.
     */
    private void openRecentlyWatched() {
        Intent intent4 = new Intent(activity, UniversalSearchHistoryLiveActivity.class);
        intent4.putExtra("connectionInfoModel", connectionInfo);
        intent4.putExtra("media_type", "universal_history");
        startActivity(intent4);
    }

    /**
     * Favourites use the same universal search screen in its favourite mode.
     */
    private void openFavourite() {
        Intent intent2 = new Intent(activity, UniversalSearchHistoryLiveActivity.class);
        intent2.putExtra("connectionInfoModel", connectionInfo);
        intent2.putExtra("media_type", "universal_favourite");
        startActivity(intent2);
    }

    /**
     * Hands the stream type ("live", "movie" or "series" from onClick) to UtilMethods along with
     * the connection.
     */
    private void openStreamList(String streamType) {
        UtilMethods.openStreamCategory(activity, connectionInfo, streamType);
    }

    /**
     * Recordings go through shareRecordings, which picks between the external recording app and
     * the plugin screen.
     */
    private void openRecordings() {
        shareRecordings();
    }

    /**
     * Loads the URL into the shared player asynchronously and wires listeners for start, errors
     * and buffering; a null or empty URL instead shows the no-content text, hides the spinner and
     * removes the preview click handler.
     */
    private void playUrl(String url) {
        UtilMethods.logDebug("groupList123_url", url + "");
        if (url != null && !url.equalsIgnoreCase("")) {
            try {
                // reset returns the player to the idle state so setDataSource is legal on a player
                // that already held a source from an earlier attempt.
                mediaPlayer.reset();
                Map<String, String> headers = new HashMap<>();
                // One request header, with name and value from remote config, is sent with the
                // stream request.
                headers.put(remoteConfig.getOnlineHeaderKey(), remoteConfig.getOnlineHeaderValue());
                mediaPlayer.setDataSource(activity, Uri.parse(url), headers);
                // prepareAsync returns at once; playback begins in the prepared listener, and the
                // spinner shows until then.
                mediaPlayer.prepareAsync();
                progressBar.setVisibility(View.VISIBLE);
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        // If the fragment paused while preparing, the player stays prepared and
                        // the spinner stays visible; the next onResume calls playChannelAt, which
                        // resets and prepares again.
                        if (!isPaused) {
                            progressBar.setVisibility(View.GONE);
                            mediaPlayer.start();
                            isStreamStarted = true;
                        }
                    }
                });
                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        // Each error moves to the next channel index: retryCount grows by one and,
                        // unless logout disabled retries, playChannelAt runs again. Example: an
                        // error on index 0 tries index 1; once the index passes the list size,
                        // playUrl receives null and shows no content.
                        UtilMethods.logDebug("groupList123_error", what + "");
                        retryCount++;
                        if (!isRetryDisabled) {
                            playChannelAt(retryCount);
                        }
                        // Returning true marks the error as handled, so MediaPlayer does not go on
                        // to call a completion listener.
                        return true;
                    }
                });
                mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(MediaPlayer mp, int what, int extra) {
                        UtilMethods.logDebug("groupList123_onInfo", what + "");
                        // The spinner follows buffering start and end events so it reappears while
                        // a live stream stalls.
                        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                            progressBar.setVisibility(View.VISIBLE);
                        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                            progressBar.setVisibility(View.GONE);
                        }
                        return false;
                    }
                });
            } catch (Exception e) {
                // Exceptions from reset, setDataSource or prepareAsync are printed and end this
                // attempt without moving to another channel.
                e.printStackTrace();
            }
        } else {
            noContentText.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            // Removing the click listener keeps the fl_player case in onClick from running when
            // nothing plays.
            playerContainer.setOnClickListener(null);
        }
    }

    /**
     * Picks the channel to preview and resolves its URL off the main thread, then plays it. A
     * saved current channel wins at position 0. When none is saved, or after an error has moved
     * position past 0, position indexes the EPG list for the category of the first live channel.
     * If position is past the end (for example position 3 in a list of 3), no channel is chosen
     * and playUrl shows the no-content state.
     */
    @SuppressLint("StaticFieldLeak")
    private void playChannelAt(int position) {
        // streamUrl stays null when no channel or model is found, and that null reaches playUrl in
        // onPostExecute.
        new BackgroundTask<Void, Void>() {
            private String streamUrl;

            @Override
            public void onPreExecute() {
                super.onPreExecute();
                // The spinner shows and the started flag clears before the lookup, so onPause does
                // not call pause on a player that is about to be reset.
                progressBar.setVisibility(View.VISIBLE);
                isStreamStarted = false;
            }

            @Override
            public Void doInBackground(Void... voids) {
                // Only the first entry of this list is used, to name the category whose EPG list
                // is indexed by position.
                List<LiveChannelModel> liveChannelList = AppDatabase.getInstance(activity)
                        .getLiveChannels(connectionInfo.getUid(), true, "live");
                LiveChannelWithEpgModel savedChannel = AppDatabase.getInstance(activity)
                        .getLastPlayedChannel(connectionInfo.getUid());
                // Example: with a saved channel and position 0 the saved channel plays; with
                // position 2 the third entry of the first category's EPG list plays if that list
                // has more than 2 entries.
                if (savedChannel==null || position > 0) {
                    // Cleared first so an out-of-range position or empty lists leave no stale
                    // channel for the fl_player click.
                    currentChannel = null;
                    if (liveChannelList != null && !liveChannelList.isEmpty()) {
                        List<LiveChannelWithEpgModel> groupList =
                                AppDatabase.getInstance(activity).getLiveChannelsWithEpg(connectionInfo.getUid(),
                                        liveChannelList.get(0).getCategory_name());
                        UtilMethods.logDebug("groupList123_liveChannelList", groupList + "");
                        if (groupList != null) {
                            if (groupList.size() > position) {
                                currentChannel = groupList.get(position);
                            }
                        }
                    }
                } else {
                    currentChannel = savedChannel;
                }
                if (currentChannel != null) {
                    LiveChannelModel channel = currentChannel.getLiveTVModel();
                    if (channel != null) {
                        String url = "";
                        // A stream id that already contains "http" is used as the URL directly;
                        // otherwise AppUtils builds a live "ts" URL from the connection, the id
                        // and the channel's TS and M3U8 links.
                        if (channel.getStream_id().contains("http")) {
                            streamUrl = channel.getStream_id();
                        } else {
                            url = AppUtils.buildStreamUrl(activity, connectionInfo, "live", channel.getStream_id(), "ts", channel.getLinkTS(), channel.getLinkM3u8());
                            streamUrl = url;
                        }
                    }
                }
                return null;
            }

            @Override
            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Runs after the lookup with whatever URL was found, including null, which playUrl
                // treats as no content.
                playUrl(streamUrl);
            }
        }.execute();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared before starting so the prepared listener lets the new stream play.
        isPaused = false;
        try {
            // Each resume starts a fresh lookup at the current retryCount; once errors have moved
            // it past 0 the saved channel is skipped and the later index is used. Exceptions
            // thrown while starting the task are swallowed.
            playChannelAt(retryCount);
        } catch (Exception e) {

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Set first so a stream still preparing is held back by the prepared listener.
        isPaused = true;
        // Pauses only a stream that actually started; a player still preparing is left alone.
        if (mediaPlayer != null && isStreamStarted) {
            mediaPlayer.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * When the recording app is installed, each activity that accepts ACTION_SEND for any type and
     * whose package name contains the recording package gets an explicit intent with theme
     * colours, remote config JSON and the recording path, and these go to a chooser. Otherwise the
     * recording plugin screen opens in settings.
     */
    private void shareRecordings() {
        String pkgname = AppConstants.RECORDING_PACKAGE;
        String action = Intent.ACTION_SEND;
        if (AppUtils.isAppInstalled(activity, pkgname)) {
            List<Intent> targetedShareIntents = new ArrayList<Intent>();
            PackageManager pm = activity.getPackageManager();
            Intent sendIntent = new Intent(action);
            sendIntent.setType("*/*");
            // Lists every installed activity that can receive a send intent of any type; the loop
            // below keeps only those from matching packages.
            List<ResolveInfo> list = pm.queryIntentActivities(sendIntent, 0);
            for (int n = 0; n < list.size(); n++) {
                ResolveInfo ri = list.get(n);
                String packageName = ri.activityInfo.packageName;
                // Matching is by substring, so more than one package or activity can match and
                // each one becomes its own target.
                if (packageName.contains(pkgname)) {
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
                    intent.setAction(action);
                    intent.setType("*/*");
                    // Each target gets its own Bundle and a freshly built ColorModel; the colours
                    // come from this app's resources and are serialized with Gson so the receiving
                    // app can draw in the same theme.
                    Gson gson = new Gson();
                    String remoteConfigStr = gson.toJson(remoteConfig);
                    Bundle bundle = new Bundle();
                    ColorModel colorModelforrecording = new ColorModel();
                    int unselected_btn_color = activity.getResources().getColor(R.color.unselected_btn_color);
                    colorModelforrecording.setUnselected_btn_color(unselected_btn_color);
                    int unselected_categoryList = activity.getResources().getColor(R.color.unselected_categoryList);
                    colorModelforrecording.setUnselected_categoryList(unselected_categoryList);
                    int selected_color = activity.getResources().getColor(R.color.selected_color);
                    colorModelforrecording.setSelected_color(selected_color);
                    colorModelforrecording.setFocused_selected_color(activity.getResources().getColor(R.color.focused_selected_color));
                    int selected_categoryList = activity.getResources().getColor(R.color.selected_categoryList);
                    colorModelforrecording.setSelected_categoryList(selected_categoryList);
                    int secondary_text_color = activity.getResources().getColor(R.color.secondary_text_color);
                    colorModelforrecording.setSecondary_text_color(secondary_text_color);
                    int color_dialog_bg = activity.getResources().getColor(R.color.color_dialog_bg);
                    colorModelforrecording.setColor_dialog_bg(color_dialog_bg);
                    int tab_selected = activity.getResources().getColor(R.color.tab_selected);
                    colorModelforrecording.setTab_selected(tab_selected);
                    int focused_color = activity.getResources().getColor(R.color.focused_color);
                    colorModelforrecording.setFocused_color(focused_color);
                    String colorModelforrecordingStr = gson.toJson(colorModelforrecording);
                    bundle.putString("colorModelforrecording", colorModelforrecordingStr);
                    bundle.putString("remoteConfigModelforrecording", remoteConfigStr);
                    bundle.putString("reqtype", "showrecordinglist");
                    bundle.putString("currently_selected_background_image", AppConstants.BACKGROUND_IMAGE);
                    // The Bundle goes under the same "showrecordinglist" key that its reqtype
                    // value names, alongside this app's package name.
                    intent.putExtra("showrecordinglist", bundle);
                    intent.putExtra("pkgname", activity.getPackageName());
                    // The storage choice and the saved recording path tell the receiver where
                    // recordings are kept.
                    intent.putExtra("ispathotgselected", DashBoardActivity.isPathOtgSelected());
                    intent.putExtra("path", MyApplication.getInstance().getPrefManager().getRecordingPath());
                    // Both component and package are set, so the intent can only resolve to that
                    // one activity.
                    intent.setPackage(packageName);
                    targetedShareIntents.add(intent);
                }
            }
                // With no matching target only a console line is printed and nothing opens.
                if (targetedShareIntents.isEmpty()) {
                    System.out.println("Do not Have Intent");
                } else {
                    // The first intent becomes the chooser's main intent and the rest go in
                    // EXTRA_INITIAL_INTENTS. Example: three matches give one main intent and two
                    // initial intents; a single match gives an empty array.
                    Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "Choose app to share");
                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
                    activity.startActivity(chooserIntent);
                }

        } else {
            // Without the recording app, the settings screen opens with the recording-plugin
            // request.
            Intent intent6 = new Intent(activity, SettingsFragmentActivity.class);
            intent6.putExtra("req_name", RequestNames.RECORDING_PLUGIN);
            intent6.putExtra("req_tag", 12);
            intent6.putExtra("connectionInfoModel", connectionInfo);
            activity.startActivity(intent6);
        }

    }

    @SuppressLint("StaticFieldLeak")
    private void logout() {
        // Retries are disabled before logout starts so a player error raised meanwhile does not
        // start a new preview; the rest of logout is handled by AppUtils.
        isRetryDisabled=true;
        AppUtils.logout(activity, connectionInfo, remoteConfig);
    }

}
