package com.zalnotec.androidx.videoplayer.activities;

import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.fragment.app.Fragment;
import androidx.media3.common.MediaItem;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.AspectRatioFrameLayout;
import androidx.media3.ui.PlayerView;

import com.fof.android.vlcplayer.VLCPlayer;
import com.prime.tv.player.R;
import com.zalnotec.androidx.videoplayer.base.BaseActivity;
import com.zalnotec.androidx.videoplayer.MyApplication;
import com.zalnotec.androidx.videoplayer.database.AppDatabase;
import com.zalnotec.androidx.videoplayer.fragments.cat247.LiveClassicFragment247;
import com.zalnotec.androidx.videoplayer.fragments.cat247.LiveEPGFragment247;
import com.zalnotec.androidx.videoplayer.fragments.cat247.LiveFullScreenFragment247;
import com.zalnotec.androidx.videoplayer.models.BaseModel;
import com.zalnotec.androidx.videoplayer.models.ConnectionInfoModel;
import com.zalnotec.androidx.videoplayer.models.LiveChannel247WithEpgModel;
import com.zalnotec.androidx.videoplayer.models.LiveChannelModel247;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import unnamed.AppUtils;

/**
 * The 24/7 channels of the connection in the extra "connectionInfoModel": it plays the channel
 * and shows one of the 24/7 screens over the player by the extra "media_type"
 * ("live_fullscreen": LiveFullScreenFragment247; "24_7", home's 24/7 entry: LiveClassicFragment247;
 * "epg", a 24/7 category of the guide's list: LiveEPGFragment247).
 */
public class LiveTVActivity247 extends BaseActivity {
    /** The catch-up panel is to open when the full-screen fragment shows. */
    public static boolean isCatchupRequested;

    public ConnectionInfoModel connectionInfo;
    public Fragment currentFragment;
    /** The channel playing (a LiveChannelModel247 or a LiveChannel247WithEpgModel). */
    public BaseModel currentChannel;
    public String currentGroupName;
    /** The 24/7 categories, one entry each (its category_name). */
    public List<LiveChannelModel247> channelList = new ArrayList<>();
    public boolean isRadio;
    public boolean isFromSearch;
    public boolean isFromEpg;
    public VLCPlayer vlcPlayer;
    public PlayerView playerView;
    public ExoPlayer exoPlayer;
    public AspectRatioHelper aspectHelper = new AspectRatioHelper();
    public P2pCallback p2pCallback;
    /** Channel lists by category that a peer-to-peer source supplies instead of the database; none here. */
    public Map<String, List<BaseModel>> p2pPeers;

    /** Peer-to-peer stream statistics. */
    public interface P2pCallback {
        void onDownload(Object... args);

        void onUpload(Object... args);

        void onPeers(Object... args);
    }

    /** Steps the player view's resize modes. */
    public static class AspectRatioHelper {
        private static final int[] MODES = {AspectRatioFrameLayout.RESIZE_MODE_FIT,
                AspectRatioFrameLayout.RESIZE_MODE_FILL, AspectRatioFrameLayout.RESIZE_MODE_ZOOM};
        private int index;

        public int toggleAspectRatio() {
            index = (index + 1) % MODES.length;
            return MODES[index];
        }
    }

    /** A channel with its guide, else a plain channel. */
    public static boolean isLiveTvModel(BaseModel model) {
        return model instanceof LiveChannel247WithEpgModel;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_tv_247);
        playerView = findViewById(R.id.live_player);
        vlcPlayer = findViewById(R.id.vlc_player);
        connectionInfo = getIntent().getParcelableExtra("connectionInfoModel");
        currentGroupName = getIntent().getStringExtra("currentlySelectedGroupName");
        currentChannel = getIntent().getParcelableExtra("currentPlayingChannel");
        isFromSearch = getIntent().getBooleanExtra("isFromSearch", false);
        isFromEpg = getIntent().getBooleanExtra("isFromEpg", false);
        mediaType = getIntent().getStringExtra("media_type");
        isRadio = "radio_streams".equals(mediaType);
        if (isVlcMode()) {
            playerView.setVisibility(View.GONE);
        } else {
            vlcPlayer.setVisibility(View.GONE);
            exoPlayer = new ExoPlayer.Builder(this).build();
            playerView.setPlayer(exoPlayer);
        }
        for (String category : AppDatabase.getInstance(this).getCategories(connectionInfo.getUid(), "24_7")) {
            LiveChannelModel247 group = new LiveChannelModel247();
            group.setCategory_name(category);
            channelList.add(group);
        }
        if (currentGroupName == null && !channelList.isEmpty()) {
            currentGroupName = channelList.get(0).getCategory_name();
        }
        if (currentChannel != null) {
            playChannel(isLiveTvModel(currentChannel) ? ((LiveChannel247WithEpgModel) currentChannel).getLiveTVModel()
                    : (LiveChannelModel247) currentChannel);
        }
        currentFragment = "24_7".equals(mediaType) ? LiveClassicFragment247.newInstance("", "")
                : "epg".equals(mediaType) ? LiveEPGFragment247.newInstance("", "") : LiveFullScreenFragment247.newInstance("", "");
        getSupportFragmentManager().beginTransaction().replace(R.id.live_container, currentFragment).commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (exoPlayer != null) {
            exoPlayer.release();
        }
        vlcPlayer.release();
    }

    /** Plays a channel in the chosen player. */
    public void playChannel(LiveChannelModel247 channel) {
        String url = channel.getStream_id().contains("http") ? channel.getStream_id()
                : AppUtils.buildStreamUrl(this, connectionInfo, "live", channel.getStream_id(), "ts",
                channel.getLinkTS(), channel.getLinkM3u8());
        if (exoPlayer != null) {
            exoPlayer.setMediaItem(MediaItem.fromUri(url));
            exoPlayer.prepare();
            exoPlayer.play();
        } else {
            vlcPlayer.setSource(Uri.parse(url), null, null);
        }
    }

    /** The position of the current group in the category list; -1 when none. */
    public int getCurrentIndex() {
        for (int i = 0; i < channelList.size(); i++) {
            if (channelList.get(i).getCategory_name().equals(currentGroupName)) {
                return i;
            }
        }
        return -1;
    }

    /** The position of the playing channel in a list; -1 when it isn't there. */
    public int indexOfItem(List<BaseModel> channels) {
        if (currentChannel == null) {
            return -1;
        }
        String streamId = (isLiveTvModel(currentChannel) ? ((LiveChannel247WithEpgModel) currentChannel).getLiveTVModel()
                : (LiveChannelModel247) currentChannel).getStream_id();
        for (int i = 0; i < channels.size(); i++) {
            BaseModel model = channels.get(i);
            LiveChannelModel247 channel = isLiveTvModel(model) ? ((LiveChannel247WithEpgModel) model).getLiveTVModel()
                    : (LiveChannelModel247) model;
            if (channel.getStream_id().equals(streamId)) {
                return i;
            }
        }
        return -1;
    }

    /** VLC plays when the screen was opened switched to it. */
    public boolean isVlcMode() {
        return getIntent().getBooleanExtra("isSwitchToVlc", false);
    }

    public void setP2pCallback(P2pCallback callback) {
        p2pCallback = callback;
    }

    /** The longest press that still counts as a tap, in ms. */
    public int getTapConfig() {
        return ViewConfiguration.getTapTimeout();
    }

    /** The VLC player's options: its aspect ratio. */
    public void openExoOptions() {
        cycleAspectRatio();
    }

    public void cycleAspectRatio() {
        vlcPlayer.autochnageaspectratio();
    }

    /** The player picks the aspect ratio itself. */
    public boolean isAutoAspect() {
        return false;
    }

    public void showAspectRatio(int resizeMode) {
        playerView.setResizeMode(resizeMode);
    }

    /** Opens the full screen with its catch-up panel. */
    public void startCatchup(int from) {
        if (currentFragment instanceof LiveFullScreenFragment247) {
            ((LiveFullScreenFragment247) currentFragment).showCatchUpPanel();
        } else {
            currentFragment = LiveFullScreenFragment247.newInstance("", "");
            getSupportFragmentManager().beginTransaction().replace(R.id.live_container, currentFragment).commit();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (currentFragment instanceof LiveFullScreenFragment247
                && ((LiveFullScreenFragment247) currentFragment).handleKeyDown(keyCode, event)) {
            return true;
        }
        if (currentFragment instanceof LiveClassicFragment247
                && ((LiveClassicFragment247) currentFragment).onKeyPressed(keyCode, event)) {
            return true;
        }
        if (currentFragment instanceof LiveEPGFragment247
                && ((LiveEPGFragment247) currentFragment).handleKeyEvent(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressedCompat() {
        if (currentFragment instanceof LiveFullScreenFragment247
                && ((LiveFullScreenFragment247) currentFragment).handleBackPressed()) {
            return;
        }
        if (currentFragment instanceof LiveClassicFragment247
                && ((LiveClassicFragment247) currentFragment).handleBackPressed()) {
            return;
        }
        // Full screen opened from the 24/7 list goes back to the list.
        if ("24_7".equals(mediaType) && currentFragment instanceof LiveFullScreenFragment247) {
            showScreen(LiveClassicFragment247.newInstance("", ""));
            return;
        }
        if (isPlayerFullscreen() && isFromEpg) {
            exitFullscreen();
            return;
        }
        finish();
    }

    /** The screen's media_type extra. */
    public String mediaType;
    /** The saved channel order, as the sort dialog takes it. */
    public String sortKey = String.valueOf(MyApplication.getInstance().getPrefManager().getSortType());
    /** The rewarded-ad unlock offered on gated buttons; null while no rewarded ad is loaded. */
    public View appState;

    /** Shows the playing channel full screen (mode 1). */
    public void showFullScreen(int mode) {
        showScreen(LiveFullScreenFragment247.newInstance("", ""));
    }

    private void showScreen(Fragment screen) {
        currentFragment = screen;
        getSupportFragmentManager().beginTransaction().replace(R.id.live_container, currentFragment).commit();
    }

    /** Casting started: the player here stops. */
    public void refreshCastState() {
        if (exoPlayer != null) {
            exoPlayer.stop();
        } else {
            vlcPlayer.stop();
        }
    }

    /** Casting ended: the channel plays here again. */
    public void resetCastState() {
        LiveClassicFragment247.isCastPlaying = false;
        if (currentChannel != null) {
            playChannel(isLiveTvModel(currentChannel) ? ((LiveChannel247WithEpgModel) currentChannel).getLiveTVModel()
                    : (LiveChannelModel247) currentChannel);
        }
    }

    private final LiveTVActivity.TapTracker tapTracker = new LiveTVActivity.TapTracker();

    /** The playing channel shows full screen. */
    public boolean isPlayerFullscreen() {
        return currentFragment instanceof LiveFullScreenFragment247;
    }

    /** Back from full screen to the guide it was opened from. */
    public void exitFullscreen() {
        isFromEpg = false;
        showScreen(LiveEPGFragment247.newInstance("", ""));
    }

    /** A touch on the shown player (kept to tell a single tap). */
    public boolean isPlayerTouched(MotionEvent event) {
        tapTracker.track(event);
        return (isVlcMode() ? vlcPlayer : playerView).getVisibility() == View.VISIBLE;
    }

    public boolean isPlayerFocused() {
        return (isVlcMode() ? vlcPlayer : playerView).hasFocus();
    }

    public LiveTVActivity.TapTracker getGestureDetector() {
        return tapTracker;
    }
}
