package de.blinkt.openvpn.core;

import android.content.Context;

import de.blinkt.openvpn.VpnProfile;

/** Stand-in for ics-openvpn's ProfileManager: the profile last connected, until marked disconnected. */
public class ProfileManager {
    private static VpnProfile connected;

    public static void setConnectedVpnProfile(Context context, VpnProfile profile) {
        VpnStatus.context = context.getApplicationContext();
        connected = profile;
    }

    public static void setConntectedVpnProfileDisconnected(Context context) {
        connected = null;
    }

    /** The profile connected, or null. */
    public static VpnProfile getLastConnectedVpn() {
        return connected;
    }
}
