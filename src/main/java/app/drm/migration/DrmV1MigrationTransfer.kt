/*
 * Holds a download status together with an optional download failure value.
 */
package app.drm.migration

import com.pelnetec.talnenia.tools.download.DownloadStatus2
import com.pelnetec.talnenia.tools.download.DrmV2DownloadFailure

internal data class DrmV1MigrationTransfer(
    val result: DownloadStatus2,
    val failure: DrmV2DownloadFailure?
)
