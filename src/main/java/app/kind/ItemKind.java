package app.kind;

import app.utils.AppUtils;

/**
 * Each constant carries a fixed string form, returned by getValue.
 */
public enum ItemKind {
    Note("note"),
    Bookmark("bookmark"),
    Progress("progress");

    private static final dt.a_2 $ENTRIES = AppUtils.enumEntries(values());
    private final String value;

    ItemKind(String value) {
        this.value = value;
    }

    public static dt.a_2 getEntries() {
        return $ENTRIES;
    }

    public final String getValue() {
        return this.value;
    }
}
