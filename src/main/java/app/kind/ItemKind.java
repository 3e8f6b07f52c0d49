/*
 * Enumerates three item kinds, each with a lowercase string returned by getValue. getEntries
 * returns one entries list that is built once when the class loads.
 */
package app.kind;

import app.utils.AppUtils;

public enum ItemKind {
    Note("note"),
    Bookmark("bookmark"),
    Progress("progress");

    private static final kotlin.enums.EnumEntries $ENTRIES = AppUtils.enumEntries(values());
    private final String value;

    ItemKind(String value) {
        this.value = value;
    }

    public static kotlin.enums.EnumEntries getEntries() {
        return $ENTRIES;
    }

    public final String getValue() {
        return this.value;
    }
}
