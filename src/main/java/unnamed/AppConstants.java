package unnamed;
import com.google.android.gms.cast.framework.CastContext;

/** Constants shared by several screens. */
public class AppConstants {
    /** The profile icon themes; THEME_THUMBS holds their thumbnails' drawables, at the same index. */
    public static final String[] THEME_NAMES = {"Classic", "Sport", "Kids", "Movies", "Music", "News"};
    public static final String[] THEME_THUMBS = {"ic_theme_classic", "ic_theme_sport", "ic_theme_kids", "ic_theme_movies", "ic_theme_music", "ic_theme_news"};

    /** The list position last chosen on a list screen; -1 when none is. */
    public static int lastSelectedIndex = -1;
    /** Part of the recording plugin's package name, which its recordings list is found by. */
    public static final String RECORDING_PACKAGE = "tv.player.recorder";
    /** The background image the recording plugin shows. */
    public static final String BACKGROUND_IMAGE = "default";

    /** A player app every channel opens in, when one is set; null plays in the app. */
    public static String externalPlayerApp;
    /** Casting is offered (through the cast SDK). */
    public static final String CAST_SUPPORT = "cast_sdk";
    /** Part of the player plugin's package name, which cloud time-shift plays in. */
    public static final String PLUGIN_PACKAGE_PLAYER = "tv.player.plugin";

    /** The cast framework, once a screen has looked for cast devices (null on TVs). */
    public static com.google.android.gms.cast.framework.CastContext castContext;

    /** YouTube apps a trailer can open in, the first installed one used. */
    public static final String[] YOUTUBE_PACKAGES = {"com.google.android.youtube", "com.google.android.youtube.tv"};

    /** The built-in players channels play in (any other value is an outside app's package). */
    public static final String PLAYER_DEFAULT = "default";

    public static final String PLAYER_EXO = "exo";

    public static final String PLAYER_VLC = "vlc";

    /** The cast app's package; null where casting is not offered. */
    public static final String CAST_PACKAGE = null;

    /** The catch-up plugin app's package. */
    public static final String EXTERNAL_PLUGIN_PACKAGE = "tv.player.catchup";

    /** The parental-control settings page ("req_name"). */
    public static final String REQ_NAME_PARENTAL = "parental_control";

    /** Full-screen group switching skips the categories whose name lacks "24". */
    public static boolean SKIP_24_CATEGORY = false;

    /** The running Google Cast session, while one is connected (channels then go to the cast device). */
    public static com.google.android.gms.cast.framework.CastSession castSession;
    /** Recording writes its file to storage: the permission it needs. */
    public static final String RECORDING_PERMISSION = android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
    /** The VPN server (its label) the VPN page connected last; null when not connected. */
    public static String connectedServerKey;
}
