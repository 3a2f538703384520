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

    /** The player package of an item that names none: the app's own player. */
    public static final String DEFAULT_STREAM_TYPE = "";
    /** The long-press option that plays in the app's own player. */
    public static final String PLAYER_LABEL = "Default Player";
}
