/*
 * Shows movie, series and episode entries as sized poster cards in a RecyclerView grid, and fills
 * each card's name, subtitle, favourite and lock badges and image according to the item's model
 * type. A tap goes straight to the listener. A long press first loads external players from the
 * database in the background, then builds a popup of actions beside the card. Popup choices lead
 * to playback, info, favourite toggling or removal from the recent list. A favourite change is
 * written to the database off the main thread, then refreshes the badge, notifies the listener and
 * may post a cloud sync built from shared fields that clearSelection resets once the request ends.
 */
package unnamed;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zalnotec.androidx.videoplayer.MyApplication;
import com.zalnotec.androidx.videoplayer.activities.MovieSeriesActivity;
import com.zalnotec.androidx.videoplayer.activities.UniversalSearchHistoryLiveActivity;
import com.zalnotec.androidx.videoplayer.database.AppDatabase;
import com.zalnotec.androidx.videoplayer.fragments.MovieSeriesListFragment;
import com.zalnotec.androidx.videoplayer.models.BaseModel;
import com.zalnotec.androidx.videoplayer.models.ConnectionInfoModel;
import com.zalnotec.androidx.videoplayer.models.ExternalPlayerModel;
import com.zalnotec.androidx.videoplayer.models.RemoteConfigModel;
import com.zalnotec.androidx.videoplayer.models.SeriesInfoModel;
import com.zalnotec.androidx.videoplayer.models.SeriesModel;
import com.zalnotec.androidx.videoplayer.models.VodModel;
import com.zalnotec.androidx.videoplayer.utils.UtilMethods;
import com.prime.tv.player.R;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ListAdapter;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.transition.ViewPropertyTransition;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The list given to the constructor is submitted once; the items field keeps that same reference,
 * so later removals and the info action see the same list the adapter was built with.
 */
public class VodSeriesListAdapter3 extends ListAdapter<VodModel, VodSeriesListAdapter3.VodItemViewHolder> {

    public static final String TAG = "VodSeriesListAdapter";

    public final int viewTypeOne = 1;
    public final int viewTypeTwo = 2;
    public Context context;
    /**
     * Mutated by removeFromRecent and passed whole, with the clicked position, to openSeriesList
     * for the info action.
     */
    public List<BaseModel> items;
    /**
     * May be null; every call site checks it before use.
     */
    public OnItemActionListener itemListener;
    public LayoutInflater inflater;
    /**
     * Must be non-null for a cloud favourite sync, since the sync condition in updateFavourite
     * tests it and buildRequest reads its credentials.
     */
    public ConnectionInfoModel connectionInfo;
    /**
     * Read once from the app preferences when the adapter is built; a null value turns off cloud
     * favourite sync.
     */
    public RemoteConfigModel remoteConfig = MyApplication.getInstance().getPrefManager().getRemoteConfig();
    /**
     * These fields describe one pending cloud favourite sync: updateFavourite's background step
     * writes them, buildRequest reads them, and clearSelection resets them on success or error.
     */
    public boolean isMovieAction = false;
    public boolean isMovieFavourite = false;
    public boolean isSeriesFavourite = false;
    public String streamType = "";
    public String streamId = "";
    public  String seriesId = "";
    public String connectionId = "";
    /**
     * Holds the single open popup, so that showPopupMenu can dismiss it before building a new one.
     */
    public PopupWindow popupWindow;
    public Drawable posterImage;
    /**
     * The card currently scaled to FOCUS_SCALE; the next focus change scales it back to
     * NORMAL_SCALE.
     */
    public View focusedView;
    public View lastView;
    public TextView selectedNameView=null;
    public static final float NORMAL_SCALE = 1.0f;
    /**
     * A focused card grows by 16% along each axis, for example from 300 px wide to 348 px.
     */
    public static final float FOCUS_SCALE = 1.16f;
    /**
     * Sets a view's alpha to 0, then animates it to 1 over 500 ms.
     */
    public ViewPropertyTransition.Animator focusAnimator;
    /**
     * onItemClick fires on a tap with the holder, the item and its bind-time position;
     * onFavouriteChanged fires after a favourite update has been written and the badge refreshed.
     */
    public interface OnItemActionListener {
        void onItemClick(RecyclerView.ViewHolder holder, BaseModel item, int itemPosition);
        void onFavouriteChanged(int itemPosition);
    }
    public VodSeriesListAdapter3(Context mContext, List<BaseModel> mList, VodSeriesListAdapter3.OnItemActionListener listener, ConnectionInfoModel connectionInfoModel, Drawable poster_image) {
        super(VodModel.DIFF_CALLBACK);
        // The raw cast lets the BaseModel list pass where ListAdapter expects VodModel elements.
        submitList((List) mList);
        context = mContext;
        items = mList;
        itemListener = listener;
        inflater = LayoutInflater.from(mContext);
        connectionInfo = connectionInfoModel;
        posterImage = poster_image;
        // Fade-in animator for views
        focusAnimator = new ViewPropertyTransition.Animator() {
            @Override
            public void animate(View view) {
                view.setAlpha(0f);
                ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
                animator.setDuration(500);
                animator.start();
            }
        };
        // Glide caches both source and decoded images on disk but skips the memory cache, and
        // decodes at full ARGB_8888 colour depth.
        requestOptions = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(true)
                .format(DecodeFormat.PREFER_ARGB_8888);

        // When no poster is passed in, the cover_vod drawable from resources is used instead.
        if (poster_image == null) {
            posterImage = mContext.getResources().getDrawable(R.drawable.cover_vod);
        }
    }

    @Override
    @NonNull
    public VodItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.cardview_vod_item, parent, false);
        // Each card gets its width from the screen width split over the span count after 50 dp of
        // margins; its height follows from that width (see setItemSize).
        setItemSize(view, MovieSeriesListFragment.SPAN_COUNT, 50);
        return new VodItemViewHolder(view);
    }


    /**
     * Builds the option texts according to the item kind, then shows them in a RecyclerView inside
     * a PopupWindow. Each choice is later matched back by string equality, so the order of options
     * only affects how they are displayed.
     */
    public final void showPopupMenu(View longPressedView, List<ExternalPlayerModel> mExternalList, VodSeriesListAdapter3.VodItemViewHolder itemHolder, BaseModel item, int itemPosition) {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        LayoutInflater mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = mLayoutInflater.inflate(R.layout.layout_popup, null);
        RecyclerView popupRV = popupView.findViewById(R.id.recycler_popup);
        popupRV.setLayoutManager(new LinearLayoutManager(context));
        // The last argument makes the popup focusable, so it takes key input away from the grid
        // while it is open.
        popupWindow = new PopupWindow(popupView, (int) context.getResources().getDimension(R.dimen.popup_dialog_width), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        List<String> options = new ArrayList<>();
        if (item instanceof VodModel) {
            options.add(context.getString(R.string.longpressed_popup_play));
            options.add(context.getString(R.string.ongpressed_popup_movie_info));
            if (((VodModel) item).isFavourite()) {
                options.add(context.getString(R.string.str_remove_from_favourite));
            } else {
                options.add(context.getString(R.string.str_add_to_favourite));
            }
            // The cast option appears only while AppConstants.castContext is set.
            if (AppConstants.castContext != null) {
                options.add(context.getString(R.string.longpressed_popup_play_with_cast));
            }
            // The remove-from-recent option appears only on the history screen, which is
            // identified by mediaType "universal_history".
            if (context instanceof UniversalSearchHistoryLiveActivity &&
                    ((UniversalSearchHistoryLiveActivity) context).mediaType.equals("universal_history")) {
                options.add(context.getString(R.string.longpressed_popup_remove_from_recent));
            }
        }
        else if ((item instanceof SeriesModel)) {
            options.add(context.getString(R.string.ongpressed_popup_series_info));
            if (((SeriesModel) item).isFavourite()) {
                options.add(context.getString(R.string.str_remove_from_favourite));
            } else {
                options.add(context.getString(R.string.str_add_to_favourite));
            }
            if (context instanceof UniversalSearchHistoryLiveActivity &&
                    ((UniversalSearchHistoryLiveActivity) context).mediaType.equals("universal_history")) {
                options.add(context.getString(R.string.longpressed_popup_remove_from_recent));
            }
        } else if ((item instanceof SeriesInfoModel.Episodes)) {
            options.add(context.getString(R.string.longpressed_popup_play));
            if (AppConstants.castContext != null) {
                options.add(context.getString(R.string.longpressed_popup_play_with_cast));
            }
        }
        // Only playable items (movies and episodes) list external players, and the default package
        // for that item kind is skipped because Play already uses it. For example, with default
        // "a.player" and the list [a.player, b.player], only b.player is added. A null list adds
        // nothing.
        if ((item instanceof VodModel || item instanceof SeriesInfoModel.Episodes) && mExternalList != null) {
            String defaultPlayer = "";
            if (item instanceof VodModel) {
                defaultPlayer = MyApplication.getInstance().getPrefManager().getVodPlayerPackage();
            } else if (item instanceof SeriesInfoModel.Episodes) {
                defaultPlayer = MyApplication.getInstance().getPrefManager().getEpisodePlayerPackage();
            }
            for (int i = 0; i < mExternalList.size(); i++) {
                ExternalPlayerModel model = mExternalList.get(i);
                if (!defaultPlayer.equals(model.getPlayer_package_name())) {
                    options.add(model.getPlayer_package_name());
                }
            }
        }
        // Close is always the last option; it matches no branch below and only triggers the shared
        // dismiss.
        options.add(context.getString(R.string.popup_close));
        popupRV.setAdapter(new OptionsAdapter(context, options, new OptionsAdapter.ItemClickListener() {
            @Override
            public void onItemClick(OptionsAdapter.PopupViewHolder holder, int position) {
                String option = options.get(position);
                // The default player package is chosen by item kind; series items keep an empty
                // package.
                String moviePlayerPackage = "";
                if (item instanceof VodModel) {
                    moviePlayerPackage = MyApplication.getInstance().getPrefManager().getVodPlayerPackage();
                } else if (item instanceof SeriesInfoModel.Episodes) {
                    moviePlayerPackage = MyApplication.getInstance().getPrefManager().getEpisodePlayerPackage();
                }
                // Actions run only when the context is a MovieSeriesActivity or a
                // UniversalSearchHistoryLiveActivity, taking connectionInfo from that activity;
                // any other context makes the choice do nothing except dismiss.
                if (option.equals(context.getString(R.string.longpressed_popup_play))) {
                    if (context instanceof MovieSeriesActivity) {
                        AppUtils.play(context, ((MovieSeriesActivity) context).connectionInfo, item, moviePlayerPackage, null, false);
                    } else if (context instanceof UniversalSearchHistoryLiveActivity) {
                        AppUtils.play(context, ((UniversalSearchHistoryLiveActivity) context).connectionInfo, item, moviePlayerPackage, null, false);
                    }
                } else if (option.equals(context.getString(R.string.dialog_start_recording))) {
                } else if (option.equals(context.getString(R.string.ongpressed_popup_movie_info)) || option.equals(context.getString(R.string.ongpressed_popup_series_info))) {
                    // The info screen is opened through a fresh MovieSeriesListFragment instance,
                    // using the adapter's full items list and the bind-time position.
                    if (context instanceof MovieSeriesActivity) {
                        new MovieSeriesListFragment().openSeriesList(context, ((MovieSeriesActivity) context).connectionInfo, items, itemPosition, moviePlayerPackage);
                    } else if (context instanceof UniversalSearchHistoryLiveActivity) {
                        new MovieSeriesListFragment().openSeriesList(context, ((UniversalSearchHistoryLiveActivity) context).connectionInfo, items, itemPosition, moviePlayerPackage);
                    }
                } else if (option.equals(context.getString(R.string.str_remove_from_favourite))) {
                    updateFavourite("remove", item, itemHolder, itemPosition);
                } else if (option.equals(context.getString(R.string.str_add_to_favourite))) {
                    updateFavourite("add", item, itemHolder, itemPosition);
                } else if (option.equals(RequestNames.INTERNAL_PLAYER) || option.contains(".")) {
                    if (context instanceof MovieSeriesActivity) {
                        AppUtils.play(context, ((MovieSeriesActivity) context).connectionInfo, item, option, null, false);
                    } else if (context instanceof UniversalSearchHistoryLiveActivity) {
                        AppUtils.play(context, ((UniversalSearchHistoryLiveActivity) context).connectionInfo, item, option, null, false);
                    }
                } else if (option.equals(context.getString(R.string.longpressed_popup_play_with_cast))) {
                    if (context instanceof MovieSeriesActivity) {
                        AppUtils.playWithCast(context, ((MovieSeriesActivity) context).connectionInfo, item);
                    } else if (context instanceof UniversalSearchHistoryLiveActivity) {
                        AppUtils.playWithCast(context, ((UniversalSearchHistoryLiveActivity) context).connectionInfo, item);
                    }
                } else if (option.equals(context.getString(R.string.longpressed_popup_remove_from_recent))) {
                    removeFromRecent(item, itemPosition);
                }
                // Every choice, Close included, dismisses the popup after its action.
                popupWindow.dismiss();
            }
        }));
        if (popupWindow != null && longPressedView != null) {
            // The offsets move the drop-down half the card's width to the right and half its
            // height up. For a 200×300 card, that is 100 px right and 150 px up from the card's
            // bottom-left corner.
            popupWindow.showAsDropDown(longPressedView, longPressedView.getWidth() / 2, -longPressedView.getHeight() / 2);
        }
    }

    /**
     * The database query runs in doInBackground and stores its result in externalPlayers; the
     * popup is built in onPostExecute so that view work happens after the query finishes.
     */
    @SuppressLint("StaticFieldLeak")
    public final void loadExternalPlayersAndShowPopup(View view, VodItemViewHolder holder, BaseModel model, int position) {
        new BackgroundTask<Void, Void>() {
            public List<ExternalPlayerModel> externalPlayers;

            @Override
            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                showPopupMenu(view, externalPlayers, holder, model, position);
            }

            @Override
            public Void doInBackground(Void... voids) {
                externalPlayers = AppDatabase.getInstance(context).getExternalPlayers();
                return null;
            }
        }.execute();
    }

    @SuppressLint("StaticFieldLeak")
    public final void removeFromRecent(BaseModel item, int position) {
        new BackgroundTask<Void, Void>() {
            @Override
            public Void doInBackground(Void... voids) {
                /*Delete from recent*/
                long catId = 0;
                String id = "";
                String type = "";


                if (item instanceof VodModel) {
                    catId = ((VodModel) item).getConnection_id();
                    id = ((VodModel) item).getStream_id();
                    type = "movie";
                } else if (item instanceof SeriesModel) {
                    catId = ((SeriesModel) item).getConnection_id();
                    id = ((SeriesModel) item).getSeries_id();
                    type = "series";
                }
                AppDatabase.getInstance(context).deleteRecent(catId, id, type);

                return null;
            }

            @Override
            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // The index comes from the last bind of the card, and notifyDataSetChanged redraws
                // every card afterwards.
                items.remove(position);
                notifyDataSetChanged();
            }
        }.execute();

    }

    @SuppressLint("StaticFieldLeak")
    public final void updateFavourite(final String action, final BaseModel item, final VodItemViewHolder holder, final int position) {
        new BackgroundTask<Void, Void>() {
            @Override
            public Void doInBackground(Void... voids) {
                if (item instanceof VodModel) {
                    // isMovieAction tells buildRequest which of the two favourite flags to read
                    // for reqtype.
                    isMovieAction = true;
                    VodModel selectedVod = (VodModel) item;
                    streamId = selectedVod.getStream_id();
                    streamType = "movie";
                    // Stored as a string because it is sent as a form field.
                    connectionId = String.valueOf(selectedVod.getConnection_id());
                    if (action.equalsIgnoreCase("add")) {
                        isMovieFavourite = true;
                        // The database row is updated first, then the in-memory model, so that a
                        // later rebind shows the same state.
                        AppDatabase.getInstance(context).updateVodFavourite(selectedVod.getConnection_id(), selectedVod.getStream_id(), true);
                        selectedVod.setFavourite(true);
                    } else {
                        isMovieFavourite = false;
                        UtilMethods.log("favo1234_eee", "elseee");
                        AppDatabase.getInstance(context).updateVodFavourite(selectedVod.getConnection_id(), selectedVod.getStream_id(), false);
                        selectedVod.setFavourite(false);
                    }
                } else if (item instanceof SeriesModel) {
                    // Only seriesId is recorded for series; streamId keeps whatever value it held
                    // before.
                    isMovieAction = false;
                    SeriesModel selectedSeries = (SeriesModel) item;
                    streamType = "series";
                    seriesId = selectedSeries.getSeries_id();
                    connectionId = String.valueOf(selectedSeries.getConnection_id());
                    if (action.equalsIgnoreCase("add")) {
                        isSeriesFavourite = true;
                        AppDatabase.getInstance(context).setSeriesFavourite(selectedSeries.getConnection_id(), selectedSeries.getSeries_id(), true);
                        selectedSeries.setFavourite(true);
                    } else {
                        isSeriesFavourite = false;
                        AppDatabase.getInstance(context).setSeriesFavourite(selectedSeries.getConnection_id(), selectedSeries.getSeries_id(), false);
                        selectedSeries.setFavourite(false);
                    }
                }
                return null;
            }

            @Override
            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // The badge is set from the requested action rather than re-read from the model.
                if (action.equalsIgnoreCase("add")) {
                    holder.getFavouriteIcon().setVisibility(View.VISIBLE);
                } else {
                    holder.getFavouriteIcon().setVisibility(View.GONE);
                }

                if (itemListener != null) {
                    itemListener.onFavouriteChanged(position);
                }
                // It syncs only when the remote config enables cloud recent/favourites, a
                // connection is set, and streamType is non-empty. streamType is written by the
                // background step above and reset to "" by clearSelection().
                if (remoteConfig != null && remoteConfig.getCloud_recent_fav().equals("true") && connectionInfo != null && !streamType.equals("")) {
                    syncCloudFavourites();
                }
            }
        }.execute();
    }
    /**
     * Both success and error clear the selection fields so that the next favourite change starts
     * fresh; the other callbacks do nothing and no extra headers are sent.
     */
    public ApiCallback favouriteCallback = new ApiCallback() {
        @Override
        public void onSuccess() {
            clearSelection();
        }

        @Override
        public void onStream(@Nullable InputStream input) {

        }

        @Override
        public void onStart() {

        }

        @Override
        public void onError(String error, int errorcode) {
            clearSelection();
        }

        @Override
        public HashMap<String, String> getHeaders() {
            return null;
        }

        @Override
        public void onResponse(String result) {

        }

        @SuppressLint("StaticFieldLeak")
        @Override
        public RequestBody buildRequest() {
            // Sends a multipart form with the connection's credentials and the recorded ids.
            // stream_id always gets the "favorite_" prefix, and series_id gets it only when
            // seriesId is non-empty. Example: adding movie 42 with seriesId cleared gives
            // stream_type "movie", stream_id "favorite_42", series_id blank and reqtype "add".
            return new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("fbname", remoteConfig.getAbout_name())
                    .addFormDataPart("friendlyname", connectionInfo.getFriendly_name())
                    .addFormDataPart("url", connectionInfo.getDomain_url())
                    .addFormDataPart("user", connectionInfo.getUsername())
                    .addFormDataPart("pass", connectionInfo.getPassword())
                    .addFormDataPart("type", "favorite")
                    .addFormDataPart("fav", "true")
                    .addFormDataPart("history", "false")
                    .addFormDataPart("stream_type", streamType)
                    .addFormDataPart("connectionId", connectionId)
                    .addFormDataPart("stream_id", "favorite_" + streamId)
                    .addFormDataPart("series_id", seriesId.equals("")?"":"favorite_" + seriesId)
                    .addFormDataPart("operation", "")
                    .addFormDataPart("id", "")
                    .addFormDataPart("reqtype", (isMovieAction ? isMovieFavourite : isSeriesFavourite) ? "add" : "del")
                    .build();
        }
    };
    /**
     * Posts the form to the URL taken from the remote config, and the results come back through
     * favouriteCallback.
     */
    private void syncCloudFavourites() {
        String cloudFavouritesUrl = remoteConfig.getCloud_recent_fav_url();
        new CloudSyncTask(context, CloudSyncTask.POST, cloudFavouritesUrl, null, favouriteCallback).execute();
    }

    /**
     * Resets every sync field to its starting value, so that stale ids from one request never
     * reach the next.
     */
    private void clearSelection() {
        isMovieAction = false;
        isMovieFavourite = false;
        isSeriesFavourite = false;
        seriesId = "";
        streamId = "";
        connectionId = "";
        streamType = "";
    }

    /**
     * Example: on a 1920 px screen, if dpToPx(50) gives 100 px and spanCount is 6, the width is
     * (1920−100)/6 = 303 px and the height is 303·231/154 = 454 px after integer division.
     * spanCount must be non-zero, and the view must already have layout params, which inflating
     * against the parent provides.
     */
    public void setItemSize(View v, int spanCount, int additionalMarginsDp) {
        int totalMarginsPx = UtilMethods.dpToPx(additionalMarginsDp);
        int screenWidth = UtilMethods.getScreenWidth(context);
        int itemWidth = (screenWidth - totalMarginsPx) / spanCount;
        int itemHeight = itemWidth * 231 / 154;
        v.getLayoutParams().width = itemWidth;
        v.getLayoutParams().height = itemHeight;
    }

    public RequestOptions requestOptions;

    @Override
    public void onBindViewHolder(@NonNull VodItemViewHolder holder, final int position) {
        final BaseModel item = getItem(position);
        if (holder instanceof VodItemViewHolder) {
            String name = "";
            String description = "";
            String icon = "";
            boolean isFavourite = false;
            boolean isParentalControl = false;
            if (item instanceof VodModel) {
                VodModel model = (VodModel) item;
                name = model.getName();
                description = model.getCategory_name();
                icon = model.getStream_icon();
                isFavourite = model.isFavourite();
                isParentalControl = model.isParental_control();
                holder.getMediaImage().setScaleType(ImageView.ScaleType.FIT_XY);
            } else if (item instanceof SeriesModel) {
                SeriesModel model = (SeriesModel) item;
                name = model.getName();
                description = model.getCategory_name();
                icon = model.getStream_icon();
                isFavourite = model.isFavourite();
                isParentalControl = model.isParental_control();
                holder.getMediaImage().setScaleType(ImageView.ScaleType.FIT_XY);
            } else if (item instanceof SeriesInfoModel.Episodes) {
                SeriesInfoModel.Episodes episodes = (SeriesInfoModel.Episodes) item;
                name = episodes.getTitle();
                description = "Season " + episodes.getSeason();
                icon = episodes.getMovie_image();
                holder.getMediaImage().setScaleType(ImageView.ScaleType.CENTER_CROP);
                holder.getWatchedFrame().setVisibility(episodes.isWatched() ? View.VISIBLE : View.GONE);
            }

            holder.nameText.setText(name);
            holder.descriptionText.setText(description);
            if (isFavourite) {
                holder.getFavouriteIcon().setVisibility(View.VISIBLE);
            } else {
                holder.getFavouriteIcon().setVisibility(View.GONE);
            }
            // The lock check uses the activity's connection id, which is null outside
            // MovieSeriesActivity.
            if (ParentalControlHelper.isLocked(isParentalControl, getActivityConnectionId())) {
                holder.getLockIcon().setVisibility(View.VISIBLE);
            } else {
                holder.getLockIcon().setVisibility(View.GONE);
            }
            // No image load starts when the icon is null or empty, so the ImageView keeps whatever
            // it showed before.
            if (icon != null && !icon.isEmpty()) {

                Glide.with(context).load(icon)
                        .apply(requestOptions)
                        .into(holder.getMediaImage());
            }

            // The listeners are set again on every bind and capture that bind's item and position.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UtilMethods.log("click123_", "click123");
                    if (itemListener != null) {
                        itemListener.onItemClick(holder, item, position);
                    }
                }
            });

            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    loadExternalPlayersAndShowPopup(view, holder, item, position);
                    // Returning true consumes the long press, so no click follows it.
                    return true;
                }
            });

            // Set focus change listener for each item
            holder.itemView.setOnFocusChangeListener((view, hasFocus) -> {
                if (selectedNameView != null) {
                    selectedNameView.setSelected(false);
                }

                // Reset the previously focused view to normal scale if it exists.
                if (focusedView != null) {
                    FocusScaleListener.scaleX(focusedView, NORMAL_SCALE);
                    FocusScaleListener.scaleY(focusedView, NORMAL_SCALE);
                    focusedView.setSelected(false);
                }
                if (hasFocus) {
                    // Select the name text of the newly focused item.
                    selectedNameView = holder.nameText;
                    selectedNameView.setSelected(true);
                    // Update the focusedView reference.
                    focusedView = holder.itemView;
                    FocusScaleListener.scaleX(focusedView, FOCUS_SCALE);
                    FocusScaleListener.scaleY(focusedView, FOCUS_SCALE);
                    focusedView.setSelected(true);
                }

            });
        }
    }
    /**
     * Returns the connection id only for MovieSeriesActivity; for any other context it returns
     * null.
     */
    public final String getActivityConnectionId() {
        String connectionId = null;
        if (context instanceof MovieSeriesActivity) {
            connectionId =  ((MovieSeriesActivity) context).connectionId;
        }
        return connectionId;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }


    /**
     * Looks up the card's child views once, so binding does not repeat findViewById calls.
     */
    public class VodItemViewHolder extends RecyclerView.ViewHolder {
        public final TextView nameText;
        public final TextView descriptionText;
        public final LinearLayout bottomLayout;
        public final ImageView mediaImage;
        public final FrameLayout vodFrame;
        public final ImageView favouriteIcon;
        public final ImageView lockIcon;
        public final FrameLayout watchedFrame;

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public VodItemViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.text_name);
            descriptionText = itemView.findViewById(R.id.text_description);
            bottomLayout = itemView.findViewById(R.id.linear_bottom);
            mediaImage = itemView.findViewById(R.id.media_image);
            vodFrame = itemView.findViewById(R.id.frame_vod);
            favouriteIcon = itemView.findViewById(R.id.img_favourite);
            lockIcon = itemView.findViewById(R.id.img_lock);
            watchedFrame = itemView.findViewById(R.id.flwatched);
            // AppUtils.initPlayer is called once for each holder created, not once per bind.
            AppUtils.initPlayer(context);
        }

        public FrameLayout getWatchedFrame() {
            return watchedFrame;
        }

        public ImageView getLockIcon() {
            return lockIcon;
        }

        public ImageView getFavouriteIcon() {
            return favouriteIcon;
        }

        public ImageView getMediaImage() {
            return mediaImage;
        }
    }
}
