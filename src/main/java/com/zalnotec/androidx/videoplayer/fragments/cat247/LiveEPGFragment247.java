/*
 * Shows a 24/7 channel guide for the group selected in the hosting LiveTVActivity247. Channels for
 * that group are read from AppDatabase on a background task and handed to an EPGView, whose tap,
 * double-tap and focus callbacks drive playback, programme details and a per-programme options
 * popup. The popup is reached through a chain: loadExternalPlayers, then
 * showChannelPopupWithPlayers, which reads favourite and recording state, then showChannelPopup,
 * whose entries dispatch to playback, recording, reminder and favourite tasks. Cast sessions are
 * tracked by a listener added in onResume and removed in onPause, and the static isCasting flag
 * sends play actions down the cast path. A ConnectivityMonitor feeds speed readings to a text view
 * while the fragment is resumed.
 */
package com.zalnotec.androidx.videoplayer.fragments.cat247;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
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

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.libsdk.epg.EPGChannelAdapter;
import com.libsdk.epg.EPGView;
import com.zalnotec.androidx.videoplayer.MyApplication;
import com.zalnotec.androidx.videoplayer.activities.DialogMessageActivity;
import com.zalnotec.androidx.videoplayer.activities.LiveTVActivity247;
import com.zalnotec.androidx.videoplayer.activities.SettingsFragmentActivity;
import com.zalnotec.androidx.videoplayer.database.AppDatabase;
import com.zalnotec.androidx.videoplayer.fragments.LiveEPGFragment;
import com.zalnotec.androidx.videoplayer.models.BaseModel;
import com.zalnotec.androidx.videoplayer.models.ConnectionInfoModel;
import com.zalnotec.androidx.videoplayer.models.EPGModel;
import com.zalnotec.androidx.videoplayer.models.ExternalPlayerModel;
import com.zalnotec.androidx.videoplayer.models.LiveChannel247WithEpgModel;
import com.zalnotec.androidx.videoplayer.models.LiveChannelModel247;
import com.zalnotec.androidx.videoplayer.models.RecordingScheduleModel;
import com.zalnotec.androidx.videoplayer.models.RemoteConfigModel;
import com.zalnotec.androidx.videoplayer.services.RecordingService;
import com.zalnotec.androidx.videoplayer.utils.UtilMethods;
import com.zalnotec.androidx.videoplayer.views.LiveVerticalGridView;

import java.util.TimeZone;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Map;
import java.util.List;
import java.util.concurrent.TimeUnit;

import unnamed.AnalyticsTracker;
import unnamed.AppConstants;
import unnamed.AppUtils;
import unnamed.BackgroundTask;
import unnamed.ConnectivityMonitor;
import unnamed.DialogUtils;
import unnamed.NetworkSpeedListener;
import androidx.annotation.NonNull;
import unnamed.OptionsAdapter;
import unnamed.ClassicChannelAdapter;
import unnamed.RequestNames;
import unnamed.SessionState;

/**
 * Implements View.OnClickListener so the back icon, group name and player view share one onClick.
 * The public static helpers further down take the fragment as their first argument and only
 * forward to an instance method or return a field, so anonymous listeners and tasks reach the
 * fragment through them.
 */
public class LiveEPGFragment247 extends Fragment implements View.OnClickListener {

    /**
     * Filled from the argument bundle in onCreate when arguments exist; newInstance stores them
     * under ARG_PARAM1 and ARG_PARAM2.
     */
    public String mParam1;
    public String mParam2;
    public static final String ARG_PARAM1 = "param1";
    public static final String ARG_PARAM2 = "param2";
    
    public ImageView backIcon;
    public ImageView aspectRatioButton;
    public static final String TAG = "LiveEPGFragment";
    public TextView groupNameText;
    public TextView noInformationText;
    public RelativeLayout detailLayout;
    public TextView programmeTimeText;
    public TextView programmeTitleText;
    public TextView descriptionText;
    public LinearLayout groupLayout;
    public TextView topGroupNameText;
    public LiveVerticalGridView groupRecycler;
    public EPGView epgView;
    public TextView downloadSpeedText;
    /**
     * Replaced as a whole by loadChannels' background step, not modified in place. Every channel
     * position received from the EPG callbacks and popups is used as an index into this list, so
     * those positions are only valid against the list that was last given to epgView.
     */
    public List<LiveChannel247WithEpgModel> channelList = new ArrayList<>();
    public View playerView;
    public PopupWindow popupWindow;
    /**
     * Host activity captured in onCreate. Nearly every callback reaches the player, current
     * channel and fullscreen state through this reference, so the fragment can only be hosted by
     * LiveTVActivity247.
     */
    public LiveTVActivity247 activity;
    public ConnectivityMonitor connectivityMonitor;
    /**
     * Read once when the fragment object is built, so later remote-config changes do not reach
     * this instance. It may be null, which is why every use below checks it first.
     */
    public RemoteConfigModel remoteConfig = MyApplication.getRemoteConfig();
    public CastSession castSession;
    /**
     * Written by playOnCast's background step, first as the rewritten URL and then as the
     * redirect-resolved URL, and read afterwards in that task's onPostExecute to build mediaInfo.
     */
    public String castUrl = "";
    /**
     * Built by playOnCast and reused by loadRemoteMedia when a cast session starts or resumes;
     * while it is still null, loadRemoteMedia returns without loading anything.
     */
    public MediaInfo mediaInfo;
    public MediaRouteButton mediaRouteButton;
    public ConnectionInfoModel connectionInfo;
    public SessionManagerListener<CastSession> sessionListener;
    public CastContext castContext;
    /**
     * Created in onCreate from the activity's time format. Its time zone is set again from
     * preferences each time details are shown, so a zone change in settings is picked up without
     * recreating the fragment.
     */
    public SimpleDateFormat timeFormat;
    /**
     * Static, so the value is shared by every instance of this fragment. playOnCast sets it after
     * queueing media, and the cast listener clears it when a session ends or fails. While it is
     * true, the player-view click does nothing and the popup's play and fullscreen entries replay
     * the channel instead of opening fullscreen.
     */
    public static boolean isCasting;
    /**
     * Registered with connectivityMonitor in onResume and unregistered in onPause, so readings
     * only arrive while the fragment is in front.
     */
    public NetworkSpeedListener speedListener = new NetworkSpeedListener() {
        @Override
        public void onSpeedUpdate(double downloadSpeed, double uploadSpeed) {

            // The update is posted to the UI thread because the speed text is a view, and views
            // may only be changed on that thread.
            getLiveTvActivity(LiveEPGFragment247.this).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String downloadSpeedStr = UtilMethods.formatSpeed(downloadSpeed, false);
                    String uploadSpeedStr = UtilMethods.formatSpeed(uploadSpeed, false);
                    // Both speeds are formatted in every case, but the text is only written when
                    // the preference manager's isDateEnabled returns true; otherwise the view
                    // keeps whatever it last showed.
                    if (MyApplication.getInstance().getPrefManager().isDateEnabled()) {

                        getDownloadSpeedText(LiveEPGFragment247.this).setText(UtilMethods.combineSpeeds(downloadSpeedStr, uploadSpeedStr));
                    }

                }
            });
        }
    };

    /**
     * Bridges EPGView's grid events to this fragment. Every handler receives a row index into
     * channelList, and all of them except onSelected may open the options popup.
     */
    public EPGView.OnActionListener epgActionListener = new EPGView.OnActionListener() {
        @Override
        public void onDoubleClick(int currentChannelPosition, EPGModel epgModel, Object viewHolder) {
            UtilMethods.logDebug("epgClick3211_", "onDoubleClick");
            UtilMethods.logDebug("epgClick3211_onDoubleClick", epgModel.getProgramme_title());

            // A double tap always opens the options popup, whether or not the row is the one
            // already playing.
            openExternalPlayers(LiveEPGFragment247.this, currentChannelPosition, epgModel, viewHolder);

        }

        @Override
        public void onSelected(int currentChannelPosition, EPGModel epgModel) {
            UtilMethods.logDebug("epgClick3211_", "onSelected");
            UtilMethods.logDebug("epgClick3211_onClick", String.valueOf(epgModel));
            if (epgModel != null) {
                showDetails(LiveEPGFragment247.this, epgModel);
            }
        }

        @Override
        public void onClick(int currentChannelPosition, EPGModel epgModel, Object viewHolder) {
            UtilMethods.logDebug("epgClick3211_", "onClick");
            UtilMethods.logDebug("epgClick3211_onClick", String.valueOf(epgModel));
            if (epgModel != null) {


                // The comparison is by reference, so only the exact object from channelList that
                // the activity is playing counts as the same channel. A second tap on that channel
                // opens the options popup instead of restarting playback.
                if (getLiveTvActivity(LiveEPGFragment247.this).currentChannel == channelList.get(currentChannelPosition)) {
                    openExternalPlayers(LiveEPGFragment247.this, currentChannelPosition, epgModel, viewHolder);

                } else {
                    // The tapped channel becomes the activity's current channel before it is
                    // played, because playChannel and later popup actions read currentChannel.
                    getLiveTvActivity(LiveEPGFragment247.this).currentChannel = channelList.get(currentChannelPosition);

                    // currentChannel is either a LiveChannel247WithEpgModel, which is unwrapped to
                    // its LiveChannelModel247, or is cast to LiveChannelModel247 directly;
                    // isLiveTvModel picks the branch.
                    getLiveTvActivity(LiveEPGFragment247.this).playChannel((LiveTVActivity247.isLiveTvModel(getLiveTvActivity(LiveEPGFragment247.this).currentChannel)) ? ((LiveChannel247WithEpgModel) getLiveTvActivity(LiveEPGFragment247.this).currentChannel).getLiveTVModel() : (LiveChannelModel247) getLiveTvActivity(LiveEPGFragment247.this).currentChannel);
                    showDetails(LiveEPGFragment247.this, epgModel);

                }
            }
        }
    };
    public ProgressBar progressBar;


    /**
     * The framework recreates fragments through a public no-argument constructor, so arguments
     * travel only in the bundle set by newInstance.
     */
    public LiveEPGFragment247() {
        // Required empty public constructor
    }

    /**
     * Packs both strings into the argument bundle so they survive recreation; onCreate reads them
     * back.
     */
    public static LiveEPGFragment247 newInstance(String param1, String param2) {
        LiveEPGFragment247 fragment = new LiveEPGFragment247();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Cast to LiveTVActivity247, so hosting the fragment in any other activity fails here with
        // a ClassCastException.
        activity = (LiveTVActivity247) getActivity();
        timeFormat = AppUtils.createTimeFormat(activity);
        // The zone comes from the preference manager, so guide times show in the user's chosen
        // zone rather than the device's.
        timeFormat.setTimeZone(TimeZone.getTimeZone(MyApplication.getInstance().getPrefManager().getTimeZone()));
        // Keeps the activity's connection reference. Every database query below passes its uid,
        // and loadChannels loads nothing while it is null.
        connectionInfo = activity.connectionInfo;
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // The layout must contain every id that bindViews looks up; findViewById returns null for
        // a missing id and the listener calls that follow would then fail.
        View view = inflater.inflate(com.prime.tv.player.R.layout.fragment_live_epg, container, false);
        bindViews(view);
        // Must run after bindViews, because selectGroup writes to groupNameText and loadChannels
        // toggles the progress bar, EPG view and message view.
        initGroups();

        initAspectRatio();
        AnalyticsTracker.getInstance().logEvent("FRAGMENT ", "LiveEPGFragment247");
        return view;
    }

    /**
     * Shows the aspect button only when the preference allows it. A press leaves fullscreen if the
     * player is fullscreen; otherwise it lets the player pick the ratio in auto-aspect mode, or
     * steps to the next ratio through aspectHelper and shows it.
     */
    private void initAspectRatio() {
        aspectRatioButton.setVisibility(MyApplication.getInstance().getPrefManager().isAspectButtonEnabled() ? View.VISIBLE : View.GONE);
        aspectRatioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getLiveTvActivity(LiveEPGFragment247.this).isPlayerFullscreen()) {
                    getLiveTvActivity(LiveEPGFragment247.this).exitFullscreen();
                } else {
                    if (getLiveTvActivity(LiveEPGFragment247.this).isAutoAspect()) {
                        getLiveTvActivity(LiveEPGFragment247.this).vlcPlayer.autochnageaspectratio();
                    } else {

                        getLiveTvActivity(LiveEPGFragment247.this).showAspectRatio(getLiveTvActivity(LiveEPGFragment247.this).aspectHelper.toggleAspectRatio());
                    }

                }
            }
        });
    }

    /**
     * Always returns false in this fragment.
     */
    public boolean isPlayerVisible() {
        return false;
    }

    /**
     * Looks up every view and wires the listeners. The cast button is hidden on TV devices; on
     * other devices the cast listener and CastContext are set up, and any exception hides the
     * button again so the rest of the screen still works.
     */
    private void bindViews(View view) {
        backIcon = view.findViewById(com.prime.tv.player.R.id.epg_back_icon1);
        aspectRatioButton = view.findViewById(com.prime.tv.player.R.id.mAspect);
        groupNameText = view.findViewById(com.prime.tv.player.R.id.epg_group_name1);
        noInformationText = view.findViewById(com.prime.tv.player.R.id.epg_text_no_information);
        detailLayout = (RelativeLayout) view.findViewById(com.prime.tv.player.R.id.rl_epg_detail);
        programmeTimeText = (TextView) view.findViewById(com.prime.tv.player.R.id.epg_current_programme_time);
        programmeTitleText = (TextView) view.findViewById(com.prime.tv.player.R.id.epg_current_programme_name);
        descriptionText = (TextView) view.findViewById(com.prime.tv.player.R.id.live_current_epg_description);
        groupLayout = view.findViewById(com.prime.tv.player.R.id.ll_group);
        topGroupNameText = view.findViewById(com.prime.tv.player.R.id.text_top_group_name);
        groupRecycler = (LiveVerticalGridView) view.findViewById(com.prime.tv.player.R.id.recycler_group);
        epgView = (EPGView) view.findViewById(com.prime.tv.player.R.id.epg_view);
        progressBar = (ProgressBar) view.findViewById(com.prime.tv.player.R.id.epg_progressBar);
        playerView = view.findViewById(com.prime.tv.player.R.id.player_view);

        playerView.setOnClickListener(this);
        // Touches go to onPlayerTouch, which decides whether the event is consumed and can turn a
        // single tap into a click on the player view.
        playerView.setOnTouchListener((view1, event) -> onPlayerTouch(view1, event));
        backIcon.setOnClickListener(this);
        groupNameText.setOnClickListener(this);
        // From here on, taps, double taps and selections in the grid go to epgActionListener.
        epgView.setOnActionListener(epgActionListener);
        downloadSpeedText = view.findViewById(com.prime.tv.player.R.id.text_downloadspeed);

        mediaRouteButton = (MediaRouteButton) view.findViewById(com.prime.tv.player.R.id.mediaRouteButton);
        // The button is attached to the cast framework before the TV check; on TV devices it is
        // then only hidden.
        CastButtonFactory.setUpMediaRouteButton(activity, mediaRouteButton);
        if (AppUtils.isTvDevice(activity)) {
            mediaRouteButton.setVisibility(View.GONE);
        } else {
            mediaRouteButton.setVisibility(View.VISIBLE);
            try {
                // The listener object is built before CastContext is obtained. If
                // getSharedInstance throws, castContext stays null and onResume never registers
                // the listener.
                initCastListener();
                castContext = CastContext.getSharedInstance(activity);
                // Picks up a session that already exists, for example one started from another
                // screen, so casting can continue without a new session event.
                castSession = castContext.getSessionManager().getCurrentCastSession();
            } catch (Exception e) {
                e.printStackTrace();
                mediaRouteButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Loads the prepared mediaInfo on the cast receiver, with position passed as the start time.
     * It returns silently when there is no session, no remote media client or no mediaInfo yet.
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
        // A one-shot callback: it unregisters itself on the first status update, so repeated loads
        // do not pile up callbacks.
        remoteMediaClient.registerCallback(new RemoteMediaClient.Callback() {
            @Override
            public void onStatusUpdated() {
                remoteMediaClient.unregisterCallback(this);
            }
        });
        remoteMediaClient.load(new MediaLoadRequestData.Builder()
                .setMediaInfo(mediaInfo)
                .setAutoplay(autoPlay)
                .setCurrentTime(position).build());

    }

    /**
     * Builds the session listener. Start and resume store the new session and load mediaInfo from
     * the beginning with autoplay; end, start failure and resume failure clear isCasting and have
     * the activity reset its cast state.
     */
    private void initCastListener() {
        sessionListener = new SessionManagerListener<CastSession>() {

            private void handleSession(CastSession session) {
                // The session from the callback replaces the field, so later loads and
                // playOnCast's checks use the live session.
                castSession = session;

                // Starts at position 0 with autoplay on; with no mediaInfo built yet this does
                // nothing.
                loadRemoteMedia(0, true);
            }

            private void handleSessionEnd() {
                isCasting = false;

                // The flag is cleared before the activity resets its cast state, so the play and
                // fullscreen paths act locally again right away.
                getLiveTvActivity(LiveEPGFragment247.this).resetCastState();
            }

            @Override
            public void onSessionResumed(CastSession castSession, boolean b) {
                handleSession(castSession);
            }

            // Resuming, ending, suspended and starting need no action; only the final outcome of
            // each transition is handled.
            @Override
            public void onSessionResuming(CastSession castSession, String s) {

            }

            @Override
            public void onSessionEnding(CastSession castSession) {

            }

            @Override
            public void onSessionEnded(CastSession castSession, int i) {
                handleSessionEnd();
            }

            @Override
            public void onSessionResumeFailed(CastSession castSession, int i) {
                handleSessionEnd();
            }

            @Override
            public void onSessionSuspended(CastSession castSession, int i) {

            }

            @Override
            public void onSessionStarting(CastSession castSession) {

            }

            @Override
            public void onSessionStartFailed(CastSession castSession, int i) {
                handleSessionEnd();
            }

            @Override
            public void onSessionStarted(CastSession castSession, String s) {
                handleSession(castSession);
            }
        };
    }

    /**
     * Loads the group the activity has selected, then starts the connectivity monitor whose speed
     * listener is attached in onResume and whose stop call is in onDestroy.
     */
    private void initGroups() {
        selectGroup(activity.currentGroupName);
        connectivityMonitor = new ConnectivityMonitor(ConnectivityMonitor.Type.ALL);
        connectivityMonitor.start();

    }

    /**
     * With a null group name nothing is shown or loaded. Otherwise the name is displayed, and
     * channels are fetched only when the activity's p2pPeers map is null or empty.
     */
    private void selectGroup(String groupName) {
        UtilMethods.logDebug("key123_currentlyPlayingModel",
                String.valueOf(groupName));


        if (groupName != null) {
            groupNameText.setText(groupName);
            // Setting the text view as selected lets a marquee-style label scroll a long group
            // name.
            groupNameText.setSelected(true);

            Map<String, List<BaseModel>> groupedChannels = activity.p2pPeers;
            if (groupedChannels == null || groupedChannels.size() <= 0) {
                loadChannels(groupName);
            }
        }


    }


    /**
     * The list source depends on preferences: all channels (show-all), the not-archived ones
     * under parental control, or otherwise the category's channels. With no connection info the
     * list is left as it was. The progress bar covers the load.
     */
    @SuppressLint("StaticFieldLeak")
    private void loadChannels(String group) {
        // Runs on a BackgroundTask: onPreExecute shows the spinner and hides the grid and message,
        // doInBackground replaces channelList, and onPostExecute chooses between the grid and a
        // message.
        new BackgroundTask<Void, Void>() {
            @Override
            public void onPreExecute() {
                super.onPreExecute();
               progressBar.setVisibility(View.VISIBLE);
                epgView.setVisibility(View.GONE);
                noInformationText.setVisibility(View.GONE);
            }

            @Override
            public void onPostExecute(Void object) {
                super.onPostExecute(object);
               progressBar.setVisibility(View.GONE);
                // An empty or null list shows a message instead of the grid. For example, a group
                // with zero channels and no load error shows the no-data text.
                if (channelList != null && channelList.size() > 0) {
                    epgView.setVisibility(View.VISIBLE);
                    epgView.setEpgList(channelList);
                } else {

                    // SessionState.hasLoadError selects the loading-error text over the no-data
                    // text, so an earlier failure is reported rather than shown as an empty group.
                    if (SessionState.hasLoadError) {
                        noInformationText.setText(getLiveTvActivity(LiveEPGFragment247.this).getResources().getString(com.prime.tv.player.R.string.str_error_epg_loading));
                    } else {
                        noInformationText.setText(getLiveTvActivity(LiveEPGFragment247.this).getResources().getString(com.prime.tv.player.R.string.str_error_no_data_found));
                    }
                    noInformationText.setVisibility(View.VISIBLE);
                    epgView.setVisibility(View.GONE);
                }

            }


            @Override
            public Void doInBackground(Void... voids) {
                // With no connection info, channelList keeps its previous contents and
                // onPostExecute shows that list again.
                if (getConnectionInfo(LiveEPGFragment247.this) != null) {


                    // The show-all preference takes priority. If it is off, parental control
                    // switches to the filtered query, called with false as its last argument, and
                    // otherwise the plain per-group query is used.
                    if (MyApplication.getInstance().getPrefManager().isShowAll()) {

                        channelList = AppDatabase.getInstance(getLiveTvActivity(LiveEPGFragment247.this)).getChannelsAll(getConnectionInfo(LiveEPGFragment247.this).getUid(), group);

                    } else {
                        if (MyApplication.getInstance().getPrefManager().isParentalEnabled()) {

                            channelList = AppDatabase.getInstance(getLiveTvActivity(LiveEPGFragment247.this)).getChannelsFiltered(getConnectionInfo(LiveEPGFragment247.this).getUid(), group, false);
                        } else {

                            channelList = AppDatabase.getInstance(getLiveTvActivity(LiveEPGFragment247.this)).getChannels(getConnectionInfo(LiveEPGFragment247.this).getUid(), group);
                        }
                    }
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append("doInBackground: channelList:").append(channelList.size());
                    UtilMethods.logDebug("channelEPG123_", String.valueOf(channelList));
                }
                return null;
            }
        }.execute();
    }


    /**
     * Handles the listeners set in bindViews. The back icon finishes the activity. The player view
     * either opens fullscreen or sends the current channel to the selected external player. A
     * click on the group name reaches this method but matches no branch.
     */
    @Override
    public void onClick(View view) {
        UtilMethods.logDebug("onclick1232_", String.valueOf(view));


        int id = view.getId();
        if (id == com.prime.tv.player.R.id.epg_back_icon1) {
            UtilMethods.logDebug("onclick1232_", "epg_back_icon1");
            getLiveTvActivity(LiveEPGFragment247.this).finish();

        } else if (id == com.prime.tv.player.R.id.player_view) {
            // While casting, a tap on the small player view is ignored so it does not open local
            // fullscreen over the cast.
            if (isCasting) {
                return;
            }
            String currentlySelectedPlayer = MyApplication.getInstance().getPrefManager().get247();
            // The 24/7 player preference decides the route: the internal player and the two named
            // external-player constants are handled through the activity's own fullscreen mode 1,
            // and any other value is taken as an external player package.
            if (currentlySelectedPlayer.equals(RequestNames.INTERNAL_PLAYER) || currentlySelectedPlayer.equals(RequestNames.EXTERNAL_PLAYER_ONE) || currentlySelectedPlayer.equals(RequestNames.EXTERNAL_PLAYER_TWO)) {

                // isFromEpg is set before showFullScreen so the activity knows the fullscreen view
                // was opened from the guide.
                activity.isFromEpg = true;
                activity.showFullScreen(1);
            } else {
                // indexOfItem receives a copy of channelList as a list of BaseModel and returns
                // the current channel's position, which playExternal uses to pick the channel and
                // build its URL.
                int currentPosition = activity.indexOfItem(new ArrayList<BaseModel>(channelList));
                playExternal(null, currentPosition, currentlySelectedPlayer);
            }
        }

    }

    /**
     * Step one of the popup chain: external players are read from the database off the main
     * thread, then onPostExecute moves on to the favourite and recording lookup.
     */
    @SuppressLint("StaticFieldLeak")
    private void loadExternalPlayers(int currentChannelPosition, EPGModel epgModel, Object viewHolder) {
        new BackgroundTask<Void, Void>() {
            public List<ExternalPlayerModel> externalPlayers;

            @Override
            public Void doInBackground(Void... voids) {
                externalPlayers = AppDatabase.getInstance(getLiveTvActivity(LiveEPGFragment247.this)).getExternalPlayers();

                return null;
            }

            @Override
            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                onExternalPlayersLoaded(LiveEPGFragment247.this, currentChannelPosition, epgModel, externalPlayers, viewHolder);
            }
        }.execute();
    }

    /**
     * Forwards to the favourite and recording lookup, which ends by opening the popup.
     */
    public static void onExternalPlayersLoaded(LiveEPGFragment247 liveEPGFragment, int currentChannelPosition, EPGModel epgModel, List<ExternalPlayerModel> externalPlayers, Object viewHolder) {

        liveEPGFragment.showChannelPopupWithPlayers(currentChannelPosition, epgModel, externalPlayers, viewHolder);
    }

    /**
     * Launches the channel at the given position in an external player; epgModel is not used. A
     * stream id containing "http" is used as the URL directly, and any other id is turned into a
     * live ".ts" URL from the connection details and the channel's TS and M3U8 links.
     */
    private void playExternal(EPGModel epgModel, int currentChannelPosition, String player) {
        String streamUrl = null;
        if (channelList != null) {
            LiveChannelModel247 channelModel = this.channelList.get(currentChannelPosition).getLiveTVModel();


            // A full URL stored as the stream id, for example one beginning with http, bypasses
            // URL building; a plain numeric id goes to buildStreamUrl.
            if (channelModel != null && channelModel.getStream_id().contains("http")) {
                streamUrl = channelModel.getStream_id();
            } else {
                streamUrl = AppUtils.buildStreamUrl(activity, connectionInfo, "live", channelModel.getStream_id(), "ts", channelModel.getLinkTS(), channelModel.getLinkM3u8());


            }
            // buildStreamUrl's result is checked for null so the external player is not launched
            // without a URL.
            if (streamUrl != null) {
                AppUtils.launchExternalPlayer(activity, player, streamUrl);
            }
        }
    }

    /**
     * Static entry used by the EPG listener to fill the detail panel.
     */
    public static void showDetails(LiveEPGFragment247 fragment, EPGModel epgModel) {
        fragment.showProgrammeDetails(epgModel);
    }

    /**
     * Fills title, description and a "start - end" time line. For example, a programme from 20:00
     * to 21:00 shows as "20:00 - 21:00" in the time format and zone from preferences. A null
     * programme leaves the panel as it was.
     */
    private void showProgrammeDetails(EPGModel epgModel) {
        if (epgModel != null) {
            programmeTitleText.setText(epgModel.getProgramme_title());
            descriptionText.setText(epgModel.getProgramme_desc());
            timeFormat.setTimeZone(TimeZone.getTimeZone(MyApplication.getInstance().getPrefManager().getTimeZone()));
            programmeTimeText.setText(String.format("%s - %s", timeFormat.format(epgModel.getStart_time()), timeFormat.format(epgModel.getEnd_time())));
        }
    }

    /**
     * Adds the cast listener only when cast setup succeeded in bindViews, then attaches the speed
     * listener; onPause undoes both in the same pairing.
     */
    @Override
    public void onResume() {

        if (castContext != null && sessionListener != null) {
            castContext.getSessionManager().addSessionManagerListener(sessionListener, CastSession.class);
        }
        super.onResume();
        if (connectivityMonitor != null) {
            connectivityMonitor.register(speedListener);

        }
    }

    /**
     * Stops the monitor started in initGroups; the speed listener itself was already removed in
     * onPause.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        connectivityMonitor.stop();
    }

    /**
     * For request code 1 the current group is reloaded whether or not the permission was granted,
     * so the guide appears either way.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                selectGroup(activity.currentGroupName);

            } else {
                selectGroup(activity.currentGroupName);
            }
        }
    }

    /**
     * Mirrors onResume, so no cast or speed callbacks reach the fragment while it is paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (castContext != null && sessionListener != null) {
            castContext.getSessionManager().removeSessionManagerListener(sessionListener, CastSession.class);
        }
        if (connectivityMonitor != null) {
            connectivityMonitor.unregister(speedListener);
        }
    }

    /**
     * Builds and shows the options popup for one programme. The entry list depends on the
     * programme's time relative to now, whether a recording is already scheduled (result),
     * remote-config switches, the stored external players and the favourite state; clicks are
     * matched against the entry texts.
     */
    public final void showChannelPopup(int currentChannelPosition, EPGModel epgModel, List<ExternalPlayerModel> externalList, boolean result, boolean isFav, LiveChannelModel247 channelModel, Object viewHolder) {
        // An earlier popup is dismissed first, so only one is ever open and popupWindow always
        // refers to the one on screen.
        if (popupWindow != null)
            popupWindow.dismiss();

        int popupWidth = (int) activity.getResources().getDimension(com.prime.tv.player.R.dimen.popup_dialog_width);
        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customView = layoutInflater.inflate(com.prime.tv.player.R.layout.layout_popup, null);
        RecyclerView recyclerView = (RecyclerView) customView.findViewById(com.prime.tv.player.R.id.recycler_popup);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // The popup is created focusable, so on TV the D-pad moves inside its list instead of the
        // grid behind it.
        popupWindow = new PopupWindow(
                customView, popupWidth, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        List<String> items = new ArrayList<>();
        items.add(activity.getString(com.prime.tv.player.R.string.longpressed_popup_play));
        // Only programmes that have not ended get Fullscreen, recording or reminder entries; a
        // past programme keeps only Play. Example: a programme that ended an hour ago, not a
        // favourite, with no other external players, shows Play, Add to favourite and Close.
        if (epgModel.getEnd_time() > System.currentTimeMillis()) {
            // When a recording is already scheduled, Play is swapped for Fullscreen and a
            // remove-schedule entry is offered instead of any add entries.
            if (result) {
                items.remove(activity.getString(com.prime.tv.player.R.string.longpressed_popup_play));
                items.add(activity.getString(com.prime.tv.player.R.string.fullscreen));
                items.add(activity.getString(com.prime.tv.player.R.string.recording_remove_schedule_recording));
            } else {
                // Future programme: Play becomes Fullscreen, a reminder entry is added when
                // remind_me is on, and schedule recording when the recording value is "true".
                // Example: at 19:00 a 20:00 show with both switches on, not scheduled, lists
                // Fullscreen, reminder and schedule recording before the player and favourite
                // entries.
                if (epgModel.getStart_time() > System.currentTimeMillis()) {
                    items.remove(activity.getString(com.prime.tv.player.R.string.longpressed_popup_play));
                    items.add(activity.getString(com.prime.tv.player.R.string.fullscreen));

                    if (epgModel.getStart_time() > System.currentTimeMillis()) {
                        if (remoteConfig != null && remoteConfig.getRemind_me()) {
                            items.add(activity.getString(com.prime.tv.player.R.string.add_to_remainder));
                        }
                    }

                    if (remoteConfig != null && remoteConfig.getRecording() != null && remoteConfig.getRecording().equalsIgnoreCase("true")) {
                        items.add(activity.getString(com.prime.tv.player.R.string.recording_add_schedule_recording));
                    }
                } else if (epgModel.getEnd_time() >= System.currentTimeMillis()) {
                    if (remoteConfig != null && remoteConfig.getRecording() != null && remoteConfig.getRecording().equalsIgnoreCase("true")) {
                        items.add(activity.getString(com.prime.tv.player.R.string.recording_startnow));
                    }
                }
            }
        }
        // Each stored external player is listed by its package name except the one already chosen
        // as the 24/7 player; the click handler later recognises these entries by the dot in the
        // name.
        if (externalList != null) {
            String currentlySelectedPlayer = MyApplication.getInstance().getPrefManager().get247();
            for (int i = 0; i < externalList.size(); i++) {
                ExternalPlayerModel externalPlayerModel = externalList.get(i);
                if (!currentlySelectedPlayer.equals(externalPlayerModel.getPlayer_package_name())) {

                    items.add(externalPlayerModel.getPlayer_package_name());
                }
            }
        }
        // Exactly one favourite entry is listed, chosen from the isFav value read in the
        // background by ChannelLoader.
        if (isFav) {
            items.add(activity.getString(com.prime.tv.player.R.string.str_remove_from_favourite));
        } else {
            items.add(activity.getString(com.prime.tv.player.R.string.str_add_to_favourite));
        }
        // Close matches no branch in the click handler; it only reaches the dismiss call at the
        // end.
        items.add(activity.getString(com.prime.tv.player.R.string.popup_close));


        recyclerView.setAdapter(new OptionsAdapter(activity,
                items, new OptionsAdapter.ItemClickListener() {
            @Override
            public void onItemClick(OptionsAdapter.PopupViewHolder holder, int position) {
                // Dispatch works by comparing the clicked text with the resource strings, so each
                // label must stay distinct from every other and from any player package name.
                String item = items.get(position);


                if (item.equals(getLiveTvActivity(LiveEPGFragment247.this).getString(com.prime.tv.player.R.string.longpressed_popup_play))) {

                    String currentlySelectedPlayer = MyApplication.getInstance().getPrefManager().get247();

                    // The same player-preference test as onClick: built-in players use the
                    // activity's fullscreen mode, and any other preference value is treated as a
                    // package and launched externally.
                    if (currentlySelectedPlayer.equals(RequestNames.INTERNAL_PLAYER) || currentlySelectedPlayer.equals(RequestNames.EXTERNAL_PLAYER_ONE) || currentlySelectedPlayer.equals(RequestNames.EXTERNAL_PLAYER_TWO)) {
                        // While casting, the current channel is played again, which goes through
                        // the activity's cast path, and the popup is closed right away without
                        // opening fullscreen.
                        if (isCasting) {
                            getLiveTvActivity(LiveEPGFragment247.this).playChannel((LiveTVActivity247.isLiveTvModel(getLiveTvActivity(LiveEPGFragment247.this).currentChannel)) ? ((LiveChannel247WithEpgModel) getLiveTvActivity(LiveEPGFragment247.this).currentChannel).getLiveTVModel() : (LiveChannelModel247) getLiveTvActivity(LiveEPGFragment247.this).currentChannel);
                            getPopupWindow(LiveEPGFragment247.this).dismiss();
                            return;
                        }
                        getLiveTvActivity(LiveEPGFragment247.this).isFromEpg = true;
                        getLiveTvActivity(LiveEPGFragment247.this).showFullScreen(1);

                    } else {

                        openWithPlayer(LiveEPGFragment247.this, epgModel, currentChannelPosition, currentlySelectedPlayer);

                    }

                } else if (item.equals(getLiveTvActivity(LiveEPGFragment247.this).getString(com.prime.tv.player.R.string.fullscreen))) {


                    // Fullscreen follows the same casting rule as Play, but does not check the
                    // player preference.
                    if (isCasting) {
                        getLiveTvActivity(LiveEPGFragment247.this).playChannel((LiveTVActivity247.isLiveTvModel(getLiveTvActivity(LiveEPGFragment247.this).currentChannel)) ? ((LiveChannel247WithEpgModel) getLiveTvActivity(LiveEPGFragment247.this).currentChannel).getLiveTVModel() : (LiveChannelModel247) getLiveTvActivity(LiveEPGFragment247.this).currentChannel);
                        getPopupWindow(LiveEPGFragment247.this).dismiss();
                        return;
                    }
                    getLiveTvActivity(LiveEPGFragment247.this).isFromEpg = true;
                    getLiveTvActivity(LiveEPGFragment247.this).showFullScreen(1);


                } else if (item.equals(getLiveTvActivity(LiveEPGFragment247.this).getString(com.prime.tv.player.R.string.recording_add_schedule_recording)) || item.equals(getLiveTvActivity(LiveEPGFragment247.this).getString(com.prime.tv.player.R.string.recording_startnow))) {

                    // Scheduling and start-now share one method; scheduleRecording decides between
                    // them by comparing the programme start with the current time.
                    recordProgramme(LiveEPGFragment247.this, epgModel, currentChannelPosition, getConnectionInfo(LiveEPGFragment247.this));
                } else if (item.equals(RequestNames.INTERNAL_PLAYER) || item.contains(".") || item.equals(RequestNames.EXTERNAL_PLAYER_ONE) || item.equals(RequestNames.EXTERNAL_PLAYER_TWO)) {
                    // Entries that match none of the earlier labels and contain a dot are taken as
                    // package names; the built-in player constants open fullscreen instead.
                    if (item.equals(RequestNames.INTERNAL_PLAYER) || item.equals(RequestNames.EXTERNAL_PLAYER_ONE) || item.equals(RequestNames.EXTERNAL_PLAYER_TWO)) {
                        getLiveTvActivity(LiveEPGFragment247.this).isFromEpg = true;
                        getLiveTvActivity(LiveEPGFragment247.this).showFullScreen(1);
                    } else {
                        openWithPlayer(LiveEPGFragment247.this, epgModel, currentChannelPosition, item);

                    }
                } else if (item.equals(getLiveTvActivity(LiveEPGFragment247.this).getString(com.prime.tv.player.R.string.recording_remove_schedule_recording))) {
                    // Finds the stored recording schedule for this channel and programme, deletes
                    // it, and cancels its alarm.
                    removeScheduledRecording(LiveEPGFragment247.this, epgModel, currentChannelPosition);
                } else if (item.equals(getLiveTvActivity(LiveEPGFragment247.this).getString(com.prime.tv.player.R.string.add_to_remainder))) {
                    // The reminder needs exact-alarm permission. Without it, on Android 12 and
                    // newer the system settings page for exact alarms is opened, and the reminder
                    // is not added.
                    if (LiveEPGFragment.canScheduleAlarms(getLiveTvActivity(LiveEPGFragment247.this))) {

                        addReminderFrom(LiveEPGFragment247.this, epgModel, currentChannelPosition);
                    } else {
                        Intent intent = null;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            intent = new Intent().setAction(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM);
                        }
                        getLiveTvActivity(LiveEPGFragment247.this).startActivity(intent);
                    }

                } else if (item.equals(getLiveTvActivity(LiveEPGFragment247.this).getString(com.prime.tv.player.R.string.str_add_to_favourite))) {
                    // Favourite entries receive the channel model looked up by ChannelLoader and
                    // the view holder from the grid event, so the star icon can be updated once
                    // the database write finishes.
                    changeFavourite(LiveEPGFragment247.this, "add", channelModel, position, viewHolder);
                } else if (item.equals(getLiveTvActivity(LiveEPGFragment247.this).getString(com.prime.tv.player.R.string.str_remove_from_favourite))) {
                    changeFavourite(LiveEPGFragment247.this, "remove", channelModel, position, viewHolder);
                }


                // Every path that does not return early dismisses the popup here.
                getPopupWindow(LiveEPGFragment247.this).dismiss();
            }
        }));


        // The popup is shown centred on the fragment's root view, and only while that view exists.
        if (popupWindow != null) {
            if (getView() != null)
                popupWindow.showAtLocation(getView(), Gravity.CENTER, 0, 0);
        }
    }

    /**
     * Inserts the reminder in the background, then on the main thread sets the alarm only when
     * insertReminder returned 0; any other value, including the starting -1, is reported as an
     * existing reminder.
     */
    @SuppressLint("StaticFieldLeak")
    private void addReminder(EPGModel epgModel, int currentChannelPosition) {
        // One-element arrays let the anonymous task write results that onPostExecute reads later,
        // because captured locals must be effectively final.
        final long[] result = {-1};
        // The channel is resolved on the calling thread before the task starts, so a later reload
        // of channelList does not change which channel gets the reminder.
        LiveChannelModel247 liveChannelModel = channelList.get(currentChannelPosition).getLiveTVModel();
        new BackgroundTask<Void, Void>() {
            @Override
            public void onPostExecute(Void object) {
                super.onPostExecute(object);
                if (result[0] == 0) {
                    AppUtils.setReminder(getLiveTvActivity(LiveEPGFragment247.this), liveChannelModel, epgModel, getConnectionInfo(LiveEPGFragment247.this));
                    Toast.makeText(getLiveTvActivity(LiveEPGFragment247.this), "Program added to Reminder ", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getLiveTvActivity(LiveEPGFragment247.this), "This program is already added in Reminder", Toast.LENGTH_LONG).show();
                }


            }


            @Override
            public Void doInBackground(Void... voids) {
                // The reminder row is keyed by connection id, stream id, title and start and end
                // times; the insert's return value is the only signal of whether it was new.
                result[0] = AppDatabase.getInstance(getLiveTvActivity(LiveEPGFragment247.this)).insertReminder(liveChannelModel.getConnection_id(), liveChannelModel.getStream_id(), epgModel.getProgramme_title(), epgModel.getStart_time(), epgModel.getEnd_time());
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("doInBackground:  uid[0]  ").append(result[0]);


                return null;
            }

        }.execute();

    }

    /**
     * Despite the name, works on recording schedules: finds the schedule by connection id, channel
     * name, title and start time, deletes its row, then cancels the alarm registered under the
     * schedule's uid.
     */
    @SuppressLint("StaticFieldLeak")
    private void cancelReminder(EPGModel epgModel, int currentChannelPosition) {
        new BackgroundTask<Void, Void>() {
            public RecordingScheduleModel recordingSchedule = null;

            @Override
            public Void doInBackground(Void... voids) {

                if (channelList != null) {
                    LiveChannelModel247 liveChannelModel247 = channelList.get(currentChannelPosition).getLiveTVModel();

                    // The lookup uses the same four keys as checkRecorded in ChannelLoader, so the
                    // remove entry appears exactly when this lookup can find a row.
                    recordingSchedule = AppDatabase.getInstance(getLiveTvActivity(LiveEPGFragment247.this)).findRecording(liveChannelModel247.getConnection_id(), liveChannelModel247.getName(), epgModel.getProgramme_title(), epgModel.getStart_time());

                    if (recordingSchedule != null) {

                        AppDatabase.getInstance(getLiveTvActivity(LiveEPGFragment247.this)).deleteRecording(recordingSchedule.getUid());
                    }

                }
                return null;
            }

            @Override
            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if (recordingSchedule != null) {
                    AlarmManager alarmManager = (AlarmManager) getLiveTvActivity(LiveEPGFragment247.this).getSystemService(Context.ALARM_SERVICE);
                    Intent recordingIntent = new Intent(getLiveTvActivity(LiveEPGFragment247.this), RecordingService.class);
                    PendingIntent recordingPendingIntent = null;
                    // On Android 12 and newer, FLAG_NO_CREATE only looks up an existing
                    // PendingIntent and returns null if none exists; earlier versions use
                    // FLAG_UPDATE_CURRENT, which creates one when missing. The request code is the
                    // schedule uid cast to int.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        recordingPendingIntent = PendingIntent.getBroadcast(getLiveTvActivity(LiveEPGFragment247.this), (int) recordingSchedule.getUid(), recordingIntent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE);
                    } else {
                        recordingPendingIntent = PendingIntent.getBroadcast(getLiveTvActivity(LiveEPGFragment247.this), (int) recordingSchedule.getUid(), recordingIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    }
                    // Cancelling needs a PendingIntent that matches the registered one; when the
                    // lookup finds none there is nothing to cancel.
                    if (recordingPendingIntent != null) {
                        alarmManager.cancel(recordingPendingIntent);
                    }
                }

                // The success toast is shown even when no schedule row was found.
                Toast.makeText(getLiveTvActivity(LiveEPGFragment247.this), "Removed successfully.", Toast.LENGTH_LONG).show();


            }
        }.execute();
    }

    /**
     * Requires the recording permission; without it the recording-plugin settings screen opens
     * with the connection attached. With it, the stream URL is resolved in the background and the
     * programme is either recorded from now through a dialog or saved as a pending schedule.
     */
    @SuppressLint("StaticFieldLeak")
    private void scheduleRecording(EPGModel epgModel, int currentChannelPosition, ConnectionInfoModel connection) {
        if (AppUtils.hasPermission(activity, AppConstants.RECORDING_PERMISSION)) {
            // The recording path is shared with the plugin before any recording starts, so the
            // plugin knows where to write.
            ClassicChannelAdapter.shareRecordingPathWithPlugin(activity);
            // One-element arrays carry the URL, the start-now decision, the start time and the
            // channel from doInBackground to onPostExecute.
            String[] liveUrl = new String[1];
            boolean[] result = new boolean[1];
            long[] startTimNew = new long[1];
            LiveChannelModel247[] liveChannelModel = new LiveChannelModel247[1];
            new AsyncTask<String, String, String>() {
                @Override
                public void onPreExecute() {
                    super.onPreExecute();
                }

                @Override
                public String doInBackground(String... strings) {

                    // The channel is read inside the background step, so this relies on
                    // channelList not having been reloaded since the popup was opened.
                    liveChannelModel[0] = channelList.get(currentChannelPosition).getLiveTVModel();

                    if (liveChannelModel[0] != null && liveChannelModel[0].getStream_id().contains("http")) {
                        liveUrl[0] = liveChannelModel[0].getStream_id();
                    } else {
                        liveUrl[0] = AppUtils.buildStreamUrl(getLiveTvActivity(LiveEPGFragment247.this), getConnectionInfo(LiveEPGFragment247.this), "live", liveChannelModel[0].getStream_id(), "ts", liveChannelModel[0].getLinkTS(), liveChannelModel[0].getLinkM3u8());


                    }


                    // A programme that has already begun is recorded from now. Example: 20:00 to
                    // 21:00 chosen at 20:15 starts at 20:15 with result true; a 22:00 programme
                    // keeps its own start time and becomes a scheduled recording.
                    if (epgModel.getStart_time() < System.currentTimeMillis()) {
                        //recording now
                        startTimNew[0] = System.currentTimeMillis();
                        result[0] = true;
                    } else {
                        startTimNew[0] = epgModel.getStart_time();
                        result[0] = false;
                    }

                    return "";
                }

                @Override
                public void onPostExecute(String returnValue) {
                    super.onPostExecute(returnValue);

                    if (result[0]) {
                        final long endTime = epgModel.getEnd_time();
                        long startTime = startTimNew[0];
                        long durationInMilli = endTime - startTime;
                        UtilMethods.logDebug("schedule123_startTime", String.valueOf(startTime));
                        UtilMethods.logDebug("schedule123_endTime", String.valueOf(endTime));
                        UtilMethods.logDebug("schedule123_durationInMilli", String.valueOf(durationInMilli));
                        // Integer division truncates to whole minutes. Example: ending at 21:00:00
                        // when started at 20:15:30 gives 2,670,000 ms, which becomes 44 minutes.
                        int durationInMinute = (int) (durationInMilli / 60000L);
                        String title = epgModel.getProgramme_title().trim();
                        title = AppUtils.toSafeFileName(title);
                        // The dialog receives the resolved URL and the minute count and handles
                        // the recording itself; the toast follows straight after.
                        DialogUtils.showRecordDialog(getLiveTvActivity(LiveEPGFragment247.this), title, liveUrl[0], durationInMinute, getConnectionInfo(LiveEPGFragment247.this), false);
                        Toast.makeText(getLiveTvActivity(LiveEPGFragment247.this), getLiveTvActivity(LiveEPGFragment247.this).getString(com.prime.tv.player.R.string.recording_started), Toast.LENGTH_LONG).show();


                    } else {
                        // The file name gets the start date in the format from
                        // createFileDateFormat, so repeated showings of one programme produce
                        // different files.
                        String today = String.format("%s", DialogMessageActivity.createFileDateFormat().format(startTimNew[0]));
                        String title = epgModel.getProgramme_title().trim();
                        // Each run of characters other than letters, digits, "&" and "." becomes
                        // one underscore. Example: "News: At 9!" becomes "News_At_9_", then "_"
                        // plus the date and ".mp4" are appended.
                        title = title.replaceAll("[^a-zA-Z0-9&.]+", "_");
                        title += "_" + today + ".mp4";
                        Format formatter = AppUtils.createTimeFormat(getLiveTvActivity(LiveEPGFragment247.this));


                        StringBuilder stringBuilder = new StringBuilder();

                        stringBuilder.append("onPostExecute: before time:").append(formatter.format(epgModel.getEnd_time()));
                        stringBuilder.append("onPostExecute: after time:").append(formatter.format(minusOneMinute(epgModel.getEnd_time())));

                        RecordingScheduleModel recordingScheduleModel = new RecordingScheduleModel();
                        recordingScheduleModel.setConnection_id(getConnectionInfo(LiveEPGFragment247.this).getUid());
                        recordingScheduleModel.setShowName(title);
                        recordingScheduleModel.setChannelName(liveChannelModel[0].getName());
                        recordingScheduleModel.setStartTime(startTimNew[0]);
                        // The scheduled end is one minute before the programme's end, as computed
                        // by minusOneMinute.
                        recordingScheduleModel.setEndTime(minusOneMinute(epgModel.getEnd_time()));
                        recordingScheduleModel.setUrl(liveUrl[0]);
                        recordingScheduleModel.setRecordpath(MyApplication.getInstance().getPrefManager().getRecordingPath());
                        recordingScheduleModel.setChannelName(liveChannelModel[0].getName());
                        // New schedules are stored with the pending status text and this app's
                        // package name.
                        recordingScheduleModel.setStatus(getLiveTvActivity(LiveEPGFragment247.this).getString(com.prime.tv.player.R.string.recording_panding));
                        recordingScheduleModel.setPkgname(MyApplication.getContext().getPackageName());
                        AppUtils.saveRecording(getLiveTvActivity(LiveEPGFragment247.this), recordingScheduleModel, getConnectionInfo(LiveEPGFragment247.this), false);
                    }
                }
            }.execute();
        } else {
            Intent i = new Intent(activity, SettingsFragmentActivity.class);
            i.putExtra("req_name", RequestNames.RECORDING_PLUGIN);
            i.putExtra("req_tag", 12);
            i.putExtra("connectionInfoModel", connection);
            i.putExtra("reqfor", "Recording Plugin");

            activity.startActivity(i);
        }


    }

    /**
     * Static entry used by the popup to add or remove a favourite.
     */
    public static void changeFavourite(LiveEPGFragment247 fragment, String str, LiveChannelModel247 liveChannelModel247, int currentChannelPosition, Object viewHolder) {

        fragment.applyFavourite(str, liveChannelModel247, currentChannelPosition, viewHolder);
    }

    /**
     * Step two of the popup chain: reads the channel model, its favourite flag and whether this
     * programme already has a recording schedule, then opens the popup on the main thread with
     * those results.
     */
    private void showChannelPopupWithPlayers(int currentChannelPosition, EPGModel epgModel, List<ExternalPlayerModel> externalPlayers, Object viewHolder) {
        @SuppressLint("StaticFieldLeak")
        class ChannelLoader extends BackgroundTask<Void, Void> {
            boolean isScheduled = false;
            LiveChannelModel247 liveChannelModel;
            boolean isFav = false;


            @Override
            public void onPostExecute(Void object) {
                super.onPostExecute(object);


                openChannelPopup(LiveEPGFragment247.this, currentChannelPosition, epgModel, externalPlayers, isScheduled, isFav, liveChannelModel, viewHolder);
            }

            @Override
            public Void doInBackground(Void... voids) {
                // With a null channelList the popup still opens, but with isScheduled and isFav
                // false and a null channel model.
                if (channelList != null) {
                    liveChannelModel = channelList.get(currentChannelPosition).getLiveTVModel();
                    isFav = liveChannelModel.isFavourite();

                    UtilMethods.logDebug("recording12345_liveChannelModel", String.valueOf(liveChannelModel));
                    UtilMethods.logDebug("recording12345_event", String.valueOf(epgModel));
                    // Matching uses connection id, channel name, title and start time, so a
                    // recording counts only for that exact showing.
                    isScheduled = AppDatabase.getInstance(getLiveTvActivity(LiveEPGFragment247.this)).checkRecorded(liveChannelModel.getConnection_id(), liveChannelModel.getName(), epgModel.getProgramme_title(), epgModel.getStart_time());
                    UtilMethods.logDebug("recording12345_result", String.valueOf(isScheduled));
                }
                return null;
            }
        }
        new ChannelLoader().execute();
    }

    /**
     * Final step of the popup chain; forwards to showChannelPopup.
     */
    public static void openChannelPopup(LiveEPGFragment247 fragment, int currentChannelPosition, EPGModel epgModel, List<ExternalPlayerModel> externalList, boolean isScheduled, boolean isFav, LiveChannelModel247 channelModel, Object viewHolder) {
        fragment.showChannelPopup(currentChannelPosition, epgModel, externalList, isScheduled, isFav, channelModel, viewHolder);
    }

    /**
     * Static entry used by the popup to launch a package name or the preferred player.
     */
    public static void openWithPlayer(LiveEPGFragment247 fragment, EPGModel epgModel, int currentChannelPosition, String currentlySelectedPlayer) {
        fragment.playExternal(epgModel, currentChannelPosition, currentlySelectedPlayer);
    }

    /**
     * Subtracts 60,000 ms. Example: an end of 21:00:00 becomes 20:59:00.
     */
    public static long minusOneMinute(long endTime) {
        return endTime - TimeUnit.MINUTES.toMillis(1);
    }

    /**
     * Static entry used by the popup's recording entries.
     */
    public static void recordProgramme(LiveEPGFragment247 liveEPGFragment, EPGModel epgModel, int currentChannelPosition, ConnectionInfoModel connectionInfo) {
        liveEPGFragment.scheduleRecording(epgModel, currentChannelPosition, connectionInfo);
    }

    /**
     * Static entry used by the popup's remove-schedule entry; it runs cancelReminder.
     */
    public static void removeScheduledRecording(LiveEPGFragment247 liveEPGFragment, EPGModel epgModel, int currentChannelPosition) {
        liveEPGFragment.cancelReminder(epgModel, currentChannelPosition);
    }

    /**
     * Static entry used by the popup's reminder entry after the exact-alarm check.
     */
    public static void addReminderFrom(LiveEPGFragment247 liveEPGFragment, EPGModel epgModel, int currentChannelPosition) {
        liveEPGFragment.addReminder(epgModel, currentChannelPosition);
    }

    /**
     * Static form of loadRemoteMedia, with position passed as the start time.
     */
    public static void castLoadMedia(LiveEPGFragment247 fragment, int position, boolean autoPlay) {
        fragment.loadRemoteMedia(position, autoPlay);
    }

    /**
     * Replaces the stored session from outside the cast listener.
     */
    public static void setCastSession(LiveEPGFragment247 fragment, CastSession session) {
        fragment.castSession = session;
    }


    /**
     * First step of the popup chain, called on double tap or on a repeat tap of the playing
     * channel.
     */
    public static void openExternalPlayers(LiveEPGFragment247 epgFragment, int currentChannelPosition, EPGModel epgModel, Object viewHolder) {
        epgFragment.loadExternalPlayers(currentChannelPosition, epgModel, viewHolder);
    }


    /**
     * Returns true to consume the touch when the activity reports the touch on the player controls
     * or the player as focused. Only then can an ACTION_UP that the gesture detector reads as a
     * single tap become a click, which reaches onClick for player_view.
     */
    public final boolean onPlayerTouch(View playerView, MotionEvent event) {
        boolean isTouchControlView = activity != null && activity.isPlayerTouched(event);
        boolean isControlViewVisible = activity != null && activity.isPlayerFocused();

        if (isControlViewVisible) {
            if (event.getActionMasked() == MotionEvent.ACTION_UP
                    && activity.getGestureDetector().isSingleTap()) {
                playerView.performClick();
            }
        }
        // When neither condition holds the touch is not consumed, so the view handles it normally.
        return isTouchControlView || isControlViewVisible;
    }

    public static ProgressBar getProgressBar(LiveEPGFragment247 fragment) {
        return fragment.progressBar;
    }

    public static PopupWindow getPopupWindow(LiveEPGFragment247 fragment) {
        return fragment.popupWindow;
    }

    public static LiveTVActivity247 getLiveTvActivity(LiveEPGFragment247 fragment) {
        return fragment.activity;
    }

    public static EPGView getEpgView(LiveEPGFragment247 liveEPGFragment) {
        return liveEPGFragment.epgView;
    }

    public static TextView getDownloadSpeedText(LiveEPGFragment247 liveEPGFragment247) {
        return liveEPGFragment247.downloadSpeedText;
    }

    public static ConnectionInfoModel getConnectionInfo(LiveEPGFragment247 fragment) {
        return fragment.connectionInfo;
    }

    public static CastSession getCastSession(LiveEPGFragment247 fragment) {
        return fragment.castSession;
    }

    public static TextView getNoInformationText(LiveEPGFragment247 liveEPGFragment) {
        return liveEPGFragment.noInformationText;
    }

    /**
     * Writes the favourite flag to the database and to the in-memory model in the background, then
     * shows or hides the row's favourite icon on the main thread. Any type other than "add",
     * compared without case, removes the favourite.
     */
    @SuppressLint("StaticFieldLeak")
    public final void applyFavourite(final String type, final LiveChannelModel247 liveChannelModel, final int currentChannelPosition, Object viewHolder) {
        new BackgroundTask<Void, Void>() {
            @Override
            public Void doInBackground(Void... voids) {
                if (type.equalsIgnoreCase("add")) {

                    // The row is keyed by connection id and stream id, with the channel name
                    // passed along; setFavourite keeps the model matching so a reopened popup
                    // offers the opposite entry.
                    AppDatabase.getInstance(getLiveTvActivity(LiveEPGFragment247.this)).updateFavourite(liveChannelModel.getConnection_id(), liveChannelModel.getStream_id(), true, liveChannelModel.getName());
                    liveChannelModel.setFavourite(true);
                } else {
                    AppDatabase.getInstance(getLiveTvActivity(LiveEPGFragment247.this)).updateFavourite(liveChannelModel.getConnection_id(), liveChannelModel.getStream_id(), false, liveChannelModel.getName());
                    liveChannelModel.setFavourite(false);
                }

                return null;
            }

            @Override
            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if (type.equalsIgnoreCase("add")) {
                    // The icon is only changed when the holder is an
                    // EPGChannelAdapter.ChannelViewHolder; other holder types are left alone.
                    if (viewHolder instanceof EPGChannelAdapter.ChannelViewHolder) {
                        ((EPGChannelAdapter.ChannelViewHolder) viewHolder).favouriteIcon.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (viewHolder instanceof EPGChannelAdapter.ChannelViewHolder) {
                        ((EPGChannelAdapter.ChannelViewHolder) viewHolder).favouriteIcon.setVisibility(View.GONE);
                    }

                }
            }
        }.execute();

        if (remoteConfig != null && remoteConfig.getCloud_recent_fav().equals("true")) {
            type.equalsIgnoreCase("add");
        }


    }

    /**
     * Sends a URL to the connected cast device. Work only starts when a session exists and is
     * connected or connecting; the URL is rewritten and redirect-resolved in the background, then
     * queued on the receiver as an HLS item.
     */
    @SuppressLint("StaticFieldLeak")
    public void playOnCast(String url) {
        if (castSession != null) {
            if (castSession.isConnected() || castSession.isConnecting()) {
                new BackgroundTask<Void, Void>() {
                    @Override
                    public Void doInBackground(Void... voids) {
                        // String.replace changes every ".ts" to ".m3u8". Example: "…/live/1.ts"
                        // becomes "…/live/1.m3u8", because the cast media is described as an HLS
                        // playlist below.
                        castUrl = url.replace(".ts", ".m3u8");
                        URL media1 = null;
                        try {
                            media1 = new URL(castUrl);
                            // Redirects are resolved first so the receiver gets the final address;
                            // if the URL is malformed, castUrl keeps the rewritten value.
                            castUrl = resolveRedirect(media1).toString();
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        }
                        return null;
                    }

                    @SuppressLint("StaticFieldLeak")
                    @Override
                    public void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        // Only a LiveChannel247WithEpgModel can be cast from here; for any other
                        // current channel the task ends without casting.
                        if (LiveTVActivity247.isLiveTvModel(getLiveTvActivity(LiveEPGFragment247.this).currentChannel)) {

                            LiveChannelModel247 liveChannelModel = ((LiveChannel247WithEpgModel) getLiveTvActivity(LiveEPGFragment247.this).currentChannel).getLiveTVModel();
                            // Name, category and icon come from the current channel, and the type
                            // is "application/x-mpegurl" to match the ".m3u8" rewrite.
                            mediaInfo = UtilMethods.createMediaInfo(liveChannelModel.getName(), liveChannelModel.getCategory_name(), "", 333, castUrl, "application/x-mpegurl",
                                    liveChannelModel.getStream_icon(), liveChannelModel.getStream_icon(), null);
                            if (mediaInfo != null && castSession != null && castSession.isConnected()) {
                                if (castSession != null && !castSession.isConnected()) {
                                    castSession.isConnecting();
                                }

                                MediaQueueItem[] mediaQueueItems = new MediaQueueItem[]{
                                        new MediaQueueItem.Builder(mediaInfo).setAutoplay(true).setPreloadTime(20).build()};
                                // The current session is fetched again from the shared
                                // CastContext, so the queue goes to whichever session is live when
                                // the task finishes.
                                final CastSession castSession = CastContext.getSharedInstance(activity).getSessionManager().getCurrentCastSession();
                                if (castSession != null && castSession.isConnected()) {
                                    RemoteMediaClient remoteMediaClient = castSession.getRemoteMediaClient();

                                    // One item is queued at index 0 with autoplay, a 20-second
                                    // preload time and repeat off; isCasting is set only after the
                                    // queue call.
                                    remoteMediaClient.queueLoad(mediaQueueItems, 0, MediaStatus.REPEAT_MODE_REPEAT_OFF, null);
                                    isCasting = true;
                                    getLiveTvActivity(LiveEPGFragment247.this).refreshCastState();

                                }
                            }
                        }
                    }
                }.execute();

            }
        }
    }

    /**
     * Follows redirects by hand, one hop per recursive call. Only 301, 302 and 303 are followed;
     * every other code, and any exception, returns the URL passed to that call.
     */
    public static URL resolveRedirect(URL url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) url.openConnection();
            // Automatic following is turned off so each Location header can be inspected before it
            // is followed.
            conn.setInstanceFollowRedirects(false);
            conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/62.0.3202.94 Safari/537.36");        // Set User-Agent
            conn.addRequestProperty("Accept-Language", "en-US,en;q=0.8");
            conn.connect();
            final int responseCode = conn.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_SEE_OTHER
                    || responseCode == HttpURLConnection.HTTP_MOVED_PERM
                    || responseCode == HttpURLConnection.HTTP_MOVED_TEMP) {
                String location = conn.getHeaderField("Location");
                // A Location containing "google." is not followed; the URL that produced it is
                // returned instead.
                if (location != null && location.contains("google.")) {
                    return url;
                }
                // A Location starting with "/" is treated as relative and rebuilt from the current
                // URL's protocol, host and port. Any other value is used as it stands.
                location = location.startsWith("/") ? url.getProtocol() + "://" + url.getAuthority() + location : location;
                return resolveRedirect(new URL(location));
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println(e.getMessage());
        } finally {
            if (conn != null) {
                // The connection is closed in finally, on both the return and the exception paths,
                // before recursion continues with the new URL.
                conn.disconnect();
            }
        }
        return url;
    }

    /**
     * Receives key events from the host. Only key-down events are handled, and true is returned
     * only when the event is used here. Left and right go to the EPG grid; up on the first row
     * moves focus to the back icon.
     */
    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (epgView != null) {

                    // Left and right are passed to the EPG view so it can move between programmes
                    // in the row.
                    return epgView.onKeyDown(keyCode, event);
                }
                return false;
            case KeyEvent.KEYCODE_DPAD_UP:
                // Up on row 0 makes the back icon focusable before requesting focus, because the
                // icon is otherwise kept non-focusable.
                if (epgView != null && epgView.currentRow == 0) {
                    backIcon.setFocusable(true);
                    backIcon.requestFocus();
                    return true;
                }
                // falls through: release the back icon's focus
            case KeyEvent.KEYCODE_DPAD_DOWN:
                // When the back icon has focus it is made non-focusable again, so focus returns to
                // the grid; false is returned so the key is still handled normally.
                if (backIcon != null) {
                    if (backIcon.isFocused()) {

                        backIcon.setFocusable(false);

                    }
                }
        }

        return false;
    }
}
