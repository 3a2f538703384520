/*
 * Hosts a grid of live-TV players that the user fills one cell at a time. At start-up it decides
 * how many cells to create, either from a layout dialog or from the saved layout, after a
 * connection-limit check or a playlist notice. Each cell is a FrameLayout whose view id doubles as
 * the container id for a MultiScreenFragment. Choosing an empty cell opens a category and channel
 * picker in a separate container, and the picked channel replaces that cell's fragment, while
 * activeContainerIds records which cells hold a channel. A cell's player view can move into a
 * big-screen layout and back, with an info panel of channel and EPG details that hides itself
 * after five seconds.
 */
package com.zalnotec.androidx.videoplayer.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;
import com.zalnotec.androidx.videoplayer.MyApplication;
import com.zalnotec.androidx.videoplayer.base.BaseActivity;
import com.zalnotec.androidx.videoplayer.database.AppDatabase;
import com.zalnotec.androidx.videoplayer.fragments.CatchupChannelFragment;
import com.zalnotec.androidx.videoplayer.fragments.LiveCategoryFragment;
import com.zalnotec.androidx.videoplayer.fragments.MultiScreenFragment;
import com.zalnotec.androidx.videoplayer.models.ConnectionInfoModel;
import com.zalnotec.androidx.videoplayer.models.EPGModel;
import com.zalnotec.androidx.videoplayer.models.LiveChannelModel;
import com.zalnotec.androidx.videoplayer.models.LiveChannelWithEpgModel;
import com.zalnotec.androidx.videoplayer.models.XstreamUserInfoModel;
import com.zalnotec.androidx.videoplayer.utils.UtilMethods;
import com.zalnotec.androidx.videoplayer.views.FlowLayout;
import com.zalnotec.androidx.videoplayer.views.WDate;
import com.zalnotec.androidx.videoplayer.views.WDigitalClock;
import com.prime.tv.player.R;

import java.util.TimeZone;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Random;

import unnamed.AnalyticsTracker;
import unnamed.BackgroundTask;
import unnamed.DialogCallbacks;
import unnamed.DialogUtils;
import unnamed.AppUtils;
import unnamed.OptionsAdapter;
import unnamed.PlaybackManager;

public class MultiScreenActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = "MultiScreenActivity";

    /**
     * Picker fragment now shown in the extra container, or null; onBackPressedCompat and onKeyDown
     * branch on its type.
     */
    public Fragment currentFragment;
    /**
     * Container id of the cell last focused, clicked or edited, -1 until one is; being static, it
     * is shared by every instance of this activity.
     */
    public static int currentContainerId = -1;
    /**
     * Container ids of cells that hold a channel; this decides which popup options appear and
     * whether a click plays the cell or opens the picker.
     */
    public ArrayList<Integer> activeContainerIds = new ArrayList<>();

    /**
     * Set to this in onCreate and used as the Context for dialogs, Glide and intents, including
     * inside anonymous classes.
     */
    public MultiScreenActivity hostActivity;

    /**
     * Back unwinds one layer at a time: the channel list returns to categories for the same cell,
     * the category picker closes, a visible info panel hides, big screen returns to the grid with
     * focus going back to the clicked cell, and only from the plain grid does the exit dialog
     * show.
     */
    @Override
    public void onBackPressedCompat() {
        if (currentFragment instanceof CatchupChannelFragment) {
            showLiveCategory(selectedContainerId);
        } else if (currentFragment instanceof LiveCategoryFragment) {
            closeExtraFragment();
        } else if (infoLayout.getVisibility() == View.VISIBLE) {
            infoLayout.setVisibility(View.GONE);
            fullScreenLayout.requestFocus();
        } else if (bigScreenActive) {
            if (clickedView != null) {
                clickedView.requestFocus();
            }
            restoreFromBigScreen();
        } else {
            showExitDialog();
        }

    }

    /**
     * Handles the two views registered in bindViews: a tap on the big-screen area shows the info
     * panel for five seconds, and a tap on the panel hides it and returns focus to the big-screen
     * area.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.full_screen_layout) {
            infoLayout.setVisibility(View.VISIBLE);
            infoLayout.requestFocus();
            // Any earlier pending hide is cancelled first, so the panel stays for a full 5000 ms.
            infoHideHandler.removeCallbacks(hideInfoRunnable);
            infoHideHandler.postDelayed(hideInfoRunnable, 5000);
        } else if (id == R.id.rl_info) {
            infoLayout.setVisibility(View.GONE);
            fullScreenLayout.requestFocus();
        }
    }

    /**
     * Cell that the picker and big screen act on, -1 when none; onChannelSelected adds a fragment
     * only when it is not -1.
     */
    public static int selectedContainerId = -1;
    public FlowLayout flowLayout;
    public FrameLayout extraFragmentContainer;
    public View videoContainer;
    /**
     * Last id handed out by addVideoFrame; it is incremented before use, so on the first layout a
     * four-screen choice gives cells the ids 1 to 4.
     */
    public int frameIdCounter = 0;
    /**
     * fullScreenLayout receives the moved player view in big-screen mode; parentFullScreenLayout
     * is the wrapper whose visibility turns that mode on and off.
     */
    public FrameLayout fullScreenLayout,parentFullScreenLayout;
    /**
     * Formats EPG start and end times in the time zone stored in preferences.
     */
    public SimpleDateFormat timeFormat;

    public WDate liveDate;
    public WDigitalClock liveClock;
    public TextView channelNameView;
    public TextView channelNumberView;
    public ImageView channelLogo;
    public LinearLayout epgDetailsLayout;

    public TextView currentEpgTime;
    public TextView currentEpgName;
    public TextView currentEpgDescription;
    public ProgressBar epgProgress;

    public TextView nextEpgTime;
    public TextView nextEpgName;

    public TextView secondNextEpgTime;
    public TextView secondNextEpgName;

    public TextView epgHeaderText;
    public TextView noEpgView;
    public RelativeLayout infoLayout;
    public PopupWindow popupWindow; // popup window for options
    public FragmentManager fragmentManager; // Fragment Manager
    public ConnectionInfoModel connectionInfo;

    public View clickedView; // clicked view for back pressed from full screen tracking.
    public boolean bigScreenActive; // track full screen status.

    /**
     * Created with the activity, so it posts hideInfoRunnable on that thread; each caller removes
     * a pending run before posting, so only one hide is queued at a time.
     */
    private final Handler infoHideHandler = new Handler();
    private final Runnable hideInfoRunnable = new Runnable() {
        @Override
        public void run() {
            infoLayout.setVisibility(View.GONE);
        }
    };

    /**
     * Runs after bindViews, because showMultiInstructions can lead to selectLayoutType, which adds
     * views to flowLayout; connectionInfo must be read before that call, since every branch there
     * depends on its type.
     */
    private void initData() {
        timeFormat = AppUtils.createTimeFormat(hostActivity);
        timeFormat.setTimeZone(TimeZone.getTimeZone(MyApplication.getInstance().getPrefManager().getTimeZone()));
        fragmentManager = getSupportFragmentManager();

        // May be null; showMultiInstructions then does nothing and no cells are created.
        connectionInfo = getIntent().getParcelableExtra("connectionInfoModel");

        showMultiInstructions();
    }

    /**
     * Looks up every view the other methods use; onCreate calls it right after setContentView and
     * before initData, because later methods assume these fields are set.
     */
    private void bindViews() {
        flowLayout = findViewById(R.id.flowLayout);
        extraFragmentContainer = findViewById(R.id.extra_fragment_container);
        fullScreenLayout = findViewById(R.id.full_screen_layout);

        parentFullScreenLayout = findViewById(R.id.parent_full_screen_layout);
        infoLayout = findViewById(R.id.rl_info);

        liveDate = findViewById(R.id.live_date);
        liveClock = findViewById(R.id.live_clock);
        channelNameView = findViewById(R.id.live_classic_channel_name);
        channelNumberView = findViewById(R.id.live_full_channel_no);
        channelLogo = findViewById(R.id.live_full_channel_logo);
        epgDetailsLayout = findViewById(R.id.ll_epg_details);

        currentEpgTime = findViewById(R.id.live_classic_current_epg_time);
        currentEpgName = findViewById(R.id.live_classic_current_epg_name);
        currentEpgDescription = findViewById(R.id.live_classic_current_epg_description);
        epgProgress = findViewById(R.id.live_classic_epg_progress);

        nextEpgTime = findViewById(R.id.live_classic_next_epg_time);
        nextEpgName = findViewById(R.id.live_classic_next_epg_name);

        secondNextEpgTime = findViewById(R.id.live_classic_sec_next_epg_time);
        secondNextEpgName = findViewById(R.id.live_classic_sec_next_epg_name);
        noEpgView = findViewById(R.id.live_classic_no_epg);

        // Both clicks go to onClick, which branches on the view id.
        fullScreenLayout.setOnClickListener(this);
        infoLayout.setOnClickListener(this);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_screen);
        // Assigned before initData, which passes it to createTimeFormat.
        hostActivity = this;
        UtilMethods.setupWindow(this);
        bindViews();
        initData();

        AnalyticsTracker.getInstance().logEvent("ACTIVITY ", "Multi-Screen");
    }


    /**
     * While the category picker's category list is visible, every key except D-pad center is
     * consumed here and never reaches the default handling; center, and all keys in any other
     * state, go to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        UtilMethods.log("click123_",String.valueOf(currentFragment));
        if (currentFragment instanceof LiveCategoryFragment && keyCode != KeyEvent.KEYCODE_DPAD_CENTER) {
            if (((LiveCategoryFragment) currentFragment).categoryView.getVisibility() == View.VISIBLE) {
                UtilMethods.log("click123_","onKeyDown");
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The PlaybackManager registration and the analytics session are paired with onStop, so they
     * last only while the activity is started.
     */
    @Override
    public void onStart() {
        super.onStart();
        PlaybackManager.getInstance().register(this);
        AnalyticsTracker.getInstance().startSession();
    }

    @Override
    public void onStop() {
        super.onStop();
        PlaybackManager.getInstance().unregister();
        AnalyticsTracker.getInstance().endSession("Multiscreen", "EXO");
    }

    /**
     * Change the selected container to big screen layout.
     */
    public final void playOnBigScreen() {
        // Does nothing until onVideoViewAdded has set videoContainer.
        if (videoContainer != null) {
            if (fullScreenLayout != null) {
                // Clears any view left from an earlier big-screen session before the new one is
                // added.
                fullScreenLayout.removeAllViews();
            }
            // The cell's first child is the view that moves; it is taken out of the cell before
            // being added to fullScreenLayout, because a view can have only one parent.
            View childAt = ((ViewGroup) videoContainer).getChildAt(0);

            new StringBuilder().append("playOnBigScreen: ").append(((ViewGroup) videoContainer).getChildCount());
            ((ViewGroup) videoContainer).removeAllViews();

            parentFullScreenLayout.setVisibility(View.VISIBLE);
            if (childAt != null)
                fullScreenLayout.addView(childAt);
            // Read by onBackPressedCompat to decide that Back should call restoreFromBigScreen.
            bigScreenActive = true;

            // The fragment is found by the cell's id, since each cell hosts its fragment inside
            // itself.
            Fragment frag = fragmentManager.findFragmentById(selectedContainerId);
            UtilMethods.log("multi1234_ff", String.valueOf(frag));
            UtilMethods.log("multi1234_playOnBigScreen", "playOnBigScreen");
            if (frag instanceof MultiScreenFragment) {
                ((MultiScreenFragment) frag).enterBigScreen();
            }
        }
    }
    /**
     * Records the cell in both static ids, moves its view to big screen, and, if the cell holds a
     * MultiScreenFragment, fills the info panel from its channel and shows it for five seconds.
     */
    public final void onVideoViewAdded(int container_id) {
        UtilMethods.log("multu123__","videoAddedViewId");
        selectedContainerId = container_id;
        currentContainerId = container_id;
        // findViewById works with the container id because createVideoFrame set the cell's view id
        // to it.
        videoContainer = findViewById(container_id);
        UtilMethods.log("multu123__", String.valueOf(videoContainer));
        playOnBigScreen();

        Fragment frag = fragmentManager.findFragmentById(selectedContainerId);
        UtilMethods.log("multi1234_ff", String.valueOf(frag));
        if (frag instanceof MultiScreenFragment) {
            updateChannelInfo(((MultiScreenFragment) frag).channel);
            infoLayout.setVisibility(View.VISIBLE);
            infoLayout.requestFocus();
            infoHideHandler.removeCallbacks(hideInfoRunnable);
            infoHideHandler.postDelayed(hideInfoRunnable, 5000);
        }
    }

    /**
     * Passed to both picker fragments, so the category list and the channel list report back here;
     * it passes itself on when it creates the channel list, so that list can report the chosen
     * channel.
     */
    public DialogCallbacks.GroupSelectListener fragmentListener = new DialogCallbacks.GroupSelectListener() {
        @Override
        public void onGroupSelected(String groupName) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            // The channel list for the group replaces the category list in the same container, and
            // currentFragment is updated so Back returns to categories.
            currentFragment = CatchupChannelFragment.newInstance(connectionInfo, groupName, fragmentListener);
            ft.replace(R.id.extra_fragment_container, currentFragment, currentFragment.getClass().getName());
            ft.commit();
        }

        @Override
        public void onChannelSelected(LiveChannelWithEpgModel channelWithEpg) {
            // The picker is closed before the cell's fragment is replaced.
            closeExtraFragment();

            // Mark the selected container as active and show the chosen channel in it.
            if (!activeContainerIds.contains(selectedContainerId)) {
                activeContainerIds.add(selectedContainerId);
            }

            // selectedContainerId was set by showLiveCategory when the picker opened.
            if (selectedContainerId != -1) {
                addMultiScreenFragment(selectedContainerId, channelWithEpg);
            }
        }
    };

    /**
     * Shows the channel's name, number, logo and its current and next two EPG entries in the info panel.
     */
    private void updateChannelInfo(LiveChannelWithEpgModel liveTVModel) {
        // A null channel leaves the panel showing whatever it showed before.
        if (liveTVModel == null) {
            return;
        }
        LiveChannelModel channelModel = liveTVModel.getLiveTVModel();
        channelNameView.setText(channelModel.getName());
        channelNameView.setSelected(true);
        channelNumberView.setText(String.valueOf((int) channelModel.getNum()));

        // The TV icon is shown both while the logo loads and when loading fails.
        BaseRequestOptions<RequestOptions> options=new RequestOptions();
        options.placeholder(R.drawable.ic_smart_tv_svg);
        options.error(R.drawable.ic_smart_tv_svg);

        Glide.with(hostActivity).load(channelModel.getStream_icon())
                .apply(options)
                .into(channelLogo);


        // A null or empty EPG list shows the no-EPG text instead of the details block.
        if (liveTVModel.getEpg_list() != null && liveTVModel.getEpg_list().size() > 0) {
            noEpgView.setVisibility(View.GONE);
            epgDetailsLayout.setVisibility(View.VISIBLE);

            // epgPosition counts filled slots: 0 means the current programme is still to be
            // filled, 1 the next one, and 2 the one after.
            int epgPosition = 0;
            boolean hasCurrentEpg = false;
            // The two upcoming slots are cleared first, so entries from a previous channel do not
            // remain when this list has fewer upcoming entries.
            nextEpgName.setText("");
            nextEpgTime.setText("");
            secondNextEpgName.setText("");
            secondNextEpgTime.setText("");

            // Entries are taken in list order: those already ended are skipped, the first one not
            // yet ended fills the current slot, and the following two fill the upcoming slots. For
            // example, at 10:15 with entries ending at 10:00, 11:00, 12:00, 13:00 and 14:00, the
            // 10:00 one is skipped, the 11:00 one is current, the 12:00 and 13:00 ones are next,
            // and the loop breaks before 14:00.
            for (int i = 0; i < liveTVModel.getEpg_list().size(); i++) {
                EPGModel epgChannel = liveTVModel.getEpg_list().get(i);
                long epgEndTime = epgChannel.getEnd_time();
                if (epgEndTime > System.currentTimeMillis()) {
                    if (epgPosition == 0) {
                        epgPosition++;
                        hasCurrentEpg = true;
                        currentEpgName.setText(epgChannel.getProgramme_title());
                        currentEpgDescription.setText(epgChannel.getProgramme_desc());
                        currentEpgTime.setText(String.format("%s - %s", timeFormat.format(epgChannel.getStart_time()), timeFormat.format(epgChannel.getEnd_time())));
                        long startTime = epgChannel.getStart_time();
                        long endTime = epgChannel.getEnd_time();

                        // Example: a programme from 10:00 to 11:00 viewed at 10:15 gives a max of
                        // 3,600,000 ms and a progress of 900,000 ms, a quarter-full bar.
                        long duration = endTime - startTime;
                        long elapsed = System.currentTimeMillis() - startTime;

                        epgProgress.setMax((int) duration);
                        epgProgress.setProgress((int) elapsed);

                    } else if (epgPosition == 1) {
                        epgPosition++;
                        nextEpgName.setText(epgChannel.getProgramme_title());
                        nextEpgTime.setText(String.format("%s - %s", timeFormat.format(epgChannel.getStart_time()), timeFormat.format(epgChannel.getEnd_time())));

                    } else if (epgPosition == 2) {
                        secondNextEpgName.setText(epgChannel.getProgramme_title());
                        secondNextEpgTime.setText(String.format("%s - %s", timeFormat.format(epgChannel.getStart_time()), timeFormat.format(epgChannel.getEnd_time())));
                        // The third upcoming entry fills the last slot, so the loop stops.
                        break;
                    }
                }
            }
            // When every entry has ended, all text is cleared and the no-EPG view replaces the
            // details.
            if (!hasCurrentEpg) {
                currentEpgName.setText("");
                currentEpgDescription.setText("");
                currentEpgTime.setText("");
                nextEpgName.setText("");
                nextEpgTime.setText("");
                secondNextEpgName.setText("");
                secondNextEpgTime.setText("");
                noEpgView.setVisibility(View.VISIBLE);
                epgDetailsLayout.setVisibility(View.GONE);
            }
        } else {
            noEpgView.setVisibility(View.VISIBLE);
            epgDetailsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Each call creates one cell with the next id, holding a blank MultiScreenFragment, and
     * appends it to the FlowLayout.
     */
    public final void addVideoFrame() {
        // Create a new FrameLayout
        frameIdCounter++;
        View frameLayout = createVideoFrame(frameIdCounter);

        // Add the new FrameLayout to the FlowLayout
        flowLayout.addView(frameLayout, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Exit finishes the activity; restart opens a fresh MultiScreenActivity with the same
     * connection before finishing this one, so the start-up flow and the layout choice run again.
     */
    public final void showExitDialog() {
        DialogUtils.showExitDialog(hostActivity, new DialogCallbacks.ExitCallback() {
            @Override
            public void onExit() {
                finish();
            }

            @Override
            public void onRestart() {
                Intent intent = new Intent(hostActivity, MultiScreenActivity.class);
                intent.putExtra("connectionInfoModel", connectionInfo);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Asks for the layout type (or uses the saved one when the dialog is disabled)
     * and adds one video frame per screen of that layout.
     */
    public final void selectLayoutType() {
        // Both branches map a layout constant to a cell count the same way: LAYOUT_2 gives 2,
        // LAYOUT_3A and LAYOUT_3B give 3, LAYOUT_4A and LAYOUT_4B give 4, LAYOUT_6 gives 6, and
        // any other value gives 0, so no cells are added. The type is passed to flowLayout only
        // after the cells exist.
        if (MyApplication.getInstance().getPrefManager().isLayoutDialogEnabled()) {
            DialogUtils.showLayoutDialog(hostActivity, new DialogCallbacks.LayoutTypeCallback() {
                @Override
                public void onLayoutTypeSelected(int layoutType) {
                    UtilMethods.log("multi1231_layoutType", String.valueOf(layoutType));
                    int screenCount = 0;
                    if (layoutType == FlowLayout.LAYOUT_2) {
                        screenCount = 2;
                    } else if (layoutType == FlowLayout.LAYOUT_4A || layoutType == FlowLayout.LAYOUT_4B) {
                        screenCount = 4;
                    } else if (layoutType == FlowLayout.LAYOUT_3A || layoutType == FlowLayout.LAYOUT_3B) {
                        screenCount = 3;
                    } else if (layoutType == FlowLayout.LAYOUT_6) {
                        screenCount = 6;
                    }
                    UtilMethods.log("multi1231_screenCount", String.valueOf(screenCount));
                    AnalyticsTracker.logMessage("MULTISCREEN SCREEN COUNT:" + screenCount, hostActivity);

                    for (int i = 0; i < screenCount; i++) {
                        addVideoFrame();
                    }
                    flowLayout.setCurrentLayoutType(layoutType);
                }
            });
        } else {
            // With the dialog turned off, the saved layout type is used directly.
            int layoutType = MyApplication.getInstance().getPrefManager().getLayoutType();
            int screenCount = 0;
            if (layoutType == FlowLayout.LAYOUT_2) {
                screenCount = 2;
            } else if (layoutType == FlowLayout.LAYOUT_4A || layoutType == FlowLayout.LAYOUT_4B) {
                screenCount = 4;
            } else if (layoutType == FlowLayout.LAYOUT_3A || layoutType == FlowLayout.LAYOUT_3B) {
                screenCount = 3;
            } else if (layoutType == FlowLayout.LAYOUT_6) {
                screenCount = 6;
            }
            UtilMethods.log("multi1231_screenCount", String.valueOf(screenCount));
            AnalyticsTracker.logMessage("MULTISCREEN SCREEN COUNT:" + screenCount, hostActivity);
            for (int i = 0; i < screenCount; i++) {
                addVideoFrame();
            }
            flowLayout.setCurrentLayoutType(layoutType);
        }
    }

    @SuppressLint("StaticFieldLeak")
    public final void checkMaxConnections() {
        new BackgroundTask<Void, Void>() {
            public XstreamUserInfoModel xstreamUserInfoModel;

            @Override
            public Void doInBackground(Void... voids) {
                // User info is looked up under the parent profile when there is one (an id above
                // 0), otherwise under this profile's uid.
                long parentId = connectionInfo.getParent_profile_id() > 0 ? connectionInfo.getParent_profile_id() : connectionInfo.getUid();
                // Runs in doInBackground; the result is kept in the task's field so onPostExecute
                // can read it.
                xstreamUserInfoModel = AppDatabase.getInstance(hostActivity).getXstreamUserInfo(parentId);
                return null;
            }

            @Override
            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // With a connection limit the layout is chosen after the user continues past the
                // limit dialog; without one it is chosen at once.
                if (xstreamUserInfoModel != null && xstreamUserInfoModel.getMax_connection() != null) {
                    // The limit value fills both placeholders of the message string.
                    DialogUtils.showMessageDialog(hostActivity, hostActivity.getString(R.string.multiscreen_popup_msg, xstreamUserInfoModel.getMax_connection(), xstreamUserInfoModel.getMax_connection()), new DialogCallbacks.ConnectionLimitCallback() {
                        @Override
                        public void onContinue() {
                            selectLayoutType();
                        }
                    });
                } else {
                    selectLayoutType();
                }
            }
        }.execute();
    }


    public final void handleContainerLongPress(View view, int container_id) {
        showContainerPopup(view, container_id);
    }

    /**
     * Only one popup exists at a time; any previous one is dismissed before a new one is built.
     * The options depend on whether the cell holds a channel, and a tapped item is matched by
     * comparing its label with the string resources, so those labels must stay distinct.
     */
    public final void showContainerPopup(final View anchor, final int container_id) {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        LayoutInflater layoutInflater = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.layout_popup, null);

        RecyclerView recyclerView = popupView.findViewById(R.id.recycler_popup);
        recyclerView.setLayoutManager(new LinearLayoutManager(hostActivity));

        // The last argument makes the popup focusable, so it takes key input while shown.
        popupWindow = new PopupWindow(popupView, (int) hostActivity.getResources().getDimension(R.dimen.popup_dialog_width), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        final ArrayList<String> options = new ArrayList<>();
        if (activeContainerIds.contains(container_id)) {
            options.add(hostActivity.getString(R.string.multi_do_full_screen));
            options.add(hostActivity.getString(R.string.multi_change_media));
            options.add(hostActivity.getString(R.string.multi_stop_media));
            options.add(hostActivity.getString(R.string.change_aspect_ratio));
        } else {
            options.add(hostActivity.getString(R.string.multi_add_media));
        }
        options.add(hostActivity.getString(R.string.popup_close));
        OptionsAdapter optionsAdapter = new OptionsAdapter(hostActivity, options, new OptionsAdapter.ItemClickListener() {
            @Override
            public void onItemClick(OptionsAdapter.PopupViewHolder viewHolder, int position) {
                String item = options.get(position);
                if (item.equals(hostActivity.getString(R.string.multi_add_media))) {
                    // Adding and changing media both open the category picker for this cell; the
                    // new channel then replaces the cell's fragment in onChannelSelected.
                    showLiveCategory(container_id);
                } else if (item.equals(hostActivity.getString(R.string.multi_change_media))) {
                    showLiveCategory(container_id);
                } else if (item.equals(hostActivity.getString(R.string.change_aspect_ratio))) {
                    Fragment frag = fragmentManager.findFragmentById(container_id);
                    if (frag != null) {
                        ((MultiScreenFragment) frag).changeAspectRatio();
                    }
                } else if (item.equals(hostActivity.getString(R.string.multi_stop_media))) {
                    // The cast to Integer makes ArrayList.remove drop the id by value instead of
                    // treating it as an index.
                    activeContainerIds.remove((Integer) container_id);
                    // A fragment with a null channel replaces the playing one, leaving the cell
                    // empty.
                    addMultiScreenFragment(container_id, null);
                } else if (item.equals(hostActivity.getString(R.string.multi_do_full_screen))) {
                    Fragment frag = fragmentManager.findFragmentById(container_id);
                    hostActivity.startActivity(new Intent(hostActivity, StandaloneActivity.class).putExtra("liveChannelWithEpgModel", ((MultiScreenFragment) frag).getChannelModel()).putExtra("connectionInfoModel", hostActivity.connectionInfo));
                }
                // Every option, close included, dismisses the popup after its action.
                popupWindow.dismiss();
            }
        });
        recyclerView.setAdapter(optionsAdapter);
        // Show the popup window near the clicked view
        if (popupWindow != null && anchor != null) {
            // showAsDropDown places the popup below the anchor; these offsets move it 100 px right
            // and up by half the anchor's height, so a 300 px cell gives yPos -150 and the popup
            // starts at the cell's middle.
            int xPos = 100;
            int yPos = -(anchor.getHeight() / 2);
            popupWindow.showAsDropDown(anchor, xPos, yPos);
        }
    }

    /**
     * Records the cell being edited in both static ids, then shows the category picker in the
     * extra container and makes it currentFragment.
     */
    public void showLiveCategory(int container_id) {
        selectedContainerId = container_id;
        currentContainerId = container_id;
        extraFragmentContainer.setVisibility(View.VISIBLE);
        FragmentTransaction ft = fragmentManager.beginTransaction();
        currentFragment = LiveCategoryFragment.newInstance(connectionInfo, "multi_screen", fragmentListener, false);
        ft.replace(R.id.extra_fragment_container, currentFragment, currentFragment.getClass().getName());
        ft.commit();
    }

    /**
     * Reverses playOnBigScreen: the player view goes back into the cell, the big-screen wrapper
     * and the info panel are hidden, and the fragment is told to exit big screen. Does nothing
     * when no cell has been moved.
     */
    public final void restoreFromBigScreen() {
        if (videoContainer != null) {
            View childAt = fullScreenLayout.getChildAt(0);

            fullScreenLayout.removeAllViews();
            ((ViewGroup) videoContainer).addView(childAt);

            parentFullScreenLayout.setVisibility(View.GONE);
            bigScreenActive = false;
            Fragment frag = fragmentManager.findFragmentById(selectedContainerId);
            UtilMethods.log("multi1234_ff", String.valueOf(frag));
            infoLayout.setVisibility(View.GONE);
            if (frag instanceof MultiScreenFragment) {
                ((MultiScreenFragment) frag).exitBigScreen();
            }
        }

    }


    /**
     * Hides and empties the picker container and clears currentFragment, so Back and onKeyDown
     * stop treating a picker as open.
     */
    public final void closeExtraFragment() {
        extraFragmentContainer.setVisibility(View.GONE);
        extraFragmentContainer.removeAllViews();
        currentFragment = null;
    }

    /**
     * Gate before the layout choice: portal and onestream connections check the connection limit
     * first, playlist connections show a notice first, and any other type, or a null connection,
     * creates no cells.
     */
    public final void showMultiInstructions() {
        if (connectionInfo != null) {
            if (connectionInfo.getType().equalsIgnoreCase("portal") || connectionInfo.getType().equalsIgnoreCase("onestream")) {
                new StringBuilder().append("showMultiInstructionDialog: 2").append(connectionInfo.toString());
                checkMaxConnections();
            } else if (connectionInfo.getType().equalsIgnoreCase("playlist")) {
                DialogUtils.showMessageDialog(hostActivity, "Please make sure your playlist supports multiple request at a time.", () -> {
                    selectLayoutType();
                });
            }
        }
    }

    /**
     * Puts a new multi screen fragment into the container, showing the given
     * channel model (or no channel when it is null).
     */
    public final Fragment addMultiScreenFragment(int container_id, LiveChannelWithEpgModel channelModel) {
        Fragment fragment;
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // nextInt(9) returns 0 to 8, so rand is between 2 and 10; it is passed to the fragment as
        // given.
        int rand = new Random().nextInt(9) + 2;
        // Clicks and long clicks inside the fragment go to the same handlers as the cell's own
        // listeners.
        fragment = MultiScreenFragment.newInstance(container_id, channelModel, new MultiScreenFragment.FragmentListener() {
            @Override
            public void onFragmentClick(int container_id) {
                onFlowFragmentClick(container_id);
                String onClick = "onfragclick:id: " + container_id;
            }

            @Override
            public void onFragmentLongClick(View view, int container_id) {
                handleContainerLongPress(view, container_id);
            }
        }, rand);
        // replace drops any fragment already in the cell, so each cell holds exactly one fragment.
        ft.replace(container_id, fragment, "");
        // Allowing state loss lets the swap go through even when it is committed after the
        // activity's state has been saved.
        ft.commitAllowingStateLoss();
        return fragment;
    }

    /**
     * Create FrameLayout which is to be displayed in the flow layout.
     */
    public final View createVideoFrame(final int container_id) {
        // Create a FrameLayout programmatically
        final FrameLayout frameLayout = new FrameLayout(this);
        // The frame is focusable so D-pad navigation can move between cells and fire the focus
        // listener.
        frameLayout.setBackgroundResource(R.drawable.bg_multi_player);
        frameLayout.setFocusable(true);
        frameLayout.setFocusableInTouchMode(true);
        // The view id equals the container id, which lets fragment transactions and findViewById
        // address this cell.
        frameLayout.setId(container_id);
        frameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String onClick = "onClick: frameLayout " + frameLayout.getId();
                // Remembered so that Back from big screen can return focus to this cell.
                clickedView = frameLayout;
                onFlowFragmentClick(container_id);
            }
        });
        frameLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                handleContainerLongPress(v, container_id);
                return true;
            }
        });

        frameLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String focus_changed = "onFocusChange: called---" + hasFocus;
                // Focus changes are forwarded only when the cell holds a MultiScreenFragment;
                // gaining focus also makes this the current cell.
                Fragment frag = fragmentManager.findFragmentById(container_id);
                if (frag instanceof MultiScreenFragment) {
                    if (hasFocus) {
                        currentContainerId = container_id;
                        ((MultiScreenFragment) frag).onFocusGained();
                    } else {
                        ((MultiScreenFragment) frag).onFocusLost();
                    }
                }
            }
        });
        // Every new cell starts with an empty fragment, so later lookups by container id find one.
        addMultiScreenFragment(container_id, null);
        return frameLayout;
    }


    /**
     * In an active cell that is not playing, the cell takes focus and its fragment is told so; a
     * playing cell opens StandaloneActivity with its channel and the connection; an empty cell
     * opens the channel picker.
     */
    public final void onFlowFragmentClick(int container_id) {
        String frameClick = "onFlowFragmentClick: called:" + container_id;
        if (activeContainerIds.contains(container_id)) {
            currentContainerId = container_id;
            MultiScreenFragment frag = (MultiScreenFragment) fragmentManager.findFragmentById(container_id);
            if (!frag.isPlaying()) {
                findViewById(container_id).requestFocus();
                frag.onFocusGained();
            } else {
                hostActivity.startActivity(new Intent(hostActivity, StandaloneActivity.class).putExtra("liveChannelWithEpgModel", frag.getChannelModel()).putExtra("connectionInfoModel", hostActivity.connectionInfo));
            }
        } else {
            showLiveCategory(container_id);
        }

    }
}
