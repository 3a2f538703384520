package unnamed;

/** Names of the settings pages, passed as "req_name". */
public class RequestNames {
    public static final String VPN = "vpn";
}
