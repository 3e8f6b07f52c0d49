/*
 * Lists eight item states, each with a lowercase string id from getId.
 */
package app.analytics;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum ItemState {
    OPENED("opened"),
    CLOSED("closed"),
    SELECTED("selected"),
    CLEARED("cleared"),
    SUBMITTED("submitted"),
    UNAVAILABLE("unavailable"),
    OFFLINE("offline"),
    LOGIN_REQUIRED("login_required");

    /**
     * Cached once at class load; EnumEntries keeps declaration order, so OPENED is first and
     * LOGIN_REQUIRED last in what getEntries returns.
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    private final String id;

    ItemState(String id) {
        this.id = id;
    }

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    public final String getId() {
        return id;
    }
}
