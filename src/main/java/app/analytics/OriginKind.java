/*
 * Two origin kinds, auto and user, each with a lowercase id from getId, plus a cached entry list
 * and an empty OriginCompanion instance held in Companion.
 */
package app.analytics;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum OriginKind {
    AUTO("auto"),
    USER("user");

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    public static final OriginCompanion Companion = new OriginCompanion();
    private final String id;

    OriginKind(String id) {
        this.id = id;
    }

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    public final String getId() {
        return id;
    }
}
