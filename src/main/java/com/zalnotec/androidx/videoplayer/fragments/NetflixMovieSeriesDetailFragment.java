/*
 * Shows the detail screen for one movie or series, loads its full metadata and lets the user play
 * it, watch a trailer, cast it or mark it as a favourite. The load runs in a fixed order: onCreate
 * reads the arguments and the host's connection, onCreateView binds views and calls
 * loadMediaDetails, and StreamLoader reports back through the LoadListener callbacks. Those
 * callbacks fill the views, and for a series they also build the season grid and the per-season
 * episode groups. setupViewModel runs in onViewCreated, so detailViewModel is null until then. A
 * favourite toggle writes the local database first. It then stores pending sync fields that
 * requestListener turns into a form body, and those fields are cleared when the cloud call
 * answers. The static cast flags are shared by every instance and are updated by the session
 * listener and the cast playback path.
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
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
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

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.fragment.app.Fragment;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.mediarouter.app.MediaRouteButton;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.gson.Gson;
import com.zalnotec.androidx.videoplayer.MyApplication;
import com.zalnotec.androidx.videoplayer.activities.CategoryListActivity;
import com.zalnotec.androidx.videoplayer.activities.DashBoardActivity;
import com.zalnotec.androidx.videoplayer.activities.FetchDataActivity;
import com.zalnotec.androidx.videoplayer.activities.MovieSeriesActivity;
import com.zalnotec.androidx.videoplayer.activities.NetflixMovieSeriesDetailActivity;
import com.zalnotec.androidx.videoplayer.activities.SettingListActivity;
import com.zalnotec.androidx.videoplayer.activities.SettingsFragmentActivity;
import com.zalnotec.androidx.videoplayer.database.AppDatabase;
import com.zalnotec.androidx.videoplayer.models.BaseModel;
import com.zalnotec.androidx.videoplayer.models.ConnectionInfoModel;
import com.zalnotec.androidx.videoplayer.models.HomeContentGroup;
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
import com.zalnotec.androidx.videoplayer.views.LiveHorizontalGridView;
import com.prime.tv.player.R;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import unnamed.ContentType;
import unnamed.AppConstants;
import unnamed.AppUtils;
import unnamed.ApiCallback;
import unnamed.ChannelReporter;
import unnamed.CloudSyncTask;
import unnamed.DetailViewModel;
import unnamed.DialogCallbacks;
import unnamed.DialogUtils;
import unnamed.LoadListener;
import unnamed.RequestNames;
import unnamed.ViewModelFactory;
import unnamed.BackgroundTask;
import unnamed.FavouriteChangedEvent;
import unnamed.AnalyticsTracker;
import unnamed.ItemFavouriteEvent;
import unnamed.SeasonsAdapter;
import unnamed.StreamLoader;
import unnamed.TmdbHelper;
import unnamed.DependencyProvider;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.greenrobot.eventbus.EventBus;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Acts as the click handler for every button bound in bindViews and as the LoadListener that
 * StreamLoader calls while it fetches details.
 */
public class NetflixMovieSeriesDetailFragment extends Fragment implements View.OnClickListener, LoadListener {

    public final String TAG = "NFMovieSeriesFrag";
    public static final String ARG_BASE_MODEL = "baseModel";
    public static final String ARG_PARAM2 = "param2";
    /**
     * Holds the poster URL of the most recent Glide load; it is static, so it keeps the value of
     * whichever instance loaded last.
     */
    public static String lastPosterUrl = "";
    /**
     * Becomes true once a queue has been sent to a cast receiver and false when the session ends;
     * while it is true the local play button only shows a toast.
     */
    public static boolean isPlayingOnCast = false;
    /**
     * Set by the session listener and the cast playback path, and read by bindMediaInfo to decide
     * whether the play-with-cast button is offered for a movie.
     */
    public static boolean isCastConnected;
    public static boolean isCastLoading;
    /**
     * youtubeId is taken from the bound media info; the trailer click handler checks it again
     * before building the watch URL.
     */
    public String argParam2, youtubeId = "";
    public BaseModel baseModel;
    public TextView
            titleText,
            directorText,
            releaseDateText,
            genreText,
            durationText,
            castText,
            descriptionText,
            plotText,
            playButton,
            playWithCastButton,
            trailerButton,
            episodesButton,
            seasonsButton,
            addFavouriteButton,
            removeFavouriteButton,
            errorText;
    public ImageView previewTitle, posterImage, backdropImage, favouriteIcon;
    public View playLayout, trailerLayout, addFavouriteLayout, removeFavouriteLayout;
    public RatingBar ratingBar;
    public ProgressBar progressBar;
    public LiveHorizontalGridView seasonGrid;
    public LinearLayout seriesButtonsLayout, directedByLayout, releaseDateLayout, genreLayout, durationLayout, castLayout, plotLayout;
    public ConstraintLayout mainLayout, controlDescLayout;
    public Guideline separatorGuideline;
    /**
     * Copied from the host activity in onCreate; if it is null, loadMediaDetails does nothing and
     * the favourite sync is skipped.
     */
    public ConnectionInfoModel connectionInfo;
    /**
     * Read once, when the fragment instance is constructed, not each time the cloud flag is
     * checked.
     */
    public RemoteConfigModel remoteConfig = MyApplication.getRemoteConfig();
    public SeriesInfoModel seriesInfo;
    /**
     * Pending favourite sync state: toggleFavourite fills these four fields,
     * requestListener.buildRequest reads them and clearFavouriteFields resets them to empty; an
     * empty streamType means nothing is queued for sync.
     */
    public String streamType = "";
    public boolean isFavourite;
    public String favouriteStreamId = "";
    public String favouriteSeriesIdValue = "";
    public String connectionId = "";
    public String title = "";
    public String posterUrl = "";
    /**
     * Receives the rewritten and redirect-resolved stream address that playOnCast builds on a
     * worker thread.
     */
    public String castUrl = "";
    public MediaInfo mediaInfo;
    public CastContext castContext;
    public CastSession castSession;
    public SessionManagerListener<CastSession> castSessionListener;
    /**
     * Endpoint handed to StreamLoader: either the domain plus /player_api.php, or the URL that
     * FetchDataActivity.buildApiUrl builds in code mode.
     */
    public String playUrl = "";
    /**
     * contentId is the stream id for a movie or the series id for a series; the favourite lookups
     * in bindMediaInfo query by it.
     */
    public String contentId, containerExtension;
    public NetflixMovieSeriesDetailActivity activity;
    public PopupWindow popupWindow;
    /**
     * Mirrors the view model's selected season position; -1 means no selection, and moveFocusUp
     * treats 0 as the cue to move focus back into the season grid.
     */
    public int focusedItemPosition = -1;
    public boolean isReady = false;
    public SeasonsAdapter seasonsAdapter;
    public TextView lblDirector, lblReleaseDate, lblGenre, lblDuration, lblCast, lblPlot;
    public MediaRouteButton castButton;
    public String titleValue;
    public DetailViewModel detailViewModel;
    public Drawable drawable = null;
    /**
     * Connection used by the popup's report action; showRequestPopup resets it to null and then
     * fills it from the host activity each time the popup opens.
     */
    public ConnectionInfoModel requestConnection = null;

    /**
     * These flags choose the reqtype of the sync body: isMovie picks which adding flag is read,
     * and that flag maps to "add" or "del".
     */
    public boolean isMovie = false;
    public boolean isMovieFavAdding = false, isSeriesFavAdding = false;

    public NetflixMovieSeriesDetailFragment() {
    }

    /**
     * Puts the model and the second string into the argument bundle so that onCreate can read them
     * back, including after the fragment is recreated.
     */
    public static NetflixMovieSeriesDetailFragment newInstance(BaseModel baseModel, String param2) {
        NetflixMovieSeriesDetailFragment fragment = new NetflixMovieSeriesDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_BASE_MODEL, baseModel);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a NetflixMovieSeriesDetailActivity, or this cast throws; the connection
        // is read here so that it is set before onCreateView starts the load.
        activity = (NetflixMovieSeriesDetailActivity) getActivity();
        connectionInfo = activity.connectionInfo;
        // Without arguments, baseModel stays null and loadMediaDetails returns without loading
        // anything.
        if (getArguments() != null) {
            baseModel = (BaseModel) getArguments().getParcelable(ARG_BASE_MODEL);
            argParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // bindViews must run before loadMediaDetails, because the fallback binding and the loader
        // callbacks write straight into the bound views.
        View view = inflater.inflate(R.layout.fragment_movie_series_detail_netflix, container, false);
        bindViews(view);
        loadMediaDetails();

        return view;
    }



    @Override
    public void onResume() {
        // castContext is null on TV devices or when Cast setup threw, so no listener is registered
        // in those cases; the listener is attached only while the fragment is resumed.
        if (castContext != null && castSessionListener != null) {
            castContext.getSessionManager().addSessionManagerListener(castSessionListener, CastSession.class);
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        // Removes the listener that onResume added, so session events stop reaching views that are
        // no longer in front.
        if (castContext != null && castSessionListener != null) {
            castContext.getSessionManager().removeSessionManagerListener(castSessionListener, CastSession.class);
        }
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
     * Finds every view, routes each button and its container to onClick, and on non-TV devices
     * builds the cast session listener and picks up any cast session already running.
     */
    private void bindViews(View view) {
        titleText = view.findViewById(R.id.tv_name);
        posterImage = view.findViewById(R.id.iv_poster);
        previewTitle = view.findViewById(R.id.preview_title);
        favouriteIcon = view.findViewById(R.id.iv_favourite);

        directedByLayout = view.findViewById(R.id.ll_directedBy);
        directorText = view.findViewById(R.id.tv_directedBy);

        releaseDateLayout = view.findViewById(R.id.ll_releaseDate);
        releaseDateText = view.findViewById(R.id.tv_releaseDate);

        genreLayout = view.findViewById(R.id.ll_genre);
        genreText = view.findViewById(R.id.tv_genre);

        durationLayout = view.findViewById(R.id.ll_duration);
        durationText = view.findViewById(R.id.tv_duration);

        castLayout = view.findViewById(R.id.ll_cast);
        castText = view.findViewById(R.id.tv_cast);

        plotLayout = view.findViewById(R.id.ll_plot);
        plotText = view.findViewById(R.id.tv_plot);

        playButton = view.findViewById(R.id.tv_btn_play);
        playLayout = view.findViewById(R.id.llPlay);

        playWithCastButton = view.findViewById(R.id.tv_btn_playwithcast);

        trailerButton = view.findViewById(R.id.tv_btn_trailer);
        seriesButtonsLayout = view.findViewById(R.id.ll_series_btn);
        trailerLayout = view.findViewById(R.id.llTrailer);

        seasonsButton = view.findViewById(R.id.tv_btn_seasons);
        episodesButton = view.findViewById(R.id.tv_btn_episodes);

        addFavouriteButton = view.findViewById(R.id.tv_btn_add_favourite);
        addFavouriteLayout = view.findViewById(R.id.cl_btn_add_favourite);
        removeFavouriteLayout = view.findViewById(R.id.cl_btn_remove_favourite);


        removeFavouriteButton = view.findViewById(R.id.tv_btn_remove_favourite);
        errorText = view.findViewById(R.id.tv_error);
        descriptionText = view.findViewById(R.id.tv_description);
        mainLayout = view.findViewById(R.id.ll_main);
        controlDescLayout = view.findViewById(R.id.clControlDes);
        progressBar = view.findViewById(R.id.pb);
        ratingBar = view.findViewById(R.id.rb);
        backdropImage = view.findViewById(R.id.image_backdrop);

        seasonGrid = view.findViewById(R.id.hgSeason);
        separatorGuideline = view.findViewById(R.id.glSeparator1);

        // The focus listener on the season grid reacts to nothing; focus movement is handled in
        // moveFocusUp and moveFocusDown.
        seasonGrid.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

            }
        });
        // The text button and the layout around it both go to onClick, which maps each pair of ids
        // to the same action.
        playButton.setOnClickListener(this);
        playLayout.setOnClickListener(this);
        playWithCastButton.setOnClickListener(this);
        trailerButton.setOnClickListener(this);
        trailerLayout.setOnClickListener(this);
        seasonsButton.setOnClickListener(this);
        episodesButton.setOnClickListener(this);
        addFavouriteLayout.setOnClickListener(this);
        addFavouriteButton.setOnClickListener(this);
        removeFavouriteButton.setOnClickListener(this);

        removeFavouriteLayout.setOnClickListener(this);

        lblDirector = view.findViewById(R.id.txt_lable_director);
        lblReleaseDate = view.findViewById(R.id.txt_lable_rdate);
        lblGenre = view.findViewById(R.id.txt_lable_genre);
        lblDuration = view.findViewById(R.id.txt_lable_duration);
        lblCast = view.findViewById(R.id.txt_lable_cast);
        lblPlot = view.findViewById(R.id.txt_lable_plot);
        // Marks each label as selected, which TextView needs before a marquee ellipsize set in the
        // layout will scroll.
        lblPlot.setSelected(true);
        lblCast.setSelected(true);
        lblDuration.setSelected(true);
        lblGenre.setSelected(true);
        lblReleaseDate.setSelected(true);
        lblDirector.setSelected(true);


        // The listener is created before CastContext is looked up, so castSessionListener can
        // exist even if getSharedInstance throws; castContext then stays null and onResume and
        // onPause skip registration.
        if (!AppUtils.isTvDevice(activity)) {
            try {
                setupCastListener();
                castContext = CastContext.getSharedInstance(activity);
                castSession = castContext.getSessionManager().getCurrentCastSession();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }


    /**
     * Fallback binding used when no credentials are available: only the name and poster are
     * copied, so every other field goes through bindMediaInfo's empty-value path and shows "N/A".
     * A model that is neither VodModel nor SeriesModel binds nothing.
     */
    private void bindBasicInfo(BaseModel baseModel) {
        MediaInfoModel mediaInfoModel = new MediaInfoModel();
        if (baseModel instanceof VodModel) {
            VodModel vodModel = (VodModel) baseModel;
            mediaInfoModel.setName(vodModel.getName());
            mediaInfoModel.setPoster_image(vodModel.getStream_icon());
            bindMediaInfo("movie", mediaInfoModel);
        } else if (baseModel instanceof SeriesModel) {
            SeriesModel seriesModel = (SeriesModel) baseModel;
            mediaInfoModel.setName(seriesModel.getName());
            mediaInfoModel.setPoster_image(seriesModel.getStream_icon());
            bindMediaInfo("series", mediaInfoModel);
        }
    }

    /**
     * Copies one MediaInfoModel into the views, chooses which buttons show for the given media
     * type, moves focus, loads the images and starts a background favourite lookup that settles
     * the add and remove buttons. When the model or the activity is null, only the progress bar is
     * hidden.
     */
    private void bindMediaInfo(String media_type, MediaInfoModel mediamediaInfoModel) {
        progressBar.setVisibility(View.GONE);
        if (mediamediaInfoModel != null && activity != null) {
            String directedBy = mediamediaInfoModel.getDirector();
            String releaseDate = mediamediaInfoModel.getRelease_date();
            String genre = mediamediaInfoModel.getGenre();
            String cast = mediamediaInfoModel.getCasts();
            String plot = mediamediaInfoModel.getPlot();
            String shortPlot = mediamediaInfoModel.getPlot();

           posterUrl = mediamediaInfoModel.getPoster_image();
            String backPosterUrl = mediamediaInfoModel.getBack_image();

            String rating = String.valueOf(mediamediaInfoModel.getRating());
            String nameFromInfo = mediamediaInfoModel.getName();

            youtubeId = mediamediaInfoModel.getYoutube_id();

            String duration = mediamediaInfoModel.getDuration();

            // The trailer row appears for any non-null id, including an empty one; the click
            // handler then falls through to the trailer error toast.
            if (youtubeId != null) {
                trailerLayout.setVisibility(View.VISIBLE);
            } else {
                trailerLayout.setVisibility(View.GONE);
            }


            // For a movie, the play-with-cast button needs both the static connected flag and a
            // non-TV device.
            if(media_type.equals("movie")) {
                seriesButtonsLayout.setVisibility(View.GONE);

                playLayout.setVisibility(View.VISIBLE);

                if (isCastConnected && !AppUtils.isTvDevice(activity)) {
                    playWithCastButton.setVisibility(View.VISIBLE);
                } else {
                    playWithCastButton.setVisibility(View.GONE);
                }
                plotLayout.setVisibility(View.GONE);
                durationLayout.setVisibility(View.VISIBLE);
                descriptionText.setVisibility(View.VISIBLE);
                playLayout.requestFocus();
            }else if(media_type.equals("series")) {
                // A series that cannot be played directly hides both play and the series buttons,
                // so focus goes to the trailer or to a favourite button. isFavourite still holds
                // its earlier value here, because the database lookup below has not run yet; in a
                // new fragment that value is false.
                if (FetchDataActivity.canPlayDirectly(connectionInfo)) {
                    playLayout.setVisibility(View.VISIBLE);
                    seriesButtonsLayout.setVisibility(View.GONE);
                    playLayout.requestFocus();

                } else {
                    seriesButtonsLayout.setVisibility(View.GONE);
                    playLayout.setVisibility(View.GONE);
                    if (trailerLayout.getVisibility() == View.VISIBLE) {
                        trailerLayout.requestFocus();
                    } else {
                        if (isFavourite) {
                            removeFavouriteLayout.requestFocus();
                        } else {
                            addFavouriteLayout.requestFocus();
                        }
                    }
                }
                plotLayout.setVisibility(View.GONE);
                durationLayout.setVisibility(View.GONE);
                descriptionText.setVisibility(View.VISIBLE);
            }



            // Each text field shows its value only when it is non-null, non-empty and free of the
            // substring "null"; for example, "null" or "null, null" becomes "N/A".
            if (directedBy != null && directedBy.length() > 0 && !directedBy.contains("null")) {
                directorText.setText(directedBy);

            } else {
                directorText.setText("N/A");
            }

            if (releaseDate != null && releaseDate.length() > 0 && !releaseDate.contains("null")) {
                releaseDateText.setText(releaseDate);
            } else {
                releaseDateText.setText("N/A");
            }

            if (genre != null && genre.length() > 0 && !genre.contains("null")) {
                genreText.setText(genre);
            } else {
                genreText.setText("N/A");
            }

            if (cast != null && cast.length() > 0 && !cast.contains("null")) {
                castText.setText(cast);
            } else {
                castText.setText("N/A");
            }

            if (plot != null && plot.length() > 0 && !plot.contains("null")) {
                plotText.setText(plot);
            } else {
                plotText.setText("N/A");
            }

            // Unlike the other fields, the description falls back to an empty string rather than
            // "N/A".
            if (shortPlot != null && shortPlot.length() > 0 && !shortPlot.contains("null")) {
                descriptionText.setText(shortPlot);
            } else {
                descriptionText.setText("");
            }



            // the duration arrives in seconds
            if (duration != null && !duration.equalsIgnoreCase("N/A") && !duration.contains("null")) {
                try {
                    long value = Long.parseLong(duration) * 1000;
                    duration = UtilMethods.formatDuration(value,true);

                } catch (Exception e) {

                }
            }
            if (duration != null && duration.length() > 0 && !duration.contains("null")) {
                durationText.setText(duration);
            } else {
                durationText.setText("N/A");
            }

            // The rating is halved to fit a five-star bar, so 7.4 becomes 3.7. A value that
            // Float.valueOf cannot parse, such as "null", hides the bar instead.
            if (!rating.equalsIgnoreCase("")) {
                ratingBar.setVisibility(View.VISIBLE);
                try {
                    float displayRating = Float.valueOf(rating);
                    float ratingDivide = displayRating / 2;
                    ratingBar.setRating(ratingDivide);
                } catch (Exception e) {
                    ratingBar.setVisibility(View.GONE);
                }
            } else {
                ratingBar.setVisibility(View.GONE);
            }

            UtilMethods.log("name123_", String.valueOf(nameFromInfo));

            // title is reused as the media title when playOnCast builds the cast metadata.
            if (nameFromInfo != null && nameFromInfo.length() > 0) {
                title = nameFromInfo;
            } else {
                title = "N/A";
            }
            RequestOptions requestOptions = new RequestOptions();
            requestOptions = requestOptions.placeholder(R.drawable.cover_vod);
            // Glide refuses to start a load for a destroyed activity, so each image load is
            // guarded; lastPosterUrl is updated only when the poster load is started.
            if (!activity.isDestroyed()) {
                Glide.with(activity).load(posterUrl).apply(requestOptions).into(posterImage);
                lastPosterUrl = posterUrl;
            }
            if (!activity.isDestroyed()) {
                Glide.with(activity).load(backPosterUrl).into(backdropImage);
            }


            // Looks up the favourite flag for this connection's uid and contentId off the main
            // thread. A null list or an exception leaves isFavourite unchanged, and an empty list
            // means not a favourite. The post step then shows exactly one of the add and remove
            // buttons.
            if ((media_type.equals("movie"))) {
                new BackgroundTask<Object, Object>() {
                    @Override
                    public Object doInBackground(Object... voids) {
                        try {
                            List<VodModel> vodModels = AppDatabase.getInstance(getHostActivity()).getFavouriteVods(getConnectionInfo().getUid(), contentId);
                            if (vodModels != null) {
                                if (vodModels.isEmpty()) {
                                    isFavourite = false;
                                } else {
                                    isFavourite = vodModels.get(0).isFavourite();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        return null;
                    }

                    @Override
                    public void onPostExecute(@Nullable Object genericObject) {
                        super.onPostExecute(genericObject);
                        if (isFavourite) {
                            favouriteIcon.setVisibility(View.VISIBLE);
                            addFavouriteLayout.setVisibility(View.GONE);
                            removeFavouriteLayout.setVisibility(View.VISIBLE);
                        } else {
                            favouriteIcon.setVisibility(View.GONE);
                            addFavouriteLayout.setVisibility(View.VISIBLE);
                            removeFavouriteLayout.setVisibility(View.GONE);
                        }

                    }
                }.execute();
            } else if ((media_type.equals("series"))) {
                // Same lookup for a series, keyed by the series id stored in contentId.
                new BackgroundTask<Object, Object>() {
                    @Override
                    public Object doInBackground(Object... voids) {
                        try {
                            List<SeriesModel> series = AppDatabase.getInstance(getHostActivity()).getFavouriteSeriesById(getConnectionInfo().getUid(), contentId);
                            if (series != null) {
                                if (series.isEmpty()) {
                                    isFavourite = false;
                                } else {
                                    isFavourite = series.get(0).isFavourite();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        return null;
                    }

                    @Override
                    public void onPostExecute(@Nullable Object genericObject) {
                        super.onPostExecute(genericObject);
                        if (isFavourite) {
                            favouriteIcon.setVisibility(View.VISIBLE);
                            addFavouriteLayout.setVisibility(View.GONE);
                            removeFavouriteLayout.setVisibility(View.VISIBLE);
                        } else {
                            favouriteIcon.setVisibility(View.GONE);
                            addFavouriteLayout.setVisibility(View.VISIBLE);
                            removeFavouriteLayout.setVisibility(View.GONE);
                        }

                    }
                }.execute();
            }

        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The series info travels through the application singleton, not as an extra; it is
            // null until onDetailLoaded has run for a series.
            case R.id.tv_btn_seasons: {
                Intent seasonsIntent = new Intent(activity, CategoryListActivity.class);
                seasonsIntent.putExtra("connectionInfoModel", connectionInfo);
                seasonsIntent.putExtra("media_type", "seasons");
                MyApplication.getInstance().setSeriesInfoModel(seriesInfo);
                activity.startActivity(seasonsIntent);
                break;
            }
            case R.id.tv_btn_episodes: {
                Intent intent = new Intent(activity, MovieSeriesActivity.class);
                intent.putExtra("media_type", "episodes");
                intent.putExtra("connectionInfoModel", connectionInfo);
                MyApplication.getInstance().setSeriesInfoModel(seriesInfo);
                intent.putExtra("poster_image", posterUrl);

                // Launched through the fragment's own startActivity, where the seasons case
                // launches through the host activity.
                startActivity(intent);
                break;
            }

            case R.id.tv_btn_play:
            case R.id.llPlay: {
                // Local playback is blocked while a cast receiver is playing. The player package
                // preference is picked by model type, and the movie preference serves as the
                // default for any other type.
                if(!isPlayingOnCast) {
                    String playerType;

                    if (baseModel instanceof VodModel) {
                        playerType = MyApplication.getInstance().getPrefManager().getVodPlayerPackage();
                    } else if (baseModel instanceof SeriesModel) {
                        playerType = MyApplication.getInstance().getPrefManager().getEpisodePlayerPackage();
                    } else {
                        playerType = MyApplication.getInstance().getPrefManager().getVodPlayerPackage();

                    }

                    AppUtils.play(activity, connectionInfo, baseModel, playerType, null, false);
                }else{
                    Toast.makeText(activity,"Please stop cast to play here",Toast.LENGTH_SHORT).show();
                }

                break;
            }

            // AppUtils.play is given a callback and told whether a cast session is connected; when
            // it returns a PlayerModel in the first result slot, that media URL is sent to the
            // receiver.
            case R.id.tv_btn_playwithcast:{
                String playerType = MyApplication.getInstance().getPrefManager().getVodPlayerPackage();
                AppUtils.PlaybackCallback cb = new AppUtils.PlaybackCallback() {
                    @Override
                    public void onResult(Object... results) {
                        if (results != null) {
                            Object data = results[0];
                            if (data instanceof PlayerModel) {
                                PlayerModel model = (PlayerModel) data;
                                playOnCast(model.getMedia_url());
                                Toast.makeText(getHostActivity(),"Currently playing with Cast",Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                };
                AppUtils.play(activity,connectionInfo,baseModel,playerType,cb,castSession != null && castSession.isConnected());
                break;
            }
            case R.id.llTrailer:
            case R.id.tv_btn_trailer: {
                // The trailer needs an id that is neither empty nor the text "null". The
                // explicit-package intent can still fail to resolve, which gives a toast; when no
                // listed package is installed at all, the in-app TrailerActivity plays the id.
                if (youtubeId != null && !youtubeId.equalsIgnoreCase("") && !youtubeId.equalsIgnoreCase("null")) {
                    // first installed YouTube app wins
                    String installedYouTubePackage = null;
                    for (String pkg : AppConstants.YOUTUBE_PACKAGES) {
                        if (UtilMethods.isPackageInstalled(requireContext(), pkg)) {
                            installedYouTubePackage = pkg;
                            break;
                        }
                    }

                    if (installedYouTubePackage != null) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setPackage(installedYouTubePackage);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.setData(Uri.parse("https://www.youtube.com/watch?v=" + youtubeId));
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(activity, "Please install youtube from Store", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        startActivity(new Intent(activity, com.zalnotec.androidx.videoplayer.activities.TrailerActivity.class).putExtra("youtube_id", youtubeId));
                    }

                } else {
                    Toast.makeText(activity, activity.getResources().getString(R.string.str_trailer_error), Toast.LENGTH_SHORT).show();
                }
                break;
            }

            // Both favourite pairs go through toggleFavourite; any action other than "add" counts
            // as removal.
            case R.id.tv_btn_add_favourite:
            case R.id.cl_btn_add_favourite:{

                toggleFavourite("add", baseModel);

                break;
            }
            case R.id.tv_btn_remove_favourite:
            case R.id.cl_btn_remove_favourite:{

                toggleFavourite("remove", baseModel);

                break;
            }

        }
    }

    /**
     * The database write runs on a background task, and the in-memory model's flag is set as well,
     * so the same baseModel object stays in step. The post step swaps the add and remove buttons,
     * moves focus to whichever is now shown and posts two EventBus events. It then records the
     * pending sync fields and, when the remote config flag is the text "true", sends them to the
     * cloud.
     */
    @SuppressLint("StaticFieldLeak")
    private void toggleFavourite(String action, BaseModel model) {

        BackgroundTask<Void, Void> favouriteTask = new BackgroundTask<Void, Void>() {
            @Override
            public Void doInBackground(Void... genericObjects) {
                // A model that is neither VodModel nor SeriesModel skips the database, but the
                // post step below still flips the buttons and posts the events.
                if (model instanceof VodModel) {
                    VodModel vodModel = (VodModel) model;
                    if (action.equalsIgnoreCase("add")) {
                        AppDatabase appDatabase = AppDatabase.getInstance(getHostActivity());
                        appDatabase.updateVodFavourite(vodModel.getConnection_id(), vodModel.getStream_id(), true);
                        vodModel.setFavourite(true);
                    } else {
                        UtilMethods.log("favo1234_eee","elseee");
                        AppDatabase appDatabase = AppDatabase.getInstance(getHostActivity());
                        appDatabase.updateVodFavourite(vodModel.getConnection_id(), vodModel.getStream_id(), false);
                        vodModel.setFavourite(false);
                    }

                } else if (model instanceof SeriesModel) {

                    SeriesModel seriesModel = (SeriesModel) model;
                    if (action.equalsIgnoreCase("add")) {
                        AppDatabase appDatabase = AppDatabase.getInstance(getHostActivity());
                        appDatabase.setSeriesFavourite(seriesModel.getConnection_id(), seriesModel.getSeries_id(), true);
                        seriesModel.setFavourite(true);
                    } else {
                        AppDatabase appDatabase = AppDatabase.getInstance(getHostActivity());
                        appDatabase.setSeriesFavourite(seriesModel.getConnection_id(), seriesModel.getSeries_id(), false);
                        seriesModel.setFavourite(false);
                    }
                }

                return null;
            }

            @Override
            public void onPostExecute(Void object) {
                super.onPostExecute(object);
                if (action.equalsIgnoreCase("add")) {
                    favouriteIcon.setVisibility(View.VISIBLE);
                    addFavouriteLayout.setVisibility(View.GONE);
                    removeFavouriteLayout.setVisibility(View.VISIBLE);
                    removeFavouriteLayout.requestFocus();
                    // The item event carries the host activity's removeFavouriteLayout field, not
                    // this fragment's view of the same name.
                    EventBus.getDefault().post(new ItemFavouriteEvent(true, getHostActivity().removeFavouriteLayout, model));
                } else {
                    favouriteIcon.setVisibility(View.GONE);
                    addFavouriteLayout.setVisibility(View.VISIBLE);
                    removeFavouriteLayout.setVisibility(View.GONE);
                    addFavouriteLayout.requestFocus();
                    EventBus.getDefault().post(new ItemFavouriteEvent(false, getHostActivity().removeFavouriteLayout, model));
                }


                EventBus.getDefault().post(new FavouriteChangedEvent());
                // For any other model type, streamType keeps its previous value, which is empty
                // after clearFavouriteFields, so no sync is sent.
                if (model instanceof VodModel) {
                    isMovie = true;
                    favouriteStreamId = ((VodModel) model).getStream_id();
                    streamType = "movie";
                    connectionId = String.valueOf(((VodModel) model).getConnection_id());
                    isMovieFavAdding = action.equalsIgnoreCase("add");
                } else if (model instanceof SeriesModel) {
                    isMovie = false;
                    streamType = "series";
                    favouriteSeriesIdValue = ((SeriesModel) model).getSeries_id();
                    connectionId = String.valueOf(((SeriesModel) model).getConnection_id());
                    isSeriesFavAdding = action.equalsIgnoreCase("add");
                }

                // The sync also needs a connection, because buildRequest reads its name, domain,
                // username and password into the form body.
                if (remoteConfig != null && remoteConfig.getCloud_recent_fav().equals("true")) {
                    if (connectionInfo != null) {
                        if (!streamType.equals("")) {
                            fetchRecentFavourites();
                        }
                    }
                }
            }
        };

        favouriteTask.execute();
    }

    /**
     * Builds the favourite sync body from the pending fields and clears those fields once the call
     * answers, whether it succeeded or failed; no extra headers are supplied.
     */
    public ApiCallback requestListener = new ApiCallback() {
        @Override
        public void onStart() {
        }

        @Override
        public void onSuccess() {
            clearFavouriteFields();
        }

        @Override
        public void onError(String message,int errcode) {
            clearFavouriteFields();
        }

        @Override
        public void onResponse(String message) {

        }

        @Override
        public void onStream(@Nullable InputStream inputStream) {

        }

        @Override
        public HashMap<String, String> getHeaders() {
            return null;
        }

        @SuppressLint("StaticFieldLeak")
        @Override
        public RequestBody buildRequest() {

            // Example: adding movie 42 gives stream_type "movie", stream_id "favorite_42",
            // series_id "" and reqtype "add". Removing series 7 gives stream_id "favorite_",
            // series_id "favorite_7" and reqtype "del", because isMovie is false and
            // isSeriesFavAdding is false.
            return new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("fbname", getRemoteConfig().getAbout_name())
                    .addFormDataPart("friendlyname", getConnectionInfo().getFriendly_name())
                    .addFormDataPart("url", getConnectionInfo().getDomain_url())
                    .addFormDataPart("user", getConnectionInfo().getUsername())
                    .addFormDataPart("pass", getConnectionInfo().getPassword())
                    .addFormDataPart("type", "favorite")
                    .addFormDataPart("fav", "true")
                    .addFormDataPart("history", "false")
                    .addFormDataPart("stream_type", getStreamType())
                    .addFormDataPart("connectionId", getConnectionId())
                    .addFormDataPart("stream_id", "favorite" + "_" + getFavouriteStreamId())
                    .addFormDataPart("series_id", getFavouriteSeriesId().equals("") ? "" : "favorite" + "_" + getFavouriteSeriesId())
                    .addFormDataPart("operation", "")
                    .addFormDataPart("id", "")
                    .addFormDataPart("reqtype", (isMovie() ? isMovieFavAdding() : isSeriesFavAdding()) ? "add" : "del")

                    .build();
        }
    };

    /**
     * Posts the captured body to the cloud URL from the remote config through CloudSyncTask,
     * forwarding success, error and response to requestListener so that the pending fields are
     * cleared.
     */
    private void fetchRecentFavourites() {
        String url = remoteConfig.getCloud_recent_fav_url();
        // The body is built now, so a later toggle or clearFavouriteFields does not change it.
        final RequestBody requestBody = requestListener.buildRequest();
        // No headers are passed, and the wrapping callback supplies the body captured above rather
        // than rebuilding it.
        CloudSyncTask task = new CloudSyncTask(activity, CloudSyncTask.POST, url, null, new ApiCallback() {
            @Override
            public void onSuccess() {
                requestListener.onSuccess();
            }

            @Override
            public void onError(String message, int errcode) {
                requestListener.onError(message, errcode);
            }

            @Override
            public void onResponse(String message) {
                requestListener.onResponse(message);
            }

            @Override
            public RequestBody buildRequest() {
                return requestBody;
            }
        });
        task.execute();
    }

    private void resetState() {
    }

    /**
     * Sorts the seasons, removes duplicates and seasons with no episodes, then shows them,
     * updating the adapter it already has or creating one. A null or empty list hides the grid. A
     * season click hides the description controls and, 600 ms later, selects that position in the
     * view model, so setupViewModel must already have run.
     */
    public final void setupSeasonRecycler(final List<BaseModel> baseSeasonList, SeriesInfoModel seriesInfoModel) {

        if (baseSeasonList != null && baseSeasonList.size() > 0) {

            // removeEmptySeasons rebuilds the list through a HashSet, which drops this ordering;
            // it sorts again only when seriesInfoModel is non-null.
            sortSeasons(baseSeasonList);

            removeEmptySeasons(baseSeasonList, seriesInfoModel);
            seasonGrid.setVisibility(View.VISIBLE);

            if (seasonsAdapter != null) {
                seasonsAdapter.updateData(baseSeasonList);
            } else {
                seasonsAdapter = new SeasonsAdapter(activity, baseSeasonList, false, new SeasonsAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(SeasonsAdapter.SeasonViewHolder holder, int position, View view) {
                        hideControls();
                        new Handler().postDelayed(()->scrollToSeason(position),600);

                    }

                    @Override
                    public void onBind(SeasonsAdapter.SeasonViewHolder holder, int position) {
                    }

                    public final void scrollToSeason(int i) {
                        detailViewModel.selectPosition(i);
                    }
                },seriesInfoModel);

                // On a TV device the leanback grid keeps its own layout and only looping is turned
                // off; on other devices a two-column grid layout is installed.
                if (AppUtils.isTvDevice(activity)) {
                    seasonGrid.setLoop(false);
                } else {
                    GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, 2);
                    seasonGrid.setLayoutManager(gridLayoutManager);
                }
                seasonGrid.setAdapter(seasonsAdapter);
                seasonGrid.setSelectedPosition(0);
            }

            seasonGrid.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
                @Override
                public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                    super.onChildViewHolderSelected(parent, child, position, subposition);
                }
            });

            // Episode groups are rebuilt on every call, including when the adapter was reused.
            buildEpisodeGroups(seriesInfoModel);

        } else {
            seasonGrid.setVisibility(View.GONE);
        }

    }

    /**
     * Makes one group per entry of the season list, in that list's order, holding the episodes
     * whose season string equals the season number as text. So season_number 2 matches "2" but not
     * "02", and a season with no match still gets an empty group. If there is no episode list, no
     * groups are made and the view model is left as it was.
     */
    public final void buildEpisodeGroups(SeriesInfoModel seriesModel) {
        ArrayList<HomeContentGroup> episodeGroups = new ArrayList<>();
        List<SeriesInfoModel.Episodes> episodes = seriesModel.getEpisodesList();
        List<SeriesInfoModel.Seasons> seasons = seriesModel.getSeasonList();
        List<SeriesInfoModel.Seasons> seasonList = new ArrayList<>();
        if (seasons != null) {
            seasonList.addAll(seasons);
        }
        for (int p = 0; p < seasonList.size(); p++) {
            SeriesInfoModel.Seasons seasonModel = seasonList.get(p);

            if (episodes != null) {
                ArrayList<BaseModel> episodesList = new ArrayList<>();
                for (int i = 0; i < episodes.size(); i++) {
                    SeriesInfoModel.Episodes episodeModel = episodes.get(i);

                    if (episodeModel.getSeason().equals(String.valueOf(seasonModel.getSeason_number()))) {
                        episodesList.add(episodeModel);
                    }

                }

                HomeContentGroup homeContentGroup = new HomeContentGroup(
                        ContentType.EPISODE,
                        "Season " + seasonModel.getSeason_number(), episodesList, 0);

                episodeGroups.add(homeContentGroup);

            }
        }
        if (!episodeGroups.isEmpty()) {
            // The groups go to the activity-scoped view model under the "category" tag, for
            // whatever observes it to render.
            detailViewModel.setContentGroups(episodeGroups, "category");

        }
    }

    /**
     * First removes duplicates using BaseModel equality, then drops each season that no episode
     * references and sorts what remains. Entries that are not seasons are kept. When the episode
     * list is null, no season is removed.
     */
    public final void removeEmptySeasons(List<BaseModel> channel_list, SeriesInfoModel baseModel) {
        if (channel_list != null && !channel_list.isEmpty()) {
            HashSet<BaseModel> uniqueSet = new HashSet<>(channel_list);
            channel_list.clear();
            channel_list.addAll(uniqueSet);
        }

        if (channel_list != null && !channel_list.isEmpty()) {
            if (baseModel != null) {
                // Removals go to a copy, so the list being looped over is not changed during the
                // loop.
                List<BaseModel> tempList = new ArrayList<>(channel_list);
                for (int i = 0; i < channel_list.size(); i++) {
                    BaseModel type = channel_list.get(i);
                    if (type instanceof SeriesInfoModel.Seasons) {
                        SeriesInfoModel.Seasons seasonModel = (SeriesInfoModel.Seasons) type;

                        List<SeriesInfoModel.Episodes> episodesList = ((SeriesInfoModel) baseModel).getEpisodesList();
                        if (episodesList != null) {
                            int count = 0;
                            for (int k = 0; k < episodesList.size(); k++) {
                                SeriesInfoModel.Episodes episodeModel = episodesList.get(k);
                                if (episodeModel.getSeason().equals(String.valueOf(seasonModel.getSeason_number()))) {
                                    count++;
                                }
                            }

                            // drop seasons without any episode
                            if (count == 0) {
                                tempList.remove(type);
                            }
                        }
                    }
                }

                channel_list.clear();
                channel_list.addAll(tempList);
                sortSeasons(channel_list);
            }
        }
    }

    /**
     * Orders the list with LiveCategoryFragment's name comparator; an exception thrown by the
     * comparator is only logged.
     */
    public final void sortSeasons(List<BaseModel> channel_list) {
        if (channel_list != null && !channel_list.isEmpty()) {
            try {
                Collections.sort(channel_list, new LiveCategoryFragment.ChannelNameComparator());
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * On a worker thread, rewrites every ".ts" in the URL to ".m3u8" and follows redirects to get
     * the final address; if resolving fails, the rewritten URL is kept. On the main thread, it
     * builds the cast media metadata and loads it if a session is connected; otherwise it clears
     * the connected flag and hides the cast button.
     */
    @SuppressLint("StaticFieldLeak")
    public void playOnCast(String url) {
        new BackgroundTask<Void, Void>() {
            @Override
            public Void doInBackground(Void... voids) {
                castUrl = url;
                castUrl = castUrl.replace(".ts", ".m3u8");

                try {
                    URL url1 = new URL(castUrl);
                    castUrl = LiveClassicFragment.resolveRedirect(url1).toString();

                } catch (Exception e) {
                    e.printStackTrace();
                }


                return null;
            }

            @SuppressLint("StaticFieldLeak")
            @Override
            public void onPostExecute(Void genericObject) {
                super.onPostExecute(genericObject);
                // The MIME type is chosen from the rewritten original URL: "path/1.ts" becomes
                // "path/1.m3u8" and is sent as HLS, while "path/1.mkv" is sent as video/mp4.
                mediaInfo = UtilMethods.createMediaInfo(title, "", "", 333, castUrl, url.replace(".ts", ".m3u8").contains(".m3u8") ? "application/x-mpegurl" : "video/mp4", posterUrl, posterUrl, null);
                if (mediaInfo != null) {

                    if (castSession != null && castSession.isConnected()) {
                        playAfterLoadMedia(mediaInfo);

                    } else {
                        isCastConnected = false;
                        playWithCastButton.setVisibility(View.GONE);
                    }
                }
            }
        }.execute();

    }

    /**
     * Sends a one-item autoplay queue with a 20-second preload to the session that CastContext
     * currently reports, not the castSession field. If there is no connected session, it clears
     * the connected flag and returns before anything is sent.
     */
    private void playAfterLoadMedia(MediaInfo mediaInfo) {
        if (castSession != null && !castSession.isConnected()) {
            castSession.isConnecting();
        }
        MediaQueueItem[] queueItems = new MediaQueueItem[1];


        queueItems[0] = new MediaQueueItem.Builder(mediaInfo).setAutoplay(true).setPreloadTime(20).build();

        CastContext castContext_ = CastContext.getSharedInstance(getHostActivity());
        SessionManager sessionManager = castContext_.getSessionManager();
        CastSession session = sessionManager.getCurrentCastSession();
        if (session == null || !session.isConnected()) {
            isCastConnected = false;
            return;
        }

        RemoteMediaClient remoteMediaClient = session.getRemoteMediaClient();
        // The queue starts at item 0 from position 0; once it has been sent, local play is blocked
        // and the button label changes.
        remoteMediaClient.queueLoad(queueItems, 0, 0, null);
        isPlayingOnCast = true;
        isCastConnected = true;
        playWithCastButton.setText("Playing on cast");
    }

    /**
     * Chooses between a full detail fetch and the basic-info fallback. In code mode, the movie or
     * show section of the stored login JSON must carry a username, a password and the type string
     * checked below; in normal mode, the connection itself must have a username and password. Any
     * missing piece binds only the name and poster. Results come back through the LoadListener
     * methods of this fragment.
     */
    private void loadMediaDetails() {
        if (baseModel != null && connectionInfo != null) {
            resetState();
            String url = connectionInfo.getDomain_url() + "/player_api.php";
            if (baseModel instanceof VodModel) {
                VodModel vodModel = (VodModel) baseModel;
                contentId = vodModel.getStream_id();
                containerExtension = vodModel.getContainer_extension();
                UtilMethods.log("NFMovieSeriesFragurl",String.valueOf(url + "_" + contentId));

                if (FetchDataActivity.isCodeMode(connectionInfo)) {
                    ModelServerinfo serverInfo = new Gson().fromJson(connectionInfo.getCodelogindata(), ModelServerinfo.class);
                    Movie movie = serverInfo.getServerInfo().getMovie();
                    if (TextUtils.isEmpty(movie.getUsername()) || TextUtils.isEmpty(movie.getPassowrd()) || !movie.getType().equalsIgnoreCase("Xtream")) {
                        bindBasicInfo(baseModel);
                        return;
                    }

                    playUrl = FetchDataActivity.buildApiUrl(true, connectionInfo);
                    // seriesInfo is passed as it is held right now, which is null on the first
                    // load.
                    new StreamLoader().loadMovie(activity, connectionInfo, this, progressBar, contentId, seriesInfo, baseModel,playUrl);

                } else {
                    if (TextUtils.isEmpty(connectionInfo.getUsername()) || TextUtils.isEmpty(connectionInfo.getPassword())) {
                        bindBasicInfo(baseModel);
                        return;
                    }

                    playUrl = url;
                    new StreamLoader().loadMovie(activity, connectionInfo, this, progressBar, contentId, seriesInfo, baseModel,playUrl);

                }

            } else if (baseModel instanceof SeriesModel) {
                SeriesModel tvShowMedia = (SeriesModel) baseModel;
                contentId = tvShowMedia.getSeries_id();
                UtilMethods.log("NFMovieSeriesFragurl",String.valueOf(url + "_" + contentId));
                if (FetchDataActivity.isCodeMode(connectionInfo)) {
                    ModelServerinfo serverInfo = new Gson().fromJson(connectionInfo.getCodelogindata(), ModelServerinfo.class);
                    Show show = serverInfo.getServerInfo().getShow();
                    if (TextUtils.isEmpty(show.getUsername()) || TextUtils.isEmpty(show.getPassowrd()) || !show.getType().equalsIgnoreCase("Xtream")) {
                        bindBasicInfo(baseModel);
                        return;
                    }
                    playUrl = FetchDataActivity.buildApiUrl(false, connectionInfo);
                    new StreamLoader().loadSeries(activity, connectionInfo, this, progressBar, contentId, seriesInfo, baseModel,playUrl);

                } else {
                    if (TextUtils.isEmpty(connectionInfo.getUsername()) || TextUtils.isEmpty(connectionInfo.getPassword())) {
                        bindBasicInfo(baseModel);
                        return;
                    }
                    playUrl = url;
                    new StreamLoader().loadSeries(activity, connectionInfo, this, progressBar, contentId, seriesInfo, baseModel,playUrl);

                }

            }
        }
    }

    @Override
    public void onStreamLoaded(@Nullable InputStream streamMessage) {
    }

    @Override
    public void onRawResponse(@Nullable String message) {
    }

    /**
     * Hides the content and any earlier error while the loader is running.
     */
    @Override
    public void onLoadStarted() {
        progressBar.setVisibility(View.VISIBLE);
        mainLayout.setVisibility(View.GONE);
        errorText.setVisibility(View.GONE);
    }

    /**
     * Shows the error text and hides the content; the progress bar is not changed here.
     */
    @Override
    public void onLoadFailed(@Nullable String message, int errorCode, boolean withGet) {

        errorText.setVisibility(View.VISIBLE);

        mainLayout.setVisibility(View.GONE);
    }

    /**
     * The series path runs only when both objects have the expected types; it binds the info,
     * builds the seasons and then resolves a title image or text into previewTitle and titleText.
     */
    @Override
    public void onDetailLoaded(@NonNull Object mediaInfo, @NonNull Object streamData) {
        progressBar.setVisibility(View.GONE);
        errorText.setVisibility(View.GONE);

        mainLayout.setVisibility(View.VISIBLE);

        if (mediaInfo instanceof MediaInfoModel && streamData instanceof SeriesInfoModel) {
            this.seriesInfo = (SeriesInfoModel) streamData;
            MediaInfoModel mediaInfoModel=(MediaInfoModel) mediaInfo;
            bindMediaInfo("series", mediaInfoModel);
            setupSeasons(seriesInfo);
            new TmdbHelper().loadTitle(mediaInfoModel.getName(),activity,previewTitle,titleText,mediaInfoModel.getName());
        }
    }

    /**
     * The movie path binds the info and then asks for extra details, which loadTmdbDetails
     * requests only when the info carries that id.
     */
    @Override
    public void onInfoLoaded(@NonNull Object mediaInfo) {
        progressBar.setVisibility(View.GONE);
        errorText.setVisibility(View.GONE);

        mainLayout.setVisibility(View.VISIBLE);

        if (mediaInfo instanceof MediaInfoModel) {
            MediaInfoModel mediaInfoModel=(MediaInfoModel) mediaInfo;
            bindMediaInfo("movie", mediaInfoModel);
            loadTmdbDetails(mediaInfoModel);
        }
    }



    /**
     * Maps session events to two handlers: end, failed resume and failed start clear the static
     * flags and hide the cast button; start and resume store the session and replay any media
     * already built. The starting, ending, resuming and suspended events are ignored.
     */
    private void setupCastListener() {
        castSessionListener = new SessionManagerListener<CastSession>() {

            @Override
            public void onSessionEnded(CastSession session, int error) {
                handleSessionEnded();
            }


            private void handleSessionEnded() {
                isCastConnected = false;
                isPlayingOnCast = false;
                // The button is hidden when it is either VISIBLE or INVISIBLE; a button already
                // GONE is left alone.
                if (getPlayWithCastButton()!=null && getPlayWithCastButton().getVisibility() == View.VISIBLE
                        || getPlayWithCastButton().getVisibility() == View.INVISIBLE) {
                    getPlayWithCastButton().setVisibility(View.GONE);
                }
            }

            @Override
            public void onSessionResumeFailed(CastSession session, int error) {
                handleSessionEnded();
            }

            @Override
            public void onSessionStartFailed(CastSession session, int error) {
                handleSessionEnded();
            }


            @Override
            public void onSessionStarted(CastSession session, String sessionId) {
                handleSessionStarted(session);

            }

            @Override
            public void onSessionStarting(CastSession session) {
            }

            @Override
            public void onSessionEnding(CastSession session) {
            }

            @Override
            public void onSessionResumed(CastSession session, boolean wasSuspended) {
                handleSessionStarted(session);
            }

            @Override
            public void onSessionResuming(CastSession session, String sessionId) {
            }

            @Override
            public void onSessionSuspended(CastSession session, int reason) {
            }

            private void handleSessionStarted(CastSession session) {
                isCastConnected = true;
                castSession = session;

                // Replays the last media built by playOnCast from the start; loadCastMedia does
                // nothing if no media has been built yet.
                loadCastMedia(0, true);
                // The cast button is offered only for a movie on a non-TV device.
                if(baseModel != null && baseModel instanceof VodModel){
                    if (!AppUtils.isTvDevice(getHostActivity())) {
                        getPlayWithCastButton().setVisibility(View.VISIBLE);

                    }else{
                        getPlayWithCastButton().setVisibility(View.GONE);
                    }
                }else{
                    getPlayWithCastButton().setVisibility(View.GONE);
                }
            }
        };
    }

    /**
     * Loads mediaInfo on the current session at the given position and returns quietly if there is
     * no session, no media client or no media. The registered callback removes itself on the first
     * status update, so callbacks do not build up over repeated loads.
     */
    private void loadCastMedia(int position, boolean autoPlay) {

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

        remoteMediaClient.registerCallback(new RemoteMediaClient.Callback() {
            @Override
            public void onStatusUpdated() {
                remoteMediaClient.unregisterCallback(this);

            }
        });
        // The start time is given in milliseconds, so 0 starts from the beginning.
        remoteMediaClient.load(new MediaLoadRequestData.Builder()
                .setMediaInfo(mediaInfo)
                .setAutoplay(autoPlay)
                .setCurrentTime(position).build());


    }

    private void loadTmdbDetails(MediaInfoModel mediaInfo) {
        if (mediaInfo.getTmdb_id() != null) {
            new TmdbHelper().loadDetails(mediaInfo,activity,previewTitle,titleText,"");
        }
    }

    /**
     * Copies the season list into a BaseModel list for the grid; a null season list becomes an
     * empty list, which hides the grid.
     */
    public final void setupSeasons(SeriesInfoModel seriesInfo) {
        if (seriesInfo != null) {
            List<BaseModel> channel_list = new ArrayList<>();
            List<SeriesInfoModel.Seasons> seasonList = seriesInfo.getSeasonList();

            if (seasonList != null) {
                for (int i = 0; i < seasonList.size(); i++) {
                    channel_list.add(seasonList.get(i));
                }
            }
            setupSeasonRecycler(channel_list, seriesInfo);
        }
    }

    /**
     * showControls and hideControls toggle the description block through the helper; a season
     * click hides it and moving focus back to the seasons shows it again.
     */
    public final void showControls() {
        TmdbHelper helper = new TmdbHelper();
        helper.show(controlDescLayout);
    }


    public final void hideControls() {
        TmdbHelper helper = new TmdbHelper();
        helper.hide(controlDescLayout);

    }

    /**
     * Handles only key-down D-pad up and down, returning true when focus was moved, so the caller
     * can fall back to default handling for every other key.
     */
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                return moveFocusUp();
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                return moveFocusDown();
            }
        }
        return false;
    }

    /**
     * Focus order, going up: from a favourite button to the trailer; from outside the grid to the
     * grid when the selected season is 0, also showing the controls; from the grid to whichever
     * favourite button is visible. The return value is the result of requestFocus, and it is false
     * when no rule applies.
     */
    public final boolean moveFocusUp() {
        if (addFavouriteLayout.hasFocus() || removeFavouriteLayout.hasFocus()) {
            focusedItemPosition = -1;

            return trailerLayout.requestFocus();
        } else if (focusedItemPosition == 0 && !seasonGrid.hasFocus()) {
            showControls();
            return seasonGrid.requestFocus();
        } else if (seasonGrid.hasFocus()) {
            focusedItemPosition = -1;
            if (addFavouriteLayout.getVisibility() == View.VISIBLE)
                return addFavouriteLayout.requestFocus();
            else if (removeFavouriteLayout.getVisibility() == View.VISIBLE)
                return removeFavouriteLayout.requestFocus();

        }
        return false;
    }

    /**
     * Going down: from a favourite button into the season grid. From the grid, it hides the
     * controls and returns false so the grid's own key handling still runs.
     */
    public final boolean moveFocusDown() {
        if (addFavouriteLayout.hasFocus() || removeFavouriteLayout.hasFocus()) {
            focusedItemPosition = -1;
            return seasonGrid.requestFocus();
        } else if (seasonGrid.hasFocus()) {
            hideControls();
            return false;
        }
        return false;
    }

    /**
     * The view model is scoped to the host activity, so other parts of that activity share it, and
     * the observers are tied to this fragment's view lifecycle. The loading observer takes no
     * action; the selected-position observer feeds focusedItemPosition.
     */
    public final void setupViewModel() {
        ViewModelFactory factory = DependencyProvider.provider.createFactory(activity);
        detailViewModel = new ViewModelProvider(requireActivity(), factory).get(DetailViewModel.class);

        detailViewModel.getLoading().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                if (aBoolean) {
                }
            }

        });
        detailViewModel.getSelectedPosition().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                focusedItemPosition = integer;
            }
        });

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, so the view model exists before any season click can call
        // selectPosition, but not before the load begins.
        setupViewModel();
        AnalyticsTracker.getInstance().logEvent("FRAGMENT ", "NetflixMovieSeriesDetail");
    }

    /**
     * Accessors used by the anonymous callbacks, so that buildRequest reads the pending fields
     * when it is called rather than when the callback was created.
     */
    private RemoteConfigModel getRemoteConfig() {

        return remoteConfig;
    }

    private String getStreamType() {

        return streamType;
    }

    private String getConnectionId() {
        return connectionId;
    }

    private ConnectionInfoModel getConnectionInfo() {
        return connectionInfo;
    }

    private NetflixMovieSeriesDetailActivity getHostActivity() {

        return activity;
    }


    private String getFavouriteStreamId() {

        return favouriteStreamId;
    }

    private String getFavouriteSeriesId() {
        return favouriteSeriesIdValue;
    }

    private boolean isMovie() {

        return isMovie;
    }

    private boolean isMovieFavAdding() {

        return isMovieFavAdding;
    }

    private boolean isSeriesFavAdding() {

        return isSeriesFavAdding;
    }

    /**
     * Builds the header menu popup anchored below a view, dismissing any earlier one first. Rows
     * are shown or hidden from the remote config and preferences, and each click dismisses the
     * popup before it acts. The settings row opens directly when settings are allowed, shows a
     * no-permission toast when they are not password protected, and otherwise asks for the
     * password first.
     */
    private void showRequestPopup(View anchorView) {


        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.layout_popup_header, null);
        final LinearLayout llhome = view.findViewById(R.id.linear_home);
        final LinearLayout llsorting = view.findViewById(R.id.linear_sorting);
        final LinearLayout llsettings = view.findViewById(R.id.linear_settings);
        final LinearLayout llrequest = view.findViewById(R.id.linear_movies_series_request);
        final LinearLayout llclose = view.findViewById(R.id.linear_close);
        final LinearLayout llparental = view.findViewById(R.id.linear_parentalsetting);
        final LinearLayout llarchive = view.findViewById(R.id.linear_showhidearchive);

        final TextView txtRequestType = view.findViewById(R.id.txt_requestType);
        txtRequestType.setText(String.format("Request %s", baseModel instanceof VodModel ? "Movies" : "Series"));

        int width = (int) this.activity.getResources().getDimension(R.dimen.popup_dialog_width);
         // A focusable popup sized from the dimension resource, with a content-wrapping height.
         popupWindow = new PopupWindow(view, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);


        requestConnection = null;

        RemoteConfigModel tempRemoteCfg = MyApplication.getRemoteConfig();
        if (tempRemoteCfg.getMovie_show_request() != null && tempRemoteCfg.getMovie_show_request().equalsIgnoreCase("true")) {
            llrequest.setVisibility(View.VISIBLE);
        }

        // The request row only dismisses the popup.
        llrequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
        llsorting.setVisibility(View.GONE);
        requestConnection = activity.connectionInfo;

        final LinearLayout llreportapp = view.findViewById(R.id.linear_report_app);


        if (LiveClassicFragment.isEmailConfigured(tempRemoteCfg)) {
            llreportapp.setVisibility(View.VISIBLE);
        } else {
            llreportapp.setVisibility(View.GONE);
        }

        llreportapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                new ChannelReporter().report(getHostActivity(), requestConnection, "openpopupwithrequest movies series detail");
            }
        });

        // The connection is captured once, so the row actions use the value from when the popup
        // was built.
        final ConnectionInfoModel selectedConnection = requestConnection;
        llhome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                if (selectedConnection != null) {


                    Intent intent = new Intent(getHostActivity(), DashBoardActivity.class);
                    intent.putExtra("connectionInfoModel", selectedConnection);
                    getHostActivity().startActivity(intent);

                }
            }
        });


        llparental.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getPopupWindow() != null) {
                    getPopupWindow().dismiss();
                }
                Intent channel_intent = new Intent(getHostActivity(), SettingsFragmentActivity.class);
                channel_intent.putExtra("req_name", RequestNames.PARENTAL_CONTROL);
                channel_intent.putExtra("req_tag", 3);
                channel_intent.putExtra("connectionInfoModel", selectedConnection);
                getHostActivity().startActivity(channel_intent);
            }
        });

        llarchive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                // Flips the archive-shown preference each time the row is clicked.
                if (MyApplication.getInstance().getPrefManager().isArchiveShown()) {
                    MyApplication.getInstance().getPrefManager().setArchiveShown(false);
                } else {
                    MyApplication.getInstance().getPrefManager().setArchiveShown(true);
                }
            }
        });
        if (MyApplication.getInstance().getPrefManager().isSettingsHidden()) {
            llsettings.setVisibility(View.GONE);
        } else {
            llsettings.setVisibility(View.VISIBLE);

        }
        llsettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                if (UtilMethods.isSettingsAllowed(tempRemoteCfg)) {
                    Intent settings_intent = new Intent(getHostActivity(), SettingListActivity.class);
                    settings_intent.putExtra("connectionInfoModel", selectedConnection);
                    getHostActivity().startActivity(settings_intent);
                } else if (!UtilMethods.isSettingsPasswordProtected(tempRemoteCfg)) {
                    Toast.makeText(getHostActivity(), getHostActivity().getResources().getString(R.string.no_permission), Toast.LENGTH_LONG).show();
                } else {
                    DialogUtils.showSettingsPasswordDialog(getHostActivity(), new DialogCallbacks.PasswordListener() {
                        @Override
                        public void onCancel(Dialog dialog) {
                        }

                        @Override
                        public void onPasswordAccepted(Dialog dialog) {
                            Intent settings_intent = new Intent(getHostActivity(), SettingListActivity.class);
                            settings_intent.putExtra("connectionInfoModel", selectedConnection);
                            getHostActivity().startActivity(settings_intent);
                        }
                    });
                }
            }
        });
        llclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
        // Nothing is shown without an anchor view.
        if (popupWindow != null && anchorView != null) {
            popupWindow.showAsDropDown(anchorView, 0, 0);
        }

    }

    private PopupWindow getPopupWindow() {
        return popupWindow;
    }

    private TextView getPlayWithCastButton() {

        return playWithCastButton;
    }


    /**
     * Resets every pending favourite sync field, so the next toggle starts clean; a body already
     * captured by fetchRecentFavourites is not affected.
     */
    private void clearFavouriteFields() {
        isMovie = false;
        isMovieFavAdding = false;
        isSeriesFavAdding = false;
        favouriteSeriesIdValue = "";
        favouriteStreamId = "";
        connectionId = "";
        streamType = "";
    }
}
