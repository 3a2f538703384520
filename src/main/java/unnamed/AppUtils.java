package unnamed;

import com.zalnotec.androidx.videoplayer.models.ConnectionInfoModel;
import android.provider.Settings;
import android.text.format.DateFormat;
import java.util.Locale;
import java.text.SimpleDateFormat;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.prime.tv.player.R;
import com.zalnotec.androidx.videoplayer.MyApplication;
import com.zalnotec.androidx.videoplayer.activities.NewTVLoginOptionActivity;
import com.zalnotec.androidx.videoplayer.database.AppDatabase;
import com.zalnotec.androidx.videoplayer.models.ConnectionInfoModel;
import com.zalnotec.androidx.videoplayer.models.RemoteConfigModel;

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

    /** Guide times as hours and minutes, 24-hour or 12-hour as the device is set. */
    public static SimpleDateFormat createTimeFormat(Context context) {
        return new SimpleDateFormat(DateFormat.is24HourFormat(context) ? "HH:mm" : "hh:mm a", Locale.getDefault());
    }

    /**
     * A stream's address: a playlist's own link (the .m3u8 one when asked for it), else the
     * account's server path type/username/password/id.extension.
     */
    public static String buildStreamUrl(Context context, ConnectionInfoModel connection, String type, String streamId,
                                        String extension, String linkTS, String linkM3u8) {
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


    /** Opens an address in an outside player app (by package). */
    public static void launchExternalPlayer(Context context, String packageName, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(android.net.Uri.parse(url), "video/*");
        intent.setPackage(packageName);
        try {
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            android.widget.Toast.makeText(context, R.string.something_went_wrong_toast, android.widget.Toast.LENGTH_LONG).show();
        }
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
}
