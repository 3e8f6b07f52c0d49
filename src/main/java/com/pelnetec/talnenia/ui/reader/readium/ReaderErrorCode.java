/*
 * Categories of reader failure, each carrying a lowercase snake_case id that getId returns; for
 * example, PARSE gives "parse" and NO_CONTENT gives "no_content".
 */
package com.pelnetec.talnenia.ui.reader.readium;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum ReaderErrorCode {
    RESOURCE_ASSEMBLY("resource_assembly"),
    KEY_UNAVAILABLE("key_unavailable"),
    ASSET_RETRIEVE("asset_retrieve"),
    PARSE("parse"),
    UNSUPPORTED_FORMAT("unsupported_format"),
    NAVIGATOR_INIT("navigator_init"),
    NO_CONTENT("no_content");

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    /**
     * Set once per constant from its constructor argument and never reassigned.
     */
    private final String id;

    ReaderErrorCode(String str) {
        this.id = str;
    }

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    public final String getId() {
        return this.id;
    }
}
