package com.pelnetec.talnenia.tools.download

/**
 * The preparation step of a protected-book download (PreparationRegistry's preparer): negotiate the
 * book's licence and describe the transfer. That work is DrmLicenseDownloader's, which is not in
 * the build (its ShelfRepository session does not exist), so every preparation fails with an
 * IllegalStateException; DownloadManager2 reports it as a failed download. Nothing is granted here.
 */
object DrmDownloadPreparer {

    suspend fun prepare(request: DrmDownloadRequest): DownloadOutcome =
        throw IllegalStateException("DRM download preparation not available for ${request.session}")
}
