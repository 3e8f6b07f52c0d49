/*
 * Two sync scopes, sentence and chapter_sync, each holding its lowercase id for getId; getEntries
 * returns both from a list built at class load.
 */
package app.analytics;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum SyncScope {
    SENTENCE("sentence"),
    CHAPTER_SYNC("chapter_sync");

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    private final String id;

    SyncScope(String id) {
        this.id = id;
    }

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    public final String getId() {
        return id;
    }
}
