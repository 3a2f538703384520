/*
 * Runs full-screen live TV inside LiveTVActivity, reading and changing the activity's
 * currentChannel and selectedCategory, with the activity playing streams, filling the guide and
 * checking the parental PIN. onCreateView binds the views, shows the current channel's details and
 * loads the selected category's channels from the database on a background task into a channel
 * grid. Moving through rows, by the grid or by up and down, goes through select(), which shows the
 * row's details and posts autoPlay; play() then hands the row to the activity. Both panels hang on
 * one main-thread handler: show() restarts the 15 s hidePanels timer, and onDestroyView clears
 * every pending post. The activity forwards keys and Back to handleKeyDown and handleBackPressed.
 */
package com.zalnotec.androidx.videoplayer.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.prime.tv.player.R;
import com.zalnotec.androidx.videoplayer.MyApplication;
import com.zalnotec.androidx.videoplayer.activities.LiveTVActivity;
import com.zalnotec.androidx.videoplayer.database.AppDatabase;
import com.zalnotec.androidx.videoplayer.models.BaseModel;
import com.zalnotec.androidx.videoplayer.models.EPGModel;
import com.zalnotec.androidx.videoplayer.models.LiveChannelModel;
import com.zalnotec.androidx.videoplayer.models.LiveChannelWithEpgModel;
import com.zalnotec.androidx.videoplayer.views.LiveVerticalGridView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import java.util.TimeZone;
import unnamed.AppUtils;
import unnamed.BackgroundTask;
import unnamed.ClassicChannelAdapter;
import unnamed.ParentalControlHelper;

/**
 * Live TV full screen in LiveTVActivity (media_type "live_fullscreen"): the playing channel fills
 * the screen under an overlay with the channel and its programme now. Up and down, and moving
 * through the channel list, pick a channel that plays after a 2 s pause; the list's arrows step
 * the category. The activity plays, loads the guide and asks the parental PIN.
 */
public class LiveFullScreenFragment extends Fragment implements View.OnClickListener {
    public LiveTVActivity liveTvActivity;
    public View infoLayout;
    public View channelLayout;
    public LiveVerticalGridView channelGrid;
    public TextView categoryNameText;
    public TextView noChannelText;
    public TextView channelNameText;
    public TextView channelNumberText;
    public ImageView channelLogo;
    public View epgDetailsLayout;
    public TextView noEpgText;
    public TextView currentEpgTime;
    public TextView currentEpgName;
    public TextView currentEpgDescription;
    public ProgressBar epgProgress;
    /** The shown category's channels. */
    public List<BaseModel> channels = new ArrayList<>();
    /** The row up, down and the list have picked; it plays after a pause. */
    public int selectedIndex;
    /**
     * The channel whose details are on screen; the guide callback compares against it so a late
     * result for a channel already left behind is dropped.
     */
    private BaseModel shownChannel;
    /**
     * Formats programme start and end times; set up in onCreateView.
     */
    private SimpleDateFormat timeFormat;
    /**
     * Main-thread handler that holds hidePanels and autoPlay, so both run on the UI thread and
     * onDestroyView can drop them together.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /** The panels close after 15 s untouched. */
    private final Runnable hidePanels = () -> {
        channelLayout.setVisibility(View.GONE);
        hideInfo();
    };
    /**
     * Reads selectedIndex when it runs, not when posted, so the row picked last within the pause
     * is the one that plays.
     */
    private final Runnable autoPlay = () -> play(selectedIndex);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        liveTvActivity = (LiveTVActivity) getActivity();
        timeFormat = AppUtils.createTimeFormat(liveTvActivity);
        // Guide times are shown in the time zone stored in preferences, not the device's.
        timeFormat.setTimeZone(TimeZone.getTimeZone(MyApplication.getInstance().getPrefManager().getTimeZone()));
        View root = inflater.inflate(R.layout.fragment_live_full_screen, container, false);
        infoLayout = root.findViewById(R.id.rl_info);
        channelLayout = root.findViewById(R.id.ll_channel);
        channelGrid = root.findViewById(R.id.recycler_channels);
        categoryNameText = root.findViewById(R.id.text_channel_category_name);
        noChannelText = root.findViewById(R.id.live_classic_no_channel);
        channelNameText = root.findViewById(R.id.live_classic_channel_name);
        channelNumberText = root.findViewById(R.id.live_full_channel_no);
        channelLogo = root.findViewById(R.id.live_full_channel_logo);
        epgDetailsLayout = root.findViewById(R.id.ll_epg_details);
        noEpgText = root.findViewById(R.id.live_classic_no_epg);
        currentEpgTime = root.findViewById(R.id.live_classic_current_epg_time);
        currentEpgName = root.findViewById(R.id.live_classic_current_epg_name);
        currentEpgDescription = root.findViewById(R.id.live_classic_current_epg_description);
        epgProgress = root.findViewById(R.id.live_classic_epg_progress);
        // All five go to onClick, which tells them apart by id.
        for (int id : new int[]{R.id.player_view, R.id.open_channel_list, R.id.iv_left_category, R.id.iv_right_category, R.id.iv_full_aspect}) {
            root.findViewById(id).setOnClickListener(this);
        }
        // The 24/7 screen's other buttons: here the channel's menu in the list offers what applies.
        for (int id : new int[]{R.id.iv_full_fav, R.id.iv_full_lock, R.id.iv_full_report, R.id.iv_full_recording,
                R.id.iv_switch_player, R.id.iv_full_exo_options}) {
            root.findViewById(id).setVisibility(View.GONE);
        }
        channelGrid.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
            @Override
            public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                // The grid reports -1 when nothing is selected, and the equality check keeps
                // restoring the cursor to the row already picked (as showChannels does) from
                // starting the 2 s play again.
                if (position >= 0 && position != selectedIndex) {
                    select(position);
                    show(channelLayout);
                }
            }
        });
        // currentChannel may be null here; showChannelInfo then returns without touching the
        // views.
        showChannelInfo(liveTvActivity.currentChannel);
        show(infoLayout);
        showCategory(liveTvActivity.selectedCategory);
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        handler.removeCallbacksAndMessages(null);
    }

    /** Loads a category's channels (the activity's selected category from now on) into the list. */
    private void showCategory(String name) {
        // Written first so play's PIN check, stepCategory and the favourites reload all work on
        // the category now shown.
        liveTvActivity.selectedCategory = name;
        categoryNameText.setText(name);
        new BackgroundTask<Void, List<LiveChannelWithEpgModel>>() {
            @Override
            public List<LiveChannelWithEpgModel> doInBackground(Void... voids) {
                return AppDatabase.getInstance(liveTvActivity).getEpgChannelsByCategory(liveTvActivity.connectionInfo.getUid(), name);
            }

            @Override
            public void onPostExecute(List<LiveChannelWithEpgModel> found) {
                channels = new ArrayList<>(found);
                // getChannelPosition gives the playing channel's row in this list, or -1 when it
                // is not in the category; -1 becomes row 0.
                selectedIndex = Math.max(liveTvActivity.getChannelPosition(channels), 0);
                showChannels();
            }
        }.execute();
    }

    /** The channel list on ClassicChannelAdapter (its full-screen branch: a click leaves for the channel list screen). */
    private void showChannels() {
        // An empty category still gets an adapter, just with no rows, and shows the no-channel
        // text.
        noChannelText.setVisibility(channels.isEmpty() ? View.VISIBLE : View.GONE);
        ClassicChannelAdapter adapter = new ClassicChannelAdapter(liveTvActivity, channels, liveTvActivity.currentChannel, true,
                new ClassicChannelAdapter.OnChannelActionListener() {
                    @Override
                    public void onItemClicked(RecyclerView.ViewHolder holder, LiveChannelModel model, int position) {
                    }

                    @Override
                    public void onItemAction(RecyclerView.ViewHolder holder, LiveChannelModel model, int position, String action,
                                             boolean isDefaultPlay) {
                        // A player picked in the channel's menu: the installed app with that package.
                        ParentalControlHelper.checkParental(liveTvActivity, model.isParental_control(), liveTvActivity.selectedCategory,
                                () -> AppUtils.launchExternalPlayer(liveTvActivity, action, liveTvActivity.streamUrl(model)));
                    }

                    @Override
                    public void onItemRemovedFromRecent(int pos) {
                    }

                    @Override
                    public void onItemSetDefault(int pos) {
                    }

                    @Override
                    public void onItemUnfavourited(int pos) {
                        // Only the favourites list loses a row when a channel is unfavourited, so
                        // only then is the category reloaded.
                        if ("FAVOURITES".equalsIgnoreCase(liveTvActivity.selectedCategory)) {
                            showCategory(liveTvActivity.selectedCategory);
                        }
                    }
                }, liveTvActivity.connectionInfo);
        adapter.setGroupName(liveTvActivity.selectedCategory);
        channelGrid.setAdapter(adapter);
        // Puts the grid's cursor back on selectedIndex after the adapter is replaced.
        channelGrid.setSelectedPosition(selectedIndex);
    }

    /** Picks a row: its details show and it plays after a 2 s pause. */
    private void select(int position) {
        selectedIndex = position;
        showChannelInfo(channels.get(position));
        // Remove-then-post keeps a single pending autoPlay: three moves within 1 s play only the
        // last row, 2 s after the last move.
        handler.removeCallbacks(autoPlay);
        handler.postDelayed(autoPlay, 2000);
    }

    /** Plays a row of the list unless it plays already, after the PIN when its category is locked, and saves it to recents. */
    private void play(int position) {
        // The list can change between select and autoPlay (a category reload), so an index past
        // the end is skipped, as is the row already playing.
        if (position >= channels.size() || position == liveTvActivity.getChannelPosition(channels)) {
            return;
        }
        BaseModel model = channels.get(position);
        LiveChannelModel channel = LiveTVActivity.live(model);
        // Everything that changes playback sits in the callback given to checkParental, so nothing
        // switches before the PIN step lets it through.
        ParentalControlHelper.checkParental(liveTvActivity, channel.isParental_control(), liveTvActivity.selectedCategory, () -> {
            liveTvActivity.currentChannel = model;
            liveTvActivity.playLiveChannel(channel);
            // Saved to recents as the channel list saves a played channel.
            if (liveTvActivity.remoteConfigModel != null && liveTvActivity.remoteConfigModel.isRecent_play()
                    && !liveTvActivity.remoteConfigModel.isDefault_play()) {
                new BackgroundTask<Void, Void>() {
                    @Override
                    public Void doInBackground(Void... voids) {
                        AppDatabase.getInstance(liveTvActivity).insertRecent(channel.getConnection_id(), channel.getStream_id());
                        return null;
                    }
                }.execute();
            }
        });
    }

    /** Shows a channel's name, number and logo, and its programme now from the activity's guide. */
    private void showChannelInfo(BaseModel model) {
        if (model == null) {
            return;
        }
        // Set before loadEpg so the callback below can tell whether this channel is still the one
        // shown.
        shownChannel = model;
        LiveChannelModel channel = LiveTVActivity.live(model);
        channelNameText.setText(channel.getName());
        channelNumberText.setText(String.valueOf(channel.getNum()));
        Glide.with(liveTvActivity).load(channel.getStream_icon()).placeholder(R.drawable.ic_smart_tv_svg).into(channelLogo);
        LiveChannelWithEpgModel guide;
        // A plain channel is wrapped in a fresh LiveChannelWithEpgModel so loadEpg has a guide
        // list to fill; the wrapper lives only for this call.
        if (LiveTVActivity.isEpgChannel(model)) {
            guide = (LiveChannelWithEpgModel) model;
        } else {
            guide = new LiveChannelWithEpgModel();
            guide.setLiveTVModel(channel);
        }
        // Both guide views are hidden while loading so the last channel's programme does not stay
        // up under the new name.
        epgDetailsLayout.setVisibility(View.INVISIBLE);
        noEpgText.setVisibility(View.INVISIBLE);
        liveTvActivity.loadEpg(guide, () -> {
            if (shownChannel != model) {
                return;
            }
            EPGModel now = null;
            // Takes the first programme in list order that ends after now, with a null list
            // treated as empty: with programmes ending 10:00 and 11:00, at 10:30 the second is
            // chosen.
            for (EPGModel programme : guide.getEpg_list() == null ? new ArrayList<EPGModel>() : guide.getEpg_list()) {
                if (programme.getEnd_time() > System.currentTimeMillis()) {
                    now = programme;
                    break;
                }
            }
            epgDetailsLayout.setVisibility(now != null ? View.VISIBLE : View.INVISIBLE);
            noEpgText.setVisibility(now != null ? View.INVISIBLE : View.VISIBLE);
            if (now != null) {
                currentEpgTime.setText(timeFormat.format(now.getStart_time()) + " - " + timeFormat.format(now.getEnd_time()));
                currentEpgName.setText(now.getProgramme_title());
                currentEpgDescription.setText(now.getProgramme_desc());
                // Progress is in milliseconds: for 20:00–21:00 at 20:15, max is 3,600,000 and
                // progress 900,000, a quarter of the bar.
                epgProgress.setMax((int) (now.getEnd_time() - now.getStart_time()));
                epgProgress.setProgress((int) (System.currentTimeMillis() - now.getStart_time()));
            }
        });
    }

    /** Shows a panel; the panels close after 15 s untouched. */
    private void show(View panel) {
        panel.setVisibility(View.VISIBLE);
        // Every show restarts the 15 s count, and the timer hides both panels, not only this one.
        handler.removeCallbacks(hidePanels);
        handler.postDelayed(hidePanels, 15000);
    }

    /** Hides the details; up, down and the list start again from the playing channel. */
    private void hideInfo() {
        infoLayout.setVisibility(View.GONE);
        // Drops a picked-but-not-yet-played row so it does not start after the details close.
        handler.removeCallbacks(autoPlay);
        int playing = liveTvActivity.getChannelPosition(channels);
        // The selection goes back to the playing channel's row when the list holds it; otherwise
        // the last pick stays.
        selectedIndex = playing != -1 ? playing : selectedIndex;
        showChannelInfo(liveTvActivity.currentChannel);
    }

    private void toggleChannelList() {
        if (channelLayout.getVisibility() == View.VISIBLE) {
            channelLayout.setVisibility(View.GONE);
            show(infoLayout);
        } else {
            // The adapter is rebuilt each time the list opens so the playing-channel mark matches
            // currentChannel.
            showChannels();
            show(channelLayout);
            channelGrid.requestFocus();
        }
    }

    /** The next or previous category, after the PIN when it is locked. */
    private void stepCategory(int step) {
        List<LiveChannelModel> categories = liveTvActivity.categoryChannels;
        int index = liveTvActivity.getCurrentChannelIndex();
        // getCurrentChannelIndex is the current category's place in categoryChannels; -1 means
        // none, so no step is taken.
        if (index == -1) {
            return;
        }
        // Wraps both ways: with 10 categories, index 0 and step -1 gives (0 - 1 + 10) % 10 = 9.
        LiveChannelModel category = categories.get((index + step + categories.size()) % categories.size());
        ParentalControlHelper.checkParental(liveTvActivity, category.isParental_control(), category.getCategory_name(),
                () -> showCategory(category.getCategory_name()));
        // The list shows at once and restarts the hide timer; the new category fills in only after
        // the PIN step calls showCategory.
        show(channelLayout);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.open_channel_list) {
            toggleChannelList();
        } else if (id == R.id.iv_left_category || id == R.id.iv_right_category) {
            stepCategory(id == R.id.iv_left_category ? -1 : 1);
        } else if (id == R.id.iv_full_aspect) {
            // The aspect change needs a ready player, but the details show either way, restarting
            // their timer.
            if (liveTvActivity.isPlayerReady()) {
                liveTvActivity.player.autochnageaspectratio();
            }
            show(infoLayout);
        } else if (channelLayout.getVisibility() == View.GONE) {
            // A tap on the picture shows or hides the details.
            if (infoLayout.getVisibility() == View.VISIBLE) {
                hideInfo();
            } else {
                show(infoLayout);
            }
        }
    }

    /** Keys of the full screen, as the 24/7 one takes them; false leaves a key to the activity. */
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        // Only key-down events are handled; key-up ones return false to the activity.
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }
        View focus = liveTvActivity.getCurrentFocus();
        // Focus on a list row or the no-channel text means the list has focus; only there do left
        // and right step the category, and elsewhere they go back to the activity.
        boolean onRow = focus != null && (focus.getId() == R.id.ll_live_channel_item || focus.getId() == R.id.live_classic_no_channel);
        boolean listShown = channelLayout.getVisibility() == View.VISIBLE;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
                // With the list open the grid moves its own cursor; with no channels there is
                // nothing to step.
                if (listShown || channels.isEmpty()) {
                    return false;
                }
                // The first press shows the details, the next ones move through the category.
                if (infoLayout.getVisibility() == View.VISIBLE) {
                    // Wraps at the ends: with 5 channels, down on row 4 gives 0 and up on row 0
                    // gives 4.
                    select((selectedIndex + (keyCode == KeyEvent.KEYCODE_DPAD_DOWN ? 1 : -1) + channels.size()) % channels.size());
                }
                show(infoLayout);
                return true;
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (onRow) {
                    stepCategory(keyCode == KeyEvent.KEYCODE_DPAD_LEFT ? -1 : 1);
                }
                return onRow;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                // With nothing on screen, center opens the channel list.
                if (!listShown && infoLayout.getVisibility() == View.GONE) {
                    toggleChannelList();
                    return true;
                }
                // With the details up on a row not yet playing, center plays it now instead of
                // waiting out the 2 s.
                if (!listShown && selectedIndex != liveTvActivity.getChannelPosition(channels)) {
                    handler.removeCallbacks(autoPlay);
                    play(selectedIndex);
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    /** Back closes the list, then the details; false when none shows. */
    public boolean handleBackPressed() {
        // Back closes one layer at a time: the list first, then the details.
        if (channelLayout.getVisibility() == View.VISIBLE) {
            channelLayout.setVisibility(View.GONE);
            show(infoLayout);
            return true;
        }
        if (infoLayout.getVisibility() == View.VISIBLE) {
            hideInfo();
            return true;
        }
        return false;
    }
}
