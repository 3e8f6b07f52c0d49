/*
 * Models one download record with mutable fields, stamped with the current time when created, and
 * can be built from a FileDownload row. The secondary constructor copies each FileDownload field
 * into a DownloadTask field, turning nullable strings into empty strings and the status text into
 * a DownloadState. getDisplayName passes sourceUrl and fileName to CursorColumns.displayName.
 */
package app.entity

import app.constants.DownloadState
import app.database.CursorColumns
import app.library.FileDownload
import kotlinx.serialization.Serializable

@Serializable
class DownloadTask() {
    var url: String = ""
    var name: String = ""
    var description: String = ""
    var filePath: String = ""
    var fileName: String = ""
    var state: DownloadState = DownloadState.EMPTY
    var createTime: Long = 0
    var updateTime: Long = 0
    var totalSize: Long = 0
    var downloadedSize: Long = 0
    var speed: Long = 0
    var progressPercent: Int = 0
    var retryCount: Int = 0
    var errorMessage: String = ""
    var sourceUrl: String = ""
    var md5: String = ""

    /**
     * Runs before the secondary constructor's body, so a task built from FileDownload ends up with
     * that row's times instead of now.
     */
    init {
        createTime = System.currentTimeMillis()
        updateTime = System.currentTimeMillis()
    }

    constructor(data: FileDownload) : this() {
        this.url = data.resourceId
        this.name = data.resourceTypeId
        this.totalSize = data.downloadSize
        this.downloadedSize = data.actualFileSize
        this.speed = data.fileSize
        this.description = data.fileId
        this.filePath = data.fileName.orEmpty()
        this.fileName = data.actualFileName.orEmpty()
        this.sourceUrl = data.fileDir.orEmpty()
        this.md5 = data.fileType.orEmpty()
        this.errorMessage = data.md5.orEmpty()
        // Matching is exact and case-sensitive; any other text, for example "Paused", falls back
        // to EMPTY.
        this.state = when (data.downloadStatus) {
            "empty" -> DownloadState.EMPTY
            "begin" -> DownloadState.BEGIN
            "downloading" -> DownloadState.DOWNLOADING
            "queue" -> DownloadState.QUEUE
            "update" -> DownloadState.UPDATE
            "wait" -> DownloadState.WAIT
            "pause" -> DownloadState.PAUSE
            "error" -> DownloadState.ERROR
            "cancel" -> DownloadState.CANCEL
            "completed" -> DownloadState.COMPLETE
            else -> DownloadState.EMPTY
        }
        this.createTime = data.createTime
        this.updateTime = data.lastUpdateTime
    }
    fun getDisplayName(): String {
        return CursorColumns.displayName(
            filePath = sourceUrl,
            fileName = fileName,
        )
    }
}
