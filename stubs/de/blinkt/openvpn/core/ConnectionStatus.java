package de.blinkt.openvpn.core;

/** Stand-in for ics-openvpn's ConnectionStatus: the tunnel's levels the app reads. */
public enum ConnectionStatus {
    LEVEL_CONNECTED,
    LEVEL_NOTCONNECTED,
    LEVEL_WAITING_FOR_USER_INPUT
}
