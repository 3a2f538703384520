/*
 * Shows movie, series and episode items as poster cards in a RecyclerView, grows the focused card,
 * and opens a long-press popup menu that can play, show info, toggle a favourite, cast or remove
 * an entry from recents. Database work runs in BackgroundTask objects, and their results come back
 * on onPostExecute, which updates the card or calls the OnItemActionListener. A favourite change
 * can also be sent to a cloud endpoint. For that, updateFavourite copies its results into the
 * adapter's shared request fields, requestCloudFavourites builds the form body from those fields
 * at once, and requestCallback clears them again on success or error.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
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
import com.bumptech.glide.request.RequestOptions;
import org.greenrobot.eventbus.EventBus;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VodSeriesListAdapter4 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "VodSeriesListAdapter";
    private static final float NORMAL_SCALE = 1.0f;
    /**
     * Scale used for the card that has focus; a card returns to NORMAL_SCALE when focus leaves it.
     */
    private static final float FOCUSED_SCALE = 1.16f;

    private final int viewTypeVod = 1;
    private final int viewTypeSeries = 2;
    private ConnectionInfoModel connectionInfo;
    private Context context;
    private LayoutInflater inflater;
    private List<BaseModel> models;
    private OnItemActionListener listener;
    /**
     * Read once when the adapter is built, so a later change to the remote config is not seen
     * here; updateFavourite checks it for null before use.
     */
    private RemoteConfigModel remoteConfig = MyApplication.getRemoteConfig();
    /**
     * Only one popup is kept; showPopupMenu dismisses the previous one before it makes a new one.
     */
    private PopupWindow popupWindow;
    /**
     * Shared by every card, so only the last card to gain focus is enlarged at a time.
     */
    private View focusedView;
    private View pendingView;
    /**
     * Request state for the cloud favourite sync. updateFavourite sets these fields just before
     * requestCloudFavourites, requestCallback.buildRequest reads them, and resetState clears them.
     */
    private boolean vodTask = false;
    private boolean vodFavouriteAdd = false;
    private boolean seriesFavouriteAdd = false;
    private String streamType = "";
    private String streamId = "";
    private String seriesId = "";
    private String connectionId = "";

    /**
     * The list is kept by reference, not copied, so changes the caller makes to it show up on the
     * next bind or getItemCount.
     */
    public VodSeriesListAdapter4(Context mContext, List<BaseModel> mList, OnItemActionListener listener, ConnectionInfoModel connectionInfoModel) {
        context = mContext;
        models = mList;
        this.listener = listener;
        inflater = LayoutInflater.from(mContext);
        connectionInfo = connectionInfoModel;
    }

    /**
     * Deletes a recent entry for a VodModel (type "movie", key stream_id) or a SeriesModel (type
     * "series", key series_id) off the main thread, then tells the listener which position to
     * drop.
     */
    @SuppressLint("StaticFieldLeak")
    private void deleteFromHistory(BaseModel model, int position) {
        new BackgroundTask<Void, Void>() {
            private long connectionId = 0;
            private String type = "", streamId = "";

            @Override
            public Void doInBackground(Void... voids) {
                // Any other model type keeps connectionId 0 and empty streamId and type, and
                // deleteRecent is still called with those values.
                if (model instanceof VodModel) {
                    connectionId = ((VodModel) model).getConnection_id();
                    streamId = ((VodModel) model).getStream_id();
                    type = "movie";
                } else if (model instanceof SeriesModel) {
                    connectionId = ((SeriesModel) model).getConnection_id();
                    streamId = ((SeriesModel) model).getSeries_id();
                    type = "series";
                }
                AppDatabase.getInstance(context).deleteRecent(connectionId, streamId, type);
                return null;
            }

            @Override
            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Runs on the main thread after the delete, so the listener can update the list
                // right away; the position is the one captured when the popup was opened.
                if (listener != null) {
                    listener.onRecentRemoved(position);
                }
            }
        }.execute();
    }

    /**
     * Puts the request fields back to their empty defaults so a later sync does not reuse stale
     * ids or a stale add/delete flag.
     */
    private void resetState() {
        vodTask = false;
        vodFavouriteAdd = false;
        seriesFavouriteAdd = false;
        seriesId = "";
        streamId = "";
        connectionId = "";
        streamType = "";
    }

    /**
     * Posts the favourite form to the configured cloud URL. The body must be built here, before
     * the task runs, because requestCallback reads the shared request fields at that moment.
     */
    private void requestCloudFavourites() {
        String url = remoteConfig.getCloud_recent_fav_url();
        // Built once and handed to the task through the wrapper's buildRequest, so later changes
        // to the request fields do not alter this request.
        final RequestBody body = requestCallback.buildRequest();
        // Each wrapper method forwards to requestCallback except buildRequest, which returns the
        // body already built.
        new CloudSyncTask(context, CloudSyncTask.POST, url, null, new ApiCallback() {
            @Override
            public void onStart() {
                requestCallback.onStart();
            }

            @Override
            public void onResponse(String response) {
                requestCallback.onResponse(response);
            }

            @Override
            public void onStream(@Nullable InputStream stream) {
                requestCallback.onStream(stream);
            }

            @Override
            public void onSuccess() {
                requestCallback.onSuccess();
            }

            @Override
            public void onError(String error, int errorcode) {
                requestCallback.onError(error, errorcode);
            }

            @Override
            public RequestBody buildRequest() {
                return body;
            }

            @Override
            public HashMap<String, String> getHeaders() {
                return requestCallback.getHeaders();
            }
        }).execute();
    }

    /**
     * The success and error callbacks both end in resetState, so the request fields stay filled
     * only while a request is in flight; the start, response and stream callbacks do nothing.
     */
    private ApiCallback requestCallback = new ApiCallback() {
        @Override
        public void onStart() {

        }

        @Override
        public void onResponse(String response) {
        }

        @Override
        public void onStream(@Nullable InputStream stream) {

        }

        @Override
        public void onSuccess() {
            resetState();
        }

        @Override
        public void onError(String error, int errorcode) {
            resetState();
        }

        @SuppressLint("StaticFieldLeak")
        @Override
        public RequestBody buildRequest() {
            // The reqtype comes from the flag of the matching kind. For example, a series add has
            // vodTask false and seriesFavouriteAdd true, which gives "add". For a series, streamId
            // stays empty, so stream_id is sent as "favorite_" alone, while series_id gets the
            // prefix only when it is not empty.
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
                    .addFormDataPart("series_id",
                            seriesId.equals("") ? "" : "favorite_" + seriesId
                    )
                    .addFormDataPart("operation", "")
                    .addFormDataPart("id", "")
                    .addFormDataPart("reqtype", ((vodTask ? vodFavouriteAdd : seriesFavouriteAdd) ? "add" : "del"))
                    .build();
        }

        @Override
        public HashMap<String, String> getHeaders() {
            // No extra headers are given for the cloud request.
            return null;
        }
    };

    @Override
    public int getItemCount() {
        new StringBuilder().append("getItemCount: ").append(models.size());
        // RecyclerView asks for this count before binding, so the list passed to the constructor
        // must not be null.
        return models.size();
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        // The model and position are captured here and used by the click, long-click and popup
        // handlers attached below.
        final BaseModel model = models.get(position);

        // Always true, because onCreateViewHolder only makes CardViewHolder instances.
        if (holder instanceof CardViewHolder) {
            String title = "", shortDescription = "", imageURL = "";
            boolean isFavourite = false, isLock = false;

            final CardViewHolder cardHolder = (CardViewHolder) holder;

            // Series cards stretch the poster to the card with FIT_XY and show the category,
            // favourite and lock state. Episode cards crop the image and show "Season N" without
            // icons, and other model types keep the empty defaults.
            if (model instanceof SeriesModel) {
                title = ((SeriesModel) model).getName();
                shortDescription = ((SeriesModel) model).getCategory_name();
                imageURL = ((SeriesModel) model).getStream_icon();
                isFavourite = ((SeriesModel) model).isFavourite();
                isLock = ((SeriesModel) model).isParental_control();
                cardHolder.mediaImage.setScaleType(ImageView.ScaleType.FIT_XY);
            } else if (model instanceof SeriesInfoModel.Episodes) {
                title = ((SeriesInfoModel.Episodes) model).getTitle();
                shortDescription = "Season " + ((SeriesInfoModel.Episodes) model).getSeason();
                imageURL = ((SeriesInfoModel.Episodes) model).getMovie_image();
                cardHolder.mediaImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }

            cardHolder.titleView.setText(title);
            cardHolder.subtitleView.setText(shortDescription);

            // The cover_vod drawable shows while the image loads and stays if the load fails.
            RequestOptions options = new RequestOptions();
            options.placeholder(R.drawable.cover_vod);
            options.error(R.drawable.cover_vod);

            // Visibility is set in both cases so the card never keeps a state from an earlier
            // bind.
            if (isFavourite) {
                cardHolder.favouriteIcon.setVisibility(View.VISIBLE);
            } else {
                cardHolder.favouriteIcon.setVisibility(View.GONE);
            }

            if (isLock) {
                cardHolder.lockIcon.setVisibility(View.VISIBLE);
            } else {
                cardHolder.lockIcon.setVisibility(View.GONE);
            }

            Glide.with(context)
                    .load(imageURL)
                    .apply(options)
                    .into(cardHolder.mediaImage);

            // A tap hands the holder, model and position to the listener, which decides what to
            // open.
            cardHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UtilMethods.log("click123_", "click123");
                    if (listener != null) {
                        listener.onItemClick(holder, model, position);
                    }
                }
            });

            // A long press first reads the external players from the database and only then shows
            // the popup menu.
            cardHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    loadExternalPlayers(view, cardHolder, model, position);
                    // Returning true consumes the long press, so the normal click does not also
                    // fire.
                    return true;
                }
            });

            // Enlarges the focused card and restores the previously focused one
            cardHolder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // The card that had focus is shrunk and deselected first, even when it is the
                    // same view that now loses focus.
                    if (focusedView != null) {
                        FocusScaleListener.scaleX(focusedView, NORMAL_SCALE);
                        FocusScaleListener.scaleY(focusedView, NORMAL_SCALE);
                        focusedView.setSelected(false);
                    }
                    // On gain the card becomes the shared focusedView and is scaled by 1.16 on
                    // both axes.
                    if (hasFocus) {
                        focusedView = cardHolder.itemView;
                        FocusScaleListener.scaleX(focusedView, FOCUSED_SCALE);
                        FocusScaleListener.scaleY(focusedView, FOCUSED_SCALE);
                        focusedView.setSelected(true);
                    }
                }
            });
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every item uses the same card layout, whatever the viewType.
        View view = inflater.inflate(R.layout.cardview_vod_item, parent, false);
        // Sized here, before binding, with a 50 dp side margin and the fragment's span count.
        setCardSize(view, MovieSeriesListFragment.SPAN_COUNT, 50);
        return new CardViewHolder(view);
    }

    // Splits the screen width minus the margin over the span count and keeps a 154:231 card ratio
    public void setCardSize(View v, int span_count, int marginIndp) {
        // Example: a 1920 px wide screen, a margin that converts to 100 px and 5 spans give (1920
        // - 100) / 5 = 364 px wide and 364 * 231 / 154 = 546 px high. Integer division drops any
        // remainder.
        int spaceInPixels = UtilMethods.dpToPx(marginIndp);
        int itemSize = (UtilMethods.getScreenWidth(context) - spaceInPixels) / span_count;
        v.getLayoutParams().width = itemSize;
        v.getLayoutParams().height = (itemSize * 231) / 154;
    }

    /**
     * Callbacks to the screen that owns the list. The two removal callbacks run after the database
     * change has finished.
     */
    public interface OnItemActionListener {
        void onItemClick(RecyclerView.ViewHolder holder, BaseModel model, int position);

        void onFavouriteRemoved(int position);

        void onRecentRemoved(int position);
    }

    /**
     * The action is compared ignoring case: "add" marks the item as a favourite, and any other
     * value removes it. The database write and the model flag change happen together in the
     * background.
     */
    @SuppressLint("StaticFieldLeak")
    private void updateFavourite(final String action, final BaseModel model, final CardViewHolder holder, final int position) {
        new BackgroundTask<Void, Void>() {
            // These task-local copies shadow the adapter fields of the same names. They are copied
            // into the adapter only when a cloud request is about to be sent.
            private boolean vodTask = false, vodFavouriteAdd = false, seriesFavouriteAdd = false;
            private String streamType = "", streamId = "", seriesId = "", connectionId = "";

            @Override
            public Void doInBackground(Void... voids) {
                // A SeriesInfoModel.Episodes item matches neither branch, so nothing is written
                // and streamType stays empty, which also skips the cloud sync.
                if (model instanceof VodModel) {
                    vodTask = true;
                    streamId = ((VodModel) model).getStream_id();
                    streamType = "movie";
                    connectionId = String.valueOf(((VodModel) model).getConnection_id());
                    // The flag records the direction so that buildRequest can send "add" or "del"
                    // later.
                    if (action.equalsIgnoreCase("add")) {
                        vodFavouriteAdd = true;
                        AppDatabase.getInstance(context).updateVodFavourite(((VodModel) model).getConnection_id(), ((VodModel) model).getStream_id(), true);
                        ((VodModel) model).setFavourite(true);
                    } else {
                        vodFavouriteAdd = false;
                        UtilMethods.log("favo1234_eee", "elseee");
                        AppDatabase.getInstance(context).updateVodFavourite(((VodModel) model).getConnection_id(), ((VodModel) model).getStream_id(), false);
                        ((VodModel) model).setFavourite(false);
                    }

                } else if (model instanceof SeriesModel) {
                    vodTask = false;
                    streamType = "series";
                    seriesId = ((SeriesModel) model).getSeries_id();
                    connectionId = String.valueOf(((SeriesModel) model).getConnection_id());
                    if (action.equalsIgnoreCase("add")) {
                        seriesFavouriteAdd = true;
                        AppDatabase.getInstance(context).setSeriesFavourite(((SeriesModel) model).getConnection_id(), ((SeriesModel) model).getSeries_id(), true);
                        ((SeriesModel) model).setFavourite(true);
                    } else {
                        seriesFavouriteAdd = false;
                        AppDatabase.getInstance(context).setSeriesFavourite(((SeriesModel) model).getConnection_id(), ((SeriesModel) model).getSeries_id(), false);
                        ((SeriesModel) model).setFavourite(false);
                    }
                }
                // The model is changed in place, so the next bind of this item shows the new
                // favourite state.
                return null;
            }

            @Override
            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                // The icon is switched directly on the card's holder, so the change shows without
                // rebinding the item.
                if (action.equalsIgnoreCase("add")) {
                    holder.favouriteIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.favouriteIcon.setVisibility(View.GONE);
                }
                // Other screens listening on the default EventBus learn that favourites changed,
                // for both adds and removes.
                EventBus.getDefault().post(new FavouriteChangedEvent());
                // Only removals are reported, so a favourites list can drop the card.
                if (listener != null && !action.equalsIgnoreCase("add")) {
                    listener.onFavouriteRemoved(position);
                }
                // The fields read here were written inside doInBackground. The cloud request is
                // sent only when the remote flag is the exact string "true", a connection is
                // present and streamType is not empty.
                if (remoteConfig != null)
                    if (remoteConfig.getCloud_recent_fav().equals("true"))
                        if (connectionInfo != null)
                            if (!streamType.equals("")) {
                                // These copies must finish before requestCloudFavourites, which
                                // builds the body from these fields straight away.
                                VodSeriesListAdapter4.this.vodTask = vodTask;
                                VodSeriesListAdapter4.this.vodFavouriteAdd = vodFavouriteAdd;
                                VodSeriesListAdapter4.this.seriesFavouriteAdd = seriesFavouriteAdd;
                                VodSeriesListAdapter4.this.streamType = streamType;
                                VodSeriesListAdapter4.this.streamId = streamId;
                                VodSeriesListAdapter4.this.seriesId = seriesId;
                                VodSeriesListAdapter4.this.connectionId = connectionId;
                                requestCloudFavourites();
                            }
            }
        }.execute();
    }

    /**
     * Reads the external player list in the background, then opens the menu on the main thread
     * with that list. The list may be null if nothing is returned.
     */
    @SuppressLint("StaticFieldLeak")
    private void loadExternalPlayers(View view, CardViewHolder holder, BaseModel model, int position) {
        new BackgroundTask<Void, Void>() {
            // Written in doInBackground and read in onPostExecute, which runs after it.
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

    /**
     * Builds the menu entries from the model type and the host activity, then acts on the chosen
     * entry by comparing its text with the string resources.
     */
    private void showPopupMenu(
            View view,
            List<ExternalPlayerModel> mExternalList,
            CardViewHolder holder,
            BaseModel model,
            int position
    ) {

        // Closes any menu still open so that only one shows at a time.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.layout_popup, null);

        RecyclerView recyclerView = popupView.findViewById(R.id.recycler_popup);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        // The last argument makes the popup focusable, so it takes key and D-pad input while it is
        // open.
        popupWindow = new PopupWindow(popupView, (int) context.getResources().getDimension(R.dimen.popup_dialog_width), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        final List<String> items = new ArrayList<>();
        // Movie entries: play, movie info, add or remove favourite, cast when a cast context
        // exists, and remove from recents on the history screen.
        boolean isVod = model instanceof VodModel;
        if (isVod) {
            items.add(context.getString(R.string.longpressed_popup_play));
            items.add(context.getString(R.string.ongpressed_popup_movie_info));
            if (((VodModel) model).isFavourite()) {
                items.add(context.getString(R.string.str_remove_from_favourite));
            } else {
                items.add(context.getString(R.string.str_add_to_favourite));
            }
            if (AppConstants.castContext != null) {
                items.add(context.getString(R.string.longpressed_popup_play_with_cast));
            }
            // The remove-from-recents entry appears only when the host is the search/history
            // screen in its "universal_history" mode.
            if (context instanceof UniversalSearchHistoryLiveActivity) {
                if (((UniversalSearchHistoryLiveActivity) context).mediaType.equals("universal_history"))
                    items.add(context.getString(R.string.longpressed_popup_remove_from_recent));
            }
        } else if (model instanceof SeriesModel) {
            items.add(context.getString(R.string.ongpressed_popup_series_info));
            if (((SeriesModel) model).isFavourite()) {
                items.add(context.getString(R.string.str_remove_from_favourite));
            } else {
                items.add(context.getString(R.string.str_add_to_favourite));
            }
            if (context instanceof UniversalSearchHistoryLiveActivity) {
                if (((UniversalSearchHistoryLiveActivity) context).mediaType.equals("universal_history"))
                    items.add(context.getString(R.string.longpressed_popup_remove_from_recent));
            }
        } else if (model instanceof SeriesInfoModel.Episodes) {
            // Episodes get only play, plus cast when available, with no favourite or info entries.
            items.add(context.getString(R.string.longpressed_popup_play));
            if (AppConstants.castContext != null) {
                items.add(context.getString(R.string.longpressed_popup_play_with_cast));
            }
        }

        // External players other than the configured default are offered as extra entries
        if (isVod || model instanceof SeriesInfoModel.Episodes) {
            // Series items skip this block, so they are offered no external players.
            if (mExternalList != null) {
                String defaultPlayer = "";
                if (isVod) {
                    defaultPlayer = MyApplication.getInstance().getPrefManager().getVodPlayerPackage();
                } else if (model instanceof SeriesInfoModel.Episodes) {
                    defaultPlayer = MyApplication.getInstance().getPrefManager().getEpisodePlayerPackage();
                }
                for (int i = 0; i < mExternalList.size(); i++) {
                    ExternalPlayerModel item = mExternalList.get(i);
                    // The player already set as the default for movies or episodes is left out,
                    // since the plain play entry already uses it. Player entries are shown as
                    // their package names.
                    if (!defaultPlayer.equals(item.getPlayer_package_name())) {
                        items.add(item.getPlayer_package_name());
                    }
                }
            }

        }

        // Close is added last and matches none of the actions, so choosing it only dismisses the
        // popup.
        items.add(context.getString(R.string.popup_close));
        // The handler matches the text of the chosen entry, so each action depends on its string
        // resource being different from the others.
        recyclerView.setAdapter(new OptionsAdapter(context, items, new OptionsAdapter.ItemClickListener() {
            @Override
            public void onItemClick(OptionsAdapter.PopupViewHolder holder1, int popupPosition) {
                String selectedItem = items.get(popupPosition);
                // Movies and episodes play with their saved default player; series get an empty
                // player name.
                final String defaultPlayer;
                if (model instanceof VodModel) {
                    defaultPlayer = MyApplication.getInstance().getPrefManager().getVodPlayerPackage();
                } else if (model instanceof SeriesInfoModel.Episodes) {
                    defaultPlayer = MyApplication.getInstance().getPrefManager().getEpisodePlayerPackage();
                } else {
                    defaultPlayer = "";
                }
                if (selectedItem.equals(context.getString(R.string.longpressed_popup_play))) {
                    // On the movie/series screen, play starts straight away. On the search/history
                    // screen, a parental lock first asks for a PIN. Other hosts do nothing.
                    if (context instanceof MovieSeriesActivity) {
                        AppUtils.play(context, ((MovieSeriesActivity) context).connectionInfo, model, defaultPlayer, null, false);
                    } else if (context instanceof UniversalSearchHistoryLiveActivity) {
                        // Episodes have no lock flag here, so they always play without a PIN.
                        boolean isLock = false;
                        if (model instanceof VodModel) {
                            isLock = ((VodModel) model).isParental_control();
                        } else if (model instanceof SeriesModel) {
                            isLock = ((SeriesModel) model).isParental_control();
                        }
                        // The PIN dialog's confirm callback starts playback, and cancel does
                        // nothing.
                        if (isLock) {
                            DialogUtils.showPinDialog((Activity) context, new DialogCallbacks.ConfirmDialogListener() {
                                @Override
                                public void onConfirm(Dialog dialog) {
                                    AppUtils.play(context, ((UniversalSearchHistoryLiveActivity) context).connectionInfo,
                                            model, defaultPlayer, null, false);
                                }

                                @Override
                                public void onCancel(Dialog dialog) {
                                }
                            });

                        } else {
                            AppUtils.play(context, ((UniversalSearchHistoryLiveActivity) context).connectionInfo, model, defaultPlayer, null, false);
                        }
                    }
                } else if (selectedItem.equals(context.getString(R.string.dialog_start_recording))) {
                    // Recording has no action in this list
                } else if (selectedItem.equals(context.getString(R.string.ongpressed_popup_movie_info)) ||
                        selectedItem.equals(context.getString(R.string.ongpressed_popup_series_info))) {
                    // A new fragment instance opens the info view with the full model list and the
                    // position, so the other items stay reachable from there.
                    if (context instanceof MovieSeriesActivity) {
                        MovieSeriesListFragment movieSeriesListFragment = new MovieSeriesListFragment();
                        movieSeriesListFragment.openSeriesList(context, ((MovieSeriesActivity) context).connectionInfo, models, position, defaultPlayer);
                    } else if (context instanceof UniversalSearchHistoryLiveActivity) {
                        MovieSeriesListFragment movieSeriesListFragment = new MovieSeriesListFragment();
                        movieSeriesListFragment.openSeriesList(context, ((UniversalSearchHistoryLiveActivity) context).connectionInfo, models, position, defaultPlayer);
                    }
                } else if (selectedItem.equals(context.getString(R.string.str_remove_from_favourite))) {
                    // The holder goes along so the favourite icon can be updated once the database
                    // write is done.
                    updateFavourite("remove", model, holder, position);

                } else if (selectedItem.equals(context.getString(R.string.str_add_to_favourite))) {
                    updateFavourite("add", model, holder, position);
                } else if (selectedItem.equals(RequestNames.INTERNAL_PLAYER) || selectedItem.contains(".")) {
                    // Reached for the internal player name or any remaining entry that contains a
                    // dot, such as a player package name. Fixed labels are tested first. The
                    // chosen entry is passed as the player to use.
                    if (context instanceof MovieSeriesActivity) {
                        AppUtils.play(context, ((MovieSeriesActivity) context).connectionInfo, model, selectedItem, null, false);
                    } else if (context instanceof UniversalSearchHistoryLiveActivity) {
                        AppUtils.play(context, ((UniversalSearchHistoryLiveActivity) context).connectionInfo, model, selectedItem, null, false);
                    }
                } else if (selectedItem.equals(context.getString(R.string.longpressed_popup_play_with_cast))) {
                    // Casting is offered only when a cast context existed at the time the menu was
                    // built.
                    if (context instanceof MovieSeriesActivity) {
                        AppUtils.playWithCast(context, ((MovieSeriesActivity) context).connectionInfo, model);
                    } else if (context instanceof UniversalSearchHistoryLiveActivity) {
                        AppUtils.playWithCast(context, ((UniversalSearchHistoryLiveActivity) context).connectionInfo, model);
                    }
                } else if (selectedItem.equals(context.getString(R.string.longpressed_popup_remove_from_recent))) {
                    // The position comes from the bind that opened this menu.
                    deleteFromHistory(model, position);
                }
                // Every choice, Close included, dismisses the popup after its action starts.
                popupWindow.dismiss();
            }
        }));

        if (popupWindow != null && view != null) {
            // The offsets put the popup's top-left at the card's center. For example, a 364 by 546
            // px card gives offsets of 182 and -273.
            popupWindow.showAsDropDown(
                    view,
                    view.getWidth() / 2,
                    -view.getHeight() / 2
            );
        }
    }


    /**
     * Inner class, so it can use the adapter's context for the TV check.
     */
    public class CardViewHolder extends RecyclerView.ViewHolder {

        public final TextView titleView;
        public final TextView subtitleView;
        public final LinearLayout bottomLayout;
        public final FrameLayout frameVod;

        /**
         * Private, but the adapter reads these fields directly when it binds a card and toggles
         * favourites.
         */
        private final ImageView favouriteIcon;
        private final ImageView lockIcon;
        private final ImageView mediaImage;

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public CardViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.text_name);
            subtitleView = view.findViewById(R.id.text_description);
            bottomLayout = view.findViewById(R.id.linear_bottom);
            mediaImage = view.findViewById(R.id.media_image);
            frameVod = view.findViewById(R.id.frame_vod);
            favouriteIcon = view.findViewById(R.id.img_favourite);
            lockIcon = view.findViewById(R.id.img_lock);

            // On TV devices the card gets a foreground drawable, which gives focused cards a
            // visible look.
            if (AppUtils.isTvDevice(context))
                frameVod.setForeground(context.getDrawable(R.drawable.fg_vertical_media_card));
            // These holders are never recycled, so each item keeps its own views and listeners,
            // and the focus scale is not carried over to another item.
            setIsRecyclable(false);

        }
    }
}
