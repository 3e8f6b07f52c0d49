/*
 * Holds one download's record as mutable fields that kotlinx serialization can read and write. It
 * is filled field by field, from a planning-side task, or from a stored FileDownload row. Both
 * secondary constructors start from the defaults, then overwrite every column except id and
 * fileFormatVersion. The final and temporary file paths are recomputed from fileDir on each
 * access, so they follow later changes to it.
 */
package com.pelnetec.talnenia.entity

import io.ktor.util.date.getTimeMillis
import app.library.FileDownload as DownloadDataRecord
import com.pelnetec.talnenia.constants.DownloadStatus
import kotlinx.serialization.Serializable

@Serializable
class DownloadDataEntity() {
    var id: Int = 0 //ID
    var resourceId: String = "" //资源ID
    var resourceTypeId: String = "" //资源类型ID
    var downloadSize: Long = 0 //文件下载大小
    var actualFileSize: Long = 0 //文件实际大小
    var fileSize: Long = 0 //文件大小
    var fileFormatVersion: Int = 0 //已下载资源格式版本
    var fileId: String? = "" //文件ID
    var fileName: String? = "" //文件名
    var actualFileName: String? = "" //文件实际名
    /**
     * Joined to the file names with no separator added, so it must end in one: "/d/" + "a.pdf"
     * gives "/d/a.pdf".
     */
    var fileDir: String? = "" //文件保存地址
    var fileType: String? = "" //文件类型
    var md5: String? = "" //文件md5
    var downloadStatus: DownloadStatus = DownloadStatus.EMPTY //下载状态
    /**
     * Both secondary constructors replace both timestamps with the source's values.
     */
    var createTime: Long = getTimeMillis() //下载创建时间
    var lastUpdateTime: Long = getTimeMillis() //最后更新时间

    //文件实际路径
    val actualFilePath: String get() = fileDir + actualFileName

    //临时下载文件路径
    val tempDownloadFilePath: String get() = fileDir + fileId

    /**
     * Builds from the planning side's task, whose fields hold the record's columns under other
     * names (the reverse of DownloadTask(FileDownload)); id and fileFormatVersion stay 0.
     */
    constructor(task: app.entity.DownloadTask) : this() {
        resourceId = task.url
        resourceTypeId = task.name
        downloadSize = task.totalSize
        actualFileSize = task.downloadedSize
        fileSize = task.speed
        fileId = task.description
        fileName = task.filePath
        actualFileName = task.fileName
        fileDir = task.sourceUrl
        fileType = task.md5
        md5 = task.errorMessage
        // The task's state is reduced to its raw value and mapped back through contentOf.
        downloadStatus = DownloadStatus.contentOf(task.state.value)
        createTime = task.createTime
        lastUpdateTime = task.updateTime
    }

    constructor(data: DownloadDataRecord) : this() {
        resourceId = data.resourceId
        resourceTypeId = data.resourceTypeId
        downloadSize = data.downloadSize
        actualFileSize = data.actualFileSize
        fileSize = data.fileSize
        // Copied as is, whereas the nullable columns below fall back to "" when the row holds
        // null.
        fileId = data.fileId
        fileName = data.fileName ?: ""
        actualFileName = data.actualFileName ?: ""
        fileDir = data.fileDir ?: ""
        fileType = data.fileType ?: ""
        md5 = data.md5 ?: ""
        downloadStatus = DownloadStatus.contentOf(data.downloadStatus)
        createTime = data.createTime
        lastUpdateTime = data.lastUpdateTime
    }
}
