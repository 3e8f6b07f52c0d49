/*
 * Outcomes of deciding whether to queue a download: three reasons to skip and one to start a URL
 * request. Entries are cached once from values().
 */
package com.pelnetec.talnenia.tools.download;

import app.utils.AppUtils;
import kotlin.enums.EnumEntries;

public enum QueueDecision {
    SKIP_NO_NETWORK,
    SKIP_ALREADY_QUEUED,
    SKIP_URL_REQUEST_IN_FLIGHT,
    START_URL_REQUEST;

    private static final EnumEntries $ENTRIES = AppUtils.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
