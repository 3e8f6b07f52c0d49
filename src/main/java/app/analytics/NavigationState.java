/*
 * Four navigation states, each mapped to the lowercase id returned by getId; getEntries exposes
 * them as a list created once when the enum first loads.
 */
package app.analytics;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum NavigationState {
    OPENED("opened"),
    NAVIGATED("navigated"),
    RETURNED("returned"),
    OFFLINE("offline");

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    private final String id;

    NavigationState(String id) {
        this.id = id;
    }

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    public final String getId() {
        return id;
    }
}
