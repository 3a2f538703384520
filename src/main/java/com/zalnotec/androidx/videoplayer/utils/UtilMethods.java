package com.zalnotec.androidx.videoplayer.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import com.prime.tv.player.R;
import com.zalnotec.androidx.videoplayer.activities.CategoryListActivity;
import com.zalnotec.androidx.videoplayer.activities.LiveTVActivity;
import com.zalnotec.androidx.videoplayer.activities.SettingListActivity;
import com.zalnotec.androidx.videoplayer.models.ConnectionInfoModel;
import com.zalnotec.androidx.videoplayer.models.RemoteConfigModel;
import okhttp3.HttpUrl;
import unnamed.RequestNames;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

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
        activity.startActivity(new Intent(activity, SettingListActivity.class)
                .putExtra("connectionInfoModel", connection));
    }

    /** A stream type's screen: live TV for "live", the 24/7 channels for "24_7", else its categories ("movie", "series"). */
    public static void openStreamCategory(Activity activity, ConnectionInfoModel connection, String streamType) {
        if ("live".equals(streamType) && RequestNames.is247Mode) {
            // Theme 5's 24/7 tile asks for "live" with the flag set: its 24/7 channel list.
            RequestNames.is247Mode = false;
            streamType = "24_7";
        }
        Intent intent = new Intent(activity, "live".equals(streamType) ? LiveTVActivity.class
                : "24_7".equals(streamType) ? com.zalnotec.androidx.videoplayer.activities.LiveTVActivity247.class : CategoryListActivity.class);
        intent.putExtra("connectionInfoModel", connection);
        intent.putExtra("media_type", streamType);
        activity.startActivity(intent);
    }

    /** The time a date text of the pattern stands for, in ms (UTC); 0 when it doesn't parse. */
    public static long parseDate(String date, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(date).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /** The remove-ads (premium) offer stands while in-app purchase is on and the app is not bought. */
    /** Remove Ads is offered while in-app purchases are on and the app is not bought. */
    public static boolean isShowRemoveAds() {
        RemoteConfigModel config = com.zalnotec.androidx.videoplayer.MyApplication.getRemoteConfig();
        return config != null && config.getSub_in_app_status() && !config.isIs_subscribed();
    }

    /** The url with the params appended as its query, each value URL-encoded. */
    public static String buildUrl(String url, java.util.Map<String, String> params) {
        StringBuilder builder = new StringBuilder(url);
        char separator = url.contains("?") ? '&' : '?';
        for (java.util.Map.Entry<String, String> param : params.entrySet()) {
            builder.append(separator).append(param.getKey()).append('=')
                    .append(android.net.Uri.encode(param.getValue() == null ? "" : param.getValue()));
            separator = '&';
        }
        return builder.toString();
    }

    /** A network speed (bytes per second) as text, in bits per second when asked. */
    public static String formatSpeed(double bytesPerSecond, boolean bits) {
        double value = bits ? bytesPerSecond * 8 : bytesPerSecond;
        String unit = bits ? "bps" : "B/s";
        if (value >= 1024 * 1024) {
            return String.format(Locale.US, "%.1f M%s", value / (1024 * 1024), unit);
        }
        return String.format(Locale.US, "%.1f K%s", value / 1024, unit);
    }

    /** Download and upload speed on one line. */
    public static String combineSpeeds(String download, String upload) {
        return "\u2193 " + download + "  \u2191 " + upload;
    }

    public static boolean isConfigValid(RemoteConfigModel config) {
        return config != null;
    }

    /** Live lists carry each channel's guide. */
    public static boolean isEpgListEnabled() {
        return true;
    }

    /** The settings open straight away: the config shows them and no parental PIN is set. */
    public static boolean isSettingsAllowed(RemoteConfigModel config) {
        return config != null && config.isShowSettings()
                && !com.zalnotec.androidx.videoplayer.MyApplication.getInstance().getPrefManager().isParentalEnabled();
    }

    /** The settings open after the parental PIN. */
    public static boolean isSettingsPinRequired(RemoteConfigModel config) {
        return config != null && config.isShowSettings()
                && com.zalnotec.androidx.videoplayer.MyApplication.getInstance().getPrefManager().isParentalEnabled();
    }

    /** A time as the catch-up server takes it (yyyy-MM-dd:HH-mm), in the account's time zone (the device's when none). */
    public static String formatTime(long millis, String timeZone) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd:HH-mm", Locale.US);
        if (timeZone != null) {
            format.setTimeZone(java.util.TimeZone.getTimeZone(timeZone));
        }
        return format.format(new Date(millis));
    }

    /** The general settings are offered with every config. */
    public static boolean shouldShowGeneralSettings(RemoteConfigModel config) {
        return config != null;
    }

    /** Sub-profiles come with the config's multi-profile flag. */
    public static boolean isSubProfileEnabled(RemoteConfigModel config) {
        return config != null && "true".equalsIgnoreCase(config.getMulti_profile());
    }

    /** The privacy consent form is one of an ads SDK; this build has none. */
    public static boolean shouldShowPrivacyConsent(Context context) {
        return false;
    }

    /** A player choice in the user's words: the built-in names are strings of the app. */
    public static String getLocalizedName(Context context, String value) {
        if (RequestNames.DEFAULT_VALUE.equals(value)) return context.getString(R.string.player_default);
        if (RequestNames.OPTION_ONE.equals(value)) return context.getString(R.string.player_one);
        if (RequestNames.OPTION_TWO.equals(value)) return context.getString(R.string.player_two);
        if (RequestNames.NONE.equals(value)) return context.getString(R.string.player_none);
        return value;
    }

    /** The device reports itself low on memory. */
    public static boolean isLowEndDevice() {
        android.app.ActivityManager manager = (android.app.ActivityManager) com.zalnotec.androidx.videoplayer.MyApplication
                .getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        return manager != null && manager.isLowRamDevice();
    }

    /** A duration as H:MM:SS, or MM:SS under an hour (withHours: always H:MM:SS). */
    public static String formatDuration(long millis, boolean withHours) {
        long seconds = millis / 1000;
        if (withHours || seconds >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /** Hidden settings open with the parental PIN, when one is set. */
    public static boolean isSettingsPasswordProtected(RemoteConfigModel config) {
        return com.zalnotec.androidx.videoplayer.MyApplication.getInstance().getPrefManager().isParentalEnabled();
    }

    /** What a cast device is given to play. */
    public static com.google.android.gms.cast.MediaInfo createMediaInfo(String title, String subtitle, String studio,
                                                                        int duration, String url, String mimeType,
                                                                        String image, String bigImage, Object tracks) {
        return new com.google.android.gms.cast.MediaInfo();
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int dpToPx(int dp) {
        return Math.round(dp * android.content.res.Resources.getSystem().getDisplayMetrics().density);
    }

    /** A Unix time in seconds (text) as dd-MMM-yyyy HH:mm:ss; "" when it is not a number. */
    public static String formatDate(String unixSeconds) {
        try {
            return formatDate(Long.parseLong(unixSeconds) * 1000, "dd-MMM-yyyy HH:mm:ss");
        } catch (NumberFormatException e) {
            return "";
        }
    }

    /** A catalogue time (Unix seconds) as "dd-MMM-yyyy HH:mm:ss"; other text is returned as it is. */
    public static String normalizeDate(String time) {
        if (time == null || !time.matches("\\d+")) {
            return time;
        }
        return formatDate(Long.parseLong(time) * 1000L, "dd-MMM-yyyy HH:mm:ss");
    }

    /** A category with a parental code is locked behind the PIN. */
    public static boolean isParentalEnabled(String parentalCode) {
        return parentalCode != null && !parentalCode.isEmpty();
    }

    /** A time re-written from one pattern to another; null when it doesn't parse. */
    public static String convertDateFormat(String date, String fromPattern, String toPattern) {
        try {
            return new SimpleDateFormat(toPattern, Locale.US).format(new SimpleDateFormat(fromPattern, Locale.US).parse(date));
        } catch (java.text.ParseException | NullPointerException e) {
            return null;
        }
    }

    /** The app's device has a network connection. */
    public static boolean isOnline() {
        return isNetworkConnected(com.zalnotec.androidx.videoplayer.MyApplication.getInstance());
    }

    /** The day of a time, as yyyy-MM-dd. */
    public static String formatDate(long millis) {
        return formatDate(millis, "yyyy-MM-dd");
    }

    /** Keeps a text value in the app's settings under the key. */
    public static void putValue(String key, String value) {
        com.zalnotec.androidx.videoplayer.MyApplication.getContext().getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
                .edit().putString(key, value).apply();
    }

    /** A time in the pattern, in the time zone (the device's when none). */
    public static String formatTimeWithTz(long millis, String pattern, String timeZone) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        if (timeZone != null) {
            format.setTimeZone(TimeZone.getTimeZone(timeZone));
        }
        return format.format(new Date(millis));
    }

    /** A time re-written from one pattern to another, both read in the time zone; null when it doesn't parse. */
    public static String convertDate(String date, String fromPattern, String toPattern, String timeZone) {
        SimpleDateFormat from = new SimpleDateFormat(fromPattern, Locale.US);
        SimpleDateFormat to = new SimpleDateFormat(toPattern, Locale.US);
        if (timeZone != null) {
            from.setTimeZone(TimeZone.getTimeZone(timeZone));
            to.setTimeZone(TimeZone.getTimeZone(timeZone));
        }
        try {
            return to.format(from.parse(date));
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }

    /** The time falls between a programme's start (included) and its end. */
    public static boolean isAiringNow(long now, long start, long end) {
        return start <= now && now < end;
    }
}
