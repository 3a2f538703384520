package de.blinkt.openvpn;

import android.content.Context;

import de.blinkt.openvpn.core.ConnectionStatus;
import de.blinkt.openvpn.core.ProfileManager;
import de.blinkt.openvpn.core.VpnStatus;

/**
 * Stand-in for ics-openvpn's OpenVpnApi (the library is not served; a VPN is a device service).
 * Starting keeps the profile (config and credentials) as the connected one and reports the
 * tunnel connected at once; no tunnel is made.
 */
public class OpenVpnApi {
    public static void startVpn(Context context, String inlineConfig, String userName, String password) {
        VpnProfile profile = new VpnProfile(inlineConfig, userName, password);
        ProfileManager.setConnectedVpnProfile(context, profile);
        VpnStatus.updateStateString("CONNECTED", "", 0, ConnectionStatus.LEVEL_CONNECTED);
    }
}
