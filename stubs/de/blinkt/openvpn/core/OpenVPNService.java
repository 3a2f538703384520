package de.blinkt.openvpn.core;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * Stand-in for ics-openvpn's OpenVPNService (a VPN is a device service): bound with the action
 * "de.blinkt.openvpn.START_SERVICE" it hands its LocalBinder; its management stops the tunnel,
 * which reports "NOPROCESS", not connected.
 */
public class OpenVPNService extends Service {
    public class LocalBinder extends Binder {
        public OpenVPNService getService() {
            return OpenVPNService.this;
        }
    }

    private final IBinder binder = new LocalBinder();

    private final OpenVPNManagement management = replaceConnection -> {
        VpnStatus.updateStateString("NOPROCESS", "", 0, ConnectionStatus.LEVEL_NOTCONNECTED);
        return true;
    };

    public OpenVPNManagement getManagement() {
        return management;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
