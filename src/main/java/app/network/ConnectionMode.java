/*
 * Six connection modes: AUTO, WIFI and MOBILE with their CONNECT variants, and NONE.
 */
package app.network;

public enum ConnectionMode {
    AUTO,
    WIFI,
    WIFI_CONNECT,
    MOBILE,
    MOBILE_CONNECT,
    NONE
}
