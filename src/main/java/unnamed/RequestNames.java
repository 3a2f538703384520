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

    /** Stream format: the app picks (the account's own). */
    public static final String FORMAT_AUTO = "Auto";
    /** Player choices: the app's default player, its two built-in players, none chosen. */
    public static final String DEFAULT_VALUE = "Default";
    public static final String OPTION_ONE = "Player 1";
    public static final String OPTION_TWO = "Player 2";
    public static final String NONE = "None";
    public static final String PLAYER_SELECTION_REQUEST = "player_selection";
}
