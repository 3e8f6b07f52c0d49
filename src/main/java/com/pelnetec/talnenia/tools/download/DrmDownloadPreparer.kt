package com.pelnetec.talnenia.tools.download

import app.entity.DownloadTask
import app.tts4.SdkInitializer
import app.util9.BookPaths
import com.pelnetec.talnenia.constants.DownloadStatus
import com.pelnetec.talnenia.entity.DownloadDataEntity
import entity.store.serializers.Timestamp2
import java.util.concurrent.CancellationException

/**
 * The preparation step of a download (PreparationRegistry's preparer): the file's record in the signed-in account's
 * database, its download address from the API, and the record the download service keeps (a download already begun
 * carries on from its stored size). A protected file (format above 1) is DrmLicenseDownloader's to prepare (its
 * artifact and licence): a refusal fails the preparation (DrmPrepareException), as does a file the backend keeps on
 * v1 without its key (DrmLicenseException) or with it (IllegalStateException: the v1 protected transfer is not in the
 * build). DownloadManager2 reports a failure as a failed download. Nothing is granted here.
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
        val stored = session.fetchWithSession { it.findFile(fileId) }
        // A protected file (format above 1) is prepared by DrmLicenseDownloader: its artifact from the DRM backend
        // and its licence from the licence server, under a ticket of the session's licence index. A refusal fails
        // the preparation; null carries on with the file's v1 key, as for a file the backend keeps on v1.
        if (file.fileFormatVersion > 1) {
            val kind = if (file.trial == 1L) "trial" else "full"
            val ticket = session.accessToken?.createTicket(file.resourceId, kind, fileId, null)
                ?: throw CancellationException("下载原始账号能力已结束")
            val task = (stored?.takeIf { it.description == fileId } ?: DownloadTask()).also {
                it.url = file.resourceId
                it.description = fileId
                it.filePath = file.fileName.orEmpty()
                if (it.sourceUrl.isEmpty()) it.sourceUrl = BookPaths.getProtectedDownloadDir(fileId)
            }
            DrmLicenseDownloader(ShelfRepository.forSession(session, kind, task.sourceUrl))
                .decryptWithRetry(task, session.accountId, stored?.fileName?.takeIf { it.isNotEmpty() }, ticket)
                ?.let { return it }
            if (SdkInitializer.requireSdk().userRepository.loadLicense(fileId) == null) {
                throw DrmLicenseException(0, false)
            }
            throw IllegalStateException("DRM v1 download preparation not available for ${request.session}")
        }
        val address = SdkInitializer.requireSdk().api.getFileDownloadUrl(fileId)
        if (address == null || address.downloadUrl.isEmpty()) throw IllegalStateException("no download address for $fileId")
        val url = Timestamp2().also {
            it.label = address.downloadUrl
            it.millis = address.expiredin
            it.zone = fileId
        }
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
