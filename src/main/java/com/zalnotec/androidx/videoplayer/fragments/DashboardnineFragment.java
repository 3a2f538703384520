/*
 * Runs a dashboard screen inside DashBoardActivity: menu clicks open other activities, account,
 * expiry and ticker details come from remote config and stored data, a live channel previews in a
 * TextureView, and a row holds user-chosen app shortcuts. onCreateView binds views, fills them,
 * then loads radio channels and shortcuts on background tasks; onResume starts the preview. The
 * preview goes from loadChannelAt (background lookup) to playStream (main thread), and each player
 * error sends errorCount back into loadChannelAt as the next index. Shortcut edits happen in a
 * full-screen dialog whose grid is rebuilt after each toggle, and the dashboard row is reloaded
 * when it closes.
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
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.zalnotec.androidx.videoplayer.models.ExternalAppModel;
import com.zalnotec.androidx.videoplayer.models.LiveChannelModel;
import com.zalnotec.androidx.videoplayer.models.LiveChannelWithEpgModel;
import com.zalnotec.androidx.videoplayer.models.ModelNotifications;
import com.zalnotec.androidx.videoplayer.models.RemoteConfigModel;
import com.zalnotec.androidx.videoplayer.models.XstreamUserInfoModel;
import com.zalnotec.androidx.videoplayer.models.mode_code.ModelServerinfo;
import com.zalnotec.androidx.videoplayer.utils.UtilMethods;
import com.zalnotec.androidx.videoplayer.views.LiveHorizontalGridView;
import com.zalnotec.androidx.videoplayer.views.MarqueeView;
import com.zalnotec.androidx.videoplayer.views.SevenDashboardTextView;
import com.prime.tv.player.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.AccessChecker;
import unnamed.AnalyticsTracker;
import unnamed.AppConstants;
import unnamed.AppUtils;
import unnamed.AppsGridAdapter;
import unnamed.AppsRowAdapter;
import unnamed.BackgroundTask;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import unnamed.DialogCallbacks;
import unnamed.DialogUtils;
import unnamed.FocusScaleListener;
import unnamed.RequestNames;
import unnamed.SessionState;

/**
 * Implements View.OnClickListener so one onClick serves every view bound in bindViews, and
 * DashBoardActivity.KeyHandler so the host activity can pass key events into handleKeyDown.
 */
public class DashboardnineFragment extends Fragment implements View.OnClickListener, DashBoardActivity.KeyHandler {

    public RelativeLayout tickerLayout;
    public MarqueeView tickerText;
    public static final String TAG = "DashboardnineFragment";
    // TODO: Rename parameter arguments, choose names that match
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    public static final String ARG_PARAM1 = "param1";
    public static final String ARG_PARAM2 = "param2";

    // TODO: Rename and change types of parameters
    public String argParam1;
    public String argParam2;
    /**
     * Host activity, cast once in onCreate; the lookups, intents, dialogs and database calls below
     * all use it as their Context.
     */
    public DashBoardActivity dashboardActivity;
    /**
     * Assigned in bindData from MyApplication; updateTicker, the click handlers, openRecordingList
     * and playStream all read it afterwards.
     */
    public RemoteConfigModel remoteConfig;
    public ConnectionInfoModel connectionInfo;
    public LinearLayout accountLayout, playlistLayout;
    public SevenDashboardTextView liveTvItem;
    public SevenDashboardTextView moviesItem;
    public SevenDashboardTextView seriesItem;
    public SevenDashboardTextView epgItem;
    public SevenDashboardTextView vpnItem;
    public SevenDashboardTextView recentItem;
    public SevenDashboardTextView favouriteItem;
    public SevenDashboardTextView settingsItem;
    public SevenDashboardTextView catchUpItem;
    public SevenDashboardTextView recordingItem;
    public SevenDashboardTextView multiScreenItem;
    public SevenDashboardTextView searchItem;
    public SevenDashboardTextView appListItem;

    public ImageView lockAppListIcon;
    public ImageView appListIcon;
    public ImageView logoutIcon;
    public ImageView searchIcon, radioIcon;
    public ImageView settingsIcon;
    public ImageView wifiIcon;
    public TextView accountNameText;
    public TextView tickerTitleText;
    public ImageView appLogo;
    /**
     * Set only after onPrepared has started the player, and cleared when loadChannelAt begins a
     * new lookup; onPause reads it so pause is called only on a started player.
     */
    public boolean playing = false;
    /**
     * True between onPause and onResume; onPrepared checks it so a stream that finishes preparing
     * while the screen is paused is not started.
     */
    public boolean paused = false;
    public MediaPlayer mediaPlayer;
    public FrameLayout playerContainer;
    public TextureView textureView;
    public ProgressBar progressBar;
    public SevenDashboardTextView refreshItem;
    public TextView expireDateText;
    public ImageView switchAccountIcon, notificationIcon, reminderIcon;
    /**
     * Doubles as the preview's channel index: 0 means the last-played channel if one is stored,
     * and each playback error adds one, so after two errors both the error path and onResume
     * request index 2 of the category group.
     */
    public int errorCount = 0;
    /**
     * Channel last picked by loadChannelAt; a click on the player container opens it full screen,
     * and while it is null that click does nothing.
     */
    public LiveChannelWithEpgModel currentChannel;
    public List<LiveChannelModel> radioChannels = new ArrayList<>();
    public boolean hasRadio = false;


    // App list
    public List<ExternalAppModel> installedApps;
    /**
     * Saved shortcut list, replaced by each database load in setupAppsGrid and loadAddedApps;
     * setupAppsRow reverses it in place and loadInstalledApps compares against it.
     */
    public List<ExternalAppModel> addedApps;
    public AppsRowAdapter appsRowAdapter;
    public AppsGridAdapter installedAppsAdapter;
    public LiveHorizontalGridView appsGrid;
    public Dialog appListDialog;
    public VerticalGridView dialogAppsGrid;
    public View emptyView;
    public ImageView refreshIcon;
    public SevenDashboardTextView addAppsItem;
    /**
     * Adapter position of the last selected item in the dashboard shortcut row; it starts at -1,
     * which handleLeftFromApps treats the same as the first item.
     */
    public int selectedAppPosition = -1;
    /**
     * Set to "apps" once an item in the shortcut row is selected; handleLeftFromApps acts only
     * while it holds that value.
     */
    public String focusedSection = null;
    public ModelNotifications notificationModel;


    /**
     * Set by logout; once true, playback errors no longer trigger the next channel lookup.
     */
    public boolean isLoggingOut = false;

    /**
     * Surface wrapping the TextureView's texture; created when the texture becomes available and
     * released when the texture is destroyed.
     */
    private Surface previewSurface;

    public DashboardnineFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment DashboardnineFragment.
     */

    public static DashboardnineFragment newInstance(String param1, String param2) {
        DashboardnineFragment fragment = new DashboardnineFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the host to be a DashBoardActivity; any other host makes it throw
        // ClassCastException.
        dashboardActivity = (DashBoardActivity) getActivity();
        // Arguments exist only when the fragment was built through newInstance; otherwise both
        // parameter strings stay null.
        if (getArguments() != null) {
            argParam1 = getArguments().getString(ARG_PARAM1);
            argParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    /**
     * Parses the stored notifications JSON with Gson and shows the ticker only when that yields an
     * object and the remote config ticker flag is on; in every other case the ticker layout is
     * hidden. It reads remoteConfig, which is why bindData calls it last.
     */
    private void updateTicker() {
        Gson gson = new Gson();
        notificationModel = gson.fromJson(MyApplication.getInstance().getPrefManager().getNotificationsJson(), ModelNotifications.class);

        if (notificationModel != null) {
            if (remoteConfig.getDashbord_ticker()) {
                tickerLayout.setVisibility(View.VISIBLE);
                tickerTitleText.setText(notificationModel.getTitle());
                tickerText.setText(notificationModel.getMsg());
                tickerText.startMarquee();
            } else {
                tickerLayout.setVisibility(View.GONE);
            }

        } else {
            tickerLayout.setVisibility(View.GONE);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Copied from the activity's static field before bindViews and bindData run, since
        // bindData and the later preview lookups read connectionInfo.
        connectionInfo = DashBoardActivity.connectionInfo;
        View view = inflater.inflate(R.layout.fragment_dashboard_nine, container, false);
        AnalyticsTracker.trackScreen("Dashboard 9 layout", dashboardActivity);
        AnalyticsTracker.getInstance().trackLayout("9 layout");
        // Order matters: bindViews assigns every view field, bindData writes into those views, and
        // the two background loads touch views from their onPostExecute.
        bindViews(view);
        bindData();
        loadRadioChannels();
        loadAddedApps();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // bindViews creates a new player with each view, so the one for this view goes with it.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the player only if onDestroyView has not already released it and set the field
        // to null.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
        // MediaPlayer.pause is valid only on a started player, and playing becomes true only after
        // onPrepared has called start.
        if (mediaPlayer != null && playing) {
            mediaPlayer.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the flag and (re)starts the preview.
        paused = false;
        // Without a connection there is no account uid for the channel lookup, so no preview
        // starts. Passing errorCount resumes at the fallback index already reached; on a first
        // show it is 0, which picks the last-played channel if one is stored.
        if (connectionInfo != null) {
            loadChannelAt(errorCount);
        }
    }

    /**
     * Looks up every view in the inflated layout, wires focus and click listeners to this
     * fragment, creates the preview MediaPlayer and gives initial focus to the live TV item. It
     * must run before bindData and before the background loads that write into these views.
     */
    private void bindViews(View v) {
        liveTvItem = v.findViewById(R.id.ll_livetv);
        moviesItem = v.findViewById(R.id.ll_movies);
        seriesItem = v.findViewById(R.id.ll_series);
        epgItem = v.findViewById(R.id.ll_epg);
        vpnItem = v.findViewById(R.id.ll_vpn);
        recentItem = v.findViewById(R.id.ll_recent);
        favouriteItem = v.findViewById(R.id.ll_favourite);
        settingsItem = v.findViewById(R.id.ll_settings);
        catchUpItem = v.findViewById(R.id.ll_catch_up);
        recordingItem = v.findViewById(R.id.ll_recording);
        multiScreenItem = v.findViewById(R.id.ll_multi_screen);
        searchItem = v.findViewById(R.id.ll_search);
        appListItem = v.findViewById(R.id.ll_app_list);
        refreshItem = v.findViewById(R.id.ll_refreshdata);

        accountLayout = v.findViewById(R.id.ll_account);
        playlistLayout = v.findViewById(R.id.llplaylist);
        tickerLayout = v.findViewById(R.id.rl_tickerinfo);

        lockAppListIcon = v.findViewById(R.id.iv_lock_app_list);
        appListIcon = v.findViewById(R.id.iv_app_list);
        switchAccountIcon = v.findViewById(R.id.iv_switch_account);
        logoutIcon = v.findViewById(R.id.iv_logout);
        searchIcon = v.findViewById(R.id.iv_search);
        settingsIcon = v.findViewById(R.id.iv_setting);
        refreshIcon = v.findViewById(R.id.iv_refresh);
        wifiIcon = v.findViewById(R.id.iv_wifi);
        accountNameText = v.findViewById(R.id.tv_account_name);
        tickerTitleText = v.findViewById(R.id.txt_tickertitle);
        tickerText = v.findViewById(R.id.txttickertext);
        expireDateText = v.findViewById(R.id.tv_expire_date);
        appLogo = v.findViewById(R.id.app_logo);
        playerContainer = v.findViewById(R.id.fl_player);
        textureView = v.findViewById(R.id.texture_view);
        progressBar = v.findViewById(R.id.progressBar_player);
        appsGrid = v.findViewById(R.id.rv_apps);
        addAppsItem = v.findViewById(R.id.ll_addapps1);
        this.emptyView = v.findViewById(R.id.viewnotfound);
        // The empty placeholder shows and the shortcut row stays hidden until setupAppsRow finds
        // saved shortcuts.
        emptyView.setVisibility(View.VISIBLE);

        notificationIcon = v.findViewById(R.id.ivNotification);
        notificationIcon.setOnFocusChangeListener(new FocusScaleListener(notificationIcon, 1.7f));
        notificationIcon.setOnClickListener(this);

        // The notification icon appears only on devices that AppUtils does not report as TV
        // devices.
        if (!AppUtils.isTvDevice(dashboardActivity)) {
            notificationIcon.setVisibility(View.VISIBLE);
        } else {
            notificationIcon.setVisibility(View.GONE);
        }

        appsGrid.setVisibility(View.GONE);

        // A new player for each inflated view; onDestroyView releases it. The listener below
        // attaches the player's output only once the texture exists, and its null check skips that
        // if the player has already been released.
        mediaPlayer = new MediaPlayer();
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                if (mediaPlayer != null) {
                    // Kept in a field so onSurfaceTextureDestroyed can release this same Surface.
                    previewSurface = new Surface(surface);
                    mediaPlayer.setSurface(previewSurface);
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                if (previewSurface != null) {
                    previewSurface.release();
                    previewSurface = null;
                }
                // Returning true tells the TextureView to release the SurfaceTexture itself.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {

            }
        });
        reminderIcon = v.findViewById(R.id.iv_reminder_list);
        reminderIcon.setOnFocusChangeListener(new FocusScaleListener(reminderIcon, 1.7f));
        reminderIcon.setOnClickListener(this);
        radioIcon = v.findViewById(R.id.iv_radio);
        radioIcon.setOnFocusChangeListener(new FocusScaleListener(radioIcon, 1.7f));
        //Configures the dashboard menu items.
        liveTvItem.setupItem(dashboardActivity.getString(R.string.str_dashboard_live_tv), Gravity.CENTER, R.drawable.new_ic_tv, (int) dashboardActivity.getResources().getDimension(R.dimen.dashboard_image_size_mastermind_30));
        moviesItem.setupItem(dashboardActivity.getString(R.string.str_dashboard_movie), Gravity.CENTER, R.drawable.new_ic_movies, (int) dashboardActivity.getResources().getDimension(R.dimen.dashboard_image_size_mastermind_30));
        seriesItem.setupItem(dashboardActivity.getString(R.string.str_dashboard_series), Gravity.CENTER, R.drawable.new_ic_series, (int) dashboardActivity.getResources().getDimension(R.dimen.dashboard_image_size_mastermind_30));
        vpnItem.setupItem(dashboardActivity.getString(R.string.str_dashboard_vpn), Gravity.CENTER, R.drawable.ic_settings_vpn_svg, (int) dashboardActivity.getResources().getDimension(R.dimen.dashboard_image_size_mastermind_30));
        appListItem.setupItem(dashboardActivity.getString(R.string.str_dashboard_app_list), Gravity.CENTER, R.drawable.ic_settings_app, (int) dashboardActivity.getResources().getDimension(R.dimen.dashboard_image_size_mastermind_30));
        refreshItem.setupItem(dashboardActivity.getString(R.string.str_refresh), Gravity.CENTER, R.drawable.ic_refresh_fullwhite_svg, (int) dashboardActivity.getResources().getDimension(R.dimen.dashboard_image_size_mastermind_30));
        addAppsItem.setupItem(dashboardActivity.getString(R.string.appsortcut), Gravity.CENTER, R.drawable.ic_round_apps_24, (int) dashboardActivity.getResources().getDimension(R.dimen.dashboard_image_size_mastermind_30));
        epgItem.setupItem(dashboardActivity.getString(R.string.str_dashboard_epg), Gravity.CENTER, R.drawable.new_ic_epg, (int) dashboardActivity.getResources().getDimension(R.dimen.dashboard_image_size_mastermind_30));
        recentItem.setupItem(dashboardActivity.getString(R.string.str_dashboard_recents), Gravity.CENTER, R.drawable.new_ic_history, (int) dashboardActivity.getResources().getDimension(R.dimen.dashboard_image_size_mastermind_30));
        favouriteItem.setupItem(dashboardActivity.getString(R.string.str_dashboard_favourites), Gravity.CENTER, R.drawable.new_ic_favourites, (int) dashboardActivity.getResources().getDimension(R.dimen.dashboard_image_size_mastermind_30));
        settingsItem.setupItem(dashboardActivity.getString(R.string.str_dashboard_settings), Gravity.CENTER, R.drawable.new_ic_settings, (int) dashboardActivity.getResources().getDimension(R.dimen.dashboard_image_size_mastermind_30));
        catchUpItem.setupItem(dashboardActivity.getString(R.string.str_dashboard_catch_up), Gravity.CENTER, R.drawable.new_ic_catch_up, (int) dashboardActivity.getResources().getDimension(R.dimen.dashboard_image_size_mastermind_30));
        recordingItem.setupItem(dashboardActivity.getString(R.string.str_dashboard_recording), Gravity.CENTER, R.drawable.new_ic_recording, (int) dashboardActivity.getResources().getDimension(R.dimen.dashboard_image_size_mastermind_30));
        multiScreenItem.setupItem(dashboardActivity.getString(R.string.str_dashboard_multi_screen), Gravity.CENTER, R.drawable.new_ic_multi_screen, (int) dashboardActivity.getResources().getDimension(R.dimen.dashboard_image_size_mastermind_30));
        searchItem.setupItem(dashboardActivity.getString(R.string.str_search), Gravity.CENTER, R.drawable.ic_search_svg, (int) dashboardActivity.getResources().getDimension(R.dimen.dashboard_image_size_mastermind_30));
        //Configures the focus and click listeners.
        appListIcon.setOnFocusChangeListener(new FocusScaleListener(appListIcon, 1.7f));
        searchIcon.setOnFocusChangeListener(new FocusScaleListener(searchIcon, 1.7f));
        settingsIcon.setOnFocusChangeListener(new FocusScaleListener(settingsIcon, 1.7f));
        wifiIcon.setOnFocusChangeListener(new FocusScaleListener(wifiIcon, 1.7f));
        refreshIcon.setOnFocusChangeListener(new FocusScaleListener(refreshIcon, 1.7f));
        logoutIcon.setOnFocusChangeListener(new FocusScaleListener(logoutIcon, 1.7f));
        switchAccountIcon.setOnFocusChangeListener(new FocusScaleListener(switchAccountIcon, 1.7f));
        lockAppListIcon.setOnFocusChangeListener(new FocusScaleListener(lockAppListIcon, 1.7f));
        appListItem.setOnClickListener(this);
        accountLayout.setOnClickListener(this);
        playlistLayout.setOnClickListener(this);
        searchItem.setOnClickListener(this);
        liveTvItem.setOnClickListener(this);
        moviesItem.setOnClickListener(this);
        seriesItem.setOnClickListener(this);
        epgItem.setOnClickListener(this);
        vpnItem.setOnClickListener(this);
        favouriteItem.setOnClickListener(this);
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
        playerContainer.setOnClickListener(this);
        radioIcon.setOnClickListener(this);
        refreshItem.setOnClickListener(this);
        addAppsItem.setOnClickListener(this);
        // Initial focus lands on the live TV item, so D-pad navigation starts from there.
        liveTvItem.requestFocus();
    }


    /**
     * Reads the stored Xtream user info for this account on a background thread and writes the
     * formatted expiry into expireDateText on the main thread. A missing or empty expiry shows the
     * unlimited string, and a null record leaves the text as it was.
     */
    @SuppressLint("StaticFieldLeak")
    private void loadExpiryDate() {
        new BackgroundTask<Void, Void>() {
            public XstreamUserInfoModel userInfo;
            public String expiryText;

            @Override
            public Void doInBackground(Void... voids) {
                userInfo = AppDatabase.getInstance(dashboardActivity).getXstreamUserInfo(connectionInfo.getUid());
                return null;
            }

            @Override
            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if (userInfo != null) {
                    if (userInfo != null && userInfo.getExpiry_date() != null && !userInfo.getExpiry_date().equalsIgnoreCase("")) {
                        String dueDate = userInfo.getExpiry_date();
                        // The stored value is scaled by 1000 to milliseconds before formatting, so
                        // "1000" becomes 1,000,000 ms; a non-numeric value makes parseLong throw
                        // NumberFormatException.
                        expiryText = UtilMethods.formatDate(Long.parseLong(dueDate) * 1000L, "dd MMM yyyy");
                    } else {
                        expiryText = dashboardActivity.getString(R.string.str_unlimited);
                    }
                    UtilMethods.logDebug("expire123_", String.valueOf(expiryText));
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
     * Fetches all live channels on a background thread; a non-empty result sets hasRadio and
     * reveals the radio icon. An empty or null result sets hasRadio false and leaves the icon's
     * visibility as it was.
     */
    @SuppressLint("StaticFieldLeak")
    private void loadRadioChannels() {
        new BackgroundTask<Void, Void>() {
            @Override
            public Void doInBackground(Void... voids) {
                radioChannels = AppDatabase.getInstance(dashboardActivity).getAllLiveChannels();
                return null;
            }

            @Override
            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if (radioChannels != null) {
                    if (!radioChannels.isEmpty()) {
                        hasRadio = true;
                        radioIcon.setVisibility(View.VISIBLE);
                    } else {
                        hasRadio = false;
                    }
                } else {
                    hasRadio = false;
                }
            }
        }.execute();
    }


    /**
     * Fills the static parts of the screen: logo, account name, which header icons show according
     * to remote config, the expiry date and the ticker. Several checks below set the same two
     * icons, switch-account and logout, so whichever check runs last decides.
     */
    private void bindData() {
        AppUtils.loadImage(dashboardActivity, "app_logo", appLogo, R.drawable.logo_wide);
        remoteConfig = MyApplication.getRemoteConfig();
        String providerName = MyApplication.getInstance().getPrefManager().getAppName();
        // A specific stored app name shows switch-account instead of logout; when remote config is
        // present, the checks further down override this choice.
        if (providerName != null && providerName.equalsIgnoreCase("Purple IPTV")) {
            switchAccountIcon.setVisibility(View.VISIBLE);
            logoutIcon.setVisibility(View.GONE);
        } else {
            switchAccountIcon.setVisibility(View.GONE);
            logoutIcon.setVisibility(View.VISIBLE);
        }
        if (DashBoardActivity.connectionInfo != null) {
            AppUtils.setAccountName(accountNameText, DashBoardActivity.connectionInfo);
        } else {
            accountNameText.setText(dashboardActivity.getString(R.string.unknown));
        }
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
            remoteConfig.isShowAppList();
            if (remoteConfig.isPrivate_menu()) {
                lockAppListIcon.setVisibility(View.VISIBLE);
            } else {
                lockAppListIcon.setVisibility(View.GONE);
            }
            // Overrides the app-name choice: when isXstreamMode is true logout shows, otherwise
            // switch-account shows.
            if (UtilMethods.isXstreamMode(remoteConfig)) {
                switchAccountIcon.setVisibility(View.GONE);
                logoutIcon.setVisibility(View.VISIBLE);
            } else {
                switchAccountIcon.setVisibility(View.VISIBLE);
                logoutIcon.setVisibility(View.GONE);
            }
            // A passing access check forces switch-account visible after the mode check. Example:
            // Xtream mode plus granted access ends with switch-account visible and logout hidden.
            if (AccessChecker.checkAccess(remoteConfig, DashBoardActivity.connectionInfo)) {
                switchAccountIcon.setVisibility(View.VISIBLE);
                logoutIcon.setVisibility(View.GONE);
            }
        }
        if (connectionInfo != null) {
            // Code-mode accounts carry their server info as JSON on the connection itself, so the
            // expiry is parsed here; other accounts read it from the database through
            // loadExpiryDate.
            if (FetchDataActivity.isCodeMode(connectionInfo)) {
                try {
                    Gson gson = new Gson();
                    ModelServerinfo serverInfo = gson.fromJson(connectionInfo.getCodelogindata(), ModelServerinfo.class);
                    String expDate;
                    if (serverInfo != null) {
                        if (serverInfo.getUserInfo() != null && serverInfo.getUserInfo().getExpDate() != null) {
                            expDate = serverInfo.getUserInfo().getExpDate();
                            // The server's value is multiplied by 1000 into milliseconds before
                            // formatting; a non-numeric value throws, and the catch below shows
                            // N/A.
                            String formattedDate = UtilMethods.formatDate(Long.parseLong(expDate) * 1000L, "dd MMM yyyy");
                            expireDateText.setText(formattedDate);
                            new StringBuilder().append("bindData: exp date: ").append(formattedDate);
                        } else
                            expireDateText.setText("N/A");

                    } else {
                        expireDateText.setText("N/A");

                    }
                } catch (Exception e) {
                    // JSON and number parse failures both end here and fall back to N/A.
                    e.printStackTrace();
                    expireDateText.setText("N/A");
                }
            } else {
                loadExpiryDate();
            }
        }
        // Runs last because updateTicker reads remoteConfig, which is assigned earlier in this
        // method.
        updateTicker();
    }

    /**
     * Dispatches on the clicked view's id. Most cases start an activity with the account in the
     * connectionInfoModel extra; screens opened through SettingsFragmentActivity are chosen by the
     * req_name and req_tag extras, such as APP_LIST with 22, ACCOUNT with 1 or REFRESH with 17.
     */
    @Override
    public void onClick(View view) {
        AnalyticsTracker.getInstance().trackClick(view, this);
        Intent intent;
        switch (view.getId()) {
            case R.id.iv_app_list:
            case R.id.ll_app_list:
                intent = new Intent(dashboardActivity, SettingsFragmentActivity.class);
                intent.putExtra("connectionInfoModel", connectionInfo);
                intent.putExtra("req_name", RequestNames.APP_LIST);
                intent.putExtra("req_tag", 22);
                startActivity(intent);
                break;
            case R.id.iv_lock_app_list:
                intent = new Intent(dashboardActivity, SettingsFragmentActivity.class);
                intent.putExtra("connectionInfoModel", connectionInfo);
                intent.putExtra("req_name", RequestNames.LOCK_APP_LIST);
                intent.putExtra("req_tag", 23);
                startActivity(intent);
                break;
            case R.id.ll_account:
                intent = new Intent(dashboardActivity, SettingsFragmentActivity.class);
                intent.putExtra("connectionInfoModel", connectionInfo);
                intent.putExtra("req_name", RequestNames.ACCOUNT);
                intent.putExtra("req_tag", 1);
                startActivity(intent);
                break;

            case R.id.ll_epg:
                intent = new Intent(dashboardActivity, CategoryListActivity.class);
                intent.putExtra("connectionInfoModel", connectionInfo);
                intent.putExtra("media_type", "epg");
                startActivity(intent);
                break;
            case R.id.ll_recent:
                intent = new Intent(dashboardActivity, UniversalSearchHistoryLiveActivity.class);
                intent.putExtra("connectionInfoModel", connectionInfo);
                intent.putExtra("media_type", "universal_history");
                startActivity(intent);
                break;
            case R.id.ll_favourite:
                intent = new Intent(dashboardActivity, UniversalSearchHistoryLiveActivity.class);
                intent.putExtra("connectionInfoModel", connectionInfo);
                intent.putExtra("media_type", "universal_favourite");
                startActivity(intent);
                break;
            case R.id.ll_vpn:
                // Without a subscription, a loaded rewarded ad with in-app subscription enabled
                // shows an unlock dialog and ends the click here. Otherwise the VPN screen opens
                // only when remote config turns VPN on, and a no-permission toast shows when it
                // does not.
                if (!remoteConfig.isIs_subscribed()) {
                    if (dashboardActivity.rewardedAd != null && dashboardActivity.remoteConfigModel.getSub_in_app_status() && AppUtils.isRewardedAdReady(dashboardActivity.rewardedAd)) {
                        AppUtils.showRewardedUnlockDialog(dashboardActivity, dashboardActivity.getString(R.string.str_rewarded_unlock_vpn_header), dashboardActivity.getString(R.string.str_rewarded_unlock_vpn_text), dashboardActivity.rewardedAd);
                        return;
                    }
                }
                if (remoteConfig != null && remoteConfig.isIs_vpn_on()) {
                    Intent intent1 = new Intent(dashboardActivity, SettingsFragmentActivity.class);
                    intent1.putExtra("connectionInfoModel", connectionInfo);
                    intent1.putExtra("req_name", RequestNames.VPN);
                    intent1.putExtra("req_tag", 19);
                    startActivity(intent1);
                } else {
                    Toast.makeText(dashboardActivity, dashboardActivity.getResources().getString(R.string.no_permission), Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.iv_reminder_list:
                Intent i = new Intent(dashboardActivity, RemainderListActivity.class);
                i.putExtra("connectionInfoModel", connectionInfo);
                i.putExtra("media_type", "catch_up");
                startActivity(i);
                break;
            case R.id.ll_series:
                openCategory("series");
                break;
            case R.id.ll_movies:
                openCategory("movie");
                break;
            case R.id.ll_livetv:
                openCategory("live");
                break;
            case R.id.ll_catch_up:
                // Catch-up opens only when UtilMethods allows it for the current remote config;
                // otherwise a no-permission toast shows.
                if (UtilMethods.isCatchUpAllowed(remoteConfig)) {
                    intent = new Intent(dashboardActivity, CategoryListActivity.class);
                    intent.putExtra("connectionInfoModel", connectionInfo);
                    intent.putExtra("media_type", "catch_up");
                    startActivity(intent);
                } else {
                    Toast.makeText(dashboardActivity, dashboardActivity.getResources().getString(R.string.no_permission), Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.ll_addapps1:
                showAppListDialog();
                break;
            case R.id.ll_recording:
                openRecordingList();
                break;
            case R.id.ll_multi_screen:
                intent = new Intent(dashboardActivity, MultiScreenActivity.class);
                intent.putExtra("connectionInfoModel", connectionInfo);
                startActivity(intent);
                break;
            case R.id.ll_settings:
                UtilMethods.openSettings(remoteConfig, dashboardActivity, connectionInfo);
                break;
            case R.id.ll_search:
            case R.id.iv_search:
                intent = new Intent(dashboardActivity, UniversalSearchHistoryLiveActivity.class);
                intent.putExtra("connectionInfoModel", connectionInfo);
                intent.putExtra("media_type", "universal_search");
                startActivity(intent);
                break;
            case R.id.iv_wifi:
                Intent wifiSettings = new Intent(Settings.ACTION_WIFI_SETTINGS);
                startActivity(wifiSettings);
                break;
            case R.id.iv_setting:
                // After the user confirms, the TV settings app's main screen opens if that package
                // is installed, else the generic system settings action; any launch failure is
                // caught and shown as a toast.
                DialogUtils.showConfirmDialog(dashboardActivity, dashboardActivity.getResources().getString(R.string.str_system_setting_warning), new DialogCallbacks.ConfirmDialogListener() {
                    @Override
                    public void onConfirm(Dialog dialog) {
                        dialog.dismiss();
                        try {

                            if (UtilMethods.isPackageInstalled(dashboardActivity, "com.android.tv.settings")) {
                                Intent intent = new Intent();
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setComponent(new ComponentName("com.android.tv.settings", "com.android.tv.settings.MainSettings"));
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                                startActivity(intent);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(dashboardActivity, "Something went wrong", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onCancel(Dialog dialog) {
                        dialog.dismiss();
                    }
                });

                break;
            case R.id.iv_refresh:
                intent = new Intent(dashboardActivity, SettingsFragmentActivity.class);
                intent.putExtra("connectionInfoModel", connectionInfo);
                intent.putExtra("req_name", RequestNames.REFRESH);
                intent.putExtra("req_tag", 17);
                startActivity(intent);
                break;
            case R.id.iv_switch_account:
                SessionState.isLoggedIn = false;
                AppUtils.switchAccount(dashboardActivity, connectionInfo, remoteConfig);
                break;
            case R.id.iv_radio:
                intent = new Intent(dashboardActivity, LiveTVActivity.class);
                intent.putExtra("connectionInfoModel", connectionInfo);
                intent.putExtra("media_type", "radio_streams");
                startActivity(intent);
                break;
            case R.id.iv_logout:
                DialogUtils.showConfirmDialog(dashboardActivity, dashboardActivity.getResources().getString(R.string.str_logout_warning), new DialogCallbacks.ConfirmDialogListener() {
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

            case R.id.fl_player:
                // The full-screen extras need the preview's channel, so the click is ignored until
                // loadChannelAt has picked one.
                if (currentChannel == null) break;
                intent = new Intent(dashboardActivity, LiveTVActivity.class);
                intent.putExtra("media_type", "live_fullscreen");
                intent.putExtra("connectionInfoModel", connectionInfo);
                intent.putExtra("currentPlayingChannel", currentChannel);
                intent.putExtra("currentlySelectedGroupName", currentChannel.getLiveTVModel().getCategory_name());
                dashboardActivity.startActivity(intent);
                break;
            case R.id.llplaylist:
                // The prompt text uses the same isXstreamMode test that bindData uses to choose
                // between the logout and switch-account icons.
                String dialogMsg = UtilMethods.isXstreamMode(remoteConfig) ? "Are you sure want to Logout?" : "Are you sure want to switch profile?";
                DialogUtils.showConfirmDialog(dashboardActivity, dialogMsg, new DialogCallbacks.ConfirmDialogListener() {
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
            case R.id.ivNotification:
                intent = new Intent(dashboardActivity, AnnouncementActivity.class);
                intent.putExtra("connectionInfoModel", connectionInfo);
                startActivity(intent);
                break;
            case R.id.ll_refreshdata:
                intent = new Intent(dashboardActivity, SettingsFragmentActivity.class);
                intent.putExtra("req_name", RequestNames.REFRESH);
                intent.putExtra("req_tag", 17);
                intent.putExtra("connectionInfoModel", connectionInfo);
                dashboardActivity.startActivity(intent);
                break;
            case R.id.ll_upgrade_to_premium:
                intent = new Intent(dashboardActivity, SettingsFragmentActivity.class);
                intent.putExtra("connectionInfoModel", connectionInfo);
                intent.putExtra("req_name", RequestNames.UPGRADE);
                intent.putExtra("req_tag", 20);
                startActivity(intent);
                break;

            default:
                break;

        }
    }

    /**
     * Sets isLoggingOut before delegating, so playback errors raised while logging out no longer
     * start another channel lookup.
     */
    @SuppressLint("StaticFieldLeak")
    private void logout() {
        isLoggingOut = true;
        AppUtils.logout(dashboardActivity, connectionInfo, remoteConfig);
    }

    /**
     * Passes the stream type chosen in onClick, one of live, movie or series, to the shared
     * category opener with this account.
     */
    @SuppressLint("StaticFieldLeak")
    private void openCategory(final String stream_type) {
        UtilMethods.openStreamCategory(dashboardActivity, connectionInfo, stream_type);
    }

    /**
     * Opens the recording list in a separate recording app. When that app is installed, each of
     * its share targets gets an explicit ACTION_SEND intent carrying this app's colors, remote
     * config JSON, background image, package name and recording path; otherwise the
     * recording-plugin settings screen, req_tag 12, opens.
     */
    private void openRecordingList() {
        if (AppUtils.isAppInstalled(dashboardActivity, AppConstants.RECORDING_PACKAGE)) {
            List<Intent> targetedShareIntents = new ArrayList<>();

            PackageManager manager = dashboardActivity.getPackageManager();
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("*/*");
            // Lists activities that accept ACTION_SEND for any MIME type; only those whose package
            // name contains the recording package constant are kept below.
            List<ResolveInfo> resInfo = manager.queryIntentActivities(shareIntent, 0);

            for (int i = 0; i < resInfo.size(); i++) {
                ResolveInfo resolveInfo = resInfo.get(i);
                String packageName = resolveInfo.activityInfo.packageName;
                if (packageName.contains(AppConstants.RECORDING_PACKAGE)) {
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName(packageName, resolveInfo.activityInfo.name));
                    intent.setAction(Intent.ACTION_SEND);
                    intent.setType("*/*");
                    Gson gson = new Gson();
                    String remoteConfigModel = gson.toJson(remoteConfig);
                    Bundle bundle = new Bundle();
                    ColorModel colorModel = new ColorModel();
                    // The current theme colors are read from resources and sent as JSON under the
                    // colorModelforrecording key, next to the remote config JSON.
                    colorModel.setUnselected_btn_color(dashboardActivity.getResources().getColor(R.color.unselected_btn_color));
                    colorModel.setUnselected_categoryList(dashboardActivity.getResources().getColor(R.color.unselected_categoryList));
                    colorModel.setSelected_color(dashboardActivity.getResources().getColor(R.color.selected_color));
                    colorModel.setFocused_selected_color(dashboardActivity.getResources().getColor(R.color.focused_selected_color));
                    colorModel.setSelected_categoryList(dashboardActivity.getResources().getColor(R.color.selected_categoryList));
                    colorModel.setSecondary_text_color(dashboardActivity.getResources().getColor(R.color.secondary_text_color));
                    colorModel.setColor_dialog_bg(dashboardActivity.getResources().getColor(R.color.color_dialog_bg));
                    colorModel.setTab_selected(dashboardActivity.getResources().getColor(R.color.tab_selected));
                    colorModel.setFocused_color(dashboardActivity.getResources().getColor(R.color.focused_color));
                    String colorModelJson = gson.toJson(colorModel);
                    bundle.putString("colorModelforrecording", colorModelJson);
                    bundle.putString("remoteConfigModelforrecording", remoteConfigModel);
                    bundle.putString("reqtype", "showrecordinglist");
                    bundle.putString("currently_selected_background_image", AppConstants.BACKGROUND_IMAGE);
                    intent.putExtra("showrecordinglist", bundle);
                    intent.putExtra("pkgname", dashboardActivity.getPackageName());
                    intent.putExtra("ispathotgselected", DashBoardActivity.isPathOtgSelected());
                    intent.putExtra("path", MyApplication.getInstance().getPrefManager().getRecordingPath());
                    intent.setPackage(packageName);
                    targetedShareIntents.add(intent);
                }
            }
                // With no matching target nothing opens. Otherwise the first intent becomes the
                // chooser's main target and the rest go in EXTRA_INITIAL_INTENTS; with a single
                // match that extra is an empty array.
                if (targetedShareIntents.isEmpty()) {
                    System.out.println("Do not Have Intent");
                } else {
                    Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "Choose app to share");
                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
                    dashboardActivity.startActivity(chooserIntent);
                }
        } else {
            Intent intent = new Intent(dashboardActivity, SettingsFragmentActivity.class);
            intent.putExtra("req_name", RequestNames.RECORDING_PLUGIN);
            intent.putExtra("req_tag", 12);
            intent.putExtra("connectionInfoModel", connectionInfo);
            dashboardActivity.startActivity(intent);
        }
    }

    /**
     * Shows a full-screen dialog listing launcher apps, each of which can be toggled as a
     * dashboard shortcut. Back and OK both dismiss it and call loadAddedApps, so the dashboard row
     * picks up whatever was toggled.
     */
    public final void showAppListDialog() {
        appListDialog = new Dialog(dashboardActivity, R.style.ThemeDialog) {
            @Override
            public void onBackPressed() {
                super.onBackPressed();
                appListDialog.dismiss();
                loadAddedApps();
            }
        };
        appListDialog.setContentView(R.layout.dialog_app_list);
        TextView btn_ok = appListDialog.findViewById(R.id.btn_ok);
        dialogAppsGrid = appListDialog.findViewById(R.id.rv_appsdialog);
        // Starts at position 0; toggleAppAdded later rebuilds this grid at the position that was
        // toggled.
        setupAppsGrid(dialogAppsGrid, 0);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appListDialog.dismiss();
                loadAddedApps();
            }
        });
        Window window = appListDialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        appListDialog.show();
    }

    /**
     * Reloads the saved shortcuts on a background thread, then on the main thread rebuilds the
     * installed-app list against them, attaches a new adapter and scrolls to toPosition. A click
     * calls toggleAppAdded, which calls back here with the same position, so the list stays on the
     * item the user chose.
     */
    @SuppressLint("StaticFieldLeak")
    public final void setupAppsGrid(VerticalGridView rv_apps1, int toPosition) {
        addedApps = new ArrayList<>();
        new AsyncTask<ExternalAppModel, Void, Void>() {
            @Override
            public void onPreExecute() {
                super.onPreExecute();
                if (addedApps != null) {
                    addedApps.clear();
                }
                // addedApps is replaced here and again in doInBackground; onPostExecute needs the
                // database result in place, because loadInstalledApps marks entries from it.
                addedApps = new ArrayList<>();

            }

            @Override
            public Void doInBackground(ExternalAppModel... external) {
                addedApps = AppDatabase.getInstance(dashboardActivity).getAllAddedApps();
                return null;
            }

            @Override
            public void onPostExecute(Void maxData) {

                super.onPostExecute(maxData);
                new StringBuilder().append("onPostExecute: alreadyaddedlist:").append(addedApps.size());
                installedApps = loadInstalledApps();
                installedAppsAdapter = new AppsGridAdapter(dashboardActivity, installedApps, new AppsGridAdapter.Listener() {
                    @Override
                    public void onItemClick(AppsGridAdapter.ViewHolder holder, int position) {
                        toggleAppAdded(position);
                    }

                    @Override
                    public void onItemLongPress(AppsGridAdapter.ViewHolder holder, int position) {
                    }
                }, toPosition);
                // TV devices set the leanback column count to one, others get a GridLayoutManager
                // with span 1, so both show a single column.
                if (AppUtils.isTvDevice(dashboardActivity)) {
                    rv_apps1.setNumColumns(1);
                } else {
                    rv_apps1.setLayoutManager(new GridLayoutManager(dashboardActivity, 1));
                }
                rv_apps1.setAdapter(installedAppsAdapter);
                installedAppsAdapter.notifyDataSetChanged();
                rv_apps1.scrollToPosition(toPosition);
            }
        }.execute();
    }

    /**
     * Lists every activity that answers ACTION_MAIN with CATEGORY_LAUNCHER, sorted by display
     * label, and marks each as added or not by comparing package names with addedApps, ignoring
     * case. It runs on the calling thread and reassigns installedApps, which toggleAppAdded
     * indexes by position.
     */
    public final List<ExternalAppModel> loadInstalledApps() {
        installedApps = new ArrayList<>();
        PackageManager manager = dashboardActivity.getPackageManager();
        Intent i = new Intent(Intent.ACTION_MAIN, null);
        i.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> availableActivities = manager.queryIntentActivities(i, 0);
        Collections.sort(availableActivities, new ResolveInfo.DisplayNameComparator(manager));
        for (int k = 0; k < availableActivities.size(); k++) {
            ResolveInfo ri = availableActivities.get(k);
            UtilMethods.logDebug("field1234_", String.valueOf(ri.activityInfo.packageName));
            ExternalAppModel externalPlayerModel = new ExternalAppModel();
            externalPlayerModel.setPlayer_name(ri.loadLabel(manager).toString());
            externalPlayerModel.setPlayer_package_name(ri.activityInfo.packageName);
            // The flag is the string "true" or "false". The inner loop writes "false" on each
            // mismatch and stops at the first match, so the result is "true" when any saved
            // shortcut matches; saved packages [a, b] with launcher package b give "false", then
            // "true".
            if (addedApps != null && !addedApps.isEmpty()) {
                for (ExternalAppModel external : addedApps) {
                    if (external.getPlayer_package_name().equalsIgnoreCase(ri.activityInfo.packageName)) {
                        externalPlayerModel.setIsadded("true");
                        break;
                    } else {
                        externalPlayerModel.setIsadded("false");
                    }
                }
            } else {
                externalPlayerModel.setIsadded("false");
            }
            installedApps.add(externalPlayerModel);
        }
        return installedApps;
    }

    /**
     * Flips the saved state of the installed app at position on a background thread: for an added
     * app every saved row with its package is deleted, duplicates included, and any other app is
     * inserted. Afterwards the dialog grid is rebuilt from the database at the same position.
     */
    @SuppressLint("StaticFieldLeak")
    public final void toggleAppAdded(final int position) {
        new BackgroundTask<Void, Void>() {
            @Override
            public Void doInBackground(Void... voids) {
                ExternalAppModel app = installedApps.get(position);
                if (app.getIsadded().equalsIgnoreCase("true")) {
                    for (ExternalAppModel appModel : addedApps) {
                        if (appModel.getPlayer_package_name().equalsIgnoreCase(app.getPlayer_package_name())) {
                            AppDatabase.getInstance(dashboardActivity).deleteAddedApp(appModel.getUid());
                        }
                    }
                } else {
                    AppDatabase.getInstance(dashboardActivity).insertAddedApp(app);
                }
                return null;
            }

            @Override
            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                setupAppsGrid(dialogAppsGrid, position);
            }
        }.execute();

    }

    /**
     * Reads the saved shortcuts on a background thread and passes them to setupAppsRow on the main
     * thread; it runs on first view creation and each time the app-list dialog closes.
     */
    @SuppressLint("StaticFieldLeak")
    public final void loadAddedApps() {
        addedApps = new ArrayList<>();
        new AsyncTask<ExternalAppModel, Void, Void>() {
            @Override
            public void onPreExecute() {
                super.onPreExecute();
                if (addedApps != null) {
                    addedApps.clear();
                }
                addedApps = new ArrayList<>();

            }

            @Override
            public Void doInBackground(ExternalAppModel... external) {
                addedApps = AppDatabase.getInstance(dashboardActivity).getAllAddedApps();
                return null;
            }

            @Override
            public void onPostExecute(Void maxData) {

                super.onPostExecute(maxData);
                setupAppsRow();
            }
        }.execute();
    }

    /**
     * Shows the saved shortcuts as a single non-looping row, or the empty placeholder when there
     * are none. The row setup is posted to the grid, so it runs in a later main-thread pass and
     * the adapter receives the grid's height and width as they stand at that moment.
     */
    public final void setupAppsRow() {
        if (addedApps != null && !addedApps.isEmpty()) {
            appsGrid.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            appsGrid.post(new Runnable() {
                @Override
                public void run() {
                    new StringBuilder().append("setupappliastonmainscreen: alreadyaddedlist is not null:").append(addedApps.size());
                    appsGrid.setNumRows(1);

                    // Disable loop navigation
                    appsGrid.setLoop(false);

                    appsGrid.setPreserveFocusAfterLayout(true);

                    // Reverses addedApps in place, so the row shows the shortcuts in the reverse
                    // of the database's order; the click handler indexes this same list, so row
                    // positions and launched packages stay matched.
                    Collections.reverse(addedApps);

                    appsRowAdapter = new AppsRowAdapter(dashboardActivity, addedApps, new AppsRowAdapter.Listener() {
                        @Override
                        public void onItemClick(AppsRowAdapter.ViewHolder holder, int position) {
                            ExternalAppModel externalPlayer = addedApps.get(position);
                            Intent launchIntent = dashboardActivity.getPackageManager().getLaunchIntentForPackage(externalPlayer.getPlayer_package_name());
                            // A package with no launch intent, for example one no longer
                            // installed, is ignored on click.
                            if (launchIntent != null) {
                                dashboardActivity.startActivity(launchIntent);
                            }
                        }

                        @Override
                        public void onItemLongPress(AppsRowAdapter.ViewHolder holder, int position) {

                        }

                        @Override
                        public void onItemFocused(AppsRowAdapter.ViewHolder holder, int position) {
                            // Called when an item gets focus
                        }
                    }, appsGrid.getHeight(), appsGrid.getWidth());

                    appsGrid.setAdapter(appsRowAdapter);

                    // Handle selection events
                    final View[] selectedView = {null};
                    // The one-element array lets the anonymous listener replace the remembered
                    // view, so only the most recently selected item keeps the selected state.
                    appsGrid.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
                        @Override
                        public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                            super.onChildViewHolderSelected(parent, child, position, subposition);
                            if (focusedSection != null)
                                focusedSection = null;
                            // Any selection in the row marks the apps section and records the
                            // position that handleLeftFromApps checks.
                            focusedSection = "apps";
                            // Deselect previous
                            if (selectedView[0] != null) {
                                selectedView[0].setSelected(false);
                            }
                            // Now select current
                            selectedView[0] = ((AppsRowAdapter.ViewHolder) child).itemView;
                            selectedView[0].setSelected(true);
                            // Store current selection
                            selectedAppPosition = position;
                        }
                    });
                    appsRowAdapter.notifyDataSetChanged();

                }
            });
        } else {
            appsGrid.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Consumes a left press only when the apps section is marked, the focused view has the
     * parent_app_list id and the recorded position is below 1; focus then moves to the
     * add-shortcuts item. Position 0 or -1 moves focus and returns true, while position 3 returns
     * false and leaves the key to normal handling.
     */
    public final boolean handleLeftFromApps() {
        if (focusedSection != null && focusedSection.equals("apps")) {
            if (dashboardActivity.getCurrentFocus() != null &&
                    dashboardActivity.getCurrentFocus().getId() == R.id.parent_app_list) {
                if (selectedAppPosition < 1) {
                    // We're at the leftmost item and user pressed left
                    addAppsItem.requestFocus();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Loads url into the shared player and starts it once prepared, unless the fragment paused in
     * the meantime. A null url, as when loadChannelAt found no channel, does nothing, so the
     * progress bar stays as loadChannelAt's onPreExecute left it.
     */
    private void playStream(String url) {
        UtilMethods.logDebug("groupList123_url", String.valueOf(url));

        if (url != null) {
            try {
                // reset returns the player to its idle state, which setDataSource requires after a
                // previous stream was set or failed.
                mediaPlayer.reset();
                Map<String, String> headers = new HashMap<>();
                // A single request header, with both key and value taken from remote config, is
                // sent with the stream request.
                headers.put(remoteConfig.getOnlineHeaderKey(), remoteConfig.getOnlineHeaderValue());
                mediaPlayer.setDataSource(dashboardActivity, Uri.parse(url), headers);
                mediaPlayer.prepareAsync();
                progressBar.setVisibility(View.VISIBLE);
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        // If onPause ran during preparation, the player stays prepared but not
                        // started and playing stays false; onResume then looks up and loads a
                        // channel again.
                        if (!paused) {
                            progressBar.setVisibility(View.GONE);
                            mediaPlayer.start();
                            playing = true;
                        }

                    }
                });
                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {


                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        UtilMethods.logDebug("groupList123_error", String.valueOf(what));
                        // Each error advances the fallback index by one. loadChannelAt then moves
                        // from the last-played channel to that index, and plays nothing once the
                        // index passes the end of the group.
                        errorCount++;
                        if (!isLoggingOut) {
                            loadChannelAt(errorCount);
                        }
                        // Returning true marks the error as handled, so MediaPlayer does not go on
                        // to call an OnCompletionListener.
                        return true;
                    }

                });

                mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(MediaPlayer mp, int what, int extra) {
                        UtilMethods.logDebug("groupList123_onInfo", String.valueOf(what));
                        // Buffering start and end toggle the spinner; returning false reports the
                        // info codes as not handled here.
                        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                            progressBar.setVisibility(View.VISIBLE);
                        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                            progressBar.setVisibility(View.GONE);
                        }
                        return false;
                    }
                });

            } catch (Exception e) {
                // setDataSource can throw, for example an IOException for a bad URI; the exception
                // is printed and the preview stays empty.
                e.printStackTrace();
            }
        }
    }

    /**
     * Picks the preview channel. The last-played channel wins at position 0. Otherwise, position
     * indexes the EPG group of the first live channel's category. A position past the end of that
     * group leaves currentChannel at its previous value and plays nothing.
     */
    @SuppressLint("StaticFieldLeak")
    private void loadChannelAt(final int position) {
        new BackgroundTask<Void, Void>() {
            public String streamUrl;

            @Override
            public void onPreExecute() {
                super.onPreExecute();
                progressBar.setVisibility(View.VISIBLE);
                playing = false;
            }

            @Override
            public Void doInBackground(Void... voids) {
                // The first live channel only supplies a category name; the channel group of that
                // category is what position indexes.
                List<LiveChannelModel> channelList = AppDatabase.getInstance(dashboardActivity).getLiveChannels(connectionInfo.getUid(), true, "live");
                LiveChannelWithEpgModel lastPlayedChannel = AppDatabase.getInstance(dashboardActivity).getLastPlayedChannel(connectionInfo.getUid());
                // Example: with a group of 3 channels, position 2 picks the third channel, while
                // position 3 returns early with streamUrl still null.
                if (lastPlayedChannel == null || position > 0) {
                    List<LiveChannelWithEpgModel> groupList = channelList == null || channelList.isEmpty() ? null : AppDatabase.getInstance(dashboardActivity).getLiveChannelsWithEpg(connectionInfo.getUid(), channelList.get(0).getCategory_name());
                    UtilMethods.logDebug("groupList123_liveChannelList", String.valueOf(groupList));
                    if (groupList != null && groupList.size() > position) {
                        currentChannel = groupList.get(position);
                    } else {
                        return null;
                    }
                } else {
                    currentChannel = lastPlayedChannel;
                }
                if (currentChannel != null) {
                    LiveChannelModel channel = currentChannel.getLiveTVModel();
                    if (channel != null) {
                        // A stream id that already contains http is used as the URL directly; any
                        // other id is built into a ts-format URL from the account and the
                        // channel's TS and M3U8 link fields.
                        if (channel.getStream_id().contains("http")) {
                            streamUrl = channel.getStream_id();
                        } else {
                            streamUrl = AppUtils.buildStreamUrl(dashboardActivity, connectionInfo, "live", channel.getStream_id(), "ts", channel.getLinkTS(), channel.getLinkM3u8());
                        }
                    }
                }

                return null;
            }

            @Override
            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                playStream(streamUrl);
            }
        }.execute();
    }

    /**
     * Called by the host for key events. Only key-down presses count, and only D-pad left is
     * handled, through handleLeftFromApps; returning false leaves the event to the host's own
     * handling.
     */
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() != KeyEvent.ACTION_DOWN) return false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                return handleLeftFromApps();
        }
        return false;
    }
}
