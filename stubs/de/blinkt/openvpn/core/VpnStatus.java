package de.blinkt.openvpn.core;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Stand-in for ics-openvpn's VpnStatus: the tunnel's last state. Each change is broadcast as the
 * library's service does ("de.blinkt.openvpn.VPN_STATUS" with extras status, the level's name, and
 * detailstatus, the state), inside the app.
 */
public class VpnStatus {
    static Context context;
    private static ConnectionStatus level = ConnectionStatus.LEVEL_NOTCONNECTED;
    private static String state = "NOPROCESS";
    private static String message = "";
    private static int stateResId;

    public static boolean isVPNActive() {
        return level != ConnectionStatus.LEVEL_NOTCONNECTED;
    }

    /** The state in words (its string, else its name), with its message. */
    public static String getLastCleanLogMessage(Context c) {
        String text = stateResId != 0 ? c.getString(stateResId)
                : state.charAt(0) + state.substring(1).toLowerCase().replace('_', ' ');
        return message.isEmpty() ? text : text + ": " + message;
    }

    public static void updateStateString(String state, String message, int resId, ConnectionStatus level) {
        VpnStatus.state = state;
        VpnStatus.message = message;
        VpnStatus.stateResId = resId;
        VpnStatus.level = level;
        if (context != null) {
            context.sendBroadcast(new Intent("de.blinkt.openvpn.VPN_STATUS")
                    .setPackage(context.getPackageName())
                    .putExtra("status", level.name())
                    .putExtra("detailstatus", state));
        }
    }

    public static void logError(int resId) {
        Log.e("OpenVPN", context != null ? context.getString(resId) : String.valueOf(resId));
    }
}
