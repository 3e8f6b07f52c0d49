/*
 * Two scan steps, scan then confirm, each carrying a lowercase id for getId; getEntries returns
 * both from a list cached at load.
 */
package app.analytics;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum ScanStep {
    SCAN("scan"),
    CONFIRM("confirm");

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    private final String id;

    ScanStep(String id) {
        this.id = id;
    }

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    public final String getId() {
        return id;
    }
}
