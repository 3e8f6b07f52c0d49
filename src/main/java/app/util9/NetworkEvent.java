/*
 * Kinds of network-related trigger, each with a lowercase string id.
 */
package app.util9;

public enum NetworkEvent {
    NETWORK_CHANGED("network_changed"),
    NETWORK_SETTLE("network_settle"),
    FOREGROUND("foreground"),
    AUTH_ENTRY("auth_entry"),
    MONITOR("monitor");

    private static final kotlin.enums.EnumEntries entries = kotlin.enums.EnumEntriesKt.enumEntries(NetworkEvent.values());
    private final String id;

    NetworkEvent(String id) {
        this.id = id;
    }

    /**
     * Returns the constructor id; for example, NETWORK_SETTLE gives "network_settle", unlike
     * name(), which is uppercase.
     */
    public final String getId() {
        return this.id;
    }

    public static kotlin.enums.EnumEntries getEntries() {
        return entries;
    }

}
