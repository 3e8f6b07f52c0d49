/*
 * Five download steps in declared order: file entity fetch, upgrade check, entity build, url fetch
 * and license fetch. getEntries returns a cached list.
 */
package app.trial;

import app.utils.AppUtils;
import kotlin.enums.EnumEntries;

public enum DownloadStep {
    FETCH_FILE_ENTITY,
    CHECK_UPGRADE_REQUIRED,
    BUILD_DOWNLOAD_ENTITY,
    FETCH_DOWNLOAD_URL,
    FETCH_LICENSE;

    private static final EnumEntries<DownloadStep> ENTRIES = AppUtils.enumEntries(values());

    DownloadStep() {
    }

    public static EnumEntries<DownloadStep> getEntries() {
        return ENTRIES;
    }
}
