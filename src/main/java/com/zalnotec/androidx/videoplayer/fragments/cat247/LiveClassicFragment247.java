/*
 * Shows one channel category as a list beside the player of the host LiveTVActivity247, along with
 * guide details for the highlighted channel, search, sorting, a header menu, category switching
 * and Cast playback. setCurrentGroup is the hub: it writes the category name and starts
 * loadChannelList, which reads that group on a background task from the activity's p2pPeers map or
 * the database, sorts it by the saved sort type and hands it to showChannels to build the grid
 * adapter. Highlighting a row calls showCurrentChannel, which debounces loadCurrentEpg through
 * refreshHandler. Taps pass a parental check and then play in the activity, go full screen or open
 * an external player. The fragment shares currentChannel, currentGroupName and channelList with
 * the activity through its public fields, so hostActivity must be set in onCreate before any view
 * work.
 */
package com.zalnotec.androidx.videoplayer.fragments.cat247;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.mediarouter.app.MediaRouteButton;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.zalnotec.androidx.videoplayer.MyApplication;
import com.zalnotec.androidx.videoplayer.activities.DashBoardActivity;
import com.zalnotec.androidx.videoplayer.activities.FetchDataActivity;
import com.zalnotec.androidx.videoplayer.activities.LiveTVActivity247;
import com.zalnotec.androidx.videoplayer.activities.SettingListActivity;
import com.zalnotec.androidx.videoplayer.database.AppDatabase;
import com.zalnotec.androidx.videoplayer.models.BaseModel;
import com.zalnotec.androidx.videoplayer.models.ConnectionInfoModel;
import com.zalnotec.androidx.videoplayer.models.EPGModel;
import com.zalnotec.androidx.videoplayer.models.LiveChannel247WithEpgModel;
import com.zalnotec.androidx.videoplayer.models.LiveChannelModel247;
import com.zalnotec.androidx.videoplayer.models.RemoteConfigModel;
import com.zalnotec.androidx.videoplayer.utils.UtilMethods;
import com.zalnotec.androidx.videoplayer.views.LiveVerticalGridView;
import com.zalnotec.androidx.videoplayer.views.SearchEditTextView;
import com.zalnotec.androidx.videoplayer.views.WDate;
import com.zalnotec.androidx.videoplayer.views.WDigitalClock;
import com.prime.tv.player.R;

import java.util.TimeZone;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import unnamed.ChannelListAdapter;
import unnamed.ChannelReporter;
import unnamed.ConnectivityMonitor;
import unnamed.DialogCallbacks;
import unnamed.DialogUtils;
import unnamed.AppUtils;
import unnamed.ParentalControlHelper;
import unnamed.NetworkSpeedListener;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.core.content.ContextCompat;
import unnamed.AppConstants;
import unnamed.BackgroundTask;
import unnamed.RequestNames;
import unnamed.AnalyticsTracker;
import androidx.annotation.NonNull;

/**
 * Implements OnClickListener because bindViews registers this fragment on nine views. onClick then
 * dispatches on the view id.
 */
public class LiveClassicFragment247 extends Fragment implements OnClickListener {

    public static final String TAG = "LiveClassicFragment";
    public static final String ARG_PARAM1 = "param1";
    public static final String ARG_PARAM2 = "param2";
    /**
     * Static, so every instance shares it. playOnCast sets it after queueLoad, and
     * handleSessionEnded clears it. While it is true, a tap on the player view is ignored.
     */
    public static boolean isCastPlaying;
    /**
     * Static. It is filled in onCreate from FetchDataActivity.checkDataFetched for the current
     * connection.
     */
    public static boolean isRefreshNeeded;

    /**
     * Copied in onCreate from the argument bundle that newInstance filled.
     */
    public String firstArgument;
    public String secondArgument;
    public RelativeLayout channelLayout;
    public LinearLayout liveLayout;

    public RelativeLayout channelTopLayout;
    public LiveVerticalGridView channelGrid;
    public ProgressBar channelProgressBar;
    public TextView noChannelText;
    public WDate dateView;
    public WDigitalClock clockView;
    public TextView categoryNameText;
    public ImageView leftCategoryButton;
    public ImageView rightCategoryButton;
    public ImageView aspectRatioButton;
    public TextView channelNameText;
    public TextView p2pIndicatorText;
    public View p2pView;

    public LinearLayout epgDetailsLayout;
    public TextView currentEpgTimeText;
    public TextView currentEpgNameText;
    public TextView currentEpgDescriptionText;
    public ProgressBar epgProgressBar;
    public View playerView;

    public TextView nextEpgTimeText;
    public TextView nextEpgNameText;

    public TextView secondNextEpgTimeText;
    public TextView secondNextEpgNameText;
    public TextView noEpgText;

    public FrameLayout castFrame;
    public ImageView castOnButton;
    public ImageView castOffButton;
    public ImageView searchButton;
    public ImageView menuButton;

    public RelativeLayout searchHeaderLayout;
    public ImageView searchBackButton;
    public SearchEditTextView searchEditText;
    public ImageView searchCancelButton;

    /**
     * Full list of the current category as loaded. Search results are shown from filtered copies
     * and never replace it, so closing search restores the list with showChannels(channelList).
     * loadChannelList swaps the whole reference on the main thread.
     */
    public List<BaseModel> channelList = new ArrayList<>();

    /**
     * Set in onCreate by casting getActivity(), so this fragment only works inside
     * LiveTVActivity247. Nearly every method reads the activity's currentChannel, currentGroupName
     * or channelList through it.
     */
    public LiveTVActivity247 hostActivity;

    /**
     * Adapter position of the last highlighted row, updated by the grid's selection listener.
     * onKeyPressed checks it for 0 to decide whether D-pad up should leave the list for the search
     * controls.
     */
    public int selectedPosition;

    public TextView downloadSpeedText;
    /**
     * Last non-null name passed to setCurrentGroup. selectDefaultCategory copies it back to the
     * activity instead of picking a new category.
     */
    public String currentGroupName;
    /**
     * Only one header menu exists at a time. showPopupMenu dismisses the previous window before
     * creating a new one, and each menu item dismisses it before acting.
     */
    public PopupWindow popupWindow;

    /**
     * Created and started by initChannelLoader. It is registered with speedListener in onResume,
     * unregistered in onPause and stopped in onDestroy.
     */
    public ConnectivityMonitor connectivityMonitor;
    public ConnectionInfoModel connectionInfo;
    public ChannelListAdapter channelAdapter;

    /**
     * Built only on non-TV devices in bindViews. onResume adds it to castContext's session manager
     * and onPause removes it, both guarded against null.
     */
    public SessionManagerListener<CastSession> sessionListener;
    public CastContext castContext;
    public CastSession castSession;
    /**
     * Built by playOnCast from the current channel. loadMediaOnCast returns without loading while
     * it is null.
     */
    public MediaInfo mediaInfo;
    public MediaRouteButton castButton;
    /**
     * Written on the background thread of playOnCast and read in that task's onPostExecute, after
     * the rewrite and redirect resolution.
     */
    public String streamUrl = "";
    public HashMap<String, String> labelMap;
    /**
     * Time format from AppUtils.createTimeFormat with the preference time zone applied in
     * onCreate. loadCurrentEpg formats programme start and end times with it.
     */
    public SimpleDateFormat dateFormat;
    /**
     * Read once in onCreate from preferences. A click saves the channel to recents only when
     * recent_play is on and default_play is off.
     */
    public RemoteConfigModel remoteConfig;
    public ProgressDialog progressDialog;
    /**
     * Receives download and upload speeds from the connectivity monitor. It writes
     * downloadSpeedText through runOnUiThread, because view changes must happen on the main thread
     * whatever thread delivers the callback.
     */
    public NetworkSpeedListener speedListener =
            new NetworkSpeedListener() {
                @Override
                public void onSpeedUpdate(final double downloadSpeed, final double uploadSpeed) {

                    getHostActivity(LiveClassicFragment247.this)
                            .runOnUiThread(
                                    new Runnable() {
                                        @Override
                                        public void run() {

                                            String downloadSpeedStr = UtilMethods.formatSpeed(downloadSpeed, false);
                                            String uploadSpeedStr = UtilMethods.formatSpeed(uploadSpeed, false);

                                            // Speeds are written only while the date preference is
                                            // on. The same preference decides in bindViews whether
                                            // the date view is shown.
                                            if (MyApplication.getInstance().getPrefManager().isDateEnabled()) {
                                                getDownloadSpeedText(LiveClassicFragment247.this)
                                                        .setText(UtilMethods.combineSpeeds(downloadSpeedStr, uploadSpeedStr));
                                            }
                                        }
                                    });
                }
            };
    /**
     * Main-looper handler used only for the p2p indicator fade.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Posted 15 seconds after setP2pIndicatorEnabled(true) to swap the indicator background to its
     * faded drawable.
     */
    public Runnable p2pHideRunnable =
            new Runnable() {
                @Override
                public void run() {
                    getP2pView(LiveClassicFragment247.this)
                            .setBackground(
                                    ContextCompat.getDrawable(
                                            getHostActivity(LiveClassicFragment247.this), R.drawable.bg_p2p_alpha));
                }
            };
    /**
     * Channel whose guide is wanted. loadCurrentEpg captures it when it starts and drops its
     * result if this reference has changed by the time the result arrives.
     */
    public BaseModel selectedModel = null;

    /**
     * Separate main-looper handler for debouncing guide loads. showCurrentChannel removes any
     * pending epgRefreshRunnable before posting a new one.
     */
    public Handler refreshHandler = new Handler(Looper.getMainLooper());
    @SuppressLint("StaticFieldLeak")
    public Runnable epgRefreshRunnable = () -> loadCurrentEpg();

    /**
     * Fragments need a public no-argument constructor so the framework can re-create them. Values
     * are passed through newInstance's arguments instead.
     */
    public LiveClassicFragment247() {
    }

    /**
     * Stores both strings in the argument bundle, which the framework keeps across re-creation.
     * onCreate reads them back into firstArgument and secondArgument.
     */
    public static LiveClassicFragment247 newInstance(String param1, String param2) {
        LiveClassicFragment247 fragment = new LiveClassicFragment247();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Reloads the activity's current category and creates and starts a new ConnectivityMonitor for
     * all connection types. It runs from onCreateView and again from the menu's archive toggle
     * through refreshChannels.
     */
    private void initChannelLoader() {

        setCurrentGroup(hostActivity.currentGroupName);

        connectivityMonitor =
                new ConnectivityMonitor(ConnectivityMonitor.Type.ALL);

        connectivityMonitor.start();
    }

    /**
     * Comparator for the sort dialog's choice: 1 compares channel numbers, 3 compares names A to Z
     * ignoring case, and 4 compares Z to A. Any other type returns 0 for every pair. Models
     * wrapped in LiveChannel247WithEpgModel are unwrapped to their LiveChannelModel247 first.
     * Example with type 1: numbers 5 and 12 give 5 - 12 = -7, so channel 5 sorts before channel
     * 12.
     */
    public static int compareChannels(int sort_type, BaseModel model1, BaseModel model2) {
        if (sort_type == 1) {
            // Sort by number (numeric comparison)
            long num1 =
                    (model1 instanceof LiveChannel247WithEpgModel)
                            ? ((LiveChannel247WithEpgModel) model1).getLiveTVModel().getNum()
                            : ((LiveChannelModel247) model1).getNum();
            long num2 =
                    (model1 instanceof LiveChannel247WithEpgModel)
                            ? ((LiveChannel247WithEpgModel) model2).getLiveTVModel().getNum()
                            : ((LiveChannelModel247) model2).getNum();
            return (int) (num1 - num2);
        } else if (sort_type == 3) {
            // Sort by name (A-Z)
            String name1 =
                    (model1 instanceof LiveChannel247WithEpgModel)
                            ? ((LiveChannel247WithEpgModel) model1).getLiveTVModel().getName()
                            : ((LiveChannelModel247) model1).getName();
            String name2 =
                    (model1 instanceof LiveChannel247WithEpgModel)
                            ? ((LiveChannel247WithEpgModel) model2).getLiveTVModel().getName()
                            : ((LiveChannelModel247) model2).getName();
            // Case is ignored, so "news" and "News" compare as 0. Because Collections.sort is
            // stable, they keep their loaded order relative to each other.
            return name1.compareToIgnoreCase(name2);
        } else if (sort_type == 4) {
            // Sort by name (Z-A)
            String name1 =
                    (model1 instanceof LiveChannel247WithEpgModel)
                            ? ((LiveChannel247WithEpgModel) model1).getLiveTVModel().getName()
                            : ((LiveChannelModel247) model1).getName();
            String name2 =
                    (model1 instanceof LiveChannel247WithEpgModel)
                            ? ((LiveChannel247WithEpgModel) model2).getLiveTVModel().getName()
                            : ((LiveChannelModel247) model2).getName();
            // Swapping the operands reverses the order. "Arts" against "Zoo" gives a positive
            // result here, so "Zoo" comes first.
            return name2.compareToIgnoreCase(name1); // reversed order for Z-A
        }
        // Default: no sorting (keep original order)
        return 0;
    }

    /**
     * Saves the chosen type to preferences first, so the next loadChannelList sorts the same way.
     * It then sorts channelList in place and refreshes the adapter. A null or empty list saves
     * nothing. Since unknown types compare every pair as 0 and the sort is stable, a type such as
     * 2 keeps the loaded order.
     */
    private void sortChannels(final int sort_type) {
        if (channelList != null && channelList.size() > 0) {
            saveSortType(sort_type);

            // Any exception thrown by the comparator is swallowed here, and the adapter is still
            // notified below.
            try {
                Collections.sort(channelList, (model1, model2) -> compareChannels(sort_type, model1, model2));
            } catch (Exception e) {
            }

            if (channelAdapter != null) {
                channelAdapter.notifyDataSetChanged();
            }
        }
    }


    /**
     * Builds a new ChannelListAdapter on every call, so the list shown may be channelList or a
     * filtered copy. It sets up the grid for TV or touch devices, restores the selection to the
     * playing channel, wires highlight tracking and shows the playing channel's name and guide. A
     * null or empty list shows the no-channel text instead and gives it focus.
     */
    private void showChannels(final List<BaseModel> channels) {
        // One-element array so the anonymous selection listener can swap the highlighted view; a
        // captured local variable cannot be reassigned from inside it.
        final View[] lastHighlightedView = {null};

        if (channels != null && channels.size() > 0) {
            channelGrid.setVisibility(View.VISIBLE);
            noChannelText.setVisibility(View.GONE);

            channelAdapter = new ChannelListAdapter(
                            hostActivity,
                            channels,
                            hostActivity.currentChannel,
                            true,
                            new ChannelListAdapter.ChannelActionListener() {
                                // A plain tap goes through handleChannelClick with
                                // INTERNAL_PLAYER, so the parental check runs. It then shows the
                                // tapped row's name and guide.
                                @Override
                                public void onChannelClick(RecyclerView.ViewHolder holder, LiveChannelModel247 channel, int position) {
                                    handleChannelClickStatic(LiveClassicFragment247.this, channels, channel, position, RequestNames.INTERNAL_PLAYER);
                                    showChannelInfo(LiveClassicFragment247.this, channels.get(position));
                                }

                                // Popup options carry the chosen player package and whether a long
                                // click opened the popup. They skip the parental check and go
                                // straight to onChannelClick.
                                @Override
                                public void onPopupOption(RecyclerView.ViewHolder holder, LiveChannelModel247 channel, int position, String option, boolean fromLongClick) {
                                    dispatchChannelClick(LiveClassicFragment247.this, channels, channel, position, option, fromLongClick);
                                }

                                @Override
                                public void onRemovedFromRecent(int removedPosition) {

                                }
                            },
                            connectionInfo
                    );

            // TV devices get a single column with no wrap from the last row to the first. Other
            // devices get a one-column GridLayoutManager.
            if (AppUtils.isTvDevice(hostActivity)) {
                channelGrid.setNumColumns(1);
                channelGrid.setLoop(false);
            } else {
                channelGrid.setLayoutManager(new GridLayoutManager(hostActivity, 1));
            }

            // Keeps focus on the same item when the grid lays out again, as happens after
            // notifyDataSetChanged from sorting.
            channelGrid.setPreserveFocusAfterLayout(true);
            // The adapter gets the category name currently in the header text, or null when the
            // header view is absent.
            channelAdapter.setGroupName(categoryNameText != null ? categoryNameText.getText().toString() : null);
            channelGrid.setAdapter(channelAdapter);

            // The activity reports -1 when the playing channel is not in this list. In that case
            // the grid keeps its default position.
            int playingIndex = hostActivity.indexOfItem(channels);
            if (playingIndex != -1) {
                channelGrid.setSelectedPosition(playingIndex);
                channelGrid.scrollToPosition(playingIndex);
            }

            // Keeps exactly one row name marked as selected: the previous view is cleared before
            // the new one is set. It also records the position and shows that row's details.
            channelGrid.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
                @Override
                public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                    super.onChildViewHolderSelected(parent, child, position, subposition);
                    try {
                        View oldView = lastHighlightedView[0];
                        if (oldView != null) {
                            oldView.setSelected(false);
                        }
                        // Exceptions here are printed and swallowed. If one occurs before the last
                        // step, selectedPosition keeps its old value.
                        ChannelListAdapter.ChannelViewHolder viewHolder = (ChannelListAdapter.ChannelViewHolder) child;
                        View currentView = viewHolder.channelName;
                        lastHighlightedView[0] = currentView;
                        currentView.setSelected(true);

                        showChannelInfo(LiveClassicFragment247.this, channels.get(position));

                        selectedPosition = position;

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Focus goes to the grid whenever a list is shown. This is why filterChannels hands
            // focus back to the search field afterwards.
            channelGrid.requestFocus();

            // After a new list appears, the info panel shows the playing channel rather than the
            // first row.
            BaseModel playing = hostActivity.currentChannel;
            showCurrentChannel(
                    LiveTVActivity247.isLiveTvModel(playing) ? ((LiveChannel247WithEpgModel) playing).getLiveTVModel() :
                            (LiveChannelModel247) playing
            );
        } else {
            // The no-channel text is made focusable and focused so onKeyPressed still finds a
            // focused view with its id. Left and right can then leave an empty category.
            channelGrid.setVisibility(View.GONE);
            noChannelText.setVisibility(View.VISIBLE);
            noChannelText.setFocusable(true);
            noChannelText.requestFocus();
        }
    }


    /**
     * Case-insensitive substring match on channel names in channelList. The result is shown
     * through showChannels and channelList is left unchanged. The element type is decided from the
     * first element only. Null names never match. An empty keyword matches every named channel, so
     * clearing the text shows the full list again. Example: keyword "new" matches "News 1" and
     * "RENEWAL".
     */
    private void filterChannels(String key_word) {
        if (channelList == null || channelList.isEmpty()) return;

        // Both branches do the same filtering; they differ only in whether each element is
        // unwrapped from LiveChannel247WithEpgModel before its name is read.
        if (LiveTVActivity247.isLiveTvModel(channelList.get(0))) {
            List<LiveChannel247WithEpgModel> filtered = new ArrayList<>();
            for (int i = 0; i < channelList.size(); i++) {
                LiveChannel247WithEpgModel model = (LiveChannel247WithEpgModel) this.channelList.get(i);
                String name = model.getLiveTVModel().getName();
                if (name != null && name.toLowerCase().contains(key_word.toLowerCase()))
                    filtered.add(model);
            }

            // showChannels moved focus to the grid. While the search header is open, focus returns
            // to the search field so typing can continue.
            showChannels(new ArrayList<BaseModel>(filtered));
            if (searchHeaderLayout.getVisibility() == View.VISIBLE)
                searchEditText.requestFocus();
        } else {
            List<LiveChannelModel247> filtered = new ArrayList<>();
            for (int i = 0; i < channelList.size(); i++) {
                LiveChannelModel247 model = (LiveChannelModel247) this.channelList.get(i);
                String name = model.getName();
                if (name != null && name.toLowerCase().contains(key_word.toLowerCase()))
                    filtered.add(model);
            }

            showChannels(new ArrayList<BaseModel>(filtered));
            if (searchHeaderLayout.getVisibility() == View.VISIBLE)
                searchEditText.requestFocus();
        }
    }

    /**
     * Moves to the next category in the activity's channelList, wrapping from the last to the
     * first. Archive categories are skipped by recursing. When RequestNames.SKIP_NON_24_CATEGORIES
     * is on, names without "24" are skipped too. A parental category goes through
     * navigateCategory's PIN dialog; any other category loads through setCurrentGroup. Example
     * with four categories and current index 3: the candidate is index 0.
     */
    private void selectNextCategory() {
        UtilMethods.log("right123_", "onRightClick");
        UtilMethods.log("right123_", String.valueOf(hostActivity.channelList));

        // Does nothing when the activity has no category list or getCurrentIndex reports -1.
        if (hostActivity.channelList != null && hostActivity.getCurrentIndex() != -1) {
            int currentIndex = hostActivity.getCurrentIndex();
            LiveChannelModel247 nextCategory;
            if (currentIndex == hostActivity.channelList.size() - 1) {
                nextCategory = hostActivity.channelList.get(0);
                // currentGroupName is assigned before the skip checks, so even a category that
                // is then skipped becomes the activity's current name.
                hostActivity.currentGroupName = nextCategory.getCategory_name();
            } else {
                nextCategory = hostActivity.channelList.get(currentIndex + 1);
                hostActivity.currentGroupName = nextCategory.getCategory_name();
            }
            if (nextCategory.isArchive()) {
                selectNextCategory();
            } else if (!nextCategory.getCategory_name().contains("24") && RequestNames.SKIP_NON_24_CATEGORIES) {
                selectNextCategory();
            } else {
                if (nextCategory.isParental_control()) {
                    navigateCategory("right", nextCategory);
                } else setCurrentGroup(nextCategory.getCategory_name());
            }
        }
    }

    /**
     * Mirror of selectNextCategory going backwards: index 0 wraps to the last entry. Example with
     * four categories at index 0: the candidate is index 3. The same archive, "24" and parental
     * rules apply, and the activity's currentGroupName is moved before those checks.
     */
    private void selectPreviousCategory() {
        LiveChannelModel247 previousCategory;
        if (hostActivity.channelList != null && hostActivity.getCurrentIndex() != -1) {
            int currentIndex = hostActivity.getCurrentIndex();
            if (currentIndex == 0) {
                previousCategory = hostActivity.channelList.get(hostActivity.channelList.size() - 1);
                hostActivity.currentGroupName = previousCategory.getCategory_name();
            } else {
                previousCategory = hostActivity.channelList.get(currentIndex - 1);
                hostActivity.currentGroupName = previousCategory.getCategory_name();
            }
            if (previousCategory.isArchive()) {
                selectPreviousCategory();
            } else if (!previousCategory.getCategory_name().contains("24") && RequestNames.SKIP_NON_24_CATEGORIES) {
                selectPreviousCategory();
            } else {
                if (previousCategory.isParental_control()) {
                    navigateCategory("left", previousCategory);
                } else setCurrentGroup(previousCategory.getCategory_name());
            }
        }
    }

    /**
     * Shows the aspect button only when its preference is on. A tap cycles the activity's aspect
     * ratio when isVlcMode() is true. Otherwise auto-aspect mode calls the player's automatic
     * change, and manual mode toggles aspectHelper and shows the ratio it returns.
     */
    private void setupAspectButton() {
        boolean supportsAspectRatio = MyApplication.getInstance().getPrefManager().isAspectButtonEnabled();
        aspectRatioButton.setVisibility(supportsAspectRatio ? View.VISIBLE : View.GONE);
        aspectRatioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getHostActivity(LiveClassicFragment247.this).isVlcMode()) {
                    getHostActivity(LiveClassicFragment247.this).cycleAspectRatio();
                } else {
                    if (getHostActivity(LiveClassicFragment247.this).isAutoAspect()) {
                        getHostActivity(LiveClassicFragment247.this).vlcPlayer.autochnageaspectratio();
                    } else {
                        int newAspectRatio = getHostActivity(LiveClassicFragment247.this).aspectHelper.toggleAspectRatio();
                        getHostActivity(LiveClassicFragment247.this).showAspectRatio(newAspectRatio);
                    }
                }
            }
        });
    }

    /**
     * Called when a parental PIN dialog is cancelled. If the fragment already has a category, it
     * only restores the activity's currentGroupName to it, undoing the move made by category
     * navigation, and reloads nothing. Otherwise it loads the first category that is neither
     * parental nor archive; if there is none, nothing loads.
     */
    private void selectDefaultCategory() {
        if (currentGroupName != null) {
            hostActivity.currentGroupName = currentGroupName;
            return;
        }

        if (hostActivity.channelList == null) {
            return;
        }

        for (LiveChannelModel247 category : hostActivity.channelList) {
            if (!category.isParental_control() && !category.isArchive()) {
                hostActivity.currentGroupName = category.getCategory_name();
                setCurrentGroup(category.getCategory_name());
                break;
            }
        }
    }


    /**
     * For a parental category it shows the PIN dialog: confirm loads that category, cancel falls
     * back to selectDefaultCategory. Without parental control, "left" or "right" moves one
     * category. Any other direction string does nothing.
     */
    public final void navigateCategory(final String click_direction, final LiveChannelModel247 category) {
        if (category != null && category.isParental_control())
            DialogUtils.showPinDialog(hostActivity, new DialogCallbacks.ConfirmDialogListener() {
                @Override
                public void onConfirm(Dialog dialog) {
                    applyCurrentGroup(LiveClassicFragment247.this, category.getCategory_name());
                }

                @Override
                public void onCancel(Dialog dialog) {
                    selectDefaultGroup(LiveClassicFragment247.this);
                }
            });
        else if (click_direction.equals("left")) {
            selectPreviousCategory();
        } else if (click_direction.equals("right")) {
            selectNextCategory();
        }
    }

    /**
     * Loads one category off the main thread and shows it. While the task runs, the spinner is
     * shown and the empty text hidden. The result is kept in loadedList and applied only in
     * onPostExecute, so the field channelList is replaced on the main thread. With connectionInfo
     * null nothing is read, and the current channelList is sorted and shown again.
     */
    @SuppressLint("StaticFieldLeak")
    private void loadChannelList(final String group_name) {
        new BackgroundTask<Void, Void>() {
            public List<BaseModel> loadedList;

            @Override
            public void onPreExecute() {
                super.onPreExecute();
                getChannelProgressBar(LiveClassicFragment247.this).setVisibility(View.VISIBLE);
                getNoChannelText(LiveClassicFragment247.this).setVisibility(View.GONE);
            }

            @Override
            public Void doInBackground(Void... voids) {
                if (connectionInfo != null) {
                    // This local list shadows the field channelList; only the field is read by the
                    // rest of the fragment.
                    List<BaseModel> channelList = new ArrayList<>();
                    // A group found in the activity's cache is used as is: the cached list
                    // replaces channelList by reference. A list read from the database is new,
                    // and either one replaces channelList on the main thread in onPostExecute.
                    if (getHostActivity(LiveClassicFragment247.this).p2pPeers != null && getHostActivity(LiveClassicFragment247.this).p2pPeers.containsKey(group_name)) {
                        channelList = getHostActivity(LiveClassicFragment247.this).p2pPeers.get(group_name);
                    } else if (!MyApplication.getInstance().getPrefManager().isUseCache()) {
                        if (!MyApplication.getInstance().getPrefManager().isChannelFilterEnabled()) {
                            if (UtilMethods.isEpgListEnabled()) {
                                if (channelList != null && !channelList.isEmpty()) {
                                    channelList.clear();
                                }
                                if (channelList != null)
                                    channelList.addAll(
                                            AppDatabase.getInstance(getHostActivity(LiveClassicFragment247.this))
                                                    .getChannels(
                                                            connectionInfo.getUid(), group_name));
                            } else {
                                if (channelList != null && !channelList.isEmpty()) {
                                    channelList.clear();
                                }
                                if (channelList != null)
                                    channelList.addAll(
                                            AppDatabase.getInstance(getHostActivity(LiveClassicFragment247.this))
                                                    .getChannelsOffline(
                                                            connectionInfo.getUid(), group_name));
                            }
                        } else {
                            if (UtilMethods.isEpgListEnabled()) {
                                if (channelList != null && !channelList.isEmpty()) {
                                    channelList.clear();
                                }
                                if (channelList != null)
                                    channelList.addAll(
                                            AppDatabase.getInstance(getHostActivity(LiveClassicFragment247.this))
                                                    .getChannelsFiltered(
                                                            connectionInfo.getUid(), group_name, false));
                            } else {
                                if (channelList != null && !channelList.isEmpty()) {
                                    channelList.clear();
                                }
                                if (channelList != null)
                                    channelList.addAll(
                                            AppDatabase.getInstance(getHostActivity(LiveClassicFragment247.this))
                                                    .getChannelsOfflineFiltered(
                                                            connectionInfo.getUid(), group_name, false));
                            }
                        }
                    } else {
                        // useCache is on here, a state the menu's archive item toggles. Every
                        // query below is an "All" variant of the one used in the branch above.
                        if (!MyApplication.getInstance().getPrefManager().isChannelFilterEnabled()) {
                            if (UtilMethods.isEpgListEnabled()) {
                                if (channelList != null && !channelList.isEmpty()) {
                                    channelList.clear();
                                }
                                if (channelList != null)
                                    channelList.addAll(
                                            AppDatabase.getInstance(getHostActivity(LiveClassicFragment247.this))
                                                    .getChannelsAll(
                                                            connectionInfo.getUid(), group_name));
                            } else {
                                if (channelList != null && !channelList.isEmpty()) {
                                    channelList.clear();
                                }
                                if (channelList != null)
                                    channelList.addAll(
                                            AppDatabase.getInstance(getHostActivity(LiveClassicFragment247.this))
                                                    .getChannelsOfflineAll(
                                                            connectionInfo.getUid(), group_name));
                            }
                        } else {
                            if (UtilMethods.isEpgListEnabled()) {
                                if (channelList != null && !channelList.isEmpty()) {
                                    channelList.clear();
                                }
                                if (channelList != null)
                                    channelList.addAll(
                                            AppDatabase.getInstance(getHostActivity(LiveClassicFragment247.this))
                                                    .getChannelsFilteredAll(
                                                            connectionInfo.getUid(), group_name, false));
                            } else {
                                if (channelList != null && !channelList.isEmpty()) {
                                    channelList.clear();
                                }
                                if (channelList != null)
                                    channelList.addAll(
                                            AppDatabase.getInstance(getHostActivity(LiveClassicFragment247.this))
                                                    .getChannelsOfflineFilteredAll(
                                                            connectionInfo.getUid(), group_name, false));
                            }
                        }
                    }
                    loadedList = channelList;
                }
                return null;
            }

            @Override
            public void onPostExecute(Void unused) {
                super.onPostExecute(unused);
                getChannelProgressBar(LiveClassicFragment247.this).setVisibility(View.GONE);
                if (loadedList != null) {
                    // A null loadedList, which happens only when connectionInfo was null, leaves
                    // channelList as it was.
                    channelList = loadedList;
                }
                // Sorts with the saved sort type before the list is shown. sortChannels also
                // writes that type back to preferences.
                sortChannelsFor(LiveClassicFragment247.this, MyApplication.getInstance().getPrefManager().getSortType());
                // The first channel starts playing only when the activity is not playing anything
                // yet. A parental channel plays only after the PIN check passes, and
                // currentChannel is set inside that callback.
                if (channelList != null
                        && channelList.size() > 0
                        && getHostActivity(LiveClassicFragment247.this).currentChannel == null) {
                    BaseModel selectionModel = channelList.get(0);

                    LiveChannelModel247 channelModel =
                            LiveTVActivity247.isLiveTvModel(selectionModel)
                                    ? ((LiveChannel247WithEpgModel) selectionModel).getLiveTVModel()
                                    : (LiveChannelModel247) selectionModel;

                    ParentalControlHelper.checkParental(
                            getHostActivity(LiveClassicFragment247.this),
                            channelModel.isParental_control(),
                            getCategoryNameText(LiveClassicFragment247.this) != null ? getCategoryNameText(LiveClassicFragment247.this).getText().toString() : null,
                            () -> {
                                getHostActivity(LiveClassicFragment247.this).currentChannel = selectionModel;
                                getHostActivity(LiveClassicFragment247.this).playChannel(channelModel);
                            });
                }

                // Shows the sorted full list even when no channel was started.
                applyChannels(LiveClassicFragment247.this, channelList);
            }
        }.execute();
    }

    /**
     * Sort type persists in preferences, so it applies to every later category load.
     */
    private void saveSortType(int sort_type) {
        MyApplication.getInstance().getPrefManager().setSortType(sort_type);
    }

    private void onCastClick() {

    }

    /**
     * Entry point for a normal tap and for a tap on the player view. A channel counts as playing
     * when its stream_id equals that of the activity's currentChannel, unwrapped from the EPG
     * model. The PIN check is asked only for a parental channel that is not already playing, so
     * tapping the playing parental channel again goes straight on. The callback continues with
     * onChannelSelected.
     */
    public final void handleChannelClick(
            List<BaseModel> channel_list, LiveChannelModel247 channel, int position, String key) {
        boolean currentlyPlaying =
                channel != null
                        && hostActivity.currentChannel != null
                        && TextUtils.equals(
                        channel.getStream_id(),
                        LiveTVActivity247.isLiveTvModel(hostActivity.currentChannel)
                                ? ((LiveChannel247WithEpgModel) hostActivity.currentChannel)
                                .getLiveTVModel()
                                .getStream_id()
                                : ((LiveChannelModel247) hostActivity.currentChannel).getStream_id());

        boolean needCheck =
                channel != null && channel.isParental_control() && !currentlyPlaying;
        ParentalControlHelper.checkParental(
                hostActivity,
                needCheck,
                categoryNameText != null ? categoryNameText.getText().toString() : null,
                () -> continueChannelClick(channel_list, channel, position, key));
    }

    /**
     * Raw List parameter, so callers can pass any list; it is forwarded unchanged to
     * onChannelSelected.
     */
    public final void continueChannelClick(List list, LiveChannelModel247 channel, int position, String package_name) {
        onChannelSelected(list, channel, position, package_name);
    }

    /**
     * Handles a player choice from a row's popup. For the playing channel: a set
     * AppConstants.externalPlayerApp opens the player dialog. An unknown default player, or a long
     * click, opens the stream externally. Otherwise the player goes full screen. For another
     * channel: the three known player constants play it in the activity, and any other package
     * opens externally.
     */
    public final void onChannelClick(
            List<BaseModel> channel_list,
            LiveChannelModel247 channel,
            int position,
            String package_name,
            boolean fromLongClick) {

        if (channel != null) {

            if (remoteConfig != null) {
                // Writes the whole config object to standard output on each click.
                System.out.print("onChannelClick: remoteConfigModel" + remoteConfig);

                if (remoteConfig.isRecent_play()) {
                    if (!remoteConfig.isDefault_play()) {
                        saveRecentChannel(channel);
                    }
                }
            }

            // Compares stream ids rather than object references, so the same channel found through
            // another list or wrapper still counts as playing.
            if (hostActivity.currentChannel != null && channel.getStream_id().equals(
                    (LiveTVActivity247.isLiveTvModel(hostActivity.currentChannel) ? ((LiveChannel247WithEpgModel) hostActivity.currentChannel).getLiveTVModel() : (LiveChannelModel247) hostActivity.currentChannel).getStream_id())) {

                String defaultPlayer = MyApplication.getInstance().getPrefManager().get247();
                // A non-null AppConstants.externalPlayerApp takes precedence over every other
                // choice for the playing channel.
                if (AppConstants.externalPlayerApp != null) {
                    AppUtils.openPlayerDialog(hostActivity, this.connectionInfo, channel);
                } else if ((!defaultPlayer.equals(RequestNames.INTERNAL_PLAYER))
                        && (!defaultPlayer.equals(RequestNames.EXTERNAL_PLAYER_ONE))
                        && (!defaultPlayer.equals(RequestNames.EXTERNAL_PLAYER_TWO)) || fromLongClick) {
                    // Reached when the default is none of the three known players, or when the
                    // popup came from a long click. Example: a long click choosing some package
                    // opens that package even if the default is INTERNAL_PLAYER. A normal click
                    // with an unknown default opens the default.
                    if (fromLongClick) {
                        openStream(channel, package_name);
                    } else {
                        openStream(channel, defaultPlayer);
                    }
                } else {
                    // The default is one of the three known players and no long click happened, so
                    // the playing channel just goes full screen.
                    hostActivity.showFullScreen(1);
                }
            } else {
                if (package_name.equals(RequestNames.INTERNAL_PLAYER)
                        || package_name.equals(RequestNames.EXTERNAL_PLAYER_ONE)
                        || package_name.equals(RequestNames.EXTERNAL_PLAYER_TWO)) {
                    // position indexes channel_list, so the stored currentChannel keeps whichever
                    // wrapper type the list holds.
                    hostActivity.currentChannel = channel_list.get(position);
                    // While the activity's group is FAVOURITES (any case), it stays so. Otherwise
                    // the group follows the channel's own category.
                    if (!hostActivity.currentGroupName.equalsIgnoreCase("FAVOURITES")) {
                        hostActivity.currentGroupName = channel.getCategory_name();
                    }
                    hostActivity.playChannel(
                            LiveTVActivity247.isLiveTvModel(hostActivity.currentChannel)
                                    ? ((LiveChannel247WithEpgModel) hostActivity.currentChannel)
                                    .getLiveTVModel()
                                    : (LiveChannelModel247) hostActivity.currentChannel);
                } else {
                    openStream(channel, package_name);
                }
            }
        }
    }

    /**
     * Continuation of handleChannelClick after the parental check, with a different player rule
     * from onChannelClick. For the playing channel it goes full screen when both default and
     * request are INTERNAL_PLAYER, or when the default is either external constant; otherwise it
     * opens the default externally. For another channel only INTERNAL_PLAYER plays in the
     * activity. Example: with default EXTERNAL_PLAYER_ONE, tapping the playing channel goes full
     * screen.
     */
    public final void onChannelSelected(
            List<BaseModel> channel_list,
            LiveChannelModel247 channel,
            int position,
            String package_name) {

        if (channel != null) {

            // Recents follow the same rule as onChannelClick: saved only with recent_play on and
            // default_play off.
            if (remoteConfig != null) {
                System.out.print("onChannelClick: remoteConfigModel" + remoteConfig);

                if (remoteConfig.isRecent_play()) {
                    if (!remoteConfig.isDefault_play()) {
                        saveRecentChannel(channel);
                    }
                }
            }

            if (hostActivity.currentChannel != null && channel.getStream_id().equals(
                    (LiveTVActivity247.isLiveTvModel(hostActivity.currentChannel) ? ((LiveChannel247WithEpgModel) hostActivity.currentChannel).getLiveTVModel() : (LiveChannelModel247) hostActivity.currentChannel).getStream_id())) {

                String defaultPlayer = MyApplication.getInstance().getPrefManager().get247();
                if (AppConstants.externalPlayerApp != null) {
                    AppUtils.openPlayerDialog(hostActivity,
                            this.connectionInfo, channel);
                } else if ((defaultPlayer.equals(RequestNames.INTERNAL_PLAYER) && (package_name.equals(RequestNames.INTERNAL_PLAYER)))
                        || (defaultPlayer.equals(RequestNames.EXTERNAL_PLAYER_ONE))
                        || (defaultPlayer.equals(RequestNames.EXTERNAL_PLAYER_TWO))) {
                    hostActivity.showFullScreen(1);
                } else {
                    // Example: default INTERNAL_PLAYER with a requested package other than
                    // INTERNAL_PLAYER lands here and opens the stream with INTERNAL_PLAYER as the
                    // package.
                    openStream(channel, defaultPlayer);

                }
            } else {
                // Any requested package other than INTERNAL_PLAYER, including the two external
                // constants, opens the stream through openStream.
                if (package_name.equals(RequestNames.INTERNAL_PLAYER)) {
                    hostActivity.currentChannel = channel_list.get(position);
                    if (!hostActivity.currentGroupName.equalsIgnoreCase("FAVOURITES")) {
                        hostActivity.currentGroupName = channel.getCategory_name();
                    }
                    hostActivity.playChannel(
                            LiveTVActivity247.isLiveTvModel(hostActivity.currentChannel)
                                    ? ((LiveChannel247WithEpgModel) hostActivity.currentChannel)
                                    .getLiveTVModel()
                                    : (LiveChannelModel247) hostActivity.currentChannel);
                } else {
                    openStream(channel, package_name);
                }
            }
        }
    }



    /**
     * Writes the channel's connection id and stream id to the recents table on a background task.
     * Nothing is done with the outcome.
     */
    @SuppressLint("StaticFieldLeak")
    public final void saveRecentChannel(final LiveChannelModel247 channel) {
        new BackgroundTask<Void, Void>() {
            @Override
            public Void doInBackground(Void... voids) {
                AppDatabase.getInstance(getHostActivity(LiveClassicFragment247.this)).addToRecent(channel.getConnection_id(), channel.getStream_id());
                return null;
            }

            @Override
            public void onPostExecute(Void unused) {
                super.onPostExecute(unused);

            }
        }.execute();
    }


    /**
     * Static accessors like this one each read a field or forward one call, so the anonymous
     * classes in this fragment can reach its members.
     */
    public static SimpleDateFormat getDateFormat(LiveClassicFragment247 fragment) {
        return fragment.dateFormat;
    }


    /**
     * True only when the config exists and both the from and to addresses are non-empty.
     * showPopupMenu uses it to decide whether the report item is visible.
     */
    public static boolean isReportIssueConfigured(RemoteConfigModel configModel) {
        return configModel != null &&
                configModel.getReport_issue_from_email() != null &&
                !configModel.getReport_issue_from_email().equals("") &&
                configModel.getReport_issue_to_email() != null &&
                !configModel.getReport_issue_to_email().equals("");
    }


    /**
     * Shows the channel name immediately and schedules the guide load. A null channel keeps the
     * old name but still hides both guide views and clears selectedModel, so the delayed
     * loadCurrentEpg does nothing.
     */
    private void showCurrentChannel(BaseModel currentChannel) {
        if (currentChannel != null) {
            LiveChannelModel247 channelModel =
                    LiveTVActivity247.isLiveTvModel(currentChannel)
                            ? ((LiveChannel247WithEpgModel) currentChannel).getLiveTVModel()
                            : (LiveChannelModel247) currentChannel;
            channelNameText.setText(channelModel.getName());
            channelNameText.setSelected(true);
        }

        selectedModel = currentChannel;
        // Both guide views stay hidden until a result arrives, so the panel never shows the
        // previous channel's programme under the new name.
        epgDetailsLayout.setVisibility(View.INVISIBLE);
        noEpgText.setVisibility(View.INVISIBLE);
        // Each call cancels the pending load, so during fast scrolling only the row still
        // highlighted 500 ms after the last move loads its guide.
        refreshHandler.removeCallbacks(epgRefreshRunnable);
        refreshHandler.postDelayed(epgRefreshRunnable, 500);
    }

    /**
     * Loads the current programme of selectedModel on a background task. The model is captured at
     * the start. The spinner is hidden when the result arrives, but the result is applied only if
     * selectedModel is still that same reference and the host is present. An empty guide shows the
     * no-guide text. Otherwise the title, a scrollable description and the start–end time are
     * filled.
     */
    @SuppressLint("StaticFieldLeak")
    public final void loadCurrentEpg() {
        final BaseModel model = selectedModel;
        if (model != null) {
            new BackgroundTask<Void, EPGModel>() {

                @Override
                public void onPreExecute() {
                    super.onPreExecute();
                    epgProgressBar.setVisibility(View.VISIBLE);
                    epgDetailsLayout.setVisibility(View.INVISIBLE);
                    noEpgText.setVisibility(View.INVISIBLE);
                }

                @Override
                public EPGModel doInBackground(Void... voids) {
                    // The programme on now: the first of the channel's guide.
                    LiveChannelModel247 channel = LiveTVActivity247.isLiveTvModel(model)
                            ? ((LiveChannel247WithEpgModel) model).getLiveTVModel() : (LiveChannelModel247) model;
                    List<EPGModel> programmes = PendingCatchUpTask.loadGuide(hostActivity, connectionInfo, channel);
                    // An empty guide yields null, which onPostExecute shows as the no-guide text.
                    return programmes.isEmpty() ? null : programmes.get(0);
                }

                @Override
                public void onPostExecute(EPGModel epg_listing) {
                    super.onPostExecute(epg_listing);

                    epgProgressBar.setVisibility(View.GONE);
                    // Reference comparison: a result for a channel the user has already moved past
                    // is dropped here, after the spinner is hidden.
                    if (hostActivity == null || !(model == selectedModel)) return;
                    if (epg_listing == null) {
                        epgDetailsLayout.setVisibility(View.INVISIBLE);
                        noEpgText.setVisibility(View.VISIBLE);
                    } else {
                        epgDetailsLayout.setVisibility(View.VISIBLE);
                        noEpgText.setVisibility(View.INVISIBLE);
                        currentEpgNameText.setText(epg_listing.getProgramme_title());
                        currentEpgNameText.setSelected(true);
                        currentEpgDescriptionText.setVisibility(View.VISIBLE);
                        currentEpgDescriptionText.setText(epg_listing.getProgramme_desc());
                        // ScrollingMovementMethod lets a long description scroll inside its
                        // fixed-size text view.
                        currentEpgDescriptionText.setMovementMethod(new ScrollingMovementMethod());

                        // Start and end are formatted with dateFormat in the preference time zone
                        // and joined with " - ".
                        currentEpgTimeText.setText(
                                getDateFormat(LiveClassicFragment247.this).format(epg_listing.getStart_time())
                                        + " - "
                                        + getDateFormat(LiveClassicFragment247.this).format(epg_listing.getEnd_time()));
                    }
                }
            }.execute();
        }
    }

    /**
     * Builds the header menu anew on each open, replacing any open one. It holds report, archive
     * and refresh items, home, sort, settings and close. Each item dismisses the window before
     * acting. sort_type is handed to the sort dialog, and the listener receives the choice.
     */
    private void showPopupMenu(View view, final DialogCallbacks.SortListener listener, String sort_type) {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }

        LayoutInflater inflater =
                (LayoutInflater) hostActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.layout_popup_header, null);

        final LinearLayout homeLayout = layout.findViewById(R.id.linear_home);
        final LinearLayout sortingLayout = layout.findViewById(R.id.linear_sorting);
        final LinearLayout refreshLayout = layout.findViewById(R.id.linear_refresh_data);
        final LinearLayout refreshEpgLayout = layout.findViewById(R.id.linear_refresh_epg_data);

        final LinearLayout settingsLayout = layout.findViewById(R.id.linear_settings);
        final LinearLayout logoutLayout = layout.findViewById(R.id.linear_logout);
        final LinearLayout closeLayout = layout.findViewById(R.id.linear_close);

        final LinearLayout archivelayout = layout.findViewById(R.id.linear_archive);

        final LinearLayout refreshachannelLinearLayout = layout.findViewById(R.id.linear_refresh);

        final TextView refeshwhat = layout.findViewById(R.id.txtrefrshwhat);

        final View reportapp = layout.findViewById(R.id.linear_report_app);


        final RemoteConfigModel remoteConfigModel = MyApplication.getRemoteConfig();


        // The report item appears only when both report addresses are configured.
        if (isReportIssueConfigured(remoteConfigModel)) {
            reportapp.setVisibility(View.VISIBLE);
        } else {
            reportapp.setVisibility(View.GONE);
        }
        reportapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null) popupWindow.dismiss();
                ChannelReporter channelReporter = new ChannelReporter();

                channelReporter.report(getHostActivity(LiveClassicFragment247.this), connectionInfo, "openPopup live clasic");
            }
        });


        // The refresh item is labelled for channels, and both the archive and refresh items are
        // always visible in this menu.
        refeshwhat.setText(hostActivity.getString(R.string.refresh_channels));

        archivelayout.setVisibility(View.VISIBLE);
        refreshachannelLinearLayout.setVisibility(View.VISIBLE);

        archivelayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                // Flips useCache, which switches loadChannelList between the per-category and the
                // "All" queries. It then reloads through refreshChannels.
                if (MyApplication.getInstance().getPrefManager().isUseCache()) {
                    MyApplication.getInstance().getPrefManager().setUseCache(false);
                } else {
                    MyApplication.getInstance().getPrefManager().setUseCache(true);
                }
                refreshChannels(LiveClassicFragment247.this);
            }
        });


        refreshachannelLinearLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts FetchDataActivity with the connection, the main and refresh flags and
                // media type "24_7". It then finishes the host activity, so this screen is left
                // and data is fetched again.
                Intent intent = new Intent(getHostActivity(LiveClassicFragment247.this), FetchDataActivity.class);
                intent.putExtra("connectionInfoModel", connectionInfo);
                intent.putExtra("fromMain", true);
                intent.putExtra("isrefresh", true);
                intent.putExtra("media_type", "24_7");
                getHostActivity(LiveClassicFragment247.this).startActivity(intent);
                getHostActivity(LiveClassicFragment247.this).finish();
            }
        });
        sortingLayout.setVisibility(View.VISIBLE);

        // The last argument makes the popup focusable, so it takes key focus and D-pad users can
        // move through its items. Its width comes from the popup_dialog_width dimension.
        popupWindow =
                new PopupWindow(
                        layout,
                        (int) hostActivity.getResources().getDimension(R.dimen.popup_dialog_width),
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        true);

        // Snapshot of the connection used by the home and settings listeners below.
        final ConnectionInfoModel connectionInfoModel = connectionInfo;

        homeLayout.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (popupWindow != null) popupWindow.dismiss();
                        // Home opens the dashboard only when there is connection info; otherwise
                        // the tap just closes the menu.
                        if (connectionInfoModel != null) {
                            Intent intent = new Intent(getHostActivity(LiveClassicFragment247.this), DashBoardActivity.class);
                            intent.putExtra("connectionInfoModel", connectionInfoModel);
                            getHostActivity(LiveClassicFragment247.this).startActivity(intent);
                        }
                    }
                });

        sortingLayout.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (popupWindow != null) popupWindow.dismiss();
                        // The sort dialog opens only when a listener was given; the sort type
                        // passed in is handed over to it.
                        if (listener != null) {
                            DialogUtils.showSortDialog(
                                    getHostActivity(LiveClassicFragment247.this),
                                    listener,
                                    sort_type);
                        }
                    }
                });

        // The settings item is hidden entirely when the settings-hidden preference is on.
        if (MyApplication.getInstance().getPrefManager().isSettingsHidden()) {
            settingsLayout.setVisibility(View.GONE);
        } else {
            settingsLayout.setVisibility(View.VISIBLE);
        }

        settingsLayout.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (popupWindow != null) popupWindow.dismiss();
                        // Three outcomes: allowed opens settings directly; PIN required opens them
                        // after the PIN dialog is confirmed, and cancel does nothing; otherwise a
                        // long no-permission toast is shown.
                        if (UtilMethods.isSettingsAllowed(remoteConfigModel)) {
                            Intent intent = new Intent(getHostActivity(LiveClassicFragment247.this), SettingListActivity.class);
                            intent.putExtra("connectionInfoModel", connectionInfoModel);
                            getHostActivity(LiveClassicFragment247.this).startActivity(intent);
                        } else if (UtilMethods.isSettingsPinRequired(remoteConfigModel)) {
                            DialogUtils.showPinDialog(
                                    getHostActivity(LiveClassicFragment247.this),
                                    new DialogCallbacks.ConfirmDialogListener() {
                                        @Override
                                        public void onCancel(Dialog dialog) {
                                        }

                                        @Override
                                        public void onConfirm(Dialog dialog) {
                                            Intent intent =
                                                    new Intent(getHostActivity(LiveClassicFragment247.this), SettingListActivity.class);
                                            intent.putExtra("connectionInfoModel", connectionInfoModel);
                                            getHostActivity(LiveClassicFragment247.this).startActivity(intent);
                                        }
                                    });
                        } else {

                            Toast.makeText(
                                    getHostActivity(LiveClassicFragment247.this),
                                    getHostActivity(LiveClassicFragment247.this).getResources().getString(R.string.no_permission),
                                    Toast.LENGTH_LONG)
                                    .show();


                        }
                    }
                });


        closeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });


        // Shown as a drop-down anchored under the tapped view with no offset.
        if (popupWindow != null && view != null) {
            popupWindow.showAsDropDown(view, 0, 0);
        }
    }

    public static TextView getNextEpgNameText(LiveClassicFragment247 fragment) {


        return fragment.nextEpgNameText;
    }

    public static LiveTVActivity247 getHostActivity(LiveClassicFragment247 fragment) {
        return fragment.hostActivity;
    }

    public static ProgressBar getChannelProgressBar(LiveClassicFragment247 fragment) {
        return fragment.channelProgressBar;
    }

    public static ProgressBar getEpgProgressBar(LiveClassicFragment247 fragment) {
        return fragment.epgProgressBar;
    }

    public static View getP2pView(LiveClassicFragment247 fragment) {
        return fragment.p2pView;
    }

    public static TextView getNextEpgTimeText(LiveClassicFragment247 fragment) {
        return fragment.nextEpgTimeText;
    }

    public static TextView getSecondNextEpgTimeText(LiveClassicFragment247 fragment) {
        return fragment.secondNextEpgTimeText;
    }

    public static TextView getSecondNextEpgNameText(LiveClassicFragment247 fragment) {
        return fragment.secondNextEpgNameText;
    }

    public static TextView getNoEpgText(LiveClassicFragment247 fragment) {
        return fragment.noEpgText;
    }

    /**
     * Runs initChannelLoader again, which reloads the current category and creates and starts a
     * new monitor.
     */
    public static void refreshChannels(LiveClassicFragment247 fragment) {
        fragment.initChannelLoader();
    }

    public static void sortChannelsFor(LiveClassicFragment247 fragment, int sort_type) {
        fragment.sortChannels(sort_type);
    }

    /**
     * Forwards to the private loadMediaOnCast so the session listener can call it.
     */
    public static void callLoadMediaOnCast(LiveClassicFragment247 fragment, int position, boolean autoPlay) {
        fragment.loadMediaOnCast(position, autoPlay);
    }

    public static void showChannelInfo(LiveClassicFragment247 fragment, BaseModel channel) {
        fragment.showCurrentChannel(channel);
    }

    public static TextView getCurrentEpgDescriptionText(LiveClassicFragment247 fragment) {
        return fragment.currentEpgDescriptionText;
    }

    public static TextView getCurrentEpgTimeText(LiveClassicFragment247 fragment) {
        return fragment.currentEpgTimeText;
    }

    public static TextView getCurrentEpgNameText(LiveClassicFragment247 fragment) {
        return fragment.currentEpgNameText;
    }

    public static TextView getNoChannelText(LiveClassicFragment247 fragment) {
        return fragment.noChannelText;
    }

    public static LinearLayout getEpgDetailsLayout(LiveClassicFragment247 fragment) {
        return fragment.epgDetailsLayout;
    }

    public static CastSession getCastSession(LiveClassicFragment247 fragment) {
        return fragment.castSession;
    }

    /**
     * Lets the session listener store the session that just started or resumed.
     */
    public static void setCastSession(LiveClassicFragment247 fragment, CastSession session) {
        fragment.castSession = session;
    }

    public static PopupWindow getPopupWindow(LiveClassicFragment247 fragment) {
        return fragment.popupWindow;
    }

    public static TextView getCategoryNameText(LiveClassicFragment247 fragment) {
        return fragment.categoryNameText;
    }

    public static void applyCurrentGroup(LiveClassicFragment247 fragment, String group_name) {
        fragment.setCurrentGroup(group_name);
    }

    public static void dispatchChannelClick(LiveClassicFragment247 fragment, List list, LiveChannelModel247 channel, int position, String pkg, boolean fromLongClick) {
        fragment.onChannelClick(list, channel, position, pkg, fromLongClick);
    }

    public static void handleChannelClickStatic(LiveClassicFragment247 fragment, List list, LiveChannelModel247 channel, int position, String pkg) {
        fragment.handleChannelClick(list, channel, position, pkg);
    }

    public static void applyChannels(LiveClassicFragment247 fragment, List list) {
        fragment.showChannels(list);
    }

    public static void selectDefaultGroup(LiveClassicFragment247 fragment) {
        fragment.selectDefaultCategory();
    }

    public static TextView getDownloadSpeedText(LiveClassicFragment247 fragment) {
        return fragment.downloadSpeedText;
    }

    /**
     * Loads mediaInfo on the session's remote client, starting at currentPosition with the given
     * autoplay flag. It returns without loading when there is no session, no remote client or no
     * mediaInfo. The cast listener calls it with 0 and true.
     */
    private void loadMediaOnCast(int currentPosition, boolean autoplay) {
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
        // One-shot callback: it unregisters itself on the first status update, so repeated loads
        // do not pile up callbacks on the client.
        remoteMediaClient.registerCallback(
                new RemoteMediaClient.Callback() {
                    @Override
                    public void onStatusUpdated() {
                        remoteMediaClient.unregisterCallback(this);
                    }
                });

        // create mediaLoadRequstData and pass it to load method
        MediaLoadRequestData mediaLoadRequestData =
                new MediaLoadRequestData.Builder()
                        .setMediaInfo(mediaInfo)
                        .setAutoplay(autoplay)
                        .setCurrentTime(currentPosition)
                        .build();

        // Sends the load request; its result is not waited for.
        remoteMediaClient.load(mediaLoadRequestData);
    }

    /**
     * Creates the session listener. Started and resumed sessions are stored and get mediaInfo
     * loaded from position 0 with autoplay. A failed start, an ended session or a failed resume
     * clears isCastPlaying and asks the activity to reset its cast state. Starting, ending,
     * resuming and suspended events do nothing.
     */
    private void createCastListener() {
        sessionListener =
                new SessionManagerListener<CastSession>() {
                    // If playOnCast has not built mediaInfo yet, loadMediaOnCast returns without
                    // loading, and only the session is kept.
                    private void handleSessionStarted(CastSession castSession) {
                        setCastSession(LiveClassicFragment247.this, castSession);
                        callLoadMediaOnCast(LiveClassicFragment247.this, 0, true);
                    }

                    private void handleSessionEnded() {
                        isCastPlaying = false;
                        getHostActivity(LiveClassicFragment247.this).resetCastState();
                    }

                    @Override
                    public void onSessionStarting(final CastSession session) {
                    }

                    @Override
                    public void onSessionStarted(final CastSession session, final String id) {
                        handleSessionStarted(session);
                    }

                    @Override
                    public void onSessionStartFailed(final CastSession session, final int i) {
                        handleSessionEnded();
                    }

                    @Override
                    public void onSessionEnding(final CastSession session) {
                    }

                    @Override
                    public void onSessionEnded(final CastSession session, final int error) {
                        handleSessionEnded();
                    }

                    @Override
                    public void onSessionResuming(final CastSession session, final String s) {
                    }

                    @Override
                    public void onSessionResumed(final CastSession session,
                                                 final boolean wasSuspended) {
                        handleSessionStarted(session);
                    }

                    @Override
                    public void onSessionResumeFailed(final CastSession session, final int i) {
                        handleSessionEnded();
                    }

                    @Override
                    public void onSessionSuspended(final CastSession session, final int reason) {
                    }
                };
    }

    /**
     * Casts the current channel while a session is connected or connecting. The background step
     * rewrites the URL to its .m3u8 form and follows redirects. The UI step builds MediaInfo from
     * the activity's current channel, queues it on the current session if that session is
     * connected, sets isCastPlaying and refreshes the activity's cast state.
     */
    @SuppressLint("StaticFieldLeak")
    public void playOnCast(final String url) {
        if (castSession != null && (castSession.isConnected() || castSession.isConnecting())) {
            new BackgroundTask<Void, Void>() {

                @Override
                public Void doInBackground(Void... voids) {
                    // String.replace changes every ".ts" occurrence, so ".../1.ts" becomes
                    // ".../1.m3u8", which is then loaded as HLS.
                    streamUrl = url.replace(".ts", ".m3u8");
                    try {
                        // A malformed URL is printed and the rewritten URL is kept without
                        // redirect resolution.
                        streamUrl = resolveRedirect(new URL(streamUrl)).toString();

                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }

                    return null;
                }

                @Override
                public void onPostExecute(Void Void) {
                    super.onPostExecute(Void);

                    // The activity's currentChannel at the moment the task finishes decides the
                    // title, category and icons, unwrapped from the EPG model.
                    LiveChannelModel247 channel =

                            LiveTVActivity247.isLiveTvModel(getHostActivity(LiveClassicFragment247.this).currentChannel) ?

                                    ((LiveChannel247WithEpgModel) getHostActivity(LiveClassicFragment247.this).currentChannel).getLiveTVModel()

                                    : (LiveChannelModel247) getHostActivity(LiveClassicFragment247.this).currentChannel;

                    // Content type is application/x-mpegurl to match the .m3u8 rewrite, and the
                    // channel icon serves for both images.
                    mediaInfo =

                            UtilMethods.createMediaInfo(channel.getName(),
                                    channel.getCategory_name(),
                                    "", 333, streamUrl, "application/x-mpegurl",
                                    channel.getStream_icon(), channel.getStream_icon(), null);

                    if (mediaInfo != null
                            && getCastSession(LiveClassicFragment247.this) != null
                            && getCastSession(LiveClassicFragment247.this).isConnected()) {

                        if (getCastSession(LiveClassicFragment247.this) != null
                                && !getCastSession(LiveClassicFragment247.this).isConnected()
                                && getCastSession(LiveClassicFragment247.this).isConnecting()) {
                        }

                        // One-item queue with autoplay and a preload time of 20 seconds.
                        MediaQueueItem mediaQueueItem =
                                new MediaQueueItem.Builder(mediaInfo).setAutoplay(true).setPreloadTime(20).build();
                        MediaQueueItem[] mediaQueueItems = {mediaQueueItem};

                        // The session is read again from the shared CastContext rather than from
                        // the field, so the one in use at this moment gets the queue.
                        CastSession castSession =
                                CastContext.getSharedInstance(
                                                getHostActivity(LiveClassicFragment247.this))
                                        .getSessionManager()
                                        .getCurrentCastSession();
                        if (castSession != null && castSession.isConnected()) {
                            RemoteMediaClient remoteMediaClient = castSession.getRemoteMediaClient();

                            // Starts at queue index 0 with repeat mode 0, which is the library's
                            // repeat-off value, and no custom data.
                            remoteMediaClient.queueLoad(mediaQueueItems, 0, 0, null);
                            isCastPlaying = true;

                            getHostActivity(LiveClassicFragment247.this).refreshCastState();

                        }
                    }
                }
            }.execute();
        }
    }

    public static URL resolveRedirect(URL url) {

        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) url.openConnection();
            // Automatic following is off so each hop's Location can be inspected and rebuilt here.
            conn.setInstanceFollowRedirects(false);
            // Sends browser-style User-Agent and Accept-Language headers with each request in the
            // chain.
            conn.setRequestProperty("User-Agent",
                    "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/62.0.3202.94 Safari/537.36");
            conn.addRequestProperty("Accept-Language", "en-US,en;q=0.8");
            conn.connect();
            final int response = conn.getResponseCode();

            // Get the redirect url from the "location" header field
            if (response == HttpURLConnection.HTTP_SEE_OTHER
                    || response == HttpURLConnection.HTTP_MOVED_PERM
                    || response == HttpURLConnection.HTTP_MOVED_TEMP) {
                final String location = conn.getHeaderField("Location");
                // A Location containing the host fragment tested here stops the chain, and the URL
                // that produced the redirect is returned instead.
                if (location != null && location.contains("google.")) {
                    return url;
                }
                String new_url = location;
                // A path-only Location is joined to the current protocol and authority; a full URL
                // is used as is.
                if (location.startsWith("/")) {
                    new_url = url.getProtocol() + "://" + url.getAuthority() + location;
                }

                return resolveRedirect(new URL(new_url));
            } else {
                return url;
            }
        } catch (Exception e) {
            e.printStackTrace();

            System.out.println(e.getMessage());
            return url;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Takes the connection, remote config and time format from the host and preferences before any
     * view exists. bindViews and the loaders depend on hostActivity and connectionInfo being set
     * here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Throws ClassCastException if hosted by any other activity.
        hostActivity = (LiveTVActivity247) getActivity();

        connectionInfo = hostActivity.connectionInfo;

        isRefreshNeeded = FetchDataActivity.checkDataFetched(connectionInfo);

        remoteConfig = MyApplication.getInstance().getPrefManager().getRemoteConfig();

        // The time zone comes from preferences, so guide times follow the app's setting rather
        // than the device's zone.
        dateFormat = AppUtils.createTimeFormat(hostActivity);
        dateFormat.setTimeZone(
                TimeZone.getTimeZone(MyApplication.getInstance().getPrefManager().getTimeZone()));

        if (getArguments() != null) {
            firstArgument = getArguments().getString(ARG_PARAM1);
            secondArgument = getArguments().getString(ARG_PARAM2);
        }
    }

    /**
     * For request code 1, both outcomes reload the activity's current category, so the grant
     * result changes nothing here.
     */
    @Override
    public void onRequestPermissionsResult(
            int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setCurrentGroup(hostActivity.currentGroupName);
            } else {
                setCurrentGroup(hostActivity.currentGroupName);
            }
        }
    }

    /**
     * Views are bound before initChannelLoader, because loading writes categoryNameText and
     * toggles the progress bar and empty text.
     */
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_live_classic, container, false);

        bindViews(view);

        initChannelLoader();

        // Logs one analytics event each time the view is created.
        AnalyticsTracker.getInstance().logEvent("FRAGMENT ", "LiveClassicFragment247");

        return view;
    }

    /**
     * The session listener is added only if both it and castContext were created in bindViews. The
     * speed listener is registered on the monitor for the visible period.
     */
    @Override
    public void onResume() {
        if (castContext != null && sessionListener != null)
            castContext.getSessionManager().addSessionManagerListener(sessionListener, CastSession.class);
        super.onResume();
        if (connectivityMonitor != null) connectivityMonitor.register(speedListener);
    }

    /**
     * Removes exactly what onResume added, so listeners stay attached only while the fragment is
     * resumed.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (castContext != null && sessionListener != null)
            castContext.getSessionManager().removeSessionManagerListener(sessionListener, CastSession.class);
        if (connectivityMonitor != null) connectivityMonitor.unregister(speedListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // connectivityMonitor is created in onCreateView through initChannelLoader.
        connectivityMonitor.stop();
    }

    /**
     * Finds every view, registers this fragment as click listener for the header, search, cast and
     * player views, and sets up Cast for non-TV devices. It wires search text to filtering,
     * configures the aspect button and shows or hides the date by preference.
     */
    private void bindViews(View view) {
        channelLayout = (RelativeLayout) view.findViewById(R.id.ll_channel);
        liveLayout = view.findViewById(R.id.ll_live);
        channelTopLayout = (RelativeLayout) view.findViewById(R.id.rl_channel_top);
        categoryNameText = (TextView) view.findViewById(R.id.text_channel_category_name);
        leftCategoryButton = (ImageView) view.findViewById(R.id.iv_left_category);
        rightCategoryButton = (ImageView) view.findViewById(R.id.iv_right_category);
        aspectRatioButton = (ImageView) view.findViewById(R.id.mAspect);
        channelGrid = (LiveVerticalGridView) view.findViewById(R.id.recycler_channels);
        channelProgressBar = (ProgressBar) view.findViewById(R.id.channel_progressBar);
        noChannelText = (TextView) view.findViewById(R.id.live_classic_no_channel);
        dateView = (WDate) view.findViewById(R.id.live_date);
        clockView = (WDigitalClock) view.findViewById(R.id.live_clock);
        channelNameText = (TextView) view.findViewById(R.id.live_classic_channel_name);
        p2pIndicatorText = (TextView) view.findViewById(R.id.p2pindicator);
        p2pView = (View) view.findViewById(R.id.view_p2p);
        epgDetailsLayout = (LinearLayout) view.findViewById(R.id.ll_epg_details);
        currentEpgTimeText = (TextView) view.findViewById(R.id.live_classic_current_epg_time);
        currentEpgNameText = (TextView) view.findViewById(R.id.live_classic_current_epg_name);
        currentEpgDescriptionText =
                (TextView) view.findViewById(R.id.live_classic_current_epg_description);
        epgProgressBar = (ProgressBar) view.findViewById(R.id.live_classic_epg_progress);

        playerView = view.findViewById(R.id.player_view);
        downloadSpeedText = (TextView) view.findViewById(R.id.text_downloadspeed);

        nextEpgTimeText = (TextView) view.findViewById(R.id.live_classic_next_epg_time);
        nextEpgNameText = (TextView) view.findViewById(R.id.live_classic_next_epg_name);
        secondNextEpgTimeText = (TextView) view.findViewById(R.id.live_classic_sec_next_epg_time);
        secondNextEpgNameText = (TextView) view.findViewById(R.id.live_classic_sec_next_epg_name);
        noEpgText = (TextView) view.findViewById(R.id.live_classic_no_epg);
        castFrame = (FrameLayout) view.findViewById(R.id.frame_cast);
        castOnButton = (ImageView) view.findViewById(R.id.btn_cast_on);
        castOffButton = (ImageView) view.findViewById(R.id.btn_cast_off);

        searchButton = (ImageView) view.findViewById(R.id.live_search);
        menuButton = (ImageView) view.findViewById(R.id.live_menu);

        searchHeaderLayout = (RelativeLayout) view.findViewById(R.id.rl_search_header);
        searchBackButton = (ImageView) view.findViewById(R.id.iv_search_back);
        searchEditText = (SearchEditTextView) view.findViewById(R.id.et_search);
        searchCancelButton = (ImageView) view.findViewById(R.id.btn_search_cancel);

        // All of these reach onClick, which switches on the view id.
        leftCategoryButton.setOnClickListener(this);
        rightCategoryButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        menuButton.setOnClickListener(this);
        castOnButton.setOnClickListener(this);
        castOffButton.setOnClickListener(this);
        searchBackButton.setOnClickListener(this);
        searchCancelButton.setOnClickListener(this);
        playerView.setOnClickListener(this);

        castButton = (MediaRouteButton) view.findViewById(R.id.mediaRouteButton);

        // The media route button is set up on every device before its visibility is decided below.
        CastButtonFactory.setUpMediaRouteButton(hostActivity, castButton);

        // TV devices hide the cast button. Elsewhere the listener, context and current session are
        // created, and any exception hides the button and leaves castContext unset.
        if (AppUtils.isTvDevice(hostActivity)) {
            castButton.setVisibility(View.GONE);
        } else {
            castButton.setVisibility(View.VISIBLE);
            try {
                createCastListener();
                castContext = CastContext.getSharedInstance(hostActivity);
                castSession = castContext.getSessionManager().getCurrentCastSession();
            } catch (Exception e) {
                e.printStackTrace();
                castButton.setVisibility(View.GONE);
            }
        }
        // Each text change in the search field filters channelList through onSearchTextChanged.
        searchEditText.setSearchListener(this::onSearchTextChanged);

        setupAspectButton();

        if (MyApplication.getInstance().getPrefManager().isDateEnabled()) {
            view.findViewById(R.id.live_date).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.live_date).setVisibility(View.GONE);
        }
    }

    /**
     * Entry point for the search field's listener; filters by the full current text.
     */
    public final void onSearchTextChanged(CharSequence text) {
        filterChannels(text.toString());
    }

    /**
     * Public reload of whatever category the activity currently names.
     */
    public void refreshCurrentGroup() {
        setCurrentGroup(hostActivity.currentGroupName);
    }

    /**
     * A null name changes nothing apart from the log line. A non-null name becomes the fragment's
     * category, is written to the header and triggers loadChannelList.
     */
    private void setCurrentGroup(String group_name) {
        if (group_name != null) {
            currentGroupName = group_name;
        }

        UtilMethods.log("key123_currentlyPlayingModel", String.valueOf(group_name));
        if (group_name != null) {
            categoryNameText.setText(group_name);
            loadChannelList(group_name);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Left and right arrows move one category, with the same skip and parental rules as
            // the D-pad keys.
            case R.id.iv_left_category:
                selectPreviousCategory();
                break;
            case R.id.iv_right_category:
                selectNextCategory();
                break;
            case R.id.live_search:

                // Opening search hides the top bar and focuses the search field; channels are
                // filtered as text is typed.
                channelTopLayout.setVisibility(View.INVISIBLE);
                searchHeaderLayout.setVisibility(View.VISIBLE);
                searchEditText.requestFocus();
                break;
            case R.id.iv_search_back:
                // Clearing the text also triggers the search listener; showChannels(channelList)
                // then shows the full list.
                searchEditText.setText("");
                showChannels(channelList);

                channelTopLayout.setVisibility(View.VISIBLE);
                searchHeaderLayout.setVisibility(View.GONE);
                break;
            case R.id.btn_search_cancel:
                // Cancel clears the text and shows the full list but keeps the search header open,
                // unlike the back button.
                searchEditText.setText("");
                showChannels(channelList);
                break;
            case R.id.live_menu:
                // The menu's sort choice goes to sortChannelsFor, which also saves it;
                // hostActivity.sortKey is passed to the menu.
                showPopupMenu(
                        view,
                        new DialogCallbacks.SortListener() {
                            @Override
                            public void onSortSelected(Dialog dialog, int which) {
                                sortChannelsFor(LiveClassicFragment247.this, which);
                            }
                        }, hostActivity.sortKey);
                break;
            case R.id.player_view:
                // While casting, taps on the player view do nothing.
                if (isCastPlaying) {
                    return;
                }
                BaseModel baseModel = hostActivity.currentChannel;
                LiveChannelModel247 channel = null;
                if (baseModel != null)
                    channel =
                            LiveTVActivity247.isLiveTvModel(baseModel)
                                    ? ((LiveChannel247WithEpgModel) baseModel).getLiveTVModel()
                                    : (LiveChannelModel247) baseModel;

                if (channel != null) {

                    // The current channel is passed with INTERNAL_PLAYER. It always counts as
                    // playing, so the parental check is skipped and onChannelSelected takes its
                    // playing-channel branch. Example: with default INTERNAL_PLAYER this goes full
                    // screen.
                    handleChannelClick(
                            channelList,
                            LiveTVActivity247.isLiveTvModel(hostActivity.currentChannel) ? ((LiveChannel247WithEpgModel) hostActivity.currentChannel).getLiveTVModel() : (LiveChannelModel247) hostActivity.currentChannel,
                            hostActivity.indexOfItem(channelList), RequestNames.INTERNAL_PLAYER);
                }
                break;
            case R.id.btn_cast_off:
                // For a user who is not subscribed, with in-app subscription on and a rewarded ad
                // ready, the rewarded unlock dialog is shown. Otherwise onCastClick runs.
                if (!hostActivity.remoteConfigModel.isIs_subscribed() && hostActivity.appState != null && hostActivity.remoteConfigModel.getSub_in_app_status() && AppUtils.isRewardedAdReady(hostActivity.appState)) {
                    AppUtils.showRewardedUnlockDialog(hostActivity, hostActivity.getString(R.string.str_rewarded_unlock_cast_header), hostActivity.getString(R.string.str_rewarded_unlock_cast_text), hostActivity.appState);
                } else onCastClick();
                break;
            case R.id.btn_cast_on:
                onCastClick();
                break;
            default:
                break;
        }
    }


    /**
     * Returns true when back was consumed to close search: the header is hidden, the top bar
     * restored, the text cleared and the full list shown. It returns false otherwise, so the
     * caller can go on with its own back handling.
     */
    public boolean handleBackPressed() {
        if (searchHeaderLayout != null && searchHeaderLayout.getVisibility() == View.VISIBLE) {
            searchHeaderLayout.setVisibility(View.GONE);
            channelTopLayout.setVisibility(View.VISIBLE);
            searchEditText.setText("");
            showChannels(channelList);
            return true;
        }
        return false;
    }

    /**
     * Handles only key-down events and returns true when it acted, so the caller can stop further
     * handling. Left and right change category when focus is on a channel row or the no-channel
     * text. Up at position 0 moves focus to the search field if the search header is open,
     * otherwise to the search button.
     */
    public boolean onKeyPressed(int keyCode, KeyEvent event) {
        UtilMethods.log("keycode12as3_", String.valueOf(keyCode));
        UtilMethods.log("keycode12as3_getCurrentFocus", String.valueOf(hostActivity.getCurrentFocus()));
        boolean hotpress = false;
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    if (hostActivity.getCurrentFocus() != null
                            && (hostActivity.getCurrentFocus().getId() == R.id.ll_live_channel_item
                            || hostActivity.getCurrentFocus().getId() == R.id.live_classic_no_channel)) {
                        selectPreviousCategory();
                        hotpress = true;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (hostActivity.getCurrentFocus() != null
                            && (hostActivity.getCurrentFocus().getId() == R.id.ll_live_channel_item
                            || hostActivity.getCurrentFocus().getId() == R.id.live_classic_no_channel)) {
                        selectNextCategory();
                        hotpress = true;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_UP:
                    // Up is taken over only from the first row; from any other row the list moves
                    // up normally.
                    if (hostActivity.getCurrentFocus() != null && selectedPosition == 0
                            && (hostActivity.getCurrentFocus().getId() == R.id.ll_live_channel_item
                            || hostActivity.getCurrentFocus().getId() == R.id.live_classic_no_channel)) {
                        if (searchHeaderLayout.getVisibility() == View.VISIBLE)
                            searchEditText.requestFocus();
                        else searchButton.requestFocus();
                        hotpress = true;
                    }
                    break;
                default:
                    hotpress = false;
            }
        }
        return hotpress;
    }

    /**
     * Shows or hides the p2p text and view together. Enabling sets the full background and
     * restarts the 15-second timer, because any pending fade is removed before the new one is
     * posted.
     */
    public void setP2pIndicatorEnabled(boolean enabled) {
        p2pIndicatorText.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
        p2pView.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
        if (enabled) {
            p2pView.setBackground(ContextCompat.getDrawable(hostActivity, R.drawable.bg_p2p));
            // Fade the indicator background after 15 seconds
            handler.removeCallbacks(p2pHideRunnable);
            handler.postDelayed(p2pHideRunnable, 15000L);
        }
    }

    /**
     * A stream_id containing "http" is used as the whole URL; otherwise a URL is built for type
     * "live" with extension "ts". A null URL opens nothing.
     */
    public final void openStream(LiveChannelModel247 channel, String package_name) {

        String url;

        if (channel.getStream_id().contains("http")) {
            url = channel.getStream_id();
        } else {
            // Builds the URL from the connection for type "live" with extension "ts", passing the
            // channel's own TS and M3U8 links as well.
            String url1 = AppUtils.buildStreamUrl(hostActivity, connectionInfo, "live", channel.getStream_id(), "ts", channel.getLinkTS(), channel.getLinkM3u8());
            url = url1;
        }
        if (url != null) {

            // The package name selects which external player receives the URL.
            AppUtils.launchExternalPlayer(hostActivity, package_name, url);
        }
    }

    public void onPrepare() {
    }
}
