package de.blinkt.openvpn;

/** Stand-in for ics-openvpn's VpnProfile: the config and the credentials a tunnel is started with. */
public class VpnProfile {
    public final String mConfig;
    public final String mUsername;
    public final String mPassword;

    public VpnProfile(String config, String username, String password) {
        mConfig = config;
        mUsername = username;
        mPassword = password;
    }
}
