/*
 * Names the account operations as constants, each carrying a fixed lowercase id that getId
 * returns, such as "source_check" for SOURCE_CHECK. getEntries hands back one entry list, built
 * from values() when the class loads.
 */
package app.diagnostics2;

import app.utils.AppUtils;

public enum AccountOperation {
    LIST("list"),
    RESOLVE("resolve"),
    CHALLENGE("challenge"),
    SIGN("sign"),
    LOGIN("login"),
    DISCARD("discard"),
    PUBLISH("publish"),
    UPDATE("update"),
    REMOVE("remove"),
    SOURCE_CHECK("source_check"),
    LAUNCH("launch"),
    CALLER("caller"),
    ACCOUNT_READ("account_read"),
    ACCOUNT_CREATE("account_create"),
    ACCOUNT_UPDATE("account_update"),
    ACCOUNT_REMOVE("account_remove"),
    VISIBILITY("visibility"),
    ACCOUNT_WATCH("account_watch"),
    ACCOUNT_WATCH_CLEANUP("account_watch_cleanup"),
    UNKNOWN("unknown");

    private static final kotlin.enums.EnumEntries $ENTRIES = AppUtils.enumEntries(values());
    /**
     * Set once by the constructor and never changed afterwards.
     */
    private final String id;

    AccountOperation(String id) {
        this.id = id;
    }

    public static kotlin.enums.EnumEntries getEntries() {
        return $ENTRIES;
    }

    public final String getId() {
        return this.id;
    }
}
