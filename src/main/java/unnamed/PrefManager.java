package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.prime.tv.player.R;
import com.zalnotec.androidx.videoplayer.models.OnlineUserModel;
import com.zalnotec.androidx.videoplayer.models.RemoteConfigModel;
import com.zalnotec.androidx.videoplayer.views.FlowLayout;

import java.util.TimeZone;
import java.util.UUID;

/** The app's settings and stored state, in one SharedPreferences file. */
public class PrefManager {
    private static final String PREF_NAME = "app_prefs";
    private static final String KEY_PRIVACY_ACCEPTED = "privacy_accepted";
    private static final String KEY_ONBOARDING_DONE = "onboarding_done";
    private static final String KEY_REMOTE_CONFIG_URL = "remote_config_url";
    private static final String KEY_REMOTE_CONFIG = "remote_config";
    private static final String KEY_PARENTAL_PIN = "parental_pin";
    private static final String KEY_ONLINE_USER = "online_user";
    private static final String KEY_SAVED_USERNAME = "saved_username";
    private static final String KEY_SAVED_PASSWORD = "saved_password";
    private static final String KEY_AUTO_LOGIN = "auto_login";
    private static final String KEY_LOGGED_IN = "logged_in";
    private static final String KEY_UNIVERSAL_CODE_LOGIN = "universal_code_login";
    private static final String KEY_DEVICE_ID = "device_id";

    private final Context context;
    private final SharedPreferences prefs;

    public PrefManager(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public boolean isPrivacyAccepted() {
        return prefs.getBoolean(KEY_PRIVACY_ACCEPTED, false);
    }

    public void setPrivacyAccepted(boolean accepted) {
        prefs.edit().putBoolean(KEY_PRIVACY_ACCEPTED, accepted).apply();
    }

    public boolean isOnboardingDone() {
        return prefs.getBoolean(KEY_ONBOARDING_DONE, false);
    }

    public void setOnboardingDone(boolean done) {
        prefs.edit().putBoolean(KEY_ONBOARDING_DONE, done).apply();
    }

    /** The config server's address; res/values holds its default. */
    public String getRemoteConfigUrl() {
        return prefs.getString(KEY_REMOTE_CONFIG_URL, context.getString(R.string.remote_config_url));
    }

    public void setRemoteConfigUrl(String url) {
        prefs.edit().putString(KEY_REMOTE_CONFIG_URL, url).apply();
    }

    /** The config kept from the last load, or null before any. */
    public RemoteConfigModel getRemoteConfig() {
        String json = prefs.getString(KEY_REMOTE_CONFIG, null);
        return json == null ? null : new Gson().fromJson(json, RemoteConfigModel.class);
    }

    public void setRemoteConfig(RemoteConfigModel config) {
        prefs.edit().putString(KEY_REMOTE_CONFIG, new Gson().toJson(config)).apply();
    }

    /** Credentials remembered at login ("" when none). */
    public String getSavedUsername() {
        return prefs.getString(KEY_SAVED_USERNAME, "");
    }

    public void setSavedUsername(String username) {
        prefs.edit().putString(KEY_SAVED_USERNAME, username).apply();
    }

    public String getSavedPassword() {
        return prefs.getString(KEY_SAVED_PASSWORD, "");
    }

    public void setSavedPassword(String password) {
        prefs.edit().putString(KEY_SAVED_PASSWORD, password).apply();
    }

    /** Whether the login screen signs in again with the stored connection. */
    public boolean isAutoLogin() {
        return prefs.getBoolean(KEY_AUTO_LOGIN, true);
    }

    public void setLoggedIn(boolean loggedIn) {
        prefs.edit().putBoolean(KEY_LOGGED_IN, loggedIn).apply();
    }

    public void setUniversalCodeLogin(boolean codeLogin) {
        prefs.edit().putBoolean(KEY_UNIVERSAL_CODE_LOGIN, codeLogin).apply();
    }

    /** This installation's id, made at first use, that the code server knows the device by. */
    public String getDeviceId() {
        String id = prefs.getString(KEY_DEVICE_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_DEVICE_ID, id).apply();
        }
        return id;
    }

    /** Parental control is on while a PIN is set. */
    public boolean isParentalEnabled() {
        return !getParentalPin().isEmpty();
    }

    public String getParentalPin() {
        return prefs.getString(KEY_PARENTAL_PIN, "");
    }

    public void setParentalPin(String pin) {
        prefs.edit().putString(KEY_PARENTAL_PIN, pin).apply();
    }

    /** The signed-in cloud account, or null. */
    public OnlineUserModel getOnlineUser() {
        String json = prefs.getString(KEY_ONLINE_USER, null);
        return json == null ? null : new Gson().fromJson(json, OnlineUserModel.class);
    }

    /** The time zone the guide's times are shown in: the device's. */
    public String getTimeZone() {
        return prefs.getString("time_zone", TimeZone.getDefault().getID());
    }

    /** Whether multi-screen asks for its layout each time, else uses getLayoutType. */
    public boolean isLayoutDialogEnabled() {
        return prefs.getBoolean("layout_dialog", true);
    }

    /** The multi-screen layout used when the dialog is off (a FlowLayout LAYOUT_ constant). */
    public int getLayoutType() {
        return prefs.getInt("layout_type", FlowLayout.LAYOUT_4A);
    }

    private static final String KEY_RECORDING_PATH = "recording_path";
    private static final String KEY_PATH_OTG_SELECTED = "path_otg_selected";
    private static final String KEY_DASHBOARD_THEME = "dashboard_theme";

    /** The app's name, as the provider brands it. */
    public String getAppName() {
        return context.getString(R.string.app_name);
    }

    /** The provider's message for the home ticker (JSON: title, msg), from the stored config; or null. */
    public String getNotificationsJson() {
        RemoteConfigModel config = getRemoteConfig();
        return config == null ? null : config.getNotifications();
    }

    /** Where recordings are stored ("" until one is chosen). */
    public String getRecordingPath() {
        return prefs.getString(KEY_RECORDING_PATH, "");
    }

    /** The recordings path is on a USB (OTG) drive. */
    public boolean isPathOtgSelected() {
        return prefs.getBoolean(KEY_PATH_OTG_SELECTED, false);
    }

    /** The home theme chosen in the settings ("L4" …), or null while none is chosen. */
    public String getDashboardTheme() {
        return prefs.getString(KEY_DASHBOARD_THEME, null);
    }

    public void setDashboardTheme(String theme) {
        prefs.edit().putString(KEY_DASHBOARD_THEME, theme).apply();
    }

    /** The date shows on the live screen. */
    public boolean isDateEnabled() {
        return isSettingOn("date_enabled");
    }

    /** The channel order chosen (1 number, 3 A to Z, 4 Z to A; else the server's order). */
    public int getSortType() {
        return prefs.getInt("sort_type", 0);
    }

    public void setSortType(int sortType) {
        prefs.edit().putInt("sort_type", sortType).apply();
    }

    public boolean isAspectButtonEnabled() {
        return prefs.getBoolean("aspect_button", true);
    }

    /** Ads were removed by a purchase. */
    public boolean isAdsRemoved() {
        return prefs.getBoolean("ads_removed", false);
    }

    /** The player live channels open in: one of RequestNames' built-in players, or a player app's package. */
    public String getSelectedPlayer() {
        return prefs.getString("player_live", RequestNames.DEFAULT_VALUE);
    }

    /** Channels are read from the cached copy of the catalogue. */
    public boolean isUseCache() {
        return prefs.getBoolean("use_cache", false);
    }

    public void setUseCache(boolean useCache) {
        prefs.edit().putBoolean("use_cache", useCache).apply();
    }

    /** Hidden channels are left out of the lists. */
    public boolean isChannelFilterEnabled() {
        return prefs.getBoolean("channel_filter", false);
    }

    public boolean isSettingsHidden() {
        return prefs.getBoolean("settings_hidden", false);
    }

    /** On TVs the first channel plays when live TV opens. */
    public boolean isAutoPlayEnabled() {
        return isSettingOn("auto_play");
    }

    /** The recordings running (each holds its channel's name). */
    public java.util.Set<String> getRecordingIds() {
        return prefs.getStringSet("recording_ids", new java.util.HashSet<>());
    }

    /** The storage folder chosen for recordings (a document tree URI), or null. */
    public String getExternalStorageUri() {
        return prefs.getString("external_storage_uri", null);
    }

    /** The player plugin warning was answered. */
    public boolean isWarningAccepted() {
        return prefs.getBoolean("warning_accepted", false);
    }

    public void setWarningAccepted(boolean accepted) {
        prefs.edit().putBoolean("warning_accepted", accepted).apply();
    }

    public void setRecordingPath(String path) {
        prefs.edit().putString(KEY_RECORDING_PATH, path).apply();
    }

    private static final String KEY_VIEW_DNS = "view_dns";
    private static final String KEY_STREAM_FORMAT = "stream_format";
    private static final String KEY_FORMAT_SELECTED = "format_selected";
    private static final String KEY_LAYOUT_SELECTED = "layout_selected";
    private static final String KEY_TV_LAYOUT = "tv_layout";
    private static final String KEY_LAST_ACTION = "last_action";

    /** Account info shows the server address. */
    public boolean isViewDnsEnabled() {
        return prefs.getBoolean(KEY_VIEW_DNS, false);
    }

    public void setViewDnsEnabled(boolean enabled) {
        prefs.edit().putBoolean(KEY_VIEW_DNS, enabled).apply();
    }

    /** The stream format asked of the server: RequestNames.FORMAT_AUTO, "m3u8" or "ts". */
    public String getStreamFormat() {
        return prefs.getString(KEY_STREAM_FORMAT, RequestNames.FORMAT_AUTO);
    }

    public void setStreamFormat(String format) {
        prefs.edit().putString(KEY_STREAM_FORMAT, format).apply();
    }

    public boolean isFormatSelected() {
        return prefs.getBoolean(KEY_FORMAT_SELECTED, false);
    }

    public void setFormatSelected(boolean selected) {
        prefs.edit().putBoolean(KEY_FORMAT_SELECTED, selected).apply();
    }

    /** The TV or mobile layout was chosen (else the device decides). */
    public boolean isLayoutSelected() {
        return prefs.getBoolean(KEY_LAYOUT_SELECTED, false);
    }

    public void setLayoutSelected(boolean selected) {
        prefs.edit().putBoolean(KEY_LAYOUT_SELECTED, selected).apply();
    }

    /** The TV layout is used: the one chosen, else the device's kind. */
    public boolean isTvLayout() {
        return prefs.getBoolean(KEY_TV_LAYOUT, AppUtils.isTvDevice(context));
    }

    public void setTvLayout(boolean tvLayout) {
        prefs.edit().putBoolean(KEY_TV_LAYOUT, tvLayout).apply();
    }

    public void setLastAction(String action) {
        prefs.edit().putString(KEY_LAST_ACTION, action).apply();
    }

    /**
     * The player chosen per content type (RequestNames.DEFAULT_VALUE, OPTION_ONE, OPTION_TWO or an app's package);
     * live, movies and series are read by getSelectedPlayer, getVodPlayerPackage and getEpisodePlayerPackage.
     */
    public void setLiveTv(String player) {
        prefs.edit().putString("player_live", player).apply();
    }

    public void setMovie(String player) {
        prefs.edit().putString("player_movie", player).apply();
    }

    public void setSeries(String player) {
        prefs.edit().putString("player_series", player).apply();
    }

    public String getEpg() {
        return prefs.getString("player_epg", RequestNames.DEFAULT_VALUE);
    }

    public void setEpg(String player) {
        prefs.edit().putString("player_epg", player).apply();
    }

    public String getPrimeVideo() {
        return prefs.getString("player_prime_video", RequestNames.DEFAULT_VALUE);
    }

    public void setPrimeVideo(String player) {
        prefs.edit().putString("player_prime_video", player).apply();
    }

    public String getCloudTimeShift() {
        return prefs.getString("player_cloud_time_shift", RequestNames.DEFAULT_VALUE);
    }

    public void setCloudTimeShift(String player) {
        prefs.edit().putString("player_cloud_time_shift", player).apply();
    }

    public String getCatchup() {
        return prefs.getString("player_catchup", RequestNames.DEFAULT_VALUE);
    }

    public void setCatchup(String player) {
        prefs.edit().putString("player_catchup", player).apply();
    }

    public String get247() {
        return prefs.getString("player_247", RequestNames.DEFAULT_VALUE);
    }

    public void set247(String player) {
        prefs.edit().putString("player_247", player).apply();
    }

    /** A player was chosen for the content type. */
    public void setLiveTvSelected(boolean selected) {
        prefs.edit().putBoolean("player_live_selected", selected).apply();
    }

    public void setMovieSelected(boolean selected) {
        prefs.edit().putBoolean("player_movie_selected", selected).apply();
    }

    public void setSeriesSelected(boolean selected) {
        prefs.edit().putBoolean("player_series_selected", selected).apply();
    }

    public void setCatchupSelected(boolean selected) {
        prefs.edit().putBoolean("player_catchup_selected", selected).apply();
    }

    /** A switch of the general settings, by its key: the date and auto play are on until switched off, the rest off. */
    public boolean isSettingOn(String key) {
        return prefs.getBoolean(key, "date_enabled".equals(key) || "auto_play".equals(key));
    }

    public void setSettingOn(String key, boolean on) {
        prefs.edit().putBoolean(key, on).apply();
    }

    private static final String KEY_VOD_SORT = "vod_sort";

    private static final String KEY_SERIES_SORT = "series_sort";

    private static final String KEY_ARCHIVE_SHOWN = "archive_shown";

    private static final String KEY_SETTINGS_HIDDEN = "settings_hidden";

    /** The player movies open in: the built-in one, or an installed player's package. */
    public String getVodPlayerPackage() {
        return prefs.getString("player_movie", RequestNames.DEFAULT_VALUE);
    }

    /** The player series and their episodes open in: the built-in one, or an installed player's package. */
    public String getEpisodePlayerPackage() {
        return prefs.getString("player_series", RequestNames.DEFAULT_VALUE);
    }

    /** Movie order: 1 number, 2 newest, 3 A-Z, 4 Z-A. */
    public int getVodSortMode() {
        return prefs.getInt(KEY_VOD_SORT, 1);
    }

    public void setVodSortMode(int mode) {
        prefs.edit().putInt(KEY_VOD_SORT, mode).apply();
    }

    /** Series order: 1 number, 2 newest, 3 A-Z, 4 Z-A. */
    public int getSeriesSortMode() {
        return prefs.getInt(KEY_SERIES_SORT, 1);
    }

    public void setSeriesSortMode(int mode) {
        prefs.edit().putInt(KEY_SERIES_SORT, mode).apply();
    }

    public boolean isArchiveShown() {
        return prefs.getBoolean(KEY_ARCHIVE_SHOWN, true);
    }

    public void setArchiveShown(boolean shown) {
        prefs.edit().putBoolean(KEY_ARCHIVE_SHOWN, shown).apply();
    }

    private static final String KEY_VOD_SORT_MODE = "vod_sort_mode";

    private static final String KEY_SERIES_SORT_MODE = "series_sort_mode";

    private static final String KEY_FAVOURITE_ONLY_MOVIES = "favourite_only_movies";

    private static final String KEY_FAVOURITE_ONLY_SERIES = "favourite_only_series";

    private static final String KEY_LAST_MOVIE_DATE = "last_movie_date";

    private static final String KEY_LAST_SERIES_DATE = "last_series_date";

    /** Home's movie row shows favourites only. */
    public boolean isFavouriteOnlyMovies() {
        return prefs.getBoolean(KEY_FAVOURITE_ONLY_MOVIES, false);
    }

    /** Home's series row shows favourites only. */
    public boolean isFavouriteOnlySeries() {
        return prefs.getBoolean(KEY_FAVOURITE_ONLY_SERIES, false);
    }

    /** The day ("dd-MMM-yyyy") movies were last loaded, "" before any. */
    public String getLastMovieDate() {
        return prefs.getString(KEY_LAST_MOVIE_DATE, "");
    }

    /** The day ("dd-MMM-yyyy") series were last loaded, "" before any. */
    public String getLastSeriesDate() {
        return prefs.getString(KEY_LAST_SERIES_DATE, "");
    }

    /** The storage (a document tree URI) chosen for recordings, or null. */
    public String getExternalUrl() {
        return prefs.getString("external_url", null);
    }

    /** The names of the recordings under way. */
    public java.util.Set<String> getRecordingNames() {
        return prefs.getStringSet("recording_names", new java.util.HashSet<>());
    }

    /** The warning that the recording plugin is needed was shown. */
    public boolean isPluginWarningShown() {
        return prefs.getBoolean("plugin_warning_shown", false);
    }

    public void setPluginWarningShown(boolean shown) {
        prefs.edit().putBoolean("plugin_warning_shown", shown).apply();
    }

    /** Channel lists show archived channels too. */
    public boolean isShowAll() {
        return prefs.getBoolean("show_all", false);
    }

    /** The stored 12/24-hour choice for times, or null while none is chosen (the device's setting then). */
    public Boolean isTime24Hour() {
        return prefs.contains("time_24_hour") ? prefs.getBoolean("time_24_hour", false) : null;
    }

    public void setTime24Hour(boolean is24) {
        prefs.edit().putBoolean("time_24_hour", is24).apply();
    }

    /** The app's language chosen in settings (a language code), or "" for the device's. */
    public String getLanguage() {
        return prefs.getString("app_language", "");
    }

    public void setLanguage(String language) {
        prefs.edit().putString("app_language", language).apply();
    }

    /** The packages of the apps that ask for the parental PIN before they open. */
    public java.util.Set<String> getLockedApps() {
        return new java.util.HashSet<>(prefs.getStringSet("locked_apps", new java.util.HashSet<>()));
    }

    public void setLockedApps(java.util.Set<String> packages) {
        prefs.edit().putStringSet("locked_apps", packages).apply();
    }

    /** The guide shows its inline player. */
    public boolean isPlayerEnabled() {
        return prefs.getBoolean("epg_player_enabled", true);
    }

    public void setPlayerEnabled(boolean enabled) {
        prefs.edit().putBoolean("epg_player_enabled", enabled).apply();
    }

    /** The guide in its classic layout (the grid alone) rather than the new one. */
    public boolean isClassicEpg() {
        return prefs.getBoolean("classic_epg", false);
    }

    public void setClassicEpg(boolean classic) {
        prefs.edit().putBoolean("classic_epg", classic).apply();
    }

    /** Where the guide is read from: the cloud copy, the server, or (neither) the local copy. */
    public boolean isCloudMode() {
        return prefs.getBoolean("epg_cloud_mode", false);
    }

    public boolean isLocalMode() {
        return prefs.getBoolean("epg_local_mode", false);
    }

    /** The VPN page's server (its label), mode (1 auto: the config's or server's credentials; 2 manual: the user's) and auto-connect. */
    public void setVpnServerKey(String key) {
        prefs.edit().putString("vpn_server_key", key).apply();
    }

    public int getVpnMode() {
        return prefs.getInt("vpn_mode", 0);
    }

    public void setVpnMode(int mode) {
        prefs.edit().putInt("vpn_mode", mode).apply();
    }

    public boolean isVpnAutoConnect() {
        return prefs.getBoolean("vpn_auto_connect", false);
    }

    public void setVpnAutoConnect(boolean autoConnect) {
        prefs.edit().putBoolean("vpn_auto_connect", autoConnect).apply();
    }

    /** The user's own VPN credentials (manual mode). */
    public String getVpnUserName() {
        return prefs.getString("vpn_user_name", "");
    }

    public void setVpnUserName(String userName) {
        prefs.edit().putString("vpn_user_name", userName).apply();
    }

    public String getVpnPassword() {
        return prefs.getString("vpn_password", "");
    }

    public void setVpnPassword(String password) {
        prefs.edit().putString("vpn_password", password).apply();
    }

    /** The server's own credentials the connection uses ("" for the config's or the user's). */
    public void setActiveVpnUserName(String userName) {
        prefs.edit().putString("active_vpn_user_name", userName).apply();
    }

    public void setActiveVpnPassword(String password) {
        prefs.edit().putString("active_vpn_password", password).apply();
    }

    /** The .ovpn address last connected with. */
    public void setVpnConfigUrl(String url) {
        prefs.edit().putString("vpn_config_url", url).apply();
    }

    /** The e-mail of the account whose devices the device-authorisation page lists ("" when none is saved). */
    public String getSavedEmail() {
        return prefs.getString("saved_email", "");
    }

    /** Home's live row shows favourites only. */
    public boolean isFavouriteOnlyLive() {
        return prefs.getBoolean("favourite_only_live", false);
    }
}
