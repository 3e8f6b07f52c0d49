/*
 * Three ways a link can be handled, with a cached EnumEntries view of values() that getEntries
 * returns.
 */
package com.pelnetec.talnenia.ui.reader.readium;

import app.utils.AppUtils;
import kotlin.enums.EnumEntries;

public enum LinkAction {
    OPEN_BIBLE_CARD,
    OPEN_EXTERNAL,
    BLOCK;

    private static final EnumEntries entries = AppUtils.enumEntries(values());

    public static EnumEntries getEntries() {
        return entries;
    }
}
