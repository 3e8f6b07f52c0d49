/*
 * Names five list triggers, each carrying its constant name in lower case as the id getId returns;
 * getEntries returns them all as one fixed, cached list.
 */
package app.analytics;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum ListTrigger {
    NEW_KEYWORD("new_keyword"),
    SORT("sort"),
    LANGUAGE("language"),
    PULL_TO_REFRESH("pull_to_refresh"),
    LOAD_MORE("load_more");

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    private final String id;

    ListTrigger(String id) {
        this.id = id;
    }

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    public final String getId() {
        return id;
    }
}
