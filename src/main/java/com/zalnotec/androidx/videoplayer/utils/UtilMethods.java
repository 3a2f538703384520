package com.zalnotec.androidx.videoplayer.utils;

import android.os.Bundle;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.WindowManager;

import com.zalnotec.androidx.videoplayer.activities.CategoryListActivity;
import com.zalnotec.androidx.videoplayer.activities.LiveTVActivity;
import com.zalnotec.androidx.videoplayer.models.ConnectionInfoModel;
import com.zalnotec.androidx.videoplayer.models.RemoteConfigModel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class UtilMethods {

    /** Full screen, and the screen stays on while the app shows. */
    public static void setupWindow(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /** The VPN settings need the VPN addresses of the config. */
    public static boolean isVpnSupported(RemoteConfigModel config) {
        return config != null && config.isIs_vpn_on();
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** A context that views may still be shown in: not null, and not a closing activity. */
    public static boolean isContextValid(Context context) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return !activity.isFinishing() && !activity.isDestroyed();
        }
        return context != null;
    }

    /** The URL trimmed, without doubled slashes in its path or a slash at its end. */
    public static String normalizeUrl(String url) {
        String normalized = url.trim().replaceAll("(?<!:)/{2,}", "/");
        return normalized.endsWith("/") ? normalized.substring(0, normalized.length() - 1) : normalized;
    }

    public static void log(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void logDebug(String tag, String message) {
        log(tag, message);
    }

    /** Reporting a channel is allowed when the config's channel_reporting is "true". */
    public static boolean hasReportPermission(RemoteConfigModel config) {
        return config != null && "true".equalsIgnoreCase(config.getChannel_reporting());
    }

    /** The player SDK's settings: the app's package. */
    public static Bundle getPlayerConfig(Context context) {
        Bundle config = new Bundle();
        config.putString("package", context.getPackageName());
        return config;
    }

    public static String formatDate(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The provider's accounts sign in one at a time (Xstream mode): home offers logout, not switching. */
    public static boolean isXstreamMode(RemoteConfigModel config) {
        return "Xstream".equalsIgnoreCase(config.getApp_mode());
    }

    public static boolean isCatchUpAllowed(RemoteConfigModel config) {
        return config != null && config.isCatch_up();
    }

    /** The settings menu, for the connection. */
    public static void openSettings(RemoteConfigModel config, Activity activity, ConnectionInfoModel connection) {
        // SettingListActivity (issue 14) is named, not linked, until it is compiled.
        activity.startActivity(new Intent().setClassName(activity, SETTINGS_MENU)
                .putExtra("connectionInfoModel", connection));
    }

    private static final String SETTINGS_MENU = "com.zalnotec.androidx.videoplayer.activities.SettingListActivity";

    /** A stream type's screen: live TV for "live", else its categories ("movie", "series"). */
    public static void openStreamCategory(Activity activity, ConnectionInfoModel connection, String streamType) {
        Intent intent = new Intent(activity, "live".equals(streamType) ? LiveTVActivity.class : CategoryListActivity.class);
        intent.putExtra("connectionInfoModel", connection);
        intent.putExtra("media_type", streamType);
        activity.startActivity(intent);
    }

    /** The day of a time, as yyyy-MM-dd. */
    public static String formatDate(long millis) {
        return formatDate(millis, "yyyy-MM-dd");
    }

    /** A time re-written from one pattern to another; null when it doesn't parse. */
    public static String convertDateFormat(String date, String fromPattern, String toPattern) {
        try {
            return new SimpleDateFormat(toPattern, Locale.US).format(new SimpleDateFormat(fromPattern, Locale.US).parse(date));
        } catch (java.text.ParseException | NullPointerException e) {
            return null;
        }
    }

    /** A time as yyyy-MM-dd:HH-mm (a timeshift start) in a time zone. */
    public static String formatTime(long millis, String timeZone) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd:HH-mm", Locale.US);
        format.setTimeZone(java.util.TimeZone.getTimeZone(timeZone));
        return format.format(new Date(millis));
    }

    /** An address with parameters added to its query. */
    public static String buildUrl(String url, java.util.Map<String, String> parameters) {
        android.net.Uri.Builder builder = android.net.Uri.parse(url).buildUpon();
        parameters.forEach(builder::appendQueryParameter);
        return builder.build().toString();
    }

    /** The app's device has a network connection. */
    public static boolean isOnline() {
        return isNetworkConnected(com.zalnotec.androidx.videoplayer.MyApplication.getInstance());
    }

    /** A speed in bytes per second as text ("12.3 KB/s"); bits per second ("kb/s") when asked. */
    public static String formatCoordinate(double bytesPerSecond, boolean bits) {
        double value = bits ? bytesPerSecond * 8 : bytesPerSecond;
        String[] units = bits ? new String[]{"b/s", "kb/s", "Mb/s"} : new String[]{"B/s", "KB/s", "MB/s"};
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f %s", value, units[unit]);
    }

    /** The download and upload speeds shown together. */
    public static String combineCoordinates(String down, String up) {
        return "\u2193 " + down + "  \u2191 " + up;
    }
}
