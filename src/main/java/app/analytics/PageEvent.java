/*
 * Enumerates nine page events, each holding its name in lower case as the id that getId returns.
 */
package app.analytics;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum PageEvent {
    OPENED("opened"),
    CLOSED("closed"),
    NAVIGATED("navigated"),
    SELECTED("selected"),
    DESELECTED("deselected"),
    VALIDATION_STARTED("validation_started"),
    OFFLINE("offline"),
    LOGIN_REQUIRED("login_required"),
    UNAVAILABLE("unavailable");

    /**
     * Created once from values() during class load, so every getEntries call shares one immutable
     * list in declaration order.
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    private final String id;

    PageEvent(String id) {
        this.id = id;
    }

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    public final String getId() {
        return id;
    }
}
