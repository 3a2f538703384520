package unnamed;

import com.zalnotec.androidx.videoplayer.views.FlowLayout;
import java.util.TimeZone;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.prime.tv.player.R;
import com.zalnotec.androidx.videoplayer.models.OnlineUserModel;
import com.zalnotec.androidx.videoplayer.models.RemoteConfigModel;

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

    /** The player chosen for channels (RequestNames.INTERNAL_PLAYER until another is chosen). */
    public String getPlayerName() {
        return prefs.getString("player_name", RequestNames.INTERNAL_PLAYER);
    }

    /** The outside player app (package) channels open in by default, "" while none is chosen. */
    public String getDefaultExternalPlayer() {
        return prefs.getString("default_external_player", "");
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

    public void setRecordingPath(String path) {
        prefs.edit().putString(KEY_RECORDING_PATH, path).apply();
    }
}
