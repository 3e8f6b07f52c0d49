/*
 * Three coarse network kinds: WIFI, MOBILE, or no network as NONE.
 */
package app.network;

public enum NetworkType {
    WIFI, MOBILE, NONE
}
