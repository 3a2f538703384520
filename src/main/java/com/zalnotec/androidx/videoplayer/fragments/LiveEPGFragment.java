/*
 * Hosts the live TV programme guide inside LiveTVActivity. It loads the channels and their EPG
 * events for the selected group and shows them either in the classic EPGView or in a child
 * EpgFragment, then shows the chosen programme's time and description. Selecting an event updates
 * the detail panel, and clicking one either switches playback through the activity or opens an
 * options popup. The popup opens after three steps in order: loading the external players,
 * checking favourite and recording state, then building the popup. Its items drive playback,
 * catch-up, fullscreen, recording, reminders and favourites, mostly by calling the activity,
 * AppDatabase or AppUtils. State is shared between fields here (channelList, selectedPosition,
 * currentEvent, popupWindow) and fields on the activity (currentChannel, selectedCategory,
 * castUtils).
 */
package com.zalnotec.androidx.videoplayer.fragments;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.mediarouter.app.MediaRouteButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.castsdk.device.CastDeviceConnectionListener;
import com.castsdk.service.command.ServiceCommandError;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.libsdk.epg.EPGChannelAdapter;
import com.libsdk.epg.EPGView;
import com.zalnotec.androidx.videoplayer.MyApplication;
import com.zalnotec.androidx.videoplayer.activities.DialogMessageActivity;
import com.zalnotec.androidx.videoplayer.activities.LiveTVActivity;
import com.zalnotec.androidx.videoplayer.activities.SettingsFragmentActivity;
import com.zalnotec.androidx.videoplayer.database.AppDatabase;
import com.zalnotec.androidx.videoplayer.models.BaseModel;
import com.zalnotec.androidx.videoplayer.models.ConnectionInfoModel;
import com.zalnotec.androidx.videoplayer.models.EPGModel;
import com.zalnotec.androidx.videoplayer.models.EPGModelDescription;
import com.zalnotec.androidx.videoplayer.models.ExternalPlayerModel;
import com.zalnotec.androidx.videoplayer.models.LiveChannelModel;
import com.zalnotec.androidx.videoplayer.models.LiveChannelWithEpgModel;
import com.zalnotec.androidx.videoplayer.models.RecordingScheduleModel;
import com.zalnotec.androidx.videoplayer.models.RemoteConfigModel;
import com.zalnotec.androidx.videoplayer.services.RecordingService;
import com.zalnotec.androidx.videoplayer.utils.CastUtils;
import com.zalnotec.androidx.videoplayer.utils.UtilMethods;
import com.zalnotec.androidx.videoplayer.views.LiveVerticalGridView;
import com.prime.tv.player.R;

import java.util.TimeZone;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import unnamed.ClassicChannelAdapter;
import unnamed.RequestNames;
import unnamed.OptionsAdapter;
import unnamed.DialogUtils;
import unnamed.AppUtils;
import unnamed.SessionState;
import unnamed.DialogCallbacks;
import org.greenrobot.eventbus.EventBus;
import unnamed.NetworkSpeedListener;
import unnamed.ProgramSchedule;
import androidx.core.content.ContextCompat;
import unnamed.AppConstants;
import unnamed.BackgroundTask;
import androidx.annotation.Nullable;
import unnamed.ConnectivityMonitor;
import unnamed.AnalyticsTracker;
import androidx.annotation.NonNull;
import unnamed.FavouriteChangedEvent;

/**
 * Acts as the click listener for the back button, the player view and the group name text. It also
 * receives the cast device connection callbacks, which swap the two cast buttons and start or stop
 * casting through the activity.
 */
public class LiveEPGFragment extends Fragment implements View.OnClickListener, CastDeviceConnectionListener {
    /**
     * These four labels are shown as popup rows and are also matched in onPopupItemClick. Changing
     * one of them changes the visible text and the dispatch together, and unlike the other rows
     * they are not string resources.
     */
    public static final String TV_GUIDE_PREVIEW = "TV-Guide Preview";
    public static final String PLAY_FROM_CATCHUP = "Play From CatchUp";
    public static final String PLAY_LIVE_CHANNEL = "Play Live Channel";
    /**
     * Keys for the arguments bundle written by newInstance and read back in onCreate.
     */
    public static final String ARG_PARAM1 = "param1";
    public static final String TAG = "LiveEPGFragment";
    public static final String PLAY_FROM_BEGINNING = "Play From Beginning";
    public static final String ARG_PARAM2 = "param2";
    /**
     * Static, so its value is shared by every instance and outlives a recreated fragment. It is
     * set true in onConnected and after playOnCast starts a cast, and in this class it is set
     * false only in onVideoPlayedError.
     */
    public static boolean isCasting = false;
    public LiveTVActivity activity;
    /**
     * Replaced as a whole rather than edited. It is filled from the activity's category cache in
     * setGroupName, or from the database on a background thread in loadChannelsForGroup. Every
     * channel position passed by the EPG views, the schedule callbacks and the popup is an index
     * into this list.
     */
    public List<LiveChannelWithEpgModel> channelList = new ArrayList<>();
    /**
     * The event whose description descriptionRunnable loads once the 200 ms delay set in
     * showEpgDetails has passed.
     */
    public EPGModel currentEvent;
    public ConnectionInfoModel connectionInfo;
    public String param1;
    public String param2;
    public RelativeLayout epgDetailLayout;
    public TextView currentProgrammeTime, currentProgrammeName, epgDescriptionText, noInformationText, groupNameText, downloadSpeedText;
    public LinearLayout groupLayout;
    public EPGView epgView;
    public CastContext castContext;
    public View playerContainer, playerView;
    public MediaRouteButton mediaRouteButton;
    public TextView topGroupNameText;
    public LiveVerticalGridView groupRecyclerView;
    public ProgressBar progressBar;
    public ConnectivityMonitor connectivityMonitor;
    public ImageView switchEpgButton, backButton, aspectRatioButton;
    public SessionManagerListener<CastSession> sessionListener;
    public CastSession castSession;
    public ImageView castOnButton, castOffButton;
    public PopupWindow popupWindow;
    public RemoteConfigModel remoteConfig = MyApplication.getRemoteConfig();
    /**
     * Once a favourite changes on a non-TV device, this makes setGroupName call updateEpgList on
     * the existing guide instead of setEpgList. Nothing in this class sets it back to false.
     */
    public boolean needsEpgRefresh = false;
    /**
     * Written by playOnCast's background step after the extension swap and redirect resolution,
     * then read by its post-execute step to start the cast.
     */
    public String castUrl = "";
    public MediaInfo mediaInfo;
    /**
     * Index into channelList. loadChannelsForGroup uses it to pick the initial channel, the new
     * layout's onScheduleSelected updates it, and onKeyDown checks it for zero to detect the top
     * row.
     */
    public int selectedPosition = 0;
    /**
     * Created in onCreate. showEpgDetails sets its time zone again from preferences on every call,
     * so a changed zone applies without recreating the fragment.
     */
    public SimpleDateFormat timeFormat;
    /**
     * Bound to the main looper, so the delayed description load starts on the UI thread.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single shared instance, so removeCallbacks in showEpgDetails and onDestroyView can cancel
     * a pending load. When selections come faster than 200 ms apart, only the last event's
     * description is queried.
     */
    public final Runnable descriptionRunnable = () ->
            LiveEPGFragment.this.refreshDescription();
    /**
     * Registered with the connectivity monitor in onResume and unregistered in onPause.
     */
    public NetworkSpeedListener speedListener = new NetworkSpeedListener() {

        @Override
        public void onSpeedUpdate(double downloadSpeed, double uploadSpeed) {
            // The callback may arrive off the main thread; the view update is posted to the UI
            // thread, and speeds are shown only when the preference allows.
            getLiveTvActivity(LiveEPGFragment.this).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String downloadSpeedStr = UtilMethods.formatSpeed(downloadSpeed, false);
                    String uploadSpeedStr = UtilMethods.formatSpeed(uploadSpeed, false);
                    if (MyApplication.getInstance().getPrefManager().isDateEnabled()) {
                        getDownloadSpeedText(LiveEPGFragment.this).setText(UtilMethods.combineSpeeds(downloadSpeedStr, uploadSpeedStr));
                    }

                }
            });
        }
    };

    /**
     * Also fills the guide for the activity's selected category through setGroupName. It must
     * therefore run after initViews has bound groupNameText and epgView.
     */
    private void initConnectivityMonitor() {
        setGroupName(activity.selectedCategory);
        // Started once per view creation; an earlier monitor is stopped first, and the last one is
        // stopped in onDestroy.
        if (this.connectivityMonitor != null) {
            this.connectivityMonitor.stop();
        }
        this.connectivityMonitor = new ConnectivityMonitor(ConnectivityMonitor.Type.ALL);
        this.connectivityMonitor.start();

    }

    /**
     * Callbacks from the classic EPGView. Every currentChannelPosition they receive is an index
     * into channelList.
     */
    public EPGView.OnActionListener epgActionListener = new EPGView.OnActionListener() {
        @Override
        public void onDoubleClick(int currentChannelPosition, EPGModel epgModel, Object obj) {
            UtilMethods.logDebug("LiveEPGFragment:epgClick3211_", "onDoubleClick");
            UtilMethods.logDebug("epgClick3211_onDoubleClick", epgModel.getProgramme_title());
            onEpgSelected(LiveEPGFragment.this, currentChannelPosition, epgModel, obj);
        }

        @Override
        public void onSelected(int currentChannelPosition, EPGModel epgModel) {
            UtilMethods.logDebug("LiveEPGFragment:epgClick3211_", "onSelected");
            UtilMethods.logDebug("epgClick3211_onClick", String.valueOf(epgModel));
            if (epgModel != null) {
                showEpgDetailsFor(LiveEPGFragment.this, epgModel);
            }
        }

        @Override
        public void onClick(int currentChannelPosition, EPGModel epgModel, Object obj) {
            // While the activity requires a PIN, the click only shows the PIN dialog and is then
            // dropped. The user has to click again after entering the PIN.
            if (getLiveTvActivity(LiveEPGFragment.this).isPinRequired()) {
                getLiveTvActivity(LiveEPGFragment.this).showPinDialog();
                return;
            }
            UtilMethods.logDebug("LiveEPGFragment:epgClick3211_", "onClick");
            UtilMethods.logDebug("epgClick3211_onClick", String.valueOf(epgModel));
            if (epgModel != null) {
                // Reference comparison: the popup opens only when the activity's current channel
                // is the very same object held in channelList. Otherwise the click makes the
                // clicked channel current, plays it and shows the event. For example, a first
                // click on another row switches to that channel, and a second click on the same
                // row opens the popup.
                if (getLiveTvActivity(LiveEPGFragment.this).currentChannel == channelList.get(currentChannelPosition)) {
                    onEpgSelected(LiveEPGFragment.this, currentChannelPosition, epgModel, obj);
                } else {
                    getLiveTvActivity(LiveEPGFragment.this).currentChannel =
                            channelList.get(currentChannelPosition);
                    getLiveTvActivity(LiveEPGFragment.this).logAction("epgListener onClick");
                    // currentChannel may be either a LiveChannelWithEpgModel wrapper or a plain
                    // LiveChannelModel. isEpgChannel chooses between unwrapping and casting, so
                    // playLiveChannel always receives a LiveChannelModel. The same expression
                    // recurs throughout the class.
                    getLiveTvActivity(LiveEPGFragment.this).playLiveChannel(
                            LiveTVActivity.isEpgChannel(getLiveTvActivity(LiveEPGFragment.this).currentChannel) ? ((LiveChannelWithEpgModel) getLiveTvActivity(LiveEPGFragment.this).currentChannel).getLiveTVModel() : ((LiveChannelModel) getLiveTvActivity(LiveEPGFragment.this).currentChannel));
                    showEpgDetailsFor(LiveEPGFragment.this, epgModel);
                }
            }
        }
    };

    public LiveEPGFragment() {
        // Required empty public constructor
    }

    /**
     * Static accessors like this one only return a field of the given instance. The anonymous
     * inner classes use them to reach the outer fragment's state.
     */
    public static LiveTVActivity getLiveTvActivity(LiveEPGFragment liveEPGFragment) {
        return liveEPGFragment.activity;
    }

    /**
     * The two strings are kept in the arguments bundle, so they survive fragment recreation and
     * are read back in onCreate.
     */
    public static LiveEPGFragment newInstance(String param1, String param2) {
        LiveEPGFragment fragment = new LiveEPGFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public static TextView getDownloadSpeedText(LiveEPGFragment liveEPGFragment) {
        return liveEPGFragment.downloadSpeedText;
    }

    public static ConnectionInfoModel getConnectionInfo(LiveEPGFragment liveEPGFragment) {
        return liveEPGFragment.connectionInfo;
    }

    /**
     * Starts the popup chain. loadExternalPlayers hands its result to checkRecordingStatus, which
     * hands its results to buildEpgPopup, and each step runs its database work off the main
     * thread.
     */
    public static void onEpgSelected(LiveEPGFragment liveEPGFragment, int channelPosition, EPGModel epgModel, Object viewHolder) {
        liveEPGFragment.loadExternalPlayers(channelPosition, epgModel, viewHolder);
    }

    /**
     * Gives scheduled recordings an end one minute before the programme ends. For example, an end
     * of 3,600,000 ms becomes 3,540,000 ms.
     */
    public static long subtractOneMinute(long endTime) {
        return endTime - TimeUnit.MINUTES.toMillis(1);
    }

    public static void showEpgPopupFor(LiveEPGFragment liveEPGFragment, int channelPosition, EPGModel epgModel, List externalPlayers, boolean isAvailableInScheduleRecording, boolean isFavourite, LiveChannelModel liveChannelModel, Object viewHolder) {
        liveEPGFragment.buildEpgPopup(channelPosition, epgModel, externalPlayers, isAvailableInScheduleRecording, isFavourite, liveChannelModel, viewHolder);
    }

    public static TextView getNoInformationText(LiveEPGFragment liveEPGFragment) {
        return liveEPGFragment.noInformationText;
    }

    public static TextView getEpgDescriptionText(LiveEPGFragment liveEPGFragment) {
        return liveEPGFragment.epgDescriptionText;
    }

    public static EPGView getEpgView(LiveEPGFragment liveEPGFragment) {
        return liveEPGFragment.epgView;
    }

    /**
     * Below Android 12 (S) exact alarms need no special access, so the result is true. From S on,
     * the answer comes from AlarmManager.canScheduleExactAlarms, and it is also true if the
     * service cannot be obtained.
     */
    public static boolean canScheduleAlarms(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            AlarmManager alarmManager = ContextCompat.getSystemService(context, AlarmManager.class);
            return alarmManager == null || alarmManager.canScheduleExactAlarms();
        }
        return true;
    }

    public static void setGroupNameFor(LiveEPGFragment liveEPGFragment, String groupName) {
        liveEPGFragment.setGroupName(groupName);
    }

    public static void checkRecordingStatusFor(LiveEPGFragment liveEPGFragment, int channelPosition, EPGModel epgModel, List externalPlayers, Object viewHolder) {
        liveEPGFragment.checkRecordingStatus(channelPosition, epgModel, externalPlayers, viewHolder);
    }

    // Follows HTTP redirects one hop at a time; redirects to Google hosts are not followed.
    public static URL resolveRedirects(URL url) {
        try {
            // Opens a real network connection, so it must be called off the main thread;
            // playOnCast calls it from a background step.
            HttpURLConnection openConnection = (HttpURLConnection) url.openConnection();
            // Automatic redirects are turned off so each hop's Location header can be read and
            // rewritten here instead of being followed by HttpURLConnection.
            openConnection.setInstanceFollowRedirects(false);
            openConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/62.0.3202.94 Safari/537.36");
            openConnection.addRequestProperty("Accept-Language", "en-US,en;q=0.8");
            openConnection.connect();
            int responseCode = openConnection.getResponseCode();
            String headerField = openConnection.getHeaderField("Location");
            openConnection.disconnect();
            // Only 301, 302 and 303 count as redirects. Any other status returns the current URL.
            if (responseCode == 303 || responseCode == 301 || responseCode == 302) {
                if (headerField != null && headerField.contains("google.")) {
                    return url;
                }
                if (headerField.startsWith("/")) {
                    String protocol = url.getProtocol();
                    String host = url.getAuthority();
                    headerField = protocol + "://" + host + headerField;
                }
                // Each hop calls this method again with the new URL. The chain ends at the first
                // non-redirect response, at a google. host, or at a caught exception, and each of
                // these returns the URL reached so far.
                return resolveRedirects(new URL(headerField));
            }
        } catch (Exception e) {
            // Any connection or parsing failure is printed and falls through to return the URL
            // this call was given, so callers always get a URL back.
            e.printStackTrace();
            System.out.println(e.getMessage());
        }
        return url;
    }

    public static ProgressBar getProgressBar(LiveEPGFragment liveEPGFragment) {
        return liveEPGFragment.progressBar;
    }

    public static void showEpgDetailsFor(LiveEPGFragment liveEPGFragment, EPGModel epgModel) {
        liveEPGFragment.showEpgDetails(epgModel);
    }

    /**
     * Binds views from whichever layout onCreateView inflated. Most results are dereferenced
     * without a null check, so both layouts must contain the ids used here.
     */
    private void initViews(View view) {
        backButton = view.findViewById(R.id.epg_back_icon1);
        aspectRatioButton = view.findViewById(R.id.mAspect);
        groupNameText = view.findViewById(R.id.epg_group_name1);
        noInformationText = view.findViewById(R.id.epg_text_no_information);
        epgDetailLayout = view.findViewById(R.id.rl_epg_detail);
        currentProgrammeTime = view.findViewById(R.id.epg_current_programme_time);
        currentProgrammeName = view.findViewById(R.id.epg_current_programme_name);
        epgDescriptionText = view.findViewById(R.id.live_current_epg_description);
        groupLayout = view.findViewById(R.id.ll_group);
        topGroupNameText = view.findViewById(R.id.text_top_group_name);
        groupRecyclerView = view.findViewById(R.id.recycler_group);
        epgView = view.findViewById(R.id.epg_view);
        // In the new layout the guide is drawn by a child EpgFragment (see loadChannelsForGroup).
        // On TV devices the classic EPGView is therefore hidden from the start.
        if (!activity.isClassicLayout() && AppUtils.isTvDevice(activity)) {
            epgView.setVisibility(View.GONE);
        }
        progressBar = view.findViewById(R.id.epg_progressBar);
        playerView = view.findViewById(R.id.player_view);
        playerView.setOnClickListener(this);
        // Returning true consumes the touch whenever the player is touched or focused, which keeps
        // the event from reaching the views behind it.
        playerView.setOnTouchListener((view1, event) -> onPlayerTouch(view1, event));

        backButton.setOnClickListener(this);
        groupNameText.setOnClickListener(this);
        epgView.setOnActionListener(epgActionListener);
        downloadSpeedText = view.findViewById(R.id.text_downloadspeed);
        playerContainer = view.findViewById(R.id.llPlayer);
        // The preview player exists only in the new layout. The activity is told its visibility
        // through setEpgPlayerVisible so both sides agree.
        if (!activity.isClassicLayout()) {
            if (MyApplication.getInstance().getPrefManager().isPlayerEnabled()) {
                playerContainer.setVisibility(View.VISIBLE);
                activity.setEpgPlayerVisible(true);
                playerView.setVisibility(View.VISIBLE);
            } else {
                playerContainer.setVisibility(View.GONE);
                activity.setEpgPlayerVisible(false);
                playerView.setVisibility(View.GONE);
            }
        }
        mediaRouteButton = view.findViewById(R.id.mediaRouteButton);
        castOnButton = view.findViewById(R.id.btn_cast_on);
        castOffButton = view.findViewById(R.id.btn_cast_off);
        switchEpgButton = view.findViewById(R.id.btnSwitchEpg);
        switchEpgButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On confirmation the classic-layout preference is flipped and LiveTVActivity is
                // restarted with the media type, connection and selected group, so the new
                // instance opens on the same category. The current activity is then finished.
                DialogUtils.showConfirmDialog(getLiveTvActivity(LiveEPGFragment.this),
                        getString(R.string.are_you_sure_want_to_switch, getString(getLiveTvActivity(LiveEPGFragment.this).
                                isClassicLayout() ? R.string.new_epg_layout : R.string.classic_epg_layout)), new DialogCallbacks.ConfirmDialogListener() {
                            @Override
                            public void onConfirm(Dialog dialog) {
                                MyApplication.getInstance().getPrefManager().setClassicEpg(!MyApplication.getInstance().getPrefManager().isClassicEpg());
                                Intent intent = new Intent(getLiveTvActivity(LiveEPGFragment.this), LiveTVActivity.class);
                                intent.putExtra("media_type", getLiveTvActivity(LiveEPGFragment.this).mediaType);
                                intent.putExtra("connectionInfoModel", getConnectionInfo(LiveEPGFragment.this));
                                intent.putExtra("currentlySelectedGroupName", getLiveTvActivity(LiveEPGFragment.this).selectedCategory);
                                startActivity(intent);
                                getLiveTvActivity(LiveEPGFragment.this).finish();

                            }

                            @Override
                            public void onCancel(Dialog dialog) {

                            }
                        });
            }
        });
        // The "off" button shows while no device is connected, including when castUtils has not
        // been created yet.
        if (activity.castUtils == null || !activity.castUtils.isDeviceConnected()) {
            castOnButton.setVisibility(View.GONE);
            castOffButton.setVisibility(View.VISIBLE);
        } else {
            castOnButton.setVisibility(View.VISIBLE);
            castOffButton.setVisibility(View.GONE);

        }
        // On TV devices, or when the remote config is not valid, both cast buttons are hidden,
        // overriding the state set just above.
        if (AppUtils.isTvDevice(activity) || !UtilMethods.isConfigValid(remoteConfig)) {
            castOnButton.setVisibility(View.GONE);
            castOffButton.setVisibility(View.GONE);
        }
        // Both cast buttons open the same device list. CastUtils is created lazily and kept on the
        // activity, and this fragment is passed as the listener so onConnected and onDisConnected
        // arrive here.
        castOffButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getLiveTvActivity(LiveEPGFragment.this).castUtils == null) {
                    getLiveTvActivity(LiveEPGFragment.this).castUtils = new CastUtils();
                }
                getLiveTvActivity(LiveEPGFragment.this).castUtils.showCastDeviceList(getLiveTvActivity(LiveEPGFragment.this), LiveEPGFragment.this);
            }
        });
        castOnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getLiveTvActivity(LiveEPGFragment.this).castUtils == null) {
                    getLiveTvActivity(LiveEPGFragment.this).castUtils = new CastUtils();
                }
                getLiveTvActivity(LiveEPGFragment.this).castUtils.showCastDeviceList(getLiveTvActivity(LiveEPGFragment.this), LiveEPGFragment.this);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the host is a LiveTVActivity; any other host fails this cast. Every later method
        // relies on this field being set here, before the view is created.
        activity = (LiveTVActivity) getActivity();
        timeFormat = AppUtils.createTimeFormat(activity);
        // The formatter shows times in the time zone chosen in preferences, not the device zone.
        timeFormat.setTimeZone(TimeZone.getTimeZone(MyApplication.getInstance().getPrefManager().getTimeZone()));
        // Keeps the activity's connection reference. It is used for database queries, stream URLs
        // and catch-up URLs.
        connectionInfo = activity.connectionInfo;
        if (getArguments() != null) {
            param1 = getArguments().getString(ARG_PARAM1);
            param2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        // The classic and new layouts are separate layout files, picked by the same
        // isClassicLayout flag that many methods below check.
        if (activity.isClassicLayout()) {
            view = inflater.inflate(R.layout.fragment_live_epg_old, container, false);
        } else {
            view = inflater.inflate(R.layout.fragment_live_epg, container, false);
        }
        // Logs "LIVE TV CLASSICOLD" or "LIVE TV CLASSICNEW " as the event text, with no space
        // before OLD and a trailing space after NEW.
        AnalyticsTracker.getInstance().logEvent("FRAGMENT ", "LIVE TV CLASSIC" + (activity.isClassicLayout() ? "OLD" : "NEW "));
        // Order matters: initConnectivityMonitor calls setGroupName, which writes to groupNameText
        // and epgView, so initViews must run first.
        initViews(view);
        initConnectivityMonitor();
        initAspectRatioButton();
        return view;
    }

    /**
     * The button is shown only when the aspect-button preference is on. While the EPG is
     * fullscreen it exits fullscreen; otherwise it cycles the aspect ratio through the player when
     * ready, or through the activity's aspectHelper.
     */
    private void initAspectRatioButton() {
        aspectRatioButton.setVisibility(
                MyApplication.getInstance().getPrefManager().isAspectButtonEnabled()
                        ? View.VISIBLE : View.GONE
        );

        aspectRatioButton.setOnClickListener(v -> {
            if (getLiveTvActivity(LiveEPGFragment.this).isEpgFullscreen()) {
                getLiveTvActivity(LiveEPGFragment.this).exitEpgFullscreen();
            } else {
                if (getLiveTvActivity(LiveEPGFragment.this).isPlayerReady()) {
                    getLiveTvActivity(LiveEPGFragment.this).player.autochnageaspectratio();
                } else {
                    getLiveTvActivity(LiveEPGFragment.this).applyAspectRatio(getLiveTvActivity(LiveEPGFragment.this).aspectHelper.toggleAspectRatio());
                }
            }
        });
    }

    @SuppressLint("StaticFieldLeak")
    private void loadChannelsForGroup(final String groupName) {
        new BackgroundTask<Void, Void>() {
            // Filled in the background step from the activity's current channel. Only the classic
            // layout's post-execute branch reads it.
            public LiveChannelWithEpgModel selectedChannel = null;

            @Override
            public void onPreExecute() {
                super.onPreExecute();
                // Runs on the UI thread before the query: the spinner shows while the guide and
                // the error text are hidden.
                getProgressBar(LiveEPGFragment.this).setVisibility(View.VISIBLE);
                getEpgView(LiveEPGFragment.this).setVisibility(View.GONE);
                getNoInformationText(LiveEPGFragment.this).setVisibility(View.GONE);

            }

            @Override
            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                getProgressBar(LiveEPGFragment.this).setVisibility(View.GONE);
                // The list is empty or null when the query found nothing, or when connectionInfo
                // was null and no earlier list existed.
                if (channelList != null && channelList.size() > 0) {
                    if (getLiveTvActivity(LiveEPGFragment.this).isClassicLayout()) {
                        getEpgView(LiveEPGFragment.this).setVisibility(View.VISIBLE);
                        getEpgView(LiveEPGFragment.this).setEpgList(channelList);
                        getEpgView(LiveEPGFragment.this).requestFocus();
                        // The classic guide selects the activity's current channel if there is
                        // one. Otherwise it selects the channel at selectedPosition, which is 0 by
                        // default, i.e. the first channel.
                        if (selectedChannel != null) {
                            getEpgView(LiveEPGFragment.this).selectChannel(selectedChannel);
                        } else {
                            selectedChannel = channelList.get(selectedPosition);
                            getEpgView(LiveEPGFragment.this).selectChannel(selectedChannel);
                        }
                    } else {
                        // In the new layout the channel at selectedPosition immediately becomes
                        // the activity's current channel, replacing whatever was set before.
                        getLiveTvActivity(LiveEPGFragment.this).currentChannel = channelList.get(selectedPosition);

                        // The task can finish after the fragment has been detached. Returning here
                        // avoids calling getChildFragmentManager, which throws when the fragment
                        // is not attached.
                        if (!isAdded()) {
                            return;
                        }
                        // A transaction committed after the state is saved throws, so the
                        // EpgFragment is not added in that case. The code below still hides
                        // epgView and may start playback.
                        if (!getChildFragmentManager().isStateSaved()) {
                            getChildFragmentManager()
                                    .beginTransaction()
                                    .replace(R.id.flEPG, new EpgFragment(channelList, new EpgFragment.ScheduleCallback() {
                                        @Override
                                        public void onScheduleSelected(@Nullable ProgramSchedule<EpgFragment.ScheduleData> programGuideSchedule) {
                                            if (programGuideSchedule != null) {
                                                selectedPosition = programGuideSchedule.getPosition();
                                                showEpgDetailsFor(LiveEPGFragment.this, (EPGModel) programGuideSchedule.getItem());
                                            }
                                        }

                                        @Override
                                        public void onScheduleClicked(@NonNull ProgramSchedule<EpgFragment.ScheduleData> programGuideSchedule) {
                                            // Mirrors the classic onClick: a PIN blocks the click,
                                            // and a click on the current channel opens the popup
                                            // chain.
                                            if (getLiveTvActivity(LiveEPGFragment.this).isPinRequired()) {
                                                getLiveTvActivity(LiveEPGFragment.this).showPinDialog();
                                                return;
                                            }
                                            final EPGModel epgModel = (EPGModel) programGuideSchedule.getItem();
                                            UtilMethods.logDebug("LiveEPGFragment:epgClick3211_", "onClick");
                                            UtilMethods.logDebug("epgClick3211_onClick", String.valueOf(epgModel));
                                            if (epgModel != null) {
                                                if (getLiveTvActivity(LiveEPGFragment.this).currentChannel == channelList.get(programGuideSchedule.getPosition())) {
                                                    onEpgSelected(LiveEPGFragment.this, programGuideSchedule.getPosition(), epgModel, null);
                                                } else {
                                                    // With the preview player on, clicking another
                                                    // channel plays it and shows the event. With it off,
                                                    // the channel becomes current and the options popup
                                                    // opens at once, since there is no preview to
                                                    // switch.
                                                    if (MyApplication.getInstance().getPrefManager().isPlayerEnabled()) {
                                                        getLiveTvActivity(LiveEPGFragment.this).currentChannel = channelList.get(programGuideSchedule.getPosition());
                                                        getLiveTvActivity(LiveEPGFragment.this).logAction("epgListener onClick");
                                                        getLiveTvActivity(LiveEPGFragment.this).playLiveChannel(LiveTVActivity.isEpgChannel(getLiveTvActivity(LiveEPGFragment.this).currentChannel) ?
                                                                ((LiveChannelWithEpgModel) (getLiveTvActivity(LiveEPGFragment.this).currentChannel)).getLiveTVModel() :
                                                                ((LiveChannelModel) getLiveTvActivity(LiveEPGFragment.this).currentChannel));
                                                        showEpgDetailsFor(LiveEPGFragment.this, epgModel);

                                                    } else {

                                                        getLiveTvActivity(LiveEPGFragment.this).currentChannel = channelList.get(programGuideSchedule.getPosition());
                                                        onEpgSelected(LiveEPGFragment.this, programGuideSchedule.getPosition(), epgModel, null);
                                                        showEpgDetailsFor(LiveEPGFragment.this, epgModel);
                                                    }


                                                }
                                            }


                                        }
                                    }))
                                    .commit();
                        }
                        // The classic EPGView stays hidden in the new layout. When the preview
                        // player is enabled, the channel just made current starts playing.
                        getEpgView(LiveEPGFragment.this).setVisibility(View.GONE);
                        if (MyApplication.getInstance().getPrefManager().isPlayerEnabled()) {
                            getLiveTvActivity(LiveEPGFragment.this).playLiveChannel(
                                    LiveTVActivity.isEpgChannel(getLiveTvActivity(LiveEPGFragment.this).currentChannel) ?
                                            ((LiveChannelWithEpgModel) (getLiveTvActivity(LiveEPGFragment.this).currentChannel)).getLiveTVModel() :
                                            ((LiveChannelModel) getLiveTvActivity(LiveEPGFragment.this).currentChannel));
                        }
                    }
                } else {
                    // SessionState.hasLoadError decides whether the empty guide is reported as a
                    // loading error or as no data.
                    if (SessionState.hasLoadError) {
                        getNoInformationText(LiveEPGFragment.this).setText(getLiveTvActivity(LiveEPGFragment.this).getResources().getString(R.string.str_error_epg_loading));
                    } else {
                        getNoInformationText(LiveEPGFragment.this).setText(getLiveTvActivity(LiveEPGFragment.this).getResources().getString(R.string.str_error_no_data_found));

                    }
                    getNoInformationText(LiveEPGFragment.this).setVisibility(View.VISIBLE);
                    getEpgView(LiveEPGFragment.this).setVisibility(View.GONE);

                }
            }

            @Override
            public Void doInBackground(Void... voids) {
                // If connectionInfo is null, channelList is left as it was. Cloud mode reads
                // getEpgFromCloud; otherwise getEpgFromServer is used when isLocalMode is true and
                // getEpgFromLocal when it is false.
                if (connectionInfo != null) {

                    if (MyApplication.getInstance().getPrefManager().isCloudMode()) {
                        channelList = AppDatabase.getInstance(activity).getEpgFromCloud(connectionInfo.getUid(), groupName);
                    } else if (!MyApplication.getInstance().getPrefManager().isLocalMode()) {
                        channelList = AppDatabase.getInstance(activity).getEpgFromLocal(connectionInfo.getUid(), groupName);
                    } else {
                        channelList = AppDatabase.getInstance(activity).getEpgFromServer(connectionInfo.getUid(), groupName, false);


                    }
                }

                // A plain LiveChannelModel is wrapped in a LiveChannelWithEpgModel, with its
                // descriptions loaded using -1 for both time bounds. This gives the classic
                // EPGView.selectChannel the type it expects.
                if (!LiveTVActivity.isEpgChannel(getLiveTvActivity(LiveEPGFragment.this).currentChannel) && getLiveTvActivity(LiveEPGFragment.this).currentChannel != null) {
                    LiveChannelModel liveChannelModel = ((LiveChannelModel) getLiveTvActivity(LiveEPGFragment.this).currentChannel);
                    selectedChannel = new LiveChannelWithEpgModel();
                    selectedChannel.setLiveTVModel(liveChannelModel);
                    selectedChannel.setEpgDes_list(AppDatabase.getInstance(activity).getEpgDescriptions(liveChannelModel.getEpg_channel_id(), -1, -1));


                } else {
                    // When currentChannel is null this branch runs and selectedChannel stays null,
                    // so post-execute falls back to selectedPosition.
                    selectedChannel = ((LiveChannelWithEpgModel) getLiveTvActivity(LiveEPGFragment.this).currentChannel);
                }
                return null;
            }
        }.execute();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        connectivityMonitor.stop();
    }

    private void refreshDescription() {
        loadDescription(currentEvent);
    }

    public boolean isTvGuideVisible() {
        return false;
    }

    /**
     * Returns true, consuming the event, when the activity reports the player as touched or
     * focused. A single-tap ACTION_UP on a focused player is turned into performClick, which
     * reaches onClick for R.id.player_view.
     */
    public final boolean onPlayerTouch(View view, MotionEvent event) {
        boolean touchedOnPlayer = activity != null && activity.isPlayerTouched(event);
        boolean focusedOnPlayer = activity != null && activity.isPlayerFocused();
        if (focusedOnPlayer && event.getActionMasked() == MotionEvent.ACTION_UP && activity.getGestureDetector().isSingleTap()) {
            view.performClick();
        }
        return touchedOnPlayer || focusedOnPlayer;
    }

    @Override
    public void onClick(View view) {
        UtilMethods.logDebug("onclick1232_", String.valueOf(view));
        int id = view.getId();
        if (id == R.id.epg_back_icon1) {
            UtilMethods.logDebug("onclick1232_", "epg_back_icon1");
            activity.finish();
        } else if (id == R.id.player_view) {
            if (isCasting) {
                return;
            }
            String player_pkg = MyApplication.getInstance().getPrefManager().getEpg();
            // The three reserved names mean built-in handling. Any other preference value is taken
            // as an external player's package name, and playChannel launches it with the current
            // channel's stream.
            if (!(player_pkg.equals(RequestNames.INTERNAL_PLAYER) || player_pkg.equals(RequestNames.EXTERNAL_PLAYER_ONE) || player_pkg.equals(RequestNames.EXTERNAL_PLAYER_TWO))) {
                playChannel(null, activity.getChannelPosition(new ArrayList<>(channelList)), player_pkg);
            } else {
                // pendingFullscreen is set before openPlayer(1), so the activity already sees the
                // flag while it opens the player.
                activity.pendingFullscreen = true;
                activity.openPlayer(1);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // For request code 1 the guide is reloaded for the selected category whether or not the
        // permission was granted. An empty result array (a cancelled request) counts as not
        // granted.
        if (requestCode == 1) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setGroupName(activity.selectedCategory);

            } else {
                setGroupName(activity.selectedCategory);
            }
        }
    }

    /**
     * Shows the group name. It fills the guide from the activity's category cache when the cache
     * has entries, and falls back to a database load otherwise. Null names are ignored.
     */
    public final void setGroupName(String currentlySelectedGroupName) {

        UtilMethods.logDebug("key123_currentlyPlayingModel", String.valueOf(currentlySelectedGroupName));
        if (currentlySelectedGroupName != null) {
            {
                groupNameText.setText(currentlySelectedGroupName);
                groupNameText.setSelected(true);


                if (activity.categoryChannelCache != null && activity.categoryChannelCache.size() > 0) {
                    // The group must be present in a non-empty cache. Each cached BaseModel is
                    // cast to LiveChannelWithEpgModel, so the cache for this group must hold only
                    // that type.
                    List<BaseModel> currentChannels = activity.categoryChannelCache.get(currentlySelectedGroupName);
                    channelList = new ArrayList<>();

                    for (BaseModel item : currentChannels) {
                        channelList.add((LiveChannelWithEpgModel) item);
                    }

                    UtilMethods.logDebug("key123_channelList", String.valueOf(channelList));
                    // The first fill sets the list. After a favourite change, updateEpgList is
                    // used on the existing guide instead.
                    if (!needsEpgRefresh) {
                        epgView.setEpgList(channelList);
                    } else {
                        epgView.updateEpgList(channelList);
                    }
                    // Casts the activity's current channel to the wrapper type for selection. A
                    // plain LiveChannelModel here fails the cast.
                    epgView.selectChannel((LiveChannelWithEpgModel) activity.currentChannel);
                } else {
                    loadChannelsForGroup(currentlySelectedGroupName);
                }
            }
        }
    }

    @Override
    public void onConnected(Object device) {
        castOffButton.setVisibility(View.GONE);
        castOnButton.setVisibility(View.VISIBLE);
        isCasting = true;
        activity.logAction("onConnected");
        activity.playLiveChannel(
                LiveTVActivity.isEpgChannel(activity.currentChannel) ?
                        ((LiveChannelWithEpgModel) (activity.currentChannel)).getLiveTVModel() :
                        ((LiveChannelModel) activity.currentChannel));
        activity.refreshCastState();

    }

    @Override
    public void onDisConnected(Object device) {
        castOffButton.setVisibility(View.VISIBLE);
        castOnButton.setVisibility(View.GONE);
        activity.stopCast();

    }

    @Override
    public void onVideoPlayedSuccess(Object url) {


    }

    @Override
    public void onVideoPlayedError(Object error) {
        if (error instanceof ServiceCommandError) {
            Toast.makeText(activity, "Couldn't load video on this device, Might be device doesn't support this video codec.", Toast.LENGTH_LONG)
                    .show();


        }
        isCasting = false;
        activity.stopCast();


    }

    @SuppressLint("StaticFieldLeak")
    public final void scheduleRecording(final EPGModel epgModel, final int position, ConnectionInfoModel cInfo) {
        if (AppUtils.hasPermission(activity, AppConstants.RECORDING_PERMISSION)) {
            ClassicChannelAdapter.shareRecordingPathWithPlugin(activity);
            // One-element arrays let the anonymous task fill in values in doInBackground that
            // onPostExecute reads later, since captured locals cannot be reassigned.
            final LiveChannelModel[] liveChannelModel = new LiveChannelModel[1];
            final String[] url = new String[1];
            final boolean[] startsNow = {false};
            final long[] startTime = new long[1];
            AsyncTask<String, String, String> task = new AsyncTask<String, String, String>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                }

                @Override
                protected String doInBackground(String... strings) {
                    liveChannelModel[0] = channelList.get(position).getLiveTVModel();
                    // A stream id containing "http" is used as a full URL. Otherwise the URL is
                    // built from the connection with the "live" and "ts" arguments and the
                    // channel's TS and M3U8 links.
                    if (liveChannelModel[0] != null && liveChannelModel[0].getStream_id().contains("http")) {
                        url[0] = liveChannelModel[0].getStream_id();
                    } else {


                        url[0] = AppUtils.buildStreamUrl(getLiveTvActivity(LiveEPGFragment.this), getConnectionInfo(LiveEPGFragment.this),
                                "live", liveChannelModel[0].getStream_id(), "ts", liveChannelModel[0].getLinkTS(),
                                liveChannelModel[0].getLinkM3u8());
                    }
                    // A programme that has already started is recorded from now. For example, for
                    // an event from 20:00 to 21:00 requested at 20:15, startTime becomes the
                    // current time and startsNow is true.
                    if (epgModel.getStart_time() < System.currentTimeMillis()) {
                        startTime[0] = System.currentTimeMillis();
                        startsNow[0] = true;
                    } else {
                        startTime[0] = epgModel.getStart_time();
                        startsNow[0] = false;
                    }
                    return "";
                }

                @Override
                protected void onPostExecute(String s) {
                    super.onPostExecute(s);
                    if (startsNow[0]) {
                        long endTime = epgModel.getEnd_time();
                        long durationInMilli = (endTime - startTime[0]);
                        UtilMethods.logDebug("schedule123_startTime", String.valueOf(startTime[0]));
                        UtilMethods.logDebug("schedule123_endTime", String.valueOf(endTime));
                        UtilMethods.logDebug("schedule123_durationInMilli", String.valueOf(durationInMilli));

                        // Remaining time in whole minutes, rounded down by integer division. For
                        // example, 2,730,000 ms (45.5 minutes) gives 45.
                        int duration = (int) (durationInMilli / 60000L);
                        DialogUtils.showRecordDialog(getLiveTvActivity(LiveEPGFragment.this),
                                AppUtils.toSafeFileName(epgModel.getProgramme_title().trim()),
                                url[0], duration, getConnectionInfo(LiveEPGFragment.this), false);
                        Toast.makeText(getLiveTvActivity(LiveEPGFragment.this), getLiveTvActivity(LiveEPGFragment.this).getString(R.string.recording_started), Toast.LENGTH_LONG).show();

                    } else {
                        // The file name is the trimmed title with every run of characters other
                        // than letters, digits, "&" and "." replaced by one "_", then "_", the
                        // formatted start date and ".mp4". For example, "News at 9!" becomes
                        // "News_at_9__" followed by the date and ".mp4".
                        String date = String.format("%s", DialogMessageActivity.createFileDateFormat().format(startTime[0]));
                        String name = epgModel.getProgramme_title().trim().replaceAll("[^a-zA-Z0-9&.]+", "_") + "_" + date + ".mp4";

                        final Format format = AppUtils.createTimeFormat(getLiveTvActivity(LiveEPGFragment.this));
                        String fname = name;
                        RecordingScheduleModel scheduledRecording = new RecordingScheduleModel();
                        scheduledRecording.setConnection_id(getConnectionInfo(LiveEPGFragment.this).getUid());
                        scheduledRecording.setShowName(fname);
                        scheduledRecording.setChannelName(liveChannelModel[0].getName());
                        scheduledRecording.setStartTime(startTime[0]);
                        // Ends one minute before the programme's end; see subtractOneMinute.
                        scheduledRecording.setEndTime(subtractOneMinute(epgModel.getEnd_time()));
                        scheduledRecording.setUrl(url[0]);
                        scheduledRecording.setRecordpath(MyApplication.getInstance().getPrefManager().getRecordingPath());
                        scheduledRecording.setChannelName(liveChannelModel[0].getName());
                        scheduledRecording.setStatus(getLiveTvActivity(LiveEPGFragment.this).getString(R.string.recording_panding));
                        scheduledRecording.setPkgname(MyApplication.getContext().getPackageName());
                        // Hands the filled model to AppUtils.saveRecording together with the
                        // activity and the connection.
                        AppUtils.saveRecording(getLiveTvActivity(LiveEPGFragment.this), scheduledRecording, getConnectionInfo(LiveEPGFragment.this), false);

                    }
                }
            };
            task.execute();
        } else {
            Intent intent = new Intent(activity, SettingsFragmentActivity.class);
            intent.putExtra("req_name", RequestNames.RECORDING_PLUGIN);
            intent.putExtra("req_tag", 12);
            intent.putExtra("connectionInfoModel", cInfo);
            intent.putExtra("reqfor", "Recording Plugin");
            activity.startActivity(intent);
        }

    }

    /**
     * Returns true only when it consumes the key. Left and right go to the classic EPGView, and up
     * on the top row moves focus to the back button.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    // In the new layout left and right are not consumed, so they fall through to
                    // the default handling.
                    return activity.isClassicLayout() ? epgView != null && epgView.onKeyDown(keyCode, event) : false;
                case KeyEvent.KEYCODE_DPAD_UP:
                    if (activity.isClassicLayout()) {
                        // Row 0 of the classic guide, or selectedPosition 0 in the new layout,
                        // counts as the top row. The back button is made focusable just before it
                        // takes focus.
                        if (epgView != null && epgView.currentRow == 0) {
                            backButton.setFocusable(true);
                            backButton.requestFocus();
                            return true;
                        }
                    } else {
                        if (selectedPosition == 0) {
                            backButton.setFocusable(true);
                            backButton.requestFocus();
                            return true;
                        }
                    }

                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    break;
                default:
                    return false;
            }
            // Moving up or down away from the top row releases the back button's focus.
            if (backButton != null && backButton.isFocused()) {
                backButton.setFocusable(false);
            }
        }
        return false;
    }

    /**
     * Builds the stream URL for the channel at the given position, as scheduleRecording does, and
     * asks AppUtils.launchExternalPlayer to open it with the given package name. The position must
     * be a valid index into channelList.
     */
    public final void playChannel(EPGModel showModel, int current_channel_position, String package_name) {
        if (channelList != null) {

            LiveChannelModel liveChannelModel = channelList.get(current_channel_position).getLiveTVModel();
            String url;
            if (liveChannelModel != null && liveChannelModel.getStream_id().contains("http")) {
                url = liveChannelModel.getStream_id();
            } else {


                url = AppUtils.buildStreamUrl(activity, connectionInfo,
                        "live", liveChannelModel.getStream_id(), "ts", liveChannelModel.getLinkTS(),
                        liveChannelModel.getLinkM3u8());
            }
            if (url != null) {
                AppUtils.launchExternalPlayer(activity, package_name, url);
            }

        }
    }


    /**
     * The title and the time range ("start - end" in timeFormat) appear at once, while the
     * description is cleared and loaded 200 ms later. Any exception is printed, so a malformed
     * event does not crash the guide.
     */
    public final void showEpgDetails(EPGModel epgModel) {
        if (epgModel != null) {
            try {
                currentProgrammeName.setText(epgModel.getProgramme_title());
                epgDescriptionText.setText("");
                timeFormat.setTimeZone(TimeZone.getTimeZone(MyApplication.getInstance().getPrefManager().getTimeZone()));
                currentProgrammeTime.setText(String.format("%s - %s",
                        timeFormat.format(epgModel.getStart_time()),
                        timeFormat.format(epgModel.getEnd_time())));
                currentEvent = epgModel;
                // Cancels a description load still pending for an earlier event before scheduling
                // the new one.
                handler.removeCallbacks(descriptionRunnable);
                handler.postDelayed(descriptionRunnable, 200);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    public final void checkRecordingStatus(int channelPosition, EPGModel epgModel, List<ExternalPlayerModel> list, Object viewHolder) {
        new BackgroundTask<Void, Void>() {

            public boolean isRecorded = false;
            public LiveChannelModel liveChannelModel;

            public boolean isFavourite = false;

            @Override
            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                showEpgPopupFor(LiveEPGFragment.this, channelPosition, epgModel, list, isRecorded, isFavourite, liveChannelModel, viewHolder);
            }

            @Override
            public Void doInBackground(Void... voids) {
                if (channelList != null) {
                    liveChannelModel = channelList.get(channelPosition).getLiveTVModel();

                    isFavourite = liveChannelModel.isFavourite();
                    UtilMethods.logDebug("recording12345_liveChannelModel", String.valueOf(liveChannelModel));
                    UtilMethods.logDebug("recording12345_event", String.valueOf(epgModel));
                    isRecorded = AppDatabase.getInstance(getLiveTvActivity(LiveEPGFragment.this))
                            .checkRecorded(liveChannelModel.getConnection_id(), liveChannelModel.getName(), epgModel.getProgramme_title(), epgModel.getStart_time());
                    UtilMethods.logDebug("recording12345_result", String.valueOf(isRecorded));
                }

                return null;
            }
        }.execute();
    }

    /**
     * Dismisses any open popup first, so at most one is showing. It then builds the option rows
     * from the event's times compared with now, the recording state, the remote config and the
     * favourite flag.
     */
    public final void buildEpgPopup(final int channelPosition, final EPGModel event, final List<ExternalPlayerModel> mExternalList, boolean isAvailableInScheduleRecording, boolean isfav, final LiveChannelModel liveChannelModel, final Object obj) {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }

        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customView = layoutInflater.inflate(R.layout.layout_popup, null);
        // Focusable, so the popup takes key and touch focus while it is open. Its width comes from
        // the popup_dialog_width dimension.
        popupWindow = new PopupWindow(customView, (int) activity.getResources().getDimension(R.dimen.popup_dialog_width), ViewGroup.LayoutParams.WRAP_CONTENT, true);


        RecyclerView mRecyclerView = customView.findViewById(R.id.recycler_popup);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));

        // Only the value "1" in tv_archive enables the Play From Beginning row.
        boolean hasArchive = (liveChannelModel.getTv_archive().equalsIgnoreCase("1")) ? true : false;
        final ArrayList<String> popupItems = new ArrayList<>();
        // "Play" and, in the new layout, the preview row are the defaults. The branches below
        // remove them and add rows back in their own order.
        popupItems.add(activity.getString(R.string.longpressed_popup_play));
        if (!activity.isClassicLayout()) {
            popupItems.add(TV_GUIDE_PREVIEW);
        }
        if (event.getEnd_time() > System.currentTimeMillis()) {
            // An event that has not ended yet and already has a scheduled recording ends up with
            // Play dropped, then Fullscreen and Remove Schedule Recording. The preview row stays
            // only where it was added as a default.
            if (isAvailableInScheduleRecording) {

                popupItems.remove(activity.getString(R.string.longpressed_popup_play));
                popupItems.add(activity.getString(R.string.fullscreen));
                popupItems.add(activity.getString(R.string.recording_remove_schedule_recording));
            } else {
                // Future event: rows become Fullscreen and TV-Guide Preview (added whatever the
                // layout), then Remind Me if the remote config allows it and Add Schedule
                // Recording when its recording flag is "true".
                if (event.getStart_time() > System.currentTimeMillis()) {
                    popupItems.remove(activity.getString(R.string.longpressed_popup_play));
                    popupItems.remove(TV_GUIDE_PREVIEW);
                    popupItems.add(activity.getString(R.string.fullscreen));
                    popupItems.add(TV_GUIDE_PREVIEW);

                    if (event.getStart_time() > System.currentTimeMillis() && remoteConfig != null && remoteConfig.getRemind_me()) {
                        popupItems.add(activity.getString(R.string.add_to_remainder));

                    }

                    if (remoteConfig != null && remoteConfig.getRecording() != null && remoteConfig.getRecording().equalsIgnoreCase("true")) {
                        popupItems.add(activity.getString(R.string.recording_add_schedule_recording));

                    }

                } else {
                    // Running event, for example 20:00–21:00 at 20:30: rows become Fullscreen,
                    // Play From Beginning if archived, TV-Guide Preview, and Start Recording Now
                    // when recording is "true".
                    if (event.getEnd_time() >= System.currentTimeMillis()) {
                        popupItems.remove(activity.getString(R.string.longpressed_popup_play));
                        popupItems.add(activity.getString(R.string.fullscreen));
                        popupItems.remove(TV_GUIDE_PREVIEW);

                        if (hasArchive)
                            popupItems.add(PLAY_FROM_BEGINNING);
                        popupItems.add(TV_GUIDE_PREVIEW);
                        if (remoteConfig != null && remoteConfig.getRecording() != null && remoteConfig.getRecording().equalsIgnoreCase("true")) {
                            popupItems.add(activity.getString(R.string.recording_startnow));

                        }
                    }
                }
            }
        } else {
            // Past event: rows become Fullscreen, Play From CatchUp unless the connection type is
            // "playlist", then Play Live Channel and TV-Guide Preview, with the default Play row
            // removed.
            popupItems.remove(TV_GUIDE_PREVIEW);
            popupItems.add(activity.getString(R.string.fullscreen));
            if (!connectionInfo.getType().equalsIgnoreCase("playlist")) {
                popupItems.add(PLAY_FROM_CATCHUP);
            }
            popupItems.add(PLAY_LIVE_CHANNEL);
            popupItems.add(TV_GUIDE_PREVIEW);
            popupItems.remove(activity.getString(R.string.longpressed_popup_play));

        }

        // The favourite row names the opposite of the current state. Close is always the last row.
        if (isfav) {
            popupItems.add(activity.getString(R.string.str_remove_from_favourite));
        } else {
            popupItems.add(activity.getString(R.string.str_add_to_favourite));
        }
        popupItems.add(activity.getString(R.string.popup_close));

        // The adapter reports only the tapped index, and onPopupItemClick maps it back to its
        // label through this same list.
        mRecyclerView.setAdapter(new OptionsAdapter(activity, popupItems, (holder, index) -> {
            onPopupItemClick(popupItems, event, channelPosition, liveChannelModel, obj, holder, index);
        }));

        // The popup is shown centred only while the fragment still has a view, since the task that
        // led here may finish after the view is gone.
        if (popupWindow != null && getView() != null) {
            popupWindow.showAtLocation(getView(), Gravity.CENTER, 0, 0);
        }
    }

    @SuppressLint("StaticFieldLeak")
    public final void loadExternalPlayers(final int position, final EPGModel event, Object obj) {
        new BackgroundTask<Void, Void>() {
            public List<ExternalPlayerModel> externalPlayers;

            @Override
            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                checkRecordingStatusFor(LiveEPGFragment.this, position, event, externalPlayers, obj);
            }

            @Override
            public Void doInBackground(Void... voids) {
                AppDatabase appDatabase = AppDatabase.getInstance(activity);
                externalPlayers = appDatabase.getExternalPlayers();
                return null;
            }
        }.execute();
    }

    /**
     * Dispatches on the row's label text by comparing it with the string resources and constants
     * used to build the popup. Branches that do not return early fall through to the final
     * dismiss.
     */
    public final void onPopupItemClick(ArrayList popupItems, EPGModel event, int channelPosition, LiveChannelModel liveChannelModel, Object obj, OptionsAdapter.PopupViewHolder holder, int position) {
        String item = (String) popupItems.get(position);
        if (item.equals(activity.getString(R.string.longpressed_popup_play))) {
            if (activity.isPinRequired()) {
                activity.showPinDialog();
                return;
            }
            String player_pkg = MyApplication.getInstance().getPrefManager().getEpg();
            if (!(player_pkg.equals(RequestNames.INTERNAL_PLAYER) || player_pkg.equals(RequestNames.EXTERNAL_PLAYER_ONE) || player_pkg.equals(RequestNames.EXTERNAL_PLAYER_TWO))) {
                playChannel(event, channelPosition, player_pkg);
            } else {
                // While casting, Play replays the current channel, which routes it to the cast
                // session, and closes the popup without opening the fullscreen player.
                if (isCasting) {
                    activity.logAction("openPopup  longpressed_popup_play");

                    activity.playLiveChannel(LiveTVActivity.isEpgChannel(activity.currentChannel) ? ((LiveChannelWithEpgModel) (activity.currentChannel)).getLiveTVModel() : ((LiveChannelModel) activity.currentChannel));
                    popupWindow.dismiss();
                    return;
                }
                // With the preview player off, the channel is started here first. With it on,
                // openPlayer(1) is called without starting playback here.
                if (!MyApplication.getInstance().getPrefManager().isPlayerEnabled()) {
                    activity.logAction("openPopup  longpressed_popup_play");
                    activity.playLiveChannel(LiveTVActivity.isEpgChannel(activity.currentChannel) ? ((LiveChannelWithEpgModel) (activity.currentChannel)).getLiveTVModel() : ((LiveChannelModel) activity.currentChannel));
                }
                activity.pendingFullscreen = true;
                activity.openPlayer(1);
            }


        } else if (item.equals(PLAY_LIVE_CHANNEL)) {
            if (activity.isPinRequired()) {
                activity.showPinDialog();
                return;
            }
            String player_pkg = MyApplication.getInstance().getPrefManager().getEpg();
            if (!(player_pkg.equals(RequestNames.INTERNAL_PLAYER) || player_pkg.equals(RequestNames.EXTERNAL_PLAYER_ONE) || player_pkg.equals(RequestNames.EXTERNAL_PLAYER_TWO))) {
                playChannel(event, channelPosition, player_pkg);
            } else {
                // When not casting, this plays the current channel and closes the popup. While
                // casting, it plays only when the preview player is off.
                if (!isCasting) {
                    activity.logAction("openPopup  longpressed_popup_play");
                    activity.playLiveChannel(LiveTVActivity.isEpgChannel(activity.currentChannel) ? ((LiveChannelWithEpgModel) (activity.currentChannel)).getLiveTVModel() : ((LiveChannelModel) activity.currentChannel));
                    popupWindow.dismiss();
                    return;
                }
                if (!MyApplication.getInstance().getPrefManager().isPlayerEnabled()) {
                    activity.logAction("openPopup  longpressed_popup_play");
                    activity.playLiveChannel(LiveTVActivity.isEpgChannel(activity.currentChannel) ? ((LiveChannelWithEpgModel) (activity.currentChannel)).getLiveTVModel() : ((LiveChannelModel) activity.currentChannel));
                }
            }
        } else if (item.equals(TV_GUIDE_PREVIEW)) {
            // Toggles the preview-player preference along with the container and player
            // visibility, and pauses or resumes the live player. The preference is stored, so
            // initViews applies it the next time the guide opens.
            try {
                if (MyApplication.getInstance().getPrefManager().isPlayerEnabled()) {
                    MyApplication.getInstance().getPrefManager().setPlayerEnabled(false);
                    playerContainer.setVisibility(View.GONE);
                    activity.setEpgPlayerVisible(false);
                    playerView.setVisibility(View.INVISIBLE);
                    activity.pauseLivePlayer(true);
                } else {
                    MyApplication.getInstance().getPrefManager().setPlayerEnabled(true);
                    playerContainer.setVisibility(View.VISIBLE);
                    activity.setEpgPlayerVisible(true);
                    playerView.setVisibility(View.VISIBLE);
                    activity.pauseLivePlayer(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (item.equals(PLAY_FROM_CATCHUP)) {
            // The variable named min holds the start in seconds, and duration is in whole minutes.
            // For example, a start of 1,700,000,000,000 ms and an end of 1,700,003,600,000 ms give
            // min 1,700,000,000 and duration 60.
            long min = ((event.getStart_time() / 1000));
            long duration = ((event.getEnd_time() / 1000) - min) / 60;
            // The start is formatted in the connection's time zone as yyyy-MM-dd HH:mm:ss, then
            // converted to the yyyy-MM-dd:HH-mm pattern that buildCatchUpUrl receives.
            String start = UtilMethods.convertDate(UtilMethods.formatTimeWithTz(event.getStart_time(), "yyyy-MM-dd HH:mm:ss", connectionInfo.getXstreamTimeZone()), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd:HH-mm", connectionInfo.getXstreamTimeZone());
            String catchUpUrl = CatchupShowsFragment.buildCatchUpUrl(activity.connectionInfo, liveChannelModel.getStream_id(), start, duration);
            activity.logAction("catchup");
            activity.playCatchUp(catchUpUrl, LiveTVActivity.isEpgChannel(activity.currentChannel) ? ((LiveChannelWithEpgModel) (activity.currentChannel)).getLiveTVModel() : ((LiveChannelModel) activity.currentChannel), event);
            popupWindow.dismiss();
        } else if (item.equals(PLAY_FROM_BEGINNING)) {
            // Same start and duration arithmetic as catch-up, applied to a programme still
            // running, so playback starts at its beginning.
            long min = ((event.getStart_time() / 1000));
            long duration = ((event.getEnd_time() / 1000) - min) / 60;
            // As in the catch-up branch, the start is formatted in the connection's own time zone.
            String start = UtilMethods.convertDate(UtilMethods.formatTimeWithTz(event.getStart_time(), "yyyy-MM-dd HH:mm:ss", connectionInfo.getXstreamTimeZone()), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd:HH-mm", connectionInfo.getXstreamTimeZone());
            String catchUpUrl = CatchupShowsFragment.buildCatchUpUrl(activity.connectionInfo, liveChannelModel.getStream_id(), start, duration);
            activity.logAction("catchup");
            activity.playCatchUp(catchUpUrl, LiveTVActivity.isEpgChannel(activity.currentChannel) ? ((LiveChannelWithEpgModel) (activity.currentChannel)).getLiveTVModel() : ((LiveChannelModel) activity.currentChannel), event);
            popupWindow.dismiss();
        } else if (item.equals(activity.getString(R.string.fullscreen))) {
            // With a PIN required, the popup is closed along with showing the dialog. An external
            // package name is used only when not casting; while casting, the player view is shown
            // and the channel replayed; otherwise it behaves like Play.
            if (activity.isPinRequired()) {
                activity.showPinDialog();
                popupWindow.dismiss();
                return;
            }
            String player_pkg = MyApplication.getInstance().getPrefManager().getEpg();

            if (!isCasting && !(player_pkg.equals(RequestNames.INTERNAL_PLAYER) || player_pkg.equals(RequestNames.EXTERNAL_PLAYER_ONE) || player_pkg.equals(RequestNames.EXTERNAL_PLAYER_TWO))) {
                int curr_position = activity.getChannelPosition(new ArrayList<>(channelList));
                playChannel(null, curr_position, player_pkg);
                popupWindow.dismiss();
                return;
            } else {
                if (isCasting) {
                    playerView.setVisibility(View.VISIBLE);
                    activity.logAction("openPopup  fullscreen");
                    activity.playLiveChannel(LiveTVActivity.isEpgChannel(activity.currentChannel) ? ((LiveChannelWithEpgModel) (activity.currentChannel)).getLiveTVModel() : ((LiveChannelModel) activity.currentChannel));
                    popupWindow.dismiss();
                    return;
                }
                if (!MyApplication.getInstance().getPrefManager().isPlayerEnabled()) {
                    activity.logAction("openPopup  longpressed_popup_play");
                    activity.playLiveChannel(LiveTVActivity.isEpgChannel(activity.currentChannel) ? ((LiveChannelWithEpgModel) (activity.currentChannel)).getLiveTVModel() : ((LiveChannelModel) activity.currentChannel));
                }
                activity.pendingFullscreen = true;
                activity.openPlayer(1);
            }

        } else if (item.equals(activity.getString(R.string.recording_add_schedule_recording)) || item.equals(activity.getString(R.string.recording_startnow))) {
            // Both recording rows go to scheduleRecording, which picks "now" or "later" from the
            // event's start time.
            scheduleRecording(event, channelPosition, connectionInfo);
        } else if (item.equals(RequestNames.INTERNAL_PLAYER) || item.contains(".") || item.equals(RequestNames.EXTERNAL_PLAYER_ONE) || item.equals(RequestNames.EXTERNAL_PLAYER_TWO)) {

            // The three reserved names open the internal fullscreen player. Any other label
            // containing a dot is taken as a package name and passed to playChannel.
            if (item.equals(RequestNames.INTERNAL_PLAYER) || item.equals(RequestNames.EXTERNAL_PLAYER_ONE) || item.equals(RequestNames.EXTERNAL_PLAYER_TWO)) {
                activity.pendingFullscreen = true;
                activity.openPlayer(1);


            } else {
                playChannel(event, channelPosition, item);
            }

        } else if (item.equals(activity.getString(R.string.recording_remove_schedule_recording))) {
            // Removal first looks the recording up by its event details; see removeRecording.
            removeRecording(event, channelPosition);

        } else if (item.equals(activity.getString(R.string.add_to_remainder))) {
            // If exact alarms are allowed, the reminder is added. Otherwise the system screen for
            // requesting exact-alarm access is opened. canScheduleAlarms is true below S, so the
            // null Intent branch is never reached.
            if (canScheduleAlarms(activity)) {
                addReminder(event, channelPosition);
            } else {
                Intent intent = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                        ? new Intent().setAction("android.settings.REQUEST_SCHEDULE_EXACT_ALARM") : null;
                activity.startActivity(intent);
            }
        } else if (item.equals(activity.getString(R.string.str_add_to_favourite))) {

            updateFavourite("add", liveChannelModel, position, obj);
        } else if (item.equals(activity.getString(R.string.str_remove_from_favourite))) {
            updateFavourite("remove", liveChannelModel, position, obj);
        }
        // Every path that did not return early closes the popup here.
        popupWindow.dismiss();
    }

    @SuppressLint("StaticFieldLeak")
    public final void updateFavourite(final String type, final LiveChannelModel liveChannelModel, final int position, Object obj) {
        new BackgroundTask<Void, Void>() {

            @Override
            public Void doInBackground(Void... voids) {
                AppDatabase appDatabase = AppDatabase.getInstance(activity);
                if (type.equalsIgnoreCase("add")) {
                    appDatabase.setFavourite(liveChannelModel.getConnection_id(), liveChannelModel.getStream_id(), true, liveChannelModel.getName());
                    liveChannelModel.setFavourite(true);
                } else {
                    appDatabase.setFavourite(liveChannelModel.getConnection_id(), liveChannelModel.getStream_id(), false, liveChannelModel.getName());
                    liveChannelModel.setFavourite(false);
                }
                return null;
            }

            @Override
            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if (type.equalsIgnoreCase("add")) {
                    // Only the classic EPGView passes a ChannelViewHolder; the new layout's
                    // callbacks pass null, so no icon is changed there.
                    if (obj != null && obj instanceof EPGChannelAdapter.ChannelViewHolder) {
                        ((EPGChannelAdapter.ChannelViewHolder) obj).favouriteIcon.setVisibility(View.VISIBLE);

                    }
                } else {
                    if (obj != null && obj instanceof EPGChannelAdapter.ChannelViewHolder) {
                        ((EPGChannelAdapter.ChannelViewHolder) obj).favouriteIcon.setVisibility(View.GONE);

                    }
                }
                EventBus.getDefault().post(new FavouriteChangedEvent());
                if (!AppUtils.isTvDevice(getLiveTvActivity(LiveEPGFragment.this))) {
                    needsEpgRefresh = true;
                    // Reloading through setGroupName uses updateEpgList because of the flag set
                    // just above.
                    setGroupNameFor(LiveEPGFragment.this, getLiveTvActivity(LiveEPGFragment.this).selectedCategory);

                }
            }
        }.execute();
        if (remoteConfig != null && remoteConfig.getCloud_recent_fav().equals("true")) {
            if (type.equalsIgnoreCase("add")) {

            } else {

            }
        }

    }

    /**
     * Queries descriptions for the event's channel between its start and end times. The first
     * result's text is shown, with "No Data Found" shown for an empty or null result or a null
     * event.
     */
    public final void loadDescription(EPGModel epgModel) {
        if (epgModel != null) {
            new BackgroundTask<Object, Object>() {
                public List<EPGModelDescription> epgModelDescriptions;

                @Override
                public void onPostExecute(@Nullable Object o) {
                    super.onPostExecute(o);
                    if (epgModelDescriptions != null && !epgModelDescriptions.isEmpty()) {
                        epgDescriptionText.setText(epgModelDescriptions.get(0).getProgramme_desc());
                    } else {
                        epgDescriptionText.setText("No Data Found");
                    }

                }

                @Override
                public Object doInBackground(Object... objects) {

                    AppDatabase appDatabase = AppDatabase.getInstance(activity);
                    epgModelDescriptions = appDatabase.getEpgDescriptions(epgModel.getEpg_channel_id(), epgModel.getStart_time(), epgModel.getEnd_time());
                    return null;
                }
            }.execute();
        } else {
            epgDescriptionText.setText("No Data Found");
        }

    }

    @Override
    public void onResume() {
        // The cast session listener is added only when both the cast context and the listener
        // exist.
        if (castContext != null && sessionListener != null) {
            castContext.getSessionManager()
                    .addSessionManagerListener(sessionListener, CastSession.class);
        }
        super.onResume();
        // The speed listener is added here and removed in onPause, so updates arrive only while
        // the fragment is resumed.
        if (connectivityMonitor != null) {
            // connectivityMonitor is created in onCreateView, so it is normally set by the time
            // onResume runs.
            connectivityMonitor.register(speedListener);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (connectivityMonitor != null) {
            connectivityMonitor.unregister(speedListener);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels a pending description load, so it does not start after the view hierarchy is
        // gone.
        handler.removeCallbacks(descriptionRunnable);
    }

    /**
     * Returns early without a cast session, a remote media client or mediaInfo. Otherwise it loads
     * mediaInfo at the given start position with the given autoplay flag. The callback unregisters
     * itself on the first status update, so it runs only once.
     */
    private void loadRemoteMedia(int position, boolean autoPlay) {
        if (castSession == null) {
            return;
        }
        final RemoteMediaClient remoteMediaClient = castSession.getRemoteMediaClient();
        if (remoteMediaClient == null) {
            return;
        }
        if (mediaInfo == null) {
            return;
        }
        remoteMediaClient.registerCallback(new RemoteMediaClient.Callback() {
            @Override
            public void onStatusUpdated() {
                remoteMediaClient.unregisterCallback(this);
            }
        });
        remoteMediaClient.load(new MediaLoadRequestData.Builder().setMediaInfo(mediaInfo).setAutoplay(autoPlay)
                .setCurrentTime(position).build());
    }

    @SuppressLint("StaticFieldLeak")
    public void playOnCast(String url) {
        // Casting is attempted only while a device is connected and castUtils reports no video
        // error.
        if (activity.castUtils != null && activity.castUtils.isDeviceConnected() && !activity.castUtils.isVideoError()) {
            new BackgroundTask<Void, Void>() {
                @SuppressLint("StaticFieldLeak")
                @Override
                public void onPostExecute(Void unused) {
                    super.onPostExecute(unused);
                    // The cast starts only when the current channel is the LiveChannelWithEpgModel
                    // wrapper, since its name and icon are read from the wrapped model.
                    if (LiveTVActivity.isEpgChannel(getLiveTvActivity(LiveEPGFragment.this).currentChannel)) {
                        LiveChannelModel liveChannelModel = ((LiveChannelWithEpgModel) getLiveTvActivity(LiveEPGFragment.this).currentChannel).getLiveTVModel();
                        getLiveTvActivity(LiveEPGFragment.this).castUtils.castVideo(castUrl, liveChannelModel.getName(), liveChannelModel.getStream_icon());
                        isCasting = true;
                        getLiveTvActivity(LiveEPGFragment.this).refreshCastState();
                    }
                }

                @Override
                public Void doInBackground(Void... voids) {
                    castUrl = url.replace(".ts", ".m3u8");
                    try {
                        castUrl = resolveRedirects(new URL(castUrl)).toString();
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }
                    return null;
                }
            }.execute();

        }
    }

    @SuppressLint("StaticFieldLeak")
    public final void removeRecording(final EPGModel event, final int position) {
        new BackgroundTask<Void, Void>() {
            public RecordingScheduleModel scheduled = null;

            @Override
            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if (scheduled != null) {
                    AlarmManager am = (AlarmManager) getLiveTvActivity(LiveEPGFragment.this).getSystemService(Context.ALARM_SERVICE);
                    Intent intent = new Intent(getLiveTvActivity(LiveEPGFragment.this), RecordingService.class);
                    final PendingIntent pi;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        // The alarm is cancelled only if this PendingIntent matches the one used
                        // when it was set, with the same kind, request code (the uid cast to int)
                        // and Intent.
                        pi = PendingIntent
                                .getBroadcast(getLiveTvActivity(LiveEPGFragment.this), (int) scheduled.getUid(), intent, PendingIntent.FLAG_IMMUTABLE);
                    } else {
                        pi = PendingIntent.getBroadcast(getLiveTvActivity(LiveEPGFragment.this), (int) scheduled.getUid(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    }
                    am.cancel(pi);
                }
                Toast.makeText(getLiveTvActivity(LiveEPGFragment.this), "Removed successfully.", Toast.LENGTH_LONG).show();


            }

            @Override
            public Void doInBackground(Void... voids) {
                if (channelList != null) {
                    LiveChannelModel liveChannelModel = channelList.get(position).getLiveTVModel();
                    scheduled = AppDatabase.getInstance(getLiveTvActivity(LiveEPGFragment.this)).findRecording(liveChannelModel.getConnection_id(), liveChannelModel.getName(), event.getProgramme_title(), event.getStart_time());

                    if (scheduled != null) {
                        AppDatabase.getInstance(getLiveTvActivity(LiveEPGFragment.this)).deleteRecording(scheduled.getUid());
                    }

                }
                return null;
            }
        }.execute();
    }

    @SuppressLint("StaticFieldLeak")
    public final void addReminder(final EPGModel event, int position) {
        final long[] uid = {-1};
        final LiveChannelModel channelModel = channelList.get(position).getLiveTVModel();
        BackgroundTask<Void, Void> epgTask = new BackgroundTask<Void, Void>() {
            @Override
            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // An insertReminder result of exactly 0 sets the reminder through AppUtils and
                // confirms it. Any other value shows the "already added" message and sets no
                // reminder.
                if (uid[0] == 0) {
                    AppUtils.setReminder(getLiveTvActivity(LiveEPGFragment.this), channelModel, event, getConnectionInfo(LiveEPGFragment.this));
                    Toast.makeText(getLiveTvActivity(LiveEPGFragment.this), "Program added to Reminder ", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getLiveTvActivity(LiveEPGFragment.this), "This program is already added in Reminder", Toast.LENGTH_LONG).show();

                }
            }

            @Override
            public Void doInBackground(Void... voids) {
                AppDatabase database = AppDatabase.getInstance(getLiveTvActivity(LiveEPGFragment.this));
                uid[0] = database.insertReminder(channelModel.getConnection_id(), channelModel.getStream_id(), event.getProgramme_title(), event.getStart_time(), event.getEnd_time());
                return null;
            }
        };
        epgTask.execute();
    }

}
