package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.prime.tv.player.R;
import com.zalnotec.androidx.videoplayer.MyApplication;
import com.zalnotec.androidx.videoplayer.activities.NewTVLoginOptionActivity;
import com.zalnotec.androidx.videoplayer.activities.VideoPlayerActivity;
import com.zalnotec.androidx.videoplayer.database.AppDatabase;
import com.zalnotec.androidx.videoplayer.models.BaseModel;
import com.zalnotec.androidx.videoplayer.models.ConnectionInfoModel;
import com.zalnotec.androidx.videoplayer.models.HistoryModel;
import com.zalnotec.androidx.videoplayer.models.PlayerModel;
import com.zalnotec.androidx.videoplayer.models.RemoteConfigModel;
import com.zalnotec.androidx.videoplayer.models.SeriesInfoModel;
import com.zalnotec.androidx.videoplayer.models.SeriesModel;
import com.zalnotec.androidx.videoplayer.models.VodModel;
import com.zalnotec.androidx.videoplayer.utils.UtilMethods;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class AppUtils {

    /** Shows the app's image named by key (the bundled drawable given). */
    public static void loadImage(Context context, String key, ImageView imageView, int drawableRes) {
        imageView.setImageResource(drawableRes);
    }

    /** Login from a phone by QR code is offered on TVs. */
    public static boolean isQrLoginSupported(Context context) {
        return isTvDevice(context);
    }

    /** True on a TV: the device runs in television UI mode. */
    public static boolean isTvDevice(Context context) {
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_TYPE_MASK)
                == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    /** Guide times as hours and minutes, 24-hour or 12-hour as chosen in settings, else as the device is set. */
    public static SimpleDateFormat createTimeFormat(Context context) {
        Boolean is24 = MyApplication.getInstance().getPrefManager().isTime24Hour();
        return new SimpleDateFormat((is24 != null ? is24 : DateFormat.is24HourFormat(context)) ? "HH:mm" : "hh:mm a", Locale.getDefault());
    }

    /**
     * A stream's address: a playlist's own link (the .m3u8 one when asked for it), else the
     * account's server path type/username/password/id.extension (a 24/7 channel, type "247", is
     * on the live path).
     */
    public static String buildStreamUrl(Context context, ConnectionInfoModel connection, String type, String streamId,
                                        String extension, String linkTS, String linkM3u8) {
        type = "247".equals(type) ? "live" : type;
        // A live stream takes the stream format chosen in settings; Auto keeps the extension given.
        String format = MyApplication.getInstance().getPrefManager().getStreamFormat();
        if ("live".equals(type) && !RequestNames.FORMAT_AUTO.equals(format)) {
            extension = format;
        }
        if ("playlist".equalsIgnoreCase(connection.getType())) {
            return "m3u8".equals(extension) && linkM3u8 != null ? linkM3u8 : linkTS;
        }
        return connection.getDomain_url() + "/" + type + "/" + connection.getUsername() + "/"
                + connection.getPassword() + "/" + streamId + "." + extension;
    }

    /** This install's id, sent to the player SDK. */
    public static String getClientId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
    /** The connection's name. */
    public static void setAccountName(TextView textView, ConnectionInfoModel connection) {
        textView.setText(connection.getFriendly_name());
    }

    /** A rewarded unlock is offered while its view shows. */
    public static boolean isRewardedAdReady(View rewardedAd) {
        return rewardedAd.isShown();
    }

    /** Offers the rewarded unlock: yes opens it. */
    public static void showRewardedUnlockDialog(Activity activity, String header, String text, View rewardedAd) {
        new AlertDialog.Builder(activity)
                .setTitle(header)
                .setMessage(text)
                .setPositiveButton(R.string.yes, (dialog, which) -> rewardedAd.performClick())
                .setNegativeButton(R.string.no, null)
                .show();
    }

    /** Opens the saved accounts to choose another, in place of this screen's task. */
    public static void switchAccount(Activity activity, ConnectionInfoModel connection, RemoteConfigModel config) {
        SessionManager.openUserList(activity, true);
        activity.finish();
    }

    /** Signs out: the connection no longer opens at start, and the sign-in options replace the app's screens. */
    public static void logout(Activity activity, ConnectionInfoModel connection, RemoteConfigModel config) {
        AppDatabase.getInstance(activity).updateDefault(connection, false);
        MyApplication.getInstance().getPrefManager().setLoggedIn(false);
        activity.startActivity(new Intent(activity, NewTVLoginOptionActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        activity.finish();
    }

    /** An installed app's package name contains this text. */
    public static boolean isAppInstalled(Context context, String packageText) {
        for (ApplicationInfo app : context.getPackageManager().getInstalledApplications(0)) {
            if (app.packageName.contains(packageText)) {
                return true;
            }
        }
        return false;
    }

    /** The app's subscription is paid for. */
    public static boolean isSubscriptionActive(RemoteConfigModel config) {
        return config != null && config.isIs_subscribed();
    }

    /** The provider offers viewing profiles (multi-profile), so a sub-profile's name may stand for the account. */
    public static boolean isSubscriptionEnabled(RemoteConfigModel config) {
        return config != null && com.zalnotec.androidx.videoplayer.activities.CustomLoginActivity.isMultiProfileEnabled(config.getMulti_profile());
    }


    /** Plays a channel in the player app set for every channel (AppConstants.externalPlayerApp). */
    public static void openPlayerDialog(Activity activity, ConnectionInfoModel connection,
                                        com.zalnotec.androidx.videoplayer.models.LiveChannelModel channel) {
        openPlayerDialog(activity, connection, channel.getStream_id(), channel.getLinkTS(), channel.getLinkM3u8());
    }

    private static void openPlayerDialog(Activity activity, ConnectionInfoModel connection, String streamId, String linkTs, String linkM3u8) {
        String url = streamId.contains("http") ? streamId
                : buildStreamUrl(activity, connection, "live", streamId, "ts", linkTs, linkM3u8);
        launchExternalPlayer(activity, AppConstants.externalPlayerApp, url);
    }

    /** Opens the stream in the player app with this package. */
    public static void launchExternalPlayer(Context context, String packageName, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(android.net.Uri.parse(url), "video/*")
                .setPackage(packageName);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.player_not_installed, Toast.LENGTH_SHORT).show();
        }
    }

    /** Casts a live channel (its .m3u8 stream) to the connected cast device; with none, the device list opens. */
    public static void castStream(Context context, ConnectionInfoModel connection,
                                  com.zalnotec.androidx.videoplayer.models.LiveChannelModel channel) {
        com.zalnotec.androidx.videoplayer.activities.LiveTVActivity live =
                (com.zalnotec.androidx.videoplayer.activities.LiveTVActivity) context;
        if (live.castUtils == null) {
            live.castUtils = new com.zalnotec.androidx.videoplayer.utils.CastUtils();
        }
        if (live.castUtils.isDeviceConnected()) {
            live.castUtils.castVideo(buildStreamUrl(context, connection, "live", channel.getStream_id(), "m3u8",
                    channel.getLinkTS(), channel.getLinkM3u8()), channel.getName(), channel.getStream_icon());
        } else {
            live.castUtils.showCastDeviceList(live, null);
        }
    }


    /** Viewing profiles come with the config's multi-profile flag. */
    public static boolean isProfileEnabled(RemoteConfigModel config) {
        return config != null && "true".equalsIgnoreCase(config.getMulti_profile());
    }

    /** Premium features need the app bought (the billing stand-in answers unpaid). */
    public static boolean isPremiumEnabled(RemoteConfigModel config) {
        return config != null && config.isIs_subscribed();
    }

    /** A large screen: at least 600dp on its shorter side. */
    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /** What a player start hands back instead of playing (the PlayerModel, for a cast device). */
    public interface PlaybackCallback {
        void onResult(Object... obj);
    }

    public static void play(Context context, ConnectionInfoModel connection, BaseModel model, String player,
                            PlaybackCallback callback, boolean castConnected) {
        play(context, connection, model, player, callback, castConnected, null);
    }

    /**
     * Plays a movie or an episode (at vodLink when given): in the built-in player, or in the
     * installed player whose package is named; it goes into the connection's history. With a
     * callback, the PlayerModel goes to it instead (when a cast session is connected).
     */
    public static void play(Context context, ConnectionInfoModel connection, BaseModel model, String player,
                            PlaybackCallback callback, boolean castConnected, String vodLink) {
        String url = vodLink;
        String name = "";
        String type = "movie";
        String id = "";
        if (model instanceof VodModel) {
            VodModel movie = (VodModel) model;
            name = movie.getName();
            id = movie.getStream_id();
            if (url == null || url.isEmpty()) {
                url = buildStreamUrl(context, connection, "movie", id, movie.getContainer_extension(), null, null);
            }
        } else if (model instanceof SeriesModel) {
            name = ((SeriesModel) model).getName();
            type = "series";
            id = ((SeriesModel) model).getSeries_id();
        } else if (model instanceof SeriesInfoModel.Episodes) {
            SeriesInfoModel.Episodes episode = (SeriesInfoModel.Episodes) model;
            name = episode.getTitle();
            type = "series";
            id = episode.getSeries_id();
            url = buildStreamUrl(context, connection, "series", episode.getId(), episode.getContainer_extension(), null, null);
        }
        PlayerModel playerModel = new PlayerModel();
        playerModel.setMedia_name(name);
        playerModel.setMedia_url(url);
        playerModel.setWhat(player);
        if (callback != null) {
            if (castConnected) {
                callback.onResult(playerModel);
            } else {
                Toast.makeText(context, R.string.no_cast_device, Toast.LENGTH_SHORT).show();
            }
            return;
        }
        HistoryModel history = new HistoryModel();
        history.setConnection_id(connection.getUid());
        history.setStream_type(type);
        history.setStream_id(id);
        history.setTimedate(String.valueOf(System.currentTimeMillis()));
        new BackgroundTask<Void, Void>() {
            @Override
            public Void doInBackground(Void... voids) {
                AppDatabase.getInstance(context).insertHistory(connection.getUid(), history);
                return null;
            }
        }.execute();
        Intent intent;
        if (player != null && player.contains(".")) {
            intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(url), "video/*").setPackage(player);
        } else {
            intent = new Intent(context, VideoPlayerActivity.class).putExtra("player_model", playerModel);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.player_not_installed, Toast.LENGTH_SHORT).show();
        }
    }



    /** Looks for cast devices (not on TVs): AppConstants.castContext is set when casting is available. */
    public static void initPlayer(Context context) {
        if (AppConstants.castContext == null && !isTvDevice(context)) {
            AppConstants.castContext = CastContext.getSharedInstance(context);
        }
    }

    /** Plays a movie or episode on the connected cast device, if any. */
    public static void playWithCast(Context context, ConnectionInfoModel connection, BaseModel model) {
        CastSession session = AppConstants.castContext == null ? null
                : AppConstants.castContext.getSessionManager().getCurrentCastSession();
        play(context, connection, model, null, obj -> session.getRemoteMediaClient().load(new MediaLoadRequestData.Builder()
                .setMediaInfo(UtilMethods.createMediaInfo(((PlayerModel) obj[0]).getMedia_name(), "", "", 0,
                        ((PlayerModel) obj[0]).getMedia_url(), "video/mp4", "", "", null))
                .setAutoplay(true).build()), session != null && session.isConnected());
    }

    /** Plays the item on the cast device: none is served (the cast stand-in has no session), so nothing plays. */
    public static void castMedia(Context context, ConnectionInfoModel connection, BaseModel item) {
    }

    /** Hands a 24/7 channel's stream to the cast app. */
    public static void castToDevice(Context context, ConnectionInfoModel connection,
                                    com.zalnotec.androidx.videoplayer.models.LiveChannelModel247 channel) {
        launchExternalPlayer(context, AppConstants.CAST_PACKAGE, buildStreamUrl(context, connection, "live",
                channel.getStream_id(), "m3u8", channel.getLinkTS(), channel.getLinkM3u8()));
    }

    /** Adds ("add") a 24/7 channel to the favourites, or removes it, kept in the database. */
    public static void sendFavouriteRequest(String request, com.zalnotec.androidx.videoplayer.models.LiveChannelModel247 channel,
                                            Activity activity) {
        boolean add = "add".equals(request);
        new BackgroundTask<Void, Void>() {
            @Override
            public Void doInBackground(Void... voids) {
                AppDatabase.getInstance(activity).updateFavourite(channel.getConnection_id(), channel.getStream_id(), add, channel.getName());
                return null;
            }
        }.execute();
    }

    /** Plays a 24/7 channel in the player app set for every channel (AppConstants.externalPlayerApp). */
    public static void openPlayerDialog(Activity activity, ConnectionInfoModel connection,
                                        com.zalnotec.androidx.videoplayer.models.LiveChannelModel247 channel) {
        openPlayerDialog(activity, connection, channel.getStream_id(), channel.getLinkTS(), channel.getLinkM3u8());
    }

    /** The permission is granted to the app. */
    public static boolean hasPermission(Context context, String permission) {
        return androidx.core.content.ContextCompat.checkSelfPermission(context, permission)
                == android.content.pm.PackageManager.PERMISSION_GRANTED;
    }

    /** A title as a file name: each run of characters other than letters, digits, '&' and '.' becomes "_". */
    public static String toSafeFileName(String title) {
        return title.replaceAll("[^a-zA-Z0-9&.]+", "_");
    }

    /**
     * Stores a scheduled recording and sets its alarm: at its start RecordingService hands it to
     * the recording plugin.
     */
    public static void saveRecording(Context context, com.zalnotec.androidx.videoplayer.models.RecordingScheduleModel recording,
                                     ConnectionInfoModel connection, boolean is247) {
        long uid = AppDatabase.getInstance(context).insertRecording(recording);
        Intent intent = new Intent(context, com.zalnotec.androidx.videoplayer.services.RecordingService.class).putExtra("uid", uid);
        android.app.PendingIntent pending = android.app.PendingIntent.getBroadcast(context, (int) uid, intent,
                android.app.PendingIntent.FLAG_UPDATE_CURRENT | android.app.PendingIntent.FLAG_IMMUTABLE);
        ((android.app.AlarmManager) context.getSystemService(Context.ALARM_SERVICE))
                .setExactAndAllowWhileIdle(android.app.AlarmManager.RTC_WAKEUP, recording.getStartTime(), pending);
    }

    /**
     * Sets the alarm of a stored reminder of a programme: at its start MyIntentService opens the
     * reminder dialog (DialogMessageActivity) with the channel and programme.
     */
    public static void setReminder(Context context, com.zalnotec.androidx.videoplayer.models.LiveChannelModel channel,
                                   com.zalnotec.androidx.videoplayer.models.EPGModel programme, ConnectionInfoModel connection) {
        setReminder(context, channel.getConnection_id(), channel.getStream_id(), programme, connection);
    }

    private static void setReminder(Context context, long connectionId, String streamId,
                                    com.zalnotec.androidx.videoplayer.models.EPGModel programme, ConnectionInfoModel connection) {
        for (com.zalnotec.androidx.videoplayer.models.LiveChannelModelforsc reminder : AppDatabase.getInstance(context).getAll()) {
            if (reminder.getConnection_id() == connectionId && reminder.getStart_time() == programme.getStart_time()
                    && TextUtils.equals(reminder.getStream_id(), streamId)) {
                com.zalnotec.androidx.videoplayer.models.ModelNotifications notification = new com.zalnotec.androidx.videoplayer.models.ModelNotifications();
                notification.setIsreminder(true);
                Intent intent = new Intent(context, com.zalnotec.androidx.videoplayer.services.MyIntentService.class)
                        .putExtra("connectionInfoModel", connection)
                        .putExtra("uid", reminder.getUid())
                        .putExtra("noti", new com.google.gson.Gson().toJson(notification))
                        .putExtra("liveChannelModelforscstr", new com.google.gson.Gson().toJson(reminder));
                android.app.PendingIntent pending = android.app.PendingIntent.getBroadcast(context, (int) reminder.getUid(), intent,
                        android.app.PendingIntent.FLAG_UPDATE_CURRENT | android.app.PendingIntent.FLAG_MUTABLE);
                ((android.app.AlarmManager) context.getSystemService(Context.ALARM_SERVICE))
                        .setExactAndAllowWhileIdle(android.app.AlarmManager.RTC_WAKEUP, programme.getStart_time(), pending);
            }
        }
    }

    /** The same for a 24/7 channel (its connection and stream id). */
    public static void setReminder(Context context, com.zalnotec.androidx.videoplayer.models.LiveChannelModel247 channel,
                                   com.zalnotec.androidx.videoplayer.models.EPGModel programme, ConnectionInfoModel connection) {
        setReminder(context, channel.getConnection_id(), channel.getStream_id(), programme, connection);
    }

    /** Days as dd-MMM-yyyy in the time zone chosen in settings (reminders are grouped by it). */
    public static SimpleDateFormat createDateFormat(Context context) {
        SimpleDateFormat format = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
        format.setTimeZone(java.util.TimeZone.getTimeZone(MyApplication.getInstance().getPrefManager().getTimeZone()));
        return format;
    }
}
