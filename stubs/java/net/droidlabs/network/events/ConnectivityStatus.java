/*
 * Stand-in for droidlabs' network-events library (not served): the connection states that
 * NetworkEvents reports.
 */
package net.droidlabs.network.events;

public enum ConnectivityStatus {
    UNKNOWN,
    WIFI_CONNECTED,
    WIFI_CONNECTED_HAS_INTERNET,
    WIFI_CONNECTED_HAS_NO_INTERNET,
    MOBILE_CONNECTED,
    OFFLINE
}
