/*
 * Shows movie, series and episode cards in a RecyclerView grid and handles their focus, click and
 * long-press actions. Binding picks a title, subtitle, favourite and lock badges and a cover image
 * for each item type, and loads covers through Glide with cover_vod as the fallback. A long press
 * reads the external players from AppDatabase in a BackgroundTask, then builds a popup of option
 * strings. The chosen string is matched against string resources to play, cast, open info, toggle
 * a favourite or delete a recent entry. Favourite toggles write to the database, update the badge,
 * notify the listener and EventBus and, when the remote config enables it, post the change to a
 * cloud URL. mList holds what is shown, while allItems keeps a copy of the full set that filter
 * searches and, on an empty query, sorts and restores.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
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

import com.zalnotec.androidx.videoplayer.MyApplication;
import com.zalnotec.androidx.videoplayer.activities.MovieSeriesActivity;
import com.zalnotec.androidx.videoplayer.activities.UniversalSearchHistoryLiveActivity;
import com.zalnotec.androidx.videoplayer.database.AppDatabase;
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
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import com.bumptech.glide.Glide;
import org.greenrobot.eventbus.EventBus;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import android.app.Activity;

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

public class VodSeriesListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Scale for the focused card. It and UNFOCUSED_SCALE are the only two values the focus
     * listener passes to FocusScaleListener.
     */
    public static final float FOCUSED_SCALE = 1.16f;
    public static final String TAG = "VodSeriesListAdapter";
    public static final float UNFOCUSED_SCALE = 1.0f;
    public ApiCallback favouriteCallback;
    /**
     * focusedView and focusedTitleView are shared by all holders, so a focus change on any card
     * can first shrink and deselect the card focused last. Neither is cleared when focus is lost,
     * so both keep pointing at the last focused card.
     */
    public View focusedView;
    public TextView focusedTitleView = null;
    public Context mContext;
    /**
     * seriesFavouriteAdd, vodFavouriteAdd, isVod, seriesId, streamId, streamType and connectionId
     * form the pending favourite state. toggleFavourite fills it in, favouriteCallback reads it to
     * build its form, and clearFavouriteFlags resets it when that request ends.
     */
    public boolean seriesFavouriteAdd = false;
    public String seriesId = "";
    public OnItemActionListener mListener;
    public boolean vodFavouriteAdd = false;
    public String streamType = "";
    public String streamId = "";
    public String connectionId = "";
    /**
     * mList is the same list object the caller passed in, so filter, which clears and refills it,
     * changes the caller's list too. allItems is a separate ArrayList copy that keeps the full set
     * for filtering.
     */
    public List<BaseModel> mList;
    public List<BaseModel> allItems;
    public ConnectionInfoModel connectionInfo;
    public Drawable posterDrawable;
    public LayoutInflater layoutInflater;
    public boolean isEpisode;
    public PopupWindow popupWindow;
    public View placeholderView;
    public String episodePosterImage = "";

    /**
     * Sort codes matched by the comparator in sortItems. Codes 3 and 4 are handled there as
     * literals, as name ascending and descending.
     */
    public final int SORT_BY_NUM = 1;
    public final int SORT_BY_DATE = 2;

    /**
     * Read once when the adapter is created. The cloud form takes its fbname and URL from this
     * object, and toggleFavourite skips cloud sync when it is null.
     */
    public RemoteConfigModel remoteConfig = MyApplication.getRemoteConfig();

    public boolean isVod = false;
    /**
     * Starts at SORT_BY_DATE, but sortItems overwrites it from the saved preference before each
     * sort.
     */
    public int sortMode = SORT_BY_DATE;

    /**
     * Callbacks to the host screen: onItemClick on a plain click, onItemRemoved after a favourite
     * is removed (with the bound position), and onRecentRemoved after a recent entry is deleted
     * from the database.
     */
    public interface OnItemActionListener {
        void onItemClick(RecyclerView.ViewHolder holder, BaseModel model, int position);
        void onItemRemoved(int position);
        void onRecentRemoved(int position);
    }

    /**
     * Holds the views of one card. It looks up the same ids in both the episode layout and the
     * movie/series layout.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {

        public final TextView titleView;
        public final TextView descriptionView;
        public final LinearLayout bottomLayout;
        public final ImageView mediaImage;

        public final View vodFrame;
        public final ImageView favouriteIcon;
        public final ImageView lockIcon;
        public final FrameLayout watchedFrame;
        public final View bottomView;

        @TargetApi(21)
        public ItemViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.text_name);
            descriptionView = itemView.findViewById(R.id.text_description);
            bottomLayout = itemView.findViewById(R.id.linear_bottom);
            mediaImage = itemView.findViewById(R.id.media_image);
            vodFrame = itemView.findViewById(R.id.frame_vod);
            favouriteIcon = itemView.findViewById(R.id.img_favourite);
            lockIcon = itemView.findViewById(R.id.img_lock);
            watchedFrame = itemView.findViewById(R.id.flwatched);
            bottomView = itemView.findViewById(R.id.rl_bottomview);
            // Runs for every holder created. setIsRecyclable(false) keeps RecyclerView from
            // reusing this holder for another position.
            AppUtils.initPlayer(mContext);
            setIsRecyclable(false);
        }
    }


    /**
     * favouriteCallback is created before the fields below are assigned. Its buildRequest reads
     * connectionInfo and the pending fields only when it runs, so it sees their values at request
     * time, not at construction.
     */
    public VodSeriesListAdapter(Context context, List<BaseModel> list, OnItemActionListener listener, ConnectionInfoModel connectionInfo, Drawable poster_image, boolean isEpisode, String episodeposterimage) {
        // Reports the pending favourite change to the cloud and resets the pending state afterwards
        this.favouriteCallback = new ApiCallback() {
            @Override
            public void onSuccess() {
                // Success and failure both end by clearing the pending state, so the next toggle
                // starts from empty ids and false flags.
                clearFavouriteFlags();
            }

            @Override
            public void onStream(@Nullable InputStream inputStream) {
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onError(String error, int errorcode) {
                clearFavouriteFlags();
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
                // reqtype is add or del, taken from vodFavouriteAdd when isVod is set and from
                // seriesFavouriteAdd otherwise. stream_id is always given the favorite_ prefix,
                // even when empty. series_id is prefixed only when an id is pending: seriesId 42
                // sends favorite_42, and an empty one sends an empty part.
                return new MultipartBody.Builder().setType(MultipartBody.FORM)
                        .addFormDataPart("fbname", remoteConfig.getAbout_name())
                        .addFormDataPart("friendlyname", VodSeriesListAdapter.this.connectionInfo.getFriendly_name())
                        .addFormDataPart("url", VodSeriesListAdapter.this.connectionInfo.getDomain_url())
                        .addFormDataPart("user", VodSeriesListAdapter.this.connectionInfo.getUsername())
                        .addFormDataPart("pass", VodSeriesListAdapter.this.connectionInfo.getPassword())
                        .addFormDataPart("type", "favorite")
                        .addFormDataPart("fav", "true").addFormDataPart("history", "false")
                        .addFormDataPart("stream_type", streamType)
                        .addFormDataPart("connectionId", connectionId)
                        .addFormDataPart("stream_id", "favorite_" + streamId)
                        .addFormDataPart("series_id", seriesId.equals("") ? "" : "favorite_" + seriesId)
                        .addFormDataPart("operation", "").addFormDataPart("id", "")
                        .addFormDataPart("reqtype", (isVod ? vodFavouriteAdd : seriesFavouriteAdd) ? "add" : "del")
                        .build();
            }
        };
        mContext = context;
        mList = list;
        allItems = new ArrayList<>(list);
        this.mListener = listener;
        this.layoutInflater = LayoutInflater.from(mContext);
        this.connectionInfo = connectionInfo;
        this.posterDrawable = poster_image;
        this.isEpisode = isEpisode;
        this.episodePosterImage = episodeposterimage;
    }

    /**
     * Chooses which of the two add flags buildRequest consults. clearFavouriteFlags resets it to
     * false.
     */
    void setIsVod(boolean vod) {
        this.isVod = vod;
    }


    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public int getItemCount() {
        return mList.size();
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public int getItemViewType(int position) {
        return position;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public long getItemId(int position) {
        // Ids are plain positions, so an item's id changes when items before it are added or
        // removed.
        return position;
    }

    @NonNull
    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        if (isEpisode) {
            view = layoutInflater.inflate(R.layout.cardview_episode_item, parent, false);
        } else {
            view = layoutInflater.inflate(R.layout.cardview_vod_item, parent, false);
        }
        setCardSize(view, MovieSeriesListFragment.SPAN_COUNT, 30);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // Uses the holder's current adapter position rather than the position argument. The click,
        // long-press and popup handlers below capture this value, so they act on the position seen
        // at bind time.
        final int currentPos = holder.getAbsoluteAdapterPosition();
        final BaseModel item = mList.get(currentPos);
        if (holder instanceof ItemViewHolder) {

            final ItemViewHolder viewHolder = (ItemViewHolder) holder;
            String text_name = "";
            String text_description = "";
            String stream_icon = "";
            boolean fav = false;
            boolean parental_control = false;
            // Each branch fills the shared locals. Episodes leave fav and parental_control false.
            // A SeriesInfoModel.Seasons item, or any other type, matches no branch, so it binds
            // with an empty title and description, no favourite badge and parental_control false.
            if (item instanceof VodModel) {
                viewHolder.bottomView.setVisibility(View.GONE);
                VodModel vod = (VodModel) item;
                text_name = vod.getName();
                text_description = vod.getCategory_name();
                stream_icon = vod.getStream_icon();
                fav = vod.isFavourite();
                parental_control = vod.isParental_control();


            } else if (item instanceof SeriesModel) {
                viewHolder.bottomView.setVisibility(View.GONE);
                SeriesModel series = (SeriesModel) item;
                text_name = series.getName();
                text_description = series.getCategory_name();
                stream_icon = series.getStream_icon();
                fav = series.isFavourite();
                parental_control = series.isParental_control();
                viewHolder.mediaImage.setScaleType(ImageView.ScaleType.FIT_XY);
            } else if (item instanceof SeriesInfoModel.Episodes) {

                // Only episode cards show the bottom bar, and the watched overlay is reset from
                // isWatched on each bind.
                viewHolder.bottomView.setVisibility(View.VISIBLE);

                SeriesInfoModel.Episodes episodes = (SeriesInfoModel.Episodes) item;
                text_name = episodes.getTitle();
                text_description = "Season " + episodes.getSeason();
                stream_icon = episodes.getMovie_image();
                viewHolder.mediaImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

                if (episodes.isWatched()) {
                    viewHolder.watchedFrame.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.watchedFrame.setVisibility(View.GONE);
                }

            }
            viewHolder.titleView.setText(text_name);
            viewHolder.descriptionView.setText(text_description);
            if (fav) {
                viewHolder.favouriteIcon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.favouriteIcon.setVisibility(View.GONE);
            }

            // The lock badge follows ParentalControlHelper.isLocked. It receives the item's
            // parental flag together with the episodePosterImage of a MovieSeriesActivity host, or
            // null for any other host.
            if (ParentalControlHelper.isLocked(parental_control, readEpisodePosterFromActivity())) {
                viewHolder.lockIcon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.lockIcon.setVisibility(View.GONE);
            }

            // Clears the old image before the new one is set or loaded.
            viewHolder.mediaImage.setImageDrawable(null);
            ImageView coverView = null;
            Drawable coverDrawable = null;

            // ✅ Handle episodes, seasons, vod, or series
            if (item instanceof SeriesInfoModel.Episodes || item instanceof SeriesInfoModel.Seasons) {
                if (stream_icon != null && stream_icon.isEmpty()) {
                    coverView = viewHolder.mediaImage;
                    coverDrawable = ContextCompat.getDrawable(mContext, R.drawable.cover_vod);
                    coverView.setImageDrawable(coverDrawable);
                } else {
                    if (stream_icon == null) {
                        // For episodes and seasons with a null icon, the poster URL last stored in
                        // MovieSeriesDetailFragment.lastPosterUrl is reused when it is non-empty.
                        String lastPosterUrl = MovieSeriesDetailFragment.lastPosterUrl;
                        if (lastPosterUrl != null && !lastPosterUrl.isEmpty()) {
                            Glide.with(mContext).load(MovieSeriesDetailFragment.lastPosterUrl)
                                    .override(1080, 1920)
                                    .centerCrop()
                                    .error(R.drawable.cover_vod)
                                    .fallback(R.drawable.cover_vod)
                                    .into(viewHolder.mediaImage);
                        } else {
                            // Loading a null model makes Glide show the fallback drawable, which
                            // here is cover_vod.
                            Glide.with(mContext).load((String) null).placeholder(R.drawable.cover_vod)
                                    .error(R.drawable.cover_vod)
                                    .fallback(R.drawable.cover_vod)
                                    .into(viewHolder.mediaImage);
                        }
                    } else {
                        Glide.with(mContext).load(stream_icon)
                                .override(1080, 1920)
                                .centerCrop()
                                .error(R.drawable.cover_vod)
                                .fallback(R.drawable.cover_vod)
                                .into(viewHolder.mediaImage);

                    }

                    // Dims every episode or season cover that goes through Glide to 80% opacity.
                    // The empty-icon case keeps full opacity.
                    viewHolder.mediaImage.setAlpha(0.8f);

                }

            } else {
                if (stream_icon != null && stream_icon.isEmpty()) {
                    coverView = viewHolder.mediaImage;
                    coverDrawable = ContextCompat.getDrawable(mContext, R.drawable.cover_vod);
                    coverView.setImageDrawable(coverDrawable);
                } else {
                    if (stream_icon == null) {
                        // Movies and series with a null icon skip the last-poster lookup and go
                        // straight to the cover_vod fallback.
                        Glide.with(mContext).load((String) null).placeholder(R.drawable.cover_vod).error(R.drawable.cover_vod).fallback(R.drawable.cover_vod).into(viewHolder.mediaImage);
                    } else {
                        Glide.with(mContext).load(stream_icon).override(1080, 1920).centerCrop()
                                .error(R.drawable.cover_vod).fallback(R.drawable.cover_vod).into(viewHolder.mediaImage);
                    }
                }
            }


            // ✅ Click & Long click listeners
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Delegates to the listener with the item and the position captured at bind
                    // time. Nothing happens if no listener was given.
                    UtilMethods.log("click123_", "click123");
                    if (getListener() != null) getListener().onItemClick(viewHolder, item, currentPos);
                }
            });
            viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Returning true consumes the long press, so no click follows it. The popup
                    // opens only after the external players have been loaded.
                    loadExternalPlayers(view, viewHolder, item, currentPos);
                    return true;
                }
            });


            viewHolder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Runs on both gain and loss of focus. It first shrinks and deselects whatever
                    // card was focused last, then, on gain, enlarges this card to FOCUSED_SCALE
                    // and marks it and its title selected. Through this listener, at most one card
                    // stays enlarged.
                    if (focusedTitleView != null) {
                        focusedTitleView.setSelected(false);
                    }
                    if (getFocusedView() != null) {
                        FocusScaleListener.scaleX(getFocusedView(), UNFOCUSED_SCALE);
                        FocusScaleListener.scaleY(getFocusedView(), UNFOCUSED_SCALE);
                        getFocusedView().setSelected(false);
                    }
                    if (hasFocus) {
                        focusedTitleView = viewHolder.titleView;
                        focusedTitleView.setSelected(true);
                        setFocusedView(viewHolder.itemView);
                        FocusScaleListener.scaleX(getFocusedView(), FOCUSED_SCALE);
                        FocusScaleListener.scaleY(getFocusedView(), FOCUSED_SCALE);
                        getFocusedView().setSelected(true);
                    }
                }
            });
            // Reapplies the cover_vod drawable for movies and series. coverView is non-null only
            // after the empty-icon branch.
            if (coverView != null && !(item instanceof SeriesInfoModel.Episodes) &&
                    !(item instanceof SeriesInfoModel.Seasons)) {
                coverView.setImageDrawable(coverDrawable);
            }

        }
    }

    private View getFocusedView() {
        return this.focusedView;
    }

    private void setFocusedView(View view) {
        this.focusedView = view;
    }

    public final void showPopupMenu(final View view, final List<ExternalPlayerModel> mExternalList, final ItemViewHolder viewHolder, final BaseModel item, final int currentPos) {

        // Any open popup is dismissed first, so only one is on screen at a time. The new one is
        // focusable, wraps its height (-2 is WRAP_CONTENT) and takes its width from
        // popup_dialog_width.
        PopupWindow popupWindow = this.popupWindow;
        if (popupWindow != null) {
            popupWindow.dismiss();
        }

        View inflate = ((LayoutInflater) mContext.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_popup, (ViewGroup) null);
        RecyclerView popRecycler = inflate.findViewById(R.id.recycler_popup);
        popRecycler.setLayoutManager(new LinearLayoutManager(mContext));
        this.popupWindow = new PopupWindow(
                inflate,
                (int) mContext.getResources().getDimension(R.dimen.popup_dialog_width),
                -2, true);

        // Options are plain strings, and the click handler identifies each one by comparing it
        // with the same string resources. Labels and player package names therefore share one
        // list.
        List<String> options = new ArrayList<>();

        boolean isExternalPlayer = false;
        if (item instanceof VodModel) {
            options.add(mContext.getString(R.string.longpressed_popup_play));
            options.add(mContext.getString(R.string.ongpressed_popup_movie_info));

            if (((VodModel) item).isFavourite()) {
                options.add(mContext.getString(R.string.str_remove_from_favourite));
            } else {
                options.add(mContext.getString(R.string.str_add_to_favourite));
            }
            isExternalPlayer = true;
            // Cast is offered only while AppConstants.castContext is set. Remove-from-recent is
            // offered only on a UniversalSearchHistoryLiveActivity host whose mediaType is
            // universal_history.
            if (AppConstants.castContext != null) {
                options.add(mContext.getString(R.string.longpressed_popup_play_with_cast));
            }
            if(mContext instanceof UniversalSearchHistoryLiveActivity){
                if(((UniversalSearchHistoryLiveActivity) mContext).mediaType.equals("universal_history")){
                    options.add(mContext.getString(R.string.longpressed_popup_remove_from_recent));
                }
            }
        } else if (item instanceof SeriesModel) {
            // Series get info and favourite entries but no play, cast or external player entries,
            // because isExternalPlayer stays false.
            options.add(mContext.getString(R.string.ongpressed_popup_series_info));

            if (((SeriesModel) item).isFavourite()) {
                options.add(mContext.getString(R.string.str_remove_from_favourite));
            } else {
                options.add(mContext.getString(R.string.str_add_to_favourite));
            }
            if(mContext instanceof UniversalSearchHistoryLiveActivity){
                if(((UniversalSearchHistoryLiveActivity) mContext).mediaType.equals("universal_history")){
                    options.add(mContext.getString(R.string.longpressed_popup_remove_from_recent));
                }
            }
        } else if (item instanceof SeriesInfoModel.Episodes) {
            options.add(mContext.getString(R.string.longpressed_popup_play));
            isExternalPlayer = true;
            if (AppConstants.castContext != null) {
                options.add(mContext.getString(R.string.longpressed_popup_play_with_cast));
            }
        }

        // Only movies and episodes list external players. The package already saved as the
        // preferred player for that type is left out: with stored players a.x and b.y and a.x
        // preferred, only b.y is added. A null list adds nothing.
        if (isExternalPlayer && mExternalList != null) {

            String current_player = "";
            if (item instanceof VodModel) {
                current_player = MyApplication.getInstance().getPrefManager().getVodPlayerPackage();
            } else if (item instanceof SeriesInfoModel.Episodes) {
                current_player = MyApplication.getInstance().getPrefManager().getEpisodePlayerPackage();
            }

            for (int i = 0; i < mExternalList.size(); i++) {
                ExternalPlayerModel mExternalModel = mExternalList.get(i);
                if (!current_player.equals(mExternalModel.getPlayer_package_name())) {
                    options.add(mExternalModel.getPlayer_package_name());
                }
            }
        }

        // Close is always last. It matches no branch in the handler, so choosing it only dismisses
        // the popup.
        options.add(mContext.getString(R.string.popup_close));
        // Setup the RecyclerView
        popRecycler.setAdapter(new OptionsAdapter(mContext, options, new OptionsAdapter.ItemClickListener() {

            @Override
            public void onItemClick(OptionsAdapter.PopupViewHolder view, int position) {

                String optionClicked = options.get(position);

                // The saved preferred package for movies or episodes is used by play. Series get
                // an empty string, which is also what the info branch passes on.
                final String playerPackage;
                if (item instanceof VodModel) {
                    playerPackage = MyApplication.getInstance().getPrefManager().getVodPlayerPackage();
                } else if (item instanceof SeriesInfoModel.Episodes) {
                    playerPackage = MyApplication.getInstance().getPrefManager().getEpisodePlayerPackage();
                } else {
                    playerPackage = "";
                }
                // Play checks parental control differently by host. A MovieSeriesActivity asks
                // ParentalControlHelper.isLocked, while a UniversalSearchHistoryLiveActivity asks
                // for a PIN whenever the item's flag is set. Playback starts only on onConfirm,
                // cancel does nothing, and other hosts do not play.
                if (optionClicked.equals(getContext().getString(R.string.longpressed_popup_play))) {


                    if (getContext() instanceof MovieSeriesActivity) {
                        boolean parental_control = false;
                        // Episodes match neither type here, so their parental_control stays false.
                        if (item instanceof VodModel) {
                            parental_control = ((VodModel) item).isParental_control();
                        } else if (item instanceof SeriesModel) {
                            parental_control = ((SeriesModel) item).isParental_control();
                        }
                        if (ParentalControlHelper.isLocked(parental_control, readEpisodePosterFromActivity())) {
                            DialogUtils.showPinDialog((Activity) getContext(), new DialogCallbacks.ConfirmDialogListener() {
                                @Override
                                public void onCancel(Dialog dialog) {

                                }

                                @Override
                                public void onConfirm(Dialog dialog) {
                                    AppUtils.play(getContext(), ((MovieSeriesActivity) getContext()).connectionInfo, item, playerPackage, null, false);
                                }
                            });
                        } else {
                            AppUtils.play(getContext(), ((MovieSeriesActivity) getContext()).connectionInfo, item, playerPackage, null, false);
                        }

                    } else if (getContext() instanceof UniversalSearchHistoryLiveActivity) {
                        boolean parental_control = false;
                        if (item instanceof VodModel) {
                            parental_control = ((VodModel) item).isParental_control();
                        } else if (item instanceof SeriesModel) {
                            parental_control = ((SeriesModel) item).isParental_control();
                        }
                        if (parental_control) {

                            DialogUtils.showPinDialog((Activity) getContext(), new DialogCallbacks.ConfirmDialogListener() {
                                @Override
                                public void onCancel(Dialog dialog) {

                                }

                                @Override
                                public void onConfirm(Dialog dialog) {
                                    AppUtils.play(getContext(), ((UniversalSearchHistoryLiveActivity) getContext()).connectionInfo, item, playerPackage, null, false);
                                }
                            });
                        } else {
                            AppUtils.play(getContext(), ((UniversalSearchHistoryLiveActivity) getContext()).connectionInfo, item, playerPackage, null, false);
                        }

                    }
                } else if (optionClicked.equals(getContext().getString(R.string.dialog_start_recording))) {


                } else if (optionClicked.equals(getContext().getString(R.string.ongpressed_popup_movie_info)) ||
                        optionClicked.equals(getContext().getString(R.string.ongpressed_popup_series_info))) {


                    // Opens the info view through a new MovieSeriesListFragment, passing the whole
                    // visible list and the bound position so it can find the chosen item.
                    if (getContext() instanceof MovieSeriesActivity) {
                        MovieSeriesActivity movieSeriesActivity = (MovieSeriesActivity) getContext();
                        new MovieSeriesListFragment().openSeriesList(getContext(), movieSeriesActivity.connectionInfo, mList, currentPos, playerPackage);
                    } else if (getContext() instanceof UniversalSearchHistoryLiveActivity) {
                        UniversalSearchHistoryLiveActivity searchActivity = (UniversalSearchHistoryLiveActivity) getContext();
                        new MovieSeriesListFragment().openSeriesList(getContext(), searchActivity.connectionInfo, mList, currentPos, playerPackage);
                    }
                } else if (optionClicked.equals(getContext().getString(R.string.str_remove_from_favourite))) {
                    //Remove Favourite
                    toggleFavourite("remove", item, viewHolder, currentPos);
                } else if (optionClicked.equals(getContext().getString(R.string.str_add_to_favourite))) {
                    //Add Favourite
                    toggleFavourite("add", item, viewHolder, currentPos);
                } else if (optionClicked.equals(RequestNames.INTERNAL_PLAYER) ||
                        optionClicked.contains(".")) {
                    // Reached when the option equals RequestNames.INTERNAL_PLAYER or contains a
                    // dot, as a package name does. That string is passed to AppUtils.play as the
                    // player, in place of the saved preference.
                    if (getContext() instanceof MovieSeriesActivity) {
                        AppUtils.play(getContext(), ((MovieSeriesActivity) getContext()).connectionInfo, item, optionClicked, null, false);
                    } else if (getContext() instanceof UniversalSearchHistoryLiveActivity) {
                        AppUtils.play(getContext(), ((UniversalSearchHistoryLiveActivity) getContext()).connectionInfo, item, optionClicked, null, false);
                    }
                }
                else if (optionClicked.equals(getContext().getString(R.string.longpressed_popup_play_with_cast))) {


                    // Casting uses the host activity's connectionInfo. Hosts of other types do
                    // nothing.
                    if (getContext() instanceof MovieSeriesActivity) {
                        AppUtils.playWithCast(getContext(), ((MovieSeriesActivity) getContext()).connectionInfo, item);
                    } else if (getContext() instanceof UniversalSearchHistoryLiveActivity) {
                        AppUtils.playWithCast(getContext(), ((UniversalSearchHistoryLiveActivity) getContext()).connectionInfo, item);
                    }

                } else if (optionClicked.equals(getContext().getString(R.string.longpressed_popup_remove_from_recent))) {
                    removeFromRecent(item, currentPos);
                }

                // Dismisses the popup after any option, including those that start playback or
                // background work.
                getPopupWindow().dismiss();
            }
        }));
        // The popup is shown only when an anchor view was given. The offsets put its top-left 30px
        // right of and 30px below the anchor's top-left: an anchor 200px tall gives a y offset of
        // -170 from its bottom edge.
        if(this.popupWindow != null){
            if (view != null) {
                this.popupWindow.showAsDropDown(view, 30, -view.getMeasuredHeight()+30);
            }
        }

    }


    @SuppressLint("StaticFieldLeak")
    private void removeFromRecent(final BaseModel item, final int position) {

        new BackgroundTask<Void, Void>() {

            @Override
            public Void doInBackground(Void... voids) {

                long connection_id = 0;
                String stream_id = "";
                String media_type = "";
                if (item instanceof VodModel) {
                    connection_id = ((VodModel) item).getConnection_id();
                    stream_id = ((VodModel) item).getStream_id();
                    media_type = "movie";

                } else if (item instanceof SeriesModel) {
                    connection_id = ((SeriesModel) item).getConnection_id();
                    stream_id = ((SeriesModel) item).getSeries_id();
                    media_type = "series";
                }
                AppDatabase.getInstance(getContext()).deleteRecent(connection_id, stream_id, media_type);
                return null;
            }

            @Override
            public void onPostExecute(Void unused) {
                super.onPostExecute(unused);
                if (mListener != null) {
                    mListener.onRecentRemoved(position);
                }
            }
        }.execute();
    }

    /**
     * Resets every pending favourite field to its starting value. favouriteCallback calls this
     * when its request ends.
     */
    private void clearFavouriteFlags() {
        setIsVod(false);
        vodFavouriteAdd = false;
        seriesFavouriteAdd = false;
        seriesId = "";
        streamId = "";
        connectionId = "";
        streamType = "";
    }

    @SuppressLint("StaticFieldLeak")
    public final void toggleFavourite(final String action, final BaseModel item, final ItemViewHolder viewHolder, final int position) {
        new BackgroundTask<Void, Void>() {

            @Override
            public Void doInBackground(Void... voids) {

                if (item instanceof VodModel) {

                    // Records the pending fields before the database write, so favouriteCallback
                    // reads this item's ids if it runs afterwards.
                    setIsVod(true);

                    VodModel vodModel = (VodModel) item;

                    setStreamId(vodModel.getStream_id());
                    setStreamType("movie");
                    setConnectionId(String.valueOf(vodModel.getConnection_id()));

                    if (action.equalsIgnoreCase("add")) {

                        vodFavouriteAdd = true;

                        AppDatabase.getInstance(getContext()).updateVodFavourite(vodModel.getConnection_id(), vodModel.getStream_id(), true);
                        // Updating the model as well keeps the next bind and the popup's
                        // add/remove label in line with the database.
                        vodModel.setFavourite(true);
                    } else {

                        vodFavouriteAdd = false;
                        UtilMethods.log("favo1234_eee","elseee");


                        AppDatabase.getInstance(getContext()).updateVodFavourite(vodModel.getConnection_id(), vodModel.getStream_id(), false);
                        vodModel.setFavourite(false);
                    }
                } else if (item instanceof SeriesModel) {

                    setIsVod(false);

                    SeriesModel seriesModel = (SeriesModel) item;

                    setStreamType("series");
                    setSeriesId(seriesModel.getSeries_id());
                    setConnectionId(String.valueOf(seriesModel.getConnection_id()));
                    if (action.equalsIgnoreCase("add")) {

                        seriesFavouriteAdd = true;
                        AppDatabase.getInstance(getContext()).setSeriesFavourite(seriesModel.getConnection_id(), seriesModel.getSeries_id(), true);
                        seriesModel.setFavourite(true);
                    } else {

                        seriesFavouriteAdd = false;
                        AppDatabase.getInstance(getContext()).setSeriesFavourite(seriesModel.getConnection_id(), seriesModel.getSeries_id(), false);
                        seriesModel.setFavourite(false);
                    }
                }

                return null;
            }

            @Override
            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                // The badge is changed on the holder captured at bind time, not found again by
                // position.
                if (action.equalsIgnoreCase("add")) {
                    viewHolder.favouriteIcon.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.favouriteIcon.setVisibility(View.GONE);
                }

                if (getListener() != null) {
                    // Only removals are reported, with the bound position, so a favourites screen
                    // can drop the row. Adds are not reported to the listener.
                    if (!action.equalsIgnoreCase("add")) {
                        getListener().onItemRemoved(position);
                    }
                }

                EventBus.getDefault().post(new FavouriteChangedEvent());
                // Cloud sync needs a remote config whose cloud_recent_fav is the string true, a
                // non-null connectionInfo and a movie or series item. The popup offers favourite
                // actions only for movies and series.
                if (remoteConfig != null) {
                    if (remoteConfig.getCloud_recent_fav() != null) {
                        if (remoteConfig.getCloud_recent_fav().equals("true")) {
                            if (connectionInfo != null && (item instanceof VodModel || item instanceof SeriesModel)) {
                                syncCloudFavourite(item, action.equalsIgnoreCase("add"));
                            }
                        }
                    }
                }
            }
        }.execute();
    }

    /**
     * Posts to the configured cloud URL with favouriteCallback, whose form is built from the
     * shared pending state.
     */
    private void syncCloudFavourites() {
        String url = remoteConfig.getCloud_recent_fav_url();
        CloudSyncTask cloudFavoriteSyncTask = new CloudSyncTask(mContext, CloudSyncTask.POST, url, null, favouriteCallback);
        cloudFavoriteSyncTask.execute();
    }

    /**
     * Takes its ids from the item when called, so its form does not depend on the shared pending
     * state. A movie sends its stream id and an empty series id. A series sends stream_id
     * favorite_ and its series id prefixed.
     */
    private void syncCloudFavourite(BaseModel item, final boolean add) {
        final boolean vod = item instanceof VodModel;
        final String conn = String.valueOf(vod ? ((VodModel) item).getConnection_id() : ((SeriesModel) item).getConnection_id());
        final String stream = vod ? ((VodModel) item).getStream_id() : "";
        final String series = vod ? "" : ((SeriesModel) item).getSeries_id();
        ApiCallback callback = new ApiCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onStream(@Nullable InputStream inputStream) {
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onError(String error, int errorcode) {
            }

            @Override
            public HashMap<String, String> getHeaders() {
                return null;
            }

            @Override
            public void onResponse(String response) {
            }

            @Override
            public RequestBody buildRequest() {
                return new MultipartBody.Builder().setType(MultipartBody.FORM)
                        .addFormDataPart("fbname", remoteConfig.getAbout_name())
                        .addFormDataPart("friendlyname", connectionInfo.getFriendly_name())
                        .addFormDataPart("url", connectionInfo.getDomain_url())
                        .addFormDataPart("user", connectionInfo.getUsername())
                        .addFormDataPart("pass", connectionInfo.getPassword())
                        .addFormDataPart("type", "favorite")
                        .addFormDataPart("fav", "true").addFormDataPart("history", "false")
                        .addFormDataPart("stream_type", vod ? "movie" : "series")
                        .addFormDataPart("connectionId", conn)
                        .addFormDataPart("stream_id", "favorite_" + stream)
                        .addFormDataPart("series_id", series.equals("") ? "" : "favorite_" + series)
                        .addFormDataPart("operation", "").addFormDataPart("id", "")
                        .addFormDataPart("reqtype", add ? "add" : "del")
                        .build();
            }
        };
        // The callback ignores every outcome, so a failed sync leaves the local database change in
        // place.
        new CloudSyncTask(mContext, CloudSyncTask.POST, remoteConfig.getCloud_recent_fav_url(), null, callback).execute();
    }

    @SuppressLint("StaticFieldLeak")
    public final void loadExternalPlayers(final View view, final ItemViewHolder viewHolder, final BaseModel item, final int currentPos) {

        new BackgroundTask<Void, Void>() {

            public List<ExternalPlayerModel> externalPlayers;

            @Override
            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                showPopupMenu(view, externalPlayers, viewHolder, item, currentPos);
            }

            @Override
            public Void doInBackground(Void... voids) {
                externalPlayers = AppDatabase.getInstance(mContext).getExternalPlayers();
                return null;
            }
        }.execute();
    }

    /**
     * Clears the shown list first, then refills it from allItems, and always notifies a full data
     * change at the end.
     */
    public void filter(String text) {
        mList.clear();

        if (text != null && !text.isEmpty()) {

            text = text.toLowerCase();

            String title = null;
            for (BaseModel item : allItems) {
                title = null;

                if (item instanceof VodModel) {
                    title = ((VodModel) item).getName();
                } else if (item instanceof SeriesModel) {
                    title = ((SeriesModel) item).getName();
                } else if (item instanceof SeriesInfoModel.Episodes) {
                    title = ((SeriesInfoModel.Episodes) item).getTitle();
                }

                // Matching is a case-insensitive substring test on the name or title. Items
                // without a title, including seasons, are dropped for any non-empty query.
                if (title != null && title.toLowerCase().contains(text.toLowerCase())) {
                    mList.add(item);
                }
            }
        } else {
            // An empty or null query sorts the full copy by the saved preference and shows all of
            // it, so the sort order also persists in allItems.
            sortItems(allItems);
            mList.addAll(allItems);
        }

        notifyDataSetChanged();
    }


    public void setCardSize(View v, int span_count, int marginIndp) {
        // Splits the screen width, minus the margin, evenly across the span, then keeps a 154:231
        // width-to-height shape with integer math. For example, screen 1920px, 30dp = 60px and
        // span 6 give width (1920-60)/6 = 310 and height 310*231/154 = 465.
        int cardWidth = (UtilMethods.getScreenWidth(getContext()) - UtilMethods.dpToPx(marginIndp)) / span_count;
        v.getLayoutParams().width = cardWidth;
        v.getLayoutParams().height = (cardWidth * 231 / 154);
    }


    /**
     * Replaces the shown list by reference and refreshes the full copy. No sort is applied here.
     */
    public void setItems(List<BaseModel> list) {
        mList = list;
        allItems = new ArrayList<>(list);
        notifyDataSetChanged();
    }

    /**
     * The sort mode is read from the preference for the first element's type. Lists that are null,
     * empty or headed by any other type, such as episodes, are left untouched.
     */
    public final void sortItems(List<BaseModel> list) {

        if (list != null && !list.isEmpty()) {
            if (list.get(0) instanceof VodModel) {
                sortMode = MyApplication.getInstance().getPrefManager().getVodSortMode();
            } else if (list.get(0) instanceof SeriesModel) {
                sortMode = MyApplication.getInstance().getPrefManager().getSeriesSortMode();
            } else {
                return;
            }
        } else {
            return;
        }

        // Any exception thrown while sorting is swallowed, so the caller goes on with the list as
        // the sort left it.
        try {
            Collections.sort(list, new Comparator<BaseModel>() {

                @Override
                public int compare(BaseModel mFirst, BaseModel mSecond) {
                    switch (sortMode) {
                        case SORT_BY_NUM:

                            if (mFirst instanceof VodModel && mSecond instanceof VodModel) {
                                // Orders by num ascending, using the difference of the two values
                                // cast to int.
                                return (int) (((VodModel) mFirst).getNum() - ((VodModel) mSecond).getNum());
                            } else if (mFirst instanceof SeriesModel && mSecond instanceof SeriesModel) {
                                return (int) (((SeriesModel) mFirst).getNum() - ((SeriesModel) mSecond).getNum());
                            }

                            break;
                        case SORT_BY_DATE:

                            // Dates are passed through UtilMethods.formatDate, then parsed as
                            // dd-MMM-yyyy HH:mm:ss in the device locale. Comparing the second date
                            // to the first sorts newest first. A parse failure falls through to
                            // break, so that pair compares equal.
                            SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.getDefault());

                            if (mFirst instanceof VodModel && mSecond instanceof VodModel) {

                                try {
                                    Date oldDate = formatter.parse(UtilMethods.formatDate(((VodModel) mFirst).getAdded()));
                                    return (formatter.parse(UtilMethods.formatDate(((VodModel) mSecond).getAdded())).compareTo(oldDate));
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            } else if (mFirst instanceof SeriesModel && mSecond instanceof SeriesModel) {

                                try {
                                    Date oldDate = formatter.parse(UtilMethods.formatDate(((SeriesModel) mFirst).getLast_modified()));
                                    return formatter.parse(UtilMethods.formatDate(((SeriesModel) mSecond).getLast_modified())).compareTo(oldDate);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }
                            break;
                        // Mode 3 sorts names A to Z ignoring case, and mode 4 sorts them Z to A.
                        // In every mode, pairs of mixed or other types compare equal.
                        case 3:

                            if (mFirst instanceof VodModel && mSecond instanceof VodModel) {

                                return ((VodModel) mFirst).getName().compareToIgnoreCase(((VodModel) mSecond).getName());
                            } else if (mFirst instanceof SeriesModel && mSecond instanceof SeriesModel) {

                                return ((SeriesModel) mFirst).getName().compareToIgnoreCase(((SeriesModel) mSecond).getName());
                            }

                            break;
                        case 4:

                            if (mSecond instanceof VodModel && mFirst instanceof VodModel) {

                                return ((VodModel) mSecond).getName().compareToIgnoreCase(((VodModel) mFirst).getName());
                            } else if (mSecond instanceof SeriesModel && mFirst instanceof SeriesModel) {

                                return ((SeriesModel) mSecond).getName().compareToIgnoreCase(((SeriesModel) mFirst).getName());
                            }
                            break;
                    }

                    return 0;
                }
            });
        } catch (Exception e) {
        }
    }


    /**
     * Setters for the pending favourite state, called from toggleFavourite before
     * favouriteCallback may read them.
     */
    void setStreamType(String streamType2) {
        this.streamType = streamType2;
    }

    void setConnectionId(String connectionId2) {
        this.connectionId = connectionId2;
    }

    void setSeriesId(String seriesId2) {
        this.seriesId = seriesId2;
    }

    void setStreamId(String streamId2) {
        this.streamId = streamId2;
    }

    private OnItemActionListener getListener() {
        return this.mListener;
    }

    private Context getContext() {
        return this.mContext;
    }

    private PopupWindow getPopupWindow() {
        return this.popupWindow;
    }

    /**
     * Supplies the second argument of ParentalControlHelper.isLocked. Only a MovieSeriesActivity
     * host provides its episodePosterImage, and any other host gets null.
     */
    private String readEpisodePosterFromActivity() {
        if (mContext instanceof MovieSeriesActivity) {
            return ((MovieSeriesActivity) mContext).episodePosterImage;
        }
        return null;
    }

}
