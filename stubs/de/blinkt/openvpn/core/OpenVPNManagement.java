package de.blinkt.openvpn.core;

/** Stand-in for ics-openvpn's OpenVPNManagement: stopping the tunnel. */
public interface OpenVPNManagement {
    boolean stopVPN(boolean replaceConnection);
}
