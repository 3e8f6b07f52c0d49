package com.pelnetec.talnenia.tools.download

import app.tts4.SdkInitializer
import app.util9.BookPaths
import com.pelnetec.talnenia.constants.DownloadStatus
import com.pelnetec.talnenia.entity.DownloadDataEntity
import entity.store.serializers.Timestamp2
import java.util.concurrent.CancellationException

/**
 * The preparation step of a download (PreparationRegistry's preparer): the file's record in the signed-in account's
 * database, its download address from the API, and the record the download service keeps (a download already begun
 * carries on from its stored size). A protected file (format above 1) needs its licence first: a refused licence
 * fails the preparation with a DrmLicenseException; with a licence, the protected transfer is DrmLicenseDownloader's
 * work, which is not in the build, so it fails with an IllegalStateException. DownloadManager2 reports either as a
 * failed download. Nothing is granted here.
 */
object DrmDownloadPreparer {

    suspend fun prepare(request: DrmDownloadRequest): DownloadOutcome {
        val fileId = request.session.fileId
        val session = DownloadManager.currentSession()
        if (!session.isAccountReady() || session.accountId != request.session.account) {
            throw CancellationException("下载原始账号能力已结束")
        }
        val file = session.fetchWithSession { it.store.getFileInfo(fileId) }
            ?: throw IllegalStateException("no file $fileId in the account's files")
        // A protected file is prepared only with its licence, which the account's licence provider fetches from the
        // server (its encryption key); without one the preparation fails as a licence failure.
        if (file.fileFormatVersion > 1 && SdkInitializer.requireSdk().userRepository.loadLicense(fileId) == null) {
            throw DrmLicenseException(0, false)
        }
        if (file.fileFormatVersion > 1) {
            throw IllegalStateException("DRM download preparation not available for ${request.session}")
        }
        val address = SdkInitializer.requireSdk().api.getFileDownloadUrl(fileId)
        if (address == null || address.downloadUrl.isEmpty()) throw IllegalStateException("no download address for $fileId")
        val url = Timestamp2().also {
            it.label = address.downloadUrl
            it.millis = address.expiredin
            it.zone = fileId
        }
        val stored = session.fetchWithSession { it.findFile(fileId) }
        val data = if (stored != null && stored.description == fileId) DownloadDataEntity(stored) else DownloadDataEntity()
        data.resourceId = file.resourceId
        data.fileId = fileId
        data.fileName = file.fileName.orEmpty()
        data.actualFileName = file.fileName.orEmpty()
        data.fileType = file.fileType.orEmpty()
        data.md5 = file.md5.orEmpty()
        data.fileSize = file.fileSize
        data.actualFileSize = file.actualFileSize
        data.fileFormatVersion = file.fileFormatVersion
        if (data.fileDir.isNullOrEmpty()) data.fileDir = BookPaths.getProtectedDownloadDir(fileId)
        data.downloadStatus = DownloadStatus.WAIT
        return ReadyState(url, data, DefaultTransfer, session)
    }
}
