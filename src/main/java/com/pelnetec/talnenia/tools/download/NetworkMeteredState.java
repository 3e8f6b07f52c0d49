/*
 * Three metering states for the network, including UNKNOWN. getEntries returns a list built once
 * from values().
 */
package com.pelnetec.talnenia.tools.download;

import app.utils.AppUtils;
import kotlin.enums.EnumEntries;

public enum NetworkMeteredState {
    UNKNOWN,
    NON_METERED,
    METERED;

    private static final EnumEntries $ENTRIES = AppUtils.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
