package com.zalnotec.androidx.videoplayer.fragments;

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
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.mediarouter.app.MediaRouteButton;
import androidx.recyclerview.widget.RecyclerView;

import com.castsdk.device.CastDeviceConnectionListener;
import com.castsdk.service.command.ServiceCommandError;
import com.gms.ads.vsdk.nativeAds.PurpleNativeAds;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.zalnotec.androidx.videoplayer.MyApplication;
import com.zalnotec.androidx.videoplayer.activities.DashBoardActivity;
import com.zalnotec.androidx.videoplayer.activities.FetchDataActivity;
import com.zalnotec.androidx.videoplayer.activities.LiveTVActivity;
import com.zalnotec.androidx.videoplayer.activities.SportsPlayerActivity;
import com.zalnotec.androidx.videoplayer.database.AppDatabase;
import com.zalnotec.androidx.videoplayer.models.BaseModel;
import com.zalnotec.androidx.videoplayer.models.ConnectionInfoModel;
import com.zalnotec.androidx.videoplayer.models.EPGModel;
import com.zalnotec.androidx.videoplayer.models.LiveChannelModel;
import com.zalnotec.androidx.videoplayer.models.LiveChannelWithEpgModel;
import com.zalnotec.androidx.videoplayer.models.RemoteConfigModel;
import com.zalnotec.androidx.videoplayer.utils.CastUtils;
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
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import unnamed.BackgroundTask;
import unnamed.ChannelReporter;
import unnamed.ClassicChannelAdapter;
import unnamed.AnalyticsTracker;
import unnamed.AppConstants;
import unnamed.AppUtils;
import unnamed.ConnectivityMonitor;
import unnamed.DialogCallbacks;
import unnamed.DialogUtils;
import unnamed.NetworkSpeedListener;
import androidx.annotation.NonNull;
import unnamed.ParentalControlHelper;
import unnamed.RequestNames;

/**
 * Acts as the click listener for the header, search and player views wired in bindViews, and as
 * the cast device listener handed to CastUtils.showCastDeviceList, so connection results arrive in
 * onConnected, onDisConnected and the two video callbacks.
 */
public class LiveClassicFragment extends Fragment implements View.OnClickListener, CastDeviceConnectionListener {
    public static final String TAG = "LiveClassicFragment";


    /**
     * Bundle keys written by newInstance and read back in onCreate; both sides must use these same
     * constants.
     */
    public static final String PARAM1_KEY = "param1";
    public static final String PARAM2_KEY = "param2";
    public RelativeLayout channelTopLayout;
    public TextView categoryNameText;
    public ImageView leftCategoryButton;
    public ImageView rightCategoryButton;
    public LiveVerticalGridView channelGrid;
    public TextView noChannelText;
    public WDate dateView;
    public WDigitalClock clockView;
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
    public ImageView aspectButton;
    public ImageView sportsHeaderIcon;
    public ImageView menuButton;
    public RelativeLayout searchHeaderLayout;
    public ImageView searchBackButton;
    public SearchEditTextView searchEditText;
    public ImageView searchCancelButton;
    public ProgressBar channelProgressBar;

    public String currentParam1;
    public String currentParam2;
    /**
     * Stream address for the cast device; playOnCast writes it on the background thread and reads
     * it in onPostExecute, so it holds the last resolved address until the next cast starts.
     */
    public String castUrl = "";
    public LiveTVActivity liveTvActivity;
    public RemoteConfigModel remoteConfig;
    public ClassicChannelAdapter channelAdapter;
    /**
     * Shared time stamp for the one-second guard on the category arrow buttons and D-pad
     * left/right; since one field serves both directions, a right press just after a left press is
     * dropped too.
     */
    public long lastClickTime = 0;
    /**
     * Holds the unfiltered channels of the current category. loadChannelsForCategory replaces it,
     * sortChannels reorders it in place, and search results go only to the adapter, so this is the
     * list that cancel, back and closing search put back.
     */
    public List<BaseModel> channelList = new ArrayList<>();
    /**
     * Receives throughput readings while the fragment is resumed: onResume registers it with
     * connectivityWatcher, and onPause and onDestroy unregister it.
     */
    public NetworkSpeedListener speedListener = new NetworkSpeedListener() {
        @Override
        public void onSpeedUpdate(double downloadSpeed, double uploadSpeed) {
            // The text change is posted to the UI thread because Android views may only be changed
            // there.
            liveTvActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String downloadSpeedStr = UtilMethods.formatSpeed(downloadSpeed, false);
                    String uploadSpeedStr = UtilMethods.formatSpeed(uploadSpeed, false);
                    // The speed text shares the date preference with the date view that bindViews
                    // shows or hides; with that preference off the text keeps whatever it showed
                    // last.
                    if (MyApplication.getInstance().getPrefManager().isDateEnabled()) {
                        downloadSpeedText.setText(UtilMethods.combineSpeeds(downloadSpeedStr, uploadSpeedStr));
                    }
                }
            });
        }

    };
    /**
     * Created and started anew by each initConnectivityWatcher call; onDestroy unregisters the
     * listener from, and stops, whichever instance is current then.
     */
    public ConnectivityMonitor connectivityWatcher;
    public TextView downloadSpeedText;
    public FrameLayout adPlaceHolder;
    public String currentCategoryName;
    public HashMap<String, String> channelCache;
    public PurpleNativeAds nativeAds;
    public ConnectionInfoModel connectionInfo;
    /**
     * Read only by the D-pad up handler, which moves focus to the search controls only while it is
     * 0; an int field starts at 0.
     */
    public int dpadState;

    /**
     * Built in onCreate with the time zone from preferences; updateSelection formats every guide
     * start and end time with it.
     */
    public SimpleDateFormat timeFormat;
    /**
     * Static, so every instance of this fragment sees the same flag. onConnected and playOnCast
     * set it and onVideoPlayedError clears it; while it is set, taps on the player view are
     * ignored and onChannelClickExt refuses to open full screen.
     */
    public static boolean isCastPlaying;
    /**
     * Set in onCreate from FetchDataActivity.checkDataFetched for the activity's connection.
     */
    public static boolean isDataFetched = false;

    /**
     * Main-thread handler that setP2pIndicator uses to put the faded background back on the P2P
     * view some time after highlighting it.
     */
    public Handler uiHandler = new Handler(Looper.getMainLooper());
    public Runnable restoreBackgroundTask = new Runnable() {
        @Override
        public void run() {
            // 恢复原有背景
            p2pView.setBackground(liveTvActivity.getResources().getDrawable(R.drawable.bg_p2p_alpha));
        }
    };

    /**
     * At most one menu popup is kept: showPopupMenu dismisses this one before it builds a new one,
     * and every menu item dismisses it before acting.
     */
    public PopupWindow popupWindow;
    public ProgressDialog progressDialog;


    // 记录待播放的频道模型
    public BaseModel pendingModel = null;
    /**
     * Together with pendingModel this debounces playback: playChannelDelayed cancels any queued
     * pendingPlayTask and queues a new one, so only the model given last is played.
     */
    public Handler delayHandler = new Handler(Looper.getMainLooper());
    public Runnable pendingPlayTask = () -> playPendingModel();

    /**
     * Puts both parameters in the arguments bundle, which the framework keeps when it recreates
     * the fragment through the public no-argument constructor.
     */
    public static LiveClassicFragment newInstance(String param1, String param2) {
        LiveClassicFragment fragment = new LiveClassicFragment();
        Bundle args = new Bundle();
        args.putString(PARAM1_KEY, param1);
        args.putString(PARAM2_KEY, param2);
        fragment.setArguments(args);
        return fragment;
    }


    public LiveClassicFragment() {
        // Required empty public constructor
    }

    /**
     * The static accessors and invoke methods below let ChannelAdapterRefresh, PendingPlayTask and
     * the anonymous listeners reach this fragment's members; each one only forwards to, or reads
     * from, the instance passed in.
     */
    public static RemoteConfigModel getRemoteConfig(LiveClassicFragment fragment) {
        return fragment.remoteConfig;
    }

    public static TextView getSecondNextEpgNameText(LiveClassicFragment fragment) {
        return fragment.secondNextEpgNameText;
    }

    /**
     * Used by the adapter's click listener so a locked channel asks for the PIN before the click
     * is handled.
     */
    public static void invokeParentalCheck(LiveClassicFragment fragment, LiveChannelModel channel, Runnable action) {
        fragment.runWithParentalCheck(channel, action);
    }

    public static TextView getNextEpgTimeText(LiveClassicFragment fragment) {
        return fragment.nextEpgTimeText;
    }

    /**
     * Posts the list to the UI thread through ChannelAdapterRefresh; a null list is shown as
     * empty.
     */
    public static void invokeRefreshChannelAdapter(LiveClassicFragment fragment, List<BaseModel> channelList) {
        fragment.refreshChannelAdapter(channelList);
    }

    public static LiveVerticalGridView getChannelGridView(LiveClassicFragment fragment) {
        return fragment.channelGrid;
    }

    public static String getCategoryNameOf(LiveClassicFragment fragment) {
        return fragment.getSelectedCategoryName();
    }

    public static ClassicChannelAdapter getChannelAdapter(LiveClassicFragment fragment) {
        return fragment.channelAdapter;
    }

    /**
     * Replaces the stored adapter without attaching it to the grid; buildChannelAdapter is the
     * method that also sets it on channelGrid.
     */
    public static void setChannelAdapter(LiveClassicFragment fragment, ClassicChannelAdapter adapter) {
        fragment.channelAdapter = adapter;
    }

    public static TextView getCurrentEpgDescriptionText(LiveClassicFragment fragment) {
        return fragment.currentEpgDescriptionText;
    }

    public static void invokeUpdateSelection(LiveClassicFragment fragment) {
        fragment.updateSelection();
    }

    public static TextView getSecondNextEpgTimeText(LiveClassicFragment fragment) {
        return fragment.secondNextEpgTimeText;
    }

    public static ProgressBar getChannelProgressBar(LiveClassicFragment fragment) {
        return fragment.channelProgressBar;
    }

    /**
     * Called when the PIN dialog of a category switch is cancelled, so the activity's
     * selectedCategory goes back to the category still on screen.
     */
    public static void onParentalCancelled(LiveClassicFragment fragment) {
        fragment.restoreSelectedCategory();
    }

    public static TextView getCurrentEpgTimeText(LiveClassicFragment fragment) {
        return fragment.currentEpgTimeText;
    }

    public static void invokeFilterChannels(LiveClassicFragment fragment, String key_word) {
        fragment.filterChannels(key_word);
    }

    public static TextView getNextEpgNameText(LiveClassicFragment fragment) {
        return fragment.nextEpgNameText;
    }

    public static ProgressBar getEpgProgressBar(LiveClassicFragment fragment) {
        return fragment.epgProgressBar;
    }

    public static SimpleDateFormat getTimeFormat(LiveClassicFragment fragment) {
        return fragment.timeFormat;
    }

    public static TextView getDownloadSpeedText(LiveClassicFragment fragment) {
        return fragment.downloadSpeedText;
    }

    public static View getP2pView(LiveClassicFragment fragment) {
        return fragment.p2pView;
    }

    /**
     * Debounced play: the channel starts 500 ms after the last such call, see playChannelDelayed.
     */
    public static void invokePlayChannelDelayed(LiveClassicFragment fragment, BaseModel model) {
        fragment.playChannelDelayed(model);
    }

    /**
     * sortChannels orders by keys 1, 3 and 4; any other key still saves the preference but keeps
     * the current order.
     */
    public static void invokeSortChannels(LiveClassicFragment fragment, int sort_type) {
        fragment.sortChannels(sort_type);
    }

    public static TextView getCategoryNameText(LiveClassicFragment fragment) {
        return fragment.categoryNameText;
    }

    /**
     * Internal-player click path; package_name decides whether the activity plays the channel or
     * an external app is launched.
     */
    public static void invokeChannelClick(LiveClassicFragment fragment, List<BaseModel> channelList,
                                          LiveChannelModel model, int position, String package_name) {
        fragment.onChannelClick(channelList, model, position, package_name);
    }

    public static TextView getNoChannelText(LiveClassicFragment fragment) {
        return fragment.noChannelText;
    }

    public static void invokeSetCategory(LiveClassicFragment fragment, String categoryName) {
        fragment.setCurrentCategory(categoryName);
    }

    public static PopupWindow getPopupWindow(LiveClassicFragment fragment) {
        return fragment.popupWindow;
    }

    public static LinearLayout getEpgDetailsLayout(LiveClassicFragment fragment) {
        return fragment.epgDetailsLayout;
    }

    /**
     * Like invokeChannelClick, but isext true forces the given package even when that channel is
     * already playing.
     */
    public static void invokeChannelClickExt(LiveClassicFragment fragment, List<BaseModel> channelList,
                                             LiveChannelModel model, int position, String package_name,
                                             boolean isext) {
        fragment.onChannelClickExt(channelList, model, position, package_name, isext);
    }

    public static TextView getNoEpgText(LiveClassicFragment fragment) {
        return fragment.noEpgText;
    }

    /**
     * Besides starting a new monitor, this reloads the activity's selected category, because
     * initConnectivityWatcher calls setCurrentCategory first.
     */
    public static void reinitConnectivityWatcher(LiveClassicFragment fragment) {
        fragment.initConnectivityWatcher();
    }

    public static TextView getCurrentEpgNameText(LiveClassicFragment fragment) {
        return fragment.currentEpgNameText;
    }

    public static LiveTVActivity getLiveTvActivity(LiveClassicFragment fragment) {
        return fragment.liveTvActivity;
    }

    /**
     * Runs before onCreateView, so the activity, connection, remote config and time format read
     * here are ready when bindViews and the first category load use them. The host must be a
     * LiveTVActivity, or the cast throws ClassCastException.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        liveTvActivity = (LiveTVActivity) getActivity();
        connectionInfo = liveTvActivity.connectionInfo;
        isDataFetched = FetchDataActivity.checkDataFetched(connectionInfo);
        remoteConfig = MyApplication.getRemoteConfig();
        timeFormat = AppUtils.createTimeFormat(liveTvActivity);
        timeFormat
                .setTimeZone(TimeZone.getTimeZone(MyApplication.getInstance().getPrefManager().getTimeZone()));
        // Arguments are null when the fragment was built with the bare constructor instead of
        // newInstance; both parameters then stay null.
        if (getArguments() != null) {
            currentParam1 = getArguments().getString(PARAM1_KEY);
            currentParam2 = getArguments().getString(PARAM2_KEY);
        }
    }

    // Follows redirects by hand so the final stream address can be handed to the cast device
    public static URL resolveRedirect(URL url) {
        // Returns the last address reached by following 301, 302 and 303 responses, one hop per
        // recursive call; any other status, or any exception on a hop, ends the walk at the
        // address that hop was given.
        try {
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            // Automatic following is off so each hop's status and Location header can be read here
            // and a relative Location resolved by hand.
            connection.setInstanceFollowRedirects(false);
            // Set the User-Agent header to mimic a browser
            connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/62.0.3202.94 Safari/537.36");
            connection.addRequestProperty("Accept-Language", "en-US,en;q=0.8");
            connection.connect();

            int responseCode = connection.getResponseCode();
            String redirectUrl = connection.getHeaderField("Location");
            // The connection is released before any recursion, so a walk holds at most one open
            // connection at a time.
            connection.disconnect();
            // Only these three codes are followed; a 307 or a 200, for example, returns url
            // unchanged.
            if (responseCode == HttpURLConnection.HTTP_SEE_OTHER
                    || responseCode == HttpURLConnection.HTTP_MOVED_PERM
                    || responseCode == HttpURLConnection.HTTP_MOVED_TEMP) {
                // A Location containing the text "google." stops the walk and returns the address
                // that produced that redirect, not the redirect target.
                if (redirectUrl != null && redirectUrl.contains("google."))
                    return url;

                // Add host name if necessary
                if (redirectUrl.startsWith("/"))
                    redirectUrl = url.getProtocol() + "://" + url.getAuthority() + redirectUrl;

                return resolveRedirect(new URL(redirectUrl)); // Recursive call
            }
        } catch (Exception e) {
            // Failures are only printed; the caller still gets an address, the one this call was
            // given.
            e.printStackTrace();
            System.out.println(e.getMessage());
        }

        return url;
    }

    /**
     * bindViews must run before initConnectivityWatcher, because the latter loads the selected
     * category and that load writes to the views bound here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_live_classic, container, false);
        AnalyticsTracker.getInstance().logEvent("FRAGMENT ", "LIVE TV CLASSIC");

        bindViews(rootView);
        initConnectivityWatcher();
        return rootView;
    }

    /**
     * Sorts channelList in place and notifies the adapter: key 1 by channel number ascending, 3 by
     * name A to Z, 4 by name Z to A, both ignoring case. The key is saved only when the list has
     * entries; an empty or null list changes nothing.
     */
    private void sortChannels(final int sort_type) {

        if (channelList != null && channelList.size() > 0) {
            saveSortType(sort_type);
            try {
                // The comparator picks the model type from channel1 and casts channel2 the same
                // way, so it expects every entry of the list to be the same kind of model.
                Collections.sort(channelList, new Comparator<BaseModel>() {
                    @Override
                    public int compare(BaseModel channel1, BaseModel channel2) {
                        switch (sort_type) {
                            case 1:
                                if (LiveTVActivity.isEpgChannel(channel1)) {
                                    // Number order subtracts and casts to int: channels numbered 5
                                    // and 12 give -7, so channel 5 comes first.
                                    return (int) (((LiveChannelWithEpgModel) channel1).getLiveTVModel().getNum()
                                            - ((LiveChannelWithEpgModel) channel2).getLiveTVModel().getNum());
                                } else {
                                    return (int) (((LiveChannelModel) channel1).getNum()
                                            - ((LiveChannelModel) channel2).getNum());
                                }
                            case 3:
                                if (LiveTVActivity.isEpgChannel(channel1)) {
                                    return ((LiveChannelWithEpgModel) channel1).getLiveTVModel().getName()
                                            .compareToIgnoreCase(
                                                    ((LiveChannelWithEpgModel) channel2).getLiveTVModel().getName());
                                } else {
                                    return ((LiveChannelModel) channel1).getName()
                                            .compareToIgnoreCase(((LiveChannelModel) channel2).getName());
                                }

                            case 4:
                                if (LiveTVActivity.isEpgChannel(channel1)) {
                                    return ((LiveChannelWithEpgModel) channel2).getLiveTVModel().getName()
                                            .compareToIgnoreCase(
                                                    ((LiveChannelWithEpgModel) channel1).getLiveTVModel().getName());
                                } else {
                                    return ((LiveChannelModel) channel2).getName()
                                            .compareToIgnoreCase(((LiveChannelModel) channel1).getName());
                                }

                            default:
                                break;
                        }
                        // Any other key reports every pair as equal; Collections.sort is stable,
                        // so the list keeps its order.
                        return 0;
                    }
                });

            } catch (Exception e) {
            }

            // Skipped while no adapter has been built; loadChannelsForCategory hands the sorted
            // list to the grid right after sorting.
            if (channelAdapter != null) {
                channelAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Unregisters the speed listener and stops the current monitor when the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (connectivityWatcher != null) {
            connectivityWatcher.unregister(speedListener);
            connectivityWatcher.stop();
        }
    }

    /**
     * Request code 1 reloads the selected category whether the permission was granted or denied;
     * other codes are ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:

                // If request is cancelled, the result arrays are empty.

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    setCurrentCategory(liveTvActivity.selectedCategory);
                } else {

                    setCurrentCategory(liveTvActivity.selectedCategory);
                }
                break;
        }
    }
     /**
      * Speed updates stop while the fragment is paused; onResume registers the listener again on
      * the current monitor.
      */
     @Override
    public void onPause() {
        super.onPause();
        if (connectivityWatcher != null) {
            connectivityWatcher.unregister(speedListener);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (connectivityWatcher != null) {
            connectivityWatcher.register(speedListener);
        }
    }

    /**
     * Finds every view, attaches listeners and sets the first visibility of the cast, aspect,
     * date, ad and sports-guide controls; it reads remoteConfig and liveTvActivity, so onCreate
     * must have run.
     */
    private void bindViews(View rootView) {

        channelLayout = (RelativeLayout) rootView.findViewById(R.id.ll_channel);
        liveLayout = (LinearLayout) rootView.findViewById(R.id.ll_live);
        channelTopLayout = (RelativeLayout) rootView.findViewById(R.id.rl_channel_top);
        categoryNameText = (TextView) rootView.findViewById(R.id.text_channel_category_name);
        leftCategoryButton = (ImageView) rootView.findViewById(R.id.iv_left_category);
        rightCategoryButton = (ImageView) rootView.findViewById(R.id.iv_right_category);
        channelGrid = (LiveVerticalGridView) rootView.findViewById(R.id.recycler_channels);
        channelProgressBar = (ProgressBar) rootView.findViewById(R.id.channel_progressBar);
        noChannelText = (TextView) rootView.findViewById(R.id.live_classic_no_channel);
        dateView = (WDate) rootView.findViewById(R.id.live_date);
        clockView = (WDigitalClock) rootView.findViewById(R.id.live_clock);
        channelNameText = (TextView) rootView.findViewById(R.id.live_classic_channel_name);
        p2pIndicatorText = (TextView) rootView.findViewById(R.id.p2pindicator);
        p2pView = rootView.findViewById(R.id.view_p2p);
        epgDetailsLayout = (LinearLayout) rootView.findViewById(R.id.ll_epg_details);
        currentEpgTimeText = (TextView) rootView.findViewById(R.id.live_classic_current_epg_time);
        currentEpgNameText = (TextView) rootView.findViewById(R.id.live_classic_current_epg_name);
        currentEpgDescriptionText = (TextView) rootView.findViewById(R.id.live_classic_current_epg_description);
        epgProgressBar = (ProgressBar) rootView.findViewById(R.id.live_classic_epg_progress);
        playerView = rootView.findViewById(R.id.player_view);
        downloadSpeedText = (TextView) rootView.findViewById(R.id.text_downloadspeed);
        nextEpgTimeText = (TextView) rootView.findViewById(R.id.live_classic_next_epg_time);
        nextEpgNameText = (TextView) rootView.findViewById(R.id.live_classic_next_epg_name);
        secondNextEpgTimeText = (TextView) rootView.findViewById(R.id.live_classic_sec_next_epg_time);
        secondNextEpgNameText = (TextView) rootView.findViewById(R.id.live_classic_sec_next_epg_name);
        noEpgText = (TextView) rootView.findViewById(R.id.live_classic_no_epg);
        castFrame = (FrameLayout) rootView.findViewById(R.id.frame_cast);
        castOnButton = (ImageView) rootView.findViewById(R.id.btn_cast_on);
        castOffButton = (ImageView) rootView.findViewById(R.id.btn_cast_off);
        searchButton = (ImageView) rootView.findViewById(R.id.live_search);
        aspectButton = (ImageView) rootView.findViewById(R.id.mAspect);
        sportsHeaderIcon = (ImageView) rootView.findViewById(R.id.header_sports);
        menuButton = (ImageView) rootView.findViewById(R.id.live_menu);


        searchHeaderLayout = (RelativeLayout) rootView.findViewById(R.id.rl_search_header);
        searchBackButton = (ImageView) rootView.findViewById(R.id.iv_search_back);
        searchEditText = (SearchEditTextView) rootView.findViewById(R.id.et_search);
        searchCancelButton = (ImageView) rootView.findViewById(R.id.btn_search_cancel);
        adPlaceHolder = (FrameLayout) rootView.findViewById(R.id.flAdPlaceHolder);

        leftCategoryButton.setOnClickListener(this);
        rightCategoryButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        menuButton.setOnClickListener(this);
        castOnButton.setOnClickListener(this);
        searchBackButton.setOnClickListener(this);
        searchCancelButton.setOnClickListener(this);
        playerView.setOnClickListener(this);
        mediaRouteButton = (MediaRouteButton) rootView.findViewById(R.id.mediaRouteButton);
        // Opens the cast device list, creating the activity's CastUtils on first use; this
        // fragment is passed as the listener for the connection result.
        castOffButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (liveTvActivity.castUtils==null){
                    liveTvActivity.castUtils = new CastUtils();
                }
                liveTvActivity.castUtils.showCastDeviceList(liveTvActivity, LiveClassicFragment.this);
            }
        });
        // Shows the button that matches a connection made earlier, so an existing cast shows as
        // on.
        if (liveTvActivity.castUtils !=null && liveTvActivity.castUtils.isDeviceConnected()){
            castOnButton.setVisibility(View.VISIBLE);
            castOffButton.setVisibility(View.GONE);
        }else {
            castOnButton.setVisibility(View.GONE);
            castOffButton.setVisibility(View.VISIBLE);
        }

        // On TV devices, or with a remote config that fails the validity check, both cast buttons
        // are hidden, overriding the choice just made.
        if (AppUtils.isTvDevice(liveTvActivity) || !UtilMethods.isConfigValid(remoteConfig)){
            castOnButton.setVisibility(View.GONE);
            castOffButton.setVisibility(View.GONE);
        }


        // A view keeps only its last click listener, so this replaces the fragment listener set
        // above: a tap here opens the device list instead of reaching onClick.
        castOnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (liveTvActivity.castUtils==null){
                    liveTvActivity.castUtils = new CastUtils();
                }
                liveTvActivity.castUtils.showCastDeviceList(liveTvActivity, LiveClassicFragment.this);
            }
        });


        // Every text change filters the current list; since any name contains the empty string,
        // clearing the field lists every named channel again.
        searchEditText.setSearchListener(new SearchEditTextView.SearchListener() {
            @Override
            public void onSearchTextChanged(CharSequence text) {
                filterChannels(text.toString());
            }
        });

        setupAspectButton();

        // Date is enabled?
        if (MyApplication.getInstance().getPrefManager().isDateEnabled()) {
            rootView.findViewById(R.id.live_date).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.live_date).setVisibility(View.GONE);
        }

        // Needs adPlaceHolder, which is bound above.
        setupNativeAds();

        // The sports header icon is made visible only here; without a guide it keeps the
        // visibility from the layout.
        if (remoteConfig.hasSportguide()) {
            sportsHeaderIcon.setVisibility(View.VISIBLE);
            sportsHeaderIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    liveTvActivity.startActivity(new Intent(liveTvActivity, SportsPlayerActivity.class)
                            .putExtra("weburl", remoteConfig.getSport_guide()));
                }
            });
        }

    }

    /**
     * Loads the activity's selected category, then creates and starts a new monitor of every
     * connection type.
     */
    private void initConnectivityWatcher() {
        setCurrentCategory(liveTvActivity.selectedCategory);
        connectivityWatcher = new ConnectivityMonitor(ConnectivityMonitor.Type.ALL);
        connectivityWatcher.start();
    }


    /**
     * loadChannelsForCategory reads this preference back to sort each category it loads.
     */
    private void saveSortType(int sort_type) {
        MyApplication.getInstance().getPrefManager().setSortType(sort_type);
    }

    /**
     * Shows only channels whose name contains key_word, ignoring case, and leaves channelList as
     * it is. The first entry decides which model type is searched; entries of the other type and
     * channels without a name are dropped. An empty channelList leaves the adapter untouched.
     */
    private void filterChannels(String key_word) {

        if (channelList != null && !channelList.isEmpty()) {
            if (LiveTVActivity.isEpgChannel(channelList.get(0))) {
                final List<BaseModel> tempChannelList = new ArrayList<>();

                for (int i = 0; i < channelList.size(); i++) {

                    if (channelList.get(i) instanceof LiveChannelWithEpgModel) {
                        LiveChannelWithEpgModel channelWithEpgModel = (LiveChannelWithEpgModel) channelList.get(i);
                        String channelName = channelWithEpgModel.getLiveTVModel().getName();
                        // Example: "news" matches "World News HD" and "NEWS 24", but not a channel
                        // with no name.
                        if (!(channelName == null) && channelName.toLowerCase().contains(key_word.toLowerCase())) {
                            tempChannelList.add(channelWithEpgModel);
                        }
                    }
                }

                refreshChannelAdapter(new ArrayList<BaseModel>(tempChannelList));

                // Keeps focus in the search field after the grid is refreshed, as long as the
                // search header is open.
                if (searchHeaderLayout.getVisibility() == View.VISIBLE) {
                    searchEditText.requestFocus();
                }
            } else {
                final List<BaseModel> tempChannelList = new ArrayList<>();

                for (int i = 0; i < channelList.size(); i++) {

                    if (channelList.get(i) instanceof LiveChannelModel) {
                        LiveChannelModel channelModel = (LiveChannelModel) channelList.get(i);
                        String channelName = channelModel.getName();
                        if (!(channelName == null) && channelName.toLowerCase().contains(key_word.toLowerCase())) {
                            tempChannelList.add(channelModel);
                        }
                    }
                }

                refreshChannelAdapter(new ArrayList<BaseModel>(tempChannelList));

                if (searchHeaderLayout.getVisibility() == View.VISIBLE) {
                    searchEditText.requestFocus();
                }
            }
        }
    }

    /**
     * Handles a category that needs the PIN: confirming loads it, cancelling puts back the
     * category still on screen. selectNextCategory and selectPreviousCategory have already written
     * selectedCategory before they call this.
     */
    private void handleCategorySwitch(String click_direction, LiveChannelModel live) {
        if (live != null && live.isParental_control()) {
            DialogUtils.showPinDialog(liveTvActivity, new DialogCallbacks.ConfirmDialogListener() {
                @Override
                public void onCancel(Dialog dialog) {
                    onParentalCancelled(LiveClassicFragment.this);
                }

                @Override
                public void onConfirm(Dialog dialog) {
                    invokeSetCategory(LiveClassicFragment.this, live.getCategory_name());
                }
            });
        } else if (click_direction.equals("left")) {
            selectPreviousCategory();
        } else if (click_direction.equals("right")) {
            selectNextCategory();
        }

    }

    // Returns to the last chosen category, or to the first one without parental lock or archive
    private void restoreSelectedCategory() {
        // currentCategoryName is set by setCurrentCategory, so it names the category still listed;
        // only selectedCategory needs resetting and no reload happens.
        String categoryName = currentCategoryName;
        if (categoryName != null) {
            liveTvActivity.selectedCategory = categoryName;
            return;
        }
        List<LiveChannelModel> categories = liveTvActivity.categoryChannels;
        if (categories == null) {
            return;
        }
        // Fallback when no category was ever loaded: the first entry that is neither locked nor
        // archived is both selected and loaded; if none qualifies nothing changes.
        for (LiveChannelModel model : categories) {
            if (!model.isParental_control() && !model.isArchive()) {
                liveTvActivity.selectedCategory = model.getCategory_name();
                setCurrentCategory(model.getCategory_name());
                break;
            }
        }
    }

    /**
     * True only when the config exists and its from and to addresses, server, port, user name and
     * password are all non-null and non-empty; showPopupMenu shows the report item only then.
     */
    public static boolean isEmailConfigured(RemoteConfigModel rc) {
        return rc != null && rc.getReport_issue_from_email() != null && !rc.getReport_issue_from_email().equals("")
                && rc.getReport_issue_to_email() != null && !rc.getReport_issue_to_email().equals("")
                && rc.getSmtp_server() != null && !rc.getSmtp_server().equals("") && rc.getSmtp_port() != null
                && !rc.getSmtp_port().equals("") && rc.getSmtp_username() != null && !rc.getSmtp_username().equals("")
                && rc.getSmtp_pass() != null && !rc.getSmtp_pass().equals("") && rc.getSmtp_port() != null
                && !rc.getSmtp_port().equals("");
    }

    /**
     * Handles taps on the views that bindViews gave this fragment as their listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.iv_left_category:
                // One-second guard: taps at 10 000 and 10 600 ms keep only the first; the dropped
                // tap doesn't move lastClickTime, so a tap at 11 000 ms goes through.
                if (System.currentTimeMillis() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = System.currentTimeMillis();
                selectPreviousCategory();
                break;

            case R.id.iv_right_category:
                if (System.currentTimeMillis() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = System.currentTimeMillis();
                selectNextCategory();
                break;

            // The header is made invisible rather than gone, so it keeps its space in the layout
            // while the search bar shows.
            case R.id.live_search:
                channelTopLayout.setVisibility(View.INVISIBLE);
                searchHeaderLayout.setVisibility(View.VISIBLE);
                searchEditText.requestFocus();
                break;

            // The activity's current sort key is passed on for the sort dialog; a choice comes
            // back through invokeSortChannels.
            case R.id.live_menu:
                showPopupMenu(v, new DialogCallbacks.SortListener() {
                    @Override
                    public void onSortSelected(Dialog dialog, int sortKey) {
                        invokeSortChannels(LiveClassicFragment.this, sortKey);
                    }
                }, liveTvActivity.sortKey);
                break;

            // Clears the query and puts the full category list back while the search bar stays
            // open.
            case R.id.btn_search_cancel:
                searchEditText.setText("");
                refreshChannelAdapter(channelList);
                break;

            // Closes search the same way handleBackPressed does: clears the query, restores the
            // full list and swaps the headers back.
            case R.id.iv_search_back:
                searchEditText.setText("");
                refreshChannelAdapter(channelList);
                channelTopLayout.setVisibility(View.VISIBLE);
                searchHeaderLayout.setVisibility(View.GONE);
                break;

            case R.id.player_view:
                // While a cast is playing the small player view does nothing on a tap.
                if (isCastPlaying) {
                    return;
                }

                // Replays the current channel as a click on itself; onChannelClick sees the same
                // stream_id and takes its second-click path, which opens full screen or the chosen
                // player.
                if (liveTvActivity.currentChannel != null) {
                    LiveChannelModel currentlyPlayingModel = LiveTVActivity
                            .isEpgChannel(liveTvActivity.currentChannel)
                            ? ((LiveChannelWithEpgModel) liveTvActivity.currentChannel).getLiveTVModel()
                            : ((LiveChannelModel) liveTvActivity.currentChannel);
                    if (currentlyPlayingModel != null)
                        onChannelClick(channelList,
                                LiveTVActivity.isEpgChannel(liveTvActivity.currentChannel)
                                        ? ((LiveChannelWithEpgModel) liveTvActivity.currentChannel).getLiveTVModel()
                                        : ((LiveChannelModel) liveTvActivity.currentChannel),
                                liveTvActivity.getChannelPosition(channelList), RequestNames.INTERNAL_PLAYER);

                }

                break;
            case R.id.btn_cast_off:
                // Unsubscribed users, when in-app subscription is on and a rewarded ad is ready,
                // get the unlock dialog instead of the toggle; in every other case the toggle
                // runs.
                if (!liveTvActivity.remoteConfigModel.isIs_subscribed() && liveTvActivity.appState!=null){
                    if (liveTvActivity.remoteConfigModel.getSub_in_app_status()){
                        if (AppUtils.isRewardedAdReady(liveTvActivity.appState)){
                            Context context=liveTvActivity;
                            AppUtils.showRewardedUnlockDialog(liveTvActivity,
                                    context.getString(R.string.str_rewarded_unlock_cast_header),
                                    liveTvActivity.getString(R.string.str_rewarded_unlock_cast_text),
                                    liveTvActivity.appState);
                            break;
                        }
                    }
                }

                onCastToggle();
                break;
            case R.id.btn_cast_on:
                onCastToggle();
                break;
            default:
                break;
        }
    }

    // func on toggle cast_on/off btn
    public final void onCastToggle() {
    }

    /**
     * Swaps the buttons to the connected state, marks casting, asks the activity to play the
     * current channel again and refresh its cast state; currentChannel must be set here.
     */
    @Override
    public void onConnected(Object deviceSession) {
        castOffButton.setVisibility(View.GONE);
        castOnButton.setVisibility(View.VISIBLE);
        isCastPlaying = true;
        LiveChannelModel currentlyPlayingModel = LiveTVActivity
                .isEpgChannel(liveTvActivity.currentChannel)
                ? ((LiveChannelWithEpgModel) liveTvActivity.currentChannel).getLiveTVModel()
                : ((LiveChannelModel) liveTvActivity.currentChannel);
        liveTvActivity.playLiveChannel(currentlyPlayingModel);
        liveTvActivity.refreshCastState();
    }

    /**
     * Shows the connect button again and lets the activity reset its cast state.
     */
    @Override
    public void onDisConnected(Object deviceSession) {
        castOffButton.setVisibility(View.VISIBLE);
        castOnButton.setVisibility(View.GONE);
        liveTvActivity.resetCastState();
    }

    @Override
    public void onVideoPlayedSuccess(Object videoSession) {

    }

    @Override
    public void onVideoPlayedError(Object videoSession) {

        // Only a ServiceCommandError gets the toast; any failure clears the casting flag and
        // resets the activity's cast state.
        if (videoSession instanceof ServiceCommandError) {
            Toast.makeText(liveTvActivity, "Couldn't load video on this device, Might be device doesn't support this video codec.", Toast.LENGTH_LONG).show();
        }
        isCastPlaying = false;
        liveTvActivity.resetCastState();
    }

    /**
     * ChannelAdapterRefresh calls this with true when a category has no channels, hiding the small
     * player.
     */
    public void hideShowPlayerForAds(boolean isHide) {
        playerView.setVisibility(isHide ? View.GONE : View.VISIBLE);
    }

    /**
     * Moves to the next entry of liveTvActivity.categoryChannels, wrapping from last to first, and
     * writes selectedCategory before checking it. Archived entries, and names without "24" while
     * RequestNames.SKIP_NON_24_CATEGORIES is set, are skipped by calling again; locked ones go
     * through the PIN. Nothing happens while the list is null or getCurrentChannelIndex returns
     * -1.
     */
    public final void selectNextCategory() {
        channelGrid.stopScroll();
        UtilMethods.logDebug("right123_", "onRightClick");
        UtilMethods.logDebug("right123_", String.valueOf(liveTvActivity.categoryChannels));
        if (liveTvActivity.categoryChannels != null && liveTvActivity.getCurrentChannelIndex() != -1) {
            int index = liveTvActivity.getCurrentChannelIndex();
            LiveChannelModel liveTvModel;
            // Example with 4 categories: index 3 wraps to 0, while index 1 goes to 2.
            if (index == liveTvActivity.categoryChannels.size() - 1) {
                liveTvModel = liveTvActivity.categoryChannels.get(0);
                liveTvActivity.selectedCategory = liveTvModel.getCategory_name();
            } else {
                liveTvModel = liveTvActivity.categoryChannels.get(index + 1);
                liveTvActivity.selectedCategory = liveTvModel.getCategory_name();
            }


            if (liveTvModel.isArchive()){
                selectNextCategory();
            } else if (!liveTvModel.getCategory_name().contains("24") && RequestNames.SKIP_NON_24_CATEGORIES) {
                // The recursive call reads getCurrentChannelIndex again after selectedCategory was
                // moved, and steps on from there.
                selectNextCategory();
            } else if (liveTvModel.isParental_control()) {
                handleCategorySwitch("right", liveTvModel);
            } else {
                setCurrentCategory(liveTvModel.getCategory_name());
            }
        }

    }

    // Show/Hide P2P Indicator
    public void setP2pIndicator(boolean isIndicator) {
        // Showing swaps in the solid background and restarts a 15 000 ms timer that puts the faded
        // one back; removing the queued task first means repeated calls push the restore later
        // instead of stacking. Hiding leaves any queued restore in place.
        p2pIndicatorText.setVisibility(isIndicator ? View.VISIBLE : View.INVISIBLE);
        p2pView.setVisibility(isIndicator ? View.VISIBLE : View.INVISIBLE);
        if (isIndicator) {
            p2pView.setBackground(liveTvActivity.getResources().getDrawable(R.drawable.bg_p2p));
            uiHandler.removeCallbacks(restoreBackgroundTask);
            uiHandler.postDelayed(restoreBackgroundTask, 15000);
        }
    }

    /**
     * Reads the header text, so it names the category of the last non-null setCurrentCategory
     * call; it is null only before bindViews.
     */
    public final String getSelectedCategoryName() {
        if (categoryNameText != null) {
            return categoryNameText.getText().toString();
        }
        return null;
    }

    /**
     * The button shows per preference. While casting, a tap stops the cast; otherwise a ready
     * player changes its own aspect ratio, and if the player isn't ready the activity applies the
     * next ratio from its aspect helper.
     */
    public final void setupAspectButton() {
        aspectButton.setVisibility(
                MyApplication.getInstance().getPrefManager().isAspectButtonEnabled() ? View.VISIBLE : View.GONE);
        aspectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (liveTvActivity.isCastActive()) {
                    liveTvActivity.stopCast();
                } else {
                    if (liveTvActivity.isPlayerReady()) {
                        liveTvActivity.player.autochnageaspectratio();
                    } else {
                        liveTvActivity.applyAspectRatio(liveTvActivity.aspectHelper.toggleAspectRatio());
                    }
                }

            }
        });
    }

    /**
     * Remembers and shows a non-null name and starts loading its channels; every such call
     * reloads, even for the category already shown. A null name is only logged.
     */
    public final void setCurrentCategory(String currentlySelectedGroupName) {
        if (currentlySelectedGroupName != null) {
            currentCategoryName = currentlySelectedGroupName;
        }
        UtilMethods.logDebug("key123_currentlyPlayingModel", String.valueOf(currentlySelectedGroupName));
        if (currentlySelectedGroupName != null) {
            categoryNameText.setText(currentlySelectedGroupName);
            loadChannelsForCategory(currentlySelectedGroupName);
        }
    }

    /**
     * Called by the activity with key presses; returns true when the key was consumed. Only
     * ACTION_DOWN is handled, and only while focus sits on a channel item or on the empty-list
     * text.
     */
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        UtilMethods.logDebug("keycode12as3_", String.valueOf(keyCode));
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    // Up from the grid moves focus to the search field when search is open,
                    // otherwise to the search button; this also requires dpadState to be 0.
                    if (liveTvActivity != null && liveTvActivity.getCurrentFocus() != null && dpadState == 0 && (liveTvActivity
                            .getCurrentFocus().getId() == R.id.ll_live_channel_item || liveTvActivity
                            .getCurrentFocus().getId() == R.id.live_classic_no_channel)) {
                        if (searchHeaderLayout.getVisibility() == View.VISIBLE) {
                            searchEditText.requestFocus();
                        } else {
                            searchButton.requestFocus();
                        }
                        return true;
                    }
                    break;
                // Down is left to the default handling by returning false.
                case KeyEvent.KEYCODE_DPAD_DOWN:

                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    if (liveTvActivity != null && liveTvActivity.getCurrentFocus() != null && (liveTvActivity
                            .getCurrentFocus().getId() == R.id.ll_live_channel_item || liveTvActivity
                            .getCurrentFocus().getId() == R.id.live_classic_no_channel)) {
                        // A press inside the one-second guard still returns true, so the key is
                        // consumed and focus doesn't move inside the grid.
                        if (System.currentTimeMillis() - lastClickTime < 1000) {
                            return true;
                        }
                        lastClickTime = System.currentTimeMillis();
                        selectPreviousCategory();

                        return true;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (liveTvActivity != null && liveTvActivity.getCurrentFocus() != null && (liveTvActivity
                            .getCurrentFocus().getId() == R.id.ll_live_channel_item || liveTvActivity
                            .getCurrentFocus().getId() == R.id.live_classic_no_channel)) {
                        if (System.currentTimeMillis() - lastClickTime < 1000) {
                            return true;
                        }
                        lastClickTime = System.currentTimeMillis();
                        selectNextCategory();
                        return true;
                    }
                    break;

                default:
                    break;
            }
        }

        return false;
    }

    /**
     * Returns true when it closed the search bar, restoring the header and full list; false lets
     * the caller do its normal back handling.
     */
    public boolean handleBackPressed() {
        if (searchHeaderLayout != null && searchHeaderLayout.getVisibility() == View.VISIBLE) {
            searchHeaderLayout.setVisibility(View.GONE);
            channelTopLayout.setVisibility(View.VISIBLE);
            searchEditText.setText("");
            refreshChannelAdapter(channelList);
            return true;
        }
        return false;
    }

    /**
     * Mirror of selectNextCategory going backwards: index 0 wraps to the last entry, so with 4
     * categories 0 goes to 3 and 2 goes to 1. The same skip and PIN rules apply.
     */
    public final void selectPreviousCategory() {
        channelGrid.stopScroll();
        if (liveTvActivity.categoryChannels != null && liveTvActivity.getCurrentChannelIndex() != -1) {
            int index = liveTvActivity.getCurrentChannelIndex();
            LiveChannelModel liveTvModel;
            if (index == 0) {
                liveTvModel = liveTvActivity.categoryChannels.get(liveTvActivity.categoryChannels.size() - 1);
                liveTvActivity.selectedCategory = liveTvModel.getCategory_name();
            } else {
                liveTvModel = liveTvActivity.categoryChannels.get(index - 1);
                liveTvActivity.selectedCategory = liveTvModel.getCategory_name();
            }

            if (liveTvModel.isArchive()){
                selectPreviousCategory();
            } else if (!liveTvModel.getCategory_name().contains("24") && RequestNames.SKIP_NON_24_CATEGORIES) {
                selectPreviousCategory();
            } else if (liveTvModel.isParental_control()) {
                handleCategorySwitch("left", liveTvModel);
            } else {
                setCurrentCategory(liveTvModel.getCategory_name());
            }
        }
    }

    public final void setupNativeAds() {
        // The ad view is built into adPlaceHolder only when the remote config turns ads on, gives
        // a non-empty native ads value, and the user hasn't removed ads.
        if (remoteConfig.isShowAds() && remoteConfig.getAds_native() != null
                && !remoteConfig.getAds_native().isEmpty()) {
            if (!MyApplication.getInstance().getPrefManager().isAdsRemoved()) {
                nativeAds = new PurpleNativeAds(liveTvActivity, adPlaceHolder, remoteConfig.getAds_native());
            }
        }
    }





    /**
     * Handles a click on a channel. Clicking the channel already playing opens it further: the
     * player dialog, full screen, or the selected player app. Clicking another channel makes it
     * current and plays it in the activity, or launches package_name directly when that isn't the
     * internal player.
     */
    private void onChannelClick(final List<BaseModel> channelList, final LiveChannelModel liveTVModel, final int position,
                               String package_name) {



        if (liveTVModel == null) {
            return;
        }

        if (remoteConfig != null) {
            System.out.print("onChannelClick: remoteConfigModel" + remoteConfig);
            // The channel is stored as recent only when recent play is on and default play is off;
            // a null config skips this.
            if (remoteConfig.isRecent_play() && !remoteConfig.isDefault_play()) {
                saveRecentChannel(liveTVModel);
            }
        }

        // Same channel is decided by stream_id against currentChannel, unwrapping an EPG model
        // first.
        if (liveTvActivity.currentChannel != null && (liveTVModel.getStream_id()
                .equals((LiveTVActivity.isEpgChannel(liveTvActivity.currentChannel))
                        ? ((LiveChannelWithEpgModel) liveTvActivity.currentChannel).getLiveTVModel().getStream_id()
                        : ((LiveChannelModel) liveTvActivity.currentChannel).getStream_id()))) {
            // Open stream in selected external player
            String playerType = MyApplication.getInstance().getPrefManager().getSelectedPlayer();

            // When an external player app is set, AppUtils.openPlayerDialog is shown and nothing
            // is played here.
            if (AppConstants.externalPlayerApp != null) {
                AppUtils.openPlayerDialog(liveTvActivity, connectionInfo, liveTVModel);
            } else {
                // && binds tighter than ||, so the internal preference needs package_name to be
                // internal too, while a saved external constant enters this branch whatever
                // package_name is.
                if (playerType.equals(RequestNames.INTERNAL_PLAYER) && package_name.equals(RequestNames.INTERNAL_PLAYER)
                        || playerType.equals(RequestNames.EXTERNAL_PLAYER_ONE)
                        || playerType.equals(RequestNames.EXTERNAL_PLAYER_TWO)) {
                    // Already full screen: the channel restarts there; otherwise openPlayer(1)
                    // moves to full screen.
                    if (liveTvActivity.isLiveFullScreen()) {
                        liveTvActivity.playLiveChannel(liveTVModel);
                    } else {
                        liveTvActivity.openPlayer(1);
                    }
                } else {
                    playChannel(liveTVModel, playerType);
                }
            }

            return;
        }

        if (package_name.equals(RequestNames.INTERNAL_PLAYER)) {
            // currentChannel is taken from the list at position, not from liveTVModel, so position
            // must index channelList; this keeps the EPG wrapper when the list holds one.
            liveTvActivity.currentChannel = channelList.get(position);
            // Inside the favourites category selectedCategory stays as it is, so changing channel
            // doesn't leave the favourites list; elsewhere it follows the channel's own category.
            if (liveTvActivity.selectedCategory != null
                    && !liveTvActivity.selectedCategory.equalsIgnoreCase("FAVOURITES")) {
                liveTvActivity.selectedCategory = liveTVModel.getCategory_name();
                liveTvActivity.playLiveChannel(LiveTVActivity.isEpgChannel(liveTvActivity.currentChannel)
                        ? ((LiveChannelWithEpgModel) liveTvActivity.currentChannel).getLiveTVModel()
                        : ((LiveChannelModel) liveTvActivity.currentChannel));


            } else {
                liveTvActivity.playLiveChannel(LiveTVActivity.isEpgChannel(liveTvActivity.currentChannel)
                        ? ((LiveChannelWithEpgModel) liveTvActivity.currentChannel).getLiveTVModel()
                        : ((LiveChannelModel) liveTvActivity.currentChannel));
            }
        } else {
            playChannel(liveTVModel, package_name);
        }

    }

    /**
     * Handles a player picked from a channel's menu; isext true means the picked package is used
     * even for the playing channel. For another channel, the internal and both external constants
     * play inside the activity, and any other package gets a built stream URL.
     */
    public final void onChannelClickExt(final List<BaseModel> channelList, final LiveChannelModel liveTVModel, final int position,
                                        String package_name, boolean isext) {


        if (liveTVModel == null) {
            return;
        }

        if (remoteConfig != null) {
            System.out.print("onChannelClick: remoteConfigModel" + remoteConfig);
            if (remoteConfig.isRecent_play() && !remoteConfig.isDefault_play()) {
                saveRecentChannel(liveTVModel);
            }
        }

        if (liveTvActivity.currentChannel != null && (liveTVModel.getStream_id()
                .equals((LiveTVActivity.isEpgChannel(liveTvActivity.currentChannel))
                        ? ((LiveChannelWithEpgModel) liveTvActivity.currentChannel).getLiveTVModel().getStream_id()
                        : ((LiveChannelModel) liveTvActivity.currentChannel).getStream_id()))) {
            // Open stream in selected external player
            String playerType = MyApplication.getInstance().getPrefManager().getSelectedPlayer();
            if (AppConstants.externalPlayerApp != null) {
                AppUtils.openPlayerDialog(liveTvActivity, connectionInfo, liveTVModel);
            } else {
                if ((playerType.equals(RequestNames.INTERNAL_PLAYER) || playerType.equals(RequestNames.EXTERNAL_PLAYER_ONE) || playerType.equals(RequestNames.EXTERNAL_PLAYER_TWO)) && !isext) {
                    // A channel already on cast can't open full screen; a short toast says so and
                    // nothing else changes.
                    if (isCastPlaying) {
                        Toast.makeText(liveTvActivity, "Stream already playing on Cast, Stop cast to View Fullscreen Stream.",
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    liveTvActivity.openPlayer(1);
                } else if (isext) {
                    // isext true sends the stream to the picked package; otherwise the saved
                    // player preference is used.
                    playChannel(liveTVModel, package_name);
                } else {
                    playChannel(liveTVModel, playerType);
                }
            }

            return;
        }

        if (package_name.equals(RequestNames.INTERNAL_PLAYER) || package_name.equals(RequestNames.EXTERNAL_PLAYER_ONE)
                || package_name.equals(RequestNames.EXTERNAL_PLAYER_TWO)) {
            liveTvActivity.currentChannel = channelList.get(position);
            // As in onChannelClick, the favourites category keeps its name; here selectedCategory
            // must not be null.
            if (!liveTvActivity.selectedCategory.equalsIgnoreCase("FAVOURITES")) {
                liveTvActivity.selectedCategory = liveTVModel.getCategory_name();
            }
            liveTvActivity.playLiveChannel(LiveTVActivity.isEpgChannel(liveTvActivity.currentChannel)
                    ? ((LiveChannelWithEpgModel) liveTvActivity.currentChannel).getLiveTVModel()
                    : ((LiveChannelModel) liveTvActivity.currentChannel));
        } else {
            playChannel(liveTVModel, package_name);
        }

    }

    /**
     * Builds the stream URL for a channel and hands it, with the package name, to
     * AppUtils.launchExternalPlayer.
     */
    public final void playChannel(LiveChannelModel liveChannelModel, String package_name) {
        final String url;

        // A stream_id that already holds an address is played as it is
        if (liveChannelModel.getStream_id().contains("http")) {
            url = liveChannelModel.getStream_id();
        } else {
            // Other ids go to AppUtils.buildStreamUrl as a live stream with the ts extension,
            // together with the channel's TS and M3U8 links.
            url = AppUtils.buildStreamUrl(liveTvActivity, connectionInfo, "live",
                    liveChannelModel.getStream_id(), "ts", liveChannelModel.getLinkTS(), liveChannelModel.getLinkM3u8());
        }

        // If no URL could be built, no player is launched.
        if (url != null) {
            AppUtils.launchExternalPlayer(liveTvActivity, package_name, url);
        }

    }

    /**
     * Stores the connection id and stream id of a clicked channel in the recent table on a
     * background thread, keeping database work off the main thread; no result is used.
     */
    @SuppressLint("StaticFieldLeak")
    private void saveRecentChannel(final LiveChannelModel liveTVModel) {
        new BackgroundTask<Void, Void>() {
            @Override
            public void onPostExecute(Void result) {
                super.onPostExecute(result);

            }

            @Override
            public Void doInBackground(Void... voids) {
                AppDatabase.getInstance(liveTvActivity).insertRecent(liveTVModel.getConnection_id(),
                        liveTVModel.getStream_id());
                return null;
            }
        }.execute(new Void[0]);
    }

    private void refreshChannelAdapter(final List<BaseModel> channelList) {

        // Activity.runOnUiThread runs the update at once when called on the main thread and posts
        // it otherwise, so callers on either thread can use this.
        liveTvActivity.runOnUiThread(new ChannelAdapterRefresh(this, channelList));

    }

    public final void updateSelection() {
        // Shows the playing channel's name and its programmes now and next (the provider's short
        // guide when the channel has none yet).
        if (!LiveTVActivity.isEpgChannel(liveTvActivity.currentChannel)) {
            // A channel without the EPG wrapper returns here before the name or any guide view is
            // touched.
            return;
        }
        LiveChannelWithEpgModel channel = (LiveChannelWithEpgModel) liveTvActivity.currentChannel;
        channelNameText.setText(channel.getLiveTVModel().getName());
        // The guide views are filled only inside the callback given to loadEpg.
        liveTvActivity.loadEpg(channel, () -> {
            List<EPGModel> programmes = channel.getEpg_list();
            boolean hasEpg = programmes != null && !programmes.isEmpty();
            epgDetailsLayout.setVisibility(hasEpg ? View.VISIBLE : View.INVISIBLE);
            noEpgText.setVisibility(hasEpg ? View.INVISIBLE : View.VISIBLE);
            // Rows hold the programme now, the next one and the one after; with two programmes the
            // third row is blank, and with none every row is blank and the no-guide text shows.
            TextView[][] rows = {{currentEpgTimeText, currentEpgNameText}, {nextEpgTimeText, nextEpgNameText},
                    {secondNextEpgTimeText, secondNextEpgNameText}};
            for (int i = 0; i < rows.length; i++) {
                EPGModel programme = hasEpg && i < programmes.size() ? programmes.get(i) : null;
                rows[i][0].setText(programme == null ? "" : timeFormat.format(programme.getStart_time()) + " - "
                        + timeFormat.format(programme.getEnd_time()));
                rows[i][1].setText(programme == null ? "" : programme.getProgramme_title());
            }
            if (hasEpg) {
                EPGModel now = programmes.get(0);
                currentEpgDescriptionText.setText(now.getProgramme_desc());
                // Progress is elapsed over total in milliseconds: a 20:00 to 21:00 programme
                // viewed at 20:15 gives max 3 600 000 and progress 900 000, a quarter of the bar.
                epgProgressBar.setMax((int) (now.getEnd_time() - now.getStart_time()));
                epgProgressBar.setProgress((int) (System.currentTimeMillis() - now.getStart_time()));
            }
        });
    }

    /**
     * Builds the channel list's adapter on the grid: a click plays the channel (after the PIN when
     * it is locked), a player picked in a channel's menu opens it there.
     */
    public final ClassicChannelAdapter buildChannelAdapter(List<BaseModel> list) {
        // Listener callbacks read channelAdapter.channelList at click time, so positions refer to
        // the list on screen, filtered or not.
        ClassicChannelAdapter adapter = new ClassicChannelAdapter(liveTvActivity, list, liveTvActivity.currentChannel,
                true, new ClassicChannelAdapter.OnChannelActionListener() {
            @Override
            public void onItemClicked(RecyclerView.ViewHolder holder, LiveChannelModel model, int position) {
                // The parental check is skipped for the channel already playing, so a second click
                // on a locked channel doesn't ask again.
                invokeParentalCheck(LiveClassicFragment.this, model, () -> invokeChannelClick(LiveClassicFragment.this,
                        channelAdapter.channelList, model, position, RequestNames.INTERNAL_PLAYER));
            }

            @Override
            public void onItemAction(RecyclerView.ViewHolder holder, LiveChannelModel model, int position, String action,
                                     boolean isDefaultPlay) {
                // No PIN check on this path; the picked action is passed as the package name and
                // isDefaultPlay becomes isext.
                invokeChannelClickExt(LiveClassicFragment.this, channelAdapter.channelList, model, position, action,
                        isDefaultPlay);
            }

            @Override
            public void onItemRemovedFromRecent(int pos) {
            }

            @Override
            public void onItemSetDefault(int pos) {
            }

            @Override
            public void onItemUnfavourited(int pos) {
                // The favourites list drops the channel.
                if ("FAVOURITES".equalsIgnoreCase(liveTvActivity.selectedCategory)) {
                    refreshCategory();
                }
            }
        }, connectionInfo);
        adapter.setGroupName(getSelectedCategoryName());
        // Stored before attaching, so later ChannelAdapterRefresh runs reuse this adapter instead
        // of building another.
        channelAdapter = adapter;
        channelGrid.setAdapter(adapter);
        return adapter;
    }


    /**
     * Reloads the activity's selected category, as done when a favourite is removed inside the
     * favourites list.
     */
    public void refreshCategory() {
        setCurrentCategory(liveTvActivity.selectedCategory);
    }

    /**
     * Builds the header menu afresh on each call, sets which items show, and drops it below the
     * anchor view.
     */
    public final void showPopupMenu(View p_anchor_view, final DialogCallbacks.SortListener sortListener, String sort_key) {


        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        String SERVICE = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater layout_inflater = (LayoutInflater) liveTvActivity.getSystemService(SERVICE);
        View layout = layout_inflater.inflate(R.layout.layout_popup_header, null);

        LinearLayout homeLayout = (LinearLayout) layout.findViewById(R.id.linear_home);
        LinearLayout sortingLayout = (LinearLayout) layout.findViewById(R.id.linear_sorting);
        LinearLayout refreshDataLayout = (LinearLayout) layout.findViewById(R.id.linear_refresh_data);
        LinearLayout refreshEpgLayout = (LinearLayout) layout.findViewById(R.id.linear_refresh_epg_data);
        LinearLayout settingsLayout = (LinearLayout) layout.findViewById(R.id.linear_settings);
        LinearLayout sportsLayout = (LinearLayout) layout.findViewById(R.id.linear_sports_guide);
        LinearLayout logoutLayout = (LinearLayout) layout.findViewById(R.id.linear_logout);
        LinearLayout closeLayout = (LinearLayout) layout.findViewById(R.id.linear_close);
        LinearLayout archiveView = (LinearLayout) layout.findViewById(R.id.linear_archive);
        LinearLayout refreshView = (LinearLayout) layout.findViewById(R.id.linear_refresh);
        TextView refreshListText = (TextView) layout.findViewById(R.id.txtrefrshwhat);

        LinearLayout reportLayout = (LinearLayout) layout.findViewById(R.id.linear_report_app);
        // The config is read again from MyApplication here instead of from the remoteConfig field.
        final RemoteConfigModel remoteConfigModel = MyApplication.getRemoteConfig();

        if (isEmailConfigured(remoteConfigModel)) {
            reportLayout.setVisibility(View.VISIBLE);
        } else {
            reportLayout.setVisibility(View.GONE);
        }

        reportLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                new ChannelReporter().report(liveTvActivity, connectionInfo, "openPopup live clasic");
            }
        });

        // The refresh item is labelled for channels and, like the archive item, shown on every
        // call.
        refreshListText.setText(liveTvActivity.getString(R.string.refresh_channels));
        archiveView.setVisibility(View.VISIBLE);
        refreshView.setVisibility(View.VISIBLE);

        archiveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                // The archive item flips the use-cache preference and reloads; with it on,
                // loadChannelsForCategory uses the Cached queries, unless the activity's category
                // cache already holds that category.
                boolean use_cache =  MyApplication.getInstance().getPrefManager().isUseCache();
                if (use_cache) {
                    MyApplication.getInstance().getPrefManager().setUseCache(false);
                }else {
                    MyApplication.getInstance().getPrefManager().setUseCache(true);
                }
                reinitConnectivityWatcher(LiveClassicFragment.this);

            }
        });


        refreshView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                // Refresh hands the connection to FetchDataActivity with refresh flags for live
                // media, then finishes this activity.
                Intent intent = new Intent(liveTvActivity, FetchDataActivity.class);

                intent.putExtra("connectionInfoModel", connectionInfo);
                intent.putExtra("fromMain", true);
                intent.putExtra("isrefresh", true);

                intent.putExtra("media_type", "live");
                liveTvActivity.startActivity(intent);
                liveTvActivity.finish();
            }
        });


        sortingLayout.setVisibility(View.VISIBLE); // Always show sorting option

        // Without a sports guide the item keeps the visibility from the layout.
        if (remoteConfigModel.hasSportguide()) {
            sportsLayout.setVisibility(View.VISIBLE);
        }
        sportsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                liveTvActivity.startActivity(new Intent(liveTvActivity, SportsPlayerActivity.class)
                        .putExtra("weburl", remoteConfigModel.getSport_guide()));
            }
        });

        // Width comes from a dimension resource and height wraps content; the last argument makes
        // the popup focusable, so keys go to its items while it is open.
        popupWindow = new PopupWindow(layout, (int) (liveTvActivity.getResources().getDimension(R.dimen.popup_dialog_width)), ViewGroup.LayoutParams.WRAP_CONTENT, true);


        // Local copy captured by the home and settings listeners below.
        final ConnectionInfoModel connectionInfo = this.connectionInfo;
        // Set click listeners for the menu items
        homeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                // Home opens the dashboard only when a connection is known.
                if (connectionInfo != null) {
                    Intent intent = new Intent(liveTvActivity, DashBoardActivity.class);
                    intent.putExtra("connectionInfoModel", connectionInfo);
                    liveTvActivity.startActivity(intent);
                }
            }
        });

        sortingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sorting opens the sort dialog with the current key; a null sortListener means no
                // dialog.
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                if (sortListener != null)
                    DialogUtils.showSortDialog(liveTvActivity, sortListener, sort_key);
            }
        });

        //Settings
        if (MyApplication.getInstance().getPrefManager().isSettingsHidden()) {
            settingsLayout.setVisibility(View.GONE);
        } else {
            settingsLayout.setVisibility(View.VISIBLE);
        }
        settingsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }

                // Settings open directly when allowed, after the PIN when one is required, or else
                // a no-permission toast shows; cancelling the PIN does nothing.
                if (UtilMethods.isSettingsAllowed(remoteConfigModel)) {
                    UtilMethods.openSettings(remoteConfigModel, liveTvActivity, connectionInfo);
                } else if (UtilMethods.isSettingsPinRequired(remoteConfigModel)) {
                    DialogUtils.showPinDialog(liveTvActivity, new DialogCallbacks.ConfirmDialogListener() {
                        @Override
                        public void onCancel(Dialog dialog) {

                        }

                        @Override
                        public void onConfirm(Dialog dialog) {
                            UtilMethods.openSettings(remoteConfigModel, liveTvActivity, connectionInfo);
                        }
                    });
                } else {
                    Toast.makeText(liveTvActivity,
                            liveTvActivity.getResources().getString(R.string.no_permission), Toast.LENGTH_LONG).show();
                }
            }
        });

        // Close menu popup
        closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });

        // Show popup window below anchor view
        if (popupWindow != null && p_anchor_view != null) {
            // Shown only when an anchor view was given.
            popupWindow.showAsDropDown(p_anchor_view, 0, 0);
        }
    }

    // Loads the channels of a category from the activity's cache or from the database
    @SuppressLint("StaticFieldLeak")
    public final void loadChannelsForCategory(final String categoryName) {
        // onPreExecute shows the spinner, doInBackground builds a list off the main thread, and
        // onPostExecute swaps it in, sorts, may auto-play, and refreshes the grid. Two loads
        // started close together both run, and whichever finishes last sets channelList.
        new BackgroundTask<Void, Void>() {
            public List<BaseModel> loadedList;

            @Override
            public void onPostExecute(Void result) {
                super.onPostExecute(result);
                channelProgressBar.setVisibility(View.GONE);
                // A null result means connectionInfo was null; the previous channelList is then
                // kept and shown again.
                if (loadedList != null) {
                    channelList = loadedList;
                }
                sortChannels(MyApplication.getInstance().getPrefManager().getSortType());
                // Auto-play runs only while nothing is current, and takes the first channel after
                // sorting.
                if (channelList != null && channelList.size() > 0 && liveTvActivity.currentChannel == null) {
                    final BaseModel model = channelList.get(0);
                    final LiveChannelModel liveTVModel;
                    if (LiveTVActivity.isEpgChannel(model)) {
                        liveTVModel = ((LiveChannelWithEpgModel) model).getLiveTVModel();
                    } else {
                        liveTVModel = (LiveChannelModel) model;
                    }
                    // On a TV device with auto-play on, the channel plays at once with no parental
                    // check; otherwise it plays only when checkParental lets it through.
                    if (AppUtils.isTvDevice(MyApplication.getContext())
                            && MyApplication.getInstance().getPrefManager().isAutoPlayEnabled()) {
                        liveTvActivity.currentChannel = model;
                        liveTvActivity.playCurrentChannel(false);
                    } else {
                        ParentalControlHelper.checkParental(liveTvActivity,
                                liveTVModel.isParental_control(),
                                getSelectedCategoryName(),
                                () -> applyChannel(model, liveTVModel));
                    }
                }
                // The grid is refreshed even when the list is empty, which brings up the
                // no-channel text.
                refreshChannelAdapter(channelList);
            }

            @Override
            public void onPreExecute() {
                super.onPreExecute();
                channelProgressBar.setVisibility(View.VISIBLE);
                noChannelText.setVisibility(View.GONE);
            }

            // currentChannel keeps the model as listed, which may be the EPG wrapper, while the
            // player gets the plain channel.
            public final void applyChannel(BaseModel model, LiveChannelModel liveTVModel) {
                liveTvActivity.currentChannel = model;
                liveTvActivity.playLiveChannel(liveTVModel);
            }

            @Override
            public Void doInBackground(Void... voids) {
                // Without connection info, channelList is left as it was. Otherwise a new list is
                // filled here and replaces channelList on the main thread in onPostExecute.
                if (connectionInfo != null) {
                    List<BaseModel> channelList = new ArrayList<>();
                    // The activity's cache wins when it holds the category; that cached list
                    // becomes channelList itself, so sorting later reorders the cached list as
                    // well.
                    if (liveTvActivity.categoryChannelCache != null
                            && liveTvActivity.categoryChannelCache.containsKey(categoryName)) {
                        channelList = liveTvActivity.categoryChannelCache.get(categoryName);
                    } else if (!MyApplication.getInstance().getPrefManager().isUseCache()) {
                        // Here use-cache is off, so the live queries are used; the branch below
                        // uses the Cached ones. In both, the channel filter picks the Filtered
                        // query with false and the EPG list setting picks the Epg variant, eight
                        // queries in all.
                        if (!MyApplication.getInstance().getPrefManager().isChannelFilterEnabled()) {
                            if (UtilMethods.isEpgListEnabled()) {
                                if (channelList == null) {
                                    channelList = new ArrayList<>();
                                }
                                if (!channelList.isEmpty()) {
                                    channelList.clear();
                                }
                                channelList.addAll(AppDatabase.getInstance(liveTvActivity)
                                        .getEpgChannelsByCategory(connectionInfo.getUid(), categoryName));
                            } else {
                                if (channelList == null) {
                                    channelList = new ArrayList<>();
                                }
                                if (!channelList.isEmpty()) {
                                    channelList.clear();
                                }
                                channelList.addAll(AppDatabase.getInstance(liveTvActivity)
                                        .getChannelsByCategory(connectionInfo.getUid(), categoryName));
                            }
                        } else {
                            if (UtilMethods.isEpgListEnabled()) {
                                if (channelList == null) {
                                    channelList = new ArrayList<>();
                                }
                                if (!channelList.isEmpty()) {
                                    channelList.clear();
                                }
                                channelList.addAll(AppDatabase.getInstance(liveTvActivity)
                                        .getEpgChannelsByCategoryFiltered(connectionInfo.getUid(), categoryName, false));
                            } else {
                                if (channelList == null) {
                                    channelList = new ArrayList<>();
                                }
                                if (!channelList.isEmpty()) {
                                    channelList.clear();
                                }
                                channelList.addAll(AppDatabase.getInstance(liveTvActivity)
                                        .getChannelsByCategoryFiltered(connectionInfo.getUid(), categoryName, false));
                            }
                        }
                    } else {
                        // Same choice as above, over the Cached queries.
                        if (!MyApplication.getInstance().getPrefManager().isChannelFilterEnabled()) {
                            if (UtilMethods.isEpgListEnabled()) {
                                if (channelList == null) {
                                    channelList = new ArrayList<>();
                                }
                                if (!channelList.isEmpty()) {
                                    channelList.clear();
                                }
                                channelList.addAll(AppDatabase.getInstance(liveTvActivity)
                                        .getCachedEpgChannelsByCategory(connectionInfo.getUid(), categoryName));
                            } else {
                                if (channelList == null) {
                                    channelList = new ArrayList<>();
                                }
                                if (!channelList.isEmpty()) {
                                    channelList.clear();
                                }
                                channelList.addAll(AppDatabase.getInstance(liveTvActivity)
                                        .getCachedChannelsByCategory(connectionInfo.getUid(), categoryName));
                            }
                        } else {
                            if (UtilMethods.isEpgListEnabled()) {
                                if (channelList == null) {
                                    channelList = new ArrayList<>();
                                }
                                if (!channelList.isEmpty()) {
                                    channelList.clear();
                                }
                                channelList.addAll(AppDatabase.getInstance(liveTvActivity)
                                        .getCachedEpgChannelsByCategoryFiltered(connectionInfo.getUid(), categoryName, false));
                            } else {
                                if (channelList == null) {
                                    channelList = new ArrayList<>();
                                }
                                if (!channelList.isEmpty()) {
                                    channelList.clear();
                                }
                                channelList.addAll(AppDatabase.getInstance(liveTvActivity)
                                        .getCachedChannelsByCategoryFiltered(connectionInfo.getUid(), categoryName, false));
                            }
                        }
                    }
                    loadedList = channelList;
                }
                return null;
            }
        }.execute(new Void[0]);
    }

    public LinearLayout liveLayout;
    public RelativeLayout channelLayout;


    /**
     * Sends the current channel to a connected cast device: ".ts" in the address becomes ".m3u8"
     * and redirects are followed off the main thread, then the result is cast with the channel's
     * name and icon. Nothing happens without a connected device or after a video error.
     */
    @SuppressLint("StaticFieldLeak")
    public void playOnCast(String vlcUrl) {

        if (liveTvActivity == null) {
            return;
        }
        String url = vlcUrl;
        if (liveTvActivity.castUtils != null && liveTvActivity.castUtils.isDeviceConnected() && !liveTvActivity.castUtils.isVideoError()){

            new BackgroundTask<Void, Void>() {
            @SuppressLint("StaticFieldLeak")
            @Override
            public void onPostExecute(Void result) {
                super.onPostExecute(result);

                // currentChannel at the time the task finishes names the cast, which may differ
                // from the channel when playOnCast was called.
                LiveChannelModel info = LiveTVActivity
                        .isEpgChannel(liveTvActivity.currentChannel)
                        ? ((LiveChannelWithEpgModel) liveTvActivity.currentChannel).getLiveTVModel()
                        : ((LiveChannelModel) liveTvActivity.currentChannel);
                liveTvActivity.castUtils.castVideo(castUrl, info.getName(), info.getStream_icon());
                isCastPlaying = true;
                liveTvActivity.refreshCastState();


            }

            @Override
            public Void doInBackground(Void... voids) {
                castUrl = url.replace(".ts", ".m3u8");
                try {
                    // A malformed address leaves castUrl as the rewritten string, and that string
                    // is cast.
                    castUrl = resolveRedirect(new URL(castUrl)).toString();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }

                return null;
            }
        }.execute(new Void[0]);
        }
    }

    public MediaRouteButton mediaRouteButton;
    public CastContext castContext;
    public CastSession castSession;

    public MediaInfo mediaInfo;

    public SessionManagerListener<CastSession> sessionListener;

    @SuppressLint("StaticFieldLeak")
    private void playPendingModel() {
        // Runs only for a pending model; the task's onPostExecute does the parental check and
        // playback on the main thread.
        if (pendingModel != null) {
            new PendingPlayTask(this, pendingModel).execute(new Void[0]);
        }
    }

    // 延迟播放方法
    @SuppressLint("StaticFieldLeak")
    private void playChannelDelayed(final BaseModel liveChannelWithEpgModel) {
        // The name shows at once while playback waits: three calls 100 ms apart cancel the first
        // two queued tasks, and only the third model plays, 500 ms after its call. The guide panel
        // and no-guide text stay hidden until PendingPlayTask calls updateSelection.
        final LiveChannelModel channel ;
        // A null model leaves the name as it was, and the queued task then plays nothing.
        if (liveChannelWithEpgModel!=null){
            if (LiveTVActivity.isEpgChannel(liveChannelWithEpgModel)){
                channel = ((LiveChannelWithEpgModel) liveChannelWithEpgModel).getLiveTVModel();
            }else {
                channel = (LiveChannelModel)liveChannelWithEpgModel;
            }
            channelNameText.setText(channel.getName());
            channelNameText.setSelected(true);
        }

        pendingModel = liveChannelWithEpgModel;
        epgDetailsLayout.setVisibility(View.INVISIBLE);
        noEpgText.setVisibility(View.INVISIBLE);
        delayHandler.removeCallbacks(pendingPlayTask);
        delayHandler.postDelayed(pendingPlayTask, 500L);
    }

    // Runs the action at once, or after the parental PIN when the channel is locked and not playing already
    public final void runWithParentalCheck(LiveChannelModel channel, Runnable action) {
        boolean isCurrentChannel = channel != null && liveTvActivity.currentChannel != null
                && TextUtils.equals(channel.getStream_id(),
                LiveTVActivity.isEpgChannel(liveTvActivity.currentChannel)
                        ? ((LiveChannelWithEpgModel) liveTvActivity.currentChannel).getLiveTVModel().getStream_id()
                        : ((LiveChannelModel) liveTvActivity.currentChannel).getStream_id());
        // The stream_id comparison uses TextUtils.equals, which accepts nulls; the PIN is asked
        // only for a locked channel other than the one playing, and a null channel passes false.
        ParentalControlHelper.checkParental(liveTvActivity,
                channel != null && channel.isParental_control() && !isCurrentChannel,
                getSelectedCategoryName(), action);
    }

}

/**
 * Runnable that pushes a channel list into the grid on the UI thread, building the adapter on
 * first use, and switches between the grid and the no-channel text.
 */
class ChannelAdapterRefresh implements Runnable {

    private final LiveClassicFragment activity;
    private final List<BaseModel> data;

    public ChannelAdapterRefresh(LiveClassicFragment activity, List<BaseModel> data) {
        this.activity = activity;
        this.data = data;
    }

    @Override
    public void run() {
        // A null list is shown as empty.
        List<BaseModel> list = (data == null) ? new ArrayList<BaseModel>() : data;
        ClassicChannelAdapter adapter = LiveClassicFragment.getChannelAdapter(activity);
        if (adapter == null) {
            // On the first run buildChannelAdapter creates, stores and attaches the adapter, so
            // later runs find it through getChannelAdapter.
            adapter = activity.buildChannelAdapter(list);
        }
        if (adapter != null) {
            adapter.setChannelList(list);
            adapter.notifyDataSetChanged();
        }

        // An empty list hides the grid and the player view and shows the no-channel text; a
        // non-empty list shows the grid again but leaves the player view's visibility as it was.
        if (list.isEmpty()) {
            LiveClassicFragment.getNoChannelText(activity).setVisibility(View.VISIBLE);
            LiveClassicFragment.getChannelGridView(activity).setVisibility(View.INVISIBLE);
            activity.hideShowPlayerForAds(true);
        } else {
            LiveClassicFragment.getChannelGridView(activity).setVisibility(View.VISIBLE);
            LiveClassicFragment.getNoChannelText(activity).setVisibility(View.INVISIBLE);
        }
    }
}

/**
 * Background task used for its main-thread onPostExecute: doInBackground returns at once, then the
 * channel is played after its parental check and the guide is refreshed.
 */
class PendingPlayTask extends BackgroundTask<Void, Void> {
    private final BaseModel channel;
    private final LiveClassicFragment fragment;

    public PendingPlayTask(LiveClassicFragment fragment, BaseModel channel) {
        this.fragment = fragment;
        this.channel = channel;
    }

    @Override
    public Void doInBackground(Void... voids) {
        return null;
    }

    @Override
    public void onPostExecute(Void result) {
        super.onPostExecute(result);
        // Both branches unwrap to the plain channel for the lock flag and the player; any other
        // BaseModel type plays nothing.
        if (channel instanceof LiveChannelWithEpgModel) {
            LiveChannelWithEpgModel channelWithEpgModel = (LiveChannelWithEpgModel) channel;
            LiveChannelModel channelModel = channelWithEpgModel.getLiveTVModel();
            ParentalControlHelper.checkParental(
                    LiveClassicFragment.getLiveTvActivity(fragment),
                    channelModel.isParental_control(),
                    LiveClassicFragment.getCategoryNameOf(fragment),
                    () -> applyChannel(channel, channelModel));

        } else if (channel instanceof LiveChannelModel) {
            LiveChannelModel channelModel2 = (LiveChannelModel) channel;
            ParentalControlHelper.checkParental(
                    LiveClassicFragment.getLiveTvActivity(fragment),
                    channelModel2.isParental_control(),
                    LiveClassicFragment.getCategoryNameOf(fragment),
                    () -> applyChannel(channel, channelModel2));
        }
        // Runs straight away, not after a PIN, so it shows the guide for whatever currentChannel
        // is at this moment; a channel still waiting on the PIN is not current yet.
        fragment.updateSelection();
    }

    /**
     * currentChannel is set before playing, so code reading it during playLiveChannel already sees
     * the new channel.
     */
    private void applyChannel(BaseModel channel, LiveChannelModel channelModel) {
        LiveClassicFragment.getLiveTvActivity(fragment).currentChannel = channel;
        LiveClassicFragment.getLiveTvActivity(fragment).playLiveChannel(channelModel);
    }
}
