/*
 * Runs a dashboard screen with a menu grid above a one-row strip of movies, series or live
 * channels read from the local database, and a blurred backdrop of the selected title behind them.
 * onCreateView wires the views; bindData then fills account details, builds the menu and opens the
 * movie strip. Menu focus and text tabs go through openMediaType, which reuses the movieList,
 * seriesList or liveList cache or checks account status and row counts before MediaListLoader
 * reads rows for showVodSeriesList or showLiveChannels. Selecting a movie or series waits 500 ms,
 * requests its info, and onMediaInfoLoaded swaps the backdrop.
 */
package com.zalnotec.androidx.videoplayer.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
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
import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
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
import com.zalnotec.androidx.videoplayer.models.LiveChannelWithEpgModel;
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
import okhttp3.RequestBody;
import unnamed.AppConstants;
import unnamed.AppUtils;
import unnamed.BackgroundTask;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import unnamed.ClassicChannelAdapter2;
import unnamed.CloudSyncTask;
import unnamed.DialogCallbacks;
import unnamed.DialogUtils;
import androidx.core.content.ContextCompat;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import unnamed.FavouriteChangedEvent;
import unnamed.FocusScaleListener;
import unnamed.MenuAdapter;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import unnamed.RequestNames;
import jp.wasabeef.glide.transformations.RoundedCornersTransformation;
import unnamed.SessionState;
import unnamed.VodSeriesAdapter;

/**
 * Fragment that must be hosted by DashBoardActivity, since onCreate casts the host to it. As the
 * View.OnClickListener, onClick handles every layout and icon registered in initViews. As the
 * KeyHandler, handleKeyDown moves focus between the menu grid, the content strip and the top
 * icons, and returns true only when focus actually moved.
 */
public class DashboardEightTeenFragment extends Fragment implements View.OnClickListener, DashBoardActivity.KeyHandler {
    public static final String TAG = "DashboardPurpleFragment";
    public static final String ARG_PARAM1 = "param1";
    public static final String ARG_PARAM2 = "param2";
    /**
     * Static, so one flag is shared by every instance of this fragment and by both info callbacks;
     * onError in each callback sets it for a retry, and onResponse clears it.
     */
    public static boolean isFetchingInfo;
    /**
     * Main-looper handler used only for the 500 ms menu-focus delay. Item selection in the content
     * strip uses the separate delayHandler, so removing one pending runnable never cancels the
     * other.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Cached live rows. showVodSeriesList and showLiveChannels refill it when mediaType is "live",
     * and loadMedia and openMediaType reuse it instead of querying again while it is non-empty.
     */
    public List<BaseModel> liveList;
    public TextView accountNameText, expireDateText;
    public TextView liveTvText, moviesText, seriesText, searchText, historyText, favouriteText;
    public View loadingView;
    public TextView labelSearch, labelEpg, labelLiveTv, labelVod, labelSeries, labelVpn, labelFavourite, labelHistory, labelCatchUp, labelSettings, labelRecording, labelMultiScreen, noDataText;
    public ImageView backgroundImage, appLogo, appListIcon, switchAccountIcon, logoutIcon, searchIcon, settingsIcon, wifiIcon, refreshIcon, reminderIcon,
            lockAppListIcon, radioIcon;
    public VerticalGridView connectionsGrid;
    public HorizontalGridView horizontalGrid, vodSeriesGrid;
    public VodSeriesAdapter vodSeriesAdapter;
    public ClassicChannelAdapter2 liveAdapter;
    /**
     * Kind of strip currently requested. Only openMediaType sets it, and its callers here pass
     * "movie", "series" or "live". The tasks started by openMediaType, checkDailyCache and
     * showVodSeriesList read the field when they run, not the value it had when they were started.
     */
    public String mediaType;
    public View roundCornerView;
    public DashBoardActivity activity;
    public LinearLayout liveTvLayout, moviesLayout, seriesLayout, epgLayout, vpnLayout, recentLayout, favouriteLayout, settingsLayout, catchUpLayout,
            recordingLayout, upgradeLayout, multiScreenLayout, searchLayout;
    public View vodLayout;
    public View mainLayout;
    public View menuLayout;
    public View tempTopView, tempBottomView;
    public RelativeLayout tickerLayout;
    public TextView tickerTitle;
    public MarqueeView tickerView;
    public ModelNotifications notifications;
    public RemoteConfigModel remoteConfig;
    public ConnectionInfoModel connectionInfo;
    public String mParam1;
    public String mParam2;
    /**
     * Menu entries built by buildMenuList. Positions in this list match adapter positions, so
     * handleMenuItem, onMenuItemFocused and the selectedMenuPosition checks all index it directly.
     */
    public List<MenuModel> menuList;
    public MenuAdapter menuAdapter;
    /**
     * Kept as a single instance so mainHandler.removeCallbacks can find and drop the pending run
     * before a new one is posted.
     */
    public final Runnable openSelectedMenuRunnable = this::openSelectedMenu;
    /**
     * Entry most recently focused; openSelectedMenu acts on it once the menu delay runs out, and
     * stays null until the first focus.
     */
    public MenuModel selectedMenu = null;
    /**
     * Adapter position of the selected menu cell. Only the TV-layout selection listener in
     * setupMenu updates it; otherwise it stays -1, which focusVodSeriesGrid treats like a
     * first-row position because -1 <= 5.
     */
    public int selectedMenuPosition = -1;
    /**
     * URL the last info request went to. The retry in onError reuses it, and while it is still
     * empty no retry is made.
     */
    public String apiUrl = "";
    /**
     * Stream id or series id of the item whose info was last requested; both the first form body
     * and the retry query send it.
     */
    public String selectedItemId;
    /**
     * Fragment-owned copy of the rows on screen. It is only ever created here with new ArrayList,
     * never aliased to another list, so clearing a cache list cannot empty it. selectionRunnable
     * reads the selected item from it by selectedPosition.
     */
    public List<BaseModel> displayList;
    public List<BaseModel> movieList;
    public List<BaseModel> seriesList;
    /**
     * Adapter position of the latest content-strip selection, -1 until one is made.
     */
    public int selectedPosition = -1;
    /**
     * Main-looper handler for the content-strip selection delay; see scheduleSelection.
     */
    public Handler delayHandler = new Handler(Looper.getMainLooper());
    // Requests the info (backdrop) of the currently selected movie or series.
    public Runnable selectionRunnable = new Runnable() {
        @Override
        public void run() {
            // Does nothing until a strip has been drawn and an item selected. Only VodModel and
            // SeriesModel rows start a request; live rows never reach here because
            // showLiveChannels does not schedule selections.
            if (displayList != null && !displayList.isEmpty() && selectedPosition != -1) {
                // Base endpoint for logins that are not in code mode: the connection's domain with
                // "/player_api.php" appended, so a domain D gives D/player_api.php.
                String url = connectionInfo.getDomain_url() + "/player_api.php";
                BaseModel model = displayList.get(selectedPosition);
                if (model instanceof VodModel) {
                    selectedItemId = ((VodModel) model).getStream_id();
                    UtilMethods.log("DashboardPurpleFragmenturl", String.valueOf(url + "_" + selectedItemId));
                    // In code mode the credentials and server type come from the login JSON parsed
                    // with Gson. A request is made only when the movie section has both a username
                    // and a password and its type equals "Xtream" ignoring case; otherwise nothing
                    // is sent and the backdrop stays as it is.
                    if (FetchDataActivity.isCodeMode(connectionInfo)) {
                        Movie movie = new Gson().fromJson(connectionInfo.getCodelogindata(), ModelServerinfo.class)
                                .getServerInfo().getMovie();
                        if (!TextUtils.isEmpty(movie.getUsername()) && !TextUtils.isEmpty(movie.getPassowrd())
                                && movie.getType().equalsIgnoreCase("Xtream")) {
                            // apiUrl is stored before the task starts so that onError can resend
                            // to the same address. The true argument picks the movie side,
                            // matching the true passed to getUsername and getPassword in
                            // vodInfoCallback.
                            apiUrl = FetchDataActivity.buildApiUrl(true, connectionInfo);
                            new CloudSyncTask(activity, CloudSyncTask.POST, FetchDataActivity.buildApiUrl(true, connectionInfo),
                                    null, vodInfoCallback).execute();
                        }
                    } else if (!TextUtils.isEmpty(connectionInfo.getUsername())
                            && !TextUtils.isEmpty(connectionInfo.getPassword())) {
                        apiUrl = url;
                        new CloudSyncTask(activity, CloudSyncTask.POST, url, null, vodInfoCallback).execute();
                    }
                } else if (model instanceof SeriesModel) {
                    // Series mirror of the movie branch: it sends the series id, reads the show
                    // section of the login JSON, passes false to buildApiUrl and reports to
                    // seriesInfoCallback.
                    selectedItemId = ((SeriesModel) model).getSeries_id();
                    if (FetchDataActivity.isCodeMode(connectionInfo)) {
                        Show show = new Gson().fromJson(connectionInfo.getCodelogindata(), ModelServerinfo.class)
                                .getServerInfo().getShow();
                        if (!TextUtils.isEmpty(show.getUsername()) && !TextUtils.isEmpty(show.getPassowrd())
                                && show.getType().equalsIgnoreCase("Xtream")) {
                            apiUrl = FetchDataActivity.buildApiUrl(false, connectionInfo);
                            new CloudSyncTask(activity, CloudSyncTask.POST, FetchDataActivity.buildApiUrl(false, connectionInfo),
                                    null, seriesInfoCallback).execute();
                        }
                    } else if (!TextUtils.isEmpty(connectionInfo.getUsername())
                            && !TextUtils.isEmpty(connectionInfo.getPassword())) {
                        apiUrl = url;
                        new CloudSyncTask(activity, CloudSyncTask.POST, url, null, seriesInfoCallback).execute();
                    }
                }
            }
        }
    };
    /**
     * Filled by loadLiveChannels; only whether it is empty is used, to decide about the radio icon
     * and hasRadioStreams.
     */
    public List<LiveChannelModel> liveChannelList = new ArrayList<>();
    public boolean hasRadioStreams = false;
    public ImageView notificationIcon;
    /**
     * Handles get_vod_info requests. It is one shared callback object, so its mediaInfo holds the
     * result of whichever response was parsed last.
     */
    public final ApiCallback vodInfoCallback = new ApiCallback() {

        public MediaInfoModel mediaInfo;
        public String errorMessage = null;

        // Forwards whatever mediaInfo holds, which may be null; onMediaInfoLoaded then falls back
        // to the bundled default backdrop.
        @Override
        public void onSuccess() {
            onMediaInfoLoaded("movie", mediaInfo);
        }

        // Form body for the first POST, with four parts: username, password, action and vod_id.
        // The true flag selects the movie credentials from the connection.
        @Override
        public RequestBody buildRequest() {
            new StringBuilder().append("setParams: username :").append(FetchDataActivity.getUsername(true, connectionInfo));
            new StringBuilder().append("setParams: password :").append(FetchDataActivity.getPassword(true, connectionInfo));

            return new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("username", FetchDataActivity.getUsername(true, connectionInfo))
                    .addFormDataPart("password", FetchDataActivity.getPassword(true, connectionInfo))
                    .addFormDataPart("action", "get_vod_info")
                    .addFormDataPart("vod_id", selectedItemId)
                    .build();
        }

        @Override
        public void onStream(@Nullable InputStream stream) {

        }

        @Override
        public void onResponse(String response) {
            try {
                // The flag is cleared before parsing, so even an unparseable reply allows the next
                // qualifying error to retry again.
                isFetchingInfo = false;
                // Cleared first so a reply without "info" cannot leave the previous item's
                // backdrop behind.
                mediaInfo = null;
                JSONObject json = new JSONObject(response);
                // A response without "info" leaves mediaInfo null. Only keys that are present
                // are copied.
                if (json.has("info")) {
                    mediaInfo = new MediaInfoModel();

                    JSONObject infoObj = json.getJSONObject("info");
                    // Movie info keys: "o_name" becomes the name and "movie_image" the poster;
                    // each is copied only when present.
                    if (infoObj.has("o_name")) {
                        mediaInfo.setName(infoObj.getString("o_name"));
                    }
                    if (infoObj.has("movie_image")) {
                        mediaInfo.setPoster_image(infoObj.getString("movie_image"));
                    }
                    if (infoObj.has("backdrop_path")) {
                        // backdrop_path is read only when it is a JSON array; a plain string there
                        // is ignored. The first element is taken, so ["a.jpg","b.jpg"] gives
                        // "a.jpg" and [] leaves the back image unset.
                        if (infoObj.get("backdrop_path") instanceof JSONArray) {
                            JSONArray back_array = infoObj.getJSONArray("backdrop_path");
                            if (back_array.length() > 0) {
                                mediaInfo.setBack_image((String) back_array.get(0));
                            }
                        }
                    }
                }

            } catch (JSONException e) {
                // After a parse error mediaInfo keeps whatever was set before the failure: null if
                // the top level failed, or a partly filled model if a later key failed.
                e.printStackTrace();
                errorMessage = activity.getString(R.string.unknown);
            }
        }

        @Override
        public void onStart() {

        }

        @Override
        public HashMap<String, String> getHeaders() {
            return null;
        }

        @Override
        public void onError(String error, int error_code) {
            // Only error codes 5 and 0 lead to one retry. The retry sends the same parameters as a
            // query string on the stored apiUrl and reuses this callback. The static
            // isFetchingInfo flag stops a failing retry from starting another. The flag is cleared
            // in onResponse, or by the next qualifying error, which then starts no retry.
            if (error_code == 5 || error_code == 0) {
                if (!isFetchingInfo && apiUrl != null && !apiUrl.equalsIgnoreCase("")) {
                    isFetchingInfo = true;
                    // LinkedHashMap keeps the four entries in insertion order for buildUrl:
                    // username, password, action, vod_id.
                    HashMap<String, String> params = new LinkedHashMap<>();
                    params.put("username", FetchDataActivity.getUsername(true, connectionInfo));
                    params.put("password", FetchDataActivity.getPassword(true, connectionInfo));
                    params.put("action", "get_vod_info");
                    params.put("vod_id", selectedItemId);
                    new CloudSyncTask(activity,
                            CloudSyncTask.GET,
                            UtilMethods.buildUrl(apiUrl, params),
                            null,
                            vodInfoCallback).execute();
                } else {
                    isFetchingInfo = false;
                }
            }
        }
    };
    /**
     * Handles get_series_info requests with the same structure as vodInfoCallback; the false flag
     * picks the show credentials, and the info keys differ.
     */
    public final ApiCallback seriesInfoCallback = new ApiCallback() {

        public MediaInfoModel mediaInfo;
        public String errorMessage = null;

        // As in the movie callback, a possibly null mediaInfo goes on to onMediaInfoLoaded.
        @Override
        public void onSuccess() {
            onMediaInfoLoaded("series", mediaInfo);
        }

        @Override
        public RequestBody buildRequest() {
            new StringBuilder().append("setParams: username :").append(FetchDataActivity.getUsername(false, connectionInfo));
            new StringBuilder().append("setParams: password :").append(FetchDataActivity.getPassword(false, connectionInfo));

            return new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("username", FetchDataActivity.getUsername(false, connectionInfo))
                    .addFormDataPart("password", FetchDataActivity.getPassword(false, connectionInfo))
                    .addFormDataPart("action", "get_series_info")
                    .addFormDataPart("series_id", selectedItemId)
                    .build();
        }

        @Override
        public void onStream(@Nullable InputStream stream) {

        }

        @Override
        public void onResponse(String response) {
            try {
                isFetchingInfo = false;
                mediaInfo = null;
                JSONObject json = new JSONObject(response);
                if (json.has("info")) {
                    mediaInfo = new MediaInfoModel();

                    JSONObject infoObj = json.getJSONObject("info");
                    // Series info uses "name" and "cover" where the movie callback uses "o_name"
                    // and "movie_image".
                    if (infoObj.has("name")) {
                        mediaInfo.setName(infoObj.getString("name"));
                    }
                    if (infoObj.has("cover")) {
                        mediaInfo.setPoster_image(infoObj.getString("cover"));
                    }
                    if (infoObj.has("backdrop_path")) {
                        if (infoObj.get("backdrop_path") instanceof JSONArray) {
                            JSONArray back_array = infoObj.getJSONArray("backdrop_path");
                            if (back_array.length() > 0) {
                                // String.valueOf turns any element type into text, where the movie
                                // callback casts the element to String.
                                mediaInfo.setBack_image(String.valueOf(back_array.get(0)));
                            }
                        }
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
                errorMessage = activity.getString(R.string.unknown);
            }
        }

        @Override
        public void onStart() {

        }

        @Override
        public HashMap<String, String> getHeaders() {
            return null;
        }

        @Override
        public void onError(String error, int error_code) {
            // Same single-retry rule as the movie callback. isFetchingInfo is static, so a retry
            // in flight for either callback, from any instance of this fragment, blocks the
            // other's retry until a response or the next qualifying error arrives.
            if (error_code == 5 || error_code == 0) {
                if (!isFetchingInfo && apiUrl != null && !apiUrl.equalsIgnoreCase("")) {
                    isFetchingInfo = true;
                    // Same ordered parameters as the movie retry, with series_id in place of
                    // vod_id and the show credentials.
                    HashMap<String, String> params = new LinkedHashMap<>();
                    params.put("username", FetchDataActivity.getUsername(false, connectionInfo));
                    params.put("password", FetchDataActivity.getPassword(false, connectionInfo));
                    params.put("action", "get_series_info");
                    params.put("series_id", selectedItemId);
                    new CloudSyncTask(activity,
                            CloudSyncTask.GET,
                            UtilMethods.buildUrl(apiUrl, params),
                            null,
                            seriesInfoCallback).execute();
                } else {
                    isFetchingInfo = false;
                }
            }
        }
    };

    public DashboardEightTeenFragment() {
        // Required empty public constructor
    }

    /**
     * Puts both strings in the argument bundle; onCreate reads them back into mParam1 and mParam2,
     * so they survive the fragment being recreated from its arguments.
     */
    public static DashboardEightTeenFragment newInstance(String param1, String param2) {
        DashboardEightTeenFragment fragment = new DashboardEightTeenFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Shows the scrolling ticker only when the stored notification JSON parses to a model and the
     * remote config's dashboard-ticker flag is on; in every other case the whole ticker layout is
     * gone. remoteConfig must already be set when notifications exist, which bindData does before
     * calling this.
     */
    private void bindTicker() {
        String welcomeJson = MyApplication.getInstance().getPrefManager().getNotificationsJson();
        // Gson returns null for null or empty JSON input, which is the case the null check below
        // catches.
        notifications = new Gson().fromJson(welcomeJson, ModelNotifications.class);
        if (notifications != null) {
            if (remoteConfig.getDashbord_ticker()) {
                tickerLayout.setVisibility(View.VISIBLE);
                tickerTitle.setText(notifications.getTitle());
                tickerView.setText(notifications.getMsg());
                tickerView.startMarquee();
            } else {
                tickerLayout.setVisibility(View.GONE);
            }
        } else {
            tickerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Returns a same-sized ARGB_8888 copy of the bitmap with each corner rounded by its own
     * radius. A white rounded path is drawn first; SRC_IN then keeps source pixels only where that
     * path is opaque, so everything outside the rounded corners stays transparent.
     */
    public static Bitmap roundCorners(@NonNull Bitmap bitmap, float topLeftCorner, float topRightCorner, float bottomRightCorner, float bottomLeftCorner) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(output);
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        Path path = new Path();
        // Path.addRoundRect takes an x and y radius per corner, clockwise from top-left, so each
        // corner value appears twice and the corners stay circular.
        float[] radii = new float[]{
                topLeftCorner, topLeftCorner, topRightCorner, topRightCorner, bottomRightCorner, bottomRightCorner, bottomLeftCorner, bottomLeftCorner
        };

        paint.setAntiAlias(true);
        // Clears the new bitmap to fully transparent before the mask is drawn, so SRC_IN has
        // nothing to keep outside the path.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(Color.WHITE);

        path.addRoundRect(rectF, radii, Path.Direction.CW);
        canvas.drawPath(path, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

    /**
     * Shrinks the bitmap to 40% (a 1000x500 image becomes 400x200), blurs it with RenderScript's
     * intrinsic blur at radius 5, then rounds all four corners by 20 pixels of the shrunken image.
     * Blurring the smaller copy costs less, and the same radius looks stronger once the image is
     * scaled back up for display.
     */
    public static Bitmap blurBitmap(Bitmap bitmap, Context context) {

        float radius = 5f;

        Bitmap input = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * 0.4f), Math.round(bitmap.getHeight() * 0.4f), false);
        Bitmap output = Bitmap.createBitmap(input);

        RenderScript renderScript = RenderScript.create(context);

        // The blur intrinsic is set up for four 8-bit channels per pixel, with allocations made
        // from the scaled input and the output copy.
        ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
        Allocation allIn = Allocation.createFromBitmap(renderScript, input);
        Allocation allOut = Allocation.createFromBitmap(renderScript, output);

        blurScript.setRadius(radius);
        blurScript.setInput(allIn);
        blurScript.forEach(allOut);

        // The result is copied back into output, then every RenderScript object is destroyed,
        // since each call creates its own context.
        allOut.copyTo(output);
        allIn.destroy();
        allOut.destroy();
        blurScript.destroy();
        renderScript.destroy();

        return roundCorners(output, 20f, 20f, 20f, 20f);
    }

    /**
     * Shows cached rows when the matching cache is non-empty, otherwise starts MediaListLoader.
     * "live" and "epg" share liveList. The loader builds its own list instead of filling the one
     * passed in; the caches are refilled later by showVodSeriesList or showLiveChannels. Any other
     * type does nothing.
     */
    private void loadMedia(final String media_type) {
        if (media_type.equalsIgnoreCase("movie")) {
            if (movieList != null && !movieList.isEmpty()) {
                showVodSeriesList(movieList);
            } else {
                new MediaListLoader(media_type, movieList).execute();
            }
        } else if (media_type.equalsIgnoreCase("series")) {
            if (seriesList != null && !seriesList.isEmpty()) {
                showVodSeriesList(seriesList);
            } else {
                new MediaListLoader(media_type, seriesList).execute();
            }
        } else if (media_type.equalsIgnoreCase("live") || media_type.equalsIgnoreCase("epg")) {
            if (liveList != null && !liveList.isEmpty()) {
                showLiveChannels(liveList);
            } else {
                new MediaListLoader(media_type, liveList).execute();
            }
        }
    }

    /**
     * Runs the action for the entry at position, switching on the constants set in buildMenuList:
     * 1 search, 2 live, 3 EPG, 4 movies, 5 series, 6 24/7, 7 VPN, 8 recents, 9 favourites, 10
     * settings, 11 catch-up, 12 recording, 13 multi-screen. position must be a valid index into
     * getMenuList.
     */
    private void handleMenuItem(List<MenuModel> getMenuList, int position) {
        if (getMenuList != null && !getMenuList.isEmpty()) {
            switch (getMenuList.get(position).getMenuConstant()) {
                case 1: {
                    Intent intent = new Intent(activity, UniversalSearchHistoryLiveActivity.class);
                    intent.putExtra("connectionInfoModel", connectionInfo);
                    intent.putExtra("media_type", "universal_search");
                    startActivity(intent);
                    break;
                }
                case 2: {
                    openStream("live");
                    break;
                }
                case 6: {
                    openStream("24_7");
                    break;
                }
                case 3: {
                    // Inside this case the local Intent is named activity, so the fragment's field
                    // has to be written this.activity here.
                    Intent activity = new Intent(this.activity, CategoryListActivity.class);
                    activity.putExtra("connectionInfoModel", connectionInfo);
                    activity.putExtra("media_type", "epg");
                    startActivity(activity);
                    break;
                }
                case 4: {
                    openStream("movie");
                    break;
                }
                case 5: {
                    openStream("series");
                    break;
                }
                case 9: {
                    Intent fav_intent = new Intent(activity, UniversalSearchHistoryLiveActivity.class);
                    fav_intent.putExtra("connectionInfoModel", connectionInfo);
                    fav_intent.putExtra("media_type", "universal_favourite");
                    startActivity(fav_intent);
                    break;
                }
                case 8: {
                    Intent his_intent = new Intent(activity, UniversalSearchHistoryLiveActivity.class);
                    his_intent.putExtra("connectionInfoModel", connectionInfo);
                    his_intent.putExtra("media_type", "universal_history");
                    startActivity(his_intent);
                    break;
                }
                case 7: {
                    // VPN opens directly when the user is subscribed, or when the rewarded-ad
                    // unlock cannot be offered: no ad loaded, in-app subscription status off, or
                    // the ad not ready. Only an unsubscribed user with a loaded, ready ad and the
                    // status on sees the unlock dialog instead.
                    if (remoteConfig.isIs_subscribed() || (activity.rewardedAd == null
                            || !activity.remoteConfigModel.getSub_in_app_status() || !AppUtils.isRewardedAdReady(activity.rewardedAd))) {
                        // Even on the direct path the remote config's VPN switch must be on;
                        // otherwise a no-permission toast is shown.
                        if (remoteConfig != null && remoteConfig.isIs_vpn_on()) {
                            Intent recent_intent = new Intent(activity, SettingsFragmentActivity.class);
                            recent_intent.putExtra("connectionInfoModel", connectionInfo);
                            recent_intent.putExtra("req_name", RequestNames.VPN);
                            recent_intent.putExtra("req_tag", 19);
                            startActivity(recent_intent);
                        } else
                            Toast.makeText(activity, this.activity.getResources().getString(R.string.no_permission), Toast.LENGTH_LONG).show();
                    } else {
                        AppUtils.showRewardedUnlockDialog(activity, activity.getString(R.string.str_rewarded_unlock_vpn_header),
                                activity.getString(R.string.str_rewarded_unlock_vpn_text), activity.rewardedAd);
                    }
                    break;
                }
                case 10: {
                    UtilMethods.openSettings(remoteConfig, activity, connectionInfo);
                    break;
                }
                case 11: {
                    // Catch-up opens only when UtilMethods.isCatchUpAllowed agrees with the remote
                    // config; otherwise the same no-permission toast appears.
                    if (UtilMethods.isCatchUpAllowed(remoteConfig)) {
                        Intent catch_up_intent = new Intent(activity, CategoryListActivity.class);
                        catch_up_intent.putExtra("connectionInfoModel", connectionInfo);
                        catch_up_intent.putExtra("media_type", "catch_up");
                        startActivity(catch_up_intent);
                    } else {
                        Toast.makeText(activity, this.activity.getResources().getString(R.string.no_permission), Toast.LENGTH_LONG).show();
                    }
                    break;
                }
                case 12: {
                    // shareRecordingPlugins hands off to an installed recording plugin, or opens
                    // the settings screen that offers it.
                    checkRecordingPlugins();
                    shareRecordingPlugins();
                    break;
                }
                case 13: {
                    Intent multi_screen_intent = new Intent(activity, MultiScreenActivity.class);
                    multi_screen_intent.putExtra("connectionInfoModel", connectionInfo);
                    startActivity(multi_screen_intent);
                    break;
                }
            }
        }
    }

    /**
     * Draws a movie or series strip. It first undoes the live styling from showLiveChannels,
     * copies the rows into displayList, refreshes the cache matching the first row's type, then
     * builds the adapter on the grid's message queue. An empty or null list hides the strip and
     * backdrop and moves focus to the no-data text, so D-pad focus has somewhere to land.
     */
    private void showVodSeriesList(final List<BaseModel> mediaList) {
        vodSeriesGrid.setBackground(null);
        tempTopView.setVisibility(View.GONE);
        tempBottomView.setVisibility(View.GONE);

        loadingView.setVisibility(View.GONE);
        // Copying into displayList before touching the caches matters: mediaList may be the very
        // cache list that is cleared next, and displayList then still holds the rows needed to
        // refill it.
        if (mediaList != null && mediaList.size() > 0) {
            if (displayList != null && !displayList.isEmpty()) {
                displayList.clear();
                displayList.addAll(mediaList);
            } else {
                displayList = new ArrayList<>();
                displayList.addAll(mediaList);
            }
            // Only the first row decides which cache is refreshed, so a mixed list is stored under
            // its first element's type.
            if (displayList.get(0) instanceof VodModel) {
                if (movieList != null && !movieList.isEmpty()) {
                    movieList.clear();
                } else {
                    movieList = new ArrayList<>();
                }
                movieList.addAll(displayList);
            } else if (displayList.get(0) instanceof SeriesModel) {
                if (seriesList != null && !seriesList.isEmpty()) {
                    seriesList.clear();
                } else {
                    seriesList = new ArrayList<>();
                }
                seriesList.addAll(displayList);
            } else if (mediaType.equalsIgnoreCase("live")) {
                if (liveList != null && !liveList.isEmpty()) {
                    liveList.clear();
                } else {
                    liveList = new ArrayList<>();
                }
                liveList.addAll(displayList);
            }
            // Posting runs the adapter setup on a later turn of the grid's message queue, and a
            // new adapter replaces the old one on every call.
            vodSeriesGrid.post(() -> {
                vodSeriesGrid.setVisibility(View.VISIBLE);
                noDataText.setVisibility(View.GONE);

                vodSeriesAdapter = new VodSeriesAdapter(activity, mediaList, new VodSeriesAdapter.ItemActionListener() {
                    @Override
                    public void onItemClick(RecyclerView.ViewHolder holder, BaseModel model, int position) {
                        String packageName = "";
                        if (model instanceof VodModel) {
                            packageName = MyApplication.getInstance().getPrefManager().getVodPlayerPackage();
                        } else if (model instanceof SeriesInfoModel.Episodes) {
                            packageName = MyApplication.getInstance().getPrefManager().getEpisodePlayerPackage();
                        }
                        // Clicks open the detail screen or play the item through openMediaDetail,
                        // indexed into the same mediaList the adapter shows.
                        openMediaDetail(activity, connectionInfo, mediaList, position, packageName);
                    }

                    @Override
                    public void onFavouriteAdded(int position) {

                    }

                    @Override
                    public void onFavouriteRemoved(int position) {

                    }
                }, connectionInfo, null, mediaType.equalsIgnoreCase("episodes") || mediaType.equalsIgnoreCase("seasons"), null, vodSeriesGrid);
                // On TV layouts the leanback grid is set to one row; elsewhere a horizontal
                // GridLayoutManager with one span gives the same single row.
                if (MyApplication.getInstance().getPrefManager().isTvLayout()) {
                    vodSeriesGrid.setNumRows(1);
                    vodSeriesGrid.setPreserveFocusAfterLayout(true);
                } else {
                    vodSeriesGrid.setLayoutManager(new GridLayoutManager(activity, 1, GridLayoutManager.HORIZONTAL, false));
                }
                vodSeriesGrid.setPreserveFocusAfterLayout(true);
                vodSeriesGrid.setHasFixedSize(true);
                vodSeriesGrid.setAdapter(vodSeriesAdapter);
                vodSeriesGrid.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
                    @Override
                    public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                        super.onChildViewHolderSelected(parent, child, position, subposition);
                        // Every selection change restarts the 500 ms wait in scheduleSelection
                        // before the backdrop info is requested.
                        scheduleSelection(position);
                    }
                });
            });
        } else {
            vodSeriesGrid.setVisibility(View.GONE);
            backgroundImage.setVisibility(View.INVISIBLE);
            noDataText.setVisibility(View.VISIBLE);
            noDataText.requestFocus();
        }
    }

    /**
     * Looks up the stored user info for this connection and shows its expiry. The stored value is
     * in seconds and is multiplied by 1000 for milliseconds, so "3600" becomes 3,600,000 ms before
     * formatting as "dd MMM yyyy". No record, an empty value or empty formatted text all show the
     * unlimited label.
     */
    @SuppressLint("StaticFieldLeak")
    private void fetchUserInfo() {
        new BackgroundTask<Void, Void>() {
            public String expiryText;
            public XstreamUserInfoModel userInfo;

            @Override
            public Void doInBackground(Void... params) {
                userInfo = AppDatabase.getInstance(activity).getXstreamUserInfo(connectionInfo.getUid());
                return null;
            }

            @Override
            public void onPostExecute(Void result) {
                super.onPostExecute(result);
                if (userInfo == null) {
                    expireDateText.setText(activity.getString(R.string.str_unlimited));
                } else {
                    if (userInfo.getExpiry_date() != null && !userInfo.getExpiry_date().equalsIgnoreCase("")) {
                        expiryText = UtilMethods.formatDate(Long.parseLong(userInfo.getExpiry_date()) * 1000L, "dd MMM yyyy");
                    } else {
                        expiryText = activity.getString(R.string.str_unlimited);
                    }
                    UtilMethods.log("expire123_", String.valueOf(expiryText));
                    if (!TextUtils.isEmpty(expiryText)) {
                        expireDateText.setText(expiryText);
                    } else {
                        expireDateText.setText(activity.getString(R.string.str_unlimited));
                    }
                }

            }
        }.execute();
    }

    private void loadBackground(final String url) {
        // Posted to mainLayout so loadBackgroundImage runs after layout, when the
        // mainLayout.getHeight() it uses for the corner view's height has a measured value.
        mainLayout.post(() -> loadBackgroundImage(url));
    }

    /**
     * Decides whether to read the database or refetch. If the stored last fetch date for movies or
     * series equals today formatted "dd-MMM-yyyy", rows are loaded; otherwise, when the activity's
     * needsDataFetch is set, FetchDataActivity is started for this type, and without it rows are
     * loaded anyway. Other types skip the date check. openMediaType calls this only when its count
     * check found no rows.
     */
    private void checkDailyCache() {
        Calendar mCurrentTime = Calendar.getInstance();
        mCurrentTime.setTimeInMillis(System.currentTimeMillis());

        String currentDate = String.valueOf(DateFormat.format("dd-MMM-yyyy", mCurrentTime));
        if (mediaType.equalsIgnoreCase("movie")) {
            // An empty stored date never matches, so a first run falls through to the fetch
            // decision.
            if (!MyApplication.getInstance().getPrefManager().getLastMovieDate().equals("") &&
                    MyApplication.getInstance().getPrefManager().getLastMovieDate().equals(currentDate)) {
                loadMedia(mediaType);
            } else {
                if (activity.needsDataFetch && mediaType.equalsIgnoreCase("movie")) {
                    Intent intent = new Intent(activity, FetchDataActivity.class);
                    intent.putExtra("connectionInfoModel", connectionInfo);
                    intent.putExtra("fromMain", true);
                    intent.putExtra("isjumptodashboard", true);
                    intent.putExtra("media_type", mediaType);
                    activity.startActivity(intent);
                } else {
                    loadMedia(mediaType);
                }
            }
        } else if (mediaType.equalsIgnoreCase("series")) {
            if (!MyApplication.getInstance().getPrefManager().getLastSeriesDate().equals("") &&
                    MyApplication.getInstance().getPrefManager().getLastSeriesDate().equals(currentDate)) {
                loadMedia(mediaType);
            } else {
                if (activity.needsDataFetch && mediaType.equalsIgnoreCase("series")) {
                    Intent intent = new Intent(activity, FetchDataActivity.class);
                    intent.putExtra("connectionInfoModel", connectionInfo);
                    intent.putExtra("fromMain", true);
                    intent.putExtra("isjumptodashboard", true);
                    intent.putExtra("media_type", mediaType);
                    activity.startActivity(intent);
                } else {
                    loadMedia(mediaType);
                }
            }
        } else {
            loadMedia(mediaType);
        }
    }

    /**
     * Sets mediaType, then shows a non-empty cache at once. Otherwise code-mode logins check the
     * section's status and row count, portal logins check only the row count, and any other login
     * goes straight to loadMedia. The catch covers the setup done within this call, such as
     * parsing the login JSON.
     */
    @SuppressLint("StaticFieldLeak")
    private void openMediaType(String media_type) {
        mediaType = media_type;
        if (mediaType.equalsIgnoreCase("movie")) {
            if (movieList != null && !movieList.isEmpty()) {
                showVodSeriesList(movieList);
                return;
            }
        } else if (mediaType.equalsIgnoreCase("series")) {
            if (seriesList != null && !seriesList.isEmpty()) {
                showVodSeriesList(seriesList);
                return;
            }
        } else if (mediaType.equalsIgnoreCase("live")) {
            if (liveList != null && !liveList.isEmpty()) {
                showLiveChannels(liveList);
                return;
            }
        }

        try {
            if (FetchDataActivity.isCodeMode(connectionInfo)) {
                new StringBuilder().append("openCategory: iscodemode:").append(FetchDataActivity.isCodeMode(connectionInfo));
                ModelServerinfo info = new Gson().fromJson(connectionInfo.getCodelogindata(), ModelServerinfo.class);
                ServerInfo serverInfo = info.getServerInfo();
                // Task fields start with isActive true and hasAccess false. For "Xtream" sections
                // the server status decides isActive, for others a non-null m3u URL does;
                // hasAccess needs at least one stored row. A type outside movie, series, live and
                // epg keeps isActive true and hasAccess false.
                new BackgroundTask<Void, Void>() {
                    public boolean hasAccess = false;
                    public boolean isActive = true;

                    @Override
                    public void onPreExecute() {
                        super.onPreExecute();
                        loadingView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public Void doInBackground(Void... params) {
                        // mediaType is read from the fragment's field while the task runs, so a
                        // later openMediaType call changes what this pending task checks.
                        if (mediaType.equalsIgnoreCase("movie")) {
                            if (serverInfo.getMovie() != null) {
                                if (serverInfo.getMovie().getType().equalsIgnoreCase("Xtream")) {
                                    isActive = serverInfo.getMovie().getStatus();
                                    if (isActive) {
                                        long movieCount = AppDatabase.getInstance(activity).countMovies(connectionInfo.getUid());
                                        if (movieCount > 0) {
                                            hasAccess = true;
                                        }
                                    }
                                } else {
                                    String url = serverInfo.getMovie().getM3url();
                                    isActive = url != null;
                                    if (isActive) {
                                        long movieCount = AppDatabase.getInstance(activity).countMovies(connectionInfo.getUid());
                                        if (movieCount > 0) {
                                            hasAccess = true;
                                        }
                                    }
                                }
                            } else {
                                isActive = false;
                            }
                        } else if (mediaType.equalsIgnoreCase("series")) {
                            if (serverInfo.getShow() != null) {
                                if (serverInfo.getShow().getType().equalsIgnoreCase("Xtream")) {
                                    isActive = serverInfo.getShow().getStatus();

                                    if (isActive) {
                                        long seriesCount = AppDatabase.getInstance(activity).countSeries(connectionInfo.getUid());
                                        if (seriesCount > 0) {
                                            hasAccess = true;
                                        }
                                    }
                                } else {
                                    String url = serverInfo.getShow().getM3url();
                                    isActive = url != null;
                                    if (isActive) {
                                        long seriesCount = AppDatabase.getInstance(activity).countSeries(connectionInfo.getUid());

                                        if (seriesCount > 0) {
                                            hasAccess = true;
                                        }
                                    }
                                }
                            } else {
                                isActive = false;

                            }
                        } else if (mediaType.equalsIgnoreCase("live") ||
                                mediaType.equalsIgnoreCase("epg")) {
                            if (serverInfo.getLivetv() != null) {
                                if (serverInfo.getLivetv().getType().equalsIgnoreCase("Xtream")) {
                                    isActive = serverInfo.getLivetv().getStatus();
                                    if (isActive) {
                                        long livetvCount = AppDatabase.getInstance(activity).countLiveChannels(connectionInfo.getUid());
                                        if (livetvCount > 0) {
                                            hasAccess = true;
                                        }
                                    }
                                } else {
                                    String url = serverInfo.getLivetv().getM3url();
                                    isActive = url != null;
                                    if (isActive) {
                                        long livetvCount = AppDatabase.getInstance(activity).countLiveChannels(connectionInfo.getUid());
                                        if (livetvCount > 0) {
                                            hasAccess = true;
                                        }
                                    }
                                }
                            } else {
                                isActive = false;

                            }
                        }
                        return null;
                    }

                    @Override
                    public void onPostExecute(Void result) {
                        super.onPostExecute(result);
                        loadingView.setVisibility(View.GONE);
                        // Three outcomes: an inactive section shows a toast; active with rows
                        // loads them; active without rows goes to checkDailyCache, which may start
                        // a fetch.
                        if (isActive) {
                            if (hasAccess) {
                                loadMedia(mediaType);
                            } else {
                                checkDailyCache();
                            }
                        } else {
                            Toast.makeText(activity, "This account is no longer Active", Toast.LENGTH_SHORT).show();
                        }
                    }
                }.execute();
            } else {
                // Only a connection type exactly equal to "portal" gets the count check; the
                // switch below also compares case-sensitively, unlike the equalsIgnoreCase checks
                // elsewhere.
                if (connectionInfo != null && connectionInfo.getType().equals("portal")) {
                    new BackgroundTask<Void, Void>() {
                        public boolean hasAccess = false;

                        @Override
                        public void onPreExecute() {
                            super.onPreExecute();
                            loadingView.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public Void doInBackground(Void... params) {
                            if (connectionInfo.getType().equals("portal")) {
                                switch (mediaType) {
                                    case "series":
                                        long seriesCount = AppDatabase.getInstance(activity).countSeries(connectionInfo.getUid());
                                        if (seriesCount > 0) {
                                            hasAccess = true;
                                        }
                                        break;
                                    case "live":
                                    case "epg":
                                        long livetvCount = AppDatabase.getInstance(activity).countLiveChannels(connectionInfo.getUid());
                                        if (livetvCount > 0) {
                                            hasAccess = true;
                                        }
                                        break;
                                    case "movie":
                                        long movieCount = AppDatabase.getInstance(activity).countMovies(connectionInfo.getUid());
                                        if (movieCount > 0) {
                                            hasAccess = true;
                                        }
                                        break;
                                }
                            }
                            return null;
                        }

                        @Override
                        public void onPostExecute(Void result) {
                            super.onPostExecute(result);
                            loadingView.setVisibility(View.GONE);
                            // No stored rows leads to checkDailyCache, which may send the user to
                            // FetchDataActivity.
                            if (hasAccess) {
                                loadMedia(mediaType);
                            } else {
                                checkDailyCache();
                            }
                        }
                    }.execute();
                } else {
                    loadMedia(mediaType);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the menu list now and the adapter on menuLayout's next message-queue turn. The grid
     * has six columns, so entries 0 to 5 form the first row and 6 onward the next ones; focus and
     * clicks go to onMenuItemFocused and handleMenuItem.
     */
    private void setupMenu() {
        menuList = buildMenuList(menuList);
        menuLayout.post(() -> {
            if (menuList != null && !menuList.isEmpty()) {
                menuAdapter = new MenuAdapter(activity, menuList, new MenuAdapter.OnMenuClickListener() {
                    @Override
                    public void onItemClick(MenuAdapter.ViewHolder holder, int position) {
                        handleMenuItem(menuList, position);
                    }

                    @Override
                    public void onItemFocused(MenuAdapter.ViewHolder holder, int position, boolean hasFocus) {
                        onMenuItemFocused(holder, position, hasFocus);
                    }
                }, false, menuLayout);

                if (MyApplication.getInstance().getPrefManager().isTvLayout()) {
                    connectionsGrid.setNumColumns(6);
                    connectionsGrid.setPreserveFocusAfterLayout(true);
                    connectionsGrid.setHorizontalSpacing(5);
                    connectionsGrid.setVerticalSpacing(10);
                    connectionsGrid.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
                        @Override
                        public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                            super.onChildViewHolderSelected(parent, child, position, subposition);
                            // Only the TV layout records the selected position; the focus moves in
                            // focusVodSeriesGrid and focusSwitchAccount depend on it.
                            selectedMenuPosition = position;
                        }
                    });
                } else {
                    connectionsGrid.setLayoutManager(new GridLayoutManager(activity, 6,
                            GridLayoutManager.VERTICAL, false));
                }
                connectionsGrid.setAdapter(menuAdapter);
            }
        });
    }

    // Waits briefly so that fast scrolling does not trigger a request for every item.
    private void scheduleSelection(int position) {
        // Stored before posting; the runnable reads it only when it finally runs.
        selectedPosition = position;
        // Removing first keeps at most one pending run: moving across three items within 500 ms
        // requests info for the third only, 500 ms after the last move.
        delayHandler.removeCallbacks(selectionRunnable);
        delayHandler.postDelayed(selectionRunnable, 500L);
    }

    /**
     * Looks up every view and attaches listeners. The text tabs for movies, series and live change
     * the strip directly with openMediaType, while search, history and favourites open the
     * universal search screen with the matching media_type. Layouts and icons send clicks to
     * onClick, and focus starts on the search tab.
     */
    @SuppressLint("StaticFieldLeak")
    private void initViews(View View) {
        liveTvLayout = (LinearLayout) View.findViewById(R.id.ll_livetv);
        moviesLayout = (LinearLayout) View.findViewById(R.id.ll_movies);
        seriesLayout = (LinearLayout) View.findViewById(R.id.ll_series);
        epgLayout = (LinearLayout) View.findViewById(R.id.ll_epg);
        vpnLayout = (LinearLayout) View.findViewById(R.id.ll_vpn);
        recentLayout = (LinearLayout) View.findViewById(R.id.ll_recent);
        favouriteLayout = (LinearLayout) View.findViewById(R.id.ll_favourite);
        settingsLayout = (LinearLayout) View.findViewById(R.id.ll_settings);
        catchUpLayout = (LinearLayout) View.findViewById(R.id.ll_catch_up);
        recordingLayout = (LinearLayout) View.findViewById(R.id.ll_recording);
        upgradeLayout = (LinearLayout) View.findViewById(R.id.ll_upgrade_to_premium);
        multiScreenLayout = (LinearLayout) View.findViewById(R.id.ll_multi_screen);
        searchLayout = (LinearLayout) View.findViewById(R.id.ll_search);
        appListIcon = (ImageView) View.findViewById(R.id.iv_app_list);
        switchAccountIcon = (ImageView) View.findViewById(R.id.iv_switch_account);
        logoutIcon = (ImageView) View.findViewById(R.id.iv_logout);
        searchIcon = (ImageView) View.findViewById(R.id.iv_search);
        settingsIcon = (ImageView) View.findViewById(R.id.iv_setting);
        refreshIcon = (ImageView) View.findViewById(R.id.iv_refresh);
        wifiIcon = (ImageView) View.findViewById(R.id.iv_wifi);
        accountNameText = (TextView) View.findViewById(R.id.tv_account_name);

        liveTvText = (TextView) View.findViewById(R.id.txtLiveTV);
        moviesText = (TextView) View.findViewById(R.id.txtMovies);
        seriesText = (TextView) View.findViewById(R.id.txtSeries);
        searchText = (TextView) View.findViewById(R.id.txtSearch);
        historyText = (TextView) View.findViewById(R.id.txtHistory);
        favouriteText = (TextView) View.findViewById(R.id.txtFavorite);
        tempTopView = View.findViewById(R.id.viewTempTop);
        tempBottomView = View.findViewById(R.id.viewTempBottom);

        seriesText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openMediaType("series");
            }
        });
        historyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent his_intent = new Intent(activity, UniversalSearchHistoryLiveActivity.class);
                his_intent.putExtra("connectionInfoModel", connectionInfo);
                his_intent.putExtra("media_type", "universal_history");
                startActivity(his_intent);
            }
        });
        // The favourites tab is shown only on TV layouts.
        if (MyApplication.getInstance().getPrefManager().isTvLayout()) {
            favouriteText.setVisibility(View.VISIBLE);
        } else {
            favouriteText.setVisibility(View.GONE);
        }
        favouriteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent fav_intent = new Intent(activity, UniversalSearchHistoryLiveActivity.class);
                fav_intent.putExtra("connectionInfoModel", connectionInfo);
                fav_intent.putExtra("media_type", "universal_favourite");
                startActivity(fav_intent);
            }
        });

        searchText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent search_intent = new Intent(activity, UniversalSearchHistoryLiveActivity.class);
                search_intent.putExtra("connectionInfoModel", connectionInfo);
                search_intent.putExtra("media_type", "universal_search");
                startActivity(search_intent);
            }
        });

        moviesText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openMediaType("movie");
            }
        });

        liveTvText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openMediaType("live");
            }
        });

        expireDateText = (TextView) View.findViewById(R.id.tv_expire_date);
        appLogo = (ImageView) View.findViewById(R.id.app_logo);
        backgroundImage = (ImageView) View.findViewById(R.id.iv_backgroundmanager);
        roundCornerView = View.findViewById(R.id.skyRoundCorner);
        loadingView = View.findViewById(R.id.progressLoadingVodSeries);
        tickerLayout = (RelativeLayout) View.findViewById(R.id.rl_tickerinfo);
        tickerTitle = (TextView) View.findViewById(R.id.txt_tickertitle);
        tickerView = (MarqueeView) View.findViewById(R.id.txttickertext);
        lockAppListIcon = (ImageView) View.findViewById(R.id.iv_lock_app_list);
        reminderIcon = (ImageView) View.findViewById(R.id.iv_reminder_list);
        radioIcon = (ImageView) View.findViewById(R.id.iv_radio);
        labelSearch = (TextView) View.findViewById(R.id.txt_lable_search);
        labelEpg = (TextView) View.findViewById(R.id.txt_lable_epg);
        labelLiveTv = (TextView) View.findViewById(R.id.txt_lable_livetv);
        labelVod = (TextView) View.findViewById(R.id.txt_lable_vod);
        labelSeries = (TextView) View.findViewById(R.id.txt_lable_series);
        labelVpn = (TextView) View.findViewById(R.id.txt_lable_vpn);
        labelFavourite = (TextView) View.findViewById(R.id.txt_lable_fav);
        labelHistory = (TextView) View.findViewById(R.id.txt_lable_his);
        labelCatchUp = (TextView) View.findViewById(R.id.txt_lable_catchup);
        labelSettings = (TextView) View.findViewById(R.id.txt_lable_setting);
        labelRecording = (TextView) View.findViewById(R.id.txt_lable_recording);
        labelMultiScreen = (TextView) View.findViewById(R.id.txt_lable_multiscreen);
        noDataText = (TextView) View.findViewById(R.id.text_no_data_found);
        connectionsGrid = (VerticalGridView) View.findViewById(R.id.recycler_connections);
        vodSeriesGrid = (HorizontalGridView) View.findViewById(R.id.vodserieshg);
        vodLayout = View.findViewById(R.id.llvod);
        mainLayout = View.findViewById(R.id.fl_mainlayout);
        menuLayout = View.findViewById(R.id.fl_menulayout);

        notificationIcon = (ImageView) View.findViewById(R.id.ivNotification);
        notificationIcon.setOnFocusChangeListener(new FocusScaleListener(notificationIcon, 1.7f));
        notificationIcon.setOnClickListener(this);
        // The notification icon is hidden on TV devices and shown on others; its clicks go to
        // onClick, which opens the announcements screen.
        if (!AppUtils.isTvDevice(activity)) {
            notificationIcon.setVisibility(View.VISIBLE);
        } else {
            notificationIcon.setVisibility(View.GONE);
        }

        // TextViews that ellipsize with marquee scroll only while selected, so these labels are
        // set selected once here.
        labelSearch.setSelected(true);
        labelEpg.setSelected(true);
        labelLiveTv.setSelected(true);
        labelVod.setSelected(true);
        labelVpn.setSelected(true);
        labelFavourite.setSelected(true);
        labelHistory.setSelected(true);
        labelCatchUp.setSelected(true);
        labelSettings.setSelected(true);
        labelRecording.setSelected(true);
        labelMultiScreen.setSelected(true);

        // Each focusable icon gets its own FocusScaleListener bound to that view, all with the
        // same 1.7f argument.
        appListIcon.setOnFocusChangeListener(new FocusScaleListener(appListIcon, 1.7f));
        searchIcon.setOnFocusChangeListener(new FocusScaleListener(searchIcon, 1.7f));
        settingsIcon.setOnFocusChangeListener(new FocusScaleListener(settingsIcon, 1.7f));
        wifiIcon.setOnFocusChangeListener(new FocusScaleListener(wifiIcon, 1.7f));
        refreshIcon.setOnFocusChangeListener(new FocusScaleListener(refreshIcon, 1.7f));
        logoutIcon.setOnFocusChangeListener(new FocusScaleListener(logoutIcon, 1.7f));
        switchAccountIcon.setOnFocusChangeListener(new FocusScaleListener(switchAccountIcon, 1.7f));
        lockAppListIcon.setOnFocusChangeListener(new FocusScaleListener(lockAppListIcon, 1.7f));
        reminderIcon.setOnFocusChangeListener(new FocusScaleListener(reminderIcon, 1.7f));
        radioIcon.setOnFocusChangeListener(new FocusScaleListener(radioIcon, 1.7f));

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
        switchAccountIcon.setOnClickListener(this);
        searchIcon.setOnClickListener(this);
        recentLayout.setOnClickListener(this);
        settingsIcon.setOnClickListener(this);
        wifiIcon.setOnClickListener(this);
        refreshIcon.setOnClickListener(this);
        logoutIcon.setOnClickListener(this);
        appListIcon.setOnClickListener(this);
        lockAppListIcon.setOnClickListener(this);
        reminderIcon.setOnClickListener(this);
        radioIcon.setOnClickListener(this);

        searchText.requestFocus();
    }

    /**
     * Builds 12 entries, or 13 in code mode, where the 24/7 entry is inserted second. That shift
     * moves every later entry one cell: without code mode the first row of six is search, live,
     * EPG, movies, series and VPN; with it VPN drops to the second row, which changes what the up
     * and down focus moves reach.
     */
    private List<MenuModel> buildMenuList(List<MenuModel> getMenuList) {
        List<MenuModel> menus = new ArrayList<>();

        MenuModel item = new MenuModel();
        item.setMenuName(activity.getResources().getString(R.string.str_search));
        item.setMenuIcon(R.drawable.ic_search_svg);
        item.setMenuConstant(1);
        menus.add(item);

        // Only code-mode logins get the 24/7 entry, with constant 6.
        if (FetchDataActivity.isCodeMode(connectionInfo)) {
            item = new MenuModel();
            item.setMenuName(activity.getResources().getString(R.string.str_dashboard_247));
            item.setMenuIcon(R.drawable.ic_247_video_white_24dp);
            item.setMenuConstant(6);
            menus.add(item);
        }

        item = new MenuModel();
        item.setMenuName(activity.getResources().getString(R.string.str_dashboard_live_tv));
        item.setMenuIcon(R.drawable.new_ic_tv);
        item.setMenuConstant(2);
        menus.add(item);

        item = new MenuModel();
        item.setMenuName(activity.getResources().getString(R.string.str_dashboard_epg));
        item.setMenuIcon(R.drawable.new_ic_epg);
        item.setMenuConstant(3);
        menus.add(item);

        item = new MenuModel();
        item.setMenuName(activity.getResources().getString(R.string.str_dashboard_movie));
        item.setMenuIcon(R.drawable.new_ic_movies);
        item.setMenuConstant(4);
        menus.add(item);

        item = new MenuModel();
        item.setMenuName(activity.getResources().getString(R.string.str_dashboard_series));
        item.setMenuIcon(R.drawable.new_ic_series);
        item.setMenuConstant(5);
        menus.add(item);

        item = new MenuModel();
        item.setMenuName(activity.getResources().getString(R.string.str_dashboard_vpn));
        item.setMenuIcon(R.drawable.ic_settings_vpn_svg);
        item.setMenuConstant(7);
        menus.add(item);

        item = new MenuModel();
        item.setMenuName(activity.getResources().getString(R.string.str_dashboard_favourites));
        item.setMenuIcon(R.drawable.new_ic_favourites);
        item.setMenuConstant(9);
        menus.add(item);

        item = new MenuModel();
        item.setMenuName(activity.getResources().getString(R.string.str_dashboard_recents));
        item.setMenuIcon(R.drawable.new_ic_history);
        item.setMenuConstant(8);
        menus.add(item);

        item = new MenuModel();
        item.setMenuName(activity.getResources().getString(R.string.str_dashboard_catch_up));
        item.setMenuIcon(R.drawable.new_ic_catch_up);
        item.setMenuConstant(11);
        menus.add(item);

        item = new MenuModel();
        item.setMenuName(activity.getResources().getString(R.string.str_dashboard_recording));
        item.setMenuIcon(R.drawable.new_ic_recording);
        item.setMenuConstant(12);
        menus.add(item);

        item = new MenuModel();
        item.setMenuName(activity.getResources().getString(R.string.str_dashboard_multi_screen));
        item.setMenuIcon(R.drawable.new_ic_multi_screen);
        item.setMenuConstant(13);
        menus.add(item);

        item = new MenuModel();
        item.setMenuName(activity.getResources().getString(R.string.str_dashboard_settings));
        item.setMenuIcon(R.drawable.new_ic_settings);
        item.setMenuConstant(10);
        menus.add(item);

        return menus;
    }

    /**
     * Opens the category screen for the given stream type through UtilMethods; the strip on this
     * dashboard is not changed.
     */
    @SuppressLint("StaticFieldLeak")
    private void openStream(final String stream_type) {
        UtilMethods.openStreamCategory(activity, connectionInfo, stream_type);
    }

    /**
     * If the recording app is installed, finds the share activities whose package name contains
     * its package name and builds an explicit send intent for each, carrying the theme colours and
     * remote config as JSON, the host package, the OTG flag and the recording path. When it is not
     * installed, the settings screen for the recording plugin opens instead.
     */
    private void shareRecordingPlugins() {
        boolean flag = AppUtils.isAppInstalled(activity, AppConstants.RECORDING_PACKAGE);
        if (flag) {
            List<Intent> targetShareIntents = new ArrayList<Intent>();
            PackageManager pm = activity.getPackageManager();
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("*/*");
            List<ResolveInfo> resInfos = pm.queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
            for (int i = 0; i < resInfos.size(); i++) {
                ResolveInfo resolveInfo = (ResolveInfo) resInfos.get(i);
                String packageName = resolveInfo.activityInfo.packageName;
                if (packageName.contains(AppConstants.RECORDING_PACKAGE)) {
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName(packageName, resolveInfo.activityInfo.name));
                    intent.setAction(Intent.ACTION_SEND);
                    intent.setType("*/*");
                    ColorModel adsModel = new ColorModel();
                    // The colours are read from this app's resources so the plugin receives the
                    // same palette as JSON.
                    adsModel.setUnselected_btn_color(activity.getResources().getColor(R.color.unselected_btn_color));
                    adsModel.setUnselected_categoryList(activity.getResources().getColor(R.color.unselected_categoryList));
                    adsModel.setSelected_color(activity.getResources().getColor(R.color.selected_color));
                    adsModel.setFocused_selected_color(activity.getResources().getColor(R.color.focused_selected_color));
                    adsModel.setSelected_categoryList(activity.getResources().getColor(R.color.selected_categoryList));
                    adsModel.setSecondary_text_color(activity.getResources().getColor(R.color.secondary_text_color));
                    adsModel.setColor_dialog_bg(activity.getResources().getColor(R.color.color_dialog_bg));
                    adsModel.setTab_selected(activity.getResources().getColor(R.color.tab_selected));
                    adsModel.setFocused_color(activity.getResources().getColor(R.color.focused_color));
                    Gson gson = new Gson();
                    String colorjson = gson.toJson(adsModel);
                    String remotejson = gson.toJson(remoteConfig);

                    Bundle bundle = new Bundle();
                    bundle.putString("colorModelforrecording", colorjson);
                    bundle.putString("remoteConfigModelforrecording", remotejson);
                    bundle.putString("reqtype", "showrecordinglist");
                    bundle.putString("currently_selected_background_image", AppConstants.BACKGROUND_IMAGE);
                    intent.putExtra("showrecordinglist", bundle);
                    intent.putExtra("pkgname", activity.getPackageName());
                    intent.putExtra("ispathotgselected", DashBoardActivity.isPathOtgSelected());
                    intent.putExtra("path", MyApplication.getInstance().getPrefManager().getRecordingPath());

                    intent.setPackage(packageName);
                    targetShareIntents.add(intent);
                }
            }

                // Installed but with no matching share activity, only a message is printed and
                // nothing opens.
                if (targetShareIntents.isEmpty()) {
                    System.out.println("Do not Have Intent");
                } else {
                    // The first matching intent becomes the chooser's target and the rest are
                    // offered as extra initial intents: with two matches, one is removed from the
                    // list and the other becomes the single extra.
                    Intent chooserIntent = Intent.createChooser(targetShareIntents.remove(0), "Choose app to share");
                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetShareIntents.toArray(new Parcelable[0]));
                    activity.startActivity(chooserIntent);
                }

        } else {
            Intent search_intent = new Intent(activity, SettingsFragmentActivity.class);
            search_intent.putExtra("req_name", RequestNames.RECORDING_PLUGIN);
            search_intent.putExtra("req_tag", 12);
            search_intent.putExtra("reqfor", "Recording Plugin");
            search_intent.putExtra("connectionInfoModel", connectionInfo);
            activity.startActivity(search_intent);
        }

    }

    private void checkRecordingPlugins() {
        PackageManager pm = activity.getPackageManager();
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("*/*");
        List<ResolveInfo> activities = pm.queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo info : activities) {
            new StringBuilder().append("checkplugin: activities:").append(info.activityInfo.packageName);
            new StringBuilder().append("checkplugin: activityInfo:").append(info.activityInfo.name);
        }
    }

    /**
     * Reads all live channels, with no connection id passed, and shows the radio icon when any
     * exist. The icon is only ever made visible here; with no channels its layout visibility
     * stands.
     */
    @SuppressLint("StaticFieldLeak")
    private void loadLiveChannels() {
        new BackgroundTask<Void, Void>() {
            @Override
            public Void doInBackground(Void... params) {
                liveChannelList = AppDatabase.getInstance(activity).getAllLiveChannels();
                return null;
            }

            @Override
            public void onPostExecute(Void result) {
                super.onPostExecute(result);
                // A null result and an empty list both leave hasRadioStreams false.
                if (liveChannelList != null) {
                    if (!liveChannelList.isEmpty()) {
                        hasRadioStreams = true;
                        radioIcon.setVisibility(View.VISIBLE);
                    } else {
                        hasRadioStreams = false;
                    }
                } else {
                    hasRadioStreams = false;
                }
            }
        }.execute();
    }

    /**
     * Fills the screen once views exist. remoteConfig is loaded first because bindTicker and the
     * icon checks read it. The switch-account and logout icons are set several times and the last
     * rule wins: the app-name check, then the Xtream-mode check, then AccessChecker forcing
     * switch-account visible. The final four calls draw the ticker, the menu, the movie strip and
     * the default backdrop, in that order.
     */
    private void bindData() {
        AppUtils.loadImage(activity, "app_logo", appLogo, R.drawable.logo_wide);
        remoteConfig = MyApplication.getRemoteConfig();
        String app_name = MyApplication.getInstance().getPrefManager().getAppName();
        // A fixed app name selects switch-account over logout; any other name, or none, shows
        // logout.
        if (app_name != null && app_name.equalsIgnoreCase("Purple IPTV")) {
            switchAccountIcon.setVisibility(View.VISIBLE);
            logoutIcon.setVisibility(View.GONE);
        } else {
            switchAccountIcon.setVisibility(View.GONE);
            logoutIcon.setVisibility(View.VISIBLE);
        }
        // Upgrade shows only for that app name with in-app subscriptions on and the activity's
        // config not subscribed; MyApplication's config can still hide it just below.
        if (app_name != null && activity.remoteConfigModel != null &&
                activity.remoteConfigModel.getSub_in_app_status() && app_name.equalsIgnoreCase("Purple IPTV")
                && !activity.remoteConfigModel.isIs_subscribed()) {
            upgradeLayout.setVisibility(View.VISIBLE);
        } else {
            upgradeLayout.setVisibility(View.GONE);
        }

        if (connectionInfo != null) {
            AppUtils.setAccountName(accountNameText, connectionInfo);
        } else {
            accountNameText.setText(activity.getString(R.string.unknown));
        }
        if (remoteConfig != null) {
            if (remoteConfig.isIs_subscribed()) {
                upgradeLayout.setVisibility(View.GONE);
            }
            if (remoteConfig.isShowWIFI()) {
                wifiIcon.setVisibility(View.VISIBLE);
            } else {
                wifiIcon.setVisibility(View.GONE);
            }
            if (remoteConfig.isShowSettings()) {
                settingsIcon.setVisibility(View.VISIBLE);
            } else {
                settingsIcon.setVisibility(View.GONE);
            }

            if (remoteConfig.isShowAppList()) {
                appListIcon.setVisibility(View.VISIBLE);
            } else {
                appListIcon.setVisibility(View.GONE);
            }

            if (remoteConfig.isPrivate_menu()) {
                lockAppListIcon.setVisibility(View.VISIBLE);
            } else {
                lockAppListIcon.setVisibility(View.GONE);
            }
            if (remoteConfig.getRemind_me()) {
                reminderIcon.setVisibility(View.VISIBLE);
            } else {
                reminderIcon.setVisibility(View.GONE);
            }

            new StringBuilder().append("bindData: getmodexstreamorm3u(remoteConfigModel) ").append(UtilMethods.isXstreamMode(remoteConfig));
            if (UtilMethods.isXstreamMode(remoteConfig)) {
                switchAccountIcon.setVisibility(View.GONE);
                logoutIcon.setVisibility(View.VISIBLE);
            } else {
                switchAccountIcon.setVisibility(View.VISIBLE);
                logoutIcon.setVisibility(View.GONE);
            }
            // Applied last, so a passing access check shows switch-account whatever the earlier
            // checks chose.
            if (AccessChecker.checkAccess(remoteConfig, DashBoardActivity.connectionInfo)) {
                switchAccountIcon.setVisibility(View.VISIBLE);
                logoutIcon.setVisibility(View.GONE);
            }
        }
        if (connectionInfo != null) {
            // Code mode reads the expiry, in seconds, from the login JSON, and any failure or
            // missing value shows "N/A"; other logins read it from the database in fetchUserInfo.
            if (FetchDataActivity.isCodeMode(connectionInfo)) {
                try {
                    ModelServerinfo info = new Gson().fromJson(connectionInfo.getCodelogindata(), ModelServerinfo.class);
                    if (info != null) {
                        if (info.getUserInfo() != null && info.getUserInfo().getExpDate() != null) {
                            String expDate = UtilMethods.formatDate(Long.parseLong(info.getUserInfo().getExpDate()) * 1000L, "dd MMM yyyy");
                            expireDateText.setText(expDate);
                            new StringBuilder().append("bindData: exp date: ").append(expDate);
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
                fetchUserInfo();
            }
        }
        bindTicker();
        setupMenu();
        openMediaType("movie");
        // null makes loadBackgroundImage use the bundled default image until a selection supplies
        // a backdrop.
        loadBackground(null);
    }

    /**
     * D-pad down from the menu's lower rows (position 6 or more) moves focus to the switch-account
     * icon, or to the wifi icon when switch-account is hidden. The requestFocus result is
     * returned, so the key is consumed only when focus actually moved.
     */
    private boolean focusSwitchAccount() {
        if (connectionsGrid.hasFocus() && selectedMenuPosition > 5) {
            if (switchAccountIcon.getVisibility() == View.VISIBLE) {
                return switchAccountIcon.requestFocus();
            } else {
                return wifiIcon.requestFocus();
            }
        }
        return false;
    }

    /**
     * D-pad up from the menu's first row (positions 0 to 5) moves focus into the content strip;
     * the requestFocus result decides whether the key is consumed.
     */
    private boolean focusVodSeriesGrid() {
        if (connectionsGrid.hasFocus() && selectedMenuPosition <= 5) {
            return vodSeriesGrid.requestFocus();
        }
        return false;
    }

    @SuppressLint("StaticFieldLeak")
    public void logout() {
        AppUtils.logout(activity, connectionInfo, remoteConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a DashBoardActivity; the cast throws otherwise.
        activity = (DashBoardActivity) getActivity();
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    /**
     * Reads the connection from DashBoardActivity's static field before initViews and bindData,
     * which both use it. loadLiveChannels comes after initViews because it shows the radio icon.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AnalyticsTracker.trackScreen("Dashboard 18 layout", activity);
        AnalyticsTracker.getInstance().trackLayout("18 layout");
        connectionInfo = DashBoardActivity.connectionInfo;
        View View = inflater.inflate(R.layout.fragment_eightteen_dashboard, container, false);
        initViews(View);
        bindData();
        loadLiveChannels();
        // Guarded because the view can be created again after onDestroyView, which unregisters, so
        // each view lifetime registers once.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return View;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * A favourite change empties the movie and series caches so openMediaType re-reads the
     * database, where favourite-only settings decide which rows load. The series strip is reopened
     * if it was showing, otherwise movies, including when live was showing. liveList is kept.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateFavorite(FavouriteChangedEvent event) {
        // Skipped once the host activity is destroyed.
        if (!activity.isDestroyed()) {
            movieList = null;
            seriesList = null;
            openMediaType(mediaType != null && mediaType.equalsIgnoreCase("series") ? "series" : "movie");
        }
    }

    @Override
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        // Only key-down events can move focus; other actions and other keys return false for the
        // activity to handle.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                return focusVodSeriesGrid();
            }
            if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                return focusSwitchAccount();
            }
        }
        return false;
    }

    /**
     * Sizes the rounded overlay to half of mainLayout's height plus 75 on TV layouts or 90
     * otherwise (height 1080 gives 615), then loads the URL, or the bundled image for null, into
     * backgroundImage with 20-pixel rounded corners. The listener returns false so Glide still
     * sets that image, and a blurred copy replaces it shortly after.
     */
    public final void loadBackgroundImage(String backdrop_url) {
        backgroundImage.setVisibility(View.VISIBLE);
        int extraHeight = MyApplication.getInstance().getPrefManager().isTvLayout() ? 75 : 90;
        roundCornerView.getLayoutParams().height = (mainLayout.getHeight() / 2) + extraHeight;
        backgroundImage.setAlpha(0.8f);
        // Glide does not start a load for a destroyed activity, so the load is skipped in that
        // case.
        if (!activity.isDestroyed()) {
            Glide.with(activity)
                    .load(backdrop_url == null ? Integer.valueOf(R.drawable.testimgvod) : backdrop_url)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            vodLayout.post(() -> {
                                Drawable drawable = resource.getCurrent();
                                // Only bitmap drawables are blurred; any other drawable stays as
                                // Glide set it, unblurred, at 0.8 alpha.
                                if (drawable instanceof BitmapDrawable) {
                                    BitmapDrawable bitmapDrawable = ((BitmapDrawable) drawable.getCurrent());
                                    // Posting and the 10 ms delay let the blurred bitmap be set
                                    // after Glide places its own image, so Glide does not
                                    // overwrite it; clearing first drops the previous bitmap
                                    // before the new one is set.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            backgroundImage.setImageBitmap(null);
                                            backgroundImage.setImageBitmap(blurBitmap(bitmapDrawable.getBitmap(), activity));
                                            backgroundImage.setAlpha(0.9f);
                                        }
                                    }, 10);
                                }
                            });
                            return false;
                        }
                    })
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .transform(new RoundedCornersTransformation(20, 0, RoundedCornersTransformation.CornerType.ALL)).into(backgroundImage);
        }
    }

    /**
     * Connections with a username and password open the detail screen, behind a PIN dialog when
     * the item has parental control; connections without them play directly, using the player
     * package stored for movies or episodes, or the default package for other types.
     */
    public void openMediaDetail(Context context, ConnectionInfoModel connectionInfoModel, List<BaseModel> mediaList, int position, String package_name) {
        BaseModel media_model = mediaList.get(position);
        boolean isparental_control = false;

        if (connectionInfoModel != null && (!TextUtils.isEmpty(connectionInfoModel.getUsername())) && (!TextUtils.isEmpty(connectionInfoModel.getPassword()))) {
            UtilMethods.log("pac123_", String.valueOf(context));
            UtilMethods.log("pac123_connectionInfoModel", String.valueOf(connectionInfoModel));
            if (media_model instanceof VodModel) {
                isparental_control = ((VodModel) media_model).isParental_control();
            } else if (media_model instanceof SeriesModel) {
                isparental_control = ((SeriesModel) media_model).isParental_control();
            }
            if (isparental_control) {
                // Cancelling the PIN dialog does nothing; the detail screen opens only from
                // onConfirm.
                DialogUtils.showPinDialog((Activity) context, new DialogCallbacks.ConfirmDialogListener() {
                    @Override
                    public void onCancel(Dialog dialog) {

                    }

                    @Override
                    public void onConfirm(Dialog dialog) {

                        Intent intent = new Intent(context, MovieSeriesDetailActivity.class);
                        intent.putExtra("connectionInfoModel", connectionInfoModel);
                        intent.putExtra("media_model", (Parcelable) mediaList.get(position));
                        intent.putExtra("adapterpos", position);
                        context.startActivity(intent);
                    }
                });
            } else {
                final Intent intent = new Intent(context, MovieSeriesDetailActivity.class);
                intent.putExtra("connectionInfoModel", connectionInfoModel);
                intent.putExtra("media_model", mediaList.get(position));
                intent.putExtra("adapterpos", position);
                context.startActivity(intent);
            }
        } else {
            String packageName = RequestNames.DEFAULT_PLAYER_PACKAGE;
            if (media_model instanceof VodModel) {
                packageName = MyApplication.getInstance().getPrefManager().getVodPlayerPackage();
            } else if (media_model instanceof SeriesModel) {
                packageName = MyApplication.getInstance().getPrefManager().getEpisodePlayerPackage();
            }
            AppUtils.play(context, connectionInfoModel, media_model, packageName, null, false);
        }
    }

    /**
     * Draws live channels in the same grid with the live background and the extra top and bottom
     * views shown. mediaList must not be null, since its size is read first. Channel rows do not
     * schedule selections, so the backdrop stays as it is while browsing them.
     */
    public final void showLiveChannels(final List<BaseModel> mediaList) {
        vodSeriesGrid.setBackground(ContextCompat.getDrawable(activity, R.drawable.bg_dashboard_live_line18));
        tempTopView.setVisibility(View.VISIBLE);
        tempBottomView.setVisibility(View.VISIBLE);
        new StringBuilder().append("setLiveChannelAdapter: mediaList size:").append(mediaList.size());

        loadingView.setVisibility(View.GONE);
        // An empty list gives the same no-data state as showVodSeriesList, including hiding the
        // backdrop.
        if (mediaList.size() > 0) {
            if (displayList != null && !displayList.isEmpty()) {
                displayList.clear();
                displayList.addAll(mediaList);
            } else {
                displayList = new ArrayList<>();
                displayList.addAll(mediaList);
            }
            // Only "live" refreshes liveList; displayList is refreshed on every call.
            if (mediaType.equalsIgnoreCase("live")) {
                if (liveList != null && !liveList.isEmpty()) {
                    liveList.clear();
                } else {
                    liveList = new ArrayList<>();
                }
                liveList.addAll(displayList);
            }
            vodSeriesGrid.post(() -> {
                vodSeriesGrid.setVisibility(View.VISIBLE);
                noDataText.setVisibility(View.GONE);

                // Each call builds a new adapter; selecting a channel goes to onItemSelected
                // below, and the other channel actions are ignored.
                liveAdapter = new ClassicChannelAdapter2(activity, mediaList, null, true, new ClassicChannelAdapter2.OnChannelActionListener() {
                    @Override
                    public void onFavouriteAdded(int position) {

                    }

                    @Override
                    public void onFavouriteRemoved(int position) {

                    }

                    @Override
                    public void onRecentRemoved(int pos) {

                    }

                    @Override
                    public void onPopupItemClicked(RecyclerView.ViewHolder holder, LiveChannelModel liveChannelModel, int position, String package_name, boolean isext) {

                    }

                    @Override
                    public void onItemSelected(RecyclerView.ViewHolder holder, LiveChannelModel liveChannelModel, int position) {
                        // The channel plays full screen in live TV, as the other themes' previews open it.
                        Intent intent = new Intent(activity, LiveTVActivity.class);
                        intent.putExtra("media_type", "live_fullscreen");
                        intent.putExtra("connectionInfoModel", connectionInfo);
                        intent.putExtra("currentPlayingChannel", liveChannelModel);
                        intent.putExtra("currentlySelectedGroupName", liveChannelModel.getCategory_name());
                        startActivity(intent);
                    }
                }, connectionInfo, vodSeriesGrid);
                if (MyApplication.getInstance().getPrefManager().isTvLayout()) {
                    vodSeriesGrid.setNumRows(1);
                    vodSeriesGrid.setPreserveFocusAfterLayout(true);
                } else {
                    vodSeriesGrid.setLayoutManager(new GridLayoutManager(activity, 1, GridLayoutManager.HORIZONTAL, false));
                }
                vodSeriesGrid.setPreserveFocusAfterLayout(true);
                vodSeriesGrid.setHasFixedSize(true);
                vodSeriesGrid.setAdapter(liveAdapter);
                vodSeriesGrid.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
                    @Override
                    public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                        super.onChildViewHolderSelected(parent, child, position, subposition);
                    }
                });
            });
        } else {
            vodSeriesGrid.setVisibility(View.GONE);
            backgroundImage.setVisibility(View.INVISIBLE);
            noDataText.setVisibility(View.VISIBLE);
            noDataText.requestFocus();
        }
    }

    /**
     * Each click is reported to AnalyticsTracker, then dispatched by view id. The live, movies and
     * series layouts open category screens through openStream, unlike the text tabs, which change
     * this dashboard's strip.
     */
    @Override
    public void onClick(View view) {
        AnalyticsTracker.getInstance().trackClick(view, this);
        switch (view.getId()) {
            case R.id.ll_livetv:
                openStream("live");
                break;
            case R.id.ll_movies:
                openStream("movie");
                break;
            case R.id.ll_series:
                openStream("series");
                break;
            case R.id.ll_favourite: {
                Intent intent_fav = new Intent(activity, UniversalSearchHistoryLiveActivity.class);
                intent_fav.putExtra("connectionInfoModel", connectionInfo);
                intent_fav.putExtra("media_type", "universal_favourite");
                startActivity(intent_fav);
                break;
            }
            case R.id.ll_epg: {
                Intent activity = new Intent(this.activity, CategoryListActivity.class);
                activity.putExtra("connectionInfoModel", connectionInfo);
                activity.putExtra("media_type", "epg");
                startActivity(activity);
                break;
            }
            // Same VPN gate as menu entry 7: subscribed users or an unavailable rewarded ad go
            // straight on, everyone else gets the unlock dialog.
            case R.id.ll_vpn:
                if (remoteConfig.isIs_subscribed() || (activity.rewardedAd == null
                        || !activity.remoteConfigModel.getSub_in_app_status() || !AppUtils.isRewardedAdReady(activity.rewardedAd))) {
                    if (remoteConfig != null && remoteConfig.isIs_vpn_on()) {
                        Intent vpn_intent = new Intent(activity, SettingsFragmentActivity.class);
                        vpn_intent.putExtra("connectionInfoModel", connectionInfo);
                        vpn_intent.putExtra("req_name", RequestNames.VPN);
                        vpn_intent.putExtra("req_tag", 19);
                        startActivity(vpn_intent);
                    } else {
                        Toast.makeText(activity, this.activity.getResources().getString(R.string.no_permission), Toast.LENGTH_LONG).show();
                    }
                } else {
                    AppUtils.showRewardedUnlockDialog(activity, activity.getString(R.string.str_rewarded_unlock_vpn_header),
                            activity.getString(R.string.str_rewarded_unlock_vpn_text), activity.rewardedAd);
                }
                break;
            case R.id.ll_recent: {
                Intent his_intent = new Intent(activity, UniversalSearchHistoryLiveActivity.class);
                his_intent.putExtra("connectionInfoModel", connectionInfo);
                his_intent.putExtra("media_type", "universal_history");
                startActivity(his_intent);
                break;
            }
            case R.id.iv_switch_account:
                // The static logged-in flag is cleared before switching accounts, as it is before
                // logout.
                SessionState.isLoggedIn = false;
                AppUtils.switchAccount(activity, connectionInfo, remoteConfig);
                break;
            case R.id.ll_upgrade_to_premium: {
                Intent premium_intent = new Intent(activity, SettingsFragmentActivity.class);
                premium_intent.putExtra("connectionInfoModel", connectionInfo);
                premium_intent.putExtra("req_name", RequestNames.UPGRADE);
                premium_intent.putExtra("req_tag", 20);
                startActivity(premium_intent);
                break;
            }
            case R.id.iv_app_list: {
                Intent app_list_intent = new Intent(activity, SettingsFragmentActivity.class);
                app_list_intent.putExtra("connectionInfoModel", connectionInfo);
                app_list_intent.putExtra("req_name", RequestNames.APP_LIST);
                app_list_intent.putExtra("req_tag", 22);
                startActivity(app_list_intent);
                break;
            }
            case R.id.iv_lock_app_list: {
                Intent app_list_intent = new Intent(activity, SettingsFragmentActivity.class);
                app_list_intent.putExtra("connectionInfoModel", connectionInfo);
                app_list_intent.putExtra("req_name", RequestNames.LOCK_APP_LIST);
                app_list_intent.putExtra("req_tag", 23);
                startActivity(app_list_intent);
                break;
            }
            case R.id.iv_reminder_list: {
                Intent reminder_intent = new Intent(activity, RemainderListActivity.class);
                reminder_intent.putExtra("connectionInfoModel", connectionInfo);
                reminder_intent.putExtra("media_type", "catch_up");
                startActivity(reminder_intent);
                break;
            }
            case R.id.iv_radio: {
                Intent reminder_intent = new Intent(activity, LiveTVActivity.class);
                reminder_intent.putExtra("connectionInfoModel", connectionInfo);
                reminder_intent.putExtra("media_type", "radio_streams");
                startActivity(reminder_intent);
                break;
            }
            case R.id.iv_refresh: {
                Intent reminder_intent = new Intent(activity, SettingsFragmentActivity.class);
                reminder_intent.putExtra("connectionInfoModel", connectionInfo);
                reminder_intent.putExtra("req_name", RequestNames.REFRESH);
                reminder_intent.putExtra("req_tag", 17);
                startActivity(reminder_intent);
                break;
            }
            case R.id.iv_wifi:
                // Opens the system Wi-Fi settings by its action string.
                startActivity(new Intent("android.settings.WIFI_SETTINGS"));
                break;
            case R.id.iv_setting:
                // After confirmation the TV settings app's main screen opens when that package is
                // installed, otherwise the general settings action; a failure to start either
                // shows a toast.
                DialogUtils.showConfirmDialog(activity, activity.getResources().getString(R.string.str_system_setting_warning),
                        new DialogCallbacks.ConfirmDialogListener() {
                            @Override
                            public void onConfirm(Dialog dialog) {
                                dialog.dismiss();
                                try {
                                    if (UtilMethods.isPackageInstalled(activity, "com.android.tv.settings")) {
                                        Intent intent = new Intent();
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        intent.setComponent(new ComponentName("com.android.tv.settings", "com.android.tv.settings.MainSettings"));
                                        startActivity(intent);
                                    } else {
                                        startActivity(new Intent("android.settings.SETTINGS"));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Toast.makeText(activity, "Something went wrong", Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onCancel(Dialog dialog) {
                                dialog.dismiss();
                            }
                        });
                break;
            // The search icon and the search layout share one case.
            case R.id.iv_search:
            case R.id.ll_search: {
                Intent search_intent = new Intent(activity, UniversalSearchHistoryLiveActivity.class);
                search_intent.putExtra("connectionInfoModel", connectionInfo);
                search_intent.putExtra("media_type", "universal_search");
                startActivity(search_intent);
                break;
            }
            case R.id.iv_logout:
                // Logout runs only after confirmation, and clears the logged-in flag first.
                DialogUtils.showConfirmDialog(activity, activity.getResources().getString(R.string.str_logout_warning),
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
            case R.id.ll_catch_up:
                if (UtilMethods.isCatchUpAllowed(remoteConfig)) {
                    Intent catch_up_intent = new Intent(activity, CategoryListActivity.class);
                    catch_up_intent.putExtra("connectionInfoModel", connectionInfo);
                    catch_up_intent.putExtra("media_type", "catch_up");
                    startActivity(catch_up_intent);
                } else {
                    Toast.makeText(activity, this.activity.getResources().getString(R.string.no_permission), Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.ll_recording: {
                checkRecordingPlugins();
                shareRecordingPlugins();
                break;
            }
            case R.id.ll_multi_screen: {
                Intent multi_screen_intent = new Intent(activity, MultiScreenActivity.class);
                multi_screen_intent.putExtra("connectionInfoModel", connectionInfo);
                startActivity(multi_screen_intent);
                break;
            }
            case R.id.ll_settings: {
                UtilMethods.openSettings(remoteConfig, activity, connectionInfo);
                break;
            }
            case R.id.ivNotification: {
                Intent announcement_intent = new Intent(activity, AnnouncementActivity.class);
                announcement_intent.putExtra("connectionInfoModel", connectionInfo);
                startActivity(announcement_intent);
                break;
            }
        }
    }

    /**
     * Ignores focus loss and an empty menu. Entries that change the strip (movies, series, live,
     * EPG) show the loading view at once and others hide it; the menu is then opened after 500 ms,
     * restarted on each focus change, so moving from movies to series within that time opens only
     * series.
     */
    public final void onMenuItemFocused(MenuAdapter.ViewHolder holder, int position, boolean hasFocus) {
        if (menuList == null || menuList.isEmpty() || !hasFocus) {
            return;
        }
        switch (menuList.get(position).getMenuConstant()) {
            case 4:
            case 5:
            case 2:
            case 3:
                loadingView.setVisibility(View.VISIBLE);
                break;
            default:
                loadingView.setVisibility(View.GONE);
                break;
        }
        selectedMenu = menuList.get(position);
        mainHandler.removeCallbacks(openSelectedMenuRunnable);
        mainHandler.postDelayed(openSelectedMenuRunnable, 500L);
    }

    private void onMediaInfoLoaded(String mediaType, MediaInfoModel info) {
        // A null info, or no activity, gives a null backdrop and so the default image; an empty or
        // unparseable reply therefore resets the backdrop.
        final String backdrop = (info == null || activity == null) ? null : info.getBack_image();
        loadBackground(backdrop);
    }

    /**
     * Runs from the menu delay. EPG and live both open the live strip; other entries only clear
     * the loading view shown in onMenuItemFocused, since they open their screens on click.
     */
    public final void openSelectedMenu() {
        if (selectedMenu != null) {
            switch (selectedMenu.getMenuConstant()) {
                case 4: {
                    openMediaType("movie");
                    break;
                }
                case 5: {
                    openMediaType("series");
                    break;
                }
                case 3:
                case 2:
                    openMediaType("live");
                    break;
                default:
                    loadingView.setVisibility(View.GONE);
                    break;
            }
        }
    }

    /**
     * Reads one type of rows and passes them to the matching draw method. Its mediaType is fixed
     * when constructed, unlike the tasks in openMediaType, which read the fragment's field. The
     * list given to the constructor is replaced by a new list in doInBackground and is not
     * modified.
     */
    @SuppressLint("StaticFieldLeak")
    public class MediaListLoader extends BackgroundTask<Void, Void> {
        public String mediaType;
        public List<BaseModel> mediaList;

        public MediaListLoader(String mediaType, List<BaseModel> mediaList) {
            this.mediaType = mediaType;
            this.mediaList = mediaList;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            loadingView.setVisibility(View.VISIBLE);
        }

        @Override
        public Void doInBackground(Void... params) {
            // A fresh list each run; a type other than movie, series or live leaves it empty.
            mediaList = new ArrayList<>();
            if (mediaType.equalsIgnoreCase("movie")) {
                // The favourite-only setting for each type chooses between all rows and
                // favourites, both read from the "All" category for this connection.
                if (!MyApplication.getInstance().getPrefManager().isFavouriteOnlyMovies()) {
                    List<VodModel> movies = AppDatabase.getInstance(activity).getMovies(connectionInfo.getUid(), "All");
                    new StringBuilder().append("doInBackground: total movies:").append(movies.size());
                    mediaList.addAll(movies);
                } else {
                    mediaList.addAll(AppDatabase.getInstance(activity).getFavouriteMovies(connectionInfo.getUid(), "All"));
                }
            } else if (mediaType.equalsIgnoreCase("series")) {
                if (!MyApplication.getInstance().getPrefManager().isFavouriteOnlySeries()) {
                    List<SeriesModel> series = AppDatabase.getInstance(activity).getSeries(connectionInfo.getUid(), "All");
                    new StringBuilder().append("doInBackground: total movies:").append(series.size());
                    mediaList.addAll(series);
                } else {
                    mediaList.addAll(AppDatabase.getInstance(activity).getFavouriteSeries(connectionInfo.getUid(), "All"));
                }
            } else if (mediaType.equalsIgnoreCase("live")) {
                if (!MyApplication.getInstance().getPrefManager().isFavouriteOnlyLive()) {
                    // Live rows come with EPG data; a null category reads every channel and
                    // "Favourites" reads only favourites.
                    List<LiveChannelWithEpgModel> liveChannels = AppDatabase.getInstance(activity)
                            .getEpgChannelsByCategory(connectionInfo.getUid(), null);
                    new StringBuilder().append("doInBackground: total movies:").append(liveChannels.size());
                    mediaList.addAll(liveChannels);
                } else {
                    mediaList.addAll(AppDatabase.getInstance(activity).getEpgChannelsByCategory(connectionInfo.getUid(), "Favourites"));
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            loadingView.setVisibility(View.GONE);
            // Anything but "live" goes to showVodSeriesList, which picks the cache to refresh from
            // the first row's type.
            if (!mediaType.equalsIgnoreCase("live")) {
                showVodSeriesList(mediaList);
            } else {
                showLiveChannels(mediaList);
            }
        }
    }
}
