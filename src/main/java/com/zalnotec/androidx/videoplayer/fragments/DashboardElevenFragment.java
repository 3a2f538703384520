/*
 * Builds one dashboard screen inside DashBoardActivity: menu tiles and header icons that open
 * other screens, the account name and expiry date, a notification ticker, and a small preview
 * player for a live channel. onCreate keeps the host activity. onCreateView binds the views,
 * applies the remote-config visibility rules and starts a background read of channels for the
 * radio icon. Each onResume runs loadCurrentChannel on a background task, which picks a channel
 * from the database, builds its stream URL and hands it to playUrl on the main thread. A
 * MediaPlayer error raises errorCount and reloads at that index, so the next channel of the same
 * category is tried. The player is created in bindViews, drawn through the TextureView's surface,
 * paused in onPause and released when the view is destroyed.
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
 * The fragment is itself the click listener for the tiles and icons registered in bindViews and
 * for the player frame; onClick switches on the view id to choose what to open.
 */
public class DashboardElevenFragment extends Fragment implements View.OnClickListener {
    public static final String TAG = "DashboardElevenFragment";

    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    public static final String ARG_PARAM1 = "param1";
    public static final String ARG_PARAM2 = "param2";

    /**
     * Copied from the arguments in onCreate; both stay null when the fragment was created without
     * arguments.
     */
    public String mParam1;
    public String mParam2;

    /**
     * Host activity, cast in onCreate. Because of the cast, this fragment must be attached to a
     * DashBoardActivity, or onCreate throws ClassCastException.
     */
    public DashBoardActivity activity;
    public SevenDashboardTextView liveTvView, moviesView, seriesView, epgView, vpnView, recentView;
    public SevenDashboardTextView favouriteView, settingsView, catchUpView, recordingView, multiScreenView, searchView, appListView, refreshDataView, channel247View;
    /**
     * Account in use, copied from DashBoardActivity's static field in onCreateView. When it is
     * null, onResume loads no channel and applyConfig shows no expiry date.
     */
    public ConnectionInfoModel connectionInfo;
    /**
     * Channel chosen by loadCurrentChannel. A click on the player frame passes it to the
     * full-screen player, and that click does nothing while it is null.
     */
    public LiveChannelWithEpgModel currentChannel;
    public TextView accountNameText, expireDateText, tickerTitle, noContentText;
    public MarqueeView tickerText;
    public ImageView appLogo, switchAccountIcon, logoutIcon, appListIcon, lockAppListIcon, notificationIcon, searchIcon, settingIcon, wifiIcon, refreshIcon, radioIcon, reminderIcon;
    public LinearLayout accountLayout, playlistLayout;
    public RelativeLayout tickerLayout;
    public FrameLayout playerFrame;
    public TextureView textureView;
    public ProgressBar playerProgressBar;
    /**
     * A new instance is created in bindViews for each view, and the field is set to null in
     * onDestroyView after release. playUrl resets and reuses the same instance for every channel
     * it plays.
     */
    public MediaPlayer mediaPlayer;
    /**
     * Set in applyConfig from the application's remote config and read by playUrl for the request
     * header and by several onClick branches.
     */
    public RemoteConfigModel remoteConfig;
    /**
     * Parsed from the saved notification JSON in updateTicker; its title and message fill the
     * ticker.
     */
    public ModelNotifications notifications;
    /**
     * Set false in loadCurrentChannel's onPreExecute and true only after onPrepared starts
     * playback. onPause pauses the player only while this is true.
     */
    public boolean isPlaying = false;
    /**
     * Set in onPause and cleared in onResume. onPrepared checks it, so a stream that finishes
     * preparing while the screen is paused does not start.
     */
    public boolean isPaused = false;
    /**
     * Number of player errors so far. It is never reset here and is passed as the channel index to
     * loadCurrentChannel, both on retry and in onResume.
     */
    public int errorCount = 0;
    /**
     * Filled off the main thread by loadRadioChannels with every live channel from the database.
     * Only its emptiness is checked in this code.
     */
    public List<LiveChannelModel> radioChannels = new ArrayList<>();
    /**
     * Set by loadRadioChannels once the channel list has been read.
     */
    public boolean hasRadio = false;
    /**
     * Set by doLogout. After that the player's error listener stops starting further channel
     * loads.
     */
    public boolean isLoggingOut = false;

    /**
     * Use newInstance when arguments have to be passed.
     */
    public DashboardElevenFragment() {
        // Required empty public constructor
    }

    private void setRadioChannels(List radioChannels) {
        this.radioChannels = radioChannels;
    }

    /**
     * When the recording package is installed, this finds each activity that accepts a generic
     * ACTION_SEND and whose package name contains that package id. For each match it builds one
     * explicit intent that carries the theme colours, the remote config JSON, the background image
     * and the recording path, then offers all matches through a chooser. When the package is
     * missing it opens the recording plugin page in SettingsFragmentActivity instead.
     */
    private void openRecordingList() {
        if (AppUtils.isAppInstalled(activity, AppConstants.RECORDING_PACKAGE)) {
            List<Intent> targetedShareIntents = new ArrayList<Intent>();
            Intent shareIntent;
            PackageManager pm = activity.getPackageManager();
            shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            // The query uses the same any-type MIME pattern as the intents built below, so every
            // activity it returns can take one of them.
            shareIntent.setType("*/*");
            List<ResolveInfo> resInfos = pm.queryIntentActivities(shareIntent, 0);
            for (int i = 0; i < resInfos.size(); i++) {
                ResolveInfo ri = resInfos.get(i);
                String packageName = ri.activityInfo.packageName;
                // This is a substring test, so any package whose name contains the id matches, not
                // only an exact match.
                if (packageName.contains(AppConstants.RECORDING_PACKAGE)) {
                    Intent intent = new Intent();
                    intent.setComponent(
                            new ComponentName(packageName, ri.activityInfo.name));
                    intent.setAction(Intent.ACTION_SEND);
                    intent.setType("*/*");
                    Gson gson = new Gson();
                    String remoteConfigModel = gson.toJson(remoteConfig);
                    Bundle shipBundle = new Bundle();
                    // Each colour is an int read from this app's resources. The whole model goes
                    // to the other app as one JSON string under colorModelforrecording, beside the
                    // remote config JSON.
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
                    shipBundle.putString("colorModelforrecording", gson.toJson(colorModel));
                    shipBundle.putString("remoteConfigModelforrecording", remoteConfigModel);
                    shipBundle.putString("reqtype", "showrecordinglist");
                    shipBundle.putString("currently_selected_background_image", AppConstants.BACKGROUND_IMAGE);
                    // The bundle travels as a single extra keyed showrecordinglist, the same value
                    // that reqtype carries inside it.
                    intent.putExtra("showrecordinglist", shipBundle);
                    intent.putExtra("pkgname", activity.getPackageName());
                    intent.putExtra("ispathotgselected", DashBoardActivity.isPathOtgSelected());
                    intent.putExtra("path", MyApplication.getInstance().getPrefManager().getRecordingPath());
                    intent.setPackage(packageName);
                    targetedShareIntents.add(intent);
                }
            }
            // This case occurs when the package is installed but none of its activities matched
            // the send query. Only a line goes to standard output and nothing opens.
            if (targetedShareIntents.isEmpty()) {
                System.out.println("Do not Have Intent");
            } else {
                // The first match becomes the chooser's main intent and is removed from the list
                // before the array is built, so EXTRA_INITIAL_INTENTS does not offer it twice.
                // With one match the extra array is empty.
                Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "Choose app to share");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
                activity.startActivity(chooserIntent);
            }
        } else {
            // When the recording app is not installed, the settings screen is opened on the
            // recording plugin request, carrying the account.
            Intent intent = new Intent(activity, SettingsFragmentActivity.class);
            intent.putExtra("req_name", RequestNames.RECORDING_PLUGIN);
            intent.putExtra("req_tag", 12);
            intent.putExtra("connectionInfoModel", connectionInfo);
            activity.startActivity(intent);
        }
    }

    /**
     * Only the host and the arguments are cached here; the views do not exist yet, so all view
     * work waits for onCreateView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (DashBoardActivity) getActivity();
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    /**
     * The order matters. connectionInfo must be copied before applyConfig reads it, and bindViews
     * must fill the view fields before applyConfig and the radio load touch them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        AnalyticsTracker.trackScreen("Dashboard 11 layout", activity);
        AnalyticsTracker.getInstance().trackLayout("11 layout");
        connectionInfo = DashBoardActivity.connectionInfo;
        View view = inflater.inflate(R.layout.fragment_dashboard_eleven, container, false);
        bindViews(view);
        applyConfig();
        loadRadioChannels();
        return view;
    }

    /**
     * Reads the live channel table on a background thread. onPostExecute runs on the main thread
     * and shows the radio icon when the list is not empty. The icon is never hidden here, so with
     * no channels it keeps the visibility the layout gives it.
     */
    @SuppressLint("StaticFieldLeak")
    private void loadRadioChannels() {
        new BackgroundTask<Void, Void>() {
            @Override
            public Void doInBackground(Void... params) {
                // No account id is passed to this query, unlike the per-account queries in
                // loadCurrentChannel.
                setRadioChannels(AppDatabase.getInstance(activity).getAllLiveChannels());
                return null;
            }

            @Override
            public void onPostExecute(Void result) {
                super.onPostExecute(result);
                // A null result and an empty list both leave hasRadio false.
                if (getRadioChannels() != null) {
                    if (!getRadioChannels().isEmpty()) {
                        hasRadio = true;
                        getRadioIcon().setVisibility(View.VISIBLE);
                    } else {
                        hasRadio = false;
                    }
                } else {
                    hasRadio = false;
                }
            }
        }.execute();
    }

    private List getRadioChannels() {
        return radioChannels;
    }

    /**
     * Header icon visibility is written in up to three passes, and the last write wins. First
     * comes the app-name check, then the Xstream-mode check, then AccessChecker, which can force
     * the switch-account icon back on. With a null remoteConfig only the first pass runs, and the
     * other header icons keep their layout visibility. The method ends by filling the expiry date
     * and the ticker.
     */
    private void applyConfig() {

        // Loads the image stored under the app_logo key into the logo view, with the wide logo
        // drawable as the fallback resource.
        AppUtils.loadImage(activity, "app_logo", appLogo, R.drawable.logo_wide);


        remoteConfig = MyApplication.getRemoteConfig();
        String appName = MyApplication.getInstance().getPrefManager().getAppName();
        // A matching app name, compared without regard to case, shows switch-account in place of
        // logout. The remote-config block below overwrites this whenever remoteConfig is not null.
        if (appName != null && appName.equalsIgnoreCase("Purple IPTV")) {
            switchAccountIcon.setVisibility(View.VISIBLE);
            logoutIcon.setVisibility(View.GONE);
        } else {
            switchAccountIcon.setVisibility(View.GONE);
            logoutIcon.setVisibility(View.VISIBLE);
        }
        // Read again from the activity's static field; onCreateView copied the same field into
        // connectionInfo just before this call.
        ConnectionInfoModel connectionInfoModel = DashBoardActivity.connectionInfo;
        if (connectionInfoModel != null) {
            AppUtils.setAccountName(accountNameText, connectionInfoModel);
        } else {
            accountNameText.setText(activity.getString(R.string.unknown));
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
                settingIcon.setVisibility(View.VISIBLE);
            } else {
                settingIcon.setVisibility(View.GONE);
            }

            // The header icon and the tile for the app list are shown or hidden together.
            if (remoteConfig.isShowAppList()) {
                appListIcon.setVisibility(View.VISIBLE);
                appListView.setVisibility(View.VISIBLE);
            } else {
                appListIcon.setVisibility(View.GONE);
                appListView.setVisibility(View.GONE);
            }

            if (remoteConfig.isPrivate_menu()) {
                lockAppListIcon.setVisibility(View.VISIBLE);
            } else {
                lockAppListIcon.setVisibility(View.GONE);
            }

            // If 'isXstreamMode' is true then 'switchAccountIcon' should be hidden else visible
            // And if 'logoutIcon' should be opposite to 'switchAccountIcon' (e.g. visible or hidden)
            if (UtilMethods.isXstreamMode(remoteConfig)) {
                switchAccountIcon.setVisibility(View.GONE);
                logoutIcon.setVisibility(View.VISIBLE);
            } else {
                switchAccountIcon.setVisibility(View.VISIBLE);
                logoutIcon.setVisibility(View.GONE);
            }

            // When access is granted, switch-account is shown whatever the Xstream check above
            // decided.
            if (AccessChecker.checkAccess(remoteConfig, DashBoardActivity.connectionInfo)) {
                switchAccountIcon.setVisibility(View.VISIBLE);
                logoutIcon.setVisibility(View.GONE);
            }
        }


        // For code-mode accounts, the server reply is stored as JSON on the connection itself, so
        // the expiry is parsed here on the main thread. Other accounts read it from the database
        // in loadExpiryDate.
        if (connectionInfo != null) {
            if (FetchDataActivity.isCodeMode(connectionInfo)) {
                try {
                    Gson gson = new Gson();
                    ModelServerinfo modelServerinfo = gson.fromJson(connectionInfo.getCodelogindata(), ModelServerinfo.class);
                    if (modelServerinfo != null) {
                        if (modelServerinfo.getUserInfo() != null && modelServerinfo.getUserInfo().getExpDate() != null) {
                            // The expiry is a count of seconds stored as a string, and multiplying
                            // by 1000 gives milliseconds for formatDate; for example, 1500 becomes
                            // 1500000. A non-numeric string throws NumberFormatException and
                            // reaches the catch, which shows N/A.
                            String expiryText = UtilMethods.formatDate(Long.parseLong(modelServerinfo.getUserInfo().getExpDate()) * 1000, "dd MMM yyyy");
                            expireDateText.setText(expiryText);
                        } else {
                            expireDateText.setText("N/A");
                        }
                    } else {
                        expireDateText.setText("N/A");
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    expireDateText.setText("N/A");
                }
            } else {
                loadExpiryDate();
            }
        }
        // Runs whether or not there is an account, because the ticker depends only on the saved
        // notifications and the remote config.
        updateTicker();

    }

    /**
     * stream_type is the key passed from onClick: live, 24_7, movie or series. The call opens that
     * category screen for the current account.
     */
    @SuppressLint("StaticFieldLeak")
    private void openStreamCategory(final String stream_type) {

        UtilMethods.openStreamCategory(activity, connectionInfo, stream_type);
    }

    /**
     * Loads the stored user info for the account's uid on a background thread and fills the expiry
     * label on the main thread. A null or empty expiry shows the unlimited string. When no user
     * info row exists, the label is left as it was.
     */
    @SuppressLint("StaticFieldLeak")
    private void loadExpiryDate() {
        new BackgroundTask<Void, Void>() {
            private String expiryText;
            private XstreamUserInfoModel userInfo;

            @Override
            public Void doInBackground(Void... params) {
                // connectionInfo is not null here, because applyConfig calls this method only
                // inside its null check.
                userInfo = AppDatabase.getInstance(activity).getXstreamUserInfo(connectionInfo.getUid());
                return null;
            }

            @Override
            public void onPostExecute(Void result) {
                super.onPostExecute(result);
                if (userInfo != null) {
                    if (userInfo != null && userInfo.getExpiry_date() != null && !userInfo.getExpiry_date().equalsIgnoreCase("")) {
                        // Same seconds-to-milliseconds step as the code-mode branch, with the same
                        // date pattern.
                        expiryText = UtilMethods.formatDate(Long.parseLong(userInfo.getExpiry_date()) * 1000, "dd MMM yyyy");
                    } else {
                        expiryText = getHostActivity().getString(R.string.str_unlimited);
                    }

                    UtilMethods.logDebug("expire123_", String.valueOf(expiryText));

                    // If formatDate produces an empty string, the unlimited string is shown
                    // instead.
                    if (!TextUtils.isEmpty(expiryText)) {
                        getExpireDateText().setText(expiryText);
                    } else {
                        getExpireDateText().setText(getHostActivity().getString(R.string.str_unlimited));
                    }


                }
            }
        }.execute();
    }

    /**
     * Parses the saved notification JSON. The ticker shows only when the parse gives an object and
     * the remote config enables the dashboard ticker, and in that case the marquee starts
     * scrolling. With null or empty JSON, Gson returns null and the ticker stays hidden.
     */
    private void updateTicker() {
        Gson gson = new Gson();
        String json = MyApplication.getInstance().getPrefManager().getNotificationsJson();
        notifications = gson.fromJson(json, ModelNotifications.class);
        if (notifications != null) {
            if (remoteConfig.getDashbord_ticker()) {
                tickerLayout.setVisibility(View.VISIBLE);
                tickerTitle.setText(notifications.getTitle());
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
     * An index of 0 plays the last-played channel when one exists. A positive index, which comes
     * from the error count, picks that position in the list of the first live channel's category.
     * For example, after two errors the index is 2 and the third channel of that category plays.
     * If the category has only two channels, currentChannel stays null and playUrl shows the
     * no-content text.
     */
    @SuppressLint("StaticFieldLeak")
    private void loadCurrentChannel(final int index) {
        new BackgroundTask<Void, Void>() {
            private String streamUrl;

            @Override
            public void onPreExecute() {
                super.onPreExecute();
                getPlayerProgressBar().setVisibility(View.VISIBLE);
                setPlaying(false);
            }

            @Override
            public Void doInBackground(Void... params) {
                // Only the first element of this list is used here, to supply the category name
                // for the group query.
                List<LiveChannelModel> liveChannelList = AppDatabase.getInstance(getHostActivity()).getLiveChannels(getConnectionInfo().getUid(), true, "live");
                LiveChannelWithEpgModel currentChannel = AppDatabase.getInstance(getHostActivity()).getLastPlayedChannel(getConnectionInfo().getUid());
                // A last-played channel is used on the first load. On a retry, or when nothing was
                // played before, the first category's list, picked by the category of the first
                // live channel, is used instead.
                if (currentChannel == null || index > 0) {
                    // Cleared first, so a channel from an earlier attempt is not kept when the
                    // list is empty or too short.
                    setCurrentChannel(null);
                    if (liveChannelList != null && !liveChannelList.isEmpty()) {
                        List<LiveChannelWithEpgModel> groupList = AppDatabase.getInstance(getHostActivity()).getLiveChannelsWithEpg(getConnectionInfo().getUid(), liveChannelList.get(0).getCategory_name());
                        UtilMethods.logDebug("groupList123_liveChannelList", String.valueOf(groupList));
                        // The index comes from the error count, so it can exceed the list. In that
                        // case no channel is set, and playUrl shows the no-content state.
                        if (groupList != null && groupList.size() > index) {
                            setCurrentChannel(groupList.get(index));
                        }
                    }
                } else {
                    setCurrentChannel(currentChannel);
                }

                // streamUrl stays null when no channel was found or the channel has no live model,
                // which makes playUrl show the no-content state.
                if (getCurrentChannel() != null) {
                    LiveChannelModel currentLiveChannel = getCurrentChannel().getLiveTVModel();
                    if (currentLiveChannel != null) {
                        // A stream id that already contains http is used as the whole URL.
                        // Otherwise buildStreamUrl assembles one from the account, the id and the
                        // channel's ts and m3u8 links, with ts as the requested extension.
                        if (currentLiveChannel.getStream_id().contains("http")) {
                            streamUrl = currentLiveChannel.getStream_id();
                        } else {
                            streamUrl = AppUtils.buildStreamUrl(getHostActivity(), getConnectionInfo(), "live", currentLiveChannel.getStream_id(), "ts", currentLiveChannel.getLinkTS(), currentLiveChannel.getLinkM3u8());
                        }
                    }
                }
                return null;
            }

            @Override
            public void onPostExecute(Void result) {
                super.onPostExecute(result);
                // Runs on the main thread, so playUrl may touch the views directly.
                playUrl(streamUrl);
            }
        }.execute();
    }

    /**
     * Prepares the URL asynchronously on the shared player and starts playback in onPrepared. A
     * null or empty URL shows the no-content text, hides the spinner and removes the frame's click
     * listener, so the full-screen player cannot be opened without a channel. A non-empty URL puts
     * the listener back.
     */
    private void playUrl(final String url) {
        UtilMethods.logDebug("groupList123_url", String.valueOf(url));
        if (url != null && !url.equalsIgnoreCase("")) {
            noContentText.setVisibility(View.GONE);
            playerFrame.setOnClickListener(this);
            try {
                // reset returns the player to the idle state from any earlier state, which
                // setDataSource requires before a new channel can be set.
                mediaPlayer.reset();
                Uri ContentUrl = Uri.parse(url);
                Map<String, String> headersMap = new HashMap<>();
                // The request carries one HTTP header whose name and value both come from the
                // remote config.
                headersMap.put(remoteConfig.getOnlineHeaderKey(), remoteConfig.getOnlineHeaderValue());
                mediaPlayer.setDataSource(activity, ContentUrl, headersMap);
                mediaPlayer.prepareAsync();
                playerProgressBar.setVisibility(View.VISIBLE);
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        // If the screen was paused while the stream was preparing, playback is not
                        // started and the spinner stays visible. The next onResume loads the
                        // channel again.
                        if (!isPaused()) {
                            getPlayerProgressBar().setVisibility(View.GONE);
                            getMediaPlayer().start();
                            setPlaying(true);
                        }
                    }
                });
                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        UtilMethods.logDebug("groupList123_error", String.valueOf(what));
                        // Each error raises errorCount and reloads at that index, so repeated
                        // failures step through the category one channel at a time. Returning true
                        // marks the error as handled, so MediaPlayer does not go on to call an
                        // OnCompletionListener.
                        setErrorCount(getErrorCount() + 1);
                        // While logging out, the error is still counted but no new channel load
                        // starts.
                        if (!isLoggingOut)
                            retryCurrentChannel(getErrorCount());
                        return true;
                    }
                });

                mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(MediaPlayer mp, int what, int extra) {

                        UtilMethods.logDebug("groupList123_onInfo", String.valueOf(what));

                        // 701 and 702 are MediaPlayer's buffering start and end info codes, so the
                        // spinner follows rebuffering during playback.
                        if(what == 701){
                            getPlayerProgressBar().setVisibility(View.VISIBLE);
                        }else if(what == 702){
                            getPlayerProgressBar().setVisibility(View.GONE);
                        }
                        return false;
                    }
                });


            } catch (Exception ex) {
                // setDataSource or prepareAsync can throw, for example on an illegal player state.
                // The catch shows the no-content text and does not raise errorCount, so no retry
                // follows.
                ex.printStackTrace();
                playerProgressBar.setVisibility(View.GONE);
                noContentText.setVisibility(View.VISIBLE);
            }
        } else {
            // Also reached when loadCurrentChannel found no channel for the requested index.
            noContentText.setVisibility(View.VISIBLE);
            playerProgressBar.setVisibility(View.GONE);
            playerFrame.setOnClickListener(null);
        }
    }

    /**
     * Looks up the views, sets up the tiles and focus scaling, creates a fresh MediaPlayer and
     * wires it to the texture's surface, registers this fragment as the click listener, then gives
     * focus to the Live TV tile. It must run before any other method that reads these fields.
     */
    private void bindViews(View view) {

        liveTvView = view.findViewById(R.id.ll_livetv);
        moviesView = view.findViewById(R.id.ll_movies);
        seriesView = view.findViewById(R.id.ll_series);
        epgView = view.findViewById(R.id.ll_epg);
        vpnView = view.findViewById(R.id.ll_vpn);
        recentView = view.findViewById(R.id.ll_recent);
        favouriteView = view.findViewById(R.id.ll_favourite);
        settingsView = view.findViewById(R.id.ll_settings);
        catchUpView = view.findViewById(R.id.ll_catch_up);
        recordingView = view.findViewById(R.id.ll_recording);
        multiScreenView = view.findViewById(R.id.ll_multi_screen);
        searchView = view.findViewById(R.id.ll_search);
        appListView = view.findViewById(R.id.ll_app_list);
        refreshDataView = view.findViewById(R.id.ll_refreshdata);
        channel247View = view.findViewById(R.id.ll_24_7channel);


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
        tickerTitle = view.findViewById(R.id.txt_tickertitle);
        noContentText = view.findViewById(R.id.txt_no_content);
        // Hidden at start; playUrl shows it when it gets no URL or cannot start one.
        noContentText.setVisibility(View.GONE);
        tickerText = view.findViewById(R.id.txttickertext);
        expireDateText = view.findViewById(R.id.tv_expire_date);
        appLogo = view.findViewById(R.id.app_logo);

        playerFrame = view.findViewById(R.id.fl_player);
        textureView = view.findViewById(R.id.texture_view);
        playerProgressBar = view.findViewById(R.id.progressBar_player);
        notificationIcon = view.findViewById(R.id.ivNotification);
        // The header icons, the notification and radio icons and the reminder icon all use the
        // same 1.7 factor.
        notificationIcon.setOnFocusChangeListener(new FocusScaleListener(notificationIcon, 1.7f));
        notificationIcon.setOnClickListener(this);


        // The notification icon is shown only when the device is not a TV.
        if (!AppUtils.isTvDevice(activity))
            notificationIcon.setVisibility(View.VISIBLE);
        else
            notificationIcon.setVisibility(View.GONE);


        // One player per view lifetime; onDestroyView releases it.
        mediaPlayer = new MediaPlayer();

        // The player gets its Surface only once the texture is available. Preparing a stream does
        // not wait for that, so a stream can start before any video is drawn.
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            private Surface videoSurface;

            @Override
            public void onSurfaceTextureAvailable(@NonNull SurfaceTexture surfaceTexture, int i, int i1) {
                // The null check covers a texture that becomes available after onDestroyView has
                // already released the player and cleared the field.
                if (getMediaPlayer() != null) {
                    videoSurface = new Surface(surfaceTexture);
                    getMediaPlayer().setSurface(videoSurface);
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture surfaceTexture, int i, int i1) {

            }

            @Override
            public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture surfaceTexture) {
                // Returning true lets TextureView release the SurfaceTexture; the Surface created
                // for it is released here.
                if (videoSurface != null) {
                    videoSurface.release();
                    videoSurface = null;
                }
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(@NonNull SurfaceTexture surfaceTexture) {

            }
        });


        radioIcon = view.findViewById(R.id.iv_radio);
        radioIcon.setOnFocusChangeListener(new FocusScaleListener(radioIcon, 1.7f));

        // Each tile gets its label, centred gravity, an icon and the same icon size from dimension
        // resources. The 24/7 tile reuses the Live TV icon.
        channel247View.setupItem(activity.getString(R.string.str_dashboard_247), Gravity.CENTER, R.drawable.new_ic_tv, (int) activity.getResources().getDimension(R.dimen.dashboard_image_size_mastermind_30));
        liveTvView.setupItem(activity.getString(R.string.str_dashboard_live_tv), Gravity.CENTER, R.drawable.new_ic_tv, (int) activity.getResources().getDimension(R.dimen.dashboard_image_size_mastermind_30));
        moviesView.setupItem(activity.getString(R.string.str_dashboard_movie), Gravity.CENTER, R.drawable.new_ic_movies, (int) activity.getResources().getDimension(R.dimen.dashboard_image_size_mastermind_30));
        seriesView.setupItem(activity.getString(R.string.str_dashboard_series), Gravity.CENTER, R.drawable.new_ic_series, (int) activity.getResources().getDimension(R.dimen.dashboard_image_size_mastermind_30));
        vpnView.setupItem(activity.getString(R.string.str_dashboard_vpn), Gravity.CENTER, R.drawable.ic_settings_vpn_svg, (int) activity.getResources().getDimension(R.dimen.dashboard_image_size_mastermind_30));
        appListView.setupItem(activity.getString(R.string.str_dashboard_app_list), Gravity.CENTER, R.drawable.ic_settings_app, (int) activity.getResources().getDimension(R.dimen.dashboard_image_size_mastermind_30));
        refreshDataView.setupItem(activity.getString(R.string.str_refresh), Gravity.CENTER, R.drawable.ic_refresh_fullwhite_svg, (int) activity.getResources().getDimension(R.dimen.dashboard_image_size_mastermind_30));
        epgView.setupItem(activity.getString(R.string.str_dashboard_epg), Gravity.CENTER, R.drawable.new_ic_epg, (int) activity.getResources().getDimension(R.dimen.dashboard_image_size_mastermind_30));
        recentView.setupItem(activity.getString(R.string.str_dashboard_recents), Gravity.CENTER, R.drawable.new_ic_history, (int) activity.getResources().getDimension(R.dimen.dashboard_image_size_mastermind_30));
        favouriteView.setupItem(activity.getString(R.string.str_dashboard_favourites), Gravity.CENTER, R.drawable.new_ic_favourites, (int) activity.getResources().getDimension(R.dimen.dashboard_image_size_mastermind_30));
        settingsView.setupItem(activity.getString(R.string.str_dashboard_settings), Gravity.CENTER, R.drawable.new_ic_settings, (int) activity.getResources().getDimension(R.dimen.dashboard_image_size_mastermind_30));
        catchUpView.setupItem(activity.getString(R.string.str_dashboard_catch_up), Gravity.CENTER, R.drawable.new_ic_catch_up, (int) activity.getResources().getDimension(R.dimen.dashboard_image_size_mastermind_30));
        recordingView.setupItem(activity.getString(R.string.str_dashboard_recording), Gravity.CENTER, R.drawable.new_ic_recording, (int) activity.getResources().getDimension(R.dimen.dashboard_image_size_mastermind_30));
        multiScreenView.setupItem(activity.getString(R.string.str_dashboard_multi_screen), Gravity.CENTER, R.drawable.new_ic_multi_screen, (int) activity.getResources().getDimension(R.dimen.dashboard_image_size_mastermind_30));
        searchView.setupItem(activity.getString(R.string.str_search), Gravity.CENTER, R.drawable.ic_search_svg, (int) activity.getResources().getDimension(R.dimen.dashboard_image_size_mastermind_30));


        appListIcon.setOnFocusChangeListener(new FocusScaleListener(appListIcon, 1.7f));
        searchIcon.setOnFocusChangeListener(new FocusScaleListener(searchIcon, 1.7f));
        settingIcon.setOnFocusChangeListener(new FocusScaleListener(settingIcon, 1.7f));
        wifiIcon.setOnFocusChangeListener(new FocusScaleListener(wifiIcon, 1.7f));
        refreshIcon.setOnFocusChangeListener(new FocusScaleListener(refreshIcon, 1.7f));
        logoutIcon.setOnFocusChangeListener(new FocusScaleListener(logoutIcon, 1.7f));
        switchAccountIcon.setOnFocusChangeListener(new FocusScaleListener(switchAccountIcon, 1.7f));
        lockAppListIcon.setOnFocusChangeListener(new FocusScaleListener(lockAppListIcon, 1.7f));

        reminderIcon = view.findViewById(R.id.iv_reminder_list);
        reminderIcon.setOnFocusChangeListener(new FocusScaleListener(reminderIcon, 1.7f));
        // The reminder icon is registered here; the other icons and tiles follow in the block
        // below.
        reminderIcon.setOnClickListener(this);
        appListView.setOnClickListener(this);
        accountLayout.setOnClickListener(this);
        playlistLayout.setOnClickListener(this);
        searchView.setOnClickListener(this);
        liveTvView.setOnClickListener(this);
        channel247View.setOnClickListener(this);
        moviesView.setOnClickListener(this);
        seriesView.setOnClickListener(this);
        epgView.setOnClickListener(this);
        vpnView.setOnClickListener(this);
        favouriteView.setOnClickListener(this);
        catchUpView.setOnClickListener(this);
        recordingView.setOnClickListener(this);
        multiScreenView.setOnClickListener(this);
        settingsView.setOnClickListener(this);
        switchAccountIcon.setOnClickListener(this);
        searchIcon.setOnClickListener(this);
        recentView.setOnClickListener(this);
        settingIcon.setOnClickListener(this);
        wifiIcon.setOnClickListener(this);
        refreshIcon.setOnClickListener(this);
        logoutIcon.setOnClickListener(this);
        appListIcon.setOnClickListener(this);
        lockAppListIcon.setOnClickListener(this);
        // Registered here at start; playUrl later removes this listener or puts it back depending
        // on whether a stream URL was found.
        playerFrame.setOnClickListener(this);
        radioIcon.setOnClickListener(this);
        refreshDataView.setOnClickListener(this);

        // Gives D-pad navigation a starting point on the Live TV tile.
        liveTvView.requestFocus();

    }

    /**
     * Each click is first reported to analytics, then handled by view id. Most branches open a
     * screen and pass the current account under the connectionInfoModel extra. An id with no
     * matching case does nothing after the analytics call.
     */
    @Override
    public void onClick(View v) {
        AnalyticsTracker.getInstance().trackClick(v, this);
        Intent intent;
        switch (v.getId()) {

            case R.id.fl_player:
                if (currentChannel == null) {
                    break;
                }
                intent = new Intent(activity, LiveTVActivity.class);
                intent.putExtra("media_type", "live_fullscreen");
                intent.putExtra("connectionInfoModel", connectionInfo);
                intent.putExtra("currentPlayingChannel", currentChannel);
                // Reached only once a channel has been loaded. playUrl drops this listener when no
                // stream URL was found.
                intent.putExtra("currentlySelectedGroupName", currentChannel.getLiveTVModel().getCategory_name());
                activity.startActivity(intent);
                break;
            case R.id.ivNotification:
                intent = new Intent(activity, AnnouncementActivity.class);
                intent.putExtra("connectionInfoModel", connectionInfo);
                startActivity(intent);
                break;
            case R.id.iv_app_list:
            case R.id.ll_app_list:
                intent = new Intent(activity, SettingsFragmentActivity.class);
                intent.putExtra("connectionInfoModel", connectionInfo);
                intent.putExtra("req_name", RequestNames.APP_LIST);
                intent.putExtra("req_tag", 22);
                startActivity(intent);
                break;
            // Logout asks for confirmation first. Confirming closes the dialog, clears the
            // logged-in flag and calls doLogout.
            case R.id.iv_logout:
                DialogUtils.showConfirmDialog(activity, activity.getResources().getString(R.string.str_logout_warning), new DialogCallbacks.ConfirmDialogListener() {
                    @Override
                    public void onConfirm(Dialog dialog) {
                        dialog.dismiss();
                        SessionState.isLoggedIn = false;
                        doLogout();
                    }

                    @Override
                    public void onCancel(Dialog dialog) {
                        dialog.dismiss();
                    }
                });
                break;
            // Switching accounts clears the logged-in flag at once, without a confirmation dialog.
            case R.id.iv_switch_account:
                SessionState.isLoggedIn = false;
                AppUtils.switchAccount(activity, connectionInfo, remoteConfig);
                break;
            case R.id.iv_wifi:
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                break;
            case R.id.iv_lock_app_list:
                intent = new Intent(activity, SettingsFragmentActivity.class);
                intent.putExtra("connectionInfoModel", connectionInfo);
                intent.putExtra("req_name", RequestNames.LOCK_APP_LIST);
                intent.putExtra("req_tag", 23);
                startActivity(intent);
                break;
            case R.id.iv_search:
            case R.id.ll_search:
                intent = new Intent(activity, UniversalSearchHistoryLiveActivity.class);
                intent.putExtra("connectionInfoModel", connectionInfo);
                intent.putExtra("media_type", "universal_search");
                startActivity(intent);
                break;
            case R.id.llplaylist:
                // The message depends on Xstream mode, but confirming runs the same doLogout in
                // both cases.
                DialogUtils.showConfirmDialog(activity, UtilMethods.isXstreamMode(remoteConfig) ? "Are you sure want to Logout?" : "Are you sure want to switch profile?", new DialogCallbacks.ConfirmDialogListener() {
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
            case R.id.iv_refresh:
                intent = new Intent(activity, SettingsFragmentActivity.class);
                intent.putExtra("connectionInfoModel", connectionInfo);
                intent.putExtra("req_name", RequestNames.REFRESH);
                intent.putExtra("req_tag", 17);
                startActivity(intent);
                break;
            // Opens the same refresh request as the header refresh icon, started through the host
            // activity.
            case R.id.ll_refreshdata:
                intent = new Intent(activity, SettingsFragmentActivity.class);
                intent.putExtra("req_name", RequestNames.REFRESH);
                intent.putExtra("req_tag", 17);
                intent.putExtra("connectionInfoModel", connectionInfo);
                activity.startActivity(intent);
                break;
            case R.id.iv_setting:
                // After confirmation, this opens the TV settings app's main screen by explicit
                // component when that package is installed, and the generic system settings
                // otherwise. A failed launch only shows a toast.
                DialogUtils.showConfirmDialog(activity, activity.getResources().getString(R.string.str_system_setting_warning), new DialogCallbacks.ConfirmDialogListener() {
                    @Override
                    public void onConfirm(Dialog dialog) {
                        dialog.dismiss();
                        try {
                            if (UtilMethods.isPackageInstalled(getHostActivity(), "com.android.tv.settings")) {
                                Intent intent = new Intent();
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setComponent(new ComponentName("com.android.tv.settings", "com.android.tv.settings.MainSettings"));
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                                startActivity(intent);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            Toast.makeText(getHostActivity(), "Something went wrong", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onCancel(Dialog dialog) {
                        dialog.dismiss();
                    }
                });
                break;
            case R.id.ll_livetv:
                openStreamCategory("live");
                break;
            case R.id.ll_24_7channel:
                openStreamCategory("24_7");
                break;
            case R.id.ll_movies:
                openStreamCategory("movie");
                break;
            case R.id.ll_series:
                openStreamCategory("series");
                break;
            case R.id.ll_account:
                intent = new Intent(activity, SettingsFragmentActivity.class);
                intent.putExtra("connectionInfoModel", connectionInfo);
                intent.putExtra("req_name", RequestNames.ACCOUNT);
                intent.putExtra("req_tag", 1);
                startActivity(intent);
                break;
            case R.id.ll_epg:
                intent = new Intent(activity, CategoryListActivity.class);
                intent.putExtra("connectionInfoModel", connectionInfo);
                intent.putExtra("media_type", "epg");
                startActivity(intent);
                break;
            case R.id.ll_vpn:
                // An unsubscribed user gets the rewarded-unlock dialog when a rewarded ad exists
                // and is ready and in-app subscription is enabled in the host's config. Everyone
                // else reaches the VPN page only when the remote config turns VPN on, and
                // otherwise sees a no-permission toast.
                if (!remoteConfig.isIs_subscribed() && (activity.rewardedAd != null && activity.remoteConfigModel.getSub_in_app_status() && AppUtils.isRewardedAdReady(activity.rewardedAd))) {
                    AppUtils.showRewardedUnlockDialog(activity, activity.getString(R.string.str_rewarded_unlock_vpn_header), activity.getString(R.string.str_rewarded_unlock_vpn_text), activity.rewardedAd);
                } else {
                    if (remoteConfig != null && remoteConfig.isIs_vpn_on()) {
                        intent = new Intent(activity, SettingsFragmentActivity.class);
                        intent.putExtra("connectionInfoModel", connectionInfo);
                        intent.putExtra("req_name", RequestNames.VPN);
                        intent.putExtra("req_tag", 19);
                        startActivity(intent);
                    } else {
                        Toast.makeText(activity, activity.getResources().getString(R.string.no_permission), Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case R.id.ll_favourite:
                intent = new Intent(activity, UniversalSearchHistoryLiveActivity.class);
                intent.putExtra("connectionInfoModel", connectionInfo);
                intent.putExtra("media_type", "universal_favourite");
                startActivity(intent);
                break;
            case R.id.ll_catch_up:
                // Catch-up opens only when UtilMethods allows it for this remote config; otherwise
                // a no-permission toast is shown.
                if (UtilMethods.isCatchUpAllowed(remoteConfig)) {
                    intent = new Intent(activity, CategoryListActivity.class);
                    intent.putExtra("connectionInfoModel", connectionInfo);
                    intent.putExtra("media_type", "catch_up");
                    startActivity(intent);
                } else {
                    Toast.makeText(activity, activity.getResources().getString(R.string.no_permission), Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.ll_settings:
                UtilMethods.openSettings(remoteConfig, activity, connectionInfo);
                break;
            case R.id.ll_recent:
                intent = new Intent(activity, UniversalSearchHistoryLiveActivity.class);
                intent.putExtra("connectionInfoModel", connectionInfo);
                intent.putExtra("media_type", "universal_history");
                startActivity(intent);
                break;
            case R.id.ll_multi_screen:
                intent = new Intent(activity, MultiScreenActivity.class);
                intent.putExtra("connectionInfoModel", connectionInfo);
                startActivity(intent);
                break;
            // Opens the live TV screen in radio mode, whether or not loadRadioChannels has found
            // any channels yet.
            case R.id.iv_radio:
                intent = new Intent(activity, LiveTVActivity.class);
                intent.putExtra("connectionInfoModel", connectionInfo);
                intent.putExtra("media_type", "radio_streams");
                startActivity(intent);
                break;
            case R.id.ll_recording:
                // Delegates the whole choice between the recording app and the plugin page to
                // openRecordingList.
                openRecordingList();
                break;
            case R.id.ll_upgrade_to_premium:
                intent = new Intent(activity, SettingsFragmentActivity.class);
                intent.putExtra("connectionInfoModel", connectionInfo);
                intent.putExtra("req_name", RequestNames.UPGRADE);
                intent.putExtra("req_tag", 20);
                startActivity(intent);
                break;
            // Opens the reminder list with the catch_up media type.
            case R.id.iv_reminder_list:
                intent = new Intent(activity, RemainderListActivity.class);
                intent.putExtra("connectionInfoModel", connectionInfo);
                intent.putExtra("media_type", "catch_up");
                startActivity(intent);
                break;
        }
    }

    /**
     * Sets the flag before AppUtils.logout runs, so a player error raised while leaving the screen
     * does not start another channel load.
     */
    @SuppressLint("StaticFieldLeak")
    private void doLogout() {

        isLoggingOut = true;

        AppUtils.logout(activity, connectionInfo, remoteConfig);

    }

    /**
     * Releases the player that belongs to this view and nulls the field, so the surface callback
     * and onPause see no player. The next onCreateView creates a new one.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Releases only a player that still exists; onDestroyView normally clears the field before
     * this runs.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
    }

    /**
     * Pauses only a started stream. Setting isPaused also stops a stream that is still preparing
     * from starting later in onPrepared.
     */
    @Override
    public void onPause() {
        super.onPause();
        isPaused = true;
        if (mediaPlayer != null && isPlaying) {
            mediaPlayer.pause();
        }
    }

    /**
     * Loads a channel on every resume and passes errorCount as the index. With a count of 0 the
     * last-played channel plays; with a count of 3 the fourth channel of the category plays, so a
     * screen that had errors does not go back to the last-played channel. Any exception while
     * scheduling the load is dropped, so resuming never fails here.
     */
    @Override
    public void onResume() {
        super.onResume();
        isPaused = false;
        try {
            if (connectionInfo != null) {
                loadCurrentChannel(errorCount);
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Packs both parameters into the arguments bundle, which the fragment keeps when it is
     * recreated, so onCreate can read them back.
     */
    public static DashboardElevenFragment newInstance(String param1, String param2) {
        DashboardElevenFragment fragment = new DashboardElevenFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    private void setCurrentChannel(LiveChannelWithEpgModel liveChannelWithEpgModel) {
        this.currentChannel = liveChannelWithEpgModel;
    }

    private LiveChannelWithEpgModel getCurrentChannel() {
        return currentChannel;
    }

    /**
     * id is the current error count, which loadCurrentChannel uses as the list index.
     */
    private void retryCurrentChannel(int id) {
        loadCurrentChannel(id);
    }

    private ProgressBar getPlayerProgressBar() {
        return playerProgressBar;
    }

    private TextView getExpireDateText() {
        return expireDateText;
    }

    private void setErrorCount(int errorCount) {
        this.errorCount = errorCount;
    }

    private int getErrorCount() {
        return errorCount;
    }

    /**
     * Written by loadCurrentChannel before a reload and by onPrepared once playback starts.
     */
    private void setPlaying(boolean playing) {
        isPlaying = playing;
    }

    /**
     * Read by onPrepared, which may run after the screen has been paused.
     */
    private boolean isPaused() {
        return isPaused;
    }

    private MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    private ConnectionInfoModel getConnectionInfo() {
        return connectionInfo;
    }

    private DashBoardActivity getHostActivity() {
        return activity;
    }

    private ImageView getRadioIcon() {
        return radioIcon;
    }
}
