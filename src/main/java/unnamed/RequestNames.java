package unnamed;

/** Names of the settings pages, passed as "req_name". */
public class RequestNames {
    public static final String VPN = "vpn";

    public static final String APP_LIST = "app_list";
    public static final String LOCK_APP_LIST = "lock_app_list";
    public static final String ACCOUNT = "account";
    public static final String REFRESH = "refresh";
    public static final String RECORDING_PLUGIN = "recording_plugin";
    public static final String UPGRADE = "upgrade";
    public static final String REQ_REMOTE_SUPPORT = "remote_support";
    /** Live TV was opened from the 24/7 tile. */
    public static boolean is247Mode;

    /** The players built into the app (the player setting's values); other names are player apps' packages. */
    public static final String INTERNAL_PLAYER = "Default Player";
    public static final String EXTERNAL_PLAYER_ONE = "VLC Player";
    public static final String EXTERNAL_PLAYER_TWO = "Exo Player";
    /** Live TV shows only the 24/7 categories (names with "24"). */
    public static final boolean SKIP_NON_24_CATEGORIES = false;

    /** Stream format: the app picks (the account's own). */
    public static final String FORMAT_AUTO = "Auto";
    /** Player choices: the app's default player, its two built-in players, none chosen (the default player plays). */
    public static final String DEFAULT_VALUE = INTERNAL_PLAYER;
    public static final String OPTION_ONE = EXTERNAL_PLAYER_ONE;
    public static final String OPTION_TWO = EXTERNAL_PLAYER_TWO;
    public static final String NONE = INTERNAL_PLAYER;
    public static final String PLAYER_SELECTION_REQUEST = "player_selection";

    public static final String PARENTAL_CONTROL = "parental_control";

    /** The player package of an item that names none: the app's own player. */
    public static final String DEFAULT_PLAYER_PACKAGE = "";

    /** The long-press option that plays in the app's own player. */
    public static final String PLAYER_LABEL = "Default Player";

    public static final String VLC_PLAYER = EXTERNAL_PLAYER_ONE;

    public static final String MX_PLAYER = EXTERNAL_PLAYER_TWO;
}
