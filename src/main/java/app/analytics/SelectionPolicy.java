/*
 * Three selection policies, ignore, selection_menu and schedule, each tied to a lowercase id from
 * getId; getEntries returns them in declaration order from a cached list.
 */
package app.analytics;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum SelectionPolicy {
    IGNORE("ignore"),
    SELECTION_MENU("selection_menu"),
    SCHEDULE("schedule");

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    private final String id;

    SelectionPolicy(String id) {
        this.id = id;
    }

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    public final String getId() {
        return id;
    }
}
