/*
 * Seven download states, from not downloaded through preparing, waiting, downloading and paused to
 * complete or error, listed by getEntries.
 */
package app.shelf2;

import app.utils.AppUtils;
import kotlin.enums.EnumEntries;

public enum DownloadState {
    NOT_DOWNLOADED,

    PREPARING,

    WAIT,

    DOWNLOADING,

    PAUSED,

    COMPLETE,

    ERROR;

    private static final EnumEntries<DownloadState> entries$0 = AppUtils.enumEntries(DownloadState.values());

    public static EnumEntries<DownloadState> getEntries() {
        return entries$0;
    }
}
