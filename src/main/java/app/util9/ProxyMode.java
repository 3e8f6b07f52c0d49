package app.util9;

/**
 * No explicit codes, so only the names and ordinals identify the modes.
 */
public enum ProxyMode {
    USE_DIRECT,
    START_PROXY,
    KEEP_PROXY;

    private static final dt.a_2 entries = bc.a_2.h(ProxyMode.values());

    public static dt.a_2 getEntries() {
        return entries;
    }
}
