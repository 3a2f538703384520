/*
 * Shows the detail screen for one movie or series passed in as a model, and lets the user play it,
 * cast it, open its trailer, browse its seasons or episodes, and mark it as a favourite.
 * loadDetails either asks StreamLoader for full details, which come back through the LoadListener
 * callbacks, or builds a minimal record from the model; both routes end in showMediaInfo, which
 * fills the views. A favourite change is written to AppDatabase on a background task and broadcast
 * on EventBus. It may then be posted to a cloud endpoint: updateFavourite fills the pending-sync
 * fields, loadCallback reads them, and clearState empties them. Cast works through a session
 * listener that is registered only while the fragment is resumed. Static flags shared by every
 * instance decide when the play and cast buttons are shown.
 */
package com.zalnotec.androidx.videoplayer.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.gson.Gson;
import com.zalnotec.androidx.videoplayer.MyApplication;
import com.zalnotec.androidx.videoplayer.activities.SettingListActivity;
import com.zalnotec.androidx.videoplayer.activities.CategoryListActivity;
import com.zalnotec.androidx.videoplayer.activities.DashBoardActivity;
import com.zalnotec.androidx.videoplayer.activities.FetchDataActivity;
import com.zalnotec.androidx.videoplayer.activities.MovieSeriesActivity;
import com.zalnotec.androidx.videoplayer.activities.MovieSeriesDetailActivity;
import com.zalnotec.androidx.videoplayer.activities.SettingsFragmentActivity;
import com.zalnotec.androidx.videoplayer.database.AppDatabase;
import com.zalnotec.androidx.videoplayer.models.BaseModel;
import com.zalnotec.androidx.videoplayer.models.ConnectionInfoModel;
import com.zalnotec.androidx.videoplayer.models.MediaInfoModel;
import com.zalnotec.androidx.videoplayer.models.PlayerModel;
import com.zalnotec.androidx.videoplayer.models.RemoteConfigModel;
import com.zalnotec.androidx.videoplayer.models.SeriesInfoModel;
import com.zalnotec.androidx.videoplayer.models.SeriesModel;
import com.zalnotec.androidx.videoplayer.models.VodModel;
import com.zalnotec.androidx.videoplayer.models.mode_code.ModelServerinfo;
import com.zalnotec.androidx.videoplayer.models.mode_code.Movie;
import com.zalnotec.androidx.videoplayer.models.mode_code.Show;
import com.zalnotec.androidx.videoplayer.utils.UtilMethods;
import com.zalnotec.androidx.videoplayer.views.PageHeaderView;
import com.prime.tv.player.R;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;

import unnamed.AnalyticsTracker;
import unnamed.ApiCallback;
import unnamed.AppConstants;
import unnamed.AppUtils;
import unnamed.BackgroundTask;
import unnamed.ChannelReporter;
import unnamed.CloudSyncTask;
import unnamed.DialogCallbacks;
import unnamed.DialogUtils;
import unnamed.FavouriteChangedEvent;
import unnamed.ItemFavouriteEvent;
import unnamed.LoadListener;
import unnamed.RequestNames;
import unnamed.StreamLoader;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.greenrobot.eventbus.EventBus;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Listens for clicks on its own buttons. It also acts as the LoadListener for StreamLoader:
 * onLoadStarted shows the spinner, onInfoLoaded delivers movie results, onDetailLoaded delivers
 * series results, and onLoadFailed shows the error text.
 */
public class MovieSeriesDetailFragment extends Fragment implements View.OnClickListener, LoadListener {
    private final String logTag = "MovieSeriesFrag123_";

    /**
     * Argument keys written by newInstance and read back in onCreate; the second value ends up in
     * extraParam.
     */
    public static final String ARG_BASE_MODEL = "baseModel";
    public static final String ARG_PARAM2 = "param2";

    /**
     * Static, so one value is shared by every instance. It is set to the poster URL each time a
     * poster load is issued while the activity is still alive.
     */
    public static String lastPosterUrl = "";

    private PageHeaderView headerView;
    private PopupWindow popupWindow;
    private BaseModel baseModel;
    private String extraParam;
    private ImageView ivPoster, ivFavourite;
    private LinearLayout llMain, llDirectedBy, llReleaseDate, llGenre, llPlot, llDuration, llCast, llSeriesBtn;
    private TextView tvName, tvDirectedBy, tvReleaseDate, tvGenre, tvDuration, tvCast, tvPlot, tvError, tvDescription;
    private TextView lblCast, lblPlot, lblDuration, lblDirector, lblGenre, lblRdate;
    private TextView btnPlay, btnPlayWithCast, btnTrailer, btnSeasons, btnEpisodes, btnAddFavourite, btnRemoveFavourite;
    private ProgressBar progressBar;
    private RatingBar ratingBar;
    private MovieSeriesDetailActivity activity;

    private MediaInfoModel mediaInfo;
    private SeriesInfoModel seriesInfo;
    /**
     * Taken from the loaded MediaInfoModel. A null value hides the trailer button, and the click
     * handler also rejects an empty value or the text "null".
     */
    private String youtubeId = "";

    private String title = "";
    /**
     * Read from the model in loadDetails; showMediaInfo uses it to choose between the add and
     * remove favourite buttons. Later toggles flip those buttons directly in updateFavourite.
     */
    private boolean isFavourite;
    /**
     * Captured once, when the field is initialised. It supplies the cloud-sync flag and URL and
     * the form field fbname.
     */
    private RemoteConfigModel remoteConfig = MyApplication.getRemoteConfig();
    private ConnectionInfoModel connectionInfo;
    /**
     * Pending cloud-sync state. updateFavourite fills it in onPostExecute,
     * loadCallback.buildRequest reads it, and clearState resets it to empty strings; an empty
     * streamType means nothing is pending.
     */
    private String streamType = "";
    private String vodStreamId = "";
    private String seriesId = "";
    private String connectionId = "";

    private ImageView ivBackdrop;
    private String posterImage = "";

    /**
     * Written on the background thread in playOnCast and read in its onPostExecute, after the
     * rewrite and the redirect resolution.
     */
    private String playUrl = "";
    private Drawable placeholderDrawable = null;
    /**
     * Built by playOnCast. loadOnCast does nothing while this is null, so a new cast session can
     * only reload media that this fragment has already sent once.
     */
    private MediaInfo castMediaInfo;
    private String streamUrl = "";
    private String displayName = "";
    /**
     * Holds the stream_id for a movie or the series_id for a series, whichever loadDetails found,
     * and is passed to StreamLoader.
     */
    private String streamId;
    private String containerExtension;
    /**
     * Built in the constructor. fetchCloudRecentFav wraps it so that the sync result and the
     * request body both go through this one object.
     */
    private ApiCallback loadCallback;
    /**
     * Set from the host activity each time the popup opens. The report item reads this field at
     * click time, not a captured copy.
     */
    private ConnectionInfoModel popupConnectionInfo = null;
    /**
     * Picks which flag becomes reqtype in the cloud request: vodFavourite when true,
     * seriesFavourite when false. True means "add" and false means "del".
     */
    private boolean isMovie = false;
    private boolean vodFavourite = false;
    private boolean seriesFavourite = false;

    /**
     * Creates loadCallback once for the fragment's lifetime. Its buildRequest reads the
     * pending-sync fields when it is called, not when it is created, so it has to run after
     * updateFavourite has filled them. Both onSuccess and onError call clearState, so the next
     * toggle starts from empty fields whatever the server answered.
     */
    public MovieSeriesDetailFragment() {
        // Syncs the favourite change to the cloud and resets the pending state afterwards
        loadCallback = new ApiCallback() {
            @Override
            public void onSuccess() {
                clearState();
            }

            @Override
            public void onStream(@Nullable InputStream stream) {
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onError(String error, int errorcode) {
                clearState();
            }

            @Override
            public HashMap<String, String> getHeaders() {
                return null;
            }

            @Override
            public void onResponse(String response) {
            }

            @Override
            @SuppressLint("StaticFieldLeak")
            public RequestBody buildRequest() {
                // Builds a multipart form. Example: adding movie 42 on connection 3 after a
                // cleared state sends stream_type "movie", connectionId "3", stream_id
                // "favorite_42", series_id "" because seriesId is empty, and reqtype "add".
                // Removing series 7 sends series_id "favorite_7" and reqtype "del".
                return new MultipartBody.Builder().setType(MultipartBody.FORM)
                        .addFormDataPart("fbname", remoteConfig.getAbout_name())
                        .addFormDataPart("friendlyname", connectionInfo.getFriendly_name())
                        .addFormDataPart("url", connectionInfo.getDomain_url())
                        .addFormDataPart("user", connectionInfo.getUsername())
                        .addFormDataPart("pass", connectionInfo.getPassword())
                        .addFormDataPart("type", "favorite").addFormDataPart("fav", "true").addFormDataPart("history", "false")
                        .addFormDataPart("stream_type", streamType)
                        .addFormDataPart("connectionId", connectionId)
                        .addFormDataPart("stream_id", "favorite_" + vodStreamId)
                        .addFormDataPart("series_id", seriesId.equals("") ? "" : "favorite_" + seriesId)
                        .addFormDataPart("operation", "").addFormDataPart("id", "")
                        .addFormDataPart("reqtype", (isMovie ? vodFavourite : seriesFavourite) ? "add" : "del")
                        .build();
            }
        };
    }


    /**
     * Packs the Parcelable model and the second string into the fragment arguments, so both can be
     * restored when the system recreates the fragment.
     */
    public static MovieSeriesDetailFragment newInstance(BaseModel baseModel, String param2) {
        MovieSeriesDetailFragment fragment = new MovieSeriesDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_BASE_MODEL, baseModel);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a MovieSeriesDetailActivity, or this cast fails. connectionInfo is
        // copied from the activity's field at this moment, so a later change on the activity is
        // not seen here.
        activity = (MovieSeriesDetailActivity) getActivity();
        connectionInfo = activity.connectionInfo;
        // When there are no arguments, baseModel stays null and loadDetails returns early, leaving
        // the layout as it was inflated.
        if (getArguments() != null) {
            baseModel = getArguments().getParcelable(ARG_BASE_MODEL);
            extraParam = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(com.prime.tv.player.R.layout.fragment_movie_series_detail, container, false);
        // bindViews must run before loadDetails, because loading and its callbacks write straight
        // into the bound views. bindViews also sets castContext before onResume tries to register
        // the session listener.
        bindViews(view);
        loadDetails();
        AnalyticsTracker.getInstance().logEvent("FRAGMENT ", "MovieSeriesDetail");
        return view;
    }

    private void bindViews(View view) {
        headerView = view.findViewById(R.id.header_view);
        tvName = view.findViewById(R.id.tv_name);
        ivPoster = view.findViewById(R.id.iv_poster);
        ivFavourite = view.findViewById(R.id.iv_favourite);

        llDirectedBy = view.findViewById(R.id.ll_directedBy);
        tvDirectedBy = view.findViewById(R.id.tv_directedBy);

        llReleaseDate = view.findViewById(R.id.ll_releaseDate);
        tvReleaseDate = view.findViewById(R.id.tv_releaseDate);

        llGenre = view.findViewById(R.id.ll_genre);
        tvGenre = view.findViewById(R.id.tv_genre);

        llDuration = view.findViewById(R.id.ll_duration);
        tvDuration = view.findViewById(R.id.tv_duration);

        llCast = view.findViewById(R.id.ll_cast);
        tvCast = view.findViewById(R.id.tv_cast);

        llPlot = view.findViewById(R.id.ll_plot);
        tvPlot = view.findViewById(R.id.tv_plot);

        btnPlay = view.findViewById(R.id.tv_btn_play);
        btnPlayWithCast = view.findViewById(R.id.tv_btn_playwithcast);

        btnTrailer = view.findViewById(R.id.tv_btn_trailer);

        llSeriesBtn = view.findViewById(R.id.ll_series_btn);

        btnSeasons = view.findViewById(R.id.tv_btn_seasons);
        btnEpisodes = view.findViewById(R.id.tv_btn_episodes);
        btnAddFavourite = view.findViewById(R.id.tv_btn_add_favourite);
        btnRemoveFavourite = view.findViewById(R.id.tv_btn_remove_favourite);
        tvError = view.findViewById(R.id.tv_error);
        tvDescription = view.findViewById(R.id.tv_description);
        llMain = view.findViewById(R.id.ll_main);
        progressBar = view.findViewById(R.id.pb);
        ratingBar = view.findViewById(R.id.rb);
        ivBackdrop=view.findViewById(R.id.image_backdrop);

        btnPlay.setOnClickListener(this);
        btnPlayWithCast.setOnClickListener(this);
        btnTrailer.setOnClickListener(this);
        btnSeasons.setOnClickListener(this);
        btnEpisodes.setOnClickListener(this);
        btnAddFavourite.setOnClickListener(this);
        btnRemoveFavourite.setOnClickListener(this);

        lblDirector = view.findViewById(R.id.txt_lable_director);
        lblRdate = view.findViewById(R.id.txt_lable_rdate);
        lblGenre = view.findViewById(R.id.txt_lable_genre);
        lblDuration = view.findViewById(R.id.txt_lable_duration);
        lblCast = view.findViewById(R.id.txt_lable_cast);
        lblPlot = view.findViewById(R.id.txt_lable_plot);

        // Putting the labels into the selected state lets a marquee ellipsize, if the layout sets
        // one, scroll text that is too long.
        lblPlot.setSelected(true);
        lblCast.setSelected(true);
        lblDuration.setSelected(true);
        lblGenre.setSelected(true);
        lblRdate.setSelected(true);
        lblDirector.setSelected(true);


        // The media route button is always wired up. On a TV device it is then hidden, and no cast
        // context or listener is created, so castContext stays null and onResume and onPause skip
        // the listener.
        CastButtonFactory.setUpMediaRouteButton(activity, headerView.mediaRouteButton);
        if (AppUtils.isTvDevice(activity))
            headerView.mediaRouteButton.setVisibility(View.GONE);
        else {
            headerView.mediaRouteButton.setVisibility(View.VISIBLE);
            headerView.castIcon.setVisibility(View.VISIBLE);
            // The listener is created first; if getting the shared CastContext throws, for example
            // because the cast services are unavailable, both cast views are hidden and
            // castContext stays null.
            try {
                setupCastListener();
                castContext = CastContext.getSharedInstance(activity);
                castSession = castContext.getSessionManager().getCurrentCastSession();
            } catch (Exception e) {
                e.printStackTrace();
                headerView.mediaRouteButton.setVisibility(View.GONE);
                headerView.castIcon.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Decides how details are fetched. A remote load through StreamLoader happens only when a
     * username and password are present; in code mode they come from the JSON login data parsed
     * with Gson, and the type must also match ignoring case. Otherwise showDetailsFromModel shows
     * only the name and poster. Movies use loadMovie and series use loadSeries. On the first call
     * seriesInfo is still unset.
     */
    private void loadDetails() {
        if (baseModel == null || connectionInfo == null)
            return;
        setupHeader();
        // For a regular connection the API endpoint is the domain URL followed by
        // "/player_api.php". In code mode it is replaced by FetchDataActivity.buildApiUrl, where
        // true selects the movie form and false the series form.
        String url = connectionInfo.getDomain_url() + "/player_api.php";
        if (baseModel instanceof VodModel) {
            title = ((VodModel) baseModel).getName();
            streamId = ((VodModel) baseModel).getStream_id();
            containerExtension = ((VodModel) baseModel).getContainer_extension();
            isFavourite = ((VodModel) baseModel).isFavourite();
            UtilMethods.log(logTag + "url", "" + url + "_" + streamId);

            // In code mode the credentials are checked on the Movie part of the stored server
            // info, not on connectionInfo.
            if (FetchDataActivity.isCodeMode(connectionInfo)) {
                ModelServerinfo modelServerinfo = new Gson().fromJson(connectionInfo.getCodelogindata(), ModelServerinfo.class);
                Movie movieInfo = modelServerinfo.getServerInfo().getMovie();
                if (!TextUtils.isEmpty(movieInfo.getUsername()) && !TextUtils.isEmpty(movieInfo.getPassowrd())
                        && movieInfo.getType().equalsIgnoreCase("Xtream")) {
                    streamUrl = FetchDataActivity.buildApiUrl(true, connectionInfo);
                    new StreamLoader().loadMovie(activity, connectionInfo, this, progressBar, streamId, seriesInfo, baseModel, streamUrl);
                } else
                    showDetailsFromModel(baseModel);
            } else {
                // In regular mode both the username and the password on the connection must be
                // non-empty before a network request is made.
                if (!TextUtils.isEmpty(connectionInfo.getUsername()) && !TextUtils.isEmpty(connectionInfo.getPassword())) {
                    streamUrl = url;
                    new StreamLoader().loadMovie(activity, connectionInfo, this, progressBar, streamId, seriesInfo, baseModel, streamUrl);
                } else
                    showDetailsFromModel(baseModel);
            }
        } else if (baseModel instanceof SeriesModel) {
            // The series branch mirrors the movie branch, but takes its id from series_id, checks
            // the Show part in code mode and calls loadSeries.
            title = ((SeriesModel) baseModel).getName();
            streamId = ((SeriesModel) baseModel).getSeries_id();
            isFavourite = ((SeriesModel) baseModel).isFavourite();
            UtilMethods.log(logTag + "url", "" + url + "_" + streamId);
            if (FetchDataActivity.isCodeMode(connectionInfo)) {
                ModelServerinfo modelServerinfo = new Gson().fromJson(connectionInfo.getCodelogindata(), ModelServerinfo.class);
                Show showInfo = modelServerinfo.getServerInfo().getShow();
                if (!TextUtils.isEmpty(showInfo.getUsername()) && !TextUtils.isEmpty(showInfo.getPassowrd())
                        && showInfo.getType().equalsIgnoreCase("Xtream")) {
                    streamUrl = FetchDataActivity.buildApiUrl(false, connectionInfo);
                    new StreamLoader().loadSeries(activity, connectionInfo, this, progressBar, streamId, seriesInfo, baseModel, streamUrl);
                } else showDetailsFromModel(baseModel);
            } else {
                if (!TextUtils.isEmpty(connectionInfo.getUsername()) && !TextUtils.isEmpty(connectionInfo.getPassword())) {
                    streamUrl = url;
                    new StreamLoader().loadSeries(activity, connectionInfo, this, progressBar, streamId, seriesInfo, baseModel, streamUrl);
                } else showDetailsFromModel(baseModel);
            }
        }
    }

    /**
     * Adapts the shared header for a detail page. It hides search, sort and the favourite icon,
     * picks the movie or series title string by model type, and makes the menu button open this
     * fragment's popup.
     */
    private void setupHeader() {
        headerView.layoutSearch.setVisibility(View.GONE);
        headerView.sortView.setVisibility(View.GONE);
        headerView.favouriteIcon.setVisibility(View.GONE);
        if (baseModel instanceof VodModel) {
            headerView.tvTitle.setText(activity.getString(R.string.ongpressed_popup_movie_info));
        } else if (baseModel instanceof SeriesModel) {
            headerView.tvTitle.setText(activity.getString(R.string.ongpressed_popup_series_info));
        }
        headerView.tvTitle.setSelected(true);
        headerView.menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPopup(view);
            }
        });
    }

    /**
     * Series results arrive here. The content is rendered only when both objects have the expected
     * types. seriesInfo is kept because the Seasons and Episodes buttons hand it on through
     * MyApplication.
     */
    @Override
    public void onDetailLoaded(@NonNull Object mediaInfoModel, @NonNull Object seriesInfoModel) {
        progressBar.setVisibility(View.GONE);
        tvError.setVisibility(View.GONE);
        llMain.setVisibility(View.VISIBLE);

        if (mediaInfoModel instanceof MediaInfoModel && seriesInfoModel instanceof SeriesInfoModel) {
            seriesInfo = (SeriesInfoModel) seriesInfoModel;
            showMediaInfo("series", (MediaInfoModel) mediaInfoModel);
        }
    }

    /**
     * Fallback when there are no credentials. Only the name and poster are set, so the other
     * fields show "N/A" or empty text. A movie still gets the "movie" button layout and a series
     * the "series" one.
     */
    private void showDetailsFromModel(BaseModel baseModel) {
        MediaInfoModel mediaInfoModel = new MediaInfoModel();
        if (baseModel instanceof VodModel) {
            mediaInfoModel.setName(((VodModel) baseModel).getName());
            mediaInfoModel.setPoster_image(((VodModel) baseModel).getStream_icon());
            showMediaInfo("movie", mediaInfoModel);
        } else if (baseModel instanceof SeriesModel) {
            mediaInfoModel.setName(((SeriesModel) baseModel).getName());
            mediaInfoModel.setPoster_image(((SeriesModel) baseModel).getStream_icon());
            showMediaInfo("series", mediaInfoModel);
        }
    }

    @Override
    public void onStreamLoaded(@Nullable InputStream stream) {

    }

    @Override
    public void onRawResponse(@Nullable String response) {

    }


    /**
     * Movie results arrive here, and are rendered only when the object really is a MediaInfoModel;
     * otherwise the main layout is revealed unchanged.
     */
    @Override
    public void onInfoLoaded(@NonNull Object mediaInfoModel) {
        progressBar.setVisibility(View.GONE);
        tvError.setVisibility(View.GONE);
        llMain.setVisibility(View.VISIBLE);

        if (mediaInfoModel instanceof MediaInfoModel) {
            showMediaInfo("movie", (MediaInfoModel) mediaInfoModel);
        }
    }

    /**
     * Only switches to the error view; the error text and HTTP code are not displayed.
     */
    @Override
    public void onLoadFailed(@Nullable String error, int httpcode, boolean tryWithPOST) {
        tvError.setVisibility(View.VISIBLE);
        llMain.setVisibility(View.GONE);
    }

    /**
     * Shows the spinner and hides both the content and the error view while StreamLoader works.
     */
    @Override
    public void onLoadStarted() {
        progressBar.setVisibility(View.VISIBLE);
        llMain.setVisibility(View.GONE);
        tvError.setVisibility(View.GONE);
    }

    /**
     * Renders one MediaInfoModel into the views. media_type "movie" or "series" chooses which
     * buttons and sections are shown. mediaInfo is stored before the null check, so the play
     * button reads the link from whatever was passed last.
     */
    private void showMediaInfo(String media_type, MediaInfoModel data) {
        mediaInfo = data;
        progressBar.setVisibility(View.GONE);

        // The spinner is already hidden at this point, so a null result leaves an empty screen
        // rather than a loading state.
        if (data == null || activity == null)
            return;
        String directedBy = data.getDirector();
        String releaseDate = data.getRelease_date();
        String genre = data.getGenre();
        String cast = data.getCasts();
        String plot = data.getPlot();
        String plot1 = data.getPlot();
        posterImage = data.getPoster_image();
        String ivbackdrop = data.getBack_image();

        String rating = String.valueOf(data.getRating());
        String name = data.getName();
        youtubeId = data.getYoutube_id();
        String duration = mediaInfo.getDuration();
        // Any non-null id shows the button, even an empty one; the click handler then shows the
        // trailer error toast.
        if (youtubeId != null)
            btnTrailer.setVisibility(View.VISIBLE);
        else
            btnTrailer.setVisibility(View.GONE);
        // Movies get a single play button, which takes focus so a remote's D-pad starts on it. The
        // plot section is hidden in favour of tvDescription, and the duration is shown.
        if (media_type.equals("movie")) {
            llSeriesBtn.setVisibility(View.GONE);
            btnPlay.setVisibility(View.VISIBLE);
            // The cast button appears only while the static castConnected flag is true and the
            // device is not a TV.
            if (castConnected) {
                if (!AppUtils.isTvDevice(activity))
                    btnPlayWithCast.setVisibility(View.VISIBLE);
                else
                    btnPlayWithCast.setVisibility(View.GONE);
            } else
                btnPlayWithCast.setVisibility(View.GONE);
            llPlot.setVisibility(View.GONE);
            llDuration.setVisibility(View.VISIBLE);
            tvDescription.setVisibility(View.VISIBLE);
            btnPlay.requestFocus();
        } else if (media_type.equals("series")) {
            // For a series, canPlayDirectly decides between one play button and the Seasons and
            // Episodes row. Focus goes to whichever action is visible.
            if (FetchDataActivity.canPlayDirectly(connectionInfo)) {
                btnPlay.setVisibility(View.VISIBLE);
                llSeriesBtn.setVisibility(View.GONE);
                btnPlay.requestFocus();
            } else {
                llSeriesBtn.setVisibility(View.VISIBLE);
                btnPlay.setVisibility(View.GONE);
                btnSeasons.requestFocus();
            }
            llPlot.setVisibility(View.GONE);
            llDuration.setVisibility(View.GONE);
            tvDescription.setVisibility(View.VISIBLE);
        }

        // Each text field treats null, empty, or any value containing the lowercase substring
        // "null" as missing and shows "N/A".
        if (directedBy == null || directedBy.length() <= 0 || directedBy.contains("null"))
            tvDirectedBy.setText("N/A");
        else
            tvDirectedBy.setText(directedBy);

        if (releaseDate == null || releaseDate.length() <= 0 || releaseDate.contains("null"))
            tvReleaseDate.setText("N/A");
        else
            tvReleaseDate.setText(releaseDate);

        if (genre == null || genre.length() <= 0 || genre.contains("null"))
            tvGenre.setText("N/A");
        else
            tvGenre.setText(genre);

        if (cast == null || cast.length() <= 0 || cast.contains("null"))
            tvCast.setText("N/A");
        else
            tvCast.setText(cast);

        if (plot == null || plot.length() <= 0 || plot.contains("null"))
            tvPlot.setText("N/A");
        else
            tvPlot.setText(plot);

        // The same plot feeds tvDescription, but a missing value shows as empty text instead of
        // "N/A".
        if (plot1 == null || plot1.length() <= 0 || plot1.contains("null"))
            tvDescription.setText("");
        else
            tvDescription.setText(plot1);

        // Duration arrives in seconds
        if (duration != null && !duration.equalsIgnoreCase("N/A") && !duration.contains("null")) {
            // Example: "5400" becomes 5,400,000 ms, which is formatted by
            // UtilMethods.formatDuration. A value that isn't a plain integer, such as "01:30:00",
            // makes parseLong throw, and the raw string is shown as it is.
            try {
                Long timeInMiliSec = Long.parseLong(mediaInfo.getDuration());
                timeInMiliSec = timeInMiliSec * 1000;
                duration = UtilMethods.formatDuration(timeInMiliSec, true);
            } catch (Exception e) {
            }
        }
        if (duration == null || duration.length() <= 0 || duration.contains("null"))
            tvDuration.setText("N/A");
        else
            tvDuration.setText(duration);

        // Rating is out of 10, the bar shows 5 stars
        if (!rating.equalsIgnoreCase("")) {
            ratingBar.setVisibility(View.VISIBLE);
            // Example: "7.4" becomes 3.7 stars. A string that Float cannot parse hides the bar, as
            // does an empty string.
            try {
                Float ratingFloat = Float.valueOf(rating);
                ratingFloat = ratingFloat / 2;
                ratingBar.setRating(ratingFloat);
            } catch (Exception e) {
                ratingBar.setVisibility(View.GONE);
            }
        } else
            ratingBar.setVisibility(View.GONE);

        UtilMethods.log("name123_", String.valueOf(name));
        // A missing name falls back to the title taken from the model in loadDetails. displayName
        // is the title later sent to the cast receiver.
        if (name == null || name.length() <= 0) {
            tvName.setText(title);
            displayName = title;
        } else {
            tvName.setText(name);
            displayName = name;
        }

        // cover_vod is shown while the poster loads, and again if the URL is null.
        RequestOptions imageOptions = new RequestOptions();
        imageOptions = imageOptions.placeholder(com.prime.tv.player.R.drawable.cover_vod);

        // Glide refuses to start a load for a destroyed activity, so both image loads are skipped
        // once the activity is gone. lastPosterUrl is only updated when the load is issued.
        if (!activity.isDestroyed()) {
            Glide.with(activity).load(posterImage).apply(imageOptions).into(ivPoster);
            lastPosterUrl = posterImage;
        }

        if (!activity.isDestroyed())
            Glide.with(activity).load(ivbackdrop).into(ivBackdrop);


        // The initial favourite state comes from the model flag read in loadDetails.
        if (isFavourite) {
            ivFavourite.setVisibility(View.VISIBLE);
            btnAddFavourite.setVisibility(View.GONE);
            btnRemoveFavourite.setVisibility(View.VISIBLE);
        } else {
            ivFavourite.setVisibility(View.GONE);
            btnAddFavourite.setVisibility(View.VISIBLE);
            btnRemoveFavourite.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {
        // Handles every button bound in bindViews; other view ids are ignored.
        switch (v.getId()) {
            case com.prime.tv.player.R.id.tv_btn_play:
                // Local playback is blocked while the static castPlaying flag is set. playOnCast
                // sets it, and the listener's resetCastState clears it when a session ends or
                // fails.
                if (castPlaying) {
                    Toast.makeText(activity, "Please stop cast to play here", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Series use the episode player preference; movies and any other model use the VOD
                // player preference.
                String playerType;
                if (baseModel instanceof VodModel)
                    playerType = MyApplication.getInstance().getPrefManager().getVodPlayerPackage();
                else if (baseModel instanceof SeriesModel)
                    playerType = MyApplication.getInstance().getPrefManager().getEpisodePlayerPackage();
                else
                    playerType = MyApplication.getInstance().getPrefManager().getVodPlayerPackage();

                // A direct play passes no callback and false for the cast argument. The last
                // argument is the loaded VOD link, or an empty string when no info was rendered.
                AppUtils.play(activity, connectionInfo, baseModel, playerType, null, false, (mediaInfo != null) ? mediaInfo.getVodLink() : "");
                break;
            case com.prime.tv.player.R.id.tv_btn_playwithcast:
                // Playing with cast always uses the VOD player preference and passes true only
                // while the current session is connected.
                playerType = MyApplication.getInstance().getPrefManager().getVodPlayerPackage();
                AppUtils.play(activity, connectionInfo, baseModel, playerType, new AppUtils.PlaybackCallback() {
                    @Override
                    public void onResult(Object... obj) {
                        // Only a PlayerModel in the first slot is used, and its media URL is
                        // handed to playOnCast.
                        if (obj != null && obj[0] instanceof PlayerModel) {
                            PlayerModel model = (PlayerModel) obj[0];
                            playOnCast(model.getMedia_url());
                            Toast.makeText(activity, "Currently playing with Cast", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, castSession != null && castSession.isConnected());
                break;
            case com.prime.tv.player.R.id.tv_btn_trailer:
                // The trailer id must be non-null, non-empty and not the text "null"; otherwise a
                // toast shows str_trailer_error.
                if (youtubeId == null || youtubeId.equalsIgnoreCase("") || youtubeId.equalsIgnoreCase("null")) {
                    Toast.makeText(activity, "" + activity.getResources().getString(com.prime.tv.player.R.string.str_trailer_error), Toast.LENGTH_SHORT).show();
                } else {
                    String foundYoutubePackage = null;
                    // Package names are checked in the order of AppConstants.YOUTUBE_PACKAGES, and
                    // the first one installed is used.
                    for (String packageName : AppConstants.YOUTUBE_PACKAGES) {
                        if (UtilMethods.isPackageInstalled(requireContext(), packageName)) {
                            foundYoutubePackage = packageName;
                            break;
                        }
                    }

                    // With no YouTube app installed, the id is passed to the in-app
                    // TrailerActivity instead.
                    if (foundYoutubePackage == null) {
                        startActivity(new Intent(activity, com.zalnotec.androidx.videoplayer.activities.TrailerActivity.class).putExtra("youtube_id", youtubeId));
                        return;
                    }

                    // Targets the found package with a view intent on the watch URL built from the
                    // id. NEW_TASK and CLEAR_TOP start it as its own task and bring an already
                    // running instance to the front.
                    Intent youtubeIntent = new Intent(Intent.ACTION_VIEW);
                    youtubeIntent.setPackage(foundYoutubePackage);
                    youtubeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    youtubeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    youtubeIntent.setData(Uri.parse("https://www.youtube.com/watch?v=" + youtubeId));
                    // The package passed the install check, but it may still have no matching
                    // activity, so that case ends in a toast instead of a crash.
                    try {
                        startActivity(youtubeIntent);
                    } catch (ActivityNotFoundException ex) {
                        Toast.makeText(activity, "Please install youtube from Store", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case com.prime.tv.player.R.id.tv_btn_seasons:
                // seriesInfo travels through the MyApplication singleton rather than an intent
                // extra. After the model fallback it is still unset.
                Intent intent = new Intent(activity, CategoryListActivity.class);
                intent.putExtra("connectionInfoModel", connectionInfo);
                intent.putExtra("media_type", "seasons");
                MyApplication.getInstance().setSeriesInfoModel(seriesInfo);
                activity.startActivity(intent);
                break;
            case com.prime.tv.player.R.id.tv_btn_episodes:
                // The Episodes screen gets the same singleton hand-off as Seasons, plus the poster
                // URL as an extra.
                intent = new Intent(activity, MovieSeriesActivity.class);
                intent.putExtra("media_type", "episodes");
                intent.putExtra("connectionInfoModel", connectionInfo);
                MyApplication.getInstance().setSeriesInfoModel(seriesInfo);
                intent.putExtra("poster_image", posterImage);
                startActivity(intent);
                break;
            // The add and remove buttons share updateFavourite; any action other than "add" counts
            // as a removal.
            case com.prime.tv.player.R.id.tv_btn_add_favourite:
                updateFavourite("add", baseModel);
                break;
            case com.prime.tv.player.R.id.tv_btn_remove_favourite:
                updateFavourite("remove", baseModel);
                break;

        }
    }


    /**
     * Runs the database write on a background task, then updates the UI, posts events and starts
     * the cloud sync on the main thread in onPostExecute. Rows are keyed by the model's connection
     * id together with its stream or series id. The model's own favourite flag is also changed.
     */
    @SuppressLint("StaticFieldLeak")
    private void updateFavourite(String action, BaseModel baseModel) {
        new BackgroundTask<Void, Void>() {
            @Override
            public Void doInBackground(Void... voids) {
                // A model that is neither a VodModel nor a SeriesModel writes nothing, but
                // onPostExecute still flips the buttons and posts both events.
                if (baseModel instanceof VodModel) {
                    VodModel vodModel = (VodModel) baseModel;

                    if (action.equalsIgnoreCase("add")) {
                        AppDatabase.getInstance(activity).updateVodFavourite(vodModel.getConnection_id(), vodModel.getStream_id(), true);
                        vodModel.setFavourite(true);
                    } else {
                        UtilMethods.log("favo1234_eee", "elseee");
                        AppDatabase.getInstance(activity).updateVodFavourite(vodModel.getConnection_id(), vodModel.getStream_id(), false);
                        vodModel.setFavourite(false);
                    }
                } else if (baseModel instanceof SeriesModel) {
                    SeriesModel seriesModel = (SeriesModel) baseModel;

                    if (action.equalsIgnoreCase("add")) {
                        AppDatabase.getInstance(activity).setSeriesFavourite(seriesModel.getConnection_id(), seriesModel.getSeries_id(), true);
                        seriesModel.setFavourite(true);
                    } else {
                        AppDatabase.getInstance(activity).setSeriesFavourite(seriesModel.getConnection_id(), seriesModel.getSeries_id(), false);
                        seriesModel.setFavourite(false);
                    }
                }
                return null;
            }

            // This part runs after the database write. Each step here touches views, so it cannot
            // run on the background task.
            @Override
            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Focus moves to the button that just became visible, so D-pad focus does not stay
                // on a view that is now gone.
                if (action.equalsIgnoreCase("add")) {
                    ivFavourite.setVisibility(View.VISIBLE);
                    btnAddFavourite.setVisibility(View.GONE);
                    btnRemoveFavourite.setVisibility(View.VISIBLE);
                    btnRemoveFavourite.requestFocus();
                    EventBus.getDefault().post(new ItemFavouriteEvent(true, activity.seasonsView, baseModel));
                } else {
                    ivFavourite.setVisibility(View.GONE);
                    btnAddFavourite.setVisibility(View.VISIBLE);
                    btnRemoveFavourite.setVisibility(View.GONE);
                    btnAddFavourite.requestFocus();
                    EventBus.getDefault().post(new ItemFavouriteEvent(false, activity.seasonsView, baseModel));
                }
                // ItemFavouriteEvent carries the new state, the activity's seasonsView and the
                // model. FavouriteChangedEvent is posted in both cases as a general change signal.
                EventBus.getDefault().post(new FavouriteChangedEvent());
                // Fills the pending-sync fields that loadCallback.buildRequest reads. Example:
                // adding movie 42 on connection 3 sets isMovie to true, streamType to "movie",
                // connectionId to "3" and vodFavourite to true. The series fields are not touched
                // in that branch and keep their earlier values.
                if (baseModel instanceof VodModel) {
                    isMovie = true;
                    vodStreamId = ((VodModel) baseModel).getStream_id();
                    streamType = "movie";
                    connectionId = String.valueOf(((VodModel) baseModel).getConnection_id());
                    vodFavourite = action.equalsIgnoreCase("add");
                } else if (baseModel instanceof SeriesModel) {
                    isMovie = false;
                    streamType = "series";
                    seriesId = ((SeriesModel) baseModel).getSeries_id();
                    connectionId = String.valueOf(((SeriesModel) baseModel).getConnection_id());
                    seriesFavourite = action.equalsIgnoreCase("add");
                }
                // Cloud sync runs only when the remote flag is exactly "true" (case-sensitive), a
                // connection is present, and streamType is not empty. streamType has just been
                // set above, and clearState empties it again.
                if (remoteConfig != null && remoteConfig.getCloud_recent_fav().equals("true") && connectionInfo != null
                        && !streamType.equals("")) {
                    fetchCloudRecentFav();
                }
            }
        }.execute();

    }

    /**
     * Empties every pending-sync field. loadCallback calls it after each cloud response, whether
     * it succeeded or failed.
     */
    private void clearState() {
        isMovie = false;
        vodFavourite = false;
        seriesFavourite = false;
        seriesId = "";
        vodStreamId = "";
        connectionId = "";
        streamType = "";
    }

    /**
     * Builds and shows the header menu as a focusable popup below the anchor. Each item dismisses
     * the popup before acting.
     */
    private void openPopup(View anchor) {
        // Any earlier popup is dismissed first, so repeated menu presses do not stack windows.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        View popupView = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.layout_popup_header, null);
        LinearLayout llHome = popupView.findViewById(R.id.linear_home);
        LinearLayout llSorting = popupView.findViewById(R.id.linear_sorting);
        LinearLayout llSettings = popupView.findViewById(R.id.linear_settings);
        LinearLayout llRequestMoviesSeries = popupView.findViewById(R.id.linear_movies_series_request);
        LinearLayout llClose = popupView.findViewById(R.id.linear_close);
        LinearLayout llParentalSetting = popupView.findViewById(R.id.linear_parentalsetting);
        LinearLayout llShowHideArchive = popupView.findViewById(R.id.linear_showhidearchive);
        ((TextView) popupView.findViewById(R.id.txt_requestType))
                .setText(String.format("Request %s", baseModel instanceof VodModel ? "Movies" : "Series"));
        // The width comes from popup_dialog_width, the height wraps its content, and true makes
        // the popup focusable so a remote can move through its items.
        popupWindow = new PopupWindow(popupView,
                (int) activity.getResources().getDimension(R.dimen.popup_dialog_width), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Cleared first, then set again from the activity's current connection further down,
        // before any item can be clicked.
        popupConnectionInfo = null;
        RemoteConfigModel config = MyApplication.getRemoteConfig();
        // The request item is shown only when movie_show_request equals "true" ignoring case;
        // otherwise the layout's own visibility applies. Its label says "Movies" or "Series" to
        // match the model type.
        if (config.getMovie_show_request() != null
                && config.getMovie_show_request().equalsIgnoreCase("true")) {
            llRequestMoviesSeries.setVisibility(View.VISIBLE);
        }
        llRequestMoviesSeries.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                headerView.showRequestDialog(baseModel instanceof VodModel, connectionInfo);
            }
        });
        // There is nothing to sort on a detail page, so that item is always hidden.
        llSorting.setVisibility(View.GONE);
        popupConnectionInfo = activity.connectionInfo;
        LinearLayout llReportApp = popupView.findViewById(R.id.linear_report_app);
        // The report item is shown only when LiveClassicFragment.isEmailConfigured accepts the
        // remote config.
        if (LiveClassicFragment.isEmailConfigured(config)) {
            llReportApp.setVisibility(View.VISIBLE);
        } else {
            llReportApp.setVisibility(View.GONE);
        }
        llReportApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                new ChannelReporter().report(activity, popupConnectionInfo, "openpopupwithrequest movies series detail");
            }
        });
        // Home, parental control and settings use this copy, captured when the popup is built.
        final ConnectionInfoModel connection = popupConnectionInfo;
        llHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                // Home starts the dashboard only when a connection is known; otherwise it just
                // closes the popup.
                if (connection != null) {
                    Intent intent = new Intent(activity, DashBoardActivity.class);
                    intent.putExtra("connectionInfoModel", connection);
                    activity.startActivity(intent);
                }
            }
        });
        llParentalSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                // Opens the settings host for the parental-control request, using tag 3.
                Intent intent = new Intent(activity, SettingsFragmentActivity.class);
                intent.putExtra("req_name", RequestNames.PARENTAL_CONTROL);
                intent.putExtra("req_tag", 3);
                intent.putExtra("connectionInfoModel", connection);
                activity.startActivity(intent);
            }
        });
        llShowHideArchive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                // Flips the stored archive preference each time the item is clicked.
                if (MyApplication.getInstance().getPrefManager().isArchiveShown()) {
                    MyApplication.getInstance().getPrefManager().setArchiveShown(false);
                } else {
                    MyApplication.getInstance().getPrefManager().setArchiveShown(true);
                }
            }
        });
        // Hiding the settings item depends only on the stored preference; access on click is
        // checked against the remote config.
        if (MyApplication.getInstance().getPrefManager().isSettingsHidden()) {
            llSettings.setVisibility(View.GONE);
        } else {
            llSettings.setVisibility(View.VISIBLE);
        }
        llSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                // Settings open directly when allowed. When they are password-protected they open
                // only after the dialog accepts the password, and otherwise a no-permission toast
                // is shown.
                if (UtilMethods.isSettingsAllowed(config)) {
                    Intent intent = new Intent(activity, SettingListActivity.class);
                    intent.putExtra("connectionInfoModel", connection);
                    activity.startActivity(intent);
                } else if (UtilMethods.isSettingsPasswordProtected(config)) {
                    DialogUtils.showSettingsPasswordDialog(activity, new DialogCallbacks.PasswordListener() {
                        @Override
                        public void onCancel(Dialog dialog) {
                        }

                        @Override
                        public void onPasswordAccepted(Dialog dialog) {
                            Intent intent = new Intent(activity, SettingListActivity.class);
                            intent.putExtra("connectionInfoModel", connection);
                            activity.startActivity(intent);
                        }
                    });
                } else {
                    Toast.makeText(activity, activity.getResources().getString(R.string.no_permission), Toast.LENGTH_LONG).show();
                }
            }
        });
        llClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
        // Shown at zero offset directly below the anchor, which is the header menu button.
        if (popupWindow != null && anchor != null) {
            popupWindow.showAsDropDown(anchor, 0, 0);
        }
    }



    /**
     * Set in bindViews and replaced in handleCastSession. Both stay null on TV devices or when
     * getting the cast context failed.
     */
    private CastContext castContext;
    private CastSession castSession;
    private SessionManagerListener<CastSession> sessionListener;
    /**
     * Static, so every instance of this fragment sees the same values. showMediaInfo reads
     * castConnected to show the cast button, and onClick reads castPlaying to block local play.
     */
    public static boolean sessionStarted;
    public static boolean castConnected;
    public static boolean castPlaying;

    /**
     * The listener is added here and removed in onPause, so session changes reach this fragment
     * only while it is resumed.
     */
    @Override
    public void onResume() {
        if (castContext != null && sessionListener != null)
            castContext.getSessionManager().addSessionManagerListener(sessionListener, CastSession.class);
        super.onResume();
    }

    /**
     * Removing the same listener object that onResume added keeps it from being registered more
     * than once across pause and resume cycles.
     */
    @Override
    public void onPause() {
        if (castContext != null && sessionListener != null)
            castContext.getSessionManager().removeSessionManagerListener(sessionListener, CastSession.class);
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Prepares the URL on a background task, then queues it on the current cast session on the
     * main thread. On success it sets castPlaying and castConnected and relabels the cast button.
     */
    @SuppressLint("StaticFieldLeak")
    public void playOnCast(String url) {

        new BackgroundTask<Void, Void>() {

            @Override
            public Void doInBackground(Void... voids) {
                // Every ".ts" in the URL becomes ".m3u8", so "a.ts" turns into "a.m3u8".
                playUrl = url.replace(".ts", ".m3u8");
                try {
                    URL ur = new URL(playUrl);
                    // Redirects are followed in the background so the receiver gets the final URL.
                    // If resolving fails, the rewritten URL is kept.
                    playUrl = LiveClassicFragment.resolveRedirect(ur).toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public void onPostExecute(Void unused) {
                super.onPostExecute(unused);
                // The content type is taken from the rewritten input URL, not the resolved one.
                // "x.ts" gives application/x-mpegurl, and "x.mp4" gives video/mp4. The poster URL
                // serves as both images.
                castMediaInfo = UtilMethods.createMediaInfo(displayName, "", "", 333, playUrl,
                        url.replace(".ts", ".m3u8").contains(".m3u8") ? "application/x-mpegurl" : "video/mp4", posterImage, posterImage, null);
                if (castMediaInfo != null) {
                    // When the stored session is not connected, castConnected is cleared and the
                    // cast button is hidden.
                    if (castSession != null && castSession.isConnected()) {
                        if (castSession != null && !castSession.isConnected()) {
                            castSession.isConnecting();
                        }
                        // A single-item queue with autoplay and a 20-second preload.
                        MediaQueueItem mediaQueueItem = new MediaQueueItem.Builder(castMediaInfo)
                                .setAutoplay(true)
                                .setPreloadTime(20.0)
                                .build();
                        MediaQueueItem[] queueItems = {mediaQueueItem};
                        // The session is fetched again from the shared context, because the stored
                        // one may be stale by the time the background work finishes. A missing or
                        // disconnected session clears castConnected and stops here.
                        CastContext castContext = CastContext.getSharedInstance(activity);
                        CastSession currentCastSession = castContext.getSessionManager().getCurrentCastSession();
                        if (currentCastSession == null || !currentCastSession.isConnected()) {
                            castConnected = false;
                            return;
                        }
                        // Starts at item 0 with repeat off.
                        currentCastSession.getRemoteMediaClient().queueLoad(queueItems, 0, MediaStatus.REPEAT_MODE_REPEAT_OFF, null);
                        castPlaying = true;
                        castConnected = true;
                        btnPlayWithCast.setText("Playing on cast");
                    } else {
                        castConnected = false;
                        btnPlayWithCast.setVisibility(View.GONE);
                    }
                }
            }
        }.execute();
    }

    /**
     * Creates the session listener. Started and resumed sessions go to handleCastSession; a failed
     * start, an ended session or a failed resume go to resetCastState. The other events are
     * ignored.
     */
    private void setupCastListener() {
        sessionListener = new SessionManagerListener<CastSession>() {
            @Override
            public void onSessionStarted(CastSession session, String s) {
                handleCastSession(session);
            }

            @Override
            public void onSessionResumed(CastSession session, boolean wasSuspended) {
                handleCastSession(session);
            }

            @Override
            public void onSessionStarting(CastSession castSession) {
            }

            @Override
            public void onSessionResuming(CastSession castSession, String s) {
            }

            @Override
            public void onSessionEnding(CastSession castSession) {
            }

            @Override
            public void onSessionStartFailed(CastSession castSession, int i) {
                resetCastState();
            }


            @Override
            public void onSessionEnded(CastSession castSession, int i) {
                resetCastState();
            }

            @Override
            public void onSessionResumeFailed(CastSession castSession, int i) {
                resetCastState();
            }

            @Override
            public void onSessionSuspended(CastSession castSession, int i) {
            }

            // Marks cast as connected, adopts the new session and tries to reload media that was
            // already built.
            private void handleCastSession(CastSession session) {
                castConnected = true;
                castSession = session;
                // This does nothing until playOnCast has built castMediaInfo in this fragment.
                loadOnCast(0, true);

                //set visibility of playwithcast button
                if (baseModel != null && baseModel instanceof VodModel && !AppUtils.isTvDevice(activity)) {
                    // The cast button is offered only for movies and never on a TV device.
                    btnPlayWithCast.setVisibility(View.VISIBLE);
                } else {
                    btnPlayWithCast.setVisibility(View.GONE);
                }

            }

            // Clears both static flags and hides the cast button if it is visible or invisible.
            private void resetCastState() {
                castConnected = false;
                castPlaying = false;
                if (btnPlayWithCast != null && btnPlayWithCast.getVisibility() == View.VISIBLE
                        || btnPlayWithCast.getVisibility() == View.INVISIBLE) {
                    btnPlayWithCast.setVisibility(View.GONE);
                }
            }
        };
    }

    /**
     * Loads castMediaInfo straight onto the remote client, starting at position and with autoplay
     * as given. It returns quietly when there is no session, no remote client or no media.
     */
    private void loadOnCast(int position, boolean autoPlay) {
        if (castSession == null) {
            return;
        }
        RemoteMediaClient remoteMediaClient = castSession.getRemoteMediaClient();
        if (remoteMediaClient == null) {
            return;
        }
        if (castMediaInfo == null) {
            return;
        }

        // A one-shot callback: it unregisters itself on the first status update, so it does not
        // pile up across reloads.
        remoteMediaClient.registerCallback(new RemoteMediaClient.Callback() {
            @Override
            public void onStatusUpdated() {
                remoteMediaClient.unregisterCallback(this);
            }
        });

        // Uses a direct load rather than the queue that playOnCast uses.
        remoteMediaClient.load(new MediaLoadRequestData.Builder()
                .setMediaInfo(castMediaInfo)
                .setAutoplay(autoPlay)
                .setCurrentTime(position)
                .build());
    }

    /**
     * Posts the pending favourite change to the cloud URL taken from the remote config. Each
     * callback is forwarded to loadCallback, so a success or an error both end in clearState.
     */
    private void fetchCloudRecentFav() {
        String fetch_cloud_account_url = remoteConfig.getCloud_recent_fav_url();

        // The body is built now from the fields that updateFavourite filled in, so later changes
        // to those fields do not affect this request. Other calls go to loadCallback.
        final RequestBody requestBody = loadCallback.buildRequest();
        // The null argument passes no extra data to CloudSyncTask; the form body reaches it only
        // through buildRequest.
        new CloudSyncTask(activity, CloudSyncTask.POST, fetch_cloud_account_url, null, new ApiCallback() {
            @Override
            public void onSuccess() {
                loadCallback.onSuccess();
            }

            @Override
            public void onStream(@Nullable InputStream stream) {
                loadCallback.onStream(stream);
            }

            @Override
            public void onStart() {
                loadCallback.onStart();
            }

            @Override
            public void onError(String error, int errorcode) {
                loadCallback.onError(error, errorcode);
            }

            @Override
            public HashMap<String, String> getHeaders() {
                return loadCallback.getHeaders();
            }

            @Override
            public void onResponse(String response) {
                loadCallback.onResponse(response);
            }

            @Override
            public RequestBody buildRequest() {
                return requestBody;
            }
        }).execute();
    }



}
