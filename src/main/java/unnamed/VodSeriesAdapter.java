/*
 * Turns movie, series and episode models into fixed-size poster cards, sized from the container's
 * width, and reports taps to an ItemActionListener. A long press first reads external players from
 * the database in a background task and then builds a popup whose option labels are matched again
 * as strings, routing each choice to play, cast, detail, favourite or recent-removal code
 * according to which activity hosts the adapter. Favourite changes update the database and the
 * model off the main thread and fill a set of shared id and type fields. The optional cloud
 * request reads those fields, and resetFlags clears them when that request finishes. Search and
 * sort rebuild displayedList from the allItems snapshot.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.zalnotec.androidx.videoplayer.MyApplication;
import com.zalnotec.androidx.videoplayer.activities.DashBoardActivity;
import com.zalnotec.androidx.videoplayer.activities.MovieSeriesActivity;
import com.zalnotec.androidx.videoplayer.activities.UniversalSearchHistoryLiveActivity;
import com.zalnotec.androidx.videoplayer.database.AppDatabase;
import com.zalnotec.androidx.videoplayer.fragments.DashboardFifteenFragment;
import com.zalnotec.androidx.videoplayer.fragments.DashboardFourteenFragment;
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

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;

import java.io.InputStream;
import java.text.DateFormat;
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
 * VodSeriesAdapter
 * =================
 * RecyclerView.Adapter for movie, series and episode cards.
 *
 * Responsibilities:
 *  - Card rendering (movies + series + episodes)
 *  - TV focus behavior (scale + selected state)
 *  - Image loading (Glide) + placeholders + error fallback
 *  - Click handling (forwarded to the listener)
 *  - Long-press popup:
 *      - Play
 *      - Movie Info / Series Info
 *      - Favourite toggle (optional cloud sync)
 *      - Play with cast
 *      - External players (DB driven)
 *      - Remove from recent
 *  - Favourite add/remove (local DB + optional cloud sync)
 *  - Filtering + sorting (sort mode from prefs)
 */
public class VodSeriesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final String TAG = "VodSeriesListAdapter";


    /** Interaction contract (click / favourite changes) */
    public interface ItemActionListener {
        /** user clicked a card */
        void onItemClick(RecyclerView.ViewHolder holder, BaseModel item, int position);

        /** item removed from favourites */
        void onFavouriteRemoved(int position);

        void onFavouriteAdded(int position);
    }

    // ---------- Core state ----------
    public Context context;
    /**
     * Read by getItemCount and onBindViewHolder; filterItems clears and refills this object in
     * place, while replaceItems points it at a different list.
     */
    public List<BaseModel> displayedList;      // filtered list
    /**
     * filterItems searches this snapshot and sorts it in place for an empty query;
     * removeFromHistory drops entries from it so they do not come back on the next search.
     */
    public List<BaseModel> allItems;           // full list
    public ItemActionListener itemListener;    // click listener
    public LayoutInflater inflater;
    /**
     * Supplies the form fields of the cloud favourite request and the connectionInfoModel extra
     * when the history screen restarts; while it is null the cloud sync is never started.
     */
    public ConnectionInfoModel connectionInfo; // active profile info
    public Drawable posterDrawable;            // poster drawable passed by caller
    public boolean isEpisode = false;          // episodes list mode
    public String episodePosterImage = "";     // episode poster image url

    // ---------- Popup support ----------
    public PopupWindow popupWindow;            // long press popup window
    public View extraView;
    /**
     * Its current width drives every card size in applyItemLayout, so this view must already be
     * measured when the first view holder is created.
     */
    public View containerView;                 // parent layout (for sizing)

    /**
     * sortItems overwrites this from the VOD or series sort preference before each sort, and the
     * comparator reads it: 1 is by number, 2 by date, 3 is A-Z and 4 is Z-A, and any other value
     * compares every pair as equal.
     */
    public int sortMode = 2; // default sort mode

    // ---------- Remote config ----------
    public RemoteConfigModel remoteConfig = MyApplication.getRemoteConfig(); // centralized flags

    // ---------- Focus / TV ----------
    public View focusedView;                       // current focused card view
    /**
     * Kept across cards so the next focus change can clear this title's selected state, whichever
     * card it belongs to.
     */
    public TextView lastFocusedTitle = null;       // marquee label host
    /**
     * Scaling changes only how the card is drawn, not its layout size: a 160 px card appears 185.6
     * px wide while still taking 160 px in the grid.
     */
    public static final float SCALE_FOCUSED = 1.16f; // focus scale up
    public static final float SCALE_NORMAL = 1.0f;   // normal scale

    // ---------- Layout types ----------
    public final int VIEW_TYPE_PRIMARY = 1;
    public final int VIEW_TYPE_SECONDARY = 2;
    public boolean firstBind = true;               // first bind flag

    /**
     * displayedList is the caller's own list, so clearing and removing items here also changes the
     * caller's list. allItems is a separate copy taken once here. replaceItems does not update
     * it.
     */
    public VodSeriesAdapter(Context mContext, List<BaseModel> mList, ItemActionListener listener, ConnectionInfoModel mConnectionInfo, Drawable mPosterDrawable, boolean isEpisodeList, String mEpisodePosterImage, View llVod) {
        // Only references are stored here and no view is touched, so containerView may still be
        // unmeasured at this point; it must have its width before onCreateViewHolder runs.
        this.context = mContext;

        // Keep reference to real list for mutations (history removal, notify, etc.)
        this.displayedList = mList;

        // Snapshot for reset/filter operations
        this.allItems = new ArrayList<>(mList);

        this.itemListener = listener;
        this.inflater = LayoutInflater.from(mContext);
        this.connectionInfo = mConnectionInfo;
        this.posterDrawable = mPosterDrawable;

        this.isEpisode = isEpisodeList;
        this.episodePosterImage = mEpisodePosterImage;

        this.containerView = llVod;
    }

    /**
     * Every view type inflates the same card, and applyItemLayout then fixes its pixel size from
     * the container: the fragment's span count on TV devices, five columns elsewhere, always with
     * 10 dp of spacing.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflate the same card layout for grid/list
        View itemView;
        itemView = inflater.inflate(R.layout.cardview_dashboard_vod_item, parent, false);
        applyItemLayout(itemView, AppUtils.isTvDevice(MyApplication.getInstance()) ? MovieSeriesListFragment.SPAN_COUNT : 5, 10);
        return new ItemViewHolder(itemView);
    }

    /**
     * Width is (containerWidth − spacing) / (spanCount + 1) and height is width × 231 / 154, both
     * in integer arithmetic. For example, a 1080 px container, 30 px of spacing and span 5 give
     * (1080 − 30) / 6 = 175 px wide and 175 × 231 / 154 = 262 px tall, with the 262.5 truncated.
     */
    public void applyItemLayout(View view, int spanCount, int margiInDp) {
        final int screenWidth = containerView.getWidth();
        final int totalSpacing = UtilMethods.dpToPx(margiInDp);
        final int cardWidth = (screenWidth - totalSpacing) / (spanCount + 1);
        // Writes into the LayoutParams that inflating against a parent already attached, instead
        // of setting a new params object.
        view.getLayoutParams().width = cardWidth;
        view.getLayoutParams().height = cardWidth * 231 / 154;
    }

    /**
     * Maps the item's runtime type to a title, subtitle, image URL, favourite flag and lock flag,
     * then picks the artwork and installs click, long-press and focus listeners. Those listeners
     * capture this item and this bind-time position.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        final BaseModel item = displayedList.get(position);

        if (holder instanceof ItemViewHolder) {

            final ItemViewHolder itemHolder = ((ItemViewHolder) holder);

            // Defaults for any other item type: blank texts, no star and no lock icon.
            String name = "", description = "", imageUrl = "";
            boolean favourite = false, isLocked = false;

            // Map model fields to UI
            if (item instanceof VodModel) {
                // Movies and series hide the bottom area and episodes show it, so each branch must
                // set the visibility itself.
                itemHolder.bottomView.setVisibility(View.GONE);
                VodModel vod = (VodModel) item;
                name = vod.getName();
                description = vod.getCategory_name();
                imageUrl = vod.getStream_icon();
                favourite = vod.isFavourite();
                isLocked = vod.isParental_control();
            } else if (item instanceof SeriesModel) {
                itemHolder.bottomView.setVisibility(View.GONE);
                SeriesModel series = (SeriesModel) item;
                name = series.getName();
                description = series.getCategory_name();
                imageUrl = series.getStream_icon();
                favourite = series.isFavourite();
                isLocked = series.isParental_control();
                // Series posters are stretched with FIT_XY, episodes are cropped, and movies keep
                // whatever scale type the layout gives.
                itemHolder.posterImage.setScaleType(ImageView.ScaleType.FIT_XY);
            } else if (item instanceof SeriesInfoModel.Episodes) {
                itemHolder.bottomView.setVisibility(View.VISIBLE);
                SeriesInfoModel.Episodes episode = (SeriesInfoModel.Episodes) item;
                name = episode.getTitle();
                // The subtitle is built from the season number, so season 2 reads "Season 2".
                description = "Season " + episode.getSeason();
                imageUrl = episode.getMovie_image();
                itemHolder.posterImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // The watched marker is set only for episodes; movie and series cards keep the
                // layout's own visibility for it.
                itemHolder.watchedFrame.setVisibility(episode.isWatched() ? View.VISIBLE : View.GONE);
            }

            // Texts (selection state toggled later)
            itemHolder.titleView.setText(name);
            itemHolder.descriptionView.setText(description);

            // Lock icon visibility
            if (isLocked) {
                itemHolder.lockIcon.setVisibility(View.VISIBLE);
            } else {
                itemHolder.lockIcon.setVisibility(View.GONE);
            }

            // Clear previous artwork before loading
            itemHolder.posterImage.setImageDrawable(null);

            // Non-null only when a movie or series has an empty URL; that placeholder is set again
            // after the listeners are attached.
            final Drawable actualDrawable;
            // Episodes and seasons never load their own URL. An empty string gets the plain
            // placeholder. A null or non-empty URL shows the detail fragment's shared last poster,
            // or the placeholder when there is none, at 80% alpha.
            if (item instanceof SeriesInfoModel.Episodes || item instanceof SeriesInfoModel.Seasons) {
                // Image for episodes/seasons (detail poster if available)
                actualDrawable = null;
                // Only an empty string takes this shortcut; a null URL falls through to the Glide
                // branch below.
                if (imageUrl != null && imageUrl.isEmpty()) {
                    itemHolder.posterImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.cover_vod));
                } else {
                    // Because the URL comes from a static field, every episode card in the list
                    // shows the same artwork: the poster the detail fragment recorded last.
                    if (MovieSeriesDetailFragment.lastPosterUrl != null && !MovieSeriesDetailFragment.lastPosterUrl.isEmpty()) {
                        Glide.with(context)
                                .load(MovieSeriesDetailFragment.lastPosterUrl)
                                .transform(new RoundedCornersTransformation(20, 0, RoundedCornersTransformation.CornerType.ALL))
                                .error(R.drawable.cover_vod)
                                .fallback(R.drawable.cover_vod)
                                .into(itemHolder.posterImage);
                    } else {

                        Glide.with(context)
                                .load(R.drawable.cover_vod)
                                .transform(new RoundedCornersTransformation(20, 0, RoundedCornersTransformation.CornerType.ALL))
                                .error(R.drawable.cover_vod)
                                .fallback(R.drawable.cover_vod)
                                .into(itemHolder.posterImage);
                    }
                    // The dimming applies only in this branch; the empty-URL episode case stays
                    // fully opaque.
                    itemHolder.posterImage.setAlpha(0.8f);

                }

            } else {
                // Movies and series have three cases. An empty string sets the placeholder at once
                // without Glide. Null asks Glide for the placeholder resource so that it gets
                // rounded corners. Any other text loads that URL, with the placeholder shown on
                // error.
                if (imageUrl != null && imageUrl.isEmpty()) {
                    // Empty string -> truly missing: fallback drawable
                    actualDrawable = ContextCompat.getDrawable(context, R.drawable.cover_vod);
                    itemHolder.posterImage.setImageDrawable(actualDrawable);
                } else {
                    if (imageUrl == null) {
                        // Null url -> load the placeholder drawable itself
                        Glide.with(context)
                                .load(R.drawable.cover_vod)
                                .transform(new RoundedCornersTransformation(20, 0, RoundedCornersTransformation.CornerType.ALL))
                                .error(R.drawable.cover_vod)
                                .fallback(R.drawable.cover_vod)
                                .into(itemHolder.posterImage);

                    } else {
                        // Valid URL: schedule network load
                        Glide.with(context)
                                .load(imageUrl)
                                .transform(new RoundedCornersTransformation(20, 0, RoundedCornersTransformation.CornerType.ALL))
                                .error(R.drawable.cover_vod)
                                .fallback(R.drawable.cover_vod)
                                .into(itemHolder.posterImage);
                    }
                    // The Glide requests finish later, so no drawable is kept for the second
                    // assignment below.
                    actualDrawable = null;
                }


            }

            // Favourite star icon
            if (favourite) {
                itemHolder.favouriteIcon.setVisibility(View.VISIBLE);

            } else {
                itemHolder.favouriteIcon.setVisibility(View.GONE);
            }

            // Click -> notify listener
            itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                // The handler reports the position captured at this bind, not a position looked up
                // when the tap happens.
                @Override
                public void onClick(View view) {
                    UtilMethods.log("click123_", "click123");
                    // Without a listener a tap does nothing.
                    if (itemListener != null) {
                        itemListener.onItemClick(holder, item, position);
                    }

                }
            });

            // Long press -> popup options
            itemHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // The popup is not built here; the players are read first, and the popup
                    // appears when that task delivers its result.
                    loadPlayersAndShowPopup(view, itemHolder, item, position);
                    // Returning true consumes the long press, so no click is delivered after it.
                    return true;
                }
            });

            // Focus scaling (TV navigation)
            itemHolder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                // A single focusedView and lastFocusedTitle are shared by all cards. Each focus
                // event first restores the previous card to normal, then scales and selects this
                // card only if it is gaining focus.
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    // deselect previous marquee
                    if (lastFocusedTitle != null) {
                        lastFocusedTitle.setSelected(false);
                    }
                    // reset previous scale
                    if (focusedView != null) {
                        // When this card loses focus, focusedView is this card itself, so it is
                        // reset here and the block below leaves it unscaled.
                        focusedView.setScaleX(SCALE_NORMAL);
                        focusedView.setScaleY(SCALE_NORMAL);
                        focusedView.setSelected(false);
                    }
                    // apply focus state
                    if (hasFocus) {
                        lastFocusedTitle = itemHolder.titleView;
                        // Marks the title selected so it can scroll as a marquee while its card
                        // has focus; the previous title was deselected above.
                        itemHolder.titleView.setSelected(true);
                        focusedView = itemHolder.itemView;
                        focusedView.setScaleX(SCALE_FOCUSED);
                        focusedView.setScaleY(SCALE_FOCUSED);
                        focusedView.setSelected(true);
                    }
                }
            });

            // Bind the fallback drawable
            if (actualDrawable != null && !(item instanceof SeriesInfoModel.Episodes) && !(item instanceof SeriesInfoModel.Seasons)) {
                // Sets the placeholder a second time for the empty-URL movie and series case, the
                // only case where actualDrawable is non-null.
                itemHolder.posterImage.setImageDrawable(actualDrawable);
            }

            // First card bound
            if (firstBind && position == 0) {
                firstBind = false;
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type
        return position;
    }

    @Override
    public int getItemCount() {
        // Counts only the displayed list, so a search shrinks the grid without touching allItems.
        return displayedList.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so an item's id changes whenever it moves to another
        // position.
        return position;
    }

    /**
     * Looks up each child view once when the card is created; the fields are final and hold the
     * same views for the holder's whole life.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {

        public final TextView titleView;              // primary title
        public final TextView descriptionView;        // category / subtitle
        public final LinearLayout bottomLayout;       // bottom area
        public final ImageView posterImage;           // cover artwork
        public final View bottomView;                 // bottom view (shown for episodes)
        public final ImageView lockIcon;              // parental lock
        public final ImageView favouriteIcon;         // favourite indicator
        public final FrameLayout watchedFrame;        // watched marker (episodes)
        public final View vodFrame;

        // Constructor ----------------------------------------------------------
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public ItemViewHolder(View itemView) {
            super(itemView);

            // Core UI references
            titleView = itemView.findViewById(R.id.text_name);
            descriptionView = itemView.findViewById(R.id.text_description);
            bottomLayout = itemView.findViewById(R.id.linear_bottom);
            posterImage = itemView.findViewById(R.id.media_image);
            vodFrame = itemView.findViewById(R.id.frame_vod);
            // Icons
            favouriteIcon = itemView.findViewById(R.id.img_favourite);
            lockIcon = itemView.findViewById(R.id.img_lock);
            watchedFrame = itemView.findViewById(R.id.flwatched);
            // Bottom container
            bottomView = itemView.findViewById(R.id.rl_bottomview);

            // Recycling is switched off, so this holder is not handed back to the pool for reuse
            // by another position.
            AppUtils.isTvDevice(context);
            // Prevent ViewHolder recycling
            setIsRecyclable(false);
        }
    }

    /**
     * Later filterItems calls clear this new list in place and refill it from allItems.
     */
    public void replaceItems(List<BaseModel> newItems) {
        this.displayedList = newItems;
        notifyDataSetChanged();
    }

    // ---------------------------------------------------------------------
    // Long-press quick popup menu (Play / Info / Favourite)
    // ---------------------------------------------------------------------
    @SuppressLint("StaticFieldLeak")
    public final void loadPlayersAndShowPopup(View view, ItemViewHolder holder, BaseModel item, int position) {
        // Two-step task: doInBackground stores the external players in the field below, and
        // onPostExecute passes them to showPopupMenu with the card's view, holder, item and
        // position.
        new BackgroundTask<Void, Void>() {

            // Carries the player list from the background step to the result step.
            public List<ExternalPlayerModel> externalList;

            @Override
            public void onPostExecute(Void result) {
                super.onPostExecute(result);
                showPopupMenu(view, externalList, holder, item, position);
            }

            @Override
            public Void doInBackground(Void... voids) {
                // Fetch external players inside DB (so popup can show)
                AppDatabase db = AppDatabase.getInstance(getContext());
                // showPopupMenu accepts a null list and then adds no player entries.
                externalList = db.getExternalPlayers();
                return null;
            }
        }.execute();
    }

    // ---------------------------------------------------------------------
    // Build and display popup options
    // ---------------------------------------------------------------------
    public final void showPopupMenu(
            View view,
            List<ExternalPlayerModel> externalList,
            ItemViewHolder holder,
            BaseModel item,
            int position) {

        // Dismiss existing popup if already visible
        if (popupWindow != null) {
            // Only one popup is open at a time: the old window is dismissed before the field is
            // replaced.
            popupWindow.dismiss();
        }
        // Inflate popup layout (RecyclerView based options list)
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent because a PopupWindow hosts the view; the root's layout
        // params from XML are therefore not applied.
        View popupView = inflater.inflate(R.layout.layout_popup, null);

        // RecyclerView setup
        RecyclerView recyclerView = popupView.findViewById(R.id.recycler_popup);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);

        // PopupWindow initialization (programmatic sizing; width fixed-ish, height auto)
        popupWindow = new PopupWindow(
                popupView,
                (int) context.getResources().getDimension(R.dimen.popup_dialog_width),
                ViewGroup.LayoutParams.WRAP_CONTENT,
                true);

        // Dynamic menu option list (strings) - default actions + optional external players
        ArrayList<String> options = new ArrayList<>();
        // Options are display strings, and the click handler matches the tapped string against the
        // same resources. A label's text therefore decides which action runs, and the order of the
        // add calls is the order shown.
        if (item instanceof VodModel) {
            options.add(context.getString(R.string.longpressed_popup_play));
            options.add(context.getString(R.string.ongpressed_popup_movie_info));
            if (((VodModel) item).isFavourite()) {
                options.add(context.getString(R.string.str_remove_from_favourite));
            } else {
                options.add(context.getString(R.string.str_add_to_favourite));
            }

            // The cast entry appears only after a cast context exists.
            if (AppConstants.castContext != null) {
                options.add(context.getString(R.string.longpressed_popup_play_with_cast));
            }
            // Remove-from-recent is offered only on the search-history screen in universal_history
            // mode, which is also the screen removeFromHistory restarts when it becomes empty.
            if (context instanceof UniversalSearchHistoryLiveActivity && ((UniversalSearchHistoryLiveActivity) context).mediaType.equals("universal_history")) {
                options.add(context.getString(R.string.longpressed_popup_remove_from_recent));
            }

        } else if (item instanceof SeriesModel) {
            // Series cards have no Play entry; they offer info, the favourite toggle and, on the
            // history screen, removal.
            options.add(context.getString(R.string.ongpressed_popup_series_info));
            if (((SeriesModel) item).isFavourite()) {
                options.add(context.getString(R.string.str_remove_from_favourite));
            } else {
                options.add(context.getString(R.string.str_add_to_favourite));
            }
            if (context instanceof UniversalSearchHistoryLiveActivity && ((UniversalSearchHistoryLiveActivity) context).mediaType.equals("universal_history")) {
                options.add(context.getString(R.string.longpressed_popup_remove_from_recent));
            }

        } else if (item instanceof SeriesInfoModel.Episodes) {
            // Episodes get only Play and cast, plus the external players added below; they have no
            // info or favourite entry.
            options.add(context.getString(R.string.longpressed_popup_play));
            if (AppConstants.castContext != null) {
                options.add(context.getString(R.string.longpressed_popup_play_with_cast));
            }
        }

        // External players injection (if any)
        if ((item instanceof VodModel || item instanceof SeriesInfoModel.Episodes) && externalList != null) {
            // The player already set in preferences (one key for movies, another for episodes) is
            // skipped, since plain Play uses it. For example, with players a.b and c.d stored and
            // c.d preferred for movies, only a.b is added for a movie.
            String packageNameInDB;
            if (item instanceof VodModel) {
                packageNameInDB = MyApplication.getInstance().getPrefManager().getVodPlayerPackage();
            } else if (item instanceof SeriesInfoModel.Episodes) {
                packageNameInDB = MyApplication.getInstance().getPrefManager().getEpisodePlayerPackage();
            } else {
                packageNameInDB = "";
            }
            for (int i = 0; i < externalList.size(); i++) {
                if (!packageNameInDB.equals(externalList.get(i).getPlayer_package_name())) {
                    options.add(externalList.get(i).getPlayer_package_name());
                }
            }
        }
        // Tail popup entries
        options.add(context.getString(R.string.popup_close));

        // Adapter + selection handling
        OptionsAdapter adapter = new OptionsAdapter(context, options, new OptionsAdapter.ItemClickListener() {

            // The preferred player is read again on each tap, so a preference changed while the
            // popup was open is still used.
            @Override
            public void onItemClick(OptionsAdapter.PopupViewHolder popupHolder, int optionPosition) {

                String selectedOption = options.get(optionPosition);
                String externalPlayerName;

                if (item instanceof VodModel) {
                    externalPlayerName = MyApplication.getInstance().getPrefManager().getVodPlayerPackage();
                } else if (item instanceof SeriesInfoModel.Episodes) {
                    externalPlayerName = MyApplication.getInstance().getPrefManager().getEpisodePlayerPackage();
                } else {
                    externalPlayerName = "";
                }

                // Play branches on the hosting activity. MovieSeriesActivity asks for a PIN only
                // when the item is locked and its parental code is enabled. DashBoardActivity and
                // the history screen ask whenever the item is locked. Episodes never count as
                // locked here.
                if (selectedOption.equals(getContext().getString(R.string.longpressed_popup_play))) {
                    //Play
                    if (getContext() instanceof MovieSeriesActivity) {
                        boolean isParentalControl = false;
                        if (item instanceof VodModel) {
                            isParentalControl = ((VodModel) item).isParental_control();
                        } else if (item instanceof SeriesModel) {
                            isParentalControl = ((SeriesModel) item).isParental_control();
                        }
                        boolean parentalEnabled = UtilMethods.isParentalEnabled(((MovieSeriesActivity) getContext()).parentalCode);
                        if (isParentalControl && parentalEnabled) {
                            // Cancelling the PIN dialog does nothing, so playback starts only from
                            // onConfirm.
                            DialogUtils.showPinDialog((Activity) getContext(), new DialogCallbacks.ConfirmDialogListener() {
                                @Override
                                public void onConfirm(Dialog dialog) {
                                    AppUtils.play(
                                            getContext(), ((MovieSeriesActivity) getContext()).connectionInfo, item, externalPlayerName, null, false);
                                }

                                @Override
                                public void onCancel(Dialog dialog) {

                                }
                            });
                        } else {
                            AppUtils.play(
                                    getContext(), ((MovieSeriesActivity) getContext()).connectionInfo, item, externalPlayerName, null, false);
                        }

                    }
                    if (getContext() instanceof DashBoardActivity) {

                        boolean isParentalControl = false;
                        if (item instanceof VodModel) {
                            isParentalControl = ((VodModel) item).isParental_control();
                        } else if (item instanceof SeriesModel) {
                            isParentalControl = ((SeriesModel) item).isParental_control();
                        }


                        if (isParentalControl) {
                            DialogUtils.showPinDialog((Activity) getContext(), new DialogCallbacks.ConfirmDialogListener() {
                                @Override
                                public void onConfirm(Dialog dialog) {
                                    AppUtils.play(getContext(), ((DashBoardActivity) getContext()).connectionInfo, item, externalPlayerName, null, false);
                                }

                                @Override
                                public void onCancel(Dialog dialog) {

                                }
                            });
                        } else {
                            AppUtils.play(getContext(), ((DashBoardActivity) getContext()).connectionInfo, item, externalPlayerName, null, false);

                        }

                    } else if (getContext() instanceof UniversalSearchHistoryLiveActivity) {


                        boolean isParentalControl = false;
                        if (item instanceof VodModel) {
                            isParentalControl = ((VodModel) item).isParental_control();
                        } else if (item instanceof SeriesModel) {
                            isParentalControl = ((SeriesModel) item).isParental_control();
                        }

                        if (isParentalControl) {
                            DialogUtils.showPinDialog((Activity) getContext(), new DialogCallbacks.ConfirmDialogListener() {
                                @Override
                                public void onConfirm(Dialog dialog) {
                                    AppUtils.play(getContext(), ((UniversalSearchHistoryLiveActivity) getContext()).connectionInfo, item, externalPlayerName, null, false);
                                }

                                @Override
                                public void onCancel(Dialog dialog) {

                                }
                            });
                        } else {
                            AppUtils.play(getContext(), ((UniversalSearchHistoryLiveActivity) getContext()).connectionInfo, item, externalPlayerName, null, false);

                        }

                    }
                } else if (selectedOption.equals(getContext().getString(R.string.dialog_start_recording))) {
                    //Start recording: no action

                } else if (selectedOption.equals(getContext().getString(R.string.ongpressed_popup_movie_info)) || selectedOption.equals(getContext().getString(R.string.ongpressed_popup_series_info))) {
                    //Movie/Series Detail
                    if (getContext() instanceof MovieSeriesActivity) {
                        // Info hands over the whole displayed list and the tapped index, so the
                        // index must still match that list.
                        MovieSeriesListFragment fragment = new MovieSeriesListFragment();
                        fragment.show(getContext(), ((MovieSeriesActivity) getContext()).connectionInfo, getDisplayedList(), position, externalPlayerName);
                    } else if (getContext() instanceof DashBoardActivity) {
                        // On the dashboard a new instance of whichever fragment class is current
                        // opens the detail; other fragment types open nothing.
                        if (((DashBoardActivity) getContext()).currentFragment instanceof DashboardFifteenFragment) {
                            DashboardFifteenFragment fragment = new DashboardFifteenFragment();
                            // Here the connection comes from DashBoardActivity's static field
                            // rather than from the activity instance.
                            fragment.openMediaDetail(getContext(), DashBoardActivity.connectionInfo, getDisplayedList(), position, externalPlayerName);
                        } else if (((DashBoardActivity) getContext()).currentFragment instanceof DashboardFourteenFragment) {
                            DashboardFourteenFragment fragment = new DashboardFourteenFragment();
                            fragment.openMediaDetails(getContext(), DashBoardActivity.connectionInfo, getDisplayedList(), position, externalPlayerName);
                        }
                    } else if (getContext() instanceof UniversalSearchHistoryLiveActivity) {
                        MovieSeriesListFragment fragment = new MovieSeriesListFragment();
                        fragment.show(getContext(), ((UniversalSearchHistoryLiveActivity) getContext()).connectionInfo, getDisplayedList(), position, externalPlayerName);
                    }
                } else if (selectedOption.equals(getContext().getString(R.string.str_remove_from_favourite))) {
                    //Remove from favourites
                    updateFavourite("remove", item, holder, position);

                } else if (selectedOption.equals(getContext().getString(R.string.str_add_to_favourite))) {
                    //Add to favourites
                    updateFavourite("add", item, holder, position);

                } else if (selectedOption.equals(RequestNames.PLAYER_LABEL) || selectedOption.contains(".")) {
                    //External player
                    if (getContext() instanceof MovieSeriesActivity) {
                        // Any option containing a dot is treated as a package name and passed to
                        // play in place of the preferred player. This test runs before the cast
                        // and recent checks, so those labels and Close must contain no dot.
                        AppUtils.play(getContext(), ((MovieSeriesActivity) getContext()).connectionInfo, item, selectedOption, null, false);
                    } else if (getContext() instanceof UniversalSearchHistoryLiveActivity) {
                        AppUtils.play(getContext(), ((UniversalSearchHistoryLiveActivity) getContext()).connectionInfo, item, selectedOption, null, false);
                    } else if (getContext() instanceof DashBoardActivity) {
                        AppUtils.play(getContext(), ((DashBoardActivity) getContext()).connectionInfo, item, selectedOption, null, false);
                    }
                } else if (selectedOption.equals(getContext().getString(R.string.longpressed_popup_play_with_cast))) {
                    if (getContext() instanceof MovieSeriesActivity) {
                        AppUtils.castMedia(getContext(), ((MovieSeriesActivity) getContext()).connectionInfo, item);
                    } else if (getContext() instanceof UniversalSearchHistoryLiveActivity) {
                        AppUtils.castMedia(getContext(), ((UniversalSearchHistoryLiveActivity) getContext()).connectionInfo, item);
                    } else if (getContext() instanceof DashBoardActivity) {
                        AppUtils.castMedia(getContext(), ((DashBoardActivity) getContext()).connectionInfo, item);
                    }
                } else if (selectedOption.equals(getContext().getString(R.string.longpressed_popup_remove_from_recent))) {
                    // Only reachable from the history screen, since that is the only place this
                    // label is added.
                    removeFromHistory(item, position);
                }

                // Every choice, including Close and any unmatched text, ends by dismissing the
                // popup held in the field.
                getPopupWindow().dismiss();
            }
        });
        // Setting the adapter before showing means the options are there when the window first
        // lays out.
        recyclerView.setAdapter(adapter);

        // Display popup right below the source view (center alignment)
        if (popupWindow != null && view != null) {
            // Offsets move the popup right by half the card's width and up by half its height: a
            // 200 × 300 card puts it 100 px right of, and 150 px above, the card's bottom-left
            // corner.
            popupWindow.showAsDropDown(view, view.getWidth() / 2, -view.getHeight() / 2);
        }
    }

    // ---------------------------------------------------------------------
    // Favourite toggling (local DB + optional cloud recent sync)
    // ---------------------------------------------------------------------
    @SuppressLint("StaticFieldLeak")
    public final void updateFavourite(final String action, BaseModel item, ItemViewHolder holder, int position) {
        // doInBackground writes the favourite flag to the database and the model and fills the
        // shared sync fields. onPostExecute then updates the star, notifies the listener and
        // EventBus, and may start the cloud request that reads those fields. Any action other than
        // "add", in any case, is treated as a removal.
        new BackgroundTask<Void, Void>() {

            @Override
            public void onPostExecute(Void result) {
                super.onPostExecute(result);
                if (action.equalsIgnoreCase("add")) {
                    holder.favouriteIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.favouriteIcon.setVisibility(View.GONE);
                }
                // Only removals reach the listener, with the position captured when the card was
                // bound.
                if (getItemListener() != null && !action.equalsIgnoreCase("add")) {
                    getItemListener().onFavouriteRemoved(position);
                }
                // Posted after each add or remove, so any subscriber to the event can refresh.
                EventBus.getDefault().post(new FavouriteChangedEvent());

                // Optional cloud sync (only when enabled via RemoteConfig)
                if (remoteConfig != null && remoteConfig.getCloud_recent_fav() != null &&
                        remoteConfig.getCloud_recent_fav().equals("true") && connectionInfo != null && !getStreamType().equals("")) {
                    // Starts only when the remote flag is exactly the text true, a connection is
                    // set and streamType is non-empty; doInBackground sets streamType to movie or
                    // series.
                    syncRecentFavourites();
                }
            }

            @Override
            public Void doInBackground(Void... voids) {

                // DB update matrix: (VOD | SERIES) x (ADD | REMOVE)
                if (item instanceof VodModel) {
                    // The setters fill the fields that buildRequest reads; they are set before
                    // onPostExecute decides whether to sync.
                    setMovieMode(true);
                    VodModel vod = (VodModel) item;
                    setVodStreamId(vod.getStream_id());
                    setStreamType("movie");
                    // The numeric connection id is turned into text by concatenation, so 7 becomes
                    // "7".
                    setConnectionId("" + vod.getConnection_id());
                    if (action.equalsIgnoreCase("add")) {
                        setVodFavourite(true);
                        // The database row and the in-memory model change together, so a rebind
                        // shows the new star without reloading the list.
                        AppDatabase.getInstance(getContext()).updateVodFavourite(vod.getConnection_id(), vod.getStream_id(), true);
                        vod.setFavourite(true);
                    } else {
                        setVodFavourite(false);
                        UtilMethods.log("favo1234_eee", "elseee");
                        AppDatabase.getInstance(getContext()).updateVodFavourite(vod.getConnection_id(), vod.getStream_id(), false);
                        vod.setFavourite(false);
                    }
                } else if (item instanceof SeriesModel) {
                    // The series branch mirrors the movie one, writing series_id and the series
                    // flag instead of the stream id and the VOD flag.
                    setMovieMode(false);
                    SeriesModel series = (SeriesModel) item;
                    setStreamType("series");
                    setSeriesId(series.getSeries_id());
                    setConnectionId("" + series.getConnection_id());
                    if (action.equalsIgnoreCase("add")) {
                        setSeriesFavourite(true);
                        AppDatabase.getInstance(getContext()).setSeriesFavourite(series.getConnection_id(), series.getSeries_id(), true);
                        series.setFavourite(true);
                    } else {
                        setSeriesFavourite(false);
                        AppDatabase.getInstance(getContext()).setSeriesFavourite(series.getConnection_id(), series.getSeries_id(), false);
                        series.setFavourite(false);
                    }
                }


                return null;
            }

        }.execute();
    }

    // ---------------------------------------------------------------------
    // Series / VOD stream id & type cache fields used for cloud sync payloads
    // ---------------------------------------------------------------------
    public String seriesId = "";
    /**
     * Sent as stream_id with a favorite_ prefix, so stream 1234 is sent as favorite_1234.
     */
    public String vodStreamId = "";
    /**
     * Also acts as the gate for cloud sync: while it is empty no request is started.
     */
    public String streamType = "";
    /**
     * Sent as the connectionId form field, holding the connection number as text.
     */
    public String connectionId = "";

    public String getSeriesId() {
        return seriesId;
    }

    public void setSeriesId(String seriesId) {
        this.seriesId = seriesId;
    }

    public String getStreamType() {
        return streamType;
    }

    public void setStreamType(String streamType) {
        this.streamType = streamType;
    }

    /**
     * Small helper to filter visible items for client-side search.
     *
     * @param query case-insensitive substring
     */
    public void filterItems(String query) {
        // The list is rebuilt from allItems on every call, so queries do not narrow each other:
        // searching "ab" after "a" searches all items again.
        displayedList.clear();

        if (query == null || query.isEmpty()) {
            // No query -> apply current sort mode on all items
            sortItems(allItems);
            // sortItems reorders allItems in place, so the snapshot keeps that order for later
            // searches.
            displayedList.addAll(allItems);
            notifyDataSetChanged();
            return;
        }

        // Local filtering pass (contains matching, case-insensitive)
        String normalized = query.toLowerCase();
        // Movies, series and episodes match on their title; other item types never match a
        // non-empty query. Both sides are lower-cased, so the query "Star" keeps "Lone star".
        for (BaseModel item : allItems) {
            String title = null;
            if (item instanceof VodModel) {
                title = ((VodModel) item).getName();
            } else if (item instanceof SeriesModel) {
                title = ((SeriesModel) item).getName();
            } else if (item instanceof SeriesInfoModel.Episodes) {
                title = ((SeriesInfoModel.Episodes) item).getTitle();
            }
            if (title != null && title.toLowerCase().contains(normalized.toLowerCase())) {
                displayedList.add(item);
            }
        }
        notifyDataSetChanged();
    }
    // ---------------------------------------------------------------------
    // Cloud recent favourites sync
    // ---------------------------------------------------------------------

    private void syncRecentFavourites() {
        // Posts to the URL from remote config through requestCallback, which builds the form from
        // the shared fields and clears them when the call ends with either success or error.
        String cloudFavouritesUrl = remoteConfig.getCloud_recent_fav_url();
        CloudSyncTask task = new CloudSyncTask(context, CloudSyncTask.POST, cloudFavouritesUrl, null, requestCallback);
        task.execute();
    }

    // ---------------------------------------------------------------------
    // Recent/Favourite transient state flags (drive CloudSync payload)
    // ---------------------------------------------------------------------
    public boolean movieMode = false;          // true if handling movies
    /**
     * Chooses add or del in reqtype when movieMode is true.
     */
    public boolean vodFavourite = false;       // VOD favourite state
    /**
     * Chooses add or del in reqtype when movieMode is false.
     */
    public boolean seriesFavourite = false;    // Series favourite state

    public boolean isMovieMode() {
        return movieMode;
    }

    public void setMovieMode(boolean movieMode) {
        this.movieMode = movieMode;
    }

    public boolean isVodFavourite() {
        return vodFavourite;
    }

    public void setVodFavourite(boolean vodFavourite) {
        this.vodFavourite = vodFavourite;
    }

    public boolean isSeriesFavourite() {
        return seriesFavourite;
    }

    public void setSeriesFavourite(boolean seriesFavourite) {
        this.seriesFavourite = seriesFavourite;
    }

    public String getVodStreamId() {
        return vodStreamId;
    }

    public void setVodStreamId(String vodStreamId) {
        this.vodStreamId = vodStreamId;
    }

    // ---------------------------------------------------------------------
    // Simple getters
    // ---------------------------------------------------------------------
    public ItemActionListener getItemListener() {
        return itemListener;
    }

    public List<BaseModel> getDisplayedList() {
        return displayedList;
    }

    public PopupWindow getPopupWindow() {
        return popupWindow;
    }

    public String getConnectionId() {
        return connectionId;
    }

    public void setConnectionId(String connectionId) {
        this.connectionId = connectionId;
    }

    // ---------------------------------------------------------------------
    // Watch history deletion (background task)
    // ---------------------------------------------------------------------
    @SuppressLint("StaticFieldLeak")
    private void removeFromHistory(BaseModel item, int position) {
        // Deletes the recent entry keyed by connection, id and type: "movie" with the stream id,
        // or "series" with the series id. Any other item type is deleted with connection 0 and
        // empty strings.
        new BackgroundTask<Void, Void>() {
            @Override
            public Void doInBackground(Void... voids) {
                // Delete historical watch entry from local DB
                long connectionId = 0;
                String streamId = "";
                String streamType = "";

                if (item instanceof VodModel) {
                    connectionId = ((VodModel) item).getConnection_id();
                    streamId = ((VodModel) item).getStream_id();
                    streamType = "movie";
                } else if (item instanceof SeriesModel) {
                    connectionId = ((SeriesModel) item).getConnection_id();
                    streamId = ((SeriesModel) item).getSeries_id();
                    streamType = "series";
                }
                // The database call runs in the background step; the lists are changed only
                // afterwards, in onPostExecute.
                AppDatabase.getInstance(getContext()).deleteRecent(connectionId, streamId, streamType);
                return null;
            }

            @Override
            public void onPostExecute(Void result) {
                super.onPostExecute(result);
                // The item leaves both displayedList and allItems. The position removed from
                // displayedList is the one captured when the card was bound.
                getDisplayedList().remove(position);
                // Removes the first element of allItems equal to this item, so the snapshot loses
                // it even when its index there differs from the displayed one.
                allItems.remove(item);
                notifyDataSetChanged();
                // When the last history card is gone, the screen starts a new instance of itself
                // in universal_history mode with the same connection and finishes the current one.
                if (getDisplayedList().isEmpty() && getContext() instanceof UniversalSearchHistoryLiveActivity && ((UniversalSearchHistoryLiveActivity) getContext()).mediaType.equalsIgnoreCase("universal_history")) {
                    Intent intent = new Intent(getContext(), UniversalSearchHistoryLiveActivity.class);
                    intent.putExtra("connectionInfoModel", getConnectionInfo());
                    intent.putExtra("media_type", "universal_history");
                    getContext().startActivity(intent);
                    ((UniversalSearchHistoryLiveActivity) getContext()).finish();
                }
            }
        }.execute();
    }

    // ---------------------------------------------------------------------
    // Misc getters / helpers
    // ---------------------------------------------------------------------
    public Context getContext() {
        return context;
    }

    public View getFocusedView() {
        return focusedView;
    }

    public void setFocusedView(View focusedView) {
        this.focusedView = focusedView;
    }

    public ConnectionInfoModel getConnectionInfo() {
        return connectionInfo;
    }

    public RemoteConfigModel getRemoteConfig() {
        return remoteConfig;
    }

    // ---------------------------------------------------------------------
    // Cloud favourite request callback
    // ---------------------------------------------------------------------
    public ApiCallback requestCallback = new ApiCallback() {
        @Override
        public void onStart() {

        }

        @Override
        public void onResponse(String response) {

        }

        @Override
        public void onStream(@Nullable InputStream inputStream) {

        }

        // Returning null supplies no extra headers.
        @Override
        public HashMap<String, String> getHeaders() {
            return null;
        }

        @SuppressLint("StaticFieldLeak")
        @Override
        public RequestBody buildRequest() {
            // type is always favorite and fav always true; reqtype alone separates add from
            // delete, choosing the movie or series flag by movieMode. A movie being added gives
            // add and a series being removed gives del. An empty series id is sent as an empty
            // series_id, not as a bare favorite_ prefix.
            return new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("fbname", remoteConfig.getAbout_name())
                    .addFormDataPart("friendlyname", connectionInfo.getFriendly_name())
                    .addFormDataPart("url", connectionInfo.getDomain_url())
                    .addFormDataPart("user", connectionInfo.getUsername())
                    .addFormDataPart("pass", connectionInfo.getPassword())
                    .addFormDataPart("type", "favorite")
                    .addFormDataPart("fav", "true")
                    .addFormDataPart("history", "false")
                    .addFormDataPart("stream_type", getStreamType())
                    .addFormDataPart("connectionId", getConnectionId())
                    .addFormDataPart("stream_id", "favorite_" + getVodStreamId())
                    .addFormDataPart("series_id", getSeriesId().equals("") ? "" : "favorite_" + getSeriesId())
                    .addFormDataPart("operation", "")
                    .addFormDataPart("id", "")
                    .addFormDataPart("reqtype", isMovieMode() ? isVodFavourite() ? "add" : "del" : isSeriesFavourite() ? "add" : "del")
                    .build();
        }

        @Override
        public void onError(String errorMessage, int responseCode) {
            // Errors and successes both clear the shared fields, so a failed request is not sent
            // again with stale ids.
            finishFavouriteRequest();
        }

        @Override
        public void onSuccess() {
            // Reset cloud sync state
            finishFavouriteRequest();
        }
    };

    private void finishFavouriteRequest() {
        resetFlags();
    }

    /**
     * Restores every transient field to its starting value. An empty streamType blocks cloud sync
     * until updateFavourite sets it again.
     */
    private void resetFlags() {
        // Reset all favourite state trackers after cloud call completes
        movieMode = false;
        vodFavourite = false;
        seriesFavourite = false;
        seriesId = "";
        vodStreamId = "";
        connectionId = "";
        streamType = "";
    }

    // ---------------------------------------------------------------------
    // Sort helper (VOD or Series specific prefs)
    // ---------------------------------------------------------------------
    private void sortItems(List<BaseModel> items) {
        // The first element decides which preference is read; empty lists and lists that start
        // with an episode or any other type keep their order.
        if (items != null && !items.isEmpty()) {
            if (items.get(0) instanceof VodModel) {
                sortMode = MyApplication.getInstance().getPrefManager().getVodSortMode();
            } else if (items.get(0) instanceof SeriesModel) {
                sortMode = MyApplication.getInstance().getPrefManager().getSeriesSortMode();
            } else {
                return;
            }
        } else {
            return;
        }

        try {
            Collections.sort(items, new Comparator<BaseModel>() {
                @Override
                public int compare(BaseModel lhs, BaseModel rhs) {
                    // Mismatched pairs, such as a movie against a series, and failed date parses
                    // fall through to the final return and count as equal.
                    switch (sortMode) {
                        case 1: {
                            // number ascending
                            if (lhs instanceof VodModel && rhs instanceof VodModel) {
                                // Compares by number difference, so 3 against 10 gives −7 and 3
                                // comes first.
                                return (int) (((VodModel) lhs).getNum() - ((VodModel) rhs).getNum());
                            } else if (lhs instanceof SeriesModel && rhs instanceof SeriesModel) {
                                return (int) (((SeriesModel) lhs).getNum() - ((SeriesModel) rhs).getNum());
                            }
                        }
                        // A pair of mismatched types leaves its case through this break.
                        break;
                        case 2: {
                            // date, newest first
                            if (lhs instanceof VodModel && rhs instanceof VodModel) {
                                // normalizeDate reshapes the raw added text before parsing.
                                // Comparing right to left puts the newest first, so 02-Jan-2020
                                // sorts ahead of 01-Jan-2020.
                                DateFormat formatter = new SimpleDateFormat(
                                        "dd-MMM-yyyy HH:mm:ss", Locale.getDefault());
                                try {
                                    Date dateLeft = formatter.parse(UtilMethods.normalizeDate(((VodModel) lhs).getAdded()));
                                    Date dateRight = formatter.parse(UtilMethods.normalizeDate(((VodModel) rhs).getAdded()));
                                    return dateRight.compareTo(dateLeft);
                                } catch (ParseException e) {
                                    // A date that cannot be parsed drops to the break, so the pair
                                    // counts as equal.
                                    e.printStackTrace();
                                }
                            } else if (lhs instanceof SeriesModel && rhs instanceof SeriesModel) {
                                DateFormat formatter = new SimpleDateFormat(
                                        "dd-MMM-yyyy HH:mm:ss", Locale.getDefault());
                                try {
                                    // Series are ordered by last_modified instead of by their
                                    // added date.
                                    Date dateLeft = formatter.parse(UtilMethods.normalizeDate(((SeriesModel) lhs).getLast_modified()));
                                    Date dateRight = formatter.parse(UtilMethods.normalizeDate(((SeriesModel) rhs).getLast_modified()));
                                    return dateRight.compareTo(dateLeft);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        break;
                        case 3: {
                            // name A-Z
                            if (lhs instanceof VodModel && rhs instanceof VodModel) {
                                // Names compare ignoring case, so "alpha" sorts before "Beta".
                                return ((VodModel) lhs).getName().compareToIgnoreCase(((VodModel) rhs).getName());
                            } else if (lhs instanceof SeriesModel && rhs instanceof SeriesModel) {
                                return ((SeriesModel) lhs).getName().compareToIgnoreCase(((SeriesModel) rhs).getName());
                            }
                        }
                        break;

                        case 4: {
                            // name Z-A
                            if (lhs instanceof VodModel && rhs instanceof VodModel) {
                                // Swapping the operands reverses the order, giving Z to A.
                                return ((VodModel) rhs).getName().compareToIgnoreCase(((VodModel) lhs).getName());
                            } else if (lhs instanceof SeriesModel && rhs instanceof SeriesModel) {
                                return ((SeriesModel) rhs).getName().compareToIgnoreCase(((SeriesModel) lhs).getName());
                            }
                        }
                        break;
                    }
                    // Collections.sort is stable, so pairs that compare as equal keep their
                    // previous relative order.
                    return 0;
                }
            });
        } catch (Exception ignored) {

        }
    }


}
