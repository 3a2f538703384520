/*
 * Full-screen live channel screen that reads a connection model and a channel-with-EPG model from
 * its launching intent, fills an info overlay (name, number, logo, current and next programme with
 * progress) and plays the channel's stream in the vlcPlayer view with a request header map. Each
 * onResume builds an ExoPlayer for playerView if none exists, rebinds and shows the overlay, loads
 * the stream and schedules initBluePlayer 10 seconds later; onStop cancels that post, releases
 * bluePlayer and stops the vlc player. The overlay hides itself 5 seconds after it was last shown
 * or one of its buttons gained focus. Enter or a D-pad key shows it; back hides it first, and
 * otherwise releases the players and finishes.
 */
package com.zalnotec.androidx.videoplayer.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.BluePlayerView;
import androidx.media3.ui.PlayerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;
import com.fof.android.vlcplayer.VLCPlayer;
import com.gms.ads.vsdk.BluePlayer;
import com.zalnotec.androidx.videoplayer.MyApplication;
import com.zalnotec.androidx.videoplayer.models.ConnectionInfoModel;
import com.zalnotec.androidx.videoplayer.models.EPGModel;
import com.zalnotec.androidx.videoplayer.models.LiveChannelModel;
import com.zalnotec.androidx.videoplayer.models.LiveChannelWithEpgModel;
import com.zalnotec.androidx.videoplayer.models.RemoteConfigModel;
import com.zalnotec.androidx.videoplayer.utils.UtilMethods;
import com.prime.tv.player.R;

import java.util.TimeZone;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import unnamed.AnalyticsTracker;
import unnamed.AppUtils;
import unnamed.ChannelReporter;
import unnamed.PlaybackManager;

public class StandaloneActivity extends AppCompatActivity implements View.OnClickListener{

    /**
     * Set to this in onCreate before bindViews, which needs it for the time format; it is also
     * used for Glide, toasts, URL building and the BluePlayer.
     */
    public Context context;
    /**
     * Built lazily in init and set to null in releasePlayers; PlayerListener reads it through
     * getExoPlayer.
     */
    public ExoPlayer exoPlayer;
    /**
     * Layout view that receives the stream in playVlcStream; releasePlayers releases it but leaves
     * the field set.
     */
    public VLCPlayer vlcPlayer;
    public PlayerView playerView;
    public View infoArea, channelInfoArea, channelNameLayout, epgDetails;
    public View extraView, spareView;

    public TextView channelNo,channelName,noEpgText, currentEpgTime,currentEpgName, nextEpgTime,nextEpgName;
    /**
     * Gates PlayerListener's logging; it starts false.
     */
    public boolean loggingEnabled = false;
    public View spaceLeft,spaceRight;
    public LinearLayout epgDetailsLayout;
    public ImageView channelLogo, backButton, aspectButton, reportButton;
    public TextView aspectRatioText;
    public LiveChannelWithEpgModel liveChannelWithEpgModel;
    public ProgressBar epgProgress;
    public View clPlayer;
    public BluePlayerView bluePlayerView;
    public BluePlayer bluePlayer;
    public static final String TAG = "StandaloneActivity";
    public ConnectionInfoModel connectionInfoModel;
    /**
     * Created in bindViews with the preference time zone and used for the EPG start and end times.
     */
    public SimpleDateFormat simpleDateFormat;
    /**
     * Focus target for hideInfoTask, so focus leaves the hidden overlay buttons; clicking it shows
     * the overlay.
     */
    public View dummyView;
    public Handler handler=new Handler(Looper.getMainLooper());

    /**
     * A single stored instance, so removeCallbacks in onResume and onStop can cancel the pending
     * post.
     */
    public Runnable initPlayerRunnable= () -> initBluePlayer();

    /**
     * With no Looper argument this Handler binds to the thread that creates the activity.
     */
    public Handler hideHandler = new Handler();
    /**
     * Needs bindViews to have run, because dummyView is dereferenced without a null check.
     */
    public Runnable hideInfoTask = new Runnable() {
        @Override
        public void run() {
            if (infoArea != null) {
                infoArea.setVisibility(View.GONE);
            }
            dummyView.requestFocus();
        }
    };
    /**
     * Either extra may be absent and left null; bindChannelInfo and loadStream do nothing when the
     * channel model is null.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            // The extra keys must match the ones the launching code uses.
            connectionInfoModel = intent.getParcelableExtra("connectionInfoModel");
            liveChannelWithEpgModel = intent.getParcelableExtra("liveChannelWithEpgModel");
        }
    }

    // ---------------------------------------------------------------------
    // BACK HANDLING
    // ---------------------------------------------------------------------

    private final OnBackPressedCallback onBackPressedCallback =
            new OnBackPressedCallback(true) {
                // The callback is created enabled and registered in onCreate with this activity as
                // lifecycle owner, so system back goes to onBackPressedCompat.
                @Override
                public void handleOnBackPressed() {
                    onBackPressedCompat();
                }
            };

    public void onBackPressedCompat() {
        // Back works in two steps: the first press only hides a visible overlay, and the next one
        // releases the players and closes the screen.
        if (infoArea.getVisibility() == View.VISIBLE) {
            infoArea.setVisibility(View.GONE);
        } else {
            releasePlayers();
            // super.onBackPressed() would dispatch back to the registered callback again
            finish();
        }
    }

    // ---------------------------------------------------------------------
    // KEY HANDLING
    // ---------------------------------------------------------------------

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // These two logs run on every key regardless of loggingEnabled.
        Log.e(TAG, "onKeyDown: called keyCode:"+keyCode);
        Log.e(TAG, "onKeyDown: called event:"+event.getAction());
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // Enter and every D-pad key share one handler. When the overlay is already showing it
            // returns false without calling super, so the key is reported unhandled.
            switch (keyCode) {
                case KeyEvent.KEYCODE_ENTER:
                    return handleCenterClick();

                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_DPAD_DOWN:
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    return handleCenterClick();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public final boolean handleCenterClick() {
        UtilMethods.logDebug("center123_","onCenterClick");

        UtilMethods.logDebug("center123_rl_info_area",String.valueOf(infoArea.getVisibility()));
        // Only GONE counts as hidden; an INVISIBLE overlay also returns false.
        if (infoArea.getVisibility() == View.GONE) {
            infoArea.setVisibility(View.VISIBLE);
            // Putting focus on the aspect button gives the D-pad the overlay controls, and that
            // focus change also restarts the hide timer through onAspectFocusChange.
            aspectButton.requestFocus();
            scheduleAutoHide();
            return true;
        }
        return false;
    }

    // ---------------------------------------------------------------------
    // CLICK HANDLING
    // ---------------------------------------------------------------------

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Shows the overlay the same way as handleCenterClick, but without checking whether it
            // is already visible.
            case R.id.dummyviews:
                infoArea.setVisibility(View.VISIBLE);
                aspectButton.requestFocus();
                scheduleAutoHide();
                break;
            case R.id.iv_back_go:
                releasePlayers();
                // super.onBackPressed() would only reach the callback, which hides the visible info area
                finish();
                break;
            case R.id.rl_info_area:
                // The pending hide task is not cancelled; it later sets GONE again and moves focus
                // to dummyView.
                infoArea.setVisibility(View.GONE);
                break;
            case R.id.iv_full_aspect:
                // Restarts the 5-second timer, so the overlay stays up while the user cycles
                // aspect ratios.
                scheduleAutoHide();
                vlcPlayer.autochnageaspectratio();
                break;
            case R.id.iv_full_report:
                // Reporting needs the permission from the remote config; if the channel model is
                // null nothing happens and the timer is not restarted.
                if (UtilMethods.hasReportPermission(MyApplication.getRemoteConfig())) {
                    if (liveChannelWithEpgModel != null) {
                        new ChannelReporter().report(
                                liveChannelWithEpgModel.getLiveTVModel(),
                                connectionInfoModel,
                                context
                        );
                        scheduleAutoHide();
                    }
                } else {
                    Toast.makeText(
                            context,
                            context.getResources().getString(R.string.no_permission),
                            Toast.LENGTH_LONG
                    ).show();
                }
                break;
        }
    }

    // ---------------------------------------------------------------------
    // LIFECYCLE
    // ---------------------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: context must be set before bindViews, which builds the time format from
        // it, and every view lookup needs setContentView to have run first.
        super.onCreate(savedInstanceState);
        getOnBackPressedDispatcher()
                .addCallback(this, onBackPressedCallback);

        context = this;
        readIntentExtras();
        setContentView(R.layout.activity_standalone);
        AnalyticsTracker.getInstance()
                .logEvent("ACTIVITY ",
                        "MultiScreenFullPlayer");
        UtilMethods.setupWindow(this);
        bindViews();
    }

    // ---------------------------------------------------------------------
    // VIEW SETUP
    // ---------------------------------------------------------------------

    public final void bindViews() {
        // findViewById returns null for an id that is not in the layout, so the listener calls
        // below would then throw a NullPointerException.
        infoArea = findViewById(R.id.rl_info_area);
        aspectRatioText = findViewById(R.id.txt_aspect_ratio);
        backButton = findViewById(R.id.iv_back_go);
        spaceLeft = findViewById(R.id.space_left);
        spaceRight = findViewById(R.id.space_right);
        channelNameLayout = findViewById(R.id.cl_channel_name);
        channelInfoArea = findViewById(R.id.ll_full_channel_info);
        channelLogo = findViewById(R.id.live_full_channel_logo);
        aspectButton = findViewById(R.id.iv_full_aspect);
        reportButton = findViewById(R.id.iv_full_report);
        channelNo = findViewById(R.id.live_full_channel_no);
        channelName = findViewById(R.id.live_classic_channel_name);
        epgProgress = findViewById(R.id.live_classic_epg_progress);
        epgDetails = findViewById(R.id.cl_epgdetails);
        noEpgText = findViewById(R.id.live_classic_no_epg);
        epgDetailsLayout = findViewById(R.id.ll_epg_details);
        currentEpgTime = findViewById(R.id.live_classic_current_epg_time);
        currentEpgName = findViewById(R.id.live_classic_current_epg_name);
        nextEpgTime = findViewById(R.id.live_classic_next_epg_time);
        nextEpgName = findViewById(R.id.live_classic_next_epg_name);

        infoArea.setOnClickListener(this);
        backButton.setOnClickListener(this);
        aspectButton.setOnClickListener(this);
        reportButton.setOnClickListener(this);
        // Looked up again in initBluePlayer before the BluePlayer is built.
        bluePlayerView = findViewById(R.id.bluePlayerView);
        simpleDateFormat =
                AppUtils.createTimeFormat(context);
        // TimeZone.getTimeZone falls back to GMT for an unknown zone ID, so a bad preference shows
        // EPG times in GMT.
        simpleDateFormat.setTimeZone(
                TimeZone.getTimeZone(
                        MyApplication.getInstance().getPrefManager().getTimeZone()
                )
        );
        dummyView = findViewById(R.id.dummyviews);
        dummyView.setOnClickListener(this);

        // Found as a layout view; the generic findViewById infers the VLCPlayer type.
        vlcPlayer=findViewById(R.id.vlc_player);
        clPlayer = findViewById(R.id.clplayer);


        // Focus listeners → reschedule hide
        backButton.setOnFocusChangeListener(this::onBackFocusChange);
        aspectButton.setOnFocusChangeListener(this::onAspectFocusChange);
        reportButton.setOnFocusChangeListener(this::onReportFocusChange);
    }

    public final void onReportFocusChange(View v, boolean focused) {
        // Each overlay button restarts the timer when it gains focus, so moving between buttons
        // keeps the overlay up; losing focus does nothing.
        if (focused) scheduleAutoHide();
    }

    public final void onBackFocusChange(View v, boolean focused) {
        if (focused) scheduleAutoHide();
    }

    public final void onAspectFocusChange(View v, boolean focused) {
        if (focused) scheduleAutoHide();
    }

    // ---------------------------------------------------------------------
    // AUTO HIDE
    // ---------------------------------------------------------------------

    public final void scheduleAutoHide() {
        // Removing the old post first leaves only one pending hide. For example, shown at 0 s and
        // a button focused at 3 s, the overlay hides at 8 s, not at 5 s.
        hideHandler.removeCallbacks(hideInfoTask);
        hideHandler.postDelayed(hideInfoTask, 5000);
    }

    // ---------------------------------------------------------------------
    // STREAM LOADING
    // ---------------------------------------------------------------------

    private void init(){
        // init runs on every onResume. playerView is looked up again because releasePlayers sets
        // it to null, and a new ExoPlayer and listener are built only when the field is null.
        playerView=findViewById(R.id.player_view);
        if (exoPlayer == null) {
            exoPlayer = new ExoPlayer.Builder(this).build();
            exoPlayer.addListener(new PlayerListener(this));
            playerView.setPlayer(exoPlayer);
        }
        // The overlay is rebound and shown on each resume before the stream is loaded again.
        bindChannelInfo(liveChannelWithEpgModel);
        infoArea.setVisibility(View.VISIBLE);
        aspectButton.requestFocus();
        scheduleAutoHide();

        loadChannelIfPresent();
    }
    public final void loadChannelIfPresent() {
        if (liveChannelWithEpgModel != null) {
            loadStream();
        }
    }
    public void loadStream() {

        if (liveChannelWithEpgModel != null) {
            LiveChannelModel liveTVModel =
                    liveChannelWithEpgModel.getLiveTVModel();

            String mediaUrl;
            // Any stream_id containing "http" is used as the URL as it stands; otherwise the URL
            // is built from the connection model with the "live" type, "ts" extension and the
            // channel's TS and M3U8 links.
            if (liveTVModel.getStream_id().contains("http")) {
                mediaUrl = liveTVModel.getStream_id();
            } else {
                mediaUrl = AppUtils.buildStreamUrl(context,
                        connectionInfoModel, "live", liveTVModel.getStream_id(), "ts",
                        liveTVModel.getLinkTS(), liveTVModel.getLinkM3u8());
            }


            MyApplication.getInstance().getPrefManager().getRemoteConfig();
            RemoteConfigModel remoteConfigModel = MyApplication.getRemoteConfig();
            Map<String, String> headerMap = new HashMap<>();


            // User-Agent precedence: the channel's own value, trimmed, wins; otherwise the remote
            // config's header value is used; with neither, the map stays empty. TextUtils.isEmpty
            // treats null and "" alike.
            if (!TextUtils.isEmpty(liveTVModel.getUser_agent())) {
                headerMap.put("User-Agent", liveTVModel.getUser_agent().trim());
            } else {
                if (remoteConfigModel != null && remoteConfigModel.getOnlineHeaderValue() != null)
                    headerMap.put("User-Agent", remoteConfigModel.getOnlineHeaderValue());

            }

            UtilMethods.logDebug("media123_play123_useragent",String.valueOf(headerMap));
            UtilMethods.logDebug("media123_play123_url",String.valueOf(mediaUrl));

            // Playback starts only when playerView was found, which init does just before calling
            // here.
            if (mediaUrl != null && playerView != null) {
                String finalMediaUrl = mediaUrl;
                // runOnUiThread runs the task at once when called on the UI thread, as it is from
                // onResume, and posts it otherwise.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        playVlcStream(finalMediaUrl, headerMap);
                    }
                });
            }
        }
    }
    /**
     * Called from back handling, the back button and onDestroy. Nulling exoPlayer and playerView
     * makes the next init build a fresh player.
     */
    public final void releasePlayers() {
        if (exoPlayer != null) {
            if (playerView != null) {
                playerView.onPause();
                playerView = null;
            }
            exoPlayer.stop();
            exoPlayer.release();
            exoPlayer = null;
        }

        if (vlcPlayer != null) {
            vlcPlayer.release();
        }
    }

    public final void initBluePlayer() {

            // A new BluePlayer is built on each call and bound to this view; onStop calls
            // onRelease on the one most recently stored.
            bluePlayerView = findViewById(R.id.bluePlayerView);

            bluePlayer =
                    new BluePlayer(
                            context,
                            true,
                            null,
                            "purple",
                            context.getResources().getString(R.string.app_name),
                            AppUtils.getClientId(context),
                            false,
                            UtilMethods.getPlayerConfig(context)
                    )
                            .initPlayer(bluePlayerView);

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();


            // Only one delayed init stays pending. For example, resume at 0 s and stop at 4 s
            // cancels it, so initBluePlayer never runs; the next resume starts a new 10-second
            // delay.
            handler.removeCallbacks(initPlayerRunnable);
            handler.postDelayed(initPlayerRunnable,10000);

        init();


    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // The hide task is removed as well, so it cannot touch views after destroy; the BluePlayer
        // post was already cancelled in onStop.
        releasePlayers();

        if(vlcPlayer!=null)vlcPlayer.release();

        hideHandler.removeCallbacks(hideInfoTask);
    }



    @Override
    public void onStart() {
        super.onStart();
        // Registration is paired with unregister in onStop.
        PlaybackManager.getInstance().register(this);
        AnalyticsTracker.getInstance().startSession();

    }

    @Override
    public void onStop() {
        super.onStop();
        // bluePlayer is not nulled, so each stop calls onRelease on the last instance built.
        handler.removeCallbacks(initPlayerRunnable);
        if (bluePlayer != null) {
            bluePlayer.onRelease();
        }

        // The vlc player is only stopped here; the next onResume goes through loadStream and
        // playVlcStream, which set it up and give it the source again.
        if(vlcPlayer!=null)vlcPlayer.stop();
        PlaybackManager.getInstance().unregister();
        AnalyticsTracker.getInstance().endSession("Full Multiscreen",
                "VLC");

    }

    public final void playVlcStream(String mediaUrl, Map<String, String> headerMap) {



            // Set up again on every call, passing the view itself as its own first argument.
            vlcPlayer.initPlayer(vlcPlayer,null,false);
            vlcPlayer.setLiveContent(true);
            vlcPlayer.enableVolume();


        // Read through the pref manager, while loadStream reads MyApplication.getRemoteConfig().
        // The caller's map is changed in place: if the config's key is "User-Agent", its value
        // replaces the channel's own User-Agent set in loadStream.
        RemoteConfigModel remoteConfig=MyApplication.getInstance().getPrefManager().getRemoteConfig();
        // The config's header is added to the channel's when the config and its value exist,
        // using the key from the same config.
        if (remoteConfig!=null && remoteConfig.getOnlineHeaderValue()!=null)headerMap.put(remoteConfig.getOnlineHeaderKey(), remoteConfig.getOnlineHeaderValue());
        vlcPlayer.setSource(Uri.parse(mediaUrl),headerMap,null);


        // Logged on every call regardless of loggingEnabled.
        Log.e(TAG, "initializeExoPlayer: -->"+vlcPlayer.mMediaPlayer.getVolume() );

    }

    public static View getDummyView(StandaloneActivity activity) {
        return activity.dummyView;
    }

    /**
     * Returns the live field, so PlayerListener gets null after releasePlayers.
     */
    public static ExoPlayer getExoPlayer(StandaloneActivity activity) {
        return activity.exoPlayer;
    }

    public static boolean isLoggingEnabled(StandaloneActivity activity) {
        return activity.loggingEnabled;
    }

    /**
     * Returns the live field, which is null until init and again after releasePlayers.
     */
    public static PlayerView getPlayerView(StandaloneActivity activity) {
        return activity.playerView;
    }

    public final void bindChannelInfo(LiveChannelWithEpgModel liveChannelWithEpgModel) {
        if (liveChannelWithEpgModel != null) {
            LiveChannelModel liveChannelModel = liveChannelWithEpgModel.getLiveTVModel();
            channelName.setText(liveChannelModel.getName());
            channelName.setSelected(true);
            channelNo.setText(String.valueOf((int) liveChannelModel.getNum()));


            // Glide shows the same drawable while the logo loads and when loading fails.
            BaseRequestOptions<RequestOptions> imageOptions = new RequestOptions();
            imageOptions.placeholder(R.drawable.ic_smart_tv_svg);
            imageOptions.error(R.drawable.ic_smart_tv_svg);

            Glide.with(context).load(liveChannelModel.getStream_icon()).apply(imageOptions).into(channelLogo);

            // A null or empty programme list shows the "no EPG" text and hides the details layout.
            if (liveChannelWithEpgModel.getEpg_list() != null && liveChannelWithEpgModel.getEpg_list().size() > 0) {

                noEpgText.setVisibility(View.GONE);
                epgDetailsLayout.setVisibility(View.VISIBLE);

                boolean isCurrentAdded = false;
                int count = 0;
                // The loop assumes the list is in time order: the first entry whose end is still
                // in the future is treated as current, the second as next, and later ones are
                // ignored. With the time at 10:30 and entries 9–10, 10–11 and 11–12, current is
                // 10–11 and next is 11–12.
                for (int i = 0; i < liveChannelWithEpgModel.getEpg_list().size(); i++) {
                    EPGModel epgModel = liveChannelWithEpgModel.getEpg_list().get(i);

                    if (epgModel.getEnd_time() > System.currentTimeMillis()) {
                        if (count == 0) {
                            count++;
                            isCurrentAdded = true;
                            currentEpgName.setText(epgModel.getProgramme_title());

                            currentEpgTime.setText(String.format("%s - %s",
                                    simpleDateFormat.format(epgModel.getStart_time()),
                                    simpleDateFormat.format(epgModel.getEnd_time())));

                            // Progress is in milliseconds: max is the programme's length and
                            // progress is the time elapsed since its start. For 10:00–11:00 at
                            // 10:30 that gives max 3,600,000 and progress 1,800,000. An entry that
                            // has not started yet gives a negative progress, which ProgressBar
                            // clamps to 0.
                            long start = epgModel.getStart_time();
                            long end = epgModel.getEnd_time();
                            long interval = end - start;
                            long remaining = System.currentTimeMillis() - start;
                            epgProgress.setMax((int) interval);
                            epgProgress.setProgress((int) remaining);
                        } else if (count == 1) {
                            count++;

                            nextEpgName.setText(epgModel.getProgramme_title());

                            nextEpgTime.setText(String.format("%s - %s",
                                    simpleDateFormat.format(epgModel.getStart_time()),
                                    simpleDateFormat.format(epgModel.getEnd_time())));

                        }
                    }

                }
                // When no entry ends in the future, all four text fields are cleared and the "no
                // EPG" text replaces the details.
                if (!isCurrentAdded) {
                    currentEpgName.setText("");
                    currentEpgTime.setText("");
                    nextEpgName.setText("");
                    nextEpgTime.setText("");
                    noEpgText.setVisibility(View.VISIBLE);
                    epgDetailsLayout.setVisibility(View.GONE);
                }
            } else {

                noEpgText.setVisibility(View.VISIBLE);
                epgDetailsLayout.setVisibility(View.GONE);
            }
        }
    }

}
