/*
 * Drives the full-screen live TV overlay of LiveTVActivity247. It loads the channels of one group
 * from a P2P map or the database, shows them in a side list and an info bar, and hands the chosen
 * channel to the activity to play. Remote keys arrive through handleKeyDown and touches through
 * onClick; both move selectedIndex and playingIndex over the shared channelList, and playChannel
 * then runs a parental check before startPlayback. Panels close through hidePanelTask, which reads
 * activePanel, and a 2-second autoPlayTask follows up/down browsing. A catch-up panel asks
 * player_api.php for the current channel's archived shows and opens VideoPlayerActivity with a
 * timeshift URL.
 */
package com.zalnotec.androidx.videoplayer.fragments.cat247;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.zalnotec.androidx.videoplayer.MyApplication;
import com.zalnotec.androidx.videoplayer.activities.LiveTVActivity247;
import com.zalnotec.androidx.videoplayer.activities.SettingsFragmentActivity;
import com.zalnotec.androidx.videoplayer.activities.VideoPlayerActivity;
import com.zalnotec.androidx.videoplayer.database.AppDatabase;
import com.zalnotec.androidx.videoplayer.database.UserSession;
import com.zalnotec.androidx.videoplayer.models.BaseModel;
import com.zalnotec.androidx.videoplayer.models.CatchupShowModel;
import com.zalnotec.androidx.videoplayer.models.ConnectionInfoModel;
import com.zalnotec.androidx.videoplayer.models.LiveChannel247WithEpgModel;
import com.zalnotec.androidx.videoplayer.models.LiveChannelModel247;
import com.zalnotec.androidx.videoplayer.models.PlayerModel;
import com.zalnotec.androidx.videoplayer.utils.UtilMethods;
import com.zalnotec.androidx.videoplayer.views.LiveVerticalGridView;
import com.zalnotec.androidx.videoplayer.views.WDate;
import com.zalnotec.androidx.videoplayer.views.WDigitalClock;
import com.prime.tv.player.R;

import java.util.TimeZone;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AccountUtils;
import unnamed.AnalyticsTracker;
import unnamed.ChannelListAdapter;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import unnamed.CatchUpAdapter;
import unnamed.ConnectivityMonitor;
import androidx.core.content.ContextCompat;
import unnamed.FavouriteStateEvent;
import unnamed.FavouriteChangedEvent;
import unnamed.GestureHandler;
import unnamed.NetworkSpeedListener;
import androidx.annotation.Nullable;
import unnamed.SessionManager;
import unnamed.SingleTapListener;
import unnamed.AppConstants;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import unnamed.BackgroundTask;
import unnamed.ChannelReporter;
import org.greenrobot.eventbus.EventBus;
import unnamed.AppUtils;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;
import unnamed.ParentalControlHelper;
import unnamed.DialogUtils;
import unnamed.DialogCallbacks;
import unnamed.ApiCallback;
import unnamed.CloudSyncTask;

public class LiveFullScreenFragment247 extends Fragment implements View.OnClickListener {

    public static final String TAG = "LiveFullScreenFragment";
    public static final String ARG_PARAM1 = "param1";
    public static final String ARG_PARAM2 = "param2";
    public static final boolean DEBUG = false;
    public String param1Value;
    public String param2Value;
    public LiveTVActivity247 liveActivity;
    public RelativeLayout channelLayout;
    public View infoLayout;
    public TextView categoryNameText;
    public ImageView leftCategoryArrow;
    public ImageView rightCategoryArrow;
    public ImageView favButton;
    public ImageView lockButton;
    public ImageView aspectButton;
    public ImageView reportButton;
    public ImageView recordingButton;
    public ImageView switchPlayerButton;
    public View p2pView;
    public View rightSpace;
    public View leftSpace;
    public ImageView channelLogo;
    public TextView channelNameText;
    public TextView channelNumberText;
    public TextView currentEpgTime;
    public TextView currentEpgName;
    public RelativeLayout catchUpLayout;
    public RelativeLayout catchUpTopLayout;
    public RelativeLayout channelByNumberLayout;
    public TextView channelByNumberText;
    public TextView channelNotFoundText;
    public TextView catchUpChannelName;
    public ProgressBar catchUpProgress;
    public TextView catchUpNoChannelText;
    public RelativeLayout channelTopLayout;
    public WDate liveDate;
    public WDigitalClock liveClock;
    public TextView nextEpgName;
    public TextView nextEpgTime;
    public TextView secondNextEpgName;
    public TextView secondNextEpgTime;
    public TextView noEpgText;
    public ConnectionInfoModel connectionInfo;
    public TextView noChannelText;
    public LiveVerticalGridView channelGrid;
    public ProgressBar channelProgress;
    public View channelByNumberView;
    public TextView p2pInfoText;
    public TextView p2pPeersText;
    public TextView p2pDownloadText;
    public TextView p2pUploadText;
    public TextView downloadSpeedText;
    public TextView p2pIndicator;
    public String selectedGroupName;
    public SimpleDateFormat dateFormat;

    /**
     * These are the channels of the current group. They are replaced by a list loaded from the
     * database or by a P2P list.
     */
    public List<BaseModel> channelList = new ArrayList<>();
    /**
     * Position in channelList that up/down browsing, the center key and auto-play act on.
     * hideInfoLayout and showChannelList snap it back to the playing channel's index whenever that
     * channel is found in the list.
     */
    public int selectedIndex = 0;
    /**
     * Position in channelList that the info bar shows and that the favourite, lock, recording and
     * report buttons act on. At -1 the shown channel does not come from channelList. The
     * favourite, lock and report buttons then do nothing, and recording shows an error toast.
     */
    public int playingIndex = 0;
    /**
     * Carries the delayed tune for number entry. handleBackPressed clears every pending message on
     * it to cancel an entry.
     */
    public Handler numberInputHandler = new Handler();
    /**
     * Digits typed so far for number entry. It is reset to empty after the delayed lookup runs or
     * when back is pressed.
     */
    public String channelNumberInput = "";
    public LinearLayout epgDetailsLayout;
    public View playerView;
    public TextView epgDescription;
    public ProgressBar epgProgress;
    public LiveVerticalGridView catchUpGrid;

    public ChannelListAdapter channelAdapter;
    public ImageView channelListButton;
    public ImageView exoOptionsButton;

    /**
     * Static, so one retry flag is shared by every instance. It is set when a catch-up request is
     * retried and cleared when any catch-up response arrives.
     */
    public static boolean catchUpRetry = false;

    public LiveFullScreenFragment247() {
    }

    /**
     * Stores both strings in the argument bundle so they survive fragment re-creation; onCreate
     * reads them back into param1Value and param2Value.
     */
    public static LiveFullScreenFragment247 newInstance(String param1, String param2) {
        LiveFullScreenFragment247 fragment = new LiveFullScreenFragment247();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Requires the host to be a LiveTVActivity247, because of the cast and the later reads of its
     * fields. Takes the connection from the activity and builds a time format whose zone comes
     * from the saved time-zone preference.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        liveActivity = (LiveTVActivity247) getActivity();
        connectionInfo = liveActivity.connectionInfo;
        dateFormat = AppUtils.createTimeFormat(liveActivity);
        dateFormat.setTimeZone(TimeZone.getTimeZone(MyApplication.getInstance().getPrefManager().getTimeZone()));
        if (getArguments() != null) {
            param1Value = getArguments().getString(ARG_PARAM1);
            param2Value = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.fragment_live_full_screen, container, false);
        // Views are bound first because initPlayback, which loads a group and may open the
        // catch-up panel, and the P2P callbacks both write to these fields.
        bindViews(mainView);
        initPlayback();
        registerP2pListener();
        AnalyticsTracker.getInstance().logEvent("FRAGMENT ", "LiveFullScreenFragment247");
        return mainView;
    }

    /**
     * Looks up every overlay view in the inflated layout and attaches the click handlers. Every
     * button except the options button goes to onClick, which dispatches on the view id.
     */
    private void bindViews(View parent) {
        channelLayout = (RelativeLayout) parent.findViewById(R.id.ll_channel);
        infoLayout = parent.findViewById(R.id.rl_info);
        p2pUploadText = (TextView) parent.findViewById(R.id.textp2pupload);
        p2pDownloadText = (TextView) parent.findViewById(R.id.textp2pdownload);
        p2pInfoText = (TextView) parent.findViewById(R.id.textp2pinfo);
        p2pPeersText = (TextView) parent.findViewById(R.id.textp2ppeers);
        channelTopLayout = (RelativeLayout) parent.findViewById(R.id.rl_channel_top);
        categoryNameText = (TextView) parent.findViewById(R.id.text_channel_category_name);
        leftCategoryArrow = (ImageView) parent.findViewById(R.id.iv_left_category);
        rightCategoryArrow = (ImageView) parent.findViewById(R.id.iv_right_category);
        favButton = (ImageView) parent.findViewById(R.id.iv_full_fav);
        lockButton = (ImageView) parent.findViewById(R.id.iv_full_lock);
        aspectButton = (ImageView) parent.findViewById(R.id.iv_full_aspect);
        reportButton = (ImageView) parent.findViewById(R.id.iv_full_report);
        recordingButton = (ImageView) parent.findViewById(R.id.iv_full_recording);
        switchPlayerButton = (ImageView) parent.findViewById(R.id.iv_switch_player);
        rightSpace = parent.findViewById(R.id.space_right);
        leftSpace = parent.findViewById(R.id.space_left);
        channelGrid = (LiveVerticalGridView) parent.findViewById(R.id.recycler_channels);
        channelProgress = (ProgressBar) parent.findViewById(R.id.channel_progressBar);
        noChannelText = (TextView) parent.findViewById(R.id.live_classic_no_channel);
        liveDate = (WDate) parent.findViewById(R.id.live_date);
        liveClock = (WDigitalClock) parent.findViewById(R.id.live_clock);
        channelNameText = (TextView) parent.findViewById(R.id.live_classic_channel_name);
        p2pIndicator = (TextView) parent.findViewById(R.id.p2pindicator);
        p2pView = parent.findViewById(R.id.view_p2p);
        downloadSpeedText = (TextView) parent.findViewById(R.id.text_downloadspeed);
        channelNumberText = (TextView) parent.findViewById(R.id.live_full_channel_no);
        channelLogo = (ImageView) parent.findViewById(R.id.live_full_channel_logo);
        epgDetailsLayout = (LinearLayout) parent.findViewById(R.id.ll_epg_details);
        currentEpgTime = (TextView) parent.findViewById(R.id.live_classic_current_epg_time);
        currentEpgName = (TextView) parent.findViewById(R.id.live_classic_current_epg_name);
        epgDescription = (TextView) parent.findViewById(R.id.live_classic_current_epg_description);
        epgProgress = (ProgressBar) parent.findViewById(R.id.live_classic_epg_progress);
        playerView = parent.findViewById(R.id.player_view);
        nextEpgTime = (TextView) parent.findViewById(R.id.live_classic_next_epg_time);
        nextEpgName = (TextView) parent.findViewById(R.id.live_classic_next_epg_name);
        secondNextEpgTime = (TextView) parent.findViewById(R.id.live_classic_sec_next_epg_time);
        secondNextEpgName = (TextView) parent.findViewById(R.id.live_classic_sec_next_epg_name);
        noEpgText = (TextView) parent.findViewById(R.id.live_classic_no_epg);
        channelListButton = (ImageView) parent.findViewById(R.id.open_channel_list);
        channelByNumberLayout = (RelativeLayout) parent.findViewById(R.id.rl_channel_by_number);
        channelByNumberText = (TextView) parent.findViewById(R.id.tv_channel_by_number);
        channelByNumberView = parent.findViewById(R.id.view_channel_by_number);
        channelNotFoundText = (TextView) parent.findViewById(R.id.text_channel_by_number_not_found);
        catchUpLayout = (RelativeLayout) parent.findViewById(R.id.ll_catch_up);
        catchUpTopLayout = (RelativeLayout) parent.findViewById(R.id.rl_catch_up_channel_top);
        catchUpChannelName = (TextView) parent.findViewById(R.id.text_catch_up_channel_name);
        catchUpGrid = (LiveVerticalGridView) parent.findViewById(R.id.recycler_catch_up_channels);
        catchUpProgress = (ProgressBar) parent.findViewById(R.id.catch_up_channel_progressBar);
        catchUpNoChannelText = (TextView) parent.findViewById(R.id.live_catch_up_no_channel);

        exoOptionsButton = (ImageView) parent.findViewById(R.id.iv_full_exo_options);
        // The options button is shown and wired only when the activity reports VLC mode; otherwise
        // it is removed from the layout.
        if (liveActivity.isVlcMode()) {
            exoOptionsButton.setVisibility(View.VISIBLE);
            exoOptionsButton.setOnClickListener(this::onExoOptionsClick);
        } else {
            exoOptionsButton.setVisibility(View.GONE);
        }

        leftCategoryArrow.setOnClickListener(this);
        rightCategoryArrow.setOnClickListener(this);
        playerView.setOnClickListener(this);
        // A single tap detected by GestureHandler is routed to onClick with playerView, so tapping
        // and clicking the player share the same show/hide logic.
        new GestureHandler(new SingleTapListener(liveActivity) {
            @Override
            public void onSingleTap() {
                LiveFullScreenFragment247.this.onClick(playerView);
            }
        }, playerView, playerView, null, Collections.emptyList(), liveActivity.getTapConfig());
        channelListButton.setOnClickListener(this);
        favButton.setOnClickListener(this);
        lockButton.setOnClickListener(this);
        aspectButton.setOnClickListener(this);
        reportButton.setOnClickListener(this);
        recordingButton.setOnClickListener(this);
        switchPlayerButton.setOnClickListener(this);
    }

    private void initPlayback() {
        // Loads the activity's current group into the list and info bar. When the activity has
        // flagged a catch-up request, the catch-up panel opens right away.
        selectGroup(liveActivity.currentGroupName);
        if (LiveTVActivity247.isCatchupRequested) {
            showCatchUpPanel();
        }
        // The monitor starts here but gets its speed listener only in onResume and loses it in
        // onPause, so speed text updates only while the fragment is resumed.
        statsMonitor = new ConnectivityMonitor(ConnectivityMonitor.Type.ALL);
        statsMonitor.start();
    }

    private void registerP2pListener() {
        try {
            // Labels P2P traffic on each update. Download and upload values are cast to String.
            // The peer count is formatted with %d, so args[0] there must be an integral number or
            // String.format throws. Exceptions while registering are printed and ignored.
            liveActivity.setP2pCallback(new LiveTVActivity247.P2pCallback() {
                @Override
                public void onDownload(Object... args) {
                    p2pInfoText.setText("  P2P:");
                    p2pDownloadText.setText(" \u2193 " + (String) args[0]);
                }

                @Override
                public void onUpload(Object... args) {
                    p2pInfoText.setText("  P2P:");
                    p2pUploadText.setText(" \u2191 " + (String) args[0]);
                }

                @Override
                public void onPeers(Object... args) {
                    String s = String.format("Peers: %d", args[0]);
                    p2pPeersText.setText(s);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null check covers a resume before the monitor exists. This register is paired with
        // the unregister in onPause.
        if (statsMonitor != null) {
            statsMonitor.register(speedListener);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (statsMonitor != null) {
            statsMonitor.unregister(speedListener);
        }
    }

    public ConnectivityMonitor statsMonitor;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the monitor and drops pending indicator, auto-play and panel-hide runnables so
        // they do not run against this fragment's views after destruction.
        statsMonitor.stop();

        p2pIndicatorHandler.removeCallbacks(hideP2pIndicatorTask);
        autoPlayHandler.removeCallbacks(autoPlayTask);
        panelHideHandler.removeCallbacks(hidePanelTask);
    }

    /**
     * This opens the catch-up panel for the current channel and requests its archive listing from
     * player_api.php as a CloudSyncTask.POST. LiveTVActivity247.isCatchupRequested is cleared first, so the
     * panel opens only once per request. With no current channel, only the flag is cleared.
     */
    public void showCatchUpPanel() {
        LiveTVActivity247.isCatchupRequested = false;
        if (liveActivity.currentChannel != null) {
            catchUpLayout.setVisibility(View.VISIBLE);
            channelLayout.setVisibility(View.GONE);
            infoLayout.setVisibility(View.GONE);
            // The current channel is either a plain LiveChannelModel247 or a
            // LiveChannel247WithEpgModel wrapper. isLiveTvModel tells which, and a wrapper is
            // unwrapped with getLiveTVModel; the same pattern recurs throughout this class.
            LiveChannelModel247 entity = LiveTVActivity247.isLiveTvModel(liveActivity.currentChannel) ? ((LiveChannel247WithEpgModel) (liveActivity.currentChannel)).getLiveTVModel() :
                    (LiveChannelModel247) (liveActivity.currentChannel);
            catchUpChannelName.setText(entity.getName());

            String domainAPI = liveActivity.connectionInfo.getDomain_url() + "/player_api.php";
            UtilMethods.log("catch121_url", String.valueOf(domainAPI));

            // Remembered so that onError can retry against the same endpoint with the parameters
            // moved into the URL.
            playerApiUrl = domainAPI;

            // No body is passed here. catchUpCallback implements buildRequest with the form fields
            // and receives the task's outcome through its own methods.
            CloudSyncTask apiRequestTask = new CloudSyncTask(liveActivity, CloudSyncTask.POST, domainAPI,
                    null, catchUpCallback);
            apiRequestTask.execute();
        }
    }

    /**
     * Channel most recently shown in the info bar. showChannelInfo sets it and the delayed
     * fetchPendingCatchUp reads it, so only the last of several quick selections starts a task.
     */
    public BaseModel pendingChannel = null;
    public Handler channelInfoHandler = new Handler(Looper.getMainLooper());

    /**
     * Runs 500 ms after the last showChannelInfo call. It starts a PendingCatchUpTask for the
     * pending channel, or does nothing when no channel has been shown yet.
     */
    public final void fetchPendingCatchUp() {
        BaseModel model = pendingChannel;
        if (model != null) {
            new PendingCatchUpTask(this, model).execute(new Void[0]);
        }
    }

    /**
     * Entry point for remote keys. Only ACTION_DOWN events are considered. Digits always report
     * handled, while arrows and center report handled only when the current panel state lets them
     * act, so the caller can fall back to its own handling.
     */
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;

        UtilMethods.log("channel_by_num", String.valueOf(keyCode));

        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_0:
                case KeyEvent.KEYCODE_1:
                case KeyEvent.KEYCODE_2:
                case KeyEvent.KEYCODE_3:
                case KeyEvent.KEYCODE_4:
                case KeyEvent.KEYCODE_5:
                case KeyEvent.KEYCODE_6:
                case KeyEvent.KEYCODE_7:
                case KeyEvent.KEYCODE_8:
                case KeyEvent.KEYCODE_9:
                    handled = handleNumberKey(keyCode);
                    break;
                case KeyEvent.KEYCODE_DPAD_UP:
                    handled = handleUpKey();
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    handled = handleDownKey();
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    handled = handleLeftFocus();
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    handled = handleRightFocus();
                    break;
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                    handled = handleCenterKey();
                    break;
            }
        }

        return handled;
    }

    private boolean handleNumberKey(int keyCode) {
        int digit = keyCodeToDigit(keyCode);
        UtilMethods.log("channel_no123_isEmpty", String.valueOf(TextUtils.isEmpty(channelNumberInput)));
        // Opens number entry on the first digit: other panels hide, the number panel shows and one
        // lookup is scheduled 3 seconds later. Later digits only append, because the panel is
        // already open and the input is not empty, so the timer is not restarted. For example,
        // pressing 1 and then 2 within 3 seconds shows "12", and channel 12 is tuned 3 seconds
        // after the 1 was pressed.
        if (channelByNumberLayout.getVisibility() == View.GONE || TextUtils.isEmpty(channelNumberInput)) {
            hideInfoLayout();
            hideChannelLayout();
            catchUpLayout.setVisibility(View.GONE);
            channelByNumberLayout.setVisibility(View.VISIBLE);
            channelByNumberView.setVisibility(View.GONE);
            channelNotFoundText.setVisibility(View.GONE);

            // Tune to the typed number once input has settled
            numberInputHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    UtilMethods.log("channel_no123_mHandler", String.valueOf(numberInputHandler));
                    // Reads the number from the on-screen text rather than from
                    // channelNumberInput, then clears the input so the next digit starts a new
                    // entry.
                    loadChannelByNumber(Long.parseLong(channelByNumberText.getText().toString()));
                    channelNumberInput = "";
                }
            }, 3000);
        }

        UtilMethods.log("channel_no123_number", String.valueOf(digit));
        UtilMethods.log("channel_no123_number_text", String.valueOf(channelNumberInput));
        // keyCodeToDigit returns -1 for anything but 0-9, so only real digits are appended.
        if (digit != -1) {
            channelNumberInput += String.valueOf(digit);
            UtilMethods.log("channel_no123_number_text_1111", String.valueOf(channelNumberInput));

            channelByNumberText.setText(channelNumberInput);
        }

        return true;
    }

    /**
     * Maps KEYCODE_0 through KEYCODE_9 to 0-9 and every other key code to -1.
     */
    private int keyCodeToDigit(int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_0:
                return 0;
            case KeyEvent.KEYCODE_1:
                return 1;
            case KeyEvent.KEYCODE_2:
                return 2;
            case KeyEvent.KEYCODE_3:
                return 3;
            case KeyEvent.KEYCODE_4:
                return 4;
            case KeyEvent.KEYCODE_5:
                return 5;
            case KeyEvent.KEYCODE_6:
                return 6;
            case KeyEvent.KEYCODE_7:
                return 7;
            case KeyEvent.KEYCODE_8:
                return 8;
            case KeyEvent.KEYCODE_9:
                return 9;
            default:
                return -1;
        }
    }

    /**
     * Looks up the channel with that number for this connection on a background thread. On the UI
     * thread it either tunes that channel or shows a not-found message for 2 seconds before
     * closing the number panel.
     */
    @SuppressLint("StaticFieldLeak")
    private void loadChannelByNumber(final long number) {
        new BackgroundTask<Void, Void>() {
            public LiveChannel247WithEpgModel channel;

            @Override
            public Void doInBackground(Void... voids) {
                channel = AppDatabase.getInstance(liveActivity).getChannelByNumber(connectionInfo.getUid(), number);
                return null;
            }

            @Override
            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                UtilMethods.log("channel_no123_", String.valueOf(channel));

                if (channel != null) {
                    channelByNumberLayout.setVisibility(View.GONE);
                    liveActivity.currentChannel = channel;
                    // The found channel is not located in channelList, so playingIndex becomes -1
                    // and the per-channel buttons cannot act on a stale position.
                    playingIndex = -1;

                    showChannelInfo(channel);
                    infoLayout.setVisibility(View.VISIBLE);
                    updateSpaceVisibility(true);
                    activePanel = infoLayout;

                    scheduleHidePanel();
                    // The group switches to the found channel's category. The channel is played
                    // from a one-element list at position 0, and then that category's list is
                    // loaded so browsing continues from there.
                    liveActivity.currentGroupName = channel.getLiveTVModel().getCategory_name();
                    playChannel(Collections.<BaseModel>singletonList(channel), channel.getLiveTVModel(), 0, AppConstants.PLAYER_DEFAULT);
                    loadChannelsByGroup(liveActivity.currentGroupName);
                } else {
                    channelByNumberView.setVisibility(View.VISIBLE);
                    channelNotFoundText.setVisibility(View.VISIBLE);

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            UtilMethods.log("channel_no123_", String.valueOf(channel));

                            channelByNumberLayout.setVisibility(View.GONE);
                        }
                    }, 2000);
                }
            }
        }.execute(new Void[0]);
    }

    /**
     * Up, while neither the channel list nor the catch-up panel is open. The first press opens the
     * info bar on the selected channel. Later presses move the selection back by one, wrapping
     * from first to last, and schedule auto-play. With 5 channels, selectedIndex 0 goes to 4, then
     * 3. With either panel open the method returns false.
     */
    private boolean handleUpKey() {
        boolean handled = false;

        if (channelLayout.getVisibility() == View.GONE && catchUpLayout.getVisibility() == View.GONE) {
            if (infoLayout.getVisibility() == View.GONE) {
                updateSpaceVisibility(true);
                infoLayout.setVisibility(View.VISIBLE);
                activePanel = infoLayout;
                scheduleHidePanel();

                if (channelList != null && !channelList.isEmpty()) {
                    playingIndex = selectedIndex;
                    showChannelInfo(channelList.get(playingIndex));
                }
            } else {
                // Reached when infoLayout is neither GONE nor VISIBLE, that is INVISIBLE, and then
                // the key is not handled.
                if (infoLayout.getVisibility() != View.VISIBLE) {
                    return false;
                }
                activePanel = infoLayout;
                scheduleHidePanel();

                if (channelList != null) {
                    if (selectedIndex == 0) {
                        if (!channelList.isEmpty()) {
                            playingIndex = channelList.size() - 1;
                            showChannelInfo(channelList.get(playingIndex));
                            selectedIndex = channelList.size() - 1;
                        }
                    } else if (!channelList.isEmpty()) {
                        playingIndex = --selectedIndex;
                        showChannelInfo(channelList.get(playingIndex));
                    }
                }

                scheduleAutoPlay();
            }

            handled = true;
        }
        return handled;
    }

    /**
     * Mirror of handleUpKey that moves the selection forward by one and wraps from last to first.
     * With 5 channels, selectedIndex 4 goes to 0, then 1.
     */
    private boolean handleDownKey() {
        boolean handled = false;
        if (channelLayout.getVisibility() == View.GONE && catchUpLayout.getVisibility() == View.GONE) {
            if (infoLayout.getVisibility() == View.GONE) {
                updateSpaceVisibility(true);
                infoLayout.setVisibility(View.VISIBLE);
                activePanel = infoLayout;
                scheduleHidePanel();

                try {
                    // The first show of the info bar reuses the selected channel without moving
                    // it. Exceptions, such as an index left stale after the list changed, are
                    // printed and ignored.
                    if (!channelList.isEmpty()) {
                        playingIndex = selectedIndex;
                        showChannelInfo(channelList.get(playingIndex));
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            } else {
                if (infoLayout.getVisibility() != View.VISIBLE) {
                    return false;
                }
                activePanel = infoLayout;
                scheduleHidePanel();

                if (channelList == null) {
                    return false;
                }
                if (selectedIndex == channelList.size() - 1) {
                    playingIndex = 0;
                    showChannelInfo(channelList.get(0));
                    selectedIndex = 0;
                } else if (!channelList.isEmpty()) {
                    playingIndex = ++selectedIndex;
                    showChannelInfo(channelList.get(playingIndex));
                }

                scheduleAutoPlay();
            }
            handled = true;
        }
        return handled;
    }

    /**
     * Left steps to the previous group, but only while focus is on a channel row or the empty-list
     * text; otherwise the key is left to other handlers.
     */
    private boolean handleLeftFocus() {
        if (liveActivity.getCurrentFocus() != null && (liveActivity.getCurrentFocus().getId() == R.id.ll_live_channel_item || liveActivity.getCurrentFocus().getId() == R.id.live_classic_no_channel)) {
            selectPreviousChannel();
            return true;
        }
        return false;
    }

    /**
     * Right steps to the next group under the same focus rule as handleLeftFocus.
     */
    private boolean handleRightFocus() {
        if (liveActivity.getCurrentFocus() != null && (liveActivity.getCurrentFocus().getId() == R.id.ll_live_channel_item || liveActivity.getCurrentFocus().getId() == R.id.live_classic_no_channel)) {
            selectNextChannel();
            return true;
        }
        return false;
    }

    /**
     * Center or enter with no panel open shows the channel list for the current group. With the
     * info bar open, it plays the highlighted channel at once if that differs from the playing
     * one, skipping the 2-second auto-play wait. In every other state it returns false.
     */
    private boolean handleCenterKey() {
        UtilMethods.log("center123_", "onCenterClick");
        UtilMethods.log("center123_ll_channel", String.valueOf(channelLayout.getVisibility()));
        UtilMethods.log("center123_rl_info", String.valueOf(infoLayout.getVisibility()));
        if (channelLayout.getVisibility() == View.GONE && infoLayout.getVisibility() == View.GONE && catchUpLayout.getVisibility() == View.GONE) {
            UtilMethods.log("center123_", "iffff");

            if (channelList != null && !channelList.isEmpty()) {
                showChannelList(channelList);
            }
            channelLayout.setVisibility(View.VISIBLE);
            activePanel = channelLayout;
            scheduleHidePanel();
            return true;
        } else if (infoLayout.getVisibility() == View.VISIBLE) {
            UtilMethods.log("center123_", "elseeeiffff");
            if (channelList != null && liveActivity.indexOfItem(channelList) != selectedIndex && !channelList.isEmpty()) {
                playChannel(channelList, LiveTVActivity247.isLiveTvModel(channelList.get(selectedIndex)) ? ((LiveChannel247WithEpgModel) channelList.get(selectedIndex)).getLiveTVModel() : (LiveChannelModel247) channelList.get(selectedIndex), selectedIndex, AppConstants.PLAYER_DEFAULT);
                return true;
            }
        }
        return false;
    }

    /**
     * Both spacers switch together. Callers pass true with the info bar alone and false while the
     * side channel list is open.
     */
    private void updateSpaceVisibility(boolean visible) {
        leftSpace.setVisibility(visible ? View.VISIBLE : View.GONE);
        rightSpace.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Also cancels the pending auto-hide, since no panel is left for it to close.
     */
    private void hideChannelLayout() {
        activePanel = null;
        channelLayout.setVisibility(View.GONE);
        panelHideHandler.removeCallbacks(hidePanelTask);
    }

    /**
     * Closing the info bar snaps selectedIndex back to the playing channel's index, found by
     * indexOfItem, so browsing that was never confirmed is dropped. When the playing channel is
     * not in the list, the index is kept.
     */
    private void hideInfoLayout() {
        infoLayout.setVisibility(View.GONE);
        activePanel = null;
        if (channelList != null) {
            int currentSelectedIndex = liveActivity.indexOfItem(channelList);
            selectedIndex = currentSelectedIndex != -1 ? currentSelectedIndex : selectedIndex;
        }
    }

    @SuppressLint("StaticFieldLeak")
    private void loadChannelsByGroup(final String groupName) {

        new BackgroundTask<Void, Void>() {
            public List<BaseModel> loadedList;

            @Override
            public Void doInBackground(Void... voids) {
                // Without a connection nothing is loaded. loadedList stays null and onPostExecute
                // keeps the previous channelList.
                if (connectionInfo == null) {
                    return null;
                }

                if (liveActivity.p2pPeers != null && liveActivity.p2pPeers.containsKey(groupName)) {
                    loadedList = liveActivity.p2pPeers.get(groupName);
                } else {
                    List<BaseModel> channelList = new ArrayList<>();
                    // When isParentalEnabled is false the plain queries are used, otherwise the
                    // ...All variants. Show-all switches to the Filtered queries with false as the
                    // last argument, and being offline switches to the Offline variants.
                    if (!MyApplication.getInstance().getPrefManager().isParentalEnabled()) {
                        if (!MyApplication.getInstance().getPrefManager().isShowAll()) {
                            if (UtilMethods.isOnline()) {
                                if (channelList != null && !channelList.isEmpty()) {
                                    // The new list is filled here and replaces channelList on
                                    // the UI thread in onPostExecute.
                                    channelList.clear();
                                }
                                channelList.addAll(AppDatabase.getInstance(liveActivity).getChannels(connectionInfo.getUid(), groupName));
                            } else {
                                if (channelList != null && !channelList.isEmpty()) {
                                    channelList.clear();
                                }
                                channelList.addAll(AppDatabase.getInstance(liveActivity).getChannelsOffline(connectionInfo.getUid(), groupName));
                            }
                        } else {
                            if (UtilMethods.isOnline()) {
                                if (channelList != null && !channelList.isEmpty()) {
                                    channelList.clear();
                                }
                                channelList.addAll(AppDatabase.getInstance(liveActivity).getChannelsFiltered(connectionInfo.getUid(), groupName, false));
                            } else {
                                if (channelList != null && !channelList.isEmpty()) {
                                    channelList.clear();
                                }
                                channelList.addAll(AppDatabase.getInstance(liveActivity).getChannelsOfflineFiltered(connectionInfo.getUid(), groupName, false));
                            }
                        }

                    } else {
                        if (!MyApplication.getInstance().getPrefManager().isShowAll()) {
                            if (UtilMethods.isOnline()) {
                                if (channelList != null && !channelList.isEmpty()) {
                                    channelList.clear();
                                }
                                channelList.addAll(AppDatabase.getInstance(liveActivity).getChannelsAll(connectionInfo.getUid(), groupName));
                            } else {
                                if (channelList != null && !channelList.isEmpty()) {
                                    channelList.clear();
                                }
                                channelList.addAll(AppDatabase.getInstance(liveActivity).getChannelsOfflineAll(connectionInfo.getUid(), groupName));
                            }
                        } else {
                            if (UtilMethods.isOnline()) {
                                if (channelList != null && !channelList.isEmpty()) {
                                    channelList.clear();
                                }
                                channelList.addAll(AppDatabase.getInstance(liveActivity).getChannelsFilteredAll(connectionInfo.getUid(), groupName, false));
                            } else {
                                if (channelList != null && !channelList.isEmpty()) {
                                    channelList.clear();
                                }
                                channelList.addAll(AppDatabase.getInstance(liveActivity).getChannelsOfflineFilteredAll(connectionInfo.getUid(), groupName, false));
                            }
                        }
                    }
                    loadedList = channelList;
                }
                return null;
            }

            @Override
            public void onPreExecute() {
                super.onPreExecute();
                channelProgress.setVisibility(View.VISIBLE);
                noChannelText.setVisibility(View.GONE);
            }

            @Override
            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                channelProgress.setVisibility(View.GONE);
                // A null result keeps the current list, so a skipped load leaves the old channels
                // on screen.
                if (loadedList != null) {
                    channelList = loadedList;
                }
                // If nothing is playing yet, the first channel of the loaded list becomes current
                // and is handed to the activity to play.
                if (channelList != null && (channelList.size() > 0) && liveActivity.currentChannel == null) {
                    liveActivity.currentChannel = channelList.get(0);
                    liveActivity.playChannel(LiveTVActivity247.isLiveTvModel(liveActivity.currentChannel) ? ((LiveChannel247WithEpgModel) liveActivity.currentChannel).getLiveTVModel() :
                            (LiveChannelModel247) (liveActivity.currentChannel));
                }
                showChannelList(channelList);
            }
        }.execute(new Void[0]);
    }

    /**
     * Asks for the parental PIN only when the channel is locked and its stream id differs from the
     * one already playing, so choosing the playing channel again never prompts. Once the check
     * passes, playback continues with the same arguments.
     */
    private void playChannel(List<BaseModel> list, final LiveChannelModel247 channel, int position, String packageName) {
        boolean isSameChannel = channel != null && liveActivity.currentChannel != null &&
                TextUtils.equals(channel.getStream_id(), LiveTVActivity247.isLiveTvModel(liveActivity.currentChannel) ? ((LiveChannel247WithEpgModel) liveActivity.currentChannel).getLiveTVModel().getStream_id() :
                        ((LiveChannelModel247) liveActivity.currentChannel).getStream_id());
        boolean requiresParentalCheck = channel != null && channel.isParental_control() && !isSameChannel;

        String groupName = categoryNameText != null ? categoryNameText.getText().toString() : null;
        ParentalControlHelper.checkParentalControl(liveActivity, requiresParentalCheck, groupName, () -> continuePlayback(list, channel, position, packageName));
    }

    private void continuePlayback(List<BaseModel> list, final LiveChannelModel247 channel, int position, String packageName) {
        startPlayback(list, channel, position, packageName);
    }

    // live catchup starts ------>
    public String playerApiUrl = "";
    /**
     * Handles the catch-up listing request started by showCatchUpPanel. onResponse fills
     * catchUpShows, and onSuccess hands that field to populateCatchUpList, so the field carries
     * the parsed shows from one call to the other.
     */
    public ApiCallback catchUpCallback = new ApiCallback() {
        public ArrayList<CatchupShowModel> catchUpShows;

        @Override
        public void onStream(@Nullable InputStream inputStream) {
        }

        // For request ids 5 or 0, the first failure retries once. The retry is a CloudSyncTask.GET
        // and puts the credentials, action and stream_id into the URL itself. catchUpRetry is
        // static, so the single retry is shared across instances until onResponse resets it.
        @Override
        public void onError(String error, int requestId) {
            catchUpProgress.setVisibility(View.GONE);
            if ((requestId == 5 || requestId == 0) && !catchUpRetry) {
                if (playerApiUrl != null && !playerApiUrl.equalsIgnoreCase("")) {
                    // Retry once with the parameters carried in the URL
                    catchUpRetry = true;
                    HashMap<String, String> postParam = new LinkedHashMap<>();
                    postParam.put("username", liveActivity.connectionInfo.getUsername());
                    postParam.put("password", liveActivity.connectionInfo.getPassword());
                    postParam.put("action", "get_simple_data_table");
                    postParam.put("stream_id", LiveTVActivity247.isLiveTvModel(liveActivity.currentChannel) ? ((LiveChannel247WithEpgModel) liveActivity.currentChannel).getLiveTVModel().getStream_id() : ((LiveChannelModel247) liveActivity.currentChannel).getStream_id());

                    CloudSyncTask apiRequestTask = new CloudSyncTask(liveActivity, CloudSyncTask.GET,
                            UtilMethods.buildUrl(playerApiUrl, postParam), null, catchUpCallback);
                    apiRequestTask.execute();
                    return;
                }
            }

            // Without a retry the panel shows its empty text. activePanel is set to the catch-up
            // panel so that hidePanelTask leaves it open.
            catchUpProgress.setVisibility(View.GONE);
            catchUpNoChannelText.setVisibility(View.VISIBLE);
            activePanel = catchUpLayout;
        }

        @Override
        public void onStart() {
            catchUpProgress.setVisibility(View.VISIBLE);
        }

        @Override
        public void onSuccess() {
            catchUpProgress.setVisibility(View.GONE);
            catchUpNoChannelText.setVisibility(View.GONE);
            populateCatchUpList(catchUpShows);
            activePanel = catchUpLayout;
        }

        @Override
        public void onResponse(String response) {
            // A new list is built for each response. catchUpRetry is cleared first so a later
            // failure may retry again.
            catchUpShows = new ArrayList<>();
            try {
                catchUpRetry = false;
                JSONObject jRoot = new JSONObject(response);
                if (jRoot.has("epg_listings")) {
                    JSONArray jMessages = jRoot.getJSONArray("epg_listings");
                    for (int i = 0; i < jMessages.length(); i++) {
                        JSONObject jSauce = jMessages.getJSONObject(i);
                        // Only entries whose has_archive is an Integer equal to 1 are used. A
                        // string or missing value drops the entry. Each show gets the playing
                        // channel's stream_id rather than an id taken from the entry.
                        if (jSauce.has("has_archive") && jSauce.get("has_archive") instanceof Integer) {
                            int has_archive = jSauce.getInt("has_archive");
                            if (has_archive == 1) {
                                CatchupShowModel catchUpModel = new CatchupShowModel();
                                LiveChannelModel247 currentModel = LiveTVActivity247.isLiveTvModel(liveActivity.currentChannel) ? ((LiveChannel247WithEpgModel) (liveActivity.currentChannel)).getLiveTVModel() :
                                        (LiveChannelModel247) (liveActivity.currentChannel);
                                catchUpModel.setStream_id(currentModel.getStream_id());
                                if (jSauce.has("id"))
                                    catchUpModel.setId(jSauce.getString("id"));
                                if (jSauce.has("epg_id"))
                                    catchUpModel.setEpg_id(jSauce.getString("epg_id"));
                                if (jSauce.has("title")) {
                                    // Title and description arrive Base64-encoded and are decoded
                                    // to UTF-8 text. A JSON error ends parsing and keeps the shows
                                    // added so far in their received order.
                                    byte[] data = Base64.decode(jSauce.getString("title"), Base64.DEFAULT);
                                    catchUpModel.setProgramTitle(new String(data, "UTF-8"));
                                }
                                if (jSauce.has("lang"))
                                    catchUpModel.setLang(jSauce.getString("lang"));
                                if (jSauce.has("description")) {
                                    byte[] data = Base64.decode(jSauce.getString("description"), Base64.DEFAULT);
                                    catchUpModel.setDescription(new String(data, "UTF-8"));
                                }
                                if (jSauce.has("channel_id"))
                                    catchUpModel.setChannel_id(jSauce.getString("channel_id"));
                                if (jSauce.has("now_playing"))
                                    catchUpModel.setNow_playing(jSauce.getInt("now_playing"));
                                if (jSauce.has("has_archive"))
                                    catchUpModel.setHas_archive(jSauce.getInt("has_archive"));
                                if (jSauce.has("end"))
                                    catchUpModel.setEnd(jSauce.getString("end"));
                                if (jSauce.has("start"))
                                    catchUpModel.setStart(jSauce.getString("start"));
                                if (jSauce.has("stop_timestamp"))
                                    catchUpModel.setStop_timestamp(jSauce.getString("stop_timestamp"));
                                if (jSauce.has("start_timestamp")) {
                                    String startDate = jSauce.getString("start_timestamp");
                                    catchUpModel.setStart_timestamp(startDate);
                                    // start_timestamp is in seconds and is multiplied by 1000 to
                                    // get milliseconds. formatDate of that value is compared with
                                    // formatDate of now. An entry without start_timestamp is never
                                    // added.
                                    String dateString = UtilMethods.formatDate(Long.parseLong(startDate) * 1000);
                                    UtilMethods.log("catch121_date_string", String.valueOf(dateString));
                                    String todDate = UtilMethods.formatDate(System.currentTimeMillis());
                                    // Only today's shows are listed
                                    if (dateString != null && dateString.equals(todDate)) {
                                        catchUpShows.add(catchUpModel);
                                    }
                                }
                            }
                        }
                    }
                    // Reverses the received order, so shows received as A, B, C are listed C, B,
                    // A.
                    Collections.reverse(catchUpShows);
                }
            } catch (JSONException | UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        @Override
        public RequestBody buildRequest() {
            // Form fields for the POST are the connection's credentials, the fixed action
            // get_simple_data_table and the current channel's stream id, unwrapped as elsewhere.
            // The GET retry in onError sends the same four values in the URL.
            return new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("username", liveActivity.connectionInfo.getUsername())
                    .addFormDataPart("password", liveActivity.connectionInfo.getPassword())
                    .addFormDataPart("action", "get_simple_data_table")
                    .addFormDataPart("stream_id", LiveTVActivity247.isLiveTvModel(liveActivity.currentChannel) ? ((LiveChannel247WithEpgModel) liveActivity.currentChannel).getLiveTVModel().getStream_id() : ((LiveChannelModel247) liveActivity.currentChannel).getStream_id())
                    .build();
        }

        @Override
        public HashMap<String, String> getHeaders() {
            // No extra headers are sent with the request.
            return null;
        }
    };

    /**
     * Fills the catch-up grid with one row per show, and a click plays that show. An empty or null
     * list hides the grid and focuses a "No Shows Found." message.
     */
    private void populateCatchUpList(final ArrayList<CatchupShowModel> channels) {
        if (channels != null && channels.size() > 0) {
            catchUpGrid.setVisibility(View.VISIBLE);
            catchUpNoChannelText.setVisibility(View.GONE);

            // Initialize the adapter and set the click listener
            CatchUpAdapter adapter = new CatchUpAdapter(liveActivity, channels, true, new CatchUpAdapter.OnCatchUpClickListener() {
                @Override
                public void onBind(CatchUpAdapter.ViewHolder holder, int position) {
                }

                @Override
                public void onItemClick(CatchUpAdapter.ViewHolder holder, int position) {
                    playCatchUp(channels.get(position));
                }
            });

            // Set OnChildViewHolderSelectedListener for selection changes
            catchUpGrid.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
                @Override
                public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                    super.onChildViewHolderSelected(parent, child, position, subposition);

                    // Moving through the shows keeps activePanel on the catch-up panel, so the
                    // auto-hide task never closes it.
                    activePanel = catchUpLayout;
                }
            });

            // TV devices use the grid's own one-column layout; other devices get a vertical
            // LinearLayoutManager. The selection starts on the first show.
            if (AppUtils.isTvDevice(liveActivity)) {
                catchUpGrid.setNumColumns(1);
            } else {
                catchUpGrid.setLayoutManager(new LinearLayoutManager(liveActivity));
            }
            catchUpGrid.setAdapter(adapter);

            // Set initial selected position
            int selectedPosition = 0;
            catchUpGrid.setSelectedPosition(selectedPosition);
            catchUpGrid.scrollToPosition(selectedPosition);
        } else {
            catchUpGrid.setVisibility(View.GONE);
            catchUpNoChannelText.setVisibility(View.VISIBLE);
            String noChannels = "No Shows Found.";
            catchUpNoChannelText.setText(noChannels);
            catchUpNoChannelText.requestFocus();
        }
    }

    /**
     * Fills the info bar for a plain or wrapped model: favourite and lock icons, name, number, and
     * a logo with a TV placeholder. A null model leaves the bar unchanged.
     */
    private void showChannelInfo(final BaseModel model) {
        if (model == null)
            return;
        LiveChannelModel247 entity = LiveTVActivity247.isLiveTvModel(model) ? ((LiveChannel247WithEpgModel) (model)).getLiveTVModel() :
                (LiveChannelModel247) (model);
        if (entity.isFavourite()) {
            favButton.setImageDrawable(ContextCompat.getDrawable(liveActivity, R.drawable.ic_baseline_favorited));
        } else {
            favButton.setImageDrawable(ContextCompat.getDrawable(liveActivity, R.drawable.ic_baseline_unfavorite));
        }

        if (entity.isParental_control()) {
            lockButton.setImageDrawable(ContextCompat.getDrawable(liveActivity, R.drawable.ic_baseline_lock_24));
        } else {
            lockButton.setImageDrawable(ContextCompat.getDrawable(liveActivity, R.drawable.ic_baseline_lock_open_24));
        }

        channelNameText.setText(entity.getName());
        channelNameText.setSelected(true);
        // getNum is cast to int for display.
        channelNumberText.setText(String.valueOf((int) entity.getNum()));

        BaseRequestOptions<RequestOptions> imageOptions = new RequestOptions();
        imageOptions.placeholder(R.drawable.ic_smart_tv_svg);
        imageOptions.error(R.drawable.ic_smart_tv_svg);
        Glide.with(liveActivity)
                .load(entity.getStream_icon())
                .apply(imageOptions)
                .into(channelLogo);

        // The EPG area is hidden and its progress reset, then the delayed load is re-posted 500 ms
        // ahead. Removing the earlier post first means quick scrolling starts only one task, for
        // the last channel shown.
        pendingChannel = model;
        epgDetailsLayout.setVisibility(View.INVISIBLE);
        noEpgText.setVisibility(View.INVISIBLE);
        epgProgress.setProgress(0);
        channelInfoHandler.removeCallbacks(delayedChannelLoad);
        channelInfoHandler.postDelayed(delayedChannelLoad, 500);
    }

    /**
     * Posted by showChannelInfo on channelInfoHandler, which runs on the main looper.
     */
    @SuppressLint("StaticFieldLeak")
    public Runnable delayedChannelLoad = () -> fetchPendingCatchUp();

    /**
     * Builds a timeshift URL for an archived show and opens VideoPlayerActivity with it. Both
     * timestamps are in seconds, so the duration in minutes is (stop - start) / 60; for example,
     * start 1000 and stop 4600 give 60. The start text is reformatted from yyyy-MM-dd HH:mm:ss to
     * yyyy-MM-dd:HH-mm.
     */
    private void playCatchUp(CatchupShowModel showModel) {
        if (showModel != null) {
            long start = Long.parseLong(showModel.getStart_timestamp());
            long stop = Long.parseLong(showModel.getStop_timestamp());
            // A value of -1 for either timestamp means nothing is played.
            if (start != -1 && stop != -1) {
                long duration = (stop - start) / 60;
                String timeInFormat = UtilMethods.convertDateFormat(showModel.getStart(), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd:HH-mm");

                UtilMethods.log("catchplay12_duration", String.valueOf(duration));
                UtilMethods.log("catchplay12_startTime", String.valueOf(timeInFormat));

                if (liveActivity.connectionInfo != null) {
                    // Username and password are URI-encoded. The stream id, start and duration are
                    // appended as they are.
                    String url = liveActivity.connectionInfo.getDomain_url() + "/streaming/timeshift.php?username=" + Uri.encode(liveActivity.connectionInfo.getUsername()) + "&password=" + Uri.encode(liveActivity.connectionInfo.getPassword()) + "&stream=" + showModel.getStream_id() +
                            "&start=" + timeInFormat + "&duration=" + duration;
                    UtilMethods.log("catchplay12_url", String.valueOf(url));
                    // The URL must contain "http" before the player is opened.
                    if (url.contains("http") || url.contains("https")) {
                        PlayerModel streamData = new PlayerModel();
                        streamData.setMedia_name(showModel.getProgramTitle());
                        streamData.setMedia_url(url);
                        streamData.setWhat(MyApplication.getInstance().getPrefManager().getCatchup());
                        // The intent carries the player model, a "catchup" origin marker, the
                        // connection serialized to JSON inside a bundle, and the stream id.
                        Intent intent = new Intent(liveActivity, VideoPlayerActivity.class);
                        intent.putExtra("player_model", streamData);
                        intent.putExtra("whatfrom", "catchup");
                        Bundle args = new Bundle();
                        args.putString("connectionInfoModel1", new Gson().toJson(liveActivity.connectionInfo));
                        intent.putExtra("bundledata", args);
                        intent.putExtra("Stream_ids", showModel.getStream_id());
                        liveActivity.startActivity(intent);
                    }
                }
            }
        }
    }

    // live catchup ends ------>

    private void onExoOptionsClick(View v) {
        // Delegates to the activity. bindViews wires this handler only in VLC mode.
        liveActivity.openExoOptions();
    }

    @SuppressLint("StaticFieldLeak")
    @Override
    public void onClick(View view) {
        // Dispatches every click by view id. Most handlers end by showing the info bar, hiding the
        // spacers while the channel list is open, and restarting the 15-second auto-hide.
        switch (view.getId()) {
            // The category arrows step through groups, not channels, via selectPreviousChannel and
            // selectNextChannel.
            case R.id.iv_left_category:
                selectPreviousChannel();
                scheduleHidePanel();
                break;
            case R.id.iv_right_category:
                selectNextChannel();
                scheduleHidePanel();
                break;
            case R.id.iv_full_fav:
                try {
                    // Toggles favourite on the model at playingIndex. The server request is sent,
                    // the model's flag is flipped, the list slot is refreshed and the info bar is
                    // redrawn. Both branches post a FavouriteStateEvent carrying the model, and
                    // then a FavouriteChangedEvent is posted. Any exception, for example an index
                    // outside the list, is printed and the click is ignored.
                    if (channelList != null && playingIndex != -1) {
                        LiveChannelModel247 liveTVModel = LiveTVActivity247.isLiveTvModel(channelList.get(playingIndex)) ? ((LiveChannel247WithEpgModel) channelList.get(playingIndex)).getLiveTVModel() :
                                (LiveChannelModel247) channelList.get(playingIndex);
                        if (!liveTVModel.isFavourite()) {
                            AppUtils.sendFavouriteRequest("add", liveTVModel, liveActivity);
                            liveTVModel.setFavourite(true);
                            if (LiveTVActivity247.isLiveTvModel(channelList.get(playingIndex))) {
                                LiveChannel247WithEpgModel liveChannelWithEpgModel = (LiveChannel247WithEpgModel) channelList.get(playingIndex);
                                channelList.set(playingIndex, liveChannelWithEpgModel);
                                showChannelInfo(liveChannelWithEpgModel);
                            } else {
                                channelList.set(playingIndex, liveTVModel);
                                showChannelInfo(liveTVModel);
                            }
                            EventBus.getDefault().post(new FavouriteStateEvent(true, 0, liveTVModel));
                        } else {
                            AppUtils.sendFavouriteRequest("remove", liveTVModel, liveActivity);
                            liveTVModel.setFavourite(false);
                            if (LiveTVActivity247.isLiveTvModel(channelList.get(playingIndex))) {
                                LiveChannel247WithEpgModel liveChannelWithEpgModel = (LiveChannel247WithEpgModel) channelList.get(playingIndex);
                                channelList.set(playingIndex, liveChannelWithEpgModel);
                                showChannelInfo(liveChannelWithEpgModel);
                            } else {
                                channelList.set(playingIndex, liveTVModel);
                                showChannelInfo(liveTVModel);
                            }
                            EventBus.getDefault().post(new FavouriteStateEvent(true, 0, liveTVModel));
                        }
                        infoLayout.setVisibility(View.VISIBLE);
                        updateSpaceVisibility(channelLayout.getVisibility() != View.VISIBLE);
                        activePanel = infoLayout;
                        scheduleHidePanel();
                        EventBus.getDefault().post(new FavouriteChangedEvent());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.iv_full_lock:
                // When AccountUtils.requiresLogin is true, a login prompt shows instead. With no
                // current user, the parental settings screen opens with request tag 3 and nothing
                // is toggled.
                if (AccountUtils.requiresLogin()) {
                    SessionManager.showLoginPrompt(requireActivity(), false);
                } else {
                    try {
                        if (channelList != null && playingIndex != -1) {
                            if (UserSession.getCurrentUser() == null) {
                                Intent intent = new Intent(liveActivity, SettingsFragmentActivity.class);
                                intent.putExtra("connectionInfoModel", connectionInfo);
                                intent.putExtra("req_name", AppConstants.REQ_NAME_PARENTAL);
                                intent.putExtra("req_tag", 3);
                                startActivity(intent);

                                return;
                            }

                            final LiveChannelModel247 liveTVModel = LiveTVActivity247.isLiveTvModel(channelList.get(playingIndex)) ? ((LiveChannel247WithEpgModel) channelList.get(playingIndex)).getLiveTVModel() :
                                    (LiveChannelModel247) channelList.get(playingIndex);
                            // The model's flag flips at once. The database write runs in the
                            // background and stores the new state for the channel's category id,
                            // not for this channel alone.
                            if (!liveTVModel.isParental_control()) {
                                liveTVModel.setParental_control(true);
                                final LiveChannelModel247 channel = liveTVModel;
                                new BackgroundTask<Void, Void>() {
                                    @Override
                                    public Void doInBackground(Void... voids) {
                                        AppDatabase.getInstance(liveActivity).setParentalControl(liveActivity.connectionInfo.getUid(), channel.getCategory_id(), true);
                                        return null;
                                    }
                                }.execute(new Void[0]);
                            } else {
                                liveTVModel.setParental_control(false);
                                final LiveChannelModel247 channel = liveTVModel;
                                new BackgroundTask<Void, Void>() {
                                    @Override
                                    public Void doInBackground(Void... voids) {
                                        AppDatabase.getInstance(liveActivity).setParentalControl(liveActivity.connectionInfo.getUid(), channel.getCategory_id(), false);
                                        return null;
                                    }
                                }.execute(new Void[0]);
                            }

                            if (LiveTVActivity247.isLiveTvModel(channelList.get(playingIndex))) {
                                LiveChannel247WithEpgModel liveChannelWithEpgModel = (LiveChannel247WithEpgModel) channelList.get(playingIndex);
                                channelList.set(playingIndex, liveChannelWithEpgModel);
                                showChannelInfo(liveChannelWithEpgModel);
                            } else {
                                channelList.set(playingIndex, liveTVModel);
                                showChannelInfo(liveTVModel);
                            }
                            infoLayout.setVisibility(View.VISIBLE);
                            updateSpaceVisibility(channelLayout.getVisibility() != View.VISIBLE);
                            activePanel = infoLayout;
                            scheduleHidePanel();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.iv_full_aspect:
                // In VLC mode the activity cycles the aspect ratio. Otherwise it either triggers
                // the player's automatic aspect change or toggles through aspectHelper and shows
                // the result.
                if (liveActivity.isVlcMode()) {
                    liveActivity.cycleAspectRatio();
                    infoLayout.setVisibility(View.VISIBLE);
                    updateSpaceVisibility(channelLayout.getVisibility() != View.VISIBLE);
                    activePanel = infoLayout;
                    scheduleHidePanel();
                } else {
                    if (liveActivity.isAutoAspect()) {
                        liveActivity.vlcPlayer.autochnageaspectratio();
                    } else {
                        liveActivity.showAspectRatio(liveActivity.aspectHelper.toggleAspectRatio());
                    }
                    infoLayout.setVisibility(View.VISIBLE);
                    updateSpaceVisibility(channelLayout.getVisibility() != View.VISIBLE);
                    activePanel = infoLayout;
                    scheduleHidePanel();
                }
                break;
            case R.id.iv_full_recording:
                try {
                    if (channelList != null && playingIndex != -1) {
                        // Recording needs the remote config's recording value to equal "true",
                        // ignoring case. The URL is the stream id itself when that contains http;
                        // otherwise it is an m3u8 live URL built from the connection. Recording is
                        // started through channelAdapter.
                        if (MyApplication.getRemoteConfig() != null && MyApplication.getRemoteConfig().getRecording() != null && MyApplication.getRemoteConfig().getRecording().equalsIgnoreCase("true")) {
                            final LiveChannelModel247 liveTVModel = LiveTVActivity247.isLiveTvModel(channelList.get(playingIndex)) ? ((LiveChannel247WithEpgModel) channelList.get(playingIndex)).getLiveTVModel() :
                                    (LiveChannelModel247) channelList.get(playingIndex);
                            String url = liveTVModel.getStream_id().contains("http") ? liveTVModel.getStream_id() :
                                    AppUtils.buildStreamUrl(liveActivity, connectionInfo, "live", liveTVModel.getStream_id(), "m3u8", liveTVModel.getLinkTS(), liveTVModel.getLinkM3u8());
                            channelAdapter.startRecording(liveTVModel, liveTVModel.getName(), url, connectionInfo);
                        } else {
                            Toast.makeText(liveActivity, "Oops!! This feature is currently unavailable.", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(liveActivity, "Something went wrong.", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Runs whether or not recording started, so the info bar reappears after either
                // toast.
                updateSpaceVisibility(channelLayout.getVisibility() != View.VISIBLE);
                infoLayout.setVisibility(View.VISIBLE);
                activePanel = infoLayout;
                scheduleHidePanel();
                break;
            case R.id.iv_full_report:
                // Reporting is gated by the permission in the remote config; without it a
                // no-permission toast is shown.
                if (UtilMethods.hasReportPermission(MyApplication.getRemoteConfig())) {
                    if (channelList != null && playingIndex != -1) {
                        final LiveChannelModel247 liveTVModel = LiveTVActivity247.isLiveTvModel(channelList.get(playingIndex)) ? ((LiveChannel247WithEpgModel) channelList.get(playingIndex)).getLiveTVModel() :
                                (LiveChannelModel247) channelList.get(playingIndex);
                        ChannelReporter reporter = new ChannelReporter();
                        reporter.report(liveTVModel, connectionInfo, liveActivity);
                        infoLayout.setVisibility(View.VISIBLE);
                        updateSpaceVisibility(channelLayout.getVisibility() != View.VISIBLE);
                        activePanel = infoLayout;
                        scheduleHidePanel();
                    }
                } else {
                    Toast.makeText(liveActivity, liveActivity.getResources().getString(R.string.no_permission), Toast.LENGTH_LONG).show();
                }

                break;
            case R.id.open_channel_list:
                // Toggles the side list. Opening rebuilds it from channelList and hides the
                // spacers; closing it brings back the info bar.
                if (channelLayout.getVisibility() == View.GONE || channelLayout.getVisibility() == View.INVISIBLE) {
                    if (channelList != null) {
                        showChannelList(channelList);
                    }
                    updateSpaceVisibility(false);
                    channelLayout.setVisibility(View.VISIBLE);
                    activePanel = channelLayout;
                    scheduleHidePanel();
                } else {
                    updateSpaceVisibility(channelLayout.getVisibility() != View.VISIBLE);
                    channelLayout.setVisibility(View.GONE);
                    infoLayout.setVisibility(View.VISIBLE);
                    activePanel = infoLayout;
                    scheduleHidePanel();
                }
                break;
            case R.id.iv_switch_player:
                // Restarts LiveTVActivity247 with isSwitchPlayer set and the current group,
                // channel, origin flags and player mode. It then finishes this activity with no
                // transition animation.
                Intent intent = new Intent(liveActivity, LiveTVActivity247.class);
                intent.putExtra("isSwitchPlayer", true);
                intent.putExtra("isFromSearch", liveActivity.isFromSearch);
                intent.putExtra("isFromEpg", liveActivity.isFromEpg);
                intent.putExtra("isSwitchToVlc", liveActivity.isVlcMode());
                intent.putExtra("connectionInfoModel", connectionInfo);
                intent.putExtra("currentlySelectedGroupName", liveActivity.currentGroupName);
                intent.putExtra("currentPlayingChannel", (Parcelable) liveActivity.currentChannel);
                intent.putExtra("media_type", "live_fullscreen");
                liveActivity.startActivity(intent);
                liveActivity.finish();
                liveActivity.overridePendingTransition(0, 0);
                break;
            case R.id.player_view:
                // A tap on the player closes an open catch-up panel first. Otherwise, while the
                // channel list is closed, the tap toggles the info bar and shows the selected
                // channel when opening it. With the channel list open, the tap does nothing.
                if (catchUpLayout.getVisibility() == View.VISIBLE) {
                    catchUpLayout.setVisibility(View.GONE);
                    activePanel = null;
                    panelHideHandler.removeCallbacks(hidePanelTask);
                } else if (channelLayout.getVisibility() == View.GONE) {
                    if (infoLayout.getVisibility() == View.GONE) {
                        infoLayout.setVisibility(View.VISIBLE);
                        updateSpaceVisibility(channelLayout.getVisibility() != View.VISIBLE);
                        activePanel = infoLayout;
                        scheduleHidePanel();
                        if (channelList != null) {
                            try {
                                new StringBuilder().append("onClick: current_channelList :").append(channelList.size());
                                playingIndex = selectedIndex;
                                showChannelInfo(channelList.get(playingIndex));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        infoLayout.setVisibility(View.GONE);
                        activePanel = null;
                    }
                }
                break;
        }
    }

    /**
     * Runs hidePanelTask 15 seconds after the latest scheduleHidePanel call.
     */
    public Handler panelHideHandler = new Handler();
    /**
     * Panel the auto-hide task will close. It is set to the catch-up panel to keep that open, and
     * to null when nothing should be hidden.
     */
    public View activePanel = null;

    public Runnable hidePanelTask = new Runnable() {
        @Override
        public void run() {
            // The catch-up panel stays open until closed by the user
            if (activePanel == catchUpLayout) return;
            // Hiding the channel list also hides the info bar under it. Any open list-item popup
            // is dismissed as well.
            if (activePanel != null) activePanel.setVisibility(View.GONE);
            if (activePanel != null && channelLayout == activePanel)
                infoLayout.setVisibility(View.GONE);
            if (channelAdapter != null)
                channelAdapter.dismissPopup();
        }
    };

    /**
     * Restarts the 15-second countdown. Each interaction calls this, so a panel closes 15 seconds
     * after the last one.
     */
    private void scheduleHidePanel() {
        panelHideHandler.removeCallbacks(hidePanelTask);
        panelHideHandler.postDelayed(hidePanelTask, 15000L);
    }

    /**
     * Back closes one layer at a time, in this order: the channel list (returning to the info
     * bar), the catch-up panel, the info bar, then number entry, which also cancels the pending
     * lookup. It returns false when nothing was open, so the caller handles back itself. The
     * pending auto-hide is cancelled first and restarted only for the info bar.
     */
    public boolean handleBackPressed() {
        panelHideHandler.removeCallbacks(hidePanelTask);
        if (channelLayout.getVisibility() == View.VISIBLE) {
            channelLayout.setVisibility(View.GONE);
            updateSpaceVisibility(true);
            infoLayout.setVisibility(View.VISIBLE);
            activePanel = infoLayout;
            scheduleHidePanel();
            return true;
        } else if (catchUpLayout.getVisibility() == View.VISIBLE) {
            catchUpLayout.setVisibility(View.GONE);
            return true;
        } else if (infoLayout.getVisibility() == View.VISIBLE) {
            hideInfoLayout();
            return true;
        } else if (channelByNumberLayout.getVisibility() == View.VISIBLE) {
            channelByNumberLayout.setVisibility(View.GONE);
            numberInputHandler.removeCallbacksAndMessages(null);
            channelNumberInput = "";
            return true;
        }

        return false;
    }

    /**
     * Steps to the next group in the activity's group list, wrapping from last to first. Archive
     * groups are skipped by recursion, and so are groups whose name lacks "24" when
     * AppConstants.SKIP_24_CATEGORY is set. Locked groups go through the PIN dialog; the rest load
     * through selectGroup.
     */
    private void selectNextChannel() {
        updateSpaceVisibility(true);
        LiveChannelModel247 channel;
        if (liveActivity.channelList != null && (liveActivity.getCurrentIndex() != -1)) {
            int newIndex = liveActivity.getCurrentIndex();
            if (newIndex == liveActivity.channelList.size() - 1) {
                channel = liveActivity.channelList.get(0);
                // currentGroupName is set before the skip checks, so a recursive call runs with
                // the skipped group already recorded as current.
                liveActivity.currentGroupName = channel.getCategory_name();
            } else {
                channel = liveActivity.channelList.get(newIndex + 1);
                liveActivity.currentGroupName = channel.getCategory_name();
            }
            if (channel.isArchive()) {
                selectNextChannel();
            } else if (!channel.getCategory_name().contains("24") && AppConstants.SKIP_24_CATEGORY) {
                selectNextChannel();
            } else if (channel.isParental_control()) {
                navigateWithParentalCheck("right", channel);
            } else
                selectGroup(channel.getCategory_name());
        }
    }

    /**
     * Same as selectNextChannel but backwards, wrapping from the first group to the last.
     */
    private void selectPreviousChannel() {
        updateSpaceVisibility(true);
        LiveChannelModel247 channel;
        UtilMethods.log("groupList123_", String.valueOf(liveActivity.channelList));
        if (liveActivity.channelList != null && (liveActivity.getCurrentIndex() != -1)) {
            int newIndex = liveActivity.getCurrentIndex();
            if (newIndex == 0) {
                channel = liveActivity.channelList.get(liveActivity.channelList.size() - 1);
                liveActivity.currentGroupName = channel.getCategory_name();
            } else {
                channel = liveActivity.channelList.get(newIndex - 1);
                liveActivity.currentGroupName = channel.getCategory_name();
            }
            // Archive groups are skipped by stepping further back. Non-"24" groups are skipped
            // through selectNextChannel.
            if (channel.isArchive()) {
                selectPreviousChannel();
            } else if (!channel.getCategory_name().contains("24") && AppConstants.SKIP_24_CATEGORY) {
                selectNextChannel();
            } else if (channel.isParental_control()) {
                // The group is locked here, so navigateWithParentalCheck shows the PIN dialog
                // whatever direction string is passed.
                navigateWithParentalCheck("right", channel);
            } else
                selectGroup(channel.getCategory_name());
        }
    }

    /**
     * For a locked group it asks for the PIN: confirming loads the group, and cancelling falls
     * back to selectDefaultGroup. For an unlocked group it repeats the left or right step through
     * the focus handlers, which act only when a channel row or the empty text has focus.
     */
    private void navigateWithParentalCheck(final String clickDirection, final LiveChannelModel247 channel) {
        if (channel != null && channel.isParental_control()) {
            DialogUtils.showPinDialog(liveActivity, new DialogCallbacks.ConfirmDialogListener() {
                @Override
                public void onCancel(Dialog dialog) {
                    selectDefaultGroup();
                }

                @Override
                public void onConfirm(Dialog dialog) {
                    selectGroup(channel.getCategory_name());
                }
            });
        } else if (clickDirection.equals("left")) {
            handleLeftFocus();
        } else if (clickDirection.equals("right")) {
            handleRightFocus();
        }
    }

    /**
     * After a cancelled PIN, this restores the last loaded group name without reloading it. If no
     * group was loaded yet, it loads the first group that is neither locked nor archive; if every
     * group is skipped, nothing changes.
     */
    private void selectDefaultGroup() {
        if (selectedGroupName != null) {
            liveActivity.currentGroupName = selectedGroupName;
        } else {
            if (liveActivity.channelList != null) {
                for (LiveChannelModel247 groupModel : liveActivity.channelList) {
                    if (groupModel.isParental_control() || groupModel.isArchive())
                        continue;
                    liveActivity.currentGroupName = groupModel.getCategory_name();
                    selectGroup(groupModel.getCategory_name());
                    break;
                }
            }
        }
    }

    /**
     * Remembers and loads a group and opens the info bar with the 15-second hide. In radio mode
     * the title is a fixed label, both arrows are hidden and the channels come from P2P only.
     * Otherwise the group name becomes the title and loadChannelsByGroup runs. A null name does
     * nothing.
     */
    private void selectGroup(String groupName0) {
        if (groupName0 != null) {
            selectedGroupName = groupName0;
        }
        UtilMethods.log("key123_currentlyPlayingModel", String.valueOf(groupName0));
        if (groupName0 != null) {
            updateSpaceVisibility(channelLayout.getVisibility() != View.VISIBLE);
            infoLayout.setVisibility(View.VISIBLE);
            activePanel = infoLayout;
            scheduleHidePanel();
            if (liveActivity.isRadio) {
                categoryNameText.setText(liveActivity.getResources().getString(R.string.radiochannels));
                leftCategoryArrow.setVisibility(View.INVISIBLE);
                rightCategoryArrow.setVisibility(View.INVISIBLE);
                loadRadioChannels(groupName0);
            } else {
                categoryNameText.setText(groupName0);
                loadChannelsByGroup(groupName0);
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    private void loadRadioChannels(final String groupName) {

        // Radio lists come only from the activity's P2P map. When the group has no entry there,
        // channelList keeps its previous contents. The field is written on the background thread
        // and read again in onPostExecute.
        new BackgroundTask<Void, Void>() {
            @Override
            public Void doInBackground(Void... voids) {
                if (connectionInfo == null) {
                    return null;
                }

                if (liveActivity.p2pPeers != null && liveActivity.p2pPeers.containsKey(groupName)) {
                    channelList = liveActivity.p2pPeers.get(groupName);
                }
                return null;
            }

            @Override
            public void onPreExecute() {
                super.onPreExecute();
                channelProgress.setVisibility(View.VISIBLE);
                noChannelText.setVisibility(View.GONE);
            }

            @Override
            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                channelProgress.setVisibility(View.GONE);
                if (channelList != null && (channelList.size() > 0) && liveActivity.currentChannel == null) {
                    liveActivity.currentChannel = channelList.get(0);
                    liveActivity.playChannel(LiveTVActivity247.isLiveTvModel(liveActivity.currentChannel) ? ((LiveChannel247WithEpgModel) liveActivity.currentChannel).getLiveTVModel() :
                            (LiveChannelModel247) (liveActivity.currentChannel));
                }
                showChannelList(channelList);
            }
        }.execute(new Void[0]);
    }

    /**
     * Rebuilds the channel adapter for the given list each time. The playing channel's position
     * from indexOfItem becomes the selection, and an old selectedIndex that is out of range falls
     * back to 0. Moving through rows updates playingIndex and the info bar and restarts the
     * auto-hide. An empty or null list shows the empty text and focuses it.
     */
    private void showChannelList(final List<BaseModel> channels) {
        if (channels != null && channels.size() > 0) {
            channelGrid.setVisibility(View.VISIBLE);
            noChannelText.setVisibility(View.GONE);

            categoryNameText.setText(!liveActivity.isRadio ? liveActivity.currentGroupName : liveActivity.getResources().getString(R.string.radiochannels));

            // Initialize the adapter and set click listeners
            channelAdapter = new ChannelListAdapter(liveActivity, channels, liveActivity.currentChannel, true,
                    new ChannelListAdapter.ChannelActionListener() {
                        @Override
                        public void onRemovedFromRecent(int position) {
                        }

                        @Override
                        public void onChannelClick(RecyclerView.ViewHolder holder, LiveChannelModel247 channel, int position) {
                            playChannel(channels, channel, position, AppConstants.PLAYER_DEFAULT);
                        }

                        @Override
                        public void onPopupOption(RecyclerView.ViewHolder holder, LiveChannelModel247 channel, int position,
                                                  String packageName, boolean selectedStatus) {
                            playChannel(channels, channel, position, packageName);
                        }
                    }, connectionInfo);

            // TV devices use the grid's own single column without looping; other devices get a
            // one-column GridLayoutManager.
            if (AppUtils.isTvDevice(liveActivity)) {
                channelGrid.setNumColumns(1);
                channelGrid.setLoop(false);
            } else {
                channelGrid.setLayoutManager(new GridLayoutManager(liveActivity, 1));
            }
            channelGrid.setPreserveFocusAfterLayout(true);
            // The adapter receives the title text, which at this point is the group name or the
            // radio label set above.
            channelAdapter.setGroupName(categoryNameText != null ? categoryNameText.getText().toString() : null);
            channelGrid.setAdapter(channelAdapter);

            // Set initial selected position
            int selectedPosition = liveActivity.indexOfItem(channels);
            // When the playing channel is not in this list, selectedIndex keeps its old value while
            // it is still in range, and playingIndex below becomes -1.
            if (selectedPosition != -1) {
                channelGrid.setSelectedPosition(selectedPosition);
                channelGrid.scrollToPosition(selectedPosition);
                selectedIndex = selectedPosition;
            } else if (selectedIndex >= channels.size()) {
                selectedIndex = 0;
            }

            channelGrid.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
                // One-slot array holding the last row's name view, so that its selected state can
                // be cleared when another row is chosen.
                private View[] viewx = {null};

                @Override
                public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                    super.onChildViewHolderSelected(parent, child, position, subposition);

                    try {
                        if (viewx[0] != null) viewx[0].setSelected(false);
                        View view = ((ChannelListAdapter.ChannelViewHolder) child).channelName;
                        viewx[0] = view;
                        view.setSelected(true);
                        if (position != -1 && !channels.isEmpty()) {
                            playingIndex = position;
                            showChannelInfo(channels.get(position));
                        }
                        scheduleHidePanel();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            channelGrid.requestFocus();
            // Can be -1 when the playing channel is not in this list, which disables the
            // per-channel buttons until a row is chosen. The info bar shows the activity's current
            // channel, which is not necessarily a row of this list.
            playingIndex = selectedPosition;
            showChannelInfo(liveActivity.currentChannel);
        } else {
            channelGrid.setVisibility(View.GONE);
            noChannelText.setVisibility(View.VISIBLE);
            noChannelText.requestFocus();
        }
    }

    /**
     * Records the channel as recent, then plays it. A package other than the three built-in player
     * constants is treated as an external app and gets a ts stream URL, or the stream id itself
     * when that contains http. For the built-in players, list.get(position) becomes the current
     * channel and the activity plays it.
     */
    private void startPlayback(List<BaseModel> list, final LiveChannelModel247 channel, int position, String packageName) {
        if (channel != null) {
            saveRecentChannel(channel);

            // Any package other than the built-in players is an external player app
            if (!packageName.equals(AppConstants.PLAYER_DEFAULT) && !packageName.equals(AppConstants.PLAYER_EXO)
                    && !packageName.equals(AppConstants.PLAYER_VLC)) {
                String link;
                if (channel.getStream_id().contains("http")) {
                    link = channel.getStream_id();
                } else {
                    link = AppUtils.buildStreamUrl(liveActivity, connectionInfo, "live", channel.getStream_id(), "ts",
                            channel.getLinkTS(), channel.getLinkM3u8());
                }
                if (link != null) {
                    AppUtils.launchExternalPlayer(liveActivity, packageName, link);
                }
            } else {
                liveActivity.currentChannel = list.get(position);
                liveActivity.currentGroupName = channel.getCategory_name();
                liveActivity.playChannel(LiveTVActivity247.isLiveTvModel(liveActivity.currentChannel) ? ((LiveChannel247WithEpgModel) liveActivity.currentChannel).getLiveTVModel() :
                        (LiveChannelModel247) (liveActivity.currentChannel));
            }
        }
    }

    public NetworkSpeedListener speedListener = new NetworkSpeedListener() {
        @Override
        public void onSpeedUpdate(final double downloadSpeed, final double uploadSpeed) {
            // Posts the update to the UI thread before touching the text view. Download and upload
            // are formatted separately and then joined into one text.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String downloadSpeedStr = UtilMethods.formatSpeed(downloadSpeed, false);
                    String uploadSpeedStr = UtilMethods.formatSpeed(uploadSpeed, false);
                    downloadSpeedText.setText(UtilMethods.combineSpeeds(downloadSpeedStr, uploadSpeedStr));
                }
            });
        }
    };

    @SuppressLint("StaticFieldLeak")
    private void saveRecentChannel(final LiveChannelModel247 channel) {
        // Adds the channel's stream id to the recent list for its connection on a background
        // thread; nothing happens on completion.
        new BackgroundTask<Void, Void>() {
            @Override
            public Void doInBackground(Void... voids) {
                AppDatabase.getInstance(liveActivity).addToRecent(channel.getConnection_id(), channel.getStream_id());
                return null;
            }

            @Override
            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
            }
        }.execute(new Void[0]);
    }

    // P2P Starts
    public void setP2pIndicatorVisible(final boolean visible) {

        // Shows or hides the indicator and its backing view together. When shown, the full
        // background is set and hideP2pIndicatorTask swaps in the faded drawable 15 seconds later;
        // each call restarts that countdown.
        p2pIndicator.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        p2pView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);

        if (visible) {
            p2pView.setBackground(liveActivity.getResources().getDrawable(R.drawable.bg_p2p));
            p2pIndicatorHandler.removeCallbacks(hideP2pIndicatorTask);
            p2pIndicatorHandler.postDelayed(hideP2pIndicatorTask, 15000L);
        }
    }

    public Handler p2pIndicatorHandler = new Handler(Looper.getMainLooper());
    public Runnable hideP2pIndicatorTask = new Runnable() {
        @Override
        public void run() {
            p2pView.setBackground(liveActivity.getResources().getDrawable(R.drawable.bg_p2p_alpha));
        }
    };
    // P2P Ends

    public Handler autoPlayHandler = new Handler(Looper.getMainLooper());
    /**
     * Plays the highlighted channel 2 seconds after up/down browsing stops, if it differs from the
     * playing one. It applies the same check and call as handleCenterKey.
     */
    public Runnable autoPlayTask = new Runnable() {
        @Override
        public void run() {
            if (channelList != null && liveActivity.indexOfItem(channelList) != selectedIndex && !channelList.isEmpty()) {
                playChannel(channelList, LiveTVActivity247.isLiveTvModel(channelList.get(selectedIndex)) ? ((LiveChannel247WithEpgModel) channelList.get(selectedIndex)).getLiveTVModel() : (LiveChannelModel247) channelList.get(selectedIndex), selectedIndex, AppConstants.PLAYER_DEFAULT);
            }
        }
    };

    /**
     * Removing the earlier post means only the last of several rapid presses leads to playback.
     */
    public final void scheduleAutoPlay() {
        autoPlayHandler.removeCallbacks(autoPlayTask);
        autoPlayHandler.postDelayed(autoPlayTask, 2000L);
    }
}
