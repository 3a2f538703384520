/*
 * Shows movie, series and episode entries as fixed-size poster cards in a RecyclerView and handles
 * their click, focus and long-press actions. Binding reads the model type of each entry to pick
 * the title, subtitle, badges and which poster Glide loads, while focus enlarges one card at a
 * time through the shared focusedView and selectedTextView fields. A long press loads external
 * players from AppDatabase, then builds a popup whose options, matched by their display text,
 * play, open details, cast, change a favourite or remove a recent entry. Favourite changes go
 * through updateFavourite, which fills shared fields that favouriteCallback turns into a
 * cloud-sync form and that resetState clears when the sync ends. The list shown is items, while
 * allItems keeps the full set that filter searches and sorts.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import com.zalnotec.androidx.videoplayer.MyApplication;
import com.zalnotec.androidx.videoplayer.activities.DashBoardActivity;
import com.zalnotec.androidx.videoplayer.activities.MovieSeriesActivity;
import com.zalnotec.androidx.videoplayer.activities.UniversalSearchHistoryLiveActivity;
import com.zalnotec.androidx.videoplayer.database.AppDatabase;
import com.zalnotec.androidx.videoplayer.fragments.DashboardFifteenFragment;
import com.zalnotec.androidx.videoplayer.fragments.DashboardFourteenFragment;
import com.zalnotec.androidx.videoplayer.fragments.DashboardSixTeenFragment;
import com.zalnotec.androidx.videoplayer.fragments.MovieSeriesDetailFragment;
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

import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Every card uses one layout and one holder type; the model class of each entry, not the view
 * type, decides how the card is drawn.
 */
public class VodSeriesListAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final String TAG = "VodSeriesListAdapter";
    public final int viewTypeVod = 1;
    public final int viewTypeSeries = 2;
    public static final float focusScaleNormal = 1.0f;  // normal size
    public static final float focusScaleSelected = 1.1f; // 1.1 bigger size
    /**
     * Name text of the card that has focus, set selected while focused. It is shared by all
     * holders, and the focus listener unselects the previous one before selecting a new one.
     */
    public TextView selectedTextView;
    public Context context;
    /**
     * Starts true and is cleared the first time position 0 is bound.
     */
    public boolean isFirstBind;
    public boolean isEpisode;
    public String episodePosterImage = "";
    /**
     * Entries currently shown. This is the list object passed in, not a copy, so filter and
     * removals change the caller's list as well.
     */
    public List<BaseModel> items;
    public List<BaseModel> allItems;
    public OnItemActionListener listener;
    public LayoutInflater inflater;
    public RemoteConfigModel remoteConfig = MyApplication.getRemoteConfig();
    /**
     * isVodItem, the two Added flags, streamType, favouriteStreamId, seriesId and connectionId
     * describe the latest favourite change: updateFavourite fills them,
     * favouriteCallback.buildRequest reads them, and resetState clears them once the sync succeeds
     * or fails.
     */
    public boolean isVodItem = false;
    public boolean vodFavouriteAdded = false;
    public boolean seriesFavouriteAdded = false;
    public Drawable posterImage;
    public View placeholderView;
    public String streamType = "";
    public String favouriteStreamId = "";
    public String seriesId = "";
    public String connectionId = "";
    public View gridView;
    public ConnectionInfoModel connectionInfo;
    /**
     * Card that currently has focus and is scaled to focusScaleSelected; the focus listener
     * shrinks it back before enlarging the next card.
     */
    public View focusedView;
    /**
     * Sort code read by the comparator in sortItems: 1 by number, 2 newest first, 3 A to Z, 4 Z to
     * A. It stays 2 until sortItems loads the saved mode for the list's kind.
     */
    public int sortOrder = 2;
    /**
     * Long-press popup currently open, if any; showPopupMenu dismisses it before building a new
     * one.
     */
    public PopupWindow popupWindow;

    /**
     * posterImageUrl is kept as episodePosterImage, and gridView is the container whose size
     * setItemLayout uses to size each card.
     */
    public VodSeriesListAdapter2(Context mContext, List<BaseModel> mList, OnItemActionListener listener,
                                ConnectionInfoModel connectionInfo, Drawable posterImage, boolean isEpisode, String posterImageUrl, View gridView) {
        this.context = mContext;
        this.isFirstBind = true;
        this.items = mList;
        // allItems is a separate copy of the first list and is the source that filter reads from.
        // setItems replaces both items and this copy.
        this.allItems = new ArrayList<>(mList);
        this.listener = listener;
        this.inflater = LayoutInflater.from(mContext);
        this.connectionInfo = connectionInfo;
        this.posterImage = posterImage;
        this.isEpisode = isEpisode;
        this.episodePosterImage = posterImageUrl;
        this.gridView = gridView;
    }

    /**
     * Deletes the entry from the recent list in AppDatabase, then drops it from both lists. The
     * item picks the key: a VodModel uses its stream id with type movie, a SeriesModel its series
     * id with type series, and any other type sends an empty id, an empty type and connection 0.
     */
    @SuppressLint("StaticFieldLeak")
    private void removeFromRecent(final BaseModel itemModel, final int position){
        new BackgroundTask<Void, Void>() {
            @Override
            public Void doInBackground(Void... params) {
                // This local connectionId is a long and hides the String field of the same name.
                long connectionId;
                String streamId, streamType;
                if (itemModel instanceof VodModel) {
                    connectionId = ((VodModel) itemModel).getConnection_id();
                    streamId = ((VodModel) itemModel).getStream_id();
                    streamType = "movie";
                } else if (itemModel instanceof SeriesModel) {
                    connectionId = ((SeriesModel) itemModel).getConnection_id();
                    streamId = ((SeriesModel) itemModel).getSeries_id();
                    streamType = "series";
                } else {
                    streamId = "";
                    streamType = "";
                    connectionId = 0;
                }
                AppDatabase appDatabase = AppDatabase.getInstance(context);
                appDatabase.deleteRecent(connectionId, streamId, streamType);
                return null;
            }

            @Override
            public void onPostExecute(Void param) {
                super.onPostExecute(param);
                // items is trimmed by the index captured at long-press time, while allItems is
                // trimmed by object, because the same entry can sit at a different index in the
                // full list.
                items.remove(position);
                allItems.remove(itemModel);
                VodSeriesListAdapter2.this.notifyDataSetChanged();
                // When the last recent entry goes on the universal history screen, the activity
                // starts a new copy of itself with the same connection and media type and finishes
                // the current one, so the screen is rebuilt.
                if (items.isEmpty()) {
                    if (context instanceof UniversalSearchHistoryLiveActivity && ((UniversalSearchHistoryLiveActivity)context).mediaType.equalsIgnoreCase("universal_history")) {
                        Intent intent = new Intent(context, UniversalSearchHistoryLiveActivity.class);
                        intent.putExtra("connectionInfoModel", connectionInfo);
                        intent.putExtra("media_type", "universal_history");
                        (context).startActivity(intent);
                         ((UniversalSearchHistoryLiveActivity)context).finish();
                    }
                }
            }
        }.execute(new Void[0]);
    }

    /**
     * Posts the favourite change to the cloud url from the remote config. No body is passed here;
     * favouriteCallback goes along and supplies buildRequest, whose form comes from the shared
     * fields, and its onSuccess and onError both call resetState.
     */
    private void syncCloudRecentFavourites() {
        String url = remoteConfig.getCloud_recent_fav_url();
        new CloudSyncTask(context, CloudSyncTask.POST, url, null, favouriteCallback).execute();
    }
    /**
     * Either result of the sync resets the shared favourite fields, so the next change starts from
     * blanks.
     */
    public ApiCallback favouriteCallback = new ApiCallback() {

        @Override
        public void onSuccess() {
            resetState();
        }

        @Override
        public void onStream(@Nullable InputStream inputStream) {
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onError(String str, int i) {
            resetState();
        }

        @Override
        public HashMap<String, String> getHeaders() {
            // No extra headers are supplied.
            return null;
        }

        @Override
        public void onResponse(String response) {
        }

        @Override
        @SuppressLint("StaticFieldLeak")
        public RequestBody buildRequest() {
            // Form sent with the sync: the connection's friendly name, domain, username and
            // password, plus the type and ids of the changed item. Ids get a favorite_ prefix, and
            // series_id stays empty when no series id is set. reqtype follows the flag for the
            // item kind: a movie just added has isVodItem and vodFavouriteAdded both true, so
            // reqtype is add.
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
                    .addFormDataPart("stream_id", "favorite_" + favouriteStreamId)
                    .addFormDataPart("series_id", seriesId.equals("") ? "" : "favorite_" + seriesId)
                    .addFormDataPart("operation", "")
                    .addFormDataPart("id", "")
                    .addFormDataPart("reqtype", (isVodItem ? vodFavouriteAdded : seriesFavouriteAdded) ? "add" : "del")
                    .build();
        }
    };

    /**
     * Replaces the shown list with the given one and takes a fresh copy of it as the search
     * source, then redraws every card.
     */
    public void setItems(List<BaseModel> mList) {
        this.items = mList;
        this.allItems = new ArrayList<>(mList);
        notifyDataSetChanged();
    }

    /**
     * Ids equal positions, so they follow the slot rather than the item; after a removal the next
     * entry takes over the removed one's id.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }


    /**
     * Callbacks to the owning screen: item clicks come from the card's click listener and
     * favourite removals from updateFavourite, both with the position captured at bind time.
     */
    public interface OnItemActionListener {
        void onItemClick(RecyclerView.ViewHolder holder, BaseModel itemModel, int position);
        void onItemRemoved(int position);
        void onFavouriteRemoved(int position);
    }

    /**
     * Returns the position itself, so every row has its own view type. onCreateViewHolder ignores
     * the value and inflates the same card layout for all of them.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Sizes a card from the grid container: width is the grid width less the margin, split into
     * span_count plus one parts, and height is the grid's full measured height. With a 1920 px
     * grid, a margin that converts to 20 px and span 7, each card is (1920 - 20) / 8 = 237 px
     * wide, the remainder dropped by integer division. Before the grid is laid out its width reads
     * 0 and the formula gives no usable width.
     */
    public void setItemLayout(View v, int span_count, int margin_dp){
        int gridWidth = gridView.getWidth();
        int marginInPixels = UtilMethods.dpToPx(margin_dp);
        int itemWidth = (gridWidth - marginInPixels)/(span_count+1);;
        v.getLayoutParams().width = itemWidth;
        v.getLayoutParams().height = gridView.getMeasuredHeight();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view;
                view = inflater.inflate(R.layout.cardview_dashboard_vod_item, parent, false);
                // Each card is sized for an eight-part split of the grid (span 7 plus one) with a
                // 10 dp margin.
                setItemLayout(view, 7, 10);
            return new VodSeriesViewHolder(view);
    }



    /**
     * Fills a card from the entry at this position. VodModel and SeriesModel show name, category
     * and badges with a stretched poster and no bottom bar; an episode shows its title, a season
     * line, a centre-cropped image, the bottom bar and its watched mark. The click, long-press and
     * focus listeners all capture the position and item of this bind.
     */
    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder viewHolder, @SuppressLint("RecyclerView") final int position) {
        final BaseModel item = items.get(position);
        if (viewHolder instanceof VodSeriesViewHolder) {

            String name = "";
            String description = "";
            String poster = "";
            boolean isFavourite = false;
            boolean isLock = false;


            VodSeriesViewHolder viewHolder1 = (VodSeriesViewHolder) viewHolder;

            if (item instanceof VodModel) {
                viewHolder1.getBottomView().setVisibility(View.GONE);
                VodModel vodModel = (VodModel) item;
                name = vodModel.getName();
                description = vodModel.getCategory_name();
                poster = vodModel.getStream_icon();
                isFavourite = vodModel.isFavourite();
                isLock = vodModel.isParental_control();
                viewHolder1.getMediaImage().setScaleType(ImageView.ScaleType.FIT_XY);
            } else if (item instanceof SeriesModel) {
                viewHolder1.getBottomView().setVisibility(View.GONE);
                SeriesModel seriesModel = (SeriesModel) item;
                name = seriesModel.getName();
                description = seriesModel.getCategory_name();
                poster = seriesModel.getStream_icon();
                isFavourite = seriesModel.isFavourite();
                isLock = seriesModel.isParental_control();
                viewHolder1.getMediaImage().setScaleType(ImageView.ScaleType.FIT_XY);
            } else if (item instanceof SeriesInfoModel.Episodes) {
                viewHolder1.getBottomView().setVisibility(View.VISIBLE);
                SeriesInfoModel.Episodes episodesModel = (SeriesInfoModel.Episodes) item;
                name = episodesModel.getTitle();
                // Subtitle built from the season value, so season 2 reads Season 2.
                description = "Season " + episodesModel.getSeason();
                poster = episodesModel.getMovie_image();
                viewHolder1.getMediaImage().setScaleType(ImageView.ScaleType.CENTER_CROP);
                viewHolder1.getWatchedFrame().setVisibility(episodesModel.isWatched() ? View.VISIBLE : View.GONE);
            }
            viewHolder1.nameText.setText(name);
            viewHolder1.descriptionText.setText(description);
            // The badge flags keep their false defaults for episodes and seasons, so those cards
            // show neither the favourite nor the lock icon.
            if (isFavourite) viewHolder1.getFavouriteImage().setVisibility(View.VISIBLE);
            else viewHolder1.getFavouriteImage().setVisibility(View.GONE);
            if (isLock) viewHolder1.getLockImage().setVisibility(View.VISIBLE);
            else viewHolder1.getLockImage().setVisibility(View.GONE);
            final Drawable lastImageDrawable;
            ImageView imageView = null;
            boolean iseps = item instanceof SeriesInfoModel.Episodes;
            // The image is cleared first, so each branch below starts from no drawable.
            viewHolder1.getMediaImage().setImageDrawable(null);
            // Episodes and seasons share one rule. The test sends a null or non-empty poster to
            // Glide and only an empty string to the built-in cover; the Glide branch loads the
            // last poster URL kept by MovieSeriesDetailFragment rather than the entry's own image,
            // and falls back to the cover when that URL is null or empty.
            if (iseps || item instanceof SeriesInfoModel.Seasons) {
                if (poster == null || !poster.isEmpty()) {
                    String ep_poster = MovieSeriesDetailFragment.lastPosterUrl;
                    if (ep_poster == null || ep_poster.isEmpty()){
                        Glide.
                                with(context).
                                load(R.drawable.cover_vod).
                                transform(new RoundedCornersTransformation(20, 0, RoundedCornersTransformation.CornerType.ALL)).
                                error(R.drawable.cover_vod).
                                fallback(R.drawable.cover_vod).into(viewHolder1.getMediaImage());
                    } else {
                        Glide.
                                with(context).
                                load(MovieSeriesDetailFragment.lastPosterUrl).
                                transform(new RoundedCornersTransformation(20, 0, RoundedCornersTransformation.CornerType.ALL)).
                                error(R.drawable.cover_vod).
                                fallback(R.drawable.cover_vod).into(viewHolder1.getMediaImage());
                    }
                    // Episode and season images are drawn at 80% opacity.
                    viewHolder1.getMediaImage().setAlpha(0.8f);
                    lastImageDrawable = null;
                } else {
                    imageView = viewHolder1.getMediaImage();
                    lastImageDrawable = ContextCompat.getDrawable(context, R.drawable.cover_vod);
                    imageView.setImageDrawable(lastImageDrawable);
                }
            } else {
                // Same split for movies and series: a null poster loads the cover through Glide
                // with rounded corners, a non-empty one loads the URL with the cover as error and
                // fallback image, and an empty string sets the cover directly without Glide.
                if (poster == null || !poster.isEmpty()) {
                    if (poster == null) {
                        Glide.
                                with(context).
                                load(R.drawable.cover_vod).
                                transform(new RoundedCornersTransformation(20, 0, RoundedCornersTransformation.CornerType.ALL)).
                                error(R.drawable.cover_vod).
                                fallback(R.drawable.cover_vod).into(viewHolder1.getMediaImage());
                    } else {
                        Glide.
                                with(context).
                                load(poster).
                                transform(new RoundedCornersTransformation(20, 0, RoundedCornersTransformation.CornerType.ALL)).
                                error(R.drawable.cover_vod).
                                fallback(R.drawable.cover_vod).into(viewHolder1.getMediaImage());
                    }
                    lastImageDrawable = null;
                } else {
                    imageView = viewHolder1.getMediaImage();
                    lastImageDrawable = ContextCompat.getDrawable(context, R.drawable.cover_vod);
                    imageView.setImageDrawable(lastImageDrawable);
                }
            }

            // A click hands the holder, the item and the bind-time position to the listener, when
            // one is set.
            viewHolder1.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UtilMethods.logDebug("click123_","click123");
                    if (listener != null) {
                        listener.onItemClick(viewHolder, item, position);
                    }
                }
            });

            // A long press opens the options popup and returns true, so the press is consumed and
            // no click follows.
            viewHolder1.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showLongPressPopup(v, viewHolder1, item, position);
                    return true;
                }
            });
            // On any focus change the previously focused card is shrunk to normal size and
            // unselected first. On gaining focus this card becomes the shared focused view, scaled
            // by 1.1 on both axes, and its name text is set selected; losing focus only undoes the
            // old state.
            viewHolder1.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (selectedTextView != null) {
                        selectedTextView.setSelected(false);
                    }if (focusedView != null) {
                        FocusScaleListener.scaleX(focusedView, focusScaleNormal);
                        FocusScaleListener.scaleY(focusedView, focusScaleNormal);
                        focusedView.setSelected(false);
                    }
                    if (hasFocus) {
                        selectedTextView = ((VodSeriesViewHolder) viewHolder).nameText;
                        selectedTextView.setSelected(true);
                        focusedView = viewHolder1.itemView;
                        FocusScaleListener.scaleX(focusedView, focusScaleSelected);
                        FocusScaleListener.scaleY(focusedView, focusScaleSelected);
                        focusedView.setSelected(true);
                    }
                }
            });
            // imageView is set only when the poster was an empty string; for movies and series the
            // cover is set again here, while episodes and seasons keep the one set above.
            if (imageView != null) {
                if (!iseps && !(item instanceof SeriesInfoModel.Seasons)) {
                    imageView.setImageDrawable(lastImageDrawable);
                }
            }
            // isFirstBind is cleared once position 0 has been bound.
            if (isFirstBind && position == 0) {
                isFirstBind = false;
            }
        }
    }

    /**
     * Holds the views of one card. Each holder marks itself non-recyclable, so RecyclerView keeps
     * it out of its reuse pool, and each construction calls AppUtils.initPlayer with the adapter's
     * context.
     */
    public class VodSeriesViewHolder extends RecyclerView.ViewHolder {

        public final TextView nameText;
        public final TextView descriptionText;
        public final LinearLayout bottomLayout;
        public final ImageView mediaImage;
        public final  View frameVod;
        public final ImageView favouriteImage;
        public final ImageView lockImage;
        public final FrameLayout watchedFrame;
        public final View bottomView;

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public VodSeriesViewHolder(View itemView) {

            super(itemView);
            nameText = itemView.findViewById(R.id.text_name);
            descriptionText = itemView.findViewById(R.id.text_description);
            bottomLayout = itemView.findViewById(R.id.linear_bottom);
            mediaImage = itemView.findViewById(R.id.media_image);
            frameVod = itemView.findViewById(R.id.frame_vod);
            favouriteImage = itemView.findViewById(R.id.img_favourite);
            lockImage = itemView.findViewById(R.id.img_lock);
            watchedFrame = itemView.findViewById(R.id.flwatched);
            bottomView = itemView.findViewById(R.id.rl_bottomview);
            AppUtils.initPlayer(context);
            setIsRecyclable(false);
        }

        public View getBottomView() {
            return bottomView;
        }

        public FrameLayout getWatchedFrame() {
            return watchedFrame;
        }

        public ImageView getLockImage() {
            return lockImage;
        }

        public ImageView getFavouriteImage() {
            return favouriteImage;
        }

        public ImageView getMediaImage() {
            return mediaImage;
        }
    }

    // show popup menu on longPressed
    @SuppressLint("StaticFieldLeak")
    public final void showLongPressPopup(final View view, final VodSeriesViewHolder holder, final BaseModel itemModel, final int position) {
        // Loads the saved external players from AppDatabase in doInBackground and, in
        // onPostExecute, passes them to showPopupMenu with the pressed view, holder, item and
        // position, so the popup appears only after the database read has finished.
        new BackgroundTask<Void, Void>() {
            public List<ExternalPlayerModel> externalPlayers;
            @Override
            public void onPostExecute(Void param) {
                super.onPostExecute(param);
                showPopupMenu(view, externalPlayers, holder, itemModel, position);
            }

            @Override
            public Void doInBackground(Void... params) {
                AppDatabase appDatabase = AppDatabase.getInstance(context);
                 externalPlayers = appDatabase.getExternalPlayers();
                return null;
            }
        }.execute(new Void[0]);
    }
    /**
     * Builds and shows the options popup for one item. Options are display strings, and the click
     * handler finds the action by comparing the chosen text against the same string resources, in
     * the order of its branches. Text that contains a dot or equals the internal player name is
     * taken as a player package and passed to AppUtils.play as the player to use, with no parental
     * check.
     */
    public final void showPopupMenu(View longPressedView, final List<ExternalPlayerModel> mExternalList, final VodSeriesViewHolder holder, final BaseModel itemModel, final int position) {

        if (popupWindow != null) {
            popupWindow.dismiss();
        }

        // The popup layout is inflated with no parent and given the fixed popup width and
        // wrap-content height; the focusable flag lets it take key input.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.layout_popup, null);
        RecyclerView popUpRecycleView = popupView.findViewById(R.id.recycler_popup);
        popUpRecycleView.setLayoutManager(new LinearLayoutManager(context));
        // Create a new popup window with a height of WRAP_CONTENT
        popupWindow = new PopupWindow(
                popupView,
                (int) context.getResources().getDimension(R.dimen.popup_dialog_width), // Width
                ViewGroup.LayoutParams.WRAP_CONTENT, // Height
                true // Focusable
        );

        ArrayList<String> options = new ArrayList<>();
        // A movie gets play, info, add or remove favourite by its current state, cast when a cast
        // context exists, and remove from recent only on the universal history screen. A series
        // gets info, the favourite toggle and the same recent option. An episode gets play and the
        // cast option, and any other type gets only close.
        if (itemModel instanceof VodModel) {
            options.add(context.getString(R.string.longpressed_popup_play));
            options.add(context.getString(R.string.ongpressed_popup_movie_info));
            if (((VodModel) itemModel).isFavourite()) {
                options.add(context.getString(R.string.str_remove_from_favourite));
            } else {
                options.add(context.getString(R.string.str_add_to_favourite));
            }
            if (AppConstants.castContext != null) {
                options.add(context.getString(R.string.longpressed_popup_play_with_cast));
            }
            if (context instanceof UniversalSearchHistoryLiveActivity && ((UniversalSearchHistoryLiveActivity)context).mediaType.equals("universal_history")){
                options.add(context.getString(R.string.longpressed_popup_remove_from_recent));
            }
        } else if (itemModel instanceof SeriesModel) {
            options.add(context.getString(R.string.ongpressed_popup_series_info));
            if (((SeriesModel) itemModel).isFavourite()) {
                options.add(context.getString(R.string.str_remove_from_favourite));
            } else {
                options.add(context.getString(R.string.str_add_to_favourite));
            }
            if (context instanceof UniversalSearchHistoryLiveActivity && ((UniversalSearchHistoryLiveActivity)context).mediaType.equals("universal_history")){
                options.add(context.getString(R.string.longpressed_popup_remove_from_recent));
            }
        } else if (itemModel instanceof SeriesInfoModel.Episodes) {
            options.add(context.getString(R.string.longpressed_popup_play));
            if (AppConstants.castContext != null) {
                options.add(context.getString(R.string.longpressed_popup_play_with_cast));
            }
        }
        // Movies and episodes also list each external player by package name, skipping the one
        // saved as the preferred player for that kind. With players a.b and c.d saved and c.d
        // preferred for movies, a movie's popup lists only a.b.
        if ((itemModel instanceof VodModel || itemModel instanceof SeriesInfoModel.Episodes) && mExternalList != null) {
            String current_player_package = "";
            if (itemModel instanceof VodModel)
                current_player_package = MyApplication.getInstance().getPrefManager().getVodPlayerPackage();
            else if (itemModel instanceof SeriesInfoModel.Episodes)
                current_player_package = MyApplication.getInstance().getPrefManager().getEpisodePlayerPackage();
            for (int i = 0; i < mExternalList.size(); i++) {
                ExternalPlayerModel externalPlayer = mExternalList.get(i);
                if (!current_player_package.equals(externalPlayer.getPlayer_package_name()))
                    options.add(externalPlayer.getPlayer_package_name());
            }
        }
        // Close is always last; it matches no branch in the handler and just dismisses the popup.
        options.add(context.getString(R.string.popup_close));
           popUpRecycleView.setAdapter(new OptionsAdapter(context, options, new OptionsAdapter.ItemClickListener() {
            @Override
            public void onItemClick(OptionsAdapter.PopupViewHolder popupHolder, int optionPosition) {
                String selectedOption = options.get(optionPosition);
                // The saved player for the item's kind is the one the plain play option uses; it
                // stays empty for series.
                String selected_player_package_name = "";
                if (itemModel instanceof VodModel)
                    selected_player_package_name = MyApplication.getInstance().getPrefManager().getVodPlayerPackage();
                else if (itemModel instanceof SeriesInfoModel.Episodes)
                    selected_player_package_name = MyApplication.getInstance().getPrefManager().getEpisodePlayerPackage();

                if (selectedOption.equals(context.getString(R.string.longpressed_popup_play))) {

                    // Play checks parental control differently per screen. On MovieSeriesActivity
                    // a PIN is asked only when the item is locked and parental control is enabled
                    // for the activity's code; on DashBoardActivity and
                    // UniversalSearchHistoryLiveActivity the item's own lock flag is enough.
                    // Cancelling the PIN dialog does nothing.
                    if (context instanceof MovieSeriesActivity) {
                        boolean isVodParentalControl = false;
                        if (itemModel instanceof VodModel)
                            isVodParentalControl = ((VodModel) itemModel).isParental_control();
                        else if (itemModel instanceof SeriesModel)
                            isVodParentalControl = ((SeriesModel) itemModel).isParental_control();

                        boolean isCategoryLocked = UtilMethods.isParentalEnabled(((MovieSeriesActivity) context).parentalCode);

                        if (isVodParentalControl && isCategoryLocked) {
                            // Copied into a final local so the dialog callback can capture it.
                            String finalSelected_player_package_name2 = selected_player_package_name;
                            DialogUtils.showPinDialog((Activity) context, new DialogCallbacks.ConfirmDialogListener() {
                                @Override
                                public void onCancel(Dialog dialog) {
                                }

                                @Override
                                public void onConfirm(Dialog dialog) {
                                    AppUtils.play(context, ((MovieSeriesActivity) context).connectionInfo, itemModel, finalSelected_player_package_name2, null,false);
                                }
                            });
                        } else {
                            AppUtils.play(context, ((MovieSeriesActivity) context).connectionInfo, itemModel, selected_player_package_name, null,false);
                        }
                    }
                    if (context instanceof DashBoardActivity) {
                        boolean isVodParentalControl = false;
                        if (itemModel instanceof VodModel)
                            isVodParentalControl = ((VodModel) itemModel).isParental_control();
                        else if (itemModel instanceof SeriesModel)
                            isVodParentalControl = ((SeriesModel) itemModel).isParental_control();
                        if (isVodParentalControl) {
                            String finalSelected_player_package_name1 = selected_player_package_name;
                            DialogUtils.showPinDialog((Activity) context, new DialogCallbacks.ConfirmDialogListener() {
                                @Override
                                public void onCancel(Dialog dialog) {

                                }

                                @Override
                                public void onConfirm(Dialog dialog) {
                                    AppUtils.play(context, DashBoardActivity.connectionInfo, itemModel, finalSelected_player_package_name1, null,false);
                                }
                            });
                        } else {
                            AppUtils.play(context, DashBoardActivity.connectionInfo, itemModel, selected_player_package_name, null,false);
                        }
                    }
                    else if (context instanceof UniversalSearchHistoryLiveActivity) {
                        boolean isVodParentalControl = false;
                        if (itemModel instanceof VodModel)
                            isVodParentalControl = ((VodModel) itemModel).isParental_control();
                        else if (itemModel instanceof SeriesModel)
                            isVodParentalControl = ((SeriesModel) itemModel).isParental_control();
                        if (isVodParentalControl) {
                            String finalSelected_player_package_name1 = selected_player_package_name;
                            DialogUtils.showPinDialog((Activity) context, new DialogCallbacks.ConfirmDialogListener() {
                                @Override
                                public void onCancel(Dialog dialog) {

                                }

                                @Override
                                public void onConfirm(Dialog dialog) {
                                    AppUtils.play(context, ((UniversalSearchHistoryLiveActivity) context).connectionInfo, itemModel, finalSelected_player_package_name1, null,false);
                                }
                            });
                        } else {
                            AppUtils.play(context, ((UniversalSearchHistoryLiveActivity) context).connectionInfo, itemModel, selected_player_package_name, null,false);
                        }
                    }

                } else if (selectedOption.equals(context.getString(R.string.dialog_start_recording))) {

                } else if (selectedOption.equals(context.getString(R.string.ongpressed_popup_movie_info)) || selectedOption.equals(context.getString(R.string.ongpressed_popup_series_info))) {
                    // Info opens the detail view with the whole shown list and the item's index.
                    // MovieSeriesActivity and the universal screen use MovieSeriesListFragment;
                    // the dashboard picks by the type of its current fragment, creating a new
                    // instance of that fragment class only to call its opener, and does nothing
                    // for other fragment types.
                    if(context instanceof MovieSeriesActivity) {
                        new MovieSeriesListFragment().openSeriesList(context, ((MovieSeriesActivity) context).connectionInfo, items, position, selected_player_package_name);
                    }
                    else if(context instanceof DashBoardActivity)
                    {
                       if(((DashBoardActivity)context).currentFragment instanceof DashboardFifteenFragment){
                           DashboardFifteenFragment dashboardFifteenFragment = new DashboardFifteenFragment();
                           dashboardFifteenFragment.openMediaDetail(context, DashBoardActivity.connectionInfo, items, position, selected_player_package_name);
                       } else if (((DashBoardActivity)context).currentFragment instanceof DashboardFourteenFragment) {
                           DashboardFourteenFragment dashboardFourteenFragment = new DashboardFourteenFragment();
                           dashboardFourteenFragment.openMediaDetails(context, DashBoardActivity.connectionInfo, items, position, selected_player_package_name);
                       } else if (((DashBoardActivity)context).currentFragment instanceof DashboardSixTeenFragment) {
                           DashboardSixTeenFragment dashboardSixTeenFragment = new DashboardSixTeenFragment();
                           dashboardSixTeenFragment.openDetail(context, DashBoardActivity.connectionInfo, items, position, selected_player_package_name);
                       }
                    }else if (context instanceof UniversalSearchHistoryLiveActivity) {
                        new MovieSeriesListFragment().openSeriesList(context, ((UniversalSearchHistoryLiveActivity) context).connectionInfo, items, position, selected_player_package_name);
                    }
                } else if (selectedOption.equals(context.getString(R.string.str_remove_from_favourite))) {
                    // Favourite changes go through updateFavourite with an action word; it only
                    // checks whether that word is add, ignoring case.
                    updateFavourite("remove", itemModel,holder, position);
                } else if (selectedOption.equals(context.getString(R.string.str_add_to_favourite))) {
                    updateFavourite("add", itemModel,holder,position);
                } else if (selectedOption.equals(RequestNames.INTERNAL_PLAYER) || selectedOption.contains(".")) {
                    // the option is an external player's package name
                    if (context instanceof MovieSeriesActivity)
                        AppUtils.play(context, ((MovieSeriesActivity) context).connectionInfo, itemModel, selectedOption, null,false);
                    else if (context instanceof UniversalSearchHistoryLiveActivity)
                        AppUtils.play(context, ((UniversalSearchHistoryLiveActivity) context).connectionInfo, itemModel, selectedOption, null,false);
                    else if (context instanceof DashBoardActivity)
                        AppUtils.play(context, DashBoardActivity.connectionInfo, itemModel, selectedOption, null,false);
                } else if (selectedOption.equals(context.getString(R.string.longpressed_popup_play_with_cast))) {
                    // Cast uses the current screen's connection and skips the parental check.
                    if (context instanceof MovieSeriesActivity) {
                        AppUtils.playWithCast(context, ((MovieSeriesActivity) context).connectionInfo, itemModel);
                    }
                    else if (context instanceof UniversalSearchHistoryLiveActivity)
                        AppUtils.playWithCast(context, ((UniversalSearchHistoryLiveActivity) context).connectionInfo, itemModel);
                    else if (context instanceof DashBoardActivity)
                        AppUtils.playWithCast(context, DashBoardActivity.connectionInfo, itemModel);
                } else if (selectedOption.equals(context.getString(R.string.longpressed_popup_remove_from_recent ))){
                    // Only offered on the universal history screen, so the restart logic in
                    // removeFromRecent applies there.
                    removeFromRecent(itemModel,position);
                }

                // The popup closes after every choice, including close.
                popupWindow.dismiss(); // Dismiss the popup after selecting an option
            }
        }));

        if (popupWindow != null && longPressedView != null) {
            // The popup's top-left lands at the centre of the pressed card: showAsDropDown anchors
            // below the view, then shifts right by half its width and up by half its height. For a
            // 240 by 360 px card the offsets are 120 and -180.
            popupWindow.showAsDropDown(longPressedView, longPressedView.getWidth() / 2, -longPressedView.getHeight() / 2);
        }

    }

    //update favourite/unfavourite
    @SuppressLint("StaticFieldLeak")
    public final void updateFavourite(final String action, final BaseModel itemModel, final VodSeriesViewHolder holder, final int position) {
        // Sets or clears a favourite. doInBackground writes the database and the model and fills
        // the shared sync fields; onPostExecute shows or hides the star on the given holder, tells
        // the listener about removals, posts FavouriteChangedEvent on the EventBus and may start
        // the cloud sync. Types other than VodModel and SeriesModel change nothing in the
        // database, but the star and event still follow.
        new BackgroundTask<Void, Void>() {

            @Override
            public Void doInBackground(Void... params) {
                // Any action other than add, ignoring case, is treated as a removal.
                if (itemModel instanceof VodModel) {
                    isVodItem = true;
                    VodModel vodModel = (VodModel) itemModel;
                    favouriteStreamId = vodModel.getStream_id();
                    // Setting streamType here is what later lets onPostExecute run the cloud sync.
                    streamType = "movie";
                    connectionId = String.valueOf(vodModel.getConnection_id());
                    if (action.equalsIgnoreCase("add")) {
                        vodFavouriteAdded = true;
                        AppDatabase appDatabase = AppDatabase.getInstance(context);
                        appDatabase.updateVodFavourite(vodModel.getConnection_id(), vodModel.getStream_id(), true);
                        // The in-memory model changes too, so the popup offers the opposite action
                        // next time and a rebind shows the new badge state.
                        vodModel.setFavourite(true);
                    } else {
                        vodFavouriteAdded = false;
                        UtilMethods.logDebug("favo1234_eee","elseee");
                        AppDatabase appDatabase = AppDatabase.getInstance(context);
                        appDatabase.updateVodFavourite(vodModel.getConnection_id(), vodModel.getStream_id(), false);
                        vodModel.setFavourite(false);
                    }
                } else if (itemModel instanceof SeriesModel) {
                    isVodItem = false;
                    SeriesModel seriesModel = (SeriesModel) itemModel;
                    streamType = "series";
                    seriesId = seriesModel.getSeries_id();
                    // Stored as a string because it goes straight into the sync form.
                    connectionId = String.valueOf(seriesModel.getConnection_id());
                    if (action.equalsIgnoreCase("add")) {
                        seriesFavouriteAdded = true;
                        AppDatabase appDatabase = AppDatabase.getInstance(context);
                        appDatabase.setSeriesFavourite(seriesModel.getConnection_id(), seriesModel.getSeries_id(), true);
                        seriesModel.setFavourite(true);
                    } else {
                        seriesFavouriteAdded = false;
                        AppDatabase appDatabase = AppDatabase.getInstance(context);
                        appDatabase.setSeriesFavourite(seriesModel.getConnection_id(), seriesModel.getSeries_id(), false);
                        seriesModel.setFavourite(false);
                    }
                }
                return null;
            }

            @Override
            public void onPostExecute(Void param) {
                super.onPostExecute(param);
                // The star follows the requested action, not a database result.
                if(action.equalsIgnoreCase("add")) {
                    holder.getFavouriteImage().setVisibility(View.VISIBLE);
                }else{
                    holder.getFavouriteImage().setVisibility(View.GONE);
                }
                if (listener != null) {
                    if(!action.equalsIgnoreCase("add")) {
                        // Only removals reach the listener, with the position captured at
                        // long-press time.
                        listener.onFavouriteRemoved(position);
                    }
                }
                EventBus.getDefault().post(new FavouriteChangedEvent());
                // This runs after doInBackground has filled streamType and the other shared
                // fields. A blank streamType skips the cloud sync.
                if ((remoteConfig != null && remoteConfig.getCloud_recent_fav() != null) && remoteConfig.getCloud_recent_fav().equals("true") && connectionInfo != null && !streamType.equals("")) {
                    // The sync also needs cloud_recent_fav to be the exact string true and a
                    // connection to be set.
                    syncCloudRecentFavourites();
                }
            }
        }.execute(new Void[0]);
    }

    /**
     * Returns the shared sync fields to their blanks, so a later change cannot send an earlier
     * item's ids or add flag.
     */
    private void resetState() {
        isVodItem = false;
        vodFavouriteAdded = false;
        seriesFavouriteAdded = false;
        seriesId = "";
        favouriteStreamId = "";
        connectionId = "";
        streamType = "";
    }

    /**
     * Rebuilds items from allItems. A non-empty query keeps entries whose name, or an episode's
     * title, contains it ignoring case, in allItems order; the query av keeps Avatar and Black
     * Avenger. A null or empty query sorts allItems by the saved mode and shows them all, and
     * entries of other types or with a null name never match a query.
     */
    public void filter(String charText) {
        // items is emptied first, so whatever was shown is gone before the new set is added.
        items.clear();
        if (charText != null && !charText.isEmpty()) {
            charText = charText.toLowerCase();
            for (BaseModel item : allItems) {
                String text = null;
                if (item instanceof VodModel)
                    text = ((VodModel) item).getName();
                else if (item instanceof SeriesModel)
                    text = ((SeriesModel) item).getName();
                else if (item instanceof SeriesInfoModel.Episodes)
                    text = ((SeriesInfoModel.Episodes) item).getTitle();

                if (text != null && text.toLowerCase().contains(charText.toLowerCase())) {
                    items.add(item);
                }
            }
        } else {
            sortItems(allItems);
            items.addAll(allItems);
        }
        notifyDataSetChanged();
    }

    /**
     * Sorts the list in place with the mode saved for its kind, taken from the first entry: a
     * VodModel reads the VOD mode, a SeriesModel the series mode, and any other first entry leaves
     * the list unsorted. An empty list keeps the current sortOrder and has nothing to sort. Any
     * exception raised while sorting is swallowed, so filter still shows the list.
     */
    private void sortItems(List<BaseModel> mListCopy) {
        if(mListCopy != null && !mListCopy.isEmpty()) {
            if(mListCopy.get(0) instanceof VodModel) {
                sortOrder = MyApplication.getInstance().getPrefManager().getVodSortMode();
            }
            else if(mListCopy.get(0) instanceof SeriesModel) {
                sortOrder = MyApplication.getInstance().getPrefManager().getSeriesSortMode();
            }
            else {
                return;
            }
        }
        try {
            Collections.sort(mListCopy, new Comparator<BaseModel>() {
                @Override
                public int compare(BaseModel m1, BaseModel m2) {
                    // Mixed movie and series pairs, and unknown modes, compare as equal.
                    switch (sortOrder) {
                        case 1: // NUM
                            if (m1 instanceof VodModel && m2 instanceof VodModel) {
                                long num1 = ((VodModel) m1).getNum();
                                long num2 = ((VodModel) m2).getNum();
                                // Numbers are subtracted and cast to int: num 5 against num 12
                                // gives -7, so 5 comes first.
                                return (int) (num1 - num2);
                            } else if (m1 instanceof SeriesModel && m2 instanceof SeriesModel) {
                                long num1 = ((SeriesModel) m1).getNum();
                                long num2 = ((SeriesModel) m2).getNum();
                                return (int) (num1 - num2);
                            }
                            return 0;
                        case 2: // newest first
                            if (m1 instanceof VodModel && m2 instanceof VodModel) {
                                // Dates go through UtilMethods.normalizeDate and are parsed as
                                // day, short month name, year and time in the device locale.
                                // Comparing date2 to date1 puts newer first, so an item added on
                                // 10 Mar sorts ahead of one added on 1 Mar. A failed parse falls
                                // through and counts as equal.
                                SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.getDefault());
                                Date date1 = null;
                                try {
                                    date1 = formatter.parse(UtilMethods.normalizeDate(((VodModel) m1).getAdded()));
                                    Date date2 = formatter.parse(UtilMethods.normalizeDate(((VodModel) m2).getAdded()));
                                    return date2.compareTo(date1);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            } else if (m1 instanceof SeriesModel && m2 instanceof SeriesModel) {
                                SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.getDefault());
                                Date date1 = null;
                                try {
                                    // Series sort on their last-modified date instead of an added
                                    // date.
                                    date1 = formatter.parse(UtilMethods.normalizeDate(((SeriesModel) m1).getLast_modified()));
                                    Date date2 = formatter.parse(UtilMethods.normalizeDate(((SeriesModel) m2).getLast_modified()));
                                    return date2.compareTo(date1);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }
                            return 0;
                        case 3: // A → Z
                            if (m1 instanceof VodModel && m2 instanceof VodModel) {
                                String name1 = ((VodModel) m1).getName();
                                String name2 = ((VodModel) m2).getName();
                                // Case is ignored, so apple and Banana order as apple, then
                                // Banana.
                                return name1.compareToIgnoreCase(name2);
                            } else if (m1 instanceof SeriesModel && m2 instanceof SeriesModel) {
                                String name1 = ((SeriesModel) m1).getName();
                                String name2 = ((SeriesModel) m2).getName();
                                return name1.compareToIgnoreCase(name2);
                            }
                            break;
                        case 4: // Z → A
                            if (m1 instanceof VodModel && m2 instanceof VodModel) {
                                String name1 = ((VodModel) m1).getName();
                                String name2 = ((VodModel) m2).getName();
                                // The arguments are swapped to reverse the A to Z order.
                                return name2.compareToIgnoreCase(name1);
                            } else if (m1 instanceof SeriesModel && m2 instanceof SeriesModel) {
                                String name1 = ((SeriesModel) m1).getName();
                                String name2 = ((SeriesModel) m2).getName();
                                return name2.compareToIgnoreCase(name1);
                            }
                            break;
                    }
                    return 0;
                }
            });
        } catch (Exception ignored) {

        }
    }
}
