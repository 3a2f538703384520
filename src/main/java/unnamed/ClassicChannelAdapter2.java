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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.documentfile.provider.DocumentFile;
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
import com.zalnotec.androidx.videoplayer.activities.SplashActivity;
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

import java.io.InputStream;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Entries of channelList are either a plain LiveChannelModel or a LiveChannelWithEpgModel wrapping
 * one, told apart by LiveTVActivity.isEpgChannel. Most methods unwrap to the LiveChannelModel,
 * while updateArchive and the catch-up paths also take the raw entry.
 */
public class ClassicChannelAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
   public static final String TAG = "ClassicChannelAdapter";
   private final int VIEW_TYPE_CLASSIC =1;
   private final int VIEW_TYPE_DEFAULT =2;
   /**
    * Created from the constructor's context and used by onCreateViewHolder to inflate every card.
    */
   private LayoutInflater inflater;
   private Context context;
   /**
    * Backing list shared with the caller, changed in place by updateItemAt, updateFavourite and
    * updateArchive, so any write must use a position that is still in range.
    */
   private  List<BaseModel> channelList;
   private  OnChannelActionListener listener;
   /**
    * Matched by channel number in onBindViewHolder to mark the playing row as selected; a click
    * replaces it only when it is already non-null.
    */
   private BaseModel currentPlayingChannel;
   /**
    * The item view currently marked selected; a click clears its selected state before it moves to
    * the clicked row.
    */
   private View selectedView;
   /**
    * Its measured width sets the card width in resizeCard, so it has to be laid out before the
    * first view holder is created.
    */
   private View layoutView;
   /**
    * Adapter position of the last row to gain focus, starting at 0 until a row is focused.
    */
   private int focusedPosition;
   private boolean isClassic;
   /**
    * Set just before each cloud request starts and read later by the callbacks' buildRequest, so
    * the favourite and default-play requests share it.
    */
   private LiveChannelModel currentChannel;
   /**
    * Holds this adapter's long-press menu, so at most one is open at a time.
    */
   private PopupWindow popupWindow;
   /**
    * Chooses "add" or "del" for the favourite request body; both callbacks set it back to false on
    * success or error.
    */
   private boolean addingFavourite = false;
    /**
     * Read once when the adapter is built and used by the cloud paths; buildLongPressMenu fetches
     * its own copy instead.
     */
    private RemoteConfigModel remoteConfig = MyApplication.getRemoteConfig();
    /**
     * Comes from the constructor and is used by the cloud requests and by the report option's
     * connection type check; the popup actions take their connection from the host activity.
     */
    private ConnectionInfoModel connectionInfo;
   /**
    * Copy of the stored recording names taken in the constructor and not refreshed afterwards.
    */
   private List<String> recordingNames;
    /**
     * Caches the views of one channel card so that binding and the later task callbacks can set
     * text and icon visibility without looking them up again.
     */
    public static class ChannelViewHolder extends RecyclerView.ViewHolder {
        private final TextView channelName;
        private final TextView currentEpgProgramme;
        private final ProgressBar epgProgress;
        private final TextView channelNumber;
        private final RelativeLayout epgDetailLayout;
        private final ImageView channelLogo;
        private final ImageView catchUpIcon;
        private final ImageView favouriteIcon;
        private final ImageView lockIcon;
        private final ImageView recordingIcon;
        private final ImageView archiveIcon;

        public ChannelViewHolder(@NonNull View itemView) {
            super(itemView);
            channelName = itemView.findViewById(R.id.text_channel_name);
            currentEpgProgramme = itemView.findViewById(R.id.text_current_epg_programme);
            epgProgress = itemView.findViewById(R.id.progressBar_epg);
            channelNumber = itemView.findViewById(R.id.text_num);
            epgDetailLayout = itemView.findViewById(R.id.relative_epg_detail);
            channelLogo = itemView.findViewById(R.id.channel_logo);
            catchUpIcon = itemView.findViewById(R.id.img_catch_up);
            favouriteIcon = itemView.findViewById(R.id.img_favourite);
            lockIcon = itemView.findViewById(R.id.img_lock);
            recordingIcon = itemView.findViewById(R.id.img_recording);
            archiveIcon = itemView.findViewById(R.id.img_archive);
            // With recycling turned off, a holder is never handed to another position, so EPG,
            // recording, favourite and archive tasks that finish later write into the row they
            // were started for.
            setIsRecyclable(false);
        }

    }

    /**
     * Leaves context, channelList and inflater unset; the other methods depend on the constructor
     * further down that fills them.
     */
    public ClassicChannelAdapter2() {
    }

    /**
     * If the recording plugin is installed, it opens the plugin chooser and then, when a URL is
     * given, starts the recording through RecordingHelper. Every branch with a URL ends in the
     * same RecordingHelper call; they differ only in whether the stored recording path is reset
     * first. A null URL only shows a toast. If the plugin is missing, the settings screen opens
     * with the recording-plugin request extras.
     */
    public static void startRecording(LiveChannelModel liveChannelModel, String name, String url,
                                      ConnectionInfoModel connectionInfoModel, Context mContext) {
        if (AppUtils.isAppInstalled(mContext, AppConstants.RECORDING_PACKAGE)) {
            sendToRecordingPlugin(mContext);
            if (url != null) {
                // A stored path that contains "emulated" is kept as it is; any other path is
                // checked by writing a test file into the chosen external folder.
                if (!MyApplication.getInstance().getPrefManager().getRecordingPath().contains("emulated")) {
                    if (!isExternalStorageWritable(mContext)) {
                        // When that folder is not writable, the stored path is replaced by the
                        // default recording folder on primary external storage before recording
                        // starts.
                        MyApplication.getInstance().getPrefManager()
                                .setRecordingPath(Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
                                        + mContext.getString(R.string.defaultrecordpath));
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
            // The same four extras (request name, tag 12, connection and label) are used by
            // startRecording247 and, with a different label, by openPluginSettings.
            Intent intent = new Intent(mContext, SettingsFragmentActivity.class);
            intent.putExtra("req_name", RequestNames.RECORDING_PLUGIN);
            intent.putExtra("req_tag", 12);
            intent.putExtra("connectionInfoModel", connectionInfoModel);
            intent.putExtra("reqfor", "Recording Plugin");
            mContext.startActivity(intent);
        }
    }

    /**
     * Works like startRecording for 24/7 channels, with one more gate: the storage permissions
     * listed by SplashActivity must be granted. If they are not, nothing happens after the chooser
     * and no message is shown.
     */
    public static void startRecording247(LiveChannelModel247 liveChannelModel, String name, String url,
                                         ConnectionInfoModel connectionInfoModel, Context mContext) {
        if (AppUtils.isAppInstalled(mContext, AppConstants.RECORDING_PACKAGE)) {
            sendToRecordingPlugin(mContext);
            if (url != null) {
                // Casts the context to Activity, so this path needs to be called with an Activity
                // context.
                if (PermissionHelper.with((Activity) mContext).hasPermissions(SplashActivity.REQUIRED_PERMISSIONS)) {
                    if (!MyApplication.getInstance().getPrefManager().getRecordingPath().contains("emulated")) {
                        if (!isExternalStorageWritable(mContext)) {
                            MyApplication.getInstance().getPrefManager()
                                    .setRecordingPath(Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
                                            + mContext.getString(R.string.defaultrecordpath));
                            RecordingHelper.startRecording247(mContext, liveChannelModel, name, url, connectionInfoModel);
                        } else {
                            RecordingHelper.startRecording247(mContext, liveChannelModel, name, url, connectionInfoModel);
                        }
                    } else {
                        RecordingHelper.startRecording247(mContext, liveChannelModel, name, url, connectionInfoModel);
                    }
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

    // Offers the recording plugin's share targets through a chooser
    public static void sendToRecordingPlugin(Context mContext) {
        // Collects explicit SEND intents for every activity whose package name contains the
        // recording plugin's package constant.
        List<Intent> intents = new ArrayList<>();
        PackageManager packageManager = mContext.getPackageManager();
        Intent sendIntent = new Intent("android.intent.action.SEND");
        sendIntent.setType("*/*");
        // Queries every activity that accepts a SEND action with any MIME type; the loop below
        // keeps only the plugin's entries.
        List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(sendIntent, 0);
        for (int i = 0; i < resolveInfos.size(); i++) {
            ResolveInfo info = resolveInfos.get(i);
            String packageName = info.activityInfo.packageName;
            if (packageName.contains(AppConstants.RECORDING_PACKAGE)) {
                Intent pluginIntent = new Intent();
                pluginIntent.setComponent(new ComponentName(packageName, info.activityInfo.name));
                pluginIntent.setAction("android.intent.action.SEND");
                pluginIntent.setType("*/*");
                // Each plugin intent carries the OTG flag, this app's package name and the stored
                // recording path, so the plugin knows where to write.
                pluginIntent.putExtra("ispathotgselected", DashBoardActivity.isPathOtgSelected());
                pluginIntent.putExtra("pkgname", mContext.getPackageName());
                pluginIntent.putExtra("path", MyApplication.getInstance().getPrefManager().getRecordingPath());
                pluginIntent.setPackage(packageName);
                intents.add(pluginIntent);
            }
        }
        // With no match, only a console line is printed and no screen opens.
        if (intents.isEmpty()) {
            System.out.println("Do not Have Intent");
        } else {
            // The first intent becomes the chooser's target and the rest are added as initial
            // intents; for example, two plugin activities give a chooser for the first with the
            // second offered alongside it.
            Intent chooser = Intent.createChooser(intents.remove(0), "Choose app to share");
            chooser.putExtra("android.intent.extra.INITIAL_INTENTS", intents.toArray(new Parcelable[0]));
            mContext.startActivity(chooser);
        }
    }

    // Checks write access to the chosen external folder by creating and removing a test file
    public static boolean isExternalStorageWritable(Context context) {
        // Reads the stored tree URI; when none is stored, false is returned without touching
        // storage.
        String externalUri = MyApplication.getInstance().getPrefManager().getExternalStorageUri();
        if (externalUri != null) {
            // Wraps the tree URI so a file can be created inside the folder the user granted.
            DocumentFile document = DocumentFile.fromTreeUri(context, Uri.parse(externalUri));
            UtilMethods.logDebug("app1234_document", String.valueOf(document));
            UtilMethods.logDebug("app1234_external_url", externalUri);
            if (document != null) {
                try {
                    // Success is decided only by createFile. The later delete just removes the
                    // created test file, and true is still returned if it no longer exists. A
                    // null tree URI, a null document or any exception gives false.
                    DocumentFile testFile = document.createFile("video/MP2T", "aaa");
                    UtilMethods.logDebug("app1234_apkFile", String.valueOf(testFile));
                    if (testFile != null) {
                        try {
                            if (testFile != null && testFile.exists()) {
                                testFile.delete();
                            }
                            return true;
                        } catch (Exception e) {
                            return false;
                        }
                    }
                    return false;
                } catch (Exception e) {
                    UtilMethods.logDebug("app1234_ee1111", String.valueOf(e));
                    return false;
                }
            }
        }
        return false;
    }

    @SuppressLint("StaticFieldLeak")
    private void markDefaultChannel(LiveChannelModel channel) {
        new BackgroundTask<Void, Void>() {
            @Override
            public void onPostExecute(Void unused) {
                super.onPostExecute(unused);

            }

            @Override
            public Void doInBackground(Void... voids) {
                AppDatabase.getInstance(context).removeDefaultPlay(channel.getConnection_id(),
                        channel.getStream_id());
                return null;
            }
        }.execute();
        setAsDefaultOnServer(channel);
    }

    @Override
    public int getItemCount() {
        // Throws if channelList is null, which is the case after the no-argument constructor.
        return channelList.size();
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the ID, so IDs are not stable if items move.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Gives every position its own view type, so the RecyclerView does not reuse a holder made
        // for one position at another; onCreateViewHolder ignores the value.
        return position;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        if (holder instanceof ChannelViewHolder) {
            final ChannelViewHolder channelHolder = (ChannelViewHolder) holder;
            LiveChannelWithEpgModel epgModel = null;
            LiveChannelModel channel;
            // EPG wrappers are unwrapped here so the rest of the method works on the plain channel
            // while epgModel still carries the programme list.
            if (LiveTVActivity.isEpgChannel(channelList.get(position))) {
                epgModel = (LiveChannelWithEpgModel) channelList.get(position);
                channel = epgModel.getLiveTVModel();
            } else {
                channel = (LiveChannelModel) channelList.get(position);
            }
            final LiveChannelModel channelFinal = channel;
            channelHolder.channelName.setText(channel.getName());
            channelHolder.channelNumber.setText(String.valueOf(channel.getNum()));
            // Starts a database lookup whose result sets the recording icon later, after this
            // method has returned.
            updateCatchUpIcon(channel, channelHolder);
            UtilMethods.logDebug("stream_icon123", String.valueOf(channel.getStream_icon()));
            // The logo is loaded only for icon strings that contain "http"; otherwise the layout's
            // own image stays. The same drawable serves as both placeholder and error image.
            if (channel.getStream_icon() != null && channel.getStream_icon().contains("http")) {
                UtilMethods.logDebug("stream_icon123", String.valueOf(channel.getStream_icon()));
                @SuppressLint("CheckResult") BaseRequestOptions<RequestOptions> imageOptions = new RequestOptions();
                imageOptions.placeholder(R.drawable.ic_smart_tv_svg);
                imageOptions.error(R.drawable.ic_smart_tv_svg);

                Glide.with(context).load(channel.getStream_icon()).apply(imageOptions).into(channelHolder.channelLogo);
            }
            // The catch-up icon is shown when any stored recording name contains the channel name
            // as a substring; for example, a recording named "News 24 - 20:00" matches channel
            // "News 24". An empty list hides the icon, and a non-empty list with no match leaves
            // the layout's default visibility.
            if (recordingNames.size()>0) {
                for (int i = 0; i < recordingNames.size(); i++) {
                    if (recordingNames.get(i).contains(channel.getName())) {
                        channelHolder.catchUpIcon.setVisibility(View.VISIBLE);
                        break;
                    }
                }
            }else {
                channelHolder.catchUpIcon.setVisibility(View.GONE);
            }
            if (channel.isFavourite()) {
                channelHolder.favouriteIcon.setVisibility(View.VISIBLE);
            } else {
                channelHolder.favouriteIcon.setVisibility(View.GONE);
            }
                if (channel.isChannelarchive()) {
                    channelHolder.archiveIcon.setVisibility(View.VISIBLE);
                } else {
                    channelHolder.archiveIcon.setVisibility(View.GONE);
                }

            if (channel.isParental_control()) {
                channelHolder.lockIcon.setVisibility(View.VISIBLE);
            } else {
                channelHolder.lockIcon.setVisibility(View.GONE);
            }
            // Only wrapped entries have a programme list to search; plain channels hide both EPG
            // views.
            if (epgModel != null) {
                loadCurrentEpg(epgModel, channelHolder);
            } else {
                channelHolder.epgDetailLayout.setVisibility(View.GONE);
                channelHolder.currentEpgProgramme.setVisibility(View.GONE);
            }

            // Selection is decided by channel number: if the playing channel has number 5, the row
            // numbered 5 is marked selected and stored in selectedView, and every other row is
            // cleared.
            if (currentPlayingChannel != null) {
                LiveChannelModel currentPlaying = LiveTVActivity.isEpgChannel(currentPlayingChannel) ? ((LiveChannelWithEpgModel) currentPlayingChannel).getLiveTVModel() : (LiveChannelModel) currentPlayingChannel;
                if (currentPlaying.getNum() == channel.getNum()) {
                    channelHolder.itemView.setSelected(true);
                    selectedView = channelHolder.itemView;
                } else {
                    channelHolder.itemView.setSelected(false);
                }
            } else {
                channelHolder.itemView.setSelected(false);
            }
            final LiveChannelWithEpgModel finalEpgModel = epgModel;
            // Captures holder, channel and position, so a click later acts on the data this row
            // was bound with.
            channelHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // While the live TV screen is in full-screen mode, a click only leaves full
                    // screen and does not change the selection or tell the listener.
                    if (context instanceof LiveTVActivity) {
                        if (((LiveTVActivity) context).isLiveFullScreen()) {
                            ((LiveTVActivity) context).exitFullScreen();
                            return;
                        }
                    }

                    if (selectedView != null) {
                        selectedView.setSelected(false);
                    }

                    selectedView = channelHolder.itemView;
                    // The playing channel is replaced only when one was set before; it stores the
                    // EPG wrapper when there is one, otherwise the plain channel.
                    if (currentPlayingChannel != null) {

                        currentPlayingChannel = finalEpgModel != null ? finalEpgModel : channel;
                    }
                    // The clicked row is marked selected before the listener is told, so the
                    // highlight already shows when the listener reacts.
                    selectedView.setSelected(true);
                    if (listener != null) {
                        listener.onItemSelected(holder, channel, position);
                    }
                }
            });

            // A long press builds the popup menu for this row; see onItemLongClick.
            channelHolder.itemView.setOnLongClickListener(view -> onItemLongClick(channelHolder, channelFinal, position, view));

            // Focus gain records the position and posts a focus event; losing focus does nothing.
            channelHolder.itemView.setOnFocusChangeListener((view, hasFocus) -> onItemFocusChanged(position, channelFinal, view, hasFocus));
        }
    }

    /**
     * Passes both the unwrapped channel and the raw list entry, because some menu actions need the
     * EPG wrapper; returning true consumes the long press so no click follows it.
     */
    private boolean onItemLongClick(ChannelViewHolder channelHolder, LiveChannelModel channel, int position, View view) {
        showPopupMenu(view, channelHolder, channel, channelList.get(position), position);
        return true;
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Inflating against the parent without attaching gives the view layout params, which
        // resizeCard then changes in place.
        View view = inflater.inflate(R.layout.cardview_channel_classic18, parent, false);

        // size each card so that six fit in a row
        resizeCard(view, layoutView);
        return new ChannelViewHolder(view);
    }


    /**
     * Returns the last position that gained focus, or 0 if none has.
     */
    public int getFocusedPosition() {
        return focusedPosition;
    }

    /**
     * Width is (measured width of layoutView minus 1 dp) divided by 6 in integer arithmetic; for
     * example, 1921 px with 1 dp equal to 1 px gives 1920 / 6 = 320 px per card. The params are
     * changed in place before the view is attached, so no setLayoutParams call is made.
     */
    private void resizeCard(View v, View layoutView) {

        int space = UtilMethods.dpToPx(1);
        ViewGroup.LayoutParams params = v.getLayoutParams();
        params.width = (layoutView.getMeasuredWidth() - space) / 6;
    }


    /**
     * Replaces the entry and rebinds that row; itemPos must be a valid index or List.set throws.
     */
    public void updateItemAt(BaseModel channelModel, int itemPos) {
        channelList.set(itemPos, channelModel);
        notifyItemChanged(itemPos);

    }

    /**
     * Only focus gain counts: the position is stored for getFocusedPosition and a
     * ChannelFocusEvent with the position and channel is posted on the default EventBus.
     */
    private void onItemFocusChanged(int position, LiveChannelModel channelModel, View view, boolean hasFocus) {
        if (hasFocus) {
            focusedPosition = position;
            EventBus.getDefault().post(new ChannelFocusEvent(position, channelModel));
        }
    }

    @SuppressLint("StaticFieldLeak")
    private void updateFavourite(String type, LiveChannelModel channel, ChannelViewHolder channelHolder, int position) {
        new BackgroundTask<Void, Void>() {

            @Override
            public Void doInBackground(Void... params) {
                // Any type other than "add" (compared ignoring case) is treated as a removal.
                if (type.equalsIgnoreCase("add")) {
                    AppDatabase.getInstance(context).setFavourite(
                            channel.getConnection_id(),
                            channel.getStream_id(),
                            true, channel.getName());
                    // The channel model is changed inside the background step, so other holders of
                    // this object see the new flag.
                    channel.setFavourite(true);
                } else {
                    AppDatabase.getInstance(context).setFavourite(
                            channel.getConnection_id(),
                            channel.getStream_id(),
                            false, channel.getName());
                    channel.setFavourite(false);
                }

                return null;
            }

            @Override
            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                // Writes the changed model back at the same position unless the item there wraps
                // it. The row is not re-bound; only the icon is updated.
                if (!LiveTVActivity.isEpgChannel(channelList.get(position))) {
                    channelList.set(position, channel);
                }

                // Only the favourite icon is toggled here; the rest of the row keeps what it
                // showed.
                if (type.equalsIgnoreCase("add")) {
                    channelHolder.favouriteIcon.setVisibility(View.VISIBLE);
                } else {
                    channelHolder.favouriteIcon.setVisibility(View.GONE);
                }

                // The listener gets onFavouriteAdded for every change and onFavouriteRemoved in
                // addition only when the change was a removal.
                if (listener != null) {
                    listener.onFavouriteAdded(position);
                }
                if (listener != null&&!type.equalsIgnoreCase("add")) {
                    listener.onFavouriteRemoved(position);
                }
                // A FavouriteChangedEvent is posted after the listener calls, for both adding and
                // removing.
                EventBus.getDefault().post(new FavouriteChangedEvent());
            }
        }.execute();
        // Cloud sync runs only when the remote config exists and its cloud_recent_fav value equals
        // "true" exactly.
        if (remoteConfig == null || remoteConfig.getCloud_recent_fav() == null || !remoteConfig.getCloud_recent_fav().equals("true")) {

            return;
        }

        sendFavouriteToServer(type.equalsIgnoreCase("add"), channel);
    }

    /**
     * Stores the channel and direction in the shared fields that favouriteCallback.buildRequest
     * reads, then posts to the cloud URL; an empty URL or a missing connection stops before any
     * request.
     */
    private void sendFavouriteToServer(boolean isAddFav, LiveChannelModel channel) {
        currentChannel = channel;
        addingFavourite = isAddFav;
        String auth_url = remoteConfig.getCloud_recent_fav_url();
        if (auth_url == null || auth_url.equals("") || remoteConfig == null || connectionInfo == null) {
            return;
        }
        // The request body comes from the callback's buildRequest, not from an argument here.
        new CloudSyncTask(context,CloudSyncTask.POST, auth_url,null, favouriteCallback).execute();
    }

    /**
     * Callback for the favourite request: the response, stream and start handlers do nothing, the
     * headers are null, and success or error only clears addingFavourite.
     */
    ApiCallback favouriteCallback = new ApiCallback() {
        @Override
        public void onResponse(String result) {}

        @Override
        public void onStream(@Nullable InputStream is) {

        }

        @Override
        public HashMap<String, String> getHeaders() {
            return null;
        }

        @Override
        public void onSuccess() {
            addingFavourite = false;
        }

        @Override
        public void onError(String reason, int requestCode) {
            addingFavourite = false;

        }

        @Override
        public void onStart() {
        }

        @SuppressLint("StaticFieldLeak")
        @Override
        public RequestBody buildRequest() {
            // Multipart form with the account's name, URL, username and password and the channel's
            // stream type and connection ID. The stream ID is prefixed, so ID 1234 is sent as
            // "favorite_1234", and reqtype is "add" or "del" from addingFavourite at the moment
            // the body is built.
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
                    .addFormDataPart("id", "")
                    .addFormDataPart("reqtype", addingFavourite ? "add" : "del")
                    .build();
        }

    };

    @SuppressLint("StaticFieldLeak")
    private void removeFromRecent(LiveChannelModel channel, int position) {

        new BackgroundTask<Void, Void>() {

            @Override
            public Void doInBackground(Void... params) {
                AppDatabase.getInstance(context).deleteRecent(channel.getConnection_id(),
                        channel.getStream_id(), "live");
                return null;
            }

            @Override
            public void onPostExecute(Void unused) {
                super.onPostExecute(unused);

                if (listener != null) {
                    listener.onRecentRemoved(position);
                }


            }
        }.execute();
    }

    @SuppressLint("StaticFieldLeak")
    private void showPopupMenu(View view, final ChannelViewHolder channelHolder, final LiveChannelModel channel, final  BaseModel liveTVWithEpg, final int position) {

        new BackgroundTask<Void, Void>() {
            private List<ExternalPlayerModel> externalPlayers;

            @Override
            public void onPostExecute(Void unused) {
                super.onPostExecute(unused);
                buildLongPressMenu(view, externalPlayers, channelHolder, liveTVWithEpg, channel, position);

            }

            @Override
            public Void doInBackground(Void... voids) {
                externalPlayers = AppDatabase.getInstance(context).getExternalPlayers();
                return null;
            }
        }.execute();
    }

    @SuppressLint("StaticFieldLeak")
    private void updateCatchUpIcon(LiveChannelModel channel, ChannelViewHolder channelHolder) {

        new BackgroundTask<Void, Void>() {
            private boolean isRecording = false;

            @Override
            public Void doInBackground(Void... voids) {
                isRecording = AppDatabase.getInstance(context).isCatchUpChannel(channel.getConnection_id(), channel.getName());
                return null;
            }

            @Override
            public void onPostExecute(Void unused) {
                super.onPostExecute(unused);
                if (isRecording) {
                    channelHolder.recordingIcon.setVisibility(View.VISIBLE);
                } else {
                    channelHolder.recordingIcon.setVisibility(View.GONE);


                }
            }
        }.execute();
    }

    /**
     * Safe to call before any menu was shown, because the popup field is null until then.
     */
    public void dismissPopup() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    /**
     * Builds the option labels in a fixed order, with each option shown only when its condition
     * holds, then shows them under the long-pressed view. onPopupItemSelected later matches the
     * clicked label against the same strings.
     */
    private void buildLongPressMenu(View output, List<ExternalPlayerModel> mExternalList, ChannelViewHolder channelHolder, BaseModel liveTVWithEpg, LiveChannelModel liveTVModel, int adapterPosition) {
       // Opening a new menu closes the previous one.
       if(popupWindow!=null){
           popupWindow.dismiss();
       }
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupLayout = inflater.inflate(R.layout.layout_popup, null);
        RemoteConfigModel remoteConfig = MyApplication.getRemoteConfig();
        RecyclerView recyclerPopup = popupLayout.findViewById(R.id.recycler_popup);
        recyclerPopup.setLayoutManager(new LinearLayoutManager(context));
        // The popup is created focusable, so key input goes to its list while it is open.
        popupWindow = new PopupWindow(popupLayout, (int) context.getResources().getDimension(R.dimen.popup_dialog_width), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        ArrayList<String> list = new ArrayList<>();
        // Recording is offered only when the remote config's recording value equals "true",
        // ignoring case.
        if (remoteConfig != null && remoteConfig.getRecording() != null && remoteConfig.getRecording().equalsIgnoreCase("true")) {

            list.add(context.getString(R.string.dialog_start_recording));
        }
        // The archive and favourite entries are worded from the channel's current flags, so
        // exactly one of add or remove appears for each.
        if (liveTVModel != null) {

            if (!liveTVModel.isChannelarchive()) {
                list.add(context.getString(R.string.str_addarchive));
            } else {
                list.add(context.getString(R.string.str_removearchive));
            }
            if (liveTVModel.isFavourite()) {
                list.add(context.getString(R.string.str_remove_from_favourite));
            } else {
                list.add(context.getString(R.string.str_add_to_favourite));
            }
        }
        if (remoteConfig != null && remoteConfig.isCloudTimeShift()) {
            if (context instanceof LiveTVActivity) {
                list.add(context.getString(R.string.str_cloud_time_shift));
            }
        }
        // Cloud catch-up needs the config flag, the live TV screen as host and a channel whose
        // tv_archive is "1".
        if (remoteConfig != null && remoteConfig.isCloudcatchup() && (context instanceof LiveTVActivity) && liveTVModel != null && "1".equals(liveTVModel.getTv_archive())) {
            list.add(context.getString(R.string.str_cloud_catchup));
        }
        if (remoteConfig != null) {
            if (remoteConfig.isDefault_play()) {
                // The default-channel option appears only for the default layouts L4, L5 and L6.
                if (remoteConfig.getTheme_default_layout().equals("L4") || remoteConfig.getTheme_default_layout().equals("L5") || remoteConfig.getTheme_default_layout().equals("L6")) {
                    list.add(context.getString(R.string.str_default_channel));
                }
            }
        }
        // Remove-from-recent appears only in the search/history screen when its media type is
        // "universal_history".
        if (context instanceof UniversalSearchHistoryLiveActivity) {
            if (((UniversalSearchHistoryLiveActivity) context).mediaType.equals("universal_history")) {
                list.add(context.getString(R.string.longpressed_popup_remove_from_recent));
            }
        }

        if (AppConstants.CAST_SUPPORT != null) {
            list.add(context.getString(R.string.longpressed_popup_play_with_cast));
        }


        // Each stored external player is listed by package name except the one currently selected;
        // these labels are later recognised by containing a ".".
        if (mExternalList != null) {
            String currentPackage = MyApplication.getInstance().getPrefManager().getSelectedPlayer();
            for (int i = 0; i < mExternalList.size(); i++) {
                ExternalPlayerModel externalPlayerModel = mExternalList.get(i);
                if (!currentPackage.equals(externalPlayerModel.getPlayer_package_name())) {
                    list.add(externalPlayerModel.getPlayer_package_name());
                }

            }
        }

        // Reporting needs the report permission from the config and a connection of type "portal"
        // or "onestream", compared ignoring case.
        if (UtilMethods.hasReportPermission(remoteConfig) && (connectionInfo.getType().equalsIgnoreCase("portal") || connectionInfo.getType().equalsIgnoreCase("onestream"))) {
            list.add(context.getString(R.string.channel_reporting));
        }
        // Close is added last; picking it matches no action and just dismisses the popup.
        list.add(context.getString(R.string.popup_close));

        // The click callback gets the same list object, so position1 indexes the labels built
        // above.
        recyclerPopup.setAdapter(new OptionsAdapter(context, list, (popupHolder, position1) -> onPopupItemSelected(list, liveTVModel, channelHolder, adapterPosition, liveTVWithEpg, popupHolder, position1)));
        if (popupWindow != null && output != null) {
            popupWindow.showAsDropDown(output, 0, 0);
        }
    }

    /**
     * Works out a stream URL first and then dispatches on the clicked label. A stream ID that
     * already contains "http" is used as the URL directly and leaves connectionInfoModel null, so
     * recording and casting, which need both, do nothing for such channels.
     */
    private void onPopupItemSelected(ArrayList<String> list, LiveChannelModel liveTVModel, ChannelViewHolder channelHolder, int adapterPosition, BaseModel liveTVWithEpg, OptionsAdapter.PopupViewHolder popupHolder, int position1) {
            String clickText = list.get(position1);
            String url = null;
            ConnectionInfoModel connectionInfoModel = null;
            if (liveTVModel.getStream_id().contains("http")) {
                url = liveTVModel.getStream_id();
            } else {
                // The connection comes from the host activity's field; hosts other than these two
                // leave it null and give no built URL.
                if (context instanceof LiveTVActivity) {
                    connectionInfoModel = ((LiveTVActivity) context).connectionInfo;
                } else if (context instanceof UniversalSearchHistoryLiveActivity) {
                    connectionInfoModel = ((UniversalSearchHistoryLiveActivity) context).connectionInfo;
                }
                if (connectionInfoModel != null) {
                    // Builds a live m3u8 URL for the stream ID, passing the channel's own TS and
                    // m3u8 links along.
                    url = AppUtils.buildStreamUrl(context, connectionInfoModel, "live", liveTVModel.getStream_id(), "m3u8", liveTVModel.getLinkTS(), liveTVModel.getLinkM3u8());
                }
            }
            if (clickText.equals(context.getString(R.string.longpressed_popup_play))) {
            } else if (clickText.equals(context.getString(R.string.dialog_start_recording))) {
                if (url != null && connectionInfoModel != null) {
                    startRecording(liveTVModel, liveTVModel.getName(), url, connectionInfoModel, context);
                }
            } else if (clickText.equals(context.getString(R.string.str_remove_from_favourite))) {
                updateFavourite("remove", liveTVModel, channelHolder, adapterPosition);
            } else if (clickText.equals(context.getString(R.string.str_add_to_favourite))) {
                updateFavourite("add", liveTVModel, channelHolder, adapterPosition);
            } else if (clickText.equals(RequestNames.INTERNAL_PLAYER) || clickText.contains(".") || clickText.equals(RequestNames.EXTERNAL_PLAYER_ONE) || clickText.equals(RequestNames.EXTERNAL_PLAYER_TWO)) {
                if (listener != null) {
                    // The listener is told isExternal false for the three named player constants
                    // and true for a package name.
                    if (clickText.equals(RequestNames.INTERNAL_PLAYER) || clickText.equals(RequestNames.EXTERNAL_PLAYER_ONE) || clickText.equals(RequestNames.EXTERNAL_PLAYER_TWO)) {
                        listener.onPopupItemClicked(channelHolder, liveTVModel, adapterPosition, clickText, false);
                    } else {
                        listener.onPopupItemClicked(channelHolder, liveTVModel, adapterPosition, clickText, true);
                    }
                }
            } else if (clickText.equals(context.getString(R.string.longpressed_popup_play_with_cast))) {
                if (url != null && connectionInfoModel != null) {
                    AppUtils.castStream(context, connectionInfoModel, liveTVModel);
                }
            } else if (clickText.equals(context.getString(R.string.longpressed_popup_remove_from_recent))) {
                removeFromRecent(liveTVModel, adapterPosition);
            } else if (clickText.equals(context.getString(R.string.str_cloud_time_shift))) {
                if (context instanceof LiveTVActivity) {
                    showExternalPluginWarning(connectionInfoModel, liveTVWithEpg);
                }
            } else if (clickText.equals(context.getString(R.string.str_cloud_catchup))) {
                if (context instanceof LiveTVActivity) {
                    ((LiveTVActivity) context).updateChannelInfo(liveTVWithEpg);
                }
            } else if (clickText.equals(context.getString(R.string.str_default_channel))) {
                // Marks the channel as the default one for playback in the database and on the
                // server.
                markDefaultChannel(liveTVModel);
            } else if (clickText.equals(context.getString(R.string.str_addarchive))) {
                updateArchive("add", liveTVModel, channelHolder, adapterPosition, liveTVWithEpg);
            } else if (clickText.equals(context.getString(R.string.str_removearchive))) {
                updateArchive("remove", liveTVModel, channelHolder, adapterPosition, liveTVWithEpg);
            } else if (clickText.equals(context.getString(R.string.channel_reporting))) {
                // Closes the menu before reporting, since the report flow may open its own screen.
                popupWindow.dismiss();
                // Casts the context to Activity to check whether it is destroyed; a missing
                // connection or a destroyed host shows a generic error toast instead of reporting.
                if (connectionInfoModel == null || ((Activity) context).isDestroyed()) {
                    Toast.makeText(MyApplication.getContext(), "" + MyApplication.getContext().getResources().getString(R.string.str_error_unknown), Toast.LENGTH_SHORT).show();
                } else {
                    new ChannelReporter().report(liveTVModel, connectionInfoModel, context);
                }
            }

            // Every choice, including Close and labels that match nothing, ends by dismissing the
            // popup.
            popupWindow.dismiss();
    }

    @SuppressLint("StaticFieldLeak")
    private void updateArchive(String type, LiveChannelModel channel, ChannelViewHolder channelHolder, int position, BaseModel liveTVWithEpg) {
        new BackgroundTask<Void, Void>() {
            private LiveChannelWithEpgModel epgModel = null;

            @Override
            public Void doInBackground(Void... params) {

                if (type.equalsIgnoreCase("add")) {
                    AppDatabase.getInstance(context).setChannelArchive(channel.getConnection_id(), channel.getStream_id(), true, channel.getName());
                    channel.setChannelarchive(true);

                } else {
                    AppDatabase.getInstance(context).setChannelArchive(channel.getConnection_id(), channel.getStream_id(), false, channel.getName());
                    channel.setChannelarchive(false);
                }
                if (liveTVWithEpg != null) {
                    LiveChannelModel liveTVModel;
                    if (LiveTVActivity.isEpgChannel(liveTVWithEpg)) {
                        epgModel = (LiveChannelWithEpgModel) liveTVWithEpg;
                    } else {
                        liveTVModel = (LiveChannelModel) liveTVWithEpg;
                        epgModel = new LiveChannelWithEpgModel();
                        epgModel.setLiveTVModel(liveTVModel);
                        // The wrapper made here is not put into the list; the list gets the
                        // original entry back in the post step.
                        epgModel.setEpg_list(AppDatabase.getInstance(context).getEpgList(liveTVModel.getEpg_channel_id()));
                    }
                }
                return null;
            }

            @Override
            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // For a plain channel the wrapper holds the same model object, so setting the flag
                // again here changes the same object that was already updated.
                if (epgModel != null) {
                    if (type.equalsIgnoreCase("add")) {
                        channelHolder.archiveIcon.setVisibility(View.VISIBLE);
                        epgModel.getLiveTVModel().setChannelarchive(true);
                        channelList.set(position, liveTVWithEpg);
                        notifyItemChanged(position);
                    } else {
                        epgModel.getLiveTVModel().setChannelarchive(false);
                        channelList.set(position, liveTVWithEpg);
                        channelHolder.archiveIcon.setVisibility(View.GONE);
                        notifyItemChanged(position);
                    }
                }
            }
        }.execute();
    }

    /**
     * Opens the settings screen with the plugin request extras used by the recording helpers,
     * under its own reqfor label.
     */
    private void openPluginSettings(ConnectionInfoModel connectionInfo) {
        Intent i = new Intent(context, SettingsFragmentActivity.class);
        i.putExtra("req_name", RequestNames.RECORDING_PLUGIN);
        i.putExtra("req_tag", 12);
        i.putExtra("connectionInfoModel", connectionInfo);
        i.putExtra("reqfor", "Purple MX Plugin");
        context.startActivity(i);
    }


    /**
     * Unlike the favourite path, this sends without checking the cloud_recent_fav flag; it needs
     * only a non-empty URL and a connection.
     */
    private void setAsDefaultOnServer(LiveChannelModel channel) {
        currentChannel = channel;
        String auth_url = remoteConfig.getCloud_recent_fav_url();
        if (auth_url == null || auth_url.equals("") || remoteConfig == null || connectionInfo == null) {
            return;
        }
        new CloudSyncTask(context,CloudSyncTask.POST, auth_url,null, defaultPlayCallback).execute();
    }

    /**
     * Callback for the default-play request. Its success and error handlers also clear
     * addingFavourite, the flag the favourite request reads.
     */
    ApiCallback defaultPlayCallback = new ApiCallback() {
        @Override
        public void onResponse(String result) {

        }

        @Override
        public void onStream(@Nullable InputStream is) {

        }

        @Override
        public HashMap<String, String> getHeaders() {
            return null;
        }

        @Override
        public void onSuccess() {
            addingFavourite = false;
        }

        @Override
        public void onError(String reason, int requestCode) {
            addingFavourite = false;

        }

        @Override
        public void onStart() {
        }

        @SuppressLint("StaticFieldLeak")
        @Override
        public RequestBody buildRequest() {
            // Same form as the favourite request, but type is "defaultplay", fav is "false",
            // reqtype is always "add" and the stream ID is prefixed, so 1234 becomes
            // "defaultplay_1234".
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
                    .addFormDataPart("id", "")
                    .addFormDataPart("reqtype", "add")
                    .build();
        }
    };

    @SuppressLint("StaticFieldLeak")
    public void playCatchupProgram(ConnectionInfoModel connectionInfo, BaseModel liveTVWithEpg) {

        new BackgroundTask<Void, Void>() {
            private LiveChannelWithEpgModel epgModel = null;
            private String catchupUrl = null;
            private XstreamUserInfoModel xstreamUserInfoModel;

            @Override
            public void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if (epgModel != null && xstreamUserInfoModel != null) {
                    LiveChannelModel liveTVModel = epgModel.getLiveTVModel();

                    if (epgModel.getEpg_list() != null && epgModel.getEpg_list().size() > 0) {
                        int availableCatchup = 0;
                        for (int i = 0; i < epgModel.getEpg_list().size(); i++) {
                            EPGModel programme = epgModel.getEpg_list().get(i);
                            // Picks the first programme in list order whose end time is later than
                            // now; the counter and the break both stop the loop after that one.
                            if (programme.getEnd_time() > System.currentTimeMillis() && availableCatchup <= 0) {
                                availableCatchup++;
                                long start_milli = programme.getStart_time();
                                long end_milli = programme.getEnd_time();
                                // A start or end of -1 means the time is unknown, and no URL is
                                // built.
                                if (start_milli != -1 && end_milli != -1) {
                                    // Integer division truncates to whole minutes; 20:00 to 21:30
                                    // gives 90, and 89.5 minutes gives 89.
                                    long duration = (end_milli - start_milli) / (60 * 1000);
                                    // The start time is formatted in the account's timezone, as
                                    // the server expects for the start parameter.
                                    String startTime = UtilMethods.formatTime(start_milli, xstreamUserInfoModel.getTimezone());
                                    UtilMethods.logDebug("catchplay12_start_milli", String.valueOf(start_milli));
                                    UtilMethods.logDebug("catchplay12_getProgramme_title", String.valueOf(programme.getProgramme_title()));
                                    UtilMethods.logDebug("catchplay12_duration", String.valueOf(duration));
                                    UtilMethods.logDebug("catchplay12_startTime", String.valueOf(startTime));

                                    String what = MyApplication.getInstance().getPrefManager().getCatchup();
                                    if (connectionInfo != null) {
                                        // Username and password are URI-encoded; stream ID, start
                                        // and duration are added as they are.
                                        catchupUrl = connectionInfo.getDomain_url() + "/streaming/timeshift.php?username=" + Uri.encode(connectionInfo.getUsername()) + "&password=" + Uri.encode(connectionInfo.getPassword()) +
                                                "&stream=" + liveTVModel.getStream_id() + "&start=" + startTime + "&duration=" + duration;

                                        // A catch-up preference other than the three named player
                                        // constants is treated as an external player's package
                                        // name.
                                        if (!what.equals(RequestNames.INTERNAL_PLAYER) && !what.equals(RequestNames.EXTERNAL_PLAYER_ONE) && !what.equals(RequestNames.EXTERNAL_PLAYER_TWO)) {
                                            playOnExternalPlayer(catchupUrl, what);
                                        } else {
                                            UtilMethods.logDebug("catchplay12_url", String.valueOf(catchupUrl));
                                            PlayerModel model = new PlayerModel();
                                            model.setMedia_name(liveTVModel.getName());
                                            model.setMedia_url(catchupUrl);
                                            model.setWhat(what);
                                            model.setUser_agent(liveTVModel.getUser_agent());
                                            Intent intent = new Intent(context, VideoPlayerActivity.class);
                                            intent.putExtra("player_model", model);
                                            intent.putExtra("whatfrom", "catchup");
                                            Bundle bundle = new Bundle();
                                            // The connection is passed as JSON inside a bundle,
                                            // beside the player model and the stream ID.
                                            bundle.putString("connectionInfoModel1", new Gson().toJson(connectionInfo));
                                            intent.putExtra("bundledata", bundle);
                                            intent.putExtra("Stream_ids", liveTVModel.getStream_id());
                                            context.startActivity(intent);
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
                xstreamUserInfoModel = connectionInfo != null ? AppDatabase.getInstance(context).getXstreamUserInfo(connectionInfo.getUid()) : null;
                UtilMethods.logDebug("catchplay12_xstreamUserInfoModel", String.valueOf(xstreamUserInfoModel));
                if (liveTVWithEpg != null) {
                    LiveChannelModel liveTVModel;
                    if (LiveTVActivity.isEpgChannel(liveTVWithEpg)) {
                        epgModel = (LiveChannelWithEpgModel) liveTVWithEpg;
                    } else {
                        liveTVModel = (LiveChannelModel) liveTVWithEpg;
                        epgModel = new LiveChannelWithEpgModel();
                        epgModel.setLiveTVModel(liveTVModel);
                        epgModel.setEpg_list(AppDatabase.getInstance(context).getEpgList(liveTVModel.getEpg_channel_id()));
                    }
                }

                return null;
            }
        }.execute();

    }

    @SuppressLint("StaticFieldLeak")
    public void playTimeShiftExternal(ConnectionInfoModel connectionInfo, BaseModel liveTVWithEpg, String player_pkg) {

        new BackgroundTask<Void, Void>() {
            private LiveChannelWithEpgModel epgModel = null;
            private String catchupUrl = null;
            private XstreamUserInfoModel xstreamUserInfoModel;

            @Override
            public void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            public Void doInBackground(Void... voids) {
                xstreamUserInfoModel = connectionInfo != null ? AppDatabase.getInstance(context).getXstreamUserInfo(connectionInfo.getUid()) : null;
                UtilMethods.logDebug("catchplay12_xstreamUserInfoModel", String.valueOf(xstreamUserInfoModel));
                if (liveTVWithEpg != null) {
                    LiveChannelModel liveTVModel;
                    if (LiveTVActivity.isEpgChannel(liveTVWithEpg)) {
                        epgModel = (LiveChannelWithEpgModel) liveTVWithEpg;
                    } else {
                        liveTVModel = (LiveChannelModel) liveTVWithEpg;
                        epgModel = new LiveChannelWithEpgModel();
                        epgModel.setLiveTVModel(liveTVModel);
                        epgModel.setEpg_list(AppDatabase.getInstance(context).getEpgList(liveTVModel.getEpg_channel_id()));
                    }
                }

                return null;
            }

            @Override
            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if (epgModel != null && xstreamUserInfoModel != null) {
                    LiveChannelModel liveTVModel = epgModel.getLiveTVModel();

                    if (epgModel.getEpg_list() != null && epgModel.getEpg_list().size() > 0) {
                        int availableCatchup = 0;
                        for (int i = 0; i < epgModel.getEpg_list().size(); i++) {
                            EPGModel programme = epgModel.getEpg_list().get(i);
                            if (programme.getEnd_time() > System.currentTimeMillis() && availableCatchup <= 0) {
                                availableCatchup++;
                                long start_milli = programme.getStart_time();
                                long end_milli = programme.getEnd_time();
                                if (start_milli != -1 && end_milli != -1) {
                                    long duration = (end_milli - start_milli) / (60 * 1000);
                                    String startTime = UtilMethods.formatTime(start_milli, xstreamUserInfoModel.getTimezone());
                                    UtilMethods.logDebug("catchplay12_start_milli", String.valueOf(start_milli));
                                    UtilMethods.logDebug("catchplay12_getProgramme_title", String.valueOf(programme.getProgramme_title()));
                                    UtilMethods.logDebug("catchplay12_duration", String.valueOf(duration));
                                    UtilMethods.logDebug("catchplay12_startTime", String.valueOf(startTime));

                                    String what = MyApplication.getInstance().getPrefManager().getCatchup();
                                    if (connectionInfo != null) {
                                        catchupUrl = connectionInfo.getDomain_url() + "/streaming/timeshift.php?username=" + Uri.encode(connectionInfo.getUsername()) + "&password=" + Uri.encode(connectionInfo.getPassword()) +
                                                "&stream=" + liveTVModel.getStream_id() + "&start=" + startTime + "&duration=" + duration;
                                        playOnExternalPlayer(catchupUrl, player_pkg);


                                    }
                                }
                                break;
                            }

                        }
                    }


                }
            }
        }.execute();

    }

    /**
     * If the plugin player is not installed, a warning dialog is shown unless it was accepted
     * before, in which case catch-up plays right away. Cancel plays through playCatchupProgram and
     * OK opens the plugin settings, and both record the warning as accepted. With the plugin
     * installed, time shift goes straight to it.
     */
    private void showExternalPluginWarning(ConnectionInfoModel connectionInfo, BaseModel liveTVWithEpg) {

        if (!AppUtils.isAppInstalled(context, AppConstants.PLUGIN_PACKAGE_PLAYER)) {
            Dialog dialog = new Dialog(context, R.style.ThemeDialog);
            dialog.setContentView(R.layout.dialog_delete_alert);
            TextView instruction = dialog.findViewById(R.id.text_instruction);
            TextView okButton = dialog.findViewById(R.id.btn_ok);
            TextView cancelButton = dialog.findViewById(R.id.btn_cancel);
            instruction.setText(context.getResources().getString(R.string.external_plugin_warning));
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MyApplication.getInstance().getPrefManager().setWarningAccepted(true);
                    dialog.dismiss();
                    playCatchupProgram(connectionInfo, liveTVWithEpg);
                }
            });
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MyApplication.getInstance().getPrefManager().setWarningAccepted(true);
                    dialog.dismiss();
                    openPluginSettings(connectionInfo);
                }
            });
            // The dialog fills the screen, and the layout is set before it is shown.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            if (!MyApplication.getInstance().getPrefManager().isWarningAccepted()) {
                dialog.show();
            } else {
                playCatchupProgram(connectionInfo, liveTVWithEpg);
            }

        } else {

            playTimeShiftExternal(connectionInfo, liveTVWithEpg, AppConstants.PLUGIN_PACKAGE_PLAYER);
        }

    }

    @SuppressLint("StaticFieldLeak")
    private void loadCurrentEpg(LiveChannelWithEpgModel channel, ChannelViewHolder channelHolder) {
        new BackgroundTask<Void, Void>() {
            private EPGModel currentProgramme;

            @Override
            public Void doInBackground(Void... voids) {
                if (channel.getEpg_list() != null) {
                    for (int i = 0; i < channel.getEpg_list().size(); i++) {
                        EPGModel epgID = channel.getEpg_list().get(i);
                        if (epgID.getEnd_time() > System.currentTimeMillis()) {
                            currentProgramme = epgID;
                            break;
                        }

                    }
                }

                return null;
            }

            @Override
            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if (currentProgramme != null) {
                    channelHolder.currentEpgProgramme.setText(currentProgramme.getProgramme_title());

                    // The programme title is visible only when the live TV screen's current
                    // fragment is the full-screen one; elsewhere it stays hidden.
                    if (context instanceof LiveTVActivity && (((LiveTVActivity) context).currentFragment instanceof LiveFullScreenFragment)) {
                        channelHolder.currentEpgProgramme.setVisibility(View.VISIBLE);
                    } else {
                        channelHolder.currentEpgProgramme.setVisibility(View.GONE);
                    }
                    // In classic mode the bar's max is the programme length in ms and its progress
                    // the elapsed ms; a 60-minute programme 15 minutes in gives max 3,600,000 and
                    // progress 900,000. Outside classic mode the detail layout keeps its layout
                    // default.
                    if (isClassic) {
                        long programmeStart = currentProgramme.getStart_time();
                        long duration = currentProgramme.getEnd_time() - programmeStart;
                        long currentDuration = System.currentTimeMillis() - programmeStart;
                        channelHolder.epgProgress.setMax((int) duration);
                        channelHolder.epgProgress.setProgress((int) currentDuration);
                        channelHolder.epgDetailLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    channelHolder.epgDetailLayout.setVisibility(View.GONE);
                    channelHolder.currentEpgProgramme.setVisibility(View.GONE);
                }
            }
        }.execute();

    }

    @SuppressLint("StaticFieldLeak")
    public ClassicChannelAdapter2(Context mContext, List<BaseModel> mList, BaseModel currentPlayingChannel,
                                  boolean isClassic, OnChannelActionListener listener, ConnectionInfoModel connectionInfo, View layoutView) {
        context = mContext;
        channelList = mList;
        this.listener = listener;
        this.layoutView = layoutView;
        this.isClassic = isClassic;
        this.currentPlayingChannel = currentPlayingChannel;
        inflater = LayoutInflater.from(mContext);
        Set<String> recordingsNameList = MyApplication.getInstance().getPrefManager().getRecordingNames();
        // The set is copied into a list, so later changes to the stored set do not reach this
        // adapter.
        recordingNames = new ArrayList<>(recordingsNameList);
        UtilMethods.logDebug("currentRecording123_", Arrays.toString(new List[]{recordingNames}));
        this.connectionInfo = connectionInfo;
    }


    /**
     * A null URL is ignored; otherwise the URL goes to the given external package.
     */
    private void playOnExternalPlayer(String url, String player_package) {
        if (url != null) {
            AppUtils.launchExternalPlayer(context, player_package, url);
        }
    }

    /**
     * Host callbacks for row selection, popup player choices and favourite or recent changes, each
     * given the adapter position involved.
     */
    public interface OnChannelActionListener {
        /**
         * Called after the clicked row has been marked selected.
         */
        void onItemSelected(RecyclerView.ViewHolder holder, LiveChannelModel channelModel, int position);

        /**
         * type is the clicked label; isExternal is true when that label is an external player's
         * package name.
         */
        void onPopupItemClicked(RecyclerView.ViewHolder holder, LiveChannelModel channelModel, int position, String type, boolean isExternal);

        /**
         * Called after every favourite change, whether it was an add or a removal.
         */
        void onFavouriteAdded(int position);
       /**
        * Called after onFavouriteAdded, and only when the favourite was removed.
        */
       void onFavouriteRemoved(int position);

        /**
         * Called after the recent entry is deleted from the database; the adapter's list is left
         * for the host to change.
         */
        void onRecentRemoved(int position);

    }
}
