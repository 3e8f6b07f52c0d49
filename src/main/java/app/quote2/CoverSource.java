/*
 * Lists the sources a cover can come from, each with a lowercase string id, and NONE for no cover.
 * The entries list is built once when the class loads.
 */
package app.quote2;

import kotlin.enums.EnumEntries;
import app.utils.AppUtils;

public enum CoverSource {
    PURCHASED("purchased"),
    SHELF("shelf"),
    METADATA("metadata"),
    EPUB("epub"),
    NONE("none");

    private static final EnumEntries entries;
    private final String id;

    static {
        entries = AppUtils.enumEntries(CoverSource.values());
    }

    private CoverSource(String id) {
        this.id = id;
    }

    public static EnumEntries getEntries() {
        return CoverSource.entries;
    }

    public final String getId() {
        return this.id;
    }
}
