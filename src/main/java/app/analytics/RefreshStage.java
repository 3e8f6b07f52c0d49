/*
 * Separates an initial load from a refresh, each with a lowercase id read by getId; getEntries
 * returns both constants in declaration order.
 */
package app.analytics;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum RefreshStage {
    INITIAL("initial"),
    REFRESH("refresh");

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    private final String id;

    RefreshStage(String id) {
        this.id = id;
    }

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    public final String getId() {
        return id;
    }
}
