/*
 * Drives a TV dashboard screen with a side menu, a movie row, a series row and a detail panel for
 * whichever item is selected. onCreateView binds the views, applies the remote configuration,
 * builds the menu and starts loadCategory for movies; the series row loads one second after the
 * movie row is shown. Selecting an item in either row records selectedIndex and, after a 500 ms
 * pause, asks StreamLoader for details, which come back through the LoadListener callbacks into
 * showMediaInfo. Favourite changes are written through AppDatabase, and a FavouriteChangedEvent
 * from EventBus reloads both rows. The host must be DashBoardActivity, which also forwards D-pad
 * keys here.
 */
package com.zalnotec.androidx.videoplayer.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.leanback.widget.HorizontalGridView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.zalnotec.androidx.videoplayer.MyApplication;
import com.zalnotec.androidx.videoplayer.activities.AnnouncementActivity;
import com.zalnotec.androidx.videoplayer.activities.CategoryListActivity;
import com.zalnotec.androidx.videoplayer.activities.DashBoardActivity;
import com.zalnotec.androidx.videoplayer.activities.FetchDataActivity;
import com.zalnotec.androidx.videoplayer.activities.LiveTVActivity;
import com.zalnotec.androidx.videoplayer.activities.MovieSeriesDetailActivity;
import com.zalnotec.androidx.videoplayer.activities.MultiScreenActivity;
import com.zalnotec.androidx.videoplayer.activities.RemainderListActivity;
import com.zalnotec.androidx.videoplayer.activities.SettingsFragmentActivity;
import com.zalnotec.androidx.videoplayer.activities.UniversalSearchHistoryLiveActivity;
import com.zalnotec.androidx.videoplayer.database.AppDatabase;
import com.zalnotec.androidx.videoplayer.models.BaseModel;
import com.zalnotec.androidx.videoplayer.models.ColorModel;
import com.zalnotec.androidx.videoplayer.models.ConnectionInfoModel;
import com.zalnotec.androidx.videoplayer.models.LiveChannelModel;
import com.zalnotec.androidx.videoplayer.models.MediaInfoModel;
import com.zalnotec.androidx.videoplayer.models.MenuModel;
import com.zalnotec.androidx.videoplayer.models.ModelNotifications;
import com.zalnotec.androidx.videoplayer.models.RemoteConfigModel;
import com.zalnotec.androidx.videoplayer.models.SeriesInfoModel;
import com.zalnotec.androidx.videoplayer.models.SeriesModel;
import com.zalnotec.androidx.videoplayer.models.VodModel;
import com.zalnotec.androidx.videoplayer.models.XstreamUserInfoModel;
import com.zalnotec.androidx.videoplayer.models.mode_code.ModelServerinfo;
import com.zalnotec.androidx.videoplayer.models.mode_code.Movie;
import com.zalnotec.androidx.videoplayer.models.mode_code.ServerInfo;
import com.zalnotec.androidx.videoplayer.models.mode_code.Show;
import com.zalnotec.androidx.videoplayer.utils.UtilMethods;
import com.zalnotec.androidx.videoplayer.views.MarqueeView;
import com.prime.tv.player.R;

import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AccessChecker;
import unnamed.AnalyticsTracker;
import unnamed.ApiCallback;
import okhttp3.MultipartBody;
import unnamed.AppConstants;
import unnamed.AppUtils;
import unnamed.BackgroundTask;
import unnamed.CloudSyncTask;
import unnamed.LoadListener;
import com.bumptech.glide.load.DataSource;
import unnamed.DialogCallbacks;
import unnamed.DialogUtils;
import org.greenrobot.eventbus.EventBus;
import unnamed.FavouriteChangedEvent;
import unnamed.FocusScaleListener;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import unnamed.MenuAdapter;
import org.jetbrains.annotations.NotNull;
import androidx.annotation.Nullable;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import com.bumptech.glide.request.RequestListener;
import unnamed.RequestNames;
import okhttp3.RequestBody;
import unnamed.SessionState;
import org.greenrobot.eventbus.Subscribe;
import unnamed.VodSeriesListAdapter2;
import unnamed.StreamLoader;

/**
 * Fragment shown inside DashBoardActivity. It handles its own view clicks through onClick,
 * receives detail results from StreamLoader through the LoadListener methods, and answers up and
 * down key presses for the activity through handleKeyDown, which moves focus between the movie row
 * and the series row.
 */
public class DashboardSixTeenFragment extends Fragment implements View.OnClickListener, LoadListener, DashBoardActivity.KeyHandler {
    public static final String TAG = "DashboardSixTeenFrag";
    /**
     * Set only by loadLiveChannels: true when the stored live channel list has at least one entry,
     * false when that list is empty or null.
     */
    public boolean hasVodItems = false;
    public static final String ARG_PARAM1 = "param1";
    public static final String ARG_PARAM2 = "param2";
    /**
     * Static, so it is shared by every instance and by both info callbacks. It is set just before
     * a retry request starts and cleared at the start of either callback's onResponse, so only one
     * retry can be started until some response arrives.
     */
    public static boolean isInfoRequestPending = false;
    private ImageView notificationButton;
    private LinearLayout searchLayout;
    private LinearLayout liveTvLayout;
    private LinearLayout moviesLayout;
    private LinearLayout seriesLayout;
    private LinearLayout epgLayout;
    private LinearLayout vpnLayout;
    private LinearLayout recentLayout;
    private LinearLayout favouriteLayout;
    private LinearLayout settingsLayout;
    private LinearLayout catchUpLayout;
    private LinearLayout recordingLayout;
    private LinearLayout upgradeLayout;
    private LinearLayout multiScreenLayout;
    private ImageView appLogo;
    private ImageView appListButton;
    private ImageView lockAppListButton;
    private ImageView reminderButton;
    private ImageView radioButton;
    private ImageView switchAccountButton;
    private ImageView logoutButton;
    private ImageView searchButton;
    private ImageView settingButton;
    private ImageView refreshButton;
    private ImageView wifiButton;
    /**
     * Filled in bindRemoteConfig from MyApplication.getRemoteConfig(). The in-app subscription
     * status is read instead from dashBoardActivity.remoteConfigModel, which is a separate
     * reference.
     */
    RemoteConfigModel remoteConfigModel;
    /**
     * Parsed from the notifications JSON stored in preferences; a null result hides the ticker.
     */
    ModelNotifications notificationModel;
    private TextView accountNameText;
    private TextView expireDateText;
    private TextView titleText;
    private TextView ratingText;
    private RelativeLayout tickerLayout;
    private TextView tickerTitle;
    private MarqueeView marqueeView;
    private TextView searchLabel, epgLabel, liveTvLabel, vodLabel, seriesLabel, vpnLabel, favLabel, hisLabel,
            catchUpLabel, settingsLabel, recordingLabel, multiScreenLabel;
    private TextView seriesNoDataText;
    private TextView noVodText;
    private ImageView backgroundImage;
    private ImageView trailerButton;
    private ImageView playButton;
    private ImageView favButton;
    private HorizontalGridView connectionsGrid;
    private View imdbView;
    private View skyRoundCorner;
    private View vodProgress;
    private View seriesProgress;
    private View vodContainer;
    private View mainLayout;
    private View menuLayout;

    private HorizontalGridView vodGrid;
    private HorizontalGridView seriesGrid;
    DashBoardActivity dashBoardActivity;
    private String mParam1;
    private String mParam2;
    private ConnectionInfoModel connectionInfo;
    /**
     * Set from the latest MediaInfoModel in showMediaInfo and may become null. The trailer click
     * treats null, the empty string and the literal text "null" as having no trailer.
     */
    private String youtubeId = "";
    /**
     * isFocusOnVod and isFocusOnSeries tell updateBackgroundRunnable, the play button and the
     * favourite button which list selectedIndex points into. Each row's selection listener sets
     * one true and the other false.
     */
    private boolean isFocusOnVod = false;
    private boolean isFocusOnSeries = false;
    /**
     * Starts true and is set false by the first selection event of the series row, which that
     * event then ignores. Nothing here sets it back to true, so later series rows built by
     * populateSeriesGrid report every selection, including their first.
     */
    private boolean pendingSkip = true;
    /**
     * Set by updateBackgroundRunnable just before a detail request and read by the info callbacks
     * when they build a retry URL. An empty value blocks the retry.
     */
    public String apiUrl = "";
    /**
     * Holds the stream id of a movie or the series id of a series, depending on which row was
     * selected last. The info callbacks send it as vod_id or series_id.
     */
    public String streamId;
    /**
     * Index into vodList or seriesList, chosen by the focus flags. The value -1 means nothing is
     * selected, and updateBackgroundRunnable then does nothing.
     */
    public int selectedIndex = -1;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private MenuAdapter menuAdapter;
    private List<MenuModel> menuModels;
    private MenuModel selectedMenu = null;
    private List<BaseModel> vodList;
    private List<BaseModel> seriesList;
    private List<BaseModel> mediaItems;
    /**
     * Used only to debounce detail loading: updateSelectedPosition removes any pending
     * updateBackgroundRunnable before it posts a new one.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Runs 500 ms after the last selection change. It updates the title and the favourite icon for
     * the selected item at once, then starts a StreamLoader request for its details. When the
     * connection's credentials are missing, only the title and icon change and no request is made.
     */
    private Runnable updateBackgroundRunnable = new Runnable() {
        @Override
        public void run() {
            if (isFocusOnVod) {
                if (vodList != null && !vodList.isEmpty() && selectedIndex != -1) {
                    // Default endpoint for connections that are not in code mode. In code mode,
                    // FetchDataActivity.buildApiUrl supplies the URL instead.
                    String host_url1 = connectionInfo.getDomain_url() + "/player_api.php";
                    BaseModel baseModel = vodList.get(selectedIndex);
                    if (baseModel instanceof VodModel) {
                        VodModel vodModel = (VodModel) baseModel;
                        // The unfav drawable marks an item that is already a favourite, so the
                        // button offers removal; toggleFavourite follows the same rule.
                        if (vodModel.isFavourite()) {
                            favButton.setImageResource(R.drawable.dashboard_menu_16_dashunfav);
                        } else {
                            favButton.setImageResource(R.drawable.dashboard_menu_16_dashfav);
                        }
                        titleText.setText(vodModel.getName());
                        streamId = vodModel.getStream_id();
                        UtilMethods.logDebug("DashboardSixTeenFragurl", String.valueOf(host_url1 + "_" + streamId));
                        // In code mode the stored code login JSON is parsed again on each run. A
                        // request is sent only when the movie section has a non-empty username and
                        // password and its type string matches, ignoring case.
                        if (FetchDataActivity.isCodeMode(connectionInfo)) {
                            Gson gson = new Gson();
                            Movie movieCodeModel = gson.fromJson(connectionInfo.getCodelogindata(), ModelServerinfo.class).getServerInfo().getMovie();
                            if (!TextUtils.isEmpty(movieCodeModel.getUsername()) && !TextUtils.isEmpty(movieCodeModel.getPassowrd()) && movieCodeModel.getType().equalsIgnoreCase("Xtream")) {
                                apiUrl = FetchDataActivity.buildApiUrl(true, connectionInfo);
                                // Passing this fragment as the listener makes the movie result
                                // arrive in onInfoLoaded. The series request below returns through
                                // onDetailLoaded instead.
                                new StreamLoader().loadMovie(dashBoardActivity, connectionInfo, DashboardSixTeenFragment.this, null, streamId, new SeriesInfoModel(), baseModel, apiUrl);
                            }
                        } else {
                            if (!TextUtils.isEmpty(connectionInfo.getUsername()) && !TextUtils.isEmpty(connectionInfo.getPassword())) {
                                apiUrl = host_url1;
                                new StreamLoader().loadMovie(dashBoardActivity, connectionInfo, DashboardSixTeenFragment.this, null, streamId, new SeriesInfoModel(), baseModel, apiUrl);
                            }
                        }
                    }
                }
            } else if (isFocusOnSeries) {
                // Works the same way as the movie branch, but reads seriesList and the show
                // section of the code login data. The id sent is the series id.
                if (seriesList != null && !seriesList.isEmpty() && selectedIndex != -1 ) {
                    String host_url1 = connectionInfo.getDomain_url() + "/player_api.php";
                    BaseModel baseModel = seriesList.get(selectedIndex);
                    if (baseModel instanceof SeriesModel) {
                        SeriesModel seriesModel = (SeriesModel) baseModel;
                        titleText.setText(seriesModel.getName());
                        if (seriesModel.isFavourite()) {
                            favButton.setImageResource(R.drawable.dashboard_menu_16_dashunfav);
                        } else {
                            favButton.setImageResource(R.drawable.dashboard_menu_16_dashfav);
                        }
                        streamId = seriesModel.getSeries_id();
                        if (FetchDataActivity.isCodeMode(connectionInfo)) {
                            Gson gson = new Gson();
                            Show showCodeModel = gson.fromJson(connectionInfo.getCodelogindata(), ModelServerinfo.class).getServerInfo().getShow();
                            if (!TextUtils.isEmpty(showCodeModel.getUsername()) && !TextUtils.isEmpty(showCodeModel.getPassowrd()) && showCodeModel.getType().equalsIgnoreCase("Xtream")) {
                                apiUrl = FetchDataActivity.buildApiUrl(false, connectionInfo);
                                // The result comes back through onDetailLoaded, which also stores
                                // seriesInfo; the play button later hands that to the seasons
                                // screen.
                                new StreamLoader().loadSeries(dashBoardActivity, connectionInfo, DashboardSixTeenFragment.this, null, streamId, new SeriesInfoModel(), baseModel, apiUrl);
                            }
                        } else {
                            if (!TextUtils.isEmpty(connectionInfo.getUsername()) && !TextUtils.isEmpty(connectionInfo.getPassword())) {
                                apiUrl = host_url1;
                                new StreamLoader().loadSeries(dashBoardActivity, connectionInfo, DashboardSixTeenFragment.this, null, streamId, new SeriesInfoModel(), baseModel, apiUrl);
                            }
                        }
                    }
                }
            }
        }
    };
    /**
     * Set by loadCategory and read later by its background tasks, by loadContentFor, and by the
     * adapters' episodes or seasons flag. The tasks read the field when they run, not a copy taken
     * when they start, so a newer loadCategory call changes what an older task sees.
     */
    String mediaType;
    /**
     * Handles the movie info request. onResponse parses the reply into mediaInfo, onSuccess shows
     * it, and onError sends a single GET retry to apiUrl for error codes 5 and 0.
     */
    private final ApiCallback vodInfoCallback = new ApiCallback() {
        private MediaInfoModel mediaInfo;
        private String errorMessage = null;

        @Override
        public void onResponse(String response) {
            try {
                // Cleared first so that a later failure can start another retry, even when parsing
                // below throws.
                isInfoRequestPending = false;
                JSONObject jsonObject = new JSONObject(response);
                // When the reply has no info object, mediaInfo is not touched and keeps the value
                // from the previous reply, or null on first use, so onSuccess shows that value.
                if (jsonObject.has("info")) {
                    mediaInfo = new MediaInfoModel();
                    JSONObject object = jsonObject.getJSONObject("info");
                    if (object.has("o_name")) {
                        mediaInfo.setName(object.getString("o_name"));
                    }
                    if (object.has("movie_image")) {
                        mediaInfo.setPoster_image(object.getString("movie_image"));
                    }
                    // Only a JSON array counts as a backdrop, and only its first element is used.
                    // An empty array or a plain string leaves the back image unset.
                    if (object.has("backdrop_path") && object.get("backdrop_path") instanceof JSONArray) {
                        JSONArray image_array = object.getJSONArray("backdrop_path");
                        if (image_array.length() > 0) {
                            mediaInfo.setBack_image(String.valueOf(image_array.get(0)));
                        }
                    }
                    // Ratings are accepted as a Double or as a String. An empty string gives 0.0,
                    // a non-empty string is parsed with Double.valueOf, and any other type also
                    // gives 0.0.
                    if (object.has("rating")) {
                            if (object.get("rating") instanceof Double) {
                                mediaInfo.setRating(object.getDouble("rating"));
                            } else if (object.get("rating") instanceof String) {
                                if (object.get("rating") == null || object.get("rating").equals("") || ((String) object.get("rating")).equalsIgnoreCase("")) {
                                    mediaInfo.setRating(0.0);
                                } else {
                                    mediaInfo.setRating(Double.valueOf(object.getString("rating")));
                                }
                            } else {
                                mediaInfo.setRating(0.0);
                            }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                errorMessage = dashBoardActivity.getString(R.string.unknown);
                mediaInfo = null;
            }
        }

        @Override
        public void onError(String error, int requestCode) {
            // Only error codes 5 and 0 start a retry, and only when no retry is outstanding and
            // apiUrl holds a URL. Other codes are ignored.
            if (requestCode == 5 || requestCode == 0) {
                if (!isInfoRequestPending && apiUrl != null && !apiUrl.equalsIgnoreCase("")) {
                    isInfoRequestPending = true;
                    // The true flag selects the movie credentials from FetchDataActivity. The
                    // LinkedHashMap keeps the four entries in the order they are put.
                    HashMap<String, String> map = new LinkedHashMap<>();
                    map.put("username", FetchDataActivity.getUsername(true, connectionInfo));
                    map.put("password", FetchDataActivity.getPassword(true, connectionInfo));
                    map.put("action", "get_vod_info");
                    map.put("vod_id", streamId);
                    // The retry reports back to this same callback, so its reply goes through
                    // onResponse and clears isInfoRequestPending again.
                    CloudSyncTask cloudSyncTask = new CloudSyncTask(
                            dashBoardActivity,
                            CloudSyncTask.GET,
                            UtilMethods.buildUrl(apiUrl, map),
                            null,
                            DashboardSixTeenFragment.this.vodInfoCallback
                    );
                    cloudSyncTask.execute();
                }
            }
        }

        @Override
        public void onSuccess() {
            showMediaInfo("movie", mediaInfo);
        }

        @Override
        public void onStream(@Nullable InputStream inputStream) {
        }

        @Override
        public void onStart() {
        }

        @Override
        public HashMap<String, String> getHeaders() {
            return null;
        }

        @Override
        public RequestBody buildRequest() {
            return new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("username", FetchDataActivity.getUsername(true, connectionInfo))
                    .addFormDataPart("password", FetchDataActivity.getPassword(true, connectionInfo))
                    .addFormDataPart("action", "get_vod_info")
                    .addFormDataPart("vod_id", streamId)
                    .build();
        }
    };
    /**
     * Series version of vodInfoCallback. It reads name and cover in place of o_name and
     * movie_image, reads no rating, and sends get_series_info with series_id and the series
     * credentials (the false flag).
     */
    private final ApiCallback seriesInfoCallback = new ApiCallback() {
        private MediaInfoModel mediaInfo;
        private String errorMessage = null;

        @Override
        public void onResponse(String response) {
            try {
                // Cleared before parsing for the same reason as in the movie callback: a later
                // error must still be able to retry.
                isInfoRequestPending = false;
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.has("info")) {
                    mediaInfo = new MediaInfoModel();
                    JSONObject object = jsonObject.getJSONObject("info");
                    if (object.has("name")) {
                        mediaInfo.setName(object.getString("name"));
                    }
                    if (object.has("cover")) {
                        mediaInfo.setPoster_image(object.getString("cover"));
                    }
                    // As in the movie parser, only the first element of a backdrop array is kept.
                    if (object.has("backdrop_path") && object.get("backdrop_path") instanceof JSONArray) {
                        JSONArray image_array = object.getJSONArray("backdrop_path");
                        if (image_array.length() > 0) {
                            mediaInfo.setBack_image(String.valueOf(image_array.get(0)));
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                errorMessage = dashBoardActivity.getString(R.string.unknown);
                mediaInfo = null;
            }
        }

        @Override
        public void onError(String error, int requestCode) {
            if (requestCode == 5 || requestCode == 0) {
                // The retry guard is the same shared static flag as in the movie callback, so a
                // pending movie retry also blocks a series retry, and the reverse.
                if (!isInfoRequestPending && apiUrl != null && !apiUrl.equalsIgnoreCase("")) {
                    isInfoRequestPending = true;
                    HashMap<String, String> map = new LinkedHashMap<>();
                    map.put("username", FetchDataActivity.getUsername(false, connectionInfo));
                    map.put("password", FetchDataActivity.getPassword(false, connectionInfo));
                    map.put("action", "get_series_info");
                    map.put("series_id", streamId);
                    CloudSyncTask cloudSyncTask = new CloudSyncTask(
                            dashBoardActivity,
                            CloudSyncTask.GET,
                            UtilMethods.buildUrl(apiUrl, map),
                            null,
                            DashboardSixTeenFragment.this.seriesInfoCallback
                    );
                    cloudSyncTask.execute();
                }
            }
        }

        @Override
        public void onSuccess() {
            // Shows the parsed result with the "series" media type.
            showMediaInfo("series", mediaInfo);
        }

        @Override
        public void onStream(@Nullable InputStream inputStream) {
        }

        @Override
        public void onStart() {
        }

        @Override
        public HashMap<String, String> getHeaders() {
            return null;
        }

        @Override
        public RequestBody buildRequest() {
            return new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("username", FetchDataActivity.getUsername(false, connectionInfo))
                    .addFormDataPart("password", FetchDataActivity.getPassword(false, connectionInfo))
                    .addFormDataPart("action", "get_series_info")
                    .addFormDataPart("series_id", streamId)
                    .build();
        }
    };
    /**
     * Replaced by the result of loadLiveChannels; only whether it is empty is used here.
     */
    private List<LiveChannelModel> liveChannelList = new ArrayList<>();
    /**
     * Set in toggleFavourite's background step: true after a movie toggle, false after a series
     * toggle. isVodFavourite and isSeriesFavourite hold the last action for each type.
     */
    private boolean isMovieFavouriteChange = false;
    private boolean isVodFavourite = false;
    private boolean isSeriesFavourite = false;
    private VodSeriesListAdapter2 vodAdapter;
    private VodSeriesListAdapter2 seriesAdapter;
    /**
     * Series details from the latest onDetailLoaded. The play button hands it to the seasons
     * screen through MyApplication.
     */
    private SeriesInfoModel seriesInfo;

    /**
     * Stores both strings in the arguments Bundle, so onCreate can read them back, including after
     * the system recreates the fragment.
     */
    public static DashboardSixTeenFragment newInstance(String param1, String param2) {
        DashboardSixTeenFragment fragment = new DashboardSixTeenFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onDetailLoaded(@NotNull Object mediaInfo, @NotNull Object seriesInfo) {

        if (mediaInfo instanceof MediaInfoModel) {
            this.seriesInfo = (SeriesInfoModel) seriesInfo;
            showMediaInfo("series", (MediaInfoModel) mediaInfo);
        }

    }

    /**
     * Applies the remote configuration to the header: logo, account name, expiry date, upgrade
     * entry and the visibility of the icon buttons. It then shows the ticker, builds the menu and
     * starts loading movies. bindViews must run first, because every view field is used here.
     */
    private void bindRemoteConfig() {
        // Loads the configured image for the key app_logo, with the wide logo drawable as the
        // fallback.
        AppUtils.loadImage(dashBoardActivity, "app_logo", appLogo, R.drawable.logo_wide);
        remoteConfigModel = MyApplication.getRemoteConfig();
        String appType = MyApplication.getInstance().getPrefManager().getAppName();
        // A first choice between the switch-account and logout buttons, based on the stored app
        // name. The remote-config checks below can override it.
        if (appType != null && appType.equalsIgnoreCase("Purple IPTV")) {
            switchAccountButton.setVisibility(View.VISIBLE);
            logoutButton.setVisibility(View.GONE);
        } else {
            switchAccountButton.setVisibility(View.GONE);
            logoutButton.setVisibility(View.VISIBLE);
        }
        // The upgrade entry is shown only when the activity's config turns in-app subscription on,
        // the app name matches and the user is not subscribed. In every other case it is hidden.
        if (appType != null && dashBoardActivity.remoteConfigModel != null && dashBoardActivity.remoteConfigModel.getSub_in_app_status()) {
            if (appType.equalsIgnoreCase("Purple IPTV") && !dashBoardActivity.remoteConfigModel.isIs_subscribed()) {
                upgradeLayout.setVisibility(View.VISIBLE);
            } else {
                upgradeLayout.setVisibility(View.GONE);
            }
        } else {
            upgradeLayout.setVisibility(View.GONE);
        }
        // A missing connection shows the unknown string instead of an account name.
        if (connectionInfo != null) {
            AppUtils.setAccountName(accountNameText, connectionInfo);
        } else {
            accountNameText.setText(dashBoardActivity.getString(R.string.unknown));
        }
        if (remoteConfigModel != null) {
            // A subscribed flag in the application config hides the upgrade entry, even if the
            // check above showed it.
            if (remoteConfigModel.isIs_subscribed()) {
                upgradeLayout.setVisibility(View.GONE);
            }
            if (remoteConfigModel.isShowWIFI()) {
                wifiButton.setVisibility(View.VISIBLE);
            } else {
                wifiButton.setVisibility(View.GONE);
            }
            if (remoteConfigModel.isShowSettings()) {
                settingButton.setVisibility(View.VISIBLE);
            } else {
                settingButton.setVisibility(View.GONE);
            }
            if (remoteConfigModel.isShowAppList()) {
                appListButton.setVisibility(View.VISIBLE);
            } else {
                appListButton.setVisibility(View.GONE);
            }
            if (remoteConfigModel.isPrivate_menu()) {
                lockAppListButton.setVisibility(View.VISIBLE);
            } else {
                lockAppListButton.setVisibility(View.GONE);
            }
            if (remoteConfigModel.getRemind_me()) {
                reminderButton.setVisibility(View.VISIBLE);
            } else {
                reminderButton.setVisibility(View.GONE);
            }
            // The last checks decide between switch account and logout. The mode check runs first,
            // then a passing AccessChecker forces switch account to show and logout to hide,
            // whatever was set before.
            if (UtilMethods.isXstreamMode(remoteConfigModel)) {
                switchAccountButton.setVisibility(View.GONE);
                logoutButton.setVisibility(View.VISIBLE);
            } else {
                switchAccountButton.setVisibility(View.VISIBLE);
                logoutButton.setVisibility(View.GONE);
            }
            if (AccessChecker.checkAccess(remoteConfigModel, DashBoardActivity.connectionInfo)) {
                switchAccountButton.setVisibility(View.VISIBLE);
                logoutButton.setVisibility(View.GONE);
            }
        }
        // In code mode the expiry date comes from the user info stored in the code login JSON. For
        // other connections it is read from the database in the background.
        if (connectionInfo != null) {
            if (FetchDataActivity.isCodeMode(connectionInfo)) {
                try {
                    ModelServerinfo modelServerinfo = new Gson().fromJson(connectionInfo.getCodelogindata(), ModelServerinfo.class);
                    if (modelServerinfo != null) {
                        if (modelServerinfo.getUserInfo() != null && modelServerinfo.getUserInfo().getExpDate() != null) {
                            // The stored value is in epoch seconds and is multiplied to
                            // milliseconds before formatting; for example 86400 becomes 86400000
                            // ms. A parse failure or any other exception shows N/A.
                            long epochMillis = Long.parseLong(modelServerinfo.getUserInfo().getExpDate()) * 1000L;
                            String date = UtilMethods.formatDate(epochMillis, "dd MMM yyyy");
                            expireDateText.setText(date);
                        } else {
                            expireDateText.setText("N/A");
                        }
                    } else {
                        expireDateText.setText("N/A");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    expireDateText.setText("N/A");
                }
            } else {
                loadXstreamUserInfo();
            }
        }
        // bindTicker reads remoteConfigModel, which was assigned above, so this order matters.
        // loadBackground(null) clears the background image until an item's details arrive.
        bindTicker();
        setupMenu();
        loadCategory("movie");
        loadBackground(null);
    }

    @SuppressLint("StaticFieldLeak")
    private void loadXstreamUserInfo() {
        new BackgroundTask<Void, Void>() {
            XstreamUserInfoModel userInfo;
            String expiryText;

            @Override
            public Void doInBackground(Void... voids) {
                userInfo = AppDatabase.getInstance(dashBoardActivity)
                        .getXstreamUserInfo(connectionInfo.getUid());
                return null;
            }

            @Override
            public void onPostExecute(Void result) {
                super.onPostExecute(result);
                if (userInfo != null) {
                    if (userInfo.getExpiry_date() == null || userInfo.getExpiry_date().equalsIgnoreCase("")) {
                        expiryText = dashBoardActivity.getString(R.string.str_unlimited);
                    } else {
                        // The expiry is stored in epoch seconds and multiplied by 1000 to get
                        // milliseconds before formatting as dd MMM yyyy.
                        expiryText = UtilMethods.formatDate(Long.parseLong(userInfo.getExpiry_date()) * 1000L, "dd MMM yyyy");
                    }
                    UtilMethods.logDebug("expire123_", String.valueOf(expiryText));
                    // An empty formatted result also falls back to the unlimited string.
                    if (!TextUtils.isEmpty(expiryText)) {
                        expireDateText.setText(expiryText);
                    } else {
                        expireDateText.setText(dashBoardActivity.getString(R.string.str_unlimited));
                    }
                } else {
                    expireDateText.setText(dashBoardActivity.getString(R.string.str_unlimited));
                }
            }
        }.execute();
    }

    @SuppressLint("StaticFieldLeak")
    private void bindViews(View view) {
        liveTvLayout = view.findViewById(R.id.ll_livetv);
        moviesLayout = view.findViewById(R.id.ll_movies);
        seriesLayout = view.findViewById(R.id.ll_series);
        epgLayout = view.findViewById(R.id.ll_epg);
        vpnLayout = view.findViewById(R.id.ll_vpn);
        recentLayout = view.findViewById(R.id.ll_recent);
        favouriteLayout = view.findViewById(R.id.ll_favourite);
        settingsLayout = view.findViewById(R.id.ll_settings);
        catchUpLayout = view.findViewById(R.id.ll_catch_up);
        recordingLayout = view.findViewById(R.id.ll_recording);
        upgradeLayout = view.findViewById(R.id.ll_upgrade_to_premium);
        multiScreenLayout = view.findViewById(R.id.ll_multi_screen);
        searchLayout = view.findViewById(R.id.ll_search);
        appListButton = view.findViewById(R.id.iv_app_list);
        switchAccountButton = view.findViewById(R.id.iv_switch_account);
        logoutButton = view.findViewById(R.id.iv_logout);
        searchButton = view.findViewById(R.id.iv_search);
        settingButton = view.findViewById(R.id.iv_setting);
        refreshButton = view.findViewById(R.id.iv_refresh);
        wifiButton = view.findViewById(R.id.iv_wifi);
        accountNameText = view.findViewById(R.id.tv_account_name);
        expireDateText = view.findViewById(R.id.tv_expire_date);
        titleText = view.findViewById(R.id.txtName);
        appLogo = view.findViewById(R.id.app_logo);
        backgroundImage = view.findViewById(R.id.iv_backgroundmanager);
        trailerButton = view.findViewById(R.id.txtTrailer);
        playButton = view.findViewById(R.id.txtPlay);
        favButton = view.findViewById(R.id.txtFav);
        ratingText = view.findViewById(R.id.txtRating);
        skyRoundCorner = view.findViewById(R.id.skyRoundCorner);
        vodProgress = view.findViewById(R.id.progressLoadingVodSeries);
        seriesProgress = view.findViewById(R.id.progressLoadingSeries);
        tickerLayout = view.findViewById(R.id.rl_tickerinfo);
        tickerTitle = view.findViewById(R.id.txt_tickertitle);
        marqueeView = view.findViewById(R.id.txttickertext);
        lockAppListButton = view.findViewById(R.id.iv_lock_app_list);
        reminderButton = view.findViewById(R.id.iv_reminder_list);
        radioButton = view.findViewById(R.id.iv_radio);
        searchLabel = view.findViewById(R.id.txt_lable_search);
        epgLabel = view.findViewById(R.id.txt_lable_epg);
        liveTvLabel = view.findViewById(R.id.txt_lable_livetv);
        vodLabel = view.findViewById(R.id.txt_lable_vod);
        seriesLabel = view.findViewById(R.id.txt_lable_series);
        vpnLabel = view.findViewById(R.id.txt_lable_vpn);
        favLabel = view.findViewById(R.id.txt_lable_fav);
        hisLabel = view.findViewById(R.id.txt_lable_his);
        catchUpLabel = view.findViewById(R.id.txt_lable_catchup);
        settingsLabel = view.findViewById(R.id.txt_lable_setting);
        recordingLabel = view.findViewById(R.id.txt_lable_recording);
        multiScreenLabel = view.findViewById(R.id.txt_lable_multiscreen);
        noVodText = view.findViewById(R.id.txtVodNoData);
        seriesNoDataText = view.findViewById(R.id.txtSeriesNoData);
        connectionsGrid = view.findViewById(R.id.recycler_connections);
        vodGrid = view.findViewById(R.id.vodserieshg);
        seriesGrid = view.findViewById(R.id.seriesHG);
        vodContainer = view.findViewById(R.id.clVod);
        mainLayout = view.findViewById(R.id.fl_mainlayout);
        menuLayout = view.findViewById(R.id.fl_menulayout);
        imdbView=view.findViewById(R.id.txtImdb);


        notificationButton = view.findViewById(R.id.ivNotification);
        // Each header icon grows by the same factor while it has focus and returns to normal size
        // when focus leaves.
        notificationButton.setOnFocusChangeListener(new FocusScaleListener(notificationButton,1.7f));
        notificationButton.setOnClickListener(this);

        // The notification button is shown only on devices that are not TVs.
        if(!AppUtils.isTvDevice(dashBoardActivity)){
            notificationButton.setVisibility(View.VISIBLE);
        }else {
            notificationButton.setVisibility(View.GONE);
        }

        // A TextView with marquee ellipsizing scrolls only while it is selected, so these labels
        // are set selected once here.
        searchLabel.setSelected(true);
        epgLabel.setSelected(true);
        liveTvLabel.setSelected(true);
        vodLabel.setSelected(true);
        vpnLabel.setSelected(true);
        favLabel.setSelected(true);
        hisLabel.setSelected(true);
        catchUpLabel.setSelected(true);
        settingsLabel.setSelected(true);
        recordingLabel.setSelected(true);
        multiScreenLabel.setSelected(true);


        appListButton.setOnFocusChangeListener(new FocusScaleListener(appListButton, 1.7f));
        searchButton.setOnFocusChangeListener(new FocusScaleListener(searchButton, 1.7f));
        settingButton.setOnFocusChangeListener(new FocusScaleListener(settingButton, 1.7f));
        wifiButton.setOnFocusChangeListener(new FocusScaleListener(wifiButton, 1.7f));
        refreshButton.setOnFocusChangeListener(new FocusScaleListener(refreshButton, 1.7f));
        logoutButton.setOnFocusChangeListener(new FocusScaleListener(logoutButton, 1.7f));
        switchAccountButton.setOnFocusChangeListener(new FocusScaleListener(switchAccountButton, 1.7f));
        lockAppListButton.setOnFocusChangeListener(new FocusScaleListener(lockAppListButton, 1.7f));
        reminderButton.setOnFocusChangeListener(new FocusScaleListener(reminderButton, 1.7f));
        radioButton.setOnFocusChangeListener(new FocusScaleListener(radioButton, 1.7f));

        // All these views share onClick, which picks the action from the view id.
        searchLayout.setOnClickListener(this);
        liveTvLayout.setOnClickListener(this);
        moviesLayout.setOnClickListener(this);
        seriesLayout.setOnClickListener(this);
        epgLayout.setOnClickListener(this);
        vpnLayout.setOnClickListener(this);
        favouriteLayout.setOnClickListener(this);
        catchUpLayout.setOnClickListener(this);
        recordingLayout.setOnClickListener(this);
        multiScreenLayout.setOnClickListener(this);
        settingsLayout.setOnClickListener(this);
        upgradeLayout.setOnClickListener(this);
        switchAccountButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        recentLayout.setOnClickListener(this);
        settingButton.setOnClickListener(this);
        wifiButton.setOnClickListener(this);
        refreshButton.setOnClickListener(this);
        logoutButton.setOnClickListener(this);
        appListButton.setOnClickListener(this);
        lockAppListButton.setOnClickListener(this);
        reminderButton.setOnClickListener(this);
        radioButton.setOnClickListener(this);
        // Live TV gets the first focus when the screen opens.
        liveTvLayout.requestFocus();
        trailerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A trailer id counts only when it is non-null, not empty and not the literal text
                // "null". Otherwise a toast reports the trailer error.
                if (youtubeId != null && !youtubeId.equalsIgnoreCase("") && !youtubeId.equalsIgnoreCase("null")) {
                    String installedPkg = null;
                    // Takes the first package from AppConstants.YOUTUBE_PACKAGES that is
                    // installed. If none is installed, the trailer opens in TrailerActivity inside
                    // the app, with the id passed as an extra.
                    for (String pkg : AppConstants.YOUTUBE_PACKAGES) {
                        if (UtilMethods.isPackageInstalled(requireContext(), pkg)) {
                            installedPkg = pkg;
                            break;
                        }
                    }
                    if (installedPkg != null) {
                        Intent appIntent = new Intent(Intent.ACTION_VIEW);
                        appIntent.setPackage(installedPkg);
                        // The viewer app is started in a new task with CLEAR_TOP. If its activity
                        // cannot be found anyway, a toast asks the user to install it.
                        appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        appIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        appIntent.setData(Uri.parse("https://www.youtube.com/watch?v=" + youtubeId));
                        try {
                            startActivity(appIntent);
                        } catch (ActivityNotFoundException ex) {
                            Toast.makeText(dashBoardActivity, "Please install youtube from Store", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        startActivity(new Intent(dashBoardActivity, com.zalnotec.androidx.videoplayer.activities.TrailerActivity.class).putExtra("youtube_id", youtubeId));
                    }
                } else {
                    Toast.makeText(dashBoardActivity, "" + dashBoardActivity.getResources().getString(R.string.str_trailer_error), Toast.LENGTH_SHORT).show();
                }

            }
        });
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A movie plays at once with the configured VOD player package. A series instead
                // opens the seasons list, using seriesInfo from the latest onDetailLoaded, which
                // is passed through MyApplication rather than in the intent.
                if (isFocusOnVod) {
                    BaseModel baseModel = vodList.get(selectedIndex);
                    AppUtils.play(dashBoardActivity, connectionInfo, baseModel, MyApplication.getInstance().getPrefManager().getVodPlayerPackage(), null, false);
                } else if (isFocusOnSeries) {
                    Intent intent = new Intent(dashBoardActivity, CategoryListActivity.class);
                    intent.putExtra("connectionInfoModel", connectionInfo);
                    intent.putExtra("media_type", "seasons");
                    MyApplication.getInstance().setSeriesInfoModel(seriesInfo);
                    dashBoardActivity.startActivity(intent);
                }
            }
        });
        favButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action depends on the item's current favourite flag: a non-favourite is
                // added and a favourite is removed.
                if (isFocusOnVod) {
                    BaseModel baseModel = vodList.get(selectedIndex);
                    VodModel vodModel = (VodModel) baseModel;
                    if (!vodModel.isFavourite()) {
                        toggleFavourite("add", baseModel);
                    } else {
                        toggleFavourite("remove", baseModel);
                    }
                } else if (isFocusOnSeries) {
                    BaseModel baseModel = seriesList.get(selectedIndex);
                    SeriesModel seriesModel = (SeriesModel) baseModel;
                    if (!seriesModel.isFavourite()) {
                        toggleFavourite("add", baseModel);
                    } else {
                        toggleFavourite("remove", baseModel);
                    }
                }
            }
        });
    }

    /**
     * Shows the ticker only when a notification is stored and the remote config turns the
     * dashboard ticker on. Otherwise, or when nothing parses, the ticker layout is hidden.
     */
    private void bindTicker() {
        String notification = MyApplication.getInstance().getPrefManager().getNotificationsJson();
        notificationModel = new Gson().fromJson(notification, ModelNotifications.class);
        if (notificationModel != null) {
            if (remoteConfigModel.getDashbord_ticker()) {
                tickerLayout.setVisibility(View.VISIBLE);
                String title = notificationModel.getTitle();
                tickerTitle.setText(title);
                String message = notificationModel.getMsg();
                marqueeView.setText(message);
                marqueeView.startMarquee();
            } else {
                tickerLayout.setVisibility(View.GONE);
            }
        } else {
            tickerLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        AnalyticsTracker.getInstance().trackClick(view, this);
        Intent intent;
        switch (view.getId()) {
            case R.id.ll_search:
            case R.id.iv_search:
                intent = new Intent(dashBoardActivity, UniversalSearchHistoryLiveActivity.class);
                intent.putExtra("connectionInfoModel", connectionInfo);
                intent.putExtra("media_type", "universal_search");
                startActivity(intent);
                break;
            case R.id.iv_setting:
                // When the TV settings package is installed, its main settings screen is opened by
                // component name in a new task. Otherwise the generic system settings action is
                // used.
                if (UtilMethods.isPackageInstalled(dashBoardActivity, "com.android.tv.settings")) {
                    intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setComponent(new ComponentName("com.android.tv.settings", "com.android.tv.settings.MainSettings"));
                } else {
                    intent = new Intent(Settings.ACTION_SETTINGS);
                }
                startActivity(intent);
                break;
            case R.id.iv_wifi:
                intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                startActivity(intent);
                break;
            case R.id.iv_switch_account:
                // The logged-in flag is cleared before AppUtils.switchAccount runs. Logout clears
                // it only after the user confirms.
                SessionState.isLoggedIn = false;
                AppUtils.switchAccount(dashBoardActivity, connectionInfo, remoteConfigModel);
                break;
            case R.id.iv_logout:
                // Logout asks for confirmation first. Cancel only closes the dialog.
                DialogUtils.showConfirmDialog(dashBoardActivity,
                        dashBoardActivity.getResources().getString(R.string.str_logout_warning),
                        new DialogCallbacks.ConfirmDialogListener() {
                            @Override
                            public void onConfirm(Dialog dialog) {
                                dialog.dismiss();
                                SessionState.isLoggedIn = false;
                                logout();
                            }

                            @Override
                            public void onCancel(Dialog dialog) {
                                dialog.dismiss();
                            }
                        });
                break;
            case R.id.iv_app_list:
                intent = new Intent(dashBoardActivity, SettingsFragmentActivity.class);
                intent.putExtra("connectionInfoModel", connectionInfo);
                intent.putExtra("req_name", RequestNames.APP_LIST);
                intent.putExtra("req_tag", 22);
                startActivity(intent);
                break;
            case R.id.iv_lock_app_list:
                intent = new Intent(dashBoardActivity, SettingsFragmentActivity.class);
                intent.putExtra("connectionInfoModel", connectionInfo);
                intent.putExtra("req_name", RequestNames.LOCK_APP_LIST);
                intent.putExtra("req_tag", 23);
                startActivity(intent);
                break;
            case R.id.ll_vpn:
                // When the user is not subscribed, a rewarded ad exists, in-app subscription is on
                // and the ad is ready, the unlock dialog is shown and the break skips opening VPN.
                // In all other cases the VPN check below runs.
                if (!remoteConfigModel.isIs_subscribed() && dashBoardActivity.rewardedAd != null) {
                    if (dashBoardActivity.remoteConfigModel.getSub_in_app_status()) {
                        if (AppUtils.isRewardedAdReady(dashBoardActivity.rewardedAd)) {
                            AppUtils.showRewardedUnlockDialog(dashBoardActivity,
                                    dashBoardActivity.getString(R.string.str_rewarded_unlock_vpn_header),
                                    dashBoardActivity.getString(R.string.str_rewarded_unlock_vpn_text),
                                    dashBoardActivity.rewardedAd);
                            break;
                        }
                    }
                }
                // VPN settings open only when the config turns VPN on. A missing config or a
                // disabled flag shows the no-permission toast.
                if (remoteConfigModel != null && remoteConfigModel.isIs_vpn_on()) {
                    intent = new Intent(dashBoardActivity, SettingsFragmentActivity.class);
                    intent.putExtra("connectionInfoModel", connectionInfo);
                    intent.putExtra("req_name", RequestNames.VPN);
                    intent.putExtra("req_tag", 19);
                    startActivity(intent);
                } else {
                    Toast.makeText(dashBoardActivity, dashBoardActivity.getResources().getString(R.string.no_permission), Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.ll_multi_screen:
                intent = new Intent(dashBoardActivity, MultiScreenActivity.class);
                intent.putExtra("connectionInfoModel", connectionInfo);
                startActivity(intent);
                break;
            case R.id.ll_recording:
                // Recording runs the share-target query and then either offers the recording
                // plugin or opens the plugin screen.
                checkPlugin();
                shareRecordingList();
                break;
            case R.id.ll_epg:
                intent = new Intent(dashBoardActivity, CategoryListActivity.class);
                intent.putExtra("connectionInfoModel", connectionInfo);
                intent.putExtra("media_type", "epg");
                startActivity(intent);
                break;
            case R.id.ll_recent:
                intent = new Intent(dashBoardActivity, UniversalSearchHistoryLiveActivity.class);
                intent.putExtra("connectionInfoModel", connectionInfo);
                intent.putExtra("media_type", "universal_history");
                startActivity(intent);
                break;
            case R.id.ll_favourite:
                intent = new Intent(dashBoardActivity, UniversalSearchHistoryLiveActivity.class);
                intent.putExtra("connectionInfoModel", connectionInfo);
                intent.putExtra("media_type", "universal_favourite");
                startActivity(intent);
                break;
            case R.id.ll_settings:
                UtilMethods.openSettings(remoteConfigModel, dashBoardActivity, connectionInfo);
                break;
            case R.id.ll_livetv:
                openStreamType("live");
                break;

            case R.id.ll_catch_up:
                // Catch-up opens only when UtilMethods.isCatchUpAllowed approves the config.
                // Otherwise a no-permission toast appears.
                if (UtilMethods.isCatchUpAllowed(remoteConfigModel)) {
                    intent = new Intent(dashBoardActivity, CategoryListActivity.class);
                    intent.putExtra("connectionInfoModel", connectionInfo);
                    intent.putExtra("media_type", "catch_up");
                    startActivity(intent);
                } else {
                    Toast.makeText(dashBoardActivity, dashBoardActivity.getResources().getString(R.string.no_permission), Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.iv_reminder_list:
                intent = new Intent(dashBoardActivity, RemainderListActivity.class);
                intent.putExtra("connectionInfoModel", connectionInfo);
                intent.putExtra("media_type", "catch_up");
                startActivity(intent);
                break;
            case R.id.iv_radio:
                intent = new Intent(dashBoardActivity, LiveTVActivity.class);
                intent.putExtra("connectionInfoModel", connectionInfo);
                intent.putExtra("media_type", "radio_streams");
                startActivity(intent);
                break;
            case R.id.ll_upgrade_to_premium:
                intent = new Intent(dashBoardActivity, SettingsFragmentActivity.class);
                intent.putExtra("connectionInfoModel", connectionInfo);
                intent.putExtra("req_name", RequestNames.UPGRADE);
                intent.putExtra("req_tag", 20);
                startActivity(intent);
                break;
            case R.id.iv_refresh:
                intent = new Intent(dashBoardActivity, SettingsFragmentActivity.class);
                intent.putExtra("connectionInfoModel", connectionInfo);
                intent.putExtra("req_name", RequestNames.REFRESH);
                intent.putExtra("req_tag", 17);
                startActivity(intent);
                break;
            case R.id.ll_movies:
                openStreamType("movie");
                break;
            case R.id.ll_series:
                openStreamType("series");
                break;
            // The announcements screen gets only the connection. The notification button is
            // visible only on devices that are not TVs.
            case R.id.ivNotification: {
                Intent intentAnnouncement = new Intent(dashBoardActivity, AnnouncementActivity.class);
                intentAnnouncement.putExtra("connectionInfoModel", connectionInfo);
                startActivity(intentAnnouncement);
            }
            break;
        }
    }


    /**
     * Builds the menu list at once, but creates the adapter in a Runnable posted to menuLayout.
     * That way the adapter is set up after the pending layout pass, on the main thread.
     */
    private void setupMenu() {
        menuModels = buildMenuModels(menuModels);
        menuLayout.post(new Runnable() {
            @Override
            public void run() {
                if (menuModels != null && !menuModels.isEmpty()) {
                    menuAdapter = new MenuAdapter(
                            dashBoardActivity,
                            menuModels,
                            new MenuAdapter.OnMenuClickListener() {
                                @Override
                                public void onItemFocused(MenuAdapter.ViewHolder holder, int i, boolean isFocused) {
                                    onMenuItemFocused(holder, i, isFocused);
                                }

                                @Override
                                public void onItemClick(MenuAdapter.ViewHolder holder, int i) {
                                    onMenuItemClick(menuModels, i);
                                }
                            },
                            false,
                            menuLayout);
                    // Tablets use the HorizontalGridView's own single row and keep focus across
                    // layouts. Other devices get a horizontal GridLayoutManager with one span.
                    if (AppUtils.isTablet(dashBoardActivity)) {
                        connectionsGrid.setNumRows(1);
                        connectionsGrid.setPreserveFocusAfterLayout(true);
                    } else {
                        connectionsGrid.setLayoutManager(new GridLayoutManager(dashBoardActivity, 1, GridLayoutManager.HORIZONTAL, false));
                    }
                    connectionsGrid.setAdapter(menuAdapter);
                }
            }
        });
    }

    /**
     * When an entry gains focus it becomes selectedMenu. Entries other than Live TV, EPG, Movies
     * and Series also hide the movie progress view; for example, focusing Search (constant 1)
     * hides it, while focusing Movies (constant 4) leaves it as it is. Losing focus and an empty
     * menu do nothing.
     */
    private void onMenuItemFocused(MenuAdapter.ViewHolder holder, int position, boolean isFocused) {
        if (menuModels == null || menuModels.isEmpty()) {
            return;
        }
        if (!isFocused) {
            return;
        }
        int menuConstant = menuModels.get(position).getMenuConstant();
        if (menuConstant != 2 && menuConstant != 3 && menuConstant != 4 && menuConstant != 5) {
            vodProgress.setVisibility(View.GONE);
        }
        selectedMenu = menuModels.get(position);
    }

    /**
     * Maps each menu constant to the same action as the matching header click. A constant without
     * a case, such as the Home entry's 14, does nothing.
     */
    private void onMenuItemClick(List<MenuModel> menuModels, int position) {
        if (menuModels != null && !menuModels.isEmpty()) {
            MenuModel menuModel = menuModels.get(position);
            Intent intent;
            switch (menuModel.getMenuConstant()) {
                case 1:
                    intent = new Intent(dashBoardActivity, UniversalSearchHistoryLiveActivity.class);
                    intent.putExtra("connectionInfoModel", connectionInfo);
                    intent.putExtra("media_type", "universal_search");
                    startActivity(intent);
                    break;
                case 7:// vpn
                    // Same rewarded-ad gate as the VPN header click: a ready ad shows the unlock
                    // dialog and the break skips the VPN screen.
                    if (!remoteConfigModel.isIs_subscribed() && dashBoardActivity.rewardedAd != null) {
                        if (dashBoardActivity.remoteConfigModel.getSub_in_app_status()) {
                            if (AppUtils.isRewardedAdReady(dashBoardActivity.rewardedAd)) {
                                AppUtils.showRewardedUnlockDialog(dashBoardActivity,
                                        dashBoardActivity.getString(R.string.str_rewarded_unlock_vpn_header),
                                        dashBoardActivity.getString(R.string.str_rewarded_unlock_vpn_text),
                                        dashBoardActivity.rewardedAd);
                                break;
                            }
                        }
                    }
                    if (remoteConfigModel != null && remoteConfigModel.isIs_vpn_on()) {
                        intent = new Intent(dashBoardActivity, SettingsFragmentActivity.class);
                        intent.putExtra("connectionInfoModel", connectionInfo);
                        intent.putExtra("req_name", RequestNames.VPN);
                        intent.putExtra("req_tag", 19);
                        startActivity(intent);
                    } else {
                        Toast.makeText(dashBoardActivity, dashBoardActivity.getResources().getString(R.string.no_permission), Toast.LENGTH_LONG).show();
                    }

                    break;
                case 6:// 24/7
                    openStreamType("24_7");
                    break;
                case 9:// favourite
                    intent = new Intent(dashBoardActivity, UniversalSearchHistoryLiveActivity.class);
                    intent.putExtra("connectionInfoModel", connectionInfo);
                    intent.putExtra("media_type", "universal_favourite");
                    startActivity(intent);
                    break;
                case 8:// recent
                    intent = new Intent(dashBoardActivity, UniversalSearchHistoryLiveActivity.class);
                    intent.putExtra("connectionInfoModel", connectionInfo);
                    intent.putExtra("media_type", "universal_history");
                    startActivity(intent);
                    break;
                case 10:// settings
                    UtilMethods.openSettings(remoteConfigModel, dashBoardActivity, connectionInfo);
                    break;
                case 11:// catch up
                    if (UtilMethods.isCatchUpAllowed(remoteConfigModel)) {
                        intent = new Intent(dashBoardActivity, CategoryListActivity.class);
                        intent.putExtra("connectionInfoModel", connectionInfo);
                        intent.putExtra("media_type", "catch_up");
                        startActivity(intent);
                    } else {
                        Toast.makeText(dashBoardActivity, dashBoardActivity.getResources().getString(R.string.no_permission), Toast.LENGTH_LONG).show();
                    }
                    break;
                case 12:// recording
                    // Constant 12 is handled here, though buildMenuModels adds no entry with that
                    // constant.
                    checkPlugin();
                    shareRecordingList();
                    break;
                case 2:// live tv
                    openStreamType("live");
                    break;
                case 3:// guide
                    intent = new Intent(dashBoardActivity, CategoryListActivity.class);
                    intent.putExtra("connectionInfoModel", connectionInfo);
                    intent.putExtra("media_type", "epg");
                    startActivity(intent);
                    break;
                case 13:// multi screen
                    intent = new Intent(dashBoardActivity, MultiScreenActivity.class);
                    intent.putExtra("connectionInfoModel", connectionInfo);
                    startActivity(intent);
                    break;
                case 4:// movies
                    openStreamType("movie");
                    break;
                case 5:// series
                    openStreamType("series");
                    break;
            }
        }
    }

    /**
     * Builds the menu in display order: Search, 24/7 (code mode only), Home, Live TV, EPG, Movies,
     * Series, Favourites, Catch Up, VPN, Recents, Multi Screen and Settings. That gives 12
     * entries, or 13 in code mode. The returned list is new; the argument is not read.
     */
    private List<MenuModel> buildMenuModels(List<MenuModel> menuModels) {
        List<MenuModel> menuModelList = new ArrayList<>();
        MenuModel menuModel;
        // Search
        menuModel = new MenuModel();
        menuModel.setMenuName(dashBoardActivity.getResources().getString(R.string.str_search));
        menuModel.setMenuIcon(R.drawable.dashboard_menu_16_search);
        menuModel.setMenuConstant(1);
        menuModelList.add(menuModel);

        // The 24/7 entry depends on code mode, so connectionInfo must be set before this runs.
        if (FetchDataActivity.isCodeMode(connectionInfo)) {
            MenuModel family = new MenuModel();
            family.setMenuName(dashBoardActivity.getResources().getString(R.string.str_dashboard_247));
            family.setMenuIcon(R.drawable.ic_247_video_white_24dp);
            family.setMenuConstant(6);
            menuModelList.add(family);
        }
        menuModel = new MenuModel();
        menuModel.setMenuName(dashBoardActivity.getResources().getString(R.string.str_dashboard_home));
        menuModel.setMenuIcon(R.drawable.dashboard_menu_16_home);
        menuModel.setMenuConstant(14);
        menuModelList.add(menuModel);

        // Live TV
        menuModel = new MenuModel();
        menuModel.setMenuName(dashBoardActivity.getResources().getString(R.string.str_dashboard_live_tv));
        menuModel.setMenuIcon(R.drawable.dashboard_menu_16_livetv);
        menuModel.setMenuConstant(2);
        menuModelList.add(menuModel);

        // EPG
        menuModel = new MenuModel();
        menuModel.setMenuName(dashBoardActivity.getResources().getString(R.string.str_dashboard_epg));
        menuModel.setMenuIcon(R.drawable.dashboard_menu_16_tvguide);
        menuModel.setMenuConstant(3);
        menuModelList.add(menuModel);

        // Movies
        menuModel = new MenuModel();
        menuModel.setMenuName(dashBoardActivity.getResources().getString(R.string.str_dashboard_movie));
        menuModel.setMenuIcon(R.drawable.dashboard_menu_16_movies);
        menuModel.setMenuConstant(4);
        menuModelList.add(menuModel);

        // Series
        menuModel = new MenuModel();
        menuModel.setMenuName(dashBoardActivity.getResources().getString(R.string.str_dashboard_series));
        menuModel.setMenuIcon(R.drawable.dashboard_menu_16_series);
        menuModel.setMenuConstant(5);
        menuModelList.add(menuModel);

        // Favourites
        menuModel = new MenuModel();
        menuModel.setMenuName(dashBoardActivity.getResources().getString(R.string.str_dashboard_favourites));
        menuModel.setMenuIcon(R.drawable.dashboard_menu_16_favorites);
        menuModel.setMenuConstant(9);
        menuModelList.add(menuModel);

        // Catch Up
        menuModel = new MenuModel();
        menuModel.setMenuName(dashBoardActivity.getResources().getString(R.string.str_dashboard_catch_up));
        menuModel.setMenuIcon(R.drawable.dashboard_menu_16_catchup);
        menuModel.setMenuConstant(11);
        menuModelList.add(menuModel);

        // VPN
        menuModel = new MenuModel();
        menuModel.setMenuName(dashBoardActivity.getResources().getString(R.string.str_dashboard_vpn));
        menuModel.setMenuIcon(R.drawable.dashboard_menu_16_vpn);
        menuModel.setMenuConstant(7);
        menuModelList.add(menuModel);



        // Recents
        menuModel = new MenuModel();
        menuModel.setMenuName(dashBoardActivity.getResources().getString(R.string.str_dashboard_recents));
        menuModel.setMenuIcon(R.drawable.dashboard_menu_16_recents);
        menuModel.setMenuConstant(8);
        menuModelList.add(menuModel);

        // Multi Screen
        menuModel = new MenuModel();
        menuModel.setMenuName(dashBoardActivity.getResources().getString(R.string.str_dashboard_multi_screen));
        menuModel.setMenuIcon(R.drawable.dashboard_menu_16_muti);
        menuModel.setMenuConstant(13);
        menuModelList.add(menuModel);

        // Settings
        menuModel = new MenuModel();
        menuModel.setMenuName(dashBoardActivity.getResources().getString(R.string.str_dashboard_settings));
        menuModel.setMenuIcon(R.drawable.dashboard_menu_16_settings);
        menuModel.setMenuConstant(10);
        menuModelList.add(menuModel);
        return menuModelList;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dashBoardActivity = (DashBoardActivity) getActivity();
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        connectionInfo = DashBoardActivity.connectionInfo;
        AnalyticsTracker.trackScreen("Dashboard 16 layout", dashBoardActivity);
        AnalyticsTracker.getInstance().trackLayout("16 layout");
        View view = inflater.inflate(R.layout.fragment_sixteen_dashboard, container, false);
        bindViews(view);
        bindRemoteConfig();
        loadLiveChannels();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateFavorite(FavouriteChangedEvent event) {
        if (!dashBoardActivity.isDestroyed()) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadCategory("movie");
                }
            }, 1000L);
        }
    }

    @SuppressLint("StaticFieldLeak")
    private void openStreamType(final String stream_type) {
        UtilMethods.openStreamCategory(dashBoardActivity, connectionInfo, stream_type);
    }

    /**
     * Runs the same ACTION_SEND query for any MIME type that shareRecordingList performs. The list
     * returned here is not kept.
     */
    private void checkPlugin() {
        PackageManager pm = dashBoardActivity.getPackageManager();
        String mimeType = "*/*";
        Intent mainIntent = new Intent(Intent.ACTION_SEND, null);
        mainIntent.setType(mimeType);
        pm.queryIntentActivities(mainIntent, PackageManager.MATCH_DEFAULT_ONLY);
    }

    /**
     * When the recording plugin is installed, it collects every ACTION_SEND activity whose package
     * name contains AppConstants.RECORDING_PACKAGE. Each gets an intent with the theme colours and
     * the remote config as JSON, the recording path and the OTG flag. Otherwise it opens the
     * plugin screen in SettingsFragmentActivity.
     */
    private void shareRecordingList() {
        if (AppUtils.isAppInstalled(dashBoardActivity, AppConstants.RECORDING_PACKAGE)) {
            // for recording
            String mimeType = "*/*";
            List<Intent> targetedShareIntents = new ArrayList<Intent>();
            PackageManager pm = dashBoardActivity.getPackageManager();
            Intent mainIntent = new Intent(Intent.ACTION_SEND, null);
            mainIntent.setType(mimeType);
            List<ResolveInfo> RecordingValList = pm.queryIntentActivities(mainIntent, PackageManager.MATCH_DEFAULT_ONLY);
            for (int i = 0; i < RecordingValList.size(); i++) {
                ResolveInfo info = RecordingValList.get(i);
                String packagename = info.activityInfo.packageName;
                if (packagename.contains(AppConstants.RECORDING_PACKAGE)) {
                    Intent targetedIntent;
                    targetedIntent = new Intent();
                    targetedIntent.setComponent(new ComponentName(packagename, info.activityInfo.name));
                    targetedIntent.setAction(Intent.ACTION_SEND);
                    targetedIntent.setType(mimeType);
                    // The recording app receives the current theme colours as a JSON ColorModel in
                    // the bundle, along with the remote config JSON.
                    ColorModel colorModel = new ColorModel();
                    int unselected_btn_color = dashBoardActivity.getResources().getColor(R.color.unselected_btn_color);
                    colorModel.setUnselected_btn_color(unselected_btn_color);
                    int unselected_categoryList = dashBoardActivity.getResources().getColor(R.color.unselected_categoryList);
                    colorModel.setUnselected_categoryList(unselected_categoryList);
                    int selected_color = dashBoardActivity.getResources().getColor(R.color.selected_color);
                    colorModel.setSelected_color(selected_color);
                    int focused_selected_color = dashBoardActivity.getResources().getColor(R.color.focused_selected_color);
                    colorModel.setFocused_selected_color(focused_selected_color);
                    int selected_categoryList = dashBoardActivity.getResources().getColor(R.color.selected_categoryList);
                    colorModel.setSelected_categoryList(selected_categoryList);
                    int secondary_text_color = dashBoardActivity.getResources().getColor(R.color.secondary_text_color);
                    colorModel.setSecondary_text_color(secondary_text_color);
                    int color_dialog_bg = dashBoardActivity.getResources().getColor(R.color.color_dialog_bg);
                    colorModel.setColor_dialog_bg(color_dialog_bg);
                    int tab_selected = dashBoardActivity.getResources().getColor(R.color.tab_selected);
                    colorModel.setTab_selected(tab_selected);
                    int focused_color = dashBoardActivity.getResources().getColor(R.color.focused_color);
                    colorModel.setFocused_color(focused_color);
                    String jsoncolorModelforrecording = new Gson().toJson(colorModel);
                    String jsonremoteConfigModel = new Gson().toJson(remoteConfigModel);
                    Bundle bundle = new Bundle();
                    bundle.putString("colorModelforrecording", jsoncolorModelforrecording);
                    bundle.putString("remoteConfigModelforrecording", jsonremoteConfigModel);
                    bundle.putString("reqtype", "showrecordinglist");
                    bundle.putString("currently_selected_background_image", AppConstants.BACKGROUND_IMAGE);
                    targetedIntent.putExtra("showrecordinglist", bundle);
                    targetedIntent.putExtra("pkgname", dashBoardActivity.getPackageName());
                    targetedIntent.putExtra("ispathotgselected", DashBoardActivity.isPathOtgSelected());
                    targetedIntent.putExtra("path", MyApplication.getInstance().getPrefManager().getRecordingPath());
                    targetedIntent.setPackage(packagename);
                    targetedShareIntents.add(targetedIntent);
                }
            }
            // The first intent becomes the chooser's main target and the rest go in
            // EXTRA_INITIAL_INTENTS. For example, three matches give one main target and two extra
            // ones. With no match, only a console line is printed.
            if (!targetedShareIntents.isEmpty()) {
                Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "Choose app to share");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
                dashBoardActivity.startActivity(chooserIntent);
            } else {
                System.out.println("Do not Have Intent");
            }
        } else {
            Intent intent = new Intent(dashBoardActivity, SettingsFragmentActivity.class);
            intent.putExtra("req_name", RequestNames.RECORDING_PLUGIN);
            intent.putExtra("req_tag", 12);
            intent.putExtra("reqfor", "Recording Plugin");
            intent.putExtra("connectionInfoModel", connectionInfo);
            dashBoardActivity.startActivity(intent);
        }
    }

    @SuppressLint("StaticFieldLeak")
    private void toggleFavourite(final String action, final BaseModel item) {
        // The database write and the model flag are updated off the main thread, and the list
        // entry at selectedIndex afterwards on the main thread. The next detail load for that
        // index then shows the matching icon. selectedIndex is read when the button is pressed.
        final int index = selectedIndex;
        new BackgroundTask<Void, Void>() {
            @Override
            public Void doInBackground(Void... voids) {
                if (item instanceof VodModel) {
                    // Movie and series toggles go through different database methods. Both also
                    // change the in-memory model's flag, so the next detail load shows the new
                    // icon without reading the database again.
                    isMovieFavouriteChange = true;
                    VodModel vodModel = (VodModel) item;
                    if (action.equalsIgnoreCase("add")) {
                        isVodFavourite = true;
                        AppDatabase.getInstance(dashBoardActivity)
                                .updateVodFavourite(vodModel.getConnection_id(),
                                        vodModel.getStream_id(), true);
                        vodModel.setFavourite(true);
                    } else {
                        isVodFavourite = false;
                        UtilMethods.logDebug("favo1234_eee", "elseee");
                        AppDatabase.getInstance(dashBoardActivity)
                                .updateVodFavourite(vodModel.getConnection_id(),
                                        vodModel.getStream_id(), false);
                        vodModel.setFavourite(false);
                    }
                } else if (item instanceof SeriesModel) {
                    isMovieFavouriteChange = false;
                    SeriesModel seriesModel = (SeriesModel) item;
                    if (action.equalsIgnoreCase("add")) {
                        isSeriesFavourite = true;
                        AppDatabase.getInstance(dashBoardActivity).setSeriesFavourite(seriesModel.getConnection_id(),
                                seriesModel.getSeries_id(), true);
                        seriesModel.setFavourite(true);
                    } else {
                        isSeriesFavourite = false;
                        AppDatabase.getInstance(dashBoardActivity).setSeriesFavourite(seriesModel.getConnection_id(),
                                seriesModel.getSeries_id(), false);
                        seriesModel.setFavourite(false);
                    }
                }
                return null;
            }

            @Override
            public void onPostExecute(Void result) {
                super.onPostExecute(result);
                // The same model object is written back at the index saved when the button was
                // pressed, not at the current selectedIndex.
                if (item instanceof VodModel) {
                    vodList.set(index, item);
                } else if (item instanceof SeriesModel) {
                    seriesList.set(index, item);
                }
                // After an add, the icon shows the unfav drawable, and after a remove the fav
                // drawable, matching the rule in updateBackgroundRunnable.
                if (action.equalsIgnoreCase("add")) {
                    favButton.setImageResource(R.drawable.dashboard_menu_16_dashunfav);
                } else {
                    favButton.setImageResource(R.drawable.dashboard_menu_16_dashfav);
                }
            }
        }.execute();
    }

    @Override
    public void onInfoLoaded(@NotNull Object movieInfo) {
        if (movieInfo instanceof MediaInfoModel) {
            showMediaInfo("movie", (MediaInfoModel) movieInfo);
        }
    }

    /**
     * Handles a click in either row: it plays directly or opens MovieSeriesDetailActivity. The
     * package_name argument is not read here; the direct-play path picks its own package.
     */
    public void openDetail(Context context, ConnectionInfoModel connectionInfoModel, List<BaseModel> models, int position, String package_name) {// open movie detail or serial detail activity
        BaseModel baseModel = models.get(position);
        boolean isParentalControl = false;
        // With no connection or missing credentials, the item plays directly. The player package
        // depends on the model type, with the default player package for anything else.
        if (connectionInfoModel == null || TextUtils.isEmpty(connectionInfoModel.getUsername()) || TextUtils.isEmpty(connectionInfoModel.getPassword())) {
            String packageName = RequestNames.DEFAULT_PLAYER_PACKAGE;
            if (baseModel instanceof VodModel) {
                packageName = MyApplication.getInstance().getPrefManager().getVodPlayerPackage();
            } else if (baseModel instanceof SeriesModel) {
                packageName = MyApplication.getInstance().getPrefManager().getEpisodePlayerPackage();
            }
            AppUtils.play(context, connectionInfoModel, baseModel, packageName, null, false);
        } else {
            UtilMethods.logDebug("pac123_", String.valueOf(context));
            UtilMethods.logDebug("pac123_connectionInfoModel", String.valueOf(connectionInfoModel));
            if (baseModel instanceof VodModel) isParentalControl = ((VodModel) baseModel).isParental_control();
            else if (baseModel instanceof SeriesModel) isParentalControl = ((SeriesModel) baseModel).isParental_control();
            // Items under parental control go through the PIN dialog first. The detail screen is
            // opened only once the right PIN is confirmed.
            if (isParentalControl)
                DialogUtils.showPinDialog((Activity) context, new DialogCallbacks.ConfirmDialogListener() {
                    @Override
                    public void onCancel(Dialog dialog) {
                    }

                    @Override
                    public void onConfirm(Dialog dialog) {
                        Intent intent = new Intent(context, MovieSeriesDetailActivity.class);
                        intent.putExtra("connectionInfoModel", connectionInfoModel);
                        intent.putExtra("media_model", models.get(position));
                        // The detail screen gets the item and its position in the list it came
                        // from.
                        intent.putExtra("adapterpos", position);
                        context.startActivity(intent);
                    }
                });
            else {
                Intent intent = new Intent(context, MovieSeriesDetailActivity.class);
                intent.putExtra("connectionInfoModel", connectionInfoModel);
                intent.putExtra("media_model", models.get(position));
                intent.putExtra("adapterpos", position);
                context.startActivity(intent);
            }
        }
    }

    /**
     * Shows the details: trailer button visibility, background poster and the halved rating. A
     * null info, or a null activity, leaves youtubeId unchanged, clears the background and shows
     * the fallback rating.
     */
    private void showMediaInfo(String mediaType, MediaInfoModel mediaInfoModel) {
        String poster = null;
        if (mediaInfoModel != null && dashBoardActivity != null) {
            youtubeId = mediaInfoModel.getYoutube_id();
            poster = mediaInfoModel.getBack_image();
            // A non-null id shows the trailer button even when the id is empty or the text "null";
            // the click handler rejects those values.
            if (youtubeId != null) {
                trailerButton.setVisibility(View.VISIBLE);
            } else {
                trailerButton.setVisibility(View.GONE);
            }
        }
        loadBackground(poster);
        // The rating is halved for display and shown with at most one decimal. For example, 8.4
        // shows as "4.2" and 0.0 shows as "0". The fixed fallback value is used when there is no
        // info or parsing fails.
        String rating = mediaInfoModel != null ? String.valueOf(mediaInfoModel.getRating()) : "";
        if (!rating.equalsIgnoreCase("")) {
            try {
                float rateVal = Float.parseFloat(rating);
                float pvtrate = rateVal / 2;
                DecimalFormat df = new DecimalFormat("##.#");
                ratingText.setText(String.format("%s", df.format(pvtrate)));
            } catch (Exception e) {
                e.printStackTrace();
                ratingText.setText(String.format("%s", new DecimalFormat("##.#").format(4.7)));
            }
        } else {
            ratingText.setText(String.format("%s", new DecimalFormat("##.#").format(4.7)));
        }
    }

    /**
     * Shows the poster behind the dashboard at 0.8 alpha. A null poster clears the image. Nothing
     * loads after the activity is destroyed, since Glide rejects a destroyed activity.
     */
    private void loadBackground(String posterImage) {
        backgroundImage.setVisibility(View.VISIBLE);
        backgroundImage.setAlpha(0.8f);
        if (!dashBoardActivity.isDestroyed()) {
            if (posterImage != null) {
                Glide.with(dashBoardActivity).load(posterImage).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        backgroundImage.setImageDrawable(resource);
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                }).apply(new RequestOptions()).into(backgroundImage);
            } else {
                backgroundImage.setImageDrawable(null);
            }

        }
    }

    /**
     * The remaining LoadListener callbacks are left empty. Failures from StreamLoader therefore
     * change nothing on screen, and the panel keeps the last details it showed.
     */
    @Override
    public void onRawResponse(@Nullable String bodyAsString) {

    }

    @Override
    public void onStreamLoaded(@Nullable InputStream inputStream) {

    }

    @Override
    public void onLoadStarted() {

    }

    @Override
    public void onLoadFailed(@Nullable String body, int errorCode, boolean isFatal) {

    }

    @SuppressLint("StaticFieldLeak")
    public void logout() {
        AppUtils.logout(dashBoardActivity, connectionInfo, remoteConfigModel);
    }

    /**
     * Fills the series row. The seriesList reference is kept across reloads (cleared and
     * refilled), and a new adapter is bound each time. An empty result hides the row and the
     * background and shows the no-data text.
     */
    private void populateSeriesGrid(final List<BaseModel> mediaList) {
        seriesProgress.setVisibility(View.GONE);
        if (mediaList.size() > 0) {
            if (seriesList == null || seriesList.isEmpty()) {
                seriesList = new ArrayList<>();
            } else {
                seriesList.clear();
            }
            seriesList.addAll(mediaList);
            seriesGrid.setVisibility(View.VISIBLE);
            seriesNoDataText.setVisibility(View.GONE);

            // A series click goes through openDetail. The package name found here depends on the
            // model type, and a SeriesModel matches neither branch.
            VodSeriesListAdapter2 vodSeriesListAdapter = new VodSeriesListAdapter2(dashBoardActivity, seriesList, new VodSeriesListAdapter2.OnItemActionListener() {
                @Override
                public void onItemClick(RecyclerView.ViewHolder holder, BaseModel model, int position) {
                    String packageName = "";
                    if (model instanceof VodModel) {
                        packageName = MyApplication.getInstance().getPrefManager().getVodPlayerPackage();
                    } else if (model instanceof SeriesInfoModel.Episodes) {
                        packageName = MyApplication.getInstance().getPrefManager().getEpisodePlayerPackage();
                    }
                    openDetail(dashBoardActivity, connectionInfo, seriesList, position, packageName);// open serial detail activity
                }

                @Override
                public void onItemRemoved(int position) {

                }

                @Override
                public void onFavouriteRemoved(int position) {

                }
            }, connectionInfo, null, mediaType.equalsIgnoreCase("episodes") || mediaType.equalsIgnoreCase("seasons"), null, seriesGrid);
            seriesAdapter = vodSeriesListAdapter;
            // Same layout choice as the menu: tablets use the grid's single row, and other devices
            // get a horizontal GridLayoutManager.
            if (AppUtils.isTablet(dashBoardActivity)) {
                seriesGrid.setNumRows(1);
                seriesGrid.setPreserveFocusAfterLayout(true);
            } else {
                seriesGrid.setLayoutManager(new GridLayoutManager(dashBoardActivity, 1, GridLayoutManager.HORIZONTAL, false));
            }
            seriesGrid.setPreserveFocusAfterLayout(true);
            seriesGrid.setHasFixedSize(true);
            seriesGrid.setAdapter(seriesAdapter);
            // Each selection moves focus tracking to the series row. The first selection event
            // ever seen is used up by pendingSkip; later ones update selectedIndex and start the
            // delayed detail load.
            seriesGrid.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
                @Override
                public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                    super.onChildViewHolderSelected(parent, child, position, subposition);
                    isFocusOnVod = false;
                    if (!pendingSkip) {
                        isFocusOnSeries = true;
                        updateSelectedPosition(position);
                    } else {
                        pendingSkip = false;
                    }
                }
            });
        } else {
            seriesGrid.setVisibility(View.GONE);
            backgroundImage.setVisibility(View.INVISIBLE);
            seriesNoDataText.setVisibility(View.VISIBLE);
        }
    }

    @SuppressLint("StaticFieldLeak")
    public class LoadMediaTask extends BackgroundTask<Void, Void> {
        String mediaType;
        List<BaseModel> mediaList;

        public LoadMediaTask(String mediaType, List<BaseModel> mediaList) {
            this.mediaType = mediaType;
            this.mediaList = mediaList;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            if (mediaType.equalsIgnoreCase("movie")) {
                vodProgress.setVisibility(View.VISIBLE);
            } else {
                seriesProgress.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public Void doInBackground(Void... voids) {
            // A new list replaces the one passed in, so the list the caller gave is never changed
            // by this task.
            mediaList = new ArrayList<>();
            if (mediaType.equalsIgnoreCase("movie")) {
                if (!MyApplication.getInstance().getPrefManager().isFavouriteOnlyMovies()) {
                    // The category "All" asks the database for every item of the connection, not
                    // one category.
                    List<VodModel> vodList = AppDatabase.getInstance(dashBoardActivity).getMovies(connectionInfo.getUid(), "All");
                    mediaList.addAll(vodList);
                } else {
                    mediaList.addAll(AppDatabase.getInstance(dashBoardActivity).getFavouriteMovies(
                            connectionInfo.getUid(), "All"));
                }
            } else if (mediaType.equalsIgnoreCase("series")) {
                if (!MyApplication.getInstance().getPrefManager().isFavouriteOnlySeries()) {
                    List<SeriesModel> seriesList = AppDatabase.getInstance(dashBoardActivity).getSeries(connectionInfo.getUid(), "All");
                    mediaList.addAll(seriesList);
                } else {
                    mediaList.addAll(AppDatabase.getInstance(dashBoardActivity).getFavouriteSeries(
                            connectionInfo.getUid(), "All"));
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Movies are shown first, then series load one second later through loadCategory. So
            // one call for movies refreshes both rows.
            if (mediaType.equalsIgnoreCase("movie")) {
                vodProgress.setVisibility(View.GONE);
                setVodList(mediaList); // set media list and setup vod adapter to show media
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadCategory("series");
                    }
                }, 1000L);
            } else {
                seriesProgress.setVisibility(View.GONE);
                populateSeriesGrid(mediaList);
            }
        }
    }

    /**
     * Fills the movie row. An empty or null result hides the row and background, shows the no-data
     * text and moves focus to it. Otherwise vodList is cleared and refilled in place, and a new
     * adapter is bound to it.
     */
    private void setVodList(final List<BaseModel> mediaList) {
        vodProgress.setVisibility(View.GONE);
        if (mediaList == null || mediaList.size() <= 0) {
            vodGrid.setVisibility(View.GONE);
            backgroundImage.setVisibility(View.INVISIBLE);
            noVodText.setVisibility(View.VISIBLE);
            noVodText.requestFocus();
        } else {
            if (vodList == null || vodList.isEmpty()) {
                vodList = new ArrayList<>();
            } else {
                vodList.clear();
            }
            vodList.addAll(mediaList);
            vodGrid.setVisibility(View.VISIBLE);
            noVodText.setVisibility(View.GONE);

            vodAdapter = new VodSeriesListAdapter2(dashBoardActivity, vodList, new VodSeriesListAdapter2.OnItemActionListener() {

                @Override
                public void onItemClick(RecyclerView.ViewHolder holder, BaseModel model, int position) {
                    String packageName = "";
                    if (model instanceof VodModel) {
                        packageName = MyApplication.getInstance().getPrefManager().getVodPlayerPackage();
                    } else if (model instanceof SeriesInfoModel.Episodes) {
                        packageName = MyApplication.getInstance().getPrefManager().getEpisodePlayerPackage();
                    }
                    // A movie click opens the detail screen, or plays directly when the connection
                    // has no credentials.
                    openDetail(dashBoardActivity, connectionInfo, vodList, position, packageName);// open movie detail activity
                }

                @Override
                public void onItemRemoved(int position) {

                }

                @Override
                public void onFavouriteRemoved(int position) {

                }
            }, connectionInfo, null, mediaType.equalsIgnoreCase("episodes") || mediaType.equalsIgnoreCase("seasons"), null, vodGrid);
            // On devices that are not tablets, the first movie is selected right away so its
            // details load 500 ms later. Tablets wait for the grid's selection listener.
            if (AppUtils.isTablet(dashBoardActivity)) {
                vodGrid.setNumRows(1);
                vodGrid.setPreserveFocusAfterLayout(true);
            } else {
                vodGrid.setLayoutManager(new GridLayoutManager(dashBoardActivity, 1, GridLayoutManager.HORIZONTAL, false));
                isFocusOnVod = true;
                isFocusOnSeries = false;
                updateSelectedPosition(0);
            }

            vodGrid.setPreserveFocusAfterLayout(true);
            vodGrid.setHasFixedSize(true);
            vodGrid.setAdapter(vodAdapter);
            // Any selection in the movie row, including the first, moves focus tracking to movies
            // and restarts the debounced detail load.
            vodGrid.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
                @Override
                public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                    super.onChildViewHolderSelected(parent, child, position, subposition);
                    isFocusOnVod = true;
                    isFocusOnSeries = false;
                    updateSelectedPosition(position);
                }
            });
        }
    }

    /**
     * Up from the series row shows the movie container and moves focus to the movie row. It
     * returns true only when that focus request succeeds; in every other case it returns false.
     */
    private boolean moveFocusUp() {
        boolean handled = false;
        if (seriesGrid.hasFocus()) {
            vodContainer.setVisibility(View.VISIBLE);
            handled = vodGrid.requestFocus();
        }
        return handled;
    }

    /**
     * Down from the movie row hides the movie container so the series row has room, then moves
     * focus to the series row.
     */
    private boolean moveFocusDown() {
        boolean handled = false;
        if (vodGrid.hasFocus()) {
            vodContainer.setVisibility(View.GONE);
            handled = seriesGrid.requestFocus();
        }
        return handled;
    }

    /**
     * Stores the index and restarts the 500 ms timer. For example, selections at 0, 200 and 400 ms
     * run updateBackgroundRunnable once, at about 900 ms, for the last index.
     */
    private void updateSelectedPosition(int position) {
        selectedIndex = position;
        handler.removeCallbacks(updateBackgroundRunnable);
        handler.postDelayed(updateBackgroundRunnable, 500L);
    }

    /**
     * Called by DashBoardActivity. Only key-down events for D-pad up and down are handled, and
     * false means the key was not used here.
     */
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                handled = moveFocusUp();
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                handled = moveFocusDown();
            }
        }
        return handled;
    }

    @SuppressLint("StaticFieldLeak")
    private void loadCategory(String mType) {
        mediaType = mType;
        try {
            if (FetchDataActivity.isCodeMode(connectionInfo)) {
                Gson gson = new Gson();
                ModelServerinfo modelServerinfo = gson.fromJson(connectionInfo.getCodelogindata(), ModelServerinfo.class);
                ServerInfo serverInfo = modelServerinfo.getServerInfo();
                // In code mode each section is checked against the stored server info. For the
                // type compared below, the section's status flag decides; for any other type, the
                // section needs a non-null M3U URL. A missing section counts as not allowed and
                // only shows the inactive toast. If the section has stored items,
                // saved data loads at once; otherwise loadContentFor decides whether a fetch is
                // needed.
                new BackgroundTask<Void, Void>() {
                    // isAllowed starts true, so a media type without a branch below counts as
                    // allowed. isActive becomes true only when the database holds items for the
                    // section.
                    boolean isActive = false;
                    boolean isAllowed = true;

                    @Override
                    public void onPreExecute() {
                        super.onPreExecute();
                        vodProgress.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public Void doInBackground(Void... voids) {
                        if (mediaType.equalsIgnoreCase("movie")) {
                            if (serverInfo.getMovie() != null) {
                                if (serverInfo.getMovie().getType().equalsIgnoreCase("Xtream")) {
                                    isAllowed = serverInfo.getMovie().getStatus();
                                    if (isAllowed) {
                                        if (AppDatabase.getInstance(dashBoardActivity)
                                                .countMovies(connectionInfo.getUid()) > 0) {
                                            isActive = true;
                                        }
                                    }
                                } else {
                                    isAllowed = serverInfo.getMovie().getM3url() != null;
                                    if (isAllowed) {
                                        if (AppDatabase.getInstance(dashBoardActivity)
                                                .countMovies(connectionInfo.getUid()) > 0) {
                                            isActive = true;
                                        }
                                    }
                                }
                            } else {
                                isAllowed = false;
                            }
                        } else if (mediaType.equalsIgnoreCase("series")) {
                            if (serverInfo.getShow() != null) {
                                if (serverInfo.getShow().getType().equalsIgnoreCase("Xtream")) {
                                    isAllowed = serverInfo.getShow().getStatus();
                                    if (isAllowed) {
                                        if (AppDatabase.getInstance(dashBoardActivity)
                                                .countSeries(connectionInfo.getUid()) > 0) {
                                            isActive = true;
                                        }
                                    }
                                } else {
                                    isAllowed = serverInfo.getShow().getM3url() != null;
                                    if (isAllowed) {
                                        if (AppDatabase.getInstance(dashBoardActivity)
                                                .countSeries(connectionInfo.getUid()) > 0) {
                                            isActive = true;
                                        }
                                    }
                                }
                            } else {
                                isAllowed = false;
                            }
                        } else if (mediaType.equalsIgnoreCase("live") || mediaType.equalsIgnoreCase("epg")) {
                            if (serverInfo.getLivetv() != null) {
                                if (serverInfo.getLivetv().getType().equalsIgnoreCase("Xtream")) {
                                    isAllowed = serverInfo.getLivetv().getStatus();
                                    if (isAllowed) {
                                        if (AppDatabase.getInstance(dashBoardActivity)
                                                .countLiveChannels(connectionInfo.getUid()) > 0) {
                                            isActive = true;
                                        }
                                    }
                                } else {
                                    isAllowed = serverInfo.getLivetv().getM3url() != null;
                                    if (isAllowed) {
                                        if (AppDatabase.getInstance(dashBoardActivity)
                                                .countLiveChannels(connectionInfo.getUid()) > 0) {
                                            isActive = true;
                                        }
                                    }
                                }
                            } else {
                                isAllowed = false;
                            }
                        }
                        return null;
                    }

                    @Override
                    public void onPostExecute(Void result) {
                        super.onPostExecute(result);
                        // Only the movie progress view is used in code mode, even while series
                        // load.
                        vodProgress.setVisibility(View.GONE);
                        if (isAllowed) {
                            if (isActive) {
                                loadMediaFor(mediaType);
                            } else {
                                loadContentFor();
                            }
                        } else {
                            // Shown whenever the section is missing or not allowed; nothing is
                            // loaded then.
                            Toast.makeText(dashBoardActivity, "This account is no longer Active", Toast.LENGTH_SHORT).show();
                        }
                    }
                }.execute();
            } else {
                // Portal connections skip the permission check and use only the stored count.
                // Every other connection type loads saved data straight away.
                if (connectionInfo != null && connectionInfo.getType().equals("portal")) {
                    new BackgroundTask<Void, Void>() {
                        boolean isActive = false;

                        @Override
                        public void onPreExecute() {
                            super.onPreExecute();
                            if (mediaType.equalsIgnoreCase("movie")) {
                                vodProgress.setVisibility(View.VISIBLE);
                            } else {
                                seriesProgress.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public Void doInBackground(Void... voids) {
                            if (connectionInfo.getType().equals("portal")) {
                                switch (mediaType) {
                                    case "movie":
                                        if (AppDatabase.getInstance(dashBoardActivity)
                                                .countMovies(connectionInfo.getUid()) > 0) {
                                            isActive = true;
                                        }
                                        break;
                                    case "series":
                                        if (AppDatabase.getInstance(dashBoardActivity)
                                                .countSeries(connectionInfo.getUid()) > 0) {
                                            isActive = true;
                                        }
                                        break;
                                    case "live":
                                    case "epg":
                                        if (AppDatabase.getInstance(dashBoardActivity)
                                                .countLiveChannels(connectionInfo.getUid()) > 0) {
                                            isActive = true;
                                        }
                                        break;
                                }
                            }
                            return null;
                        }

                        @Override
                        public void onPostExecute(Void result) {
                            super.onPostExecute(result);
                            if (mediaType.equalsIgnoreCase("movie")) {
                                vodProgress.setVisibility(View.GONE);
                            } else {
                                seriesProgress.setVisibility(View.GONE);
                            }
                            if (isActive) {
                                loadMediaFor(mediaType);
                            } else {
                                loadContentFor();
                            }
                        }
                    }.execute();
                } else {
                    loadMediaFor(mediaType);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reached when no stored items exist. If the last fetch date saved for the type is today,
     * stored data loads. Otherwise FetchDataActivity starts when the activity asks for a fetch,
     * and stored data loads when it does not.
     */
    private void loadContentFor() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // Today's date as text in dd-MMM-yyyy form, compared as a string with the saved last-fetch
        // date. An empty saved date never matches.
        String date = String.valueOf(DateFormat.format("dd-MMM-yyyy", calendar));
        if (mediaType.equalsIgnoreCase("movie")) {
            if (!MyApplication.getInstance().getPrefManager().getLastMovieDate().equals("") &&
                    MyApplication.getInstance().getPrefManager().getLastMovieDate().equals(date)) {
                loadMediaFor(mediaType);
            } else {
                if (dashBoardActivity.needsDataFetch && mediaType.equalsIgnoreCase("movie")) {
                    // The extras tell FetchDataActivity to load only this media type and then
                    // return to the dashboard.
                    Intent intentFetch = new Intent(dashBoardActivity, FetchDataActivity.class);
                    intentFetch.putExtra("connectionInfoModel", connectionInfo);
                    intentFetch.putExtra("fromMain", true);
                    intentFetch.putExtra("isjumptodashboard", true);
                    intentFetch.putExtra("media_type", mediaType);
                    dashBoardActivity.startActivity(intentFetch);
                } else {
                    loadMediaFor(mediaType);
                }
            }
        } else if (mediaType.equalsIgnoreCase("series")) {
            if (!MyApplication.getInstance().getPrefManager().getLastSeriesDate().equals("") &&
                    MyApplication.getInstance().getPrefManager().getLastSeriesDate().equals(date)) {
                loadMediaFor(mediaType);
            } else {
                if (dashBoardActivity.needsDataFetch && mediaType.equalsIgnoreCase("series")) {
                    Intent intentFetch = new Intent(dashBoardActivity, FetchDataActivity.class);
                    intentFetch.putExtra("connectionInfoModel", connectionInfo);
                    intentFetch.putExtra("fromMain", true);
                    intentFetch.putExtra("isjumptodashboard", true);
                    intentFetch.putExtra("media_type", mediaType);
                    dashBoardActivity.startActivity(intentFetch);
                } else {
                    loadMediaFor(mediaType);
                }
            }
        } else {
            // Other types also go to loadMediaFor, which acts only on movie and series, so for
            // those types nothing is loaded.
            loadMediaFor(mediaType);
        }
    }

    @SuppressLint("StaticFieldLeak")
    private void loadLiveChannels() {
        new BackgroundTask<Void, Void>() {
            @Override
            public Void doInBackground(Void... voids) {
                liveChannelList = AppDatabase.getInstance(dashBoardActivity).getAllLiveChannels();
                return null;
            }

            @Override
            public void onPostExecute(Void result) {
                super.onPostExecute(result);
                if (liveChannelList != null) {
                    if (!liveChannelList.isEmpty()) {
                        hasVodItems = true;
                        radioButton.setVisibility(View.VISIBLE);
                    } else {
                        hasVodItems = false;
                    }
                } else {
                    hasVodItems = false;
                }
            }
        }.execute();
    }

    /**
     * Starts a LoadMediaTask for movie or series, and does nothing for any other type. The list
     * handed in is replaced inside the task, so vodList and seriesList change only in setVodList
     * and populateSeriesGrid.
     */
    private void loadMediaFor(String mediaType) {
        if (mediaType.equalsIgnoreCase("movie")) {
            new LoadMediaTask(mediaType, vodList).execute();
        } else if (mediaType.equalsIgnoreCase("series")) {
            new LoadMediaTask(mediaType, seriesList).execute();
        }
    }
}
