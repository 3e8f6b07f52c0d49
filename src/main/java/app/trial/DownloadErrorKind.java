/*
 * Four download error kinds: one for the unpaid helper path and three toast variants for data,
 * business and network errors. getEntries returns a cached list.
 */
package app.trial;

import app.utils.AppUtils;
import kotlin.enums.EnumEntries;

public enum DownloadErrorKind {
    DELEGATE_TO_HELPER_UNPAID,
    TOAST_DATA_ERROR,
    TOAST_BUSINESS_ERROR,
    TOAST_NETWORK_ERROR;

    private static final EnumEntries<DownloadErrorKind> ENTRIES = AppUtils.enumEntries(values());

    DownloadErrorKind() {
    }

    public static EnumEntries<DownloadErrorKind> getEntries() {
        return ENTRIES;
    }
}
