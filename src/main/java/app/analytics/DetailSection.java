/*
 * Names eleven detail-page sections, each holding its constant name in lower case as the string id
 * that getId returns.
 */
package app.analytics;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum DetailSection {
    TOC("toc"),
    COUPONS("coupons"),
    PROMOTION("promotion"),
    AUTHOR("author"),
    AUTHOR_PICKER("author_picker"),
    TRANSLATOR("translator"),
    TRANSLATOR_PICKER("translator_picker"),
    PUBLISHER("publisher"),
    LINKED_PRODUCT("linked_product"),
    RELATED_PRODUCT("related_product"),
    BUNDLE_PRODUCT("bundle_product");

    /**
     * Built once from values() at class load, so getEntries returns the same immutable list on
     * each call instead of copying an array.
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    private final String id;

    DetailSection(String id) {
        this.id = id;
    }

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    public final String getId() {
        return id;
    }
}
