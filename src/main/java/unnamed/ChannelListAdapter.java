/*
 * A RecyclerView adapter that shows rows for 24/7 channels and drives the long-press menu for each
 * row. Each list entry is either a plain LiveChannelModel247 or a LiveChannel247WithEpgModel
 * wrapper, and binding unwraps it before filling the name, number, logo and status icons. A long
 * press first loads the external players from the database off the main thread, then builds a
 * popup whose visible labels also serve as the keys that pick the action: favourite or archive
 * changes, recording, cast, catch-up, clearing the default channel, reporting, or handing off to a
 * player. Database work runs in BackgroundTask.doInBackground, and view changes happen in
 * onPostExecute. Favourite and default-play changes are also posted to a cloud endpoint through
 * CloudSyncTask, whose callbacks build their form body from the shared currentChannel field, so
 * that field is set just before each request.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.documentfile.provider.DocumentFile;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.zalnotec.androidx.videoplayer.MyApplication;
import com.zalnotec.androidx.videoplayer.activities.DashBoardActivity;
import com.zalnotec.androidx.videoplayer.activities.LiveTVActivity247;
import com.zalnotec.androidx.videoplayer.activities.SettingsFragmentActivity;
import com.zalnotec.androidx.videoplayer.activities.UniversalSearchHistoryLiveActivity;
import com.zalnotec.androidx.videoplayer.activities.VideoPlayerActivity;
import com.zalnotec.androidx.videoplayer.database.AppDatabase;
import com.zalnotec.androidx.videoplayer.fragments.cat247.LiveFullScreenFragment247;
import com.zalnotec.androidx.videoplayer.models.BaseModel;
import com.zalnotec.androidx.videoplayer.models.ConnectionInfoModel;
import com.zalnotec.androidx.videoplayer.models.EPGModel;
import com.zalnotec.androidx.videoplayer.models.ExternalPlayerModel;
import com.zalnotec.androidx.videoplayer.models.LiveChannel247WithEpgModel;
import com.zalnotec.androidx.videoplayer.models.LiveChannelModel247;
import com.zalnotec.androidx.videoplayer.models.PlayerModel;
import com.zalnotec.androidx.videoplayer.models.RemoteConfigModel;
import com.zalnotec.androidx.videoplayer.models.XstreamUserInfoModel;
import com.zalnotec.androidx.videoplayer.utils.UtilMethods;
import com.prime.tv.player.R;

import org.greenrobot.eventbus.EventBus;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class ChannelListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static String lastRecordingUrl = "";
    public static String lastRecordingName = "";
    public static ProgressDialog progressDialog;
    public static String pendingMessage = "";
    public static final String TAG = "ClassicChannelAdapter";
    /**
     * Static, so only one popup exists across all adapter instances and showIssuePopup; each
     * method that opens a popup dismisses the one stored here first and then replaces it.
     */
    public static PopupWindow popupWindow;
    public final int itemViewTypeOne = 1;
    public final int itemViewTypeTwo = 2;
    /**
     * A snapshot of the saved recording names, copied into a list when the adapter is built and
     * never refreshed afterwards; onBindViewHolder substring-matches channel names against it to
     * decide whether the catch-up icon shows.
     */
    public List<String> recordingNames;
    /**
     * Read by favouriteCallback.buildRequest to choose reqtype "add" or "del".
     * sendFavouriteToServer sets it, and the success and error callbacks of both cloud callbacks
     * set it back to false.
     */
    public boolean addingToFavourite = false;
    /**
     * Handed to CloudSyncTask for favourite sync. Only buildRequest, onSuccess and onError do any
     * work; the remaining hooks are empty and getHeaders supplies no headers.
     */
    public ApiCallback favouriteCallback = new ApiCallback() {
        @Override
        public void onStart() {
        }

        @Override
        public void onResponse(String response) {
        }

        @Override
        public void onStream(@Nullable InputStream is) {
        }

        @Override
        public void onSuccess() {
            addingToFavourite = false;
        }

        @Override
        public HashMap<String, String> getHeaders() {
            return null;
        }

        @Override
        @SuppressLint("StaticFieldLeak")
        public RequestBody buildRequest() {
            // Builds a multipart form from remoteConfig, connectionInfo and currentChannel, so all
            // three must be non-null when the task calls this. The stream id gets a prefix, so
            // stream id 123 is sent as "favorite_123", and reqtype follows addingToFavourite.
            return new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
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
                    .addFormDataPart("id", "")
                    .addFormDataPart("reqtype", addingToFavourite ? "add" : "del")
                    .build();
        }

        @Override
        public void onError(final String error, final int errorcode) {
            addingToFavourite = false;
        }
    };
    /**
     * Same form shape as favouriteCallback, but type is "defaultplay", fav is "false", reqtype is
     * always "add", and the stream id is prefixed "defaultplay_".
     */
    public ApiCallback defaultPlayCallback = new ApiCallback() {
        @Override
        public void onStart() {
        }

        @Override
        public void onResponse(String response) {
        }

        @Override
        public void onStream(@Nullable InputStream is) {
        }

        @Override
        public void onSuccess() {
            // Clears the shared favourite flag here too, even though this callback's body never
            // reads it.
            addingToFavourite = false;
        }

        @Override
        public HashMap<String, String> getHeaders() {
            return null;
        }

        @Override
        @SuppressLint("StaticFieldLeak")
        public RequestBody buildRequest() {
            return new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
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
                    .addFormDataPart("id", "")
                    .addFormDataPart("reqtype", "add")
                    .build();
        }

        @Override
        public void onError(final String error, final int errorcode) {
            addingToFavourite = false;
        }
    };
    public LayoutInflater inflater;
    public Context context;
    /**
     * Held by reference, not copied. updateArchive writes entries back into it by position, and
     * each element must pass or fail LiveTVActivity247.isLiveTvModel so binding knows which type
     * to cast to.
     */
    public List<BaseModel> channels;
    /**
     * Passed to ParentalControlHelper.isLocked during binding; it stays null until setGroupName is
     * called.
     */
    public String groupName;
    /**
     * In updateEpgInfo this only decides whether the programme progress bar and detail block are
     * filled and shown.
     */
    public boolean classicMode;
    public ChannelActionListener actionListener;
    public ConnectionInfoModel connectionInfo;
    /**
     * The channel shown as selected, matched to rows by channel number. A row click replaces it
     * only when it is already non-null.
     */
    public BaseModel playingChannel;
    /**
     * The row view currently marked selected, kept so a click can clear the old selection before
     * marking the new row.
     */
    public View selectedView;
    /**
     * The channel that both cloud callbacks read when they build their request body. It is
     * overwritten by every sendDefaultChannelToServer and sendFavouriteToServer call, so
     * overlapping requests read whichever channel was set last.
     */
    public LiveChannelModel247 currentChannel;
    /**
     * Read once when the adapter is created; showExternalPlayerMenu reads the config again into a
     * local variable of the same name.
     */
    public RemoteConfigModel remoteConfig = MyApplication.getRemoteConfig();


    /**
     * Stores the list, listener and connection by reference and takes a snapshot of the recording
     * names from preferences; groupName must be supplied separately through setGroupName.
     */
    public ChannelListAdapter(Context mContext, List<BaseModel> mList, BaseModel currentPlayingChannel,
                              boolean fromClassic, ChannelActionListener listener, ConnectionInfoModel connectionInfoModel) {
        this.context = mContext;
        this.channels = mList;
        this.actionListener = listener;
        this.classicMode = fromClassic;
        this.playingChannel = currentPlayingChannel;
        this.inflater = LayoutInflater.from(mContext);
        Set<String> mSet = MyApplication.getInstance().getPrefManager().getRecordingNames();
        // Copied into a list so onBindViewHolder can walk it by index.
        recordingNames = new ArrayList<>(mSet);
        UtilMethods.log("currentRecording123_", Arrays.toString(new List[]{recordingNames}));
        this.connectionInfo = connectionInfoModel;


    }

    /**
     * Tests whether the saved document tree is writable by creating a probe file with MIME type
     * video/MP2T named "aaa" and then deleting it. It returns false when no URL is saved, when the
     * tree cannot be opened, when creation returns null, or when any exception is thrown.
     */
    public static boolean checkExternalStorageWritable(Context context) {

        String externalUrl = MyApplication.getInstance().getPrefManager().getExternalUrl();
        if (externalUrl != null) {

            DocumentFile document = DocumentFile.fromTreeUri(context, Uri.parse(externalUrl));
            UtilMethods.log("app1234_document", String.valueOf(document));
            UtilMethods.log("app1234_external_url", externalUrl);
            if (document != null) {
                try {
                    DocumentFile probeFile = document.createFile("video/MP2T", "aaa");
                    UtilMethods.log("app1234_apkFile", String.valueOf(probeFile));
                    if (probeFile != null) {
                        try {
                            if (probeFile != null && probeFile.exists()) {
                                // Whatever delete returns, the probe was created, so the tree
                                // counts as writable and true is returned.
                                probeFile.delete();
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
            } else {
                return false;
            }
        }

        return false;
    }

    /**
     * Removes the default-play row for this connection and stream id in the background and,
     * without waiting for that to finish, posts a defaultplay request to the cloud on the calling
     * thread.
     */
    @SuppressLint("StaticFieldLeak")
    private void clearDefaultChannel(final LiveChannelModel247 liveChannelModel) {
        new BackgroundTask<Void, Void>() {
            @Override
            public void onPostExecute(Void avoid) {
                super.onPostExecute(avoid);
            }

            @Override
            public Void doInBackground(Void... voids) {
                AppDatabase.getInstance(context).removeDefaultPlay(liveChannelModel.getConnection_id(),
                        liveChannelModel.getStream_id());
                return null;
            }
        }.execute();

        sendDefaultChannelToServer(liveChannelModel);

    }

    private void releaseResources() {
    }

    /**
     * Sends the default channel to the server.
     */
    public final void sendDefaultChannelToServer(LiveChannelModel247 liveChannelModel247) {
        // Must be assigned before the task runs, because defaultPlayCallback.buildRequest reads
        // this field rather than taking the channel as a parameter.
        currentChannel = liveChannelModel247;
        String authUrl = remoteConfig.getCloud_recent_fav_url();

        // With an empty or null sync URL, or no connection, nothing is sent and nothing is
        // reported back.
        if (authUrl != null && !authUrl.equals("") && remoteConfig != null &&
                connectionInfo != null) {

            new StringBuilder().append("sendtoserver:setasdefaultsendtoserverasync: ").append(defaultPlayCallback.buildRequest());

            // POSTs to the cloud favourites URL; the callback supplies the form body and receives
            // the result.
            new CloudSyncTask(context, CloudSyncTask.POST, authUrl, null, defaultPlayCallback).execute();

        }

    }

    /**
     * Dismisses whichever popup is stored in the static field, whether it is the channel menu or
     * the issue picker.
     */
    public void dismissPopup() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }

    }

    /**
     * Sends the favourite state of a channel to the server.
     *
     * @param flag true to add the channel, false to remove it
     */
    public final void sendFavouriteToServer(boolean flag, final LiveChannelModel247 liveChannelModel) {
        currentChannel = liveChannelModel;
        // Kept until the request's success or error callback resets it, so buildRequest sees the
        // intended add or remove when the task calls it.
        addingToFavourite = flag;
        String authUrl = remoteConfig.getCloud_recent_fav_url();

        if (authUrl != null && !authUrl.equals("") && remoteConfig != null &&
                connectionInfo != null) {

            new StringBuilder().append("sendtoserver:checkAccountStatus ").append(favouriteCallback.buildRequest());

            new CloudSyncTask(context, CloudSyncTask.POST, authUrl, null, favouriteCallback).execute();

        }

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The classic channel card is the only layout.
        View v = inflater.inflate(R.layout.cardview_channel_classic, parent, false);
        return new ChannelViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int holderPosition) {
        if (holder instanceof ChannelViewHolder) {
            final ChannelViewHolder viewHolder = (ChannelViewHolder) holder;

            final LiveChannel247WithEpgModel epgItem;
            final LiveChannelModel247 channel;
            // Wrapper entries carry EPG data, and their inner channel model supplies the displayed
            // fields.
            if (LiveTVActivity247.isLiveTvModel(channels.get(holderPosition))) {
                epgItem = (LiveChannel247WithEpgModel) channels.get(holderPosition);
                channel = epgItem.getLiveTVModel();
            } else {
                epgItem = null;
                channel = (LiveChannelModel247) channels.get(holderPosition);
            }

            viewHolder.channelName.setText(channel.getName());
            viewHolder.channelNumber.setText(String.valueOf(channel.getNum()));
            // Queries the database in the background and toggles the recording icon when the
            // result comes back.
            updateRecordingIcon(channel, viewHolder);
            UtilMethods.log("stream_icon123", String.valueOf(channel.getStream_icon()));
            // The logo is loaded only when the icon string contains "http"; otherwise Glide is not
            // called for this row. The placeholder and error drawable are the same smart-TV image.
            if (channel.getStream_icon() != null && channel.getStream_icon().contains("http")) {
                UtilMethods.log("stream_icon123", String.valueOf(channel.getStream_icon()));
                BaseRequestOptions<RequestOptions> imageOptions = new RequestOptions();
                imageOptions.placeholder(R.drawable.ic_smart_tv_svg);
                imageOptions.error(R.drawable.ic_smart_tv_svg);

                Glide.with(context)
                        .load(channel.getStream_icon())
                        .apply(imageOptions)
                        .into(viewHolder.channelLogo);
            }
            // The catch-up icon shows when any saved recording name contains the channel name as a
            // substring; for example, a recording named "Sports One_rec" matches the channel
            // "Sports One". With no saved names it stays hidden.
            if (recordingNames.size() > 0) {
                viewHolder.catchUpIcon.setVisibility(View.GONE);
                for (int k = 0; k < recordingNames.size(); k++) {
                    if (recordingNames.get(k).contains(channel.getName())) {
                        viewHolder.catchUpIcon.setVisibility(View.VISIBLE);
                        break;
                    }
                }
            } else {
                viewHolder.catchUpIcon.setVisibility(View.GONE);
            }

            if (channel.isFavourite()) {
                viewHolder.favouriteIcon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.favouriteIcon.setVisibility(View.GONE);
            }

            if (channel.isArchive()) {
                viewHolder.archiveIcon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.archiveIcon.setVisibility(View.GONE);
            }

            // Whether the row is locked depends on both the channel's parental flag and the
            // current groupName.
            if (ParentalControlHelper.isLocked(channel.isParental_control(), groupName)) {
                viewHolder.lockIcon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.lockIcon.setVisibility(View.GONE);
            }

            // Without EPG data, both the programme title and the progress block are hidden.
            if (epgItem != null) {
                updateEpgInfo(epgItem, viewHolder);
            } else {
                viewHolder.epgDetail.setVisibility(View.GONE);
                viewHolder.currentProgramme.setVisibility(View.GONE);
            }

            // Channels are compared by number after unwrapping whichever model type playingChannel
            // holds; if the playing channel is number 5 and this row is number 5, the row is
            // marked selected and remembered in selectedView.
            if (playingChannel != null && ((LiveTVActivity247.isLiveTvModel(playingChannel)) ? ((LiveChannel247WithEpgModel) playingChannel).getLiveTVModel().getNum() == channel.getNum() : ((LiveChannelModel247) playingChannel).getNum() == channel.getNum())) {
                viewHolder.itemView.setSelected(true);
                selectedView = viewHolder.itemView;
            } else {
                viewHolder.itemView.setSelected(false);
            }
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Clears the previously selected row so only one row shows as selected at a
                    // time.
                    if (selectedView != null) {
                        selectedView.setSelected(false);
                    }
                    selectedView = viewHolder.itemView;

                    // Stores the raw list entry, which may be the wrapper, so later binds can
                    // match this row; when playingChannel started out null it stays null.
                    if (playingChannel != null) {
                        playingChannel = epgItem == null ? channel : epgItem;
                    }
                    selectedView.setSelected(true);
                    if (actionListener != null) {
                        // The listener gets the unwrapped channel and the position captured at
                        // bind time.
                        actionListener.onChannelClick(holder, channel, holderPosition);
                    }

                }
            });

            viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Passes the raw list entry as well as the unwrapped channel, because archive
                    // and catch-up need the EPG wrapper when there is one; returning true consumes
                    // the long press so no click follows.
                    loadExternalPlayers(v, viewHolder, channel, channels.get(holderPosition), holderPosition);
                    return true;
                }
            });
        }
    }

    /**
     * Uses the position as the item id.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Updates the archive state of a channel.
     */
    @SuppressLint("StaticFieldLeak")
    public final void updateArchive(final String type, final LiveChannelModel247 liveChannelModel, final ChannelViewHolder viewHolder, final int holderPosition, BaseModel baseModel) {
        // Any type other than "add" (ignoring case) clears the archive flag. The database and the
        // passed model are updated in the background, and the row is redrawn only when baseModel
        // was given and an EPG wrapper could be formed from it.
        new BackgroundTask<Void, Void>() {
            LiveChannel247WithEpgModel epgModel = null;

            @Override
            public void onPostExecute(Void avoid) {
                super.onPostExecute(avoid);

                if (epgModel != null) {

                    if (type.equalsIgnoreCase("add")) {
                        viewHolder.archiveIcon.setVisibility(View.VISIBLE);
                        epgModel.getLiveTVModel().setArchive(true);
                        // Writes the same entry back at the bind-time position before
                        // notifyItemChanged triggers a rebind that reads the new flag.
                        channels.set(holderPosition, baseModel);
                    } else {
                        epgModel.getLiveTVModel().setArchive(false);
                        channels.set(holderPosition, baseModel);
                        viewHolder.archiveIcon.setVisibility(View.GONE);
                    }
                    notifyItemChanged(holderPosition);
                }
            }

            @Override
            public Void doInBackground(Void... voids) {
                if (type.equalsIgnoreCase("add")) {
                    AppDatabase.getInstance(context).updateArchive(liveChannelModel.getConnection_id(), liveChannelModel.getStream_id(),
                            true, liveChannelModel.getName());
                    liveChannelModel.setArchive(true);
                } else {
                    AppDatabase.getInstance(context).updateArchive(liveChannelModel.getConnection_id(), liveChannelModel.getStream_id(),
                            false, liveChannelModel.getName());
                    liveChannelModel.setArchive(false);
                }

                if (baseModel != null) {
                    if (!LiveTVActivity247.isLiveTvModel(baseModel)) {
                        LiveChannelModel247 liveTVModel = (LiveChannelModel247) baseModel;
                        new StringBuilder().append("setLiveTVInfoBar: liveTVModel").append(liveTVModel.toString());
                        // A plain channel is wrapped and given the EPG list found by its epg
                        // channel id, so onPostExecute can treat both kinds of entry alike.
                        epgModel = new LiveChannel247WithEpgModel();
                        epgModel.setLiveTVModel(liveTVModel);
                        epgModel.setEpg_list(AppDatabase.getInstance(context).getEpgList(liveTVModel.getEpg_channel_id()));
                    } else {
                        epgModel = (LiveChannel247WithEpgModel) baseModel;
                    }
                }
                return null;
            }
        }.execute();
    }

    /**
     * Removes a channel from the 24/7 recent list.
     */
    @SuppressLint("StaticFieldLeak")
    public final void removeFrom247Recent(final LiveChannelModel247 liveChannelModel, final int position) {
        // Deletes the recent entry stored under the "24_7" category for this connection and stream
        // id, then reports the position to the host on the main thread so the host can drop the
        // row.
        new BackgroundTask<Void, Void>() {
            @Override
            public Void doInBackground(Void... voids) {
                AppDatabase.getInstance(context).deleteRecent(liveChannelModel.getConnection_id(), liveChannelModel.getStream_id(),
                        "24_7");

                return null;
            }

            @Override
            public void onPostExecute(Void avoid) {
                super.onPostExecute(avoid);
                if (actionListener != null) {
                    actionListener.onRemovedFromRecent(position);
                }
            }
        }.execute();
    }

    /**
     * Loads the external players and then shows the long-press menu.
     */
    @SuppressLint("StaticFieldLeak")
    public final void loadExternalPlayers(final View view, final ChannelViewHolder viewHolder, final LiveChannelModel247 liveChannelModel, final BaseModel baseModel, final int holderPosition) {
        // The database read runs off the main thread; the menu is built in onPostExecute using the
        // players that were found, or null if none were returned.
        new BackgroundTask<Void, Void>() {
            List<ExternalPlayerModel> players;

            @Override
            public void onPostExecute(Void avoid) {
                super.onPostExecute(avoid);
                showExternalPlayerMenu(view, players, viewHolder, baseModel, liveChannelModel, holderPosition);
            }

            @Override
            public Void doInBackground(Void... voids) {
                players = AppDatabase.getInstance(context).getExternalPlayers();
                return null;
            }
        }.execute();
    }

    /**
     * Builds the option labels in a fixed order, and later uses the clicked label's text to choose
     * the action, so every label must be unique. Favourite and archive entries show the opposite
     * of the channel's current state, and entries from the external player list appear under their
     * package names.
     */
    public final void showExternalPlayerMenu(View longPressedView, List<ExternalPlayerModel> mExternalList,
                                             final ChannelViewHolder viewHolder, BaseModel baseModel,
                                             final LiveChannelModel247 liveChannelModel, final int holderPosition) {
        // Only one popup is kept, so any popup already open is closed before a new one replaces
        // it.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }

        final View layoutPopup = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_popup, null);
        RemoteConfigModel remoteConfig = MyApplication.getRemoteConfig();
        RecyclerView recyclerPopup = layoutPopup.findViewById(R.id.recycler_popup);
        recyclerPopup.setLayoutManager(new LinearLayoutManager(context));
        // Focusable, so a touch outside the popup or a back press dismisses it; the width comes
        // from a dimension resource and the height wraps the list.
        popupWindow = new PopupWindow(layoutPopup, (int) context.getResources().getDimension(R.dimen.popup_dialog_width), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        final List<String> items = new ArrayList<>();

        // The recording option needs the remote config value "true", matched without regard to
        // case.
        if ((remoteConfig != null && remoteConfig.getRecording() != null && remoteConfig.getRecording().equalsIgnoreCase("true"))) {
            items.add(context.getString(R.string.dialog_start_recording));
        }

        // Offers Add or Remove according to the channel's current archive and favourite flags.
        if (liveChannelModel != null) {
            if (!liveChannelModel.isArchive()) {
                items.add(context.getString(R.string.str_addarchive));
            } else {
                items.add(context.getString(R.string.str_removearchive));
            }

            if (liveChannelModel.isFavourite()) {
                items.add(context.getString(R.string.str_remove_from_favourite));
            } else {
                items.add(context.getString(R.string.str_add_to_favourite));

            }
        }

        // Cloud time shift is offered only when the host is LiveTVActivity247.
        if (remoteConfig != null && remoteConfig.isCloudTimeShift() && context instanceof LiveTVActivity247) {
            items.add(context.getString(R.string.str_cloud_time_shift));
        }

        // Cloud catch-up also needs the channel's tv_archive to equal "1".
        if (remoteConfig != null && remoteConfig.isCloudcatchup() && context instanceof LiveTVActivity247 && liveChannelModel != null && "1".equals(liveChannelModel.getTv_archive())) {
            items.add(context.getString(R.string.str_cloud_catchup));
        }
        // The default-channel option appears only for the L4, L5 and L6 layouts.
        if (remoteConfig != null && remoteConfig.isDefault_play() && (remoteConfig.getTheme_default_layout().equals("L4") || remoteConfig.getTheme_default_layout().equals("L5") || remoteConfig.getTheme_default_layout().equals("L6"))) {
            items.add(context.getString(R.string.str_default_channel));
        }

        // Remove-from-recent appears only on the universal history screen.
        if (context instanceof UniversalSearchHistoryLiveActivity && ((UniversalSearchHistoryLiveActivity) context).mediaType.equals("universal_history")) {
            items.add(context.getString(R.string.longpressed_popup_remove_from_recent));
        }

        if (AppConstants.CAST_PACKAGE != null) {
            items.add(context.getString(R.string.longpressed_popup_play_with_cast));
        }

        // Adds every stored external player except the package saved in preferences under get247,
        // listed by package name.
        if (mExternalList != null) {
            String externalPlayer = MyApplication.getInstance().getPrefManager().get247();
            for (int i = 0; i < mExternalList.size(); i++) {
                ExternalPlayerModel externalPlayerModel = mExternalList.get(i);
                if (!externalPlayer.equals(externalPlayerModel.getPlayer_package_name())) {
                    items.add(externalPlayerModel.getPlayer_package_name());

                }
            }
        }

        // Reporting is offered only for "portal" or "onestream" connections.
        if ((remoteConfig != null && remoteConfig.getChannel_reporting().equalsIgnoreCase("true"))) {
            if (connectionInfo.getType().equalsIgnoreCase("portal") || connectionInfo.getType().equalsIgnoreCase("onestream")) {
                items.add(context.getString(R.string.channel_reporting));
            }
        }
        // Close is always last; clicking it matches none of the branches below and only reaches
        // the final dismiss.
        items.add(context.getString(R.string.popup_close));

        recyclerPopup.setAdapter(new OptionsAdapter(context, items, new OptionsAdapter.ItemClickListener() {
            @Override
            public void onItemClick(OptionsAdapter.PopupViewHolder popupViewHolder, int position) {
                // A stream id that already contains "http" is used as the URL directly, and
                // connectionInfoModel then stays null, so the recording and cast branches, which
                // need both values, do nothing for such channels.
                String clickText = items.get(position);
                ConnectionInfoModel connectionInfoModel = null;

                String streamUrl = null;
                if (liveChannelModel.getStream_id().contains("http")) {
                    streamUrl = liveChannelModel.getStream_id();
                } else {
                    // Connection details come only from the two known host activities; any other
                    // host leaves them null, and no stream URL is built.
                    if (context instanceof LiveTVActivity247) {
                        connectionInfoModel = ((LiveTVActivity247) context).connectionInfo;
                    } else if (context instanceof UniversalSearchHistoryLiveActivity) {
                        connectionInfoModel = ((UniversalSearchHistoryLiveActivity) context).connectionInfo;
                    }
                    if (connectionInfoModel != null) {
                        // Builds an m3u8 URL for the "247" stream type from the connection and the
                        // channel's stream id and links.
                        streamUrl = AppUtils.buildStreamUrl(context, connectionInfoModel, "247", liveChannelModel.getStream_id(), "m3u8", liveChannelModel.getLinkTS(), liveChannelModel.getLinkM3u8());
                    }
                }

                if (clickText.equals(context.getString(R.string.longpressed_popup_play))) {

                } else if (clickText.equals(context.getString(R.string.dialog_start_recording))) {

                    if (streamUrl != null && connectionInfoModel != null) {
                        startRecording(liveChannelModel, liveChannelModel.getName(), streamUrl, connectionInfoModel);
                    }

                } else if (clickText.equals(context.getString(R.string.str_remove_from_favourite))) {
                    updateFavourite("remove", liveChannelModel, viewHolder, holderPosition);
                } else if (clickText.equals(context.getString(R.string.str_add_to_favourite))) {
                    updateFavourite("add", liveChannelModel, viewHolder, holderPosition);

                } else if (clickText.equals(RequestNames.INTERNAL_PLAYER) || clickText.contains(".") || clickText.equals(RequestNames.VLC_PLAYER)) {
                    // Player entries: the built-in players or an external player's package name

                    if (actionListener != null) {
                        // The three built-in player names are reported with isExternal false, and
                        // any package name with true.
                        if (clickText.equals(RequestNames.INTERNAL_PLAYER) || clickText.equals(RequestNames.VLC_PLAYER) || clickText.equals(RequestNames.MX_PLAYER)) {
                            actionListener.onPopupOption(viewHolder, liveChannelModel, holderPosition, clickText, false);
                        } else {
                            actionListener.onPopupOption(viewHolder, liveChannelModel, holderPosition, clickText, true);
                        }
                    }
                } else if (clickText.equals(context.getString(R.string.longpressed_popup_play_with_cast))) {
                    if (streamUrl != null && connectionInfoModel != null) {
                        AppUtils.castToDevice(context, connectionInfoModel, liveChannelModel);
                    }
                } else if (clickText.equals(context.getString(R.string.longpressed_popup_remove_from_recent))) {
                    removeFrom247Recent(liveChannelModel, holderPosition);

                } else {

                    // Remaining options: time shift, catch-up, default channel, archive and
                    // reporting.
                    if (clickText.equals(context.getString(R.string.str_cloud_time_shift))) {
                        if (context instanceof LiveTVActivity247 && connectionInfoModel != null) {
                            // Time shift needs the connection from LiveTVActivity247, so it does
                            // nothing when the stream id was a direct URL.
                            checkCatchupPlugin(connectionInfoModel, baseModel);
                        }
                    } else if (clickText.equals(context.getString(R.string.str_cloud_catchup))) {
                        if (context instanceof LiveTVActivity247) {
                            // The static flag is raised before startCatchup runs.
                            LiveTVActivity247.isCatchupRequested = true;
                            ((LiveTVActivity247) context).startCatchup(1);
                        }

                    } else if (clickText.equals(context.getString(R.string.str_default_channel))) {
                        clearDefaultChannel(liveChannelModel);
                    } else if (clickText.equals(context.getString(R.string.str_addarchive))) {
                        updateArchive("add", liveChannelModel, viewHolder, holderPosition, baseModel);

                    } else if (clickText.equals(context.getString(R.string.str_removearchive))) {
                        updateArchive("remove", liveChannelModel, viewHolder, holderPosition, baseModel);

                    } else if (clickText.equals(context.getString(R.string.channel_reporting))) {
                        // Closes the menu before reporting starts; the dismiss after the branches
                        // then runs a second time.
                        popupWindow.dismiss();
                        new ChannelReporter().report(liveChannelModel, connectionInfoModel, context);
                    }
                }

                // Every choice, including Close, ends by closing the menu.
                popupWindow.dismiss();

            }
        }));
        // Shown directly below the long-pressed row with no offset.
        if (popupWindow != null && longPressedView != null) {
            popupWindow.showAsDropDown(longPressedView, 0, 0);
        }
    }

    /**
     * Loads the Xtream user info by connection uid, and the EPG when the entry is a plain channel,
     * in the background. onPostExecute then picks the first programme whose end time is after now,
     * builds a timeshift URL, and opens the player chosen in the catch-up preference. Nothing
     * plays if the user info, the EPG or a not-yet-ended programme is missing.
     */
    @SuppressLint("StaticFieldLeak")
    public void playCatchup(ConnectionInfoModel connectionInfoModel, BaseModel baseModel) {
        new BackgroundTask<Void, Void>() {

            LiveChannel247WithEpgModel epgModel = null;
            String exturl = null;
            XstreamUserInfoModel xstreamUserInfoModel;

            @Override
            public void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            public void onPostExecute(Void avoid) {
                super.onPostExecute(avoid);

                if (epgModel != null && xstreamUserInfoModel != null) {
                    LiveChannelModel247 liveTVModel = epgModel.getLiveTVModel();

                    String startTime;
                    long startMilli;
                    long endMilli;
                    long duration;
                    if (epgModel.getEpg_list() != null && epgModel.getEpg_list().size() > 0) {


                        // The loop stops at the first programme that has not ended, even when that
                        // programme's times are -1 and nothing is launched.
                        for (int j = 0; j < epgModel.getEpg_list().size(); j++) {
                            EPGModel programme = epgModel.getEpg_list().get(j);
                            // Only the first programme that has not ended yet is played
                            if (programme.getEnd_time() > (System.currentTimeMillis())) {
                                startMilli = programme.getStart_time();
                                endMilli = programme.getEnd_time();
                                if (startMilli != -1 && endMilli != -1) {

                                    // Duration is in whole minutes; for example, a programme from
                                    // 10:00 to 11:30 spans 5,400,000 ms, which divided by 60,000
                                    // gives 90.
                                    duration = (endMilli - startMilli) / 60000;
                                    // The start time is formatted in the time zone stored with the
                                    // Xtream user info.
                                    startTime = UtilMethods.formatTime(startMilli, xstreamUserInfoModel.getTimezone());
                                    UtilMethods.log("catchplay12_start_milli", String.valueOf(startMilli));
                                    UtilMethods.log("catchplay12_getProgramme_title", String.valueOf(programme.getProgramme_title()));
                                    UtilMethods.log("catchplay12_duration", String.valueOf(duration));
                                    UtilMethods.log("catchplay12_startTime", String.valueOf(startTime));
                                    String playerName = MyApplication.getInstance().getPrefManager().getCatchup();
                                    if (connectionInfoModel != null) {
                                        // Username and password are URI-encoded; the stream id,
                                        // start time and duration are appended as they are.
                                        exturl = connectionInfoModel.getDomain_url() + "/streaming/timeshift.php?username=" + Uri.encode(connectionInfoModel.getUsername()) + "&password=" + Uri.encode(connectionInfoModel.getPassword()) + "&stream=" + liveTVModel.getStream_id() + "&start=" + startTime + "&duration=" + duration;

                                        // The built-in players run inside VideoPlayerActivity; any
                                        // other preference value is treated as an external
                                        // package.
                                        if (playerName.equals(RequestNames.INTERNAL_PLAYER) || playerName.equals(RequestNames.VLC_PLAYER) || playerName.equals(RequestNames.MX_PLAYER)) {

                                            PlayerModel playerModel = new PlayerModel();
                                            playerModel.setMedia_name(liveTVModel.getName());
                                            playerModel.setMedia_url(exturl);
                                            playerModel.setWhat(playerName);
                                            playerModel.setUser_agent(liveTVModel.getUser_agent());

                                            Intent intent = new Intent(context, VideoPlayerActivity.class);
                                            intent.putExtra("player_model", playerModel);
                                            intent.putExtra("whatfrom", "catchup");
                                            Bundle args = new Bundle();
                                            // The connection is passed as JSON inside a nested
                                            // bundle, with the stream id as a separate extra.
                                            args.putString("connectionInfoModel1", new Gson().toJson(connectionInfoModel));
                                            intent.putExtra("bundledata", args);
                                            intent.putExtra("Stream_ids", liveTVModel.getStream_id());
                                            context.startActivity(intent);

                                        } else {

                                            launchExternalPlayer(exturl, playerName);
                                        }

                                    }
                                }
                                break;

                            }


                        }
                    }

                }
            }

            @Override
            public Void doInBackground(Void... voids) {
                // Runs with the connection passed to this method; the EPG lookup uses the same
                // database instance.
                xstreamUserInfoModel = AppDatabase.getInstance(context).getXstreamUserInfo(connectionInfoModel.getUid());
                UtilMethods.log("catchplay12_xstreamUserInfoModel", String.valueOf(xstreamUserInfoModel));
                if (baseModel != null) {
                    if (!LiveTVActivity247.isLiveTvModel(baseModel)) {
                        LiveChannelModel247 liveTVModel = (LiveChannelModel247) baseModel;
                        new StringBuilder().append("setLiveTVInfoBar: liveTVModel").append(liveTVModel.toString());
                        epgModel = new LiveChannel247WithEpgModel();
                        epgModel.setLiveTVModel(liveTVModel);
                        epgModel.setEpg_list(AppDatabase.getInstance(context).getEpgList(liveTVModel.getEpg_channel_id()));

                    } else {
                        epgModel = (LiveChannel247WithEpgModel) baseModel;
                    }
                }

                return null;
            }
        }.execute();
    }

    /**
     * When the catch-up plugin is missing, a warning dialog is shown once, tracked by a preference
     * flag. Cancel plays with the preferred catch-up player and OK opens the plugin settings, and
     * both buttons mark the warning as shown. After that, catch-up plays directly without the
     * dialog. When the plugin is installed, it is always used as the player.
     */
    private void checkCatchupPlugin(ConnectionInfoModel connectionInfoModel, BaseModel baseModel) {
        if (!AppUtils.isAppInstalled(context, AppConstants.EXTERNAL_PLUGIN_PACKAGE)) {
            final Dialog dialog = new Dialog(context, R.style.ThemeDialog);
            dialog.setContentView(R.layout.dialog_delete_alert);
            TextView text_instruction = dialog.findViewById(R.id.text_instruction);
            TextView btn_ok = dialog.findViewById(R.id.btn_ok);
            TextView btn_cancel = dialog.findViewById(R.id.btn_cancel);
            text_instruction.setText(context.getResources().getString(R.string.external_plugin_warning));

            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MyApplication.getInstance().getPrefManager().setPluginWarningShown(true);
                    dialog.dismiss();
                    playCatchup(connectionInfoModel, baseModel);
                }
            });
            btn_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MyApplication.getInstance().getPrefManager().setPluginWarningShown(true);
                    dialog.dismiss();
                    openPluginSettings(connectionInfoModel);
                }
            });

            // The dialog is sized to fill the screen before the code decides whether to show it at
            // all.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            if (!MyApplication.getInstance().getPrefManager().isPluginWarningShown()) {
                dialog.show();
            } else {
                playCatchup(connectionInfoModel, baseModel);

            }

        } else {
            playCatchupWithPlayer(connectionInfoModel, baseModel, AppConstants.EXTERNAL_PLUGIN_PACKAGE);

        }

    }

    /**
     * Follows the same lookup and programme choice as playCatchup, but always hands the timeshift
     * URL to the given playerName as an external player and never opens the internal player.
     */
    @SuppressLint("StaticFieldLeak")
    public void playCatchupWithPlayer(ConnectionInfoModel connectionInfoModel, BaseModel baseModel, String playerName) {
        new BackgroundTask<Void, Void>() {

            LiveChannel247WithEpgModel epgModel = null;
            String exturl = null;
            XstreamUserInfoModel xstreamUserInfoModel;

            @Override
            public void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            public void onPostExecute(Void avoid) {
                super.onPostExecute(avoid);

                if (epgModel != null && xstreamUserInfoModel != null) {
                    LiveChannelModel247 liveTVModel = epgModel.getLiveTVModel();

                    String startTime;
                    long startMilli;
                    long endMilli;
                    long duration;
                    if (epgModel.getEpg_list() != null && epgModel.getEpg_list().size() > 0) {


                        for (int j = 0; j < epgModel.getEpg_list().size(); j++) {
                            EPGModel programme = epgModel.getEpg_list().get(j);
                            // Only the first programme that has not ended yet is played
                            if (programme.getEnd_time() > (System.currentTimeMillis())) {
                                startMilli = programme.getStart_time();
                                endMilli = programme.getEnd_time();
                                if (startMilli != -1 && endMilli != -1) {

                                    // Same minute calculation as in playCatchup: the end minus the
                                    // start in milliseconds, divided by 60,000.
                                    duration = (endMilli - startMilli) / 60000;
                                    startTime = UtilMethods.formatTime(startMilli, xstreamUserInfoModel.getTimezone());
                                    UtilMethods.log("catchplay12_start_milli", String.valueOf(startMilli));
                                    UtilMethods.log("catchplay12_getProgramme_title", String.valueOf(programme.getProgramme_title()));
                                    UtilMethods.log("catchplay12_duration", String.valueOf(duration));
                                    UtilMethods.log("catchplay12_startTime", String.valueOf(startTime));
                                    String playerName1 = MyApplication.getInstance().getPrefManager().getCatchup();
                                    if (connectionInfoModel != null) {
                                        exturl = connectionInfoModel.getDomain_url() + "/streaming/timeshift.php?username=" + Uri.encode(connectionInfoModel.getUsername()) + "&password=" + Uri.encode(connectionInfoModel.getPassword()) + "&stream=" + liveTVModel.getStream_id() + "&start=" + startTime + "&duration=" + duration;
                                        // Uses the method's playerName argument, not the catch-up
                                        // preference read just above.
                                        launchExternalPlayer(exturl, playerName);
                                    }
                                }
                                break;

                            }


                        }
                    }

                }
            }

            @Override
            public Void doInBackground(Void... voids) {
                xstreamUserInfoModel = AppDatabase.getInstance(context).getXstreamUserInfo(connectionInfoModel.getUid());
                UtilMethods.log("catchplay12_xstreamUserInfoModel", String.valueOf(xstreamUserInfoModel));
                if (baseModel != null) {
                    if (!LiveTVActivity247.isLiveTvModel(baseModel)) {
                        LiveChannelModel247 liveTVModel = (LiveChannelModel247) baseModel;
                        new StringBuilder().append("setLiveTVInfoBar: liveTVModel").append(liveTVModel.toString());
                        epgModel = new LiveChannel247WithEpgModel();
                        epgModel.setLiveTVModel(liveTVModel);
                        epgModel.setEpg_list(AppDatabase.getInstance(context).getEpgList(liveTVModel.getEpg_channel_id()));

                    } else {
                        epgModel = (LiveChannel247WithEpgModel) baseModel;
                    }
                }

                return null;
            }
        }.execute();
    }

    /**
     * Opens the settings screen for the recording-plugin request with tag 12 and passes the
     * connection so that screen can act on it.
     */
    private void openPluginSettings(ConnectionInfoModel connectionInfoModel) {
        Intent intent5 = new Intent(context, SettingsFragmentActivity.class);
        intent5.putExtra("req_name", RequestNames.RECORDING_PLUGIN);
        intent5.putExtra("req_tag", 12);
        intent5.putExtra("connectionInfoModel", connectionInfoModel);
        intent5.putExtra("reqfor", "Purple MX Plugin");
        context.startActivity(intent5);

    }

    /**
     * Only rows bound after this call use the new group for the lock icon; rows already shown keep
     * their state until they are rebound.
     */
    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }


    @Override
    public int getItemCount() {
        // Reads the shared list's size directly, so the host must notify the adapter after
        // changing that list.
        return channels.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the position, so each row has its own view type and holders are not reused
        // across positions; onCreateViewHolder still inflates the same layout for all of them.
        return position;
    }

    /**
     * Shows the programme that is currently on air.
     */
    @SuppressLint("StaticFieldLeak")
    public final void updateEpgInfo(final LiveChannel247WithEpgModel epgModel, final ChannelViewHolder viewHolder) {
        // The background step finds the first programme whose end time is after now. The title is
        // shown only while LiveTVActivity247 is showing its full-screen fragment, and the progress
        // bar is filled only in classic mode. With no EPG list or no programme still on air, both
        // views are hidden.
        new BackgroundTask<Void, Void>() {

            EPGModel currentEpg;

            @Override
            public Void doInBackground(Void... voids) {
                if (epgModel.getEpg_list() != null) {
                    for (int i = 0; i < epgModel.getEpg_list().size(); i++) {
                        EPGModel programme = epgModel.getEpg_list().get(i);
                        if (programme.getEnd_time() > System.currentTimeMillis()) {
                            currentEpg = programme;
                            break;
                        }
                    }
                }
                return null;
            }

            @Override
            public void onPostExecute(Void avoid) {
                super.onPostExecute(avoid);
                if (currentEpg != null) {
                    viewHolder.currentProgramme.setText(currentEpg.getProgramme_title());
                    if (context instanceof LiveTVActivity247 && ((LiveTVActivity247) context).currentFragment instanceof LiveFullScreenFragment247) {
                        viewHolder.currentProgramme.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.currentProgramme.setVisibility(View.GONE);
                    }
                    if (classicMode) {
                        long epgStartLong = currentEpg.getStart_time();
                        long epgEndLong = currentEpg.getEnd_time();
                        long totalDuration = epgEndLong - epgStartLong;
                        long currentDuration = System.currentTimeMillis() - epgStartLong;
                        // Max is the programme length and progress is the time elapsed, both in
                        // milliseconds; a 30-minute programme started 12 minutes ago gives max
                        // 1,800,000 and progress 720,000, which is 40 percent. The int cast holds
                        // for programmes shorter than about 24 days.
                        viewHolder.epgProgress.setMax((int) totalDuration);
                        viewHolder.epgProgress.setProgress((int) currentDuration);
                        viewHolder.epgDetail.setVisibility(View.VISIBLE);
                    }
                } else {
                    viewHolder.epgDetail.setVisibility(View.GONE);
                    viewHolder.currentProgramme.setVisibility(View.GONE);
                }

            }
        }.execute();
    }

    /**
     * A null URL launches nothing; otherwise the URL goes to the named package.
     */
    private void launchExternalPlayer(String url, String external) {
        if (url != null) {
            AppUtils.launchExternalPlayer(context, external, url);
        }

    }

    /**
     * Updates the recording icon.
     */
    @SuppressLint("StaticFieldLeak")
    public final void updateRecordingIcon(final LiveChannelModel247 liveChannelModel, final ChannelViewHolder viewHolder) {
        // The recording icon follows the database's isArchived lookup by connection id and channel
        // name, which runs off the main thread; the icon is set when the lookup returns.
        new BackgroundTask<Void, Void>() {

            boolean show = false;

            @Override
            public Void doInBackground(Void... voids) {
                show = AppDatabase.getInstance(context).isArchived(liveChannelModel.getConnection_id(), liveChannelModel.getName());
                return null;
            }

            @Override
            public void onPostExecute(Void avoid) {
                super.onPostExecute(avoid);
                if (show) {
                    viewHolder.recordingIcon.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.recordingIcon.setVisibility(View.GONE);
                }

            }
        }.execute();
    }

    /**
     * Updates the favourite state of a channel.
     */
    @SuppressLint("StaticFieldLeak")
    public final void updateFavourite(final String type, final LiveChannelModel247 liveChannelModel, final ChannelViewHolder viewHolder, final int holderPosition) {
        // Any type other than "add" (ignoring case) removes the favourite. The database and the
        // channel model change in the background; afterwards the icon is set, a
        // FavouriteChangedEvent is posted on EventBus, and the host is called with the position so
        // a favourites list can drop the row.
        new BackgroundTask<Void, Void>() {
            @Override
            public Void doInBackground(Void... voids) {
                if (type.equalsIgnoreCase("add")) {
                    AppDatabase.getInstance(context).updateFavourite(liveChannelModel.getConnection_id(), liveChannelModel.getStream_id(),
                            true, liveChannelModel.getName());
                    liveChannelModel.setFavourite(true);

                } else {
                    AppDatabase.getInstance(context).updateFavourite(liveChannelModel.getConnection_id(), liveChannelModel.getStream_id(),
                            false, liveChannelModel.getName());
                    liveChannelModel.setFavourite(false);

                }
                return null;
            }

            @Override
            public void onPostExecute(Void avoid) {
                super.onPostExecute(avoid);
                if (type.equalsIgnoreCase("add")) {
                    viewHolder.favouriteIcon.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.favouriteIcon.setVisibility(View.GONE);

                }

                EventBus.getDefault().post(new FavouriteChangedEvent());
                if (actionListener != null) {
                    actionListener.onRemovedFromRecent(holderPosition);
                }
            }
        }.execute();

        // Cloud sync starts at once, alongside the local update rather than after it, and only
        // when the config value equals "true" exactly, with case counting.
        if (remoteConfig != null && remoteConfig.getCloud_recent_fav().equals("true")) {
            if (type.equalsIgnoreCase("add")) {
                sendFavouriteToServer(true, liveChannelModel);
            } else {
                sendFavouriteToServer(false, liveChannelModel);
            }
        }


    }

    /**
     * Needs the recording package installed; without it, the plugin settings screen opens instead.
     * With it, the share chooser for that package opens first. Then, for a recording path outside
     * emulated storage that fails the write probe, the path is reset to the default folder under
     * external storage before the recording dialog is shown. A null URL only shows a toast.
     */
    public final void startRecording(LiveChannelModel247 liveChannelModel, String channelName, String URl, ConnectionInfoModel connectionInfoModel) {
        if (AppUtils.isAppInstalled(context, AppConstants.RECORDING_PACKAGE)) {

            shareToApps(context);
            if (URl != null) {
                // Paths containing "emulated" skip the writability probe.
                if (!MyApplication.getInstance().getPrefManager().getRecordingPath().contains("emulated")) {
                    if (!checkExternalStorageWritable(context)) {

                        MyApplication.getInstance().getPrefManager().setRecordingPath(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + context.getString(R.string.defaultrecordpath));

                        DialogUtils.showRecordingDialog(context, liveChannelModel, channelName, URl, connectionInfoModel);

                    } else {
                        DialogUtils.showRecordingDialog(context, liveChannelModel, channelName, URl, connectionInfoModel);

                    }
                } else {
                    DialogUtils.showRecordingDialog(context, liveChannelModel, channelName, URl, connectionInfoModel);

                }


            } else {
                Toast.makeText(context, "Url null", Toast.LENGTH_LONG).show();
            }
        } else {
            Intent intent5 = new Intent(context, SettingsFragmentActivity.class);
            intent5.putExtra("req_name", RequestNames.RECORDING_PLUGIN);
            intent5.putExtra("req_tag", 12);
            intent5.putExtra("connectionInfoModel", connectionInfoModel);
            intent5.putExtra("reqfor", "Recording Plugin");

            context.startActivity(intent5);


        }


    }

    /**
     * Finds activities that accept ACTION_SEND for any MIME type and keeps those whose package
     * contains the recording package name, each given an explicit component plus the OTG flag,
     * this app's package and the recording path. The first match becomes the chooser target and
     * the rest are added as initial intents; with no match nothing is launched.
     */
    public static void shareToApps(Context context) {
        Intent sendIntent;

        List<Intent> targetedShareIntents = new ArrayList<Intent>();
        PackageManager pm = context.getPackageManager();
        Intent iShare = new Intent(Intent.ACTION_SEND);
        iShare.setType("*/*");
        List<ResolveInfo> shareApps = pm.queryIntentActivities(iShare, 0);
        for (int i = 0; i < shareApps.size(); i++) {
            ResolveInfo shareApp = shareApps.get(i);
            String packagename = shareApp.activityInfo.packageName;
            if (packagename.contains(AppConstants.RECORDING_PACKAGE)) {
                Intent targetIntent = new Intent();
                targetIntent.setComponent(new ComponentName(packagename, shareApp.activityInfo.name));
                targetIntent.setAction(Intent.ACTION_SEND);
                targetIntent.setType("*/*");
                targetIntent.putExtra("ispathotgselected", DashBoardActivity.isPathOtgSelected());
                targetIntent.putExtra("pkgname", context.getPackageName());
                targetIntent.putExtra("path", MyApplication.getInstance().getPrefManager().getRecordingPath());
                targetIntent.setPackage(packagename);
                targetedShareIntents.add(targetIntent);
            }
        }

        if (targetedShareIntents.isEmpty()) {
            System.out.println("Do not Have Intent");
        } else {
            sendIntent = Intent.createChooser(targetedShareIntents.remove(0), "Choose app to share");
            sendIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
            context.startActivity(sendIntent);
        }
    }

    /**
     * Looks up each child view once so binding avoids repeated findViewById calls; every id must
     * exist in the classic card layout.
     */
    public static class ChannelViewHolder extends RecyclerView.ViewHolder {
        public final ImageView channelLogo, lockIcon, recordingIcon, catchUpIcon, archiveIcon, favouriteIcon;
        public final TextView channelName, currentProgramme, channelNumber;
        public final ProgressBar epgProgress;
        public final RelativeLayout epgDetail;

        public ChannelViewHolder(View itemView) {
            super(itemView);
            channelName = itemView.findViewById(R.id.text_channel_name);
            currentProgramme = itemView.findViewById(R.id.text_current_epg_programme);
            epgProgress = itemView.findViewById(R.id.progressBar_epg);
            channelNumber = itemView.findViewById(R.id.text_num);
            epgDetail = itemView.findViewById(R.id.relative_epg_detail);
            channelLogo = itemView.findViewById(R.id.channel_logo);
            catchUpIcon = itemView.findViewById(R.id.img_catch_up);
            favouriteIcon = itemView.findViewById(R.id.img_favourite);
            lockIcon = itemView.findViewById(R.id.img_lock);
            recordingIcon = itemView.findViewById(R.id.img_recording);
            archiveIcon = itemView.findViewById(R.id.img_archive);

        }
    }

    /**
     * Callbacks to the hosting screen. onRemovedFromRecent gets the row position after a database
     * change has finished. onPopupOption gets the chosen player name, and isExternal is true when
     * that name is an external package.
     */
    public interface ChannelActionListener {
        void onRemovedFromRecent(int position);

        /**
         * Called on a row tap with the unwrapped channel and the position captured when the row
         * was bound.
         */
        void onChannelClick(RecyclerView.ViewHolder viewHolder, LiveChannelModel247 model247, int pos);

        void onPopupOption(RecyclerView.ViewHolder viewHolder, LiveChannelModel247 model247, int position, String option, boolean isExternal);
    }

    /**
     * Shares the static popup field with the channel menu, so opening it closes any channel menu
     * that is open. Picking a listed issue copies its text into the anchor view when that view is
     * a TextView; Close and any other label only dismiss the popup.
     */
    public static void showIssuePopup(View view, List<String> options, Context mContext) {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }

        // Inflated through the application context, while the list's layout manager and adapter
        // use mContext.
        final View layoutPopup2 = ((LayoutInflater) mContext.getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_popup, null);
        RecyclerView recyclerPopup = layoutPopup2.findViewById(R.id.recycler_popup);
        recyclerPopup.setLayoutManager(new LinearLayoutManager(mContext));

        popupWindow = new PopupWindow(layoutPopup2, (int) mContext.getResources().getDimension(R.dimen.popup_dialog_width),
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        final List<String> items = new ArrayList<>();
        if (options != null) {
            items.addAll(options);
        }

        // Close is added after the caller's options, and a null option list leaves Close as the
        // only entry.
        items.add(mContext.getString(R.string.popup_close));
        recyclerPopup.setAdapter(new OptionsAdapter(mContext, items, new OptionsAdapter.ItemClickListener() {
            @Override
            public void onItemClick(OptionsAdapter.PopupViewHolder popupViewHolder, int holderPosition) {
                String clickText = items.get(holderPosition);

                if (view instanceof TextView) {
                    // Each known issue label is written into the TextView exactly as it appears in
                    // the list; an unrecognised label takes the default branch and dismisses the
                    // popup.
                    switch (clickText) {

                        case "-- Select Issue --":

                            ((TextView) view).setText("-- Select Issue --");
                            break;

                        case "Channel is not loading":

                            ((TextView) view).setText("Channel is not loading");
                            break;
                        case "Channel is buffering and/or freezing":

                            ((TextView) view).setText("Channel is buffering and/or freezing");
                            break;
                        case "Audio sync is off":

                            ((TextView) view).setText("Audio sync is off");
                            break;
                        case "Wrong program is playing":

                            ((TextView) view).setText("Wrong program is playing");
                            break;

                        case "Channel is skipping":

                            ((TextView) view).setText("Channel is skipping");
                            break;
                        case "Channel takes a very long time to load":
                            ((TextView) view).setText("Channel takes a very long time to load");
                            break;
                        default:

                            popupWindow.dismiss();
                            break;
                    }
                }


                // Runs after every pick, so the popup always closes even when the label was
                // already handled above.
                popupWindow.dismiss();

            }
        }));
        // Shown below the anchor view with no offset, and only when an anchor view was given.
        if (popupWindow != null && view != null) {
            popupWindow.showAsDropDown(view, 0, 0);
        }

    }

}
