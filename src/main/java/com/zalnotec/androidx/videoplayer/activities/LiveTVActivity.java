package com.zalnotec.androidx.videoplayer.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.fof.android.vlcplayer.VLCPlayer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.prime.tv.player.R;
import com.zalnotec.androidx.videoplayer.MyApplication;
import com.zalnotec.androidx.videoplayer.base.BaseActivity;
import com.zalnotec.androidx.videoplayer.database.AppDatabase;
import com.zalnotec.androidx.videoplayer.fragments.LiveClassicFragment;
import com.zalnotec.androidx.videoplayer.fragments.LiveFullScreenFragment;
import com.zalnotec.androidx.videoplayer.fragments.LiveRadioFragment;
import com.zalnotec.androidx.videoplayer.models.BaseModel;
import com.zalnotec.androidx.videoplayer.models.ConnectionInfoModel;
import com.zalnotec.androidx.videoplayer.models.EPGModel;
import com.zalnotec.androidx.videoplayer.models.LiveChannelModel;
import com.zalnotec.androidx.videoplayer.models.LiveChannelWithEpgModel;
import com.zalnotec.androidx.videoplayer.utils.AspectRatioHelper;
import com.zalnotec.androidx.videoplayer.utils.CastUtils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import unnamed.AppUtils;
import unnamed.BackgroundTask;
import unnamed.CloudSyncTask;

/**
 * Live TV of the connection in the extra "connectionInfoModel": the live screen the extra
 * "media_type" names, the categories and channels it moves through, and the player it plays in.
 */
public class LiveTVActivity extends BaseActivity {
    /** The live screens by media_type. */
    private static final Map<String, Supplier<Fragment>> SCREENS = new HashMap<>();

    static {
        SCREENS.put("live", () -> LiveClassicFragment.newInstance("", ""));
        SCREENS.put("radio_streams", () -> LiveRadioFragment.newInstance("", ""));
        SCREENS.put("epg", () -> com.zalnotec.androidx.videoplayer.fragments.LiveEPGFragment.newInstance("", ""));
        SCREENS.put("live_fullscreen", LiveFullScreenFragment::new);
    }

    public ConnectionInfoModel connectionInfo;
    public String mediaType;
    public Fragment currentFragment;
    /** The live categories (category_id, category_name and lock), the favourites last. */
    public List<LiveChannelModel> categoryChannels = new ArrayList<>();
    /** Channel lists already read, by category name. */
    public HashMap<String, List<BaseModel>> categoryChannelCache = new HashMap<>();
    public String selectedCategory;
    /** The channel playing (a LiveChannelWithEpgModel or a LiveChannelModel). */
    public BaseModel currentChannel;
    /** The saved channel order, as the sort dialog takes it. */
    public String sortKey;
    public CastUtils castUtils;
    /** The preview player: the live screen's player_view. */
    public VLCPlayer player;
    public AspectRatioHelper aspectHelper = new AspectRatioHelper();
    /** The rewarded-ad unlock offered on gated buttons; null while no rewarded ad is loaded. */
    public View appState;

    public static boolean isEpgChannel(BaseModel model) {
        return model instanceof LiveChannelWithEpgModel;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_tv);
        Intent intent = getIntent();
        connectionInfo = intent.getParcelableExtra("connectionInfoModel");
        mediaType = intent.getStringExtra("media_type");
        currentChannel = intent.getParcelableExtra("currentPlayingChannel");
        selectedCategory = intent.getStringExtra("currentlySelectedGroupName");
        sortKey = String.valueOf(MyApplication.getInstance().getPrefManager().getSortType());
        categoryChannels.addAll(AppDatabase.getInstance(this).getLiveCategories(connectionInfo.getUid()));
        LiveChannelModel favourites = new LiveChannelModel();
        favourites.setCategory_name(getString(R.string.favourites));
        categoryChannels.add(favourites);
        if (selectedCategory == null) {
            for (LiveChannelModel category : categoryChannels) {
                if (!category.isParental_control()) {
                    selectedCategory = category.getCategory_name();
                    break;
                }
            }
        }
        if ("radio_streams".equals(mediaType)) {
            selectedCategory = radioCategory(selectedCategory);
        }
        Supplier<Fragment> screen = SCREENS.get(mediaType);
        currentFragment = (screen != null ? screen : SCREENS.get("live")).get();
        getSupportFragmentManager().beginTransaction().replace(R.id.live_container, currentFragment).commit();
        // A channel handed in (from favourites, history or a home preview) plays once the screen shows.
        if (currentChannel != null) {
            new Handler(Looper.getMainLooper()).post(() -> playLiveChannel(live(currentChannel)));
        }
    }

    /** The index of the selected category in categoryChannels, or -1. */
    public int getCurrentChannelIndex() {
        for (int i = 0; i < categoryChannels.size(); i++) {
            if (TextUtils.equals(categoryChannels.get(i).getCategory_name(), selectedCategory)) {
                return i;
            }
        }
        return -1;
    }

    /** The position of the playing channel in the list, or -1. */
    public int getChannelPosition(List<BaseModel> channels) {
        if (currentChannel == null) {
            return -1;
        }
        String id = live(currentChannel).getStream_id();
        for (int i = 0; i < channels.size(); i++) {
            if (TextUtils.equals(live(channels.get(i)).getStream_id(), id)) {
                return i;
            }
        }
        return -1;
    }

    public static LiveChannelModel live(BaseModel model) {
        return isEpgChannel(model) ? ((LiveChannelWithEpgModel) model).getLiveTVModel() : (LiveChannelModel) model;
    }

    /** Plays the channel in the preview player (or on the cast device while casting), and shows its guide. */
    public void playLiveChannel(LiveChannelModel channel) {
        String url = streamUrl(channel);
        LiveClassicFragment classic = currentFragment instanceof LiveClassicFragment
                ? (LiveClassicFragment) currentFragment : null;
        if (classic != null && LiveClassicFragment.isCastPlaying) {
            classic.playOnCast(url);
        } else {
            if (player == null) {
                player = findViewById(R.id.player_view);
            }
            Map<String, String> headers = new HashMap<>();
            if (!TextUtils.isEmpty(channel.getUser_agent())) {
                headers.put("User-Agent", channel.getUser_agent().trim());
            } else if (remoteConfigModel != null && remoteConfigModel.getOnlineHeaderValue() != null) {
                headers.put(remoteConfigModel.getOnlineHeaderKey(), remoteConfigModel.getOnlineHeaderValue());
            }
            player.initPlayer(player, null, false);
            player.setLiveContent(true);
            player.setSource(Uri.parse(url), headers, null);
        }
        if (classic != null) {
            classic.updateSelection();
        }
    }

    /** The channel's own address when it holds one, else its live address at the provider. */
    public String streamUrl(LiveChannelModel channel) {
        return channel.getStream_id().contains("http") ? channel.getStream_id()
                : AppUtils.buildStreamUrl(this, connectionInfo, "live", channel.getStream_id(), "ts",
                channel.getLinkTS(), channel.getLinkM3u8());
    }

    /** Plays the channel set as current, full screen when asked. */
    public void playCurrentChannel(boolean fullScreen) {
        playLiveChannel(live(currentChannel));
        if (fullScreen) {
            openPlayer(1);
        }
    }

    /** Opens the playing channel in a player screen: 1 full screen. */
    public void openPlayer(int mode) {
        if (mode == 1 && currentChannel != null) {
            LiveChannelWithEpgModel channel;
            if (isEpgChannel(currentChannel)) {
                channel = (LiveChannelWithEpgModel) currentChannel;
            } else {
                channel = new LiveChannelWithEpgModel();
                channel.setLiveTVModel((LiveChannelModel) currentChannel);
            }
            startActivity(new Intent(this, StandaloneActivity.class)
                    .putExtra("liveChannelWithEpgModel", channel)
                    .putExtra("connectionInfoModel", connectionInfo));
        }
    }

    /**
     * Gives a channel without programmes the provider's short guide (player_api get_short_epg), then
     * runs done; a playlist's guide comes with its catalogue.
     */
    public void loadEpg(LiveChannelWithEpgModel channel, Runnable done) {
        if ((channel.getEpg_list() != null && !channel.getEpg_list().isEmpty())
                || "playlist".equalsIgnoreCase(connectionInfo.getType())) {
            done.run();
            return;
        }
        String url = connectionInfo.getDomain_url() + "/player_api.php?username=" + Uri.encode(connectionInfo.getUsername())
                + "&password=" + Uri.encode(connectionInfo.getPassword()) + "&action=get_short_epg&stream_id="
                + Uri.encode(channel.getLiveTVModel().getStream_id());
        new BackgroundTask<Void, List<EPGModel>>() {
            @Override
            public List<EPGModel> doInBackground(Void... voids) {
                List<EPGModel> programmes = new ArrayList<>();
                try {
                    JsonObject answer = JsonParser.parseString(CloudSyncTask.get(url)).getAsJsonObject();
                    for (JsonElement element : answer.getAsJsonArray("epg_listings")) {
                        JsonObject listing = element.getAsJsonObject();
                        EPGModel programme = new EPGModel();
                        programme.setEpg_channel_id(channel.getLiveTVModel().getEpg_channel_id());
                        programme.setProgramme_title(base64(listing, "title"));
                        programme.setProgramme_desc(base64(listing, "description"));
                        programme.setStart_time(listing.get("start_timestamp").getAsLong() * 1000);
                        programme.setEnd_time(listing.get("stop_timestamp").getAsLong() * 1000);
                        programmes.add(programme);
                    }
                } catch (Exception e) {
                    // No guide: the channel shows none.
                }
                return programmes;
            }

            @Override
            public void onPostExecute(List<EPGModel> programmes) {
                channel.setEpg_list(programmes);
                done.run();
            }
        }.execute();
    }

    private static String base64(JsonObject listing, String field) {
        return new String(Base64.decode(listing.get(field).getAsString(), Base64.DEFAULT), StandardCharsets.UTF_8);
    }

    public boolean isCastActive() {
        return castUtils != null && castUtils.isDeviceConnected();
    }

    /** Casting started: the preview player stops. */
    public void refreshCastState() {
        if (player != null) {
            player.stop();
        }
    }

    /** Casting ended: the channel plays here again. */
    public void resetCastState() {
        LiveClassicFragment.isCastPlaying = false;
        if (currentChannel != null) {
            playCurrentChannel(false);
        }
    }

    public void stopCast() {
        castUtils.disconnect();
        resetCastState();
    }

    public boolean isPlayerReady() {
        return player != null;
    }

    public void applyAspectRatio(int aspectRatio) {
        if (player != null) {
            player.aspectRatio = aspectRatio;
        }
    }

    public boolean isLiveFullScreen() {
        return currentFragment instanceof LiveFullScreenFragment;
    }

    /** Back from full screen to the channel list. */
    public void exitFullScreen() {
        // The list screen's preview takes over from the full screen's player.
        if (player != null) {
            player.release();
            player = null;
        }
        currentFragment = SCREENS.get("live").get();
        getSupportFragmentManager().beginTransaction().replace(R.id.live_container, currentFragment).commit();
        // A channel handed in (from favourites, history or a home preview) plays once the screen shows.
        if (currentChannel != null) {
            new Handler(Looper.getMainLooper()).post(() -> playLiveChannel(live(currentChannel)));
        }
    }

    /** Makes the channel current and shows its details. */
    public void updateChannelInfo(BaseModel channel) {
        currentChannel = channel;
        if (currentFragment instanceof LiveClassicFragment) {
            ((LiveClassicFragment) currentFragment).updateSelection();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (currentFragment instanceof LiveFullScreenFragment
                && ((LiveFullScreenFragment) currentFragment).handleKeyDown(keyCode, event)) {
            return true;
        }
        if (currentFragment instanceof LiveClassicFragment
                && ((LiveClassicFragment) currentFragment).handleKeyDown(keyCode, event)) {
            return true;
        }
        if (currentFragment instanceof LiveRadioFragment
                && ((LiveRadioFragment) currentFragment).handleKeyEvent(keyCode, event)) {
            return true;
        }
        if (currentFragment instanceof com.zalnotec.androidx.videoplayer.fragments.LiveEPGFragment
                && ((com.zalnotec.androidx.videoplayer.fragments.LiveEPGFragment) currentFragment).onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressedCompat() {
        if (currentFragment instanceof LiveFullScreenFragment && ((LiveFullScreenFragment) currentFragment).handleBackPressed()) {
            return;
        }
        if (currentFragment instanceof LiveClassicFragment && ((LiveClassicFragment) currentFragment).handleBackPressed()) {
            return;
        }
        if (currentFragment instanceof LiveRadioFragment && ((LiveRadioFragment) currentFragment).closeSearchIfOpen()) {
            return;
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.release();
        }
    }

    /** Set when a live screen asks for the playing channel full screen. */
    public boolean playRequested;

    /** Radio: the first live category holding radio stations, else the category given. */
    private String radioCategory(String category) {
        List<String> radio = AppDatabase.getInstance(this).getRadioCategories(connectionInfo.getUid());
        return radio.isEmpty() ? category : radio.get(0);
    }

    /** The guide (media_type "epg"): full screen is asked for by the next openPlayer. */
    public boolean pendingFullscreen;
    /** The guide's inline player shows, and its preview is enlarged. */
    public boolean epgPlayerVisible = true;
    public boolean epgFullscreen;
    /** The parental PIN was given in this screen: locked channels play until it closes. */
    public boolean pinEntered;
    private final TapTracker tapTracker = new TapTracker();

    /** The guide in its classic layout (the setting). */
    public boolean isClassicLayout() {
        return MyApplication.getInstance().getPrefManager().isClassicEpg();
    }

    public void setEpgPlayerVisible(boolean visible) {
        epgPlayerVisible = visible;
    }

    /** The current channel is in a locked category and the PIN was not given yet. */
    public boolean isPinRequired() {
        return !pinEntered && currentChannel != null && live(currentChannel).isParental_control();
    }

    public void showPinDialog() {
        unnamed.DialogUtils.showPinDialog(this, new unnamed.DialogCallbacks.ConfirmDialogListener() {
            @Override
            public void onConfirm(android.app.Dialog dialog) {
                pinEntered = true;
                dialog.dismiss();
            }

            @Override
            public void onCancel(android.app.Dialog dialog) {
                dialog.dismiss();
            }
        });
    }

    public void logAction(String action) {
        com.zalnotec.androidx.videoplayer.utils.UtilMethods.logDebug("LiveTVActivity", action);
    }

    /** Plays a programme's catch-up address in the player screen. */
    public void playCatchUp(String url, LiveChannelModel channel, EPGModel programme) {
        com.zalnotec.androidx.videoplayer.models.PlayerModel playerModel = new com.zalnotec.androidx.videoplayer.models.PlayerModel();
        playerModel.setMedia_name(channel.getName());
        playerModel.setMedia_url(url);
        playerModel.setWhat(MyApplication.getInstance().getPrefManager().getCatchup());
        playerModel.setUser_agent(channel.getUser_agent());
        Bundle bundle = new Bundle();
        bundle.putString("connectionInfoModel1", new com.google.gson.Gson().toJson(connectionInfo));
        startActivity(new Intent(this, VideoPlayerActivity.class)
                .putExtra("player_model", playerModel)
                .putExtra("whatfrom", "catchup")
                .putExtra("bundledata", bundle));
    }

    /** Pauses (true) or resumes (false) the preview player. */
    public void pauseLivePlayer(boolean pause) {
        if (player == null) {
            return;
        }
        if (pause) {
            player.stop();
        } else if (currentChannel != null) {
            playLiveChannel(live(currentChannel));
        }
    }

    public boolean isEpgFullscreen() {
        return epgFullscreen;
    }

    public void exitEpgFullscreen() {
        epgFullscreen = false;
    }

    /** A touch on the shown preview player (kept to tell a single tap). */
    public boolean isPlayerTouched(android.view.MotionEvent event) {
        tapTracker.track(event);
        return player != null && player.getVisibility() == View.VISIBLE;
    }

    public boolean isPlayerFocused() {
        return player != null && player.hasFocus();
    }

    public TapTracker getGestureDetector() {
        return tapTracker;
    }

    /** Tells a single tap: a touch released within the tap timeout of going down. */
    public static class TapTracker {
        private boolean singleTap;

        void track(android.view.MotionEvent event) {
            singleTap = event.getActionMasked() == android.view.MotionEvent.ACTION_UP
                    && event.getEventTime() - event.getDownTime() < android.view.ViewConfiguration.getTapTimeout();
        }

        public boolean isSingleTap() {
            return singleTap;
        }
    }
}
