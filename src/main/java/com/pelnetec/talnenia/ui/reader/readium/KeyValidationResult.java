/*
 * Three outcomes of a key check, with a cached EnumEntries view of values() that getEntries
 * returns.
 */
package com.pelnetec.talnenia.ui.reader.readium;

import app.utils.AppUtils;
import kotlin.enums.EnumEntries;

public enum KeyValidationResult {
    VALID,
    KEY_MISMATCH,
    SESSION_INVALIDATED;

    private static final EnumEntries entries = AppUtils.enumEntries(values());

    public static EnumEntries getEntries() {
        return entries;
    }
}
