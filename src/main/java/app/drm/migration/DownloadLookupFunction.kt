/*
 * Queries a FileDownloadRepository for a migration book. Kind 0 returns the stored file record.
 * Any other kind returns whether that file is complete and matches the book's directory and
 * filename, and whether the full-license resource points to it.
 */
package app.drm.migration

import app.sync3.FileDownloadRepository
import app.constants.DownloadState
import entity.store.serializers.LicenseType

class DownloadLookupFunction(
    private val request: DrmV1MigrationBook,
    private val kind: Int,
) : (FileDownloadRepository) -> Any? {
    override fun invoke(it: FileDownloadRepository): Any? = when (kind) {
        0 -> it.findFile(request.fileId)
        else -> {
            val local = it
            val file = local.findFile(request.fileId)
            // A missing file short-circuits to false before any field or resource lookup.
            file != null &&
                file.state == DownloadState.COMPLETE &&
                file.sourceUrl == request.directory &&
                file.fileName == request.filename &&
                local.findResource(request.resourceId, LicenseType.FULL)?.fileId == request.fileId
        }
    }
}
