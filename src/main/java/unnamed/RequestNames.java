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

    /** The players a channel can be played with: the built-in ones by name, others by package. */
    public static final String INTERNAL_PLAYER = "Built-in player";
    public static final String VLC_PLAYER = "VLC player";
    public static final String MX_PLAYER = "MX player";
}
