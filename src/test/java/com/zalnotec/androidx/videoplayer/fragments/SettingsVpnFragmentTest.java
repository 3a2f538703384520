/*
 * Drives the VPN page from the home tile. It loads the server list, then connects in automatic
 * mode with each server's configured credentials, and in manual mode with credentials typed into a
 * dialog, disconnecting between runs. A bound OpenVPNService is provided for the page to bind.
 * assertConnects picks a server from the popup, grants VPN consent and checks the profile used.
 */
package com.zalnotec.androidx.videoplayer.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.prime.tv.player.R;
import com.zalnotec.androidx.videoplayer.AppRun;
import com.zalnotec.androidx.videoplayer.StandInTest;
import com.zalnotec.androidx.videoplayer.activities.DashBoardActivity;
import com.zalnotec.androidx.videoplayer.activities.SettingsFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Set;

import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.ProfileManager;

@RunWith(RobolectricTestRunner.class)
public class SettingsVpnFragmentTest extends StandInTest {

    @Test
    public void homeVpnTileListsServersConnectsWithConfigServerOrUserCredentialsAndDisconnects() {
        // Logs into the demo account and opens home, from whose VPN tile the page is opened.
        DashBoardActivity home = AppRun.open(AppRun.loginDemo(server));
        // the device's VPN service, as the page binds it
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(home, OpenVPNService.class), Robolectric.setupService(OpenVPNService.class).onBind(null));
        // The service binding is set up before the page opens, so that its bind request gets the
        // service's binder.
        SettingsFragmentActivity screen = AppRun.openFrom(home, R.id.ll_vpn);
        SettingsVpnFragment vpn = (SettingsVpnFragment) screen.currentFragment;
        // The main layout becomes visible only after loading, and only then is the server map
        // read.
        AppRun.waitUntil(() -> vpn.llVpnMain.getVisibility() == View.VISIBLE);
        assertEquals(Set.of("Germany ( Berlin )", "Netherlands"), vpn.serverMap.keySet());

        // Automatic mode uses the credentials that come with each server: vpnuser for Netherlands,
        // and berlin for the Berlin server.
        vpn.vpnModeAuto.performClick();
        assertConnects(vpn, "Netherlands", "vpnuser", "vpnpass");
        vpn.btnDisconnect.performClick();
        AppRun.waitUntil(() -> vpn.btnConnect.getVisibility() == View.VISIBLE);
        // After disconnecting, the connect button returns and the status text reads "Not
        // connected".
        assertEquals("Not connected", vpn.tvVpnStatus.getText().toString());
        assertConnects(vpn, "Germany ( Berlin )", "berlin", "berlin123");
        vpn.btnDisconnect.performClick();
        AppRun.waitUntil(() -> vpn.btnConnect.getVisibility() == View.VISIBLE);

        // Manual mode opens a login dialog, and its values should replace the server's own
        // credentials for the next connection.
        vpn.vpnModeManual.performClick();
        Dialog login = ShadowDialog.getLatestDialog();
        ((EditText) login.findViewById(R.id.et_user_name)).setText("me");
        ((EditText) login.findViewById(R.id.et_pass)).setText("secret");
        login.findViewById(R.id.btn_ok).performClick();
        assertConnects(vpn, "Germany ( Berlin )", "me", "secret");
    }

    /** Picks the server from the list, connects, and checks the credentials the VPN got and the status shown. */
    private static void assertConnects(SettingsVpnFragment vpn, String serverLabel, String user, String password) {
        // Tapping the server name opens the popup that lists the servers.
        vpn.tvVpnServerName.performClick();
        RecyclerView list = vpn.popupWindow.getContentView().findViewById(R.id.recycler_popup);
        // The row index is taken from the map's key order, which assumes the popup lists servers
        // in that same order.
        int position = new ArrayList<>(vpn.serverMap.keySet()).indexOf(serverLabel);
        // The popup's rows are bound after it opens, so the test waits for the holder before
        // clicking.
        AppRun.waitUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        vpn.btnConnect.performClick();
        // the system asks for VPN consent; the user allows
        ShadowActivity host = shadowOf(vpn.requireActivity());
        host.receiveResult(host.getNextStartedActivity(), Activity.RESULT_OK, null);
        // The disconnect button appears only once the connection is reported, so checking the
        // profile before this could read a stale one.
        AppRun.waitUntil(() -> vpn.btnDisconnect.getVisibility() == View.VISIBLE);
        // The last connected profile holds the credentials actually handed to the VPN.
        VpnProfile profile = ProfileManager.getLastConnectedVpn();
        assertEquals(user + "/" + password, profile.mUsername + "/" + profile.mPassword);
        assertEquals("Connected", vpn.tvVpnStatus.getText().toString());
    }
}
