/*
 * Binds a list of live TV channels, either plain channel models or wrappers that also carry
 * programme guide data, into classic channel cards and handles every action on them. Binding fills
 * in the name, number, logo and status icons, then starts background work for the catch-up state
 * and the current programme. A tap selects the row and reports it to an OnChannelActionListener. A
 * long press loads the stored external players and opens a popup whose actions write favourite,
 * archive, recent and default-play state to the app database, start recording through a plugin, or
 * build catch-up timeshift urls. The cloud sync callbacks read currentChannel and isAddRequest, so
 * those fields must be set before each request runs.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.zalnotec.androidx.videoplayer.MyApplication;
import com.zalnotec.androidx.videoplayer.activities.DashBoardActivity;
import com.zalnotec.androidx.videoplayer.activities.LiveTVActivity;
import com.zalnotec.androidx.videoplayer.activities.SettingsFragmentActivity;
import com.zalnotec.androidx.videoplayer.activities.UniversalSearchHistoryLiveActivity;
import com.zalnotec.androidx.videoplayer.activities.VideoPlayerActivity;
import com.zalnotec.androidx.videoplayer.database.AppDatabase;
import com.zalnotec.androidx.videoplayer.fragments.LiveFullScreenFragment;
import com.zalnotec.androidx.videoplayer.models.BaseModel;
import com.zalnotec.androidx.videoplayer.models.ConnectionInfoModel;
import com.zalnotec.androidx.videoplayer.models.EPGModel;
import com.zalnotec.androidx.videoplayer.models.ExternalPlayerModel;
import com.zalnotec.androidx.videoplayer.models.LiveChannelModel;
import com.zalnotec.androidx.videoplayer.models.LiveChannelModel247;
import com.zalnotec.androidx.videoplayer.models.LiveChannelWithEpgModel;
import com.zalnotec.androidx.videoplayer.models.PlayerModel;
import com.zalnotec.androidx.videoplayer.models.RemoteConfigModel;
import com.zalnotec.androidx.videoplayer.models.XstreamUserInfoModel;
import com.zalnotec.androidx.videoplayer.utils.UtilMethods;
import com.prime.tv.player.R;

import androidx.annotation.NonNull;
import androidx.documentfile.provider.DocumentFile;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class ClassicChannelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final String TAG = "ClassicChannelAdapter";
    /**
     * Static, so only one channel popup exists at a time across all adapter instances; showPopup
     * dismisses the previous popup before it creates a new one, and dismissPopup closes it.
     */
    public static PopupWindow popupWindow;
    public final int VIEW_TYPE_CLASSIC = 1;
    public final int VIEW_TYPE_DEFAULT = 2;
    /**
     * Channel whose cloud request is about to be sent. sendFavouriteRequest and
     * sendDefaultPlayRequest set it, and the callbacks' buildRequest reads it, so it must be
     * assigned before the CloudSyncTask runs.
     */
    public LiveChannelModel currentChannel;
    public Context context;
    public List<BaseModel> channelList;
    public OnChannelActionListener clickListener;
    public LayoutInflater layoutInflater;
    /**
     * Item view that is currently highlighted. onBindViewHolder and the click handler keep it
     * pointing at a single view so that the previous highlight can be cleared.
     */
    public View selectedView;
    /**
     * Position that last gained focus; onItemFocusChanged sets it and getSelectedPosition returns
     * it.
     */
    public int selectedPosition;
    public boolean fromClassic;
    /**
     * Channel treated as playing, either a plain channel or an EPG wrapper; binding compares its
     * number with each row's number to decide the highlight.
     */
    public BaseModel currentPlayingChannel;
    public ConnectionInfoModel connectionInfo;
    /**
     * Group used by the parental lock checks at bind time and by the cloud catch-up option; it is
     * set through setGroupName.
     */
    public String groupName;
    /**
     * Snapshot of the recording ids taken in the constructor; later changes to the stored ids are
     * not seen until a new adapter is built.
     */
    public List<String> recordingList;

    /**
     * Direction of the pending favourite sync. favouriteCallback.buildRequest reads it to choose
     * reqtype add or del, and both callbacks reset it to false on success or error.
     */
    public boolean isAddRequest = false;

    public RemoteConfigModel remoteConfig;

    /**
     * Leaves context, list and inflater unset, so an instance built this way cannot bind rows;
     * only the remote config is loaded.
     */
    public ClassicChannelAdapter() {
        this.remoteConfig = MyApplication.getRemoteConfig();
    }

    public ClassicChannelAdapter(Context mContext, List<BaseModel> mList, BaseModel currentPlayingChannel, boolean fromClassic, OnChannelActionListener clickListener, ConnectionInfoModel connectionInfo) {
        this.remoteConfig = MyApplication.getRemoteConfig();
        new StringBuilder().append("ClassicChannelAdapter: called:").append(mContext.getClass());
        this.context = mContext;
        this.channelList = mList;
        this.clickListener = clickListener;
        this.fromClassic = fromClassic;
        this.currentPlayingChannel = currentPlayingChannel;
        this.layoutInflater = LayoutInflater.from(mContext);
        // The stored set is copied into a list once so that onBindViewHolder can walk it by index.
        Set<String> recordingSet = MyApplication.getInstance().getPrefManager().getRecordingIds();
        this.recordingList = new ArrayList<>(recordingSet);
        UtilMethods.log("currentRecording123_", Arrays.toString(new List[]{recordingList}));
        this.connectionInfo = connectionInfo;
    }

    @Override

    public int getItemCount() {
        // Counts every entry, whether it is a plain channel or an EPG wrapper.
        return channelList.size();
    }

    @Override

    public long getItemId(int position) {
        // Ids equal positions, so an item's id changes whenever entries move.
        return position;
    }

    @Override

    public int getItemViewType(int position) {
        // Each position is its own view type, so together with the non-recyclable holders no view
        // is reused for another row; onCreateViewHolder ignores the value and always inflates the
        // same layout.
        return position;
    }

    @Override

    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The position comes from the holder rather than from the parameter; it is used as the
        // index into channelList and is captured by the listeners set below.
        final int pos = holder.getAbsoluteAdapterPosition();
        if (holder instanceof ChannelViewHolder) {
            ChannelViewHolder channelViewHolder = (ChannelViewHolder) holder;
            // Binding is skipped only when the list is null or empty or the position is past its
            // size; otherwise every field below is filled.
            if (channelList != null && !channelList.isEmpty() && channelList.size() >= pos) {
                LiveChannelModel channel;
                LiveChannelWithEpgModel epgChannel = null;
                // An EPG wrapper is unwrapped to its channel so that every field below comes from
                // the same LiveChannelModel; epgChannel stays non-null only in that case and
                // decides whether the programme row is shown.
                if (LiveTVActivity.isEpgChannel(channelList.get(pos))) {
                    epgChannel = (LiveChannelWithEpgModel) channelList.get(pos);
                    channel = epgChannel.getLiveTVModel();
                } else channel = (LiveChannelModel) channelList.get(pos);

                /*Name*/
                channelViewHolder.channelNameText.setText(channel.getName());

                /*Num*/
                channelViewHolder.numText.setText(String.valueOf(channel.getNum()));

                /*Catch up status*/
                new Handler(Looper.getMainLooper()).postDelayed(() -> scheduleCatchUpIcon(channel, channelViewHolder), 300);

                /*Logo*/
                UtilMethods.log("stream_icon123", String.valueOf(channel.getStream_icon()));
                // Only icon values that contain http are handed to Glide, with the smart TV
                // drawable as both placeholder and error image; for any other value no image
                // request is made for this row.
                if (channel.getStream_icon() != null && channel.getStream_icon().contains("http")) {
                    UtilMethods.log("stream_icon123", String.valueOf(channel.getStream_icon()));
                    BaseRequestOptions<RequestOptions> imageOptions = new RequestOptions();
                    imageOptions.placeholder(R.drawable.ic_smart_tv_svg);
                    imageOptions.error(R.drawable.ic_smart_tv_svg);
                    new StringBuilder().append("onBindViewHolder: mContext instance:").append(context.getClass());
                    // Glide is bound to the adapter's context, so the image request is tied to
                    // that context.
                    Glide.with(context)
                            .load(channel.getStream_icon())
                            .apply(imageOptions)
                            .into(channelViewHolder.channelLogo);
                }

                /*Recording status*/
                if (recordingList.size() > 0) {
                    // Each stored recording id is tested with a substring match on the channel
                    // name, so an id that contains the name anywhere counts, and the first match
                    // shows the view held in catchUpIcon. When the list is non-empty and nothing
                    // matches, that visibility is left unchanged.
                    for (int i = 0; i < recordingList.size(); i++) {
                        if (recordingList.get(i).contains(channel.getName())) {
                            channelViewHolder.catchUpIcon.setVisibility(View.VISIBLE);
                            break;
                        }
                    }
                } else {
                    channelViewHolder.catchUpIcon.setVisibility(View.GONE);
                }
                /*Favourite Icon*/
                if (channel.isFavourite()) {
                    channelViewHolder.favouriteIcon.setVisibility(View.VISIBLE);
                } else {
                    channelViewHolder.favouriteIcon.setVisibility(View.GONE);
                }

                /*Archive Icon*/
                if (channel.isChannelarchive()) {
                    channelViewHolder.archiveIcon.setVisibility(View.VISIBLE);
                } else {
                    channelViewHolder.archiveIcon.setVisibility(View.GONE);
                }

                /*Lock Icon - parental control*/
                if (ParentalControlHelper.isLocked(channel.isParental_control(), groupName)) {
                    // ParentalControlHelper decides from the channel's own flag and the current
                    // groupName; a later setGroupName takes effect only when the row is bound
                    // again.
                    channelViewHolder.lockIcon.setVisibility(View.VISIBLE);
                } else {
                    channelViewHolder.lockIcon.setVisibility(View.GONE);
                }

                // Only wrapped channels carry a programme list; plain ones hide both the progress
                // row and the programme text.
                if (epgChannel != null) {
                    showCurrentEpg(epgChannel, channelViewHolder);
                } else {
                    channelViewHolder.epgDetailLayout.setVisibility(View.GONE);
                    channelViewHolder.currentEpgText.setVisibility(View.GONE);
                }

                // The playing channel is unwrapped the same way and matched by channel number, not
                // by object, so a different model with the same number is highlighted too; the
                // matching view becomes selectedView for the click handler.
                if (currentPlayingChannel != null && (LiveTVActivity.isEpgChannel(currentPlayingChannel) ? ((LiveChannelWithEpgModel) currentPlayingChannel).getLiveTVModel() : (LiveChannelModel) currentPlayingChannel).getNum() == channel.getNum()) {
                    channelViewHolder.itemView.setSelected(true);
                    selectedView = channelViewHolder.itemView;
                } else {
                    channelViewHolder.itemView.setSelected(false);
                }

                // Effectively final copy, so that the click listener can tell whether this row was
                // wrapped.
                LiveChannelWithEpgModel finalEpgChannel = epgChannel;
                channelViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // While LiveTVActivity is in full screen, a tap only leaves full screen;
                        // it neither changes the selection nor reaches the listener.
                        if (context instanceof LiveTVActivity && ((LiveTVActivity) context).isLiveFullScreen()) {
                            ((LiveTVActivity) context).exitFullScreen();
                            return;
                        }
                        // The old highlight is cleared first so that only one row stays selected.
                        if (selectedView != null) {
                            selectedView.setSelected(false);
                        }
                        selectedView = channelViewHolder.itemView;

                        // currentPlayingChannel is replaced only when one is already set. It takes
                        // the wrapper when the row has one, which is why the highlight test at
                        // bind time unwraps it again.
                        if (currentPlayingChannel != null) {
                            currentPlayingChannel = finalEpgChannel == null ? channel : finalEpgChannel;
                        }
                        selectedView.setSelected(true);
                        if (clickListener != null) {
                            // The listener gets the plain channel even for wrapped rows, along
                            // with the holder and the position captured at bind time.
                            clickListener.onItemClicked(holder, channel, pos);
                        }
                    }
                });

                // A long press always consumes the event and opens the action popup.
                channelViewHolder.itemView.setOnLongClickListener(view -> {
                    onItemLongClick(channelViewHolder, channel, pos, view);
                    return true;
                });

                // Focus changes go to onItemFocusChanged, which acts only when focus is gained.
                channelViewHolder.itemView.setOnFocusChangeListener((view, focus) -> {
                    onItemFocusChanged(pos, channel, view, focus);
                });
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The classic card is the only layout; fromClassic decides whether its programme progress
        // shows.
        View view = layoutInflater.inflate(R.layout.cardview_channel_classic, parent, false);

        return new ChannelViewHolder(view);
    }

    private void release() {

    }

    /**
     * The database write runs on a background task and flips the model's flag; the icon, the list
     * entry and the listeners are updated afterwards. The cloud sync starts straight after execute
     * is called, not after the database write ends, and only when the remote flag is exactly the
     * string true.
     */
    @SuppressLint("StaticFieldLeak")
    public final void updateFavourite(final String addDel, final LiveChannelModel liveChannelModel, final ChannelViewHolder channelViewHolder, final int pos) {
        new BackgroundTask<Void, Void>() {
            @Override

            public Void doInBackground(Void... strings) {
                // Any value other than add, ignoring case, clears the favourite; the popup passes
                // either add or remove.
                if (addDel.equalsIgnoreCase("add")) {
                    AppDatabase.getInstance(context).setFavourite(liveChannelModel.getConnection_id(), liveChannelModel.getStream_id(), true, liveChannelModel.getName());
                    liveChannelModel.setFavourite(true);
                } else {
                    AppDatabase.getInstance(context).setFavourite(liveChannelModel.getConnection_id(), liveChannelModel.getStream_id(), false, liveChannelModel.getName());
                    liveChannelModel.setFavourite(false);
                }
                return null;
            }

            @Override

            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // A bare entry at pos is replaced by the same model whose favourite flag was just
                // set. An EPG wrapper already holds that model and is kept.
                if (!LiveTVActivity.isEpgChannel(channelList.get(pos))) {
                    channelList.set(pos, liveChannelModel);
                }
                if (addDel.equalsIgnoreCase("add")) {
                    channelViewHolder.favouriteIcon.setVisibility(View.VISIBLE);
                } else {
                    channelViewHolder.favouriteIcon.setVisibility(View.GONE);
                }
                // onItemSetDefault runs after a change in either direction; onItemUnfavourited
                // follows it only after a removal.
                if (clickListener != null) {
                    clickListener.onItemSetDefault(pos);
                }
                if (clickListener != null && !addDel.equalsIgnoreCase("add")) {
                    clickListener.onItemUnfavourited(pos);
                }
                // Posted after the database write has finished, so subscribers that reload
                // favourites see the new state.
                EventBus.getDefault().post(new FavouriteChangedEvent());
            }
        }.execute();
        // cloud_recent_fav must equal the string true exactly; a null remote config skips the
        // sync.
        if (remoteConfig != null && remoteConfig.getCloud_recent_fav() != null && remoteConfig.getCloud_recent_fav().equals("true")) {
            sendFavouriteRequest(addDel.equalsIgnoreCase("add"), liveChannelModel);
        }
    }

    /**
     * The channel and the direction are stored in fields because favouriteCallback.buildRequest
     * builds the request body later.
     */
    private void sendFavouriteRequest(boolean isAddRequest, LiveChannelModel liveChannelModel) {
        currentChannel = liveChannelModel;
        this.isAddRequest = isAddRequest;
        String auth_url = remoteConfig.getCloud_recent_fav_url();
        // Nothing is sent when the cloud url is missing or empty or when no connection is known.
        if (auth_url != null && !auth_url.equals("") && remoteConfig != null && connectionInfo != null) {
            new StringBuilder().append("sendtoserver:checkAccountStatus ").append(favouriteCallback.buildRequest());
            // favouriteCallback supplies the form body for the POST and receives its outcome.
            CloudSyncTask cloudSync = new CloudSyncTask(context, CloudSyncTask.POST, auth_url, null, favouriteCallback);
            cloudSync.execute();
        }
    }

    /**
     * Same flow as sendFavouriteRequest but for the default-play entry; isAddRequest is left
     * untouched here.
     */
    private void sendDefaultPlayRequest(LiveChannelModel liveChannelModel) {
        currentChannel = liveChannelModel;
        String auth_url = remoteConfig.getCloud_recent_fav_url();
        if (auth_url != null && !auth_url.equals("") && remoteConfig != null && connectionInfo != null) {
            new StringBuilder().append("sendtoserver:setasdefaultsendtoserverasync: ").append(defaultPlayCallback.buildRequest());
            CloudSyncTask cloudSync = new CloudSyncTask(context, CloudSyncTask.POST, auth_url, null, defaultPlayCallback);
            cloudSync.execute();

        }
    }

    /**
     * Shared callback for every favourite sync; its only reaction to the outcome is to reset
     * isAddRequest.
     */
    public ApiCallback favouriteCallback = new ApiCallback() {
        @Override
        public void onResponse(String response) {
        }

        @Override
        public void onError(String error, int statusCode) {
            isAddRequest = false;
        }

        @Override
        public void onStream(@androidx.annotation.Nullable InputStream inputStream) {

        }

        @Override
        public void onSuccess() {
            isAddRequest = false;
        }

        @Override
        public void onStart() {

        }

        @Override
        public HashMap<String, String> getHeaders() {
            // No extra headers are supplied for the request.
            return null;
        }

        @SuppressLint("StaticFieldLeak")
        @Override
        public RequestBody buildRequest() {

            // The form carries the app name from the remote config, the connection's name, url and
            // credentials, a favourite type marker and the stream id with a favorite_ prefix. For
            // example, adding stream 123 sends stream_id favorite_123 and reqtype add.
            // currentChannel must be set before this runs.
            return new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("fbname", remoteConfig.getAbout_name())

                    .addFormDataPart("friendlyname", connectionInfo.getFriendly_name())
                    .addFormDataPart("url", connectionInfo.getDomain_url())
                    .addFormDataPart("user", connectionInfo.getUsername())
                    .addFormDataPart("pass", connectionInfo.getPassword())

                    .addFormDataPart("type", "favorite")
                    .addFormDataPart("fav", "true")
                    .addFormDataPart("history", "false")

                    .addFormDataPart("stream_type", currentChannel.getStream_type())
                    .addFormDataPart("connectionId", String.valueOf(currentChannel.getConnection_id()))
                    .addFormDataPart("stream_id", "favorite_" + currentChannel.getStream_id())
                    .addFormDataPart("series_id", "")
                    .addFormDataPart("operation", "")
                    .addFormDataPart("id", "").addFormDataPart("reqtype", isAddRequest ? "add" : "del")
                    .build();
        }
    };

    /**
     * Callback for the default-play sync; it differs from favouriteCallback only in the form it
     * builds.
     */
    public ApiCallback defaultPlayCallback = new ApiCallback() {
        @Override
        public void onResponse(String response) {
        }

        @Override
        public void onError(String error, int statusCode) {
            isAddRequest = false;
        }

        @Override
        public void onStream(@androidx.annotation.Nullable InputStream inputStream) {

        }

        @Override
        public void onSuccess() {
            isAddRequest = false;
        }

        @Override
        public void onStart() {

        }

        @Override
        public HashMap<String, String> getHeaders() {
            return null;
        }

        @SuppressLint("StaticFieldLeak")
        @Override
        public RequestBody buildRequest() {

            // type is defaultplay, stream_id carries the defaultplay_ prefix (for example
            // defaultplay_123), and reqtype is always add, whatever action started the request.
            return new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("fbname", remoteConfig.getAbout_name())
                    .addFormDataPart("friendlyname", connectionInfo.getFriendly_name())
                    .addFormDataPart("url", connectionInfo.getDomain_url())
                    .addFormDataPart("user", connectionInfo.getUsername())
                    .addFormDataPart("pass", connectionInfo.getPassword())

                    .addFormDataPart("type", "defaultplay")
                    .addFormDataPart("fav", "false")
                    .addFormDataPart("history", "false")

                    .addFormDataPart("stream_type", currentChannel.getStream_type())
                    .addFormDataPart("connectionId", String.valueOf(currentChannel.getConnection_id()))
                    .addFormDataPart("stream_id", "defaultplay_" + currentChannel.getStream_id())
                    .addFormDataPart("series_id", "")
                    .addFormDataPart("operation", "")
                    .addFormDataPart("id", "").addFormDataPart("reqtype", "add")
                    .build();
        }
    };

    /**
     * Asks the database on a background task whether this channel's name is a catch-up channel on
     * its connection, then shows or hides the view held in recordingIcon. onBindViewHolder reaches
     * this through scheduleCatchUpIcon 300 ms after binding.
     */
    @SuppressLint("StaticFieldLeak")
    public final void updateCatchUpIcon(final LiveChannelModel liveChannelModel, final ChannelViewHolder channelViewHolder) {
        new BackgroundTask<Void, Void>() {
            // Written in doInBackground and read in onPostExecute; when the query returns false
            // the icon is hidden.
            boolean isArchived = false;

            @Override
            public Void doInBackground(Void... strings) {
                isArchived = AppDatabase.getInstance(context).isCatchUpChannel(liveChannelModel.getConnection_id(), liveChannelModel.getName());
                return null;
            }

            @Override
            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if (isArchived) {
                    channelViewHolder.recordingIcon.setVisibility(View.VISIBLE);
                } else {
                    channelViewHolder.recordingIcon.setVisibility(View.GONE);
                }
            }
        }.execute();
    }

    /**
     * Persists the archive flag and sets it on the passed channel, then resolves baseModel into an
     * EPG wrapper, loading the programme list when baseModel is a plain channel. The icon, the
     * wrapper's channel flag and the entry at pos are updated, and the row is rebound, only when
     * baseModel is non-null.
     */
    @SuppressLint("StaticFieldLeak")
    public final void updateArchive(final String addDel, final LiveChannelModel liveChannelModel, final ChannelViewHolder channelViewHolder, final int pos, BaseModel baseModel) {
        new BackgroundTask<Void, Void>() {

            LiveChannelWithEpgModel liveChannelWithEpgModel = null;

            @Override
            public Void doInBackground(Void... strings) {
                if (addDel.equalsIgnoreCase("add")) {
                    AppDatabase.getInstance(context).setChannelArchive(liveChannelModel.getConnection_id(), liveChannelModel.getStream_id(), true, liveChannelModel.getName());
                    liveChannelModel.setChannelarchive(true);
                } else {
                    AppDatabase.getInstance(context).setChannelArchive(liveChannelModel.getConnection_id(), liveChannelModel.getStream_id(), false, liveChannelModel.getName());
                    liveChannelModel.setChannelarchive(false);
                }

                // The wrapper built here is only used to reach its channel; channelList receives
                // baseModel, not the wrapper.
                if (baseModel != null) {
                    if (!LiveTVActivity.isEpgChannel(baseModel)) {
                        LiveChannelModel liveTVModel = (LiveChannelModel) baseModel;
                        new StringBuilder().append("setLiveTVInfoBar: liveTVModel").append(liveTVModel.toString());
                        liveChannelWithEpgModel = new LiveChannelWithEpgModel();
                        liveChannelWithEpgModel.setLiveTVModel(liveTVModel);
                        liveChannelWithEpgModel.setEpg_list(AppDatabase.getInstance(context).getEpg(liveTVModel.getConnection_id(), liveTVModel.getEpg_channel_id()));

                    } else {
                        liveChannelWithEpgModel = (LiveChannelWithEpgModel) baseModel;
                    }
                }


                return null;
            }

            @Override
            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                if (liveChannelWithEpgModel != null) {
                    if (addDel.equalsIgnoreCase("add")) {
                        channelViewHolder.archiveIcon.setVisibility(View.VISIBLE);
                        liveChannelWithEpgModel.getLiveTVModel().setChannelarchive(true);
                        // notifyItemChanged rebinds the row, which reads isChannelarchive again
                        // from the model.
                        channelList.set(pos, baseModel);
                        notifyItemChanged(pos);

                    } else {
                        liveChannelWithEpgModel.getLiveTVModel().setChannelarchive(false);
                        channelList.set(pos, baseModel);
                        channelViewHolder.archiveIcon.setVisibility(View.GONE);
                        notifyItemChanged(pos);

                    }
                }
            }
        }.execute();
    }

    /**
     * Builds a timeshift url for the channel's current programme and plays it with the catch-up
     * player stored in preferences. The user info and, for plain channels, the programme list are
     * loaded on a background task, and the url is built afterwards in onPostExecute. Nothing plays
     * when the user info, the wrapper or the programme list is missing.
     */
    @SuppressLint("StaticFieldLeak")
    public void playCatchUp(ConnectionInfoModel connectionInfoModel, BaseModel baseModel) {
        new BackgroundTask<Void, Void>() {
            XstreamUserInfoModel xstreamUserInfoModel;
            LiveChannelWithEpgModel liveChannelWithEpgModel = null;
            String catchUpUrl = null;

            @Override
            public void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            public Void doInBackground(Void... strings) {
                // The user info supplies the timezone used below to format the programme's start
                // time.
                xstreamUserInfoModel = AppDatabase.getInstance(context).getXstreamUserInfo(connectionInfoModel.getUid());
                UtilMethods.log("catchplay12_xstreamUserInfoModel", String.valueOf(xstreamUserInfoModel));
                if (baseModel != null) {
                    if (!LiveTVActivity.isEpgChannel(baseModel)) {
                        LiveChannelModel liveTVModel = (LiveChannelModel) baseModel;
                        new StringBuilder().append("setLiveTVInfoBar: liveTVModel").append(liveTVModel.toString());
                        liveChannelWithEpgModel = new LiveChannelWithEpgModel();
                        liveChannelWithEpgModel.setLiveTVModel(liveTVModel);
                        liveChannelWithEpgModel.setEpg_list(AppDatabase.getInstance(context).getEpg(liveTVModel.getConnection_id(), liveTVModel.getEpg_channel_id()));
                    } else {
                        liveChannelWithEpgModel = (LiveChannelWithEpgModel) baseModel;
                    }
                }

                return null;
            }

            @Override
            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if (liveChannelWithEpgModel != null && xstreamUserInfoModel != null) {
                    LiveChannelModel liveChannelModel = liveChannelWithEpgModel.getLiveTVModel();
                    if (liveChannelWithEpgModel.getEpg_list() != null &&
                            liveChannelWithEpgModel.getEpg_list().size() > 0) {

                        // countCurrent limits the work to the first programme that ends after now,
                        // which is taken as the current one; later entries are skipped even when
                        // they also qualify.
                        int countCurrent = 0;
                        for (int j = 0; j < liveChannelWithEpgModel.getEpg_list().size(); j++) {
                            EPGModel epgModel = liveChannelWithEpgModel.getEpg_list().get(j);
                            if (epgModel.getEnd_time() > System.currentTimeMillis() && countCurrent == 0) {
                                countCurrent++;
                                long start_milli = epgModel.getStart_time();
                                long end_milli = epgModel.getEnd_time();
                                // A value of -1 marks an unknown time. Such a programme is
                                // skipped, and because countCurrent is already 1, no later
                                // programme is tried.
                                if (start_milli != -1 && end_milli != -1) {
                                    long duration_milli = end_milli - start_milli;
                                    // Integer division truncates. A programme from 10:00 to 10:45
                                    // spans 2,700,000 ms and gives 45 minutes; a span of 90,500 ms
                                    // gives 1.
                                    long durationMinutes = duration_milli / (60 * 1000);
                                    // The start is formatted with the account's timezone taken
                                    // from the user info.
                                    String startTime = UtilMethods.formatTime(start_milli, xstreamUserInfoModel.getTimezone());
                                    UtilMethods.log("catchplay12_start_milli", String.valueOf(start_milli));
                                    UtilMethods.log("catchplay12_getProgramme_title", String.valueOf(epgModel.getProgramme_title()));
                                    UtilMethods.log("catchplay12_duration", String.valueOf(durationMinutes));
                                    UtilMethods.log("catchplay12_startTime", String.valueOf(startTime));
                                    String playerChoice = MyApplication.getInstance().getPrefManager().getCatchup();
                                    if (connectionInfoModel != null) {
                                        // Only the credentials are URL-encoded; the stream id,
                                        // start and duration are appended as they are. For stream
                                        // 55 and a 45 minute programme, the url ends with
                                        // &stream=55&start= followed by the formatted start and
                                        // then &duration=45.
                                        catchUpUrl = StreamUrlBuilder.getBaseUrl(connectionInfoModel, "catch_up") + "/streaming/timeshift.php?username=" + Uri.encode(connectionInfoModel.getUsername()) +
                                                "&password=" + Uri.encode(connectionInfoModel.getPassword()) + "&stream=" + liveChannelModel.getStream_id() + "&start=" + startTime +
                                                "&duration=" + durationMinutes;

                                        // The internal player and the two external player
                                        // constants go through VideoPlayerActivity; any other
                                        // stored value is handed to AppUtils.launchExternalPlayer
                                        // through playOnExternalPlayer.
                                        if (playerChoice.equals(RequestNames.INTERNAL_PLAYER) || playerChoice.equals(RequestNames.EXTERNAL_PLAYER_ONE) || playerChoice.equals(RequestNames.EXTERNAL_PLAYER_TWO)) {
                                            // The password is masked before the url is logged
                                            UtilMethods.log("catchplay12_url", String.valueOf(catchUpUrl).replace("&password=" + connectionInfoModel.getPassword(), "&password=***"));

                                            PlayerModel playerModel = new PlayerModel();
                                            playerModel.setMedia_name(liveChannelModel.getName());
                                            playerModel.setMedia_url(catchUpUrl);
                                            playerModel.setWhat(playerChoice);
                                            playerModel.setUser_agent(liveChannelModel.getUser_agent());
                                            Intent i = new Intent(context, VideoPlayerActivity.class);
                                            i.putExtra("player_model", playerModel);
                                            i.putExtra("whatfrom", "catchup");
                                            Bundle bundle = new Bundle();
                                            // The connection is serialized to JSON with Gson and
                                            // placed in a nested bundle under
                                            // connectionInfoModel1.
                                            bundle.putString("connectionInfoModel1", new Gson().toJson(connectionInfoModel));
                                            i.putExtra("bundledata", bundle);
                                            i.putExtra("Stream_ids", liveChannelModel.getStream_id());
                                            context.startActivity(i);
                                        } else {
                                            playOnExternalPlayer(catchUpUrl, playerChoice);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }.execute();

    }


    /**
     * A null url launches nothing.
     */
    private void playOnExternalPlayer(String url, String playerModel) {
        if (url != null)
            AppUtils.launchExternalPlayer(context, playerModel, url);
    }

    /**
     * Deletes the channel's live entry from recents on a background task, then tells the listener
     * so it can drop the row at pos; the adapter's own list is not changed here.
     */
    @SuppressLint("StaticFieldLeak")
    private void removeRecentChannelItem(final LiveChannelModel liveChannelModel, int pos) {
        new BackgroundTask<Void, Void>() {
            @Override
            public Void doInBackground(Void... strings) {
                AppDatabase.getInstance(context).deleteRecent(liveChannelModel.getConnection_id(), liveChannelModel.getStream_id(), "live");
                return null;
            }

            @Override
            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if (clickListener != null) {
                    clickListener.onItemRemovedFromRecent(pos);
                }
            }
        }.execute();
    }

    /**
     * Callbacks through which the hosting screen reacts to taps, popup actions and database
     * changes; the adapter checks for a null listener before each call.
     */
    public interface OnChannelActionListener {
        void onItemClicked(RecyclerView.ViewHolder holder, LiveChannelModel liveChannelModel, int position);

        /**
         * isDefaultPlay is true when action is an external player package name from the popup, and
         * false for the built-in player choices.
         */
        void onItemAction(RecyclerView.ViewHolder holder, LiveChannelModel liveChannelModel, int position, String action, boolean isDefaultPlay);

        /**
         * Called after the recent entry has been deleted from the database.
         */
        void onItemRemovedFromRecent(int pos);

        /**
         * Called after every favourite change, in either direction.
         */
        void onItemSetDefault(int pos);

        /**
         * Called only after a favourite removal, following onItemSetDefault.
         */
        void onItemUnfavourited(int pos);
    }

    /**
     * Opens the settings screen with the recording plugin request and tag 12, passing the
     * connection along.
     */
    private void openSettings(ConnectionInfoModel connectionInfoModel) {
        Intent intent = new Intent(context, SettingsFragmentActivity.class);
        intent.putExtra("req_name", RequestNames.RECORDING_PLUGIN);
        intent.putExtra("req_tag", 12);
        intent.putExtra("connectionInfoModel", connectionInfoModel);
        intent.putExtra("reqfor", "Purple MX Plugin");
        context.startActivity(intent);
    }

    // Hands the recording path to the recording plugin through a share chooser
    public static void shareRecordingPathWithPlugin(Context mContext) {
        // Only send targets whose package name contains the recording package constant are kept.
        // Each one gets an explicit component plus the OTG flag, this app's package name and the
        // stored recording path.
        List<Intent> targetIntents = new ArrayList<>();
        PackageManager packageManager = mContext.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("*/*");
        List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(intent, 0);
        for (int i = 0; i < resolveInfos.size(); i++) {
            ResolveInfo info = resolveInfos.get(i);
            String packageName = info.activityInfo.packageName;
            if (packageName.contains(AppConstants.RECORDING_PACKAGE)) {
                Intent targetIntent = new Intent();
                targetIntent.setComponent(new ComponentName(packageName, info.activityInfo.name));
                targetIntent.setAction(Intent.ACTION_SEND);
                targetIntent.setType("*/*");
                targetIntent.putExtra("ispathotgselected", DashBoardActivity.isPathOtgSelected());
                targetIntent.putExtra("pkgname", mContext.getPackageName());
                targetIntent.putExtra("path", MyApplication.getInstance().getPrefManager().getRecordingPath());
                targetIntent.setPackage(packageName);
                targetIntents.add(targetIntent);
            }
        }
        // When nothing matches, only a console line is printed and nothing starts.
        if (targetIntents.isEmpty()) {
            System.out.println("Do not Have Intent");
        } else {
            // The first target becomes the chooser's base intent and the rest are passed as
            // initial intents, so every matching activity is offered.
            Intent chooser = Intent.createChooser(targetIntents.remove(0), "Choose app to share");
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetIntents.toArray(new Parcelable[0]));
            mContext.startActivity(chooser);
        }
    }

    // Creates and removes a probe file to check that the chosen storage folder is writable
    public static boolean isExternalStorageWritable(Context context) {
        // A null stored uri, a tree that resolves to null, or any exception returns false.
        String externalUri = MyApplication.getInstance().getPrefManager().getExternalStorageUri();
        if (externalUri != null) {
            DocumentFile document = DocumentFile.fromTreeUri(context, Uri.parse(externalUri));
            UtilMethods.log("app1234_document", String.valueOf(document));
            UtilMethods.log("app1234_external_url", externalUri);
            if (document != null) {
                try {
                    // The probe file "aaa" uses the MPEG-TS MIME type. Successful creation alone
                    // returns true; the created file is then deleted.
                    DocumentFile probeFile = document.createFile("video/MP2T", "aaa");
                    UtilMethods.log("app1234_apkFile", String.valueOf(probeFile));
                    // true is returned as soon as the probe file has been created, whether or not
                    // it still exists when checked; only an exception thrown here returns false.
                    if (probeFile != null) {
                        try {
                            DocumentFile foundFile = probeFile;
                            if (foundFile != null && foundFile.exists()) {
                                foundFile.delete();
                            }
                            return true;
                        } catch (Exception e) {
                            new StringBuilder().append("delete: 4 catch:").append(e.getMessage());
                            return false;
                        }
                    }
                    return false;
                } catch (Exception e) {
                    new StringBuilder().append("onRequestPermissionsResult: catch:").append(e.getMessage());
                    UtilMethods.log("app1234_ee1111", String.valueOf(e));
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * With the plugin installed, the recording path is shared first. A path outside emulated
     * storage that fails the write probe is then reset to the default folder under external
     * storage, and every non-null url reaches RecordingHelper. Without the plugin, the settings
     * screen opens with the recording plugin request.
     */
    public static void startRecording(LiveChannelModel liveChannelModel, String name, String url, ConnectionInfoModel connectionInfoModel, Context mContext) {
        if (AppUtils.isAppInstalled(mContext, AppConstants.RECORDING_PACKAGE)) {
            // The plugin receives the path as it is stored now, before any reset below.
            shareRecordingPathWithPlugin(mContext);
            if (url != null) {
                // Paths containing emulated skip the probe. Other paths are checked with
                // isExternalStorageWritable, which tests the stored tree uri rather than this
                // path.
                if (!MyApplication.getInstance().getPrefManager().getRecordingPath().contains("emulated")) {
                    if (!isExternalStorageWritable(mContext)) {
                        // The new path is the external storage root, a slash, and then the
                        // defaultrecordpath string.
                        MyApplication.getInstance().getPrefManager().setRecordingPath(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + mContext.getString(R.string.defaultrecordpath));
                        RecordingHelper.startRecording(mContext, liveChannelModel, name, url, connectionInfoModel);
                    } else {
                        RecordingHelper.startRecording(mContext, liveChannelModel, name, url, connectionInfoModel);
                    }
                } else {
                    RecordingHelper.startRecording(mContext, liveChannelModel, name, url, connectionInfoModel);
                }
            } else {
                Toast.makeText(mContext, "Url null", Toast.LENGTH_LONG).show();
            }
        } else {
            Intent intent = new Intent(mContext, SettingsFragmentActivity.class);
            intent.putExtra("req_name", RequestNames.RECORDING_PLUGIN);
            intent.putExtra("req_tag", 12);
            intent.putExtra("connectionInfoModel", connectionInfoModel);
            intent.putExtra("reqfor", "Recording Plugin");
            mContext.startActivity(intent);
        }
    }

    /**
     * Same flow as startRecording for the 24/7 channel model, ending in
     * RecordingHelper.startRecording247.
     */
    public static void startRecording247(LiveChannelModel247 liveChannelModel, String name, String url, ConnectionInfoModel connectionInfoModel, Context mContext) {
        if (AppUtils.isAppInstalled(mContext, AppConstants.RECORDING_PACKAGE)) {
            shareRecordingPathWithPlugin(mContext);
            if (url != null) {
                if (!MyApplication.getInstance().getPrefManager().getRecordingPath().contains("emulated")) {
                    if (!isExternalStorageWritable(mContext)) {
                        MyApplication.getInstance().getPrefManager().setRecordingPath(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + mContext.getString(R.string.defaultrecordpath));
                        RecordingHelper.startRecording247(mContext, liveChannelModel, name, url, connectionInfoModel);
                    } else {
                        RecordingHelper.startRecording247(mContext, liveChannelModel, name, url, connectionInfoModel);
                    }
                } else {
                    RecordingHelper.startRecording247(mContext, liveChannelModel, name, url, connectionInfoModel);
                }
            } else {
                Toast.makeText(mContext, "Url null", Toast.LENGTH_LONG).show();
            }
        } else {
            Intent intent = new Intent(mContext, SettingsFragmentActivity.class);
            intent.putExtra("req_name", RequestNames.RECORDING_PLUGIN);
            intent.putExtra("req_tag", 12);
            intent.putExtra("connectionInfoModel", connectionInfoModel);
            intent.putExtra("reqfor", "Recording Plugin");
            mContext.startActivity(intent);
        }
    }

    /**
     * Passes the list entry at pos as baseModel, so wrapped rows keep their programme data for the
     * popup actions.
     */
    public final boolean onItemLongClick(ChannelViewHolder holder, LiveChannelModel liveChannelModel, int pos, View view) {
        showChannelPopup(view, holder, liveChannelModel, channelList.get(pos), pos);
        return true;
    }

    /**
     * Loads the external player list from the database on a background task and only then shows
     * the popup, so the player entries reflect the stored list.
     */
    @SuppressLint("StaticFieldLeak")
    public final void showChannelPopup(final View view, final ChannelViewHolder holder, final LiveChannelModel liveChannelModel, final BaseModel baseModel, final int pos) {
        new BackgroundTask<Void, Void>() {
            List<ExternalPlayerModel> mExternalList;

            @Override
            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                showPopup(view, mExternalList, holder, baseModel, liveChannelModel, pos);
            }

            @Override
            public Void doInBackground(Void... voids) {
                mExternalList = AppDatabase.getInstance(context).getExternalPlayers();
                return null;
            }
        }.execute();
    }

    /**
     * Only gaining focus counts; losing focus leaves selectedPosition unchanged and posts nothing.
     * The ChannelFocusEvent carries the position and the plain channel.
     */
    public final void onItemFocusChanged(int pos, LiveChannelModel liveChannelModel, View view, boolean resource) {
        if (resource) {
            selectedPosition = pos;
            EventBus.getDefault().post(new ChannelFocusEvent(pos, liveChannelModel));
        }
    }

    /**
     * Builds the option labels in a fixed order from the remote config, the channel's flags, the
     * hosting activity, cast support and the stored external players, always ending with close,
     * and shows them in a popup under the pressed view. Clicks are dispatched by comparing the
     * label text, so every label must stay distinct from the others.
     */
    public final void showPopup(View longPressedView, final List<ExternalPlayerModel> mExternalList, final ChannelViewHolder channelViewHolder, final BaseModel baseModel, final LiveChannelModel liveChannelModel, final int pos) {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        //inflate layout on view
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View popupView = inflater.inflate(R.layout.layout_popup, null);
        final RemoteConfigModel remoteConfigModel = MyApplication.getRemoteConfig();

        RecyclerView recyclerPopup = (RecyclerView) popupView.findViewById(R.id.recycler_popup);
        recyclerPopup.setLayoutManager(new LinearLayoutManager(context));

        // The width comes from the popup_dialog_width dimension, and true makes the popup
        // focusable so it takes key and touch input.
        popupWindow = new PopupWindow(popupView, (int) context.getResources().getDimension(R.dimen.popup_dialog_width), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        final List<String> items = new ArrayList<>();

        /*Recording*/
        if (remoteConfigModel != null) {
            // Recording is offered only when the remote value equals true, ignoring case.
            if (remoteConfigModel.getRecording() != null && remoteConfigModel.getRecording().equalsIgnoreCase("true")) {
                items.add(context.getString(R.string.dialog_start_recording));
            }
        }

        /*Archive*/
        if (liveChannelModel != null) {
            // Exactly one of add archive and remove archive is listed, chosen by the current flag;
            // favourites below follow the same rule.
            if (!liveChannelModel.isChannelarchive()) {
                items.add(context.getString(R.string.str_addarchive));

            } else {
                items.add(context.getString(R.string.str_removearchive));
            }
        }

        /*Favorite*/
        if (liveChannelModel != null) {
            if (liveChannelModel.isFavourite()) {
                items.add(context.getString(R.string.str_remove_from_favourite));

            } else {
                items.add(context.getString(R.string.str_add_to_favourite));
            }
        }

        /*CloudTimeShift*/
        if (remoteConfigModel != null && remoteConfigModel.isCloudTimeShift()) {
            // Cloud time shift is listed only inside LiveTVActivity, which matches the instanceof
            // check in the click handler.
            if (context instanceof LiveTVActivity) {
                items.add(context.getString(R.string.str_cloud_time_shift));
            }
        }

        /*CloudCatchUp*/
        if (remoteConfigModel != null && remoteConfigModel.isCloudcatchup() && context instanceof LiveTVActivity) {
            // Catch-up also needs tv_archive to equal the string 1.
            if (liveChannelModel != null && "1".equals(liveChannelModel.getTv_archive())) {
                items.add(context.getString(R.string.str_cloud_catchup));
            }
        }
        if (remoteConfigModel != null) {
            if (remoteConfigModel.isDefault_play()) {
                // The default channel option is offered only for layouts L4, L5 and L6; choosing
                // it removes the stored default-play record.
                if (remoteConfigModel.getTheme_default_layout().equals("L4") || remoteConfigModel.getTheme_default_layout().equals("L5") || remoteConfigModel.getTheme_default_layout().equals("L6")) {
                    items.add(context.getString(R.string.str_default_channel));
                }
            }
        }
        /*Remove from recent*/
        if (context instanceof UniversalSearchHistoryLiveActivity) {
            // Remove from recent appears only when the search activity is showing universal
            // history.
            if (((UniversalSearchHistoryLiveActivity) context).mediaType.equals("universal_history")) {
                items.add(context.getString(R.string.longpressed_popup_remove_from_recent));
            }
        }

        /*Cast*/
        if (AppConstants.CAST_SUPPORT != null) {
            // Any non-null CAST_SUPPORT value adds the cast option.
            items.add(context.getString(R.string.longpressed_popup_play_with_cast));
        }

        if (mExternalList != null) {
            // Stored players are listed by package name, except the one already selected; the
            // click handler recognises them by the dot in the name.
            String playerPackage = MyApplication.getInstance().getPrefManager().getSelectedPlayer();
            for (int i = 0; i < mExternalList.size(); i++) {
                ExternalPlayerModel externalPlayerModel = mExternalList.get(i);
                if (!playerPackage.equals(externalPlayerModel.getPlayer_package_name())) {
                    items.add(externalPlayerModel.getPlayer_package_name());
                }
            }
        }

        // Reporting also needs a portal or onestream connection type; connectionInfo here is the
        // one given to the constructor.
        if (UtilMethods.hasReportPermission(remoteConfigModel)) {
            if (connectionInfo.getType().equalsIgnoreCase("portal") || connectionInfo.getType().equalsIgnoreCase("onestream")) {
                items.add(context.getString(R.string.channel_reporting));
            }
        }
        // Close has no branch of its own; every click ends by dismissing the popup.
        items.add(context.getString(R.string.popup_close));

        OptionsAdapter optionsAdapter = new OptionsAdapter(context, items, new OptionsAdapter.ItemClickListener() {
            @Override
            public void onItemClick(OptionsAdapter.PopupViewHolder holder, int position) {
                String clickText = items.get(position);
                String url = null;
                ConnectionInfoModel selectedConnectionModel = null;
                // A stream id containing http is already a url and gets no connection, so
                // recording and cast do nothing for such channels, and time shift reaches
                // showPlayerDialog with a null connection, which plays nothing.
                if (liveChannelModel.getStream_id().contains("http")) {
                    selectedConnectionModel = null;
                    url = liveChannelModel.getStream_id();
                } else {
                    // Otherwise the connection comes from the hosting activity and an m3u8 url is
                    // built from it; any other host leaves url null.
                    if (context instanceof LiveTVActivity) {
                        selectedConnectionModel = ((LiveTVActivity) context).connectionInfo;
                    } else if (context instanceof UniversalSearchHistoryLiveActivity) {
                        selectedConnectionModel = ((UniversalSearchHistoryLiveActivity) context).connectionInfo;
                    }
                    if (selectedConnectionModel != null)
                        url = AppUtils.buildStreamUrl(context, selectedConnectionModel, "live", liveChannelModel.getStream_id(), "m3u8", liveChannelModel.getLinkTS(), liveChannelModel.getLinkM3u8());
                }


                // The play label is matched but triggers no action, and this popup never adds that
                // label to items.
                if (clickText.equals(context.getString(R.string.longpressed_popup_play))) {

                } else if (clickText.equals(context.getString(R.string.dialog_start_recording))) {
                    if (url != null && selectedConnectionModel != null) {
                        startRecording(liveChannelModel, liveChannelModel.getName(), url, selectedConnectionModel, context);
                    }
                } else if (clickText.equals(context.getString(R.string.str_remove_from_favourite))) {
                    updateFavourite("remove", liveChannelModel, channelViewHolder, pos);

                } else if (clickText.equals(context.getString(R.string.str_add_to_favourite))) {
                    updateFavourite("add", liveChannelModel, channelViewHolder, pos);


                } else if (clickText.equals(RequestNames.INTERNAL_PLAYER) || clickText.contains(".") || clickText.equals(RequestNames.EXTERNAL_PLAYER_ONE) || clickText.equals(RequestNames.EXTERNAL_PLAYER_TWO)) {
                    // Names containing a dot are external player packages and are sent with
                    // isDefaultPlay true; the three built-in constants are sent with false.
                    if (clickListener != null) {
                        if (clickText.equals(RequestNames.INTERNAL_PLAYER) || clickText.equals(RequestNames.EXTERNAL_PLAYER_ONE) || clickText.equals(RequestNames.EXTERNAL_PLAYER_TWO)) {
                            clickListener.onItemAction(channelViewHolder, liveChannelModel, pos, clickText, false);
                        } else {
                            clickListener.onItemAction(channelViewHolder, liveChannelModel, pos, clickText, true);
                        }
                    }
                } else if (clickText.equals(context.getString(R.string.longpressed_popup_play_with_cast))) {
                    if (url != null && selectedConnectionModel != null) {
                        AppUtils.castStream(context, selectedConnectionModel, liveChannelModel);
                    }
                } else if (clickText.equals(context.getString(R.string.longpressed_popup_remove_from_recent))) {
                    removeRecentChannelItem(liveChannelModel, pos);
                } else if (clickText.equals(context.getString(R.string.str_cloud_time_shift))) {
                    if (context instanceof LiveTVActivity) {
                        showPlayerDialog(selectedConnectionModel, baseModel);
                    }
                } else if (clickText.equals(context.getString(R.string.str_cloud_catchup))) {
                    if (context instanceof LiveTVActivity) {
                        // Catch-up must pass the parental check first; on success the row becomes
                        // currentPlayingChannel and LiveTVActivity shows its info.
                        ParentalControlHelper.checkParental(context, liveChannelModel.isParental_control(), groupName, () -> {
                            /*Catch up*/
                            currentPlayingChannel = baseModel;
                            ((LiveTVActivity) context).updateChannelInfo(baseModel);
                        });
                    }
                } else if (clickText.equals(context.getString(R.string.str_default_channel))) {
                    // Removes the stored default-play record and starts the matching cloud
                    // request.
                    deleteChannelRecord(liveChannelModel);
                } else if (clickText.equals(context.getString(R.string.str_addarchive))) {
                    updateArchive("add", liveChannelModel, channelViewHolder, pos, baseModel);
                } else if (clickText.equals(context.getString(R.string.str_removearchive))) {
                    updateArchive("remove", liveChannelModel, channelViewHolder, pos, baseModel);
                } else if (clickText.equals(context.getString(R.string.channel_reporting))) {
                    // The reporting branch dismisses the popup before reporting. A destroyed
                    // activity or a missing connection shows the generic error toast instead of
                    // reporting.
                    popupWindow.dismiss();
                    if (selectedConnectionModel != null && !((Activity) context).isDestroyed()) {
                        new ChannelReporter().report(liveChannelModel, selectedConnectionModel, context);
                    } else {
                        Toast.makeText(MyApplication.getContext(), "" + MyApplication.getContext().getResources().getString(R.string.str_error_unknown), Toast.LENGTH_SHORT).show();
                    }
                }
                popupWindow.dismiss();
            }

        });
        recyclerPopup.setAdapter(optionsAdapter);

        /*Showing Popup*/
        if (popupWindow != null && longPressedView != null) {
            // The popup opens directly under the pressed view, with no offset.
            popupWindow.showAsDropDown(longPressedView, 0, 0);
        }
    }

    /**
     * Removes the default-play record for the channel on a background task, and starts the cloud
     * request straight away without waiting for the delete to finish.
     */
    @SuppressLint("StaticFieldLeak")
    private void deleteChannelRecord(LiveChannelModel liveChannelModel) {
        new BackgroundTask<Void, Void>() {
            @Override
            public Void doInBackground(Void... strings) {
                AppDatabase.getInstance(context).removeDefaultPlay(liveChannelModel.getConnection_id(), liveChannelModel.getStream_id());
                return null;
            }

            @Override
            public void onPostExecute(Void aVoid) {

                super.onPostExecute(aVoid);

            }
        }.execute();
        sendDefaultPlayRequest(liveChannelModel);
    }

    /**
     * Finds the first programme that ends after now on a background task, then sets its title and,
     * when fromClassic is set, a progress bar of elapsed time over programme length. The title
     * text is visible only while LiveTVActivity shows LiveFullScreenFragment.
     */
    @SuppressLint("StaticFieldLeak")
    public final void showCurrentEpg(final LiveChannelWithEpgModel liveChannelWithEpgModel, final ChannelViewHolder channelViewHolder) {
        new BackgroundTask<Void, Void>() {
            EPGModel currentEpgModel;

            @Override
            public Void doInBackground(Void... voids) {
                // A null programme list leaves currentEpgModel null, which hides both programme
                // views.
                if (liveChannelWithEpgModel.getEpg_list() != null) {
                    for (int i = 0; i < liveChannelWithEpgModel.getEpg_list().size(); i++) {
                        EPGModel epgModel = liveChannelWithEpgModel.getEpg_list().get(i);
                        // The first entry whose end lies after now is taken as current, so list
                        // order decides which programme is shown; a programme that has not started
                        // yet gives a negative elapsed time below.
                        if (epgModel.getEnd_time() > System.currentTimeMillis()) {
                            currentEpgModel = epgModel;
                            break;
                        }
                    }
                }
                return null;
            }

            @Override
            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if (currentEpgModel != null) {
                    channelViewHolder.currentEpgText.setText(currentEpgModel.getProgramme_title());
                    //show epg detail
                    if (context instanceof LiveTVActivity && ((LiveTVActivity) context).currentFragment instanceof LiveFullScreenFragment) {
                        channelViewHolder.currentEpgText.setVisibility(View.VISIBLE);
                    } else {
                        channelViewHolder.currentEpgText.setVisibility(View.GONE);
                    }
                    if (fromClassic) {
                        long startTime = currentEpgModel.getStart_time();
                        long endTime = currentEpgModel.getEnd_time();
                        // A 60 minute programme that started 15 minutes ago gives a max of
                        // 3,600,000 and a progress of 900,000, a quarter-full bar. Both values are
                        // cast to int, which holds spans up to about 24.8 days.
                        long duration = endTime - startTime;
                        long currentTime = System.currentTimeMillis();
                        long timePast = currentTime - startTime;
                        channelViewHolder.epgProgressBar.setMax((int) duration);
                        channelViewHolder.epgProgressBar.setProgress((int) timePast);
                        // Without fromClassic the detail layout keeps whatever visibility it had
                        // before.
                        channelViewHolder.epgDetailLayout.setVisibility(View.VISIBLE);
                    }

                } else {
                    channelViewHolder.epgDetailLayout.setVisibility(View.GONE);
                    channelViewHolder.currentEpgText.setVisibility(View.GONE);
                }
            }
        }.execute();

    }

    /**
     * Runs from the 300 ms delayed post in onBindViewHolder and simply starts the catch-up query.
     */
    public final void scheduleCatchUpIcon(LiveChannelModel liveChannelModel, ChannelViewHolder channelViewHolder) {
        updateCatchUpIcon(liveChannelModel, channelViewHolder);
    }

    /**
     * Replaces one entry and rebinds only that row; pos must be a valid index into the list.
     */
    public void updateItem(BaseModel baseModel, int pos) {
        this.channelList.set(pos, baseModel);
        notifyItemChanged(pos);
    }

    /**
     * Swaps the list reference and rebinds every row; the adapter keeps the caller's list, so
     * later edits made outside show on the next bind.
     */
    public void setChannelList(List<BaseModel> channelList) {
        this.channelList = channelList;
        notifyDataSetChanged();
    }

    /**
     * No rebind is triggered; lock icons change only when rows are next bound.
     */
    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    /**
     * Uses the same programme lookup and timeshift url as playCatchUp, but always hands the url to
     * playOnExternalPlayer with the player passed in, not the stored catch-up choice.
     */
    @SuppressLint("StaticFieldLeak")
    public void startCatchUpPlayback(ConnectionInfoModel connectionInfoModel, BaseModel baseModel, String playerChoice) {
        new BackgroundTask<Void, Void>() {
            XstreamUserInfoModel xstreamUserInfoModel;
            LiveChannelWithEpgModel liveChannelWithEpgModel = null;
            String catchUpUrl = null;

            @Override
            public void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            public Void doInBackground(Void... strings) {
                // The user info provides the timezone; without it nothing plays.
                xstreamUserInfoModel = AppDatabase.getInstance(context).getXstreamUserInfo(connectionInfoModel.getUid());
                UtilMethods.log("catchplay12_xstreamUserInfoModel", String.valueOf(xstreamUserInfoModel));
                if (baseModel != null) {
                    if (!LiveTVActivity.isEpgChannel(baseModel)) {
                        LiveChannelModel liveTVModel = (LiveChannelModel) baseModel;
                        new StringBuilder().append("setLiveTVInfoBar: liveTVModel").append(liveTVModel.toString());
                        liveChannelWithEpgModel = new LiveChannelWithEpgModel();
                        liveChannelWithEpgModel.setLiveTVModel(liveTVModel);
                        liveChannelWithEpgModel.setEpg_list(AppDatabase.getInstance(context).getEpg(liveTVModel.getConnection_id(), liveTVModel.getEpg_channel_id()));
                    } else {
                        liveChannelWithEpgModel = (LiveChannelWithEpgModel) baseModel;
                    }
                }

                return null;
            }

            @Override
            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if (liveChannelWithEpgModel != null && xstreamUserInfoModel != null) {
                    LiveChannelModel liveChannelModel = liveChannelWithEpgModel.getLiveTVModel();
                    if (liveChannelWithEpgModel.getEpg_list() != null &&
                            liveChannelWithEpgModel.getEpg_list().size() > 0) {

                        int countCurrent = 0;
                        for (int j = 0; j < liveChannelWithEpgModel.getEpg_list().size(); j++) {
                            EPGModel epgModel = liveChannelWithEpgModel.getEpg_list().get(j);
                            // Only the first programme that ends after now is used, as in
                            // playCatchUp.
                            if (epgModel.getEnd_time() > System.currentTimeMillis() && countCurrent == 0) {
                                countCurrent++;
                                long start_milli = epgModel.getStart_time();
                                long end_milli = epgModel.getEnd_time();
                                if (start_milli != -1 && end_milli != -1) {
                                    long duration_milli = end_milli - start_milli;
                                    long durationMinutes = duration_milli / (60 * 1000);
                                    String startTime = UtilMethods.formatTime(start_milli, xstreamUserInfoModel.getTimezone());
                                    UtilMethods.log("catchplay12_start_milli", String.valueOf(start_milli));
                                    UtilMethods.log("catchplay12_getProgramme_title", String.valueOf(epgModel.getProgramme_title()));
                                    UtilMethods.log("catchplay12_duration", String.valueOf(durationMinutes));
                                    UtilMethods.log("catchplay12_startTime", String.valueOf(startTime));
                                    String savedPlayerChoice = MyApplication.getInstance().getPrefManager().getCatchup();
                                    if (connectionInfoModel != null) {
                                        catchUpUrl = StreamUrlBuilder.getBaseUrl(connectionInfoModel, "catch_up") + "/streaming/timeshift.php?username=" + Uri.encode(connectionInfoModel.getUsername()) +
                                                "&password=" + Uri.encode(connectionInfoModel.getPassword()) + "&stream=" + liveChannelModel.getStream_id() + "&start=" + startTime +
                                                "&duration=" + durationMinutes;

                                        playOnExternalPlayer(catchUpUrl, playerChoice);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }.execute();
    }

    /**
     * When the player plugin is missing, a warning dialog is shown until the user has accepted it
     * once. Cancel records the acceptance and plays through playCatchUp; ok records it and opens
     * the plugin settings. Once accepted, playCatchUp runs directly. With the plugin installed,
     * startCatchUpPlayback hands the url to it. A null connection plays nothing in any path.
     */
    private void showPlayerDialog(ConnectionInfoModel connectionInfoModel, BaseModel baseModel) {
        if (!AppUtils.isAppInstalled(context, AppConstants.PLUGIN_PACKAGE_PLAYER)) {
            final Dialog dialog = new Dialog(context, R.style.ThemeDialog);
            dialog.setContentView(R.layout.dialog_delete_alert);
            TextView textWarning = (TextView) dialog.findViewById(R.id.text_instruction);
            TextView btnOk = (TextView) dialog.findViewById(R.id.btn_ok);
            TextView btnCancel = (TextView) dialog.findViewById(R.id.btn_cancel);
            textWarning.setText(context.getResources().getString(R.string.external_plugin_warning));
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MyApplication.getInstance().getPrefManager().setWarningAccepted(true);
                    dialog.dismiss();
                    if (connectionInfoModel != null)
                        playCatchUp(connectionInfoModel, baseModel);
                }
            });

            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MyApplication.getInstance().getPrefManager().setWarningAccepted(true);
                    dialog.dismiss();
                    openSettings(connectionInfoModel);
                }
            });
            Window window = dialog.getWindow();
            // The dialog window fills the screen.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            if (!MyApplication.getInstance().getPrefManager().isWarningAccepted()) {
                dialog.show();
            } else {
                if (connectionInfoModel != null)
                    playCatchUp(connectionInfoModel, baseModel);

            }
        } else {
            if (connectionInfoModel != null)
                startCatchUpPlayback(connectionInfoModel, baseModel, AppConstants.PLUGIN_PACKAGE_PLAYER);

        }
    }

    /**
     * Last position that gained focus, or 0 before any row has been focused.
     */
    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Closes the shared popup, whichever adapter instance opened it.
     */
    public void dismissPopup() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    /**
     * Holds the card's views, each looked up once when the holder is created.
     */
    public static class ChannelViewHolder extends RecyclerView.ViewHolder {
        public final TextView channelNameText;
        public final ImageView channelLogo;
        public final ImageView favouriteIcon;
        public final ImageView recordingIcon;
        public final ImageView catchUpIcon;
        public final ImageView lockIcon;
        public final ImageView archiveIcon;
        public final TextView numText;
        public final TextView currentEpgText;
        public final RelativeLayout epgDetailLayout;
        public final ProgressBar epgProgressBar;

        public ChannelViewHolder(View v) {

            super(v);
            this.channelNameText = (TextView) v.findViewById(R.id.text_channel_name);
            this.currentEpgText = (TextView) v.findViewById(R.id.text_current_epg_programme);
            this.epgProgressBar = (ProgressBar) v.findViewById(R.id.progressBar_epg);
            this.numText = (TextView) v.findViewById(R.id.text_num);
            this.epgDetailLayout = (RelativeLayout) v.findViewById(R.id.relative_epg_detail);
            this.channelLogo = (ImageView) v.findViewById(R.id.channel_logo);
            this.catchUpIcon = (ImageView) v.findViewById(R.id.img_catch_up);
            this.favouriteIcon = (ImageView) v.findViewById(R.id.img_favourite);
            this.lockIcon = (ImageView) v.findViewById(R.id.img_lock);
            this.recordingIcon = (ImageView) v.findViewById(R.id.img_recording);
            this.archiveIcon = (ImageView) v.findViewById(R.id.img_archive);
            // Holders are never recycled, so each row keeps the visibility changes made by earlier
            // binds and background tasks.
            setIsRecyclable(false);
        }

    }

}
